/*
 * Lists pending friend applications fetched from the server for the current session. The request
 * runs on a worker thread, and its result is applied on the UI thread, replacing the adapter's
 * list. The screen reports RESULT_OK to its caller both on back and when it stops, and it finishes
 * as soon as it is no longer visible.
 */
package com.alex.bc3;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.friend.NewFriendAdapter;
import com.alex.v2.entity.BCInvoke;
import com.alex.v2.entity.BCResult;
import com.alex.v2.entity.ItemFriendApply;

import java.util.ArrayList;
import java.util.List;

public class FriendNewActivity extends BaseActivity implements View.OnClickListener {

	private ListView lv;
	private TextView tv_title;
	private NewFriendAdapter adapter;
	private CustomProgressDialog cpd;
	private MyApp myApp;
	/**
	 * Owned by adapter; it is filled only on the UI thread, followed by notifyDataSetChanged.
	 */
	private List<ItemFriendApply.Define> list = new ArrayList<ItemFriendApply.Define>();

	private BCInvoke bi = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_new);

		initView();
	}

	private void initView() {
		myApp = (MyApp) getApplication();
		cpd = CustomProgressDialog.createDialog(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("新的朋友");
		bi = new BCInvoke(this);

		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
		}

		((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(this);

		lv = (ListView) findViewById(R.id.lv_new_friend);
		adapter = new NewFriendAdapter(this, list);
		lv.setAdapter(adapter);

		initList();
	}

	private void initList() {
		cpd.show();
		new Thread() {
			public void run() {
				bi.clearParam();
				bi.setParam("method", "list_friend_apply");
				bi.setParam("sessionId", myApp.loginResult.sessionId);
				final BCResult<ItemFriendApply> result = bi.invoke(ItemFriendApply.class);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (cpd.isShowing()) {
							cpd.dismiss();
						}
						if (result.code != 0) {
							Toast.makeText(FriendNewActivity.this, result.message, Toast.LENGTH_SHORT).show();
						} else {
							// A success without a payload leaves the current list as it is.
							if (result.item == null) {
								return;
							}
							list.clear();
							for (ItemFriendApply.Define def : result.item.list) {
								list.add(def);
							}
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The result has to be set before super.onBackPressed finishes the
		// activity, or the caller won't receive it.
		setResult(RESULT_OK, null);
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Any route that stops the screen, such as switching to another app, finishes it with
		// RESULT_OK as well.
		setResult(RESULT_OK, null);
		finish();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed so it is not left attached to a window that is being destroyed,
		// e.g. when onStop finishes the screen while a request is running.
		if (cpd != null && cpd.isShowing()) {
			cpd.dismiss();
		}
		super.onDestroy();
	}
}
