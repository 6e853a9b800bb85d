/*
 * Searches users by a key and lists the matches. A key passed in the intent extra "key" fills the
 * box and starts a search at once; afterwards the search button reads the box and searches only
 * when it is non-empty. The request runs on a new Thread, and handle_user_search replaces the list
 * and shows either the result panel or the no-result panel.
 */
package com.alex.bc3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.friend.SearchFriendAdapter;
import com.alex.friend.SearchFriendItem;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText et_key;
	private ImageButton btn_search;
	private ListView lv;
	private RelativeLayout rl_no_result;
	private RelativeLayout rl_has_result;
	private CustomProgressDialog cpd;
	private TextView tv_title;
	/**
	 * Shared with the worker thread, which reads this field when it builds the request, so it must
	 * be set before initList is called.
	 */
	private String key;
	private SearchFriendAdapter adapter;
	private MyApp myApp;
	private List<SearchFriendItem> list = new ArrayList<SearchFriendItem>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_friend);
		// May be null when the screen is opened without a key; initView checks this.
		key = this.getIntent().getStringExtra("key");
		initView();
	}

	private void initView() {
		myApp = (MyApp) this.getApplication();
		cpd = CustomProgressDialog.createDialog(this);
		rl_has_result = (RelativeLayout) findViewById(R.id.rl_has_result);
		rl_no_result = (RelativeLayout) findViewById(R.id.rl_no_result);
		btn_search = (ImageButton) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		et_key = (EditText) findViewById(R.id.et_key);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("添加好友");
		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
			et_key.setTypeface(myApp.face);
			((TextView) findViewById(R.id.tv1)).setTypeface(myApp.face);
		}
		((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv_search_friend);
		adapter = new SearchFriendAdapter(this,list);
		lv.setAdapter(adapter);

		// A null or empty key skips the first search and leaves the list empty.
		if(key!=null&&key.length()>0){
			et_key.setText(key);
			initList();
		}
	}

	private void initList() {
		cpd.show();
		new Thread(){
			public void run() {
				Message msg = new Message();
				// Parallel arrays: each name is sent with the value at the same index.
				String[] name = new String[] { "method", "sessionId","key"};
				String[] value = new String[] { "user_search",
						myApp.loginResult.sessionId,key};
				InvokeResult<SearchFriendItem> result = new InvokeParam<SearchFriendItem>(
						name, value, SearchFriendActivity.this)
						.Invoke(SearchFriendItem.class.getName());
				// Code 0 carries the result object; any other code carries only the message, which
				// becomes a toast.
				msg.what = result.code;
				if (msg.what != 0) {
					msg.obj = result.message;
				} else {
					msg.obj = result;
				}
				handle_user_search.sendMessage(msg);
			}
		}.start();
	}

	private Handler handle_user_search = new Handler() {
		public void handleMessage(Message msg) {
			cpd.dismiss();
			switch (msg.what) {
			case 0:
				// Each successful search replaces the previous matches instead of adding to them.
				list.clear();
				@SuppressWarnings("unchecked")
				InvokeResult<SearchFriendItem> result = (InvokeResult<SearchFriendItem>) msg.obj;
				for (int i = 0; i < result.items.size(); i++) {
					SearchFriendItem item = result.items.get(i);
					list.add(item);
				}
				adapter.notifyDataSetChanged();
				// Exactly one of the two panels is visible after a successful search, chosen by
				// whether any users matched.
				if(result.items.size()==0){
					rl_no_result.setVisibility(View.VISIBLE);
					rl_has_result.setVisibility(View.GONE);
				}else{
					rl_no_result.setVisibility(View.GONE);
					rl_has_result.setVisibility(View.VISIBLE);
				}
				break;
			default:
				Toast.makeText(SearchFriendActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			this.onBackPressed();
			break;
		case R.id.btn_search:
			// The field is overwritten even when the box is empty, but a search runs only for a
			// non-empty key.
			key = et_key.getText().toString();
			if(key!=null&&key.length()>0){
				initList();
			}
			break;
		}
	}
}
