/*
 * Shows another user's profile page, built as a list view whose header holds the avatar, ID, stats
 * and signature, with the user's track items as rows. onCreate wires the views, then initData
 * starts a background thread that requests "home_page". handler_user_home receives the result on
 * the UI thread, stores it in taInfo and fills the views through initViewData. The like, private
 * message, add friend and invite actions each start a thread or another activity. Message, add
 * friend and invite return early while taInfo is still null; invite continues in onActivityResult
 * once an activity has been picked.
 */
package com.alex.bc3;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.adapter.GrzlAdapter;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.InvokeResultBasic;
import com.alex.entity.InvokeResultSimple;
import com.alex.entity.TaInfoItem;
import com.alex.entity.TaInfoItem.ResultItem;
import com.alex.ui.RoundImageView;
import com.alex.v2.entity.BCInvoke;
import com.alex.v2.entity.BCResult;
import com.alex.v2.entity.ItemString;
import com.alex.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class GRZLActivity extends BaseActivity implements OnClickListener {

	/**
	 * Request code passed to startActivityForResult in onBtnYaoqing and matched again in
	 * onActivityResult.
	 */
	private static final int INTENT_SELECTACTIVE = 2;

	private XListView listview_grgj;
	private Button btn_4;// ...阅读和查看全部100条个人轨迹...

	private TextView tv_title, tv_desc, tv_id;
	private ImageView iv_vip;
	private LinearLayout ll_sixin, ll_yaoqing, ll_haoyou;
	private ImageButton btn_zan;

	private View header;
	private RoundImageView iv_photo;

	/**
	 * Stays null until handler_user_home gets a code 0 result, so every action that reads it must
	 * check for null first.
	 */
	private TaInfoItem taInfo;
	/**
	 * Read from the "userid" intent extra; used for the request, for like, for the full track list
	 * and for the own-profile check.
	 */
	private String userid;

	private GrzlAdapter adapter;
	private List<ResultItem> list;

	private MyApp myApp;
	private CustomProgressDialog cpd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grzl_new);
		initView();
	}

	@SuppressLint("InflateParams")
	private void initView() {

		myApp = (MyApp) getApplication();
		cpd = CustomProgressDialog.createDialog(this);

		/*
		 * 需求的ListView改为个人轨迹 跟小溪动态一样,包括可以Item点击,查看活动细节
		 */
		listview_grgj = (XListView) findViewById(R.id.listview_grgj);
		listview_grgj.setPullLoadEnable(false);// 隐藏加载更多
		listview_grgj.setPullRefreshEnable(false);// 关闭刷新
		listview_grgj.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions 0 and 1 are header rows, so position 2 maps to results index 0 and
				// position 5 to index 3.
				if (position > 1) {// 过滤掉头部

					Intent i = new Intent(GRZLActivity.this,
							NewActiveDetailActivity.class);
					i.putExtra("active_id",
							taInfo.userTracks.results.get(position - 2).activity.id);// -2被2个头占领
					startActivity(i);

				}
			}
		});

		// Inflated with a null parent; its children must be looked up through header because it is
		// not part of the activity's layout until addHeaderView.
		header = View.inflate(this, R.layout.activity_grzl_new_header, null);
		// tv_title, btn_4 and btn_zan come from the activity layout, while the other fields are
		// looked up inside header.
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_vip = (ImageView) header.findViewById(R.id.iv_vip);// 会员Icon,id小于100000则显示
		btn_4 = (Button) findViewById(R.id.tv_4);
		// Placeholder title shown while loading; initViewData replaces it with the nickname.
		tv_title.setText("小溪");
		findViewById(R.id.rl_back).setOnClickListener(this);
		tv_id = (TextView) header.findViewById(R.id.tv_id);
		tv_desc = (TextView) header.findViewById(R.id.tv_desc);
		iv_photo = (RoundImageView) header.findViewById(R.id.iv_photo);
		ll_sixin = (LinearLayout) header.findViewById(R.id.ll_sixin);
		ll_sixin.setOnClickListener(this);
		btn_zan = (ImageButton) findViewById(R.id.btn_zan);
		btn_zan.setOnClickListener(this);
		ll_haoyou = (LinearLayout) header.findViewById(R.id.ll_haoyou);
		ll_haoyou.setOnClickListener(this);
		ll_yaoqing = (LinearLayout) header.findViewById(R.id.ll_yaoqing);
		ll_yaoqing.setOnClickListener(this);
		// The custom typeface is applied only when the application has one loaded; otherwise the
		// default font stays.
		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
			tv_id.setTypeface(myApp.face);
			((TextView) header.findViewById(R.id.tv_rq)).setTypeface(myApp.face);
			((TextView) header.findViewById(R.id.tv_gt)).setTypeface(myApp.face);
			((TextView) header.findViewById(R.id.tv_school))
					.setTypeface(myApp.face);
			tv_desc.setTypeface(myApp.face);
		}
		// The header is added before setAdapter; older platform versions reject addHeaderView
		// after an adapter is set.
		listview_grgj.addHeaderView(header);

		list = new ArrayList<ResultItem>();
		adapter = new GrzlAdapter(this, list);
		listview_grgj.setAdapter(adapter);

		initData();
	}

	private void initData() {
		userid = getIntent().getStringExtra("userid");

		// 判断userid和自己一样【不显示添加好友、发私信、邀请参与的UI】
		String myid = Integer.toString(myApp.loginResult.id);
		// The two ids are compared as strings; when they match, the page shows the current user,
		// so the message, friend and invite actions are hidden.
		if (userid.compareTo(myid) == 0) {
			// 这里就是我自己
			ll_sixin.setVisibility(View.GONE);
			ll_haoyou.setVisibility(View.GONE);
			ll_yaoqing.setVisibility(View.GONE);
		}
		// Shown before the thread starts and dismissed in handler_user_home for both success and
		// failure.
		cpd.show();
		new Thread() {
			public void run() {
				Message msg = new Message();
				String[] name = { "method", "sessionId", "userId" };
				String[] value = { "home_page", myApp.loginResult.sessionId,
						userid };
				InvokeParam<TaInfoItem> invokeParam = new InvokeParam<TaInfoItem>(
						name, value, GRZLActivity.this);
				InvokeResultBasic<TaInfoItem> result = invokeParam
						.InvokeBasic(TaInfoItem.class.getName());

				// On code 0 the whole result travels in obj; on any other code only the message
				// string does, which matches the casts in the handler.
				msg.what = result.code;
				if (msg.what != 0) {
					msg.obj = result.message;
				} else {
					msg.obj = result;
				}
				handler_user_home.sendMessage(msg);
			};
		}.start();
	}

	private Handler handler_user_home = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// Dismissed before the switch so that both branches close the progress dialog.
			cpd.dismiss();
			switch (msg.what) {
			case 0:
				InvokeResultBasic<TaInfoItem> result = (InvokeResultBasic<TaInfoItem>) msg.obj;
				taInfo = result.item;
				initViewData();
				break;

			default:
				Toast.makeText(GRZLActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:// 返回
			onBackPressed();
			break;
		case R.id.btn_zan:// 赞
			userLike(userid);
			break;
		case R.id.ll_sixin:// 私信
			onBtnSixin();
			break;
		case R.id.ll_haoyou:// 加好友
			onBtnJiahaoyou();
			break;
		case R.id.ll_yaoqing:// 邀请参与

			onBtnYaoqing();

			break;
		}
	}

	/**
	 * Runs the like request on a worker thread. Code 100 means both users liked each other and
	 * became friends, shown in a dialog. Code 0 shows a short success toast. Any other code shows
	 * the server's message. UI work goes through runOnUiThread.
	 */
	protected void userLike(String toId) {

		final BCInvoke bi = new BCInvoke(this);
		bi.clearParam();
		bi.setParam("method", "user_like");
		bi.setParam("sessionId", myApp.loginResult.sessionId);
		bi.setParam("toId", toId);
		new Thread() {

			public void run() {
				final BCResult<ItemString> result = bi
						.invoke(ItemString.class);
				if (result.code == 100) {
					result.message = "互赞成功，成功添加为好友";
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							final AlertDialog dlg = new AlertDialog.Builder(GRZLActivity.this).create();
							dlg.setCanceledOnTouchOutside(true);
							dlg.show();
							Window win = dlg.getWindow();
							// The custom layout is set only after show(), when the dialog's window
							// exists, and this flag is cleared so that views in that window can
							// use the input method.
							win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
							win.setContentView(R.layout.dialog_like);
							Button btn_ok = (Button) win.findViewById(R.id.btn_ok);
							
							if (myApp.face != null) {
								((TextView) win.findViewById(R.id.tv_title))
										.setTypeface(myApp.face);
								((TextView) win.findViewById(R.id.tv_title2))
								.setTypeface(myApp.face);
								btn_ok.setTypeface(myApp.face);
							}
							
							btn_ok.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dlg.dismiss();
									
								}
							});
						}
					});
					// Returning here skips the toast below, so a mutual like shows only the
					// dialog.
					return;
				}
				if (result.code == 0) {
					result.message = "赞成功啦！";
				}
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(GRZLActivity.this,
								result.message,
								Toast.LENGTH_SHORT).show();
						
					}
				});
				
			}
		}.start();
	}

	private void onBtnYaoqing() {
		if (taInfo == null) {
			return;
		}

		Intent i = new Intent(this, SelectActiveAboutMeActivity.class);
		i.putExtra("invite", true);
		startActivityForResult(i, INTENT_SELECTACTIVE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// data is null when the selection screen closes without a result, and then nothing is
		// sent; resultCode is not checked.
		if (data != null && requestCode == INTENT_SELECTACTIVE) {

			// Falls back to -1 when the extra is missing; the id is sent as a decimal string in
			// "activityId".
			final int active_id = data.getIntExtra("active_id", -1);
			final String title = data.getStringExtra("title");

			// The toast appears at once, before the invitation request has finished.
			Toast.makeText(this, "邀请" + taInfo.user.nickname + "参加" + title,
					Toast.LENGTH_SHORT).show();
			new Thread() {
				public void run() {
					Message msg = new Message();
					String[] name = { "method", "sessionId", "activityId",
							"ids" };
					String[] value = { "invite_activity",
							myApp.loginResult.sessionId,
							String.format("%d", active_id),
							String.format("%d", taInfo.user.id) };
					InvokeParam<InvokeResultSimple> invokeParam = new InvokeParam<InvokeResultSimple>(
							name, value, GRZLActivity.this);
					InvokeResult<InvokeResultSimple> result = invokeParam
							.Invoke(InvokeResultSimple.class.getName());

					// Both branches store the message string, so the handler can cast obj to
					// String for any code.
					msg.what = result.code;
					if (msg.what != 0) {
						msg.obj = result.message;
					} else {
						msg.obj = result.message;
					}
					handler_invite_activity.sendMessage(msg);
				};
			}.start();
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler handler_invite_activity = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// Success and failure both show the server's message as a toast.
			switch (msg.what) {
			case 0:
				Toast.makeText(GRZLActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(GRZLActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	private void onBtnJiahaoyou() {// 加好友
		if (taInfo == null) {
			return;
		}
		// Relies on the isFriended flag from the loaded page, so no request is sent for an
		// existing friend.
		if (!taInfo.isFriended) {// 不能重复添加
			new Thread() {
				public void run() {
					BCInvoke bi = new BCInvoke(GRZLActivity.this);
					bi.clearParam();
					bi.setParam("method", "save_friend_apply");
					bi.setParam("sessionId", myApp.loginResult.sessionId);
					bi.setParam("friendId", taInfo.user.id);
					final BCResult<ItemString> result = bi
							.invoke(ItemString.class);
					runOnUiThread(new Runnable() {
						public void run() {
							// A non-zero code shows the message; code 0 shows the text in data
							// instead.
							if (result.code != 0) {
								Toast.makeText(GRZLActivity.this,
										result.message, Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(GRZLActivity.this,
										result.data, Toast.LENGTH_SHORT)
										.show();
							}
						};
					});
				};
			}.start();
		} else {
			Toast.makeText(this, "已为好友无需添加", Toast.LENGTH_SHORT).show();
		}
	}

	protected void initViewData() {
		// Rows are filled only here, which is why row clicks can index into
		// taInfo.userTracks.results.
		adapter.changeAdapter(taInfo.userTracks.results);
		tv_title.setText(taInfo.user.nickname);
		tv_id.setText("ID " + taInfo.user.ucode);
		// The VIP icon appears only for codes below 100000: 99999 shows it, and 100000 hides it.
		if (taInfo.user.ucode < 100000) {
			iv_vip.setVisibility(View.VISIBLE);
		} else {
			iv_vip.setVisibility(View.GONE);
		}
		// The list shows the 80-size avatar, and a tap opens the ava120 url in PicViewActivity.
		iv_photo.setImageUrl(taInfo.user.ava80);
		iv_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent ii = new Intent(GRZLActivity.this, PicViewActivity.class);
				ii.putExtra("url", taInfo.user.ava120);
				startActivity(ii);

			}
		});

		// ...阅读和查看全部100条个人轨迹...
		if (taInfo.userTracks.totalCount > 10) {
			// With totalCount 25 the button reads "...阅读和查看全部25条个人轨迹..." and opens GRGJActivity
			// for the same userid; at 10 or fewer it is hidden.
			btn_4.setText("...阅读和查看全部" + taInfo.userTracks.totalCount
					+ "条个人轨迹...");
			btn_4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(GRZLActivity.this, GRGJActivity.class);
					i.putExtra("userid", userid);
					startActivity(i);
				}
			});
			btn_4.setVisibility(View.VISIBLE);
		} else {
			btn_4.setVisibility(View.GONE);
		}

		ImageView iv_sex = (ImageView) header.findViewById(R.id.iv_sex);
		// Only gendar 1 selects the female icon; every other value shows the male icon.
		if (taInfo.user.gendar == 1) {
			iv_sex.setBackgroundResource(R.drawable.female);
		} else {
			iv_sex.setBackgroundResource(R.drawable.male);
		}
		((TextView) header.findViewById(R.id.tv_school))
				.setText(taInfo.user.school);
		TextView tv_rq = (TextView) header.findViewById(R.id.tv_rq);
		TextView tv_gt = (TextView) header.findViewById(R.id.tv_gt);
		// Concatenating with "" turns the numbers into text; setText with a bare int would treat
		// it as a resource id.
		tv_rq.setText("" + taInfo.user.hits);
		tv_gt.setText("" + taInfo.toggerNum);

		// A non-empty signature replaces the layout's text, but an empty one leaves it unchanged.
		if (taInfo.user.description.length() > 0) {
			tv_desc.setText(taInfo.user.description);
		}
		// Checked after the length test, so a server value of the literal string "null" ends up as
		// the placeholder signature.
		if ("null".equals(taInfo.user.description)) {
			tv_desc.setText("还没留下个性签名");
		}

	}

	private void onBtnSixin() {
		if (taInfo == null) {
			return;
		}
		Intent i = new Intent(this, SendMessageActivity.class);
		// The recipient id is passed as a string, along with the nickname and the 120-size avatar
		// url.
		i.putExtra("userid", Integer.toString(taInfo.user.id));
		i.putExtra("nickname", taInfo.user.nickname);
		i.putExtra("photo_url", taInfo.user.ava120);
		startActivity(i);
	}
}
