/*
 * Shows the login screen, registers the device once on first run, and signs a user in. onCreate
 * reads the saved phone and the "first" flag from the "bc3.ini" preferences, and starts a
 * background device_reg call when the flag is 1. doLogin checks the fields, then runs the login
 * call and the user_home fetch on a worker thread, storing the results in MyApp and preferences.
 * It posts an outcome code to handler, which on the UI thread dismisses the progress dialog and
 * either toasts the error or saves the credentials and opens MainActivity.
 */
package com.alex.bc3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.api.MD5Helper;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.InvokeResultBasic;
import com.alex.entity.InvokeResultSimple;
import com.alex.entity.LoginParam;
import com.alex.entity.TaInfoItem;
import com.umeng.update.UmengUpdateAgent;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rl_forget_password;
	private RelativeLayout rl_register;
	private Button btn_login;
	private MyApp myApp;
	private EditText et_username;
	private EditText et_password;
	private CustomProgressDialog cpd;
	private String phone;
	private String pswd;
	private SharedPreferences sp;
	/**
	 * Falls back to "a" when the device reports no ID, so the device_reg request always carries a
	 * non-empty imei value.
	 */
	private String Imei = "";
	
	/**
	 * Runs on the UI thread. Only a success code (0) clears the "first" flag, so a failed
	 * registration is retried on every later launch until one succeeds; other codes and the
	 * message text are ignored.
	 */
	private Handler handler_first_run = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				SharedPreferences sp = getSharedPreferences("bc3.ini",
						MODE_PRIVATE);
				sp.edit().putInt("first", 0).commit();

				break;

			default:
				break;
			}

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		UmengUpdateAgent.update(LoginActivity.this); 
		TelephonyManager tm= (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
	    
		Imei= tm.getDeviceId();
		
		if (Imei == null || Imei.length() == 0){
			Imei ="a";
		}
		sp = getSharedPreferences("bc3.ini", MODE_PRIVATE);
		phone = sp.getString("phone", "");
		// The password field always starts empty; only the phone is prefilled from preferences.
		pswd = "";
		int first_run = sp.getInt("first",1);
		
		// "first" defaults to 1 when the key is absent, so a fresh install takes this branch.
		if (first_run == 1){
			new Thread() {

				public void run() {
					Message msg = new Message();

					String[] name = { "method", "imei", "type" };
					String[] value = { "device_reg", Imei, "1" };

					InvokeParam<InvokeResultSimple> param = new InvokeParam<InvokeResultSimple>(
							name, value, LoginActivity.this);
					InvokeResult<InvokeResultSimple> result = param.Invoke(InvokeResultSimple.class.getName());
					// The server code becomes msg.what, and handler_first_run treats only 0 as
					// success.
					msg.what =result.code;
					if (msg.what != 0) {
						msg.obj = result.errMsg;
					} else {
						msg.obj = result.message+Imei;
					}
					handler_first_run.sendMessage(msg);

				}
			}.start();
		}
		

		// prepareView fills the fields from phone and pswd, so it must run after they are loaded
		// above.
		prepareView();
	}
	
	
	
	private void prepareView() {

		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);

		et_username.setText(phone);
		et_password.setText(pswd);

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);

		rl_forget_password = (RelativeLayout) findViewById(R.id.rl_forget_password);
		rl_forget_password.setOnClickListener(this);

		rl_register = (RelativeLayout) findViewById(R.id.rl_register);
		rl_register.setOnClickListener(this);

		myApp = (MyApp) getApplication();
		
		cpd = CustomProgressDialog.createDialog(this);
		
		if (myApp.face != null) {
			btn_login.setTypeface(myApp.face);
			((TextView)findViewById(R.id.tv_mw1)).setTypeface(myApp.face);
			((TextView)findViewById(R.id.tv_mw2)).setTypeface(myApp.face);
		}

		// Pressing the keyboard's Done action on the password field hides the soft keyboard and
		// logs in, the same as tapping the button. Other actions return false and get the default
		// handling.
		et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	            	InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
	                imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	                doLogin();
	                handled = true;
	            }
	            return handled;
	        }
	    });

	}
	

	public void onClick(View v) {
		
		// Set on every click, including forget-password and register, before dispatching by view
		// id.
		myApp.bSessionFailReLogin = true;
		
		switch (v.getId()) {

		case R.id.rl_forget_password:
			// 忘记密码
			Intent i = new Intent(this, FindPasswordActivity.class);
			startActivity(i);
			break;

		case R.id.btn_login:
			// 登录
			doLogin();
			break;

		case R.id.rl_register:

			// 注册
			i = new Intent(this, RegisterActivity.class);
			startActivity(i);

			break;

		}
	}

	/**
	 * Checks the input on the UI thread, then makes both network calls on a worker thread; after
	 * that, only the handler touches the UI. The entered values are copied into phone and pswd so
	 * that the handler can persist them on success.
	 */
	private void doLogin() {

		final String mobile = et_username.getText().toString();
		final String password = et_password.getText().toString();

		phone = mobile;
		pswd = password;

		// The empty checks return before the dialog is shown, so these paths need no dismiss.
		if (mobile.length() == 0) {
			Toast.makeText(this, "请输入手机号/ID", Toast.LENGTH_SHORT).show();
			return;
		}

		if (password.length() == 0) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		
		
		cpd.setMessage("努力登陆中...");
		cpd.show();
		
		new Thread() {

			public void run() {
				Message msg = new Message();

				LoginParam param = new LoginParam(mobile,
						MD5Helper.MD5(password), LoginActivity.this);
				// loginResult and its raw JSON are stored in MyApp and preferences before the code
				// is checked, so a failed attempt also overwrites "json_login_v2".
				myApp.loginResult = param.Invoke();
				
				myApp.json_login = myApp.loginResult.json;
				
				sp.edit().putString("json_login_v2", myApp.json_login).commit();
				
				// Any nonzero login code is mapped to -1, with the server message as the toast
				// text.
				if (myApp.loginResult.code != 0) {
					msg.what = -1;
					msg.obj = myApp.loginResult.message;
					handler.sendMessage(msg);
				} else {
					
		
					// The user_home request reuses the session ID and numeric user ID from the
					// successful login.
					String[] name = {"method","sessionId","userId"};
					String[] value = {
							"user_home", 
							myApp.loginResult.sessionId, 
							Integer.toString(myApp.loginResult.id)
								};
					
					InvokeParam<TaInfoItem> p = new InvokeParam<TaInfoItem>(name, value, LoginActivity.this);
					InvokeResultBasic<TaInfoItem> result = p.InvokeBasic(TaInfoItem.class.getName());
					myApp.json_user_home = result.json;
					sp.edit().putString("json_user_home_v2", myApp.json_user_home).commit();
					
					
					// A failed profile fetch does not fail the login. The avatars and description
					// are copied only when its code is 0, and the welcome message is sent either
					// way.
					if (result.code == 0){
						myApp.loginResult.ava120 = result.item.user.ava120;
						myApp.loginResult.ava80 = result.item.user.ava80;
						myApp.loginResult.ava40 = result.item.user.ava40;
						myApp.loginResult.description = result.item.user.description;
					}
					msg.what = 0;
					msg.obj = "欢迎来自" + myApp.loginResult.school
							+ "的" + myApp.loginResult.nickname;
					handler.sendMessage(msg);
				}
			}
		}.start();

	}

	/**
	 * Handles the worker's outcome on the UI thread and dismisses the progress dialog first for
	 * every code. On 0 it saves the phone and password entered in this attempt, opens MainActivity
	 * and finishes, so Back does not return here.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			cpd.dismiss();
			switch (msg.what) {

			case 0:
				Toast.makeText(LoginActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				SharedPreferences sp = getSharedPreferences("bc3.ini",
						MODE_PRIVATE);
				sp.edit().putString("phone", phone).commit();
				sp.edit().putString("pswd", pswd).commit();
				Intent intent = null;
				if (myApp.Version == 1)
					intent = new Intent(LoginActivity.this,
						MainActivity.class);
				else 
					intent = new Intent(LoginActivity.this,
							MainActivity.class);
				startActivity(intent);
				finish();
				break;

			case -2:
				Toast.makeText(LoginActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(LoginActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();

				break;

			}
		}

	};
	
}
