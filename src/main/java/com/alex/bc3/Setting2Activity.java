/*
 * Shows the settings screen: it labels the current font from myApp.font_face, clears the image
 * cache, and opens HeiMingDanActivity. A confirm dialog switches the font by writing the other
 * font_face value into the "bc3.ini" preferences. myApp.font_face itself is not changed there, so
 * the new font takes effect only after a restart.
 */
package com.alex.bc3;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Setting2Activity extends BaseActivity implements
		View.OnClickListener {
	private MyApp myApp;
	private TextView tv_title;
	private TextView tv_font,mw8;
	private RelativeLayout rl_font,rl_clear_img;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting2);
		initView();
	}

	private void initView() {
		myApp=(MyApp) getApplication();
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.setting);
		tv_font=(TextView) findViewById(R.id.tv_font);
		mw8=(TextView) findViewById(R.id.mw8);
		rl_font=(RelativeLayout) findViewById(R.id.rl_font);
		rl_clear_img=(RelativeLayout) findViewById(R.id.rl_clear_img);
		rl_font.setOnClickListener(this);
		rl_clear_img.setOnClickListener(this);
		// 0 means the system font; any other value is labelled as the named font.
		if(myApp.font_face==0){
			mw8.setText("系统字体");
		}else{
			mw8.setText("喵呜体");
		}
		RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		Button btn = (Button) findViewById(R.id.btn_heimingdan);
		btn.setOnClickListener(this);
		
		if(myApp.face!=null){
			tv_title.setTypeface(myApp.face);
			Button btn2=(Button) findViewById(R.id.btn2);
			btn2.setTypeface(myApp.face);
			btn.setTypeface(myApp.face);
			
			tv_font.setTypeface(myApp.face);
			mw8.setTypeface(myApp.face);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.btn_heimingdan:
			onHeimingdan();
			break;
		case R.id.rl_clear_img:
			clearImg();
			break;
		case R.id.rl_font:
			onFont();
			break;
		}

	}
	private void clearImg(){
		// Removes stored image files and then the in-memory cache; any exception shows the failure
		// toast, and if the file step throws, the memory cache is left as is.
		try{
			myApp.im.clearImageFile();
			myApp.getImageCache().clear();
			Toast.makeText(Setting2Activity.this, "图片缓存清除成功",Toast.LENGTH_SHORT).show();

		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(Setting2Activity.this, "图片缓存清除失败",Toast.LENGTH_SHORT).show();

		}
	}
	private void onFont(){
		// The dialog is shown before its window content is set to dialog_c, because AlertDialog
		// installs its own layout when first shown.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window win = dlg.getWindow();
		win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); 
		win.setContentView(R.layout.dialog_c);
		if(myApp.face!=null){
			TextView tv_title=(TextView) win.findViewById(R.id.tv_title);
			tv_title.setTypeface(myApp.face);
			TextView btn_ok=(TextView) win.findViewById(R.id.btn_ok);
			btn_ok.setTypeface(myApp.face);
		}
		((TextView) win.findViewById(R.id.tv_title)).setText("确定切换字体么?\n（重启程序后生效）");
		ImageButton btn_close = (ImageButton) win.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		((Button) win.findViewById(R.id.btn_ok))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SharedPreferences sp = getSharedPreferences("bc3.ini",MODE_PRIVATE);
						// The value written depends on myApp.font_face, not on what is stored:
						// with font_face 0, every OK this session writes 1 and shows the named
						// font.
						if(myApp.font_face==0){
							sp.edit().putInt("font_face", 1).commit();
							mw8.setText("喵呜体");
						}else{
							sp.edit().putInt("font_face", 0).commit();
							mw8.setText("系统字体");
						}
						dlg.dismiss();
					}
				});
	}
	private void onHeimingdan() {
		Intent i = new Intent(Setting2Activity.this, HeiMingDanActivity.class);
		startActivity(i);
	}
}
