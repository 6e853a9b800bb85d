/*
 * Shows a paged list of users from the "user_some_school_paging" method, sixteen per page and laid
 * out four to a row, under a header with phone-book, invite and keyword-search buttons. initList
 * fetches the first page on a worker thread and posts it to handler_list. onLoadMore fetches the
 * page named by the last result's next field and posts it to handler_load. Both handlers append to
 * list, regroup it into listFour through listToFour, and notify the adapter. The shared field
 * result holds the latest page and decides whether another page is requested.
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

public class NewAddPeopleActivityPaging extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private XListView lv;
	private EditText et_key;
	private ImageButton btn_search;
	private ListViewUserNearbyAdapter adapter;
	private View header;
	private Button btn_add_phone_people;
	private Button btn_invite;
	private Button btn_empty;
	private Button btn_title;
	private CustomProgressDialog cpd;
	private MyApp myApp;
	/**
	 * Flat list of every user loaded so far, in the order the pages arrived; listToFour rebuilds
	 * the displayed rows from it after each page.
	 */
	private List<UserItem> list = new ArrayList<UserItem>();
	/**
	 * Rows of up to four users backing the adapter; the adapter was given this same object, so it
	 * is cleared and refilled in place rather than reassigned.
	 */
	private List<UserItemFour> listFour = new ArrayList<UserItemFour>();
	private TextView tv_title;
	private boolean flag;
	private FrontiaSocialShare mSocialShare;
	/**
	 * One share payload reused for every invite; onBtnInvite overwrites its title, text, link and
	 * image before each show.
	 */
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_people_paging);
		initView();
	}

	private void initView() {
		myApp = (MyApp) getApplication();
		cpd = CustomProgressDialog.createDialog(this);
		// 获取 social 实例
		mSocialShare = Frontia.getSocialShare();
		// 设置上下文
		mSocialShare.setContext(NewAddPeopleActivityPaging.this);
		// 设置各个平台的客户端id和名称
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.SINAWEIBO.toString(), "YOUR_SINA_WEIBO_APP_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), myApp.WX_APP_ID_SIGN);
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "YOUR_QQ_APP_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QZONE.toString(), "YOUR_QQ_APP_ID");
		mSocialShare.setClientName(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "香蕉活动");

		mImageContent.setWXMediaObjectType(5);// 微信分享的媒体类型
		mImageContent.setQQRequestType(1);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("添加好友");
		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
			((TextView) findViewById(R.id.et_key)).setTypeface(myApp.face);
		}
		btn_search = (ImageButton) findViewById(R.id.btn_search);
		et_key = (EditText) findViewById(R.id.et_key);
		btn_search.setOnClickListener(this);
		RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);

		header = View.inflate(this, R.layout.near_people_header, null);
		btn_add_phone_people = (Button) header.findViewById(R.id.btn_add_phone_people);
		btn_empty = (Button) header.findViewById(R.id.btn_empty);
		btn_title = (Button) findViewById(R.id.btn_title);
		btn_empty.setText("推荐好友");
		btn_invite = (Button) header.findViewById(R.id.btn_invite);
		btn_add_phone_people.setOnClickListener(this);
		btn_invite.setOnClickListener(this);
		lv = (XListView) findViewById(R.id.lv);
		// Load-more starts enabled; onLoadMore turns it off once the last page has been read.
		lv.setPullLoadEnable(true);
		adapter = new ListViewUserNearbyAdapter(NewAddPeopleActivityPaging.this, listFour);
		lv.setAdapter(adapter);
		lv.setXListViewListener(this);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (lv.getLastVisiblePosition() == (lv.getCount() - 1)) {

					}
					break;

				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if ((firstVisibleItem + visibleItemCount) == totalItemCount && flag == false) {
					flag = true;
				} else {
					flag = false;
				}
			}
		});
		// The header holds the phone-book and invite buttons whose listeners were set above.
		lv.addHeaderView(header);
		initList();
	}

	private void initList() {
		// handler_list dismisses the dialog on both success and failure.
		cpd.show();
		new Thread() {
			public void run() {
				Message msg = new Message();
				String[] name = new String[] { "method", "sessionId", "maxResults" };
				// The first request has no pageNo and asks for 16 users; later pages add pageNo
				// taken from result.next.
				String[] value = new String[] { "user_some_school_paging", myApp.loginResult.sessionId, "16" };
				// Stored in the shared field whatever its code, so onLoadMore can read pageNo,
				// pageCount and next from it.
				result = new InvokeParam<UserItem>(name, value, NewAddPeopleActivityPaging.this)
						.Invoke(UserItem.class.getName());
				// A code of 0 means success and sends the whole result; any other code sends only
				// the message string, which the handler shows in a toast.
				msg.what = result.code;
				if (msg.what != 0) {
					msg.obj = result.message;
				} else {
					msg.obj = result;
				}
				// The handler was created with the activity on the main thread, so list, listFour
				// and the adapter are only changed there.
				handler_list.sendMessage(msg);
			}
		}.start();
	}

	private Handler handler_list = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			cpd.dismiss();
			switch (msg.what) {
			case 0:
				InvokeResult<UserItem> result = (InvokeResult<UserItem>) msg.obj;
				// Appends the new page and then regroups the whole list, so new users can fill the
				// last partial row of four.
				NewAddPeopleActivityPaging.this.list.addAll(result.items);
				listToFour();
				adapter.notifyDataSetChanged();
				break;
			default:
				Toast.makeText(NewAddPeopleActivityPaging.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	/**
	 * Regroups list into rows of four: count cycles 1, 2, 3, 4, and a new UserItemFour starts each
	 * time it returns to 1. With 10 users, the rows get users 0-3, 4-7 and 8-9, and slots 2 and 3
	 * of the third row stay as the new object left them. Because listFour is cleared first, every
	 * call rebuilds all rows from the start.
	 */
	protected void listToFour() {
		listFour.clear();
		UserItemFour itemf = null;
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			UserItem item = list.get(i);
			count++;
			if (count == 5) {
				count = 1;
			}
			if (count == 1) {
				itemf = new UserItemFour();
				listFour.add(itemf);
			}
			// The first pass always has count 1 and creates itemf, so this check only guards the
			// initial null.
			if (itemf != null) {
				itemf.items[count - 1] = item;
			}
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
		default:
			break;
		}
	}

	/**
	 * The debug flag only chooses the server prefix for the share link and the avatar image URL;
	 * the title and text are the same in both branches.
	 */
	private void onBtnInvite() {
		if (myApp.bDebug) {
			// 设置分享内容
			mImageContent.setTitle("香蕉活动");
			mImageContent.setContent(myApp.loginResult.nickname + "(香蕉ID " + myApp.loginResult.ucode + ")" + "邀请你参加活动");
			mImageContent.setLinkUrl(myApp.URL_PRE_DEBUG + "link/share.do?id=5");
			mImageContent.setImageUri(Uri.parse(myApp.URL_PRE_DEBUG_IMG + myApp.loginResult.ava80));
		} else {
			// 设置分享内容
			mImageContent.setTitle("香蕉活动");
			mImageContent.setContent(myApp.loginResult.nickname + "(香蕉ID " + myApp.loginResult.ucode + ")" + "邀请你参加活动");
			mImageContent.setLinkUrl(myApp.URL_PRE_RELEASE + "link/share.do?id=5");
			mImageContent.setImageUri(Uri.parse(myApp.URL_PRE_RELEASE_IMG + myApp.loginResult.ava80));
		}

		// Opens the share panel on the window's root view; ShareListener only logs success,
		// failure code or cancel.
		mSocialShare.show(getWindow().getDecorView(), mImageContent, FrontiaSocialShare.FrontiaTheme.LIGHT,
				new ShareListener());
	}

	private void onBtnSearchFriend() {
		Intent i = new Intent(NewAddPeopleActivityPaging.this, SearchFriendActivity.class);
		// The typed keyword is passed as the "key" extra even when it is empty; this screen runs
		// no search itself.
		String key = et_key.getText().toString();
		i.putExtra("key", key);
		startActivity(i);
	}

	private void onBtnAppPhonePeople() {
		Intent i = new Intent(NewAddPeopleActivityPaging.this, PhoneBookUserActivity.class);
		startActivity(i);
	}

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
		onLoad(listView);
	}

	/**
	 * Stops both indicators and stamps the current hour and minute without zero padding, so 9:05
	 * shows as "9点5分".
	 */
	private void onLoad(XListView view) {
		Date dt = new Date();
		String refreshTime = dt.getHours() + "点" + dt.getMinutes() + "分";
		view.stopRefresh();
		view.stopLoadMore();
		view.setRefreshTime(refreshTime);
	}

	/**
	 * Latest page result, shared between the worker threads and onLoadMore; it stays null until
	 * the first request returns.
	 */
	private InvokeResult<UserItem> result = null;

	@Override
	public void onLoadMore(XListView listView) {
		// Three cases. If pageNo equals pageCount, the last page is loaded and load-more is
		// switched off. If no first page has arrived, only the indicator is stopped. Otherwise the
		// page numbered result.next is requested.
		if (result != null && result.pageCount == result.pageNo) {
			onLoad(lv);
			lv.setPullLoadEnable(false);
		} else if (result == null) {
			onLoad(lv);
		} else {
			new Thread() {
				public void run() {
					Message msg = new Message();
					String[] name = new String[] { "method", "sessionId", "maxResults", "pageNo" };
					String[] value = new String[] { "user_some_school_paging", myApp.loginResult.sessionId, "16",
							Integer.toString(result.next) };
					// On success this worker thread replaces the paging state that later
					// onLoadMore calls read.
					InvokeResult<UserItem> result_temp = new InvokeParam<UserItem>(name, value, NewAddPeopleActivityPaging.this)
							.Invoke(UserItem.class.getName());
					msg.what = result_temp.code;
					if (msg.what != 0) {
						msg.obj = result_temp.message;
					} else {
						// Only a successful page replaces the shared result, so after a failure
						// the next pull asks for the same page number again.
						result = result_temp;
						msg.obj = result_temp;
					}
					handler_load.sendMessage(msg);
				}
			}.start();
		}
	}

	private Handler handler_load = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				InvokeResult<UserItem> result = (InvokeResult<UserItem>) msg.obj;
				NewAddPeopleActivityPaging.this.list.addAll(result.items);
				listToFour();
				adapter.notifyDataSetChanged();
				// This handler leaves the progress dialog alone but stops the load-more footer on
				// both outcomes.
				onLoad(lv);
				break;
			default:
				Toast.makeText(NewAddPeopleActivityPaging.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				onLoad(lv);
				break;
			}
		}

	};
}
