/*
 * Backs a grid of users, where each cell shows a UserItem's nickname and loads its ava120 image
 * URL through RemoteImageView. A cell is inflated from grid_item_user only when no view is handed
 * in for reuse, and its child views are cached in a Holder kept as the view's tag. On every call
 * the cell is bound to the item at that position.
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
import com.alex.entity.UserItem;
import com.alex.view.RemoteImageView;

import java.util.List;

public class UserGridViewAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<UserItem> list;
	private MyApp myApp=null;
	/**
	 * Holds the cell's child views so that a recycled cell skips the findViewById lookups; it is
	 * attached to the cell with setTag and read back with getTag.
	 */
	private class Holder
	{
		TextView tv_nickname=null;
		RemoteImageView iv_photo=null;
	}
	
	public UserGridViewAdapter(Context context,List<UserItem> _list)
	{
		this.inflater=LayoutInflater.from(context);
		this.list=_list;
		this.myApp=(MyApp)context.getApplicationContext();
	}
	
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever items before it are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UserItem obj=this.list.get(position);
		Holder holder=null;
		
		if(convertView==null)
		{
			convertView=this.inflater.inflate(R.layout.grid_item_user, null);
			holder=new Holder();
			holder.tv_nickname=(TextView)convertView.findViewById(R.id.tv_nickname);
			
			holder.iv_photo=(RemoteImageView)convertView.findViewById(R.id.iv_photo);
			
			// The app-wide typeface is applied only when a cell is first inflated, and a recycled
			// cell keeps it; a null face leaves the layout's default.
			if(this.myApp.face!=null)
			{
				holder.tv_nickname.setTypeface(this.myApp.face);
			}
			
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		
		// Text and image are set for new and recycled cells alike, so a reused cell never keeps
		// the previous user's data.
		holder.tv_nickname.setText(obj.nickname);
		holder.iv_photo.setImageUrl(obj.ava120);
		
		return convertView;
	}
}
