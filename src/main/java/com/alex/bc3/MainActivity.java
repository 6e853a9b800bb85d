/*
 * Runs the app's main screen: four bottom tabs that swap fragments, a pop-up panel of four publish
 * buttons, tutorial overlays and unread-count badges. onCreate reads saved login data from the
 * "bc3.ini" preferences, builds the four fragments and starts a location client. The first
 * location fix dismisses the progress dialog, shows the JiaoDianFragment tab and, when a phone is
 * saved, sends the position to the server. Network calls run on new threads and pass results back
 * through Handlers or runOnUiThread, so views are only touched on the UI thread. setLayout
 * remembers the visible fragment in oldFragment, and when isFlush is set it rebuilds the fragment
 * instead of just showing it; results from launched activities set that flag to refresh the
 * matching tab.
 */
package com.alex.bc3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.InvokeResultInt;
import com.alex.entity.InvokeResultSimple;
import com.alex.entity.LoginResult;
import com.alex.entity.MessageTotalCount;
import com.alex.fragment.BaseFragment;
import com.alex.fragment.JiaoDianFragment;
import com.alex.fragment.JiaoJiFragment;
import com.alex.fragment.JiaoYouFragment;
import com.alex.fragment.MeFragment;
import com.alex.http.HttpHelper;
import com.alex.util.DensityUtil;
import com.alex.util.ZjdUtil;
import com.alex.v2.activity.ScanSignActivity;
import com.alex.v2.entity.BCInvoke;
import com.alex.v2.entity.BCResult;
import com.alex.v2.entity.ItemString;
import com.alex.v2.entity.ItemViewActivity;
import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.Frontia;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * isRotate is true while the panel animation runs and blocks new toggles; isShow records
	 * whether the publish panel is currently rolled out.
	 */
	private boolean isRotate = false, isShow = false, isFirstAnim = true;

	private LinearLayout ll_main, ll_bottom;
	private ImageView iv_home;
	private Animation anim_down, anim_up;
	/**
	 * Activity id used by the INTENT_INVITE_FRIEND result; it starts at -1 and is public, so it
	 * can be set from outside this class.
	 */
	public int currentActivityId = -1;

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, and any code
	 * without a case there is ignored.
	 */
	public static final int INTENT_SELECT_ACTIVE = 1, INTENT_NEW_FRIEND = 2, INTENT_NEAR_PEOPLE = 3,
			INTENT_ADD_FRIEND = 4, INTENT_INVITE_FRIEND = 5, INTENT_NEW_ACTIVE = 6, INTENT_NEW_DONGTAI = 7,
			INTENT_ME = 8, INTENT_EWM = 10;

	private RelativeLayout rl_ani_end, rl_jiaodian, rl_jiaoji, rl_jiaoyou, rl_bottom_btn, rl_new_friend_footer,
			rl_new_message_footer,rl_me;
	private RadioButton rb1, rb2, rb3, rb4;
	private TextView tv_main_1, tv_main_2, tv_main_3, tv_main_4, tv_new_friend_count_footer, tv_new_message_count_footer;

	private MyApp myApp;
	/**
	 * isCunZai is scratch state for setLayout's fragment-manager scan; isFlush asks the next
	 * setLayout call to rebuild the fragment rather than just show it.
	 */
	private boolean isCunZai = false, isFlush = false;

	private ImageButton btn_study, btn_eat, btn_play, btn_other;

	/**
	 * The fragment now visible in fl_main_content; setLayout compares fragments by
	 * getBaseFragmentName, not by reference.
	 */
	private BaseFragment oldFragment;
	private JiaoJiFragment mJiaoJiFragment;
	private JiaoDianFragment mJiaoDianFragment;
	private JiaoYouFragment mJiaoYouFragment;
	private MeFragment mMeFragment;

	private FragmentManager manager;
	private FragmentTransaction ts;
	private CustomProgressDialog cpd;
	private SharedPreferences sp;
	private boolean user_first;

	/**
	 * Saved login phone; an empty value means no saved login, which hides the bottom bar and skips
	 * every server call keyed on it.
	 */
	private String phone, pswd;

	private RelativeLayout ll_shouye_jiaoxue, ll_dianzan_jiaoxue;
	/**
	 * Persisted flags that are true once the user has dismissed the matching tutorial overlay.
	 */
	private boolean shouye;
	public boolean dianzan;

	/**
	 * True until the first location fix, so only that fix triggers the one-time startup work in
	 * handler.
	 */
	private boolean isStart = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initView must run first because setAnim, setListener and initLayout all
		// use the views it looks up.
		setContentView(R.layout.activity_main);

		cpd = CustomProgressDialog.createDialog(this);

		manager = this.getSupportFragmentManager();

		myApp = (MyApp) this.getApplication();
		sp = this.getSharedPreferences("bc3.ini", Context.MODE_PRIVATE);
		user_first = sp.getBoolean("FIRST", true);
		phone = sp.getString("phone", "");
		pswd = sp.getString("pswd", "");

		shouye = sp.getBoolean("shouye", false);
		dianzan = sp.getBoolean("dianzan", false);
		// A style of 0 is Typeface.NORMAL, so the shared face is the plain default font applied
		// later to dialog text.
		myApp.face = Typeface.create(Typeface.DEFAULT, 0);

		mJiaoJiFragment = new JiaoJiFragment();
		mJiaoDianFragment = new JiaoDianFragment();
		mJiaoYouFragment = new JiaoYouFragment();
		mMeFragment = new MeFragment();

		initView();
		setAnim();
		setListener();
		initLayout();
		initLoc();
	}

	@Override
	protected void onStart() {

		super.onStart();

		// HttpHelper.myApp is static, so this block runs once per process, not once per activity
		// instance.
		if (HttpHelper.myApp == null) {

			if (!TextUtils.isEmpty(phone)) {
				// The login result is restored from the JSON cached in preferences; with no cached
				// JSON an empty LoginResult is stored.
				LoginResult result = new LoginResult();
				String json = sp.getString("json_login_result", null);
				if (json != null) {
					result.Parse(json);
				}
				myApp.loginResult = result;
			}

			HttpHelper.myApp = (MyApp) this.getApplication();

			// Forcing a flush makes setLayout replace the current focus fragment with a new
			// JiaoDianFragment instance.
			this.isFlush = true;
			setLayout(mJiaoDianFragment);
			setBottomStyle(0);

		}

		// A city change flagged elsewhere in the app refreshes the focus fragment once, then
		// clears the flag.
		if (myApp.cityReflush) {

			mJiaoDianFragment.setFlush(true);
			mJiaoDianFragment.onFrensh();
			myApp.cityReflush = false;
		}

	}

	private LocationClient mLocClient;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mLocClient != null)
			mLocClient = null;
	}

	/**
	 * Handler built on the UI thread; it receives only the first location fix, so views and the
	 * dialog can be touched safely here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			if (!TextUtils.isEmpty(phone))
				isFirstData();
			// If onStart already rebuilt the focus fragment, oldFragment has the same name and
			// this call does nothing; otherwise, when onStart skipped its block, oldFragment is
			// null and this adds the fragment.
			setLayout(mJiaoDianFragment);

			cpd.dismiss();

		};
	};

	/**
	 * Sends the current coordinates to the server and stores the returned city; needs a login
	 * result because the call carries its sessionId.
	 */
	private void isFirstData() {
		
		if(myApp.loginResult!=null){

			new Thread() {


				@Override
				public void run() {

					BCInvoke bi = new BCInvoke(MainActivity.this);
					bi.clearParam();
					bi.setParam("method", "point_postion");
					bi.setParam("sessionId", myApp.loginResult.sessionId);
					bi.setParam("lon", myApp.lon);
					bi.setParam("lat", myApp.lat);
					final BCResult<ItemString> result = bi.invoke(ItemString.class);

					MainActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Any nonzero code leaves city, cityCode and the daily timestamp
							// untouched.
							if (result.code == 0) {
								myApp.city = result.city;
								myApp.cityCode = result.cityCode;

								if (ActiveClassActivity.mActiveClassActivity != null) {
									ActiveClassActivity.mActiveClassActivity.setLoactionName();
								}

								// Last day-check time, or -1 when none was stored; the toast shows
								// when ZjdUtil.isEqualsDay says that time and now fall on
								// different days.
								long isDayFirst = sp.getLong("isDayFirst", -1);

								if (!TextUtils.isEmpty(phone)) {
									if ((!ZjdUtil.isEqualsDay(isDayFirst, System.currentTimeMillis()))) {
										Toast.makeText(MainActivity.this, "每天登陆，香蕉人气+1", Toast.LENGTH_SHORT).show();
									}
									// The timestamp is rewritten on every successful call, so the
									// toast appears at most once per day as judged by isEqualsDay.
									sp.edit().putLong("isDayFirst", System.currentTimeMillis()).commit();
								}
							}

						}
					});

				}
			}.start();
		}
	}

	/**
	 * Shows the progress dialog that handler later dismisses, then (re)creates the location
	 * client.
	 */
	private void initLoc() {

		if (cpd == null) {
			cpd = CustomProgressDialog.createDialog(this);
		}

		// If showing the existing dialog throws, a fresh dialog is created and shown once more; a
		// second failure propagates.
		try {
			cpd.show();
		} catch (Exception e) {
			e.printStackTrace();

			cpd = CustomProgressDialog.createDialog(this);
			cpd.show();
		}

		
		if (mLocClient!=null) {
			mLocClient.stop();
		}
		
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {

				// Every fix updates the shared coordinates that later requests read, but only the
				// first one posts to handler.
				myApp.lon = location.getLongitude();
				myApp.lat = location.getLatitude();

				if (isStart) {
					handler.sendEmptyMessage(0);
				}

				isStart = false;
			}
		});

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Scan span is in milliseconds: 1800000 ms is 30 minutes between periodic fixes.
		option.setScanSpan(1800000);
		option.setProdName("banana");
		option.setIsNeedAddress(true);

		mLocClient.setLocOption(option);

		mLocClient.start();

	}

	/**
	 * Chooses between the logged-out layout, with the bottom bar and publish panel gone, and the
	 * logged-in layout, which also starts push, update checks and online config.
	 */
	private void initLayout() {

		// INVISIBLE keeps the panel out of sight while still taking layout space in the logged-in
		// case; the branch below removes it entirely when logged out.
		rl_ani_end.setVisibility(View.INVISIBLE);

		if (TextUtils.isEmpty(phone)) {

			rl_ani_end.setVisibility(View.GONE);
			iv_home.setVisibility(View.GONE);
			rl_bottom_btn.setVisibility(View.GONE);
			ll_bottom.setVisibility(View.GONE);
		}
		else{
			
			// 此处Appid即apikey，可以手动输入，也可以从AndroidManifest.xml中提取出来。
			Frontia.init(this.getApplicationContext(), "YOUR_BAIDU_API_KEY");

			// 以下是Frontia Sdk的Push推送接口。
			PushManager.startWork(this.getApplicationContext(), 0, "YOUR_BAIDU_API_KEY");

			// 初始化密度
			DensityUtil.setDensity(DensityUtil.getDensity(this));

			UmengUpdateAgent.update(this);
			MobclickAgent.updateOnlineConfig(this);

			// The home tutorial overlay appears until the user has tapped it once, because the tap
			// stores "shouye" as true.
			if (shouye) {
				ll_shouye_jiaoxue.setVisibility(View.GONE);
			} else {
				ll_shouye_jiaoxue.setVisibility(View.VISIBLE);
			}

			rl_bottom_btn.setVisibility(View.VISIBLE);
			iv_home.setVisibility(View.VISIBLE);
			ll_bottom.setVisibility(View.VISIBLE);
			ll_main.setVisibility(View.GONE);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The Me badge is cleared first; handler_msg_count sets it again only when the new total
		// is nonzero.
		mMeFragment.setMessageNum(0);
		// The location client is created in onCreate, so it exists by onResume; onPause stops it
		// again.
		mLocClient.start();
		initMessageCountD();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLocClient.stop();
	}

	Handler handler_imc = new Handler();
	/**
	 * Refreshes both badge counts; posted with a 500 ms delay from onResume.
	 */
	Runnable runnable_imc = new Runnable() {

		@Override
		public void run() {

			initMessageCount();

			initNewFriendCount();
		}
	};

	private void initMessageCountD() {

		handler_imc.postDelayed(runnable_imc, 500);
	}

	/**
	 * Fetches the pending friend-request count; on a failed call or an empty item list the
	 * previous count is kept, and the badge is still redrawn from it.
	 */
	protected void initNewFriendCount() {

		if(myApp.loginResult!=null){
			new Thread() {

				@Override
				public void run() {

					String[] name = { "method", "sessionId" };
					String[] value = { "countnew_friend_apply", myApp.loginResult.sessionId };
					InvokeResult<InvokeResultInt> result = new InvokeParam<InvokeResultInt>(name, value,
							MainActivity.this).Invoke(InvokeResultInt.class.getName());

					if (result.code == 0) {
						if (result.items.size() > 0)
							myApp.new_friend_count = result.items.get(0).int_value;
					}

					handler_new_friend_count.sendEmptyMessage(0);
				}

			}.start();
		}

	}

	/**
	 * Fetches three unread counters (messages, activity messages, new applications); on a nonzero
	 * code the old values stay and the badge is redrawn from them.
	 */
	private void initMessageCount() {
		if(myApp.loginResult!=null){
			new Thread() {

				@Override
				public void run() {

					String[] name = { "method", "sessionId" };
					String[] value = { "message_total_count", myApp.loginResult.sessionId };
					MessageTotalCount result = new InvokeParam<MessageTotalCount>(name, value, MainActivity.this)
							.InvokeMTC();
					if (result.code == 0) {
						myApp.message_count = result.message;
						myApp.message_act_count = result.activity;
						myApp.message_newapp_count = result.totalNewApp;
					}

					handler_msg_count.sendEmptyMessage(0);
				}

			}.start();
		}

	}

	private Handler handler_new_friend_count = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (myApp.new_friend_count == 0) {
				rl_new_friend_footer.setVisibility(View.GONE);
			} else {
				rl_new_friend_footer.setVisibility(View.VISIBLE);
				tv_new_friend_count_footer.setText(String.format("%d", myApp.new_friend_count));
			}
		}
	};

	private Handler handler_msg_count = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Badge total is the sum of all three counters, e.g. 2 messages + 1 activity + 0
			// applications shows "3".
			int tc = myApp.message_count + myApp.message_act_count + myApp.message_newapp_count;

			if (tc == 0) {
				rl_new_message_footer.setVisibility(View.GONE);
			} else {
				rl_new_message_footer.setVisibility(View.VISIBLE);
				tv_new_message_count_footer.setText(String.format("%d", tc));
				mMeFragment.setMessageNum(tc);
			}
		}

	};

	/**
	 * Only code 0 gives feedback (a success toast); other codes are ignored and msg.obj is never
	 * read.
	 */
	private Handler handler_invite_activity = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(MainActivity.this, "邀请成功", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * anim_down rolls the publish panel away and hides it at the end; anim_up rolls it out and
	 * leaves it visible.
	 */
	private void setAnim() {
		anim_down = AnimationUtils.loadAnimation(this, R.anim.tween_rotate);
		anim_down.setAnimationListener(new Animation.AnimationListener() {

			// Setting isRotate at start makes setRLBottomAnim and setBottomStyle ignore taps until
			// the animation ends.
			@Override
			public void onAnimationStart(Animation animation) {
				isRotate = true;
				rl_ani_end.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isRotate = false;
				anim_down.setFillAfter(true);

				rl_ani_end.clearAnimation();
				rl_ani_end.setVisibility(View.GONE);

			}
		});
		anim_up = AnimationUtils.loadAnimation(this, R.anim.tween_rotate_2);

		anim_up.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isRotate = true;
				rl_ani_end.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isRotate = false;
				anim_up.setFillAfter(true);

				rl_ani_end.clearAnimation();
				rl_ani_end.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Removes the focus fragment and records the removal on the back stack.
	 */
	public void removeJiaoDianFragment() {

		this.ts = this.manager.beginTransaction();
		this.ts.addToBackStack(null).remove(mJiaoDianFragment).commit();
	}

	/**
	 * Shows the given fragment in fl_main_content. With isFlush set, the fragment is removed and
	 * re-added (the focus fragment is replaced by a new instance) and the flag is cleared;
	 * otherwise it only switches when the name differs from oldFragment.
	 */
	private void setLayout(BaseFragment fragment) {

		if (isFlush) {// 需要刷新界面

			this.ts = this.manager.beginTransaction();

			String name = fragment.getBaseFragmentName();
			if (name.equals(JiaoDianFragment.class.getName())) {
				this.ts.addToBackStack(null).remove(fragment);

				// The field now points at the new instance, so later tab taps and onStart's
				// refresh use the fresh fragment.
				this.mJiaoDianFragment = new JiaoDianFragment();
				this.ts.add(R.id.fl_main_content, this.mJiaoDianFragment).commit();

				oldFragment = this.mJiaoDianFragment;

				this.isFlush = false;

			} else {
				// Same fragment already visible: remove and re-add it in one transaction, which
				// rebuilds its view.
				if (oldFragment.getBaseFragmentName().equals(fragment.getBaseFragmentName())) {
					this.ts.addToBackStack(null).remove(fragment).add(R.id.fl_main_content, fragment).commit();

				} else {
					this.ts.addToBackStack(null).remove(fragment).hide(oldFragment).add(R.id.fl_main_content, fragment)
							.show(fragment).commit();
				}

				oldFragment = fragment;

				this.isFlush = false;

			}

			return;
		}

		// Tapping the current tab again does nothing. E.g. Focus to Me the first time: no
		// MeFragment in the manager, so Focus is hidden and Me added; back to Focus later: it is
		// found, so Me is hidden and Focus shown.
		if (oldFragment == null || !oldFragment.getBaseFragmentName().equals(fragment.getBaseFragmentName())) {

			this.ts = this.manager.beginTransaction();

			this.isCunZai = false;

			// Scans the manager by fragment name to decide between add and show, so a fragment is
			// not added to the container twice.
			List<Fragment> fragments = this.getSupportFragmentManager().getFragments();

			for (int i = 0; fragments != null && i < fragments.size(); i++) {
				BaseFragment bf = (BaseFragment) fragments.get(i);
				if (bf != null) {
					if (bf.getBaseFragmentName().equals(fragment.getBaseFragmentName())) {
						this.isCunZai = true;
						break;
					}
				}
			}

			// The first fragment ever shown is simply added, with nothing to hide.
			if (oldFragment == null) {
				this.ts.add(R.id.fl_main_content, fragment).commit();

			} else {
				if (!this.isCunZai) {
					this.ts.hide(oldFragment).add(R.id.fl_main_content, fragment).commit();

				} else {
					this.ts.hide(oldFragment).show(fragment).commit();
				}

			}

			oldFragment = fragment;

		}
	}

	private void initView() {

		iv_home = (ImageView) this.findViewById(R.id.iv_home);
		rl_ani_end = (RelativeLayout) this.findViewById(R.id.rl_ani_end);
		rl_jiaodian = (RelativeLayout) this.findViewById(R.id.rl_jiaodian);
		rl_jiaoji = (RelativeLayout) this.findViewById(R.id.rl_jiaoji);
		rl_jiaoyou = (RelativeLayout) this.findViewById(R.id.rl_jiaoyou);
		rl_bottom_btn = (RelativeLayout) this.findViewById(R.id.rl_bottom_btn);
		rl_new_message_footer = (RelativeLayout) this.findViewById(R.id.rl_new_message_footer);

		ll_main = (LinearLayout) this.findViewById(R.id.ll_main);
		ll_bottom = (LinearLayout) this.findViewById(R.id.ll_mian_bottom);

		ll_shouye_jiaoxue = (RelativeLayout) this.findViewById(R.id.rl_shouye_jiaoxue);
		ll_dianzan_jiaoxue = (RelativeLayout) this.findViewById(R.id.rl_dianzan_jiaoxue);
		// Both tutorial overlays start hidden; initLayout may reveal the home one and
		// showDianZanJiaoXue the other.
		ll_dianzan_jiaoxue.setVisibility(View.GONE);
		ll_shouye_jiaoxue.setVisibility(View.GONE);
		
		rl_me = (RelativeLayout) this.findViewById(R.id.rl_me);

		rl_new_friend_footer = (RelativeLayout) this.findViewById(R.id.rl_new_friend_footer);

		rb1 = (RadioButton) this.findViewById(R.id.rb1);
		rb2 = (RadioButton) this.findViewById(R.id.rb2);
		rb3 = (RadioButton) this.findViewById(R.id.rb3);
		rb4 = (RadioButton) this.findViewById(R.id.rb4);

		tv_main_1 = (TextView) this.findViewById(R.id.tv_main_1);
		tv_main_2 = (TextView) this.findViewById(R.id.tv_main_2);
		tv_main_3 = (TextView) this.findViewById(R.id.tv_main_3);
		tv_main_4 = (TextView) this.findViewById(R.id.tv_main_4);

		tv_new_message_count_footer = (TextView) this.findViewById(R.id.tv_new_message_count_footer);
		tv_new_friend_count_footer = (TextView) this.findViewById(R.id.tv_new_friend_count_footer);

		btn_study = (ImageButton) this.findViewById(R.id.btn_study);
		btn_eat = (ImageButton) this.findViewById(R.id.btn_eat);
		btn_play = (ImageButton) this.findViewById(R.id.btn_play);
		btn_other = (ImageButton) this.findViewById(R.id.btn_other);

		// Safe before setAnim: isShow is still false here, so no animation is started while the
		// animations are null.
		setBottomStyle(0);
	}

	/**
	 * Highlights tab index 0..3 and greys the rest; any other index leaves all four unselected.
	 * The whole call is skipped while the panel is animating, and an open panel is first rolled
	 * away.
	 */
	private void setBottomStyle(int i) {

		if (!isRotate) {

			if (isShow) {
				rl_ani_end.startAnimation(anim_down);
				isShow = !isShow;
			}

			rb1.setChecked(false);
			rb2.setChecked(false);
			rb3.setChecked(false);
			rb4.setChecked(false);

			tv_main_1.setTextColor(this.getResources().getColor(R.color.color_rbunsel));
			tv_main_2.setTextColor(this.getResources().getColor(R.color.color_rbunsel));
			tv_main_3.setTextColor(this.getResources().getColor(R.color.color_rbunsel));
			tv_main_4.setTextColor(this.getResources().getColor(R.color.color_rbunsel));

			switch (i) {
			case 0:
				rb1.setChecked(true);
				tv_main_1.setTextColor(this.getResources().getColor(R.color.color_rbsel));
				break;

			case 1:
				rb2.setChecked(true);
				tv_main_2.setTextColor(this.getResources().getColor(R.color.color_rbsel));

				break;

			case 2:
				rb3.setChecked(true);
				tv_main_3.setTextColor(this.getResources().getColor(R.color.color_rbsel));

				break;
				
			case 3:
				rb4.setChecked(true);
				tv_main_4.setTextColor(this.getResources().getColor(R.color.color_rbsel));

				break;

			}
		}
	}

	private void setListener() {
		iv_home.setOnClickListener(this);
		rl_jiaodian.setOnClickListener(this);
		rl_jiaoji.setOnClickListener(this);
		rl_jiaoyou.setOnClickListener(this);
		rl_me.setOnClickListener(this);

		btn_study.setOnClickListener(this);
		btn_eat.setOnClickListener(this);
		btn_play.setOnClickListener(this);
		btn_other.setOnClickListener(this);

		// Tapping a tutorial overlay hides it and persists the flag, so it is not shown again on
		// later launches.
		ll_shouye_jiaoxue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ll_shouye_jiaoxue.setVisibility(View.GONE);
				sp.edit().putBoolean("shouye", true).commit();
				MainActivity.this.shouye = true;
			}
		});

		ll_dianzan_jiaoxue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ll_dianzan_jiaoxue.setVisibility(View.GONE);
				sp.edit().putBoolean("dianzan", true).commit();
				MainActivity.this.dianzan = true;

			}
		});
	}

	/**
	 * Passing true hides the like tutorial overlay and false shows it.
	 */
	public void showDianZanJiaoXue(boolean isShow){
		if (isShow) {
			ll_dianzan_jiaoxue.setVisibility(View.GONE);
		} else {
			ll_dianzan_jiaoxue.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_home:

			setRLBottomAnim();

			break;
			
		// Each publish button passes its category number 1..4 and a display label to fabuInfo.
		case R.id.btn_study:
			fabuInfo(1, "学习");
			break;
		case R.id.btn_eat:
			fabuInfo(2, "吃喝");
			break;
		case R.id.btn_play:
			fabuInfo(3, "玩乐");
			break;
		case R.id.btn_other:
			fabuInfo(4, "其他");
			break;

		// Each tab restyles the bottom bar and then shows its fragment; if the panel is animating,
		// the style call is skipped but the fragment still switches.
		case R.id.rl_jiaodian:
			setBottomStyle(0);
			setLayout(mJiaoDianFragment);
			
			break;
		case R.id.rl_jiaoji:

			setBottomStyle(1);
			setLayout(mJiaoJiFragment);
			
			break;

		case R.id.rl_jiaoyou:
			setBottomStyle(2);
			setLayout(mJiaoYouFragment);

			break;
			
		case R.id.rl_me:
			setBottomStyle(3);
			setLayout(mMeFragment);

			break;
		default:
			break;
		}
	}

	/**
	 * Toggles the publish panel, ignored while an animation runs; isShow flips as soon as the
	 * animation starts.
	 */
	private void setRLBottomAnim() {

		if (!isRotate) {
			if (isShow) {
				rl_ani_end.startAnimation(anim_down);
			} else {
				rl_ani_end.startAnimation(anim_up);
			}

			isShow = !isShow;
		}
	}

	/**
	 * Closes the panel at once without animating, then opens the publish screen; a RESULT_OK reply
	 * refreshes the JiaoJi tab.
	 */
	private void fabuInfo(int i, String titleStr) {
		isShow = false;
		rl_ani_end.setVisibility(View.INVISIBLE);
		Intent intent = new Intent(this, NewActiveActivity.class);
		intent.putExtra("type", i);
		intent.putExtra("typeStr", titleStr);
		startActivityForResult(intent, INTENT_NEW_ACTIVE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case INTENT_SELECT_ACTIVE:

				if (data != null) {
					// Missing extras fall back to -1, which is still sent to the server as the
					// activity or user id.
					final int active_id = data.getIntExtra("active_id", -1);
					final int userid = data.getIntExtra("userid", -1);

					new Thread() {
						public void run() {
							Message msg = new Message();
							String[] name = { "method", "sessionId", "activityId", "ids" };
							String[] value = { "invite_activity", myApp.loginResult.sessionId,
									String.format("%d", active_id), String.format("%d", userid) };
							InvokeResult<InvokeResultSimple> result = new InvokeParam<InvokeResultSimple>(name, value,
									MainActivity.this).Invoke(InvokeResultSimple.class.getName());

							msg.what = result.code;
							if (msg.what == 0) {
								msg.obj = result.message;
							} else {
								msg.obj = result.message;
							}

							handler_invite_activity.sendMessage(msg);
						};
					}.start();
				}
				break;

			case INTENT_NEW_FRIEND:
			case INTENT_ADD_FRIEND:
				// isFlush makes setLayout rebuild the target fragment so it reloads its data.
				isFlush = true;
				setLayout(mJiaoYouFragment);
				setBottomStyle(2);
				break;

			case INTENT_INVITE_FRIEND:
				// Invites the chosen ids to the activity in currentActivityId rather than to an id
				// from the result.
				final String strIds = data.getStringExtra("strIds");

				new Thread() {
					public void run() {
						Message msg = new Message();
						String[] name = { "method", "sessionId", "activityId", "ids" };
						String[] value = { "invite_activity", myApp.loginResult.sessionId,
								String.format("%d", currentActivityId), strIds };
						InvokeResult<InvokeResultSimple> result = new InvokeParam<InvokeResultSimple>(name, value,
								MainActivity.this).Invoke(InvokeResultSimple.class.getName());

						msg.what = result.code;
						if (msg.what == 0) {
							msg.obj = result.message;
						} else {
							msg.obj = result.message;
						}

						handler_invite_activity.sendMessage(msg);
					};
				}.start();
				break;
			case INTENT_NEW_ACTIVE:

				isFlush = true;
				setLayout(mJiaoJiFragment);
				setBottomStyle(1);

				break;

			case INTENT_NEW_DONGTAI:

				isFlush = true;
				setLayout(mJiaoJiFragment);
				setBottomStyle(1);

				break;
			case INTENT_ME:

				isFlush = true;
				setLayout(mMeFragment);
				setBottomStyle(3);

				break;

			case INTENT_EWM:
				
				// The scanned QR text is expected to be JSON; see processEwm.
				String ewm = data.getStringExtra("ewm");
				processEwm(ewm);
				break;
			}

		}
	}

	/**
	 * Routes a scanned code: type 0 opens a user profile, type 1 checks sign-in for an activity,
	 * and any other or missing type does nothing. E.g. {"toId":42,"type":0} opens GRZLActivity
	 * with userid "42". Malformed JSON is only logged.
	 */
	private void processEwm(String ewm) {
		JSONObject jo = null;
		int toId = -1, type=-1;
		try {

			jo = new JSONObject(ewm);

			if (jo.has("toId"))
				toId = jo.getInt("toId");

			if (jo.has("type")) {
				type = jo.getInt("type");
			}

			if (type == 0) {
				Intent i = new Intent(this, GRZLActivity.class);
				i.putExtra("userid", Integer.toString(toId));
				this.startActivity(i);
			} else if (type == 1) {
				signActivity(toId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parameters are built on the UI thread and the request runs on a worker thread; a null item
	 * in the result ends the flow silently.
	 */
	private void signActivity(final int id) {

		final BCInvoke bi = new BCInvoke(this);
		bi.clearParam();
		bi.setParam("method", "sign_activity_view");
		bi.setParam("sessionId", myApp.loginResult.sessionId);
		bi.setParam("id", id);

		new Thread() {

			@Override
			public void run() {

				final BCResult<ItemViewActivity> result = bi.invoke(ItemViewActivity.class);

				MainActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (result.item == null) {
							return;
						}
						// Status -1 leads to a dialog offering the activity detail page instead of
						// the scan-sign screen.
						if (result.item.activityApplyStatus == -1) {
							showDlgSign102(id);
						} else {
							Intent i = new Intent(MainActivity.this, ScanSignActivity.class);
							i.putExtra("active_id", id);
							MainActivity.this.startActivity(i);
						}
					}
				});
			}
		}.start();
	}

	private void showDlgSign102(final int id) {

		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);

		// The dialog is shown before its window content is set, so the custom layout replaces the
		// default alert content.
		dlg.show();
		Window win = dlg.getWindow();

		win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		win.setContentView(R.layout.dialog_sign102);

		Button btn_ok = (Button) win.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) win.findViewById(R.id.btn_cancel);

		if (myApp.face != null) {
			((TextView) win.findViewById(R.id.tv_title)).setTypeface(myApp.face);
			btn_ok.setTypeface(myApp.face);
			btn_cancel.setTypeface(myApp.face);
		}

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dlg.dismiss();

				Intent i = new Intent(MainActivity.this, NewActiveDetailActivity.class);
				i.putExtra("active_id", id);
				MainActivity.this.startActivity(i);

			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

	}

	/**
	 * Back removes the app's broadcast receiver and finishes the activity directly, instead of
	 * first popping fragment transactions that setLayout added to the back stack.
	 */
	@Override
	public void onBackPressed() {
		myApp.removeBroadcastReceiver();
		finish();
	}

}
