/*
 * Binds TuijianItem recommendations to large cards. Each card has a full-width cover image, a vote
 * button, the creator's avatar, nickname and iv_v icon, the activity title and a status label, and
 * the first card also shows a header. Cards are inflated from the constructor's layout id, with
 * child views cached in a ListItemView tag; getView then resizes the cover and rebinds every value
 * and listener on each call. A cover tap either opens obj.videoUrl through an ACTION_VIEW intent
 * or opens NewActiveDetailActivity; the creator views open GRZLActivity. The context must be an
 * Activity, since getView reads its window's display.
 */
package com.alex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alex.bc3.GRZLActivity;
import com.alex.bc3.MyApp;
import com.alex.bc3.NewActiveDetailActivity;
import com.alex.bc3.R;
import com.alex.entity.TuijianItem;
import com.alex.view.RemoteImageView;
import com.bc3.xfc.XFC;

import java.util.List;

public class ListViewTuijianAdapter extends BaseAdapter {
	static class ListItemView { // 自定义控件集合
		RemoteImageView iv_bg;
		Button btn_smile;
		RelativeLayout rl_user;
		RelativeLayout rl_h;
		TextView tv_creator_nickname;
		RemoteImageView iv_photo;
		TextView tv_activity_title;
		TextView tv_status;
		ImageView iv_v;
	}

	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<TuijianItem> listItems;
	private MyApp myApp;

	public ListViewTuijianAdapter(Context context, List<TuijianItem> data, int resource) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		itemViewResource = resource;
		listItems = data;
		myApp = (MyApp) context.getApplicationContext();
	}

	public int getCount() {
		// A null list counts as empty, so the ListView asks for no rows.
		return listItems != null ? listItems.size() : 0;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		/* 根据自定义的Item布局加载布局 */
		final TuijianItem obj = listItems.get(position);
		ListItemView listItemView = null;

		if (convertView == null) {
			convertView = listContainer.inflate(itemViewResource, null);
			listItemView = new ListItemView();

			/* 获取控件对象 */
			listItemView.iv_bg = (RemoteImageView) convertView.findViewById(R.id.iv_bg);
			listItemView.btn_smile = (Button) convertView.findViewById(R.id.btn_smile);
			listItemView.rl_user = (RelativeLayout) convertView.findViewById(R.id.rl_user);
			listItemView.rl_h = (RelativeLayout) convertView.findViewById(R.id.rl_h);
			listItemView.tv_creator_nickname = (TextView) convertView.findViewById(R.id.tv_activity_creator_nickname);
			listItemView.iv_photo = (RemoteImageView) convertView.findViewById(R.id.iv_photo);
			listItemView.tv_activity_title = (TextView) convertView.findViewById(R.id.tv_activity_title);
			listItemView.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			listItemView.iv_v = (ImageView) convertView.findViewById(R.id.iv_v);

			if (myApp.face != null) {
				listItemView.tv_activity_title.setTypeface(myApp.face);
				listItemView.tv_creator_nickname.setTypeface(myApp.face);
				listItemView.tv_status.setTypeface(myApp.face);
				listItemView.btn_smile.setTypeface(myApp.face);
			}

			/* 设置控件集到convertView */
			convertView.setTag(listItemView);
		}
		else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// The cover is sized from the screen rather than the parent: width is dm.widthPixels and
		// height is width * 4 / 5 in integer math, so 1080 px gives 864 px. Setting the params
		// back applies the new size.
		ViewGroup.LayoutParams lp = listItemView.iv_bg.getLayoutParams();

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = width * 4 / 5;

		lp.width = width;
		lp.height = height;

		listItemView.iv_bg.setLayoutParams(lp);

		// iv_v shows for any creator genre other than 0.
		if (obj.activity.creator.genre == 0) {
			listItemView.iv_v.setVisibility(View.GONE);
		}
		else {
			listItemView.iv_v.setVisibility(View.VISIBLE);
		}

		// rl_h is a header that only the first card shows; the else branch hides it again on a
		// recycled view that was once at position 0.
		if (position == 0) {
			listItemView.rl_h.setVisibility(View.VISIBLE);
		}
		else {
			listItemView.rl_h.setVisibility(View.GONE);
		}

		listItemView.iv_bg.setImageUrl(obj.cover);

		listItemView.btn_smile.setText(String.format("%d", obj.activity.voteUsers.totalCount));

		// Counts up to 99 keep the number written above, while larger counts replace it with "N":
		// 42 shows "42", and 150 shows "N".
		if (obj.activity.voteUsers.totalCount > 99) {
			listItemView.btn_smile.setText("N");
		}

		listItemView.btn_smile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new XFC is built on each tap from the clicked view, the vote user items, the
				// activity id, title and total count, and the fixed values 1 and false.
				XFC xfc = new XFC(context, v, obj.activity.voteUsers.items, obj.activity.id, 1, false, obj.activity.title, obj.activity.voteUsers.totalCount);
				xfc.show();
			}
		});

		View.OnClickListener adListener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(context, NewActiveDetailActivity.class);
				i.putExtra("active_id", obj.activity.id);
				// bg_url passes the cover URL along with the activity id.
				i.putExtra("bg_url", obj.cover);
				context.startActivity(i);
			}
		};

		View.OnClickListener showVideoListener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(obj.videoUrl));
				context.startActivity(intent);
			}
		};

		listItemView.rl_user.setOnClickListener(adListener);

		// showVideo decides only what the cover does; rl_user opens the detail screen either way.
		if (!obj.showVideo) {
			listItemView.iv_bg.setOnClickListener(adListener);
		}
		else {
			listItemView.iv_bg.setOnClickListener(showVideoListener);
		}

		listItemView.tv_creator_nickname.setText(obj.activity.creator.nickname);
		listItemView.tv_activity_title.setText(obj.activity.title);
		listItemView.iv_photo.setImageUrl(obj.activity.creator.ava80);

		View.OnClickListener grzlListener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(context, GRZLActivity.class);
				i.putExtra("userid", Integer.toString(obj.activity.creator.id));
				context.startActivity(i);
			}
		};

		listItemView.tv_creator_nickname.setOnClickListener(grzlListener);
		listItemView.iv_photo.setOnClickListener(grzlListener);

		// status 0 picks the first label and any other status picks the second.
		listItemView.tv_status.setText(obj.activity.status == 0 ? "进行中" : "已结束");

		return convertView;
	}
}
