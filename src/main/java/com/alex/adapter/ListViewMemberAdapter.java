/*
 * Binds ViewSignItem entries to selectable member rows and keeps each item's isChecked flag in
 * step with its checkbox. Each row shows a nickname, school, gender icon and avatar, plus a time
 * and address when present. getView inflates and caches views in a ViewCache only for a new row,
 * then rebinds text, visibilities and listeners on every call. For that reason each visibility is
 * set in both branches, undoing whatever the recycled row showed before. A tap on the row toggles
 * the item's selection; a tap on the avatar opens GRZLActivity with the user id as the string
 * extra "userid".
 */
package com.alex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alex.bc3.GRZLActivity;
import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.entity.ViewSignItem;
import com.alex.view.RemoteImageView;

import java.util.List;

public class ListViewMemberAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ViewSignItem> list;
	private MyApp myApp;

	public ListViewMemberAdapter(Context context, List<ViewSignItem> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		myApp = (MyApp) context.getApplicationContext();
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

	/**
	 * Child views found once at inflation and reused through the row's tag.
	 */
	static class ViewCache {
		TextView tv_nickname;
		TextView tv_school;
		TextView tv_agreed;
		TextView tv_time;
		TextView tv_address;
		ImageView iv_gendar_male;
		ImageView iv_gendar_female;
		RemoteImageView iv_photo;
		CheckBox cb_select;
		RelativeLayout rl_time;
		RelativeLayout rl_address;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewSignItem obj = list.get(position);
		ViewCache vc = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_member, null);
			vc = new ViewCache();

			vc.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			vc.tv_school = (TextView) convertView.findViewById(R.id.tv_school);
			vc.tv_agreed = (TextView) convertView.findViewById(R.id.tv_agreed);
			vc.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vc.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			vc.iv_gendar_male = (ImageView) convertView.findViewById(R.id.iv_gendar_male);
			vc.iv_gendar_female = (ImageView) convertView.findViewById(R.id.iv_gendar_female);
			vc.iv_photo = (RemoteImageView) convertView.findViewById(R.id.iv_photo);
			vc.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
			vc.rl_time = (RelativeLayout) convertView.findViewById(R.id.rl_time);
			vc.rl_address = (RelativeLayout) convertView.findViewById(R.id.rl_address);

			if (myApp.face != null) {
				vc.tv_nickname.setTypeface(myApp.face);
				vc.tv_school.setTypeface(myApp.face);
				vc.tv_agreed.setTypeface(myApp.face);
				vc.tv_time.setTypeface(myApp.face);
				vc.tv_address.setTypeface(myApp.face);
			}

			convertView.setTag(vc);
		}
		else {
			vc = (ViewCache) convertView.getTag();
		}

		vc.tv_nickname.setText(obj.user.nickname);
		vc.tv_school.setText(obj.user.school);
		// tv_agreed and cb_select use opposite tests on status, so exactly one of them is shown:
		// status 0 gives a selectable row, while status 1 shows tv_agreed and hides the checkbox.
		vc.tv_agreed.setVisibility(obj.status == 0 ? View.GONE : View.VISIBLE);
		vc.tv_time.setText(obj.time);
		vc.tv_address.setText(obj.address);

		// gendar 0 shows the male icon and any other value shows the female one; both icons are
		// set each time because a recycled row may still show the other.
		if (obj.user.gendar == 0) {
			vc.iv_gendar_male.setVisibility(View.VISIBLE);
			vc.iv_gendar_female.setVisibility(View.GONE);
		}
		else {
			vc.iv_gendar_female.setVisibility(View.VISIBLE);
			vc.iv_gendar_male.setVisibility(View.GONE);
		}

		vc.iv_photo.setImageUrl(obj.user.ava80);
		vc.cb_select.setVisibility(obj.status == 0 ? View.VISIBLE : View.GONE);

		// An empty time or address string hides its whole RelativeLayout instead of leaving a
		// blank line.
		vc.rl_time.setVisibility(obj.time.length() == 0 ? View.GONE : View.VISIBLE);
		vc.rl_address.setVisibility(obj.address.length() == 0 ? View.GONE : View.VISIBLE);

		// The new listener must be installed before setChecked, otherwise setChecked on a recycled
		// row would fire the old listener and write into the previous row's item. In this order
		// the callback just writes the current item's own value back.
		vc.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				obj.isChecked = isChecked;
			}
		});
		vc.cb_select.setChecked(obj.isChecked);

		// Copied into a final local so the row's click listener can reach the checkbox. The
		// listener flips obj.isChecked and then calls setChecked, whose callback stores the same
		// value again.
		final CheckBox cb = vc.cb_select;

		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				obj.isChecked = !obj.isChecked;
				cb.setChecked(obj.isChecked);
			}
		});

		vc.iv_photo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(context, GRZLActivity.class);
				i.putExtra("userid", Integer.toString(obj.user.id));
				context.startActivity(i);
			}
		});

		return convertView;
	}
}
