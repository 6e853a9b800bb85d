/*
 * Shows a small popup menu for one activity item, anchored beside a given view, with like,
 * sign-up, invite and share buttons. The constructor starts a background fetch of the activity
 * detail into ad and sets up the social-share client. show() places the popup and fills in the
 * share content, and onClick sends each button to vote, sign, invite or share. sign() needs ad, so
 * it does nothing until the fetch returns; it opens a sign-up dialog that may use
 * showDateTimePicker to pick a time. Network calls run on worker threads and report back as toasts
 * through a Handler or runOnUiThread, so the context must be an Activity.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.bc3.MainActivity;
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
import com.alex.v2.entity.ItemActivityByType;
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
 * One instance serves one activity item; the button fields, dlg and mImageContent are filled by
 * show(), so onClick and share() only work after show() has run.
 */
public class HDMenu implements OnClickListener {
	private Context context;
	private View parentView;
	private AlertDialog dlg;
	private Button btn_1;
	private Button btn_2;
	private Button btn_3;
	private Button btn_4;
	private MyApp myApp;
	/**
	 * The list entry this menu acts on; its id is used for the detail fetch, the like request, the
	 * invite hand-off and the share link.
	 */
	private ItemActivityByType.Define activity;
	private FrontiaSocialShare mSocialShare;
	/**
	 * Created once and configured in the constructor; show() overwrites its title, text, link and
	 * image each time it runs.
	 */
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();
	public HDMenu(Context context, View parentView,ItemActivityByType.Define activity) {
		this.context = context;
		this.parentView = parentView;
		this.activity=activity;
		myApp = (MyApp) this.context.getApplicationContext();
		// Starts the detail request at construction, so it can finish before the user taps the
		// sign-up button.
		getActive();
		
		mSocialShare = Frontia.getSocialShare();
        mSocialShare.setContext(context);
        mSocialShare.setClientId(FrontiaAuthorization.MediaType.SINAWEIBO.toString(), "YOUR_SINAWEIBO_APP_KEY");
        mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), myApp.WX_APP_ID_SIGN);
        mSocialShare.setClientId(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "YOUR_QQ_APP_ID");    
        mSocialShare.setClientId(FrontiaAuthorization.MediaType.QZONE.toString(), "YOUR_QQ_APP_ID");        
        mSocialShare.setClientName(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "香蕉活动");
        // The media and request types are fixed here once; only the per-item fields change later
        // in show().
        mImageContent.setWXMediaObjectType(5);
        mImageContent.setQQRequestType(1);	
	}
	/**
	 * Written by the worker thread in getActive and read on the UI thread in sign(); it stays null
	 * until that request returns.
	 */
	private ActivityDetail ad;	
	/**
	 * Runs the view_activity request on a new thread, sending the session id and the activity id
	 * as a decimal string, and stores the parsed item in ad.
	 */
	private void getActive() {
		new Thread(){
			@Override
			public void run(){
				Message msg=new Message();
				String[] name={"method","sessionId","id"};
				String[] value={"view_activity",myApp.loginResult.sessionId,String.format("%d",activity.id)};	
				InvokeParam<ActivityDetail> invokeParam=new InvokeParam<ActivityDetail>(name,value,context);
				InvokeResultBasic<ActivityDetail> result=invokeParam.InvokeBasic(ActivityDetail.class.getName());
				// Nothing is posted back to the UI; callers find out the result only by checking
				// ad for null.
				ad=result.item;
			}}.start();	
	}

	/**
	 * Opens the menu as a dialog whose bottom-right corner is pinned near parentView, then
	 * prepares the share content for the current user and item.
	 */
	public void show() {
		View v=parentView;
		int [] xy=new int[2];
		// Screen coordinates of the anchor view; xy[0] and xy[1] are its left and top edges in
		// pixels.
		v.getLocationOnScreen(xy);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);		
		Display mDilay = ((Activity)context).getWindowManager().getDefaultDisplay(); 
	
		// show() runs before setContentView because AlertDialog installs its own layout when first
		// shown, which would replace a view set earlier.
		dlg=new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window win = dlg.getWindow();
        win.setContentView(R.layout.hdmenu);
        WindowManager.LayoutParams lp = win.getAttributes();
        // A zero dim amount leaves the screen behind the menu undimmed.
        lp.dimAmount=0f;
        // With BOTTOM|RIGHT gravity, lp.x and lp.y count from the right and bottom screen edges,
        // not from the top-left.
        lp.gravity=Gravity.BOTTOM | Gravity.RIGHT;
        // The right edge of the menu lines up with the anchor's left edge: on a 1080 px wide
        // screen with the anchor at x=900, lp.x is 180.
        lp.x=mDilay.getWidth()-xy[0];
        // The bottom edge sits 40 dp-like units, scaled by density/1.5, below the anchor's top:
        // height 1920, top 300, density 3 gives 1920-300-80 = 1540.
        lp.y=(int) (mDilay.getHeight()-xy[1]-40f* dm.density/1.5);
        win.setAttributes(lp);
        // Clearing this flag lets views in the dialog window bring up the soft keyboard.
        win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        btn_1=(Button)win.findViewById(R.id.btn_1);
        btn_2=(Button)win.findViewById(R.id.btn_2);
        btn_3=(Button)win.findViewById(R.id.btn_3);
        btn_4=(Button)win.findViewById(R.id.btn_4);
        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_3.setOnClickListener(this);
        btn_4.setOnClickListener(this);
        
        
        // Only the URL prefixes differ between the two branches; the link ends in
        // link/share.do?id= plus the activity id, and the image is the user's ava80 path on the
        // image host.
        if(myApp.bDebug){

        	mImageContent.setTitle(activity.title);
        	mImageContent.setContent(myApp.loginResult.nickname+"(香蕉ID "+myApp.loginResult.ucode+")邀请你参加活动");
        	mImageContent.setLinkUrl(myApp.URL_PRE_DEBUG+"link/share.do?id="+activity.id);
        	mImageContent.setImageUri(Uri.parse(myApp.URL_PRE_DEBUG_IMG+myApp.loginResult.ava80));  
        }
        else{
        	mImageContent.setTitle(activity.title);
        	mImageContent.setContent(myApp.loginResult.nickname+"(香蕉ID "+myApp.loginResult.ucode+")邀请你参加活动");
        	mImageContent.setLinkUrl(myApp.URL_PRE_RELEASE+"link/share.do?id="+activity.id);
        	mImageContent.setImageUri(Uri.parse(myApp.URL_PRE_RELEASE_IMG+myApp.loginResult.ava80));        	
        }
        
	}

	/**
	 * Closes the menu before acting on any button, so each choice leaves it hidden even when the
	 * action shows nothing.
	 */
	@Override
	public void onClick(View v) {
		dlg.dismiss();
		switch(v.getId()){
			case R.id.btn_1:
					vote("vote_up_activity",activity.id,1);
					break;
			case R.id.btn_2:
					sign();
					break;
			case R.id.btn_3:
					invite();
					break;
			case R.id.btn_4:
					share();
					break;
		}
		
	}

	/**
	 * Opens the share panel over the host Activity's decor view, with the content prepared in
	 * show() and results only logged by ShareListener.
	 */
	private void share() {
		dlg.dismiss();
        mSocialShare.show(((Activity)context).getWindow().getDecorView(), mImageContent,FrontiaSocialShare.FrontiaTheme.LIGHT, new ShareListener());              		
	}
	
	/**
	 * Both myApp.Version branches require a MainActivity context, otherwise the cast throws. The activity id is stored on the
	 * host before SelectFriendActivity is launched with request code 5.
	 */
	private void invite() {
		if(myApp.Version==1){
			((MainActivity)context).currentActivityId=activity.id;
			((MainActivity)context).startActivityForResult(new Intent(context,SelectFriendActivity.class),5);			
		}
		else{
			((MainActivity)context).currentActivityId=activity.id;
			((MainActivity)context).startActivityForResult(new Intent(context,SelectFriendActivity.class),5);			
		}

		
	}

	/**
	 * The sign-up dialog; kept as a field so its close and OK handlers, which run later, can
	 * dismiss it.
	 */
	private AlertDialog dlg_baoming;
	/**
	 * Lets the user apply for the activity based on the fetched detail: statuses 1 and 2 and apply
	 * statuses 0 and 1 each stop with a toast, and any other case opens the sign-up dialog.
	 */
	private void sign() {
		// 活动详情尚未加载完成
		if(ad==null){
			return;
		}
		// The checks run in order, so an ended or cancelled activity is reported even if the user
		// has already applied.
		if(ad.status==1){
			Toast.makeText(context, "活动报名已经结束。", Toast.LENGTH_SHORT).show();
		}
		else if(ad.status==2){
			Toast.makeText(context, "活动已经取消。", Toast.LENGTH_SHORT).show();
		}
		else if(ad.activityApplyStatus==0||ad.activityApplyStatus==1){
			Toast.makeText(context, "您已经报名该活动。", Toast.LENGTH_SHORT).show();
		}
		else{
			dlg.dismiss();
			dlg_baoming=new AlertDialog.Builder(context).create();
			dlg_baoming.setCanceledOnTouchOutside(true);
			dlg_baoming.show();
			Window win_baoming = dlg_baoming.getWindow();
	        win_baoming.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	        // Four layouts cover the four mixes of timeVisibility and addressVisibility; a false
	        // flag means the user must supply that value, by the time picker button or the address
	        // field.
	        if(ad.timeVisibility==false && ad.addressVisibility==false){
				win_baoming.setContentView(R.layout.dialog_addr_time_no_time_no_addr);	 
				if(myApp.face!=null){
					((TextView)win_baoming.findViewById(R.id.tv_title)).setTypeface(myApp.face);
					((TextView)win_baoming.findViewById(R.id.tv_msg)).setTypeface(myApp.face);
					((TextView)win_baoming.findViewById(R.id.btn_time)).setTypeface(myApp.face);
					
					((TextView)win_baoming.findViewById(R.id.et_address)).setTypeface(myApp.face);
					((TextView)win_baoming.findViewById(R.id.btn_ok)).setTypeface(myApp.face);  				
				}
				final Button btn_time=(Button)win_baoming.findViewById(R.id.btn_time);
				btn_time.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						showDateTimePicker(btn_time);
					}});  		    	
	        }
	        else if(ad.timeVisibility==false && ad.addressVisibility==true){
				// Time is chosen by the user, but the address is fixed and shown read-only from
				// ad.address.
				win_baoming.setContentView(R.layout.dialog_addr_time_no_time);	    
				if(myApp.face!=null){
					((TextView)win_baoming.findViewById(R.id.tv_title)).setTypeface(myApp.face);
					((TextView)win_baoming.findViewById(R.id.tv_msg)).setTypeface(myApp.face);
					((TextView)win_baoming.findViewById(R.id.btn_time)).setTypeface(myApp.face);
					
					((TextView)win_baoming.findViewById(R.id.tv_address)).setTypeface(myApp.face);
					((TextView)win_baoming.findViewById(R.id.btn_ok)).setTypeface(myApp.face);  				
				}	    	
				final Button btn_time=(Button)win_baoming.findViewById(R.id.btn_time);
				btn_time.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						showDateTimePicker(btn_time);
					}});  	
				((TextView)win_baoming.findViewById(R.id.tv_address)).setText(ad.address);    	
	        }
	        else if(ad.timeVisibility==true && ad.addressVisibility==false){
				// Time is fixed and shown read-only, while the user types the address into
				// et_address.
				win_baoming.setContentView(R.layout.dialog_addr_time_no_addr);	    
				if(myApp.face!=null){
					((TextView)win_baoming.findViewById(R.id.tv_title)).setTypeface(myApp.face);
					((TextView)win_baoming.findViewById(R.id.tv_msg)).setTypeface(myApp.face);
					((TextView)win_baoming.findViewById(R.id.tv_time)).setTypeface(myApp.face);
					
					((TextView)win_baoming.findViewById(R.id.et_address)).setTypeface(myApp.face);
					((TextView)win_baoming.findViewById(R.id.btn_ok)).setTypeface(myApp.face);  				
				}
				
				// The server time is parsed as full date-time and reshown in a short month/day
				// form, so 2014-08-09 09:00:00 becomes 8月9日 09:00.
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat sdf2=new SimpleDateFormat("M月d日 HH:mm");    
				// If parsing fails, the raw server string is shown instead, because strTime
				// already holds it.
				String strTime=ad.time;
				try {
					Date dt=sdf.parse(ad.time);
					strTime=sdf2.format(dt);
				} catch (ParseException e) {
					e.printStackTrace();
				} 
				((TextView)win_baoming.findViewById(R.id.tv_time)).setText(strTime);
	        }
	        else if(ad.timeVisibility==true && ad.addressVisibility==true){
				// Both values are fixed by the activity, so the dialog only shows them and asks
				// for confirmation.
				win_baoming.setContentView(R.layout.dialog_addr_time_yes);	    
				if(myApp.face!=null){
					((TextView)win_baoming.findViewById(R.id.tv_title)).setTypeface(myApp.face);
					((TextView)win_baoming.findViewById(R.id.tv_time)).setTypeface(myApp.face);
					((TextView)win_baoming.findViewById(R.id.tv_address)).setTypeface(myApp.face);
					((TextView)win_baoming.findViewById(R.id.btn_ok)).setTypeface(myApp.face);  				
				}   	

				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat sdf2=new SimpleDateFormat("M月d日 HH:mm");    
				
				String strTime=ad.time;
				try {
					Date dt=sdf.parse(ad.time);
					strTime=sdf2.format(dt);
				} catch (ParseException e) {

					e.printStackTrace();
				} 
				((TextView)win_baoming.findViewById(R.id.tv_time)).setText(strTime);
				((TextView)win_baoming.findViewById(R.id.tv_address)).setText(ad.address);				    		    	
	        }
	        
	        // Close and OK are looked up after the branch because every layout above must provide
	        // btn_close and btn_ok.
	        ImageButton btn_close=(ImageButton) win_baoming.findViewById(R.id.btn_close);
	        btn_close.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					dlg_baoming.dismiss();
				}});
	        Button btn_ok=(Button)win_baoming.findViewById(R.id.btn_ok);
	        btn_ok.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// These are fields, not locals, because they are reassigned inside this
					// listener and then read by the worker thread below.
					strTime=ad.time;
					strAddr=ad.address;					
					// The fixed value from ad is kept unless that field was left to the user; an
					// untouched picker button sends its current text, which may be empty.
					if(ad.timeVisibility==false){
						strTime=((Button)win_baoming.findViewById(R.id.btn_time)).getText().toString();
					}
					if(ad.addressVisibility==false){
						strAddr=((EditText)win_baoming.findViewById(R.id.et_address)).getText().toString();
					}
					// Sends apply_activity with the session, activity id, time and address, then
					// posts the outcome to handler_apply_activity.
					new Thread(){
						@Override
						public void run(){
							Message msg=new Message();
							String[] name={"method","sessionId","apply.activity.id","apply.time","apply.address"};
							String[] value={"apply_activity",myApp.loginResult.sessionId,String.format("%d",ad.id),strTime,strAddr};	
							InvokeParam<InvokeResultString> invokeParam=new InvokeParam<InvokeResultString>(name,value,context);
							InvokeResult<InvokeResultString> result=invokeParam.Invoke(InvokeResultString.class.getName());
							// Code 0 means success and gets a fixed success text; any other code
							// carries the server's message for the toast.
							msg.what=result.code;
							if(msg.what!=0)
								msg.obj=result.message;
							else
								msg.obj="报名成功，香蕉人气+1";
							handler_apply_activity.sendMessage(msg);
						}}.start();			 
					dlg_baoming.dismiss();					
				}});
		}
	}
	/**
	 * Hold the time and address chosen in the sign-up dialog until the worker thread sends them.
	 */
	private String strAddr;
	private String strTime;

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds HDMenu; both branches just toast the message text.
	 */
	private Handler handler_apply_activity=new Handler(){
		@Override 
        public void handleMessage(Message msg) {
      	  switch (msg.what) {
	          case 0:  
	        	  Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
	        	  break;
	          default:
	        	  Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
	        	  break;
	      	}
      	 }
	};
	private Dialog dialog;
	/**
	 * Bounds of the year wheel; wheel index 0 is 2014, so the year index is always year minus
	 * START_YEAR.
	 */
	private static int START_YEAR = 2014, END_YEAR = 2100;   
	/**
	 * Opens a year-month-day-hour-minute wheel dialog seeded from btn_time's text or, if it is
	 * empty, from the current time, and writes the confirmed value back to btn_time.
	 */
	private void showDateTimePicker(final TextView btn_time) {
		// MONTH is zero-based like Calendar.MONTH, while the other values are plain calendar
		// numbers.
		int YEAR=0,MONTH=0,DAY_OF_MONTH=0,HOUR=0,MINUTE=0;
		if(btn_time.getText()==null || btn_time.getText().length()<=0){
	        Calendar calendar = Calendar.getInstance();  
	        YEAR = calendar.get(Calendar.YEAR);  
	        MONTH = calendar.get(Calendar.MONTH);  
	        DAY_OF_MONTH = calendar.get(Calendar.DAY_OF_MONTH);  
	        HOUR = calendar.get(Calendar.HOUR_OF_DAY);  
	        MINUTE = calendar.get(Calendar.MINUTE);		
		}
		else{
			//2014-08-09 09:00
			String[] data=btn_time.getText().toString().split("-");
			// Expects the yyyy-MM-dd HH:mm text written by btn_sure: 2014-08-09 09:00 splits into
			// 2014, 08 and "09 09:00", giving YEAR 2014, MONTH 7, day 9, hour 9, minute 0.
			if(data!=null && data.length>0){
				YEAR=Integer.parseInt(data[0]);
				MONTH=Integer.parseInt(data[1])-1;
				
				
				String[] mString=data[2].split(" ");
				DAY_OF_MONTH=Integer.parseInt(mString[0]);
				
				String[] dataString=mString[1].split(":");
				HOUR=Integer.parseInt(dataString[0]);
				MINUTE=Integer.parseInt(dataString[1]);
			}			
		}
		
		// 添加大小月月份并将其转换为list,方便之后的判断  
        String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };  
        String[] months_little = { "4", "6", "9", "11" };  

        // Months not in either list fall through to February, whose length depends on the
        // leap-year rule.
        final List<String> list_big = Arrays.asList(months_big);  
        final List<String> list_little = Arrays.asList(months_little);  
		dialog = new Dialog(context);  
        dialog.setTitle("请选择日期与时间");  
        LayoutInflater inflater = (LayoutInflater) context  
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        View view = inflater.inflate(R.layout.time_layout, null);  
  
          
  
        // 年  
        final WheelView wv_year = (WheelView) view.findViewById(R.id.year);  
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据  
        wv_year.setCyclic(true);// 可循环滚动  
        wv_year.setLabel("年");// 添加文字  
        // The wheel index is the offset from START_YEAR, so 2016 selects index 2.
        wv_year.setCurrentItem(YEAR - START_YEAR);// 初始化时显示的数据  
  
        // 月  
        final WheelView wv_month = (WheelView) view.findViewById(R.id.month);  
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));  
        wv_month.setCyclic(true);  
        wv_month.setLabel("月");  
        wv_month.setCurrentItem(MONTH );  
  
        // 日  
		final WheelView wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);
		// Sets the day range for the seeded month: 31 for long months, 30 for short ones, and 29
		// or 28 for February, so 2016 gives 29 and 2100 gives 28.
		if (list_big.contains(String.valueOf(MONTH + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(MONTH + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 闰年  
			if ((YEAR % 4 == 0 && YEAR % 100 != 0) || (YEAR % 400 == 0))  
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));  
			else  
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				
		}
		wv_day.setLabel("日");	
		// Day wheels start at 1, so day 9 is index 8.
		wv_day.setCurrentItem(DAY_OF_MONTH-1);
  
        // 时  
        WheelView wv_hours = (WheelView) view.findViewById(R.id.hour);
        wv_hours.setAdapter(new NumericWheelAdapter(0, 23));  
        wv_hours.setCyclic(true);
        wv_hours.setCurrentItem(HOUR);
        
        // 分  
        WheelView wv_mins = (WheelView) view.findViewById(R.id.mins);    
        wv_mins.setAdapter(new MinuteWheelAdapter());  
        wv_mins.setCyclic(true);
        // The minute wheel counts in five-minute steps, matching the multiply by 5 in btn_sure, so
        // minute 37 becomes index 7 and is written back as 35.
        wv_mins.setCurrentItem(MINUTE/5);
        
  
        // 添加"年"监听  
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
	        public void onChanged(WheelView wheel, int oldValue, int newValue) {  
	            int year_num = newValue + START_YEAR;
	            // 判断大小月及是否闰年,用来确定"日"的数据  
	            if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) { 
	                wv_day.setAdapter(new NumericWheelAdapter(1, 31));  
	            } else if (list_little.contains(String.valueOf(wv_month.getCurrentItem()+ 1))) {
	                wv_day.setAdapter(new NumericWheelAdapter(1, 30));  
	            } else {  
	                if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)  
	                    wv_day.setAdapter(new NumericWheelAdapter(1, 29));  
	                else  
	                    wv_day.setAdapter(new NumericWheelAdapter(1, 28));
	            }   
	        }  
	    };  
  
        // 添加"月"监听  
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {  
	        // Rebuilds the day range when the month changes, taking the year from wv_year's index
	        // plus START_YEAR.
	        public void onChanged(WheelView wheel, int oldValue, int newValue) {  
	            int month_num = newValue + 1;  
	            // 判断大小月及是否闰年,用来确定"日"的数据  
	            if (list_big.contains(String.valueOf(month_num))) {  
	                wv_day.setAdapter(new NumericWheelAdapter(1, 31));  
	            } else if (list_little.contains(String.valueOf(month_num))) {  
	                wv_day.setAdapter(new NumericWheelAdapter(1, 30));  
	            } else {  
	                if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year  
	                        .getCurrentItem() + START_YEAR) % 100 != 0)  
	                        || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)  
	                    wv_day.setAdapter(new NumericWheelAdapter(1, 29));  
	                else  
	                    wv_day.setAdapter(new NumericWheelAdapter(1, 28));  
	            }  
	        }  
	    };  
  
        wv_year.addChangingListener(wheelListener_year);  
        wv_month.addChangingListener(wheelListener_month);  
  
        // 选择器字体的大小  
        int textSize = 20; 
        // TEXT_SIZE is set directly on each wheel, giving all five the same size.
        wv_day.TEXT_SIZE = textSize;  
        wv_hours.TEXT_SIZE = textSize;  
        wv_mins.TEXT_SIZE = textSize;  
        wv_month.TEXT_SIZE = textSize;  
        wv_year.TEXT_SIZE = textSize;
  
        Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);  
        Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);  
        // 确定  
        btn_sure.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View arg0) {  
            	// The "00" pattern pads month, day, hour and minute to two digits, so indexes 0,
            	// 7, 8, 9 and 0 give 2014-08-09 09:00.
            	String parten="00";  
                DecimalFormat decimal=new DecimalFormat(parten);  
                String strText=new StringBuilder()  
		            .append((wv_year.getCurrentItem() + START_YEAR)).append("-")  
		            .append(decimal.format(wv_month.getCurrentItem() + 1)).append("-")  		                
		            .append(decimal.format(wv_day.getCurrentItem() + 1)).append(" ")  
		            .append(decimal.format(wv_hours.getCurrentItem())).append(":")  
		            .append(decimal.format(wv_mins.getCurrentItem()*5)).toString();
                Date dtNow=new Date();  
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");   
                String strNow=sdf.format(dtNow);
                // Both strings are fixed-width and ordered year to minute, so plain string order
                // matches time order; the current minute counts as not past.
                if(strNow.compareTo(strText)>0){
                	Toast.makeText(context, "选择的时间不能是已经过去的时间哦！", Toast.LENGTH_SHORT).show();                                                
                }
                else{
                	// On a valid choice the text goes on the button, where the sign-up OK handler
                	// and the next picker opening read it back.
                	btn_time.setText(strText);
                	dialog.dismiss();  
                }
            }  
        });  
        // 取消  
        btn_cancel.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View arg0) {  
                dialog.dismiss();  
            }  
        });  
        dialog.setContentView(view);  
        
        dialog.show();		
	}
	/**
	 * Sends a like request for the given target on a worker thread and shows the outcome as a
	 * toast on the UI thread; the menu's first button calls it with targetType 1.
	 */
	private void vote(final String method,final int targetId,final int targetType) {
		new Thread(){
				@Override
				public void run(){
					// A new BCInvoke is built per call, and clearParam runs before the parameters
					// are set.
					final BCInvoke bi=new BCInvoke(context);
					bi.clearParam();				
					bi.setParam("method", method);
					bi.setParam("sessionId", myApp.loginResult.sessionId);
					bi.setParam("targetId", targetId);
					bi.setParam("targetType", targetType);				
					final BCResult<ItemString> result=bi.invoke(ItemString.class);
					((Activity)context).runOnUiThread(new Runnable(){
						@Override
						public void run(){
							// A non-zero code shows the server's message; on success the data is
							// replaced by a fixed thank-you text before it is shown.
							if(result.code!=0){
								Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();;
							}
							else{
								result.data="TA很喜欢你的赞";
								Toast.makeText(context, result.data, Toast.LENGTH_SHORT).show();;
							}
						}});
				}}.start();	
	
	}	
	/**
	 * Only logs each share outcome; no UI state changes on success, failure or cancel.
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
