/*
 * Shows one local image file, passed in the "file" extra, and offers a delete button. The button
 * doesn't touch the file. It finishes with RESULT_OK and returns "del", the received "index"
 * (default -1) and the path to the screen that started it.
 */
package com.alex.bc3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ViewPhotoActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_title;
	private ImageView iv_bg;
	private Button btn_del;
	private int index;
	private String file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_photo);
		index = getIntent().getIntExtra("index", -1);
		file = getIntent().getStringExtra("file");
		initView();

	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("查看图片");
		
		btn_del = (Button) findViewById(R.id.btn_del);
		btn_del.setOnClickListener(this);

		iv_bg = (ImageView) findViewById(R.id.iv_bg);
		// Decoded at full size on the main thread; a null bitmap, from a missing file or running
		// out of memory, leaves the image view empty.
		Bitmap bitmap = getBitmapByPath(file);
		iv_bg.setImageBitmap(bitmap);

		((RelativeLayout) findViewById(R.id.rl_back))
				.setOnClickListener(this);
	}

	/**
	 * Returns null when the file is not found or decoding runs out of memory; an opened stream is
	 * closed in finally, and any error from closing it is ignored.
	 */
	private Bitmap getBitmapByPath(String filePath) {

		FileInputStream fis = null;
		Bitmap bitmapLoaded = null;
		try {
			File file = new File(filePath);
			fis = new FileInputStream(file);
			bitmapLoaded = BitmapFactory.decodeStream(fis, null, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
		}
		return bitmapLoaded;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.btn_del:
			onBtnDel();
			break;

		default:
			break;
		}
	}

	/**
	 * Sends back the index and file exactly as received, so the caller can match the result to the
	 * photo it opened.
	 */
	private void onBtnDel() {
		Intent i = new Intent();
		i.putExtra("del", true);
		i.putExtra("index", index);
		i.putExtra("file", file);
		setResult(Activity.RESULT_OK, i);
		finish();
	}

}
