/*
 * Shows the users who voted on one target as a grid with four per row, fetching pages of 16 from
 * the "list_vote_user" call on background threads. Each request posts to a main-thread Handler
 * with the result code in msg.what, and in msg.obj either the result or its message. On success
 * the handler appends the users to list and rebuilds listFour from it for the adapter. The field
 * result keeps the last successful page for paging. Pull-down refresh makes no request and only
 * ends the gesture.
 */
package com.alex.bc3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.adapter.ListViewUserNearbyAdapter;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.UserItem;
import com.alex.entity.UserItemFour;
import com.alex.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VoteUserActivityPaging extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private TextView tv_title;
	private MyApp myApp;
	private CustomProgressDialog cpd;
	private XListView lv;
	private ListViewUserNearbyAdapter adapter;
	/**
	 * Flat list of every user loaded so far; listToFour regroups it after each page.
	 */
	private List<UserItem> list = new ArrayList<UserItem>();
	/**
	 * Adapter data: rows of up to four users, rebuilt from list each time rather than appended to.
	 */
	private List<UserItemFour> listFour = new ArrayList<UserItemFour>();

	private InvokeResult<UserItem> result = null;
	private int targetId;
	private int targetType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_user_paging);

		initView();
	}

	private void initView() {
		myApp = (MyApp) getApplication();
		cpd = CustomProgressDialog.createDialog(this);
		// Both default to -1 when the intent lacks them, and they go as strings with every
		// request.
		targetId =  this.getIntent().getIntExtra("targetId", -1);
		targetType = this.getIntent().getIntExtra("targetType", -1);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("表态的小伙伴");
		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
			((TextView) findViewById(R.id.et_key))
					.setTypeface(myApp.face);
		}

		((RelativeLayout) findViewById(R.id.rl_back))
				.setOnClickListener(this);

		lv = (XListView) findViewById(R.id.lv);
		lv.setPullLoadEnable(true);
		adapter = new ListViewUserNearbyAdapter(this, listFour);
		lv.setAdapter(adapter);

		lv.setXListViewListener(this);

		initList();
	}

	private void initList() {

		cpd.show();
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				String[] name = { "method", "sessionId", "maxResults",
						"targetId", "targetType" };
				String[] value = { "list_vote_user",
						myApp.loginResult.sessionId, "16",
						Integer.toString(targetId),
						Integer.toString(targetType)};
				// Assigned whatever code comes back, so onLoadMore's paging reads from this first
				// response.
				result = new InvokeParam<UserItem>(name, value,
						VoteUserActivityPaging.this).Invoke(UserItem.class
						.getName());
				msg.what = result.code;
				if (msg.what != 0) {
					msg.obj = result.message;
				} else {
					msg.obj = result;
				}
				handler_list.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Built on the main thread with the activity, so the list changes and the dialog dismissal
	 * happen there.
	 */
	private Handler handler_list = new Handler() {
		public void handleMessage(Message msg) {
			cpd.dismiss();
			switch (msg.what) {
			case 0:
				InvokeResult<UserItem> result = (InvokeResult<UserItem>) msg.obj;
				list.addAll(result.items);
				listToFour();
				adapter.notifyDataSetChanged();
				break;
			default:
				Toast.makeText(VoteUserActivityPaging.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	// Groups the users into rows of four for the adapter
	protected void listToFour() {
		// The grouping is redone from the whole of list, so earlier pages are regrouped together
		// with the new one.
		listFour.clear();
		UserItemFour itemf = null;
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			UserItem item = list.get(i);
			count++;
			// count cycles from 1 to 4, and each 1 starts a new row. For 6 users the counts run
			// 1,2,3,4,1,2, giving two rows, the second with users in slots 0 and 1.
			if (count == 5)
				count = 1;
			if (count == 1) {
				itemf = new UserItemFour();
				listFour.add(itemf);
			}
			if (itemf != null)
				itemf.items[count - 1] = item;
		}
	}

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
		// No request is made; the pull-down just stops and shows the current time.
		onLoad(listView);
	}

	private void onLoad(XListView view) {
		Date dt = new Date();
		String refreshTime = dt.getHours() + "点" + dt.getMinutes() + "分";

		view.stopRefresh();
		view.stopLoadMore();
		view.setRefreshTime(refreshTime);
	}

	@Override
	public void onLoadMore(XListView listView) {

		if (result == null) {
			onLoad(lv);
			return;
		}
		if (result != null) {
			// On the last page, for example pageCount 2 and pageNo 2, pull-up loading is switched
			// off.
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
				String[] name = { "method", "sessionId", "maxResults", "pageNo",
						"targetId", "targetType" };
				String[] value = { "list_vote_user",
						myApp.loginResult.sessionId, "16",
						Integer.toString(result.next),
						Integer.toString(targetId),
						Integer.toString(targetType)};
				InvokeResult<UserItem> result_temp = new InvokeParam<UserItem>(name, value,
						VoteUserActivityPaging.this).Invoke(UserItem.class
						.getName());
				msg.what = result_temp.code;
				if (msg.what != 0) {
					msg.obj = result_temp.message;
				} else {
					// Replaced only on success, so a failed page is asked for again on the next
					// pull-up.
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
				InvokeResult<UserItem> result = (InvokeResult<UserItem>) msg.obj;
				list.addAll(result.items);
				listToFour();
				adapter.notifyDataSetChanged();
				onLoad(lv);
				break;
			default:
				Toast.makeText(VoteUserActivityPaging.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				onLoad(lv);
				break;
			}
		}
	};
}
