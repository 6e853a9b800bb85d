/*
 * Binds a list of friend applications to rows showing nickname, school, gender icon, avatar and
 * either an accept button or a status label. Row views are inflated once and reused through a
 * ViewCache stored in the view tag. Tapping the avatar or nickname opens that user's profile
 * screen. Tapping accept sends a request on a background thread, then on the UI thread either
 * toasts the server message or marks the entry accepted and redraws the list.
 */
package com.alex.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.alex.v2.entity.BCInvoke;
import com.alex.v2.entity.BCResult;
import com.alex.v2.entity.ItemFriendApply;
import com.alex.v2.entity.ItemString;
import com.alex.view.RemoteImageView;

import java.util.List;

public class NewFriendAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;// 视图容器
	/**
	 * Held by reference, not copied: the accept callback writes status into these same entries,
	 * and list changes show only after notifyDataSetChanged.
	 */
	private List<ItemFriendApply.Define> list;// 数据集合
	/**
	 * Application object that supplies the optional shared typeface and the login session id sent
	 * with the accept request.
	 */
	private MyApp myApp;// 全局变量
	
	public NewFriendAdapter(Context context, List<ItemFriendApply.Define> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		// The application class must be MyApp, or this cast throws a ClassCastException.
		this.myApp = (MyApp) context.getApplicationContext();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The row position doubles as the id, so ids follow positions rather than entries when the
		// list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ItemFriendApply.Define define = list.get(position);
		ViewCache viewCache;
		// Lookups and typeface setup run only for a newly inflated row; a recycled row takes its
		// cached views back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_newfriend_item, null);
			viewCache = new ViewCache();
			viewCache.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			viewCache.tv_school = (TextView) convertView.findViewById(R.id.tv_school);
			viewCache.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			viewCache.iv_gendar_male = (ImageView) convertView.findViewById(R.id.iv_gendar_male);
			viewCache.iv_gendar_female = (ImageView) convertView.findViewById(R.id.iv_gendar_female);
			viewCache.iv_photo = (RemoteImageView) convertView.findViewById(R.id.iv_photo);
			viewCache.btn_ok = (Button) convertView.findViewById(R.id.btn_ok);
			//初始化字体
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
		viewCache.tv_nickname.setText(define.friend.nickname);
		//学校
		viewCache.tv_school.setText(define.friend.school);
		//性别
		if (define.friend.gendar == 0) {
			// Gender 0 shows the male icon and any other value shows the female one; both branches
			// set both icons because a recycled row may carry the opposite state.
			viewCache.iv_gendar_male.setVisibility(View.VISIBLE);
			viewCache.iv_gendar_female.setVisibility(View.GONE);
		} else {
			viewCache.iv_gendar_female.setVisibility(View.VISIBLE);
			viewCache.iv_gendar_male.setVisibility(View.GONE);
		}
		//头像
		viewCache.iv_photo.setImageUrl(define.friend.ava80);
		//同意
		viewCache.btn_ok.setVisibility(define.status == 0 ? View.VISIBLE : View.GONE);
		//状态
		viewCache.tv_status.setVisibility(define.status != 0 ? View.VISIBLE : View.GONE);
		// The button and the label are exclusive: status 0 shows only the button, so its label
		// text stays hidden, and statuses 1 to 5 each get a fixed label. Any other status shows
		// the label without setting text, so it keeps what a recycled row last held.
		if (define.status == 0) viewCache.tv_status.setText("已申请");
		if (define.status == 1) viewCache.tv_status.setText("已同意");
		if (define.status == 2) viewCache.tv_status.setText("已拒绝");
		if (define.status == 3) viewCache.tv_status.setText("已忽略");
		if (define.status == 4) viewCache.tv_status.setText("通讯录添加");
		if (define.status == 5) viewCache.tv_status.setText("互赞添加");
		//头像
		viewCache.iv_photo.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// Listeners are reattached on every bind so they capture this row's define, not
				// the define of the row the view was recycled from; the profile screen receives
				// the user id as a string extra.
				Intent intent = new Intent(context, GRZLActivity.class);
				intent.putExtra("userid", Integer.toString(define.friend.id));
				context.startActivity(intent);
			}
			
		});
		//昵称
		viewCache.tv_nickname.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Intent intent = new Intent(context, GRZLActivity.class);
				intent.putExtra("userid", Integer.toString(define.friend.id));
				context.startActivity(intent);
			}
			
		});
		//按钮
		viewCache.btn_ok.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// The network call runs off the UI thread, and its result is posted back through
				// runOnUiThread, which needs context to be an Activity or the cast fails.
				new Thread(){
					public void run(){
						BCInvoke bi = new BCInvoke(context);
						bi.clearParam();
						bi.setParam("method", "accept_friend_apply");
						bi.setParam("sessionId", myApp.loginResult.sessionId);
						// The application's own id is sent here, not the applicant's user id.
						bi.setParam("id", define.id);
						final BCResult<ItemString> result = bi.invoke(ItemString.class);
						((Activity)context).runOnUiThread(new Runnable(){
							public void run() {
								// A nonzero code shows the server message and leaves the entry
								// unchanged. Zero sets status 1, which hides the button and shows
								// the accepted label on the redraw.
								if(result.code != 0){
									Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
								}else{
									define.status = 1;
									notifyDataSetChanged();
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
	 * Per-row view holder kept in the convert view's tag, so findViewById runs once per inflated
	 * row.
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
