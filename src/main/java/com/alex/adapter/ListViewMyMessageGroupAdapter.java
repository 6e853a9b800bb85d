/*
 * Binds MyMessageGroupItem conversation entries to rows showing the other user's avatar, nickname,
 * school, gender icon and an unread-count badge, and opens the conversation on tap. Rows are
 * inflated from the layout id passed to the constructor and cached in a ViewCache tag, and data
 * and listeners are rebound on every getView. A row tap moves that item's unread count out of the
 * app-wide myApp.message_count and zeroes it. It then asks the hosting MessageActivity to run XXX
 * and redraws the list so the badge disappears.
 */
package com.alex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alex.bc3.GRZLActivity;
import com.alex.bc3.MessageActivity;
import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.bc3.SendMessageActivity;
import com.alex.entity.MyMessageGroupItem;
import com.alex.view.RemoteImageView;

import java.util.List;

public class ListViewMyMessageGroupAdapter extends BaseAdapter {
	static class ViewCache {
		RemoteImageView iv_photo;
		TextView tv_name;
		TextView tv_school;
		TextView tv_msg_count;
		ImageView iv_gendar_male;
		ImageView iv_gendar_female;
		RelativeLayout rl_count;
	}

	private Context context;
	private int itemViewResource;
	private LayoutInflater listContainer;
	private List<MyMessageGroupItem> listItems;
	private MyApp myApp;

	/**
	 * resource is the row layout to inflate; it must contain every id looked up in getView.
	 */
	public ListViewMyMessageGroupAdapter(Context context, List<MyMessageGroupItem> data, int resource) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		itemViewResource = resource;
		listItems = data;
		myApp = (MyApp) context.getApplicationContext();
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final MyMessageGroupItem obj = listItems.get(position);
		ViewCache vc = null;

		if (convertView == null) {
			convertView = listContainer.inflate(itemViewResource, null);
			vc = new ViewCache();
			vc.iv_photo = (RemoteImageView) convertView.findViewById(R.id.iv_photo);
			vc.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vc.tv_school = (TextView) convertView.findViewById(R.id.tv_school);
			vc.tv_msg_count = (TextView) convertView.findViewById(R.id.tv_msg_count);
			vc.iv_gendar_male = (ImageView) convertView.findViewById(R.id.iv_gendar_male);
			vc.iv_gendar_female = (ImageView) convertView.findViewById(R.id.iv_gendar_female);
			vc.rl_count = (RelativeLayout) convertView.findViewById(R.id.rl_count);

			if (myApp.face != null) {
				vc.tv_name.setTypeface(myApp.face);
				vc.tv_school.setTypeface(myApp.face);
				vc.tv_msg_count.setTypeface(myApp.face);
			}

			convertView.setTag(vc);
		}
		else {
			vc = (ViewCache) convertView.getTag();
		}

		vc.iv_photo.setImageUrl(obj.user.ava80);
		vc.tv_name.setText(obj.user.nickname);
		vc.tv_school.setText(obj.user.school);
		// The count text is always written, and rl_count is then hidden when the count is 0: count
		// 3 shows "3", while count 0 hides the badge.
		vc.tv_msg_count.setText(String.format("%d", obj.count));

		if (obj.count == 0) {
			vc.rl_count.setVisibility(View.GONE);
		}
		else {
			vc.rl_count.setVisibility(View.VISIBLE);
		}

		if (obj.user.gendar == 0) {
			vc.iv_gendar_male.setVisibility(View.VISIBLE);
			vc.iv_gendar_female.setVisibility(View.GONE);
		}
		else {
			vc.iv_gendar_female.setVisibility(View.VISIBLE);
			vc.iv_gendar_male.setVisibility(View.GONE);
		}

		// The avatar opens the profile for obj.userId, the same id the row tap sends to
		// SendMessageActivity.
		vc.iv_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, GRZLActivity.class);
				i.putExtra("userid", Integer.toString(obj.userId));
				context.startActivity(i);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, SendMessageActivity.class);
				i.putExtra("userid", Integer.toString(obj.userId));
				i.putExtra("nickname", obj.user.nickname);
				i.putExtra("photo_url", obj.user.ava80);

				context.startActivity(i);
				// The subtraction must come before zeroing, or 0 would be subtracted; for example,
				// message_count 7 with count 3 leaves 4, and the item's count becomes 0.
				myApp.message_count -= obj.count;
				obj.count = 0;

				((MessageActivity) context).XXX();

				// The cast above requires the adapter's context to be a MessageActivity;
				// notifyDataSetChanged then reruns getView, and the now-zero count hides rl_count.
				notifyDataSetChanged();
			}
		});

		return convertView;
	}
}
