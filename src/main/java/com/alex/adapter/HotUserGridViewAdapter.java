/*
 * Shows a grid of users, each cell a photo and a nickname inflated fresh from the hotuser_item
 * layout on every getView call, so no cell state carries over between positions. Tapping a cell
 * opens GRZLActivity with the user's id passed as a decimal string extra named "userid". The
 * application's shared typeface, when set, is applied to the nickname.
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
import com.alex.bc3.R;
import com.alex.entity.HotUser;
import com.alex.view.RemoteImageView;

import java.util.List;

public class HotUserGridViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<HotUser> list;
	private MyApp myApp;
	
	public HotUserGridViewAdapter(Context context, List<HotUser> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.list = list;
		this.myApp=(MyApp)this.context.getApplicationContext();
	}
	@Override
	public int getCount() {
		// Counts the caller's list directly, because the constructor keeps its reference rather
		// than a copy.
		return this.list.size();
	}
	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView iv = new ItemView();
		convertView = this.inflater.inflate(R.layout.hotuser_item, null);
		final HotUser obj = this.list.get(position);
		iv.iv_photo = (RemoteImageView) convertView.findViewById(R.id.iv_photo);
		iv.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
		iv.tv_nickname.setText(obj.nickname);
		if (this.myApp.face != null)
		{
			iv.tv_nickname.setTypeface(this.myApp.face);
		}
		// An empty ava80 skips the URL load, leaving whatever the freshly inflated layout shows.
		if (obj.ava80.length() > 0) {
			iv.iv_photo.setImageUrl(obj.ava80);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Negative ids make the cell inert: id 0 opens the profile, while id -1 does
				// nothing.
				if (obj.id >= 0) {
					Intent intent = new Intent(HotUserGridViewAdapter.this.context, 
							GRZLActivity.class);
					intent.putExtra("userid",Integer.toString(obj.id));
					HotUserGridViewAdapter.this.context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	static class ItemView {
		public RemoteImageView iv_photo;
		public TextView tv_nickname;
	}
}
