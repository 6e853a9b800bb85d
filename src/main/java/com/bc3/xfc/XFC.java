/*
 * Shows a floating action panel for one activity or feed item, where the user can vote up or down,
 * comment, apply, invite friends, share, and page through avatars of the users who voted. Server
 * calls run on background threads, through InvokeParam or HttpHelper, and post their results as
 * Messages to Handler fields. Those handlers update the shared state (items, ad, voteUserCount,
 * title) on the creating thread and then call initVoteUser, which refills three 12-slot avatar
 * lists and the share content. Construct the object, then call show(). show() restores an unsent
 * comment from SharedPreferences, and onDismiss stores it again. The apply flow opens a second
 * dialog and, when the activity leaves the time open, a wheel-based date-time picker whose text
 * becomes the submitted time.
 */
package com.bc3.xfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.adapter.ViewPagerAdapter;
import com.alex.bc3.GRGJActivity;
import com.alex.bc3.MainActivity;
import com.alex.bc3.MyApp;
import com.alex.bc3.NewActiveDetailActivity;
import com.alex.bc3.R;
import com.alex.bc3.SelectFriendActivity;
import com.alex.entity.ActivityDetail;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.InvokeResultBasic;
import com.alex.entity.InvokeResultSimple;
import com.alex.entity.InvokeResultString;
import com.alex.entity.UserItem;
import com.alex.entity.VoteUserItem;
import com.alex.http.HttpHelper;
import com.alex.v2.activity.VoteUserActivityV2;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnDismissListener so that closing the main panel stores the comment text still in the
 * EditText (see onDismiss).
 */
public class XFC implements OnDismissListener{
	private Context context;
	private View parentView;
	private List<VoteUserItem> items;
	/**
	 * Id of the target item, sent as targetId, c.targetId or id in each server request this class
	 * makes.
	 */
	private int activeId;
	/**
	 * Selects the offset table row in show, the host activity used for inviting, and whether a
	 * successful comment refreshes a NewActiveDetailActivity (value 5).
	 */
	private int type;
	/**
	 * When false, the activity detail is also loaded (getActive) and ctype becomes "1"; when true,
	 * ctype is "0".
	 */
	private boolean bDongTai;
	private String ctype;
	private String title;
	/**
	 * Only compared with 24 in show, to decide whether a third page (the "view all" text) is
	 * added.
	 */
	private int tcount;

	/**
	 * Bounds of the year wheel; wheel index 0 stands for START_YEAR, so index = year - START_YEAR.
	 */
	private static int START_YEAR = 2014, END_YEAR = 2100;
	private Dialog dialog;
	/**
	 * Null until handler_view_activity receives the detail; the apply button does nothing while it
	 * is null.
	 */
	private ActivityDetail ad;
	
	private ViewPagerAdapter vpAdapter;
	private ViewPager vp;
	
	private List<View> views = new ArrayList<View>();
	
	/**
	 * Three pages of exactly 12 avatar slots each, created in show and overwritten slot by slot in
	 * initVoteUser.
	 */
	private List<XFCVoteUserItem> list1;
	private List<XFCVoteUserItem> list2;
	private List<XFCVoteUserItem> list3;
	private VoteUserGridViewAdapter adapter1;
	private VoteUserGridViewAdapter adapter2;
	private VoteUserGridViewAdapter adapter3;
	
	private MyApp			myApp;
	private EditText et_comment;
	
	private SharedPreferences sp;
	/**
	 * Draft comment text, kept under key "str_mem4" in the bc3.ini preferences.
	 */
	private String str_mem4;
	
	private TextView tv_count;
	
	private ImageView iv_right_white;
	
	private RelativeLayout rl_view_sign;
	
	/**
	 * Time and address sent with an apply request; set on the UI thread in the apply OK handler
	 * before the worker thread that reads them is started.
	 */
	private String strTime;
	private String strAddr;
	
	/**
	 * The Handler fields are created during construction with the no-argument Handler constructor,
	 * so an XFC must be built on a thread that has a Looper, normally the UI thread, where all
	 * handler callbacks then run.
	 */
	public XFC(Context _context, View _view, List<VoteUserItem> _items, int _activeId, int _type, boolean _bDongTai, String _title, int _tcount)
	{
		this.context = _context;
		this.parentView = _view;
		this.items = _items;
		this.activeId = _activeId;
		this.title = _title;
		this.tcount = _tcount;
		this.type = _type;
		this.bDongTai = _bDongTai;
		this.ctype = (this.bDongTai) ? "0" : "1";
		this.myApp = (MyApp)context.getApplicationContext();
		
		// Restores any comment left over from the last time a panel was dismissed; show puts it
		// into the EditText.
		sp = context.getSharedPreferences("bc3.ini", Activity.MODE_PRIVATE);
		str_mem4 = sp.getString("str_mem4", "");
		
		// mSocialShare and mImageContent are declared further down, but field initializers run
		// before the constructor body, so mImageContent is already non-null here.
		mSocialShare = Frontia.getSocialShare();
		mSocialShare.setContext(context);
		
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.SINAWEIBO.toString(), "YOUR_SINA_WEIBO_APP_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), this.myApp.WX_APP_ID_SIGN);
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "YOUR_QQ_APP_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QZONE.toString(), "YOUR_QQ_APP_ID"); 
		mSocialShare.setClientName(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "香蕉活动");
		
		mImageContent.setWXMediaObjectType(5);
		mImageContent.setQQRequestType(1);
	}
	/**
	 * Share callbacks only write to the log; the user gets no toast for success, failure or
	 * cancel.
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
	
	private FrontiaSocialShare  mSocialShare ;
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent(); 
	/**
	 * Builds and shows the panel. Each call creates fresh lists, adapters and pages, wires every
	 * button, and starts the first load of voters (and of the activity detail when bDongTai is
	 * false).
	 */
	public void show()
	{
		// Screen position of the anchor view; only its y coordinate is used, to place the panel
		// relative to it.
		int[] xy = new int[2];
		parentView.getLocationOnScreen(xy);		

		DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
 
        Display mDilay = ((Activity) context).getWindowManager().getDefaultDisplay();
		// Width in pixels picks the row of the offset table below.
		int W = mDilay.getWidth();
		
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window win = dlg.getWindow();
		win.setContentView(R.layout.xfc);
		
		
		
		et_comment = (EditText) win.findViewById(R.id.et_comment);
		et_comment.setText(str_mem4);
		// Saves the draft comment whenever this dialog goes away, including when it is dismissed
		// by the apply, invite and share buttons.
		dlg.setOnDismissListener(this);
		
		LayoutParams lp = win.getAttributes();
		// Leaves the screen behind the panel undimmed.
		lp.dimAmount = 0.0f;
		
		
		int distX = 0;
		int distY = 0;
		// Offsets are fixed table values keyed by type, screen width and, at width 720, density.
		// An unmatched width, density or type leaves both at 0. Example: type 1, W 1080, anchor
		// top at y 1800 gives lp.x 40 and lp.y 1800 - 776 = 1024.
		switch (type) {
		case 1:			
			if (W == 480) {
				distX = -15;
				distY = 333;
			} else if (W == 720) {
				if (dm.density == 2) {
					distX = 25;
					distY = 515;
				}else if (dm.density == 1.5) {
					distX = 107;
					distY = 546;
				}
				
			} else if (W == 1080) {
				distX = 40;
				distY = 776;
			}else if (W == 1200) {
				distX = 265;
				distY = 788;
			}
			break;
		case 2:
		case 3:
		case 4:			
			if (W == 480) {
				distX = -2;
				distY = 333;
			} else if (W == 720) {
				if (dm.density == 2) {
					distX = 40;
					distY = 515;
				}else if (dm.density == 1.5) {
					distX = 120;
					distY = 546;
				}
				
			} else if (W == 1080) {
				distX = 60;
				distY = 775;
			}else if (W == 1200) {
				distX = 282;
				distY = 788;
			}
			break;
		case 5:
			if (W == 480) {
				distX = -23;
				distY = 333;
			} else if (W == 720) {
				if (dm.density == 2) {
					distX = 12;
					distY = 515;
				}else if (dm.density == 1.5) {
					distX = 96;
					distY = 546;
				}
				
			} else if (W == 1080) {
				distX = 19;
				distY = 775;
			}else if (W == 1200) {
				distX = 252;
				distY = 788;
			}
			break;
		default:
			break;
		}
		

		
		lp.x = distX;
		lp.y = xy[1]-distY; 
		
		win.setAttributes(lp); 
		// AlertDialog windows can carry this flag, which keeps the soft keyboard away from the
		// comment EditText; clearing it lets the user type.
		win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); 
		
		vp = (ViewPager)win.findViewById(R.id.viewpager);
		
		LayoutInflater li = LayoutInflater.from(context);

		int i;
		// Filled with 12 placeholders per list because initVoteUser uses set(i) and get(i) for i
		// from 0 to 11, which would go out of bounds on empty lists.
		list1 = new ArrayList<XFCVoteUserItem>();
		for (i=0; i<12; i++)
		{
			list1.add(new XFCVoteUserItem());
		}
		
		list2 = new ArrayList<XFCVoteUserItem>();
		for (i=0; i<12; i++)
		{
			list2.add(new XFCVoteUserItem());
		}
		
		list3 = new ArrayList<XFCVoteUserItem>();
		for (i=0; i<12; i++)
		{
			list3.add(new XFCVoteUserItem());
		}
		adapter1 = new VoteUserGridViewAdapter(context, list1);
		adapter2 = new VoteUserGridViewAdapter(context, list2);
		adapter3 = new VoteUserGridViewAdapter(context, list3);
		GridView gv1 = (GridView) li.inflate(R.layout.grid_xfc_photo, null);
		GridView gv2 = (GridView) li.inflate(R.layout.grid_xfc_photo, null);
		GridView gv3 = (GridView) li.inflate(R.layout.grid_xfc_photo, null);
		
		// Optional third page: a text link that opens the full voter list instead of a grid.
		TextView tv3 = (TextView) li.inflate(R.layout.xfc_page3_text, null);
		if(myApp.face != null)
			tv3.setTypeface(myApp.face);
		tv3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,VoteUserActivityV2.class);
				intent.putExtra("targetId", activeId);
				intent.putExtra("targetType", (bDongTai) ? 0 : 1);
				((Activity)context).startActivity(intent);				
			}});
		
		
		gv1.setAdapter(adapter1);
		gv2.setAdapter(adapter2);		
		gv3.setAdapter(adapter3);
		
		
		
		// Cleared so that a repeated show() does not pile up old pages. Page count: tcount 30
		// gives gv1, gv2 and tv3; tcount 24 gives only the two grids.
		views.clear();
		views.add(gv1);
		views.add(gv2);
		
		if (tcount > 24)
			views.add(tv3);
		
		tv_count = (TextView)win.findViewById(R.id.tv_count);
		rl_view_sign = (RelativeLayout)win.findViewById(R.id.rl_view_sign);
		iv_right_white = (ImageView)win.findViewById(R.id.iv_right_white);
		
		if(myApp.face != null)
			tv_count.setTypeface(myApp.face);
		
		// initVoteUser, reached from the result handler, uses tv_count, rl_view_sign,
		// iv_right_white and the adapters, so they are set up before this first load starts.
		refreshVoteUserList();
		
		
		vpAdapter = new ViewPagerAdapter(views);
		vp.setAdapter(vpAdapter);
		
		
		if(myApp.face != null)
			et_comment.setTypeface(myApp.face);
		
		if(myApp.face != null)
			((Button)win.findViewById(R.id.btn_send)).setTypeface(myApp.face);
		
		((Button)win.findViewById(R.id.btn_send)).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Read on the UI thread and captured as final so that the background thread can
				// send it.
				final String strComment = et_comment.getText().toString();
				if (strComment.length() == 0)
				{
					Toast.makeText(context, "评论不能为空", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Posts the comment and then reloads the voter list in the same thread, one
					// after the other, sending one message to each of two handlers.
					Thread thread = new Thread(){
						@Override
						public void run() {
							// post comment
							Message msg = new Message();
							
							String[] name = { "method", "sessionId", "c.type", "c.targetId", "c.authorId", "c.content" };
							String[] value = { "post_comment", myApp.loginResult.sessionId, ctype
									, String.format("%d", activeId)
									, String.format("%d", myApp.loginResult.id)
									, strComment };
							
							InvokeResult<InvokeResultSimple> result = new InvokeParam<InvokeResultSimple>(name, value, context).Invoke(InvokeResultSimple.class.getName());
							// Code 0 means success and the toast shows the fixed success text; any
							// other code shows the server's message.
							msg.what = result.code;
							if (msg.what != 0) {
								msg.obj = result.message;							
							} else {
								msg.obj = "评论成功";
							}
							handler_post_comment.sendMessage(msg);
							
							// get vote users
							msg = new Message();
							
							String[] _name = { "method", "sessionId", "maxResults", "targetId", "targetType" };
							// Same request as refreshVoteUserList: at most 16 results, targetType
							// "0" or "1" from bDongTai.
							String[] _value = { "list_vote_user", myApp.loginResult.sessionId, "16", Integer.toString(activeId), (bDongTai) ? "0" : "1" };

							InvokeResult<UserItem> _result = new InvokeParam<UserItem>(_name, _value, context).Invoke(UserItem.class.getName());
							msg.what = _result.code;
							if (msg.what != 0) {
								msg.obj = _result.message;							
							} else {
								msg.obj = _result;
							}
							handler_list_vote_user.sendMessage(msg);
						}};
					thread.start();	
				}
			}});
		
		
		((ImageButton)win.findViewById(R.id.btn_up)).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Both vote buttons send ctype as the target type; vote itself shows the result
				// and then reloads the voter list.
				vote("vote_up_activity", activeId, ctype);				
			}});
		
		((ImageButton)win.findViewById(R.id.btn_down)).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				vote("vote_down_activity", activeId, ctype);	
				
			}});
		
		if (bDongTai)
		{
			((ImageButton)win.findViewById(R.id.btn_baoming)).setClickable(true);
			((ImageButton)win.findViewById(R.id.btn_baoming)).setFocusable(true);
			
			((ImageButton)win.findViewById(R.id.btn_yaoqing)).setClickable(true);
			((ImageButton)win.findViewById(R.id.btn_yaoqing)).setFocusable(true);		
		}
		else
		{
			((ImageButton)win.findViewById(R.id.btn_baoming)).setClickable(false);
			((ImageButton)win.findViewById(R.id.btn_baoming)).setFocusable(false);
			
			((ImageButton)win.findViewById(R.id.btn_yaoqing)).setClickable(false);
			((ImageButton)win.findViewById(R.id.btn_yaoqing)).setFocusable(false);		
		}
		
		((ImageButton)win.findViewById(R.id.btn_baoming)).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
				// Works only after getActive has filled ad, which happens only when bDongTai is
				// false. Checks run in order: status 1, status 2, then apply status 0 or 1. Each
				// of them shows a toast and stops before any dialog opens.
				if (ad != null) {
					if (ad.status == 1) {
						Toast.makeText(context,"活动报名已经结束。", Toast.LENGTH_SHORT).show();
						return;
					}

					if (ad.status == 2) {
						Toast.makeText(context,"活动已经取消。", Toast.LENGTH_SHORT).show();
						return;
					}

					if (ad.activityApplyStatus == 0 || ad.activityApplyStatus == 1) {
						Toast.makeText(context,"您已经报名该活动。", Toast.LENGTH_SHORT).show();
						return;
					}

					// The main panel closes first, which also saves the draft comment through
					// onDismiss.
					dlg.dismiss();

					final AlertDialog dlg_baoming = new AlertDialog.Builder(context).create();
					dlg_baoming.setCanceledOnTouchOutside(true);
					dlg_baoming.show();
					final Window win_baoming = dlg_baoming.getWindow();
                    win_baoming.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
					// Four layouts, chosen by the two visibility flags. A hidden field is supplied
					// by the user: the time through showDateTimePicker on btn_time, the address
					// through et_address.
					if (ad.timeVisibility == false && ad.addressVisibility == false) {
						win_baoming.setContentView(R.layout.dialog_addr_time_no_time_no_addr);
						if(myApp.face != null)
						{
							((TextView)win_baoming.findViewById(R.id.tv_title)).setTypeface(myApp.face);
							((TextView)win_baoming.findViewById(R.id.tv_msg)).setTypeface(myApp.face);
							((TextView)win_baoming.findViewById(R.id.btn_time)).setTypeface(myApp.face);
							((TextView)win_baoming.findViewById(R.id.et_address)).setTypeface(myApp.face);
							((TextView)win_baoming.findViewById(R.id.btn_ok)).setTypeface(myApp.face);
						}

						final Button btn_time = (Button) win_baoming.findViewById(R.id.btn_time);
						btn_time.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								XFC.this.showDateTimePicker(btn_time);
							}
						});
					} else if (ad.timeVisibility == false && ad.addressVisibility == true) {
						win_baoming.setContentView(R.layout.dialog_addr_time_no_time);
						if(myApp.face != null)
						{
							((TextView)win_baoming.findViewById(R.id.tv_title)).setTypeface(myApp.face);
							((TextView)win_baoming.findViewById(R.id.tv_msg)).setTypeface(myApp.face);
							((TextView)win_baoming.findViewById(R.id.btn_time)).setTypeface(myApp.face);
							((TextView)win_baoming.findViewById(R.id.tv_address)).setTypeface(myApp.face);
							((TextView)win_baoming.findViewById(R.id.btn_ok)).setTypeface(myApp.face);
						}

						final Button btn_time = (Button) win_baoming.findViewById(R.id.btn_time);
						btn_time.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								XFC.this.showDateTimePicker(btn_time);
							}
						});
						((TextView) win_baoming.findViewById(R.id.tv_address)).setText(ad.address);
					} else if (ad.timeVisibility == true && ad.addressVisibility == false){
						win_baoming.setContentView(R.layout.dialog_addr_time_no_addr);
						if(myApp.face != null)
						{
							((TextView)win_baoming.findViewById(R.id.tv_title)).setTypeface(myApp.face);
							((TextView)win_baoming.findViewById(R.id.tv_msg)).setTypeface(myApp.face);
							((TextView)win_baoming.findViewById(R.id.tv_time)).setTypeface(myApp.face);
							((TextView)win_baoming.findViewById(R.id.et_address)).setTypeface(myApp.face);
							((TextView)win_baoming.findViewById(R.id.btn_ok)).setTypeface(myApp.face);
						}

						// This local strTime shadows the field and is only for display. Example:
						// "2014-05-01 18:30:00" is shown as "5月1日 18:30"; if parsing fails, the
						// raw ad.time string is shown instead.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat sdf2 = new SimpleDateFormat("M月d日 HH:mm");
						String strTime = ad.time;
						try {
							Date dt = sdf.parse(ad.time);
							strTime = sdf2.format(dt);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						((TextView) win_baoming.findViewById(R.id.tv_time)).setText(strTime);
					} else if (ad.timeVisibility == true && ad.addressVisibility == true){
						win_baoming.setContentView(R.layout.dialog_addr_time_yes);

						if(myApp.face != null)
						{
							((TextView)win_baoming.findViewById(R.id.tv_title)).setTypeface(myApp.face);
							((TextView)win_baoming.findViewById(R.id.tv_time)).setTypeface(myApp.face);
							((TextView)win_baoming.findViewById(R.id.tv_address)).setTypeface(myApp.face);
							((TextView)win_baoming.findViewById(R.id.btn_ok)).setTypeface(myApp.face);
						}

						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat sdf2 = new SimpleDateFormat("M月d日 HH:mm");
						String strTime = ad.time;
						try {
							Date dt = sdf.parse(ad.time);
							strTime = sdf2.format(dt);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						((TextView) win_baoming.findViewById(R.id.tv_time)).setText(strTime);			
						((TextView) win_baoming.findViewById(R.id.tv_address)).setText(ad.address);	
					}

					((ImageButton) win_baoming.findViewById(R.id.btn_close)).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dlg_baoming.dismiss();										
						}});


					((Button) win_baoming.findViewById(R.id.btn_ok)).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Starts from the activity's own values, then replaces each hidden one
							// with the user's input: the btn_time text (in "yyyy-MM-dd HH:mm" once
							// picked) or the typed address.
							strTime = ad.time;
							strAddr = ad.address;

							if (ad.timeVisibility == false)
							{
								strTime = ((Button) win_baoming.findViewById(R.id.btn_time)).getText().toString();	
							}


							if (ad.addressVisibility == false)
							{
								strAddr = ((EditText) win_baoming.findViewById(R.id.et_address)).getText().toString();	
							}

							// The apply request runs in the background, and its toast comes later
							// through handler_apply_activity.
							Thread thread = new Thread() {
								@Override
								public void run() {
									// apply for the activity
									Message msg = new Message();

									String[] name = { "method", "sessionId", "apply.activity.id", "apply.time", "apply.address"};
									String[] value = { "apply_activity", myApp.loginResult.sessionId, String.format("%d", ad.id), strTime, strAddr };

									InvokeResult<InvokeResultString> result = new InvokeParam<InvokeResultString>(name, value, context).Invoke(InvokeResultString.class.getName());
									msg.what = result.code;
									if (msg.what != 0) {
										msg.obj = result.message;							
									} else {
										msg.obj = "报名成功，香蕉人气+1";
									}
									handler_apply_activity.sendMessage(msg);							
								}};
							thread.start();		

							// Closes the apply dialog right away, without waiting for the server
							// reply.
							dlg_baoming.dismiss();
						}});
				}
			}});
		
		((ImageButton)win.findViewById(R.id.btn_yaoqing)).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The invite host depends on type. Below 4 it is MainActivity (for either
				// myApp.Version); 4 is GRGJActivity; 5 is
				// NewActiveDetailActivity. Each cast throws if context is another class. Every
				// branch starts SelectFriendActivity with request code 5.
				if (type < 4)
				{
					if(myApp.Version == 1)
					{
						((MainActivity) context).currentActivityId = activeId;
						((MainActivity) context).startActivityForResult(new Intent(context, SelectFriendActivity.class), 5);						
					}
					else
					{
						if (context instanceof MainActivity == false)
							return;
						
						((MainActivity) context).currentActivityId = activeId;
						((MainActivity) context).startActivityForResult(new Intent(context, SelectFriendActivity.class), 5);
						
					}
				}
				if (type == 4) {
					((GRGJActivity) context).currentActivityId = activeId;
					((GRGJActivity) context).startActivityForResult(new Intent(context, SelectFriendActivity.class), 5);
				}
				
				if (type == 5) {
					((NewActiveDetailActivity) context).startActivityForResult(new Intent(context, SelectFriendActivity.class), 5);
				}
				
				// Reached after whichever branch ran; only the non-MainActivity early return skips
				// it.
				dlg.dismiss();
			}});
		
		
		((ImageButton)win.findViewById(R.id.btn_share)).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Closes the panel, then opens the share panel over the activity's decor view with
				// mImageContent, whose title, text, link and image are set only in initVoteUser.
				dlg.dismiss();
				mSocialShare.show(((Activity)context).getWindow().getDecorView(), mImageContent, FrontiaSocialShare.FrontiaTheme.LIGHT, new ShareListener());
			}});
		
	}
	
	/**
	 * Starts the voter list request and, when bDongTai is false, the detail request as well. Each
	 * reply calls initVoteUser on its own, in whatever order they arrive.
	 */
	private void refreshVoteUserList()
	{
		Thread thread = new Thread() {
			@Override
			public void run() {
				// get vote users
				Message msg = new Message();

				String[] name = { "method", "sessionId", "maxResults", "targetId", "targetType" };
				String[] value = { "list_vote_user", myApp.loginResult.sessionId, "16", Integer.toString(activeId), (bDongTai) ? "0" : "1" };

				InvokeResult<UserItem> result = new InvokeParam<UserItem>(name, value, context).Invoke(UserItem.class.getName());
				msg.what = result.code;
				if (msg.what != 0) {
					msg.obj = result.message;							
				} else {
					msg.obj = result;
				}
				handler_list_vote_user.sendMessage(msg);
			}
		};
		thread.start();

		if (!bDongTai) {
			getActive();
		}
	}
	/**
	 * Loads the single activity detail through InvokeBasic; the result goes to
	 * handler_view_activity.
	 */
	private void getActive() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// get activity detail
				Message msg = new Message();

				String[] name = { "method", "sessionId", "id" };
				String[] value = { "view_activity", myApp.loginResult.sessionId, String.format("%d", activeId) };
				Log.e("AD", "view_activity id:" + activeId);
				
				InvokeResultBasic<ActivityDetail> result = new InvokeParam<ActivityDetail>(name, value, context).InvokeBasic(ActivityDetail.class.getName());
				msg.what = result.code;
				if (msg.what != 0) {
					msg.obj = result.message;							
				} else {
					msg.obj = result;
				}
				handler_view_activity.sendMessage(msg);
			}
		};
		thread.start();
	}
	
	/**
	 * Both branches show msg.obj: the fixed success text on code 0, otherwise the server message.
	 */
	private Handler handler_apply_activity = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
			}
			break;
			default:
			{
				Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
			}
			break;
			}

		}
	};
	
	/**
	 * On success, stores the detail and makes items point at ad.voteUsers.items, so later voter
	 * list replies clear and refill that list in place. It also takes the title for sharing. On
	 * failure it only shows a toast.
	 */
	private Handler handler_view_activity = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				InvokeResultBasic<ActivityDetail> result = (InvokeResultBasic<ActivityDetail>) msg.obj;
				ad = result.item;
				items = ad.voteUsers.items;
				title = ad.title;
				initVoteUser();
			}
			break;
			default:
				Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};
	
	/**
	 * On success, clears both the EditText and the stored draft, so the next onDismiss does not
	 * bring the sent text back; for type 5 it also asks the host activity to reload.
	 */
	private Handler handler_post_comment = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				et_comment.setText("");
				sp.edit().putString("str_mem4", "").commit();
				
				if (type == 5)
				{
					((NewActiveDetailActivity) context).refreshActive();
				}
				
				Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
			}
			break;
			default:
				Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};
	
	/**
	 * Shows the vote message whatever the code is, because vote always sends code and message
	 * together.
	 */
	private Handler handler_vote = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Total number of voters reported by the server; shown in tv_count, and it can be larger than
	 * the number of avatars placed.
	 */
	private int voteUserCount = 0;
	/**
	 * On code 0, rebuilds items from the returned users and redraws; a non-zero code is ignored
	 * with no toast.
	 */
	private Handler handler_list_vote_user = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				@SuppressWarnings("unchecked")
				InvokeResult<UserItem> result = (InvokeResult<UserItem>) msg.obj;
				voteUserCount = result.totalCount;
				// items is the list passed to the constructor, or ad's list after
				// handler_view_activity, and is cleared and refilled in place, so whoever shares
				// that list sees the change.
				items.clear();
				for (int i=0; i<result.items.size(); i++)
				{
					UserItem item = (UserItem) result.items.get(i);
					VoteUserItem vui = new VoteUserItem();
					vui.ava120 = item.ava120;
					vui.ava80 = item.ava80;
					vui.ava40 = item.ava40;
					vui.genre = item.genre;
					vui.id = item.id;

					items.add(vui);
				}

				initVoteUser();
			}
			break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Spreads the first items over the three 12-slot pages, copying only id and ava80, and shows
	 * iv_right_white when there are more than 12. Example: 15 items put items 0-11 in list1 and
	 * items 12-14 in list2 slots 0-2, leaving slots 3-11 empty; 40 items place only the first 36.
	 */
	private void initVoteUser()
	{
		int i; 
		int pc = items.size();
		
		for (i=0; i<12; i++)
		{
			// Fresh placeholders first, so that slots filled by a longer earlier list do not
			// linger after a shorter one.
			list1.set(i, new XFCVoteUserItem());
			list2.set(i, new XFCVoteUserItem());
			list3.set(i, new XFCVoteUserItem());
		}
		
		if (pc <= 12)
		{
			iv_right_white.setVisibility(View.GONE);
			for (i=0; i<pc; i++)
			{
				VoteUserItem vui = (VoteUserItem) items.get(i);
				
				list1.get((int) i).id = vui.id;
				list1.get((int) i).ava80 = vui.ava80;
				
				
			}
		}
		else if (pc <= 24)
		{
			iv_right_white.setVisibility(View.VISIBLE);
			for (i=0; i<12; i++)
			{
				VoteUserItem vui = (VoteUserItem) items.get(i);
				
				list1.get((int) i).id = vui.id;
				list1.get((int) i).ava80 = vui.ava80;
			}
			
			for (i=12; i<pc; i++)
			{
				VoteUserItem vui = (VoteUserItem) items.get(i);
				
				list2.get((int) (i-12)).id = vui.id;
				list2.get((int) (i-12)).ava80 = vui.ava80;
			}
		}
		else if (pc <= 36)
		{
			iv_right_white.setVisibility(View.VISIBLE);
			for (i=0; i<12; i++)
			{
				VoteUserItem vui = (VoteUserItem) items.get(i);
				
				list1.get((int) i).id = vui.id;
				list1.get((int) i).ava80 = vui.ava80;
			}
			
			for (i=12; i<24; i++)
			{
				VoteUserItem vui = (VoteUserItem) items.get(i);
				
				list2.get((int) (i-12)).id = vui.id;
				list2.get((int) (i-12)).ava80 = vui.ava80;
			}
			
			for (i=24; i<pc; i++)
			{
				VoteUserItem vui = (VoteUserItem) items.get(i);
				
				list3.get((int) (i-24)).id = vui.id;
				list3.get((int) (i-24)).ava80 = vui.ava80;
			}
		} 
		else
		{
			iv_right_white.setVisibility(View.VISIBLE);
			for (i=0; i<12; i++)
			{
				VoteUserItem vui = (VoteUserItem) items.get(i);
				
				list1.get((int) i).id = vui.id;
				list1.get((int) i).ava80 = vui.ava80;
			}
			
			for (i=12; i<24; i++)
			{
				VoteUserItem vui = (VoteUserItem) items.get(i);
				
				list2.get((int) (i-12)).id = vui.id;
				list2.get((int) (i-12)).ava80 = vui.ava80;
			}
			
			for (i=24; i<36; i++)
			{
				VoteUserItem vui = (VoteUserItem) items.get(i);
				
				list3.get((int) (i-24)).id = vui.id;
				list3.get((int) (i-24)).ava80 = vui.ava80;
			}
		}
		
		// The grids only redraw after these calls, because the slots were changed in place.
		adapter1.notifyDataSetChanged();
		adapter2.notifyDataSetChanged();
		adapter3.notifyDataSetChanged();
		
		tv_count.setText("查看" + voteUserCount + "人表态");
		
		// The click listener is set again on every refresh; each one opens the full voter list for
		// the same target.
		rl_view_sign.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,VoteUserActivityV2.class);
				intent.putExtra("targetId", activeId);
				intent.putExtra("targetType", (bDongTai) ? 0 : 1);
				((Activity)context).startActivity(intent);
			}});
		
		// Share content: the title, an invitation text with the user's nickname and ucode, a share
		// link carrying activeId, and the user's avatar as the image. myApp.bDebug chooses between
		// the debug and release URL prefixes.
		if (myApp.bDebug)
		{
			mImageContent.setTitle(title);
			mImageContent.setContent(myApp.loginResult.nickname + "(香蕉ID " + myApp.loginResult.ucode + ")邀请你参加活动");
			mImageContent.setLinkUrl(myApp.URL_PRE_DEBUG + "link/share.do?id="+ activeId);
			mImageContent.setImageUri(Uri.parse(myApp.URL_PRE_DEBUG_IMG + myApp.loginResult.ava80));
		}
		else
		{
			mImageContent.setTitle(title);
			mImageContent.setContent(myApp.loginResult.nickname + "(香蕉ID " + myApp.loginResult.ucode + ")邀请你参加活动");
			mImageContent.setLinkUrl(myApp.URL_PRE_RELEASE + "link/share.do?id="+ activeId);
			mImageContent.setImageUri(Uri.parse(myApp.URL_PRE_RELEASE_IMG + myApp.loginResult.ava80));
		}
	}

	/**
	 * Votes by calling HttpHelper directly and reading code and message from the JSON itself, then
	 * reloads the voter list. A missing "code" counts as 0 and a missing "message" as empty. On
	 * any exception the code stays 0 and the message becomes the exception's localized message.
	 */
	private void vote(final String method, final int targetId, final String targetType)
	{
		Thread thread = new Thread()
		{
			@Override
			public void run() {				
				Message msg = new Message();
				
				String[] name = { "method", "sessionId", "targetId", "targetType" };
				String[] value = { method, myApp.loginResult.sessionId, String.format("%d", targetId), targetType };
                int code=0;
                String message="";
                
                try
        		{
        			// HttpHelper reads the app from this static field, so it is set before Post.
        			HttpHelper.myApp = myApp;
        			String strRet = HttpHelper.Post(name, value, context);
        			Log.e("VOTE", "strRet=" + strRet);
        			JSONObject jo = new JSONObject(strRet);
        			if (jo.has("code"))
        			{
        				code = jo.getInt("code");
        			}
        			else
        			{
        				code = 0;
        			}
        			
        			if (jo.has("message"))
        			{
        				message = jo.getString("message");
        			}
        			else
        			{
        				message = "";
        			}
        		}
        		catch(Exception e)
        		{
        			e.printStackTrace();
    
        			Log.e("VOTE", "Exception=" + e.getLocalizedMessage());
        			message = e.getLocalizedMessage();
        		}
				
				// The vote result is sent before the reload starts, so its toast appears before
				// the grid refresh.
				msg.what = code;
				msg.obj = message;
				handler_vote.sendMessage(msg);
				// get vote users
				msg = new Message();
				String[] _name = { "method", "sessionId", "maxResults", "targetId", "targetType" };
				String[] _value = { "list_vote_user", myApp.loginResult.sessionId, "16", Integer.toString(activeId), (bDongTai) ? "0" : "1" };

				InvokeResult<UserItem> result = new InvokeParam<UserItem>(_name, _value, context).Invoke(UserItem.class.getName());
				msg.what = result.code;
				if (msg.what != 0) {
					msg.obj = result.message;							
				} else {
					msg.obj = result;
				}
				handler_list_vote_user.sendMessage(msg);
			}
		};
		thread.start();
	}
	
	/**
	 * Saves whatever is in the comment box as the draft that the next show() restores; after a
	 * successful post this is empty.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		sp.edit().putString("str_mem4", et_comment.getText().toString()).commit();
	}
	/**
	 * Opens the date-time wheels and writes the confirmed value into btn_time. Non-empty button
	 * text is parsed as "yyyy-MM-dd HH:mm": "2014-03-05 09:30" splits on "-" into "2014", "03" and
	 * "05 09:30", giving MONTH 2 (zero-based), DAY 5, HOUR 9 and MINUTE 30. Empty text falls back
	 * to the current time.
	 */
	private void showDateTimePicker(final TextView btn_time) { 
		int YEAR = 0, MONTH = 0, DAY_OF_MONTH = 0, HOUR = 0, MINUTE = 0;
		if (btn_time.getText() != null && btn_time.getText().length() > 0) {
		 
			String[] data = btn_time.getText().toString().split("-");
			if (data != null && data.length > 0) {
				YEAR = Integer.parseInt(data[0]);
				MONTH = Integer.parseInt(data[1]) - 1;
				String[] mString = data[2].split(" ");
				DAY_OF_MONTH = Integer.parseInt(mString[0]);
				String[] dataString = mString[1].split(":");
				HOUR = Integer.parseInt(dataString[0]);
				MINUTE = Integer.parseInt(dataString[1]);
			}
		
		} else {
			// Calendar months are zero-based, which matches the month wheel index directly.
			Calendar calendar = Calendar.getInstance();
			YEAR = calendar.get(Calendar.YEAR);
			MONTH = calendar.get(Calendar.MONTH);
			DAY_OF_MONTH = calendar.get(Calendar.DAY_OF_MONTH);
			HOUR = calendar.get(Calendar.HOUR_OF_DAY);
			MINUTE = calendar.get(Calendar.MINUTE);
		}

		// 添加大小月月份并将其转换为list,方便之后的判断
		String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		String[] months_little = { "4", "6", "9", "11" };

		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		// 弹出日期时间选择框

		dialog = new Dialog(context);
		dialog.setTitle("请选择日期与时间");
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.time_layout, null);

		// 年
		final WheelView wv_year = (WheelView) view.findViewById(R.id.year);
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(START_YEAR, END_YEAR);
		wv_year.setAdapter(numericWheelAdapter1);// 设置"年"的显示数据
		wv_year.setCyclic(true);// 可循环滚动
		wv_year.setLabel("年");// 添加文字
		// Example: year 2015 becomes wheel index 1.
		wv_year.setCurrentItem(YEAR - START_YEAR);// 初始化时显示的数据

		// 月
		final WheelView wv_month = (WheelView) view.findViewById(R.id.month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1, 12);
		wv_month.setAdapter(numericWheelAdapter2);
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// Index 0-11 stands for months 1-12, which is why the month is compared as MONTH + 1
		// below.
		wv_month.setCurrentItem(MONTH);

		// 日
		final WheelView wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);
		// 判断大小月及是否闰年,用来确定"日"的数据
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
		// Day wheel starts at 1, so day 5 is index 4.
		wv_day.setCurrentItem(DAY_OF_MONTH - 1);

		// 时
		final WheelView wv_hours = (WheelView) view.findViewById(R.id.hour);
		NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(0, 23);
		wv_hours.setAdapter(numericWheelAdapter3);
		wv_hours.setCyclic(true);
		wv_hours.setCurrentItem(HOUR);

		// 分
		final WheelView wv_mins = (WheelView) view.findViewById(R.id.mins);
		MinuteWheelAdapter minuteWheelAdapter = new MinuteWheelAdapter();
		wv_mins.setAdapter(minuteWheelAdapter);
		wv_mins.setCyclic(true);
		// The wheel works in steps of five minutes: 37 minutes gives index 7, and confirming turns
		// 7 back into 35.
		wv_mins.setCurrentItem(MINUTE / 5);

		// 添加"年"监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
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
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0) || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);

		// Font size is set through the public TEXT_SIZE field of each wheel, before the dialog is
		// shown.
		int textSize = 20;
		wv_day.TEXT_SIZE = textSize;
		wv_hours.TEXT_SIZE = textSize;
		wv_mins.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;

		Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);
		// 确定
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String parten = "00"; // 来确保月、日、时、分总是两位,例如01月03日 00:02
				DecimalFormat decimal = new DecimalFormat(parten);
				// Builds a zero-padded string, for example 2014 with month index 2, day index 4,
				// hour 9 and minute index 6 gives "2014-03-05 09:30".
				String strText = (wv_year.getCurrentItem() + START_YEAR) + "-" + decimal.format((wv_month.getCurrentItem() + 1)) + "-" + decimal.format((wv_day.getCurrentItem() + 1)) + " " + decimal.format(wv_hours.getCurrentItem()) + ":" + decimal.format((wv_mins.getCurrentItem() * 5));
				
				Date dtNow = new Date();

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
				String strNow = sdf.format(dtNow);
				
				// Both strings use the same zero-padded layout, so string order equals time order.
				// A time in an earlier minute is rejected and the picker stays open; the current
				// minute is accepted. Example: now "2014-03-05 10:00" against "2014-03-05 09:30"
				// is rejected.
				if (strNow.compareTo(strText) > 0)
				{
					Toast.makeText(context, "选择的时间不能是已经过去的时间哦！", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The apply OK handler later reads this text as the submitted time.
				btn_time.setText(strText);
				dialog.dismiss();
			}
		});

		// 取消
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		dialog.show();
	}
}
