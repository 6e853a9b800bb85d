/*
 * Lists recommended apps from the "apps" call with type 1, ten per page, in a pull-to-refresh
 * XListView. Requests run on background threads and post to main-thread Handlers, with the result
 * code in msg.what, and in msg.obj the result when that code is 0 or its message otherwise. The
 * first load appends page one. Refresh fetches page one again and merges it by id. Load-more
 * appends the page named by the next value of the last result. None of these requests sends a
 * session id.
 */
package com.alex.bc3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.adapter.AppRecommendAdapter;
import com.alex.entity.AppRecommendItem;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class XiangjiaoTuijianActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private TextView tv_title;
	private MyApp myApp;
	private CustomProgressDialog cpd;
	private XListView lv;
	private AppRecommendAdapter adapter;
	/**
	 * Backing list shared with AppRecommendAdapter, changed only inside the handlers.
	 */
	private List<AppRecommendItem> list = new ArrayList<AppRecommendItem>();
	/**
	 * Paging cursor read by loadMore; set by initList and replaced by each successful load-more.
	 */
	private InvokeResult<AppRecommendItem> result = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiangjiao_tuijian);

		initView();
	}

	private void initView() {
		myApp = (MyApp) getApplicationContext();
		cpd = CustomProgressDialog.createDialog(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("香蕉推荐");
		lv = (XListView) findViewById(R.id.lv);
		lv.setPullLoadEnable(true);
		adapter = new AppRecommendAdapter(this, list,
				R.layout.listview_item_app_recommend);
		lv.setAdapter(adapter);
		lv.setXListViewListener(this);
		// The request starts here, but its reply only arrives later through handler_init, so the
		// typeface and back listener below are still set first.
		initList();

		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
		}

		((RelativeLayout) findViewById(R.id.rl_back))
				.setOnClickListener(this);
	}

	private void initList() {

		cpd.show();
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				String[] name = { "method", "maxResults", "type" };
				String[] value = { "apps", "10", "1" };
				// Assigned whatever the code; while it is null, loadMore only ends the gesture.
				result = new InvokeParam<AppRecommendItem>(name, value,
						XiangjiaoTuijianActivity.this).Invoke(AppRecommendItem.class
						.getName());
				msg.what = result.code;
				if (msg.what != 0) {
					msg.obj = result.message;
				} else {
					msg.obj = result;
				}
				handler_init.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * Created on the main thread, so the list, adapter and dialog are touched there.
	 */
	private Handler handler_init = new Handler() {
		public void handleMessage(Message msg) {
			cpd.dismiss();
			switch (msg.what) {
			case 0:
				InvokeResult<AppRecommendItem> result = (InvokeResult<AppRecommendItem>) msg.obj;
				for (int i = 0; i < result.items.size(); i++) {
					AppRecommendItem item = result.items.get(i);
					list.add(item);
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				Toast.makeText(XiangjiaoTuijianActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			this.onBackPressed();
			break;
		}
	}

	@Override
	public void onRefresh(XListView listView) {
		refresh();
	}

	private void refresh() {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				String[] name = { "method", "maxResults", "type" };
				String[] value = { "apps", "10", "1" };
				// Kept local, so a refresh does not move the paging cursor held in result.
				InvokeResult<AppRecommendItem> result_temp = new InvokeParam<AppRecommendItem>(
						name, value, XiangjiaoTuijianActivity.this)
						.Invoke(AppRecommendItem.class.getName());
				msg.what = result_temp.code;
				if (msg.what != 0) {
					msg.obj = result_temp.message;
				} else {
					msg.obj = result_temp;
				}
				handler_refresh.sendMessage(msg);
			}
		}.start();
	}

	private Handler handler_refresh = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				InvokeResult<AppRecommendItem> result = (InvokeResult<AppRecommendItem>) msg.obj;
				boolean bExist = false;
				int index = 0;
				// Items already in the list are replaced in place by id, new ones go to the top
				for (int i = 0; i < result.items.size(); i++) {
					AppRecommendItem itemNew = result.items.get(i);
					bExist = false;
					index = 0;
					for (int j = 0; j < list.size(); j++) {
						AppRecommendItem itemExist = list.get(j);
						if (itemNew.id == itemExist.id) {
							bExist = true;
							index = j;
							break;
						}
					}
					if (!bExist) {
						// Unseen items are inserted at 0 one by one, so new items A then B come
						// out as B, A at the top.
						list.add(0,itemNew);
					} else {
						list.remove(index);
						list.add(index, itemNew);
					}
				}
				adapter.notifyDataSetChanged();
				onLoad(lv);
				break;
			default:
				Toast.makeText(XiangjiaoTuijianActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				onLoad(lv);
				break;
			}
		}
	};

	protected void onLoad(XListView v) {
		Date dt = new Date();
		// Hour and minute are not zero-padded, so 9:05 reads "9点5分".
		String refreshTime = dt.getHours() + "点" + dt.getMinutes() + "分";

		// Stopping both indicators lets one method end either the refresh or the load-more
		// gesture.
		v.stopRefresh();
		v.stopLoadMore();
		v.setRefreshTime(refreshTime);
	}

	@Override
	public void onLoadMore(XListView listView) {
		loadMore();
	}

	private void loadMore() {

		if (result == null) {
			onLoad(lv);
			return;
		}
		if (result != null) {
			// Once the last page is reached, for example pageCount 4 and pageNo 4, pull-up loading
			// is switched off and no request is sent.
			if (result.pageCount == result.pageNo) {
				onLoad(lv);
				lv.setPullLoadEnable(false);
				return;
			}
		}

		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				String[] name = { "method","maxResults", "pageNo", "type" };
				// pageNo comes from the next value of the last successful page.
				String[] value = { "apps", "10", Integer.toString(result.next),
						"1" };
				// On success, overwrites the field so the next pull-up starts from this page's state.
				InvokeResult<AppRecommendItem> result_temp = new InvokeParam<AppRecommendItem>(name, value,
						XiangjiaoTuijianActivity.this).Invoke(AppRecommendItem.class
						.getName());
				msg.what = result_temp.code;
				if (msg.what != 0) {
					msg.obj = result_temp.message;
				} else {
					result = result_temp;
					msg.obj = result_temp;
				}
				handler_load.sendMessage(msg);
			}
		}.start();

	}

	private Handler handler_load = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				InvokeResult<AppRecommendItem> result = (InvokeResult<AppRecommendItem>) msg.obj;
				// Each new page goes to the end of the list, in response order.
				for (int i = 0; i < result.items.size(); i++) {
					AppRecommendItem itemNew = result.items.get(i);
					list.add(itemNew);
				}

				adapter.notifyDataSetChanged();
				onLoad(lv);
				break;
			default:
				Toast.makeText(XiangjiaoTuijianActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				onLoad(lv);
				break;
			}
		}
	};
}
