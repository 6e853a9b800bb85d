/*
 * Shows a paged list of recommended activities from the activity_recommend call; the first page
 * gets one banner row, then one row per local entry. onActivityCreated binds the XListView to a
 * RecommendAdapter that shares the list field, then loads page 1, and onLoadMore loads later
 * pages. getData sends each request on a worker thread and applies the result on the UI thread,
 * where pageId, list and the pull-load flag change. The first page is also saved to a file and
 * shown again when the server fails or returns an incomplete item.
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

public class MoreHuoDongFragment extends BaseFragment implements XListView.IXListViewListener {
	/**
	 * Argument key: when true, onActivityCreated loads data even after the first creation.
	 */
	public static String ISJIAZAI = "ISJIAZAI";

	private XListView lv;
	/**
	 * Next page number to request. A first-page load raises it to 2 before its response arrives,
	 * so the next call appends.
	 */
	private int pageId = 1;
	private boolean isJiaZai = true;
	private int maxResults = 10;
	private boolean isFrist = true;
	/**
	 * Rows backing the adapter, passed to it by reference in initView. Type 0 holds all banner
	 * entries, and type 1 holds one activity.
	 */
	private List<RecommendObj> list = new ArrayList<>();
	private MyApp myApp;
	private RecommendAdapter adapter;
	private Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApp) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vp_huodong, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		bundle = getArguments();
		// && binds tighter than ||, so this reads (arguments present and ISJIAZAI true) or
		// isFrist. The first creation therefore always loads, and later ones load only when the
		// argument is set.
		if (bundle != null && bundle.getBoolean(ISJIAZAI, false) || isFrist) {
			getData();
		}
		isFrist = false;
	}

	/**
	 * Builds the request from the current pageId. Above 1 it appends a page, and otherwise it
	 * loads and replaces the first page.
	 */
	private void getData() {
		final BCInvoke invoker = new BCInvoke(getActivity());
		invoker.clearParam();
		invoker.setParam("method", "activity_recommend");
		invoker.setParam("pageNo", pageId);
		invoker.setParam("maxResults", maxResults);
		invoker.setParam("lat", myApp.lat);
		invoker.setParam("lon", myApp.lon);
		// sessionId is sent only after login; otherwise the request goes without it.
		if (myApp.loginResult!=null) {
		invoker.setParam("sessionId", myApp.loginResult.sessionId);
		}
		if (pageId > 1) {
			new Thread() {

				@Override
				public void run() {
					// Runs the blocking call off the UI thread. If the fragment has been detached
					// by then, getActivity is null and the result is dropped.
					final BCResult<ItemActivityRecommend> result = invoker.invoke(ItemActivityRecommend.class);
					final Activity activity = getActivity();
					if (activity == null) {
						return;
					}
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (result.code == 0) {
								// An empty page ends paging: indicators stop and pull-load is
								// turned off, and pageId is not advanced, so nothing more is
								// requested.
								if (result.item != null && result.item.local.list.size() != 0) {
									for (ItemActivityRecommend.Define.SubItem item : result.item.local.list) {
										RecommendObj obj = new RecommendObj();
										obj.type = 1;
										obj.active = item;
										list.add(obj);
									}
									adapter.notifyDataSetChanged();
									pageId++;
								} else {
									onLoad(lv);
									lv.setPullLoadEnable(false);
									return;
								}
							} else {
								Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
							}
							onLoad(lv);
						}
					});
				}
			}.start();
		} else {
			// The pageNo param already holds 1, so this increment only makes the next call take
			// the append branch.
			pageId++;
			new Thread() {

				@Override
				public void run() {
					final BCResult<ItemActivityRecommend> result = invoker.invoke(ItemActivityRecommend.class);
					final Activity activity = getActivity();
					if (activity == null) {
						return;
					}
					activity.runOnUiThread(new Runnable() {
						public void run() {
							lv.stopLoadMore();
							// Re-enables pull-load, which initView left off, once the first page
							// has answered.
							lv.setPullLoadEnable(true);
							if (result.code == 0) {
								// If any part of the item is missing, the page comes from the
								// cache written by the last complete response.
								if (result.item == null || result.item.nationwide == null || result.item.local == null) {
									// 从缓存加载第一页
									String data = Utils.readFile("activity_recommend.txt");
									if (data != null && data.length() > 0) {
										BCResult<ItemActivityRecommend> resultCache = new BCResult<ItemActivityRecommend>();
										resultCache.ParseData(ItemActivityRecommend.class, data);
										// If the cache is missing parts as well, this returns and
										// leaves the list as it was.
										if (resultCache.item == null || resultCache.item.nationwide == null || resultCache.item.local == null) {
											return;
										}
										list.clear();
										if (resultCache.item.nationwide.list.size() > 0) {
											RecommendObj obj = new RecommendObj();
											obj.type = 0;
											obj.banners = new ArrayList<>();
											obj.banners.addAll(resultCache.item.nationwide.list);
											list.add(obj);
										}
										for (ItemActivityRecommend.Define.SubItem item : resultCache.item.local.list) {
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
								} else {
									// Saves the raw JSON of a complete first page, replacing the
									// previous cache.
									Utils.saveFile("activity_recommend.txt", result.jsonStr);
								}

								list.clear();
								// Rows are rebuilt as one banner row, added only when there are
								// nationwide entries, then one row per local entry. For example, 3
								// nationwide and 5 local entries give 6 rows.
								if (result.item.nationwide.list.size() > 0) {
									RecommendObj obj = new RecommendObj();
									obj.type = 0;
									obj.banners = new ArrayList<>();
									obj.banners.addAll(result.item.nationwide.list);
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
								// On an error code, shows the server message, then falls back to
								// the cached first page if one exists.
								Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
								String data = Utils.readFile("activity_recommend.txt");
								if (data != null && data.length() > 0) {
									BCResult<ItemActivityRecommend> resultCache = new BCResult<ItemActivityRecommend>();
									resultCache.ParseData(ItemActivityRecommend.class, data);
									if (resultCache.item == null || resultCache.item.nationwide == null || resultCache.item.local == null) {
										return;
									}
									list.clear();
									if (resultCache.item.nationwide.list.size() > 0) {
										RecommendObj obj = new RecommendObj();
										obj.type = 0;
										obj.banners = new ArrayList<>();
										obj.banners.addAll(resultCache.item.nationwide.list);
										list.add(obj);
									}
									for (ItemActivityRecommend.Define.SubItem item : resultCache.item.local.list) {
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

	@Override
	public void onRefresh(XListView xListView) {

	}

	@Override
	public void onLoadMore(XListView xListView) {
		getData();
	}

	/**
	 * Stops both indicators and stamps the refresh time as hours 点 minutes 分, without padding. For
	 * example, 9:05 gives "9点5分".
	 */
	private void onLoad(XListView lv) {
		Date date = new Date();
		String time = "" + date.getHours() + "点" + date.getMinutes() + "分";

		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime(time);

	}

	private void initView() {
		lv = (XListView) getView().findViewById(R.id.lv);
		lv.setPullLoadEnable(true);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);
		adapter = new RecommendAdapter(getActivity(), list);
		lv.setAdapter(adapter);
		// Pull-load stays off until a first-page response turns it on.
		lv.setPullLoadEnable(false);
	}

}
