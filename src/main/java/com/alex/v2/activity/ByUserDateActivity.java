/*
 * Shows a paged list of activities that comes from one of two server methods, chosen by the
 * "userId" intent extra. On start the list is filled only from a cached JSON file. A server fetch
 * runs on pull-to-refresh (initList) and on scrolling for more (onLoadMore). Both fetches run on a
 * worker thread through the shared BCInvoke and post their results back with runOnUiThread, and
 * pageNo and pageCount track paging between calls. A successful first page is written to the
 * cache, and loadFile reads it back whenever the server returns nothing or an error. Invite
 * results from another screen are sent as an "invite_activity" call, and success shows a toast.
 */
package com.alex.v2.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.bc3.BaseActivity;
import com.alex.bc3.CustomProgressDialog;
import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.InvokeResultSimple;
import com.alex.util.Utils;
import com.alex.v2.adapter.ActivityByUserAdapter;
import com.alex.v2.entity.BCInvoke;
import com.alex.v2.entity.BCResultPaging;
import com.alex.v2.entity.ItemActivityByUser;
import com.alex.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ByUserDateActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private SharedPreferences sp;

	private TextView tv_title;
	private String title;
	private MyApp myApp;
	private CustomProgressDialog cpd;

	private XListView lv;
	private ActivityByUserAdapter adapter;
	private int userId;
	/**
	 * Sent as "activityId" in the invite request, so it must be set before a friend-invite result
	 * arrives.
	 */
	public int currentActivityId = -1;
	/**
	 * Static, so every instance of this screen shares one value, and initView overwrites it each
	 * time a screen is created.
	 */
	private static String method = "list_activity_by_user_type";

	private List<ItemActivityByUser> list = new ArrayList<ItemActivityByUser>();
	/**
	 * The last page number the server confirmed, paired with pageCount, the total number of pages
	 * it reported; onLoadMore stops once the two are equal.
	 */
	private int pageNo = 1;
	private int pageCount = 1;
	private int maxResults = 15;

	private BCInvoke bi = null;
	private String dingCity;

	/**
	 * Depends on method, userId and myApp.city, so different list kinds and cities keep separate
	 * caches.
	 */
	private String cacheFileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_byuser);
		sp = getSharedPreferences("bc3.ini", MODE_PRIVATE);
		initView();
		// Only the cache is shown here; no network request is made until the user pulls to
		// refresh.
		loadFile();
	}

	private void initView() {
		myApp = (MyApp) getApplicationContext();
		cpd = CustomProgressDialog.createDialog(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		title = getIntent().getStringExtra("title");
		// If the extra is missing, -3 is used, which takes the ordinary per-user branch below.
		userId = getIntent().getIntExtra("userId", -3);
		tv_title.setText(title);
		// -2 selects the nearby query, cached as "nearby_hold_activity-2.txt" with no city. Any
		// other id, for example 7, gives "list_activity_by_user_type7" plus the city plus ".txt".
		if (userId == -2) {
			method = "nearby_hold_activity";
			cacheFileName = method + userId + ".txt";
		} else {
			method = "list_activity_by_user_type";
			cacheFileName = method + userId + myApp.city + ".txt";
		}
		bi = new BCInvoke(this);
		lv = (XListView) findViewById(R.id.lv);
		// Loading more stays off until a server page or the cache has supplied rows.
		lv.setPullLoadEnable(false);
		adapter = new ActivityByUserAdapter(this, list);
		lv.setAdapter(adapter);
		lv.setXListViewListener(this);
		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
		}
		((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(this);
	}

	public static final int INTENT_INVITE_FRIEND = 5;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case INTENT_INVITE_FRIEND:
				// The ids come from the returned Intent, and the invite is sent off the UI thread
				// because InvokeParam.Invoke is a blocking call.
				String strIds = data.getStringExtra("strIds");
				new Thread() {
					@Override
					public void run() {
						Message msg = new Message();
						String name[] = { "method", "sessionId", "activityId", "ids" };
						String value[] = { "invite_activity", myApp.loginResult.sessionId,
								String.format("%d", currentActivityId), strIds };
						InvokeParam ip = new InvokeParam(name, value, ByUserDateActivity.this);
						InvokeResult<InvokeResultSimple> result = ip.Invoke(InvokeResultSimple.class.getName());
						// The server code becomes msg.what, so the handler can tell success (0)
						// from any other result.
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
			default:
				break;
			}
	}

	/**
	 * Created as the activity is built, so it runs on the main thread and may show a Toast; every
	 * nonzero code is ignored without a message.
	 */
	private Handler handler_invite_activity = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(ByUserDateActivity.this, "邀请成功", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	private void initList(boolean bcpdShow) {
		// A refresh always starts again from page 1, discarding the paging position of any earlier
		// loads.
		pageNo = 1;
		pageCount = 1;
		// A "dingCity" value saved in preferences takes priority over myApp.city for the query,
		// although the cache name always uses myApp.city.
		dingCity = sp.getString("dingCity", null);
		dingCity = dingCity == null ? myApp.city : dingCity;
		if (bcpdShow)
			cpd.show();
		new Thread() {
			public void run() {
				bi.clearParam();
				bi.setParam("method", method);
				// -2 sends no user or city filter, -1 asks for home-page items for the day given
				// by the title, and any other id filters by that user.
				if (userId != -2) {
					if (userId == -1) {
						bi.setParam("showInHome", 1);
						bi.setParam("day", title);
					} else {
						bi.setParam("userId", userId);
						bi.setParam("showInHome", 0);
					}
					bi.setParam("city", dingCity);
				}

				bi.setParam("pageNo", pageNo);
				bi.setParam("maxResults", maxResults);
				bi.setParam("sessionId", myApp.loginResult.sessionId);
				final BCResultPaging<ItemActivityByUser> result = bi.invokePaging(ItemActivityByUser.class);
				runOnUiThread(new Runnable() {
					public void run() {
						if (cpd.isShowing())
							cpd.dismiss();
						if (result.code == 0) {
							// A successful but empty answer falls back to the cached list instead
							// of clearing the screen.
							if (result == null || result.list.size() == 0) {
								loadFile();
								onLoad(lv);
								return;
							}
							lv.setPullLoadEnable(true);
							// The raw JSON of the first page is saved, so later loadFile calls
							// restore page 1 together with its paging numbers.
							Utils.saveFile(cacheFileName, result.jsonStr);
							pageNo = result.pageNo;
							pageCount = result.pageCount;
							list.clear();
							for (ItemActivityByUser ita : result.list) {
								list.add(ita);
							}
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(ByUserDateActivity.this, result.message, Toast.LENGTH_SHORT).show();
							loadFile();
						}
						// Stops the refresh spinner on both the success path and the error path.
						onLoad(lv);
					}
				});
			};
		}.start();
	}

	private void loadFile() {
		String json = Utils.readFile(cacheFileName);
		if (json == null || json.length() <= 0) {
			return;
		} else {
			BCResultPaging<ItemActivityByUser> result = new BCResultPaging<ItemActivityByUser>();
			result.ParseData(json, ItemActivityByUser.class);
			if (result == null || result.list.size() == 0)
				return;
			// Paging restarts from the cached page numbers, so loading more after a restore asks
			// for the page after the cached one.
			pageNo = result.pageNo;
			pageCount = result.pageCount;
			list.clear();
			for (ItemActivityByUser ita : result.list) {
				list.add(ita);
			}
			adapter.notifyDataSetChanged();
			lv.setPullLoadEnable(true);
		}
	}

	@Override
	public void onRefresh(XListView xListView) {
		initList(false);
	}

	protected void onLoad(XListView v) {
		Date dt = new Date();
		// Hour and minute without zero padding: 9:05 becomes "9点5分".
		String refreshTime = dt.getHours() + "点" + dt.getMinutes() + "分";
		v.stopRefresh();
		v.stopLoadMore();
		v.setRefreshTime(refreshTime);
	}

	@Override
	public void onLoadMore(XListView xListView) {
		// On the last page nothing is requested and pull-load is turned off; a later refresh or
		// cache load turns it back on.
		if (pageCount == pageNo) {
			onLoad(lv);
			lv.setPullLoadEnable(false);
		} else {
			dingCity = sp.getString("dingCity", null);
			dingCity = dingCity == null ? myApp.city : dingCity;
			// Incremented before the thread starts so the request asks for the next page, for
			// example page 2 when page 1 of 3 is loaded.
			pageNo++;
			new Thread() {
				public void run() {
					bi.clearParam();
					bi.setParam("method", method);
					bi.setParam("pageNo", pageNo);
					if (userId != -2) {
						if (userId == -1) {
							bi.setParam("showInHome", 1);
							bi.setParam("day", title);
						} else {
							bi.setParam("userId", userId);
							bi.setParam("showInHome", 0);
						}
						bi.setParam("city", dingCity);
					}
					bi.setParam("maxResults", maxResults);
					bi.setParam("sessionId", myApp.loginResult.sessionId);
					final BCResultPaging<ItemActivityByUser> result = bi.invokePaging(ItemActivityByUser.class);
					runOnUiThread(new Runnable() {
						public void run() {
							if (result.code == 0) {
								if (result == null || result.list.size() == 0) {
									onLoad(lv);
									return;
								}
								pageNo = result.pageNo;
								pageCount = result.pageCount;
								for (ItemActivityByUser ita : result.list) {
									list.add(ita);
								}
								adapter.notifyDataSetChanged();
							} else {
								// Rolls back the increment so the next attempt asks for the same
								// page again.
								pageNo--;
								Toast.makeText(ByUserDateActivity.this, result.message, Toast.LENGTH_SHORT).show();
							}
							onLoad(lv);
						}
					});
				};
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		}
	}
}
