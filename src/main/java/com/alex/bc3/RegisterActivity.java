/*
 * Registers a new account: the screen validates the phone, password, SMS code and agreement
 * checkbox, requests SMS codes and submits the registration on background threads. Worker threads
 * never touch views. They post Message objects to Handlers, with what set to 0 for success, -1 for
 * a server error and -2 for bad input, and the Handlers dismiss the shared progress dialog cpd and
 * update the UI. A successful code request starts a per-second countdown that keeps the send
 * button disabled. A successful registration stores its result in myApp.loginResult and moves on
 * to PersonalInfomationActivity.
 */
package com.alex.bc3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.api.MD5Helper;
import com.alex.entity.RegParam;
import com.alex.entity.SmsAuthParam;
import com.alex.entity.SmsAuthResult;
import com.alex.util.Utils;

public class RegisterActivity extends BaseActivity implements OnClickListener {
	private TextView tv_title, tv_ua;
	private Button btn_ok, btn_yanzheng_ma, btn_hide;
	private EditText et_password;
	private CustomProgressDialog cpd;
	private MyApp myApp;
	private RegParam param;
	/**
	 * onBtnOK fills mobile and password on the UI thread before the registration thread starts, so
	 * handler2 can forward them once registration succeeds; imei holds the subscriber ID read in
	 * onCreate.
	 */
	private String mobile, password, imei;
	/**
	 * False until the first tap on btn_hide; each tap flips it after the input type has been
	 * chosen.
	 */
	private boolean bHide = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The subscriber ID is read once here and later passed to every RegParam constructor.
		imei = tm.getSubscriberId();
		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.title_zc);
		tv_ua = (TextView) findViewById(R.id.tv_ua);
		tv_ua.setOnClickListener(this);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_yanzheng_ma = (Button) findViewById(R.id.btn_yanzheng_ma);
		btn_ok.setOnClickListener(this);
		btn_yanzheng_ma.setOnClickListener(this);
		btn_hide = (Button) findViewById(R.id.btn_hide);
		btn_hide.setOnClickListener(this);
		et_password = (EditText) findViewById(R.id.et_password);

		((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_send)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_ok)).setOnClickListener(this);
		// myApp.face is an optional typeface; when it is null the layout's default fonts stay.
		myApp = (MyApp) getApplication();
		cpd = CustomProgressDialog.createDialog(this);

		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
			((Button) findViewById(R.id.btn_ok)).setTypeface(myApp.face);
			((Button) findViewById(R.id.btn_send)).setTypeface(myApp.face);
			((Button) findViewById(R.id.btn_hide)).setTypeface(myApp.face);
			((EditText) findViewById(R.id.et_phone)).setTypeface(myApp.face);
			((EditText) findViewById(R.id.et_password)).setTypeface(myApp.face);
			((EditText) findViewById(R.id.et_code)).setTypeface(myApp.face);
			((EditText) findViewById(R.id.et_friend_phoneorid))
					.setTypeface(myApp.face);
			((TextView) findViewById(R.id.tv_ua)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.tv_text)).setTypeface(myApp.face);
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
		case R.id.btn_hide:
			// With bHide false the field switches to masked input and the button is labelled for
			// showing; the next tap does the reverse.
			if (bHide == false) {
				et_password.setInputType(EditorInfo.TYPE_CLASS_TEXT
						| EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
				btn_hide.setText("显示");
			} else {
				et_password.setInputType(EditorInfo.TYPE_CLASS_TEXT
						| EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				btn_hide.setText("隐藏");
			}
			bHide = !bHide;
			// keep the cursor at the end after changing the input type
			CharSequence text = et_password.getText();
			// EditText text is an Editable, which implements Spannable, so this cast holds.
			Spannable anText = (Spannable) text;
			Selection.setSelection(anText, text.length());
			break;
		case R.id.tv_ua:
			Intent i = new Intent(RegisterActivity.this,
					UserAgreementActivity.class);
			startActivity(i);
			break;
		case R.id.btn_yanzheng_ma:
			onNoCode();
			break;
		}
	}

	private void onNoCode() {
		String mobile = ((EditText) findViewById(R.id.et_phone)).getText()
				.toString();
		// Only input of exactly 11 characters is accepted as a phone number.
		if (mobile.length() == 0 || mobile.length() != 11) {
			Toast.makeText(RegisterActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Asks for confirmation in a popup before requesting the code over channel 1, which
			// the popup text presents as a backup route; getSmsCode re-reads and re-validates the
			// phone field.
			View view = View.inflate(this, R.layout.pop_city_change, null);
			TextView tv_pop_content = (TextView) view
					.findViewById(R.id.tv_pop_content);
			Button btn_enter = (Button) view.findViewById(R.id.btn_enter);
			Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			tv_pop_content.setText("如果没有收到验证码,我们将用第二条备用通道获取");
			btn_enter.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getSmsCode(1);
					Utils.popDismiss();
				}
			});
			btn_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.popDismiss();
				}
			});
			Utils.popDisplay(view, RegisterActivity.this);
		}
	}

	/**
	 * Countdown start; handler1 counts from this value down to 0.
	 */
	private int second = 60;// 60秒后开放重试按钮
	/**
	 * Runs on the main thread; what 0 carries the remaining seconds in obj. For sec > 0 it shows a
	 * label such as "45秒" in grey, and at 0 it restores the retry label and colour and re-enables
	 * the button that handler1 disabled.
	 */
	private Handler handler_btn_send = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int sec = (Integer) msg.obj;
				Button btn_send = (Button) findViewById(R.id.btn_send);
				if (sec > 0) {
					btn_send.setText(Integer.toString(sec) + "秒");
					btn_send.setTextColor(Color.rgb(128, 128, 128));
				} else {
					btn_send.setText("重新获取");
					btn_send.setTextColor(Color.rgb(141, 107, 80));
					btn_send.setEnabled(true);
				}
				break;
			}
		}
	};

	private void onBtnOK() {
		mobile = ((EditText) findViewById(R.id.et_phone)).getText().toString();
		password = ((EditText) findViewById(R.id.et_password)).getText()
				.toString();
		final String nickname = ((EditText) findViewById(R.id.et_nickname))
				.getText().toString();
		final String smsCode = ((EditText) findViewById(R.id.et_code)).getText()
				.toString();
		final String phoneorid = ((EditText) findViewById(R.id.et_friend_phoneorid))
				.getText().toString();

		CheckBox rb_ua = (CheckBox) findViewById(R.id.rb_ua);
		// Checks run in this order and stop at the first failure: agreement ticked, 11-character
		// phone, non-empty password, at least 6 characters, non-empty SMS code. For example, a
		// 5-character password gets the minimum-length message.
		if (rb_ua.isChecked() == false) {
			Toast.makeText(RegisterActivity.this, "请同意用户协议", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (mobile.length() == 0 || mobile.length() != 11) {
				Toast.makeText(RegisterActivity.this, "请输入正确的手机号",
						Toast.LENGTH_SHORT).show();
			} else if (password.length() == 0) {
				Toast.makeText(RegisterActivity.this, "请输入密码",
						Toast.LENGTH_SHORT).show();
			} else if (password.length() < 6) {
				Toast.makeText(RegisterActivity.this, "密码至少需要6位",
						Toast.LENGTH_SHORT).show();
			} else if (smsCode.length() == 0) {
				Toast.makeText(RegisterActivity.this, "请输入短信验证码",
						Toast.LENGTH_SHORT).show();
			} else {
				cpd.setMessage("努力进行中...");
				cpd.show();
				new Thread() {
					@Override
					public void run() {
						RegParam param;
						// The optional referral field picks the RegParam overload. Empty means no
						// referral, exactly 11 characters is sent as a friend's phone number, and
						// anything else must parse as an int friend ID, so "12345" becomes 12345.
						if (phoneorid.length() == 0) {
							param = new RegParam(mobile, nickname,
									MD5Helper.MD5(password), smsCode,
									RegisterActivity.this, imei);
						} else if (phoneorid.length() == 11) {
							param = new RegParam(mobile, nickname,
									MD5Helper.MD5(password), smsCode,phoneorid,
									RegisterActivity.this, imei);
						} else {
							int friendId;
							try {
								friendId = Integer.parseInt(phoneorid);
							} catch (NumberFormatException e) {
								Message err = new Message();
								err.what = -2;
								err.obj = "请输入正确的好友手机号或ID";
								handler2.sendMessage(err);
								return;
							}
							param = new RegParam(mobile, nickname,
									MD5Helper.MD5(password), smsCode,
									friendId,
									RegisterActivity.this, imei);
						}
						// Invoke runs on this worker thread. The result is stored on the
						// application object so later screens can read it, and only code 0 counts
						// as success.
						myApp.loginResult = param.Invoke();
						Message msg = new Message();
						if (myApp.loginResult.code != 0) {
							msg.what = -1;
							msg.obj = myApp.loginResult.message;
							handler2.sendMessage(msg);
						} else {
							msg.what = 0;
							msg.obj = myApp.loginResult.message;
							handler2.sendMessage(msg);
						}
					}
				}.start();
			}
		}
	}

	private void onBtnSend() {
		getSmsCode(0);
	}

	/**
	 * Channel 0 comes from btn_send and channel 1 from the popup's confirm button; both show the
	 * same progress dialog and report through handler1.
	 */
	private void getSmsCode(final int channel) {
		String mobile = ((EditText) findViewById(R.id.et_phone)).getText()
				.toString();
		if (mobile.length() == 0 || mobile.length() != 11) {
			Toast.makeText(RegisterActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT)
					.show();
		} else {
			cpd.setMessage("努力进行中...");
			cpd.show();
			new Thread() {
				@Override
				public void run() {
					// Here mobile is the local just read from the field, not the class field; the
					// second argument is always 0 on this screen.
					SmsAuthParam param = new SmsAuthParam(mobile, 0, channel,
							RegisterActivity.this);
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
	}

	/**
	 * Receives getSmsCode results on the main thread, since it was created there during
	 * construction.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			cpd.dismiss();
			switch (msg.what) {
			case -2:
				Toast.makeText(RegisterActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(RegisterActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				// btn_send stays disabled until handler_btn_send receives 0.
				final Button btn_send = (Button) findViewById(R.id.btn_send);
				btn_send.setEnabled(false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// With second at 60 this posts 60, 59, and so on down to 0, one per
							// second after an initial one-second sleep, so the button re-enables
							// about 61 seconds after the code was sent.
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
				Toast.makeText(RegisterActivity.this, "验证码已发送，请检查您的短信。",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private Handler noHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (cpd != null) {
				cpd.dismiss();
			}
			Utils.popDismiss();
			if (msg.what == 0) {
				Toast.makeText(RegisterActivity.this,
						"我们收到你的手机号将尽快为你解决，请关注手机短信",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RegisterActivity.this, "操作失败请重新操作",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Handles registration results on the main thread; every outcome first dismisses cpd.
	 */
	private Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			cpd.dismiss();
			switch (msg.what) {
			case -2:
				Toast.makeText(RegisterActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(RegisterActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(RegisterActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				Intent i = new Intent(RegisterActivity.this,
						PersonalInfomationActivity.class);
				// Passes the phone number and the password as typed, not its MD5 value, to the
				// next screen; finish removes registration from the back stack.
				i.putExtra("mobile", mobile);
				i.putExtra("password", password);
				startActivity(i);
				finish();
				break;
			}
		}
	};
}
