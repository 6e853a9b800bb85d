/*
 * Shows the detail screen for one activity. The id comes from the intent extras, and the detail is
 * loaded from the server on a worker thread. On the main thread the result then fills the header,
 * an auto-playing album pager, hot-user grids, comments, vote avatars, link buttons and one main
 * action button. Every server call works the same way: a plain Thread builds parallel name and
 * value arrays, invokes the server, and posts a Message whose what is the result code to a Handler
 * field, which then updates the UI. The field ad holds the loaded detail, and most click paths
 * read it, so they rely on a finished load. The action button's text acts as its state: initView
 * picks a label, and onBtnActiveButton decides what to do by matching that label.
 */
package com.alex.bc3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.adapter.HotUserGridViewAdapter;
import com.alex.adapter.ListViewHotActiveAdapter;
import com.alex.adapter.ViewPagerAdapter;
import com.alex.api.TimeHelper;
import com.alex.entity.ActivityDetail;
import com.alex.entity.Comment;
import com.alex.entity.HotUser;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.InvokeResultBasic;
import com.alex.entity.InvokeResultSimple;
import com.alex.entity.InvokeResultString;
import com.alex.entity.LinkJsonItem;
import com.alex.entity.VoteUserItem;
import com.alex.http.HttpHelper;
import com.alex.ui.RoundImageView;
import com.alex.util.DensityUtil;
import com.alex.v2.activity.ScanSignActivity;
import com.alex.v2.activity.VoteUserActivityV2;
import com.alex.v2.zxing.CaptureActivity;
import com.alex.view.RemoteImageView;
import com.amo.demo.wheelview.MinuteWheelAdapter;
import com.amo.demo.wheelview.NumericWheelAdapter;
import com.amo.demo.wheelview.OnWheelChangedListener;
import com.amo.demo.wheelview.WheelView;
import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.bc3.xfc.XFC;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and page-change listener. onClick dispatches every view registered
 * with it by view id, and onPageSelected moves the hot-user page dots.
 */
public class NewActiveDetailActivity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Request code for the friend picker. onActivityResult matches it, then sends the invitation
	 * with the returned ids.
	 */
	public static final int INTENT_INVITE_FRIEND = 5;

	/**
	 * Request code for the scanner that is opened when signing in under Version 2. Its result text
	 * is routed through processEwm.
	 */
	public static final int INTENT_EWM = 6;

	private Button btn_smile;
	private TextView tv_active_num;

	private ViewPager vp;
	/**
	 * Page indicators for the hot-user pager. The dot for the shown page is disabled and all
	 * others are enabled, so the drawable's enabled state marks the current page.
	 */
	private ImageView dots[];
	/**
	 * Index of the dot that is currently disabled in dots. setCurDot enables it again before it
	 * moves the marker.
	 */
	private int currentIndex;
	private ViewPagerAdapter vpAdapter;

	private ViewPager vp_albums;
	/**
	 * Indicator dots for the album pager, created one per album by InitDots_albums and managed by
	 * setCurDot_albums.
	 */
	private ImageView dots_albums[];
	private int currentIndex_albums;
	private ViewPagerAdapter vpAdapter_albums;

	private RelativeLayout rl_biaotai;
	private RelativeLayout rl_comment;
	private RelativeLayout rl_time;
	private RelativeLayout rl_addr;
	private RelativeLayout rl_active_chat;
	private ImageView iv_date_arraw;
	private ImageView iv_play;
	private ImageView iv_biaotai_arraw;

	private LinearLayout ll_link_json;
	private Button btn_active_link1;
	private Button btn_active_link2;

	/**
	 * Map coordinates copied from the loaded detail. A value of exactly 0 in either one counts as
	 * no location: the map arrow is hidden, and map taps show a toast instead of opening
	 * MapActivity.
	 */
	private double lat;
	private double lon;
	/**
	 * Time and address sent with an apply request. The OK handler of the apply dialog sets them on
	 * the main thread just before the worker thread reads them.
	 */
	private String strAddr;
	private String strTime;

	private ImageButton btn_share;

	private MyApp myApp;
	/**
	 * Id copied from the server's detail in initView and passed to ShaiZhaoPianActivity. By
	 * contrast, active_id is the id from the intent, and every server request here uses it.
	 */
	private int activeId;
	/**
	 * Read from the intent extras in onCreate. initView starts the load only when this is not -1.
	 */
	private int active_id = -1;
	/**
	 * Grid pages shown by the hot-user pager. initViewPages clears it and refills it with exactly
	 * three grids.
	 */
	List<View> views = new ArrayList<View>();
	/**
	 * The single content object that every share path sends. Its title, text, link and image are
	 * set only when a detail load succeeds in handler_view_activity.
	 */
	FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();
	FrontiaSocialShareContent mTestContent = new FrontiaSocialShareContent();
	private FrontiaSocialShare mSocialShare;
	/**
	 * Share popup built by initPop. Its Weibo, WeChat and Moments buttons route to onClick.
	 */
	private PopupWindow pop;
	/**
	 * Detail from the last successful view_activity reply. It stays null until then, and onClick,
	 * the share content and the pagers all read it.
	 */
	private ActivityDetail ad;
	private ListViewHotActiveAdapter hot_active_adapter;
	private ListView lv_hot_active;
	private RadioButton rb_active_button;
	private RadioButton rb_active_jubao;
	private TextView tv_title;
	private TextView tv_content;
	private boolean huodong;
	private SharedPreferences sp;
	private TextView tv_biaotai_num;
	private TextView tv_shaizhaopian_num;
	/**
	 * Progress dialog shown by getActive and by the direct sign-in request. The matching handlers
	 * dismiss it.
	 */
	private CustomProgressDialog cpd;
	private ImageView iv_huodong_back;

	private boolean isFinish = true; // 标记活动报名时间是否截至

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_detail_new);
		// Preferences file bc3.ini. Only the huodong flag is read from it here.
		sp = getSharedPreferences("bc3.ini", MODE_PRIVATE);
		Bundle bd = this.getIntent().getExtras();
		// Bundle.getInt returns 0 when the key is missing. A caller that omits active_id therefore
		// gets a load for id 0, not the -1 skip in initView.
		active_id = bd.getInt("active_id");
		huodong = sp.getBoolean("huodong", false);
		myApp = (MyApp) getApplication();
		// Registers the per-platform client ids and app name before any share can start. The
		// WeChat id comes from the application object.
		mSocialShare = Frontia.getSocialShare();
		mSocialShare.setContext(this);
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.SINAWEIBO.toString(), "YOUR_SINAWEIBO_APP_KEY");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), myApp.WX_APP_ID_SIGN);
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "YOUR_QQ_APP_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QZONE.toString(), "YOUR_QQ_APP_ID");
		mSocialShare.setClientName(FrontiaAuthorization.MediaType.QQFRIEND.toString(),
				"香蕉(校园版)");
		mImageContent.setWXMediaObjectType(5);
		mImageContent.setQQRequestType(1);
		// Must run after myApp is set, because initFont and getActive both read it.
		initView();
	}

	private void initView() {
		// The popup is built first so its buttons are wired before anything can open it.
		initPop();
		// Created before getActive, which shows it at once. handler_view_activity dismisses it
		// when the reply arrives.
		cpd = CustomProgressDialog.createDialog(this);

		iv_biaotai_arraw = (ImageView) findViewById(R.id.iv_biaotai_arraw);
		ll_huodong_biaotai = (LinearLayout) findViewById(R.id.ll_huodong_biaotai);

		ll_active_img = (LinearLayout) findViewById(R.id.ll_active_img);

		rl_time = (RelativeLayout) findViewById(R.id.rl_time);
		rl_addr = (RelativeLayout) findViewById(R.id.rl_addr);
		rl_active_chat = (RelativeLayout) findViewById(R.id.rl_active_chat);

		tv_active_num = (TextView) findViewById(R.id.tv_active_num);
		ll_huodong_yaoqing = (LinearLayout) findViewById(R.id.ll_huodong_yaoqing);
		ll_huodong_fenxiang = (LinearLayout) findViewById(R.id.ll_huodong_fenxiang);
		iv_huodong_back = (ImageView) findViewById(R.id.iv_huodong_back);

		iv_play = (ImageView) findViewById(R.id.iv_play);
		iv_ditu_arraw = (ImageView) findViewById(R.id.iv_ditu_arraw);
		tv_biaotai_num = (TextView) findViewById(R.id.tv_biaotai_num);
		tv_shaizhaopian_num = (TextView) findViewById(R.id.tv_shaizhaopian_num);
		iv_huodong_back = (ImageView) findViewById(R.id.iv_huodong_back);
		iv_date_arraw = (ImageView) findViewById(R.id.iv_date_arraw);
		rb_active_button = (RadioButton) findViewById(R.id.rb_active_button);
		rb_active_jubao = (RadioButton) findViewById(R.id.rb_active_jubao);
		btn_view_feeds = (Button) findViewById(R.id.btn_view_feeds);

		btn_active_link1 = (Button) findViewById(R.id.btn_active_link1);
		btn_active_link2 = (Button) findViewById(R.id.btn_active_link2);
		ll_link_json = (LinearLayout) findViewById(R.id.ll_link_json);
		// Both link buttons and the link-json area start hidden. initView(ActivityDetail) shows
		// each one only when the detail has content for it.
		btn_active_link1.setVisibility(View.GONE);
		btn_active_link2.setVisibility(View.GONE);
		ll_link_json.setVisibility(View.GONE);

		btn_view_feeds.setOnClickListener(this);
		ll_huodong_biaotai.setOnClickListener(this);
		ll_huodong_yaoqing.setOnClickListener(this);
		ll_huodong_fenxiang.setOnClickListener(this);
		iv_huodong_back.setOnClickListener(this);
		rb_active_button.setOnClickListener(this);
		rb_active_jubao.setOnClickListener(this);
		iv_ditu_arraw.setOnClickListener(this);
		rl_active_chat.setOnClickListener(this);

		rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
		rl_biaotai = (RelativeLayout) findViewById(R.id.rl_biaotai);

		// The request runs on a worker thread, and its reply is handled by a main-thread handler
		// after this method returns. The views and detectors set up below are therefore ready
		// before the detail is applied.
		if (active_id != -1) {
			getActive();
		}

		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_content
				.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
		// Selection is switched off again in onPause and back on when the description is tapped.
		tv_content.setTextIsSelectable(true);

		// Pinch gestures feed MyScaleListener. It only records a zoom direction; the zoom is
		// applied when the finger lifts.
		mScaleDetector = new ScaleGestureDetector(this,
				new MyScaleListener());
		mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						return false;
					}
				});
		// A null listener removes the double-tap callbacks. The detector then does not report
		// double taps to the listener above.
		mGestureDetector.setOnDoubleTapListener(null);
		initFont();
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Selection is turned off whenever the screen pauses. The click listener set in
		// initView(ActivityDetail) turns it back on at the next tap on the description.
		tv_content.setTextIsSelectable(false);
		tv_content.setFocusable(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item asks for confirmation and finishes only on the positive button. The call
		// still goes on to the superclass after the dialog is shown.
		switch (item.getItemId()) {
		case android.R.id.home:
			new AlertDialog.Builder(this)
					.setTitle("Exit")
					.setIcon(android.R.drawable.btn_star)
					.setMessage("立即退出程序？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}

							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Zoom codes sent as Message.what to mUiHandler. Any other value, including the idle -1 of
	 * mZoomMsg, falls to that handler's default branch.
	 */
	private static final int ZOOM_IN = 4;
	private static final int ZOOM_OUT = 5;
	/**
	 * Text size limits in pixels, because zoomIn and zoomOut apply sizes with COMPLEX_UNIT_PX.
	 */
	private final int MAX_ZOOM_IN_SIZE = 60;
	private final int MAX_ZOOM_OUT_SIZE = 20;
	/**
	 * Pixel step per zoom. From the start size of 27, repeated zoom-ins give 36, 45, 54 and then
	 * 60, where the cap holds.
	 */
	private final int THE_SIZE_OF_PER_ZOOM = 9;
	private float mTextSize = 27;
	/**
	 * Zoom code chosen at the end of a pinch and sent with the next ACTION_UP. It is reset to -1
	 * after sending, so each pinch changes the size by one step at most.
	 */
	private int mZoomMsg = -1;
	/**
	 * Last scale factor that onScale saw clearly away from 1. onScaleEnd only checks whether it is
	 * above or below 1.
	 */
	private float mScaleFactor = 1;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	/**
	 * Adds one step and clamps the result at MAX_ZOOM_IN_SIZE, then applies it in pixels. Example:
	 * 54 plus 9 is 63, which becomes 60.
	 */
	private void zoomIn() {
		mTextSize = ((mTextSize + THE_SIZE_OF_PER_ZOOM) <= MAX_ZOOM_IN_SIZE) ? (mTextSize + THE_SIZE_OF_PER_ZOOM)
				: MAX_ZOOM_IN_SIZE;
		if (mTextSize >= MAX_ZOOM_IN_SIZE) {
			mTextSize = MAX_ZOOM_IN_SIZE;
		}
		tv_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
	}

	/**
	 * Subtracts one step and clamps the result at MAX_ZOOM_OUT_SIZE. Example: from 27 the result
	 * would be 18, which is below 20, so the size becomes 20.
	 */
	private void zoomOut() {
		mTextSize = ((mTextSize - THE_SIZE_OF_PER_ZOOM) < MAX_ZOOM_OUT_SIZE) ? MAX_ZOOM_OUT_SIZE
				: (mTextSize - THE_SIZE_OF_PER_ZOOM);
		if (mTextSize <= MAX_ZOOM_OUT_SIZE) {
			mTextSize = MAX_ZOOM_OUT_SIZE;
		}
		tv_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
	}

	/**
	 * Same routing as onTouchEvent: the scale detector sees every event, and the pending zoom is
	 * sent on ACTION_UP. It returns true only for actions other than down, move and up.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean ret = false;
		mScaleDetector.onTouchEvent(ev);
		final int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			mGestureDetector.onTouchEvent(ev);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			mGestureDetector.onTouchEvent(ev);
			break;
		}
		case MotionEvent.ACTION_UP: {
			mGestureDetector.onTouchEvent(ev);
			Message msg = Message.obtain();
			msg.what = mZoomMsg;
			// The message is sent even when no pinch ended. In that case it carries -1, which
			// mUiHandler ignores.
			mUiHandler.sendMessage(msg);
			mZoomMsg = -1;
			break;
		}
		default:
			ret = true;
			break;
		}
		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mScaleDetector.onTouchEvent(ev);
		final int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			mGestureDetector.onTouchEvent(ev);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			mGestureDetector.onTouchEvent(ev);
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			mGestureDetector.onTouchEvent(ev);
			break;
		}
		case MotionEvent.ACTION_UP: {
			mGestureDetector.onTouchEvent(ev);
			Message msg = Message.obtain();
			msg.what = mZoomMsg;
			mUiHandler.sendMessage(msg);
			mZoomMsg = -1;
			break;
		}
		default:
			// Other actions, such as second-finger down or up, are also fed to the gesture
			// detector. The result does not change the return value.
			if (mGestureDetector.onTouchEvent(ev))
				break;

		}
		return true;
	}

	/**
	 * Applies the application's custom typeface to the layout's fixed labels when one was loaded.
	 * With a null face the default fonts stay.
	 */
	private void initFont() {
		if (myApp.face != null) {
			((TextView) findViewById(R.id.tv_nickname)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.tv_active_title))
					.setTypeface(myApp.face);
			((TextView) findViewById(R.id.tv_time_desc))
					.setTypeface(myApp.face);
			((TextView) findViewById(R.id.btn_smile)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.tv_time)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.tv_address)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.tv_view_map)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.mw1)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.tv_content)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.tv_2)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.tv_3)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.tv_4)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.tv_nickname1)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.tv_time1)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.tv_comment1)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.tv_nickname2)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.tv_time2)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.tv_comment2)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.btn_view_more)).setTypeface(myApp.face);

			((TextView) findViewById(R.id.tv_jubao)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.btn_active_button))
					.setTypeface(myApp.face);
			((TextView) findViewById(R.id.tv_shaizhaopian))
					.setTypeface(myApp.face);
			((TextView) findViewById(R.id.tv_yaoqing)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.tv_fenxiang)).setTypeface(myApp.face);
			// btn_view_feeds was looked up in initView, so this method must run after that lookup.
			btn_view_feeds.setTypeface(myApp.face);
		}
	}

	private boolean autoPlayStarted = false;
	private LinearLayout ll_active_img;
	private List<View> views_albums = new ArrayList<View>();
	private List<View> views_albums_img = new ArrayList<View>();
	private LinearLayout ll_huodong_biaotai;
	private LinearLayout ll_huodong_yaoqing;
	private LinearLayout ll_huodong_fenxiang;
	private Dialog dialog;
	/**
	 * Year range of the picker's year wheel. Wheel index 0 stands for START_YEAR, and the index is
	 * always the year minus START_YEAR.
	 */
	private static int START_YEAR = 2014, END_YEAR = 2100;
	private Button btn_view_feeds;
	private ImageView iv_ditu_arraw;

	private void init_mp() {
		// autoPlayStarted is per instance, so each screen starts its own loop once.
		// This class only ever sets it to true.
		if (autoPlayStarted == false) {
			// The first page advance happens 2800 ms after the albums are built. From then on the
			// interval stays at 2800 ms.
			autoPlayHandler.postDelayed(autoRunnable, 2800);
			autoPlayStarted = true;
		}
	}

	/**
	 * Builds two image views per album from its original URL: a full-size view for the pager and
	 * an 80 dp thumbnail for the strip. Both open ViewMultiImageActivity at their own index, with
	 * the whole URL list. The field ad must already be set when this runs.
	 */
	protected void initViewPages_albums() {
		int count = ad.albums.size();
		// The click listeners capture this list, so each tap sends every album URL in album order.
		final List<String> urls = new ArrayList<String>();

		for (int i = 0; i < count; i++) {
			urls.add(ad.albums.get(i).original);
		}

		// Cleared before rebuilding so that a repeated load replaces the pages and thumbnails
		// instead of appending to them.
		views_albums.clear();
		views_albums_img.clear();

		ll_active_img.removeAllViews();
		for (int i = 0; i < count; i++) {
			// Copied to a final local so that each pair of listeners keeps its own album position.
			final int index = i;
			RemoteImageView riv = new RemoteImageView(this);
			riv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			riv.setImageResource(R.drawable.bg_default);
			riv.setImageUrl(urls.get(i));
			riv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(NewActiveDetailActivity.this,
							ViewMultiImageActivity.class);
					i.putExtra("albums",
							urls.toArray(new String[urls.size()]));
					i.putExtra("index", index);
					startActivity(i);
				}
			});

			RemoteImageView riv1 = new RemoteImageView(this);
			riv1.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DensityUtil.dip2px(80), DensityUtil.dip2px(80));
			// Margins are 10 dp on the left, top and bottom and none on the right, so adjacent
			// thumbnails sit 10 dp apart.
			params.leftMargin = DensityUtil.dip2px(10);
			params.topMargin = DensityUtil.dip2px(10);
			params.bottomMargin = DensityUtil.dip2px(10);
			riv1.setLayoutParams(params);
			riv1.setImageResource(R.drawable.bg_default);
			riv1.setImageUrl(urls.get(i));
			riv1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(NewActiveDetailActivity.this,
							ViewMultiImageActivity.class);
					i.putExtra("albums",
							urls.toArray(new String[urls.size()]));
					i.putExtra("index", index);
					startActivity(i);
				}
			});
			ll_active_img.addView(riv1);
			views_albums.add(riv);
		}
		// The thumbnail strip is shown only when there are at least two albums. With one album it
		// would repeat the single pager image.
		if (count > 1) {
			ll_active_img.setVisibility(View.VISIBLE);
		} else {
			ll_active_img.setVisibility(View.GONE);
		}

		vp_albums = (ViewPager) findViewById(R.id.viewpager_albums);
		vpAdapter_albums = new ViewPagerAdapter(views_albums);
		vp_albums.setAdapter(vpAdapter_albums);
		vp_albums.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				setCurDot_albums(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Auto-play starts even when count is 0. In that case autoRunnable does nothing on its
		// first run and does not post itself again.
		init_mp();
		// Dots are built only when there is an album, because InitDots_albums disables the dot at
		// index 0.
		if (count > 0)
			InitDots_albums();
	}

	/**
	 * Replaces everything in the thumbnail strip with the views in views_albums_img, in list
	 * order.
	 */
	private void initLLImg() {
		ll_active_img.removeAllViews();
		for (int i = 0; i < views_albums_img.size(); i++) {
			View v = views_albums_img.get(i);
			ll_active_img.addView(v);
		}
	}

	/**
	 * Moves the disabled dot to position and enables the previous one again. Negative positions
	 * and the already-current position return with no change.
	 */
	private void setCurDot_albums(int position) {
		if (position < 0 || position > ad.albums.size() || currentIndex_albums == position) {
			return;
		}

		dots_albums[position].setEnabled(false);
		dots_albums[currentIndex_albums].setEnabled(true);

		currentIndex_albums = position;
	}

	/**
	 * Advances the album pager one page per run and wraps to 0. With three albums the pages go 1,
	 * 2, 0, 1 and so on.
	 */
	private Runnable autoRunnable = new Runnable() {
		// Starts at 0, the page the pager shows first, and is incremented before use, so the first
		// run moves to page 1.
		private int autoPlayIndex = 0;

		@Override
		public void run() {
			// The field ad is read on every run, so a later refresh changes the wrap limit at the
			// next run.
			if (ad != null) {
				if (ad.albums.size() > 0) {
					autoPlayIndex++;
					if (autoPlayIndex >= ad.albums.size()) {
						autoPlayIndex = 0;
					}
					// The runnable reposts itself only from here. The cycle stops for good if,
					// when it fires, the albums are empty, the pager is missing or the screen is
					// finishing.
					if (vp_albums != null && !isFinishing()) {
						vp_albums.setCurrentItem(autoPlayIndex);
						autoPlayHandler.postDelayed(autoRunnable, 2800);
					}
				}
			}
		}
	};

	/**
	 * Created when the activity is constructed on the main thread. The posted runnable therefore
	 * runs on the main thread and may change the pager.
	 */
	private Handler autoPlayHandler = new Handler();

	/**
	 * Appends one dot per album to ll_albums, each tagged with its index, and makes dot 0 the
	 * current one. The row is hidden when there is exactly one album.
	 */
	private void InitDots_albums() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_albums);
		dots_albums = new ImageView[ad.albums.size()];
		for (int i = 0; i < ad.albums.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(R.drawable.dot2);
			ll.addView(iv);
			// The dot is read back by child index, which matches i only when ll_albums had no
			// children before this loop.
			dots_albums[i] = (ImageView) ll.getChildAt(i);
			dots_albums[i].setEnabled(true);
			dots_albums[i].setOnClickListener(this);
			dots_albums[i].setTag(i);
		}
		currentIndex_albums = 0;
		dots_albums[currentIndex_albums].setEnabled(false);
		
		if(ad.albums.size() == 1)
			ll.setVisibility(View.GONE);
		else
			ll.setVisibility(View.VISIBLE);
	}

	/**
	 * Splits up to 24 hot users across three grids of eight. Example with 11 users: the first grid
	 * gets users 0 to 7, the second gets 8 to 10 in its first three slots, and the third holds
	 * only placeholders. Users beyond index 23 are not shown.
	 */
	private void initViewPages() {
		// Each grid always holds eight HotUser objects. Slots without a matching user keep a new,
		// unfilled HotUser.
		List<HotUser> list1 = new ArrayList<HotUser>();
		for (int i = 0; i < 8; i++) {
			list1.add(new HotUser());
		}
		List<HotUser> list2 = new ArrayList<HotUser>();
		for (int i = 0; i < 8; i++) {
			list2.add(new HotUser());
		}
		List<HotUser> list3 = new ArrayList<HotUser>();
		for (int i = 0; i < 8; i++) {
			list3.add(new HotUser());
		}

		int pc = ad.hotUsers.size();
		if (pc <= 8) {
			for (int i = 0; i < pc; i++) {
				HotUser vui = ad.hotUsers.get(i);
				// Only id, ava80 and nickname are copied into a slot. Other fields of the source
				// user are not carried over.
				list1.get(i).id = vui.id;
				list1.get(i).ava80 = vui.ava80;
				list1.get(i).nickname = vui.nickname;
			}
		} else if (pc <= 16) {
			for (int i = 0; i < 8; i++) {
				HotUser vui = ad.hotUsers.get(i);
				list1.get(i).id = vui.id;
				list1.get(i).ava80 = vui.ava80;
				list1.get(i).nickname = vui.nickname;
			}
			for (int i = 8; i < pc; i++) {
				HotUser vui = ad.hotUsers.get(i);
				list2.get(i - 8).id = vui.id;
				list2.get(i - 8).ava80 = vui.ava80;
				list2.get(i - 8).nickname = vui.nickname;
			}
		} else if (pc <= 24) {
			for (int i = 0; i < 8; i++) {
				HotUser vui = ad.hotUsers.get(i);
				list1.get(i).id = vui.id;
				list1.get(i).ava80 = vui.ava80;
				list1.get(i).nickname = vui.nickname;
			}
			for (int i = 8; i < 16; i++) {
				HotUser vui = ad.hotUsers.get(i);
				list2.get(i - 8).id = vui.id;
				list2.get(i - 8).ava80 = vui.ava80;
				list2.get(i - 8).nickname = vui.nickname;
			}
			for (int i = 16; i < pc; i++) {
				HotUser vui = ad.hotUsers.get(i);
				list3.get(i - 16).id = vui.id;
				list3.get(i - 16).ava80 = vui.ava80;
				list3.get(i - 16).nickname = vui.nickname;
			}
		} else {
			for (int i = 0; i < 8; i++) {
				HotUser vui = ad.hotUsers.get(i);
				list1.get(i).id = vui.id;
				list1.get(i).ava80 = vui.ava80;
				list1.get(i).nickname = vui.nickname;
			}
			for (int i = 8; i < 16; i++) {
				HotUser vui = ad.hotUsers.get(i);
				list2.get(i - 8).id = vui.id;
				list2.get(i - 8).ava80 = vui.ava80;
				list2.get(i - 8).nickname = vui.nickname;
			}
			for (int i = 16; i < 24; i++) {
				HotUser vui = ad.hotUsers.get(i);
				list3.get(i - 16).id = vui.id;
				list3.get(i - 16).ava80 = vui.ava80;
				list3.get(i - 16).nickname = vui.nickname;
			}
		}
		HotUserGridViewAdapter adapter1 = new HotUserGridViewAdapter(this,
				list1);
		HotUserGridViewAdapter adapter2 = new HotUserGridViewAdapter(this,
				list2);
		HotUserGridViewAdapter adapter3 = new HotUserGridViewAdapter(this,
				list3);
		LayoutInflater li = LayoutInflater.from(this);
		GridView gv1 = (GridView) li.inflate(R.layout.grid_hotuser, null);
		GridView gv2 = (GridView) li.inflate(R.layout.grid_hotuser, null);
		GridView gv3 = (GridView) li.inflate(R.layout.grid_hotuser, null);
		gv1.setAdapter(adapter1);
		gv2.setAdapter(adapter2);
		gv3.setAdapter(adapter3);

		// Every branch below adds the same three grids. The pager therefore always has three
		// pages, which matches the three dots of InitDots.
		views.clear();

		if (pc <= 8) {
			views.add(gv1);
			views.add(gv2);
			views.add(gv3);
		} else if (pc <= 16) {
			views.add(gv1);
			views.add(gv2);
			views.add(gv3);
		} else if (pc <= 24) {
			views.add(gv1);
			views.add(gv2);
			views.add(gv3);
		} else {
			views.add(gv1);
			views.add(gv2);
			views.add(gv3);
		}

		vp = (ViewPager) findViewById(R.id.viewpager);
		vpAdapter = new ViewPagerAdapter(views);
		vp.setAdapter(vpAdapter);
		// The activity itself is the listener, so onPageSelected moves the hot-user dots.
		vp.setOnPageChangeListener(this);
		InitDots();
	}

	/**
	 * Uses the first three existing children of the ll layout as dots, so that layout must hold at
	 * least three ImageView children. Page 0 starts as current.
	 */
	private void InitDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

		dots = new ImageView[3];
		for (int i = 0; i < dots.length; i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);
			dots[i].setOnClickListener(this);
			dots[i].setTag(i);
		}

		currentIndex = 0;
		dots[currentIndex].setEnabled(false);
	}

	/**
	 * Same swap as setCurDot_albums, for the hot-user dots. A negative position, or the position
	 * already marked, leaves the dots unchanged.
	 */
	private void setCurDot(int position) {
		if (position < 0 || position > 3 || currentIndex == position) {
			return;
		}

		dots[position].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = position;
	}

	@Override
	public void onPageSelected(int arg0) {
		setCurDot(arg0);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * Builds the share popup once, at screen setup. The empty BitmapDrawable background together
	 * with outside touch lets a tap outside the popup dismiss it.
	 */
	private void initPop() {
		View view = LayoutInflater.from(this).inflate(R.layout.share_menu, null);
		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setAnimationStyle(R.style.popwin_anim_style);
		ImageButton btn_weibo = (ImageButton) view
				.findViewById(R.id.btn_weibo);
		btn_weibo.setOnClickListener(this);

		ImageButton btn_weixin = (ImageButton) view
				.findViewById(R.id.btn_weixin);
		btn_weixin.setOnClickListener(this);

		ImageButton btn_pyq = (ImageButton) view.findViewById(R.id.btn_pyq);
		btn_pyq.setOnClickListener(this);
	}

	/**
	 * Receives the results of both getActive and refreshActive on the main thread. A what of 0
	 * carries the full result object; any other code carries the server message, which is shown as
	 * a toast.
	 */
	private Handler handler_view_activity = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// refreshActive does not show the dialog, hence the check before dismissing.
			if (cpd.isShowing())
				cpd.dismiss();
			switch (msg.what) {
			case 0:
				@SuppressWarnings("unchecked")
				InvokeResultBasic<ActivityDetail> result = (InvokeResultBasic<ActivityDetail>) msg.obj;
				// initView reads its argument. The field ad is assigned right after, before
				// initViewPages and initViewPages_albums, which both read the field.
				initView(result.item);
				ad = result.item;
				// Replaces the server's id with the intent id. initView has already copied the
				// server value into activeId, so the share link and later requests use the intent
				// id.
				ad.id = active_id;
				initViewPages();
				initViewPages_albums();
				// myApp.bDebug chooses between the debug and release server prefixes for the share
				// link and avatar URL. Both branches set the same four fields from the same
				// sources.
				if (myApp.bDebug) {
					mImageContent.setTitle(ad.title);
					// The share text combines the logged-in user's nickname and ucode with fixed
					// text, so it depends on myApp.loginResult being set.
					mImageContent.setContent(myApp.loginResult.nickname
							+ "(香蕉ID " + myApp.loginResult.ucode + ")邀请你参加活动");
					mImageContent
							.setLinkUrl(myApp.URL_PRE_DEBUG + "link/share.do?id="
									+ ad.id);
					mImageContent.setImageUri(Uri
							.parse(myApp.URL_PRE_DEBUG_IMG + myApp.loginResult.ava80));
				} else {
					mImageContent.setTitle(ad.title);
					mImageContent.setContent(myApp.loginResult.nickname
							+ "(香蕉ID " + myApp.loginResult.ucode + ")邀请你参加活动");
					mImageContent.setLinkUrl(myApp.URL_PRE_RELEASE + "link/share.do?id="
							+ ad.id);
					mImageContent.setImageUri(Uri
							.parse(myApp.URL_PRE_RELEASE_IMG + myApp.loginResult.ava80));
				}
				break;
			default:
				Toast.makeText(NewActiveDetailActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Success is judged only by the message being exactly 操作成功. msg.what is not checked, so any
	 * other message, including an exception text from vote, shows the second toast.
	 */
	private Handler handler_vote = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ("操作成功".equals((String) msg.obj)) {
				Toast.makeText(NewActiveDetailActivity.this, "点赞成功",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(NewActiveDetailActivity.this, "已经赞过了",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	private Handler handler_list_vote_user = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

	/**
	 * Dismisses the progress dialog and toasts the server message. Both branches do the same thing
	 * whatever the code.
	 */
	private Handler handler_feedback = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cpd.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(NewActiveDetailActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(NewActiveDetailActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * On code 0 the label becomes 查看签到, which onBtnActiveButton then treats as opening
	 * ViewSignActivity. For other codes msg.obj is the message string.
	 */
	private Handler handler_sign_activity = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cpd.dismiss();
			switch (msg.what) {
			case 0:
				@SuppressWarnings("unchecked")
				InvokeResult<InvokeResultString> result = (InvokeResult<InvokeResultString>) msg.obj;
				if (result.code != 0) {
					Toast.makeText(NewActiveDetailActivity.this,
							result.message, Toast.LENGTH_SHORT).show();
				}
				rb_active_button.setText("查看签到");
				break;
			default:
				Toast.makeText(NewActiveDetailActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Toasts what the worker stored in msg.obj: a fixed success text for code 0, or the server
	 * message otherwise. The button label has already changed before this runs.
	 */
	private Handler handler_apply_activity = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(NewActiveDetailActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(NewActiveDetailActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Toasts the invite reply. The worker stores result.message for every code.
	 */
	private Handler handler_invite_activity = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(NewActiveDetailActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(NewActiveDetailActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Shows the progress dialog, then requests view_activity for active_id on a worker thread.
	 * msg.what is the result code, and msg.obj is the whole result on 0 or its message otherwise,
	 * which is the contract handler_view_activity expects.
	 */
	private void getActive() {
		cpd.show();
		new Thread() {
			public void run() {
				Message msg = new Message();
				String[] name = new String[] { "method", "sessionId", "id" };
				String[] value = new String[] { "view_activity",
						myApp.loginResult.sessionId,
						String.format("%d", active_id) };
				InvokeResultBasic<ActivityDetail> result = new InvokeParam<ActivityDetail>(
						name, value, NewActiveDetailActivity.this)
						.InvokeBasic(ActivityDetail.class.getName());
				msg.what = result.code;
				if (result.json != null) {
					// Logs the raw reply JSON under the tag actDetail whenever the result carries
					// it.
					Log.d("actDetail", result.json);
				}
				if (msg.what != 0) {
					msg.obj = result.message;
				} else {
					msg.obj = result;
				}
				handler_view_activity.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Same request and message contract as getActive, but it does not show the progress dialog.
	 */
	public void refreshActive() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				String[] name = new String[] { "method", "sessionId", "id" };
				String[] value = new String[] { "view_activity",
						myApp.loginResult.sessionId,
						String.format("%d", active_id) };
				InvokeResultBasic<ActivityDetail> result = new InvokeParam<ActivityDetail>(
						name, value, NewActiveDetailActivity.this)
						.InvokeBasic(ActivityDetail.class.getName());
				msg.what = result.code;
				if (msg.what != 0) {
					msg.obj = result.message;
				} else {
					msg.obj = result;
				}
				handler_view_activity.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Posts a vote request through HttpHelper and parses the JSON reply. A missing code counts as
	 * 0 and a missing message as an empty string. Any exception, including unparsable JSON, leaves
	 * code 0 and puts the exception's text in the message.
	 */
	private void vote(final String method, final int targetId,
			final String targetType) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				String[] name = new String[] { "method", "sessionId",
						"targetId", "targetType" };
				String[] value = new String[] { method,
						myApp.loginResult.sessionId,
						String.format("%d", targetId), targetType };
				int code = 0;
				String message = "";
				try {
					HttpHelper.myApp = myApp;
					String strRet = HttpHelper.Post(name, value,
							NewActiveDetailActivity.this);
					Log.e("VOTE", "strRet=" + strRet);
					JSONObject jo = new JSONObject(strRet);
					if (jo.has("code"))
						code = jo.getInt("code");
					else
						code = 0;
					if (jo.has("message"))
						message = jo.getString("message");
					else
						message = "";
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("VOTE", "Exception=" + e.getLocalizedMessage());
					message = e.getLocalizedMessage();
				}
				msg.what = code;
				msg.obj = message;
				handler_vote.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Single dispatcher for the screen's views and the share popup buttons, keyed by view id. Ids
	 * not listed here do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			onBtnShare(v);
			break;
		case R.id.iv_photo:
		case R.id.tv_nickname:
			onUser0();
			break;
		case R.id.rl_addr:
			// Exactly 0 in either coordinate counts as no location. The tv_view_map and
			// iv_ditu_arraw cases below repeat the same check.
			if( lat == 0 || lon == 0 )
			{
				Toast.makeText(this, "本次活动没有在地图中指定", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Intent i = new Intent(this, MapActivity.class);
				i.putExtra("lat", lat);
				i.putExtra("lon", lon);
				i.putExtra("view", true);
				startActivity(i);
			}
			break;
		case R.id.tv_view_map:
			if( lat == 0 || lon == 0 )
			{
				Toast.makeText(this, "本次活动没有在地图中指定", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Intent i = new Intent(this, MapActivity.class);
				i.putExtra("lat", lat);
				i.putExtra("lon", lon);
				i.putExtra("view", true);
				startActivity(i);
			}
			break;
		case R.id.btn_active_button:
			onBtnActiveButton();
			break;
		case R.id.btn_view_feeds:
			onBtnViewFeeds();
			break;
		case R.id.iv_photo1:
		case R.id.tv_nickname1:
			onUser1();
			break;
		case R.id.iv_photo2:
		case R.id.tv_nickname2:
			onUser2();
			break;
		case R.id.btn_view_more:
			onBtnViewMore();
			break;
		case R.id.tv_jubao:
			onTvJuBao();
			break;
		case R.id.iv_ditu_arraw:
			if( lat == 0 || lon == 0 )
			{
				Toast.makeText(this, "本次活动没有在地图中指定", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Intent i = new Intent(this, MapActivity.class);
				i.putExtra("lat", lat);
				i.putExtra("lon", lon);
				i.putExtra("view", true);
				startActivity(i);
			}
			break;
		// The five vote avatars map to indexes 0 to 4 of ad.voteUsers.items, in the same order
		// initView filled them.
		case R.id.iv_biaotai1:
			onUser(0);
			break;
		case R.id.iv_biaotai2:
			onUser(1);
			break;
		case R.id.iv_biaotai3:
			onUser(2);
			break;
		case R.id.iv_biaotai4:
			onUser(3);
			break;
		case R.id.iv_biaotai5:
			onUser(4);
			break;
		case R.id.ll_huodong_biaotai:
			// With no feeds, the tap opens the photo-posting screen; otherwise it opens the feed
			// list. Either way the badge text is refreshed from the same count.
			if (ad.feedsAllNum == 0) {
				tv_shaizhaopian_num.setVisibility(View.VISIBLE);
				tv_shaizhaopian_num.setText("");
				onBtnShai();
			} else {
				tv_shaizhaopian_num.setVisibility(View.VISIBLE);
				tv_shaizhaopian_num.setText(String.valueOf(ad.feedsAllNum));
				onBtnViewFeeds();
			}
			break;
		case R.id.ll_huodong_yaoqing:
			Intent i = new Intent(this, SelectFriendActivity.class);
			// The picker's answer comes back in onActivityResult under INTENT_INVITE_FRIEND, with
			// the ids in its strIds extra.
			startActivityForResult(i, INTENT_INVITE_FRIEND);
			break;
		case R.id.ll_huodong_fenxiang:
			onBtnShare(v);
			break;
		case R.id.iv_huodong_back:
			onBackPressed();
			break;
		case R.id.rb_active_button:
			onBtnActiveButton();
			break;
		case R.id.rb_active_jubao:
			// Sends vote_up_activity for this activity with target type 1. handler_vote reports
			// the reply.
			vote("vote_up_activity", active_id, "1");
			break;
		case R.id.rl_active_chat:
			onBtnViewMore();
			break;
		case R.id.btn_weixin:
		// WeChat and Moments both call obShareWeixin and send the same content to the same media
		// type.
		case R.id.btn_pyq:
			obShareWeixin();
			break;
		case R.id.btn_qq:
			obShareQQ();
			break;
		case R.id.btn_weibo:
			obShareWeibo();
			break;
		}
	}

	/**
	 * Passes the title as shown on screen, trimmed, together with activeId, the id copied from the
	 * server's detail.
	 */
	private void onBtnShai() {
		Intent i = new Intent(this, ShaiZhaoPianActivity.class);
		i.putExtra("title", ((TextView) findViewById(R.id.tv_active_title))
				.getText().toString().trim());
		i.putExtra("activeId", activeId);
		startActivity(i);
	}

	/**
	 * Uses the intent id, so it works even if the loaded detail carried a different id.
	 */
	private void onBtnViewFeeds() {
		Intent i = new Intent(this, ViewFeedsActivity.class);
		i.putExtra("active_id", active_id);
		startActivity(i);
	}

	/**
	 * Opens the creator's profile, passing the user id as a string extra.
	 */
	private void onUser0() {
		Intent i = new Intent(this, GRZLActivity.class);
		i.putExtra("userid", Integer.toString(ad.creator.id));
		startActivity(i);
	}

	/**
	 * Opens the profile of the vote user at index id. Only indexes with a visible avatar can be
	 * tapped, and initView shows one avatar per user, up to five.
	 */
	private void onUser(int id) {
		Intent i = new Intent(this, GRZLActivity.class);
		i.putExtra("userid", Integer.toString(ad.voteUsers.items.get(id).id));
		startActivity(i);
	}

	/**
	 * Opens the profile of the author of the first shown comment. Its row is filled only when at
	 * least one comment exists.
	 */
	private void onUser1() {
		Intent i = new Intent(this, GRZLActivity.class);
		i.putExtra("userid",
				Integer.toString(ad.comments.items.get(0).authorUser.id));
		startActivity(i);
	}

	/**
	 * Opens the author of the second comment. Its row is visible only when there are at least two
	 * comments.
	 */
	private void onUser2() {
		Intent i = new Intent(this, GRZLActivity.class);
		i.putExtra("userid",
				Integer.toString(ad.comments.items.get(1).authorUser.id));
		startActivity(i);
	}

	/**
	 * Shows a custom report dialog. OK closes it and sends a feedback request of type 2 with the
	 * activity id and the fixed content text activity. handler_feedback reports the reply.
	 */
	private void onTvJuBao() {
		final AlertDialog dlg_jubao = new AlertDialog.Builder(this).create();
		dlg_jubao.setCanceledOnTouchOutside(true);
		dlg_jubao.show();
		Window win = dlg_jubao.getWindow();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets input fields in the custom content bring up the soft
		// keyboard.
		win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// The window content is replaced after show(), because an AlertDialog builds its own
		// window content when it is shown.
		win.setContentView(R.layout.dialog_jubao);
		final ImageButton btn_close = (ImageButton) win
				.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg_jubao.dismiss();
			}
		});
		Button btn_ok = (Button) win.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg_jubao.dismiss();
				new Thread() {
					public void run() {
						Message msg = new Message();
						String[] name = new String[] { "method", "sessionId",
								"type", "targetId", "content" };
						String[] value = new String[] { "feedback",
								myApp.loginResult.sessionId, "2",
								Integer.toString(ad.id), "activity" };
						InvokeResult<InvokeResultSimple> result = new InvokeParam<InvokeResultSimple>(
								name, value, NewActiveDetailActivity.this)
								.Invoke(InvokeResultSimple.class.getName());
						msg.what = result.code;
						if (msg.what != 0) {
							msg.obj = result.message;
						} else {
							msg.obj = result.message;
						}
						handler_feedback.sendMessage(msg);
					}
				}.start();
			}
		});
	}

	/**
	 * Opens the comment screen for this activity with type 1, passing the creator's id and
	 * nickname as strings.
	 */
	private void onBtnViewMore() {
		Intent i = new Intent(this, NewPLActivity.class);
		i.putExtra("type", "1");
		i.putExtra("targetId", Integer.toString(active_id));
		i.putExtra("userid", String.valueOf(ad.creator.id));
		i.putExtra("nickname", String.valueOf(ad.creator.nickname));
		startActivity(i);
	}

	/**
	 * Sends mImageContent directly to Sina Weibo with a logging listener, without showing the
	 * share panel.
	 */
	private void obShareWeibo() {
		mSocialShare.share(mImageContent, FrontiaAuthorization.MediaType.SINAWEIBO.toString(),
				new ShareListener());
	}

	/**
	 * Sends the same content directly to WeChat; the Moments button also lands here.
	 */
	private void obShareWeixin() {
		mSocialShare.share(mImageContent, FrontiaAuthorization.MediaType.WEIXIN.toString(),
				new ShareListener());
	}

	/**
	 * Sends the same content directly to QQ friends. This case is reached only from a view with id
	 * btn_qq.
	 */
	private void obShareQQ() {
		mSocialShare.share(mImageContent, FrontiaAuthorization.MediaType.QQFRIEND.toString(),
				new ShareListener());
	}

	/**
	 * The button's label is its state. Labels containing 活动取消, 已报名 or 报名结束 do nothing. 我要报名 opens
	 * the apply dialog, 查看签到 opens the sign list, 成员管理 depends on isFinish, and 我要签到 either scans
	 * or signs in directly.
	 */
	private void onBtnActiveButton() {
		String strBtnText = rb_active_button.getText().toString();
		if (strBtnText.contains("活动取消") || strBtnText.contains("已报名")
				|| strBtnText.contains("报名结束")) {

		} else {
			if (strBtnText.contains("我要报名")) {
				doBaoming();
			}
			if (strBtnText.contains("查看签到")) {
				Intent i = new Intent(this, ViewSignActivity.class);
				// Uses ad.id, which handler_view_activity has already set to the intent id.
				i.putExtra("activityId", Integer.toString(ad.id));
				startActivity(i);
			}
			if (strBtnText.contains("成员管理")) {
				// When status is 1 the creator gets the sign list. Otherwise member management
				// opens and also receives the time and address.
				if (isFinish== true) {

					Intent i = new Intent(this, ViewSignActivity.class);
					i.putExtra("activityId", Integer.toString(active_id));
					startActivity(i);
				} else {
					Intent i = new Intent(this, MemberManageActivity.class);
					i.putExtra("activityId", Integer.toString(active_id));
					i.putExtra("time", ad.time);
					i.putExtra("address", ad.address);
					startActivity(i);
				}
			}
			if (strBtnText.contains("我要签到")) {
				// Under Version 2 the user signs in by scanning. The scan text arrives in
				// onActivityResult under INTENT_EWM and is routed by processEwm.
				if (myApp.Version == 2) {
					Intent i = new Intent(this, CaptureActivity.class);
					startActivityForResult(i, INTENT_EWM);
				} else {
					// Other versions send sign_activity directly. handler_sign_activity dismisses
					// this dialog and updates the label.
					cpd.show();
					new Thread() {
						public void run() {
							Message msg = new Message();
							String[] name = new String[] { "method",
									"sessionId", "id" };
							String[] value = new String[] {
									"sign_activity",
									myApp.loginResult.sessionId,
									String.format("%d", active_id) };
							InvokeResult<InvokeResultString> result = new InvokeParam<InvokeResultString>(
									name, value, NewActiveDetailActivity.this)
									.Invoke(InvokeResultString.class.getName());
							msg.what = result.code;
							if (msg.what != 0) {
								msg.obj = result.message;
							} else {
								msg.obj = result;
							}
							handler_sign_activity.sendMessage(msg);
						}
					}.start();
				}
			}
		}
	}

	/**
	 * Opens the apply dialog with one of four layouts, chosen by timeVisibility and
	 * addressVisibility. A hidden time is picked with the date-time picker, a hidden address is
	 * typed in, and visible values are only displayed. OK sends apply_activity with the resulting
	 * time and address.
	 */
	private void doBaoming() {
		final AlertDialog dlg_baoming = new AlertDialog.Builder(this).create();
		dlg_baoming.setCanceledOnTouchOutside(true);
		dlg_baoming.show();
		final Window win_baoming = dlg_baoming.getWindow();
		win_baoming.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		// Both hidden: the layout has a time button and an address field, and both are filled in
		// by the user.
		if (ad.timeVisibility == false && ad.addressVisibility == false) {
			win_baoming.setContentView(R.layout.dialog_addr_time_no_time_no_addr);
			if (myApp.face != null) {
				((TextView) win_baoming.findViewById(R.id.tv_title))
						.setTypeface(myApp.face);
				((TextView) win_baoming.findViewById(R.id.tv_msg))
						.setTypeface(myApp.face);
				((TextView) win_baoming.findViewById(R.id.btn_time))
						.setTypeface(myApp.face);
				((TextView) win_baoming.findViewById(R.id.et_address))
						.setTypeface(myApp.face);
				((TextView) win_baoming.findViewById(R.id.btn_ok))
						.setTypeface(myApp.face);
			}
			final Button btn_time = ((Button) win_baoming
					.findViewById(R.id.btn_time));
			btn_time.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDateTimePicker(btn_time);
				}
			});

		} else if (ad.timeVisibility == false && ad.addressVisibility == true) {
			// Only the time is hidden: a time button plus the detail's address shown as text.
			win_baoming.setContentView(R.layout.dialog_addr_time_no_time);
			if (myApp.face != null) {
				((TextView) win_baoming.findViewById(R.id.tv_title))
						.setTypeface(myApp.face);
				((TextView) win_baoming.findViewById(R.id.tv_msg))
						.setTypeface(myApp.face);
				((TextView) win_baoming.findViewById(R.id.btn_time))
						.setTypeface(myApp.face);
				((TextView) win_baoming.findViewById(R.id.tv_address))
						.setTypeface(myApp.face);
				((TextView) win_baoming.findViewById(R.id.btn_ok))
						.setTypeface(myApp.face);
			}

			final Button btn_time = ((Button) win_baoming
					.findViewById(R.id.btn_time));
			btn_time.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDateTimePicker(btn_time);
				}
			});
			((TextView) win_baoming.findViewById(R.id.tv_address))
					.setText(ad.address);
		} else if (ad.timeVisibility == true && ad.addressVisibility == false) {
			// Only the address is hidden: the detail's time shown as text plus an address field.
			win_baoming.setContentView(R.layout.dialog_addr_time_no_addr);
			if (myApp.face != null) {
				((TextView) win_baoming.findViewById(R.id.tv_title))
						.setTypeface(myApp.face);
				((TextView) win_baoming.findViewById(R.id.tv_msg))
						.setTypeface(myApp.face);
				((TextView) win_baoming.findViewById(R.id.tv_time))
						.setTypeface(myApp.face);
				((TextView) win_baoming.findViewById(R.id.et_address))
						.setTypeface(myApp.face);
				((TextView) win_baoming.findViewById(R.id.btn_ok))
						.setTypeface(myApp.face);
			}
			((TextView) win_baoming.findViewById(R.id.tv_time))
					.setText(TimeHelper.GetTimeDescYM(ad.time));
		} else if (ad.timeVisibility == true && ad.addressVisibility == true) {
			// Both visible: the dialog only shows the detail's time and address.
			win_baoming.setContentView(R.layout.dialog_addr_time_yes);
			if (myApp.face != null) {
				((TextView) win_baoming.findViewById(R.id.tv_title))
						.setTypeface(myApp.face);
				((TextView) win_baoming.findViewById(R.id.tv_time))
						.setTypeface(myApp.face);
				((TextView) win_baoming.findViewById(R.id.tv_address))
						.setTypeface(myApp.face);
				((TextView) win_baoming.findViewById(R.id.btn_ok))
						.setTypeface(myApp.face);
			}
			((TextView) win_baoming.findViewById(R.id.tv_time))
					.setText(TimeHelper.GetTimeDescYM(ad.time));
			((TextView) win_baoming.findViewById(R.id.tv_address))
					.setText(ad.address);
		}
		ImageButton btn_baoming_close = (ImageButton) win_baoming
				.findViewById(R.id.btn_close);
		btn_baoming_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg_baoming.dismiss();
			}
		});
		Button btn_baoming_ok = (Button) win_baoming.findViewById(R.id.btn_ok);
		btn_baoming_ok
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Values start from the detail and are replaced by the dialog's inputs
						// only where the detail hides them. This matches which inputs the chosen
						// layout contains.
						strTime = ad.time;
						strAddr = ad.address;
						if (ad.timeVisibility == false) {
							strTime = ((Button) win_baoming
									.findViewById(R.id.btn_time)).getText()
									.toString();
						}
						if (ad.addressVisibility == false) {
							strAddr = ((EditText) win_baoming
									.findViewById(R.id.et_address)).getText()
									.toString();
						}
						// strTime and strAddr are fields set just above, then read on the worker
						// thread when the request is built.
						new Thread() {
							public void run() {
								Message msg = new Message();
								String[] name = new String[] { "method",
										"sessionId", "apply.activity.id",
										"apply.time", "apply.address" };
								String[] value = new String[] {
										"apply_activity",
										myApp.loginResult.sessionId,
										String.format("%d", ad.id),
										strTime, strAddr };
								InvokeResult<InvokeResultString> result = new InvokeParam<InvokeResultString>(
										name, value,
										NewActiveDetailActivity.this).Invoke(
										InvokeResultString.class.getName());
								msg.what = result.code;
								if (msg.what != 0) {
									msg.obj = result.message;
								} else {
									// On code 0 the toast shows a fixed success text instead of
									// the server message.
									msg.obj = "报名成功，香蕉人气+1";
								}

								handler_apply_activity.sendMessage(msg);
							}
						}.start();
						dlg_baoming.dismiss();
						// The label switches to 我要签到 immediately, before the reply arrives.
						// handler_apply_activity only toasts the outcome.
						rb_active_button.setText("我要签到");

					}
				});

	}

	/**
	 * Shows the share panel over the whole window in the light theme, with a logging listener.
	 */
	private void onBtnShare(View v) {
		mSocialShare.show(getWindow().getDecorView(), mImageContent,
				FrontiaSocialShare.FrontiaTheme.LIGHT, new ShareListener());
	}

	/**
	 * Fills the screen from a loaded detail: badges, comments, vote avatars, hot activities, album
	 * size, video, creator, time, address, title, description links, link buttons, the action
	 * label and link-json buttons. Listeners created here read the argument, while onClick and the
	 * private helpers read the field ad that the handler assigns next.
	 */
	protected void initView(ActivityDetail ad) {
		// With no feeds the badge shrinks to a blank 10 dp dot. Otherwise it is 16 dp and shows
		// the count.
		if (ad.feedsAllNum == 0) {
			tv_shaizhaopian_num.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_shaizhaopian_num
					.getLayoutParams();
			params.width = DensityUtil.dip2px(10);
			params.height = DensityUtil.dip2px(10);
			tv_shaizhaopian_num.setLayoutParams(params);
			tv_shaizhaopian_num.setText("");
		} else {
			tv_shaizhaopian_num.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_shaizhaopian_num
					.getLayoutParams();
			params.width = DensityUtil.dip2px(16);
			params.height = DensityUtil.dip2px(16);
			tv_shaizhaopian_num.setLayoutParams(params);
			tv_shaizhaopian_num.setText(String.valueOf(ad.feedsAllNum));
		}
		lat = ad.lat;
		lon = ad.lon;
		// rl_biaotai is set here from the comments and set again below from the vote users, so the
		// later vote-user check decides its visibility.
		if (ad.comments.items.size() == 0) {
			rl_biaotai.setVisibility(View.GONE);
		} else {
			rl_biaotai.setVisibility(View.VISIBLE);
			final RelativeLayout rl_comment1 = (RelativeLayout) findViewById(R.id.rl_comment1);
			final RelativeLayout rl_comment2 = (RelativeLayout) findViewById(R.id.rl_comment2);

			// One comment hides the second row. Two or more fill both rows from the first two
			// items, and the rest are not shown.
			if (ad.comments.items.size() == 1) {
				rl_comment2.setVisibility(View.GONE);

				Comment c0 = ad.comments.items.get(0);

				((RemoteImageView) findViewById(R.id.iv_photo1))
						.setImageUrl(c0.authorUser.ava80);
				((RemoteImageView) findViewById(R.id.iv_photo1))
						.setOnClickListener(this);
				((TextView) findViewById(R.id.tv_nickname1))
						.setText(c0.authorUser.nickname);
				((TextView) findViewById(R.id.tv_nickname1))
						.setOnClickListener(this);
				((TextView) findViewById(R.id.tv_comment1)).setText(c0.content);
				((TextView) findViewById(R.id.tv_time1)).setText(TimeHelper
						.GetTimeDesc(c0.createdTime));
			} else {
				rl_comment1.setVisibility(View.VISIBLE);
				rl_comment2.setVisibility(View.VISIBLE);

				Comment c0 = ad.comments.items.get(0);
				((RemoteImageView) findViewById(R.id.iv_photo1))
						.setImageUrl(c0.authorUser.ava80);
				((RemoteImageView) findViewById(R.id.iv_photo1))
						.setOnClickListener(this);
				((TextView) findViewById(R.id.tv_nickname1))
						.setText(c0.authorUser.nickname);
				((TextView) findViewById(R.id.tv_nickname1))
						.setOnClickListener(this);
				((TextView) findViewById(R.id.tv_comment1)).setText(c0.content);
				((TextView) findViewById(R.id.tv_time1)).setText(TimeHelper
						.GetTimeDesc(c0.createdTime));

				Comment c1 = ad.comments.items.get(1);
				((RemoteImageView) findViewById(R.id.iv_photo2))
						.setImageUrl(c1.authorUser.ava80);
				((RemoteImageView) findViewById(R.id.iv_photo2))
						.setOnClickListener(this);
				((TextView) findViewById(R.id.tv_nickname2))
						.setText(c1.authorUser.nickname);
				((TextView) findViewById(R.id.tv_nickname2))
						.setOnClickListener(this);
				((TextView) findViewById(R.id.tv_comment2)).setText(c1.content);
				((TextView) findViewById(R.id.tv_time2)).setText(TimeHelper
						.GetTimeDesc(c1.createdTime));
			}
		}

		if (ad.voteUsers.items.size() == 0) {
			rl_biaotai.setVisibility(View.GONE);
		} else {
			rl_biaotai.setVisibility(View.VISIBLE);
		}

		// Fills at most five avatars; indexes from 5 on match no case. The arrow and comment-badge
		// steps after the switch sit inside this loop, so they repeat for each vote user and are
		// skipped when there are none.
		for (int i = 0; i < ad.voteUsers.items.size(); i++) {
			VoteUserItem voteUser = ad.voteUsers.items.get(i);
			switch (i) {
			case 0:
				((RoundImageView) findViewById(R.id.iv_biaotai1))
						.setVisibility(View.VISIBLE);
				((RoundImageView) findViewById(R.id.iv_biaotai1))
						.setImageUrl(voteUser.ava80);
				((RoundImageView) findViewById(R.id.iv_biaotai1))
						.setOnClickListener(this);
				break;
			case 1:
				((RoundImageView) findViewById(R.id.iv_biaotai2))
						.setVisibility(View.VISIBLE);
				((RoundImageView) findViewById(R.id.iv_biaotai2))
						.setImageUrl(voteUser.ava80);
				((RoundImageView) findViewById(R.id.iv_biaotai2))
						.setOnClickListener(this);
				break;
			case 2:
				((RoundImageView) findViewById(R.id.iv_biaotai3))
						.setVisibility(View.VISIBLE);
				((RoundImageView) findViewById(R.id.iv_biaotai3))
						.setImageUrl(voteUser.ava80);
				((RoundImageView) findViewById(R.id.iv_biaotai3))
						.setOnClickListener(this);
				break;
			case 3:
				((RoundImageView) findViewById(R.id.iv_biaotai4))
						.setVisibility(View.VISIBLE);
				((RoundImageView) findViewById(R.id.iv_biaotai4))
						.setImageUrl(voteUser.ava80);
				((RoundImageView) findViewById(R.id.iv_biaotai4))
						.setOnClickListener(this);
				break;
			case 4:
				((RoundImageView) findViewById(R.id.iv_biaotai5))
						.setVisibility(View.VISIBLE);
				((RoundImageView) findViewById(R.id.iv_biaotai5))
						.setImageUrl(voteUser.ava80);
				((RoundImageView) findViewById(R.id.iv_biaotai5))
						.setOnClickListener(this);
				break;
			}
			// The arrow to the full vote list appears only when there are more than five vote
			// users.
			if (ad.voteUsers.items.size() > 5) {
				iv_biaotai_arraw.setVisibility(View.VISIBLE);
			} else {
				iv_biaotai_arraw.setVisibility(View.GONE);
			}
			iv_biaotai_arraw.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(NewActiveDetailActivity.this,
							VoteUserActivityV2.class);
					i.putExtra("targetId", active_id);
					i.putExtra("targetType", 1);
					startActivity(i);
				}
			});
			// Comment badge: 16 dp with the count while it is below 99, and N from 99 up. With no
			// comments it shrinks to a blank 10 dp dot.
			if (ad.commentNum > 0) {
				tv_active_num.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_active_num
						.getLayoutParams();
				params.width = DensityUtil.dip2px(16);
				params.height = DensityUtil.dip2px(16);
				tv_active_num.setLayoutParams(params);
				if (ad.commentNum < 99) {
					tv_active_num.setText(String.valueOf(ad.commentNum));
				} else {
					tv_active_num.setText("N");
				}
			} else {
				tv_active_num.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_active_num
						.getLayoutParams();
				params.width = DensityUtil.dip2px(10);
				params.height = DensityUtil.dip2px(10);
				tv_active_num.setLayoutParams(params);
				tv_active_num.setText("");
			}
		}

		lv_hot_active = (ListView) findViewById(R.id.lv_hot_active);
		hot_active_adapter = new ListViewHotActiveAdapter(this,
				ad.hotActivities);
		lv_hot_active.setAdapter(hot_active_adapter);
		// The list's height is set to fit every row, so all hot activities are laid out at full
		// height.
		setListViewHeight(lv_hot_active);

		((Button) findViewById(R.id.btn_view_more)).setOnClickListener(this);

		RelativeLayout rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
		// With albums, the pager's width is the screen width and its height is four fifths of it.
		// Example: a 1080 px wide screen gives 864 px.
		if (ad.albums.size() == 0 ) {
			rl_bg.setBackgroundResource(R.drawable.rl_bg);
		} else {
			ViewPager vp = (ViewPager) findViewById(R.id.viewpager_albums);
			ViewGroup.LayoutParams lp = vp.getLayoutParams();

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = width * 4 / 5;
			lp.width = width;
			lp.height = height;
			vp.setLayoutParams(lp);
		}

		// A showVideo of 0 hides the play icon. Otherwise the icon opens RecDetailActivity with
		// the video URL and the first album image, or an empty image when there are no albums.
		if (ad.showVideo == 0) {
			iv_play.setVisibility(View.GONE);
		} else {
			iv_play.setVisibility(View.VISIBLE);
			iv_play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(NewActiveDetailActivity.this,
							RecDetailActivity.class);
					i.putExtra("url", ad.videoUrl);
					if (ad.albums.size() > 0) {
						i.putExtra("image", ad.albums.get(0).original);
					} else {
						i.putExtra("image", "");
					}
					i.putExtra("name", ad.title);
					i.putExtra("title", "香蕉视频");
					startActivity(i);
				}
			});
		}

		btn_smile = (Button) findViewById(R.id.btn_smile);
		// The total is shown as is up to 99 and replaced by N above that. Example: 100 shows N.
		btn_smile.setText(String.format("%d", ad.voteUsers.totalCount));
		// The vote row and its top line appear only when at least one user has voted.
		if (ad.voteUsers.totalCount > 0) {
			findViewById(R.id.ll_biaotai).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_top_line).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ll_biaotai).setVisibility(View.GONE);
			findViewById(R.id.rl_top_line).setVisibility(View.GONE);
		}
		tv_biaotai_num.setText(String.format("%d", ad.voteUsers.totalCount)
				+ "人表态");

		if (ad.voteUsers.totalCount > 99) {
			btn_smile.setText("N");
		}

		btn_smile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the loaded vote users, the activity id, the title and the total count to
				// XFC and shows it, anchored on the tapped button.
				XFC xfc = new XFC(NewActiveDetailActivity.this, v,
						ad.voteUsers.items, ad.id, 5, false, ad.title,
						ad.voteUsers.totalCount);
				xfc.show();
			}
		});

		((RoundImageView) findViewById(R.id.iv_photo))
				.setImageUrl(ad.creator.ava80);
		((RoundImageView) findViewById(R.id.iv_photo)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_nickname))
				.setText(ad.creator.nickname);

		if (ad.timeVisibility == false) {
			iv_date_arraw.setVisibility(View.GONE);
		} else {
			iv_date_arraw.setVisibility(View.VISIBLE);
		}

		// Without a location the map arrow is hidden and the address row is not clickable. With
		// one, the row routes to onClick's map case.
		if( lat == 0 || lon == 0 )
		{
			iv_ditu_arraw.setVisibility(View.GONE);
			rl_addr.setClickable(false);
		}else
		{
			iv_ditu_arraw.setVisibility(View.VISIBLE);
			rl_addr.setOnClickListener(this);
		}

		((TextView) findViewById(R.id.tv_time))
				.setText(ad.timeVisibility == true
						&& TextUtils.isEmpty(ad.time) == false ? TimeHelper
						.GetTimeDescYM(ad.time) : "待定");

		// The time text shows 待定 when the time is hidden or empty. In the visible-time case,
		// setOnClickListener makes the row clickable again, so a tap still opens
		// ActiveDateActivity despite the setClickable(false) call before it.
		if (ad.timeVisibility == false) {
			((RelativeLayout) findViewById(R.id.rl_time)).setClickable(false);
			((RelativeLayout) findViewById(R.id.rl_time)).setFocusable(false);
		} else {
			((RelativeLayout) findViewById(R.id.rl_time)).setClickable(false);
			((RelativeLayout) findViewById(R.id.rl_time)).setFocusable(false);
			((RelativeLayout) findViewById(R.id.rl_time))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									NewActiveDetailActivity.this,
									ActiveDateActivity.class);
							startActivity(intent);
						}
					});
		}

		((TextView) findViewById(R.id.tv_address))
				.setText(ad.addressVisibility == false ? "待定" : ad.address);

		// Copies the server's id before handler_view_activity replaces ad.id with the intent id.
		activeId = ad.id;

		// When myApp.bDebug is set, the shown title has the id appended directly.
		if (myApp.bDebug) {
			((TextView) findViewById(R.id.tv_active_title))
					.setText(ad.title + ad.id);
		} else {
			((TextView) findViewById(R.id.tv_active_title)).setText(ad.title);
		}
		((TextView) findViewById(R.id.tv_view_map)).setOnClickListener(this);

		((RelativeLayout) findViewById(R.id.rl_hot_user))
				.setVisibility(ad.hotUsers.size() == 0 ? View.GONE
						: View.VISIBLE);
		((RelativeLayout) findViewById(R.id.rl_hot_active))
				.setVisibility(ad.hotActivities.size() == 0 ? View.GONE
						: View.VISIBLE);

		// The description and its label are hidden when the content is empty or equals 没有内容哦.
		if ("没有内容哦".equals(ad.content)
				|| TextUtils.isEmpty(ad.content)) {
			((TextView) findViewById(R.id.mw1)).setVisibility(View.GONE);

			tv_content.setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.mw1)).setVisibility(View.VISIBLE);

			tv_content.setText(ad.content);
		}
		
		// Replace URL spans so that links open inside the app
		final CharSequence text = tv_content.getText();
        // URLSpans in the shown text are moved onto a fresh copy as JayceSpans over the same
        // ranges. clearSpans drops every other span, so only links keep styling. Text that is not
        // Spannable is left unchanged.
        if( text instanceof Spannable ){
            int end = text.length();
            Spannable sp = (Spannable)tv_content.getText();
            URLSpan[] spans = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();
            for(URLSpan span: spans)
            {
            	JayceSpan mySpan = new JayceSpan(span.getURL());
                style.setSpan( mySpan ,sp.getSpanStart(span),sp.getSpanEnd(span),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tv_content.setText(style);
        }

		// Tapping the description turns selection back on after onPause switched it off.
		tv_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_content.setTextIsSelectable(true);
			}
		});

		// The section ccc is hidden only for empty content, not for the 没有内容哦 text.
		if (TextUtils.isEmpty(ad.content)) {
			((RelativeLayout) findViewById(R.id.ccc)).setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.tv_time_desc)).setText(TimeHelper
				.GetTimeDesc(ad.createdTime));

		((TextView) findViewById(R.id.tv_jubao)).setOnClickListener(this);
		// isFinish is true only for status 1. It sends the creator's 成员管理 tap to the sign list
		// instead of member management.
		if (ad.status == 1) {
			isFinish = true;
		} else {
			isFinish = false;
		}
		// A link button appears only when its label is non-empty and not the text null. Its tap
		// opens the matching link in RecDetailActivity.
		if( TextUtils.isEmpty(ad.btn1) || "null".equals(ad.btn1) )
		{
			// nothing to do here
		}else
		{
			btn_active_link1.setVisibility(View.VISIBLE);
			btn_active_link1.setText(ad.btn1);
			btn_active_link1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(NewActiveDetailActivity.this, RecDetailActivity.class);
					i.putExtra("url", ad.link1);
					i.putExtra("image", ad.creator.ava80);
					i.putExtra("name", ad.title);
					i.putExtra("title", "香蕉网页");
					startActivity(i);
				}
			});
		}
		
		if( TextUtils.isEmpty(ad.btn2) || "null".equals(ad.btn2) )
		{
			// nothing to do here
		}else
		{
			btn_active_link2.setVisibility(View.VISIBLE);
			btn_active_link2.setText(ad.btn2);
			btn_active_link2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(NewActiveDetailActivity.this, RecDetailActivity.class);
					i.putExtra("url", ad.link2);
					i.putExtra("image", ad.creator.ava80);
					i.putExtra("name", ad.title);
					i.putExtra("title", "香蕉网页");
					startActivity(i);
				}
			});
		}
		
		// Label choice: status 2 shows 活动取消 to everyone. Otherwise the creator gets 成员管理, and
		// other users get a label based on activityApplyStatus, status and isSign. Example: a
		// non-creator with activityApplyStatus 1, status 0 and isSign 0 gets 我要签到.
		if (ad.status == 2) {
			rb_active_button.setText("活动取消");
			rb_active_button.setText("活动取消");
			rb_active_button.setBackgroundResource(R.drawable.baoming_huodong);
			rb_active_button.setTextColor(0xffffffff);
		} else {
			if (ad.creator.id == myApp.loginResult.id) {
				rb_active_button.setText("成员管理");
			} else {
				// With activityApplyStatus -1, status 1 gives 报名结束 with the white-on-drawable
				// look, and any other status gives 我要报名.
				if (ad.activityApplyStatus == -1) {
					if( ad.status == 1 )
					{
						rb_active_button.setText("报名结束");
						rb_active_button.setBackgroundResource(R.drawable.baoming_huodong);
						rb_active_button.setTextColor(0xffffffff);
					}else
					{
						rb_active_button.setText("我要报名");
					}
				} else {
					if( ad.status == 1 )
					{
						rb_active_button.setText("报名结束");
						rb_active_button.setBackgroundResource(R.drawable.baoming_huodong);
						rb_active_button.setTextColor(0xffffffff);
					}else if (ad.activityApplyStatus == 1) {
						if (ad.isSign == 1) {
							if( myApp.Version == 1)
							{
								rb_active_button.setText("查看签到");								
							}else
							{
								rb_active_button.setText("查看签到");								
							}
						} else {
							rb_active_button.setText("我要签到");
						}
					} else {
						// For any other apply status, Version 1 shows 已报名, and other versions fall
						// back to the sign state in isSign.
						if( myApp.Version == 1)
						{
							rb_active_button.setText("已报名");
							rb_active_button.setBackgroundResource(R.drawable.baoming_huodong);
							rb_active_button.setTextColor(0xffffffff);
						}else if( myApp.Version == 1)
						{
							rb_active_button.setText("已报名");
						}else if (ad.isSign == 1) {
							rb_active_button.setText("查看签到");
						} else {
							rb_active_button.setText("我要签到");
						}
					}
				}
			}
		}
		// Each link-json item becomes a full-width button appended to ll_link_json. Its tap passes
		// the item's link, text and share flag to RecDetailActivity. A null or empty list hides
		// the area.
		List<LinkJsonItem> linkJsonItems = ad.linkJson;
		if (linkJsonItems == null || linkJsonItems.size() == 0) {
			ll_link_json.setVisibility(View.GONE);
		} else {
			ll_link_json.setVisibility(View.VISIBLE);
			for (final LinkJsonItem linkJsonItem : linkJsonItems) {
				Button btn_link_json = new Button(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// setMargins and setPadding take pixels, so this 20 px gap and 10 px padding do
				// not scale with screen density, unlike the 16 sp text size.
				layoutParams.setMargins(0, 0, 0, 20);
				btn_link_json.setLayoutParams(layoutParams);
				btn_link_json.setPadding(10, 10, 10, 10);
				btn_link_json.setBackgroundResource(R.color.bg_link_json_btn);
				btn_link_json.setTextColor(getApplication().getResources()
						.getColor(R.color.btn_text_color));
				btn_link_json.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				btn_link_json.setText(linkJsonItem.text);
				btn_link_json.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(NewActiveDetailActivity.this,
								RecDetailActivity.class);
						i.putExtra("url", linkJsonItem.link);
						i.putExtra("image", ad.creator.ava80);
						i.putExtra("name", ad.title);
						i.putExtra("title", linkJsonItem.text);
						i.putExtra("isShare", linkJsonItem.share);
						startActivity(i);
					}
				});
				ll_link_json.addView(btn_link_json);
			}
		}
	}

	/**
	 * Sets the list height to the sum of each row's measured height plus one divider between each
	 * pair of rows. Example: three rows of 100 px with 2 px dividers give 304 px. A null adapter
	 * leaves the height unchanged.
	 */
	private void setListViewHeight(ListView lv) {
		ListAdapter la = lv.getAdapter();
		if (la != null) {
			int h = 0;
			int cnt = la.getCount();
			for (int i = 0; i < cnt; i++) {
				View item = la.getView(i, null, lv);
				// measure(0, 0) passes UNSPECIFIED specs, so each freshly built row reports its
				// natural size.
				item.measure(0, 0);
				h += item.getMeasuredHeight();
			}
			ViewGroup.LayoutParams lp = lv.getLayoutParams();
			lp.height = h + lv.getDividerHeight() * (cnt - 1);
			lv.setLayoutParams(lp);
		}
	}

	/**
	 * Only logs the outcome of a share; the user gets no toast for success, failure or cancel.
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

	/**
	 * Only RESULT_OK replies are handled; cancelled pickers and scans do nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case INTENT_INVITE_FRIEND:
				// strIds is sent unchanged as the ids parameter of invite_activity for the intent
				// id.
				final String strIds = data.getStringExtra("strIds");
				new Thread() {
					public void run() {
						Message msg = new Message();
						String[] name = new String[] { "method", "sessionId",
								"activityId", "ids" };
						String[] value = new String[] { "invite_activity",
								myApp.loginResult.sessionId,
								String.format("%d", active_id), strIds };
						InvokeResult<InvokeResultSimple> result = new InvokeParam<InvokeResultSimple>(
								name, value, NewActiveDetailActivity.this)
								.Invoke(InvokeResultSimple.class.getName());
						msg.what = result.code;
						if (msg.what != 0) {
							msg.obj = result.message;
						} else {
							msg.obj = result.message;
						}
						handler_invite_activity.sendMessage(msg);
					}
				}.start();
				break;
			case INTENT_EWM:
				String ewm = data.getStringExtra("ewm");
				processEwm(ewm);
				break;
			}
		}
	}

	/**
	 * Reads toId and type from the scanned JSON. Type 0 opens the profile of toId, and type 1
	 * opens ScanSignActivity for this activity. Other or missing types do nothing, and malformed
	 * JSON is only logged. Type 0 without toId opens profile -1.
	 */
	private void processEwm(String ewm) {
		int toId = -1;
		int type = -1;
		try {
			JSONObject jo = new JSONObject(ewm);
			if (jo.has("toId"))
				toId = jo.getInt("toId");
			if (jo.has("type"))
				type = jo.getInt("type");
			if (type == 0) {
				Intent i = new Intent(this, GRZLActivity.class);
				i.putExtra("userid", Integer.toString(toId));
				startActivity(i);
			} else if (type == 1) {
				Intent i = new Intent(this, ScanSignActivity.class);
				i.putExtra("active_id", active_id);
				startActivity(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a five-wheel picker for year, month, day, hour and five-minute steps. It starts from
	 * the button's text if any and from the current time otherwise. Confirming writes yyyy-MM-dd
	 * HH:mm back to the button, unless that time has already passed.
	 */
	private void showDateTimePicker(final TextView btn_time) {
		int YEAR = 0, MONTH = 0, DAY_OF_MONTH = 0, HOUR = 0, MINUTE = 0;
		// Non-empty text must be in the yyyy-MM-dd HH:mm form that the confirm button writes,
		// because it is split on the dash, the space and the colon.
		if(btn_time.getText() != null && btn_time.getText().length() > 0){
			String[] data= btn_time.getText().toString().split("-");
			if(data!=null&&data.length>0){
				YEAR = Integer.parseInt(data[0]);
				// The month is kept zero-based to match both the month wheel index and
				// Calendar.MONTH.
				MONTH = Integer.parseInt(data[1])-1;
				String[] mString = data[2].split(" ");
				DAY_OF_MONTH = Integer.parseInt(mString[0]);
				String[] dataString = mString[1].split(":");
				HOUR = Integer.parseInt(dataString[0]);
				MINUTE =Integer.parseInt(dataString[1]);
			}
		}else{
			Calendar calendar = Calendar.getInstance();
			YEAR = calendar.get(Calendar.YEAR);
			MONTH = calendar.get(Calendar.MONTH);
			DAY_OF_MONTH = calendar.get(Calendar.DATE);
			HOUR = calendar.get(Calendar.HOUR_OF_DAY);
			MINUTE = calendar.get(Calendar.MINUTE);
		}
		// These month numbers are strings, matched against the one-based month. Listed months get
		// 31 or 30 days; February, the only month not listed, gets 29 or 28.
		final String months_big[] = { "1", "3", "5", "7", "8", "10", "12" };
		final String months_little[] = { "4", "6", "9", "11" };
		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		dialog = new Dialog(this);
		dialog.setTitle("请选择日期与时间");
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.time_layout, null);
		// 年
		final WheelView wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
		wv_year.setCyclic(true);// 可循环滚动
		wv_year.setLabel("年");// 添加文字
		// The wheel index is the year minus START_YEAR.
		wv_year.setCurrentItem(YEAR - START_YEAR);// 初始化时显示的数据
		// 月
		final WheelView wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");

		wv_month.setCurrentItem(MONTH);
		// 日
		final WheelView wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);
		// Leap rule: the year is divisible by 4 but not by 100, or divisible by 400. END_YEAR is a
		// century year that is not divisible by 400, so its February gets 28 days.
		if (list_big.contains(String.valueOf((MONTH + 1)))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(MONTH + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 闰年
			if ((YEAR % 4 == 0 && YEAR % 100 != 0) || YEAR % 400 == 0) {
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));

			} else {
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
			}

		}
		wv_day.setLabel("日");
		// The day wheel is zero-based, so day 15 is index 14.
		wv_day.setCurrentItem(DAY_OF_MONTH - 1);

		// 时
		final WheelView wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
		wv_hours.setCyclic(true);
		wv_hours.setCurrentItem(HOUR);

		final WheelView wv_mins = (WheelView) view.findViewById(R.id.mins);
		wv_mins.setAdapter(new MinuteWheelAdapter());
		wv_mins.setCyclic(true);
		// The confirm button writes the index times 5, so the start minute is truncated to a step.
		// Example: 37 gives index 7, which is written back as 35.
		wv_mins.setCurrentItem(MINUTE / 5);

		// 添加"年"监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			// A year change can only alter February's length, but the day range is rebuilt for
			// whichever month is selected.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = newValue + START_YEAR;
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem()
						+ 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little
						.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					// 闰年
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));

					} else {
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
					}

				}
			}
		};
		// 添加"月"监听
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			// The month wheel's index plus 1 is the calendar month. February's length is checked
			// against the year currently shown on the year wheel.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
							.getCurrentItem() + START_YEAR) % 100 != 0)
							|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					} else {
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}
			}
		};
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);

		int textSize = 20;
		wv_day.TEXT_SIZE = textSize;
		wv_hours.TEXT_SIZE = textSize;
		wv_mins.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;

		Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);
		// 确定
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 如果是个数,则显示为"02"的样式
				String parten = "00";
				DecimalFormat decimal = new DecimalFormat(parten);

				// Builds the same zero-padded form that the SimpleDateFormat below produces.
				// Example: month index 2 and minute index 1 become 03 and 05.
				String strText = wv_year.getCurrentItem() + START_YEAR + "-"
						+ decimal.format(wv_month.getCurrentItem() + 1) + "-"
						+ decimal.format(wv_day.getCurrentItem() + 1) + " "
						+ decimal.format(wv_hours.getCurrentItem()) + ":"
						+ decimal.format(wv_mins.getCurrentItem() * 5);
				Date dtNow = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String strNow = sdf.format(dtNow);
				// Both strings share one fixed-width form, so string order equals time order. A
				// choice within the current minute is accepted, because equal strings compare as
				// 0.
				if (strNow.compareTo(strText) > 0) {
					Toast.makeText(NewActiveDetailActivity.this,
							"选择的时间不能是已经过去的时间哦！", Toast.LENGTH_SHORT).show();
				} else {
					btn_time.setText(strText);
					dialog.dismiss();
				}

			}
		});
		// 取消
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}

		});
		// The dialog is kept in the field dialog so that the confirm and cancel listeners can
		// dismiss it.
		dialog.setContentView(view);
		dialog.show();

	}
	
	/**
	 * Link span with three outcomes. It dials tel links whose part after the first colon has
	 * exactly 11 characters, and ignores other tel links. Every other URL opens in
	 * RecDetailActivity with the creator's avatar and the title.
	 */
	private class JayceSpan extends ClickableSpan {
		private String mSpan;

		JayceSpan(String span) {
			mSpan = span;
		}

		@Override
		public void onClick(View widget) {
			Log.e("jayce", "span:" + mSpan);
			try {
				// The test matches tel anywhere in the URL. An exception while splitting, such as
				// when there is no colon, falls through to opening the URL in the app.
				if (mSpan.contains("tel")) {
					String input = mSpan.split(":")[1];
					if (input.length() == 11) {
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse(mSpan));
						startActivity(intent);
					}
					// Returns after any tel link, whether it was dialed or not.
					return;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			Intent i = new Intent(NewActiveDetailActivity.this, RecDetailActivity.class);
			i.putExtra("url", mSpan);
			i.putExtra("image", ad.creator.ava80);
			i.putExtra("name", ad.title);
			i.putExtra("title", "香蕉网页");
			startActivity(i);
		}
	}
	
	/**
	 * Tracks only the direction of a pinch. onScale stores the last factor clearly away from 1,
	 * and onScaleEnd turns it into ZOOM_IN or ZOOM_OUT in mZoomMsg for the next ACTION_UP.
	 */
	private class MyScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scale = detector.getScaleFactor();
			// Factors from 0.999999 to 1.00001 count as no change and leave mScaleFactor as it
			// was.
			if (scale >= 0.999999 && scale <= 1.00001)
				return true;
			mScaleFactor = scale;
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			detector.getScaleFactor();
			// A factor of exactly 1 leaves mZoomMsg unchanged.
			if (mScaleFactor > 1.0f) {
				mZoomMsg = ZOOM_IN;
			} else if (mScaleFactor < 1.0f) {
				mZoomMsg = ZOOM_OUT;
			}

		}
	}

	/**
	 * Applies one zoom step per message and redraws the description. The idle -1 code and any
	 * other value fall to default.
	 */
	private Handler mUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ZOOM_IN:
				zoomIn();
				tv_content.invalidate();
				break;
			case ZOOM_OUT:
				zoomOut();
				tv_content.invalidate();
				break;
			default:
				break;
			}
		}
	};
}
