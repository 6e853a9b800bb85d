/*
 * Lists users ranked by hits in a ListView, each row showing avatar, nickname, ID, school, hit
 * count, description and a gender icon. Row views are inflated once, their children cached in a
 * ViewCache tag, and rebound on every getView call. Tapping a row opens GRZLActivity with the
 * user's id passed as a string.
 */
package com.alex.v2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alex.bc3.GRZLActivity;
import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.v2.entity.ItemTopUserHits;
import com.alex.view.RemoteImageView;

import java.util.List;

@SuppressLint("InflateParams") 
public class TopUserHitsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ItemTopUserHits> list;
	private Context context;
	
	private MyApp myApp;
	
	public TopUserHitsAdapter(Context c,List<ItemTopUserHits> l) {
		this.context = c;
		this.inflater = LayoutInflater.from(c);
		this.list = l;
		myApp = (MyApp)c.getApplicationContext();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	/**
	 * Holder for a row's child views, kept as the row's tag so lookups happen only at inflation.
	 */
	static class ViewCache {
		RemoteImageView iv_photo;
		ImageView iv_sex;
		TextView tv_id;
		TextView tv_nickname;
		TextView tv_school;
		TextView tv_hits;
		TextView tv_desc;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ItemTopUserHits obj = list.get(position);
		
		ViewCache vc;
		
		if(convertView == null){
			vc = new ViewCache();
			
			convertView= inflater.inflate(R.layout.listview_item_new_drb, null);
			vc.iv_photo	= (RemoteImageView)convertView.findViewById(R.id.iv_photo);
			vc.tv_nickname	= (TextView)convertView.findViewById(R.id.tv_nickname);
			vc.tv_id	= (TextView)convertView.findViewById(R.id.tv_id);
			vc.tv_school	= (TextView)convertView.findViewById(R.id.tv_school);
			vc.iv_sex	= (ImageView)convertView.findViewById(R.id.iv_sex);
			vc.tv_hits = (TextView)convertView.findViewById(R.id.tv_hits);
			vc.tv_desc = (TextView)convertView.findViewById(R.id.tv_desc);
			
			// The custom typeface is applied only at inflation, since recycled rows keep it.
			if(myApp.face != null) {
				vc.tv_nickname.setTypeface(myApp.face);
				vc.tv_id.setTypeface(myApp.face);
				vc.tv_school.setTypeface(myApp.face);
				vc.tv_hits.setTypeface(myApp.face);
				vc.tv_desc.setTypeface(myApp.face);
			}
			
			convertView.setTag(vc);
		} else {
			vc = (ViewCache)convertView.getTag();
		}
		
		vc.iv_photo.setImageUrl(obj.ava80);
		vc.tv_nickname.setText(obj.nickname);
		vc.tv_id.setText("ID "+obj.ucode);
		// Hits are shown as a plain decimal, for example 1205 as "1205".
		vc.tv_hits.setText(Integer.toString(obj.hits));
		vc.tv_school.setText(obj.school);
		vc.tv_desc.setText(obj.description);
		
		
		// Only gendar 1 shows the female icon; 0 or any other value shows the male icon.
		if(obj.gendar==1)
			vc.iv_sex.setImageResource(R.drawable.female);
		else
			vc.iv_sex.setImageResource(R.drawable.male);
		
		// Reassigned on every bind so the listener captures this row's obj, not that of an earlier
		// row using the same view.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i=new Intent(context,GRZLActivity.class);
				// The id goes as a string extra, so 42 is sent as "42".
				i.putExtra("userid", Integer.toString(obj.id));
				context.startActivity(i);
			}
		});
		
		return convertView;
	}

}
