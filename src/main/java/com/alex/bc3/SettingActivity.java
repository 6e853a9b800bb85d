/*
 * Shows the settings screen, where the back area and five buttons all route through onClick to
 * sharing, three sub-screens or logout. initView builds the views and the Frontia share content
 * once, reading nickname, ucode and avatar from MyApp.loginResult, so a login must exist before
 * this screen opens. Logout runs the remote call on a background thread and passes the result code
 * to handler_logout. On the UI thread, handler_logout clears the login and opens LoginActivity. On
 * success it also finishes every activity in activityList and blanks the stored password.
 */
package com.alex.bc3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.InvokeResultString;
import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;

/**
 * 系统设置Activity
 * 
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private MyApp myApp;

	private TextView tv_title;

	private FrontiaSocialShare mSocialShare;
	/**
	 * Filled once in initView with title, text, link and avatar image; every share reuses this
	 * same object.
	 */
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();

	private PopupWindow pop;

	/**
	 * Shown while the logout call runs and dismissed by handler_logout whatever the result.
	 */
	private CustomProgressDialog cpd;

	/**
	 * Same bc3.ini preference file from which SplashActivity reads the phone and password; a
	 * successful logout blanks "pswd" here.
	 */
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		sp = getSharedPreferences("bc3.ini", MODE_PRIVATE);
		initView();
	}

	private void initView() {
		// The shared loginResult, face, debug flag and URL prefixes used below all come from this
		// application object.
		myApp = (MyApp) getApplication();
		cpd = CustomProgressDialog.createDialog(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("系统设置");

		((RelativeLayout) findViewById(R.id.rl_back))
				.setOnClickListener(this);

		((Button) findViewById(R.id.btn1)).setOnClickListener(this);

		((Button) findViewById(R.id.btn2)).setOnClickListener(this);

		((Button) findViewById(R.id.btn3)).setOnClickListener(this);

		((Button) findViewById(R.id.btn4)).setOnClickListener(this);

		((Button) findViewById(R.id.btn_logout)).setOnClickListener(this);

		View view = LayoutInflater.from(this).inflate(R.layout.share, null);
		pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// A background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setAnimationStyle(R.style.popwin_anim_style);

		// face may be null, in which case the layout's default typeface stays.
		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);

			((Button) findViewById(R.id.btn1)).setTypeface(myApp.face);
			((Button) findViewById(R.id.btn2)).setTypeface(myApp.face);
			((Button) findViewById(R.id.btn3)).setTypeface(myApp.face);
			((Button) findViewById(R.id.btn4)).setTypeface(myApp.face);
			((Button) findViewById(R.id.btn_logout)).setTypeface(myApp.face);
		}

		// 分享
		mSocialShare = Frontia.getSocialShare();
		mSocialShare.setContext(this);
		// Registers a client id for each share media type before any show call; only the WEIXIN id
		// comes from MyApp, the others are literal strings.
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.SINAWEIBO.toString(),
				"YOUR_SINA_WEIBO_APP_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(),
				myApp.WX_APP_ID_SIGN);
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QQFRIEND.toString(),
				"YOUR_QQ_APP_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QZONE.toString(),
				"YOUR_QQ_APP_ID");
		mSocialShare.setClientName(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "香蕉活动");

		mImageContent.setWXMediaObjectType(5);
		mImageContent.setQQRequestType(1);

		// Both branches build the same title and text; bDebug only picks the debug or release
		// prefixes for the link and avatar URLs. The text is the nickname, then the ucode in
		// parentheses after an ID label, then an invitation phrase. loginResult must be non-null
		// here, or this throws a NullPointerException.
		if (myApp.bDebug) {
			mImageContent.setTitle("香蕉活动");
			mImageContent.setContent(myApp.loginResult.nickname + "(香蕉ID "
					+ myApp.loginResult.ucode + ")" + "邀请你参加活动");
			mImageContent.setLinkUrl(myApp.URL_PRE_DEBUG
					+ "link/share.do?id=5");
			mImageContent.setImageUri(Uri.parse(myApp.URL_PRE_DEBUG_IMG
					+ myApp.loginResult.ava80));
		} else {
			mImageContent.setTitle("香蕉活动");
			mImageContent.setContent(myApp.loginResult.nickname + "(香蕉ID "
					+ myApp.loginResult.ucode + ")" + "邀请你参加活动");
			mImageContent.setLinkUrl(myApp.URL_PRE_RELEASE
					+ "link/share.do?id=5");
			mImageContent.setImageUri(Uri.parse(myApp.URL_PRE_RELEASE_IMG
					+ myApp.loginResult.ava80));
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; ids not listed fall through and are ignored.
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;

		case R.id.btn1:
			onBtn1(v);
			break;

		case R.id.btn2:
			onBtn2();
			break;

		case R.id.btn3:
			onBtn3();
			break;

		case R.id.btn4:
			onBtn4();
			break;

		case R.id.btn_logout:
			onBtnLogout();
			break;
		}
	}

	private void onBtn1(View v) {
		// Opens Frontia's share sheet over the window's decor view with the content prepared in
		// initView; the outcome only reaches ShareListener.
		mSocialShare.show(
				getWindow().getDecorView(),
				mImageContent,
				FrontiaSocialShare.FrontiaTheme.LIGHT,
				new ShareListener());
	}

	private void onBtn2() {
		Intent i = new Intent(this, Setting2Activity.class);
		startActivity(i);
	}

	private void onBtn3() {
		Intent i = new Intent(this, FeedBackActivity.class);
		startActivity(i);
	}

	private void onBtn4() {
		Intent i = new Intent(this, AboutActivity.class);
		startActivity(i);
	}

	private void onBtnLogout() {
		// Without a login the tap does nothing and no dialog appears.
		if (myApp.loginResult != null) {
			cpd.show();

			// The network call runs off the UI thread, and its outcome returns only through
			// handler_logout.
			new Thread() {
				public void run() {
					Message msg = new Message();

					// Parallel name and value arrays form the request parameters: method "logout"
					// plus the current sessionId.
					String[] name = new String[] { "method", "sessionId" };
					String[] value = new String[] { "logout",
							myApp.loginResult.sessionId };
					InvokeParam<InvokeResultString> param = new InvokeParam<InvokeResultString>(
							name, value, SettingActivity.this);
					InvokeResult<InvokeResultString> result = param.Invoke(InvokeResultString.class.getName());
					// what carries the server code, where 0 means success and any other value
					// means failure.
					msg.what = result.code;
					if (result.code != 0) {
						msg.obj = "退出失败";
					} else {
						msg.obj = "退出成功";
					}

					handler_logout.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Created during construction on the UI thread, so handleMessage runs there and may dismiss
	 * the dialog and start activities.
	 */
	private Handler handler_logout = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cpd.dismiss();

			// Both outcomes drop the login and set bReLogin before opening LoginActivity; they
			// differ only in what is closed and what is kept.
			switch (msg.what) {
			case 0:
				myApp.loginResult = null;
				myApp.bReLogin = true;
				Intent i = new Intent(SettingActivity.this, LoginActivity.class);
				startActivity(i);

				// On success, every activity held in activityList is finished.
				for (int j = 0; j < activityList.size(); j++) {
					activityList.get(j).finish();
				}

				// With the password blank, SplashActivity's next start skips auto-login: the phone
				// is kept, so it opens LoginActivity instead.
				sp.edit().putString("pswd", "").commit();
				break;

			// On failure only this screen finishes, and the stored password stays, so the next
			// splash still attempts auto-login.
			default:
				myApp.loginResult = null;
				myApp.bReLogin = true;
				Intent ii = new Intent(SettingActivity.this, LoginActivity.class);
				startActivity(ii);
				finish();
				break;
			}
		}
	};

	/**
	 * Frontia share callbacks; each outcome only writes a debug log line under the tag "Test".
	 */
	private class ShareListener implements FrontiaSocialShareListener {

		@Override
		public void onSuccess() {
			Log.d("Test", "share success");
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
			Log.d("Test", "share errCode " + errCode);
		}

		@Override
		public void onCancel() {
			Log.d("Test", "cancel ");
		}
	}

}
