/*
 * Fills the title and version text in onCreate, applying the app's shared typeface when one is
 * loaded, and returns on the back button.
 */
package com.alex.bc3;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 关于: the app name with its version name, and a back button.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		MyApp myApp = (MyApp) getApplication();

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("关于");
		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		try {
			// The version name is read from the installed package; if the lookup fails, the
			// layout's default text stays.
			tv_version.setText(getString(R.string.app_name) + " "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(this);

		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
			tv_version.setTypeface(myApp.face);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			// Acts exactly as the system back key.
			onBackPressed();
			break;
		}
	}
}
