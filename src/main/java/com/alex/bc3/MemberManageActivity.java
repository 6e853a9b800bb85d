/*
 * Shows the members of one activity in a pull-to-refresh list, lets the user tick members by hand,
 * all at once or at random, and sends the ticked ids to the server with the "accept_useractivity"
 * method. Each server call runs on a new background thread. The thread builds parallel name/value
 * arrays, calls InvokeParam.Invoke, and posts the result code with either the message or the
 * result object to a Handler. That Handler updates the shared list and adapter on the main thread.
 * initList stores the first page in the result field, onLoadMore pages forward from that field,
 * and onRefresh merges a fresh first page into the list by item id. The accept dialog picks its
 * layout from whether the time and address extras of the starting Intent are empty.
 */
package com.alex.bc3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.adapter.ListViewMemberAdapter;
import com.alex.api.TimeHelper;
import com.alex.dialog.RandomNumberDialog;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.InvokeResultString;
import com.alex.entity.ViewSignItem;
import com.alex.v2.activity.ACodeActivity;
import com.alex.widget.XListView;
import com.amo.demo.wheelview.MinuteWheelAdapter;
import com.amo.demo.wheelview.NumericWheelAdapter;
import com.amo.demo.wheelview.OnWheelChangedListener;
import com.amo.demo.wheelview.WheelView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * The activity is its own click listener and its own XListView pull listener, so button taps and
 * pull gestures all land in onClick, onRefresh and onLoadMore below.
 */
public class MemberManageActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	/**
	 * Shared generator used only by the random pick in onBtnRandom.
	 */
	private Random random=new Random();
	private TextView tv_title;
	private XListView  lv;
	private ListViewMemberAdapter adapter;
	/**
	 * Backing list shared by reference with the adapter, so every change here must be followed by
	 * notifyDataSetChanged; it is changed in Handlers and UI listeners, which run on the main
	 * thread.
	 */
	private List<ViewSignItem> list=new ArrayList<ViewSignItem>();
	private MyApp myApp;
	private CustomProgressDialog cpd;
	/**
	 * Sent as maxResults on every list request, both first page, refresh and load-more.
	 */
	private String pageSize="10";
	private String activityId;
	private CheckBox cb_select_all;
	/**
	 * Set to "1" while the select-all box is checked and "0" otherwise, and sent as the selectAll
	 * parameter of every accept request.
	 */
	private String selectAll="0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_manage);
		initView();
	}
	private void initView() {
		myApp=(MyApp)getApplication();
		cpd=CustomProgressDialog.createDialog(this);
		// The three extras come from the starting Intent; onBtnOK calls length() on time and
		// address, so the caller must supply both, using an empty string for "not set".
		activityId=getIntent().getStringExtra("activityId");
		time=getIntent().getStringExtra("time");
		address=getIntent().getStringExtra("address");
		tv_title=(TextView) this.findViewById(R.id.tv_title);
		tv_title.setText("成员管理");
		((RelativeLayout)findViewById(R.id.rl_back)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_random)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_ok)).setOnClickListener(this);
		btn_ewm=(Button)findViewById(R.id.btn_ewm);
		btn_ewm.setOnClickListener(this);
		// When myApp.Version is 1 the button that opens ACodeActivity is hidden and cannot be
		// tapped.
		if(myApp.Version==1)
		{
			btn_ewm.setVisibility(View.GONE);
		}
		
		lv=(XListView)this.findViewById(R.id.lv_people);
		// Load-more starts enabled and is switched off in onLoadMore once the last page has been
		// reached.
		lv.setPullLoadEnable(true);
		adapter=new ListViewMemberAdapter(this, list);
		lv.setXListViewListener(this);
		lv.setAdapter(adapter);
		cb_select_all=(CheckBox)findViewById(R.id.cb_select_all);
		// Ticks or unticks every item loaded so far; items appended later by load-more keep their
		// own isChecked value.
		cb_select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				for(int i=0;i<list.size();i++)
				{
					ViewSignItem item=list.get(i);
					item.isChecked=isChecked;
				}
				adapter.notifyDataSetChanged();
				if(isChecked==true)
				{
					selectAll="1";
				}
				else
				{
					selectAll="0";
				}
			}
		});
		// Called after the adapter is attached so the Handler's notifyDataSetChanged reaches a
		// live list view.
		initList();
		if(myApp.face!=null)
		{
			this.tv_title.setTypeface(myApp.face);
			((TextView)findViewById(R.id.tv_count)).setTypeface(myApp.face);
			((TextView)findViewById(R.id.mw1)).setTypeface(myApp.face);
			((TextView)findViewById(R.id.btn_random)).setTypeface(myApp.face);
			((TextView)findViewById(R.id.btn_ok)).setTypeface(myApp.face);
		}
		
	}
	/**
	 * Holds the latest page returned by the server; it stays null until initList's thread
	 * finishes, and onLoadMore reads its pageNo, pageCount and next fields to decide what to
	 * fetch.
	 */
	private InvokeResult<ViewSignItem>   result=null;
	private void initList()
	{
		// The progress dialog shown here is dismissed in handle_list on both success and failure.
		cpd.show();
		new Thread(){
			@Override
			public void run() {
				Message msg=new Message();
				String[] name={"method","sessionId","activityId","maxResults","orderType"};
				String[] value={"list_useractivity",myApp.loginResult.sessionId,activityId,pageSize,"member"};
				// Invoke runs the request on this worker thread and the reply is stored in the
				// field whatever its code, so a later onLoadMore sees it.
				result=new InvokeParam<ViewSignItem>(name, value, MemberManageActivity.this).Invoke(ViewSignItem.class.getName());
				// Code 0 means success and the whole result is posted; any other code posts only
				// the message string for a toast.
				msg.what=result.code;
				if(msg.what!=0)
				{
					msg.obj=result.message;
				}
				else
				{
					msg.obj=result;
				}
				handle_list.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Built on the main thread during construction, so handleMessage runs there and may touch
	 * views and the list.
	 */
	private Handler handle_list=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			cpd.dismiss();
			switch(msg.what)
			{
			case 0:
				@SuppressWarnings("unchecked")
				InvokeResult<ViewSignItem>  result=(InvokeResult<ViewSignItem>)msg.obj;
				// Appends the first page to whatever is already in the list.
				for(int i=0;i<result.items.size();i++)
				{
					ViewSignItem   item=result.items.get(i);
					list.add(item);
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				Toast.makeText(MemberManageActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	private Button btn_ewm;
	@Override
	public void onClick(View  v) {
		switch(v.getId())
		{
		case  R.id.rl_back:
			this.onBackPressed();
			break;
		case R.id.btn_random:
			onBtnRandom();
			break;
		case R.id.btn_ok:
			onBtnOK();
			break;
		case R.id.btn_ewm:
			Intent i=new Intent(this, ACodeActivity.class);
			// activityId is parsed as an int here, so this tap needs the extra to hold a numeric
			// string.
			i.putExtra("toId", Integer.parseInt(activityId));
			i.putExtra("type", 1);
			startActivity(i);
			break;
		}
	}
	private String time;
	private String address;
	/**
	 * Picks one of four dialog layouts. With both time and address empty it asks for both. With
	 * only time empty it asks for a time and shows the address. With only address empty it shows
	 * the time and asks for an address. With both present it shows them and sends only the ids.
	 * Each confirm button sends only the parameters that layout collects.
	 */
	private void onBtnOK() {
		final AlertDialog dlg=new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window win=dlg.getWindow();
		// An AlertDialog keeps this flag by default, which blocks the soft keyboard for EditText
		// fields set through setContentView; clearing it lets the address field be typed into.
		win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		if(time.length()==0&&address.length()==0)
		{
			win.setContentView(R.layout.dialog_addr_time_no_time_no_addr_me);
			if(myApp.face!=null)
			{
				((TextView)win.findViewById(R.id.tv_title)).setTypeface(myApp.face);
				((TextView)win.findViewById(R.id.tv_msg)).setTypeface(myApp.face);
				((TextView)win.findViewById(R.id.btn_time)).setTypeface(myApp.face);
				((TextView)win.findViewById(R.id.et_address)).setTypeface(myApp.face);
				((TextView)win.findViewById(R.id.btn_ok)).setTypeface(myApp.face);
			}
			((ImageButton)win.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			final Button btn_time=(Button)win.findViewById(R.id.btn_time);
			final EditText et_address=(EditText)win.findViewById(R.id.et_address);
			btn_time.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDateTimePicker(btn_time);
				}
			});
			((Button)win.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Joins the ids of ticked items with a trailing comma, e.g. ticked users 3 and
					// 7 give "3,7,". With nothing ticked it returns early, and the dialog stays
					// open with no request sent.
					String strIds="";
					for(int i=0;i<list.size();i++)
					{
						ViewSignItem item=list.get(i);
						if(item.isChecked==true)
						{
							strIds+=item.user.id + ",";
						}
					}
					if(strIds.length()==0)
					{
						return;
					}
					final String strTemp=strIds;
					cpd.show();
					new Thread(){
						
						@Override
						public void run() {
							// The picker writes "yyyy-MM-dd HH:mm" into the button, so seconds are
							// appended, e.g. "... 09:35" becomes "... 09:35:00". An untouched
							// button sends an empty time.
							String time=btn_time.getText().toString();
							if(time.length()>0)
							{
								time=time+":00";
							}
							Message msg=new Message();
							String[] name={"method","sessionId","activityId","userIds","time","address","selectAll"};
							String[] value={"accept_useractivity",myApp.loginResult.sessionId,activityId,strTemp,time,et_address.getText().toString(),selectAll};
							InvokeResult<InvokeResultString> result=new InvokeParam<InvokeResultString>(name, value, MemberManageActivity.this).Invoke(InvokeResultString.class.getName());
							msg.what=result.code;
							if(msg.what!=0)
							{
								msg.obj=result.message;
							}
							else
							{
								msg.obj=result;
							}
							handle_accept_useractivity.sendMessage(msg);
						}
					}.start();
					// The dialog closes as soon as the thread starts; the outcome is reported
					// later by handle_accept_useractivity.
					dlg.dismiss();
				}
			});
		}
		else if(time.length()==0)
		{
			win.setContentView(R.layout.dialog_addr_time_no_time_me);
			if(myApp.face!=null)
			{
				((TextView)win.findViewById(R.id.tv_title)).setTypeface(myApp.face);
				((TextView)win.findViewById(R.id.tv_msg)).setTypeface(myApp.face);
				((TextView)win.findViewById(R.id.btn_time)).setTypeface(myApp.face);
				((TextView)win.findViewById(R.id.tv_address)).setTypeface(myApp.face);
				((TextView)win.findViewById(R.id.btn_ok)).setTypeface(myApp.face);
			}
			((TextView)win.findViewById(R.id.tv_address)).setText(address);
			((ImageButton)win.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			final Button btn_time=(Button)win.findViewById(R.id.btn_time);
			btn_time.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDateTimePicker(btn_time);
				}
			});
			((Button)win.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String strIds="";
					for(int i=0;i<list.size();i++)
					{
						ViewSignItem item=list.get(i);
						if(item.isChecked==true)
						{
							strIds+=item.user.id + ",";
						}
					}
					if(strIds.length()==0)
					{
						return;
					}
					final String strTemp=strIds;
					cpd.show();
					new Thread(){
						@Override
						public void run() {
							Message msg=new Message();
							String[] name={"method","sessionId","activityId","userIds","time","selectAll"};
							// Same rule as the other branch: a picked time gets ":00" appended,
							// otherwise an empty string is sent.
							String[] value={"accept_useractivity",myApp.loginResult.sessionId,activityId,strTemp,btn_time.getText().length()>0?btn_time.getText().toString()+":00":"",selectAll};
							InvokeResult<InvokeResultString> result=new InvokeParam<InvokeResultString>(name, value, MemberManageActivity.this).Invoke(InvokeResultString.class.getName());
							msg.what=result.code;
							if(msg.what!=0)
							{
								msg.obj=result.message;
							}
							else
							{
								msg.obj=result;
							}
							handle_accept_useractivity.sendMessage(msg);
						}
					}.start();
					dlg.dismiss();
				}
			});
		}
		else if(address.length()==0)
		{
			// The time is already set, so the request carries only the entered address and no time
			// parameter.
			win.setContentView(R.layout.dialog_addr_time_no_addr_me);
			if(myApp.face!=null)
			{
				((TextView)win.findViewById(R.id.tv_title)).setTypeface(myApp.face);
				((TextView)win.findViewById(R.id.tv_msg)).setTypeface(myApp.face);
				((TextView)win.findViewById(R.id.tv_time)).setTypeface(myApp.face);
				((TextView)win.findViewById(R.id.et_address)).setTypeface(myApp.face);
				((TextView)win.findViewById(R.id.btn_ok)).setTypeface(myApp.face);
			}
			((TextView)win.findViewById(R.id.tv_time)).setText(TimeHelper.GetTimeDescYM(time));
			((ImageButton)win.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			final EditText et_address=(EditText)win.findViewById(R.id.et_address);
			((Button)win.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String strIds="";
					for(int i=0;i<list.size();i++)
					{
						ViewSignItem item=list.get(i);
						if(item.isChecked==true)
						{
							strIds+=item.user.id + ",";
						}
					}
					if(strIds.length()==0)
					{
						return;
					}
					final String strTemp=strIds;
					cpd.show();
					new Thread(){
						@Override
						public void run() {
							Message msg=new Message();
							String[] name={"method","sessionId","activityId","userIds","address","selectAll"};
							String[] value={"accept_useractivity",myApp.loginResult.sessionId,activityId,strTemp,et_address.getText().toString(),selectAll};
							InvokeResult<InvokeResultString> result=new InvokeParam<InvokeResultString>(name, value, MemberManageActivity.this).Invoke(InvokeResultString.class.getName());
							msg.what=result.code;
							if(msg.what!=0)
							{
								msg.obj=result.message;
							}
							else
							{
								msg.obj=result;
							}
							handle_accept_useractivity.sendMessage(msg);
						}
					}.start();
					dlg.dismiss();
				}
			});
		}
		else
		{
			win.setContentView(R.layout.dialog_addr_time_yes_me);
			if(myApp.face!=null)
			{
				((TextView)win.findViewById(R.id.tv_title)).setTypeface(myApp.face);
				((TextView)win.findViewById(R.id.tv_time)).setTypeface(myApp.face);
				((TextView)win.findViewById(R.id.tv_address)).setTypeface(myApp.face);
				((TextView)win.findViewById(R.id.btn_ok)).setTypeface(myApp.face);
			}
			((TextView)win.findViewById(R.id.tv_time)).setText(TimeHelper.GetTimeDescYM(time));
			((TextView)win.findViewById(R.id.tv_address)).setText(address);
			((ImageButton)win.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			((Button)win.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String strIds="";
					for(int i=0;i<list.size();i++)
					{
						ViewSignItem item=list.get(i);
						if(item.isChecked==true)
						{
							strIds+=item.user.id + ",";
						}
					}
					if(strIds.length()==0)
					{
						return;
					}
					final String strTemp=strIds;
					cpd.show();
					new Thread(){
						@Override
						public void run() {
							Message msg=new Message();
							String[] name={"method","sessionId","activityId","userIds","selectAll"};
							// Both time and address already exist on the activity, so neither is
							// sent; only the ticked ids and the select-all flag go to the server.
							String[] value={"accept_useractivity",myApp.loginResult.sessionId,activityId,strTemp,selectAll};
							InvokeResult<InvokeResultString> result=new InvokeParam<InvokeResultString>(name, value, MemberManageActivity.this).Invoke(InvokeResultString.class.getName());
							msg.what=result.code;
							if(msg.what!=0)
							{
								msg.obj=result.message;
							}
							else
							{
								msg.obj=result;
							}
							handle_accept_useractivity.sendMessage(msg);
						}
					}.start();
					dlg.dismiss();
				}
			});
		}
	}
	/**
	 * On success it marks every still-ticked item with status 1. onBtnRandom treats only status-0
	 * items as selectable, so accepted members drop out of later random picks.
	 */
	private Handler handle_accept_useractivity=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			cpd.dismiss();
			switch(msg.what)
			{
			case 0:
				@SuppressWarnings("unchecked")
				InvokeResult<InvokeResultString>  result=(InvokeResult<InvokeResultString>)msg.obj;
				Toast.makeText(MemberManageActivity.this, result.message, Toast.LENGTH_SHORT).show();
				for(int i=0;i<list.size();i++)
				{
					ViewSignItem item=list.get(i);
					if(item.isChecked==true)
					{
						item.status=1;
					}
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				Toast.makeText(MemberManageActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * Counts status-0 items as the pool and passes that total to RandomNumberDialog. The number
	 * chosen is read from dialog.count when the dialog is dismissed, so cancelling without a
	 * choice leaves count at whatever the dialog holds.
	 */
	private void onBtnRandom() {
		int totalCount=0;
		for(int i=0;i<list.size();i++)
		{
			ViewSignItem item=list.get(i);
			if(item.status==0)
			{
				totalCount++;
			}
		}
		// With no status-0 item left, a toast is shown and no dialog opens.
		if(totalCount==0)
		{
			Toast.makeText(this, "随机人数小于可选总人数", Toast.LENGTH_SHORT).show();
		}
		else
		{
			final RandomNumberDialog dialog=new RandomNumberDialog(this, R.style.RandomNumberDialog, totalCount);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface di) {
					int count=dialog.count;
					if(count>0)
					{
						// Unchecking the box fires its listener, which also clears every item and
						// resets selectAll to "0" before the explicit clearing loop below.
						cb_select_all.setChecked(false);
						for(int i=0;i<list.size();i++)
						{
							ViewSignItem item=list.get(i);
							item.isChecked=false;
						}
						int k=0;
						// Rejection sampling: it draws random indices over the whole list and
						// skips items that are already accepted or already picked. It stops when k
						// reaches count. For example, with five selectable items and count 3, it
						// keeps drawing until three distinct status-0 items are ticked.
						while(k<list.size())
						{
							int index=random.nextInt(list.size());
							ViewSignItem item=list.get(index);
							if(item.status!=0)
							{
								continue;
							}
							if(item.isChecked==true)
							{
								continue;
							}
							item.isChecked=true;
							k++;
							if(k==count)
							{
								// The adapter is refreshed only once the requested number has been
								// ticked.
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			});
			dialog.show();
			
		}
		
	}
	/**
	 * The year wheel's index is the year minus START_YEAR, e.g. 2030 sits at index 16; the same
	 * offset is added back when reading the wheel.
	 */
	private static  int  START_YEAR=2014,END_YEAR=2100;
	private  Dialog dialog;
	/**
	 * Seeds the wheels from the button's current text, or from the current time when the text is
	 * empty. On confirm it writes the chosen value back to that same button.
	 */
	private void  showDateTimePicker(final TextView btn_time)
	{
		int YEAR=0,MONTH=0,DAY_OF_MONTH=0,HOUR=0,MINUTE=0;  
		if(btn_time.getText()!=null&&btn_time.getText().length()>0)
		{
			// Text of the form "yyyy-MM-dd HH:mm" splits on "-" into year, month and "dd HH:mm".
			// The last part splits again on a space and a colon. The month is reduced by one to
			// match the zero-based Calendar.MONTH used in the other branch.
			String[] data=btn_time.getText().toString().split("-");
			if(data!=null&&data.length>0)
			{
				YEAR=Integer.parseInt(data[0]);
				MONTH=Integer.parseInt(data[1])-1;
				String[] mString=data[2].split(" ");
				DAY_OF_MONTH=Integer.parseInt(mString[0]);
				String[] dataString=mString[1].split(":");
				HOUR=Integer.parseInt(dataString[0]);
				MINUTE=Integer.parseInt(dataString[1]);
			}
			
		}
		else
		{
			Calendar calendar = Calendar.getInstance(); 
			 YEAR=calendar.get(Calendar.YEAR);
			 MONTH=calendar.get(Calendar.MONTH);
			 DAY_OF_MONTH=calendar.get(Calendar.DAY_OF_MONTH);
			 HOUR=calendar.get(Calendar.HOUR_OF_DAY);
			 MINUTE=calendar.get(Calendar.MINUTE);
		}
		// Month numbers as strings, compared with String.valueOf(month index + 1): the first list
		// gets 31 days, the second 30, and any other month (February) gets 28 or 29.
		String[]  months_big={"1","3","5","7","8","10","12"};  
		String[]  months_little={"4","6","9","11"};  
		 final  List<String> list_big=Arrays.asList(months_big);  
		 final  List<String> list_little=Arrays.asList(months_little);  
		 
		 dialog=new Dialog(this);
		 dialog.setTitle("请选择日期与时间");
		 LayoutInflater inflater=(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 View view=inflater.inflate(R.layout.time_layout, null);
		 
		 final WheelView wv_year=(WheelView)view.findViewById(R.id.year);
		 wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		 wv_year.setCyclic(true);//是否可循环滑动
		 wv_year.setLabel("年");//添加文字
		 wv_year.setCurrentItem(YEAR-START_YEAR);//初始化时显示的数据
		 
		 final WheelView wv_month=(WheelView)view.findViewById(R.id.month);
		 wv_month.setAdapter(new NumericWheelAdapter(1, 12));	 
		 wv_month.setCyclic(true);
		 wv_month.setLabel("月");
		 wv_month.setCurrentItem(MONTH);
		 
		 final WheelView wv_day=(WheelView)view.findViewById(R.id.day);
		 wv_day.setCyclic(true);
		 // Sets the day range for the starting month. The leap rule is divisible by 4 and not by
		 // 100, or divisible by 400, so 2100 gets 28 days.
		 if(list_big.contains(String.valueOf(MONTH+1)))
		 {
			 wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		 }
		 else if(list_little.contains(String.valueOf(MONTH+1)))
		 {
			 wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		 }
		 else
		 {
			//闰年 （能被4整除并且不能被100整除） 或者（能被400整除）
			if(((YEAR%4==0)&&(YEAR%100!=0))||(YEAR%400==0))
			 {
				 wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			 }
			 else
			 {
				 wv_day.setAdapter(new NumericWheelAdapter(1, 28));
			 }
		 }
		 
		 wv_day.setLabel("日");
		 // The day wheel starts at 1, so day 15 sits at index 14.
		 wv_day.setCurrentItem(DAY_OF_MONTH-1);
		 
		 final WheelView wv_hours=(WheelView)view.findViewById(R.id.hour);
		 wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
		 wv_hours.setCyclic(true);
		 wv_hours.setCurrentItem(HOUR);
		 
		 final WheelView wv_mins=(WheelView)view.findViewById(R.id.mins);
		 wv_mins.setAdapter(new MinuteWheelAdapter());
		 wv_mins.setCyclic(true);
		 // The minute wheel steps by five, and the confirm button multiplies the index by 5. So a
		 // seed minute of 37 selects item 7 and comes back as 35.
		 wv_mins.setCurrentItem(MINUTE/5);
		 
		 //添加"年"监听
		 OnWheelChangedListener wheelListener_year=new OnWheelChangedListener() {
			
			// Rebuilds the day range on any year change. Only February's length actually depends
			// on the year, through year_num = index + START_YEAR.
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num=newValue+START_YEAR;
				if(list_big.contains(String.valueOf(wv_month.getCurrentItem()+1)))
				{
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				}
				else if(list_little.contains(String.valueOf(wv_month.getCurrentItem()+1)))
				{
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				}
				else
				{
					if(((year_num%4==0)&&(year_num%100!=0))||(year_num%400==0))
					{
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					}
					else
					{
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}
			}
		};
		//添加"月"监听
		OnWheelChangedListener wheelListener_month=new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Wheel index 0 is January, so newValue 1 gives month 2 and takes the February
				// branch using the year wheel's current year.
				int month_num=newValue+1;
				if(list_big.contains(String.valueOf(month_num)))
				{
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				}
				else if(list_little.contains(String.valueOf(month_num)))
				{
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				}
				else
				{
					if(((wv_year.getCurrentItem()+START_YEAR)%4==0&&(wv_year.getCurrentItem()+START_YEAR)%100!=0)||(wv_year.getCurrentItem()+START_YEAR)%400==0)
					{
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					}
					else
					{
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}
				
			}
		};
		//为年、月、添加监听
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);
		// Every wheel uses the same text size, set after the adapters and listeners are in place.
		wv_day.TEXT_SIZE=wv_hours.TEXT_SIZE=wv_mins.TEXT_SIZE=wv_month.TEXT_SIZE=wv_year.TEXT_SIZE=20;
		Button btn_sure=(Button)view.findViewById(R.id.btn_datetime_sure);
		Button btn_cancel=(Button)view.findViewById(R.id.btn_datetime_cancel);
		btn_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String parten="00";
				DecimalFormat decimal=new DecimalFormat(parten);
				// DecimalFormat "00" pads each field to two digits, e.g. month index 2 becomes
				// "03" and minute index 1 becomes "05". The text then has the same fixed-width
				// "yyyy-MM-dd HH:mm" shape as strNow, so compareTo on the strings orders them by
				// time.
				String strText=wv_year.getCurrentItem()+START_YEAR +"-"+decimal.format((wv_month.getCurrentItem()+1))+"-"+decimal.format((wv_day.getCurrentItem()+1)) +" "+decimal.format(wv_hours.getCurrentItem())+":"+decimal.format(wv_mins.getCurrentItem()*5);
				Date dtNow=new Date();
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String  strNow=sdf.format(dtNow);
				// A time before the current minute shows a toast and leaves the picker open; an
				// equal or later time is written to the button.
				if(strNow.compareTo(strText)>0)
				{
					Toast.makeText(MemberManageActivity.this, "选择的时间不能是已经过去的时间哦！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					btn_time.setText(strText);					
					dialog.dismiss();
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
		
	}
	
	/**
	 * Merges a fresh first page by id. Known items are replaced in place at their old index, and
	 * unknown items are inserted at the top one by one. So new items A then B end up as B, A above
	 * the old list.
	 */
	private Handler handler_refresh=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 0:
				@SuppressWarnings("unchecked")
				InvokeResult<ViewSignItem> results=(InvokeResult<ViewSignItem>)msg.obj;
				for(int i=0;i<results.items.size();i++)
				{
					ViewSignItem itemNew= results.items.get(i);
					boolean bExist=false;
					int index=0;
					for(int j=0;j<list.size();j++)
					{
						ViewSignItem itemExist=list.get(j);
						if(itemNew.id==itemExist.id)
						{
							bExist=true;
							index=j;
							break;
						}
					}
					Log.e("XLV", "bExist is "+bExist);
					if(!bExist)
					{
						list.add(0,itemNew);
					}else
					{
						list.remove(index);
						list.add(index,itemNew);
					}
				}
				adapter.notifyDataSetChanged();
				// onLoad stops the pull spinners on both success and failure.
				onLoad(lv);
				break;
			default:
				Toast.makeText(MemberManageActivity.this,(String)msg.obj , Toast.LENGTH_SHORT).show();
				onLoad(lv);
				break;
			}
		}
	};
	@Override
	public void onRefresh(XListView view) {
		// Refresh does not update the result field, so load-more keeps paging from the page stored
		// by initList or the last load-more.
		final String pageSize=this.pageSize;
		new Thread()
		{
			public void run()
			{
				Message msg=new Message();
				String[] name={"method","sessionId","activityId","maxResults","orderType"};
				String[] value={"list_useractivity",myApp.loginResult.sessionId,activityId,pageSize,"member"};
				InvokeResult<ViewSignItem> result=new InvokeParam<ViewSignItem>(name, value, MemberManageActivity.this).Invoke(ViewSignItem.class.getName());
				msg.what=result.code;
				if(msg.what!=0)
				{
					msg.obj=result.message;
				}
				else
				{
					msg.obj=result;
				}
				handler_refresh.sendMessage(msg);
			}
		}.start();	
	}
	/**
	 * Stops both spinners and stamps the refresh time from the deprecated Date getters. Hour and
	 * minute are not padded, so 9:05 shows as 9 and 5.
	 */
	protected void onLoad(XListView view) {
		Date dt=new Date();
		@SuppressWarnings("deprecation")
		String refreshTime=dt.getHours()+"点"+dt.getMinutes()+"分";
		view.stopRefresh();
		view.stopLoadMore();
		view.setRefreshTime(refreshTime);
	}
	/**
	 * Appends a load-more page to the end of the list without checking ids, unlike the refresh
	 * merge.
	 */
	private Handler handler_load=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 0:
				@SuppressWarnings("unchecked")
				InvokeResult<ViewSignItem> results=(InvokeResult<ViewSignItem>)msg.obj;
				for(int i=0;i<results.items.size();i++)
				{
					ViewSignItem itemNew= results.items.get(i);
					list.add(itemNew);
				}
				adapter.notifyDataSetChanged();
				onLoad(lv);
				break;
			default:
				Toast.makeText(MemberManageActivity.this,(String)msg.obj , Toast.LENGTH_SHORT).show();
				onLoad(lv);
				break;
			}
		}
	};
	@Override
	public void onLoadMore(XListView view) {
		// With no first page yet there is nothing to page from, so it only stops the spinner.
		if(result==null)
		{
			onLoad(lv);
		}
		else if(result.pageCount==result.pageNo)
		{
			// When the stored page is the last one, load-more is switched off for good in this
			// activity.
			onLoad(lv);
			lv.setPullLoadEnable(false);
		}
		else
		{
			// Requests the page number held in result.next, with the same page size and ordering
			// as the first request.
			final String pageSize=this.pageSize;
			new Thread(){
				@Override
				public void run() {
					Message msg=new Message();
					String[] name={"method","sessionId","activityId","maxResults","orderType","pageNo"};
					String[] value={"list_useractivity",myApp.loginResult.sessionId,activityId,pageSize,"member",Integer.toString(result.next)};
					// On success this overwrites the shared result, so the next load-more and the
					// last-page check both use this page.
					InvokeResult<ViewSignItem> result_temp=new InvokeParam<ViewSignItem>(name, value, MemberManageActivity.this).Invoke(ViewSignItem.class.getName());
					msg.what=result_temp.code;
					if(msg.what!=0)
					{
						msg.obj=result_temp.message;
					}
					else
					{
						result=result_temp;
						msg.obj=result_temp;
					}
					handler_load.sendMessage(msg);
				}
			}.start();
		}
	}

}
