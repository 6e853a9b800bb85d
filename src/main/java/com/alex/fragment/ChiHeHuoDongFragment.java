/*
 * Shows a paged list of recommended activities in an XListView, fetched through BCInvoke on a
 * background thread and applied on the UI thread. The first page rebuilds the shared list as one
 * banner row of nationwide items followed by one row per local item. It caches the raw JSON to a
 * file and falls back to that file when the response is incomplete or the call fails. Later pages,
 * requested by load-more, append local items only. initView must run before getData, because the
 * callbacks use lv and adapter.
 */
package com.alex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.util.Utils;
import com.alex.v2.adapter.RecommendAdapter;
import com.alex.v2.adapter.RecommendObj;
import com.alex.v2.entity.BCInvoke;
import com.alex.v2.entity.BCResult;
import com.alex.v2.entity.ItemActivityRecommend;
import com.alex.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 吃喝玩乐 - 活动
 * 
 */
public class ChiHeHuoDongFragment extends BaseFragment implements
		XListView.IXListViewListener {

	private Bundle bundle;
	private MyApp myApp;
	private XListView lv;
	/**
	 * Next page number to request; it becomes 2 as the first-page request is sent and rises by one
	 * after each appended page.
	 */
	private int pageId = 1;
	private RecommendAdapter adapter;
	private boolean isJiaZai = true;
	/**
	 * Page size sent as maxResults.
	 */
	private int maxResults = 10;

	/**
	 * The adapter holds this same list, so changes made here show after notifyDataSetChanged or
	 * changeAdapter.
	 */
	private List<RecommendObj> list = new ArrayList<RecommendObj>();

	/**
	 * Argument key; when it is true in the arguments, data loads every time the activity is
	 * created, not only the first time.
	 */
	public static String ISJIAZAI = "ISJIAZAI";

	/**
	 * True until the first onActivityCreated of this instance, so that first call always loads.
	 */
	private boolean isFrist = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApp) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vp_huodong, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		bundle = getArguments();
		// Evaluates as (bundle != null && flag) || isFrist.
		if (bundle != null && bundle.getBoolean(ISJIAZAI, false) || isFrist) {
			getData();
		}
		isFrist = false;
	}

	private void getData() {
		final BCInvoke bi = new BCInvoke(getActivity());
		bi.clearParam();
		bi.setParam("method", "activity_recommend");
		// The value is read now, so the increment in the first-page branch does not change this
		// request.
		bi.setParam("pageNo", pageId);
		bi.setParam("maxResults", maxResults);
		bi.setParam("lat", myApp.lat);
		bi.setParam("lon", myApp.lon);

		if (myApp.loginResult != null) {
			bi.setParam("sessionId", myApp.loginResult.sessionId);
		}

		// Example: pageId 1 sends pageNo 1 and becomes 2; the next load-more sends pageNo 2 and,
		// on success, pageId becomes 3.
		if (pageId > 1) {
			// load more: append the next page
			new Thread() {
				@Override
				public void run() {
					final BCResult<ItemActivityRecommend> result = bi
							.invoke(ItemActivityRecommend.class);
					final Activity activity = getActivity();
					if (activity == null)
						return;
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (result.code == 0) {
								// A missing or empty page ends paging by turning load-more off.
								if (result.item == null
										|| (result.item.local.list.size() == 0)) {
									onLoad(lv);
									lv.setPullLoadEnable(false);
									return;
								}
								for (ItemActivityRecommend.Define.SubItem item : result.item.local.list) {
									RecommendObj obj = new RecommendObj();
									obj.type = 1;
									obj.active = item;
									list.add(obj);
								}
								adapter.notifyDataSetChanged();
								// Advances only on success, so a failed page is requested again on
								// the next load-more.
								pageId++;
							} else {
								Toast.makeText(getActivity(), result.message,
										Toast.LENGTH_SHORT).show();
							}
							onLoad(lv);
						}

					});
				}

			}.start();
		} else {
			// first page, falls back to the cached response when needed
			pageId = pageId + 1;
			new Thread() {

				@Override
				public void run() {
					final BCResult<ItemActivityRecommend> result = bi
							.invoke(ItemActivityRecommend.class);

					final Activity activity = getActivity();
					// The fragment may be detached by the time the call returns, leaving no
					// activity to post to.
					if (activity == null)
						return;
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							lv.stopLoadMore();
							// Load-more is turned on only once a first-page response arrives,
							// since initView leaves it off.
							lv.setPullLoadEnable(true);
							if (result.code == 0) {
								// An incomplete response is replaced by the last cached response,
								// if one exists and parses with both sections.
								if (result.item == null
										|| result.item.nationwide == null
										|| result.item.local == null) {
									String json = Utils
											.readFile("activity_recommend.txt");
									if (json != null && json.length() > 0) {
										BCResult<ItemActivityRecommend> result2 = new BCResult<ItemActivityRecommend>();
										result2.ParseData(
												ItemActivityRecommend.class,
												json);
										if (result2.item == null
												|| result2.item.nationwide == null
												|| result2.item.local == null) {
											// If the cache is also incomplete, the list is left
											// untouched.
											return;
										}
										
										list.clear();
										// Nationwide items go into a single type 0 banner row at
										// the top; for example, 3 nationwide and 5 local items
										// give 6 rows.
										if (result2.item.nationwide.list.size() > 0) {
											RecommendObj obj = new RecommendObj();
											obj.type = 0;
											obj.banners = new ArrayList<ItemActivityRecommend.Define.SubItem>();
											obj.banners
													.addAll(result2.item.nationwide.list);
											list.add(obj);
										}

										for (ItemActivityRecommend.Define.SubItem item : result2.item.local.list) {
											RecommendObj obj = new RecommendObj();
											obj.type = 1;
											obj.active = item;
											list.add(obj);
										}
										adapter.changeAdapter(list);
									}
									onLoad(lv);
									lv.setPullLoadEnable(true);
									return;
								}
								// The cache file is written here, with a response that has both
								// sections.
								Utils.saveFile("activity_recommend.txt",
										result.jsonStr);
								
								list.clear();

								if (result.item.nationwide.list.size() > 0) {
									RecommendObj obj = new RecommendObj();
									obj.type = 0;
									obj.banners = new ArrayList<ItemActivityRecommend.Define.SubItem>();
									obj.banners
											.addAll(result.item.nationwide.list);
									list.add(obj);
								}

								for (ItemActivityRecommend.Define.SubItem item : result.item.local.list) {
									RecommendObj obj = new RecommendObj();
									obj.type = 1;
									obj.active = item;
									list.add(obj);
								}
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(getActivity(), result.message,
										Toast.LENGTH_SHORT).show();
								// A failed call shows the server message, then falls back to the
								// cache in the same way.
								String json = Utils
										.readFile("activity_recommend.txt");
								if (json != null && json.length() > 0) {
									BCResult<ItemActivityRecommend> result2 = new BCResult<ItemActivityRecommend>();
									result2.ParseData(
											ItemActivityRecommend.class, json);
									if (result2.item == null
											|| result2.item.nationwide == null
											|| result2.item.local == null) {
										return;
									}
									list.clear();
									if (result2.item.nationwide.list.size() > 0) {
										RecommendObj obj = new RecommendObj();
										obj.type = 0;
										obj.banners = new ArrayList<ItemActivityRecommend.Define.SubItem>();
										obj.banners
												.addAll(result2.item.nationwide.list);
										list.add(obj);
									}

									for (ItemActivityRecommend.Define.SubItem item : result2.item.local.list) {
										RecommendObj obj = new RecommendObj();
										obj.type = 1;
										obj.active = item;
										list.add(obj);
									}
									adapter.changeAdapter(list);
								}

							}
							onLoad(lv);
							lv.setPullLoadEnable(true);
						}

					});

				}

			}.start();
		}

	}

	private void onLoad(XListView view) {
		Date dt = new Date();
		// Builds a label such as 9点5分 for 09:05; minutes are not zero-padded.
		String refreshTime = new StringBuilder().append(dt.getHours())
				.append("点").append(dt.getMinutes()).append("分").toString();
		view.stopRefresh();
		view.stopLoadMore();
		view.setRefreshTime(refreshTime);
	}

	private void initView() {
		// getView is only available after onCreateView, which is why this runs from
		// onActivityCreated.
		lv = (XListView) getView().findViewById(R.id.lv);
		lv.setPullLoadEnable(true);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);
		adapter = new RecommendAdapter(getActivity(), list);
		lv.setAdapter(adapter);
		// Load-more stays off until the first-page callback enables it.
		lv.setPullLoadEnable(false);
	}

	/**
	 * Pull-to-refresh sends no request; only load-more fetches data.
	 */
	@Override
	public void onRefresh(XListView listView) {
	}

	@Override
	public void onLoadMore(XListView listView) {
		// Once pageId is past 1, this takes the append branch.
		getData();
	}
}
