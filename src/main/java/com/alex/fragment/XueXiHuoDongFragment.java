/*
 * Shows a paged list of recommended activities in a pull-to-refresh list, with an optional banner
 * row on top. getData sends the page number, page size, location and any session id on a
 * background thread, then applies the result on the UI thread. Page 1 replaces the shared list,
 * saves the raw reply to a file and falls back to that file when the reply fails or is incomplete.
 * Later pages only append local items. initView must run before getData, because the callbacks use
 * the list view and adapter it creates.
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
import com.alex.v2.entity.ItemActivityRecommend.Define.SubItem;
import com.alex.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class XueXiHuoDongFragment extends BaseFragment implements XListView.IXListViewListener {

	/**
	 * Argument key: when true, every onActivityCreated call loads data, not just the first one.
	 */
	public static String ISJIAZAI = "ISJIAZAI";
	private XListView lv;
	private RecommendAdapter adapter;
	/**
	 * Next page to request; a value of 1 sends getData down the replace-and-cache path.
	 */
	private int pageId = 1;
	private boolean isJiaZai = true;
	private int maxResults = 10;
	/**
	 * Application object that supplies the location and login state sent with each request.
	 */
	private MyApp myApp;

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

	private Bundle bundle;
	/**
	 * Without the ISJIAZAI argument, only the first onActivityCreated triggers a load, so a
	 * recreated view keeps its existing rows.
	 */
	private boolean isFrist = true;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		bundle = getArguments();
		if (bundle != null && bundle.getBoolean(ISJIAZAI, false)) {
			getData();
		} else {
			if (isFrist) {
				getData();
			}
		}
		isFrist = false;
	}

	/**
	 * Backing list that the adapter is given; the code changes it only inside runOnUiThread
	 * callbacks.
	 */
	private List<RecommendObj> list = new ArrayList<RecommendObj>();

	private void getData() {

		final BCInvoke bi = new BCInvoke(getActivity());
		bi.clearParam();
		bi.setParam("method", "activity_recommend");
		bi.setParam("pageNo", pageId);
		bi.setParam("maxResults", maxResults);
		bi.setParam("lat", myApp.lat);
		bi.setParam("lon", myApp.lon);
		if (myApp.loginResult != null) {
			bi.setParam("sessionId", myApp.loginResult.sessionId);
		}
		// Load-more path: appends local items and advances pageId only when a page arrives with
		// items.
		if (pageId > 1) {

			new Thread() {
				public void run() {
					final BCResult<ItemActivityRecommend> result = bi
							.invoke(ItemActivityRecommend.class);
					final Activity activity = getActivity();
					// A null activity means the fragment is detached, so the result is dropped.
					if (activity == null) {
						return;
					}
					activity.runOnUiThread(new Runnable() {
						public void run() {

							if (result.code == 0) {
								// An empty or missing page ends paging by turning off
								// pull-to-load.
								if (result.item == null
										|| result.item.local.list.size() == 0) {
									onLoad(lv);
									lv.setPullLoadEnable(false);
									return;
								}

								for (SubItem item : result.item.local.list) {
									RecommendObj obj = new RecommendObj();
									obj.type = 1;
									obj.active = item;
									list.add(obj);
								}
								adapter.notifyDataSetChanged();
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
			// Incremented before the request is sent, so the next load-more asks for page 2
			// whatever this call returns.
			pageId++;
			new Thread() {
				public void run() {
					final BCResult<ItemActivityRecommend> result = bi
							.invoke(ItemActivityRecommend.class);
					final Activity activity = getActivity();
					if (activity == null) {
						return;
					}
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// Re-enables load-more, which initView turned off until the first page
							// arrives.
							lv.stopLoadMore();
							lv.setPullLoadEnable(true);
							if (result.code == 0) {
								if (result.item == null
										|| result.item.nationwide == null
										|| result.item.local == null) {
									// fall back to the cached response
									String json = Utils
											.readFile("activity_recommend.txt");
									if (json != null && json.length() > 0) {
										BCResult<ItemActivityRecommend> result1 = new BCResult<ItemActivityRecommend>();
										result1.ParseData(
												ItemActivityRecommend.class,
												json);
										if (result1.item == null
												|| result1.item.nationwide == null
												|| result1.item.local == null) {
											return;
										}
										list.clear();

										// The banner row (type 0) is added only when there are
										// nationwide items; each local item becomes a type 1 row.
										if (result1.item.nationwide.list.size() > 0) {
											RecommendObj nation = new RecommendObj();
											nation.type = 0;
											nation.banners = new ArrayList<>();
											nation.banners
													.addAll(result1.item.nationwide.list);
											list.add(nation);
										}

										for (SubItem item : result1.item.local.list) {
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
								// Only a reply whose item has both nationwide and local sections
								// is written to the cache file.
								Utils.saveFile("activity_recommend.txt",
										result.jsonStr);
								list.clear();

								if (result.item.nationwide.list.size() > 0) {
									RecommendObj nation = new RecommendObj();
									nation.type = 0;
									nation.banners = new ArrayList<>();
									nation.banners.addAll(result.item.nationwide.list);
									list.add(nation);
								}

								for (SubItem item : result.item.local.list) {
									RecommendObj obj = new RecommendObj();
									obj.type = 1;
									obj.active = item;
									list.add(obj);
								}
								adapter.notifyDataSetChanged();
							} else {
								// On an error code, the message is shown and then the cached reply
								// is rendered, if one exists and parses completely.
								Toast.makeText(getActivity(), result.message,
										Toast.LENGTH_SHORT).show();
								String json = Utils
										.readFile("activity_recommend.txt");
								if (json != null && json.length() > 0) {
									BCResult<ItemActivityRecommend> result1 = new BCResult<ItemActivityRecommend>();
									result1.ParseData(
											ItemActivityRecommend.class, json);
									if (result1.item == null
											|| result1.item.nationwide == null
											|| result1.item.local == null) {
										return;
									}
									list.clear();

									if (result1.item.nationwide.list.size() > 0) {
										RecommendObj nation = new RecommendObj();
										nation.type = 0;
										nation.banners = new ArrayList<>();
										nation.banners
												.addAll(result1.item.nationwide.list);
										list.add(nation);
									}

									for (SubItem item : result1.item.local.list) {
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
		// Builds the "last refreshed" label from the hour and minute with no zero padding, e.g.
		// 14:05 gives "14点5分".
		Date dt = new Date();
		StringBuilder sbDateLabel = new StringBuilder();
		int hour = dt.getHours();
		int minutes = dt.getMinutes();
		sbDateLabel.append(hour);
		sbDateLabel.append("点");
		sbDateLabel.append(minutes);
		sbDateLabel.append("分");
		view.stopRefresh();
		view.stopLoadMore();
		view.setRefreshTime(sbDateLabel.toString());
	}

	private void initView() {
		lv = (XListView) getView().findViewById(R.id.lv);
		lv.setPullLoadEnable(true);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);
		adapter = new RecommendAdapter(getActivity(), list);
		lv.setAdapter(adapter);
		// Load-more starts disabled; the first-page callback turns it back on.
		lv.setPullLoadEnable(false);
	}

	@Override
	public void onRefresh(XListView listView) {
		// Resetting to 1 makes getData take the first-page path, which clears and rebuilds the
		// list.
		pageId = 1;
		lv.setPullLoadEnable(true);
		getData();
	}

	@Override
	public void onLoadMore(XListView listView) {
		getData();
	}
}
