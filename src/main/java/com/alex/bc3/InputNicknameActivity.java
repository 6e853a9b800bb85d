/*
 * Edits the user's nickname, prefilled from myApp.loginResult.nickname, on the same layout as the
 * signature screen. OK refuses an empty field with a toast and otherwise returns the text under
 * "nickname" with RESULT_OK. Back closes the screen without setting a result.
 */
package com.alex.bc3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class InputNicknameActivity extends BaseActivity implements
		View.OnClickListener {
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
		tv_title.setText("修改昵称");
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_nickname.setText(myApp.loginResult.nickname);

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
			onBackPressed();
			break;
		case R.id.btn_ok:
			onBtnOK();
			break;
		}
	}

	private void onBtnOK() {
		String nickname = et_nickname.getText().toString();

		// Only an empty field is refused; a name made of spaces passes unchanged.
		if (nickname == null || nickname.length() == 0) {
			Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
			// Returning here leaves the screen open with the text kept, so the user can correct
			// it.
			return;
		}

		Intent it = new Intent();
		it.putExtra("nickname", nickname);
		setResult(RESULT_OK, it);
		finish();
	}
}
