/*
 * onCreate wires the tab buttons, and hooks both lists to adapters over lists this screen owns. It
 * then shows the 私信 tab and the unread badges and starts one load. loadLists runs both server
 * calls back to back on a worker thread, and only then posts a single UI update. That update
 * appends whatever arrived and refreshes each adapter, or toasts the failing call's message.
 * Switching tabs only swaps which list is visible; nothing is reloaded.
 */
package com.alex.bc3;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.adapter.ListViewActiveMessageGroupAdapter;
import com.alex.adapter.ListViewMyMessageGroupAdapter;
import com.alex.entity.ActiveMessageGroupItem;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeParamList;
import com.alex.entity.InvokeResult;
import com.alex.entity.InvokeResultList;
import com.alex.entity.MyMessageGroupItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心: two tabs, 私信 (one row per user I have private messages with: message_news without
 * fromId, a bare array) and 活动 (activity notices: list_vote with notices=1, a page). The tab
 * badges show myApp.message_count and message_act_count (from message_total_count).
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {

	private MyApp myApp;
	private RadioButton rb_my_message, rb_active_message;
	private ListView lv_my_message, lv_active_message;
	private RelativeLayout rl_message_count, rl_message_act_count;
	private TextView tv_message_count, tv_message_act_count;

	/**
	 * Owned here and handed to the adapters, so adding to these lists and then notifying is how
	 * rows appear.
	 */
	private List<MyMessageGroupItem> list_my = new ArrayList<MyMessageGroupItem>();
	private List<ActiveMessageGroupItem> list_active = new ArrayList<ActiveMessageGroupItem>();
	private ListViewMyMessageGroupAdapter adapter_my;
	private ListViewActiveMessageGroupAdapter adapter_active;
	/**
	 * Shown for the whole load and dismissed first in the UI update, whatever the results.
	 */
	private CustomProgressDialog cpd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		myApp = (MyApp) getApplication();
		cpd = CustomProgressDialog.createDialog(this);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("消息");
		((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(this);

		rb_my_message = (RadioButton) findViewById(R.id.rb_my_message);
		rb_active_message = (RadioButton) findViewById(R.id.rb_active_message);
		rb_my_message.setOnClickListener(this);
		rb_active_message.setOnClickListener(this);

		rl_message_count = (RelativeLayout) findViewById(R.id.rl_message_count);
		rl_message_act_count = (RelativeLayout) findViewById(R.id.rl_message_act_count);
		tv_message_count = (TextView) findViewById(R.id.tv_message_count);
		tv_message_act_count = (TextView) findViewById(R.id.tv_message_act_count);

		lv_my_message = (ListView) findViewById(R.id.lv_my_message);
		lv_active_message = (ListView) findViewById(R.id.lv_active_message);
		adapter_my = new ListViewMyMessageGroupAdapter(this, list_my, R.layout.listview_item_my_message_group);
		adapter_active = new ListViewActiveMessageGroupAdapter(this, list_active,
				R.layout.listview_item_active_message_group);
		lv_my_message.setAdapter(adapter_my);
		lv_active_message.setAdapter(adapter_active);

		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
			rb_my_message.setTypeface(myApp.face);
			rb_active_message.setTypeface(myApp.face);
			tv_message_count.setTypeface(myApp.face);
			tv_message_act_count.setTypeface(myApp.face);
		}

		// The 私信 tab is the default, and the badges are drawn before the lists load, from the
		// counts already held in MyApp.
		showTab(true);
		XXX();
		loadLists();
	}

	/**
	 * Shows the unread counts on the two tabs; a count of 0 hides its badge. The private-message
	 * adapter calls this after it has taken a read conversation off myApp.message_count.
	 */
	public void XXX() {
		// Only a positive count shows its badge; zero or a negative count hides it, though the
		// text is still set.
		rl_message_count.setVisibility(myApp.message_count > 0 ? View.VISIBLE : View.GONE);
		tv_message_count.setText(String.format("%d", myApp.message_count));
		rl_message_act_count.setVisibility(myApp.message_act_count > 0 ? View.VISIBLE : View.GONE);
		tv_message_act_count.setText(String.format("%d", myApp.message_act_count));
	}

	private void showTab(boolean my) {
		// Both buttons and both lists are set each time, so exactly one tab is checked and exactly
		// one list is shown.
		rb_my_message.setChecked(my);
		rb_active_message.setChecked(!my);
		lv_my_message.setVisibility(my ? View.VISIBLE : View.GONE);
		lv_active_message.setVisibility(my ? View.GONE : View.VISIBLE);
	}

	/**
	 * Fetches both lists on one worker thread and fills them on the UI thread.
	 */
	private void loadLists() {
		cpd.show();
		new Thread() {
			public void run() {
				// Both calls read the session from myApp.loginResult, so this screen needs a
				// logged-in session.
				String[] name = { "method", "sessionId" };
				// The two calls run one after the other on this thread, and the UI waits for both.
				final InvokeResultList<MyMessageGroupItem> result_my = new InvokeParamList<MyMessageGroupItem>(name,
						new String[] { "message_news", myApp.loginResult.sessionId }, MessageActivity.this)
						.Invoke(MyMessageGroupItem.class.getName());
				// maxResults limits this page to 50 items.
				final InvokeResult<ActiveMessageGroupItem> result_active = new InvokeParam<ActiveMessageGroupItem>(
						new String[] { "method", "sessionId", "maxResults", "notices" },
						new String[] { "list_vote", myApp.loginResult.sessionId, "50", "1" }, MessageActivity.this)
						.Invoke(ActiveMessageGroupItem.class.getName());

				// The lists and adapters are touched only here, on the UI thread. Each result is
				// handled on its own, so one failed call still lets the other's rows show.
				runOnUiThread(new Runnable() {
					public void run() {
						cpd.dismiss();
						if (result_my.code == 0) {
							// addAll appends, and this runs once per screen creation, so rows are
							// not doubled.
							list_my.addAll(result_my.items);
							adapter_my.notifyDataSetChanged();
						} else {
							Toast.makeText(MessageActivity.this, result_my.message, Toast.LENGTH_SHORT).show();
						}
						if (result_active.code == 0) {
							list_active.addAll(result_active.items);
							adapter_active.notifyDataSetChanged();
						} else {
							Toast.makeText(MessageActivity.this, result_active.message, Toast.LENGTH_SHORT).show();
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
		case R.id.rb_my_message:
			showTab(true);
			break;
		case R.id.rb_active_message:
			showTab(false);
			break;
		}
	}
}
