/*
 * Searches activities by title and shows popular users when the screen opens. On creation it loads
 * up to 24 hot users on a background thread and lays them out four per row. The search button
 * replaces the result list and hides the hot list. Pull-to-refresh merges up to 5 matches into the
 * list by activity id, and load-more appends the next page using the paging data kept in
 * result_search. Each request runs on a new Thread and posts a Message whose what is the result
 * code and whose obj is either the result or its error text. The matching Handler then updates the
 * lists and adapters.
 */
package com.alex.bc3;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.adapter.ListViewSearchActiveAdapter;
import com.alex.adapter.ListViewUserHotAdapter;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.SearchActiveItem;
import com.alex.entity.UserItem;
import com.alex.entity.UserItemFour;
import com.alex.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchActiveActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private EditText et_search_active;  //搜索框
	private XListView lv;    //搜索结果listview
	private XListView lv_h;
	/**
	 * Backing list of the search adapter: a search replaces its contents, a refresh merges into it
	 * and a load-more appends to it.
	 */
	private List<SearchActiveItem> list;
	private RelativeLayout rl_no_result;  //无结果提示框
	private MyApp myApp;
	private ListViewSearchActiveAdapter adapter;
	private CustomProgressDialog cpd;
	/**
	 * Flat list of hot users as returned; listToFour rebuilds listFour_h, the list adapter_h
	 * actually shows, from it.
	 */
	private List<UserItem> list_h = new ArrayList<UserItem>();  //list热门/推荐的用户List   平面List
	private List<UserItemFour> listFour_h = new ArrayList<UserItemFour>(); //UserItemFour  四人条目列表
	private ListViewUserHotAdapter adapter_h;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_active);
		initView();
	}

	private void initView() {
		myApp = (MyApp) this.getApplication();
		// Shown for the hot-user load and the button search, and dismissed by their handlers;
		// refresh and load-more rely on the list's own header and footer instead.
		cpd = CustomProgressDialog.createDialog(this);
		((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_search_active))
				.setOnClickListener(this);
		et_search_active = (EditText) findViewById(R.id.et_search_active);
		lv = (XListView) findViewById(R.id.lv_search_active);
		// Load-more starts enabled; onLoadMore turns it off on the last page and each successful
		// search turns it back on.
		lv.setPullLoadEnable(true);
		list = new ArrayList<SearchActiveItem>();
		adapter = new ListViewSearchActiveAdapter(this, list,
				R.layout.listview_item_search_active);
		lv.setAdapter(adapter);
		lv.setXListViewListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// Only a non-null item opens the detail screen, which receives the activity id
				// under the extra "active_id".
				SearchActiveItem item = (SearchActiveItem) adapter.getItemAtPosition(position);
				if (item != null) {
					Intent i = new Intent(SearchActiveActivity.this, NewActiveDetailActivity.class);
					i.putExtra("active_id", item.activity.id); //取得活动ID
					SearchActiveActivity.this.startActivity(i);
				}
			}
			
		});
		rl_no_result = (RelativeLayout) findViewById(R.id.rl_no_result);
		 
		if (myApp.face != null) {
			((Button) findViewById(R.id.btn_search_active)).setTypeface(myApp.face);
			((EditText) findViewById(R.id.et_search_active)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.mw1)).setTypeface(myApp.face);
		}
		
		//此处隐藏的是默认热门列表
		lv_h  = (XListView) findViewById(R.id.lv_h);    //热门UserlistView
		adapter_h  = new ListViewUserHotAdapter(this, listFour_h);
		lv_h.setAdapter(adapter_h);
		// Runs straight away, so the hot users load as the screen opens.
		initList_h();
	}
	private void initList_h() {
		cpd.show();
		new Thread() {
			public void run() {
				Message msg = new Message();
				// name and value are parallel arrays: the i-th name is sent with the i-th value,
				// so both must keep the same order and length.
				String[] name = new String[] { "method", "sessionId","maxResults"};
				String[] value = new String[] { "user_hot_paging",
						myApp.loginResult.sessionId,"24" };//最多加载24个热门
				InvokeResult<UserItem> result = new InvokeParam<UserItem>(
						name, value, SearchActiveActivity.this)
						.Invoke(UserItem.class.getName());
				// Code 0 means success and carries the whole result; any other code carries only
				// the message, which the handler's default branch shows as a toast.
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
	private Handler handler_list = new Handler() { //查询热门用户
		public void handleMessage(Message msg) {
			cpd.dismiss();
			switch (msg.what) {
			case 0:
				@SuppressWarnings({ "unchecked", "static-access" })
				InvokeResult<UserItem> result = (InvokeResult<UserItem>) msg.obj;

				// Appends the fetched users, then regroups the whole of list_h into rows of four
				// before the adapter refreshes.
				list_h.addAll(result.items); //转入List
				listToFour(); //Model Dp 把一行排4个
				adapter_h.notifyDataSetChanged();
				break;
			default:
				Toast.makeText(SearchActiveActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	//把LIST中的UserItem转换到LIST中的UserItemFour 
		protected void listToFour() {
			// count cycles 1 to 4 and each 1 starts a new row. For example, 10 users give counts
			// 1,2,3,4,1,2,3,4,1,2, which is 3 rows; the last row fills slots 0 and 1 and leaves
			// slots 2 and 3 as a new UserItemFour holds them.
			listFour_h.clear();
			int count = 0; //对现在要填充的条数计数
			UserItemFour itemf = null;
			for(int i=0;i<list_h.size();i++)
			{
				UserItem item = list_h.get(i);
				count ++;
				if(count == 5) count = 1;

				//count为1 ，说明要转入新的UserItemFour
				if(count ==1 ) {
					itemf = new UserItemFour(); //新一行（四个item）
					listFour_h.add(itemf);                   //放入list
				}
				
				// itemf is set on the first pass, because count is 1 there, so each user lands in
				// slot count-1 of the current row.
				if(itemf!=null) itemf.items[count-1]= item  ;  //选入最新的一行或者第i行（count判断）
			}
			
		}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.btn_search_active:
			onBtnSearchActive();
			break;
		}
	}

	private void onBtnSearchActive() {
		// The key is read on the UI thread before the worker starts, and final lets the thread
		// capture it.
		final String search_key = et_search_active.getText().toString();
		cpd.show();

		new Thread() {
			public void run() {
				Message msg = new Message();
				String[] name = new String[] { "method", "sessionId", "title", "maxResults"};
				String[] value = new String[] { "search_activity",
						myApp.loginResult.sessionId, search_key, "10" };//最多加载10个
				// Kept in a field so onLoadMore can read pageNo, pageCount and next from the
				// latest successful page.
				result_search = new InvokeParam<SearchActiveItem>(name, value, SearchActiveActivity.this)
						.Invoke(SearchActiveItem.class.getName());
				msg.what = result_search.code;
				if (msg.what != 0) {
					msg.obj =  result_search.message;
				} else {
					msg.obj = result_search;
				}
				handler_search_active.sendMessage(msg);
			}

		}.start();
	}
	
	private Handler handler_search_active = new Handler() { //查询活动
		public void handleMessage(Message msg) {
			cpd.dismiss();
			switch (msg.what) {
			case 0:
				list.clear();
				adapter.clear();
				@SuppressWarnings({ "unchecked", "static-access" })
				InvokeResult<SearchActiveItem> result = (InvokeResult<SearchActiveItem>) msg.obj;
				for (int i = 0; i < result.items.size(); i++) {
					SearchActiveItem item = result.items.get(i);
					list.add(item);
				}
				adapter.notifyDataSetChanged();
				// A new search starts again from the first page, so load-more is enabled again.
				lv.setPullLoadEnable(true);
				// The hot list is hidden after any successful search, even one with zero results.
				lv_h.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				if (result.items.size() == 0) {
					rl_no_result.setVisibility(View.VISIBLE);
				} else {
					rl_no_result.setVisibility(View.GONE);
				}
				break;
			default:
				Toast.makeText(SearchActiveActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onRefresh(XListView listView) {
		refresh();
	}
	
	private void refresh() {
		  // No progress dialog here; onLoad stops the list's refresh header when the reply
		  // arrives.
		  final String search_key = et_search_active.getText().toString();
		  

			new Thread() {
				public void run() {
					Message msg = new Message();
					String[] name = new String[] { "method", "sessionId", "title", "maxResults"};
					String[] value = new String[] { "search_activity",
							myApp.loginResult.sessionId, search_key, "5" };
					InvokeResult<SearchActiveItem> result = new InvokeParam<SearchActiveItem>(name, value, SearchActiveActivity.this)
							.Invoke(SearchActiveItem.class.getName());
					msg.what = result.code;
					if (msg.what != 0) {
						msg.obj = result.message;
					} else {
						msg.obj = result;
					}
					handler_search_activity_refresh.sendMessage(msg);
				}
			}.start();

		
		
	}
	
	private Handler handler_search_activity_refresh = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			
				@SuppressWarnings({ "unchecked"})
				InvokeResult<SearchActiveItem> result = (InvokeResult<SearchActiveItem>) msg.obj;
			
		
                
				//对result 的每个item进行解析，然后插入到list
				for(int i=0;i<result.items.size();i++)
				{
					// Each fetched item replaces the entry with the same activity id in place, or
					// is inserted at the front if no entry matches. For example, list [A,B] and
					// result [B',C] give [C,A,B']. New items pushed to index 0 end up in reverse
					// order, so [C,D] become [D,C,...].
					SearchActiveItem itemNew = result.items.get(i);  //刷新读到的Item
					boolean bExist = false;
					int index = 0;
					for(int j=0;j<list.size();j++)
					{
						SearchActiveItem itemExist = list.get(j); //提取在现在List
						if(itemNew.activity.id == itemExist.activity.id)
						{
							bExist = true;
							index = j;
							break;
						}
					   
					}
				  
					//更换一下位置
					if(bExist == false) list.add(0,itemNew); 
					else {
						list.remove(index);
						list.add(index, itemNew);
					}
				   
				  
				}
				
				adapter.notifyDataSetChanged();
				
			
		
				// onLoad runs on both success and error, so the refresh indicator always stops.
				onLoad(lv);
				
				break;
			default:
				onLoad(lv);
				Toast.makeText(SearchActiveActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	public void onLoadMore(XListView listView) {
		
		//获取更多搜索结果
		 final String search_key = et_search_active.getText().toString();
		// Stops when the last stored page is the final one (pageNo equals pageCount): the footer
		// is stopped and load-more is disabled.
		if ( result_search != null && result_search.pageCount == result_search.pageNo) { //如果这是末页
			onLoad(lv);
			lv.setPullLoadEnable(false); //设置不能分页		
		}
		else
		new Thread() {
			public void run() {
				Message msg = new Message();
				String[] name = new String[] { "method", "sessionId", "title", "maxResults","pageNo"};
				String[] value = new String[] { "search_activity",
						myApp.loginResult.sessionId, search_key, "10", Integer.toString(result_search.next)};//最多加载10个
				InvokeResult<SearchActiveItem> result = new InvokeParam<SearchActiveItem>(name, value, SearchActiveActivity.this)
						.Invoke(SearchActiveItem.class.getName());
				msg.what = result.code;
				if (msg.what != 0) {
					msg.obj =  result.message;
				} else {
					// Updated only on success, so a failed load leaves the paging state as it was
					// and the same page is requested next time.
					result_search = result;
					msg.obj = result;
				}
				handler_search_activity_load.sendMessage(msg);
			}

		}.start();
		
		
	}
	 InvokeResult<SearchActiveItem> result_search = null;
	
	private Handler handler_search_activity_load = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				@SuppressWarnings({ "unchecked"})
				InvokeResult<SearchActiveItem> result = (InvokeResult<SearchActiveItem>) msg.obj;
			
		
			
				for(int i=0;i<result.items.size();i++)
				{
					SearchActiveItem itemNew = result.items.get(i);  //刷新读到的Item
				   
					// Appended at the end with no id check, unlike the merge done on refresh.
					list.add(itemNew);//把新的Item插入到List里面去
				  
				}
				
				adapter.notifyDataSetChanged();
				
				onLoad(lv);
				
				break;
			default:
				onLoad(lv);
				Toast.makeText(SearchActiveActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	protected void onLoad(XListView view) {

		// Builds a label in the hour点minute分 pattern without zero padding, so 9:05 gives "9点5分".
		// It then stops both the refresh and load-more indicators.
		Date dt = new Date();
		String refreshTime = new StringBuilder().append(dt.getHours())
				.append("点").append(dt.getMinutes()).append("分").toString();
		view.stopRefresh();
		view.stopLoadMore();
		view.setRefreshTime(refreshTime);
	}

}
