/*
 * Shows a paged ranking list from the "top_user_hits" server method, optionally narrowed to one
 * school passed in the intent. Unlike a cache-first screen, it requests page 1 as soon as the view
 * is built. A successful page 1 is saved to a file, and loadFile restores it when the server
 * returns nothing or an error. onLoadMore appends further pages. Every request runs on a worker
 * thread, and results are applied on the UI thread.
 */
package com.alex.v2.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.bc3.BaseActivity;
import com.alex.bc3.CustomProgressDialog;
import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.util.Utils;
import com.alex.v2.adapter.TopUserHitsAdapter;
import com.alex.v2.entity.BCInvoke;
import com.alex.v2.entity.BCResultPaging;
import com.alex.v2.entity.ItemTopUserHits;
import com.alex.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DRBActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private TextView tv_title;
	private MyApp myApp;
	private CustomProgressDialog cpd;

	private XListView lv;
	private TopUserHitsAdapter adapter;
	private static String method = "top_user_hits";

	private List<ItemTopUserHits> list = new ArrayList<ItemTopUserHits>();
	private int pageNo = 1;
	private int pageCount = 1;
	private int maxResults = 15;

	private BCInvoke bi = null;
	private String FILE_NAME = null;
	private String school = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drb);
		try {
			school = getIntent().getStringExtra("school");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no "school" extra the concatenation gives "top_user_hitsnull.text", so the overall
		// ranking has its own cache separate from any school.
		FILE_NAME = method + school + ".text";
		initView();
	}

	private void initView() {
		myApp = (MyApp) getApplicationContext();
		cpd = CustomProgressDialog.createDialog(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// A missing school shows the default ranking title; otherwise the school name is the
		// title.
		if (school == null)
			tv_title.setText("达人榜");
		else
			tv_title.setText(school);
		bi = new BCInvoke(this);
		lv = (XListView) findViewById(R.id.lv);
		lv.setPullLoadEnable(true);
		adapter = new TopUserHitsAdapter(this, list);
		lv.setAdapter(adapter);
		lv.setXListViewListener(this);
		// Runs after the adapter and listener are attached, because its UI-thread callback updates
		// both.
		initList(true);
		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
		}

		((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(this);
	}

	private void initList(boolean bcpdShow) {
		pageNo = 1;
		pageCount = 1;
		if (bcpdShow)
			cpd.show();
		new Thread() {
			public void run() {
				bi.clearParam();
				bi.setParam("method", method);
				bi.setParam("pageNo", pageNo);
				// School filtering sends both "sameSchool" false and the school name; without a
				// school neither parameter is sent.
				if (school != null) {
					bi.setParam("sameSchool", false);
					bi.setParam("school", school);
				}
				bi.setParam("maxResults", maxResults);
				final BCResultPaging<ItemTopUserHits> result = bi.invokePaging(ItemTopUserHits.class);
				runOnUiThread(new Runnable() {
					public void run() {
						if (cpd.isShowing())
							cpd.dismiss();
						if (result.code == 0) {
							if (result == null || result.list.size() == 0) {
								loadFile();
								onLoad(lv);
								return;
							}
							// Only page 1 reaches this save, since the list is reset to page 1
							// before each refresh.
							Utils.saveFile(FILE_NAME, result.jsonStr);
							pageNo = result.pageNo;
							pageCount = result.pageCount;
							list.clear();
							for (ItemTopUserHits wh : result.list) {
								list.add(wh);
							}
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(DRBActivity.this, result.message, Toast.LENGTH_SHORT).show();
							loadFile();
						}
						onLoad(lv);
					}
				});

			};
		}.start();
	}

	/**
	 * Restores only the list and paging numbers and does not touch pull-load, which stays as it
	 * was left.
	 */
	private void loadFile() {
		String json = Utils.readFile(FILE_NAME);
		if (json == null || json.length() <= 0) {
			return;
		} else {
			BCResultPaging<ItemTopUserHits> result = new BCResultPaging<ItemTopUserHits>();
			result.ParseData(json, ItemTopUserHits.class);
			if (result == null || result.list.size() == 0)
				return;
			pageNo = result.pageNo;
			pageCount = result.pageCount;
			list.clear();
			for (ItemTopUserHits wh : result.list) {
				list.add(wh);
			}
			adapter.notifyDataSetChanged();

		}
	}

	@Override
	public void onRefresh(XListView xListView) {
		initList(false);
		// Re-enabled here because onLoadMore turns pull-load off once the last page is reached.
		lv.setPullLoadEnable(true);

	}

	protected void onLoad(XListView v) {
		Date dt = new Date();
		String refreshTime = dt.getHours() + "点" + dt.getMinutes() + "分";
		v.stopRefresh();
		v.stopLoadMore();
		v.setRefreshTime(refreshTime);
	}

	@Override
	public void onLoadMore(XListView xListView) {
		// When pageNo equals pageCount, for example 3 of 3, no request is made.
		if (pageCount == pageNo) {
			onLoad(lv);
			lv.setPullLoadEnable(false);
		} else {
			// Advanced before the worker reads it; on failure it is moved back so the same page is
			// retried.
			pageNo++;
			new Thread() {
				public void run() {
					bi.clearParam();
					bi.setParam("method", method);
					bi.setParam("pageNo", pageNo);
					if (school != null) {
						bi.setParam("sameSchool", false);
						bi.setParam("school", school);
					}
					bi.setParam("maxResults", maxResults);
					final BCResultPaging<ItemTopUserHits> result = bi.invokePaging(ItemTopUserHits.class);
					runOnUiThread(new Runnable() {
						public void run() {
							if (result.code == 0) {
								if (result == null || result.list.size() == 0) {
									onLoad(lv);
									return;
								}
								pageNo = result.pageNo;
								pageCount = result.pageCount;
								for (ItemTopUserHits wh : result.list) {
									list.add(wh);
								}
								adapter.notifyDataSetChanged();
							} else {
								pageNo--;
								Toast.makeText(DRBActivity.this, result.message, Toast.LENGTH_SHORT).show();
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
