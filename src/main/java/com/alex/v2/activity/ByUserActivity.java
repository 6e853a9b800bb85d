/*
 * Lists activities in a pull-to-refresh list whose server query depends on the userId intent
 * extra. The value -2 calls nearby_hold_activity with coordinates, -4 calls
 * list_activity_by_latest, -5 calls list_activity_by_school, and any other value calls
 * list_activity_by_user_type. initList fetches page 1 on a background thread, replaces the rows
 * and caches the raw JSON; loadFile restores that cache when a refresh fails. onLoadMore appends
 * pages until pageNo reaches pageCount. onActivityResult sends an invite for currentActivityId
 * with the ids that come back under INTENT_INVITE_FRIEND.
 */
package com.alex.v2.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.bc3.BaseActivity;
import com.alex.bc3.CustomProgressDialog;
import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.InvokeResultSimple;
import com.alex.util.Utils;
import com.alex.v2.adapter.ActivityByUserAdapter;
import com.alex.v2.entity.BCInvoke;
import com.alex.v2.entity.BCResultPaging;
import com.alex.v2.entity.ItemActivityByUser;
import com.alex.widget.XListView;
import com.alex.widget.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ByUserActivity extends BaseActivity  implements OnClickListener ,IXListViewListener
{
	/**
	 * onActivityResult acts only on this request code, and only when the result is RESULT_OK.
	 */
	public static final int INTENT_INVITE_FRIEND = 5;

	/**
	 * Each instance holds its own value. initView always reassigns it before any
	 * request is made.
	 */
	private String method = "list_activity_by_user_type";
	private MyApp myApp;
	private CustomProgressDialog cpd;
	private TextView tv_title;
	private int userId;
	private XListView lv;
	private String title;
	private ActivityByUserAdapter adapter;
	private List<ItemActivityByUser> list = new ArrayList<ItemActivityByUser>();
	/**
	 * pageNo and pageCount are both reset to 1 on every refresh; onLoadMore treats pageNo ==
	 * pageCount as the last page.
	 */
	private int pageNo = 1;
	private int pageCount = 1;
	private int maxResults = 15;
	private BCInvoke bi = null;
	/**
	 * Cache key built from method, userId and city; -2 leaves out the city, so method
	 * nearby_hold_activity with userId -2 gives nearby_hold_activity-2.txt.
	 */
	private String cacheFileName;
	private String city = "";
	
	/**
	 * City stored in the bc3.ini preferences; when it is set, it replaces myApp.city in every list
	 * request.
	 */
	private String dingCity;
	
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_byuser);
		sp = this.getSharedPreferences("bc3.ini", MODE_PRIVATE);
		dingCity = sp.getString("dingCity", null);
		initView();
	}
	private void initView() {
		myApp = (MyApp) getApplicationContext();
		cpd = CustomProgressDialog.createDialog(this);
		tv_title = (TextView)findViewById(R.id.tv_title);
		title = getIntent().getStringExtra("title");
		// A missing extra defaults to -3, which falls into the general list_activity_by_user_type
		// branch.
		userId = getIntent().getIntExtra("userId", -3);
		tv_title.setText(title);
		if(userId == -2)
		{
			method = "nearby_hold_activity";
			cacheFileName = method + userId + ".txt";
		}
		else if(userId == -4)  //最新活动
		{
			method = "list_activity_by_latest";
			cacheFileName = method + userId + myApp.city + ".txt";
		}
		else if(userId == -5)  //同学
		{
			method = "list_activity_by_school";
			cacheFileName = method + userId + myApp.city + ".txt";
		}
		else
		{
			method = "list_activity_by_user_type";
			cacheFileName = method + userId + myApp.city + ".txt";
		}
		
		bi = new BCInvoke(this);
		lv = (XListView)findViewById(R.id.lv);
		// Load-more stays off until the first successful page arrives, so a pull-up cannot run
		// before pageCount is known.
		lv.setPullLoadEnable(false);
		adapter = new ActivityByUserAdapter(this , list);
		lv.setAdapter(adapter);
		lv.setXListViewListener(this);
		initList(true);
		if(myApp.face != null)
		{
			tv_title.setTypeface(myApp.face);
		}
		findViewById(R.id.rl_back).setOnClickListener(this);
	}
	/**
	 * Public so it can be set from outside before the invite result arrives; if nothing sets it,
	 * -1 is sent as the activityId.
	 */
	public int currentActivityId = -1;
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK)
		{
			switch (requestCode) 
			{
				case INTENT_INVITE_FRIEND:
				{
					final String strIds = data.getStringExtra("strIds");
					new Thread(){
						public void run(){
							Message msg = new Message();
							String[] name = {"method", "sessionId", "activityId", "ids"};
							// Names and values are parallel arrays and must line up by position,
							// e.g. index 2 pairs activityId with currentActivityId formatted as a
							// decimal string.
							String[] value = {"invite_activity", myApp.loginResult.sessionId, String.format("%d", currentActivityId), strIds};
							InvokeParam ip = new InvokeParam(name, value, ByUserActivity.this);
							InvokeResult<InvokeResultSimple> result = ip.Invoke(InvokeResultSimple.class.getName());
							msg.what = result.code;
							if(msg.what != 0)
								msg.obj = result.message;
							else
								msg.obj = result.message;
							// The code travels in msg.what so the toast runs on the main thread;
							// only code 0 shows one, and failures show nothing.
							handler_invite_activity.sendMessage(msg);
						}
					}.start();
					break;
				}
				default:
					break;
			}
		}
	}
private Handler handler_invite_activity = new Handler() {  
		
		@Override  
		public void handleMessage(Message msg) 
		{
			switch(msg.what){  
			case 0:  
				Toast.makeText(ByUserActivity.this, "邀请成功", Toast.LENGTH_SHORT).show();
				break;  
			default:  
				break;  
			}  
		}}; 
	private void initList(boolean bcpdShow) 
	{
		pageNo = 1;
		pageCount = 1;
		if(bcpdShow)
			cpd.show();
		new Thread()
		{
			public void run()
			{
				bi.clearParam();
				bi.setParam("method", method);
				// Only -2 sends coordinates and no city. -1 sends showInHome 1 with the title as
				// day, -4 sends neither userId nor showInHome, and every other value sends userId
				// with showInHome 0.
				if(userId != -2)
				{
					if(userId == -1)
					{
						bi.setParam("showInHome", 1);
						bi.setParam("day",title);
					}
					else if(userId != -4)  
					{
						bi.setParam("userId", userId);
						bi.setParam("showInHome", 0);
					}
					if(dingCity == null)
						city = myApp.city;
					else
						city = dingCity;
					bi.setParam("city", city);
				}
				else
				{
					bi.setParam("lat", myApp.lat);
					bi.setParam("lon", myApp.lon);
				}
				bi.setParam("pageNo", pageNo);
				bi.setParam("maxResults", maxResults);
				bi.setParam("sessionId", myApp.loginResult.sessionId);
				final BCResultPaging<ItemActivityByUser> result = bi.invokePaging(ItemActivityByUser.class);
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						if(cpd.isShowing())
							cpd.dismiss();
						// On success the page replaces all rows and its JSON overwrites the cache,
						// which the next failed refresh reads back.
						if(result.code == 0)
						{
							lv.setPullLoadEnable(true);
							Utils.saveFile(cacheFileName, result.jsonStr);
							pageNo = result.pageNo;
							pageCount = result.pageCount;
							list.clear();
							for(ItemActivityByUser item : result.list)
								list.add(item);
							adapter.notifyDataSetChanged();
						}
						else
						{
							Toast.makeText(ByUserActivity.this, result.message, Toast.LENGTH_SHORT).show();
							loadFile();
						}
						// Called in both branches, so the refresh header always stops spinning.
						onLoad(lv);
					}
				});
			}
		}.start();
	}
	private void loadFile()
	{
		String json = Utils.readFile(cacheFileName);
		if(json != null && json.length() > 0)
		{
			BCResultPaging<ItemActivityByUser> result = new BCResultPaging<ItemActivityByUser>();
			result.ParseData(json, ItemActivityByUser.class);
			// An empty cached list leaves the rows already shown in place.
			if(result == null || result.list.size() == 0)
				return;
			pageNo = result.pageNo;
			pageCount = result.pageCount;
			list.clear();
			for(ItemActivityByUser item : result.list)
				list.add(item);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onRefresh(XListView listView) {
		initList(false);		
	}
	protected void onLoad(XListView view){
		Date dt = new Date();
		// Hours and minutes are not zero-padded, e.g. 9:05 becomes 9点5分.
		String refreshTime = dt.getHours() + "点" + dt.getMinutes() + "分";
		view.stopRefresh();
		view.stopLoadMore();
		view.setRefreshTime(refreshTime);
	}
	@Override
	public void onLoadMore(XListView listView) 
	{
		// Equality means the last page is already loaded, so load-more is switched off until a
		// successful refresh turns it back on.
		if(pageCount == pageNo)//最后一页  
		{
			onLoad(lv);
			lv.setPullLoadEnable(false);
		}
		else{
			// pageNo is advanced before the request is sent. A successful reply then overwrites it
			// with the server's pageNo; a failed one steps it back.
			pageNo++;
			new Thread(){
				public void run(){
					bi.clearParam();
					bi.setParam("method", method);
					bi.setParam("pageNo", pageNo);
					// Mirrors initList except that here only -1 skips userId; every other mode
					// besides -2, -4 included, sends userId with showInHome 0.
					if(userId != -2)
					{
						if(userId == -1)
						{
							bi.setParam("showInHome", 1);
							bi.setParam("day",title);
						}
						else
						{
							bi.setParam("userId", userId);
							bi.setParam("showInHome", 0);
						}
						if(dingCity == null)
							city = myApp.city;
						else
							city = dingCity;
						bi.setParam("city", city);
					}
					else
					{
						bi.setParam("lat", myApp.lat);
						bi.setParam("lon", myApp.lon);
					}
					bi.setParam("maxResults", maxResults);
					bi.setParam("sessionId", myApp.loginResult.sessionId);
					final BCResultPaging<ItemActivityByUser> result = bi.invokePaging(ItemActivityByUser.class);
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							if(result.code == 0)
							{
								// An empty page returns early, leaving pageNo at its incremented
								// value and the rows unchanged.
								if(result == null || result.list.size() == 0)
								{
									onLoad(lv);
									return;
								}
								pageNo = result.pageNo;
								pageCount = result.pageCount;
								// Pages are appended rather than replacing rows, so the list grows
								// by up to maxResults items per successful call.
								for(ItemActivityByUser item : result.list)
									list.add(item);
								adapter.notifyDataSetChanged();
							}
							else
							{
								pageNo--;
								Toast.makeText(ByUserActivity.this, result.message, Toast.LENGTH_SHORT).show();
							}
							onLoad(lv);
						}
					});
				}
			}.start();
		}		
	}
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.rl_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
