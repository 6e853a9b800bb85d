/*
 * Dialog of actions on one friend entry: delete, move to blacklist, or edit its remark. Delete and
 * blacklist dismiss this dialog and show a confirmation AlertDialog. Confirming starts a
 * background thread that calls the service through InvokeParam with the login session id and the
 * friend id, then posts the result code to a Handler. Each Handler shows a toast and, on code 0,
 * updates the shared FriendItem and the FriendAdapter list; on any other code it toasts the
 * returned message. Remark editing takes the same thread-then-Handler path without a confirmation
 * step.
 */
package com.alex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.InvokeResultString;
import com.alex.friend.FriendAdapter;
import com.alex.friend.FriendItem;

public class UserOpDialog extends Dialog implements View.OnClickListener {

	/**
	 * Friend entry being acted on; its friend.id goes into every request, and the success handlers
	 * change its fields.
	 */
	private FriendItem item;
	private TextView tv_nickname;
	private Button btn_remark, btn_del, btn_black, btn_update_remark;
	private Context context;
	private MyApp myApp;
	private FriendAdapter friendAdapter;
	/**
	 * Remark text captured when the update is sent; the success handler copies it into the button
	 * label and item.remarks.
	 */
	public String remark;
	private EditText et_remark;
	private RelativeLayout rl_remark;

	public UserOpDialog(Context _context) {
		super(_context);
		this.context = _context;
	}

	/**
	 * Keeps the friend entry and the adapter from which the delete and blacklist handlers remove
	 * that entry.
	 */
	public UserOpDialog(Context _context, int _theme, FriendItem _item,
			FriendAdapter _friendAdapter) {
		super(_context, _theme);
		this.item = _item;
		this.context = _context;
		this.friendAdapter = _friendAdapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dlg_user_op);
		myApp = (MyApp) context.getApplicationContext();
		initView();

	}

	private void initView() {
		this.tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		this.btn_remark = (Button) findViewById(R.id.btn_remark);
		this.btn_del = (Button) findViewById(R.id.btn_del);
		this.btn_black = (Button) findViewById(R.id.btn_black);
		this.rl_remark = (RelativeLayout) findViewById(R.id.rl_remark);
		this.et_remark = (EditText) findViewById(R.id.et_remark);
		this.btn_update_remark = (Button) findViewById(R.id.btn_update_remark);

		this.tv_nickname.setText(item.friend.nickname);
		this.btn_remark.setOnClickListener(this);
		this.btn_update_remark.setOnClickListener(this);
		this.btn_del.setOnClickListener(this);
		this.btn_black.setOnClickListener(this);

		if (myApp.face != null) {
			this.tv_nickname.setTypeface(myApp.face);
			this.btn_remark.setTypeface(myApp.face);
			this.btn_del.setTypeface(myApp.face);
			this.btn_black.setTypeface(myApp.face);
			this.et_remark.setTypeface(myApp.face);
			this.btn_update_remark.setTypeface(myApp.face);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_del:
			doDel();
			break;
		case R.id.btn_remark:
			// Swaps the remark button for the edit row; a successful update swaps them back.
			this.btn_remark.setVisibility(View.GONE);
			this.rl_remark.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_update_remark:
			doUpdateRemark();
			break;
		case R.id.btn_black:
			doBlack();
			break;

		}
	}

	private void doBlack() {
		// This dialog is closed first so the confirmation replaces it; the handlers still use the
		// item, adapter and context held here.
		this.dismiss();
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		// The window content is replaced after show(), once the AlertDialog has built its own
		// layout, so the custom layout is not overwritten.
		Window win = dlg.getWindow();
		// 注意：不能少了这里
		win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		win.setContentView(R.layout.dialog_c);
		// Both the close and OK buttons are looked up in the replaced window, so dialog_c must
		// provide those ids.
		if (myApp.face != null) {
			TextView tvTitle = (TextView) win.findViewById(R.id.tv_title);
			tvTitle.setTypeface(myApp.face);
			TextView btnOK = (TextView) win.findViewById(R.id.btn_ok);
			btnOK.setTypeface(myApp.face);
		}

		((TextView) win.findViewById(R.id.tv_title)).setText("是否确认加入黑名单?");
		// 设置关闭按钮
		ImageButton closeImgBtn = (ImageButton) win
				.findViewById(R.id.btn_close);
		closeImgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		// 为确认按钮添加事件
		Button ok = (Button) win.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The network call runs off the UI thread; the Message carries the result code in
				// what, plus the server message on failure or the whole result on success.
				Thread thread = new Thread() {
					public void run() {
						Message msg = new Message();
						String[] name = { "method", "sessionId", "friendId" };
						String[] value = { "move_to_blacklist",
								myApp.loginResult.sessionId,
								String.format("%d", item.friend.id), };
						InvokeParam<InvokeResultString> param = new InvokeParam<>(name, value,
								context);
						InvokeResult<InvokeResultString> result = param
								.Invoke(InvokeResultString.class.getName());

						msg.what = result.code;
						if (msg.what != 0) {
							msg.obj = result.message;
						} else {
							msg.obj = result;
						}
						handle_move_to_blacklist.sendMessage(msg);
					}
				};
				thread.start();
				// The confirmation closes right after the thread starts, without waiting for the
				// result.
				dlg.dismiss();
			}
		});
	}

	private void doDel() {
		// Same confirm-then-request flow as doBlack; only the title, the "remove_friend" method
		// and the receiving handler differ.
		this.dismiss();
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window win = dlg.getWindow();
		// 注意：不能少了这里
		win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		win.setContentView(R.layout.dialog_c);
		if (myApp.face != null) {
			TextView tvTitle = (TextView) win.findViewById(R.id.tv_title);
			tvTitle.setTypeface(myApp.face);
			TextView btnOK = (TextView) win.findViewById(R.id.btn_ok);
			btnOK.setTypeface(myApp.face);
		}

		((TextView) win.findViewById(R.id.tv_title)).setText("是否确认删除该好友?");
		// 设置关闭按钮
		ImageButton closeImgBtn = (ImageButton) win
				.findViewById(R.id.btn_close);
		closeImgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		// 为确认按钮添加事件
		Button ok = (Button) win.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Thread thread = new Thread() {
					public void run() {
						Message msg = new Message();
						String[] name = { "method", "sessionId", "friendId" };
						String[] value = { "remove_friend",
								myApp.loginResult.sessionId,
								String.format("%d", item.friend.id), };
						InvokeParam<InvokeResultString> param = new InvokeParam<>(name, value,
								context);
						InvokeResult<InvokeResultString> result = param
								.Invoke(InvokeResultString.class.getName());

						msg.what = result.code;
						if (msg.what != 0) {
							msg.obj = result.message;
						} else {
							msg.obj = result;
						}
						handler_remove_friend.sendMessage(msg);
					}
				};
				thread.start();
				dlg.dismiss();
			}
		});
	}

	private void doUpdateRemark() {
		// The remark is read on the UI thread before the thread starts, so the request and the
		// success handler use the same text.
		remark = this.et_remark.getText().toString();
		Thread thread = new Thread() {
			public void run() {
				Message msg = new Message();
				String[] name = { "method", "sessionId", "friendId", "remarks" };
				String[] value = { "modify_friend_remarks",
						myApp.loginResult.sessionId,
						String.format("%d", item.friend.id), remark };
				InvokeParam<InvokeResultString> param = new InvokeParam<>(name, value, context);
				InvokeResult<InvokeResultString> result = param
						.Invoke(InvokeResultString.class.getName());

				msg.what = result.code;
				if (msg.what != 0) {
					msg.obj = result.message;
				} else {
					msg.obj = result;
				}
				handler_modify_friend_remarks.sendMessage(msg);
			}
		};
		thread.start();
	}

	/**
	 * The Handler binds to the Looper of the thread that constructs the dialog, and that is where
	 * the UI and adapter updates run.
	 */
	private Handler handle_move_to_blacklist = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "加入黑名单成功", Toast.LENGTH_SHORT).show();
				// On success the nickname is replaced with a status label before the adapter drops
				// the item.
				item.friend.nickname="已加入黑名单";
				friendAdapter.removeItem(item);
				break;
			default:
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};
	private Handler handler_remove_friend = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				item.friend.nickname="已删除该好友";
				// bDel is set only on deletion; the blacklist path leaves it untouched.
				item.bDel = true;
				friendAdapter.removeItem(item);
				break;
			default:
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};
	private Handler handler_modify_friend_remarks = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Restores the remark button in place of the edit row and shows the new remark on
				// it.
				btn_remark.setVisibility(View.VISIBLE);
				rl_remark.setVisibility(View.GONE);
				btn_remark.setText(remark);
				// The item is updated only after the server reports success, so a failed update
				// leaves the old remark in place.
				item.remarks=remark;
				break;
			default:
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};
}
