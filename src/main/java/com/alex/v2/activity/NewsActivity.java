/*
 * Shows a paged news feed in a pull-to-refresh list, with an optional banner row above the news
 * rows. initList fetches page 1 with method "news" on a background thread and hands the reply to
 * the UI thread. There, each reply becomes NewsObj rows: one type-0 row holding all banners, then
 * one type-1 row per news item. A complete first-page reply is saved as raw JSON to news.txt, and
 * loadFile rebuilds the rows from that file when a reply fails or lacks parts. onLoadMore appends
 * further pages using the shared pageNo/pageCount fields, and each reply path ends in onLoad to
 * stop the list's indicators.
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
import com.alex.v2.adapter.NewsAdapter;
import com.alex.v2.adapter.NewsObj;
import com.alex.v2.entity.BCInvoke;
import com.alex.v2.entity.BCResult;
import com.alex.v2.entity.ItemNews;
import com.alex.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {

	private TextView tv_title;
	private MyApp myApp;
	private CustomProgressDialog cpd;

	/**
	 * Rows shown by the adapter; they are changed only inside UI-thread code, and each change is
	 * followed by notifyDataSetChanged.
	 */
	private List<NewsObj> list = new ArrayList<NewsObj>();

	/**
	 * Last page loaded; pageCount is the server's page total, and the two being equal means no
	 * further page exists.
	 */
	private int pageNo = 1;
	private int pageCount = 1;
	private int maxResults = 15;

	private XListView lv;
	private NewsAdapter adapter;
	private BCInvoke bi = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);

		initView();
	}

	private void initView() {
		myApp = (MyApp) getApplicationContext();
		cpd = CustomProgressDialog.createDialog(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("香蕉头条");

		bi = new BCInvoke(this);
		lv = (XListView) findViewById(R.id.lv);
		lv.setPullLoadEnable(true);
		adapter = new NewsAdapter(this, list);
		lv.setAdapter(adapter);
		lv.setXListViewListener(this);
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
			@Override
			public void run() {
				// The same BCInvoke serves refresh and load-more, so its parameters are cleared
				// first to keep values from an earlier request out of this one.
				bi.clearParam();
				bi.setParam("method", "news");
				bi.setParam("pageNo", pageNo);
				bi.setParam("maxResults", maxResults);
				final BCResult<ItemNews> result = bi.invoke(ItemNews.class);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (cpd.isShowing())
							cpd.dismiss();
						// A code of 0 counts as success; any other code shows the server message
						// and falls back to the cached copy.
						if (result.code == 0) {
							// An incomplete reply is neither saved nor shown; the cached copy is
							// used instead.
							if (result.item == null
									|| result.item.news == null
									|| result.item.banners == null) {
								loadFile();
								onLoad(lv);
								return;
							}
							// Only replies that passed the check above are written, so the cache
							// holds a reply with news and banners present.
							Utils.saveFile("news.txt", result.jsonStr);

							pageNo = result.item.news.pageNo;
							pageCount = result.item.news.pageCount;
							list.clear();
							// Banners collapse into one leading row, e.g. 3 banners and 15 news
							// items give 16 rows with the banner row first.
							if (result.item.banners.size() > 0) {
								NewsObj obj = new NewsObj();
								obj.type = 0;
								obj.banners = new ArrayList<>();
								obj.banners.addAll(result.item.banners);
								list.add(obj);
							}
							for (ItemNews.Define item : result.item.news.list) {
								NewsObj obj = new NewsObj();
								obj.type = 1;
								obj.news = item;
								list.add(obj);
							}
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(NewsActivity.this, result.message,
									Toast.LENGTH_SHORT).show();
							loadFile();
						}
						onLoad(lv);
					}
				});
			}
		}.start();
	}

	/**
	 * Parses the cached JSON the same way as a live reply; an empty or missing file, or a cache
	 * lacking news or banners, leaves the current rows untouched.
	 */
	private void loadFile() {
		String json = Utils.readFile("news.txt");
		if (json != null && json.length() > 0) {
			BCResult<ItemNews> result = new BCResult<ItemNews>();
			result.ParseData(ItemNews.class, json);
			if (result.item == null
					|| result.item.news == null
					|| result.item.banners == null)
				return;
			pageNo = result.item.news.pageNo;
			pageCount = result.item.news.pageCount;
			list.clear();
			if (result.item.banners.size() > 0) {
				NewsObj obj = new NewsObj();
				obj.type = 0;
				obj.banners = new ArrayList<>();
				obj.banners.addAll(result.item.banners);
				list.add(obj);
			}
			for (ItemNews.Define item : result.item.news.list) {
				NewsObj obj = new NewsObj();
				obj.type = 1;
				obj.news = item;
				list.add(obj);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh(XListView listView) {
		initList(false);
		lv.setPullLoadEnable(true);
	}

	/**
	 * Stops both indicators and stamps the hour and minute without padding, e.g. 9:05 gives
	 * "9点5分".
	 */
	protected void onLoad(XListView view) {
		Date dt = new Date();
		String refreshTime = new StringBuilder()
				.append(dt.getHours()).append("点").append(dt.getMinutes())
				.append("分").toString();
		view.stopRefresh();
		view.stopLoadMore();
		view.setRefreshTime(refreshTime);
	}

	@Override
	public void onLoadMore(XListView listView) {
		// On the last page the pull-up is turned off; onRefresh turns it back on.
		if (pageCount == pageNo) {
			onLoad(lv);
			lv.setPullLoadEnable(false);
		} else {
			// Advanced before the request; a failed or incomplete reply takes it back, a good one is
			// replaced by the server's page number.
			pageNo++;
			new Thread() {
				@Override
				public void run() {
					bi.clearParam();
					bi.setParam("method", "news");
					bi.setParam("pageNo", pageNo);
					bi.setParam("maxResults", maxResults);
					final BCResult<ItemNews> result = bi
							.invoke(ItemNews.class);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (result.code == 0) {
								if (result.item == null
										|| result.item.news == null
										|| result.item.banners == null) {
									pageNo--;
									onLoad(lv);
									return;
								}
								pageNo = result.item.news.pageNo;
								pageCount = result.item.news.pageCount;
								// Later pages add news rows only; their banners are not shown.
								for (ItemNews.Define item : result.item.news.list) {
									NewsObj obj = new NewsObj();
									obj.type = 1;
									obj.news = item;
									list.add(obj);
								}
								adapter.notifyDataSetChanged();
							} else {
								pageNo--;
								Toast.makeText(NewsActivity.this,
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
