/*
 * Lets the user pick one activity from a server search of activities tied to them, and returns its
 * title, its id and the incoming userid as the activity result. Each server call runs on a
 * background thread through InvokeParam and posts its outcome to a main-thread Handler, which
 * updates the shared list the adapter shows. A search replaces the list, pull-to-refresh merges a
 * smaller fetch into it by id, and load-more appends the next page using the "next" value kept in
 * result_search. Tapping a row checks only that item and copies its title into the key box, and
 * the OK button returns the checked item.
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
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.adapter.SearchActiveAboutMeListViewAdapter;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.SearchActiveAboutMeItem;
import com.alex.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectActiveAboutMeActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{

	private TextView tv_title,tv_temp1,tv_temp2;
	private RelativeLayout rl_temp;
	private EditText et_key;
	private XListView lv;
	private SearchActiveAboutMeListViewAdapter adapter;
	private List<SearchActiveAboutMeItem> list = new ArrayList<SearchActiveAboutMeItem>();
	private ImageButton btn_do_search;
	
	
	private Button btn_ok;
	
	private MyApp myApp;
	private CustomProgressDialog cpd;
	
	/**
	 * Set by doBtnOK to the checked item, or null when nothing is checked.
	 */
	public SearchActiveAboutMeItem active_selected = null;
	/**
	 * Read from the "userid" extra, -1 when absent, and handed back unchanged in the result
	 * intent.
	 */
	private int userid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_active_about_me);
        initView();
    }

    /**
     * Only changes the text in the key box; no search starts until doSearch runs.
     */
    public void SetText(String strTitle){
    	et_key.setText(strTitle);
    }
    
   
    private void initView(){
    	userid=getIntent().getIntExtra("userid", -1);
    	myApp = (MyApp) getApplication();
    	cpd = CustomProgressDialog.createDialog(this);
    	
    	tv_title = (TextView) findViewById(R.id.tv_title);
    	rl_temp = (RelativeLayout) findViewById(R.id.rl_temp);
	    tv_temp1 = (TextView) findViewById(R.id.tv_temp1);
		tv_temp2 = (TextView) findViewById(R.id.tv_temp2);
    	// The "invite" extra only picks which title and hint texts are shown; the search and
    	// result are the same either way.
    	boolean invite=getIntent().getBooleanExtra("invite", false);
    	if (invite) {
    		tv_title.setText("邀请TA参加活动");
    		tv_temp1.setText("只有发布和报名过的活动才会出现在这里，");
    		tv_temp2.setText("选择活动，小伙伴就会收到你的邀请哦！");
    	}else {
    		tv_title.setText("来自哪个活动");
    		tv_temp1.setText("所有的动态都会关联参加过的活动，");
    		tv_temp2.setText("只有发布和报名过的活动才会出现在这里哦！");
		}
    
		RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		
		et_key = (EditText) findViewById(R.id.et_key);
		
		lv = (XListView) findViewById(R.id.lv_active);
		// Load-more starts enabled; onLoadMore turns it off once the last page has been reached,
		// and a new search turns it back on.
		lv.setPullLoadEnable(true);
		// The adapter is given this same list object, so changes to list show up after
		// notifyDataSetChanged or changeAdapter.
		adapter = new SearchActiveAboutMeListViewAdapter(SelectActiveAboutMeActivity.this, list,this);
		lv.setAdapter(adapter);
		lv.setXListViewListener(this);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapter, View viwe,
					int position, long id) {
				SearchActiveAboutMeItem item = (SearchActiveAboutMeItem) adapter.getItemAtPosition(position);
				et_key.setText(item.title);
				
				// Clearing every check first keeps at most one item checked, which is the item
				// doBtnOK returns.
				for (int i = 0; i < list.size(); i++) {
					SearchActiveAboutMeItem it=list.get(i);
					it.bChecked=false;
				}
				
				// list view has a header row, so positions are offset by one
				list.get(position-1).bChecked=true;
				SelectActiveAboutMeActivity.this.adapter.changeAdapter(list);
			}
		});
		
		
		btn_do_search = (ImageButton) findViewById(R.id.btn_do_search);
		btn_do_search.setOnClickListener(this);
		
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		
		// The first search runs at creation with whatever text the key box holds, so the list is
		// filled before the user types.
		doSearch();
		
		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
			btn_ok.setTypeface(myApp.face);
			tv_temp1.setTypeface(myApp.face);
			tv_temp2.setTypeface(myApp.face);
		}
    }
    
    /**
     * Shows the progress dialog here; handler_search_activity dismisses it whether the call
     * succeeds or fails.
     */
    private void doSearch(){
    	cpd.show();
    	// The key is read on the main thread before the worker starts, and the worker only uses
    	// the captured string.
    	final String strKey = et_key.getText().toString();
    	new Thread(){
    		@Override
    		public void run(){
    			Message msg = new Message();
    			
    			String[] name = { "method", "sessionId", "title","maxResults"};
    			String[] value = { "search_activity_about_me",myApp.loginResult.sessionId, strKey,"10"};
    			// result_search is assigned on the worker thread even when the code is non-zero,
    			// and onLoadMore later reads it to choose the next page.
    			result_search = new InvokeParam<SearchActiveAboutMeItem>(name, value,SelectActiveAboutMeActivity.this).Invoke(SearchActiveAboutMeItem.class.getName());
    		
    			// Code 0 means success and the whole result is posted; any other code posts only
    			// the message text for a toast.
    			msg.what = result_search.code;
    			if(msg.what != 0){
    				msg.obj = result_search.message;
    			}else{
    				msg.obj = result_search;
    			}
    			
    			handler_search_activity.sendMessage(msg);
    		}
    	}.start();
    }
    
    /**
     * Runs on the main thread, where it was created, so it may touch views; a successful search
     * replaces the list entirely.
     */
    private Handler handler_search_activity = new Handler(){
    	@Override
    	public void handleMessage(Message msg){
    		cpd.dismiss();
    		
    		switch(msg.what){
    		case 0:
    			
    			list.clear();
    			lv.setPullLoadEnable(true);
    			
    			InvokeResult<SearchActiveAboutMeItem> irl = (InvokeResult<SearchActiveAboutMeItem>) msg.obj;
    			for (int i = 0; i < irl.items.size(); i++) {
    				SearchActiveAboutMeItem item = irl.items.get(i);
    				list.add(item);
    			}
    			
    			adapter.notifyDataSetChanged();
    			
    			// With no matches the list is hidden and the hint panel rl_temp is shown instead.
    			if(list.size() > 0){
    				lv.setVisibility(View.VISIBLE);
    				rl_temp.setVisibility(View.GONE);
    			}else{
    				lv.setVisibility(View.GONE);
    				rl_temp.setVisibility(View.VISIBLE);
    			}
    			break;
    		default:
    			Toast.makeText(SelectActiveAboutMeActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
    			break;
    		}
    	}
    };
    
    @Override
    public void onClick(View v) {
    	switch(v.getId()){
    	case R.id.rl_back:
    		this.onBackPressed();
    		break;
    	case R.id.btn_ok:
    		doBtnOK();
    		break;
    	case R.id.btn_do_search:
    		doSearch();
    		break;
    	default:
    		break;
    	}
    }
    
    /**
     * Scans the whole list and keeps the last checked item; because item clicks allow only one
     * check, this is normally the tapped row.
     */
    private void doBtnOK(){
    	active_selected = null;
    	
    	for (int i = 0; i < list.size(); i++) {
			SearchActiveAboutMeItem item = list.get(i);
			if(item.bChecked){
				active_selected = item;
			}
		}
    	
    	if(active_selected != null){
    		Intent it = new Intent();
    		it.putExtra("title", active_selected.title);
    		it.putExtra("userid", userid);
    		it.putExtra("active_id", active_selected.id);
    		// The caller receives "title", "userid" and "active_id" together with RESULT_OK.
    		setResult(RESULT_OK, it);
    		finish();
    	}else{
    		Toast.makeText(this, "请选择一个活动", Toast.LENGTH_SHORT).show();
    	}
    }

    
    @Override
	public void onRefresh(XListView listView) {
    	refresh();
	}

	/**
	 * Runs without the progress dialog, asks for 5 results and never stores its result in
	 * result_search, so paging is unaffected.
	 */
	private void refresh(){
		final String strKey = et_key.getText().toString();
    	new Thread(){
    		@Override
    		public void run(){
    			Message msg = new Message();
    			
    			String[] name = { "method", "sessionId", "title","maxResults"};
    			String[] value = { "search_activity_about_me",myApp.loginResult.sessionId, strKey,"5"};
    			InvokeResult<SearchActiveAboutMeItem> irl=new InvokeParam<SearchActiveAboutMeItem>(name, value,SelectActiveAboutMeActivity.this).Invoke(SearchActiveAboutMeItem.class.getName());
    		
    			msg.what = irl.code;
    			if(msg.what != 0){
    				msg.obj = irl.message;
    			}else{
    				msg.obj = irl;
    			}
    			
    			handler_refresh.sendMessage(msg);
    		}
    	}.start();
	}
	
	/**
	 * Merges by id: each item that is new is inserted at index 0 and each known one replaces its
	 * old entry in place. Example: if A and B arrive in that order and both are new, the list
	 * begins B, A.
	 */
	private Handler handler_refresh = new Handler(){
    	@Override
    	public void handleMessage(Message msg){
    		switch(msg.what){
    		case 0:
    			
    			InvokeResult<SearchActiveAboutMeItem> irl = (InvokeResult<SearchActiveAboutMeItem>) msg.obj;
    			for (int i = 0; i < irl.items.size(); i++) {
    				SearchActiveAboutMeItem item = irl.items.get(i);
    				boolean bExist = false;
    				// index only matters when bExist is true, so its starting value of 0 is never
    				// used for a new item.
    				int index = 0;
    				for (int j = 0; j < list.size(); j++) {
						SearchActiveAboutMeItem temp = list.get(j);
						if(item.id == temp.id){
							index = j;
							bExist = true;
							break;
						}
					}
    				
    				// new items go to the top, existing ones are replaced in place
    				if(!bExist){
    					list.add(0, item);
    				}else{
    					list.remove(index);
    					list.add(index, item);
    				}
    			}
    			
    			adapter.notifyDataSetChanged();
    		
    			// onLoad stops the pull-to-refresh spinner on both success and failure.
    			onLoad(lv);
    			break;
    		default:
    			onLoad(lv);
    			Toast.makeText(SelectActiveAboutMeActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
    			break;
    		}
    	}
    };
    
	@Override
	public void onLoadMore(XListView listView) {
		
		// When the last result reports pageNo equal to pageCount (for example page 3 of 3),
		// nothing is fetched and load-more is switched off.
		if(result_search!=null&&result_search.pageCount==result_search.pageNo)
		{
			onLoad(lv);
			lv.setPullLoadEnable(false);
			return;
		}
		// Before any search result exists there is no page to continue from, so only the spinner
		// is stopped.
		if(result_search==null)
		{
			onLoad(lv);
			return;
		}
		// The worker reads this captured reference, so it asks for the page after the result that
		// was current when loading began.
		final InvokeResult<SearchActiveAboutMeItem> last = result_search;
		final String strKey = et_key.getText().toString();

    	new Thread(){
    		@Override
    		public void run(){
    			Message msg = new Message();
    			
    			String[] name = { "method", "sessionId", "title","maxResults","pageNo"};
    			// The requested page number is the "next" value of the most recent search or
    			// successful load result.
    			String[] value = { "search_activity_about_me",myApp.loginResult.sessionId, strKey,"10",Integer.toString(last.next)};
    			
    			
       			// Stored on success so the following onLoadMore continues from this page.
       			InvokeResult<SearchActiveAboutMeItem> irl = new InvokeParam<SearchActiveAboutMeItem>(name, value,SelectActiveAboutMeActivity.this).Invoke(SearchActiveAboutMeItem.class.getName());

    			msg.what = irl.code;
    			if(msg.what != 0){
    				msg.obj = irl.message;
    			}else{
    				result_search = irl;
    				msg.obj = irl;
    			}
    			
    			handler_load.sendMessage(msg);
    		}
    	}.start();
	
	}

	/**
	 * Written on worker threads by doSearch and by a successful load-more, and read by onLoadMore
	 * on the main thread.
	 */
	InvokeResult<SearchActiveAboutMeItem> result_search=null;
	/**
	 * Appends the page to the end of the list as-is; unlike handler_refresh it does not check for
	 * duplicate ids.
	 */
	private Handler handler_load = new Handler(){
    	@Override
    	public void handleMessage(Message msg){
    
    		switch(msg.what){
    		case 0:
    			
    			InvokeResult<SearchActiveAboutMeItem> irl = (InvokeResult<SearchActiveAboutMeItem>) msg.obj;
    			for (int i = 0; i < irl.items.size(); i++) {
    				SearchActiveAboutMeItem item = irl.items.get(i);
    				list.add(item);  			
    			}
    			
    			adapter.notifyDataSetChanged();
    			
    			onLoad(lv);
    			break;
    		default:
    			onLoad(lv);
    			Toast.makeText(SelectActiveAboutMeActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
    			break;
    		}
    	}
    };
	
	protected void onLoad(XListView view) {
        Date dt = new Date();
		// The time is built from hour and minute without zero padding, so 9:05 becomes "9点5分".
		String refreshTime = dt.getHours() + "点" + dt.getMinutes() + "分";
        view.stopRefresh();
        view.stopLoadMore();
        view.setRefreshTime(refreshTime);
    }
}
