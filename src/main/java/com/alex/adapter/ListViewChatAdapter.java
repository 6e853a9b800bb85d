/*
 * Renders a chat thread in two row layouts. Items flagged send use the right-hand layout and all
 * others the left; getItemViewType reports this so the ListView recycles a row only into a
 * position of the same type. Each row shows the avatar URL, the content turned into a spannable
 * string by ZjdUtil, and an optional time, and tapping the avatar opens GRZLActivity for the
 * item's id. The two ViewCache classes hold identical fields, one per layout, and getView binds
 * them through matching branches.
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

import com.alex.api.TimeHelper;
import com.alex.bc3.GRZLActivity;
import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.entity.ChatItem;
import com.alex.util.ZjdUtil;
import com.alex.view.RemoteImageView;

import java.util.List;

public class ListViewChatAdapter extends BaseAdapter {
	public static final String KEY = "key";
	public static final String VALUE = "value";
	/**
	 * These values also serve as view-type ids, so they must stay between 0 and getViewTypeCount()
	 * minus 1, which here means 0 and 1.
	 */
	public static final int VALUE_LEFT = 0;
	public static final int VALUE_RIGHT = 1;
	private Context context;
	private LayoutInflater listContainer;
	private List<ChatItem> listItems;
	private MyApp myApp;
	
	public ListViewChatAdapter(Context context, List<ChatItem> listItems) {
    	this.context = context;
		this.listContainer = LayoutInflater.from(context); //创建视图容器并设置上下文
		this.listItems = listItems;
		this.myApp = (MyApp)this.context.getApplicationContext();
	}
	
	@Override
	public int getItemViewType(int position) {
		ChatItem obj = this.listItems.get(position);
		return obj.send?VALUE_RIGHT:VALUE_LEFT;
	}
	@Override
	public int getViewTypeCount() {
		// There are two types, matching the two layouts; adding a layout without raising this
		// count would hand rows to the wrong positions when they are recycled.
		return 2;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatItem obj = this.listItems.get(position);
		// The type decides both which layout is inflated and which cache class the tag is cast to.
		// Because the ListView recycles only views of the same type, a right-hand row's tag is
		// never read as ViewCacheLeft.
		int type = getItemViewType(position);
		ViewCacheLeft vcLeft = null;
		ViewCacheRight vcRight = null;
		if (convertView == null) {
			switch(type) {
			case VALUE_LEFT:
				vcLeft = new ViewCacheLeft();
				convertView = this.listContainer.inflate(R.layout.listview_chat_left, null);
				vcLeft.iv_photo = (RemoteImageView) convertView.findViewById(R.id.iv_photo);
				vcLeft.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				vcLeft.iv_v = (ImageView) convertView.findViewById(R.id.iv_v);
				vcLeft.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(vcLeft);
				break;
			case VALUE_RIGHT:
				vcRight = new ViewCacheRight();
				convertView = this.listContainer.inflate(R.layout.listview_chat_right, null);
				vcRight.iv_photo = (RemoteImageView) convertView.findViewById(R.id.iv_photo);
				vcRight.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				vcRight.iv_v = (ImageView) convertView.findViewById(R.id.iv_v);
				vcRight.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(vcRight);
				break;
			}
		} else {
			switch(type) {
			case VALUE_LEFT:
				vcLeft = (ViewCacheLeft) convertView.getTag();
				break;
			case VALUE_RIGHT:
				vcRight = (ViewCacheRight) convertView.getTag();
				break;
			}
		}
		
		switch(type) {
		case VALUE_LEFT:
			vcLeft.iv_photo.setImageUrl(obj.photo_url);
			vcLeft.tv_content.setText(ZjdUtil.convertNormalStringToSpannableString(this.context, obj.content, true));
			vcLeft.tv_content.setTypeface(this.myApp.face);
			// The iv_v image is hidden on every row, whichever side it is on.
			vcLeft.iv_v.setVisibility(View.GONE);
			// An empty datetime hides the time; otherwise GetTimeDescYM formats it. Both branches
			// set visibility because the row may be recycled.
			if (obj.datetime.length() == 0) {
				vcLeft.tv_time.setVisibility(View.GONE);
			} else {
				vcLeft.tv_time.setVisibility(View.VISIBLE);
				vcLeft.tv_time.setText(TimeHelper.GetTimeDescYM(obj.datetime));
			}
			vcLeft.tv_time.setTypeface(this.myApp.face);
			vcLeft.iv_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click reads listItems again by position at click time instead of using
					// the captured obj, and it goes ahead only when id is non-null. The Integer is
					// then unboxed into the decimal string sent as "userid".
					if (ListViewChatAdapter.this.listItems.get(position).id != null) {
						Intent intent = new Intent(ListViewChatAdapter.this.context, 
								GRZLActivity.class);
						intent.putExtra("userid",Integer.toString(ListViewChatAdapter.this.listItems.get(position).id));
						ListViewChatAdapter.this.context.startActivity(intent);
					}
				}
			});
			break;
		case VALUE_RIGHT:
			// Right-hand rows are bound exactly like left-hand rows; only the inflated layout
			// differs.
			vcRight.iv_photo.setImageUrl(obj.photo_url);
			vcRight.tv_content.setText(ZjdUtil.convertNormalStringToSpannableString(this.context, obj.content, true));
			vcRight.tv_content.setTypeface(this.myApp.face);
			vcRight.iv_v.setVisibility(View.GONE);
			if (obj.datetime.length() == 0) {
				vcRight.tv_time.setVisibility(View.GONE);
			} else {
				vcRight.tv_time.setVisibility(View.VISIBLE);
				vcRight.tv_time.setText(TimeHelper.GetTimeDescYM(obj.datetime));
			}
			vcRight.tv_time.setTypeface(this.myApp.face);
			vcRight.iv_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ListViewChatAdapter.this.listItems.get(position).id != null) {
						Intent intent = new Intent(ListViewChatAdapter.this.context, 
								GRZLActivity.class);
						intent.putExtra("userid",Integer.toString(ListViewChatAdapter.this.listItems.get(position).id));
						ListViewChatAdapter.this.context.startActivity(intent);
					}
				}
			});
			break;
		}
		return convertView;
	}
	
	static class ViewCacheLeft {
		RemoteImageView iv_photo;
		TextView tv_content;
		ImageView iv_v;
		TextView tv_time;
	}
	
	static class ViewCacheRight {
		RemoteImageView iv_photo;
		TextView tv_content;
		ImageView iv_v;
		TextView tv_time;
	}
}
