/*
 * Binds each SchoolInfo of the held list to a recycled row, caching its two TextViews in a
 * ViewCache kept as the row's tag. The app's shared typeface is applied only when a row is first
 * inflated, because recycled rows keep it.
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
import com.alex.entity.SchoolInfo;

import java.util.List;

/**
 * Rows of the school ranking (校外榜): the school's name and its total. Row taps are handled by
 * the host screen. changeAdapter swaps in a new list and redraws.
 */
public class OtherSchoolAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<SchoolInfo> list;
	private MyApp myApp;

	static class ViewCache {
		TextView tv_school_name;
		TextView tv_count;
	}

	public OtherSchoolAdapter(Context c, List<SchoolInfo> l) {
		this.inflater = LayoutInflater.from(c);
		this.list = l;
		// Kept for its shared typeface in face, which may be null; in that case the layout's font
		// stays.
		myApp = (MyApp) c.getApplicationContext();
	}

	/**
	 * The new list is held, not copied, so later changes to it show after the next notify.
	 */
	public void changeAdapter(List<SchoolInfo> l) {
		this.list = l;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SchoolInfo obj = list.get(position);
		ViewCache vc;
		if (convertView == null) {
			vc = new ViewCache();
			convertView = inflater.inflate(R.layout.item_other_school, null);
			vc.tv_school_name = (TextView) convertView.findViewById(R.id.tv_school_name);
			vc.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			if (myApp.face != null) {
				vc.tv_school_name.setTypeface(myApp.face);
				vc.tv_count.setTypeface(myApp.face);
			}
			convertView.setTag(vc);
		} else {
			vc = (ViewCache) convertView.getTag();
		}
		vc.tv_school_name.setText(obj.getSchool());
		// The total is turned into a String first, because setText with a bare int would look it
		// up as a string resource id.
		vc.tv_count.setText(Integer.toString(obj.getTotal()));
		return convertView;
	}
}
