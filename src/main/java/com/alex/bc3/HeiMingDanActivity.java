/*
 * Shows the user's blacklist. initView binds the title, back button and list, then calls initList.
 * initList shows a progress dialog and requests "list_blacklist" on a worker thread. handle_list
 * runs on the main thread: it closes the dialog, then either toasts the error message or appends
 * each returned HMDItem to list and tells the adapter to redraw.
 */
package com.alex.bc3;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.entity.InvokeParamList;
import com.alex.entity.InvokeResultList;
import com.alex.friend.HMDItem;
import com.alex.friend.HMDListViewAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class HeiMingDanActivity extends BaseActivity implements OnClickListener {

	private TextView tv_title;
	private CustomProgressDialog cpd;
	private MyApp myApp;
	private ListView lv;
	private HMDListViewAdapter adapter;
	/**
	 * The list passed to HMDListViewAdapter. handle_list appends to it and then calls
	 * notifyDataSetChanged.
	 */
	private List<HMDItem> list = new ArrayList<HMDItem>();

	private Handler handle_list = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the switch so the spinner closes whether the request fails or
			// succeeds.
			cpd.dismiss();
			switch (msg.what) {
			default:
				Toast.makeText(HeiMingDanActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 0://done
				@SuppressWarnings("unchecked")
				InvokeResultList<HMDItem> result = (InvokeResultList<HMDItem>)msg.obj;
				// Items are appended without clearing. This is correct only because initList runs
				// once, from initView.
				for(int i=0;i<result.items.size();i++)
				{
					HMDItem item = result.items.get(i);
					list.add(item);
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hei_ming_dan);
		
		initView();
	}

	private void initView() {
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("黑名单");
		RelativeLayout rl_back = (RelativeLayout)findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
    	// The dialog must exist before initList runs, because initList shows it and handle_list
    	// dismisses it.
    	cpd = CustomProgressDialog.createDialog(this);
    	myApp = (MyApp)getApplication();
    	if(myApp.face!=null)
    	{
    		tv_title.setTypeface(myApp.face);
    	}
    	
    	lv = (ListView) findViewById(R.id.lv);
    	adapter = new HMDListViewAdapter(this, list);
    	lv.setAdapter(adapter);
    	
    	initList();
	}
	
	private void initList() {
		cpd.show();
		new Thread(){
			public void run(){
				Message msg = new Message();
				String[] name = new String[]{"method","sessionId"};
				// Only method and sessionId are sent. The session comes from the shared login
				// result.
				String[] value = new String[]{"list_blacklist",myApp.loginResult.sessionId};
				InvokeParamList<HMDItem> param = new InvokeParamList<HMDItem>(name, value, HeiMingDanActivity.this);
				InvokeResultList<HMDItem> result = param.Invoke(HMDItem.class.getName());
				// Code 0 passes the whole InvokeResultList to the handler; any other code passes
				// only its message string.
				msg.what = result.code;
				if(msg.what!=0){
					msg.obj = result.message;
				}else
					msg.obj = result;
				handle_list.sendMessage(msg);
			}
		}.start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		}
	}
}
