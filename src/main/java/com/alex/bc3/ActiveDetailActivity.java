/*
 * Shows one activity's details, loaded by the id in the intent extras. onCreate sets up social
 * sharing and calls initView(), which wires the static views and starts getActive. A background
 * thread calls view_activity and posts the result to handler_view_activity on the main thread.
 * That handler fills the screen through initView(ActivityDetail), stores the item in ad and builds
 * the hot-user and album pagers, so most later actions only work after this first successful load.
 * The action button's text doubles as its state: initView(ActivityDetail) picks the label and
 * onBtnActiveButton dispatches on it. Each network call puts the result code in msg.what and a
 * message or result in msg.obj for a main-thread Handler.
 */
package com.alex.bc3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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
import com.alex.v2.activity.ScanSignActivity;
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
 * Also serves as the hot-user pager's page-change listener and as the shared click listener for
 * the header, the comment authors, the action button, the report link and the share popup buttons.
 */
public class ActiveDetailActivity extends BaseActivity implements OnClickListener,OnPageChangeListener
{
	/**
	 * Request code passed to XFC and matched in onActivityResult, which then sends invite_activity
	 * with the returned ids.
	 */
	public static final int INTENT_INVITE_FRIEND = 5;
	/**
	 * Request code for the QR scan started when signing in with myApp.Version 2; the scan's ewm
	 * extra is handed to processEwm.
	 */
	public static final int INTENT_EWM = 6;

	private RelativeLayout rl_comment;
	private TextView tv_title,tv_content;
	private ImageButton btn_share;
	private Button btn_active_button,btn_view_feeds;
	
	/**
	 * Stays -1 only when the extra itself is -1, because Bundle.getInt returns 0 for a missing
	 * key; initView() skips loading only for -1.
	 */
	private int active_id=-1;
	private int currentActivityId;
	private PopupWindow pop;
	/**
	 * Assigned by handler_view_activity after the first successful load and null until then; most
	 * click handlers dereference it.
	 */
	private ActivityDetail ad;

	/**
	 * Hot-user pager and its three page views; the dots array is index-aligned with these pages,
	 * as dots_albums is with the album pages.
	 */
	private ViewPager vp;
	private ViewPagerAdapter vpAdapter_albums;
	private List<View> views_albums = new ArrayList<View>();
	private ViewPagerAdapter vpAdapter;
	private List<View> views = new ArrayList<View>();
	private ImageView[] dots_albums,dots;
	private ViewPager vp_albums;
	
	/**
	 * Copied from the loaded detail; when either is zero, tv_view_map shows a toast instead of
	 * opening MapActivity.
	 */
	private double lat,lon;
	private MyApp myApp;
	private ListViewHotActiveAdapter hot_active_adapter;
	private CustomProgressDialog cpd;
	private ListView lv_hot_active;
	private Button btn_smile;
	/**
	 * Per instance, so the album auto-advance is scheduled at most once per screen.
	 */
	private boolean mp=false;

	private SharedPreferences sp;
	/**
	 * Read from bc3.ini; once the ll_active_jiaoxue overlay is tapped it is stored as true, and
	 * later loads keep the overlay hidden.
	 */
	private boolean huodong;
	private LinearLayout ll_active_jiaoxue;
	private FrontiaSocialShare mSocialShare;
	/**
	 * Share payload whose title, text, link and image are filled in handler_view_activity; a share
	 * started before that load uses it without those values.
	 */
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();
	/**
	 * Values sent by apply_activity; they are written on the main thread just before the request
	 * thread that reads them starts.
	 */
	private String strTime,strAddr;
	/**
	 * True when ad.status is 1; decides whether the 成员管理 label opens ViewSignActivity or
	 * MemberManageActivity.
	 */
	private boolean isFinish=true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_detail);
		// Same preferences file that the overlay's click handler writes to.
		sp = getSharedPreferences("bc3.ini", MODE_PRIVATE);
		// getExtras() must be non-null here, so whoever starts this screen has to supply extras.
		active_id = getIntent().getExtras().getInt("active_id");
		huodong = sp.getBoolean("huodong", false);
		myApp = (MyApp) getApplication();
		mSocialShare = Frontia.getSocialShare();
        // Client ids are registered per platform before any share call can happen; the QQ friend
        // entry also gets a display name.
        mSocialShare.setContext(this);
        mSocialShare.setClientId(FrontiaAuthorization.MediaType.SINAWEIBO.toString(), "YOUR_WEIBO_APP_ID");
        mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), myApp.WX_APP_ID_SIGN);
        mSocialShare.setClientId(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "YOUR_QQ_APP_ID");
        mSocialShare.setClientId(FrontiaAuthorization.MediaType.QZONE.toString(), "YOUR_QQ_APP_ID");
        mSocialShare.setClientName(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "香蕉(校园版)");

        mImageContent.setWXMediaObjectType(5);
        mImageContent.setQQRequestType(1);
		// Runs last, after the share client exists, because the views it wires can trigger shares.
		initView();
	}

	private void initView()
	{
		// The share popup is built first; its buttons route through onClick.
		initPop();
		// Created before getActive, which shows it immediately.
		cpd = CustomProgressDialog.createDialog(this);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("活动详情");
		RelativeLayout rl_back = (RelativeLayout)findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		btn_share = (ImageButton) findViewById(R.id.btn_share);
		ll_active_jiaoxue = (LinearLayout)findViewById(R.id.ll_active_jiaoxue);
		btn_share.setOnClickListener(this);
		btn_view_feeds = (Button)findViewById(R.id.btn_view_feeds);
		btn_view_feeds.setOnClickListener(this);
		ll_active_jiaoxue.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sp.edit().putBoolean("huodong", true).commit();
				ll_active_jiaoxue.setVisibility(View.GONE);
			}});
		rl_comment = (RelativeLayout)findViewById(R.id.rl_comment);
		// getActive starts before tv_content and the fields below are assigned. This works because
		// its result arrives through a main-thread Handler, which cannot run until this method and
		// onCreate have returned.
		if(active_id != -1)
		{
			getActive();
		}
		tv_content = (TextView)findViewById(R.id.tv_content);
		// A long press copies the whole description text and consumes the event.
		tv_content.setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View arg0)
			{
				CommonFunction.onCopy(ActiveDetailActivity.this, tv_content.getText().toString());
				return true;
			}
		});

		// Must run after btn_view_feeds is looked up above, because it sets that button's typeface
		// directly.
		initFont();
	}

	private void initFont()
	{
		// Without a custom face, every view keeps the typeface from its layout.
		if(myApp.face != null)
		{
			TextView t = (TextView)findViewById(R.id.tv_title);
			t.setTypeface(myApp.face);
			t = (TextView)findViewById(R.id.tv_nickname);
			t.setTypeface(myApp.face);
			t = (TextView)findViewById(R.id.tv_active_title);
			t.setTypeface(myApp.face);
			t = (TextView)findViewById(R.id.tv_time_desc);
			t.setTypeface(myApp.face);
			t = (TextView)findViewById(R.id.btn_smile);
			t.setTypeface(myApp.face);
			t = (TextView)findViewById(R.id.tv_time);
			t.setTypeface(myApp.face);
			t = (TextView)findViewById(R.id.tv_address);
			t.setTypeface(myApp.face);
			t = (TextView)findViewById(R.id.tv_view_map);
			t.setTypeface(myApp.face);
			t = (TextView)findViewById(R.id.mw1);
			t.setTypeface(myApp.face);
			t = (TextView)findViewById(R.id.tv_content);
			t.setTypeface(myApp.face);
			t = (TextView)findViewById(R.id.tv_2);
			t.setTypeface(myApp.face);
			t = (TextView)findViewById(R.id.tv_3);
			t.setTypeface(myApp.face);
			t = (TextView)findViewById(R.id.tv_4);
			t.setTypeface(myApp.face);
			t = (TextView)findViewById(R.id.tv_nickname1);
			t.setTypeface(myApp.face);
			t = (TextView)findViewById(R.id.tv_time1);
			t.setTypeface(myApp.face);
			t = (TextView)findViewById(R.id.tv_comment1);
			t.setTypeface(myApp.face);
			t = (TextView)findViewById(R.id.tv_nickname2);
			t.setTypeface(myApp.face);
			t = (TextView)findViewById(R.id.tv_time2);
			t.setTypeface(myApp.face);
			t = (TextView)findViewById(R.id.tv_comment2);
			t.setTypeface(myApp.face);
			t = (TextView)findViewById(R.id.btn_view_more);
			t.setTypeface(myApp.face);
			t = (TextView)findViewById(R.id.tv_jubao);
			t.setTypeface(myApp.face);
			t = (TextView)findViewById(R.id.btn_active_button);
			t.setTypeface(myApp.face);
			btn_view_feeds.setTypeface(myApp.face);
		}
	}

	/**
	 * Starts the album timer only on the first call for this screen. See mp.
	 */
	private void init_mp()
	{
		if(!mp)
		{
			handler_mp.postDelayed(runnable_mp, 2800);
			mp = true;
		}
	}
	
	/**
	 * Current page for runnable_mp; kept apart from currentIndex_albums, which tracks the
	 * highlighted dot.
	 */
	private int index = 0;
	/**
	 * Advances the album pager every 2800 ms and wraps to 0 after the last page. With 3 albums the
	 * pages go 1, 2, 0, 1. The timer keeps rescheduling itself only while albums exist, the
	 * pager is built and the screen is not finishing.
	 */
	Runnable runnable_mp = new Runnable()
	{

		@Override
		public void run()
		{
			// Checked on every tick, so a null ad or an empty album list ends the cycle without
			// rescheduling.
			if(ad != null && ad.albums.size() > 0)
			{
				index ++;
				if(index >= ad.albums.size())
				{
					index = 0;
				}
				
				if(vp_albums != null && !isFinishing())
				{
					vp_albums.setCurrentItem(index);
					handler_mp.postDelayed(runnable_mp, 2800);
				}
			}
		}
	};
	Handler handler_mp = new Handler();
	/**
	 * Builds one RemoteImageView per album that shows bg_default until the original URL loads.
	 * Tapping any page opens ViewMultiImageActivity with all the URLs and that page's index.
	 * Requires ad to be set.
	 */
	protected void initViewPages_albums()
	{
		int pc = ad.albums.size();
		// The URLs are collected first so that every page's click handler can pass the full list.
		final List<String> urls = new ArrayList<String>() ;
		for(int i=0;i<pc;i++)
		{
			urls.add(ad.albums.get(i).original);
		}
		// Cleared so that a repeated load replaces the pages instead of appending to the old ones.
		views_albums.clear();
		for(int i=0;i<pc;i++)
		{
			RemoteImageView iv = new RemoteImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setImageResource(R.drawable.bg_default);
			iv.setImageUrl(urls.get(i));
			// A copy made per iteration, so each listener sends its own page index rather than the
			// loop's final value.
			final int index = i;
			iv.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(ActiveDetailActivity.this, ViewMultiImageActivity.class);
					i.putExtra("albums", (String[])urls.toArray(new String[urls.size()]));
					i.putExtra("index", index);
					startActivity(i);
				}
			});
			views_albums.add(iv);
		}

		vp_albums = (ViewPager)findViewById(R.id.viewpager_albums);
		vpAdapter_albums = new ViewPagerAdapter(views_albums);
		vp_albums.setAdapter(vpAdapter_albums);
		vp_albums.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageSelected(int arg0)
			{
				setCurDot_albums(arg0);
			}
		});
		
		// Called even when there are no albums; the runnable then stops on its first tick.
		init_mp();

		// Dots are built only for a non-empty list, because InitDots_albums marks dot 0 as
		// current.
		if (pc > 0)
		{
			InitDots_albums();
		}
	}
	
	private int currentIndex_albums;
	/**
	 * The current page's dot is disabled and the previous one re-enabled; moving from page 0 to
	 * page 2 disables dot 2 and enables dot 0.
	 */
	private void setCurDot_albums(int positon)
	{
		if (positon < 0 || positon > ad.albums.size() || currentIndex_albums == positon)
		{
			return;
		}

		dots_albums[positon].setEnabled(false);
		dots_albums[currentIndex_albums].setEnabled(true);

		currentIndex_albums = positon;
	}

	/**
	 * Creates the album dots at run time, one per album, each tagged with its index, and adds them
	 * to ll_albums.
	 */
	private void InitDots_albums()
	{
		LinearLayout ll_albums = (LinearLayout) findViewById(R.id.ll_albums);
		dots_albums = new ImageView[ad.albums.size()];

		// Create the Dots && init Dot array
		for (int i = 0; i < ad.albums.size(); i++)
		{
			ImageView dot = new ImageView(this);
			dot.setBackgroundResource(R.drawable.dot2);
			ll_albums.addView(dot);

			dots_albums[i] = (ImageView) ll_albums.getChildAt(i);
			dots_albums[i].setEnabled(true);
			dots_albums[i].setOnClickListener(this);
			dots_albums[i].setTag(i);
		}

		currentIndex_albums = 0;
		dots_albums[currentIndex_albums].setEnabled(false);
		
		// A single picture needs no page indicator, so the dot bar is hidden only when there is
		// exactly one album.
		if(ad.albums.size()==1)
		{
			ll_albums.setVisibility(View.GONE);
		}
		else{
			ll_albums.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Splits ad.hotUsers into three fixed pages of eight grid slots. Slots without a user keep a
	 * blank HotUser, and users after the 24th are not shown. With 11 users, page one gets users
	 * 0–7, page two gets users 8–10 in its first three slots, and page three stays blank.
	 */
	private void initViewPages()
	{
		// Fill the hot user pages, 8 users per page
		List<HotUser> list1 = new ArrayList<HotUser>();
		for (int i = 0; i < 8; i++)
		{
			list1.add(new HotUser());
		}
		List<HotUser> list2 = new ArrayList<HotUser>();
		for (int i = 0; i < 8; i++)
		{
			list2.add(new HotUser());
		}
		List<HotUser> list3 = new ArrayList<HotUser>();
		for (int i = 0; i < 8; i++)
		{
			list3.add(new HotUser());
		}

		// Each branch copies id, avatar and nickname into as many pages as pc needs; the last
		// branch stops at 24 users.
		int pc = ad.hotUsers.size();
		if (pc <= 8)
		{
			for (int i = 0; i < pc; i++)
			{
				HotUser vui = ad.hotUsers.get(i);
				list1.get(i).id = vui.id;
				list1.get(i).ava80 = vui.ava80;
				list1.get(i).nickname = vui.nickname;
			}
		} else if (pc <= 16)
		{
			for (int i = 0; i < 8; i++)
			{
				HotUser vui = ad.hotUsers.get(i);
				list1.get(i).id = vui.id;
				list1.get(i).ava80 = vui.ava80;
				list1.get(i).nickname = vui.nickname;
			}
			for (int i = 8; i < pc; i++)
			{
				HotUser vui = ad.hotUsers.get(i);
				list2.get(i - 8).id = vui.id;
				list2.get(i - 8).ava80 = vui.ava80;
				list2.get(i - 8).nickname = vui.nickname;
			}
		} else if (pc <= 24)
		{
			for (int i = 0; i < 8; i++)
			{
				HotUser vui = ad.hotUsers.get(i);
				list1.get(i).id = vui.id;
				list1.get(i).ava80 = vui.ava80;
				list1.get(i).nickname = vui.nickname;
			}
			for (int i = 8; i < 16; i++)
			{
				HotUser vui = ad.hotUsers.get(i);
				list2.get(i - 8).id = vui.id;
				list2.get(i - 8).ava80 = vui.ava80;
				list2.get(i - 8).nickname = vui.nickname;
			}
			for (int i = 16; i < pc; i++)
			{
				HotUser vui = ad.hotUsers.get(i);
				list3.get(i - 16).id = vui.id;
				list3.get(i - 16).ava80 = vui.ava80;
				list3.get(i - 16).nickname = vui.nickname;
			}

		} else
		{
			for (int i = 0; i < 8; i++)
			{
				HotUser vui = ad.hotUsers.get(i);
				list1.get(i).id = vui.id;
				list1.get(i).ava80 = vui.ava80;
				list1.get(i).nickname = vui.nickname;
			}
			for (int i = 8; i < 16; i++)
			{
				HotUser vui = ad.hotUsers.get(i);
				list2.get(i - 8).id = vui.id;
				list2.get(i - 8).ava80 = vui.ava80;
				list2.get(i - 8).nickname = vui.nickname;
			}
			for (int i = 16; i < 24; i++)
			{
				HotUser vui = ad.hotUsers.get(i);
				list3.get(i - 16).id = vui.id;
				list3.get(i - 16).ava80 = vui.ava80;
				list3.get(i - 16).nickname = vui.nickname;
			}
		}

		// init Views to the viewpager
		HotUserGridViewAdapter adapter1 = new HotUserGridViewAdapter(this, list1);
		HotUserGridViewAdapter adapter2 = new HotUserGridViewAdapter(this, list2);
		HotUserGridViewAdapter adapter3 = new HotUserGridViewAdapter(this, list3);

		LayoutInflater li = LayoutInflater.from(this);
		GridView gv1 = (GridView) li.inflate(R.layout.grid_hotuser, null);
		GridView gv2 = (GridView) li.inflate(R.layout.grid_hotuser, null);
		GridView gv3 = (GridView) li.inflate(R.layout.grid_hotuser, null);
		gv1.setAdapter(adapter1);
		gv2.setAdapter(adapter2);
		gv3.setAdapter(adapter3);
		// All four branches add the same three grids, so this pager always has three pages.
		views.clear();
		if (pc <= 8)
		{
			views.add(gv1);
			views.add(gv2);
			views.add(gv3);
		} else if (pc <= 16)
		{
			views.add(gv1);
			views.add(gv2);
			views.add(gv3);
		} else if (pc <= 24)
		{
			views.add(gv1);
			views.add(gv2);
			views.add(gv3);
		} else
		{
			views.add(gv1);
			views.add(gv2);
			views.add(gv3);
		}

		vp = (ViewPager)findViewById(R.id.viewpager);
		vpAdapter = new ViewPagerAdapter(views);
		vp.setAdapter(vpAdapter);
		// The activity itself receives page changes and forwards them to setCurDot.
		vp.setOnPageChangeListener(this);

		InitDots();
	}

	/**
	 * Unlike the album dots, these three dots are existing children of ll from the layout, so ll
	 * must hold at least three ImageView children.
	 */
	private void InitDots()
	{
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		dots = new ImageView[3];

		for (int i = 0; i < 3; i++)
		{
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);
			dots[i].setOnClickListener(this);
			dots[i].setTag(i);
		}

		currentIndex = 0;
		dots[currentIndex].setEnabled(false);
	}
	private int currentIndex;

	/**
	 * Same rule as setCurDot_albums (disable the current dot, re-enable the previous one), applied
	 * to the three hot-user pages.
	 */
	private void setCurDot(int positon)
	{
		if (positon < 0 || positon > 3 || currentIndex == positon)
		{
			return;
		}

		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = positon;
	}

	/**
	 * Builds the share-menu popup with weibo, weixin and pyq buttons. The background drawable,
	 * together with setOutsideTouchable, lets a touch outside the popup dismiss it.
	 */
	private void initPop()
	{
		// 加载popupWindow的布局文件
		View contentView = LayoutInflater.from(this).inflate(R.layout.share_menu, null);
		pop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setAnimationStyle(R.style.popwin_anim_style);

		ImageButton btn_weibo = (ImageButton) contentView.findViewById(R.id.btn_weibo);
		btn_weibo.setOnClickListener(this);

		ImageButton btn_weixin = (ImageButton) contentView.findViewById(R.id.btn_weixin);
		btn_weixin.setOnClickListener(this);

		ImageButton btn_pyq = (ImageButton) contentView.findViewById(R.id.btn_pyq);
		btn_pyq.setOnClickListener(this);
	}

	/**
	 * Shows the progress dialog and requests view_activity for active_id with the session id off
	 * the main thread. On code 0 the whole result goes in msg.obj, otherwise only its message
	 * string, matching the two casts in handler_view_activity.
	 */
	private void getActive()
	{
		cpd.show();
		Thread t_send = new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				String method = "view_activity";
				String[] name = new String[] { "method", "sessionId", "id" };
				String[] value = new String[] { method, myApp.loginResult.sessionId, String.format("%d", active_id) };
				InvokeParam<ActivityDetail> ip = new InvokeParam<ActivityDetail>(name, value, ActiveDetailActivity.this);
				InvokeResultBasic<ActivityDetail> result = ip.InvokeBasic(ActivityDetail.class.getName());
				msg.what = result.code;
				if (msg.what != 0)
				{
					msg.obj = result.message;
				} else
				{
					msg.obj = result;
				}
				handler_view_activity.sendMessage(msg);
			}
		};
		t_send.start();
	}
	
	/**
	 * Sends the same request as getActive but without the progress dialog; the result goes through
	 * the same handler, which rebuilds the screen.
	 */
	public void refreshActive()
	{
		Thread t_send = new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				String method = "view_activity";
				String[] name = new String[] { "method", "sessionId", "id" };
				String[] value = new String[] { method, myApp.loginResult.sessionId, String.format("%d", active_id) };
				InvokeParam<ActivityDetail> ip = new InvokeParam<ActivityDetail>(name, value, ActiveDetailActivity.this);
				InvokeResultBasic<ActivityDetail> result = ip.InvokeBasic(ActivityDetail.class.getName());
				msg.what = result.code;
				if (msg.what != 0)
				{
					msg.obj = result.message;
				} else
				{
					msg.obj = result;
				}
				handler_view_activity.sendMessage(msg);
			}
		};
		t_send.start();
	}

	@Override
	public void onClick(View src)
	{
		switch (src.getId())
		{
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.btn_share:
			onBtnShare(src);
			break;
		case R.id.iv_photo:
		case R.id.tv_nickname:
			onUser0();
			break;
		case R.id.tv_view_map:
			// A zero in either coordinate is treated as "no location set".
			if (lat != 0 && lon != 0)
			{
				Intent i = new Intent(this, MapActivity.class);
				i.putExtra("lat", lat);
				i.putExtra("lon", lon);
				i.putExtra("view", true);
				startActivity(i);
			} else
			{
				Toast.makeText(this, "本次活动没有在地图中指定", Toast.LENGTH_SHORT).show();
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
		case R.id.btn_weixin:
		// The WeChat and moments buttons both send the same WeChat share.
		case R.id.btn_pyq:
			obShareWeixin();
			break;
		case R.id.btn_qq:
			obShareQQ();
			break;
		case R.id.btn_weibo:
			obShareWeibo();
			break;
		default:
			break;
		}
	}

	private void onBtnViewFeeds()
	{
		Intent i = new Intent(ActiveDetailActivity.this, ViewFeedsActivity.class);
		i.putExtra("active_id", active_id);
		startActivity(i);
	}

	/**
	 * Opens the creator's profile, with userid passed as a decimal string.
	 */
	private void onUser0()
	{
		Intent i = new Intent(this, GRZLActivity.class);
		i.putExtra("userid", Integer.toString(ad.creator.id));
		startActivity(i);
	}

	/**
	 * Comment indexes 0 and 1 exist here, because initView(ActivityDetail) registers these
	 * listeners only on the comment rows it fills.
	 */
	private void onUser1()
	{
		Intent i = new Intent(this, GRZLActivity.class);
		i.putExtra("userid", Integer.toString(ad.comments.items.get(0).authorUser.id));
		startActivity(i);
	}
	private void onUser2()
	{
		Intent i = new Intent(this, GRZLActivity.class);
		i.putExtra("userid", Integer.toString(ad.comments.items.get(1).authorUser.id));
		startActivity(i);
	}

	/**
	 * Shows a report dialog. Confirming dismisses it and posts feedback with type 2, the activity
	 * id as targetId and the fixed content "activity", and handler_feedback then shows the server
	 * message whatever the code.
	 */
	private void onTvJuBao()
	{
		final AlertDialog dlg_jubao = new AlertDialog.Builder(this).create();
		dlg_jubao.setCanceledOnTouchOutside(true);
		dlg_jubao.show();
		Window win = dlg_jubao.getWindow();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets inputs in the custom content view bring up the soft
		// keyboard.
		win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		win.setContentView(R.layout.dialog_jubao);

		ImageButton btn_close = (ImageButton) win.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dlg_jubao.dismiss();
			}
		});

		Button btn_ok = (Button) win.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dlg_jubao.dismiss();
				Thread t_send = new Thread()
				{
					public void run()
					{
						Message msg = new Message();
						String method = "feedback";
						String[] name = new String[] { "method", "sessionId", "type", "targetId", "content" };
						String[] value = new String[] { method, myApp.loginResult.sessionId, "2", Integer.toString(ad.id), "activity" };
						InvokeParam<InvokeResultSimple> ip = new InvokeParam<InvokeResultSimple>(name, value, ActiveDetailActivity.this);
						InvokeResult<InvokeResultSimple> result = ip.Invoke(InvokeResultSimple.class.getName());
						msg.what = result.code;
						if (msg.what != 0)
						{
							msg.obj = result.message;
						} else
						{
							msg.obj = result.message;
						}
						handler_feedback.sendMessage(msg);
					}
				};
				t_send.start();
			}
		});
	}

	/**
	 * Opens the full comment list, with type 1 and this activity's id passed as strings.
	 */
	private void onBtnViewMore()
	{
		Intent i = new Intent(this, PLActivity.class);
		i.putExtra("type", "1");
		i.putExtra("targetId", Integer.toString(active_id));
		startActivity(i);
	}

	/**
	 * Each share method sends the content prepared in handler_view_activity to one platform, with
	 * a ShareListener that only logs.
	 */
	private void obShareWeibo()
	{
		mSocialShare.share(mImageContent, FrontiaAuthorization.MediaType.SINAWEIBO.toString(), new ShareListener());
	}

	private void obShareWeixin()
	{
		mSocialShare.share(mImageContent, FrontiaAuthorization.MediaType.WEIXIN.toString(), new ShareListener());
	}

	private void obShareQQ()
	{
		mSocialShare.share(mImageContent, FrontiaAuthorization.MediaType.QQFRIEND.toString(), new ShareListener());
	}

	/**
	 * Dispatches on the label set by initView(ActivityDetail) or by earlier taps. The cancelled,
	 * applied and closed labels return early and do nothing; the remaining checks are independent
	 * substring tests.
	 */
	private void onBtnActiveButton()
	{
		String strBtnText = btn_active_button.getText().toString();
		if (strBtnText.contains("活动取消") || strBtnText.contains("已报名") || strBtnText.contains("报名结束"))
		{
			return;
		}
		if (strBtnText.contains("我要报名"))
		{
			doBaoming();
		}
		if (strBtnText.contains("查看签到"))
		{
			Intent i = new Intent(this, ViewSignActivity.class);
			i.putExtra("activityId", Integer.toString(ad.id));
			startActivity(i);
		}
		if (strBtnText.contains("成员管理"))
		{
			// A finished activity (status 1) only lets the creator view sign-ins; otherwise member
			// management also receives the time and address.
			if (isFinish)
			{
				Intent i = new Intent(this, ViewSignActivity.class);
				i.putExtra("activityId", Integer.toString(active_id));
				startActivity(i);
			} else
			{
				Intent i = new Intent(this, MemberManageActivity.class);
				i.putExtra("activityId", Integer.toString(active_id));
				i.putExtra("time", ad.time);
				i.putExtra("address", ad.address);
				startActivity(i);
			}
		}
		if (strBtnText.contains("我要签到"))
		{
			// Version 2 signs in by scanning a QR code and handles the scan in onActivityResult;
			// other versions call sign_activity directly and handler_sign_activity updates the
			// label.
			if(myApp.Version == 2)
			{
				Intent i = new Intent(this,CaptureActivity.class);
				startActivityForResult(i, INTENT_EWM);			
			}
			else{
				cpd.show();
				Thread t_send = new Thread()
				{
					public void run()
					{
						Message msg = new Message();
						String method = "sign_activity";
						String[] name = new String[] { "method", "sessionId", "id" };
						String[] value = new String[] { method, myApp.loginResult.sessionId, String.format("%d", active_id) };
						InvokeParam<InvokeResultString> ip = new InvokeParam<InvokeResultString>(name, value, ActiveDetailActivity.this);
						InvokeResult<InvokeResultString> result = ip.Invoke(InvokeResultString.class.getName());
						msg.what = result.code;
						if (msg.what != 0)
						{
							msg.obj = result.message;
						} else
						{
							msg.obj = result;
						}
						handler_sign_activity.sendMessage(msg);
					}
				};
				t_send.start();
			}
		}
	}

	/**
	 * Shows the sign-up dialog, whose layout depends on which of ad.timeVisibility and
	 * ad.addressVisibility are true. For each false flag the user supplies the value: a time
	 * picked with showDateTimePicker, or an address typed into et_address.
	 */
	private void doBaoming()
	{
		final AlertDialog dlg_baoming = new AlertDialog.Builder(this).create();
		dlg_baoming.setCanceledOnTouchOutside(true);
		dlg_baoming.show();
		final Window win_baoming = dlg_baoming.getWindow();
		win_baoming.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		if (!ad.timeVisibility && !ad.addressVisibility)
		{
			win_baoming.setContentView(R.layout.dialog_addr_time_no_time_no_addr);
			if(myApp.face!=null){
				((TextView)win_baoming.findViewById(R.id.tv_title)).setTypeface(myApp.face);
				((TextView)win_baoming.findViewById(R.id.tv_msg)).setTypeface(myApp.face);
				((TextView)win_baoming.findViewById(R.id.btn_time)).setTypeface(myApp.face);
				((TextView)win_baoming.findViewById(R.id.et_address)).setTypeface(myApp.face);
				((TextView)win_baoming.findViewById(R.id.btn_ok)).setTypeface(myApp.face);
			}
			// While btn_time has no text the picker opens at the current time; after a pick it
			// holds yyyy-MM-dd HH:mm text, which the picker parses back when it reopens.
			final Button btn_time = (Button) win_baoming.findViewById(R.id.btn_time);
			btn_time.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					showDateTimePicker(btn_time);
				}
			});

		} else if (!ad.timeVisibility && ad.addressVisibility)
		{
			win_baoming.setContentView(R.layout.dialog_addr_time_no_time);
			if(myApp.face!=null){
				((TextView)win_baoming.findViewById(R.id.tv_title)).setTypeface(myApp.face);
				((TextView)win_baoming.findViewById(R.id.tv_msg)).setTypeface(myApp.face);
				((TextView)win_baoming.findViewById(R.id.btn_time)).setTypeface(myApp.face);
				((TextView)win_baoming.findViewById(R.id.tv_address)).setTypeface(myApp.face);
				((TextView)win_baoming.findViewById(R.id.btn_ok)).setTypeface(myApp.face);
			}
			final Button btn_time = (Button) win_baoming.findViewById(R.id.btn_time);
			btn_time.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					showDateTimePicker(btn_time);
				}
			});
			
			TextView tv_address = (TextView) win_baoming.findViewById(R.id.tv_address);
			tv_address.setText(ad.address);
		} else if (ad.timeVisibility && !ad.addressVisibility)
		{
			win_baoming.setContentView(R.layout.dialog_addr_time_no_addr);
			if(myApp.face!=null){
				((TextView)win_baoming.findViewById(R.id.tv_title)).setTypeface(myApp.face);
				((TextView)win_baoming.findViewById(R.id.tv_msg)).setTypeface(myApp.face);
				((TextView)win_baoming.findViewById(R.id.tv_time)).setTypeface(myApp.face);
				((TextView)win_baoming.findViewById(R.id.et_address)).setTypeface(myApp.face);
				((TextView)win_baoming.findViewById(R.id.btn_ok)).setTypeface(myApp.face);
			}
			TextView tv_time = (TextView) win_baoming.findViewById(R.id.tv_time);
			tv_time.setText(TimeHelper.GetTimeDescYM(ad.time));
		} else if (ad.timeVisibility && ad.addressVisibility)
		{
			win_baoming.setContentView(R.layout.dialog_addr_time_yes);
			if(myApp.face!=null){
				((TextView)win_baoming.findViewById(R.id.tv_title)).setTypeface(myApp.face);
				((TextView)win_baoming.findViewById(R.id.tv_time)).setTypeface(myApp.face);
				((TextView)win_baoming.findViewById(R.id.tv_address)).setTypeface(myApp.face);
				((TextView)win_baoming.findViewById(R.id.btn_ok)).setTypeface(myApp.face);
			}
			TextView tv_time = (TextView) win_baoming.findViewById(R.id.tv_time);
			tv_time.setText(TimeHelper.GetTimeDescYM(ad.time));

			TextView tv_address = (TextView) win_baoming.findViewById(R.id.tv_address);
			tv_address.setText(ad.address);
		}
		ImageButton btn_close = (ImageButton) win_baoming.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dlg_baoming.dismiss();
			}
		});

		Button btn_ok = (Button) win_baoming.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Visible values come from ad; hidden ones are read from the dialog widgets and
				// sent exactly as they stand.
				strTime = ad.time;
				strAddr = ad.address;
				if (!ad.timeVisibility)
				{
					strTime = ((Button) win_baoming.findViewById(R.id.btn_time)).getText().toString();
				}
				if (!ad.addressVisibility)
				{
					strAddr = ((EditText) win_baoming.findViewById(R.id.et_address)).getText().toString();
				}

				Thread t_send = new Thread()
				{
					public void run()
					{
						Message msg = new Message();
						String method = "apply_activity";
						String[] name = new String[] { "method", "sessionId", "apply.activity.id", "apply.time", "apply.address" };
						String[] value = new String[] { method, myApp.loginResult.sessionId, String.format("%d", ad.id), strTime, strAddr };
						InvokeParam<InvokeResultString> ip = new InvokeParam<InvokeResultString>(name, value, ActiveDetailActivity.this);
						InvokeResult<InvokeResultString> result = ip.Invoke(InvokeResultString.class.getName());
						msg.what = result.code;
						if (msg.what != 0)
						{
							msg.obj = result.message;
						} else
						{
							msg.obj = "报名成功，香蕉人气+1";
						}
						handler_apply_activity.sendMessage(msg);
					}
				};
				t_send.start();
				dlg_baoming.dismiss();
				// The label changes as soon as the request starts, before handler_apply_activity
				// reports success or failure.
				btn_active_button.setText("我要签到");
			}
		});
	}

	/**
	 * Opens Frontia's own share menu over the decor view; the popup built in initPop is separate
	 * from it.
	 */
	private void onBtnShare(View v)
	{
		mSocialShare.show(getWindow().getDecorView(), mImageContent, FrontiaSocialShare.FrontiaTheme.LIGHT, new ShareListener());
	}

	/**
	 * Runs on the main thread: it dismisses the progress dialog, then on code 0 fills the screen
	 * and the share content, and otherwise shows the server message in a toast.
	 */
	private Handler handler_view_activity = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (cpd.isShowing())
			{
				cpd.dismiss();
			}
			switch (msg.what)
			{
			case 0:
				InvokeResultBasic<ActivityDetail> result = (InvokeResultBasic<ActivityDetail>) msg.obj;
				// Runs with the new detail as a parameter before the field ad is assigned.
				// Listeners created inside it read the field only when clicked, and by then the
				// field is set.
				initView(result.item);
				ad = result.item;
				// The id is overwritten with the requested one, so later requests and the share
				// link use active_id.
				ad.id=active_id;
				// Both pager builders read the field ad, so they must come after the assignment.
				initViewPages();
				initViewPages_albums();
				
				// bDebug selects the debug or release host for both the share link and the
				// sharer's avatar; the link takes the form prefix + link/share.do?id= + id.
				if(myApp.bDebug)
				{
					mImageContent.setTitle(ad.title);
					mImageContent.setContent(myApp.loginResult.nickname+"(香蕉ID "+myApp.loginResult.ucode+")邀请你参加活动");
					mImageContent.setLinkUrl(myApp.URL_PRE_DEBUG + "link/share.do?id=" + ad.id);
					 mImageContent.setImageUri(Uri.parse(myApp.URL_PRE_DEBUG_IMG+myApp.loginResult.ava80));
				}
				else{
					mImageContent.setTitle(ad.title);
					mImageContent.setContent(myApp.loginResult.nickname+"(香蕉ID "+myApp.loginResult.ucode+")邀请你参加活动");
					mImageContent.setLinkUrl(myApp.URL_PRE_RELEASE + "link/share.do?id=" + ad.id);
					 mImageContent.setImageUri(Uri.parse(myApp.URL_PRE_RELEASE_IMG+myApp.loginResult.ava80));
				}
				break;
			default:
				Toast.makeText(ActiveDetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Fills every detail view from the loaded item; the parameter shadows the field ad. Ends by
	 * choosing the action button's label from the activity's status, its creator, and the user's
	 * application and sign state.
	 */
	protected void initView(ActivityDetail ad)
	{
		// The creator sees feedsAllNum and everyone else sees feedsNum; a count of 0 hides the
		// button, and a count of 5 shows 点击查看5条动态.
		if(ad.creator.id==myApp.loginResult.id)
		{
			if(ad.feedsAllNum==0)
			{
				btn_view_feeds.setVisibility(View.GONE);
			}
			else{
				btn_view_feeds.setVisibility(View.VISIBLE);
				btn_view_feeds.setText("点击查看"+ad.feedsAllNum+"条动态");
			}
		}
		else{
			if(ad.feedsNum==0)
			{
				btn_view_feeds.setVisibility(View.GONE);
			}
			else{
				btn_view_feeds.setVisibility(View.VISIBLE);
				btn_view_feeds.setText("点击查看"+ad.feedsNum+"条动态");
			}
		}
		lat = ad.lat;
		lon = ad.lon;

		// With no comments the section is hidden; one comment fills only the first row and hides
		// the second; two or more fill both rows from items 0 and 1.
		if (ad.comments.items.size() == 0)
		{
			rl_comment.setVisibility(View.GONE);
		} else
		{
			rl_comment.setVisibility(View.VISIBLE);
			RelativeLayout rl_comment1 = (RelativeLayout) findViewById(R.id.rl_comment1);
			RelativeLayout rl_comment2 = (RelativeLayout) findViewById(R.id.rl_comment2);
			if (ad.comments.items.size() == 1)
			{
				rl_comment2.setVisibility(View.GONE);
				Comment c0 = ad.comments.items.get(0);
				((RemoteImageView) findViewById(R.id.iv_photo1)).setImageUrl(c0.authorUser.ava80);
				((RemoteImageView) findViewById(R.id.iv_photo1)).setOnClickListener(this);
				((TextView) findViewById(R.id.tv_nickname1)).setText(c0.authorUser.nickname);
				((TextView) findViewById(R.id.tv_nickname1)).setOnClickListener(this);
				((TextView) findViewById(R.id.tv_comment1)).setText(c0.content);
				((TextView) findViewById(R.id.tv_time1)).setText(TimeHelper.GetTimeDesc(c0.createdTime));
			} else
			{
				rl_comment1.setVisibility(View.VISIBLE);
				rl_comment2.setVisibility(View.VISIBLE);
				Comment c0 = ad.comments.items.get(0);
				((RemoteImageView) findViewById(R.id.iv_photo1)).setImageUrl(c0.authorUser.ava80);
				((RemoteImageView) findViewById(R.id.iv_photo1)).setOnClickListener(this);
				((TextView) findViewById(R.id.tv_nickname1)).setText(c0.authorUser.nickname);
				((TextView) findViewById(R.id.tv_nickname1)).setOnClickListener(this);
				((TextView) findViewById(R.id.tv_comment1)).setText(c0.content);
				((TextView) findViewById(R.id.tv_time1)).setText(TimeHelper.GetTimeDesc(c0.createdTime));
				Comment c1 = ad.comments.items.get(1);
				((RemoteImageView) findViewById(R.id.iv_photo2)).setImageUrl(c1.authorUser.ava80);
				((RemoteImageView) findViewById(R.id.iv_photo2)).setOnClickListener(this);
				((TextView) findViewById(R.id.tv_nickname2)).setText(c1.authorUser.nickname);
				((TextView) findViewById(R.id.tv_nickname2)).setOnClickListener(this);
				((TextView) findViewById(R.id.tv_comment2)).setText(c1.content);
				((TextView) findViewById(R.id.tv_time2)).setText(TimeHelper.GetTimeDesc(c1.createdTime));

			}
		}
		// The height is fixed after the adapter is set, so the list is sized to all of its rows
		// instead of scrolling on its own.
		lv_hot_active = (ListView) findViewById(R.id.lv_hot_active);
		hot_active_adapter = new ListViewHotActiveAdapter(this, ad.hotActivities);
		lv_hot_active.setAdapter(hot_active_adapter);

		setListViewHeight(lv_hot_active);

		Button btn_view_more = (Button) findViewById(R.id.btn_view_more);
		btn_view_more.setOnClickListener(this);
		
		RelativeLayout rl_bg = (RelativeLayout)findViewById(R.id.rl_bg);
				
		// With no albums the overlay uses huodong1 and the picture area is hidden. Otherwise the
		// overlay uses huodong2 and the album pager is sized to the screen width by four fifths of
		// it, so 1080 px wide gives 864 px high.
		if(ad.albums.size() == 0)
		{
			
			ll_active_jiaoxue.setBackgroundResource(R.drawable.huodong1);
			rl_bg.setVisibility(View.GONE);
		}
		else
		{
			ll_active_jiaoxue.setBackgroundResource(R.drawable.huodong2);
			
			ViewPager vp = (ViewPager) findViewById(R.id.viewpager_albums);
			android.view.ViewGroup.LayoutParams lp = vp.getLayoutParams();
			
			DisplayMetrics dm = new DisplayMetrics();  
			getWindowManager().getDefaultDisplay().getMetrics(dm);  
			
			int width = dm.widthPixels;
			int height = width*4/5;
			lp.width = width;
			lp.height = height;
			vp.setLayoutParams(lp);
		}
		
		// The overlay stays hidden once the huodong preference is true.
		if (huodong)
		{
			ll_active_jiaoxue.setVisibility(View.GONE);
		} else
		{
			ll_active_jiaoxue.setVisibility(View.VISIBLE);
		}
		
		btn_smile = (Button) findViewById(R.id.btn_smile);
		// Vote counts above 99 show N, so 42 shows 42 and 150 shows N.
		btn_smile.setText(String.format("%d", ad.voteUsers.totalCount));
		if (ad.voteUsers.totalCount > 99)
		{
			btn_smile.setText("N");
		}
		btn_smile.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// XFC gets the voters, the activity id and INTENT_INVITE_FRIEND as its request
				// code, along with the title and the total vote count.
				XFC xfc = new XFC(ActiveDetailActivity.this, v, ad.voteUsers.items, ad.id,INTENT_INVITE_FRIEND,false,ad.title,ad.voteUsers.totalCount);
				xfc.show();
			}
		});


		((RemoteImageView) findViewById(R.id.iv_photo)).setImageUrl(ad.creator.ava80);
		((RemoteImageView) findViewById(R.id.iv_photo)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_nickname)).setText(ad.creator.nickname);
		((TextView) findViewById(R.id.tv_time)).setText(!ad.timeVisibility ? "待定" : TimeHelper.GetTimeDescYM(ad.time));
		((TextView) findViewById(R.id.tv_address)).setText(!ad.addressVisibility ? "待定" : ad.address);
		// In debug builds the id is appended to the title, so "Run" with id 12 shows Run12.
		if(myApp.bDebug)
			((TextView) findViewById(R.id.tv_active_title)).setText(ad.title+ad.id);
		else
			((TextView) findViewById(R.id.tv_active_title)).setText(ad.title);

		((TextView) findViewById(R.id.tv_view_map)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.rl_hot_user)).setVisibility(ad.hotUsers.size() == 0 ? View.GONE : View.VISIBLE);
		((RelativeLayout) findViewById(R.id.rl_hot_active)).setVisibility(ad.hotActivities.size() == 0 ? View.GONE : View.VISIBLE);

		tv_content.setText(ad.content);
		// Only when the stored text is Spannable, each URLSpan is swapped for a JayceSpan over the
		// same range. Link taps then open RecDetailActivity in the app instead of using the
		// default URL handling.
		CharSequence text = tv_content.getText();   
	    if (text instanceof Spannable)   
	    {   
	         int end = text.length();   
	         Spannable sp = (Spannable) tv_content.getText();   
	         URLSpan[] spans = sp.getSpans(0, end, URLSpan.class);      
	         SpannableStringBuilder style = new SpannableStringBuilder(text);   
	         style.clearSpans();//should clear old spans   
	         for(URLSpan span : spans){   
	              JayceSpan mySpan = new JayceSpan(span.getURL());   
	              style.setSpan(mySpan, sp.getSpanStart(span), sp.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);   
	         }   
	         tv_content.setText(style);   
	    }
	    tv_content.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});

		// Hides the description block when the content is empty; the content must be non-null.
		if (ad.content.length() == 0)
		{
			RelativeLayout ccc = (RelativeLayout) findViewById(R.id.ccc);
			ccc.setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.tv_time_desc)).setText(TimeHelper.GetTimeDesc(ad.createdTime));

		TextView tv_jubao = (TextView) findViewById(R.id.tv_jubao);
		tv_jubao.setOnClickListener(this);

		btn_active_button = (Button) findViewById(R.id.btn_active_button);
		btn_active_button.setOnClickListener(this);
		
		// isFinish is refreshed on every load, so a reload after the status changes also changes
		// what 成员管理 opens.
		if(ad.status == 1)
		{
			isFinish = true;
		}
		else{
			isFinish = false;
		}
		// Order matters. Cancellation (status 2) comes first, then the creator gets 成员管理. Next,
		// users with activityApplyStatus -1 get 报名结束 if status is 1, or 我要报名 otherwise, and after
		// that any closed activity shows 报名结束. For activityApplyStatus 1 the label is 查看签到 when
		// isSign is 1, else 我要签到.
		if (ad.status == 2)
		{
			btn_active_button.setText("活动取消");
			btn_active_button.setBackgroundResource(R.drawable.btn_gray);
			btn_active_button.setTextColor(Color.WHITE);
		} else if (ad.creator.id == myApp.loginResult.id)
		{
			btn_active_button.setText("成员管理");
		} else if (ad.activityApplyStatus == -1)
		{
			if (ad.status == 1)
			{
				btn_active_button.setText("报名结束");
				btn_active_button.setBackgroundResource(R.drawable.btn_gray);
				btn_active_button.setTextColor(Color.WHITE);
			} else
			{
				btn_active_button.setText("我要报名");
			}
		} else if (ad.status == 1)
		{
			btn_active_button.setText("报名结束");
			btn_active_button.setBackgroundResource(R.drawable.btn_gray);
			btn_active_button.setTextColor(Color.WHITE);
		} else if(ad.activityApplyStatus==1)
		{
			if(ad.isSign==1)
			{
				if (myApp.Version == 1)
				{
					btn_active_button.setText("查看签到");					
				}
				else{
					btn_active_button.setText("查看签到");					
				}
			}
			else{
				btn_active_button.setText("我要签到");				
			}
		}
		else {
			// Any other apply status: version 1 shows a grey 已报名 that onBtnActiveButton ignores,
			// and other versions choose by isSign as above.
			if (myApp.Version == 1) 
			{				
				btn_active_button.setText("已报名");
				btn_active_button.setBackgroundResource(R.drawable.btn_gray);
				btn_active_button.setTextColor(Color.WHITE);
			}
			else if (myApp.Version == 1)
			{
				btn_active_button.setText("已报名");
			} else
			{
				if (ad.isSign == 1)
				{
					btn_active_button.setText("查看签到");
				} else
				{
					btn_active_button.setText("我要签到");
				}
			}
		}
	}

	/**
	 * Measures every row with an unspecified size and sets the list height to the sum of the row
	 * heights plus cnt-1 dividers; three 120 px rows with 2 px dividers give 364 px.
	 */
	private void setListViewHeight(ListView lv)
	{
		ListAdapter la = lv.getAdapter();
		if (la != null)
		{
			int h = 0;
			int cnt = la.getCount();
			for (int i = 0; i < cnt; i++)
			{
				View item = la.getView(i, null, lv);
				item.measure(0, 0); // 计算子项View 的宽高
				h += item.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams lp = lv.getLayoutParams();
			lp.height = h + (lv.getDividerHeight() * (cnt - 1)); // listview.getDividerHeight()获取子项间分隔符占用的高度
			lv.setLayoutParams(lp);
		}
	}



	/**
	 * Clickable span that opens a link from the content in RecDetailActivity, passing the URL, the
	 * creator's avatar and the activity title. It reads the field ad, which is already set by the
	 * time a tap can arrive.
	 */
	private class JayceSpan extends ClickableSpan{   
	    private String mSpan;   
	    JayceSpan(String span)   
	    {   
	         mSpan = span;          
	    }   
	    public void onClick(View widget)   
	    {   
	         Log.e("LinkSpan","span:" + mSpan);
	    	 Intent i = new Intent(ActiveDetailActivity.this,RecDetailActivity.class);
	    	 i.putExtra("url", mSpan);
	    	 i.putExtra("image", ad.creator.ava80);
	    	 i.putExtra("name", ad.title);
	    	 i.putExtra("title", "香蕉网页");
	    	 startActivity(i);
	    }   
	}  
	
	@Override
	public void onPageScrollStateChanged(int arg0)
	{
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
	}

	@Override
	public void onPageSelected(int arg0)
	{
		// Keeps the hot-user dots in step with the page the user swipes to.
		setCurDot(arg0);
	}

	/**
	 * Shows the server message for the report request whatever the result code.
	 */
	private Handler handler_feedback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			
			cpd.dismiss();
			switch (msg.what)
			{
			case 0:
				Toast.makeText(ActiveDetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(ActiveDetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();

				break;
			}
		}
	};

	/**
	 * On code 0 the label becomes 查看签到, so the next tap opens ViewSignActivity; any other code
	 * shows the server message.
	 */
	private Handler handler_sign_activity = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			cpd.dismiss();
			switch (msg.what)
			{
			case 0:
				@SuppressWarnings("unchecked")
				InvokeResult<InvokeResultString> result = (InvokeResult<InvokeResultString>) msg.obj;
				if (result.code != 0)
				{
					Toast.makeText(ActiveDetailActivity.this, result.message, Toast.LENGTH_SHORT).show();
				}
				btn_active_button.setText("查看签到");
				break;
			default:
				Toast.makeText(ActiveDetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Shows the apply result: the fixed success text set by the request thread, or the server
	 * message on failure. The button label has already been changed in doBaoming.
	 */
	private Handler handler_apply_activity = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				Toast.makeText(ActiveDetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(ActiveDetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Shows the server message from invite_activity whatever the result code.
	 */
	private Handler handler_invite_activity = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				Toast.makeText(ActiveDetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(ActiveDetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Only RESULT_OK results are handled. INTENT_INVITE_FRIEND sends the returned strIds to
	 * invite_activity on a background thread, and INTENT_EWM passes the scanned text to
	 * processEwm.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case INTENT_INVITE_FRIEND:
				final String strIds = data.getStringExtra("strIds");
				Thread t_send = new Thread()
				{
					public void run()
					{
						Message msg = new Message();
						String method = "invite_activity";
						String[] name = new String[] { "method", "sessionId", "activityId", "ids" };
						String[] value = new String[] { method, myApp.loginResult.sessionId, String.format("%d", active_id), strIds };
						InvokeParam<InvokeResultSimple> ip = new InvokeParam<InvokeResultSimple>(name, value, ActiveDetailActivity.this);
						InvokeResult<InvokeResultSimple> result = ip.Invoke(InvokeResultSimple.class.getName());
						msg.what = result.code;
						if (msg.what != 0)
						{
							msg.obj = result.message;
						} else
						{
							msg.obj = result.message;
						}
						handler_invite_activity.sendMessage(msg);
					}
				};
				t_send.start();

				break;
				case INTENT_EWM:
					String ewm = data.getStringExtra("ewm");
					processEwm(ewm);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Treats the scanned text as JSON. Type 0 opens the profile of toId, type 1 opens
	 * ScanSignActivity for this activity, and any other or missing type does nothing; text that is
	 * not JSON only prints a stack trace. For example {"type":0,"toId":42} opens user 42's
	 * profile.
	 */
	private void processEwm(String ewm)
	{
		// type starts at -1 so that a code without a type key matches neither branch; a missing
		// toId becomes -1.
		int toId,type = -1;
		try
		{
			JSONObject jo = new JSONObject(ewm);
			if(jo.has("toId"))
			{
				toId = jo.getInt("toId");
			}
			else{
				toId = -1;
			}
			if(jo.has("type"))
			{
				type = jo.getInt("type");
			}
		
			if(type == 0)
			{
				Intent i = new Intent(this,GRZLActivity.class);
				i.putExtra("userid", Integer.toString(toId));
				startActivity(i);				
			}
			else if(type == 1)
			{
				Intent i = new Intent(this,ScanSignActivity.class);
				i.putExtra("active_id", active_id);
				startActivity(i);				
			}
			
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private Dialog dialog;
	/**
	 * Bounds of the year wheel; wheel index i stands for year START_YEAR + i, so 2016 is index 2.
	 */
	private static int START_YEAR = 2014,END_YEAR = 2100;
	/**
	 * Opens a wheel dialog for the date and time. On confirm it writes yyyy-MM-dd HH:mm into
	 * btn_time, unless that moment has already passed.
	 */
	private void showDateTimePicker(final TextView btn_time)
	{
		int YEAR = 0;
		int MONTH = 0;
		int DAY_OF_MONTH = 0;
		int HOUR = 0;
		int MINUTE = 0;

		if (btn_time.getText() == null || btn_time.getText().length()<=0)
		{
			Calendar calendar = Calendar.getInstance();
			YEAR = calendar.get(Calendar.YEAR);
			MONTH = calendar.get(Calendar.MONTH);
			DAY_OF_MONTH = calendar.get(Calendar.DAY_OF_MONTH);
			HOUR = calendar.get(Calendar.HOUR_OF_DAY);
			MINUTE = calendar.get(Calendar.MINUTE);
		} else
		{
			// Parses text written by the confirm handler: 2015-07-09 18:30 gives YEAR 2015, MONTH
			// 6, DAY 9, HOUR 18, MINUTE 30. MONTH is zero-based, matching both Calendar and the
			// month wheel index.
			String[] data = btn_time.getText().toString().split("-");
			if (data != null && data.length > 0)
			{
				YEAR = Integer.parseInt(data[0]);
				MONTH = Integer.parseInt(data[1]) - 1;
				String[] mString = data[2].split(" ");
				DAY_OF_MONTH = Integer.parseInt(mString[0]);
				String[] dataString = mString[1].split(":");
				HOUR = Integer.parseInt(dataString[0]);
				MINUTE = Integer.parseInt(dataString[1]);
			}
		}
		// Month numbers as strings, compared against String.valueOf(month) to choose 31 or 30
		// days; February falls through to the leap-year test.
		final String[] months_big = {"1","3","5","7","8","10","12"};
	    final String[] months_little = {"4","6","9","11"};
		 
		 final List<String> list_big = Arrays.asList(months_big);
		 final List<String> list_little = Arrays.asList(months_little);
		    
		// 自定义控件
		dialog = new Dialog(this);
		dialog.setTitle("请选择日期与时间");
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.time_layout, null);

		final WheelView wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
		wv_year.setCyclic(true);// 可循环滚动
		wv_year.setLabel("年");// 添加文字
		wv_year.setCurrentItem(YEAR - START_YEAR);// 初始化时显示的数据

		final WheelView wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(MONTH);

		final WheelView wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (list_big.contains(String.valueOf(MONTH+1)))
		{
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(MONTH+1)))
		{
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else
		{
			// 闰年
			if ((YEAR % 4 == 0 && YEAR % 100 != 0) || YEAR % 400 == 0)
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
		}
		wv_day.setLabel("日");
		// The day wheel index is the day minus one.
		wv_day.setCurrentItem(DAY_OF_MONTH - 1);

		final WheelView wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
		wv_hours.setCyclic(true);// 可循环滚动
		wv_hours.setCurrentItem(HOUR);

		final WheelView wv_mins = (WheelView) view.findViewById(R.id.mins);
		wv_mins.setAdapter(new MinuteWheelAdapter());
		wv_mins.setCyclic(true);// 可循环滚动
		// The minute wheel moves in five-minute steps, because confirm multiplies the index by 5;
		// 37 minutes opens on index 7, which confirm turns back into 35.
		wv_mins.setCurrentItem(MINUTE / 5);

		// 添加"年"监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener()
		{
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				// Recomputes the day range when the year changes, since the length of February
				// depends on the year.
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1)))
				{
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1)))
				{
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else
				{
					if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		// 添加"月"监听
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener()
		{
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				// Recomputes the day range for the newly chosen month, using the year wheel's
				// current value for February.
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num)))
				{
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num)))
				{
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else
				{
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0)
							|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};

		// Hours and minutes need no listener, because their ranges never change.
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);

		// 选择器字体的大小
		int textSize = 20;
		wv_day.TEXT_SIZE = textSize;
		wv_hours.TEXT_SIZE = textSize;
		wv_mins.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;

		Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);
		// 确定
		btn_sure.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Every field is zero-padded, so the string has a fixed width and comparing it
				// with the current time formatted the same way orders them by time. Picking
				// 2015-03-05 09:05 when the time is now 2015-03-05 10:00 is rejected as past,
				// while the current minute is accepted.
				String parten = "00";
				DecimalFormat decimal = new DecimalFormat(parten);

				String strText = new StringBuilder().append((wv_year.getCurrentItem() + START_YEAR)).append("-")
						.append(decimal.format(wv_month.getCurrentItem() + 1)).append("-")
						.append(decimal.format(wv_day.getCurrentItem() + 1)).append(" ")
						.append(decimal.format(wv_hours.getCurrentItem())).append(":")
						.append(decimal.format(wv_mins.getCurrentItem() * 5)).toString();
				
				//判断时间是否在当前时间之前
				Date dtNow = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String strNow = sdf.format(dtNow);
				if(strNow.compareTo(strText)>0)
				{
					Toast.makeText(ActiveDetailActivity.this, "选择的时间不能是已经过去的时间哦！", Toast.LENGTH_SHORT).show();
				}
				else{
					btn_time.setText(strText);
					dialog.dismiss();					
				}
			}
		});
		// 取消
		btn_cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		dialog.show();
	}
	
	/**
	 * Only logs share outcomes; the user is shown nothing.
	 */
	private class ShareListener implements FrontiaSocialShareListener
    {
	    @Override
	    public void onSuccess() 
        {
	        Log.d("Test", "share success");
	    }

	    @Override
	    public void onFailure(int errCode, String errMsg) 
        {
	        Log.d("Test", "share errCode " + errCode);
	        
	    }

	    @Override
	    public void onCancel() 
        {
	        Log.d("Test", "cancel " );
	    }
	}

}
