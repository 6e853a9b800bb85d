/*
 * Sets a new password for an account identified elsewhere: it reads the new password, sends its
 * MD5 together with myApp.mobile and myApp.token from a background thread, and reports the result
 * to a main-thread Handler. Those two application fields are read but never set here, so they must
 * be filled before this screen opens. On success it shows the server message and returns to
 * LoginActivity.
 */
package com.alex.bc3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.api.MD5Helper;
import com.alex.entity.ForgetPasswordParam;
import com.alex.entity.ForgetPasswordResult;

public class ResetPasswordActivity extends Activity implements OnClickListener {
	private TextView tv_title;
	private CustomProgressDialog cpd;
	private MyApp myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		initView();

	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.title_czmm);

		((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_ok)).setOnClickListener(this);
		myApp = (MyApp) getApplication();
		cpd = CustomProgressDialog.createDialog(this);
		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
			((Button) findViewById(R.id.btn_ok)).setTypeface(myApp.face);
			((EditText) findViewById(R.id.et_password))
					.setTypeface(myApp.face);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.btn_ok:
			onBtnOK();
			break;
		}
	}

	private void onBtnOK() {
		final String password = ((EditText) findViewById(R.id.et_password))
				.getText().toString();
		// Only emptiness is checked here; a non-empty password of any length is sent.
		if (password.length() == 0) {
			Toast.makeText(ResetPasswordActivity.this, "请输入密码", Toast.LENGTH_SHORT)
					.show();
		} else {
			cpd.setMessage("努力进行中...");
			cpd.show();
			// The worker thread only builds and invokes the request, posting what 0 when code is 0
			// and -1 otherwise, both with the server message.
			new Thread() {
				@Override
				public void run() {
					ForgetPasswordParam param = new ForgetPasswordParam(
							myApp.mobile, MD5Helper.MD5(password), myApp.token,
							ResetPasswordActivity.this);
					ForgetPasswordResult result = param.Invoke();
					Message msg = new Message();
					if (result.code != 0) {
						msg.what = -1;
						msg.obj = result.message;
						handler.sendMessage(msg);
					} else {
						msg.what = 0;
						msg.obj = result.message;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
	}

	/**
	 * Created on the main thread during construction, so toasts and navigation run there; cpd is
	 * dismissed for every outcome.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			cpd.dismiss();
			switch (msg.what) {
			case -2:
				Toast.makeText(ResetPasswordActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(ResetPasswordActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(ResetPasswordActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				Intent i = new Intent(ResetPasswordActivity.this,
						LoginActivity.class);
				startActivity(i);
				// finish closes this screen so Back does not return to it after a successful
				// reset.
				finish();
				break;
			}
		}
	};
}
