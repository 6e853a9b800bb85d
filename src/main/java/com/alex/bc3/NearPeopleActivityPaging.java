/*
 * Shows nearby users in a paged XListView with four users per row, a header with phone-book and
 * invite buttons, and a keyword search box. initList fetches the first page of 16 on a worker
 * thread, and handler_list appends it, regroups it with listToFour and refreshes the adapter.
 * onLoadMore asks for the page given by result.next and stops once pageCount equals pageNo.
 * handler_load merges that page in the same way. list holds every user fetched so far, and
 * listFour, which the adapter displays, is rebuilt from it after each page. result is written by
 * worker threads and read by onLoadMore on the UI side.
 */
package com.alex.bc3;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.adapter.ListViewUserNearbyAdapter;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.UserItem;
import com.alex.entity.UserItemFour;
import com.alex.widget.XListView;
import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NearPeopleActivityPaging extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{

	private Button btn_add_phone_people;

	private XListView lv;
	/**
	 * Flat list of every fetched user, in arrival order. It is only appended to, never cleared, so
	 * it is the source from which listFour is rebuilt.
	 */
	private List<UserItem> list = new ArrayList<UserItem>();
	private List<UserItemFour> listFour = new ArrayList<UserItemFour>();
	private ListViewUserNearbyAdapter adapter;
	private CustomProgressDialog cpd;

	private Button btn_invite;

	private MyApp myApp;
	
	private FrontiaSocialShare 		mSocialShare;
	private FrontiaSocialShareContent      mImageContent = new FrontiaSocialShareContent();
	private ImageButton btn_search;
	private EditText et_key;

	/**
	 * initList stores its response here whether or not it succeeded, while onLoadMore replaces it
	 * only on success. It stays null until the first response arrives.
	 */
	private InvokeResult<UserItem> result = null;
	
	private View header;
	
	private Button btn_title;

	private boolean flag;
	
	private TextView tv_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_people_paging);
		initView();
	}

	private void initView() {
		myApp = (MyApp) getApplication();
		cpd = CustomProgressDialog.createDialog(this);
		
		mSocialShare = Frontia.getSocialShare();  
		mSocialShare.setContext(this);
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.SINAWEIBO.toString(), "YOUR_SINA_APP_KEY");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), myApp.WX_APP_ID_SIGN);
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "YOUR_QQ_APP_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QZONE.toString(), "YOUR_QQ_APP_ID");
		mSocialShare.setClientName(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "香蕉活动");
		mImageContent.setWXMediaObjectType(5); 
		mImageContent.setQQRequestType(1);

		tv_title = (TextView) findViewById(R.id.tv_title);
		
		tv_title.setText("附近的人");
		
		if(myApp.face != null){
			tv_title.setTypeface(myApp.face);
			((TextView)findViewById(R.id.et_key)).setTypeface(myApp.face);
		}
		
		btn_search = (ImageButton) findViewById(R.id.btn_search);
		et_key = (EditText) findViewById(R.id.et_key);
		btn_search.setOnClickListener(this);
		
		((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(this);

		// The header has its own layout, so its buttons are looked up on the header view rather
		// than on the activity.
		header = View.inflate(this, R.layout.near_people_header, null);
		
		btn_add_phone_people = (Button) header.findViewById(R.id.btn_add_phone_people);
		btn_title =	(Button) findViewById(R.id.btn_title);
		btn_invite = (Button) header.findViewById(R.id.btn_invite);

		btn_add_phone_people.setOnClickListener(this);
		btn_invite.setOnClickListener(this);

		lv = (XListView) findViewById(R.id.lv);
		lv.setPullLoadEnable(true);
		// The adapter holds listFour itself, so listToFour's in-place rebuild followed by
		// notifyDataSetChanged is enough to refresh the rows.
		adapter = new ListViewUserNearbyAdapter(this, listFour);
		lv.setAdapter(adapter);
		lv.setXListViewListener(this);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING: //香滚动时
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://停止
				{
					
					Boolean isBottom = false;
					
					if(lv.getLastVisiblePosition() == (lv.getCount() - 1) )
					{
						isBottom = true;
					}
					
					if(isBottom)
					{
					}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: //半托动时
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				if((firstVisibleItem+visibleItemCount ==  totalItemCount) && !flag) //已经到最后了
				{
					flag = true;
				}else
				{
					flag = false;
				}
				
			}
		});
		
		// The header becomes row 0 of the list, so positions reported by the list are offset by
		// one from listFour.
		lv.addHeaderView(header);
		
		initList();
	}


	private void initList() {
		// The dialog is shown before the worker starts, and handler_list dismisses it on either
		// outcome.
		cpd.show();
		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				// No pageNo is sent in this first request. maxResults, lon, lat and city match the
				// paging request in onLoadMore.
				final String[] name = {"method", "sessionId","maxResults", "lon", "lat" ,"city"};
				final String[] value = { "user_nearby_paging",
						myApp.loginResult.sessionId,"16", Double.toString(myApp.lon),Double.toString(myApp.lat),myApp.city };
				InvokeParam<UserItem> ip = new  InvokeParam<UserItem>(name, value, NearPeopleActivityPaging.this);
				result =  ip.Invoke(UserItem.class.getName());
				msg.what = result.code;
				// On failure msg.obj is the message String that the handler toasts; on success it
				// is the whole InvokeResult, which the handler casts back.
				if(msg.what != 0)
					msg.obj = result.message;
				else
					msg.obj = result;
				
				handler_list.sendMessage(msg);
			}
		}.start();
	}

	private Handler handler_list = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			cpd.dismiss();
			switch (msg.what) {
			case 0:
				InvokeResult<UserItem> result = (InvokeResult<UserItem>) msg.obj;
				// New items are appended, then the whole list is regrouped into rows.
				list.addAll(result.items);
				listToFour();
				adapter.notifyDataSetChanged();
				
				break;
			default:
				Toast.makeText(NearPeopleActivityPaging.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * Rebuilds listFour from scratch, grouping list into consecutive blocks of four. With 6 users,
	 * users 1–4 fill slots 0–3 of the first row; on the fifth, count wraps from 5 to 1 and a new
	 * row starts, and the sixth goes to slot 1. The second row's slots 2 and 3 are left unset. An
	 * empty list gives an empty listFour.
	 */
	protected void listToFour() {
		listFour.clear();
		int count = 0;
		UserItem item;
		UserItemFour itemf = null;
		for(int i = 0;i < list.size() ; i++){
			item = list.get(i);
			count++;
			// Wrapping count to 1 is what starts a new row, since a row is created only when count
			// equals 1.
			if(count == 5) count = 1;
			if(count == 1){
				itemf = new UserItemFour();
				listFour.add(itemf);
			}
			if(itemf != null)
				itemf.items[count - 1] = item;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.btn_search:
			onBtnSearchFriend();
			break;
		case R.id.btn_add_phone_people:
			onBtnAppPhonePeople();
			break;
		case R.id.btn_invite:
			onBtnInvite();
			break;
		}
		
	}

	/**
	 * Both branches share the title and the text built from nickname and ucode. They differ only
	 * in the debug or release URL prefixes used for the share link and the avatar image.
	 */
	private void onBtnInvite() {
		if(myApp.bDebug){
			mImageContent.setTitle("香蕉活动");
			mImageContent.setContent(myApp.loginResult.nickname + "(香蕉ID " + myApp.loginResult.ucode + ")邀请你参加活动");
			mImageContent.setLinkUrl(myApp.URL_PRE_DEBUG + "link/share.do?id=5");
			mImageContent.setImageUri(Uri.parse(myApp.URL_PRE_DEBUG_IMG + myApp.loginResult.ava80));
		}else{
			mImageContent.setTitle("香蕉活动");
			mImageContent.setContent(myApp.loginResult.nickname + "(香蕉ID " + myApp.loginResult.ucode + ")邀请你参加活动");
			mImageContent.setLinkUrl(myApp.URL_PRE_RELEASE + "link/share.do?id=5");
			mImageContent.setImageUri(Uri.parse(myApp.URL_PRE_RELEASE_IMG + myApp.loginResult.ava80));
		}
		
		mSocialShare.show(getWindow().getDecorView(), mImageContent, FrontiaSocialShare.FrontiaTheme.LIGHT, new ShareListener());
	}

	private void onBtnSearchFriend() {
		Intent i = new Intent(this,SearchFriendActivity.class);
		// The key is passed exactly as typed, including when it is empty.
		String key = et_key.getText().toString();
		i.putExtra("key", key);
		startActivity(i);
	}

	//搜索手机通讯录内用户
	private void onBtnAppPhonePeople() {
		Intent i = new Intent(this, PhoneBookUserActivity.class);
		startActivity(i);
	}

	/**
	 * Pull-to-refresh does not fetch again; it only stops both indicators and stamps the refresh
	 * time.
	 */
	@Override
	public void onRefresh(XListView listView) {
		onLoad(listView);
	}
	
	private void onLoad(XListView view){
		Date dt = new Date();
		// Hours and minutes are not zero-padded, so 14:05 is shown as 14点5分.
		String refreshTime = String.valueOf(dt.getHours()) +"点"+ dt.getMinutes()+"分";
		view.stopRefresh();
        view.stopLoadMore();
        view.setRefreshTime(refreshTime);
	}

	@Override
	public void onLoadMore(XListView listView) {
		// Once the last page has arrived, the footer is stopped and load-more is switched off.
		// While result is still null, the footer is only stopped and nothing is requested.
		if(result == null){
			onLoad(lv);
			return;
		}
		// For example, pageNo 3 of pageCount 3 means the last page is already shown.
		if(result != null && result.pageCount == result.pageNo){
			onLoad(lv);
			lv.setPullLoadEnable(false);
			return;
		}
		new Thread(){
			public void run() {
				Message msg = new Message();
				final String[] name = { "method","sessionId", "maxResults","pageNo","lon","lat","city"};
				// result.next from the previous response supplies the page number. A successful
				// response replaces result before the handler runs.
				final String[] value = {"user_nearby_paging",
						myApp.loginResult.sessionId,"16",Integer.toString(result.next), Double.toString(myApp.lon),Double.toString(myApp.lat),myApp.city  };
				InvokeParam<UserItem> ip = new  InvokeParam<UserItem>(name, value, NearPeopleActivityPaging.this);
				// The response goes into a temporary first, so a failed request leaves the
				// previous result, and its next page number, in place for the next attempt.
				InvokeResult<UserItem> result_temp =  ip.Invoke(UserItem.class.getName());
				msg.what = result_temp.code;
				if(msg.what != 0)
					msg.obj = result_temp.message;
				else
				{
					result = result_temp;
					msg.obj = result_temp;
				}
				
				handler_load.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Unlike the first load, no progress dialog is used. Both success and failure stop the
	 * load-more footer; failure also shows a toast.
	 */
	private Handler handler_load = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				InvokeResult<UserItem> result = (InvokeResult<UserItem>) msg.obj;
				list.addAll(result.items);
				listToFour();
				adapter.notifyDataSetChanged();
				
				onLoad(lv);
				
				break;
			default:
				Toast.makeText(NearPeopleActivityPaging.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				onLoad(lv);
				break;
			}
		};
	};
	
	/**
	 * Every outcome of the share dialog is only logged; none of them changes the screen.
	 */
	private class ShareListener implements FrontiaSocialShareListener  {

		@Override
		public void onSuccess() {
			Log.d("Test", "share success");
		}
		
		@Override
		public void onFailure(int errCode, String errMsg) {
			Log.d("Test", "share errCode " + errCode);
		}
		
		@Override
		public void onCancel() {
			Log.d("Test", "cancel ");
		}
		
	}

	
}
