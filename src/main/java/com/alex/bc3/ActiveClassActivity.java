/*
 * Shows an activity-filter screen with three parts: a strip of popular users, a keyword search of
 * activities in a pull-to-refresh list with paging, and links to the city, date and same-school
 * screens. Each remote call runs on a new thread and posts a Message to a main-thread Handler. The
 * Message's what holds the result code (0 means success) and its obj holds either the result or
 * the error text to toast. The Handlers are the only code that changes the views, the list backing
 * the adapter, and list_h. result_search holds the latest search paging state, which onLoadMore
 * reads to decide the next page.
 */
package com.alex.bc3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.adapter.ListViewSearchActiveAdapter;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.SearchActiveItem;
import com.alex.entity.UserItem;
import com.alex.ui.RoundImageView;
import com.alex.util.Utils;
import com.alex.v2.activity.ByUserActivity;
import com.alex.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActiveClassActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener
{
	/**
	 * Set in onCreate and cleared in onDestroy, so it points at the live instance only while one
	 * exists and is null otherwise.
	 */
	public static ActiveClassActivity mActiveClassActivity;
	
	private MyApp myApp;
	private CustomProgressDialog cpd;
	
	private TextView tv_title;
	private LinearLayout ll_active_list;
	private LinearLayout ll_start_time;
	private LinearLayout ll_near_active;
	private LinearLayout ll_fenlei;
	private Button btn_location_name;
	private EditText et_key;
	private ImageButton btn_search;
	
	private View item_active_class_view;
	private RelativeLayout rl_no_result;
	private XListView lv;
	private ListViewSearchActiveAdapter adapter;
	private List<SearchActiveItem> list;
	/**
	 * Paging state from the latest search reply; onLoadMore compares its pageNo with pageCount and
	 * requests its next page.
	 */
	private InvokeResult<SearchActiveItem> result_search;

	/**
	 * Backing data for the user strip; only handler_list changes it, on the main thread, before
	 * setHsvContent renders it.
	 */
	private List<UserItem> list_h = new ArrayList<UserItem>();
	
	private SharedPreferences sp;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_class);
        
        myApp = (MyApp)getApplication();
        cpd = CustomProgressDialog.createDialog(this);
        
        // Views must be looked up before getCahceData, setListener and the network calls, because
        // every Handler and listener uses them.
        initView();
        // Loads users from disk first, so the strip can fill before the network reply; both
        // replies go to handler_list, which replaces list_h, so the later reply wins.
        getCahceData();
        setListener();
        mActiveClassActivity = this;
        
        initList_h();
        
        // Only setLoactionName reads sp, from onResume, which runs after onCreate, so assigning it
        // last still comes before its first use.
        sp = getSharedPreferences("bc3.ini", MODE_PRIVATE);
    }
    
    private void getCahceData()
	{
		// This is the JSON that initList_h wrote after an earlier successful call; a missing or
		// empty file means there is nothing to parse and no thread is started.
		String json = Utils.readFile("user_hot_paging.txt");
		if(!TextUtils.isEmpty(json))
		{
			new Thread()
			{
				@Override
				public void run()
				{
					Message msg = new Message();
					// Parses the stored JSON with no network request and returns the same result
					// shape as a live call.
					InvokeResult<UserItem> result = new InvokeParam<UserItem>().Invoke(UserItem.class.getName(), json);
					
					msg.what = result.code;
					if(msg.what != 0)  {msg.obj = result.message;}
					else
					{
						msg.obj = result;
						Utils.saveFile("user_hot_paging.text", result.json);
					}
					
					handler_list.sendMessage(msg);
				}
			}.start();
		}
	}
    
    private Handler handler_list = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			// The progress dialog is dismissed for the cached reply and the network reply alike,
			// on both success and failure.
			cpd.dismiss();
			
			switch(msg.what)
			{
			case 0:
				@SuppressWarnings("unchecked")
				final InvokeResult<UserItem> result = (InvokeResult<UserItem>)msg.obj;
				// cached and fresh results both arrive here; replace instead of appending
				list_h.clear();
				list_h.addAll(result.items);
				
				setHsvContent();
				
				break;
			// On a nonzero code, obj is the error string; list_h and the strip keep their current
			// contents.
			default:Toast.makeText(ActiveClassActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show(); break;
			}
		};
	};
	
	private void setListener()
	{
		ll_start_time.setOnClickListener(this);
		ll_near_active.setOnClickListener(this);
		btn_location_name.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		mActiveClassActivity = null;
	}

	private void initView()
	{
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("活动筛选");
		((RelativeLayout)findViewById(R.id.rl_back)).setOnClickListener(this);
		ll_active_list = (LinearLayout)findViewById(R.id.ll_active_list);
		
		ll_start_time = (LinearLayout)findViewById(R.id.ll_start_time);
		ll_near_active = (LinearLayout)findViewById(R.id.ll_near_active);
		ll_fenlei = (LinearLayout)findViewById(R.id.ll_fenlei);
		
		btn_location_name = (Button)findViewById(R.id.btn_location_name);
		btn_search = (ImageButton)findViewById(R.id.btn_search);
		rl_no_result = (RelativeLayout)findViewById(R.id.rl_no_result);
		
		et_key = (EditText)findViewById(R.id.et_key);
		et_key.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				// Clearing the keyword goes back to the category panel and hides both the result
				// list and the no-result panel. Non-empty edits change nothing until the search
				// button is pressed.
				if(TextUtils.isEmpty(s.toString()))
				{
					ll_fenlei.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
					rl_no_result.setVisibility(View.GONE);
				}
			}
		});
		btn_search.setOnClickListener(this);
		
		lv = (XListView)findViewById(R.id.lv_search_active);
		// onLoadMore turns load-more off once the last page is reached; each successful new search
		// turns it back on.
		lv.setPullLoadEnable(true);
		list = new ArrayList<SearchActiveItem>();
		adapter = new ListViewSearchActiveAdapter(this, list, R.layout.listview_item_search_active);
		lv.setAdapter(adapter);
		lv.setXListViewListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) 
			{
				// The position is looked up through the AdapterView so any list header rows are
				// taken into account; the null check skips rows that carry no item.
				SearchActiveItem item = (SearchActiveItem) adapter.getItemAtPosition(position);
				if(item != null)
				{
					Intent i = new Intent(ActiveClassActivity.this, NewActiveDetailActivity.class);
					i.putExtra("active_id", item.activity.id);
					startActivity(i);
				}
			}
		});
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		setLoactionName();
	}
	
	public void setLoactionName()
	{
		// A stored dingCity takes priority over myApp.city. The value is read again on every
		// resume, so a change made while another screen was in front shows on return.
		String dingCity = sp.getString("dingCity", null);
		if(dingCity == null)
		{
			btn_location_name.setText(myApp.city);
		}else
		{
			btn_location_name.setText(dingCity);
		}
	}
	
    private void initList_h()
	{
		cpd.show();
		new Thread()
		{
			@Override
			public void run()
			{
				Message msg = new Message();
				
				String[] name = new String[] {"method", "sessionId", "maxResults", "pageNo"};
				// Asks for the first page of 24 users; only the first page is ever requested here.
				String[] value = new String[] {"user_hot_paging", myApp.loginResult.sessionId, "24", "1"};
				InvokeResult<UserItem> result = new InvokeParam<UserItem>(name, value, ActiveClassActivity.this).Invoke(UserItem.class.getName());
					
				msg.what = result.code;
				if(msg.what != 0)  {msg.obj = result.message;}
				else
				{
					msg.obj = result;
					// The cache is written only on success, so the file always holds the last good
					// reply.
					Utils.saveFile("user_hot_paging.txt", result.json);
				}
				
				handler_list.sendMessage(msg);
			}
		}.start();
	}
	
	private void setHsvContent()
	{
		// Clears the old rows before rebuilding, so a second reply (cache, then network) does not
		// show each user twice.
		ll_active_list.removeAllViews();
		for(int i = 0; i < list_h.size(); i++)
		{
			// final so that each row's click listener captures its own user, not the loop
			// variable.
			final UserItem item = list_h.get(i);
			
			item_active_class_view = View.inflate(this, R.layout.item_active_class, null);
			
			((RoundImageView)item_active_class_view.findViewById(R.id.riv_item_active_img)).setImageUrl(item.ava80);
			((TextView)item_active_class_view.findViewById(R.id.tv_item_active_title)).setText(item.nickname);
			item_active_class_view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					Intent i = new Intent(ActiveClassActivity.this, ByUserActivity.class);
					i.putExtra("userId", item.id);
					i.putExtra("title", item.nickname);
					startActivity(i);
				}
			});
			
			ll_active_list.addView(item_active_class_view);
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.rl_back: onBackPressed(); break;
		case R.id.btn_location_name:
			Intent intent = new Intent(this, CityActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_search: onBtnSearchActive(); break;
		case R.id.ll_start_time:
			Intent intent2 = new Intent(this, ActiveDateActivity.class);
			startActivity(intent2);
			break;
		case R.id.ll_near_active:
			Intent i = new Intent(this, ByUserActivity.class);
			// Opens the same per-user screen with a fixed userId of -5 and its own title instead
			// of a real user id.
			i.putExtra("userId", -5);
			i.putExtra("title", "同校的活动");
			startActivity(i);
			break;
		}
	}
	
	private void onBtnSearchActive()
	{
		// The keyword is read on the main thread before the worker starts; the thread uses this
		// captured copy.
		final String search_key = et_key.getText().toString();
		if(TextUtils.isEmpty(search_key)) 
		{
			Toast.makeText(this, "请输入搜索的活动标题", Toast.LENGTH_SHORT).show();
		}else
		{
			cpd.show();
			new Thread()
			{
				@Override
				public void run()
				{
					Message msg = new Message();
					
					String[] name = new String[] {"method", "sessionId", "title", "maxResults"};
					// A fresh search with no pageNo and 10 results per page; later pages come from
					// onLoadMore.
					String[] value = new String[] {"search_activity", myApp.loginResult.sessionId, search_key, "10"};
					// Set from the worker thread even when the code is nonzero, so a failed search
					// still replaces the paging state that onLoadMore reads.
					result_search = new InvokeParam<SearchActiveItem>(name, value, ActiveClassActivity.this).Invoke(SearchActiveItem.class.getName());
					msg.what = result_search.code;
					if(msg.what != 0)  {msg.obj = result_search.message;}
					else
					{
						msg.obj = result_search;
					}
					
					handler_search_active.sendMessage(msg);
				}
			}.start();
		}
	}
	
	 private Handler handler_search_active = new Handler()
		{
			public void handleMessage(android.os.Message msg) 
			{
				cpd.dismiss();
				
				switch(msg.what)
				{
				case 0:
					// A new search replaces the previous results instead of adding to them.
					list.clear();
					adapter.clear();
					
					@SuppressWarnings("unchecked")
					InvokeResult<SearchActiveItem> result = (InvokeResult<SearchActiveItem>)msg.obj;
					for(int i = 0; i < result.items.size(); i++)
					{
						SearchActiveItem item = result.items.get(i);
						list.add(item);
					}
					adapter.notifyDataSetChanged();
					// A new query may have more pages, so load-more is enabled again even if an
					// earlier query had turned it off.
					lv.setPullLoadEnable(true);
					
					ll_fenlei.setVisibility(View.GONE);
					// The category panel is hidden either way; an empty reply shows the no-result
					// panel in place of the list.
					if(result.items.size() == 0)
					{
						lv.setVisibility(View.GONE);
						rl_no_result.setVisibility(View.VISIBLE);
					}else
					{
						lv.setVisibility(View.VISIBLE);
						rl_no_result.setVisibility(View.GONE);
					}
					
					// onLoad is also called on failure, so the pull-refresh or load-more spinner
					// that started this search always stops.
					onLoad(lv);
					
					break;
				default:Toast.makeText(ActiveClassActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show(); onLoad(lv); break;
				}
			};
		};
		
	@Override
	public void onRefresh(XListView view) 
	{
		// Pull-to-refresh runs the full search again with the current keyword, which replaces the
		// list and resets paging.
		onBtnSearchActive();
	}
	
	/**
	 * Fetches the 5 newest matches for the current keyword and merges them in through
	 * handler_search_activity_refresh instead of replacing the list.
	 */
	private void refresh()
	{
		final String search_key = et_key.getText().toString();
		new Thread()
		{
			@Override
			public void run()
			{
				Message msg = new Message();
				
				String[] name = new String[] {"method", "sessionId", "title", "maxResults"};
				String[] value = new String[] {"search_activity", myApp.loginResult.sessionId, search_key, "5"};
				InvokeResult<SearchActiveItem> result = new InvokeParam<SearchActiveItem>(name, value, ActiveClassActivity.this).Invoke(SearchActiveItem.class.getName());
				
				msg.what = result.code;
				if(msg.what != 0)  {msg.obj = result.message;}
				else
				{
					msg.obj = result;
				}
				
				handler_search_activity_refresh.sendMessage(msg);
			}
		}.start();
	}
	
	private Handler handler_search_activity_refresh = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch(msg.what)
			{
			case 0:
				
				// 刷新数据，并不是往后面追加,而是刷新的数据覆盖原有列表的数据
				@SuppressWarnings("unchecked")
				final InvokeResult<SearchActiveItem> result = (InvokeResult<SearchActiveItem>)msg.obj;
				// Each new item is matched to an existing row by activity.id: a match is swapped
				// in at the same index, and a non-match is inserted at the top. Example: list
				// [A,B] and reply [B',C] give [A,B'] and then [C,A,B'].
				for(int i = 0; i < result.items.size(); i++)
				{
					SearchActiveItem itemNew = result.items.get(i);
					
					boolean bExist = false;
					int index = 0;
					for(int j = 0; j < list.size(); j++)
					{
						SearchActiveItem itemExist = list.get(j);
						if(itemNew.activity.id == itemExist.activity.id)
						{
							bExist = true;
							index = j;
							break;
						}
					}
					
					if(!bExist)
					{
						list.add(0, itemNew);
					}else
					{
						list.remove(index);
						list.add(index, itemNew);
					}
				}
				
				adapter.notifyDataSetChanged();
				onLoad(lv);
				
				break;
			// On failure this only shows a toast; the list is left as it was.
			default:Toast.makeText(ActiveClassActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show(); break;
			}
		};
	};
	
	@Override
	public void onLoadMore(XListView view) 
	{
		final String search_key = et_key.getText().toString();
		// When the last reply's pageNo equals its pageCount there are no more pages, so the
		// spinner is stopped and pull-load is turned off.
		if(result_search != null && result_search.pageCount == result_search.pageNo )
		{
			onLoad(lv);
			lv.setPullLoadEnable(false);
		}else
		{
			new Thread()
			{
				@Override
				public void run()
				{
					Message msg = new Message();
					
					String[] name = new String[] {"method", "sessionId", "title", "maxResults", "pageNo"};
					// The page number is the next value from the most recent successful search or
					// load reply.
					String[] value = new String[] {"search_activity", myApp.loginResult.sessionId, search_key, "10", Integer.toString(result_search.next)};
					// Overwritten with each page loaded, so the next call pages on from the newest
					// successful response.
					InvokeResult<SearchActiveItem> result = new InvokeParam<SearchActiveItem>(name, value, ActiveClassActivity.this).Invoke(SearchActiveItem.class.getName());
					
					msg.what = result.code;
					if(msg.what != 0)  {msg.obj = result.message;}
					else {result_search = result; msg.obj = result;}
					
					handler_search_activity_load.sendMessage(msg);
				}
			}.start();
		}
	}
	
	private Handler handler_search_activity_load = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch(msg.what)
			{
			case 0:
				
				// 加载更多数据，刷新的数据保持原有列表的后面
				@SuppressWarnings("unchecked")
				final InvokeResult<SearchActiveItem> result = (InvokeResult<SearchActiveItem>)msg.obj;
				// Rows from a loaded page are added after the existing rows, in reply order.
				for(int i = 0; i < result.items.size(); i++)
				{
					SearchActiveItem itemNew = result.items.get(i);
					list.add(itemNew);
				}
			
				adapter.notifyDataSetChanged();
				onLoad(lv);
				
				break;
			default:Toast.makeText(ActiveClassActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show(); onLoad(lv); break;
			}
		};
	};
	
	protected void onLoad(XListView view)
	{
		Date dt = new Date();
		// Uses local hours and minutes with no zero padding, so 9:05 is shown as "9点5分".
		String refreshTime = dt.getHours() + "点" + dt.getMinutes() + "分";
		view.stopRefresh();
		view.stopLoadMore();
		view.setRefreshTime(refreshTime);
	}
}
