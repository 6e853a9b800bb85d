/*
 * Shows a city picker list with a pinned section header and a side index bar. onCreate sets up the
 * views, then getData fetches the city lists on a background thread, caches them in two files and
 * posts to handler. If the fetch fails, the handler reads those cached files instead. The handler
 * puts the located city first, then the hot cities, then the rest sorted by group, and derives the
 * side-bar sections from the resulting order.
 */
package com.alex.bc3;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alex.adapter.SortAdapter;
import com.alex.entity.CityInfo;
import com.alex.entity.CityInfoItem;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.ui.PinnedHeaderListView;
import com.alex.util.Utils;
import com.alex.widget.CitySidebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CityActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_title;
	private PinnedHeaderListView lv_city;
	private List<CityInfoItem> listAll;
	private List<CityInfoItem> list;
	private CitySidebar sidebar;
	private SortAdapter adapter;
	private MyApp myApp;
	private List<CityInfoItem> listHot;
	private CustomProgressDialog cpd;
	/**
	 * First character of each group in display order, with consecutive repeats dropped.
	 */
	private List<String> listStr = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_city);
		listAll = new ArrayList<CityInfoItem>();
		list = new ArrayList<CityInfoItem>();
		listHot = new ArrayList<CityInfoItem>();
		myApp = (MyApp) this.getApplication();
		cpd = CustomProgressDialog.createDialog(this);
		initView();
		getData();
	}

	// 初始化布局和组件
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("城市定位");
		RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);

		lv_city = (PinnedHeaderListView) findViewById(R.id.plv_city);
		sidebar = (CitySidebar) findViewById(R.id.sidebar);
		// The adapter starts on the empty listAll and receives the filled list through
		// changeAdapter.
		adapter = new SortAdapter(this, listAll);
		lv_city.setAdapter(adapter);
		lv_city.setOnScrollListener(adapter);
		lv_city.setPinnedHeaderView(getLayoutInflater().inflate(
				R.layout.main_contact_title, lv_city, false));
		sidebar.setListView(lv_city);
		sidebar.setHeader((TextView) findViewById(R.id.floating_header));
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cpd.dismiss();
			CityInfoItem item = new CityInfoItem();
			// On failure the lists come from the files saved by the last successful fetch.
			if (msg.what != 0) {
				list = item.getCityInfo(Utils.readFile("city1.txt"));
				listHot = item.getCityInfo(Utils.readFile("city2.txt"));
			} else {
				@SuppressWarnings("unchecked")
				InvokeResult<CityInfo> info = (InvokeResult<CityInfo>) msg.obj;
				list = item.getCityInfo(info.results1);
				listHot = item.getCityInfo(info.results2);
			}
			// Only the general list is sorted by group; the hot cities keep the order the server
			// sent.
			Collections.sort(list, new Comparator<CityInfoItem>() {
				@Override
				public int compare(CityInfoItem lhs, CityInfoItem rhs) {
					return lhs.group.compareTo(rhs.group);
				}
			});
			// The first row shows the located city, or a notice when no city is known.
			item.group = "定位城市";
			if (myApp.city == null) {
				item.city = "无法定位当前城市";
			} else {
				item.city = myApp.city;
				item.cityCode = Integer.valueOf(myApp.cityCode);
			}
			listAll.add(item);
			int i;
			for (i = 0; i < listHot.size(); i++) {
				listHot.get(i).group = "热门城市";
				listAll.add(listHot.get(i));
			}
			listAll.addAll(list);
			if (listAll.size() > 0) {
				listStr.clear();
				// For groups 定位城市, 热门城市, 热门城市, A, A, B, the sections become 定, 热, A, B.
				listStr.add(listAll.get(0).group.substring(0, 1));
				for (i = 1; i < listAll.size(); i++) {
					CityInfoItem cii = listAll.get(i);
					if (!listStr.get(listStr.size() - 1).equals(
							cii.group.substring(0, 1))) {
						listStr.add(cii.group.substring(0, 1));
					}
				}
				sidebar.setSections(listStr, Color.BLUE);
				adapter.changeAdapter(listAll);
			}
		}
	};

	private void getData() {
		// Without a login session nothing is fetched, and the list stays empty.
		if (myApp.loginResult != null) {
			if (cpd != null) {
				cpd.show();
			}
			new Thread() {

				@Override
				public void run() {
					Message msg = new Message();
					String[] name = new String[] { "method", "sessionId" };
					String[] value = new String[] { "citys",
							myApp.loginResult.sessionId };
					InvokeResult<CityInfo> result = new InvokeParam<CityInfo>(
							name, value, CityActivity.this).Invoke(CityInfo.class
							.getName());
					msg.what = result.code;
					// Files are written only on success, so a failed fetch keeps the previously
					// cached cities.
					if (result.code == 0) {
						Utils.saveFile("city1.txt", result.results1);
						Utils.saveFile("city2.txt", result.results2);
					}
					if (msg.what == 0)
						msg.obj = result;
					else
						msg.obj = result.errMsg;
					handler.sendMessage(msg);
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
