/*
 * Shows a paged ranking of users from the same school, fetched on a worker thread through BCInvoke
 * and shown by TopUserHitsAdapter in a pull-to-refresh XListView. initList resets to page 1,
 * replaces the list and caches the raw JSON of that page in a file. loadFile restores the list
 * from that cache when the server reports an error or returns an empty page. onLoadMore appends
 * the next page, and pageNo and pageCount, shared by all three, decide when loading more stops.
 */
package com.alex.v2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.bc3.BaseActivity;
import com.alex.bc3.CustomProgressDialog;
import com.alex.bc3.MyApp;
import com.alex.bc3.OtherSchoolActivity;
import com.alex.bc3.R;
import com.alex.util.Utils;
import com.alex.v2.adapter.TopUserHitsAdapter;
import com.alex.v2.entity.BCInvoke;
import com.alex.v2.entity.BCResultPaging;
import com.alex.v2.entity.ItemTopUserHits;
import com.alex.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 校内榜
 *
 */
public class XiaoNeiDRBActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	/**
	 * List view that supports pull-to-refresh and pull-up load-more, with this activity registered
	 * as its listener.
	 */
	private XListView lv;
	private TopUserHitsAdapter adapter;
	/**
	 * Shared with the adapter, so it is cleared or appended in place and then notifyDataSetChanged
	 * is called, never reassigned.
	 */
	private List<ItemTopUserHits> list=new ArrayList<ItemTopUserHits>();
	/**
	 * Last page loaded; set from the server's pageNo after each successful response.
	 */
	private int pageNo=1;
	/**
	 * Total pages reported by the server; starting both at 1 makes a load-more before any response
	 * see them equal and stop.
	 */
	private int pageCount=1;
	private int maxResults=15;
	private BCInvoke bi=null;
	/**
	 * Also used as the cache file name, giving "top_user_hits.txt".
	 */
	private static String method="top_user_hits";
	private CustomProgressDialog cpd;
	private RelativeLayout rl_xjrqb;
	private Button btn_school_other;
	private TextView tv_title;
	private MyApp myApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drb_xiaonei);
		initView();
	}

	private void initView() {
		myApp=(MyApp)getApplicationContext();
		cpd=CustomProgressDialog.createDialog(this);
		tv_title=(TextView)findViewById(R.id.tv_title);
		rl_xjrqb=(RelativeLayout)findViewById(R.id.rl_xjrqb);
		btn_school_other=(Button)findViewById(R.id.btn_school_other);
		rl_xjrqb.setOnClickListener(this);
		btn_school_other.setOnClickListener(this);
		tv_title.setText("校内榜");
		bi=new BCInvoke(this);
		lv=(XListView)findViewById(R.id.lv);
		lv.setPullLoadEnable(true);
		adapter=new TopUserHitsAdapter(this,list);
		lv.setAdapter(adapter);
		lv.setXListViewListener(this);
		// Passing true shows the progress dialog for the first load; pull-to-refresh passes false.
		initList(true);
		if(myApp.face!=null){
			tv_title.setTypeface(myApp.face);
		}
		//back
		RelativeLayout rl_back=(RelativeLayout)findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
	}
	
	/**
	 * 获取列表 @param bcpdShow
	 */
	private void initList(final boolean bcpdShow){
		// Reset so the request asks for page 1 and the refreshed list starts over.
		pageNo=1;
		pageCount=1;
		if(bcpdShow){
			cpd.show();
		}
		// Network call runs off the UI thread; the list, adapter and views are only touched inside
		// runOnUiThread.
		new Thread(){
			public void run() {
				bi.clearParam();
				bi.setParam("method", method);
				bi.setParam("pageNo",pageNo);
				bi.setParam("maxResults",maxResults);
				// Requires myApp.loginResult to be set before this screen opens, or this line
				// throws.
				bi.setParam("sessionId", myApp.loginResult.sessionId);
				bi.setParam("sameSchool",true);
				final BCResultPaging<ItemTopUserHits> result=bi.invokePaging(ItemTopUserHits.class);
				runOnUiThread(new Runnable() {
					public void run() {
						if(cpd.isShowing()){
							cpd.dismiss();
						}
						// Code 0 means success; a successful but empty page falls back to the
						// cached copy.
						if(result.code==0){
							if(result==null||result.list.size()==0){
								loadFile();
								onLoad(lv);
								return;//调用return就结束了本次执行，所以onLoad(lv)不会被调用到
							}
							//保存文件,只保存最新的前15条
							Utils.saveFile(method+".txt",result.jsonStr);
							//刷新成功
							pageNo=result.pageNo;
							pageCount=result.pageCount;
							// Refresh replaces the list instead of appending to it.
							list.clear();
							for(ItemTopUserHits item:result.list){
								list.add(item);
							}
							adapter.notifyDataSetChanged();
						}else{
							//失败，则加载本地文件
							Toast.makeText(XiaoNeiDRBActivity.this, result.message, Toast.LENGTH_SHORT).show();
							// On failure the server message is shown and the cached copy is
							// displayed.
							loadFile();
						}
						onLoad(lv);
					}
				});
			};
		}.start();
	}
	/**
	 * 加载本地文件
	 */
	private void loadFile(){
		String json=Utils.readFile(method+".txt");
		// A null or empty file leaves the current list unchanged.
		if(json!=null&&json.length()>0){
			BCResultPaging<ItemTopUserHits> result=new BCResultPaging<ItemTopUserHits>();
			result.ParseData(json, ItemTopUserHits.class);
			// The list is replaced only when the cache holds at least one item.
			if(result!=null&&result.list.size()!=0){
				pageNo=result.pageNo;
				pageCount=result.pageCount;
				list.clear();
				for(ItemTopUserHits item:result.list){
					list.add(item);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public void onRefresh(XListView listView) {
		initList(false);
		// Re-enables load-more, which onLoadMore turns off on the last page.
		lv.setPullLoadEnable(true);
	}
	protected void onLoad(XListView view) {
		Date dt=new Date();
		// Hour and minute are not zero-padded, e.g. 9:05 gives "9点5分".
		String refreshTime=dt.getHours()+"点"+dt.getMinutes()+"分";
		view.stopRefresh();
		view.stopLoadMore();
		view.setRefreshTime(refreshTime);
	}

	@Override
	public void onLoadMore(XListView listView) {
		//如果本次请求的页面==服务器页面数，说明已经是最后一页了
		if(pageCount==pageNo){
			onLoad(lv);
			lv.setPullLoadEnable(false);
		}else{
			// Incremented before the request so it asks for the next page; undone at the failure
			// branch.
			pageNo++;
			new Thread(){
				public void run() {
					bi.clearParam();
					bi.setParam("method", method);
					bi.setParam("pageNo",pageNo);
					bi.setParam("maxResults",maxResults);
					bi.setParam("sessionId", myApp.loginResult.sessionId);
					bi.setParam("sameSchool",true);
					final BCResultPaging<ItemTopUserHits> result=bi.invokePaging(ItemTopUserHits.class);
					runOnUiThread(new Runnable() {
						public void run() {
							if(result.code==0){
								if(result==null||result.list.size()==0){
									onLoad(lv);
									return;
								}
								//刷新成功
								pageNo=result.pageNo;
								pageCount=result.pageCount;
								// Appends to the existing rows instead of clearing them.
								for(ItemTopUserHits item:result.list){
									list.add(item);
								}
								adapter.notifyDataSetChanged();
							}else{
								Toast.makeText(XiaoNeiDRBActivity.this, result.message, Toast.LENGTH_SHORT).show();
								// Rolls back so the next pull retries the same page.
								pageNo--;
							}
							onLoad(lv);
						}
					});
				};
			}.start();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.rl_back:
				onBackPressed();
				break;
			case R.id.rl_xjrqb:
				// Opens DRBActivity.
				startActivity(new Intent(this,DRBActivity.class));
				break;
			case R.id.btn_school_other://切换学校
				startActivity(new Intent(this,OtherSchoolActivity.class));
				break;
		}
	}
}
