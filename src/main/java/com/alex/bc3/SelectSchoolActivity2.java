/*
 * Lets the user pick a school by querying a remote service page by page through InvokeParam. Each
 * key edit starts a numbered search whose first page replaces the list. Pull-to-refresh merges a
 * fresh first page into the list by id, and load-more appends the page named by the stored
 * result's next field. Worker threads make the calls and post to three main-thread handlers, which
 * alone change list and result; searchSeq lets them drop pages that belong to an older key.
 * Picking a row returns its name as the "school" extra with RESULT_OK.
 */
package com.alex.bc3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.adapter.SearchSchoolListViewAdapter2;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.SchoolCityItem2;
import com.alex.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectSchoolActivity2 extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	private MyApp myApp;
	private TextView tv_title;
	
	/**
	 * Rows the adapter shows. The three handlers edit this same instance on the main thread and
	 * never replace it.
	 */
	private List<SchoolCityItem2> list = new ArrayList<SchoolCityItem2>();
	
	private SearchSchoolListViewAdapter2 adapter;
	private EditText et_key;
	private RelativeLayout rl_do_search;
	private Button btn_ok;
	private XListView lv;
	private CustomProgressDialog cpd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_school2);
		initView();
	}
	
	private void initView() {
		myApp = (MyApp)SelectSchoolActivity2.this.getApplication();
		cpd = CustomProgressDialog.createDialog(this);
		
		tv_title = (TextView)this.findViewById(R.id.tv_title);
		tv_title.setText("选择学校");
		
		RelativeLayout rl_back = (RelativeLayout)this.findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		
		et_key = (EditText)this.findViewById(R.id.et_key);
		
		lv = (XListView)this.findViewById(R.id.lv_school);
		
		// Load-more starts enabled. onLoadMore turns it off at the last page, and handler_school
		// turns it back on for each new search.
		lv.setPullLoadEnable(true);
		adapter = new SearchSchoolListViewAdapter2(this, list);
		lv.setAdapter(adapter);
		lv.setXListViewListener(this);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Writes the row's name into the field, which triggers a new search through the
				// text watcher. doBtnOK then returns that text and finishes.
				SchoolCityItem2 item = (SchoolCityItem2)adapterView.getItemAtPosition(position);
				if (item != null) {
					et_key.setText(item.name);
					doBtnOK();
				}
			}
		});
		
		et_key.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				doSearch();
			}
		});
		
		rl_do_search = (RelativeLayout)this.findViewById(R.id.rl_do_search);
		rl_do_search.setOnClickListener(this);
		
		btn_ok = (Button)this.findViewById(R.id.btn_ok);
		btn_ok.setVisibility(View.GONE);
		btn_ok.setOnClickListener(this);
		
		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
			btn_ok.setTypeface(myApp.face); 
			et_key.setTypeface(myApp.face); 
			
			TextView tv1 = (TextView)this.findViewById(R.id.tv1);
			tv1.setTypeface(myApp.face);
		}
		
		// Runs one search with the field's current text, so the list is filled before the user
		// types anything.
		doSearch();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.btn_ok:
			doBtnOK();
			break;
		default:
			break;
		}
	}
	
	private void doBtnOK() {
		String school = et_key.getText().toString();
		if (school == null || school.length() == 0) {
			Toast.makeText(SelectSchoolActivity2.this, "学校名称不能为空", Toast.LENGTH_SHORT).show();
		} else {
			Intent it = new Intent();
			it.putExtra("school", school);
			setResult(Activity.RESULT_OK, it);
			finish();
		}
	}
	
	/**
	 * Holds the latest page from doSearch or onLoadMore. onLoadMore reads pageNo, pageCount and
	 * next from it, and it is written on the main thread by the handlers.
	 */
	InvokeResult<SchoolCityItem2> result = null;
	/**
	 * Counts the searches started by doSearch. A search reply is applied only if it carries the
	 * current value, so a slower reply for an earlier key cannot overwrite a newer one. For
	 * example, typing "a" then "ab" gives numbers 1 and 2, and if reply 1 arrives after reply 2,
	 * handler_school drops it.
	 */
	private int searchSeq = 0;
	private void doSearch() {
		// The key is trimmed here, while onRefresh and onLoadMore send the field text as it
		// stands.
		final String strKey = et_key.getText().toString().trim();
		final int seq = ++searchSeq;
		
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				String[] name = {"method", "key"};
				String[] value = {"school", strKey};
				InvokeParam<SchoolCityItem2> invokeParam = new InvokeParam<SchoolCityItem2>(name, value, SelectSchoolActivity2.this);
				InvokeResult<SchoolCityItem2> result = invokeParam.Invoke(SchoolCityItem2.class.getName());
				// Code 0 marks success, and the whole result travels in obj. Any other code sends
				// only its message text, which the handler shows as a toast.
				msg.what = result.code;
				if (msg.what != 0) {
					msg.obj = result.message;			
				} else {
					msg.obj = result;
				}
				// Tags the reply with this search's number for the check in handler_school.
				msg.arg1 = seq;
				handler_school.sendMessage(msg);
			}
		}.start();
	} 
	
	@Override
	public void onRefresh(XListView listView) {
		// Refresh asks for the first page for the current text and carries no sequence number, so
		// handler_refresh merges its reply whatever search is current.
		final String strKey = et_key.getText().toString();
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				String[] name = {"method", "key"};
				String[] value = {"school", strKey};
				InvokeParam<SchoolCityItem2> invokeParam = new InvokeParam<SchoolCityItem2>(name, value, SelectSchoolActivity2.this);
				InvokeResult<SchoolCityItem2> result = invokeParam.Invoke(SchoolCityItem2.class.getName());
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
	
	/**
	 * Stops both the refresh header and the load-more footer, and stamps the time as hour, 点,
	 * minute, 分 with no zero padding; 9:05 becomes "9点5分".
	 */
	protected void onLoad(XListView view) {
		Date dt = new Date();
		String refreshTime = new StringBuilder(String.valueOf(dt.getHours())).append("点").append(dt.getMinutes()).append("分").toString();
		view.stopRefresh();
		view.stopLoadMore();
		view.setRefreshTime(refreshTime);
	}

	@Override
	public void onLoadMore(XListView listView) {
		// When the stored page is the last one (pageNo equals pageCount), no request is made and
		// pull-load stays off until the next search re-enables it. While result is still null,
		// nothing happens.
		if (result != null && result.pageCount == result.pageNo) {
			onLoad(lv);
			lv.setPullLoadEnable(false);
			return;
		}
		if (result != null) {
			final String strKey = et_key.getText().toString();
			// The page and the search number are captured on the main thread. The worker then asks
			// for the page after the one current at pull time, and the reply can be matched to its
			// search. searchSeq is read here, not increased, because loading more continues the
			// same search.
			final InvokeResult<SchoolCityItem2> cur = result;
			final int seq = searchSeq;
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					String[] name = {"method", "key", "pageNo"};
					// Asks for the page that the previous result named as next. The handler
					// then replaces result, so the next load moves forward one page.
					String[] value = {"school", strKey, Integer.toString(cur.next)};
					InvokeParam<SchoolCityItem2> invokeParam = new InvokeParam<SchoolCityItem2>(name, value, SelectSchoolActivity2.this);
					InvokeResult<SchoolCityItem2> result = invokeParam.Invoke(SchoolCityItem2.class.getName());
					msg.what = result.code;
					msg.arg1 = seq;
					if (msg.what != 0) {
						msg.obj = result.message;			
					} else {
						msg.obj = result;
					}
					handler_load.sendMessage(msg);
				}
			}.start();
		}
	}
	
	private Handler handler_school = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0:
				// Drops a successful reply from an earlier search. Error replies are toasted
				// whatever their number.
				if (msg.arg1 != searchSeq) {
					break;
				}
				list.clear();
				InvokeResult<SchoolCityItem2> result = (InvokeResult<SchoolCityItem2>)msg.obj;
				// Stores the first page, so onLoadMore knows which page comes next and whether
				// this was the last.
				SelectSchoolActivity2.this.result = result;
				// Re-enables loading more, which onLoadMore may have turned off at the end of an
				// earlier key's pages.
				lv.setPullLoadEnable(true);
				for (int i=0; i<result.items.size(); i++) {
					SchoolCityItem2 item = result.items.get(i);
					list.add(item);
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				String s = (String)msg.obj;
				Toast.makeText(SelectSchoolActivity2.this, s, Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	};
	
	private Handler handler_refresh = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				InvokeResult<SchoolCityItem2> result = (InvokeResult<SchoolCityItem2>)msg.obj;
				// Merges by id: an item whose id is already listed replaces that row in place, and
				// any other item is inserted at index 0. With list ids [3,4] and a reply of
				// [4,5,6], row 4 is replaced and the list becomes [6,5,3,4]. result is left
				// unchanged, so paging continues from the last loaded page.
				for (int i=0; i<result.items.size(); i++) {
					SchoolCityItem2 itemNew = result.items.get(i);
					boolean bExist = false;
					int index = 0;
					for (int j=0; j<list.size(); j++) {
						SchoolCityItem2 itemExist = list.get(j);
						if (itemNew.id == itemExist.id) {
							index = j;
							bExist = true;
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
				String s = (String)msg.obj;
				Toast.makeText(SelectSchoolActivity2.this, s, Toast.LENGTH_SHORT).show();
				onLoad(lv);
				break;
			}
		}
	};
	
	private Handler handler_load = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Appends only when the page belongs to the current search, so a page for an old
				// key never joins a newer key's rows. It also replaces result, so the next pull
				// asks for the following page.
				if (msg.arg1 == searchSeq) {
					InvokeResult<SchoolCityItem2> result = (InvokeResult<SchoolCityItem2>)msg.obj;
					SelectSchoolActivity2.this.result = result;
					for (int i=0; i<result.items.size(); i++) {
						SchoolCityItem2 itemNew = result.items.get(i);
						list.add(itemNew);
					}
					adapter.notifyDataSetChanged();
				}
				// Called in every branch, so the load-more footer stops even when the page is
				// dropped or the call failed.
				onLoad(lv);
				break;
			default:
				String s = (String)msg.obj;
				Toast.makeText(SelectSchoolActivity2.this, s, Toast.LENGTH_SHORT).show();
				onLoad(lv);
				break;
			}
		}
	};
}
