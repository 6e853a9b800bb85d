/*
 * Shows a paged, pull-to-refresh list of schools from the server's "top_school" method and opens
 * DRBActivity for the tapped school. getData asks for page pageNo, 20 rows at a time, on a
 * background thread and tags the reply with the page it requested. The handler drops replies whose
 * page no longer equals pageNo, appends non-empty pages and advances pageNo. A successful
 * non-empty first page is saved to a file named after the method, and any failed reply replaces
 * the list with that saved copy.
 */
package com.alex.bc3;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.adapter.OtherSchoolAdapter;
import com.alex.entity.CityInfo;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.SchoolInfo;
import com.alex.util.Utils;
import com.alex.v2.activity.DRBActivity;
import com.alex.v2.entity.BCInvoke;
import com.alex.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OtherSchoolActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {
	private TextView tv_title;
	private XListView xlv_school;
	private int pageNo = 1;
	private CustomProgressDialog cpd;
	private MyApp myApp;
	private OtherSchoolAdapter adapter;
	/**
	 * Also names the cache file, here "top_school.txt".
	 */
	private String method = "top_school";
	private String cacheFileName;
	private List<SchoolInfo> list = new ArrayList<SchoolInfo>();
	private BCInvoke bi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_school);
		myApp = (MyApp) getApplicationContext();
		cpd = CustomProgressDialog.createDialog(this);
		bi = new BCInvoke(this);
		initView();
		cacheFileName = String.format("%s.txt", method);
		getData(true);
	}

	private void getData(boolean bcpdShow) {
		if (bcpdShow) {
			cpd.show();
		}

		// Captured before the thread starts so the request and its tag keep this page even if
		// pageNo changes later.
		final int requestPage = pageNo;
		new Thread() {
			public void run() {
				Message msg = new Message();
				String[] name = { "method", "sessionId", "maxResults", "pageNo" };
				String[] value = { method, myApp.loginResult.sessionId, "20",
						String.valueOf(requestPage) };
				InvokeParam<CityInfo> params = new InvokeParam<CityInfo>(name,
						value, OtherSchoolActivity.this);
				InvokeResult<CityInfo> result = params.Invoke(CityInfo.class
						.getName());
				msg.obj = result;
				msg.arg1 = requestPage;
				handler.sendMessage(msg);
				if (cpd != null && cpd.isShowing()) {
					cpd.dismiss();
				}
			};
		}.start();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("校外榜");
		((RelativeLayout) findViewById(R.id.rl_back))
				.setOnClickListener(this);
		xlv_school = (XListView) findViewById(R.id.xlv_school);
		xlv_school.setPullLoadEnable(true);
		xlv_school.setPullRefreshEnable(true);
		xlv_school.setXListViewListener(this);
		adapter = new OtherSchoolAdapter(this, list);
		xlv_school.setAdapter(adapter);
		xlv_school.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions run one ahead of list indexes, hence the minus one.
				final SchoolInfo info = list.get(position - 1);
				Intent intent = new Intent(OtherSchoolActivity.this,
						DRBActivity.class);
				intent.putExtra("school", info.getSchool());
				OtherSchoolActivity.this.startActivity(intent);
			}
		});
	}

	@Override
	public void onRefresh(XListView listView) {
		// Resetting pageNo makes the first page's non-empty reply replace the list and rewrite the
		// cache; replies to requests made before the reset are dropped.
		pageNo = 1;
		getData(false);
		// The refresh indicator stops right away, without waiting for the reply.
		onLoad(listView);
	}

	@Override
	public void onLoadMore(XListView listView) {
		getData(false);
	}

	@SuppressWarnings("deprecation")
	private void onLoad(XListView view) {
		Date dt = new Date();
		// No zero padding, so 9:05 shows as "9点5分".
		String refreshTime = dt.getHours() + "点" + dt.getMinutes() + "分";
		view.stopRefresh();
		view.stopLoadMore();
		view.setRefreshTime(refreshTime);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Stale replies are ignored, so a reply for a page already loaded, or one from before
			// a refresh, changes nothing.
			if (msg.arg1 != pageNo) {
				return;
			}
			@SuppressWarnings("unchecked")
			InvokeResult<CityInfo> result = (InvokeResult<CityInfo>) msg.obj;
			// Any failure replaces the list with the cached first page and shows a toast.
			if (result.code != 0) {
				list.clear();
				list = SchoolInfo.parse(Utils.readFile(cacheFileName));
				adapter.changeAdapter(list);
				Toast.makeText(OtherSchoolActivity.this, "亲,网络不给力啊", Toast.LENGTH_SHORT).show();
				xlv_school.stopLoadMore();
			} else {
				List<SchoolInfo> listChild = SchoolInfo.parse(result.data);
				if(listChild.size()>0 && pageNo == 1){
					list.clear();
					Utils.saveFile(cacheFileName, result.data);
				}
				// An empty page leaves pageNo as it is, so the next load-more asks for the same
				// page again.
				if (listChild.size() > 0) {
					pageNo++;
					list.addAll(listChild);
					adapter.changeAdapter(list);
				}
				xlv_school.stopLoadMore();
			}

		}
	};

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
