/*
 * Binds ItemActivityByType.Define items to rows of listview_item_hd2, showing the first album
 * thumbnail, title, time and address. Login state is the "phone" value in SharedPreferences
 * "bc3.ini", read once in the constructor. When it is empty, tapping the row or its operation area
 * opens a login/register popup; otherwise the operation area opens an HDMenu anchored to the row's
 * button and the row opens NewActiveDetailActivity with the item's id. changeAdapter swaps in a
 * new list and redraws.
 */
package com.alex.v2.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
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
import com.alex.util.Utils;
import com.alex.v2.activity.HDMenu;
import com.alex.v2.entity.ItemActivityByType;
import com.alex.view.LoginOrRegistView;
import com.alex.view.RemoteImageView;

import java.util.List;

@SuppressLint("InflateParams")
public class ActivityByTypeAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ItemActivityByType.Define> list;
	/**
	 * Read only in the constructor, so the value stays fixed for the adapter's lifetime.
	 */
	private String phone;
	private SharedPreferences sp;
	private MyApp myApp;

	public ActivityByTypeAdapter(Context context, List<ItemActivityByType.Define> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		sp=context.getSharedPreferences("bc3.ini", Context.MODE_PRIVATE);
		phone=sp.getString("phone", null);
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
		final ItemActivityByType.Define obj=list.get(position);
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
		// Listeners are set on every call because a recycled row may still be bound to a previous
		// item; obj is captured per call.
		vc.rl_op.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(phone)){
					// Closes any open popup before showing the login/register one.
					Utils.dismissPop();
					// The context must be an Activity for this cast to succeed.
					Utils.popDisplay(new LoginOrRegistView(context).getView(), (Activity)context);
				}else{
					HDMenu menu=new HDMenu(context,ib,obj);
					menu.show();
				}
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
			vc.tv_addr.setText("待定");
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//如果没有登录，去登录注册页面
				if(TextUtils.isEmpty(phone)){
					Utils.dismissPop();
					Utils.popDisplay(new LoginOrRegistView(context).getView(), (Activity)context);
				}else{
					Intent i=new Intent(context, NewActiveDetailActivity.class);
					// The detail screen receives the item's id under "active_id".
					i.putExtra("active_id", obj.id);
					context.startActivity(i);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * 改变数据
	 * @param list
	 */
	public void changeAdapter(List<ItemActivityByType.Define> list){
		// Replaces the reference, so later changes to the old list are not shown.
		this.list=list;
		this.notifyDataSetChanged();
	}
}
