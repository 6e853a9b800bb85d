/*
 * Shows a paged list of activities for one feed, chosen by the PAGEID argument: by school, or by
 * one of four activity types, filtered by city. onActivityCreated maps the argument to the request
 * method and type, then binds the XListView to an ActivityByTypeAdapter sharing the list field.
 * Loading starts from onRefresh, onFrensh or onLoadMore. getData sends the request on a worker
 * thread and updates list, pageId and the indicators on the UI thread. Each complete first page is
 * saved to a file keyed by feed and city, and read back when the server fails or returns no item.
 */
package com.alex.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.util.Utils;
import com.alex.v2.adapter.ActivityByTypeAdapter;
import com.alex.v2.entity.BCInvoke;
import com.alex.v2.entity.BCResult;
import com.alex.v2.entity.ItemActivityByType;
import com.alex.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OtherHuoDongFragment extends BaseFragment implements XListView.IXListViewListener {
	public static String PAGEID = "pageId";
	public static String ISJIAZAI = "ISJIAZAI";

	private XListView lv;
	private int pageId = 1;
	private boolean isJiaZai = true;
	private int maxResults = 10;
	private boolean isFrist = true;
	private List<ItemActivityByType.Define> list = new ArrayList<>();
	private MyApp myApp;
	private ActivityByTypeAdapter adapter;
	private Bundle bundle;
	private String method;
	/**
	 * Stays 0 when there are no arguments, which the switch treats like 1.
	 */
	private int pageKey;
	/**
	 * 0 marks the school feed, and then no type param is sent.
	 */
	private int type = 0;
	private String city = null;
	private SharedPreferences sp;
	private String dingCity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApp) getActivity().getApplication();
		sp = getActivity().getSharedPreferences("bc3.ini", getActivity().MODE_PRIVATE);
		// The saved city is read once here, so a later change to the preference takes effect only
		// when the fragment is created again.
		dingCity = sp.getString("dingCity", null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vp_huodong, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bundle = getArguments();
		if (bundle != null) {
			pageKey = bundle.getInt(PAGEID, 1);
		}

		// Mapping: 1 and any unknown key give the school feed, 2 gives type 1, 3 gives type 3, 4
		// gives type 2 and 5 gives type 4.
		switch (pageKey) {
			case 1:
				method = "list_activity_by_school";
				break;
			case 2:
				method = "list_activity_by_type";
				type = 1;
				break;
			case 3:
				method = "list_activity_by_type";
				type = 3;
				break;
			case 4:
				method = "list_activity_by_type";
				type = 2;
				break;
			case 5:
				method = "list_activity_by_type";
				type = 4;
				break;
			default:
				method = "list_activity_by_school";
				break;
		}
		initView();
		bundle = getArguments();
		// Pull-load is turned on here only on a later creation without ISJIAZAI. No data is loaded
		// here: that waits for onRefresh, onFrensh or onLoadMore.
		if ((bundle == null || !bundle.getBoolean(ISJIAZAI, false)) && !isFrist) {
			lv.setPullLoadEnable(true);
		}
		isFrist = false;
	}

	private void getData() {
		final BCInvoke invoker = new BCInvoke(getActivity());
		invoker.clearParam();
		invoker.setParam("method", method);
		invoker.setParam("pageNo", pageId);
		invoker.setParam("maxResults", maxResults);
		invoker.setParam("lat", 0);
		invoker.setParam("lon", 0);
		// A saved city takes precedence over the app's current city.
		if (dingCity == null) {
			city = myApp.city;
		}
		else {
			city = dingCity;
		}
		invoker.setParam("city", city);
		if (type != 0) {
			invoker.setParam("type", type);
		}
		if (myApp.loginResult!=null) {
		invoker.setParam("sessionId", myApp.loginResult.sessionId);
		}
		if (pageId > 1) {
			new Thread() {

				@Override
				public void run() {
					final BCResult<ItemActivityByType> result = invoker.invoke(ItemActivityByType.class);
					final Activity activity = getActivity();
					if (activity == null) {
						return;
					}
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (result.code != 0) {
								Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
							}
							else {
								// A missing or empty page ends paging by turning pull-load off
								// without advancing pageId.
								if (result.item == null || result.item.list.size() == 0) {
									onLoad(lv);
									lv.setPullLoadEnable(false);
									return;
								}
								else {
									list.addAll(result.item.list);
									adapter.changeAdapter(list);
									pageId++;
								}
							}
							onLoad(lv);

						}
					});
				}
			}.start();
		}
		else {
			new Thread() {

				@Override
				public void run() {
					final BCResult<ItemActivityByType> result = invoker.invoke(ItemActivityByType.class);
					final Activity activity = getActivity();
					if (activity == null) {
						return;
					}
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// Stops the pull-down indicator, since the first page is reached
							// through onRefresh.
							lv.stopRefresh();
							lv.setPullLoadEnable(true);
							if (result.code != 0) {
								Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
								String data;
								// The cache name depends on feed and city. For example, pageKey 4
								// gives type 2, and city "C" then gives
								// "list_activity_by_type2C.txt". The school feed ignores type.
								if (type == 0) {
									data = Utils.readFile("list_activity_by_school" + city + ".txt");
								}
								else {
									data = Utils.readFile("list_activity_by_type" + type + city + ".txt");
								}

								if (data != null && data.length() > 0) {
									BCResult<ItemActivityByType> resultCache = new BCResult<ItemActivityByType>();
									resultCache.ParseData(ItemActivityByType.class, data);
									// If the cache is unusable, this returns before onLoad, so the
									// list and the refresh time stay unchanged.
									if (resultCache.item == null || resultCache.item.list.size() == 0) {
										return;
									}
									list.clear();
									list.addAll(resultCache.item.list);
									adapter.changeAdapter(list);

								}
							}
							else {
								// A success code with no item falls back to the cache, then stops
								// the indicators and returns without saving anything.
								if (result.item == null) {
									String data;
									if (type == 0) {
										data = Utils.readFile("list_activity_by_school" + city + ".txt");
									}
									else {
										data = Utils.readFile("list_activity_by_type" + type + city + ".txt");
									}

									if (data != null && data.length() > 0) {
										BCResult<ItemActivityByType> resultCache = new BCResult<ItemActivityByType>();
										resultCache.ParseData(ItemActivityByType.class, data);
										if (resultCache.item == null || resultCache.item.list.size() == 0) {
											return;
										}
										list.clear();
										list.addAll(resultCache.item.list);
										adapter.changeAdapter(list);

									}
									onLoad(lv);
									return;
								}
								if (type == 0) {
									// Only complete responses overwrite the cache for this feed
									// and city.
									Utils.saveFile("list_activity_by_school" + city + ".txt", result.jsonStr);
								}
								else {
									Utils.saveFile("list_activity_by_type" + type + city + ".txt", result.jsonStr);
								}

								list.clear();
								list.addAll(result.item.list);

								adapter.changeAdapter(list);
							}
							onLoad(lv);

						}
					});
				}
			}.start();
			// Runs on the calling thread right after the worker starts. The request already
			// carries pageNo 1, so the next call appends page 2 even if this response fails.
			pageId++;
		}

	}

	@Override
	public void onRefresh(XListView xListView) {
		// Resetting to 1 sends getData down the first-page branch, which replaces the list instead
		// of appending.
		pageId = 1;
		lv.setPullLoadEnable(true);
		getData();
	}

	@Override
	public void onLoadMore(XListView xListView) {
		getData();
	}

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
		adapter = new ActivityByTypeAdapter(getActivity(), list);
		lv.setAdapter(adapter);
		lv.setPullLoadEnable(false);
	}

	@Override
	public void onFrensh() {
		if (isFlush()) {
			setFlush(false);
			lv.startRefrensh();
			onRefresh(lv);

		}
	}

}
