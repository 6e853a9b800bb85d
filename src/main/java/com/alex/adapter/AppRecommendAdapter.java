/*
 * Shows recommended apps as rows inflated from a caller-supplied layout, each with a name and an
 * icon loaded from a URL. Tapping a row opens RecDetailActivity with the item's link, icon and
 * name, but only when the link is present and starts with "http"; otherwise a toast says which
 * check failed.
 */
package com.alex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.bc3.RecDetailActivity;
import com.alex.entity.AppRecommendItem;
import com.alex.view.RemoteImageView;

import java.util.List;

public class AppRecommendAdapter extends BaseAdapter {
	private Context context ;
	private LayoutInflater listContainer; 
	private List<AppRecommendItem> listItems;
	private int itemViewResource;
	private MyApp myApp;
	
	/**
	 * resource must be a layout containing R.id.iv_logo and R.id.tv_name, which getView looks up.
	 */
	public AppRecommendAdapter(Context context,List<AppRecommendItem> data, int resource) {
		this.context = context ;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = data;
		this.myApp = (MyApp)context.getApplicationContext();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AppRecommendItem obj = listItems.get(position); 
		ListItemView listItemView  = null; 
		if (convertView == null) { 
			convertView = listContainer.inflate(this.itemViewResource, null); 
			listItemView = new ListItemView(); 
			listItemView.iv_logo = (RemoteImageView)convertView.findViewById(R.id.iv_logo); 
			listItemView.tv_name = (TextView)convertView.findViewById(R.id.tv_name); 
			// The app typeface is applied only when a row is first inflated; reused rows keep it.
			if(null!=myApp.face)
				listItemView.tv_name.setTypeface(myApp.face);
			convertView.setTag(listItemView); 
		}else { 
			listItemView = (ListItemView)convertView.getTag(); 
		} 
		listItemView.tv_name.setText(obj.name);
		listItemView.iv_logo.setImageUrl(obj.icon);
		// The listener is replaced on each bind, so a recycled row opens the item it now shows
		// rather than the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener()  {
			@Override
			public void onClick(View v) {
				if(null==obj.link){
					Toast.makeText(context, "网址为空", Toast.LENGTH_SHORT).show(); 
				}else if(!obj.link.startsWith("http")){
					Toast.makeText(context, "网址不是以http开头", Toast.LENGTH_SHORT).show(); 
				}else{
					Intent i = new Intent(context,RecDetailActivity.class);
				    i.putExtra("url", obj.link);
				    i.putExtra("image", obj.icon);
				    i.putExtra("name", obj.name);
					context.startActivity(i);
				}
			}   
       });
		return convertView; 
	}
	
	static class ListItemView{ 
		public TextView tv_name;
		public RemoteImageView iv_logo;
	} 
}
