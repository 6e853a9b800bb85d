/*
 * Lets the user pick a local photo as an avatar. onCreate wires an empty grid to imagePaths, then
 * getImages fills that list from the MediaStore on a worker thread and posts the result back. A
 * tap returns the path at the tapped position and closes the screen.
 */
package com.alex.bc3;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alex.adapter.TouxiangScanAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Avatar picker: a grid of the phone's JPEG/PNG photos, newest first. Tapping one returns
 * RESULT_OK with its file path as the "path" extra (MeActivity crops and uploads it).
 */
public class SelectTouxiangActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Shared by the adapter and onItemClick; it only changes on the UI thread, so every position
	 * shown in the grid indexes it.
	 */
	private List<String> imagePaths = new ArrayList<String>();
	private TouxiangScanAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_touxiang);
		MyApp myApp = (MyApp) getApplication();

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("选择头像");
		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
		}
		((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(this);

		GridView main_grid = (GridView) findViewById(R.id.main_grid);
		// The adapter gets this very list, so adding to it and notifying refreshes the grid
		// without a new adapter.
		adapter = new TouxiangScanAdapter(this, imagePaths, main_grid, new HashSet<String>());
		main_grid.setAdapter(adapter);
		main_grid.setOnItemClickListener(this);

		getImages();
	}

	/**
	 * Reads the image paths from the MediaStore off the UI thread, then shows them.
	 */
	private void getImages() {
		new Thread() {
			public void run() {
				final List<String> paths = new ArrayList<String>();
				// Only the file path column is read, for JPEG and PNG rows, most recently modified
				// first.
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA },
						MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
				// A null cursor leaves paths empty, and the grid stays blank.
				if (cursor != null) {
					while (cursor.moveToNext()) {
						paths.add(cursor.getString(0));
					}
					cursor.close();
				}
				// Results are gathered in a local list and appended on the UI thread, because the
				// adapter reads imagePaths there.
				runOnUiThread(new Runnable() {
					public void run() {
						imagePaths.addAll(paths);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("path", imagePaths.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		}
	}
}
