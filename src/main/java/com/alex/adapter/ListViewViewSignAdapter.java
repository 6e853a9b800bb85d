/*
 * Binds ViewSignItem entries, each a user with a sign-in flag, notes and a sign time, to rows
 * showing the avatar, nickname, school and gender icon. A row shows either a yes mark or a no
 * label, plus notes and time lines that appear only when non-empty. Child views are found once at
 * inflation and cached in a ViewCache tag. Every bind sets each visibility explicitly, so a
 * recycled row keeps nothing from the item it showed before. Tapping the avatar opens GRZLActivity
 * for that user.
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

import com.alex.bc3.GRZLActivity;
import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.entity.ViewSignItem;
import com.alex.view.RemoteImageView;

import java.util.List;

public class ListViewViewSignAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ViewSignItem> list;
	private Context context;
    private MyApp myApp;
	
	public ListViewViewSignAdapter(Context context, List<ViewSignItem> list){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		// The application object must be a MyApp; only its typeface is read.
		myApp=(MyApp) context.getApplicationContext();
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
		final ViewSignItem obj = list.get(position);
		ViewCache vc = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_view_sign, null);
			vc = new ViewCache();
			vc.tv_nickname =(TextView)convertView.findViewById(R.id.tv_nickname);
			vc.tv_school =(TextView)convertView.findViewById(R.id.tv_school);
			vc.tv_no =(TextView)convertView.findViewById(R.id.tv_no);
			vc.iv_gendar_male = (ImageView)convertView.findViewById(R.id.iv_gendar_male);
			vc.iv_gendar_female = (ImageView)convertView.findViewById(R.id.iv_gendar_female);
			vc.iv_yes = (ImageView)convertView.findViewById(R.id.iv_yes);
			vc.iv_photo = (RemoteImageView)convertView.findViewById(R.id.iv_photo);
			vc.tv_sign_time = (TextView)convertView.findViewById(R.id.tv_sign_time);
			vc.tv_sign_notes = (TextView)convertView.findViewById(R.id.tv_sign_notes);
			
			// Applied once per inflated view; recycled views keep the typeface they got here.
			if(myApp.face!=null)
			{
				vc.tv_nickname.setTypeface(myApp.face);
				vc.tv_school.setTypeface(myApp.face);
				vc.tv_no.setTypeface(myApp.face);
				vc.tv_sign_time.setTypeface(myApp.face);
				vc.tv_sign_notes.setTypeface(myApp.face);
			}
			
			convertView.setTag(vc);
		} else {
			vc = (ViewCache) convertView.getTag();
		}
		
		vc.tv_nickname.setText(obj.user.nickname);
		vc.tv_school.setText(obj.user.school);
		// A gendar of 0 shows the male icon. Any other value, such as 1 or -1, shows the female
		// icon, and only one of the two icons is visible.
		if(obj.user.gendar==0)
		{
			vc.iv_gendar_male.setVisibility(View.VISIBLE);
			vc.iv_gendar_female.setVisibility(View.GONE);
		}
		else
		{
			vc.iv_gendar_female.setVisibility(View.VISIBLE);
			vc.iv_gendar_male.setVisibility(View.GONE);
		}
		vc.iv_photo.setImageUrl(obj.user.ava80);
		// When sign is true, iv_yes is visible and tv_no is gone; when false it is the reverse, so
		// exactly one of the two shows.
		vc.iv_yes.setVisibility((obj.sign ? View.VISIBLE:View.GONE));
		vc.tv_no.setVisibility((obj.sign ? View.GONE:View.VISIBLE));
		// notes must not be null or length() throws. An empty string hides the line; otherwise the
		// text is shown after a fixed label prefix, so "late" is displayed as that prefix followed
		// by "late".
		if(obj.notes.length()==0)
			vc.tv_sign_notes.setVisibility(View.GONE);
		else
		{
			vc.tv_sign_notes.setVisibility(View.VISIBLE);
			vc.tv_sign_notes.setText("备注："+obj.notes);
		}
		// signTime follows the same rule as notes: it must not be null, it is hidden when empty,
		// and it is otherwise shown after its own fixed prefix.
		if(obj.signTime.length()==0)
			vc.tv_sign_time.setVisibility(View.GONE);
		else
		{
			vc.tv_sign_time.setVisibility(View.VISIBLE);
			vc.tv_sign_time.setText("时间："+obj.signTime);
		}
		
		// A new listener is set on every bind and replaces the one left from the previous item.
		// The user id is sent as a decimal String under "userid".
		vc.iv_photo.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,GRZLActivity.class);
				i.putExtra("userid", Integer.toString(obj.user.id));
				context.startActivity(i);					
			}
			
		});
		
		return convertView;
	}

	static class ViewCache{
		public TextView tv_nickname;
		public TextView tv_school;
		public TextView tv_no;
		public TextView tv_sign_time;
		public TextView tv_sign_notes;
		public ImageView iv_gendar_male;
		public ImageView iv_gendar_female;
		public ImageView iv_yes;
		public RemoteImageView iv_photo;
	}

}
