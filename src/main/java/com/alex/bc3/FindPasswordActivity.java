/*
 * Starts password recovery by phone: the user requests an SMS code and enters it, and on
 * successful validation the app stores the returned token and number and moves to
 * ResetPasswordActivity. Each button checks its input on the UI thread, shows the progress dialog
 * and calls the server on a worker thread. Results come back as messages, 0 for success and -1 for
 * failure, to handler1 (sending the code) or handler2 (checking the code). After a code is sent, a
 * countdown thread drives handler_btn_send, which keeps the send button disabled until the count
 * reaches zero.
 */
package com.alex.bc3;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.entity.SmsAuthParam;
import com.alex.entity.SmsAuthResult;
import com.alex.entity.SmsAuthValidateParam;
import com.alex.entity.SmsAuthValidateResult;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title;
	private CustomProgressDialog cpd;
	private MyApp myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);

		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.title_zhmm);

		((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_ok)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_send)).setOnClickListener(this);

		myApp = (MyApp) getApplication();
		cpd = CustomProgressDialog.createDialog(this);

		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
			((Button) findViewById(R.id.btn_ok)).setTypeface(myApp.face);
			((Button) findViewById(R.id.btn_send)).setTypeface(myApp.face);
			((EditText) findViewById(R.id.et_phone)).setTypeface(myApp.face);
			((EditText) findViewById(R.id.et_code)).setTypeface(myApp.face);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;

		case R.id.btn_send:
			onBtnSend();
			break;

		case R.id.btn_ok:
			onBtnOK();
			break;

		default:
			break;
		}
	}

	private void onBtnOK() {
		final String mobile = ((EditText) findViewById(R.id.et_phone)).getText().toString();
		final String smsCode = ((EditText) findViewById(R.id.et_code)).getText().toString();
		// Only exactly 11 characters pass, so empty input is rejected as well.
		if (mobile.length() == 0 || mobile.length() != 11) {
			Toast.makeText(FindPasswordActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (smsCode.length() == 0) {
			Toast.makeText(FindPasswordActivity.this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
			return;
		}

		cpd.setMessage("努力进行中...");
		cpd.show();
		new Thread() {
			public void run() {
				SmsAuthValidateParam param = new SmsAuthValidateParam(mobile, smsCode, 1, FindPasswordActivity.this);
				SmsAuthValidateResult result = param.Invoke();
				Message msg = new Message();
				if (result.code != 0) {
					msg.what = -1;
					msg.obj = result.message;
					handler2.sendMessage(msg);
				} else {
					msg.what = 0;
					// The token and number are stored on the application object before the message
					// is sent, so they are in place when handler2 opens the reset screen.
					myApp.token = result.token;
					myApp.mobile = mobile;
					msg.obj = result.message;
					handler2.sendMessage(msg);
				}
			}
		}.start();
	}

	private void onBtnSend() {
		final String mobile = ((EditText) findViewById(R.id.et_phone)).getText().toString();
		if (mobile.length() == 0 || mobile.length() != 11) {
			Toast.makeText(FindPasswordActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}

		cpd.setMessage("努力进行中...");
		cpd.show();
		new Thread() {
			public void run() {
				SmsAuthParam param = new SmsAuthParam(mobile, 1, 0, FindPasswordActivity.this);
				SmsAuthResult result = param.Invoke();
				Message msg = new Message();
				if (result.code != 0) {
					msg.what = -1;
					msg.obj = result.message;
					handler1.sendMessage(msg);
				} else {
					msg.what = 0;
					msg.obj = result.message;
					handler1.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Countdown start, in seconds, once a code has been sent.
	 */
	private int second = 60;

	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed for every outcome, before the switch.
			cpd.dismiss();
			switch (msg.what) {
			case 0:
				final Button btn_send = (Button) findViewById(R.id.btn_send);
				// 按钮不可用，并且开启倒计时
				btn_send.setEnabled(false);
				new Thread(new Runnable() {
					public void run() {
						try {
							// Counts from 60 down to 0 inclusive and sleeps before each step: the
							// button reads 60秒 after one second, and the final message, carrying
							// 0, arrives about 61 seconds after sending and re-enables it.
							for (int i = second; i >= 0; i--) {
								Thread.sleep(1000);
								Message msg = new Message();
								msg.what = 0;
								msg.obj = i;
								handler_btn_send.sendMessage(msg);
							}
						} catch (Exception e) {
						}
					}
				}).start();
				Toast.makeText(FindPasswordActivity.this, "验证码已发送，请检查您的短信。", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(FindPasswordActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(FindPasswordActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	// 倒计时的控制
	private Handler handler_btn_send = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int sec = (Integer) msg.obj;
				Button btn_send = (Button) findViewById(R.id.btn_send);
				// Any positive count shows the remaining seconds in grey; 0 restores the label and
				// colour and re-enables the button, ending the lockout set in handler1.
				if (sec > 0) {
					btn_send.setText(Integer.toString(sec) + "秒");

					btn_send.setTextColor(Color.rgb(128, 128, 128));
				} else {
					btn_send.setText("重新获取");
					btn_send.setTextColor(Color.rgb(141, 107, 80));

					btn_send.setEnabled(true);
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Handles the code check: on success it opens the reset screen and finishes this one, so back
	 * does not return here; on failure it only shows the server's message so the user can retry.
	 */
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cpd.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(FindPasswordActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				Intent i = new Intent(FindPasswordActivity.this, ResetPasswordActivity.class);
				startActivity(i);
				finish();
				break;
			case -1:
				Toast.makeText(FindPasswordActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(FindPasswordActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
