/*
 * Shows the paths from the "pathList" extra as pages in a ViewPager, with the submit button
 * labelled by the path count. Each button closes the screen with a result code and no data: back
 * returns 1, and submit returns RESULT_CANCELED.
 */
package com.alex.bc3;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alex.adapter.ImageUploadPreViewAdapter;

import java.util.ArrayList;

public class ImageUploadPreviewActivity extends BaseActivity implements View.OnClickListener {
	private ArrayList<String> pathList;
	private ViewPager viewPager;
	private Button  btn_submit;
	private RelativeLayout rl_back;
	private ImageUploadPreViewAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_upload_preview);
		inteData();
		prepareView();
	}

	private void inteData(){
		pathList=getIntent().getStringArrayListExtra("pathList");
		if(pathList==null){
			finish();
		}
	}
	
	private void prepareView(){
		btn_submit=(Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		// Example: three paths label the button "发送(3)".
		btn_submit.setText("发送("+pathList.size()+")");
		rl_back=(RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		viewPager=(ViewPager) findViewById(R.id.viewpager);
		adapter=new ImageUploadPreViewAdapter(getApplicationContext(), pathList);
		viewPager.setAdapter(adapter);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			// No intent is attached, so the caller receives only the code.
			this.setResult(1);
			finish();
			break;
		case R.id.btn_submit:
			this.setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}
}
