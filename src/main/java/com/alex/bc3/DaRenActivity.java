/*
 * Shows a pull-to-refresh, pageable list of nearby users, fetched from the server with the app's
 * stored longitude, latitude, city and session. A refresh (on start or pull-down) asks for page 1
 * and replaces the list. A pull-up asks for the next page and appends to it. Both paths run the
 * request on a worker thread, apply the result on the UI thread and share pageNo_daren and
 * pageCount_daren, which decide when paging stops. The last good first page is saved to a text
 * file and shown again when a refresh fails or comes back empty.
 */
package com.alex.bc3;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alex.util.Utils;
import com.alex.v2.activity.XiaoNeiDRBActivity;
import com.alex.v2.adapter.UserNearbyAdapter;
import com.alex.v2.entity.BCInvoke;
import com.alex.v2.entity.BCResultPaging;
import com.alex.v2.entity.ItemUserNearby;
import com.alex.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DaRenActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private RelativeLayout rl_xjrqb;
	private UserNearbyAdapter adapter_daren;

	private XListView listview_daren;
	/**
	 * Current page and total pages as last reported by the server or the cache; loading more stops
	 * once the two are equal.
	 */
	private int pageNo_daren, pageCount_daren;
	/**
	 * Serves both as the remote method name and as the cache file stem, so the cache file is
	 * user_nearby_paging.txt.
	 */
	private static final String daren_method = "user_nearby_paging";
	/**
	 * Backing list owned by adapter_daren; it is changed only inside UI-thread code, and each
	 * change is followed by notifyDataSetChanged.
	 */
	private List<ItemUserNearby> list_daren = new ArrayList<ItemUserNearby>();

	private CustomProgressDialog cpd;
	private MyApp myApp;

	private BCInvoke bi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daren);

		myApp = (MyApp) getApplication();

		cpd = CustomProgressDialog.createDialog(this);
		bi = new BCInvoke(this);

		((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(this);

		// The request's UI callback is posted to the main thread, so it cannot run before onCreate
		// returns and listview_daren and adapter_daren below are set.
		initList_daren(true);

		listview_daren = (XListView) findViewById(R.id.listview_daren);
		listview_daren.setPullLoadEnable(true);
		adapter_daren = new UserNearbyAdapter(this, list_daren);
		listview_daren.setAdapter(adapter_daren);
		listview_daren.setXListViewListener(this);

		rl_xjrqb = (RelativeLayout) findViewById(R.id.rl_xjrqb);
		rl_xjrqb.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.da_ren, menu);
		return true;
	}

	/**
	 * Reloads page 1 and replaces the list; only a true argument does anything, and both calls
	 * here pass true.
	 */
	private void initList_daren(final boolean bcpdShow) {
		if (bcpdShow) {
			pageNo_daren = 1;
			pageCount_daren = 1;
			if (bcpdShow) {
				cpd.dismiss();
				cpd.show();
			}
			new Thread() {
				public void run() {
					bi.clearParam();
					bi.setParam("method", daren_method);
					bi.setParam("pageNo", pageNo_daren);
					bi.setParam("maxResults", 15);
					bi.setParam("lon", myApp.lon);
					bi.setParam("lat", myApp.lat);
					bi.setParam("city", myApp.city);
					bi.setParam("sessionId", myApp.loginResult.sessionId);
					final BCResultPaging<ItemUserNearby> result = bi.invokePaging(ItemUserNearby.class);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listview_daren.stopRefresh();

							if (cpd.isShowing()) {
								cpd.dismiss();
							}

							// A success with no entries falls back to the cached page rather than
							// clearing what is already shown.
							if (result.code == 0) {
								if (result == null || result.list.size() == 0) {
									loadFile_daren();
									onLoad(listview_daren);
									return;
								}
								// Only a non-empty successful first page is cached, so the file
								// holds a page that loadFile_daren can show.
								Utils.saveFile(daren_method + ".txt", result.jsonStr);
								pageNo_daren = result.pageNo;
								pageCount_daren = result.pageCount;

								// Clears before copying so that a refresh replaces earlier pages
								// instead of appending to them.
								list_daren.clear();
								for (ItemUserNearby item : result.list) {
									list_daren.add(item);
								}
								adapter_daren.notifyDataSetChanged();
							} else {
								Toast.makeText(DaRenActivity.this, result.message, Toast.LENGTH_SHORT).show();
								// On an error the user still sees the last cached page under the
								// toast.
								loadFile_daren();
							}
							onLoad(listview_daren);
						}
					});
				}
			}.start();
		}
	}

	/**
	 * Restores the list from the cached JSON; a missing, empty or entry-less file leaves the list
	 * and both paging counters untouched.
	 */
	private void loadFile_daren() {
		String json = Utils.readFile(daren_method + ".txt");
		if (json == null || json.length() <= 0) {
			return;
		}
		BCResultPaging<ItemUserNearby> result = new BCResultPaging<ItemUserNearby>();
		result.ParseData(json, ItemUserNearby.class);
		if (result == null || result.list.size() == 0) {
			return;
		}
		pageNo_daren = result.pageNo;
		pageCount_daren = result.pageCount;

		list_daren.clear();
		for (ItemUserNearby item : result.list) {
			list_daren.add(item);
		}
		adapter_daren.notifyDataSetChanged();
	}

	// 加载更多的达人
	private void loadMoreDaren() {
		// Equal counters mean the last page is shown: end the spinner and disable pull-up so that
		// no further requests are made.
		if (pageCount_daren == pageNo_daren) {
			onLoad(listview_daren);
			listview_daren.setPullLoadEnable(false);
		} else {
			// Advanced before the request so the thread sends the next page number; the failure
			// branch restores it so a retry asks for the same page again.
			++pageNo_daren;
			new Thread() {
				public void run() {
					bi.clearParam();
					bi.setParam("method", daren_method);
					bi.setParam("pageNo", pageNo_daren);
					bi.setParam("maxResults", 15);
					bi.setParam("lon", myApp.lon);
					bi.setParam("lat", myApp.lat);
					bi.setParam("city", myApp.city);
					bi.setParam("sessionId", myApp.loginResult.sessionId);
					final BCResultPaging<ItemUserNearby> result = bi.invokePaging(ItemUserNearby.class);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (result.code == 0) {
								if (result == null || result.list.size() == 0) {
									onLoad(listview_daren);
									return;
								}
								// The server's page numbers replace the local value, keeping both
								// counters in line with what was actually loaded.
								pageNo_daren = result.pageNo;
								pageCount_daren = result.pageCount;
								// Appends, unlike a refresh, so earlier pages stay in the list.
								for (ItemUserNearby item : result.list) {
									list_daren.add(item);
								}
								adapter_daren.notifyDataSetChanged();
							} else {
								--pageNo_daren;
								Toast.makeText(DaRenActivity.this, result.message, Toast.LENGTH_SHORT).show();
							}
							onLoad(listview_daren);
						}
					});
				}
			}.start();
		}

	}

	/**
	 * Ends both the refresh and load-more indicators and stamps the current time, e.g. 9:05
	 * becomes 9点5分 because minutes are not zero-padded.
	 */
	private void onLoad(XListView mListView) {
		Date dt = new Date();
		String refreshTime = dt.getHours() + "点" + dt.getMinutes() + "分";
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(refreshTime);
	}

	@Override
	public void onRefresh(XListView listView) {
		initList_daren(true);
	}

	@Override
	public void onLoadMore(XListView listView) {
		loadMoreDaren();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.rl_xjrqb:
			Intent it = new Intent(this, XiaoNeiDRBActivity.class);
			startActivity(it);
			break;

		default:
			break;
		}
	}

}
