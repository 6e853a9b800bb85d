/*
 * Shows schools as read-only rows from SchoolCityItem2 entries, putting each item's name and city
 * into the same row layout used for the other school list. Rows are recycled through a tag-held
 * Holder, and the app-wide typeface, when MyApp has one, is set once at inflation. No click
 * handling is attached here.
 */
package com.alex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.entity.SchoolCityItem2;

import java.util.List;

public class SearchSchoolListViewAdapter2 extends BaseAdapter {
    private LayoutInflater inflater = null;
    private List<SchoolCityItem2> list = null;
    private MyApp myApp = null;

    public SearchSchoolListViewAdapter2(Context context, List<SchoolCityItem2> _list) {
        inflater = LayoutInflater.from(context);
        list = _list;
        // The application context must be MyApp, or this cast throws; only its typeface is used.
        myApp = (MyApp) context.getApplicationContext();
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

    /**
     * Holds the two text views so recycled rows skip findViewById.
     */
    static class Holder {
        TextView tv_school = null;
        TextView tv_city = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SchoolCityItem2 obj = list.get(position);
        Holder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_select_school_item, null);

            holder = new Holder();

            holder.tv_school = (TextView) convertView.findViewById(R.id.tv_school);
            holder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);

            // The typeface is set only when a row is first inflated; recycled rows keep it.
            if (myApp.face != null) {
                holder.tv_school.setTypeface(myApp.face);
                holder.tv_city.setTypeface(myApp.face);
            }

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The item's name field fills the school text view, and both texts are rewritten because
        // recycled rows keep old values.
        holder.tv_school.setText(obj.name);
        holder.tv_city.setText(obj.city);

        return convertView;
    }
}
