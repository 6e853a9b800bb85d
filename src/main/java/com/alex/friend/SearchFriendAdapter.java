/*
 * Binds search results to rows with nickname, school, gender icon, avatar and either an add button
 * or a status label, reusing row views through a ViewCache kept in the view tag. Avatar and
 * nickname taps open the user's profile screen. The add button sends a friend application on a
 * background thread and shows the server's error message or returned text as a toast on the UI
 * thread, without changing the item's status. A Handler also defines how an accept result
 * delivered as a Message is reported.
 */
package com.alex.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.bc3.GRZLActivity;
import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.entity.InvokeResultBasic;
import com.alex.v2.entity.BCInvoke;
import com.alex.v2.entity.BCResult;
import com.alex.v2.entity.ItemString;
import com.alex.view.RemoteImageView;

import java.util.List;

public class SearchFriendAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<SearchFriendItem> list;
	private MyApp myApp;
	
	public SearchFriendAdapter(Context context, List<SearchFriendItem> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		// The application class must be MyApp; its face and loginResult fields are read later
		// during binding and requests.
		this.myApp = (MyApp) context.getApplicationContext();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final SearchFriendItem item = list.get(position);

		ViewCache viewCache;
		// Views are looked up and styled only for a newly inflated row; reused rows take them from
		// the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_searchfriend_item, null);
			viewCache = new ViewCache();
			viewCache.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			viewCache.tv_school = (TextView) convertView.findViewById(R.id.tv_school);
			viewCache.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			viewCache.iv_gendar_male = (ImageView) convertView.findViewById(R.id.iv_gendar_male);
			viewCache.iv_gendar_female = (ImageView) convertView.findViewById(R.id.iv_gendar_female);
			viewCache.iv_photo = (RemoteImageView) convertView.findViewById(R.id.iv_photo);
			viewCache.btn_ok = (Button) convertView.findViewById(R.id.btn_ok);
			//初始化自定义字体
			if (myApp.face != null) {
				viewCache.tv_nickname.setTypeface(myApp.face);
				viewCache.tv_school.setTypeface(myApp.face);
				viewCache.tv_status.setTypeface(myApp.face);
				viewCache.btn_ok.setTypeface(myApp.face);
			}
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		//昵称
		viewCache.tv_nickname.setText(item.friend.nickname);
		//学校
		viewCache.tv_school.setText(item.friend.school);
		//性别
		if (item.friend.gendar == 0) {
			// Gender 0 shows the male icon and anything else the female one; both icons are set
			// because the row may be recycled.
			viewCache.iv_gendar_male.setVisibility(View.VISIBLE);
			viewCache.iv_gendar_female.setVisibility(View.GONE);
		} else {
			viewCache.iv_gendar_female.setVisibility(View.VISIBLE);
			viewCache.iv_gendar_male.setVisibility(View.GONE);
		}
		//头像
		viewCache.iv_photo.setImageUrl(item.friend.ava80);
		//操作按钮
		if (item.status == 0) {
			// Status 0 shows only the add button; any other status shows the label, whose text
			// comes only from the layout because this adapter never sets it.
			viewCache.btn_ok.setVisibility(View.VISIBLE);
			viewCache.tv_status.setVisibility(View.GONE);
		} else {
			viewCache.btn_ok.setVisibility(View.GONE);
			viewCache.tv_status.setVisibility(View.VISIBLE);
		}
		//昵称
		viewCache.tv_nickname.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// Rebound on every getView so the listener holds this row's item rather than a
				// recycled row's; the user id travels as a string extra.
				Intent intent = new Intent(context, GRZLActivity.class);
				intent.putExtra("userid", Integer.toString(item.friend.id));
				context.startActivity(intent);
			}
			
		});
		//头像
		viewCache.iv_photo.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Intent intent = new Intent(context, GRZLActivity.class);
				intent.putExtra("userid", Integer.toString(item.friend.id));
				context.startActivity(intent);
			}

		});
		//操作按钮
		viewCache.btn_ok.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// Runs the request off the UI thread and posts the outcome back through
				// runOnUiThread, which requires context to be an Activity.
				new Thread(){
					public void run(){
						BCInvoke bi = new BCInvoke(context);
						bi.clearParam();
						bi.setParam("method", "save_friend_apply");
						bi.setParam("sessionId", myApp.loginResult.sessionId);
						// This request names the found user's id, unlike the accept request, which
						// names the application's id.
						bi.setParam("friendId", item.friend.id);
						final BCResult<ItemString> r = bi.invoke(ItemString.class);
						((Activity)context).runOnUiThread(new Runnable(){
							public void run() {
								// On success the toast shows r.data, the text returned by the
								// server. Status stays 0, so the add button remains visible and
								// can be tapped again.
								if(r.code != 0){
									Toast.makeText(context, r.message, Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(context, r.data, Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}.start();
			}
			
		});
		return convertView;
	}

	/**
	 * Expects what 0 with an InvokeResultBasic of AddFriendResult in obj, showing the message for
	 * a nonzero code or redrawing the list on success; any other what is shown as a toast with a
	 * String taken from obj.
	 */
	private Handler handle_accept_friend_apply = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				final InvokeResultBasic<AddFriendResult> resultBasic = (InvokeResultBasic<AddFriendResult>) msg.obj;
				if(resultBasic.code != 0){
					Toast.makeText(context, resultBasic.message, Toast.LENGTH_SHORT).show();
				}else{
					SearchFriendAdapter.this.notifyDataSetChanged();
				}
				break;
			default:
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * Holder for one row's views, cached in the view tag to avoid repeated lookups.
	 */
	static class ViewCache {
		TextView tv_nickname;
		TextView tv_school;
		TextView tv_status;
		ImageView iv_gendar_male;
		ImageView iv_gendar_female;
		RemoteImageView iv_photo;
		Button btn_ok;
	}

}
