/*
 * Loads a paged list of recommended activities for the stored city and shows it through a
 * JiaodianRecommendAdapter, keeping the first page's reply as per-city JSON to fall back on.
 * getData builds the request, runs it on a new thread and applies the result on the UI thread via
 * runOnUiThread. The first page replaces the shared list with an optional banner row from
 * nationwide items, followed by one row per local item; later pages append local rows. onRefresh
 * resets to page 1, onLoadMore fetches the next page, and onFrensh starts a refresh when the
 * BaseFragment flush flag is set.
 */
package com.alex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alex.bc3.CustomProgressDialog;
import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.entity.LoginResult;
import com.alex.http.HttpHelper;
import com.alex.util.Utils;
import com.alex.v2.adapter.JiaodianRecommendAdapter;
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

public class TuiJianHuoDongFragment extends BaseFragment implements
		IXListViewListener {
	private XListView lv;
	/**
	 * Next page to request. The first-page path moves it to 2 before the call, and later pages
	 * raise it only when they return items. Example: a refresh sends pageNo 1 and sets 2;
	 * load-more sends 2 and, if items come back, sets 3.
	 */
	private int pageId = 1;// 页号
	private boolean isJiaZai = true;// 是否加载更多
	private Bundle bundle;
	private MyApp myApp;
	private CustomProgressDialog cpd;
	private int maxResults = 10;// 每页条目
	private SharedPreferences sp;
	private String phone;
	private String city;
	private String dingCity;
	private boolean isFrist = true;
	private JiaodianRecommendAdapter adapter;
	/**
	 * Backing rows shared with the adapter built in initView; it is changed only inside UI-thread
	 * callbacks.
	 */
	private List<RecommendObj> list = new ArrayList<RecommendObj>();

	public static String ISJIAZAI = "ISJIAZAI";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApp) getActivity().getApplication();
		sp = getActivity().getSharedPreferences("bc3.ini", Context.MODE_PRIVATE);
		cpd = CustomProgressDialog.createDialog(getActivity());
		phone = sp.getString("phone", "");
		dingCity = sp.getString("dingCity", null);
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
		} else {
			lv.setPullLoadEnable(true);
		}
		isFrist = false;
	}

	private void getData() {
		// When the shared app reference is unset, login state is rebuilt from the saved JSON, but
		// only if a phone number was stored. myApp is then published so the request below can read
		// it.
		if (HttpHelper.myApp == null) {
			if (!TextUtils.isEmpty(phone)) {
				LoginResult result = new LoginResult();
				String json = sp.getString("json_login_result", null);
				if (json != null) {
					result.Parse(json);
				}
				myApp.loginResult = result;
			}
			HttpHelper.myApp = myApp;
		}
		BCInvoke bi = new BCInvoke(getActivity());
		bi.clearParam();
		bi.setParam("method", "activity_recommend");
		bi.setParam("pageNo", pageId);
		bi.setParam("maxResults", maxResults);

		// Read again on each call instead of reusing dingCity, so a changed city applies to the
		// next request and names the cache file.
		city = sp.getString("dingCity", "");
		bi.setParam("city", city);
		if (myApp.loginResult != null)
			bi.setParam("sessionId", myApp.loginResult.sessionId);

		// 判断是否加载更多页
		if (pageId > 1) {
			new Thread() {
				public void run() {
					final BCResult<ItemActivityRecommend> result = bi
							.invoke(ItemActivityRecommend.class);
					// The fragment may be detached by the time the reply arrives; without an
					// Activity no view is touched.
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
									adapter.changeAdapter(list);
									// Raised only after rows were added, so a failed or errored
									// load-more asks for the same page again.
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
			// Raised before the call, so the next load-more asks for page 2 even when this page is
			// filled from the cache.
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
							lv.stopRefresh();
							lv.setPullLoadEnable(true);
							if (result.code == 0) {
								// A success reply missing either section is replaced by the cached
								// JSON for this city.
								if (result.item == null
										|| result.item.nationwide == null
										|| result.item.local == null) {
									String json = Utils.readFile("activity_recommend" + city
											+ ".txt");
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
									// One banner row of type 0 is added only when nationwide items
									// exist; every local item then becomes its own type 1 row.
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
								// Only complete replies are cached, under a name built from the
								// city; an empty city gives activity_recommend.txt.
								Utils.saveFile("activity_recommend" + city
										+ ".txt", result.jsonStr);// 缓存json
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
								adapter.changeAdapter(list);
							} else {
								Toast.makeText(getActivity(), result.message,
										Toast.LENGTH_SHORT).show();
								String json = Utils.readFile("activity_recommend" + city + ".txt");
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
		// Hour and minute without zero padding, e.g. 9:05 shows as 9点5分.
		String refresh_time = dt.getHours() + "点" + dt.getMinutes() + "分";
		xl.stopRefresh();
		xl.stopLoadMore();
		xl.setRefreshTime(refresh_time);
	}

	private void initView() {
		lv = (XListView) getView().findViewById(R.id.lv);
		// Load-more stays off until the first page's callback switches it on.
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);// 添加刷新接口
		adapter = new JiaodianRecommendAdapter(getActivity(), list);
		lv.setAdapter(adapter);
	}

	@Override
	public void onRefresh(XListView listView) {
		// Setting page 1 sends getData down the replace path, which clears the list before adding
		// rows.
		pageId = 1;
		lv.setPullLoadEnable(true);
		getData();
	}

	@Override
	public void onLoadMore(XListView listView) {// 加载更多
		getData();
	}

	@Override
	public void onFrensh() {
		// The flag is cleared before refreshing, so one set flag causes one refresh.
		if (isFlush()) {
			setFlush(false);
			lv.startRefrensh();
			onRefresh(lv);
		}
	}
}
