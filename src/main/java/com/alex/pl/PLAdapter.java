/*
 * Binds a list of PLItem comments to rows showing the author's nickname, the text, a relative time
 * and the author's photo. getView reuses recycled rows through a ViewCache stored in the row tag,
 * so view lookups and font setup run only when a row is first inflated. Tapping the nickname or
 * photo opens GRZLActivity for the author, and a long press copies the comment text.
 */
package com.alex.pl;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alex.api.TimeHelper;
import com.alex.bc3.CommonFunction;
import com.alex.bc3.GRZLActivity;
import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.view.RemoteImageView;

import java.util.List;

public class PLAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater listContainer;
	/**
	 * The caller's list is held by reference, so any change to it must be followed by
	 * notifyDataSetChanged.
	 */
	private List<PLItem> listItems;
	private MyApp myApp;
	
	public PLAdapter(Context context, List<PLItem> data) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		listItems = data;
		// The cast requires the application object to be a MyApp.
		myApp = (MyApp) context.getApplicationContext();
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	/**
	 * The position doubles as the id, so ids shift when items are inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final PLItem obj = listItems.get(position);
		ViewCache vc;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.listview_item_pl, null);
			vc = new ViewCache();
			vc.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			vc.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			vc.tv_time_desc = (TextView) convertView.findViewById(R.id.tv_time_desc);
			vc.iv_photo = (RemoteImageView) convertView.findViewById(R.id.iv_photo);
			
			// The typeface is applied only at inflation, and recycled rows keep it; a null face
			// leaves the default font.
			if (myApp.face != null)
			{
				vc.tv_nickname.setTypeface(myApp.face);
				vc.tv_content.setTypeface(myApp.face);
				vc.tv_time_desc.setTypeface(myApp.face);
			}
			
			convertView.setTag(vc);
		} else {
			vc = (ViewCache) convertView.getTag();
		}
		vc.tv_nickname.setText(obj.authorUser.nickname);
		vc.tv_content.setText(obj.content);
		vc.tv_time_desc.setText(TimeHelper.GetTimeDesc(obj.createdTime));
		vc.iv_photo.setImageUrl(obj.authorUser.ava120);
		
		// These listeners are rebuilt on every bind because they capture obj, so a recycled row
		// acts on its current item and not the one it first showed.
		View.OnClickListener ocl = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, GRZLActivity.class);
				i.putExtra("userid", Integer.toString(obj.authorUser.id));
				context.startActivity(i);
			}
		};
		
		// Returning true consumes the long press.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				CommonFunction.onCopy(context, obj.content);
				return true;
			}
		});
		
		vc.tv_nickname.setOnClickListener(ocl);
		vc.iv_photo.setOnClickListener(ocl);
		return convertView;
	}

	static class ViewCache {
		TextView tv_nickname;
		TextView tv_content;
		TextView tv_time_desc;
		RemoteImageView iv_photo;
	}
	
}
