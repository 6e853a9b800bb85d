/*
 * Shows the feed list of one activity, identified by the "active_id" extra, in a pull-to-refresh
 * XListView backed by one list shared with the adapter. Each request calls
 * list_feeds_by_activity_id on a plain background thread. It posts the code, plus either the
 * server message or the whole result, to one of three Handlers. Those Handlers change the list and
 * notify the adapter on the main thread. The first load, and each successful load-more, stores its
 * result in the paging field that onLoadMore reads to decide whether to fetch page next or stop.
 * Refresh leaves that field alone.
 */
package com.alex.bc3;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.adapter.ListViewFeedAdapter;
import com.alex.entity.FeedItem;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ViewFeedsActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private TextView tv_title;
	private Button btn_shaizhaopian;
	private CustomProgressDialog cpd;
	/**
	 * Defaults to -1 when the intent has no "active_id"; it is sent unchanged in every request.
	 */
	private int active_id;
	private MyApp myApp;
	private XListView lv;
	/**
	 * The adapter reads this same list, so it is only changed inside the three Handlers, each
	 * followed by notifyDataSetChanged.
	 */
	private List<FeedItem> list = new ArrayList<FeedItem>();
	private ListViewFeedAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_feeds);
		active_id = getIntent().getIntExtra("active_id", -1);
		initView();

	}

	private void initView() {
		myApp = (MyApp) getApplication();
		cpd = CustomProgressDialog.createDialog(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_shaizhaopian = (Button) findViewById(R.id.btn_shaizhaopian);
		tv_title.setText("活动动态");
		btn_shaizhaopian.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.rl_back))
				.setOnClickListener(this);

		lv = (XListView) findViewById(R.id.lv);
		// Load-more starts enabled; onLoadMore turns it off once the last page has been received.
		lv.setPullLoadEnable(true);
		adapter = new ListViewFeedAdapter(this, list);
		lv.setAdapter(adapter);
		lv.setXListViewListener(this);

		if(myApp.face!=null){
			tv_title.setTypeface(myApp.face);
		}

		// Runs last because its handler needs the adapter and the progress dialog created above.
		initList();
	}

	private void initList() {
		// Only handler_list dismisses this dialog, on success and on failure alike.
		cpd.show();
		new Thread() {
			public void run() {
				Message msg = new Message();
				String method_name = "list_feeds_by_activity_id";
				String[] name = { "method", "sessionId", "activityId" };
				String[] value = { method_name, myApp.loginResult.sessionId,
						Integer.toString(active_id) };
				InvokeParam<FeedItem> param = new InvokeParam<FeedItem>(name,
						value, ViewFeedsActivity.this);
				// Sets the paging field from this worker thread before the code is checked, so
				// once this call returns onLoadMore no longer takes its null branch.
				result = param.Invoke(FeedItem.class.getName());
				msg.what = result.code;
				// A non-zero code carries only the message, which the handler shows as a toast;
				// zero carries the whole result.
				if (msg.what != 0) {
					msg.obj = result.message;
				} else {
					msg.obj = result;
				}
				handler_list.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Built with the no-argument constructor while the activity is created on the main thread, so
	 * its messages are handled there and may touch views.
	 */
	private Handler handler_list = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			cpd.dismiss();
			switch (msg.what) {
			case 0:
				InvokeResult<FeedItem> result = (InvokeResult<FeedItem>) msg.obj;
				// The first page is appended; with no items the list stays as it was.
				list.addAll(result.items);
				adapter.notifyDataSetChanged();
				break;
			default:
				Toast.makeText(ViewFeedsActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.btn_shaizhaopian:
			Intent intent = new Intent(this, ShaiZhaoPianActivity.class);
			// The title comes from the activity of the first loaded feed; with no feed loaded the
			// screen opens without it.
			if (!list.isEmpty())
				intent.putExtra("title", list.get(0).activity.title);
			intent.putExtra("activeId", active_id);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh(XListView listView) {
		refresh();
	}

	/**
	 * Fetches the newest five feeds without a pageNo and never touches the paging field, so
	 * load-more continues from the page it had reached.
	 */
	private void refresh() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				String method_name = "list_feeds_by_activity_id";
				String[] name = { "method", "sessionId", "activityId",
						"maxResults" };
				String[] value = { method_name, myApp.loginResult.sessionId,
						Integer.toString(active_id), "5" };
				InvokeParam<FeedItem> param = new InvokeParam<FeedItem>(name,
						value, ViewFeedsActivity.this);
				InvokeResult<FeedItem> result = param.Invoke(FeedItem.class
						.getName());
				msg.what = result.code;
				if (msg.what != 0) {
					msg.obj = result.message;
				} else {
					msg.obj = result;
				}
				handler_refresh.sendMessage(msg);
			};
		}.start();

	}

	private Handler handler_refresh = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				InvokeResult<FeedItem> result = (InvokeResult<FeedItem>) msg.obj;
				// replace items already in the list, prepend new ones
				for (int i = 0; i < result.items.size(); i++) {
					FeedItem itemNew = result.items.get(i);
					boolean bExist = false;
					int index = 0;
					// Linear search by id, repeated for every returned item.
					for (int j = 0; j < list.size(); j++) {
						FeedItem itemExist = list.get(j);
						if (itemNew.id == itemExist.id) {
							index = j;
							bExist = true;
							break;
						}
					}
					// Each unknown item is inserted at position 0 in turn, so new items end up in
					// reverse order: with list [C] and result [A, B], A goes first, then B, giving
					// [B, A, C]. A known id keeps its position but gets the fresh object.
					if (!bExist) {
						list.add(0, itemNew);
					} else {
						list.remove(index);
						list.add(index, itemNew);
					}
				}
				adapter.notifyDataSetChanged();
				// Both branches call onLoad so the pull header always stops spinning.
				onLoad(lv);
				break;
			default:
				Toast.makeText(ViewFeedsActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				onLoad(lv);
				break;
			}
		}
	};

	/**
	 * This holds paging state (pageNo, pageCount, next). It is written by initList and each
	 * successful onLoadMore call.
	 */
	InvokeResult<FeedItem> result = null;

	@Override
	public void onLoadMore(XListView listView) {
		// With pageNo 3 and pageCount 3 the last page is already shown, so the footer stops and
		// further pulls are disabled. With no result yet the footer just stops. Otherwise page
		// next is requested.
		if ((result != null) && (result.pageCount == result.pageNo)) {
			onLoad(lv);
			lv.setPullLoadEnable(false);
		} else if (result == null) {
			onLoad(lv);
		} else {
			new Thread() {
				public void run() {
					Message msg = new Message();
					String method_name = "list_feeds_by_activity_id";
					String[] name = { "method", "sessionId", "activityId",
							"maxResults", "pageNo" };
					String[] value = { method_name, myApp.loginResult.sessionId,
							Integer.toString(active_id), "5",
							Integer.toString(result.next) };
					InvokeParam<FeedItem> param = new InvokeParam<FeedItem>(
							name, value, ViewFeedsActivity.this);
					// On success the field is overwritten so the next pull-up requests the page
					// after this one.
					InvokeResult<FeedItem> loaded = param.Invoke(FeedItem.class.getName());
					msg.what = loaded.code;
					if (msg.what != 0) {
						msg.obj = loaded.message;
					} else {
						// Only a successful page replaces the paging field, so after a failure the
						// following pull asks for the same next page again.
						result = loaded;
						msg.obj = loaded;
					}
					handler_load.sendMessage(msg);
				};
			}.start();
		}
	}

	private Handler handler_load = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				InvokeResult<FeedItem> result = (InvokeResult<FeedItem>) msg.obj;
				
				for (int i = 0; i < result.items.size(); i++) {
					FeedItem itemNew = result.items.get(i);
					// Pages are appended at the end, without the id matching that refresh does.
					list.add(itemNew);
				}
				adapter.notifyDataSetChanged();
				onLoad(lv);
				break;
			default:
				Toast.makeText(ViewFeedsActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				onLoad(lv);
				break;
			}
		}
	};

	/**
	 * Ends both the refresh and the load-more animations and labels the list with the current time
	 * as hours 点 minutes 分, unpadded: 9:05 gives "9点5分".
	 */
	protected void onLoad(XListView view) {
		Date dt = new Date();
		String refreshTime = new StringBuilder()
				.append( dt.getHours()).append(  "点")
				.append(  dt.getMinutes()).append(  "分").toString();
		view.stopRefresh();
		view.stopLoadMore();
		view.setRefreshTime(refreshTime);
	}

}
