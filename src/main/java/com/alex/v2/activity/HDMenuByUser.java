/*
 * Shows a small undimmed popup next to a parent view with four actions for one user activity:
 * liking it, applying to join it, inviting friends and sharing it. The constructor starts a
 * background fetch of the activity's details into ad and registers the share clients. show()
 * builds the popup and fills in the share payload, and onClick sends each button to vote, sign,
 * invite or share. Server calls run on worker threads and report back on the UI thread, either
 * through a Handler or through runOnUiThread. The apply dialog's date-time picker writes a
 * "yyyy-MM-dd HH:mm" string into its button, and the OK handler submits that string.
 */
package com.alex.v2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.bc3.SelectFriendActivity;
import com.alex.entity.ActivityDetail;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.InvokeResultBasic;
import com.alex.entity.InvokeResultString;
import com.alex.v2.entity.BCInvoke;
import com.alex.v2.entity.BCResult;
import com.alex.v2.entity.ItemActivityByUser;
import com.alex.v2.entity.ItemString;
import com.amo.demo.wheelview.MinuteWheelAdapter;
import com.amo.demo.wheelview.NumericWheelAdapter;
import com.amo.demo.wheelview.OnWheelChangedListener;
import com.amo.demo.wheelview.WheelView;
import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * This is the pop-up menu for one activity, with vote, sign up, invite and share. The context must
 * be an Activity, because show and share cast it; invite needs it to be a ByUserActivity or a
 * ByUserDateActivity.
 */
public class HDMenuByUser implements View.OnClickListener{
	/**
	 * Host screen, cast to Activity in show, share, invite and vote, so it must be an Activity
	 * before any of these run.
	 */
	private Context context;
	/**
	 * Anchor view; show() places the popup using its on-screen position.
	 */
	private View parentView;
	/**
	 * Popup created in show(); onClick and sign dismiss it, so show must run before any button can
	 * be clicked.
	 */
	private AlertDialog dlg;
	private Button btn_1, btn_2, btn_3, btn_4;
	private MyApp myApp;
	/**
	 * Details written by the getActive worker thread and read on the UI thread by sign; stays null
	 * until the fetch returns an item.
	 */
	private ActivityDetail ad;
	private ItemActivityByUser activity;
	/**
	 * Date-time picker dialog; each showDateTimePicker call replaces it, and its OK and cancel
	 * handlers dismiss whichever one is current.
	 */
	private Dialog dialog;
	private FrontiaSocialShare mSocialShare;
	/**
	 * Share payload; getActive may set its title, and show sets the title, text, link and image.
	 */
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();
	/**
	 * Year wheel range; a wheel index is year minus START_YEAR, so 2015 is index 1 and index 0
	 * maps back to 2014.
	 */
	private static int START_YEAR = 2014, END_YEAR =2100;
	/**
	 * Kept as fields so the apply worker thread can read the time and address taken by the OK
	 * click; the local strTime inside sign's branches is only the display text.
	 */
	private String strTime,strAddr;
	// 用于通知报名情况的Handler
	private Handler handler_apply_activity = new Handler()
	{
		// Runs on the thread that built this Handler, which is the thread that constructs the
		// menu. what holds the server code, and obj holds either the success text (code 0) or the
		// server's message; both cases show it as a toast.
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			
				case 0:
				{
					Toast.makeText(context, (String)msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				}
				default:
				{
					Toast.makeText(context, (String)msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	};
	
	/**
	 * Needs an application context that is a MyApp. Starting getActive here gives the details time
	 * to arrive before the user opens the apply dialog.
	 */
	public HDMenuByUser(Context _context, View _parentView, ItemActivityByUser _activity){
		context = _context;
		parentView = _parentView;
		activity =_activity;
		myApp = (MyApp)context.getApplicationContext();
		getActive();
		// Client ids and the client name are registered for each media type before share can open
		// the panel.
		mSocialShare = Frontia.getSocialShare();
		mSocialShare.setContext(context);

		mSocialShare.setClientId(FrontiaAuthorization.MediaType.SINAWEIBO.toString(), "YOUR_SINAWEIBO_CLIENT_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), myApp.WX_APP_ID_SIGN);
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "YOUR_QQ_CLIENT_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QZONE.toString(), "YOUR_QQ_CLIENT_ID");
		
		mSocialShare.setClientName(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "香蕉活动");
		mImageContent.setWXMediaObjectType(5);
		mImageContent.setQQRequestType(1);
	}
	
	/**
	 * Calls view_activity with the session id and the activity id formatted in decimal, then casts
	 * result.item to ActivityDetail. Runs off the UI thread, so ad can still be null when a button
	 * is clicked.
	 */
	private void getActive()
	{
		new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				String[] name = new String[] { "method", "sessionId", "id" };
				String[] value = new String[] { "view_activity", myApp.loginResult.sessionId,
						String.format("%d", activity.id) };
				InvokeResultBasic<ActivityDetail> result = new InvokeParam<ActivityDetail>(name,
						value, context).InvokeBasic(ActivityDetail.class.getName());
				// 处理结果
				ad = (ActivityDetail) result.item;
				// The title is set only when details came back. If this runs after show, ad.title
				// replaces the activity.title that show set.
				if (ad != null) {
					mImageContent.setTitle(ad.title);
				}
			}
		}.start();
		
	}
	/**
	 * Positions the popup so it sits just left of and above the anchor, then wires the four
	 * buttons and fills the share content.
	 */
	public void show(){
		int[] xy = new int[2];
		parentView.getLocationOnScreen(xy);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		Display mDilay = ((Activity) context).getWindowManager().getDefaultDisplay();
		dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(true);
		// The window's content is replaced only after show(), because AlertDialog installs its own
		// layout when it is first shown.
		dlg.show();
		Window win = dlg.getWindow();
		win.setContentView(R.layout.hdmenu);
		WindowManager.LayoutParams lp = win.getAttributes();
		// dimAmount 0 leaves the screen behind the popup undimmed.
		lp.dimAmount = 0;
		lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		// With RIGHT gravity, x counts from the right edge, so the popup's right edge lands on the
		// anchor's left edge; on a 720-px-wide screen with the anchor at x=600, x is 120.
		lp.x = mDilay.getWidth() - xy[0];
		// With BOTTOM gravity, y counts up from the bottom edge. Screen height 1280, anchor top
		// 300 and density 1.5 give 1280-300-40=940, so the popup's bottom edge is at 340, 40 px
		// below the anchor's top.
		lp.y = (int) (mDilay.getHeight() - xy[1] - 40 * dm.density/1.5);
		win.setAttributes(lp);
		win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		btn_1 = (Button) win.findViewById(R.id.btn_1);
		btn_2 = (Button) win.findViewById(R.id.btn_2);
		btn_3 = (Button) win.findViewById(R.id.btn_3);
		btn_4 = (Button) win.findViewById(R.id.btn_4);
		btn_1.setOnClickListener(this);
		btn_2.setOnClickListener(this);
		btn_3.setOnClickListener(this);
		btn_4.setOnClickListener(this);
		// The debug and release branches differ only in the URL prefixes. The link is share.do
		// with the activity id, and the image is the user's ava80 path appended to the image
		// prefix.
		if (myApp.bDebug) {
			mImageContent.setTitle(activity.title);
			mImageContent.setContent(myApp.loginResult.nickname + "(香蕉ID " + myApp.loginResult.ucode + ")邀请你参加活动");
			mImageContent.setLinkUrl(myApp.URL_PRE_DEBUG + "link/share.do?id=" + activity.id);
			mImageContent.setImageUri(Uri.parse(myApp.URL_PRE_DEBUG_IMG+myApp.loginResult.ava80));
		} else {
			mImageContent.setTitle(activity.title);
			mImageContent.setContent(myApp.loginResult.nickname + "(香蕉ID " + myApp.loginResult.ucode + ")邀请你参加活动");
			mImageContent.setLinkUrl(myApp.URL_PRE_RELEASE + "link/share.do?id=" + activity.id);
			mImageContent.setImageUri(Uri.parse(myApp.URL_PRE_RELEASE_IMG+myApp.loginResult.ava80));
		}
	}
	/**
	 * The popup is closed first, whichever button was hit. btn_1 sends an upvote with target type
	 * 1 for this activity.
	 */
	@Override
	public void onClick(View v) {
		dlg.dismiss();
		switch(v.getId()){
		case R.id.btn_1:
			vote("vote_up_activity", activity.id, 1);
			break;
		case R.id.btn_2://报名
			sign();
			break;
		case R.id.btn_3:
			invite();
			break;
			
		case R.id.btn_4:
			share();
			break;
		default:
			break;
		}
		
	}
	/**
	 * Opens the share panel over the host's decor view with the payload filled in by show, and
	 * reports the outcome to ShareListener.
	 */
	private void share(){
		dlg.dismiss();
		mSocialShare.show(((Activity) context).getWindow().getDecorView(), mImageContent,
						FrontiaSocialShare.FrontiaTheme.LIGHT, new ShareListener());
		
		
	}
	/**
	 * Does nothing when Version is 1. Otherwise it stores the activity id on the hosting screen
	 * and opens the friend picker with request code 5; a host that is not a ByUserDateActivity is
	 * cast to ByUserActivity.
	 */
	private void invite(){
		if(myApp.Version!=1){
			if(context instanceof ByUserDateActivity)
				((ByUserDateActivity)context).currentActivityId = activity.id;
			else
				((ByUserActivity)context).currentActivityId = activity.id;
			((Activity)context).startActivityForResult(new Intent(context, SelectFriendActivity.class), 5);
		}
	}
	/**
	 * Does nothing while ad is null. Status 1 (applying closed), status 2 (cancelled) and apply
	 * status 0 or 1 (already applied) each show a toast and return before any dialog is built, in
	 * that order.
	 */
	private void sign(){
		
		if (ad!=null) {
			if(ad.status==1){
				Toast.makeText(context, "活动报名已经结束。", Toast.LENGTH_SHORT).show();
				return;
			}
			if(ad.status==2){
				Toast.makeText(context, "活动已经取消。", Toast.LENGTH_SHORT).show();
				return;
			}
			if(ad.activityApplyStatus==0||ad.activityApplyStatus==1){
				Toast.makeText(context, "您已经报名该活动。", Toast.LENGTH_SHORT).show();
				return;
			}
			dlg.dismiss();
			final AlertDialog dlg_baoming = new AlertDialog.Builder(context).create();
			dlg_baoming.setCanceledOnTouchOutside(true);
			dlg_baoming.show();
			final Window win_baoming = dlg_baoming.getWindow();
			// Clearing this flag lets the address EditText raise the soft keyboard inside the
			// dialog.
			win_baoming.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			// 在addr/time可见性的不同组合情况下，显示不同的界面
			if (ad.timeVisibility == false && ad.addressVisibility==false){
				win_baoming.setContentView(R.layout.dialog_addr_time_no_time_no_addr);
				if (myApp.face != null)
				{
					((TextView)win_baoming.findViewById(R.id.tv_title)).setTypeface(myApp.face);
					((TextView)win_baoming.findViewById(R.id.tv_msg)).setTypeface(myApp.face);
					((TextView)win_baoming.findViewById(R.id.btn_time)).setTypeface(myApp.face);
					((TextView)win_baoming.findViewById(R.id.et_address)).setTypeface(myApp.face);
					((TextView)win_baoming.findViewById(R.id.btn_ok)).setTypeface(myApp.face);
				}
				// 设置自定义选择时间按钮
				final Button btn_time = (Button)win_baoming.findViewById(R.id.btn_time);
				btn_time.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showDateTimePicker(btn_time);
					}
				});
			}
			else if (ad.timeVisibility == false && ad.addressVisibility==true){
				win_baoming.setContentView(R.layout.dialog_addr_time_no_time);
				if (myApp.face != null)
				{
					((TextView)win_baoming.findViewById(R.id.tv_title)).setTypeface(myApp.face);
					((TextView)win_baoming.findViewById(R.id.tv_msg)).setTypeface(myApp.face);
					((TextView)win_baoming.findViewById(R.id.btn_time)).setTypeface(myApp.face);
					((TextView)win_baoming.findViewById(R.id.tv_address)).setTypeface(myApp.face);
					((TextView)win_baoming.findViewById(R.id.btn_ok)).setTypeface(myApp.face);
				}
				// 设置自定义选择时间按钮
				final Button btn_time = (Button)win_baoming.findViewById(R.id.btn_time);
				btn_time.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showDateTimePicker(btn_time);
					}
				});
				// 显示活动地点
				((TextView)win_baoming.findViewById(R.id.tv_address)).setText(ad.address);
			}
			else if (ad.timeVisibility==true && ad.addressVisibility==false){
				win_baoming.setContentView(R.layout.dialog_addr_time_no_addr);
				if (myApp.face != null)
				{
					((TextView)win_baoming.findViewById(R.id.tv_title)).setTypeface(myApp.face);
					((TextView)win_baoming.findViewById(R.id.tv_msg)).setTypeface(myApp.face);
					((TextView)win_baoming.findViewById(R.id.tv_time)).setTypeface(myApp.face);
					((TextView)win_baoming.findViewById(R.id.et_address)).setTypeface(myApp.face);
					((TextView)win_baoming.findViewById(R.id.btn_ok)).setTypeface(myApp.face);
				}
				// Reformats the server's "yyyy-MM-dd HH:mm:ss" time into the shorter
				// month-day-time form. If parsing fails, the raw ad.time is shown unchanged.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat sdf2 =new SimpleDateFormat("M月d日 HH:mm");
				String strTime = ad.time;
				try {
					Date dt = sdf.parse(ad.time);
					strTime = sdf2.format(dt);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				((TextView)win_baoming.findViewById(R.id.tv_time)).setText(strTime);
			}
			else if (ad.timeVisibility == true && ad.addressVisibility==true)
			{
				win_baoming.setContentView(R.layout.dialog_addr_time_yes);
				if (myApp.face != null)
				{
					((TextView)win_baoming.findViewById(R.id.tv_title)).setTypeface(myApp.face);
					((TextView)win_baoming.findViewById(R.id.tv_time)).setTypeface(myApp.face);
					((TextView)win_baoming.findViewById(R.id.tv_address)).setTypeface(myApp.face);
					((TextView)win_baoming.findViewById(R.id.btn_ok)).setTypeface(myApp.face);
				}
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat sdf2 =new SimpleDateFormat("M月d日 HH:mm");
				String strTime = ad.time;
				try {
					Date dt = sdf.parse(ad.time);
					strTime = sdf2.format(dt);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				((TextView)win_baoming.findViewById(R.id.tv_time)).setText(strTime);
				((TextView)win_baoming.findViewById(R.id.tv_address)).setText(ad.address);
			}
			
			// The close button dismisses the dialog without submitting anything.
			ImageButton close =(ImageButton)win_baoming.findViewById(R.id.btn_close);
			close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dlg_baoming.dismiss();
				}
			});
			
			// 确定按钮
			Button btn_ok = (Button)win_baoming.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(new View.OnClickListener() {
				
				// 用于提交参加活动报名申请的点击事件处理程序
				@Override
				public void onClick(View v) {
					// Starts from the activity's own time and address, then replaces whichever one
					// is hidden with the user's entry. The time comes from the picker button's
					// current text.
					strTime = ad.time;
					strAddr = ad.address;
					if (ad.timeVisibility==false)
					{
						strTime = ((Button)win_baoming.findViewById(R.id.btn_time)).getText().toString();
					}
					if (ad.addressVisibility == false)
					{
						strAddr = ((EditText)win_baoming.findViewById(R.id.et_address)).getText().toString();
					}
					// The apply_activity request sends ad.id in decimal together with the chosen
					// time and address, and runs off the UI thread.
					new Thread() {
						public void run()
						{
					// 定义一个消息对象，用于在线程和UI主线程间传递消息
							Message msg = new Message();
					// 调用Invoke方法，连接服务器，获取结果
							String[] name = new String[] { "method", "sessionId", "apply.activity.id", "apply.time", "apply.address"};
							String[] value = new String[] { "apply_activity", myApp.loginResult.sessionId,
									String.format("%d", ad.id), strTime, strAddr};
							InvokeResult<InvokeResultString> result = new InvokeParam<InvokeResultString>(name,
									value, context).Invoke(InvokeResultString.class.getName());
							// 处理结果
							msg.what = result.code;
							// Code 0 maps to the fixed success text, and any other code carries
							// the server's message; the handler toasts either one.
							if (msg.what != 0)
							{
								msg.obj =  result.message;
							}
							else
							{
								msg.obj =  "报名成功，香蕉人气+1";
							}
							handler_apply_activity.sendMessage(msg);
						}
					}.start();
					// The dialog closes right after the request starts, so the outcome appears
					// only as a toast.
					dlg_baoming.dismiss();
				}
			});
		}
	
	}
	/**
	 * Opens a wheel picker preset from btn_time's text or from the current time, and writes the
	 * confirmed choice back into btn_time.
	 */
	private void showDateTimePicker(final TextView btn_time) 
	{
		int  YEAR =0;
		int MONTH =0;
		int DAY_OF_MONTH =0;
		int HOUR =0;
		int MINUTE =0;
		if (btn_time.getText()!= null && btn_time.getText().length() > 0)
		{
			// Expects the "yyyy-MM-dd HH:mm" shape this picker writes. The text is split on '-',
			// then the third part on a space, then the time on ':', and the month is made
			// zero-based to match the wheel index.
			String[] data = btn_time.getText().toString().split("-");
			if (data != null && data.length > 0){
				YEAR = Integer.parseInt(data[0]);
				MONTH = Integer.parseInt(data[1])-1;
				String[] mString = data[2].split(" ");
				DAY_OF_MONTH = Integer.parseInt(mString[0]);
				String[] dataString = mString[1].split(":");
				HOUR = Integer.parseInt(dataString[0]);
				MINUTE = Integer.parseInt(dataString[1]);
			}
		}
		else
		{
			 // With empty text the preset is now; Calendar.MONTH is already zero-based, like the
			 // parsed month.
			 Calendar calendar = Calendar.getInstance();
			 YEAR = calendar.get(Calendar.YEAR);
			 MONTH = calendar.get(Calendar.MONTH);
			 DAY_OF_MONTH = calendar.get(Calendar.DAY_OF_MONTH);
			 HOUR = calendar.get(Calendar.HOUR_OF_DAY);
			 MINUTE = calendar.get(Calendar.MINUTE);
		}
       	// Months with 31 and 30 days are held as strings and compared against
       	// String.valueOf(month+1), so February falls to the leap-year test.
       	String[] months_big = {"1","3","5","7","8","10","12"};  
    	String[] months_little = {"4","6","9","11"};
    	final List<String> list_big = Arrays.asList(months_big);
    	final List<String> list_little = Arrays.asList(months_little);
    	// 获取日期时间   
        dialog = new Dialog(context);   
        dialog.setTitle("请选择日期与时间");   
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 获取自定义布局文件的视图                
        View view = inflater.inflate(R.layout.time_layout, null);                 
        final WheelView wv_year = (WheelView) view.findViewById(R.id.year);        
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据   
        wv_year.setCyclic(true);// 可循环滚动            
        wv_year.setLabel("年");// 添加文字   
        wv_year.setCurrentItem(YEAR - START_YEAR);// 初始化时显示的数据   
        final WheelView wv_month = (WheelView) view.findViewById(R.id.month);   
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));   
        wv_month.setCyclic(true);   
        wv_month.setLabel("月");                   
        wv_month.setCurrentItem(MONTH);   
        final WheelView wv_day = (WheelView) view.findViewById(R.id.day);   
        wv_day.setCyclic(true); 
        if(list_big.contains(String.valueOf(MONTH+1))){
        	wv_day.setAdapter(new NumericWheelAdapter(1, 31));
        }
        else if(list_little.contains(String.valueOf(MONTH+1))){
        	wv_day.setAdapter(new NumericWheelAdapter(1, 30));
        }
        else{
        	// Gregorian rule: 2016 passes the %4 test and gets 29 days; 2100 is divisible by 100
        	// but not by 400, so it gets 28.
        	if(((YEAR%4==0)&&(YEAR%100!=0))||(YEAR%400==0)){
        		wv_day.setAdapter(new NumericWheelAdapter(1, 29));  
        	}else{
        		wv_day.setAdapter(new NumericWheelAdapter(1, 28));  
        	}
        }
        wv_day.setLabel("日");   
        wv_day.setCurrentItem(DAY_OF_MONTH - 1); 
		final WheelView wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
		wv_hours.setCyclic(true);		
		wv_hours.setCurrentItem(HOUR);
		
		final WheelView wv_mins = (WheelView) view.findViewById(R.id.mins);			
		wv_mins.setAdapter(new MinuteWheelAdapter());
		wv_mins.setCyclic(true);
		// Minutes move in steps of five: the OK handler multiplies the index by 5, so minute 37
		// becomes index 7 and comes back as 35.
		wv_mins.setCurrentItem(MINUTE/5);
		//时间改变监听器     
		 OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {   

			// A year change only matters for February; the day wheel's range is rebuilt from the
			// current month and the new year.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {   
				int year_num = newValue + START_YEAR;   

				if(list_big.contains(String.valueOf(wv_month.getCurrentItem()+1))){   
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));   

				} else if(list_little.contains(String.valueOf(wv_month.getCurrentItem()+1))){   
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));   

				} else{   
					if(((year_num%4==0) && (year_num%100!=0)) || (year_num%400==0)){   
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));   

					}else{   
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));   
					}
				}
			}
        };   
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {   

			// A month change rebuilds the day wheel's range, using the year wheel's current year
			// for February.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {   
				int month_num = newValue+1;   
				if(list_big.contains(String.valueOf(month_num))){   
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));   
				} 
				else if(list_little.contains(String.valueOf(month_num))){   
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));   
				} 
				else{   
					if((((wv_year.getCurrentItem()+START_YEAR)%4==0) && ((wv_year.getCurrentItem()+START_YEAR)%100!=0)) || (((wv_year.getCurrentItem()+START_YEAR)%400==0))){   
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));   
					}
					else{   
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));   
					}   
				}   
			}   
		 };   
		 // The listeners are added after the initial setCurrentItem calls, so presetting the
		 // wheels does not rebuild the day adapter.
		 wv_year.addChangingListener(wheelListener_year);   
		 wv_month.addChangingListener(wheelListener_month); 
		 /**  

			 *   设置字体大小  

		 */
		 int textSize = 20;   
		 wv_day.TEXT_SIZE = textSize;
		 wv_hours.TEXT_SIZE = textSize;
		 wv_mins.TEXT_SIZE = textSize;
		 wv_month.TEXT_SIZE = textSize;
		 wv_year.TEXT_SIZE = textSize;
		 //确定  取消 按钮
		 Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);   
		 Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);             
		 // 确定   
		 btn_sure.setOnClickListener(new View.OnClickListener(){   
		       public void onClick(View arg0) {   
		    	   String parten = "00"; 
			   	   DecimalFormat decimal = new DecimalFormat(parten);  
			   	   // Builds a zero-padded "yyyy-MM-dd HH:mm" string with the "00" pattern; for
			   	   // example, month index 2 becomes "03" and minute index 1 becomes "05".
			   	   String strText = (wv_year.getCurrentItem() + START_YEAR) 
			                + "-" + decimal.format((wv_month.getCurrentItem() + 1)) + "-" 
		            + decimal.format(wv_day.getCurrentItem()+1)+" "+decimal.format((wv_hours.getCurrentItem()))+":"+
		            		decimal.format((wv_mins.getCurrentItem()*5));
		           Date dtNow = new Date();
		           SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		           String strNow = sdf.format(dtNow);
		           // Plain string comparison orders these correctly because both strings share the
		           // same fixed-width, zero-padded layout. A past time leaves the picker open with
		           // a toast, and the current minute is accepted.
		           if(strNow.compareTo(strText)>0){
		        	   Toast.makeText(context, "选择的时间不能是已经过去的时间哦！", Toast.LENGTH_SHORT).show();
		           }else{
			           btn_time.setText(strText);   
			           dialog.dismiss();   
		           }
			  }   
		}); 
		//取消   
		btn_cancel.setOnClickListener(new View.OnClickListener(){   
			public void onClick(View arg0) {   
			dialog.dismiss();   
			}   
		});   
		dialog.setContentView(view);        
				dialog.show();
			}  
	/**
	 * Sends the given vote method, session id, target id and target type through BCInvoke on a
	 * worker thread, then shows the result on the UI thread, which is why context must be an
	 * Activity.
	 */
	private void vote(final String method, final int targetId, final int targetType){
		new Thread() {
			public void run()
			{

				BCInvoke bi = new BCInvoke(context);

				bi.clearParam();

				bi.setParam("method", method);
				bi.setParam("sessionId", myApp.loginResult.sessionId);
				bi.setParam("targetId", targetId);
				bi.setParam("targetType", targetType);
				final BCResult<ItemString> result = bi.invoke(ItemString.class);
				((Activity) context).runOnUiThread(new Runnable() {
		 
		            @Override
		            public void run() {
		            	if(result.code!=0){
		            		Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
		            	}
		            	else{
		            		// On success the returned data is replaced with a fixed thank-you text
		            		// before it is shown.
		            		result.data = "TA很喜欢你的赞";
		            		Toast.makeText(context, result.data, Toast.LENGTH_SHORT).show();
		            	}
		            }
		        });

			}
		}.start();    
	}

	/**
	 * Only logs the share outcome under the tag "Test"; the user gets no on-screen feedback.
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
}
