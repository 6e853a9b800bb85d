/*
 * Shows activity search results as rows with nickname, a fixed time text, title and a checkbox,
 * and keeps at most one row selected. Selection lives in each item's bChecked flag inside the
 * caller's list, so whoever owns that list reads the choice from it. Checking a box clears every
 * flag, sets the tapped item's flag, then calls notifyDataSetChanged so getView redraws all rows
 * from the flags.
 */
package com.alex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alex.bc3.R;
import com.alex.bc3.SelectActiveAboutMeActivity;
import com.alex.entity.SearchActiveItem;

import java.util.List;

public class SearchActiveListViewAdapter extends BaseAdapter {
    private Context context = null;
    private LayoutInflater inflater = null;
    private List<SearchActiveItem> list = null;

    public SearchActiveListViewAdapter(Context _context, List<SearchActiveItem> _list, SelectActiveAboutMeActivity _saa) {
        context = _context;
        inflater = LayoutInflater.from(context);
        list = _list;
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
        // The id is just the position, so ids shift whenever the list changes.
        return position;
    }

    /**
     * Caches the row's child views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    private class Holder {
        TextView tv_nickname = null;
        TextView tv_time_desc = null;
        TextView tv_title = null;
        CheckBox cb_ch = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SearchActiveItem obj = list.get(position);
        Holder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item_selectactive, null);

            holder = new Holder();
            holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.tv_time_desc = (TextView) convertView.findViewById(R.id.tv_time_desc);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.cb_ch = (CheckBox) convertView.findViewById(R.id.cb_ch);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Every row gets the same time text; nothing in the item feeds it.
        holder.tv_time_desc.setText("一小时前");
        holder.tv_title.setText(obj.activity.title);
        holder.tv_nickname.setText(obj.user.nickname);
        // Detach the old listener first: a recycled row still holds the listener of the item it
        // showed before, and setChecked would fire it and change that other item's flag.
        holder.cb_ch.setOnCheckedChangeListener(null);
        holder.cb_ch.setChecked(obj.bChecked);

        holder.cb_ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking clears all flags before setting this one. Example: A is checked and the
                // user checks B, so the loop sets A and B false, B is set true, and the refresh
                // redraws A unchecked. Unchecking skips the loop and clears only this item.
                if (isChecked) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).bChecked = false;
                    }
                }
                obj.bChecked = isChecked;
                SearchActiveListViewAdapter.this.notifyDataSetChanged();
            }
        });

        return convertView;
    }

}
