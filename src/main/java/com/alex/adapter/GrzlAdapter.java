/*
 * Lists a user's records, each showing the related activity's creator avatar and title and a label
 * that says how long ago the record was made and what kind it is. changeAdapter swaps in a new
 * list and redraws.
 */
package com.alex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alex.bc3.R;
import com.alex.entity.TaInfoItem;
import com.alex.ui.RoundImageView;
import com.alex.util.ZjdUtil;

import java.util.List;

public class GrzlAdapter extends BaseAdapter {
	private Context context;
	private List<TaInfoItem.ResultItem> list;

	public GrzlAdapter(Context context, List<TaInfoItem.ResultItem> list) {
		this.context = context;
		this.list = list;
	}

	public void changeAdapter(List<TaInfoItem.ResultItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_grzl_list, null);
			holder.iv_photo = (RoundImageView) convertView.findViewById(R.id.iv_photo);
			holder.tv_grzl_title = (TextView) convertView.findViewById(R.id.tv_grzl_title);
			holder.tv_grzl_fabu = (TextView) convertView.findViewById(R.id.tv_grzl_fabu);
			holder.iv_next = (ImageView) convertView.findViewById(R.id.iv_next);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// item.activity and its creator must be non-null, as both are dereferenced below.
		TaInfoItem.ResultItem item = list.get(position);
		holder.iv_photo.setImageUrl(item.activity.creator.ava80);
		// Elapsed time between now and createdTime, which ZjdUtil.getDataStamp turns into a
		// timestamp first.
		String dayCha = ZjdUtil.getDayAndTimeCha(System.currentTimeMillis(),
				ZjdUtil.getDataStamp(item.createdTime, true));
		// type picks label text and background: 0 gives "发布活动", 1 "报名活动" and 2 "发布动态", the last
		// two sharing one background; any other type leaves the label as the recycled row had it.
		if (item.type == 0) {
		holder.tv_grzl_fabu.setBackgroundResource(R.drawable.fabu_huodong);
		// The spaces pad the text inside its drawable background.
		holder.tv_grzl_fabu.setText("   "+dayCha+"发布活动   ");
		}else if (item.type ==1) {
			holder.tv_grzl_fabu.setBackgroundResource(R.drawable.baoming_huodong_grzl);
			holder.tv_grzl_fabu.setText("   "+dayCha+"报名活动   ");
		}else if (item.type ==2) {
			holder.tv_grzl_fabu.setBackgroundResource(R.drawable.baoming_huodong_grzl);
			holder.tv_grzl_fabu.setText("   "+dayCha+"发布动态   ");
		}
		holder.tv_grzl_title.setText(item.activity.title);
		
		return convertView;
	}

	/**
	 * Caches the row's views so a recycled row skips findViewById.
	 */
	class ViewHolder {
		RoundImageView iv_photo;
		TextView tv_grzl_title;
		TextView tv_grzl_fabu;
		ImageView iv_next;
	}
}
