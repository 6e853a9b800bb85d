/*
 * Builds a home screen with two panes that the two text tabs switch between. One pane is an
 * activity pager whose category fragments are picked with six radio buttons. The other is a
 * pull-to-refresh list of nearby users filled from a paged remote call. onCreate reads login data
 * from the "bc3.ini" preferences and builds the pager adapter, then onActivityCreated binds views,
 * wires listeners and starts the pulsing button animation. Remote pages are fetched on worker
 * threads and applied on the UI thread, and the raw JSON of the first page is saved to a file as a
 * fallback.
 */
package com.alex.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.adapter.MyFragmentPagerAdapter;
import com.alex.bc3.ActiveClassActivity;
import com.alex.bc3.CityActivity;
import com.alex.bc3.CustomProgressDialog;
import com.alex.bc3.MainActivity;
import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.util.Utils;
import com.alex.v2.activity.MenuJiaodian;
import com.alex.v2.activity.NewsActivity;
import com.alex.v2.activity.XiaoNeiDRBActivity;
import com.alex.v2.adapter.UserNearbyAdapter;
import com.alex.v2.entity.BCInvoke;
import com.alex.v2.entity.BCResultPaging;
import com.alex.v2.entity.ItemUserNearby;
import com.alex.view.LoginOrRegistView;
import com.alex.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JiaoDianFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Set in onCreate and set back to null in onDestroy, so other code can reach the live instance
	 * and sees null when there is none.
	 */
	public static JiaoDianFragment mJiaoDianFragment = null;
	private MyFragmentPagerAdapter adapter;
	private ViewPager vp_huodong;
	private ImageView iv_main_hua,iv_daren_dian;
	private RadioButton btn_h1,btn_h2,btn_h3,btn_h4,btn_h5,btn_h6;
	private View btn_app_recommend;
	private BaseFragment huoDongFragment, xiaoYuanFragment, xueXiFragment,
			chiHeFragment, wanLeFragment, moreFragment;
	private boolean isFirst = true;
	/**
	 * Index of the selected pager page; it is the start slot of the cursor animation and decides
	 * which child fragment onFrensh refreshes.
	 */
	private int currentItem = 0;
	private Bitmap cursor;
	/**
	 * Horizontal margin set by initeCursor; each of the six cursor slots is offSet * 2 + bmWidth
	 * pixels wide.
	 */
	private int offSet;
	private Matrix matrix = new Matrix();
	private int bmWidth;
	private ViewTreeObserver.OnPreDrawListener listener;

	private boolean user_first;
	private SharedPreferences sp;
	private static View mView;
	private BCInvoke bi;
	private String phone, pswd;
	private CustomProgressDialog cpd;
	/**
	 * True while the activity pane is visible; setHuoDong keeps it in step, and the tab handlers
	 * check it so clicking the active tab does nothing.
	 */
	private boolean isHuoDong = true;
	/** 活动列表 */
	private RelativeLayout rl_huodong, rl_daren;
	private XListView listview_daren;
	private Button btn_location_name;
	private CheckBox cb_jiaodian;
	/** 附近达人的适配器 */
	private UserNearbyAdapter adapter_daren;
	/** 附近达人的列表 */
	private List<ItemUserNearby> list_daren = new ArrayList<ItemUserNearby>();
	/**
	 * Only the first switch to the nearby pane fetches data; later switches pass false to
	 * initList_daren, which then does nothing.
	 */
	private boolean isDaRenFirst = true;
	/** 分页 附近达人的参数 */
	private int pageNo_daren, pageCount_daren;
	/** 附近达人的方法 */
	private static final String daren_method = "user_nearby_paging";
	private MyApp myApp;
	private ImageButton btn_jiahao;
	private RelativeLayout rl_xjrqb;
	private ImageView iv_fenlei;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mJiaoDianFragment = this;
		// The progress dialog is created once and shown only while the first nearby page loads.
		cpd = CustomProgressDialog.createDialog(getActivity());
		// Holds the FIRST flag, phone, pswd and the dingCity read by setLoactionName; an empty
		// phone is treated everywhere below as not logged in.
		sp = getActivity().getSharedPreferences("bc3.ini",
				Context.MODE_PRIVATE);
		bi = new BCInvoke(getActivity());
		user_first = sp.getBoolean("FIRST", true);
		phone = sp.getString("phone", "");
		pswd = sp.getString("pswd", "");
		// The adapter wraps the shared static MyApp.listFragment, which initView clears and
		// refills.
		adapter = new MyFragmentPagerAdapter(getFragmentManager(),
				MyApp.listFragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frame_jiaodian_v2, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rereads the city on every resume, so a city saved while the fragment was hidden appears
		// on the button.
		setLoactionName();
	}

	@Override
	public void onDestroy() {
		mJiaoDianFragment = null;
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mView = getView();
		myApp = (MyApp) getActivity().getApplication();
		initView();
		// The category icon stays visible only when a phone is stored and the checkbox is checked;
		// the checkbox is made non-clickable in initView, so only code changes it.
		if(TextUtils.isEmpty(phone)){
			iv_fenlei.setVisibility(View.GONE);
		}else{
			if(!cb_jiaodian.isChecked()){
				iv_fenlei.setVisibility(View.GONE);
			}
		}
		// initView must run first, because the listener and animation setup use the views it
		// binds.
		setLinstenr();
		setAnim();
	}

	private void setAnim() {
		AnimationSet animationSet=new AnimationSet(true);
		// Scales the button from 30% to full size around its centre, 800 ms per cycle; 10000
		// repeats give about 8000 seconds of pulsing.
		ScaleAnimation sa=new ScaleAnimation(
				0.3f, 1.0f, 0.3f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(800);
		sa.setRepeatCount(10000);
		animationSet.addAnimation(sa);
		btn_app_recommend.startAnimation(animationSet);
	}

	private void setLinstenr() {
		btn_app_recommend.setOnClickListener(this);
		tv_huodong.setOnClickListener(this);
		tv_daren.setOnClickListener(this);
		btn_jiahao.setOnClickListener(this);
		btn_h1.setOnClickListener(this);
		btn_h2.setOnClickListener(this);
		btn_h3.setOnClickListener(this);
		btn_h4.setOnClickListener(this);
		btn_h5.setOnClickListener(this);
		btn_h6.setOnClickListener(this);
	}

	/**
	 * The two tab labels; setHuoDong gives the active one the darker colour (141, 107, 80) and the
	 * other the lighter one (171, 137, 106).
	 */
	private TextView tv_huodong, tv_daren;

	private void initView() {
		View v = getView();
		btn_app_recommend = v.findViewById(R.id.btn_app_recommend);
		vp_huodong = (ViewPager) v.findViewById(R.id.vp_huodong);
		btn_h1 = (RadioButton) v.findViewById(R.id.btn_h1);
		btn_h2 = (RadioButton) v.findViewById(R.id.btn_h2);
		btn_h3 = (RadioButton) v.findViewById(R.id.btn_h3);
		btn_h4 = (RadioButton) v.findViewById(R.id.btn_h4);
		btn_h5 = (RadioButton) v.findViewById(R.id.btn_h5);
		btn_h6 = (RadioButton) v.findViewById(R.id.btn_h6);
		iv_main_hua = (ImageView) v.findViewById(R.id.iv_main_hua);
		iv_fenlei=(ImageView) v.findViewById(R.id.iv_fenlei);
		iv_daren_dian=(ImageView) v.findViewById(R.id.iv_daren_dian);
		cb_jiaodian = (CheckBox) v.findViewById(R.id.cb_jiaodian);
		rl_huodong = (RelativeLayout) v.findViewById(R.id.rl_huodong);
		rl_daren = (RelativeLayout) v.findViewById(R.id.rl_daren);
		btn_jiahao = (ImageButton) v.findViewById(R.id.btn_jiahao);
		rl_xjrqb=(RelativeLayout) v.findViewById(R.id.rl_xjrqb);
		rl_xjrqb.setOnClickListener(this);
		cb_jiaodian.setClickable(false);
		tv_huodong = (TextView) v.findViewById(R.id.tv_huodong);
		tv_daren = (TextView) v.findViewById(R.id.tv_daren);
		
		// The dot on the nearby tab follows an app-wide flag, which setHuoDong(false) clears.
		if(MyApp.isDaRenDian){
			iv_daren_dian.setVisibility(View.VISIBLE);
		}else{
			iv_daren_dian.setVisibility(View.GONE);
		}
		// Five OtherHuoDongFragment instances get PAGEID 1 to 5 in their arguments, matching pager
		// positions 1 to 5 in onPageSelected and onFrensh.
		huoDongFragment = new TuiJianHuoDongFragment();
		xiaoYuanFragment = new OtherHuoDongFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(OtherHuoDongFragment.PAGEID, 1);
		xiaoYuanFragment.setArguments(bundle);

		xueXiFragment = new OtherHuoDongFragment();
		Bundle bundle1 = new Bundle();
		bundle1.putInt(OtherHuoDongFragment.PAGEID, 2);
		xueXiFragment.setArguments(bundle1);

		chiHeFragment = new OtherHuoDongFragment();
		Bundle bundle2 = new Bundle();
		bundle2.putInt(OtherHuoDongFragment.PAGEID, 3);
		chiHeFragment.setArguments(bundle2);

		wanLeFragment = new OtherHuoDongFragment();
		Bundle bundle3 = new Bundle();
		bundle3.putInt(OtherHuoDongFragment.PAGEID, 4);
		wanLeFragment.setArguments(bundle3);

		moreFragment = new OtherHuoDongFragment();
		Bundle bundle4 = new Bundle();
		bundle4.putInt(OtherHuoDongFragment.PAGEID, 5);
		moreFragment.setArguments(bundle4);
		// The shared list is emptied and only the recommended fragment is added before the adapter
		// is told about it, so the list holds one fragment at this point.
		MyApp.listFragment.clear();
		MyApp.listFragment.add(huoDongFragment);
		vp_huodong.setAdapter(adapter);
		adapter.changeAdapter(MyApp.listFragment);
		vp_huodong.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			private TranslateAnimation animation;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Slides the cursor from the old slot to the new one; with offSet 10 and bmWidth
				// 100 a move from page 0 to page 2 goes from 0 to 240 px. currentItem is updated
				// only after the start value is computed, and setFillAfter keeps the cursor at the
				// end.
				animation = new TranslateAnimation(
						(offSet * 2 + bmWidth) * currentItem, (offSet * 2 + bmWidth) * position, 0f, 0f);
				currentItem = position;
				animation.setDuration(500);
				animation.setFillAfter(true);
				iv_main_hua.startAnimation(animation);
				switch (position) {
				case 0:
					huoDongFragment.onFrensh();
					break;
				case 1:
					xiaoYuanFragment.onFrensh();
					break;
				case 2:
					xueXiFragment.onFrensh();
					break;
				case 3:
					chiHeFragment.onFrensh();
					break;
				case 4:
					wanLeFragment.onFrensh();
					break;
				case 5:
					moreFragment.onFrensh();
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		listview_daren = (XListView) v.findViewById(R.id.listview_daren);
		// Pull-up loading starts enabled; loadMoreDaren turns it off once the last page is
		// reached.
		listview_daren.setPullLoadEnable(true);
		adapter_daren = new UserNearbyAdapter(getActivity(), list_daren);
		listview_daren.setAdapter(adapter_daren);
		listview_daren.setXListViewListener(this);
		iv_fenlei.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), ActiveClassActivity.class));
			}
			
		});
		btn_location_name = (Button) v.findViewById(R.id.btn_location_name);
		btn_location_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Users without a stored phone get the login/register popup instead of the city
				// picker.
				if(TextUtils.isEmpty(phone)){
					Utils.dismissPop();
					Utils.popDisplay(new LoginOrRegistView(getActivity()).getView(), getActivity());
				}else{
					Intent intent = new Intent(getActivity(), CityActivity.class);
					getActivity().startActivity(intent);
				}
			}

		});
	}

	public void setLoactionName() {
		// 优先使用sp中保存的定位城市
		String dingCity = sp.getString("dingCity", null);
		// Only a missing key counts as absent, so a stored empty string would show an empty label.
		if (dingCity != null) {
			btn_location_name.setText(dingCity);
		} else if (myApp.city != null) {
			btn_location_name.setText(myApp.city);
		} else {
			btn_location_name.setText("尚未定位");
		}
	}

	/**
	 * Spreads six cursor slots across the screen width; for a width of 720 and bmWidth 100, offSet
	 * = (720 - 600) / 12 = 10, so each slot is 120 px and the cursor starts 10 px in. Needs the
	 * cursor bitmap to be set.
	 */
	private void initeCursor() {
		bmWidth = cursor.getWidth();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		offSet = (dm.widthPixels - bmWidth * 6) / 12;
		matrix.setTranslate(offSet, 0);
		iv_main_hua.setImageMatrix(matrix);
		currentItem = 0;
	}

	/**
	 * Swaps the visible pane, the checkbox background and the tab colours, and tells MainActivity
	 * whether to show the like tutorial. It is always shown on the activity pane and follows
	 * MainActivity's dianzan flag on the nearby pane. The host must be a MainActivity because of
	 * the cast.
	 */
	public void setHuoDong(boolean isHuoDong) {
		this.isHuoDong = isHuoDong;
		if (isHuoDong) {
			rl_huodong.setVisibility(View.VISIBLE);
			rl_daren.setVisibility(View.GONE);
			cb_jiaodian.setBackgroundResource(R.drawable.jiaodian_tuijian);
			tv_huodong.setTextColor(Color.rgb(141, 107, 80));
			tv_daren.setTextColor(Color.rgb(171, 137, 106));
			((MainActivity) getActivity()).showDianZanJiaoXue(true);
		} else {
			// Clearing the app-wide flag as well keeps the dot hidden the next time initView runs.
			iv_daren_dian.setVisibility(View.GONE);
			MyApp.isDaRenDian=false;
			rl_huodong.setVisibility(View.GONE);
			rl_daren.setVisibility(View.VISIBLE);
			((MainActivity) getActivity())
					.showDianZanJiaoXue(((MainActivity) getActivity()).dianzan);
			cb_jiaodian.setBackgroundResource(R.drawable.jiaodian_fujin);
			tv_huodong.setTextColor(Color.rgb(171, 137, 106));
			tv_daren.setTextColor(Color.rgb(141, 107, 80));
		}
	}

	@Override
	public void onClick(View v) {
		// One dispatcher for every view registered with this fragment as its listener.
		switch (v.getId()) {
		case R.id.rl_xjrqb:
			startActivity(new Intent(getActivity(), XiaoNeiDRBActivity.class));
			break;
		case R.id.btn_jiahao:
			if(TextUtils.isEmpty(phone)){
				Utils.dismissPop();
				Utils.popDisplay(new LoginOrRegistView(getActivity()).getView(), getActivity());
			}else{
				showMenu();
			}
			break;
		case R.id.btn_app_recommend:
			Intent i=new Intent(getActivity(),NewsActivity.class);
			startActivity(i);
			break;
		case R.id.btn_h1:
			vp_huodong.setCurrentItem(0);
			break;
		case R.id.btn_h2:
			vp_huodong.setCurrentItem(1);
			break;
		case R.id.btn_h3:
			vp_huodong.setCurrentItem(2);
			break;
		case R.id.btn_h4:
			vp_huodong.setCurrentItem(3);
			break;
		case R.id.btn_h5:
			vp_huodong.setCurrentItem(4);
			break;
		case R.id.btn_h6:
			vp_huodong.setCurrentItem(5);
			break;
		case R.id.tv_huodong:
			// Switches only if the nearby pane is showing.
			if (!isHuoDong) {
				iv_fenlei.setVisibility(View.GONE);
				setHuoDong(true);
			}
			break;
		case R.id.tv_daren:
			if(TextUtils.isEmpty(phone)){
				// The checkbox is kept unchecked while the user must log in.
				cb_jiaodian.setChecked(false);
				Utils.dismissPop();
				Utils.popDisplay(new LoginOrRegistView(getActivity()).getView(), getActivity());
			}else{
				if (isHuoDong) {
					iv_fenlei.setVisibility(View.GONE);
					setHuoDong(false);
					// Passes isDaRenFirst, so only the first entry loads; pull-down refresh calls
					// the method with true directly.
					initList_daren(isDaRenFirst);
					isDaRenFirst = false;
				}
			}
			break;
		}
	}
	
	/**
	 * 菜单
	 */
	private void showMenu(){
		MenuJiaodian menu=new MenuJiaodian(getActivity());
		menu.show();
	}

	/** 初始化附近达人的数据 */
	private void initList_daren(boolean bcpdShow) {
		// With false the method does nothing at all, not even onLoad.
		if (bcpdShow) {
			// Paging resets to page 1 of 1 until the server reports its real counts.
			pageNo_daren = 1;
			pageCount_daren = 1;
			if (bcpdShow)
				cpd.show();

			// The request runs off the UI thread; if the fragment is detached by the time it
			// returns, getActivity is null and the result is dropped.
			new Thread() {
				@Override
				public void run() {
					bi.clearParam();
					bi.setParam("method", daren_method);
					bi.setParam("pageNo", pageNo_daren);
					// 15 results per page; loadMoreDaren sends the same size, so the two page
					// numberings agree.
					bi.setParam("maxResults", 15);
					bi.setParam("lon", myApp.lon);
					bi.setParam("lat", myApp.lat);
					bi.setParam("city", myApp.city);
					// Needs myApp.loginResult to be set; this path is reached only when a phone is
					// stored.
					bi.setParam("sessionId", myApp.loginResult.sessionId);
					final BCResultPaging<ItemUserNearby> result = bi
							.invokePaging(ItemUserNearby.class);
					android.app.Activity act = getActivity();
					if (act == null)
						return;
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listview_daren.stopRefresh();
							if (cpd.isShowing())
								cpd.dismiss();
							if (result.code == 0) {// 访问接口成功
								// An empty first page falls back to the cached file.
								if (result == null || result.list.size() == 0) {
									loadFile_daren();
									onLoad(listview_daren);
									return;
								}
								// The raw JSON of a good first page is written to
								// user_nearby_paging.txt, which loadFile_daren reads back.
								Utils.saveFile(daren_method + ".txt",
										result.jsonStr);
								pageNo_daren = result.pageNo;
								pageCount_daren = result.pageCount;
								// A first page replaces the whole list rather than adding to it.
								list_daren.clear();
								for (ItemUserNearby item : result.list) {
									list_daren.add(item);
								}
								adapter_daren.notifyDataSetChanged();
							} else {
								// On a server error the message is shown and the cached list is
								// restored.
								Toast.makeText(getActivity(), result.message,
										Toast.LENGTH_SHORT).show();
								loadFile_daren();
							}
							onLoad(listview_daren);
						}
					});
				};
			}.start();
		}
	}

	/**
	 * Restores the list and the page counters from the cached JSON, so load-more carries on from
	 * the cached page. It leaves everything unchanged when the file is missing or empty, or when
	 * it parses to no items.
	 */
	private void loadFile_daren() {
		String json = Utils.readFile(daren_method + ".txt");
		if (json == null || json.length() <= 0)
			return;
		BCResultPaging<ItemUserNearby> result = new BCResultPaging<ItemUserNearby>();
		result.ParseData(json, ItemUserNearby.class);
		if (result == null || result.list.size() == 0)
			return;
		pageNo_daren = result.pageNo;
		pageCount_daren = result.pageCount;
		list_daren.clear();
		for (ItemUserNearby item : result.list) {
			list_daren.add(item);
		}
		adapter_daren.notifyDataSetChanged();
	}

	/** 附近达人的加载更多 */
	private void loadMoreDaren() {
		// Stops at the last page only on an exact match; for example, with pageNo 3 and pageCount
		// 3 the footer stops and pull-up is turned off.
		if (pageCount_daren == pageNo_daren) {
			onLoad(listview_daren);
			listview_daren.setPullLoadEnable(false);
		} else {
			// The page number goes up before the request, and the error branch lowers it again so
			// the next pull asks for the same page.
			pageNo_daren++;
			new Thread() {
				@Override
				public void run() {
					bi.clearParam();
					bi.setParam("method", daren_method);
					bi.setParam("pageNo", pageNo_daren);
					bi.setParam("maxResults", 15);
					bi.setParam("lon", myApp.lon);
					bi.setParam("lat", myApp.lat);
					bi.setParam("city", myApp.city);
					bi.setParam("sessionId", myApp.loginResult.sessionId);
					final BCResultPaging<ItemUserNearby> result = bi
							.invokePaging(ItemUserNearby.class);
					android.app.Activity act = getActivity();
					if (act == null)
						return;
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (result.code == 0) {// 访问接口成功
								if (result == null || result.list.size() == 0) {
									return;
								}
								pageNo_daren = result.pageNo;
								pageCount_daren = result.pageCount;
								// Later pages are added to the end of the list instead of
								// replacing it.
								for (ItemUserNearby item : result.list) {
									list_daren.add(item);
								}
								adapter_daren.notifyDataSetChanged();
							} else {
								Toast.makeText(getActivity(), result.message,
										Toast.LENGTH_SHORT).show();
								pageNo_daren--;
							}
							onLoad(listview_daren);
						}
					});
				};
			}.start();
		}
	}

	/** 停止刷新和加载，并更新列表的刷新时间 */
	private void onLoad(XListView view) {
		Date dt = new Date();
		// Hours and minutes are not zero-padded, so 9:05 shows as "9点5分".
		String refreshTime = dt.getHours() + "点" + dt.getMinutes() + "分";
		view.stopRefresh();
		view.stopLoadMore();
		view.setRefreshTime(refreshTime);
	}

	/** 附近达人的下拉刷新 */
	@Override
	public void onRefresh(XListView listView) {
		// A pull-down always reloads page 1 and shows the progress dialog.
		initList_daren(true);
	}

	/** 附近达人的加载更多数据 */
	@Override
	public void onLoadMore(XListView listView) {
		loadMoreDaren();
	}

	@Override
	public void onFrensh() {
		super.onFrensh();
		huoDongFragment.setFlush(true);
		xiaoYuanFragment.setFlush(true);
		xueXiFragment.setFlush(true);
		chiHeFragment.setFlush(true);
		wanLeFragment.setFlush(true);
		moreFragment.setFlush(true);
		switch (currentItem) {
		case 0:
			huoDongFragment.onFrensh();
			break;
		case 1:
			xiaoYuanFragment.onFrensh();
			break;
		case 2:
			xueXiFragment.onFrensh();
			break;
		case 3:
			chiHeFragment.onFrensh();
			break;
		case 4:
			wanLeFragment.onFrensh();
			break;
		case 5:
			moreFragment.onFrensh();
			break;
		}
	}

}
