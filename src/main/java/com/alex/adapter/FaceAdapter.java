/*
 * Fills one page of the face grid from the shared face table in MyApp. The constructor copies this
 * page's slice of faceList names once, and getView draws every cell from that slice. The grid
 * always has NUM + 1 cells, so each page keeps the same shape. isEnabled and getView agree on
 * which cells are faces, which are blank and which is the delete key. Face bitmaps are read from
 * assets each time a face cell is bound.
 */
package com.alex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.util.ZjdUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One page of the face panel: MyApp.NUM faces of MyApp.faceList starting at page * NUM, each the
 * asset face/<name>@2x.png, and the delete key at position NUM. On the last page the cells
 * between the last face and the delete key stay empty and cannot be clicked.
 */
public class FaceAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/** The image names of this page's faces, at most NUM. */
	private List<String> names = new ArrayList<String>();

	private class Holder {
		ImageView face_iv;
	}

	public FaceAdapter(Context context, int page) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Example: with NUM 20 and page 2, start is 40 and the loop keeps the entries at indexes
		// 40 to 59; with only 45 faces, names holds 5 and the loop ends when the iterator runs
		// out.
		int start = page * MyApp.NUM;
		// faceList is a LinkedHashMap, so its values come in insertion order and a page's slice is
		// the same on every construction.
		Iterator<String> it = MyApp.faceList.values().iterator();
		for (int i = 0; it.hasNext() && i < start + MyApp.NUM; i++) {
			String name = it.next();
			if (i >= start) {
				names.add(name);
			}
		}
	}

	@Override
	public int getCount() {
		// Always one more than NUM, whatever names holds, so the delete key sits at index NUM on
		// every page.
		return MyApp.NUM + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < names.size() ? names.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only faces and the delete key react to clicks.
	 */
	@Override
	public boolean isEnabled(int position) {
		return position == MyApp.NUM || position < names.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.face, null);
			holder = new Holder();
			holder.face_iv = (ImageView) convertView.findViewById(R.id.face_iv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (position == MyApp.NUM) {
			holder.face_iv.setImageResource(R.drawable.emotion_del_selector);
		} else if (position < names.size()) {
			holder.face_iv.setImageBitmap(loadFace(names.get(position)));
		} else {
			// Clears a face that a recycled cell may still show.
			holder.face_iv.setImageDrawable(null);
		}
		return convertView;
	}

	/**
	 * The face's asset bitmap, or null when the asset cannot be read.
	 */
	private Bitmap loadFace(String name) {
		InputStream in = null;
		try {
			in = context.getAssets().open("face/" + name + "@2x.png");
			return ZjdUtil.getInToBitMap(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream is closed whether decoding returned or threw; a failure while closing is
			// ignored because the result is already decided.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
