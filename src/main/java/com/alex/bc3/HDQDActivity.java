/*
 * Lists the activities returned by "list_apply_activity" so the user can view sign-ins. initView
 * reads an optional "date" extra, hands list_all to the adapter and calls initList. initList shows
 * the progress dialog and fetches on a worker thread. handle_list_apply_activity runs on the main
 * thread: it flattens each returned ActivityWBMDItem into an HDQDActiveItem, appends it and tells
 * the adapter to redraw.
 */
package com.alex.bc3;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.adapter.HDQDListViewAdapter;
import com.alex.entity.ActivityWBMDItem;
import com.alex.entity.HDQDActiveItem;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class HDQDActivity extends BaseActivity implements OnClickListener {
	
	private MyApp myApp;
	private CustomProgressDialog cpd;
	private TextView tv_title;
	private EditText et_key;
	private ImageButton btn_do_search;
	private ListView lv;
	private HDQDListViewAdapter adapter;
	/**
	 * The list passed to the adapter. Rows are only ever appended here, followed by
	 * notifyDataSetChanged.
	 */
	private List<HDQDActiveItem> list_all = new ArrayList<HDQDActiveItem>();
	
	private int start_index = 0;
	private int count = 5;
	private boolean more = true;
	private String date = "";
	
	
	private Handler handle_list_apply_activity = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Closes the dialog opened in initList for both outcomes. A nonzero code carries only
			// a message string, which is toasted.
			cpd.dismiss();
			switch (msg.what) {
			default:
				Toast.makeText(HDQDActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 0://done
				@SuppressWarnings("unchecked")
				InvokeResult<ActivityWBMDItem> result = (InvokeResult<ActivityWBMDItem>)msg.obj;
				// Nothing is cleared first, so each reply adds to the rows already shown. initList
				// is called once, from initView.
				for(int i=0;i<result.items.size();i++)
				{
					ActivityWBMDItem aitem = result.items.get(i);
					HDQDActiveItem item = new HDQDActiveItem();
					item.address = aitem.activity.address;
					item.createdTime = aitem.activity.createdTime;
					item.id = aitem.activity.id;
					item.status = aitem.status;
					item.activitystatus = aitem.activity.status;
					item.time = aitem.activity.time;
					item.title = aitem.activity.title;
					// The creator's nickname and id are copied flat, so each row holds plain
					// fields instead of the nested activity and creator objects.
					item.nickname = aitem.activity.creator.nickname;
					item.sign = aitem.sign;
					item.creatorid = aitem.activity.creator.id;
					list_all.add(item);
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hdqd);
		
		initView();
	}

	private void initView() {
		myApp = (MyApp)getApplication();
		cpd = CustomProgressDialog.createDialog(this);
		
		// Null when the extra is absent. initList treats null and an empty string the same way.
		date = getIntent().getStringExtra("date");
		
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("活动签到");
		RelativeLayout rl_back = (RelativeLayout)findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		et_key = (EditText)findViewById(R.id.et_key);
		if(myApp.face!=null)
		{
			tv_title.setTypeface(myApp.face);
			et_key.setTypeface(myApp.face);
		}
		btn_do_search = (ImageButton)findViewById(R.id.btn_do_search);
		btn_do_search.setOnClickListener(this);
		
		lv = (ListView)findViewById(R.id.lv_wbmd);
		// The adapter also receives this activity, which exposes the public
		// onClickActivityWBMDItem_ViewQiandao below.
		adapter = new HDQDListViewAdapter(this, list_all, this);
		lv.setAdapter(adapter);
		
		initList();
	}

	public void onClickActivityWBMDItem_ViewQiandao(ActivityWBMDItem item)
    {
    	Intent i = new Intent(this,ViewSignActivity.class);
    	// The activity id is sent to ViewSignActivity as a string under "activityId".
    	i.putExtra("activityId", Integer.toString(item.activity.id));
    	startActivity(i);
    }
	
	private void initList() {
		cpd.show();
		new Thread(){
			public void run(){
				Message msg = new Message();
				String[] name;
				String[] value;
				// Without a date, only method and sessionId are sent. With one, "date" is added as
				// a third key-value pair.
				if(date==null||date.length()==0)
				{//不是某个时间的签到
					name = new String[]{"method","sessionId"};
					value = new String[]{"list_apply_activity",myApp.loginResult.sessionId};
				}
				else
				{
					name = new String[]{"method","sessionId","date"};
					value = new String[]{"list_apply_activity",myApp.loginResult.sessionId,date};
				}
				InvokeParam<ActivityWBMDItem> param = new InvokeParam<ActivityWBMDItem>(name, value, HDQDActivity.this);
				InvokeResult<ActivityWBMDItem> result = param.Invoke(ActivityWBMDItem.class.getName());
				// Same convention as the other screens: code 0 sends the whole result, any other
				// code sends only result.message.
				msg.what = result.code;
				if(msg.what!=0){
					msg.obj = result.message;
				}else
					msg.obj = result;
				handle_list_apply_activity.sendMessage(msg);
			}
		}.start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.btn_do_search:
			doSearch();
			break;
		}
	}

	private void doSearch() {
	}

}
