/*
 * Binds each ImageBeanEntity of the list to a row, with a ViewHolder kept as the row's tag, then
 * asks NativeImageLoaderHelper for the folder's top image at the mPoint size. Rows are recycled
 * while loads are still pending. So the cover ImageView is tagged with the path it wants, and the
 * load callback searches the ListView for a view with that tag instead of holding on to the row. A
 * row that has since moved on to another path no longer matches and is left alone.
 */
package com.alex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alex.bc3.R;
import com.alex.entity.ImageBeanEntity;
import com.alex.helper.NativeImageLoaderHelper;
import com.alex.util.DensityUtil;

import java.util.List;

/**
 * Rows of the image folder popup: the folder's cover image, name and image count. Covers load
 * through NativeImageLoaderHelper; the ListView is used to find the row that still shows a cover
 * when it arrives.
 */
public class PopWindowAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ImageBeanEntity> list;
	/**
	 * Searched by the load callback, so it must be the list this adapter feeds.
	 */
	private ListView mListView;
	/** Covers are decoded at about the 60dp square of the row's cover view. */
	private Point mPoint = new Point(DensityUtil.dip2px(60), DensityUtil.dip2px(60));

	public PopWindowAdapter(Context context, List<ImageBeanEntity> list, ListView mListView) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mListView = mListView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		ImageBeanEntity mImageBean = list.get(position);
		String path = mImageBean.getTopImagePath();
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.popwindow_list_item, null);
			holder.group_image = (ImageView) convertView.findViewById(R.id.group_image);
			holder.group_title = (TextView) convertView.findViewById(R.id.group_title);
			holder.group_count = (TextView) convertView.findViewById(R.id.group_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.group_title.setText(mImageBean.getFolderName());
		// Converted to a String because setText with an int would be read as a resource id.
		holder.group_count.setText(Integer.toString(mImageBean.getImageCounts()));
		// A recycled row drops its old cover; the tag lets the callback find the row showing path.
		holder.group_image.setImageDrawable(null);
		// This tag sits on the ImageView while the holder sits on convertView, so the two never
		// overwrite each other. If two rows show the same path, findViewWithTag returns only the
		// first match.
		holder.group_image.setTag(path);
		Bitmap bitmap = NativeImageLoaderHelper.getInstance().loadNativeImage(path, mPoint,
				new NativeImageLoaderHelper.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						ImageView mImageView = (ImageView) mListView.findViewWithTag(path);
						if (bitmap != null && mImageView != null) {
							mImageView.setImageBitmap(bitmap);
						}
					}
				});
		if (bitmap != null) {
			holder.group_image.setImageBitmap(bitmap);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView group_image;
		TextView group_title;
		TextView group_count;
	}
}
