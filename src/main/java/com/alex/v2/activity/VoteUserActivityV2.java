/*
 * Lists, page by page, the users returned by "list_vote_user" for the target whose id and type
 * come from the launching intent. A hint layout is shown until tapped; the tap hides it and stores
 * the "xiaohuo" flag in the "bc3.ini" preferences, so later launches keep it hidden. Before each
 * first-page request, initList restores the stored login into MyApp if HttpHelper.myApp is not yet
 * set, because the request reads the session id from it. Replies are handled on the UI thread: a
 * refresh replaces the rows, load-more appends them, and pageNo/pageCount track the paging.
 */
package com.alex.v2.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.bc3.BaseActivity;
import com.alex.bc3.CustomProgressDialog;
import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.entity.LoginResult;
import com.alex.http.HttpHelper;
import com.alex.v2.adapter.UserNearbyAdapter;
import com.alex.v2.entity.BCInvoke;
import com.alex.v2.entity.BCResultPaging;
import com.alex.v2.entity.ItemUserNearby;
import com.alex.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VoteUserActivityV2 extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Method name shared by the first-page and load-more requests.
	 */
	private static String method = "list_vote_user";

	/**
	 * Both target fields default to -1 when the intent lacks them and are sent to the server as
	 * they are.
	 */
	private int targetType;
	private int targetId;

	private TextView tv_title;
	private MyApp myApp;
	private CustomProgressDialog cpd;

	private RelativeLayout ll_biaotai_jiaoxue;
	private List<ItemUserNearby> list = new ArrayList<ItemUserNearby>();

	private int pageNo = 1;
	private int pageCount = 1;
	private int maxResults = 15;

	private XListView lv;
	private UserNearbyAdapter adapter;
	private BCInvoke bi = null;

	private SharedPreferences sp;
	/**
	 * The initial true is overwritten in onCreate by the stored flag, which defaults to false, so
	 * the hint shows until it is first tapped.
	 */
	private boolean xiaohuo = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_user_v2);

		sp = getSharedPreferences("bc3.ini", Context.MODE_PRIVATE);
		xiaohuo = sp.getBoolean("xiaohuo", false);

		bi = new BCInvoke(this);

		initView();
	}

	private void initView() {
		myApp = (MyApp) getApplication();
		cpd = CustomProgressDialog.createDialog(this);

		targetId = getIntent().getIntExtra("targetId", -1);
		targetType = getIntent().getIntExtra("targetType", -1);

		tv_title = (TextView) findViewById(R.id.tv_title);
		ll_biaotai_jiaoxue = (RelativeLayout) findViewById(R.id.rl_biaotai_jiaoxue);
		if (xiaohuo)
			ll_biaotai_jiaoxue.setVisibility(View.GONE);
		else
			ll_biaotai_jiaoxue.setVisibility(View.VISIBLE);
		ll_biaotai_jiaoxue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_biaotai_jiaoxue.setVisibility(View.GONE);
				// commit writes the flag at once, so the hint stays hidden on later launches too.
				sp.edit().putBoolean("xiaohuo", true).commit();
				xiaohuo = true;
			}
		});
		tv_title.setText("表态的小伙伴");

		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
		}

		((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(this);

		lv = (XListView) findViewById(R.id.lv);
		lv.setPullLoadEnable(true);
		adapter = new UserNearbyAdapter(this, list);
		lv.setAdapter(adapter);
		lv.setXListViewListener(this);

		initList(true);

		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
		}
	}

	private void initList(boolean bcpdShow) {
		pageNo = 1;
		pageCount = 1;
		// Restores the login only while HttpHelper.myApp is unset; setting it at the end keeps
		// this from running again while that static field stays set.
		if (HttpHelper.myApp == null) {
			String phone = sp.getString("phone", "");
			if (!TextUtils.isEmpty(phone)) {
				// With a stored phone but no stored JSON, an unparsed LoginResult is installed.
				LoginResult result = new LoginResult();
				String json = sp.getString("json_login_result", null);
				if (json != null)
					result.Parse(json);
				myApp.loginResult = result;
			}
			HttpHelper.myApp = (MyApp) getApplication();
		}
		if (bcpdShow)
			cpd.show();
		new Thread() {
			@Override
			public void run() {
				bi.clearParam();
				bi.setParam("method", method);
				bi.setParam("pageNo", pageNo);
				bi.setParam("targetId", targetId);
				bi.setParam("targetType", targetType);
				bi.setParam("maxResults", maxResults);
				// Reads the session restored above, so the restore must finish before this thread
				// starts.
				bi.setParam("sessionId", myApp.loginResult.sessionId);
				final BCResultPaging<ItemUserNearby> result = bi
						.invokePaging(ItemUserNearby.class);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (cpd.isShowing())
							cpd.dismiss();
						// An empty first page only stops the indicators; the current rows stay.
						if (result.code == 0) {
							if (result == null || result.list.size() == 0) {
								onLoad(lv);
								return;
							}
							pageNo = result.pageNo;
							pageCount = result.pageCount;
							// A refresh replaces all rows instead of appending.
							list.clear();
							for (ItemUserNearby item : result.list) {
								list.add(item);
							}

							if (list.size() <= 0) {
								ll_biaotai_jiaoxue.setVisibility(View.GONE);
							}
							adapter.notifyDataSetChanged();
							// Turns off the pull-up right away when the first page is also the
							// last, e.g. page 1 of 1.
							if (pageNo == pageCount)
								lv.setPullLoadEnable(false);
						} else {
							Toast.makeText(VoteUserActivityV2.this,
									result.message, Toast.LENGTH_SHORT).show();
						}
						onLoad(lv);
					}
				});
			}
		}.start();
	}

	@Override
	public void onRefresh(XListView listView) {
		initList(false);
		lv.setPullLoadEnable(true);
	}

	protected void onLoad(XListView view) {
		Date dt = new Date();
		String refreshTime = new StringBuilder().append(dt.getHours())
				.append("点").append(dt.getMinutes()).append("分").toString();
		view.stopRefresh();
		view.stopLoadMore();
		view.setRefreshTime(refreshTime);
	}

	@Override
	public void onLoadMore(XListView listView) {
		// Reaching the last page stops the indicators and turns off the pull-up; onRefresh turns
		// it back on.
		if (pageCount == pageNo) {
			onLoad(lv);
			lv.setPullLoadEnable(false);
		} else {
			// Advanced before the request; a failed reply takes it back, a good one is
			// replaced by the server's page number.
			pageNo++;
			new Thread() {
				@Override
				public void run() {
					bi.clearParam();
					bi.setParam("method", method);
					bi.setParam("pageNo", pageNo);
					bi.setParam("targetId", targetId);
					bi.setParam("targetType", targetType);
					bi.setParam("maxResults", maxResults);
					bi.setParam("sessionId", myApp.loginResult.sessionId);
					final BCResultPaging<ItemUserNearby> result = bi
							.invokePaging(ItemUserNearby.class);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (result.code == 0) {
								// An empty page leaves the rows unchanged and only stops the
								// indicators.
								if (result == null || result.list.size() == 0) {
									onLoad(lv);
									return;
								}
								pageNo = result.pageNo;
								pageCount = result.pageCount;
								// Load-more appends after the rows already shown.
								for (ItemUserNearby item : result.list) {
									list.add(item);
								}
								adapter.notifyDataSetChanged();
							} else {
								// Takes back the page advanced before the request, so the next
								// pull asks for the same page again.
								pageNo--;
								Toast.makeText(VoteUserActivityV2.this,
										result.message, Toast.LENGTH_SHORT)
										.show();
							}
							onLoad(lv);
						}
					});
				}
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
