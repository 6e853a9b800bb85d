/*
 * Shows one activity's details and lets the user sign in to it with a note. The activity id comes
 * from the launching intent; when it is not -1, getActive fetches the details with method
 * "view_activity" and the session id on a background thread and fills the views on the UI thread.
 * The confirm button calls signActivity, which sends "sign_activity" with the id and note and
 * closes the screen when the reply code is 0. Both requests show their results through
 * runOnUiThread, and only the first shows the progress dialog.
 */
package com.alex.v2.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.api.TimeHelper;
import com.alex.bc3.BaseActivity;
import com.alex.bc3.CustomProgressDialog;
import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.entity.ActivityDetail;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResultBasic;
import com.alex.v2.entity.BCInvoke;
import com.alex.v2.entity.BCResult;
import com.alex.v2.entity.ItemString;
import com.alex.view.RemoteImageView;

public class ScanSignActivity extends BaseActivity implements View.OnClickListener {

	private int active_id;

	private TextView tv_title;
	private EditText et_notes;
	private RemoteImageView iv_photo;
	private TextView tv_nickname;
	private TextView tv_atitle;
	private TextView tv_time;
	private TextView tv_address;
	private Button btn_ok;
	private MyApp myApp;

	private CustomProgressDialog cpd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_sign);

		// Bundle.getInt yields 0 when the key is absent, so the -1 test later skips loading only
		// when the caller passed -1; the intent must carry extras or this line fails.
		active_id = getIntent().getExtras().getInt("active_id");
		initView();
	}

	private void initView() {
		myApp = (MyApp) getApplicationContext();
		cpd = CustomProgressDialog.createDialog(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("扫码签到");
		
		iv_photo = (RemoteImageView) findViewById(R.id.iv_photo);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_atitle = (TextView) findViewById(R.id.tv_atitle);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_address = (TextView) findViewById(R.id.tv_address);
		et_notes = (EditText) findViewById(R.id.et_notes);
		btn_ok = (Button) findViewById(R.id.btn_ok);

		// The app font is applied only when MyApp provides one; otherwise the layout fonts stay.
		if(myApp.face!=null)
		{
			tv_title.setTypeface(myApp.face);
			tv_nickname.setTypeface(myApp.face);
			tv_atitle.setTypeface(myApp.face);
			tv_time.setTypeface(myApp.face);
			tv_address.setTypeface(myApp.face);
			et_notes.setTypeface(myApp.face);
			btn_ok.setTypeface(myApp.face);
			((TextView) findViewById(R.id.mw1)).setTypeface(myApp.face);
		}

		((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(this);
		btn_ok.setOnClickListener(this);

		if (active_id != -1) {
			getActive();
		}
	}

	private void getActive() {
		cpd.show();
		new Thread() {
			public void run() {
				final Message msg = new Message();
				String method = "view_activity";
				// Names and values are paired by index, so both arrays must keep the same order
				// and length.
				String[] name = new String[] { "method", "sessionId", "id" };
				String[] value = new String[] { method,
						myApp.loginResult.sessionId,
						String.format("%d", active_id) };
				final InvokeResultBasic<ActivityDetail> result = new InvokeParam<ActivityDetail>(
						name, value, ScanSignActivity.this)
						.InvokeBasic(ActivityDetail.class.getName());

				// 在主线程更新UI
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (cpd.isShowing())
							cpd.dismiss();
						// On a null result or item the dialog is still dismissed and the views
						// keep their layout defaults.
						if (result != null && result.item != null) {
							ActivityDetail ad = (ActivityDetail) result.item;
							iv_photo.setImageUrl(ad.creator.ava80);
							tv_nickname.setText(ad.creator.nickname);
							tv_atitle.setText(ad.title);
							tv_time.setText(TimeHelper.GetTimeDescYM(ad.time));
							tv_address.setText(ad.address);
							// The visibility flags override the text set just above with a fixed
							// placeholder.
							if (!ad.timeVisibility)
								tv_time.setText("待定");
							if (!ad.addressVisibility)
								tv_address.setText("待定");
						}
					}
				});
			}
		}.start();
	}

	private void signActivity() {
		// Parameters are gathered on the UI thread before the thread starts, so the note is
		// captured as it reads at the moment of the tap.
		BCInvoke bi = new BCInvoke(this);
		bi.clearParam();
		bi.setParam("method", "sign_activity");
		bi.setParam("sessionId", myApp.loginResult.sessionId);
		bi.setParam("id", active_id);
		bi.setParam("notes", et_notes.getText().toString());
		new Thread() {
			@Override
			public void run() {
				final BCResult<ItemString> result = bi.invoke(ItemString.class);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Success closes the screen; a failure only shows the message, leaving the
						// screen open for another try.
						if (result.code == 0) {
							Toast.makeText(ScanSignActivity.this, "签到成功",
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(ScanSignActivity.this,
									result.message, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// Clicks from other views match no case and are ignored.
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.btn_ok:
			signActivity();
			break;
		}
	}
}
