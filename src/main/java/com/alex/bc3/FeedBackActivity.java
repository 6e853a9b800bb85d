/*
 * Lets the user type feedback and send it to the server, then closes the screen if the server
 * accepts it. Sending checks the text on the UI thread, shows a progress dialog, runs the request
 * on a worker thread and passes the outcome to handler_feedback. That handler dismisses the dialog
 * and shows the server's message.
 */
package com.alex.bc3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.InvokeResultSimple;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title;
	private EditText et_feedback_content;

	private CustomProgressDialog cpd;
	private MyApp myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);

		initView();
	}

	private void initView() {
		myApp = (MyApp) getApplication();
		cpd = CustomProgressDialog.createDialog(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("意见和建议");

		et_feedback_content = (EditText) findViewById(R.id.et_feedback_content);

		((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_send)).setOnClickListener(this);

		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
			((Button) findViewById(R.id.btn_send)).setTypeface(myApp.face);
			((TextView) findViewById(R.id.et_feedback_content)).setTypeface(myApp.face);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;

		case R.id.btn_send:
			onBtnSend();
			break;

		default:
			break;
		}
	}

	/**
	 * Receives the outcome on the UI thread; msg.what carries the server code, and only 0 finishes
	 * the screen, while any other code keeps the typed text for another try.
	 */
	private Handler handler_feedback = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cpd.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(FeedBackActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				Toast.makeText(FeedBackActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	// 发送反馈信息
	private void onBtnSend() {
		final String strContent = et_feedback_content.getText().toString();
		// Empty input is rejected before any dialog or thread is started.
		if (strContent == null || strContent.length() == 0) {
			Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		cpd.show();
		new Thread() {
			public void run() {
				Message msg = new Message();
				// Parallel arrays: each name pairs with the value at the same index, so type is
				// sent as the string 0.
				String[] name = { "method", "sessionId", "type", "content" };
				String[] value = { "feedback", myApp.loginResult.sessionId, "0", strContent };
				InvokeParam param = new InvokeParam(name, value, FeedBackActivity.this);
				InvokeResult<InvokeResultSimple> result = param.Invoke(InvokeResultSimple.class.getName());
				msg.what = result.code;
				// Both branches pass the server's message, so the user sees its text on success
				// and on failure alike.
				if (msg.what != 0) {
					msg.obj = result.message;
				} else {
					msg.obj = result.message;
				}
				handler_feedback.sendMessage(msg);
			}
		}.start();
	}
}
