/*
 * Binds a list of HotActivity entries to rows that show the creator's avatar and nickname and the
 * activity title, and turns taps into screen launches. getView inflates a row only when the
 * ListView offers no recycled one, and caches its child views in a ViewCache stored as the row's
 * tag. It then rebinds data and listeners on every call. Taps on the avatar or nickname open
 * GRZLActivity with the creator id as the string extra "userid"; taps on the title or elsewhere on
 * the row open NewActiveDetailActivity with the activity id as "active_id".
 */
package com.alex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alex.bc3.GRZLActivity;
import com.alex.bc3.MyApp;
import com.alex.bc3.NewActiveDetailActivity;
import com.alex.bc3.R;
import com.alex.entity.HotActivity;
import com.alex.view.RemoteImageView;

import java.util.List;

public class ListViewHotActiveAdapter extends BaseAdapter {

	/**
	 * Holds the row's child views so a recycled row is rebound without repeating findViewById; it
	 * travels with the row through setTag and getTag.
	 */
	static class ViewCache {
		RemoteImageView iv_aphoto;
		TextView tv_anickname;
		TextView tv_active_name;
	}

	private Context context;
	private LayoutInflater listContainer;
	private List<HotActivity> listItems;
	private MyApp myApp;

	public ListViewHotActiveAdapter(Context context, List<HotActivity> data) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		listItems = data;
		myApp = (MyApp) context.getApplicationContext();
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		final HotActivity obj = listItems.get(position);
		ViewCache vc;

		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.listview_item_hot_active, null);

			vc = new ViewCache();

			vc.iv_aphoto = (RemoteImageView) convertView.findViewById(R.id.iv_aphoto);
			vc.tv_anickname = (TextView) convertView.findViewById(R.id.tv_anickname);
			vc.tv_active_name = (TextView) convertView.findViewById(R.id.tv_active_name);

			// The shared typeface is applied only when the row is first inflated, since a recycled
			// row keeps it; when myApp.face is null the layout's own font stays.
			if (myApp.face != null) {
				vc.tv_anickname.setTypeface(myApp.face);
				vc.tv_active_name.setTypeface(myApp.face);
			}

			convertView.setTag(vc);
		}
		else {
			vc = (ViewCache) convertView.getTag();
		}

		// Every row, recycled or new, is first given the local drawable, and only then is the
		// creator's ava80 URL handed to the RemoteImageView.
		vc.iv_aphoto.setImageResource(R.drawable.cnm);
		vc.tv_anickname.setText(obj.creator.nickname);
		vc.tv_active_name.setText(obj.title);
		vc.iv_aphoto.setImageUrl(obj.creator.ava80);

		// Listeners are replaced on every call because those left on a recycled row capture the
		// previous row's obj and would open the wrong user or activity.
		vc.iv_aphoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, GRZLActivity.class);
				i.putExtra("userid", Integer.toString(obj.creator.id));
				context.startActivity(i);
			}
		});

		vc.tv_anickname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, GRZLActivity.class);
				i.putExtra("userid", Integer.toString(obj.creator.id));
				context.startActivity(i);
			}
		});

		vc.tv_active_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, NewActiveDetailActivity.class);
				i.putExtra("active_id", obj.id);
				context.startActivity(i);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, NewActiveDetailActivity.class);
				i.putExtra("active_id", obj.id);
				context.startActivity(i);
			}
		});

		return convertView;
	}
}
