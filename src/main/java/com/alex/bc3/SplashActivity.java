/*
 * Splash screen that reads saved settings and cached JSON from the "bc3.ini" preferences, shows
 * the app version, then leaves after 1.5 seconds or on the first touch. A first run goes to
 * HelpActivity. A saved phone and password trigger a background login, then a "user_home" request
 * whose avatar and description fields are copied into the login result. A phone alone opens
 * LoginActivity, and anything else opens MainActivity. The shared bFinish flag lets only one of
 * the timer and the touch handler navigate.
 */
package com.alex.bc3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.api.MD5Helper;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResultBasic;
import com.alex.entity.LoginParam;
import com.alex.entity.TaInfoItem;
import com.alex.http.HttpHelper;

public class SplashActivity extends BaseActivity {
	private final int SPLASH_DISPLAY_LENGTH = 1500;

	/**
	 * Set by whichever of the delayed runnable or onTouchEvent runs first. Both run on the main
	 * thread, so the check-then-set cannot interleave.
	 */
	private boolean bFinish = false;

	private Intent intentMain;

	private String phone;

	private String pswd;

	private MyApp myApp;

	private TextView tv_version;

	private boolean user_first = true;

	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		sp = getSharedPreferences("bc3.ini", MODE_PRIVATE);
		// The "FIRST" flag defaults to true, so a missing preferences file is treated as a first
		// run.
		user_first = sp.getBoolean("FIRST", true);
		phone = sp.getString("phone", "");
		pswd = sp.getString("pswd", "");

		myApp = (MyApp) getApplication();
		if (myApp.Version == 1) {
			intentMain = new Intent(SplashActivity.this, MainActivity.class);
		} else {
			intentMain = new Intent(SplashActivity.this, MainActivity.class);
		}
		// Cached responses from the last session are loaded into the application before any
		// network call, so they are available even if the new login fails.
		myApp.json_login = sp.getString("json_login_v2", "");
		myApp.json_user_home = sp.getString("json_user_home_v2", "");

		// HttpHelper gets the application through a static field, so this must run before any
		// request is made.
		HttpHelper.myApp = myApp;

		myApp.face = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);

		initControl();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!bFinish) {
					bFinish = true;

					if (user_first) {
						startActivity(new Intent(SplashActivity.this,
								HelpActivity.class));
						SplashActivity.this.finish();
					} else {
						// An auto-login needs both values. Two empty strings fall through to the
						// final branch and open MainActivity without logging in.
						if (phone.length() > 0 && pswd.length() > 0) {
							// Network calls run off the main thread. Navigation from the success
							// path is posted back with runOnUiThread.
							new Thread() {
								public void run() {
									LoginParam param = new LoginParam(phone,
											MD5Helper.MD5(pswd),
											SplashActivity.this);
									myApp.loginResult = param.Invoke();
									myApp.json_login = myApp.loginResult.json;
									// The raw login JSON is persisted whatever the result code, so
									// a failure response replaces the cached one.
									sp.edit()
											.putString("json_login_v2",
													myApp.json_login).commit();

									// A code of 0 counts as success. Only then is the "user_home"
									// request sent, with the session id and user id taken from the
									// login result.
									if (myApp.loginResult.code == 0) {

										String[] name = new String[] { "method",
												"sessionId", "userId" };
										String[] value = new String[] {
												"user_home",
												myApp.loginResult.sessionId,
												Integer.toString(myApp.loginResult.id) };
										InvokeParam<TaInfoItem> ap = new InvokeParam<TaInfoItem>(
												name, value, SplashActivity.this);

										InvokeResultBasic<TaInfoItem> result = ap
												.InvokeBasic(TaInfoItem.class.getName());
										myApp.json_user_home = result.json;
										sp.edit()
												.putString("json_user_home_v2",
														myApp.json_user_home)
												.commit();
										
										// If the "user_home" call fails, the login result keeps
										// its own avatar and description values, and navigation to
										// the main screen still happens.
										if (result.code == 0) {

											myApp.loginResult.ava120 = result.item.user.ava120;
											myApp.loginResult.ava80 = result.item.user.ava80;
											myApp.loginResult.ava40 = result.item.user.ava40;

                                            myApp.loginResult.description = result.item.user.description;
										}

										SplashActivity.this
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(
																SplashActivity.this,
																"欢迎来自"
																		+ myApp.loginResult.school
																		+ "的"
																		+ myApp.loginResult.nickname,
																Toast.LENGTH_SHORT)
																.show();

														startActivity(intentMain);
														SplashActivity.this
																.finish();
													}
												});
									} else {
										// A failed login goes straight to the main screen without
										// a welcome toast.
										startActivity(intentMain);
										SplashActivity.this.finish();
									}
								}
							}.start();

						} else if (phone.length() > 0) {

							Intent intentLogin = new Intent(SplashActivity.this,
									LoginActivity.class);
							startActivity(intentLogin);
							SplashActivity.this.finish();

						} else {
							startActivity(intentMain);
							SplashActivity.this.finish();
						}
					}
				}
			}
		}, SPLASH_DISPLAY_LENGTH);
	}

	/**
	 * 判断网络
	 */
	public boolean isNetworkConnected(Context context) {
		// A null context or no active network yields false.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!bFinish) {
			bFinish = true;

			// This follows the same first-run rule as the timer. After that, the choice depends
			// only on whether the application already holds a login result, not on the saved
			// credentials.
			if (user_first) {
				startActivity(new Intent(this, HelpActivity.class));
				finish();
			} else if (myApp.loginResult == null) {
				Intent intentLogin = new Intent(SplashActivity.this,
						LoginActivity.class);
				startActivity(intentLogin);
				SplashActivity.this.finish();
			} else {
				startActivity(intentMain);
				SplashActivity.this.finish();
			}
		}
		// The event is always consumed, including touches after navigation has started.
		return true;
	}

	private void initControl() {
		tv_version = (TextView) findViewById(R.id.tv_version);
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_CONFIGURATIONS);
			tv_version.setText(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// If the package lookup fails, the exception message is shown in the version field
			// instead.
			tv_version.setText(e.getMessage());
		}
	}

}
