/*
 * Binds SearchActiveAboutMeItem entries to checkable rows showing the creator's nickname, the
 * title, a time description built from createdTime, and a checkbox. changeAdapter swaps in a whole
 * new list and refreshes the view. Each bind sets the checkbox state from bChecked and tags the
 * box with its row position, so code handling the box can map it back to its item. Child views are
 * found once at inflation and cached in a Holder tag.
 */
package com.alex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alex.api.TimeHelper;
import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.bc3.SelectActiveAboutMeActivity;
import com.alex.entity.SearchActiveAboutMeItem;

import java.util.List;

public class SearchActiveAboutMeListViewAdapter extends BaseAdapter { 
	private Context context;
	private LayoutInflater inflater;
	private List<SearchActiveAboutMeItem> list;
    private MyApp myApp;
    
	public SearchActiveAboutMeListViewAdapter(Context _context,List<SearchActiveAboutMeItem> _list,SelectActiveAboutMeActivity _saa){
		context = _context;
		inflater = LayoutInflater.from(context);
		list = _list;
		// The application object must be a MyApp; only its typeface is used.
		myApp=(MyApp) context.getApplicationContext();
	}

	/**
	 * Replaces the list reference rather than its contents, so later edits to the old list no
	 * longer reach this adapter.
	 */
	public void changeAdapter(List<SearchActiveAboutMeItem> _list){
		list =_list;
		notifyDataSetChanged();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchActiveAboutMeItem obj = list.get(position);
		
		Holder holder = null;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.listview_item_selectactive, null);
			holder = new Holder();
			holder.tv_nickname = (TextView)convertView.findViewById(R.id.tv_nickname);
			holder.tv_time_desc= (TextView)convertView.findViewById(R.id.tv_time_desc);
			holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
			holder.cb_ch = (CheckBox)convertView.findViewById(R.id.cb_ch);
			// The tv_fbz field is bound to the view whose id is tv1.
			holder.tv_fbz = (TextView)convertView.findViewById(R.id.tv1);
			
			if(myApp.face!=null)
			{
				holder.tv_nickname.setTypeface(myApp.face);
				holder.tv_time_desc.setTypeface(myApp.face);
				holder.tv_title.setTypeface(myApp.face);
				holder.tv_fbz.setTypeface(myApp.face);
			}
			
			convertView.setTag(holder);
		}
		else{
			holder=(Holder)convertView.getTag();
		}
		
		// TimeHelper.GetTimeDesc turns createdTime into the text shown here.
		holder.tv_time_desc.setText(TimeHelper.GetTimeDesc(obj.createdTime));
		holder.tv_title.setText(obj.title);
		holder.tv_nickname.setText(obj.creator.nickname);
		// The checked state is set on every bind, so a recycled box shows this item's state rather
		// than the state of the item it held before.
		holder.cb_ch.setChecked(obj.bChecked);
		// The tag is rewritten on every bind because a recycled box would otherwise still carry
		// the position of its previous row.
		holder.cb_ch.setTag(position);
		
		return convertView;
	}

	 private class Holder
	 {
		 TextView tv_nickname=null;
		 TextView tv_time_desc=null;
		 TextView tv_title=null;
		 TextView tv_fbz=null;
		 CheckBox cb_ch=null;
	 }
}
