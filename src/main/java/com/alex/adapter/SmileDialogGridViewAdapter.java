/*
 * Shows a list of bitmaps in a grid, one bitmap per cell, using a layout resource chosen by the
 * caller. That layout must contain an ImageView with id iv_head, which receives the bitmap. Cells
 * are recycled through a tag-held ListItemView, and each call sets the bitmap for its position.
 */
package com.alex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alex.bc3.R;

import java.util.List;

public class SmileDialogGridViewAdapter extends BaseAdapter {

    /**
     * 视图容器
     */
    private LayoutInflater listContainer;
    /**
     * 自定义列表项的布局
     */
    private int itemViewResource;

    /**
     * 子项类，用来装载各控件
     */
    static class ListItemView {
        public ImageView iv_head;
    }

    /**
     * The caller's bitmap list, read on every call to getCount and getView.
     */
    private List<Bitmap> listItems;

    public SmileDialogGridViewAdapter(final Context context,
                                      final List<Bitmap> data, final int resource) {
        listContainer = LayoutInflater.from(context);
        itemViewResource = resource;
        listItems = data;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives no item for any position; the bitmaps are reached only inside getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ListItemView listItemView = null;
        final Bitmap obj = listItems.get(position);
        if (convertView == null) {
            convertView = listContainer.inflate(this.itemViewResource, null);

            listItemView = new ListItemView();
            // 获取控件对象

            listItemView.iv_head = (ImageView) convertView
                    .findViewById(R.id.iv_head);

            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // Set on every call because a recycled cell still shows the previous bitmap.
        listItemView.iv_head.setImageBitmap(obj);
        return convertView;
    }
}
