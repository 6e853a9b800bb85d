/*
 * Shows the people signed in to one activity in a pull-to-refresh list, fetching pages from the
 * "list_useractivity" call on background threads. Each request builds parallel name/value arrays
 * and runs InvokeParam.InvokeQiandao off the main thread. It then posts to a Handler with the
 * result code in msg.what, and in msg.obj either the result (code 0) or its message text. The
 * handlers append or merge the items into the list behind the adapter, then end the XListView
 * gesture through onLoad. The field result keeps the latest page, which tells onLoadMore whether
 * more pages exist and which one to ask for next.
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

import com.alex.adapter.ListViewViewSignAdapter;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResultQiandao;
import com.alex.entity.ViewSignItem;
import com.alex.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ViewSignActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{

	private TextView tv_title;
	private TextView tv_count;
	private MyApp myApp;
	private CustomProgressDialog cpd;
	private XListView lv;
	private ListViewViewSignAdapter adapter;
	private List<ViewSignItem> list = new ArrayList<ViewSignItem>();
	private String activityId;
	/**
	 * Sent as maxResults on every request, so each page asks for up to 10 entries.
	 */
	private String pageSize = "10";
	/**
	 * Paging cursor: set by initList and by each successful load-more; onLoadMore reads pageNo,
	 * pageCount and next from it, and while it is null no further page is requested.
	 */
	private InvokeResultQiandao result = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_sign);
		
		activityId = this.getIntent().getStringExtra("activityId");
		
		initView();
	}
	
	private void initView(){
		myApp = (MyApp) getApplication();
		cpd = CustomProgressDialog.createDialog(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("查看签到");
		tv_count = (TextView) findViewById(R.id.tv_count);
		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
			tv_count.setTypeface(myApp.face);
		}

		((RelativeLayout)findViewById(R.id.rl_back)).setOnClickListener(this);
		
		lv = (XListView) findViewById(R.id.lv);
		lv.setPullLoadEnable(true);
		adapter = new ListViewViewSignAdapter(this, list);
		lv.setAdapter(adapter);

		lv.setXListViewListener(this);
		
		initList();
	}
	
	private void initList(){
		
		cpd.show();
		
		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				String[] name = { "method","sessionId","activityId", "orderType", "maxResults"};
				// No pageNo is sent, so this asks for the first page, ordered by "sign", with the
				// session id from the login result.
				String[] value = { "list_useractivity",myApp.loginResult.sessionId,activityId, "sign", pageSize};
				// The field is assigned whatever code comes back, so later paging reads from this
				// first response.
				result = new InvokeParam<ViewSignItem>(name, value,ViewSignActivity.this)
							.InvokeQiandao();
				msg.what = result.code;
				if (msg.what != 0) {
					msg.obj = result.message;
				} else {
					msg.obj = result;
				}
				handle_list.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and can touch the
	 * list, adapter and views that the worker thread must not.
	 */
	private Handler handle_list = new Handler() {
		public void handleMessage(Message msg) {
			cpd.dismiss();
			switch (msg.what) {
			case 0:
				InvokeResultQiandao result = (InvokeResultQiandao) msg.obj;
				int totalCount = result.totalCount;
				int signedCount = result.signNum;
				for (int i = 0; i < result.items.size(); i++) {
					ViewSignItem item = result.items.get(i);
					list.add(item);
				}
				adapter.notifyDataSetChanged();
				tv_count.setText("共有" + totalCount +"人报名，目前已签到"+signedCount+"人");
				break;
			default:
				Toast.makeText(ViewSignActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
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
		// Asks for the first page again with the same parameters as initList.
		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				String[] name = { "method","sessionId","activityId", "orderType", "maxResults"};
				String[] value = { "list_useractivity",myApp.loginResult.sessionId,activityId, "sign", pageSize};
				// The response is kept in a local variable, so a refresh does not move the paging
				// cursor held in the field result.
				InvokeResultQiandao result = new InvokeParam<ViewSignItem>(name, value,ViewSignActivity.this)
							.InvokeQiandao();
				msg.what = result.code;
				if (msg.what != 0) {
					msg.obj = result.message;
				} else {
					msg.obj = result;
				}
				handler_refresh.sendMessage(msg);
			}
		}.start();
	}

	private Handler handler_refresh = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				InvokeResultQiandao result = (InvokeResultQiandao) msg.obj;
				boolean bExist = false;
				int index = 0;
				// Items already in the list are replaced in place by id, new ones go to the top
				for (int i = 0; i < result.items.size(); i++) {
					ViewSignItem itemNew = result.items.get(i);
					bExist = false;
					index = 0;
					for (int j = 0; j < list.size(); j++) {
						ViewSignItem itemExist = list.get(j);
						if (itemNew.id == itemExist.id) {
							bExist = true;
							index = j;
							break;
						}
					}
					Log.e("XLV", "bExist is "+bExist);
					// Unseen items are inserted at index 0 one at a time, so new items A then B in
					// a response end up as B, A at the top.
					if (!bExist) {
						list.add(0,itemNew);
					} else {
						list.remove(index);
						list.add(index, itemNew);
					}
				}
				adapter.notifyDataSetChanged();
				// Ends the refresh animation and stamps the time, on failure as well through the
				// default branch.
				onLoad(lv);
				break;
			default:
				Toast.makeText(ViewSignActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				onLoad(lv);
				break;
			}
		}
	};
	
	protected void onLoad(XListView v) {
		Date dt = new Date();
		// Hour and minute are not zero-padded, so 9:05 gives "9点5分".
		String refreshTime = dt.getHours() + "点" + dt.getMinutes() + "分";
		
		// Both indicators are stopped, so one method can end either a pull-down refresh or a
		// pull-up load.
		v.stopRefresh();
		v.stopLoadMore();
		v.setRefreshTime(refreshTime);
	}

	@Override
	public void onLoadMore(XListView listView) {
		
		if(result == null){
			onLoad(lv);
			return;
		}
		if(result != null){
			// When the page just loaded is the last one, for example pageCount 3 and pageNo 3,
			// pull-up loading is switched off and no request is made.
			if(result.pageCount == result.pageNo){
				onLoad(lv);
				lv.setPullLoadEnable(false);
				return;
			}
		}
		
		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				String[] name = { "method","sessionId","activityId", "orderType", "maxResults","pageNo"};
				String[] value = { "list_useractivity",myApp.loginResult.sessionId,activityId, "sign", pageSize,Integer.toString(result.next)};
				// On success, replaces the field so the next pull-up continues from this page.
				InvokeResultQiandao result_temp = new InvokeParam<ViewSignItem>(name, value,ViewSignActivity.this)
							.InvokeQiandao();
				msg.what = result_temp.code;
				if (msg.what != 0) {
					msg.obj = result_temp.message;
				} else {
					// Replaced only on success, so after a failed page the next pull-up asks for
					// the same page again.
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
				InvokeResultQiandao result = (InvokeResultQiandao) msg.obj;
				for (int i = 0; i < result.items.size(); i++) {
					ViewSignItem itemNew = result.items.get(i);
					list.add(itemNew);
				}
				adapter.notifyDataSetChanged();
				onLoad(lv);
				break;
			default:
				Toast.makeText(ViewSignActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				onLoad(lv);
				break;
			}
		}
	};
	
}
