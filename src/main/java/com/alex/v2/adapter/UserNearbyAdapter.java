/*
 * Lists nearby users in a ListView with avatar, nickname, ID, school, description and gender icon;
 * tapping a row opens GRZLActivity and the like button calls userLike. userLike sends a user_like
 * request through BCInvoke on a new thread, then returns to the UI thread through runOnUiThread.
 * Code 100 shows a dialog built from dialog_like; any other code shows a toast, with code 0's
 * message replaced by fixed text first. The context must be an Activity, since it is cast to one
 * for runOnUiThread.
 */
package com.alex.v2.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.bc3.GRZLActivity;
import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.v2.entity.BCInvoke;
import com.alex.v2.entity.BCResult;
import com.alex.v2.entity.ItemString;
import com.alex.v2.entity.ItemUserNearby;
import com.alex.view.RemoteImageView;

import java.util.List;

@SuppressLint("InflateParams") 
public class UserNearbyAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ItemUserNearby> list;
	private Context context;
	
	private MyApp myApp;
	
	public UserNearbyAdapter(Context c,List<ItemUserNearby> l) {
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
	 * Holder for a row's child views, stored as the row's tag so lookups happen only at inflation.
	 */
	static class ViewCache {
		RemoteImageView iv_photo;
		ImageView iv_sex;
		TextView tv_id;
		TextView tv_nickname;
		TextView tv_school;
		TextView tv_desc;
		ImageButton btn_zan;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ItemUserNearby obj = list.get(position);
		
		ViewCache vc;
		
		if(convertView == null){
			vc = new ViewCache();
			
			convertView= inflater.inflate(R.layout.listview_item_usernearby, null);
			vc.iv_photo	= (RemoteImageView)convertView.findViewById(R.id.iv_photo);
			vc.tv_nickname	= (TextView)convertView.findViewById(R.id.tv_nickname);
			vc.tv_id	= (TextView)convertView.findViewById(R.id.tv_id);
			vc.tv_school	= (TextView)convertView.findViewById(R.id.tv_school);
			vc.iv_sex	= (ImageView)convertView.findViewById(R.id.iv_sex);
			vc.btn_zan = (ImageButton)convertView.findViewById(R.id.btn_zan);
			vc.tv_desc = (TextView)convertView.findViewById(R.id.tv_desc);
			
			// The typeface is set only at inflation; the description, ID, school and nickname use
			// it, the like button does not.
			if(myApp.face != null) {
				vc.tv_nickname.setTypeface(myApp.face);
				vc.tv_id.setTypeface(myApp.face);
				vc.tv_school.setTypeface(myApp.face);
				vc.tv_desc.setTypeface(myApp.face);
			}
			
			convertView.setTag(vc);
		} else {
			vc = (ViewCache)convertView.getTag();
		}
		
		vc.iv_photo.setImageUrl(obj.ava80);
		vc.tv_nickname.setText(obj.nickname);
		vc.tv_id.setText("ID "+obj.ucode);
		vc.tv_school.setText(obj.school);
		vc.tv_desc.setText(obj.description);
		
		
		// Only gendar 1 shows the female icon; any other value shows the male icon.
		if(obj.gendar==1)
			vc.iv_sex.setImageResource(R.drawable.female);
		else
			vc.iv_sex.setImageResource(R.drawable.male);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i=new Intent(context,GRZLActivity.class);
				i.putExtra("userid", Integer.toString(obj.id));
				context.startActivity(i);
			}
		});
		
		// Rebound on every getView so the like targets the user now shown in this recycled row.
		vc.btn_zan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				userLike(obj.id);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Requires myApp.loginResult to be set, since its sessionId is read without a check; the
	 * request carries method, sessionId and toId.
	 */
	protected void userLike(int toId) {
		final BCInvoke bi = new BCInvoke(context);// 初始化封装好的参数类
		bi.clearParam();// 清除上一次的参数
		bi.setParam("method", "user_like");// 设置参数
		bi.setParam("sessionId", myApp.loginResult.sessionId);// 设置参数
		bi.setParam("toId", toId);// 设置参数

		// The request runs off the UI thread; every dialog or toast is posted back with
		// runOnUiThread because views may only be touched on the main thread.
		new Thread() {
			public void run() {
				final BCResult<ItemString> result = bi
						.invoke(ItemString.class);// 调用并获取返回结果集
				
				// Code 100 means both users liked each other; the message is replaced with fixed
				// text, though the dialog shows its own layout rather than this message.
				if(result.code == 100) {
					result.message	= "互赞成功，成功添加为好友";
					((Activity)context).runOnUiThread(new Runnable() {
						
						public void run() {
							final AlertDialog dlg = new AlertDialog.Builder(context)
									.create();
							// Touching outside the dialog closes it, as does the OK button.
							dlg.setCanceledOnTouchOutside(true);
							dlg.show();

							Window win = dlg.getWindow();
							win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
							// The layout is set on the window after show(), replacing the
							// builder's default content.
							win.setContentView(R.layout.dialog_like);

							Button btn_ok = (Button) win.findViewById(R.id.btn_ok);
							if(myApp.face != null) {
								((TextView)win.findViewById(R.id.tv_title)).setTypeface(myApp.face);
								((TextView)win.findViewById(R.id.tv_title2)).setTypeface(myApp.face);
								btn_ok.setTypeface(myApp.face);
							}
							
							btn_ok.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View paramView) {
									dlg.dismiss();
								}

							});
						}
					});
				} else {
					// Only code 0 gets fixed text; any other code shows the server's message
					// unchanged in the toast.
					if(result.code == 0) {
						result.message	= "赞成功啦！";
					}
					
					((Activity)context).runOnUiThread(new Runnable() {
						
						public void run() {
							Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();// 异步调用
	}
}
