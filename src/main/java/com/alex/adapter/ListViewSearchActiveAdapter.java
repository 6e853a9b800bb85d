/*
 * Binds SearchActiveItem search results to rows that each describe a user's action on an activity.
 * A row shows the user's nickname and avatar, the activity title, and a relative time joined with
 * a label chosen by type. Rows come from the layout passed to the constructor, with child views
 * cached in a ViewCache tag and rebound on every getView. The nickname and avatar share one
 * listener that opens GRZLActivity for obj.user.id, and the title opens NewActiveDetailActivity
 * for obj.activity.id.
 */
package com.alex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alex.api.TimeHelper;
import com.alex.bc3.GRZLActivity;
import com.alex.bc3.MyApp;
import com.alex.bc3.NewActiveDetailActivity;
import com.alex.bc3.R;
import com.alex.entity.SearchActiveItem;
import com.alex.view.RemoteImageView;

import java.util.List;

public class ListViewSearchActiveAdapter extends BaseAdapter {
	static class ViewCache {
		RemoteImageView iv_photo;
		TextView tv_acn;
		TextView tv_activity_title;
		TextView tv_time;
		ImageView iv_v;
	}

	private Context context;
	private int itemViewResource;
	private LayoutInflater listContainer;
	private List<SearchActiveItem> listItems;
	private MyApp myApp;

	public ListViewSearchActiveAdapter(Context context, List<SearchActiveItem> data, int resource) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		itemViewResource = resource;
		listItems = data;
		myApp = (MyApp) context.getApplicationContext();
	}

	/**
	 * Empties the very list the caller passed in, since the adapter holds that same object, and
	 * does not notify; the caller must call notifyDataSetChanged for the ListView to redraw.
	 */
	public void clear() {
		listItems.clear();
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
		final SearchActiveItem obj = listItems.get(position);
		ViewCache vc = null;

		if (convertView == null) {
			convertView = listContainer.inflate(itemViewResource, null);
			vc = new ViewCache();
			vc.iv_photo = (RemoteImageView) convertView.findViewById(R.id.iv_photo);
			vc.tv_acn = (TextView) convertView.findViewById(R.id.tv_activity_creator_nickname);
			vc.tv_activity_title = (TextView) convertView.findViewById(R.id.tv_activity_title);
			vc.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vc.iv_v = (ImageView) convertView.findViewById(R.id.iv_v);

			if (myApp.face != null) {
				vc.tv_acn.setTypeface(myApp.face);
				vc.tv_activity_title.setTypeface(myApp.face);
				vc.tv_time.setTypeface(myApp.face);
			}

			convertView.setTag(vc);
		}
		else {
			vc = (ViewCache) convertView.getTag();
		}

		vc.tv_acn.setText(obj.user.nickname);
		// type 0 shows the title as is, and any other type prefixes '@', so a title "Run" becomes
		// "@Run".
		vc.tv_activity_title.setText(obj.type == 0 ? obj.activity.title : '@' + obj.activity.title);

		// The label follows the same type test, with type 0 picking the first string and anything
		// else the second, and it is appended directly after the text from TimeHelper.GetTimeDesc.
		String s = obj.type == 0 ? "发布了活动" : "报名了活动";

		vc.tv_time.setText(TimeHelper.GetTimeDesc(obj.createdTime) + s);

		vc.iv_photo.setImageUrl(obj.user.ava120);
		// iv_v is hidden on every row in this list.
		vc.iv_v.setVisibility(View.GONE);

		View.OnClickListener ocl_user = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, GRZLActivity.class);
				i.putExtra("userid", Integer.toString(obj.user.id));
				context.startActivity(i);
			}
		};

		vc.tv_acn.setOnClickListener(ocl_user);
		vc.iv_photo.setOnClickListener(ocl_user);

		View.OnClickListener ocl_activity = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, NewActiveDetailActivity.class);
				i.putExtra("active_id", obj.activity.id);
				context.startActivity(i);
			}
		};

		vc.tv_activity_title.setOnClickListener(ocl_activity);

		return convertView;
	}
}
