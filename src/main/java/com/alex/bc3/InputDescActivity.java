/*
 * Edits the user's signature on the nickname layout, retitled and given a hint. The field is
 * prefilled from myApp.loginResult.description, and OK returns the text under "desc" with
 * RESULT_OK.
 */
package com.alex.bc3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class InputDescActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_title;
	private EditText et_nickname;
	private MyApp myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_nickname);
		initView();
	}

	private void initView() {
		myApp = (MyApp) getApplication();
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("个性签名");
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_nickname.setHint("快来输入你的个性签名吧！");
		et_nickname.setText(myApp.loginResult.description);

		((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_ok)).setOnClickListener(this);
		// The shared typeface is applied to the title, the field and the OK button only when MyApp
		// provides one.
		if (myApp.face != null){
			tv_title.setTypeface(myApp.face);
			et_nickname.setTypeface(myApp.face);
			((Button) findViewById(R.id.btn_ok)).setTypeface(myApp
					.face);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			// Back goes through onBackPressed and sets no result of its own.
			onBackPressed();
			break;
		case R.id.btn_ok:
			onBtnOK();
			break;
		}
	}

	/**
	 * No check is made, so an empty signature is returned as is.
	 */
	private void onBtnOK() {
		String nickname = et_nickname.getText().toString();
		Intent it = new Intent();
		it.putExtra("desc", nickname);
		setResult(RESULT_OK, it);
		finish();
	}
}
