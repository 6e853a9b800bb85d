/*
 * An Android screen that shows three server-backed lists of activity records, switched by three
 * radio-button tabs, with a bottom popup menu for acting on a tapped item of the first list and a
 * month calendar dialog that marks days returned by the server. On creation one background thread
 * calls the three list methods in turn and posts each InvokeResult to its own Handler on the main
 * thread, which appends the items to the list that backs the adapter. Pull-to-refresh fetches a
 * first page and merges it by id, while load-more appends the page named by the last stored
 * result's next field. Worker threads only build requests and post messages; the list_* lists are
 * changed only inside Handler callbacks. The calendar keeps its state in fields shared by
 * showCalendar, the month-navigation listeners and updateCalendar, and it repaints when the fetch
 * thread's message arrives.
 */
package com.alex.bc3;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.adapter.WBMDListViewAdapter;
import com.alex.adapter.WBTDListViewAdapter;
import com.alex.adapter.WFBDListViewAdapter;
import com.alex.calendar.DateWidgetDayCell;
import com.alex.calendar.DateWidgetDayHeader;
import com.alex.calendar.DayStyle;
import com.alex.entity.ActivityWBMDItem;
import com.alex.entity.ActivityWBTDItem;
import com.alex.entity.ActivityWFBDItem;
import com.alex.entity.CalendarActivityItem;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.InvokeResultSimple;
import com.alex.entity.InvokeResultString;
import com.alex.v2.activity.ACodeActivity;
import com.alex.widget.XListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * The activity is the click listener for the back button and the popup menu buttons, the
 * checked-change listener for the three tabs, and the XListView listener for all three lists; each
 * callback branches on the view id.
 */
public class MeMyactivesActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, XListView.IXListViewListener {

	private MyApp myApp;
	private CustomProgressDialog cpd;
	private TextView tv_title;

	private XListView lv_wfbd;
	private XListView lv_wbmd;
	private XListView lv_wbtd;
	/**
	 * The adapters are built over these same List instances, so handlers only add to or replace
	 * items in them and call notifyDataSetChanged; reassigning a list would detach it from its
	 * adapter.
	 */
	private List<ActivityWFBDItem> list_wfbd;
	private List<ActivityWBMDItem> list_wbmd;
	private List<ActivityWBTDItem> list_wbtd;
	/**
	 * Latest paging result for each list: null until the initial load returns, then read by the
	 * load* methods for pageNo, pageCount and next. Refresh does not update these fields.
	 */
	private InvokeResult<ActivityWFBDItem> result_wfbd;
	private InvokeResult<ActivityWBMDItem> result_wbmd;
	private InvokeResult<ActivityWBTDItem> result_wbtd;
	private WFBDListViewAdapter adapter_wfbd;
	private WBMDListViewAdapter adapter_wbmd;
	private WBTDListViewAdapter adapter_wbtd;
	private RadioButton rb_1, rb_2, rb_3;

	/**
	 * Bottom menu shown for the tapped item of the first list; every menu action starts by
	 * dismissing it.
	 */
	private PopupWindow pop;
	private AlertDialog pop2;// 发起活动的日历pop

	/**
	 * The lists are created here, before onCreate, so initView can hand non-null lists to the
	 * adapters. Null results make load-more a no-op until the first fetch has finished.
	 */
	public MeMyactivesActivity() {
		super();
		list_wfbd = new ArrayList<ActivityWFBDItem>();
		list_wbmd = new ArrayList<ActivityWBMDItem>();
		list_wbtd = new ArrayList<ActivityWBTDItem>();
		result_wfbd = null;
		result_wbmd = null;
		result_wbtd = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come first because initView looks up every view by id.
		setContentView(R.layout.activity_me_myactives);
		initView();
	}

	private void initView() {
		myApp = (MyApp) getApplication();
		// One progress dialog is shared: initList, the group-message send and the cancel request
		// show it, and handle_list_end, the send's UI runnable and handler_cancel_activity dismiss
		// it.
		cpd = CustomProgressDialog.createDialog(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的活动管理");
		((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(this);

		lv_wfbd = (XListView) findViewById(R.id.lv_wfbd);
		lv_wbmd = (XListView) findViewById(R.id.lv_wbmd);
		lv_wbtd = (XListView) findViewById(R.id.lv_wbtd);
		// Load-more starts enabled and is switched off per list by the load* methods once the last
		// page has been reached.
		lv_wfbd.setPullLoadEnable(true);
		lv_wbmd.setPullLoadEnable(true);
		lv_wbtd.setPullLoadEnable(true);
		// Each adapter gets the same list instance this activity later fills, plus the activity
		// itself as its third argument.
		adapter_wfbd = new WFBDListViewAdapter(this, list_wfbd, this);
		adapter_wbmd = new WBMDListViewAdapter(this, list_wbmd, this);
		adapter_wbtd = new WBTDListViewAdapter(this, list_wbtd, this);
		lv_wfbd.setAdapter(adapter_wfbd);
		lv_wbmd.setAdapter(adapter_wbmd);
		lv_wbtd.setAdapter(adapter_wbtd);
		lv_wfbd.setXListViewListener(this);
		lv_wbmd.setXListViewListener(this);
		lv_wbtd.setXListViewListener(this);

		rb_1 = (RadioButton) findViewById(R.id.rb_1);
		rb_2 = (RadioButton) findViewById(R.id.rb_2);
		rb_3 = (RadioButton) findViewById(R.id.rb_3);

		// face is an optional shared typeface; it is applied only when the application has one.
		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
			rb_1.setTypeface(myApp.face);
			rb_2.setTypeface(myApp.face);
			rb_3.setTypeface(myApp.face);
		}

		// Starts the network load and shows the progress dialog before the tab listeners exist.
		initList();

		// Registering a checked-change listener does not fire for the current state, so the
		// initial tab visibility and colours come from the layout.
		rb_1.setOnCheckedChangeListener(this);
		rb_2.setOnCheckedChangeListener(this);
		rb_3.setOnCheckedChangeListener(this);
		
		// initPop must run before any item tap or menu click, because those paths call
		// pop.isShowing() without a null check.
		initPop();
		initPop2();
	}

	private void initList() {
		cpd.show();
		// All three requests run one after another on a single thread, so the three lists fill in
		// a fixed order.
		new Thread() {
			public void run() {

				// 读取我(已)发起的活动
				Message msg = new Message();
				// The initial request asks for up to 10 items with no pageNo; the result is kept
				// in result_wfbd so load-more can continue from its next page.
				String[] name = { "method", "sessionId", "maxResults" };
				String[] value = { "list_post_activity",
						myApp.loginResult.sessionId, "10" };
				result_wfbd = new InvokeParam<ActivityWFBDItem>(name, value,
						MeMyactivesActivity.this)
						.Invoke(ActivityWFBDItem.class.getName());
				// A code of 0 means success and the whole result travels in obj; any other code
				// sends only the message string, which the handler shows as a toast.
				msg.what = result_wfbd.code;
				if (msg.what != 0)
					msg.obj = result_wfbd.message;
				else
					msg.obj = result_wfbd;
				handle_list_post_activity.sendMessage(msg);

				// 读取我(已)报名的活动
				msg = new Message();
				String[] name1 = { "method", "sessionId", "maxResults" };
				String[] value1 = { "list_apply_activity",
						myApp.loginResult.sessionId, "10" };
				result_wbmd = new InvokeParam<ActivityWBMDItem>(name1, value1,
						MeMyactivesActivity.this)
						.Invoke(ActivityWBMDItem.class.getName());
				msg.what = result_wbmd.code;
				if (msg.what != 0)
					msg.obj = result_wbmd.message;
				else
					msg.obj = result_wbmd;
				handle_list_apply_activity.sendMessage(msg);

				// 读取我(已)参与的投票
				msg = new Message();
				String[] name2 = { "method", "sessionId", "maxResults" };
				String[] value2 = { "list_vote_activity",
						myApp.loginResult.sessionId, "10" };
				result_wbtd = new InvokeParam<ActivityWBTDItem>(name2, value2,
						MeMyactivesActivity.this)
						.Invoke(ActivityWBTDItem.class.getName());
				msg.what = result_wbtd.code;
				if (msg.what != 0)
					msg.obj = result_wbtd.message;
				else
					msg.obj = result_wbtd;
				handle_list_vote_activity.sendMessage(msg);

				// Sent last; because every handler here is bound to the main thread's looper, it
				// arrives after the three list messages and dismisses the progress dialog once all
				// lists have been handled.
				msg = new Message();
				msg.what = 0;
				handle_list_end.sendMessage(msg);
			};
		}.start();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tab that becomes checked switches the visible list; the tab being left also reports
		// false, which the doCheckRb methods ignore.
		switch (buttonView.getId()) {
		case R.id.rb_1:
			doCheckRb1(isChecked);
			break;
		case R.id.rb_2:
			doCheckRb2(isChecked);
			break;
		case R.id.rb_3:
			doCheckRb3(isChecked);
			break;
		default:
			break;
		}
	}

	/**
	 * Acts only when checked: shows the first list, hides the other two, and gives the selected
	 * tab the light text colour while the others turn grey.
	 */
	private void doCheckRb1(boolean isChecked) {
		if (isChecked) {
			lv_wfbd.setVisibility(View.VISIBLE);
			lv_wbmd.setVisibility(View.GONE);
			lv_wbtd.setVisibility(View.GONE);
			rb_1.setTextColor(Color.rgb(249, 247, 235));
			rb_2.setTextColor(Color.rgb(189, 189, 189));
			rb_3.setTextColor(Color.rgb(189, 189, 189));
		}
	}

	private void doCheckRb2(boolean isChecked) {
		if (isChecked) {
			lv_wfbd.setVisibility(View.GONE);
			lv_wbmd.setVisibility(View.VISIBLE);
			lv_wbtd.setVisibility(View.GONE);
			rb_2.setTextColor(Color.rgb(249, 247, 235));
			rb_1.setTextColor(Color.rgb(189, 189, 189));
			rb_3.setTextColor(Color.rgb(189, 189, 189));
		}
	}

	private void doCheckRb3(boolean isChecked) {
		if (isChecked) {
			lv_wfbd.setVisibility(View.GONE);
			lv_wbmd.setVisibility(View.GONE);
			lv_wbtd.setVisibility(View.VISIBLE);
			rb_3.setTextColor(Color.rgb(249, 247, 235));
			rb_1.setTextColor(Color.rgb(189, 189, 189));
			rb_2.setTextColor(Color.rgb(189, 189, 189));
		}
	}

	@Override
	public void onClick(View v) {
		// Routes both the title bar's back area and the five popup menu buttons, whose ids come
		// from the menu layout inflated in initPop.
		switch (v.getId()) {
		case R.id.btn_1:
			onBtn1();
			break;
		case R.id.btn_ewm:
			onEwm();
			break;
		case R.id.btn_2:
			onBtn2();
			break;
		case R.id.btn_3:
			onBtn3();
			break;
		case R.id.btn_4:
			onBtn4();
			break;
		case R.id.rl_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Needs an item chosen through onClickActivityWFBDItem; it passes the item's id as an int and
	 * type 1 to ACodeActivity.
	 */
	private void onEwm() {
		if (wfbd_selected != null) {
			if (pop.isShowing())
				pop.dismiss();

			Intent i = new Intent(this, ACodeActivity.class);
			i.putExtra("toId", wfbd_selected.id);	// 页面传活动的id
			i.putExtra("type", 1);
			startActivity(i);
		}
	}

	// 成员管理
	private void onBtn1() {
		// Unlike onEwm, the id is sent as a String under "activityId", together with the item's
		// time and address.
		if (wfbd_selected != null) {
			if (pop.isShowing())
				pop.dismiss();

			Intent i = new Intent(this, MemberManageActivity.class);
			i.putExtra("activityId", Integer.toString(wfbd_selected.id));
			i.putExtra("time", wfbd_selected.time);
			i.putExtra("address", wfbd_selected.address);
			startActivity(i);
		}
	}

	// 发送群发消息
	private void onBtn2() {
		// Opens a text dialog and, on OK, sends its text to the server for the item held in
		// wfbd_selected.
		if (pop.isShowing())
			pop.dismiss();

		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		// The dialog is shown before its window content is replaced, so dialog_qunfa takes the
		// place of the builder's default layout.
		dlg.show();
		Window win = dlg.getWindow();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText inside this AlertDialog bring up the
		// soft keyboard.
		win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		win.setContentView(R.layout.dialog_qunfa);
		if (myApp.face != null) {
			((TextView) win.findViewById(R.id.et_message)).setTypeface(myApp.face);
			((TextView) win.findViewById(R.id.tv_title)).setTypeface(myApp.face);
			((TextView) win.findViewById(R.id.btn_ok)).setTypeface(myApp.face);
		}
		final EditText et_message = (EditText) win.findViewById(R.id.et_message);
		// Centres the field while it is empty and left-aligns it once text is typed.
		et_message.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String strTemp = et_message.getText().toString();
				if (strTemp.length() == 0) {
					et_message.setGravity(Gravity.CENTER_HORIZONTAL);
				} else {
					et_message.setGravity(Gravity.LEFT);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		((ImageButton) win.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		((Button) win.findViewById(R.id.btn_ok)).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText et_message = (EditText) win.findViewById(R.id.et_message);
				// The input dialog closes at once and the progress dialog covers the request; the
				// text is read on the worker thread when the request is built.
				dlg.dismiss();
				cpd.show();
				new Thread() {
					public void run() {
						String[] name = { "method", "sessionId", "activityId", "message" };
						// wfbd_selected is read when the thread runs, so it is the item selected
						// at that moment.
						String[] value = { "message_act_send",
								myApp.loginResult.sessionId,
								Integer.toString(wfbd_selected.id),
								et_message.getText().toString() };
						final InvokeResult<InvokeResultString> result = new InvokeParam<InvokeResultString>(
								name, value, MeMyactivesActivity.this)
								.Invoke(InvokeResultString.class.getName());
						// This path reports back through runOnUiThread instead of a Handler; it
						// dismisses the progress dialog and toasts success only for code 0.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (cpd.isShowing())
									cpd.dismiss();
								
								if (result.code == 0)
									Toast.makeText(MeMyactivesActivity.this, "群发成功", Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(MeMyactivesActivity.this, "群发失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}.start();
			}
		});		
	}

	// 取消活动
	private void onBtn3() {
		if (pop.isShowing())
			pop.dismiss();

		// Confirmation dialog built the same way as in onBtn2; only OK sends the cancel request.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window win = dlg.getWindow();
		win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		win.setContentView(R.layout.dialog_c);
		if (myApp.face != null) {
			((TextView) win.findViewById(R.id.tv_title)).setTypeface(myApp.face);
			((TextView) win.findViewById(R.id.btn_ok)).setTypeface(myApp.face);
		}
		((TextView) win.findViewById(R.id.tv_title)).setText("是否确认取消活动?");
		((ImageButton) win.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});
		((Button) win.findViewById(R.id.btn_ok)).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirmation dialog is dismissed right after the thread starts, without
				// waiting for the reply; handler_cancel_activity later closes the progress dialog.
				cpd.show();
				new Thread() {
					public void run() {
						// id, sessionId, method
						Message msg = new Message();
						String[] name = { "method", "sessionId", "id" };
						String[] value = { "cancel_activity",
								myApp.loginResult.sessionId, 
								String.format("%d", wfbd_selected.id) };
						InvokeResult<InvokeResultSimple> result = new InvokeParam<InvokeResultSimple>(
								name, value, MeMyactivesActivity.this)
								.Invoke(InvokeResultSimple.class.getName());
						// Both branches carry the server's message string, so the handler shows it
						// whether the cancel succeeded or not.
						msg.what = result.code;
						if (msg.what != 0)
							msg.obj = result.message;
						else
							msg.obj = result.message;
						handler_cancel_activity.sendMessage(msg);
					};
				}.start();
				
				dlg.dismiss();
			}
		});
	}

	/**
	 * Only closes the menu.
	 */
	private void onBtn4() {
		if (pop.isShowing())
			pop.dismiss();
	}

	private void initPop() {
		View view = LayoutInflater.from(this).inflate(R.layout.active_menu, null);

		// Full width and content height; the false passed to the constructor is overridden by
		// setFocusable(true) just below.
		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);

		// A background drawable together with setOutsideTouchable lets a touch outside the popup
		// dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setAnimationStyle(R.style.popwin_anim_style);

		((Button) view.findViewById(R.id.btn_1)).setOnClickListener(this);
		((Button) view.findViewById(R.id.btn_2)).setOnClickListener(this);
		((Button) view.findViewById(R.id.btn_3)).setOnClickListener(this);
		((Button) view.findViewById(R.id.btn_4)).setOnClickListener(this);
		((Button) view.findViewById(R.id.btn_ewm)).setOnClickListener(this);
		
		if (myApp.face != null) {
			((Button) view.findViewById(R.id.btn_1)).setTypeface(myApp.face);
			((Button) view.findViewById(R.id.btn_2)).setTypeface(myApp.face);
			((Button) view.findViewById(R.id.btn_3)).setTypeface(myApp.face);
			((Button) view.findViewById(R.id.btn_4)).setTypeface(myApp.face);
			((Button) view.findViewById(R.id.btn_ewm)).setTypeface(myApp.face);
		}
	}

	private void initPop2() {

	}
	
	/**
	 * Set on every tap in the first list and read by all popup actions, including the background
	 * threads of onBtn2 and onBtn3.
	 */
	private ActivityWFBDItem wfbd_selected = null;

	/**
	 * Records the tapped item, then toggles the menu: a tap while it is open only closes it,
	 * otherwise it opens at the bottom of the window, with lv_wfbd serving as the anchor.
	 */
	public void onClickActivityWFBDItem(ActivityWFBDItem item) {
		wfbd_selected = item;

		if (pop.isShowing())
			pop.dismiss();
		else {
			pop.showAtLocation(lv_wfbd, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Opens ViewSignActivity for the nested activity's id, passed as a String.
	 */
	public void onClickActivityWBMDItem_ViewQiandao(ActivityWBMDItem item) {
		Intent i = new Intent(this, ViewSignActivity.class);
		i.putExtra("activityId", Integer.toString(item.activity.id));
		startActivity(i);
	}

	public void onClickActivityWBTDItem(ActivityWBTDItem item) {
	}

	/**
	 * Appends every item of the initial result to the end of list_wfbd in server order; nothing is
	 * cleared first.
	 */
	private Handler handle_list_post_activity = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				InvokeResult<ActivityWFBDItem> result = (InvokeResult<ActivityWFBDItem>) msg.obj;
				for (int i = 0; i < result.items.size(); i++) {
					ActivityWFBDItem item = result.items.get(i);
					list_wfbd.add(item);
				}
				adapter_wfbd.notifyDataSetChanged();
				break;

			default:
				// On failure obj holds only the server message string.
				String message = (String) msg.obj;
				Toast.makeText(MeMyactivesActivity.this, message,
						Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};
	private Handler handle_list_apply_activity = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				InvokeResult<ActivityWBMDItem> result = (InvokeResult<ActivityWBMDItem>) msg.obj;
				for (int i = 0; i < result.items.size(); i++) {
					ActivityWBMDItem item = result.items.get(i);
					list_wbmd.add(item);
				}
				adapter_wbmd.notifyDataSetChanged();
				break;
			default:
				String message = (String) msg.obj;
				Toast.makeText(MeMyactivesActivity.this, message,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	private Handler handle_list_vote_activity = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				InvokeResult<ActivityWBTDItem> result = (InvokeResult<ActivityWBTDItem>) msg.obj;
				for (int i = 0; i < result.items.size(); i++) {
					ActivityWBTDItem item = result.items.get(i);
					list_wbtd.add(item);
				}
				adapter_wbtd.notifyDataSetChanged();
				break;
			default:
				String message = (String) msg.obj;
				Toast.makeText(MeMyactivesActivity.this, message,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * Dismisses the progress dialog before looking at the code; initList always sends 0 here.
	 */
	private Handler handle_list_end = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cpd.dismiss();

			switch (msg.what) {
			case 0:
				break;
			default:
				String message = (String) msg.obj;
				Toast.makeText(MeMyactivesActivity.this, message,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Both branches show the message string in obj; the list is left unchanged afterwards.
	 */
	private Handler handler_cancel_activity = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cpd.dismiss();

			switch (msg.what) {
			case 0:
				String message = (String) msg.obj;
				Toast.makeText(MeMyactivesActivity.this, message,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				String message_error = (String) msg.obj;
				Toast.makeText(MeMyactivesActivity.this, message_error,
						Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

	



	/************************************* 模拟日历 ********************************************/
    public static Calendar calStartDate = Calendar.getInstance();

    // 屏幕主页显示的个人年月，便于操作月份变化
    private int iMonthViewCurrentMonth = 0;
    /**
     * Month (0-11) and year shown by the calendar, set by UpdateStartDateForMonth and stepped by
     * the month listeners, which wrap between 11 and 0 and adjust the year.
     */
    private int iMonthViewCurrentYear = 0;
    /**
     * Grid columns start on Monday; UpdateStartDateForMonth handles Monday and Sunday as first
     * days.
     */
    private int iFirstDayOfWeek = Calendar.MONDAY;
    
    private int Calendar_Width = 0;
    /**
     * Each cell is screen width / 7 + 1, e.g. 1080 pixels gives 155, so seven cells cover 1085 and
     * leave no gap at the right edge.
     */
    private int Cell_Width = 0;

    TextView Top_Date = null;
    Button btn_pre_month = null;
    Button btn_next_month = null;
    RelativeLayout rl_pre_month = null;
    RelativeLayout rl_next_month = null;
    
    LinearLayout mainLayout = null;
    ArrayList<String> Calendar_Source = null;
    Hashtable<Integer, Integer> calendar_Hashtable = new Hashtable<Integer, Integer>();
    Boolean[] flag = null;
    
	/**
	 * First and last day of the 42-cell grid; they bound the server query, and startDate is the
	 * base for GetNumFromDate.
	 */
	Calendar startDate = null;
	Calendar endDate = null;

	int dayvalue = -1;
	
    /**
     * Opens the calendar dialog, builds the 6x7 grid, positions it on the current or selected
     * month and starts a fetch of marked days. Until that fetch returns, updateCalendar marks days
     * from whatever cai already holds, which is null on first use.
     */
    public void showCalendar() {

    	pop2 = new AlertDialog.Builder(this).create();
		pop2.setCanceledOnTouchOutside(true);	
		pop2.show();		
		Window view = pop2.getWindow();
		view.setContentView(R.layout.rili2);
		
		
		WindowManager windowManager = getWindowManager(); 
		Display dilay = windowManager.getDefaultDisplay();
		int screenWidth = dilay.getWidth();
		Calendar_Width = screenWidth;
		// The cell width must be known before generateCalendarMain creates the cells.
		Cell_Width = Calendar_Width / 7 + 1;

        mainLayout = (LinearLayout)view.findViewById(R.id.ll1);
        // getCalendarStartDate writes the month title into Top_Date, so these lookups must come
        // before it.
        Top_Date = (TextView)view.findViewById(R.id.Top_Date);
        rl_pre_month = (RelativeLayout)view.findViewById(R.id.rl_pre_month);
        rl_next_month = (RelativeLayout)view.findViewById(R.id.rl_next_month);
        rl_pre_month.setOnClickListener(new Pre_MonthOnClickListener());
        rl_next_month.setOnClickListener(new Next_MonthOnClickListener());
        
        // 日历起始日期当月份第一天
		calStartDate = getCalendarStartDate();
		// generateCalendarMain refills the days list that updateCalendar walks, so it must run
		// first.
		mainLayout.addView(generateCalendarMain());
		
		DateWidgetDayCell daySelected = updateCalendar();
		if (daySelected != null)
			daySelected.requestFocus();
		
		// 读取日历活动数据
    	startDate = (Calendar) calStartDate.clone();
    	calToday = GetTodayDate();	
		endDate = GetEndDate(startDate);
		
		final String strStartDate = myApp.sdf2.format(startDate.getTime());
		final String strEndDate = myApp.sdf2.format(endDate.getTime());
		new Thread() {
			@Override
			public void run() {
				String[] name = { "method", "sessionId", "startDate", "endDate" };
				String[] value = { "list_calendar_activity", myApp.loginResult.sessionId, strStartDate, strEndDate };
				// cai is written on this worker thread and read by updateCalendar on the main
				// thread only after the handler message.
				cai = new InvokeParam<CalendarActivityItem>(name, value, MeMyactivesActivity.this).InvokeCAI();
				handle_list_calendar_activity.sendEmptyMessage(0);
			}
		}.start();    	
    }
    /**
     * Rows and columns fill the parent's width and wrap their content height.
     */
    private LinearLayout createLayout(int iOrientation) {
        LinearLayout lay = new LinearLayout(this);
        ViewGroup.LayoutParams Params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lay.setLayoutParams(Params);
        lay.setOrientation(iOrientation);
        return lay;
    }
    
    /**
     * One row of seven weekday labels, each Cell_Width wide and 60 high; the column index and the
     * first day of week go to DayStyle.getWeekDay.
     */
    private View generateCalendarHeader() {
        LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
        layRow.setBackgroundColor(Color.argb(255, 141, 107, 80));
        for (int iDay = 0; iDay < 7; iDay++) {
            DateWidgetDayHeader day = new DateWidgetDayHeader(this, Cell_Width, 60, myApp.face);
            int iWeekDay = DayStyle.getWeekDay(iDay, iFirstDayOfWeek);
            day.setData(iWeekDay);
            layRow.addView(day);
        }
        return layRow;
    }
    private LinearLayout layContent = null;
    private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();
    private Calendar calToday = Calendar.getInstance();
    private Calendar calCalendar = Calendar.getInstance();
    private Calendar calSelected = Calendar.getInstance();
    /**
     * Six rows of seven cells give 42 days, matching the 41-day offset in GetEndDate; days is
     * cleared first so a rebuilt grid holds no stale cells.
     */
    private View generateCalendarMain() {
        layContent = createLayout(LinearLayout.VERTICAL);      
        layContent.setBackgroundColor(Color.argb(255, 249, 247, 235));
        layContent.addView(generateCalendarHeader());
        days.clear();
        for (int iRow = 0; iRow < 6; iRow++) {
            layContent.addView(generateCalendarRow());
        }
        return layContent;
    }
    
    private View generateCalendarRow() {
        LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
        for (int iDay = 0; iDay < 7; iDay++) {
            // Cells are three quarters as tall as wide, e.g. width 155 gives 155*3/4 = 116 pixels.
            DateWidgetDayCell dayCell = new DateWidgetDayCell(this, Cell_Width, Cell_Width*3/4, myApp.face);
            dayCell.setItemClick(mOnDayCellClick);
            days.add(dayCell);
            layRow.addView(dayCell);
        }
        return layRow;
    }
    
    /**
     * Refreshes calToday, then starts from now if calSelected has been cleared to 0 by month
     * navigation, otherwise from the selected date; UpdateStartDateForMonth then snaps it to the
     * grid's first cell.
     */
    private Calendar getCalendarStartDate() {
        calToday.setTimeInMillis(System.currentTimeMillis());
        calToday.setFirstDayOfWeek(iFirstDayOfWeek);
        
        if (calSelected.getTimeInMillis() == 0) {
            calStartDate.setTimeInMillis(System.currentTimeMillis());
            calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
        }
        else {
            calStartDate.setTimeInMillis(calSelected.getTimeInMillis());
            calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
        }
        
        UpdateStartDateForMonth();
        
        return calStartDate;
    }    
    /**
     * Records the month and year, moves to the 1st at midnight, updates the title, then steps back
     * to the week start. With Monday first, a 1st that falls on Wednesday gives 4 - 2 = 2 days
     * back; a 1st on Sunday gives 1 - 2 = -1, replaced by 6 days back.
     */
    private void UpdateStartDateForMonth() {
        iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
        iMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);
        
        calStartDate.set(Calendar.DAY_OF_MONTH, 1);
        calStartDate.set(Calendar.HOUR_OF_DAY, 0);
        calStartDate.set(Calendar.MINUTE, 0);
        calStartDate.set(Calendar.SECOND, 0);
        
        UpdateCurrentMonthDilay();
        
        int iDay = 0;
        int iStartDay = iFirstDayOfWeek;
        if (iStartDay == Calendar.MONDAY) {
            iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
            if (iDay < 0)
                iDay = 6;
        }
        if (iStartDay == Calendar.SUNDAY) {
            iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            if (iDay < 0)
                iDay = 6;
        }
        
        calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
    }

    /**
     * Walks all 42 cells from the grid's first day, giving each its date, today flag, weekend or
     * New Year flag, selection flag and record flag, and returns the selected cell or null.
     */
    private DateWidgetDayCell updateCalendar() {
        DateWidgetDayCell daySelected = null;
        boolean bIsSelection = false;
        // A calSelected of 0 means nothing is selected, which the month listeners set.
        if (calSelected.getTimeInMillis() != 0)
            bIsSelection = true;
        int iSelectedYear = calSelected.get(Calendar.YEAR);
        int iSelectedMonth = calSelected.get(Calendar.MONTH);
        int iSelectedDay = calSelected.get(Calendar.DAY_OF_MONTH);
        // calCalendar is the day cursor, so calStartDate itself is not moved.
        calCalendar.setTimeInMillis(calStartDate.getTimeInMillis());
        for (int i = 0; i < days.size(); i++) {
            int iYear = calCalendar.get(Calendar.YEAR);
            int iMonth = calCalendar.get(Calendar.MONTH);
            int iDay = calCalendar.get(Calendar.DAY_OF_MONTH);
            int iDayOfWeek = calCalendar.get(Calendar.DAY_OF_WEEK);
            DateWidgetDayCell dayCell = (DateWidgetDayCell)days.get(i);
            boolean bToday = false;
            if (calToday.get(Calendar.YEAR) == iYear)
                if (calToday.get(Calendar.MONTH) == iMonth)
                    if (calToday.get(Calendar.DAY_OF_MONTH) == iDay)
                        bToday = true;
            boolean bHoliday = false;
            if ((iDayOfWeek == Calendar.SATURDAY) || (iDayOfWeek == Calendar.SUNDAY))
                bHoliday = true;
            if ((iMonth == Calendar.JANUARY) && (iDay == 1))
                bHoliday = true;
                
            boolean bSelected = false;
            if (bIsSelection)
                if ((iSelectedDay == iDay)
                        && (iSelectedMonth == iMonth)
                        && (iSelectedYear == iYear)) {
                    bSelected = true;
                }
            dayCell.setSelected(bSelected);
            
            boolean hasRecord = false;
            // A cell has a record when any date in cai.list has the same year, month and day in
            // the default time zone; with cai null no day is marked.
            if (cai != null)
	            for (int c=0; c<cai.list.size(); c++) {
	            	Date d = cai.list.get(c);
	            	Calendar cd = Calendar.getInstance();
	            	cd.setTime(d);
	            	int year = cd.get(Calendar.YEAR);
	            	int month = cd.get(Calendar.MONTH);
	            	int day = cd.get(Calendar.DAY_OF_MONTH);
	            	if ((iYear == year) && (iMonth == month) && (iDay == day))
	            		hasRecord = true;
	            }
            
            if (bSelected)
                daySelected = dayCell;
            // The displayed month is passed along with each date so the cell can be drawn against
            // it.
            dayCell.setData(iYear, iMonth, iDay, bToday, bHoliday,
                    iMonthViewCurrentMonth, hasRecord);
            	
            // Adding to DAY_OF_MONTH rolls over month and year ends, so the cursor runs straight
            // across the 42 days.
            calCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        layContent.invalidate();
        return daySelected;
    }

    /**
     * Stores the clicked date as the selection; if the cell carries a record it opens HDQDActivity
     * with the cell's date string, then repaints so the highlight moves.
     */
    private DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick() {
    	public void OnClick(DateWidgetDayCell item) {
            calSelected.setTimeInMillis(item.getDate().getTimeInMillis());

			// Offset of the clicked day from the grid's first day, e.g. 4 when the grid starts on
			// a Monday and the Friday of that week is clicked; startDate is set by showCalendar
			// before any cell can be clicked.
			int day = GetNumFromDate(calSelected, startDate);
			
			if (calendar_Hashtable != null) {
				calendar_Hashtable.containsKey(day);
			}
			
            // 在item.getDate()处点击签到
            if (item.hasRecord) { 
            	String date = item.getStrDate();
            	Intent i = new Intent(MeMyactivesActivity.this, HDQDActivity.class);
            	i.putExtra("date", date);
            	startActivity(i);
            }
            item.setSelected(true);
            
            updateCalendar(); 
        }
    };
    
    /**
     * Builds year/month/day with MONTH shifted from 0-based and no zero padding, e.g. MONTH 2 and
     * day 5 give ".../3/5".
     */
    protected String GetDateShortString(Calendar date) {
    	String returnString = Integer.toString(date.get(Calendar.YEAR)) + "/";
		returnString = returnString + Integer.toString(date.get(Calendar.MONTH) + 1) + "/";
		returnString = returnString + Integer.toString(date.get(Calendar.DAY_OF_MONTH));
				
		return returnString;
    }

    /**
     * Whole days from returnDate to now after both clones are truncated to midnight; the arguments
     * themselves are not changed.
     */
    private int GetNumFromDate(Calendar now, Calendar returnDate) {
		Calendar cNow = (Calendar) now.clone();
		Calendar cReturnDate = (Calendar) returnDate.clone();

		setTimeToMidnight(cNow);
		setTimeToMidnight(cReturnDate);

		long todayMs = cNow.getTimeInMillis();
		long returnMs = cReturnDate.getTimeInMillis();
		long intervalMs = todayMs - returnMs;

		int index = millisecondsToDays(intervalMs);
		return index;
	}
	
	private int millisecondsToDays(long intervalMs) {
		// The long division truncates toward zero before Math.round sees it, so 2.9 days' worth of
		// milliseconds gives 2.
		return Math.round(intervalMs / (1000 * 86400L));
	}

	/**
	 * Clears all four time fields, including milliseconds, so two dates on the same day compare
	 * equal.
	 */
	private void setTimeToMidnight(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);		
		calendar.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Midnight of the current day with Monday first; only its year, month and day are used by
	 * updateCalendar, so the milliseconds left in it do not matter.
	 */
	public Calendar GetTodayDate() {
		Calendar cal_Today = Calendar.getInstance();

		cal_Today.set(Calendar.HOUR_OF_DAY, 0);
		cal_Today.set(Calendar.MINUTE, 0);
		cal_Today.set(Calendar.SECOND, 0);
		cal_Today.setFirstDayOfWeek(Calendar.MONDAY);

		return cal_Today;
	}

	/**
	 * Same snapping as UpdateStartDateForMonth, but fixed to the current month with Monday first.
	 */
	public Calendar GetStartDate() {
		Calendar cal_Now = Calendar.getInstance();

		cal_Now.set(Calendar.DAY_OF_MONTH, 1);

		cal_Now.set(Calendar.HOUR_OF_DAY, 0);
		cal_Now.set(Calendar.MINUTE, 0);
		cal_Now.set(Calendar.SECOND, 0);
		cal_Now.setFirstDayOfWeek(Calendar.MONDAY);

		int iDay = 0;

		int iStartDay = Calendar.MONDAY;
		if (iStartDay == Calendar.MONDAY) {
			iDay = cal_Now.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0)
				iDay = 6;
		}
		if (iStartDay == Calendar.SUNDAY) {
			iDay = cal_Now.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0)
				iDay = 6;
		}

		cal_Now.add(Calendar.DAY_OF_WEEK, -iDay);

		return cal_Now;
	}

	/**
	 * The returned date is 41 days after startDate, the last of the 42 grid cells, so the query
	 * range includes both ends.
	 */
	public Calendar GetEndDate(Calendar startDate) {
		Calendar cal_End = Calendar.getInstance();

		cal_End = (Calendar) startDate.clone();
		cal_End.add(Calendar.DATE, 42 - 1);

		return cal_End;
	}
	
    /**
     * Title is the year followed by 年, then the 1-based month followed by 月.
     */
    private void UpdateCurrentMonthDilay() {
    	
    	String date = Integer.toString(this.calStartDate.get(Calendar.YEAR)) + "年"
    			+ Integer.toString(this.calStartDate.get(Calendar.MONTH) + 1) + "月";
    	
        this.Top_Date.setText(date);
        if (myApp.face != null)
	        this.Top_Date.setTypeface(myApp.face);
    }
    
	/**
	 * Steps the view one month back, rebuilds the grid's start and refetches; the grid is only
	 * repainted when handle_list_calendar_activity receives the fetch message.
	 */
	class Pre_MonthOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
            // 设置为当前选择的第一天，否则当前日期会被选中
            calSelected.setTimeInMillis(0);
            
            iMonthViewCurrentMonth--; // 当前月减一，change the current month
            if (iMonthViewCurrentMonth == -1) {
                iMonthViewCurrentMonth = 11;    // 跨年了调整
                iMonthViewCurrentYear--;
            }
            
            // calStartDate is the grid's first cell here and is often in the previous month, so
            // month and year come from the tracked counters instead.
            calStartDate.set(Calendar.DAY_OF_MONTH, 1);
            calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
            calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
            calStartDate.set(Calendar.HOUR_OF_DAY, 0);		
    		calStartDate.set(Calendar.MINUTE, 0);
    		calStartDate.set(Calendar.SECOND, 0);
            calStartDate.set(Calendar.MILLISECOND, 0);
            
            UpdateStartDateForMonth();
            
            // 读取日历活动数据
        	startDate = (Calendar) calStartDate.clone();
        	calToday = GetTodayDate();	
    		endDate = GetEndDate(startDate);
    		
    		final String strStartDate = myApp.sdf2.format(startDate.getTime());
    		final String strEndDate = myApp.sdf2.format(endDate.getTime());
    		new Thread() {
    			@Override
    			public void run() {
    				String[] name = { "method", "sessionId", "startDate", "endDate" };
    				String[] value = { "list_calendar_activity", myApp.loginResult.sessionId, strStartDate, strEndDate };
    				cai = new InvokeParam<CalendarActivityItem>(name, value, MeMyactivesActivity.this).InvokeCAI();
    				handle_list_calendar_activity.sendEmptyMessage(0);
    			}
    		}.start();
		}		
	}

	/**
	 * Same as Pre_MonthOnClickListener, one month forward; UpdateStartDateForMonth resets hour,
	 * minute and second.
	 */
	class Next_MonthOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
	        // 设置为当前选择的第一天，否则当前日期会被选中
	        calSelected.setTimeInMillis(0);
	        
			iMonthViewCurrentMonth++; // 当前日期月加1
            if (iMonthViewCurrentMonth == 12) {
                iMonthViewCurrentMonth = 0; // 跨年了调整
                iMonthViewCurrentYear++;
            }
            
            calStartDate.set(Calendar.DAY_OF_MONTH, 1);
            calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
            calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
            
            UpdateStartDateForMonth();
            
            // 读取日历活动数据
        	startDate = (Calendar) calStartDate.clone();
        	calToday = GetTodayDate();	
    		endDate = GetEndDate(startDate);
    		
    		final String strStartDate = myApp.sdf2.format(startDate.getTime());
    		final String strEndDate = myApp.sdf2.format(endDate.getTime());
    		new Thread() {
    			@Override
    			public void run() {
    				String[] name = { "method", "sessionId", "startDate", "endDate" };
    				String[] value = { "list_calendar_activity", myApp.loginResult.sessionId, strStartDate, strEndDate };
    				cai = new InvokeParam<CalendarActivityItem>(name, value, MeMyactivesActivity.this).InvokeCAI();
    				handle_list_calendar_activity.sendEmptyMessage(0);
    			}
    		}.start();
		}
	}
	
	/**
	 * Last calendar query result, null until the first fetch returns.
	 */
	CalendarActivityItem cai;
	
	/**
	 * Repaints the grid so days from the new cai are marked.
	 */
	private Handler handle_list_calendar_activity = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			updateCalendar();
		}
	};
	
	
	
	/**
	 * Each pull-to-refresh runs its request on a new thread; the matching handler updates the list
	 * and stops the indicator.
	 */
	@Override
	public void onRefresh(XListView view) {
		switch (view.getId()) {
		case R.id.lv_wfbd:
			new Thread(new Runnable() {
				@Override
				public void run() {
					refreshWFBD();
				}
			}).start();
			break;			
		case R.id.lv_wbmd:
			new Thread(new Runnable() {
				@Override
				public void run() {
					refreshWBMD();
				}
			}).start();
			break;
		case R.id.lv_wbtd:
			new Thread(new Runnable() {
				@Override
				public void run() {
					refreshWBTD();
				}
			}).start();
			break;
		default:
			break;
		}
	}

	/**
	 * Requests the first 5 items with no pageNo; the result goes only to the handler, so
	 * result_wbtd and paging are not affected.
	 */
	private void refreshWBTD() {
		Message msg = new Message();
		String[] name = { "method", "sessionId", "maxResults" };
		String[] value = { "list_vote_activity",
				myApp.loginResult.sessionId, "5" };
		InvokeResult<ActivityWBTDItem> result = new InvokeParam<ActivityWBTDItem>(
				name, value, MeMyactivesActivity.this).Invoke(ActivityWBTDItem.class
				.getName());

		msg.what = result.code;
		if (msg.what != 0)
			msg.obj = result.message;
		else
			msg.obj = result;
		handle_wbtd_refresh.sendMessage(msg);
	}

	private void refreshWBMD() {
		Message msg = new Message();
		String[] name = { "method", "sessionId", "maxResults" };
		String[] value = { "list_apply_activity",
				myApp.loginResult.sessionId, "5" };
		InvokeResult<ActivityWBMDItem> result = new InvokeParam<ActivityWBMDItem>(
				name, value, MeMyactivesActivity.this).Invoke(ActivityWBMDItem.class
				.getName());

		msg.what = result.code;
		if (msg.what != 0)
			msg.obj = result.message;
		else
			msg.obj = result;
		handle_wbmd_refresh.sendMessage(msg);
	}

	private void refreshWFBD() {
		Message msg = new Message();
		String[] name = { "method", "sessionId", "maxResults" };
		String[] value = { "list_post_activity",
				myApp.loginResult.sessionId, "5" };
		InvokeResult<ActivityWFBDItem> result = new InvokeParam<ActivityWFBDItem>(
				name, value, MeMyactivesActivity.this).Invoke(ActivityWFBDItem.class
				.getName());

		msg.what = result.code;
		if (msg.what != 0)
			msg.obj = result.message;
		else
			msg.obj = result;
		handle_wfbd_refresh.sendMessage(msg);
	}

	@SuppressWarnings("unchecked")
	private Handler handle_wfbd_refresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				InvokeResult<ActivityWFBDItem> result = (InvokeResult<ActivityWFBDItem>) msg.obj;
				for (int i=0; i<result.items.size(); i++) {
					ActivityWFBDItem itemNew = result.items.get(i);
					
					boolean bExist = false;
					int index = 0;
					for (int j=0; j<list_wfbd.size(); j++) {
						ActivityWFBDItem itemExist = list_wfbd.get(j);
						if (itemNew.id == itemExist.id) {
							index = j;
							bExist = true;
							break;
						}
					}	
					
					if (!bExist)
						list_wfbd.add(0, itemNew);
					else {
						list_wfbd.remove(index);
						list_wfbd.add(index, itemNew);
					}
				}
				adapter_wfbd.notifyDataSetChanged();
				onLoad(lv_wfbd);
				break;
			default:				
				// The indicator is stopped on failure as well, so the list does not stay in its
				// refreshing state.
				onLoad(lv_wfbd);
				String message = (String) msg.obj;
				Toast.makeText(MeMyactivesActivity.this, message,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Same id-based merge as handle_wfbd_refresh, applied to list_wbmd.
	 */
	private Handler handle_wbmd_refresh = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				InvokeResult<ActivityWBMDItem> result = (InvokeResult<ActivityWBMDItem>) msg.obj;
				for (int i=0; i<result.items.size(); i++) {
					ActivityWBMDItem itemNew = result.items.get(i);
					
					boolean bExist = false;
					int index = 0;
					for (int j=0; j<list_wbmd.size(); j++) {
						ActivityWBMDItem itemExist = list_wbmd.get(j);
						if (itemNew.id == itemExist.id) {
							index = j;
							bExist = true;
							break;
						}
					}	
					
					if (!bExist)
						list_wbmd.add(0, itemNew);
					else {
						list_wbmd.remove(index);
						list_wbmd.add(index, itemNew);
					}
				}
				adapter_wbmd.notifyDataSetChanged();
				onLoad(lv_wbmd);
				break;
			default:				
				onLoad(lv_wbmd);
				String message = (String) msg.obj;
				Toast.makeText(MeMyactivesActivity.this, message,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Same id-based merge as handle_wfbd_refresh, applied to list_wbtd.
	 */
	private Handler handle_wbtd_refresh = new Handler() {	
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				@SuppressWarnings("unchecked")
				InvokeResult<ActivityWBTDItem> result = (InvokeResult<ActivityWBTDItem>) msg.obj;
				for (int i=0; i<result.items.size(); i++) {
					ActivityWBTDItem itemNew = result.items.get(i);
					
					boolean bExist = false;
					int index = 0;
					for (int j=0; j<list_wbtd.size(); j++) {
						ActivityWBTDItem itemExist = list_wbtd.get(j);
						if (itemNew.id == itemExist.id) {
							index = j;
							bExist = true;
							break;
						}
					}	
					
					if (!bExist)
						list_wbtd.add(0, itemNew);
					else {
						list_wbtd.remove(index);
						list_wbtd.add(index, itemNew);
					}
				}
				adapter_wbtd.notifyDataSetChanged();
				onLoad(lv_wbtd);
				break;
			default:				
				onLoad(lv_wbtd);
				String message = (String) msg.obj;
				Toast.makeText(MeMyactivesActivity.this, message,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Stops both the refresh and load-more indicators and sets the refresh label to hours点minutes分
	 * without padding, e.g. 9 and 5 give "9点5分".
	 */
	protected void onLoad(XListView view) {
		Date dt = new Date();
		String refreshTime = new StringBuilder(String.valueOf(dt.getHours()))
				.append("点").append(dt.getMinutes()).append("分").toString();
		view.stopRefresh();
		view.stopLoadMore();
		view.setRefreshTime(refreshTime);
		
	}
	
	/**
	 * Runs on the main thread; each load* method checks its paging state here and starts its own
	 * thread only when another page remains.
	 */
	@Override
	public void onLoadMore(XListView view) {
		switch (view.getId()) {
		case R.id.lv_wfbd:
			loadWFBD();
			break;			
			
		case R.id.lv_wbmd:
			loadWBMD();
			break;
			
		case R.id.lv_wbtd:
			loadWBTD();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Without an initial result it only stops the indicator. When pageCount equals pageNo the last
	 * page has been shown, so load-more is disabled; otherwise page next is requested with up to 5
	 * items.
	 */
	private void loadWFBD() {
		if (result_wfbd != null) {
			if (result_wfbd.pageCount == result_wfbd.pageNo) {
				onLoad(lv_wfbd);
				lv_wfbd.setPullLoadEnable(false);
				return;
			}
		} else {
			onLoad(lv_wfbd);
			return;
		}

		new Thread() {
			public void run() {

				// 读取我(已)发起的活动
				Message msg = new Message();
				String[] name = { "method", "sessionId", "maxResults", "pageNo" };
				String[] value = { "list_post_activity",
						myApp.loginResult.sessionId, "5",
						Integer.toString(result_wfbd.next) };
				InvokeResult<ActivityWFBDItem> result = new InvokeParam<ActivityWFBDItem>(name, value,
						MeMyactivesActivity.this)
						.Invoke(ActivityWFBDItem.class.getName());
				msg.what = result.code;
				if (msg.what != 0)
					msg.obj = result.message;
				else {
					// Only a successful page replaces result_wfbd, so after a failure the next
					// pull asks for the same page again.
					result_wfbd = result;
					msg.obj = result;
				}
				handler_wfbd_load.sendMessage(msg);
			};
		}.start();
	}
	
	/**
	 * Same paging rules as loadWFBD for the second list.
	 */
	private void loadWBMD() {
		if (result_wbmd != null) {
			if (result_wbmd.pageCount == result_wbmd.pageNo) {
				onLoad(lv_wbmd);
				lv_wbmd.setPullLoadEnable(false);
				return;
			}
		} else {
			onLoad(lv_wbmd);
			return;
		}

		new Thread() {
			public void run() {

				// 读取我(已)报名的活动
				Message msg = new Message();
				String[] name = { "method", "sessionId", "maxResults", "pageNo" };
				String[] value = { "list_apply_activity",
						myApp.loginResult.sessionId, "5",
						Integer.toString(result_wbmd.next) };
				InvokeResult<ActivityWBMDItem> result = new InvokeParam<ActivityWBMDItem>(name, value,
						MeMyactivesActivity.this)
						.Invoke(ActivityWBMDItem.class.getName());
				msg.what = result.code;
				if (msg.what != 0)
					msg.obj = result.message;
				else {
					result_wbmd = result;
					msg.obj = result;
				}
				handler_wbmd_load.sendMessage(msg);
			};
		}.start();
	}
	
	/**
	 * Same paging rules as loadWFBD for the third list.
	 */
	private void loadWBTD() {
		if (result_wbtd != null) {
			if (result_wbtd.pageCount == result_wbtd.pageNo) {
				onLoad(lv_wbtd);
				lv_wbtd.setPullLoadEnable(false);
				return;
			}
		} else {
			onLoad(lv_wbtd);
			return;
		}

		new Thread() {
			public void run() {

				// 读取我(已)参与的投票
				Message msg = new Message();
				String[] name = { "method", "sessionId", "maxResults", "pageNo" };
				String[] value = { "list_vote_activity",
						myApp.loginResult.sessionId, "5",
						Integer.toString(result_wbtd.next) };
				InvokeResult<ActivityWBTDItem> result = new InvokeParam<ActivityWBTDItem>(name, value,
						MeMyactivesActivity.this)
						.Invoke(ActivityWBTDItem.class.getName());
				msg.what = result.code;
				if (msg.what != 0)
					msg.obj = result.message;
				else {
					result_wbtd = result;
					msg.obj = result;
				}
				handler_wbtd_load.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Appends the new page to the end without checking ids, unlike the refresh merge, then stops
	 * the indicator.
	 */
	private Handler handler_wfbd_load = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				InvokeResult<ActivityWFBDItem> result = (InvokeResult<ActivityWFBDItem>) msg.obj;
				for (int i = 0; i < result.items.size(); i++) {
					ActivityWFBDItem itemNew = result.items.get(i);
					list_wfbd.add(itemNew);
				}
				adapter_wfbd.notifyDataSetChanged();

				onLoad(lv_wfbd);
				break;
			default:
				onLoad(lv_wfbd);
				String message = (String) msg.obj;
				Toast.makeText(MeMyactivesActivity.this, message,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * Appends the new page to list_wbmd and stops the indicator in both branches.
	 */
	private Handler handler_wbmd_load = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				InvokeResult<ActivityWBMDItem> result = (InvokeResult<ActivityWBMDItem>) msg.obj;
				for (int i = 0; i < result.items.size(); i++) {
					ActivityWBMDItem itemNew = result.items.get(i);
					list_wbmd.add(itemNew);
				}
				adapter_wbmd.notifyDataSetChanged();

				onLoad(lv_wbmd);
				break;
			default:
				onLoad(lv_wbmd);
				String message = (String) msg.obj;
				Toast.makeText(MeMyactivesActivity.this, message,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * Appends the new page to list_wbtd and stops the indicator in both branches.
	 */
	private Handler handler_wbtd_load = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				InvokeResult<ActivityWBTDItem> result = (InvokeResult<ActivityWBTDItem>) msg.obj;
				for (int i = 0; i < result.items.size(); i++) {
					ActivityWBTDItem itemNew = result.items.get(i);
					list_wbtd.add(itemNew);
				}
				adapter_wbtd.notifyDataSetChanged();

				onLoad(lv_wbtd);
				break;
			default:
				onLoad(lv_wbtd);
				String message = (String) msg.obj;
				Toast.makeText(MeMyactivesActivity.this, message,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
}
