/*
 * Dialog that asks how many people to pick out of a given total and leaves the answer in the
 * public count field for the caller to read after dismissal. It starts at half the total, and
 * never below one. The plus and minus buttons step the value within 1..total, and the edit box
 * lets the user type a value directly. Closing with the close button sets count to -1, so a cancel
 * can be told apart from a pick.
 */
package com.alex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alex.bc3.MyApp;
import com.alex.bc3.R;

public class RandomNumberDialog extends Dialog implements View.OnClickListener {

	private int totalCount;
	private MyApp myApp;
	private ImageButton btn_close,btn_jiahao,btn_jianhao;
	private TextView tv_msg;
	private EditText et_count;
	/**
	 * Current choice: the stepped value, the parsed text after OK, or -1 after the close button.
	 */
	public int count;
	private Button btn_ok;
	private Context context;

	public RandomNumberDialog(Context _context, int theme, int _totalCount) {
		super(_context, theme);
		this.context = _context;
		this.totalCount=_totalCount;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_random_number);
		myApp=(MyApp)context.getApplicationContext();
		initView();
	
	}

	private void initView() {
		this.btn_close=(ImageButton)findViewById(R.id.btn_close);
		this.btn_jiahao=(ImageButton)findViewById(R.id.btn_jiahao);
		this.btn_jianhao=(ImageButton)findViewById(R.id.btn_jianhao);
		this.btn_close.setOnClickListener(this);
		this.btn_jiahao.setOnClickListener(this);
		this.btn_jianhao.setOnClickListener(this);
		this.btn_ok=(Button)findViewById(R.id.btn_ok);
		this.btn_ok.setOnClickListener(this);
		this.tv_msg=(TextView)findViewById(R.id.tv_msg);
		this.tv_msg.setText("现有"+totalCount+"人报名，希望从中选取几人？");
		this.et_count=(EditText)findViewById(R.id.et_count);
		
		// Integer division: 7 gives 3 and 1 gives 0, which the check below raises to 1.
		count = totalCount / 2;
		if (count == 0) {
			count = 1;
		}
		this.et_count.setText(Integer.toString(count));
		
		if (myApp.face != null) {
			this.btn_ok.setTypeface(myApp.face);
			this.tv_msg.setTypeface(myApp.face);
			this.et_count.setTypeface(myApp.face);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			onBtnOK();
			break;
		case R.id.btn_close:
			// -1 is the value a caller sees when the user cancelled rather than confirmed.
			count = -1;
			dismiss();
			break;
		case R.id.btn_jiahao:
			onBtnJiahao();
			break;
		case R.id.btn_jianhao:
			onBtnJianhao();			
			break;
		}
	}
	
	private void onBtnJianhao() {
		// The lower bound of 1 is kept here, so the count never steps to zero or below.
		if (count > 1) {
			count--;
			this.et_count.setText(Integer.toString(count));
		}
	}

	private void onBtnJiahao() {
		// The upper bound is the total passed to the constructor.
		if (count < totalCount) {
			count++;
			this.et_count.setText(Integer.toString(count));
		}
		
	}

	private void onBtnOK() {
		String strTemp=this.et_count.getText().toString();
		// If the text does not parse as an integer, the dialog stays open and count keeps its
		// previous value.
		try {
			count =Integer.parseInt(strTemp);
		} catch (NumberFormatException e) {
			return;
		}
		dismiss();
	}

}
