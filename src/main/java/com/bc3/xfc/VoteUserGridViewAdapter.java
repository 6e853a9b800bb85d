/*
 * Feeds a grid one avatar cell per XFCVoteUserItem in the given list. Tapping a cell opens
 * GRZLActivity and passes the user's id as the string extra "userid". The list is kept by
 * reference, so changes to it show once the grid is refreshed.
 */
package com.bc3.xfc;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alex.bc3.GRZLActivity;
import com.alex.bc3.R;
import com.alex.view.RemoteImageView;

import java.util.List;

public class VoteUserGridViewAdapter extends BaseAdapter {
	private Context context;
	private List<XFCVoteUserItem> list;
	private LayoutInflater inflater;

	public VoteUserGridViewAdapter(Context _context,
			List<XFCVoteUserItem> _list) {
		context = _context;
		inflater = LayoutInflater.from(context);
		list = _list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The row position serves as the item id, not the user id.
		return position;
	}

	static class ItemView {
		public RemoteImageView iv_photo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new cell and never reuses convertView, so this holder lasts only
		// for this call.
		final ItemView itemView = new ItemView();
		View view = inflater.inflate(R.layout.xfc_item, null);
		final XFCVoteUserItem obj = list.get(position);
		itemView.iv_photo = (RemoteImageView) view.findViewById(R.id.iv_photo);
		// An empty ava80, which is the default, leaves the layout's own image in place.
		if (obj.ava80.length() > 0) {
			itemView.iv_photo.setImageUrl(obj.ava80);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Items still holding the default id of -1 do not open a profile.
				if (obj.id >= 0) {
					Intent i = new Intent(context, GRZLActivity.class);
					// The id is sent as decimal text, so 42 becomes "42".
					i.putExtra("userid", Integer.toString(obj.id));
					context.startActivity(i);
				}
			}
		});
		return view;
	}
}
