/*
 * Binds ItemActivityByUser items to rows of listview_item_hd2, showing the first album thumbnail,
 * title, time and address. Unlike the by-type adapter it performs no login check: the row's
 * operation area opens an HDMenuByUser anchored to the row's button, and tapping the row opens
 * NewActiveDetailActivity with the item's id.
 */
package com.alex.v2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alex.bc3.MyApp;
import com.alex.bc3.NewActiveDetailActivity;
import com.alex.bc3.R;
import com.alex.v2.activity.HDMenuByUser;
import com.alex.v2.entity.ItemActivityByUser;
import com.alex.view.RemoteImageView;

import java.util.List;

@SuppressLint("InflateParams")
public class ActivityByUserAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ItemActivityByUser> list;
	private MyApp myApp;

	public ActivityByUserAdapter(Context context, List<ItemActivityByUser> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		// Application cast to MyApp to read its shared typeface.
		myApp=(MyApp)context.getApplicationContext();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	/**
	 * Holds the row's views in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewCache {
		RemoteImageView iv_photo;
		TextView tv_title;
		TextView tv_time;
		TextView tv_addr;
		ImageView iv_show_video;
		ImageButton btn_op;
		RelativeLayout rl_op;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ItemActivityByUser obj=list.get(position);
		ViewCache vc;
		// Inflate and look up views only for new rows; recycled rows reuse the cached holder.
		if (convertView == null) {
			vc = new ViewCache();
			convertView = inflater.inflate(R.layout.listview_item_hd2, null);
			vc.iv_photo=(RemoteImageView) convertView.findViewById(R.id.iv_photo);
			vc.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
			vc.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			vc.tv_addr=(TextView) convertView.findViewById(R.id.tv_addr);
			vc.btn_op=(ImageButton) convertView.findViewById(R.id.btn_op);
			vc.rl_op=(RelativeLayout) convertView.findViewById(R.id.rl_op);
			// Typeface is applied once at inflation, since recycled rows keep it.
			if(myApp.face!=null){
				vc.tv_title.setTypeface(myApp.face);
				vc.tv_time.setTypeface(myApp.face);
				vc.tv_addr.setTypeface(myApp.face);
			}
			convertView.setTag(vc);
		} else {
			vc = (ViewCache) convertView.getTag();
		}
		final ImageButton ib=vc.btn_op;
		// Set on every call so a recycled row opens the menu for its current item, not a previous
		// one.
		vc.rl_op.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HDMenuByUser menu=new HDMenuByUser(context,ib,obj);
				menu.show();
			}
		});
		// With no albums both URL and drawable are cleared so a recycled row doesn't keep the
		// previous photo.
		if(obj.albums.size()>0){
			vc.iv_photo.setImageUrl(obj.albums.get(0).thumb);
		}else{
			vc.iv_photo.setImageUrl(null);
			vc.iv_photo.setImageDrawable(null);
		}
		vc.tv_title.setText(obj.title);
		if(obj.timeVisibility){
			vc.tv_time.setText(obj.time);
		}else{
			// Placeholder text shown when the time is flagged as not visible.
			vc.tv_time.setText("待定");
		}
		if(obj.addressVisibility){
			vc.tv_addr.setText(obj.address);
		}else{
			// Same placeholder when the address is flagged as not visible.
			vc.tv_addr.setText("待定");
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent i=new Intent(context, NewActiveDetailActivity.class);
					// The detail screen receives the item's id under "active_id".
					i.putExtra("active_id", obj.id);
					context.startActivity(i);
			}
		});
		return convertView;
	}
}
