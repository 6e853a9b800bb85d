/*
 * Shows the user agreement in a WebView. On first open it copies the raw resource xieyi into
 * BC3/xieyi2.html on external storage and loads that file. If the copy fails, the partial file is
 * deleted and the WebView loads the raw resource URL instead. The back area only calls
 * onBackPressed.
 */
package com.alex.bc3;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 用户协议界面Activity
 * 
 */
public class UserAgreementActivity extends Activity implements View.OnClickListener {
	private MyApp myApp;

	private TextView tv_title;

	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);
		myApp = (MyApp) getApplication();
		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.title_yhxy);

		wv = (WebView) findViewById(R.id.wv);
		InputStream is=getResources().openRawResource(R.raw.xieyi);
		// Later opens reuse an existing file, so once written it is never refreshed from the
		// resource.
		String SDPATH=Environment.getExternalStorageDirectory() + "/BC3/";
		File dir=new File(SDPATH);
		if(!dir.exists())
		{
			dir.mkdir();
		}
		File file=new File(SDPATH + "xieyi2.html");
		if(!file.exists())
		{
			 try {
				file.createNewFile();
				OutputStream output=new FileOutputStream(file);
				byte[] data = new byte[4096];  
			    int count = -1;  
			    // Copies in chunks of 4096 bytes until read returns -1 at the end of the stream.
			    while ((count = is.read(data, 0, 4096)) != -1)  
			        output.write(data, 0, count);
			    output.close();
			} catch (IOException e) {
				e.printStackTrace();
				file.delete();
			}
		}
		if (file.exists()) {
			wv.loadUrl("file:///" + SDPATH
			 + "xieyi2.html");
		} else {
			wv.loadUrl("file:///android_res/raw/xieyi.html");
		}

		((RelativeLayout) findViewById(R.id.rl_back))
				.setOnClickListener(this);

		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
		}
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
