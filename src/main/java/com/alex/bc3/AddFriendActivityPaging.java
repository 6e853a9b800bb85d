/*
 * Shows a paged grid of popular users, four per row, plus buttons to search by keyword, open the
 * phone-book screen and share an invitation through the Frontia social share panel. initView wires
 * up the views and starts initList, whose background thread fetches the first 16 users and posts
 * the reply to handler_list on the main thread. Pulling up calls loadMore, which fetches the page
 * named by result.next on another thread and posts to handler_load. Both handlers append to list
 * and rebuild listFour, the list the adapter reads, through listToFour. The result field is shared
 * by these threads and decides whether more pages remain.
 */
package com.alex.bc3;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.adapter.ListViewUserHotAdapter;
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

public class AddFriendActivityPaging extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private TextView tv_title;
	private EditText et_key;
	private ImageButton btn_search;
	private Button btn_invite;
	private MyApp myApp;
	private XListView lv;
	/**
	 * Flat list of every user loaded so far, across all pages; it is only ever appended to, never
	 * cleared.
	 */
	private List<UserItem> list = new ArrayList<UserItem>();
	/**
	 * Rows of up to four users rebuilt from list; the adapter holds this same list object, so it
	 * is cleared and refilled in place rather than replaced.
	 */
	private List<UserItemFour> listFour = new ArrayList<UserItemFour>();
	private FrontiaSocialShare mSocialShare;
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();
	private CustomProgressDialog cpd;
	private ListViewUserHotAdapter adapter;
	/**
	 * Latest page reply, read for pageNo, pageCount and next; the first load sets it whatever its
	 * code, while loadMore sets it only on success.
	 */
	private InvokeResult<UserItem> result = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_add_friend_paging);
		initView();
	}

	/**
	 * 初始化布局和组件
	 */
	private void initView() {
		myApp = (MyApp) this.getApplication();
		cpd = CustomProgressDialog.createDialog(this);
		mSocialShare = Frontia.getSocialShare();
		mSocialShare.setContext(this);
		mSocialShare.setClientId(
				FrontiaAuthorization.MediaType.SINAWEIBO.toString(),
				"YOUR_SINAWEIBO_APP_ID");
		mSocialShare.setClientId(
				FrontiaAuthorization.MediaType.WEIXIN.toString(),
				myApp.WX_APP_ID_SIGN);
		mSocialShare.setClientId(
				FrontiaAuthorization.MediaType.QQFRIEND.toString(),
				"YOUR_QQ_APP_ID");
		mSocialShare.setClientId(
				FrontiaAuthorization.MediaType.QZONE.toString(), "YOUR_QQ_APP_ID");
		mSocialShare.setClientName(
				FrontiaAuthorization.MediaType.QQFRIEND.toString(), "香蕉活动");

		mImageContent.setWXMediaObjectType(5);
		mImageContent.setQQRequestType(1);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("添加好友");
		RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		Button btn_add_phone_people = (Button) findViewById(R.id.btn_add_phone_people);
		btn_add_phone_people.setOnClickListener(this);
		btn_invite = (Button) findViewById(R.id.btn_invite);
		btn_invite.setOnClickListener(this);
		et_key = (EditText) findViewById(R.id.et_key);
		btn_search = (ImageButton) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		lv = (XListView) findViewById(R.id.lv);
		// Pull-up loading starts enabled; loadMore turns it off once the last page is reached.
		lv.setPullLoadEnable(true);		
		adapter = new ListViewUserHotAdapter(this, listFour);
		lv.setAdapter(adapter);
		lv.setXListViewListener(this);
		// The custom font is applied only when the app has loaded one.
		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
			et_key.setTypeface(myApp.face);
			btn_invite.setTypeface(myApp.face);
			btn_add_phone_people.setTypeface(myApp.face);
			((Button) findViewById(R.id.btn_empty)).setTypeface(myApp.face);
		}
		// Runs after the adapter is attached, so the handler's notifyDataSetChanged reaches a
		// bound list.
		initList();
	}

	private void initList() {
		// handler_list dismisses this dialog on both success and failure.
		cpd.show();
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				String[] name = new String[] { "method", "sessionId",
						"maxResults" };
				// The first request asks for 16 users. Later pages ask for 16 each too, together
				// with a page number, so the pages follow on from the first.
				String[] value = new String[] { "user_hot_paging",
						myApp.loginResult.sessionId, "16" };
				// The network call runs off the main thread, and the reply goes into the shared
				// field so loadMore can read its paging values.
				result = new InvokeParam<UserItem>(name, value,
						AddFriendActivityPaging.this).Invoke(UserItem.class
						.getName());
				msg.what = result.code;
				// A nonzero code sends the error text for the toast instead of the result object.
				if (msg.what != 0) {
					msg.obj = result.message;
				} else {
					msg.obj = result;
				}
				handler_list.sendMessage(msg);
			}
		}.start();
	}

	// 初始化列表
	private Handler handler_list = new Handler() {
		// The Handler is built in a field initializer on the main thread, so this runs on the UI
		// thread, where the list and adapter may be changed.
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			cpd.dismiss();
			switch (msg.what) {
			case 0:
				InvokeResult<UserItem> result = (InvokeResult<UserItem>) msg.obj;
				list.addAll(result.items);
				// Rebuilds every row from the whole list, so new users first fill any gap left in
				// a partly filled last row.
				listToFour();
				adapter.notifyDataSetChanged();
				break;
			default:
				Toast.makeText(AddFriendActivityPaging.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Returns RESULT_OK with no data whether the screen closes by the back key or by the back
		// bar.
		AddFriendActivityPaging.this.setResult(RESULT_OK, null);
		finish();
	}

	/**
	 * Regroups list into rows of four by cycling count through 1 to 4 and starting a new row each
	 * time it is 1. For 10 users, the rows hold users 0-3, 4-7 and 8-9, and the last row leaves
	 * slots 2 and 3 unset.
	 */
	protected void listToFour() {
		listFour.clear();
		int count = 0;
		UserItemFour itemf = null;
		for (int i = 0; i < this.list.size(); i++) {
			UserItem item = list.get(i);
			if (++count == 5) {
				count = 1;
			}
			if (count == 1) {
				itemf = new UserItemFour();
				listFour.add(itemf);
			}
			if (itemf != null)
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
	 * Builds the invitation text from the user's nickname and ucode, takes the link and avatar
	 * prefixes from either the debug or the release address set, then opens the share panel over
	 * the whole window.
	 */
	private void onBtnInvite() {
		if (myApp.bDebug) {
			mImageContent.setTitle("香蕉活动");
			mImageContent.setContent(new StringBuilder()
					.append(myApp.loginResult.nickname).append("(香蕉ID ")
					.append(myApp.loginResult.ucode).append(")邀请你参加活动")
					.toString());
			mImageContent.setLinkUrl(new StringBuilder()
					.append(myApp.URL_PRE_DEBUG).append("link/share.do?id=5")
					.toString());
			mImageContent.setImageUri(Uri.parse(new StringBuilder()
					.append(myApp.URL_PRE_DEBUG_IMG)
					.append(myApp.loginResult.ava80).toString()));
		} else {
			mImageContent.setTitle("香蕉活动");
			mImageContent.setContent(new StringBuilder()
					.append(myApp.loginResult.nickname).append("(香蕉ID ")
					.append(myApp.loginResult.ucode).append(")邀请你参加活动")
					.toString());
			mImageContent.setLinkUrl(new StringBuilder()
					.append(myApp.URL_PRE_RELEASE).append("link/share.do?id=5")
					.toString());
			mImageContent.setImageUri(Uri.parse(new StringBuilder()
					.append(myApp.URL_PRE_RELEASE_IMG)
					.append(myApp.loginResult.ava80).toString()));
		}
		mSocialShare.show(this.getWindow().getDecorView(), mImageContent,
				FrontiaSocialShare.FrontiaTheme.LIGHT, new ShareListener());
	}

	/**
	 * Passes the typed keyword, which may be empty, to the search screen without checking it.
	 */
	private void onBtnSearchFriend() {
		Intent i = new Intent(this, SearchFriendActivity.class);
		String key = et_key.getText().toString();
		i.putExtra("key", key);
		startActivity(i);
	}

	private void onBtnAppPhonePeople() {
		Intent i = new Intent(this, PhoneBookUserActivity.class);
		startActivity(i);
	}

	/**
	 * Share outcomes are only logged; the screen does not react to them.
	 */
	private class ShareListener implements FrontiaSocialShareListener {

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

	@Override
	public void onRefresh(XListView listView) {
		// Pull-down refresh does not reload any data; it only closes the header and stamps the
		// time.
		onLoad(listView);
	}

	/**
	 * Stops both the refresh header and the load footer and shows the hour and minute without
	 * padding, so 9:05 reads as 9点5分.
	 */
	private void onLoad(XListView view) {
		Date dt = new Date();
		String refreshTime = new StringBuilder().append(dt.getHours())
				.append("点").append(dt.getMinutes()).append("分").toString();
		view.stopRefresh();
		view.stopLoadMore();
		view.setRefreshTime(refreshTime);
	}

	@Override
	public void onLoadMore(XListView listView) {
		loadMore();
	}

	private void loadMore() {
		// There are three cases. If the last page was reached, loading stops and pull-up is turned
		// off. If there is no reply yet, loading just stops. Otherwise the page numbered
		// result.next is fetched. With pageNo 2 of pageCount 2, the first branch runs.
		if (result != null && result.pageCount == result.pageNo) {
			onLoad(lv);
			lv.setPullLoadEnable(false);
		} else if (result == null) {
			onLoad(lv);
		} else {
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					String[] name;
					String[] value;
					name = new String[] { "method", "sessionId", "maxResults",
							"pageNo" };
					// Asks for another 16 users, using the page number that the previous reply
					// named.
					value = new String[] { "user_hot_paging",
							myApp.loginResult.sessionId, "16",
							Integer.toString(result.next) };
					InvokeResult<UserItem> result_temp = new InvokeParam<UserItem>(name, value,
							AddFriendActivityPaging.this)
							.Invoke(UserItem.class.getName());
					msg.what = result_temp.code;
					if (msg.what != 0) {
						msg.obj = result_temp.message;
					} else {
						// Only a successful reply replaces result, so after a failure the next
						// pull asks for the same page again.
						result = result_temp;
						msg.obj = result_temp;
					}
					handler_load.sendMessage(msg);
				}
			}.start();
		}
	}

	// 加载更多
	private Handler handler_load = new Handler() {
		// Runs on the main thread like handler_list and closes the footer on both outcomes, so the
		// list can be pulled again.
		@SuppressWarnings("unchecked")
		@Override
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
				Toast.makeText(AddFriendActivityPaging.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				onLoad(lv);
				break;
			}
		}
	};

}
