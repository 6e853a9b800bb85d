/*
 * Loads a paged list of recommended activities near the device's stored coordinates and shows it
 * through a RecommendAdapter, with a single cache file to fall back on. getData sends the request
 * on a new thread and applies the result on the UI thread. The first page replaces the shared list
 * with an optional banner row plus local rows; later pages append local rows. Data is requested
 * only on first view creation and on load-more, because onRefresh does nothing.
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
import com.alex.widget.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WanLeHuoDongFragment extends BaseFragment implements
		IXListViewListener {
	private XListView lv;
	/**
	 * Next page to request. It becomes 2 as soon as the first page is sent, and later grows only
	 * when an appended page has items.
	 */
	private int pageId = 1;// 页号
	private boolean isJiaZai = true;// 是否加载更多
	private Bundle bundle;
	private MyApp myApp;
	private int maxResults = 10;// 每页条目
	private boolean isFrist = true;
	private RecommendAdapter adapter;
	/**
	 * Backing rows shared with the adapter; it is modified only on the UI thread.
	 */
	private List<RecommendObj> list = new ArrayList<RecommendObj>();

	public static String ISJIAZAI = "ISJIAZAI";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApp) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.vp_huodong, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		bundle = getArguments();
		// 要求加载或首次显示时获取数据
		if ((bundle != null && bundle.getBoolean(ISJIAZAI, false)) || isFrist) {
			getData();
		}
		isFrist = false;
	}

	private void getData() {
		BCInvoke bi = new BCInvoke(getActivity());
		bi.clearParam();
		bi.setParam("method", "activity_recommend");
		bi.setParam("pageNo", pageId);
		bi.setParam("maxResults", maxResults);
		// Position comes from the app object instead of a stored city, so results follow the last
		// known coordinates.
		bi.setParam("lat", myApp.lat);
		bi.setParam("lon", myApp.lon);

		if (myApp.loginResult != null)
			bi.setParam("sessionId", myApp.loginResult.sessionId);

		// 判断是否加载更多页
		if (pageId > 1) {
			new Thread() {
				public void run() {
					final BCResult<ItemActivityRecommend> result = bi
							.invoke(ItemActivityRecommend.class);
					// No Activity means the fragment is detached, so the reply is dropped without
					// touching views.
					final Activity activity = getActivity();
					if (activity == null)
						return;
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (result.code == 0) {
								// 判断加载的数据是否为空
								if (result.item == null
										|| result.item.local.list.size() == 0) {
									onLoad(lv);
									lv.setPullLoadEnable(false);
									return;
								} else {
									for (SubItem item : result.item.local.list) {
										RecommendObj obj = new RecommendObj();
										obj.type = 1;
										obj.active = item;
										list.add(obj);
									}
									adapter.notifyDataSetChanged();
									// Advanced only after rows were appended, so a failed
									// load-more retries the same page.
									pageId++;
								}
							} else {
								Toast.makeText(getActivity(), result.message,
										Toast.LENGTH_SHORT).show();
							}
							onLoad(lv);
						}
					});
				};
			}.start();
		} else {
			// Advanced before the call, so load-more asks for page 2 whether the rows come from
			// the network or from the cache.
			pageId++;
			new Thread() {
				public void run() {
					final BCResult<ItemActivityRecommend> result = bi
							.invoke(ItemActivityRecommend.class);
					final Activity activity = getActivity();
					if (activity == null)
						return;
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							lv.stopLoadMore();
							// Load-more is first enabled here, once the first page's reply
							// arrives.
							lv.setPullLoadEnable(true);
							if (result.code == 0) {
								// A success reply without both sections falls back to the one
								// cache file, which is shared by every location.
								if (result.item == null
										|| result.item.nationwide == null
										|| result.item.local == null) {
									String json = Utils.readFile("activity_recommend.txt");
									if (json == null || json.length() <= 0) {
										onLoad(lv);
										lv.setPullLoadEnable(true);
										return;
									}
									BCResult<ItemActivityRecommend> result1 = new BCResult<ItemActivityRecommend>();
									result1.ParseData(
											ItemActivityRecommend.class, json);
									if (result1.item == null
											|| result1.item.nationwide == null
											|| result1.item.local == null)
										return;
									list.clear();
									if (result1.item.nationwide.list.size() > 0) {
										RecommendObj obj = new RecommendObj();
										obj.type = 0;
										obj.banners = new ArrayList<SubItem>();
										obj.banners
												.addAll(result1.item.nationwide.list);
										list.add(obj);
									}
									for (SubItem item : result1.item.local.list) {
										RecommendObj obj = new RecommendObj();
										obj.type = 1;
										obj.active = item;
										list.add(obj);
									}
									adapter.changeAdapter(list);
									onLoad(lv);
									lv.setPullLoadEnable(true);
									return;
								}
								// Only complete replies are saved, overwriting the previous cache.
								Utils.saveFile("activity_recommend.txt",
										result.jsonStr);// 缓存json
								list.clear();
								if (result.item.nationwide.list.size() > 0) {
									RecommendObj obj = new RecommendObj();
									obj.type = 0;
									obj.banners = new ArrayList<SubItem>();
									obj.banners.addAll(result.item.nationwide.list);
									list.add(obj);
								}
								for (SubItem item : result.item.local.list) {
									RecommendObj obj = new RecommendObj();
									obj.type = 1;
									obj.active = item;
									list.add(obj);
								}
								// The adapter already holds this list, so a change notice is
								// enough to redraw it.
								adapter.notifyDataSetChanged();
							} else {
								// On an error code the server message is shown and the cached
								// page, if any, is loaded instead.
								Toast.makeText(getActivity(), result.message,
										Toast.LENGTH_SHORT).show();
								String json = Utils.readFile("activity_recommend.txt");
								if (json == null || json.length() <= 0) {
									onLoad(lv);
									lv.setPullLoadEnable(true);
									return;
								}
								BCResult<ItemActivityRecommend> result1 = new BCResult<ItemActivityRecommend>();
								result1.ParseData(ItemActivityRecommend.class,
										json);
								if (result1.item == null
										|| result1.item.nationwide == null
										|| result1.item.local == null)
									return;
								list.clear();
								if (result1.item.nationwide.list.size() > 0) {
									RecommendObj obj = new RecommendObj();
									obj.type = 0;
									obj.banners = new ArrayList<SubItem>();
									obj.banners.addAll(result1.item.nationwide.list);
									list.add(obj);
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
						}
					});
				}
			}.start();
		}
	}

	private void onLoad(XListView xl) {// 刷新
		Date dt = new Date();
		// Current hour and minute without padding, e.g. 14点7分.
		String refresh_time = dt.getHours() + "点" + dt.getMinutes() + "分";
		xl.stopRefresh();
		xl.stopLoadMore();
		xl.setRefreshTime(refresh_time);
	}

	private void initView() {
		lv = (XListView) getView().findViewById(R.id.lv);
		// Load-more is set on and then off at the end, so the list starts with it disabled.
		lv.setPullLoadEnable(true);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);// 添加刷新接口
		adapter = new RecommendAdapter(getActivity(), list);
		lv.setAdapter(adapter);
		lv.setPullLoadEnable(false);
	}

	@Override
	public void onRefresh(XListView listView) {
	}

	@Override
	public void onLoadMore(XListView listView) {// 加载更多
		// Uses the current pageId, so after the first load it appends the next page.
		getData();
	}
}
