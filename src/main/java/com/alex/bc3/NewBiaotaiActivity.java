/*
 * Shows a paged list of votes from the "list_vote" method, ten per page, with pull-to-refresh and
 * load-more. initList fetches the first page under a progress dialog and keeps it in result.
 * loadMore requests result.next and replaces result on success. refresh fetches the first page
 * again and merges it into list by id. Each fetch posts to a main-thread handler that changes list
 * in place and then notifies the adapter.
 */
package com.alex.bc3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.adapter.VoteListViewAdapter;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.VoteItem;
import com.alex.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewBiaotaiActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private MyApp myApp;
	private TextView tv_title;
	private XListView lv;
	private VoteListViewAdapter adapter;
	private CustomProgressDialog cpd;
	/**
	 * The adapter was given this same list, so it is changed in place and never reassigned.
	 */
	private List<VoteItem> list = new ArrayList<VoteItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_biaotai);
		initView();
	}

	private void initView() {
		myApp = (MyApp) getApplication();
		cpd = CustomProgressDialog.createDialog(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("新表态");
		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
		}
		RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		lv = (XListView) findViewById(R.id.lv_vote);
		// Switched off once loadMore sees pageNo equal to pageCount.
		lv.setPullLoadEnable(true);
		adapter = new VoteListViewAdapter(NewBiaotaiActivity.this, list);
		lv.setXListViewListener(NewBiaotaiActivity.this);
		lv.setAdapter(adapter);

		initList();

	}

	private void initList() {
		cpd.show();
		new Thread() {
			public void run() {
				Message msg = new Message();
				String[] name = new String[] { "method", "sessionId", "maxResults" };
				String[] value = new String[] { "list_vote", myApp.loginResult.sessionId, "10" };
				// Stored in the field that loadMore reads, whatever the code.
				result = new InvokeParam<VoteItem>(name, value, NewBiaotaiActivity.this)
						.Invoke(VoteItem.class.getName());
				msg.what = result.code;
				if (msg.what != 0) {
					msg.obj = result.message;
				} else {
					msg.obj = result;
				}
				handle_list_vote.sendMessage(msg);
			}
		}.start();
	}

	private Handler handle_list_vote = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			cpd.dismiss();
			switch (msg.what) {
			case 0:
				InvokeResult<VoteItem> result = (InvokeResult<VoteItem>) msg.obj;
				// First-page votes are appended in the order the server sent them.
				for (int i = 0; i < result.items.size(); i++) {
					VoteItem item = result.items.get(i);
					list.add(item);
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				Toast.makeText(NewBiaotaiActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	/**
	 * Latest page result, set by initList and by successful loadMore calls but never by refresh,
	 * so a refresh does not change which page loads next.
	 */
	InvokeResult<VoteItem> result = null;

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

	@Override
	public void onRefresh(XListView listView) {
		refresh();
	}

	private void refresh() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				String[] name = new String[] { "method", "sessionId", "maxResults" };
				// The same request as initList without pageNo, so it always fetches the first
				// page.
				String[] value = new String[] { "list_vote", myApp.loginResult.sessionId, "10" };
				InvokeResult<VoteItem> result_temp = new InvokeParam<VoteItem>(name, value, NewBiaotaiActivity.this)
						.Invoke(VoteItem.class.getName());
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

	@Override
	public void onLoadMore(XListView listView) {
		loadMore();
	}

	private void loadMore() {
		// On the last page this stops the footer and disables load-more instead of sending a
		// request.
		if (result != null && result.pageCount == result.pageNo) {
			onLoad(lv);
			lv.setPullLoadEnable(false);
		} else {
			new Thread() {
				public void run() {
					Message msg = new Message();
					String[] name = new String[] { "method", "sessionId", "maxResults", "pageNo" };
					// The page number comes from the previous result's next field.
					String[] value = new String[] { "list_vote", myApp.loginResult.sessionId, "10",
							Integer.toString(result.next) };
					InvokeResult<VoteItem> result_temp = new InvokeParam<VoteItem>(name, value, NewBiaotaiActivity.this)
							.Invoke(VoteItem.class.getName());
					msg.what = result_temp.code;
					if (msg.what != 0) {
						msg.obj = result_temp.message;
					} else {
						// A failure keeps the old result, so the next pull asks for the same page
						// again.
						result = result_temp;
						msg.obj = result_temp;
					}
					handler_load.sendMessage(msg);
				}
			}.start();
		}
	}

	private Handler handler_load = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				InvokeResult<VoteItem> result = (InvokeResult<VoteItem>) msg.obj;
				for (int i = 0; i < result.items.size(); i++) {
					VoteItem itemNew = result.items.get(i);
					list.add(itemNew);
				}
				adapter.notifyDataSetChanged();
				onLoad(lv);
				break;
			default:
				Toast.makeText(NewBiaotaiActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				onLoad(lv);
				break;
			}
		}

	};
	private Handler handler_refresh = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				InvokeResult<VoteItem> result = (InvokeResult<VoteItem>) msg.obj;
				// Merges by id: a fetched vote whose id matches an existing one replaces it at the
				// same index, and any other vote is inserted at position 0. New votes are inserted
				// one at a time, so if the response holds new votes A then B, the list begins B,
				// A. Each lookup scans list linearly.
				for (int i = 0; i < result.items.size(); i++) {
					VoteItem itemNew = result.items.get(i);
					boolean bExist = false;
					int index = 0;
					for (int j = 0; j < list.size(); j++) {
						VoteItem itemExist = list.get(j);
						if (itemNew.id == itemExist.id) {
							bExist = true;
							index = j;
							break;
						}
					}
					Log.e("XLV", "bExist is " + bExist);
					if (!bExist) {
						list.add(0, itemNew);
					} else {
						list.remove(index);
						list.add(index, itemNew);
					}
				}
				adapter.notifyDataSetChanged();
				onLoad(lv);
				break;
			default:
				Toast.makeText(NewBiaotaiActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				onLoad(lv);
				break;
			}
		}

	};

	/**
	 * Stops the refresh header and the load-more footer and stamps the unpadded hour and minute;
	 * both outcomes of the refresh and load-more handlers call it, as does loadMore on the last
	 * page.
	 */
	protected void onLoad(XListView view) {
		Date dt = new Date();
		String refreshTime = dt.getHours() + "点" + dt.getMinutes() + "分";
		view.stopRefresh();
		view.stopLoadMore();
		view.setRefreshTime(refreshTime);
	}
}
