/*
 * Shows another user's profile page. initData reads the "userid" extra and sends a "user_home"
 * request on a worker thread. The reply comes back on the main thread through handler_user_home,
 * which stores it in taInfo and fills the views through initViewData. Clicks go through onClick.
 * The like, friend-apply and invite actions each send their own request on a new thread and report
 * back by toast, by dialog or through handler_invite_activity. When userid is the logged-in user's
 * own id, the three action buttons are hidden.
 */
package com.alex.bc3;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.api.TimeHelper;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.InvokeResultBasic;
import com.alex.entity.InvokeResultSimple;
import com.alex.entity.TaInfoItem;
import com.alex.v2.entity.BCInvoke;
import com.alex.v2.entity.BCResult;
import com.alex.v2.entity.ItemString;
import com.alex.view.RemoteImageView;

/**
 * The lint check is silenced for the anonymous Handler subclasses below, which hold an implicit
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class GRZLOldActivity extends BaseActivity implements OnClickListener {

	private TextView tv_title, tv_id, mw1, tv_desc;
	private RemoteImageView iv_photo;
	private Button btn_sixin, btn_jiahaoyou, btn_yaoqing;
	private ImageButton btn_zan;
	private ImageView iv_huangguan;

	private MyApp myApp;
	private CustomProgressDialog cpd;

	/**
	 * Request code that onBtnYaoqing passes to startActivityForResult and that onActivityResult
	 * matches to recognise the picker's answer.
	 */
	private static final int INTENT_SELECTACTIVE = 2;
	
	/**
	 * Id of the profile owner as a string, from the "userid" intent extra. It is sent as userId
	 * for the profile request and as toId for likes, and passed on to GRGJActivity.
	 */
	private String userid;
	
	private TaInfoItem taInfo;
	
	/**
	 * Created as a field with the no-argument constructor, so it is bound to the main thread's
	 * looper and may touch views. msg.what is the server code: 0 carries the whole
	 * InvokeResultBasic, any other code carries only the message string, which is toasted.
	 */
	private Handler handler_user_home = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the switch so the spinner closes on both success and failure.
			cpd.dismiss();
			switch (msg.what) {
			default:
				Toast.makeText(GRZLOldActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			break;
			case 0:// done
				 @SuppressWarnings("unchecked")
				InvokeResultBasic<TaInfoItem> result = (InvokeResultBasic<TaInfoItem>) msg.obj;
				 // This is the only place taInfo is assigned. The buttons that read taInfo.user
				 // do nothing until this reply has arrived.
				 taInfo = result.item;
				 initViewData();
				break;
			}
		}
	};
	
	/**
	 * The worker in onActivityResult puts result.message into obj for every code, so both branches
	 * cast obj to String and toast it.
	 */
	private Handler handler_invite_activity = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				Toast.makeText(GRZLOldActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			break;
			case 0:// done
				Toast.makeText(GRZLOldActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grzl);
		
		// initView must follow setContentView because every findViewById there reads the inflated
		// activity_grzl layout.
		initView();
	}

	private void initView() {
		myApp = (MyApp) getApplication();
		cpd = CustomProgressDialog.createDialog(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		// Fixed text shown until initViewData replaces it with the nickname.
		tv_title.setText("小溪");

		RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		tv_id = (TextView) findViewById(R.id.tv_id);
		mw1 = (TextView) findViewById(R.id.mw1);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		iv_photo = (RemoteImageView) findViewById(R.id.iv_photo);
		iv_huangguan = (ImageView) findViewById(R.id.iv_huangguan);
		
		btn_sixin = (Button) findViewById(R.id.btn_sixin);
		btn_sixin.setText("@ 私信");
		btn_sixin.setOnClickListener(this);
		btn_zan = (ImageButton) findViewById(R.id.btn_zan);
		btn_zan.setOnClickListener(this);
		btn_jiahaoyou = (Button) findViewById(R.id.btn_jiahaoyou);
		btn_jiahaoyou.setOnClickListener(this);
		btn_yaoqing = (Button) findViewById(R.id.btn_yaoqing);
		btn_yaoqing.setOnClickListener(this);
		
		// myApp.face is an optional shared Typeface. When it is null, every view keeps the font
		// the layout gives it.
		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
			tv_id.setTypeface(myApp.face);
			
			btn_sixin.setTypeface(myApp.face);
			btn_jiahaoyou.setTypeface(myApp.face);
			btn_yaoqing.setTypeface(myApp.face);
			
			((TextView)findViewById(R.id.tv_1)).setTypeface(myApp.face);
			((TextView)findViewById(R.id.tv_2)).setTypeface(myApp.face);
			((TextView)findViewById(R.id.tv_3)).setTypeface(myApp.face);
			((TextView)findViewById(R.id.tv_4)).setTypeface(myApp.face);
			
			((TextView)findViewById(R.id.tv_rq)).setTypeface(myApp.face);
			((TextView)findViewById(R.id.tv_gt)).setTypeface(myApp.face);
			((TextView)findViewById(R.id.tv_nickname)).setTypeface(myApp.face);
			((TextView)findViewById(R.id.tv_school)).setTypeface(myApp.face);
			mw1.setTypeface(myApp.face);
			tv_desc.setTypeface(myApp.face);
		}
		
		// Called last, so the dialog, the buttons and the handler's targets all exist before the
		// request can answer.
		initData();
	}

	private void initData() {
		userid = getIntent().getStringExtra("userid");

		// compareTo == 0 is plain string equality. For example, loginResult.id 42 becomes "42" and
		// matches an extra of "42", so the buttons are hidden, but an extra of "042" would not
		// match.
		String myid = Integer.toString(myApp.loginResult.id);
		if (userid.compareTo(myid) == 0) {
			btn_sixin.setVisibility(View.GONE);
			btn_jiahaoyou.setVisibility(View.GONE);
			btn_yaoqing.setVisibility(View.GONE);
		}
		
		// Shown before the thread starts. handler_user_home closes it whatever the outcome.
		cpd.show();
		new Thread() {
			public void run() {
				Message msg = new Message();
				// Keys and values are paired by position: method=user_home, sessionId from the
				// login result, userId from the extra.
				String[] name = { "method", "sessionId", "userId" };
				String[] value = { "user_home", myApp.loginResult.sessionId,
						userid };
				InvokeParam<TaInfoItem> param = new InvokeParam<TaInfoItem>(name, value, GRZLOldActivity.this);
				InvokeResultBasic<TaInfoItem> result = param.InvokeBasic(TaInfoItem.class.getName());
				// The server code becomes msg.what so the handler can branch on it. On success the
				// whole result travels, otherwise only its message.
				msg.what = result.code;
				if (msg.what != 0) {
					msg.obj = result.message;
				} else
					msg.obj = result;
				// Hands the result to the main thread, because this worker must not touch views.
				handler_user_home.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.btn_sixin:
			onBtnSixin();
			break;
		case R.id.btn_zan:
			// Uses userid from the intent, not taInfo, so a like can be sent before the profile
			// has loaded.
			userLike(userid);
			break;
		case R.id.btn_jiahaoyou:
			onBtnJiahaoyou();
			break;
		case R.id.btn_yaoqing:
			onBtnYaoqing();
			break;
		}
	}

	/**
	 * Builds the BCInvoke parameters on the calling thread and runs invoke on a worker. bi is
	 * final so the anonymous thread can capture it. Code 100 opens the dialog_like dialog; any
	 * other code is toasted, with code 0 replaced by a fixed success text.
	 */
	protected void userLike(String toId) {
		final BCInvoke bi = new BCInvoke(this);
		bi.clearParam();
		bi.setParam("method", "user_like");
		bi.setParam("sessionId", myApp.loginResult.sessionId);
		bi.setParam("toId", toId);
		 new Thread() {
	            @Override
	            public void run() {
	            	BCResult<ItemString> result = bi.invoke(ItemString.class);
					if(result.code==100)
					{
						result.message = "互赞成功，成功添加为好友";
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// The dialog is shown first and only then given dialog_like as its
								// window content, so the views looked up below come from that
								// layout.
								final AlertDialog dlg = new AlertDialog.Builder(GRZLOldActivity.this).create();
				        		dlg.setCanceledOnTouchOutside(true);
				        		dlg.show();
				        		Window win = dlg.getWindow();
				        		win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				        		win.setContentView(R.layout.dialog_like);
				        		Button btn_ok = (Button) win.findViewById(R.id.btn_ok);
				        		
				        		// The dialog uses the same optional typeface rule as the page.
				        		if(myApp.face!=null)
				        		{
				        			((TextView)win.findViewById(R.id.tv_title)).setTypeface(myApp.face);
				        			((TextView)win.findViewById(R.id.tv_title2)).setTypeface(myApp.face);
				        			btn_ok.setTypeface(myApp.face);
				        		}
				        		
				        		btn_ok.setOnClickListener(new OnClickListener(){

				        			@Override
				        			public void onClick(View v) {
				        				// The OK button only dismisses the dialog; a tap outside
				        				// it also closes it because of
				        				// setCanceledOnTouchOutside(true).
				        				dlg.dismiss();
				        			}});
							}
						});
					}else{
						// Only code 0 gets the fixed text. Every other code shows the server's own
						// message.
						if(result.code == 0)
							result.message = "赞成功啦！";
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(GRZLOldActivity.this, result.message, Toast.LENGTH_SHORT).show();
							}
						});
					}
            	
	            }
		 }.start();
	}
	
	/**
	 * Opens the activity picker with invite=true. The choice comes back through onActivityResult
	 * under INTENT_SELECTACTIVE.
	 */
	private void onBtnYaoqing() {
		Intent i = new Intent(this, SelectActiveAboutMeActivity.class);
		i.putExtra("invite", true);
		startActivityForResult(i, INTENT_SELECTACTIVE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the picker finishes without a result intent, for example after back is
		// pressed, so nothing is sent.
		if(data==null)
			return;
		if(requestCode==INTENT_SELECTACTIVE)
		{
			// A missing "active_id" extra becomes -1 and is still sent as "-1".
			final int active_id = data.getIntExtra("active_id", -1);
			String title = data.getStringExtra("title");
			// This toast appears before the request goes out. The server's answer arrives later
			// through handler_invite_activity. Reads taInfo.user, so nothing is sent while the
			// profile is not loaded.
			if(taInfo==null)
				return;
			Toast.makeText(this, "邀请"+taInfo.user.nickname+"参加"+title, Toast.LENGTH_SHORT).show();
			new Thread() {
				public void run() {
					Message msg = new Message();
					String[] name = { "method", "sessionId", "activityId", "ids"};
					// String.format("%d", ...) turns the ints into decimal strings for the
					// String[] values. For example, activity 17 and user 305 are sent as "17" and
					// "305".
					String[] value = { "invite_activity", myApp.loginResult.sessionId,
							String.format("%d", active_id),
							String.format("%d", taInfo.user.id)};
					InvokeParam<InvokeResultSimple> param = new InvokeParam<InvokeResultSimple>(name, value, GRZLOldActivity.this);
					InvokeResult<InvokeResultSimple> result = param
							.Invoke(InvokeResultSimple.class.getName());
					msg.what = result.code;
					if (msg.what != 0) {
						msg.obj = result.message;
					} else
						msg.obj = result.message;
					handler_invite_activity.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Sends save_friend_apply only when the profile has loaded and the two users are not friends
	 * yet; otherwise the click does nothing. result is final so the Runnable can read it on the
	 * main thread.
	 */
	private void onBtnJiahaoyou() {
		if(taInfo!=null && !taInfo.isFriended)
		{
			new Thread() {
		          public void run() {
		           final BCInvoke bi = new BCInvoke(GRZLOldActivity.this);
		           bi.clearParam();
		           bi.setParam("method", "save_friend_apply");
		           bi.setParam("sessionId", myApp.loginResult.sessionId);
		           // Reads taInfo.user.id from the worker thread. taInfo was checked for null
		           // before the thread started.
		           bi.setParam("friendId", taInfo.user.id);
		           final BCResult<ItemString> result = bi.invoke(ItemString.class);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// A nonzero code toasts result.message. Code 0 toasts result.data
							// instead.
							if(result.code!=0)
							{
								Toast.makeText(GRZLOldActivity.this, result.message, Toast.LENGTH_SHORT).show();
							}
							else {
								Toast.makeText(GRZLOldActivity.this,result.data, Toast.LENGTH_SHORT).show();
							}
						}
					});
		          }
		    }.start();
		}
	}

	/**
	 * Runs only from handler_user_home, on the main thread, after taInfo has been set. It copies
	 * the profile into every view and attaches the click handlers that need the loaded data.
	 */
	protected void initViewData() {
		//综合信息
		tv_title.setText(taInfo.user.nickname);
		tv_id.setText("ID "+taInfo.user.ucode);
		// ucode below 100000 shows iv_huangguan and a brown id colour. For example, 99999 gets the
		// crown and 100000 does not. Both branches set visibility and colour.
		if(taInfo.user.ucode<100000)
		{
			iv_huangguan.setVisibility(View.VISIBLE);
			tv_id.setTextColor(Color.rgb(141, 107, 80));
		}else{
			iv_huangguan.setVisibility(View.GONE);
			tv_id.setTextColor(Color.rgb(51, 51, 51));
		}
		
		// There is no else branch, so the button keeps its layout style when the users are not
		// friends.
		if(taInfo.isFriended)
		{
			btn_jiahaoyou.setBackgroundResource(R.drawable.btn_gray_new);
			btn_jiahaoyou.setTextColor(Color.WHITE);
		}
		
		// ava80 is displayed, while a tap opens PicViewActivity with the ava120 URL.
		iv_photo.setImageUrl(taInfo.user.ava80);
		iv_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent ii = new Intent(GRZLOldActivity.this, PicViewActivity.class);
				ii.putExtra("url", taInfo.user.ava120);
				startActivity(ii);
			}
		});

		ImageView iv_sex = (ImageView)findViewById(R.id.iv_sex);
		// gendar 1 selects the female drawable. Any other value, including 0, selects male.
		if(taInfo.user.gendar==1)
		{
			iv_sex.setBackgroundResource(R.drawable.female);
		}else{
			iv_sex.setBackgroundResource(R.drawable.male);
		}
		((TextView)findViewById(R.id.tv_nickname)).setText(taInfo.user.nickname);
		((TextView)findViewById(R.id.tv_school)).setText(taInfo.user.school);
		
		//个人轨迹
		TextView tv_1 = (TextView)findViewById(R.id.tv_1);
		TextView tv_2 = (TextView)findViewById(R.id.tv_2);
		TextView tv_3 = (TextView)findViewById(R.id.tv_3);
		// tv_4 is a Button, so only tv_1 to tv_3 go into the array used for tracks.
		Button btn_4 = (Button)findViewById(R.id.tv_4);
		TextView[] tvs = new TextView[]{tv_1,tv_2,tv_3};
		// All three rows are hidden first, then one is shown per track, at most three. With 2
		// tracks, tv_1 and tv_2 show and tv_3 stays hidden.
		for(int i=0;i<3;i++)
			tvs[i].setVisibility(View.GONE);
		for(int i=0;i<taInfo.userTracks.results.size()&&i<3;i++)
		{
			tvs[i].setVisibility(View.VISIBLE);
			TaInfoItem.ResultItem item = taInfo.userTracks.results.get(i);
			// Each row is TimeHelper's year-month text, two spaces, then the activity title.
			tvs[i].setText(TimeHelper.GetTimeDescYearMonth(item.createdTime)+"  "+item.activity.title);
		}
		
		TextView tv_rq = (TextView)findViewById(R.id.tv_rq);
		TextView tv_gt = (TextView)findViewById(R.id.tv_gt);
		tv_rq.setText("香蕉人气    " + taInfo.user.hits);
		tv_gt.setText("共同活动    " + taInfo.toggerNum);
		// totalCount can exceed the three rows shown. When it is positive, btn_4 shows the count
		// and opens GRGJActivity for the same userid; at zero it gets fixed text and no listener.
		if(taInfo.userTracks.totalCount>0){
			btn_4.setText("...阅读和查看全部"+taInfo.userTracks.totalCount+"条个人轨迹...");
			
			btn_4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new  Intent(GRZLOldActivity.this,GRGJActivity.class);
					i.putExtra("userid", userid);
					startActivity(i);
				}
			});
		}else
			btn_4.setText("...没有个人轨迹...");
	
		//个性签名
		if(taInfo.user.description.length()>0){
			// Reached only for a non-empty description. An empty one leaves tv_desc as the layout
			// set it.
			tv_desc.setText(taInfo.user.description);
		}
	}

	/**
	 * Ignored until the profile has loaded. The id is passed as a string, along with the nickname
	 * and the ava120 URL.
	 */
	private void onBtnSixin() {
		if(taInfo==null)
			return;
		Intent i = new Intent(this, SendMessageActivity.class);
		i.putExtra("userid", Integer.toString(taInfo.user.id));
		i.putExtra("nickname", taInfo.user.nickname);
		i.putExtra("photo_url", taInfo.user.ava120);
		startActivity(i);
	}
}
