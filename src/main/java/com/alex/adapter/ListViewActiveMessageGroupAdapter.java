/*
 * Lists activity-related notifications. Each row shows the sender's avatar and nickname, the
 * activity's title, an optional time and address, and a line that joins a relative creation time
 * to a phrase chosen by eventType. Rows are inflated from the layout resource given to the
 * constructor and recycled through a ViewCache tag, so every bind resets each visibility it may
 * have changed. Tapping the avatar or nickname opens the sender's profile in GRZLActivity; tapping
 * elsewhere on the row opens NewActiveDetailActivity for the activity.
 */
package com.alex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alex.api.TimeHelper;
import com.alex.bc3.GRZLActivity;
import com.alex.bc3.MyApp;
import com.alex.bc3.NewActiveDetailActivity;
import com.alex.bc3.R;
import com.alex.entity.ActiveMessageGroupItem;
import com.alex.view.RemoteImageView;

import java.util.List;

public class ListViewActiveMessageGroupAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private List<ActiveMessageGroupItem> listItems;
	/**
	 * This layout must contain every id looked up in getView; otherwise the lookup returns null
	 * and the first call on that view throws.
	 */
	private int itemViewResource;// 自定义项视图源
	private MyApp myApp;
	
	public ListViewActiveMessageGroupAdapter(Context context, List<ActiveMessageGroupItem> listItems, int itemViewResource) {
    	this.context = context;
		this.listContainer = LayoutInflater.from(context); //创建视图容器并设置上下文
		this.itemViewResource = itemViewResource;
		this.listItems = listItems;
		this.myApp = (MyApp)this.context.getApplicationContext();
	}
    
	@Override
	public int getCount() {
		return this.listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ActiveMessageGroupItem obj = this.listItems.get(position);
		// 自定义视图
		ViewCache vc = null;
		if (convertView == null) {
			// 获取项布局文件的视图
			convertView = this.listContainer.inflate(this.itemViewResource, null);
			vc = new ViewCache();
			vc.iv_photo = (RemoteImageView) convertView.findViewById(R.id.iv_photo);
			vc.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			vc.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vc.rl_time = (RelativeLayout) convertView.findViewById(R.id.rl_time);
			vc.rl_addr = (RelativeLayout) convertView.findViewById(R.id.rl_addr);
			vc.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vc.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
			vc.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			vc.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			// The typeface is applied only when a row is first inflated, and it stays on the views
			// when the row is recycled.
			if (this.myApp.face != null)
			{
				vc.tv_nickname.setTypeface(this.myApp.face);
				vc.tv_title.setTypeface(this.myApp.face);
				vc.tv_time.setTypeface(this.myApp.face);
				vc.tv_addr.setTypeface(this.myApp.face);
				vc.tv_content.setTypeface(this.myApp.face);
				vc.tv_comment.setTypeface(this.myApp.face);
			}
			convertView.setTag(vc);
		} else {
			vc = (ViewCache) convertView.getTag();
		}
		
		vc.iv_photo.setImageUrl(obj.fromUser.ava120);
		vc.tv_nickname.setText(obj.fromUser.nickname);
		vc.tv_title.setText(obj.activity.title);
		// An empty time string hides the whole time block. Both branches set visibility because a
		// recycled row may carry the other state.
		if (obj.activity.time.length() == 0) {
			vc.rl_time.setVisibility(View.GONE);
		} else {
			vc.rl_time.setVisibility(View.VISIBLE);
			vc.tv_time.setText(TimeHelper.GetTimeDescYM(obj.activity.time));
		}
		if (obj.activity.address.length() == 0) {
			vc.rl_addr.setVisibility(View.GONE);
		} else {
			vc.rl_addr.setVisibility(View.VISIBLE);
			vc.tv_addr.setText(obj.activity.address);
		}
		// The comment is hidden before the switch so that only eventType 8, a message, shows it.
		// Without this, a row reused from a message row would keep the comment visible.
		vc.tv_comment.setVisibility(View.GONE);
		// Each case puts GetTimeDesc of created in front of a fixed phrase: 0 invitation, 1 like,
		// 2 dislike, 3 sign-up, 4 sign-up approved, 5 activity cancelled, 6 place changed, 7
		// someone mentioned the activity, 8 message sent. Values outside 0 to 8 set no text.
		switch (obj.eventType) {
		case 0:
			vc.tv_content.setText(TimeHelper.GetTimeDesc(obj.created)+"邀请你参加活动");
			break;
		case 1:
			vc.tv_content.setText(TimeHelper.GetTimeDesc(obj.created)+"赞了你的活动");
			break;
		case 2:
			vc.tv_content.setText(TimeHelper.GetTimeDesc(obj.created)+"踩了你的活动");
			break;
		case 3:
			vc.tv_content.setText(TimeHelper.GetTimeDesc(obj.created)+"报名了你的活动");
			break;
		case 4:
			vc.tv_content.setText(TimeHelper.GetTimeDesc(obj.created)+"通过了你的报名");
			break;
		case 5:
			vc.tv_content.setText(TimeHelper.GetTimeDesc(obj.created)+"取消了活动");
			break;
		case 6:
			vc.tv_content.setText(TimeHelper.GetTimeDesc(obj.created)+"修改了活动地点");
			break;
		case 7:
			vc.tv_content.setText(TimeHelper.GetTimeDesc(obj.created)+"有人@了你的活动");
			break;
		case 8:
			vc.tv_content.setText(TimeHelper.GetTimeDesc(obj.created)+"发来了消息");
			vc.tv_comment.setVisibility(View.VISIBLE);
			vc.tv_comment.setText(obj.message);
			break;
		}
		// Listeners are attached again on every bind so that they capture this position's obj
		// rather than the item a recycled row first showed.
		vc.iv_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListViewActiveMessageGroupAdapter.this.context,
						GRZLActivity.class);
				// fromUserId is sent as a decimal string under "userid", matching the profile
				// intents built by the other adapters.
				intent.putExtra("userid",Integer.toString(obj.fromUserId));
				ListViewActiveMessageGroupAdapter.this.context.startActivity(intent);
			}
		});
		vc.tv_nickname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListViewActiveMessageGroupAdapter.this.context,
						GRZLActivity.class);
				intent.putExtra("userid",Integer.toString(obj.fromUserId));
				ListViewActiveMessageGroupAdapter.this.context.startActivity(intent);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListViewActiveMessageGroupAdapter.this.context,
						NewActiveDetailActivity.class);
				// The row click opens the activity by activity.id under "active_id". The avatar
				// and nickname have their own listeners, so taps on them go to the profile
				// instead.
				intent.putExtra("active_id", obj.activity.id);
				ListViewActiveMessageGroupAdapter.this.context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	static class ViewCache {
		RemoteImageView iv_photo;
		TextView tv_nickname;
		TextView tv_title;
		RelativeLayout rl_time;
		RelativeLayout rl_addr;
		TextView tv_time;
		TextView tv_addr;
		TextView tv_content;
		TextView tv_comment;
	}
}
