/*
 * Binds UserItemFour rows to the same four-slot row layout as the hot-user list, each slot showing
 * one user's avatar and nickname. Views are found once per inflated row and cached in a ViewCache
 * tag, then each bind fills slots one to four from obj.items[0] to obj.items[3]. A filled slot
 * opens GRZLActivity for that user when tapped. A null slot is blanked, given the default photo
 * and has its listener removed, so a recycled row carries no earlier user. The app-wide typeface
 * from MyApp is applied when one is set.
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
import com.alex.entity.UserItemFour;
import com.alex.view.RemoteImageView;

import java.util.List;

public class ListViewUserNearbyAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<UserItemFour> listItems;
	private Context context;
    private MyApp myApp;
	
	public ListViewUserNearbyAdapter(Context context, List<UserItemFour> data){
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = data;
		// The application object must be a MyApp or the cast throws ClassCastException; it is used
		// only for its typeface.
		this.myApp = (MyApp) context.getApplicationContext();
	} 

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across list changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the click listeners can capture it; they read obj.items[n] only when
		// tapped.
		final UserItemFour obj = listItems.get(position);
		ViewCache vc = null;
		if (convertView == null) {
			// This is the same layout and the same view ids as the hot-user adapter, so both
			// adapters depend on that layout keeping all eight ids.
			convertView = listContainer.inflate(R.layout.listview_item_hot_user_line, null);
			vc = new ViewCache();
			vc.tv_nickname1 =(TextView)convertView.findViewById(R.id.tv_nickname1);
			vc.tv_nickname2 =(TextView)convertView.findViewById(R.id.tv_nickname2);
			vc.tv_nickname3 =(TextView)convertView.findViewById(R.id.tv_nickname3);
			vc.tv_nickname4 =(TextView)convertView.findViewById(R.id.tv_nickname4);
			vc.iv_photo1 = (RemoteImageView)convertView.findViewById(R.id.iv_photo1);
			vc.iv_photo2 = (RemoteImageView)convertView.findViewById(R.id.iv_photo2);
			vc.iv_photo3 = (RemoteImageView)convertView.findViewById(R.id.iv_photo3);
			vc.iv_photo4 = (RemoteImageView)convertView.findViewById(R.id.iv_photo4);

			// The typeface is set only at inflation; recycled rows keep the one applied then.
			if(myApp.face!=null)
			{
				vc.tv_nickname1.setTypeface(myApp.face);
				vc.tv_nickname2.setTypeface(myApp.face);
				vc.tv_nickname3.setTypeface(myApp.face);
				vc.tv_nickname4.setTypeface(myApp.face);
			}
			
			convertView.setTag(vc);
		} else {
			vc = (ViewCache) convertView.getTag();
		}
		
		// Filled slots go straight to setImageUrl with no placeholder reset first; only empty
		// slots get an explicit drawable. items must have at least four elements, since indexes 0
		// to 3 are read.
		if(obj.items[0]!=null)
		{
			vc.tv_nickname1.setText(obj.items[0].nickname);
			vc.iv_photo1.setImageUrl(obj.items[0].ava80);
			vc.iv_photo1.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context,GRZLActivity.class);
					// The id is sent as a decimal String under "userid", so id 42 arrives as "42"
					// rather than as an int.
					i.putExtra("userid", Integer.toString(obj.items[0].id));
					context.startActivity(i);					
				}
				
			});
		}
		else
		{
			vc.tv_nickname1.setText("");
			vc.iv_photo1.setImageResource(R.drawable.photo_default);
			// Removing the listener stops a tap on an empty recycled slot from opening the user
			// who held it before.
			vc.iv_photo1.setOnClickListener(null);
		}
		
		if(obj.items[1]!=null)
		{
			vc.tv_nickname2.setText(obj.items[1].nickname);
			vc.iv_photo2.setImageUrl(obj.items[1].ava80);
			vc.iv_photo2.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context,GRZLActivity.class);
					i.putExtra("userid", Integer.toString(obj.items[1].id));
					context.startActivity(i);					
				}
				
			});
		}
		else
		{
			vc.tv_nickname2.setText("");
			vc.iv_photo2.setImageResource(R.drawable.photo_default);
			vc.iv_photo2.setOnClickListener(null);
		}
		
		if(obj.items[2]!=null)
		{
			vc.tv_nickname3.setText(obj.items[2].nickname);
			vc.iv_photo3.setImageUrl(obj.items[2].ava80);
			vc.iv_photo3.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context,GRZLActivity.class);
					i.putExtra("userid", Integer.toString(obj.items[2].id));
					context.startActivity(i);					
				}
				
			});
		}
		else
		{
			vc.tv_nickname3.setText("");
			vc.iv_photo3.setImageResource(R.drawable.photo_default);
			vc.iv_photo3.setOnClickListener(null);
		}
		
		if(obj.items[3]!=null)
		{
			vc.tv_nickname4.setText(obj.items[3].nickname);
			vc.iv_photo4.setImageUrl(obj.items[3].ava80);
			vc.iv_photo4.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context,GRZLActivity.class);
					i.putExtra("userid", Integer.toString(obj.items[3].id));
					context.startActivity(i);
				}
				
			});
		}
		else
		{
			vc.tv_nickname4.setText("");
			vc.iv_photo4.setImageResource(R.drawable.photo_default);
			vc.iv_photo4.setOnClickListener(null);
		}
		
		return convertView;
	}

	/**
	 * Caches the eight child views so later binds skip findViewById.
	 */
	static class ViewCache{
		public TextView tv_nickname1;
		public TextView tv_nickname2;
		public TextView tv_nickname3;
		public TextView tv_nickname4;
		public RemoteImageView iv_photo1;
		public RemoteImageView iv_photo2;
		public RemoteImageView iv_photo3;
		public RemoteImageView iv_photo4;
	}

}
