/*
 * Lets the user pick a school from a bundled list. The raw resource is parsed once into
 * school/city pairs. Each edit of the key field then filters those pairs on a worker thread, and
 * handler_select_school copies the matches into the list the adapter shows. Tapping a row returns
 * the text to the caller as the "school" extra with RESULT_OK and closes the screen.
 */
package com.alex.bc3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.adapter.SearchSchoolListViewAdapter;
import com.alex.entity.SchoolCityItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SelectSchoolActivity extends BaseActivity implements View.OnClickListener{
	private MyApp myApp;
	private TextView tv_title;
	
	/**
	 * Rows the adapter shows. The handler refills this same instance in place, because the adapter
	 * holds this reference and would not see a new list.
	 */
	private List<SchoolCityItem> list = new ArrayList<SchoolCityItem>();
	/**
	 * Every parsed school/city pair. It is filled once during onCreate, before any search can run,
	 * and afterwards it is only read, including by the search worker.
	 */
	private List<SchoolCityItem> list_all = new ArrayList<SchoolCityItem>();
	
	private SearchSchoolListViewAdapter adapter;
	private EditText et_key;
	private RelativeLayout rl_do_search;
	private Button btn_ok;
	private ListView lv;
	private CustomProgressDialog cpd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_school);
		initView();
	}
	
	private void initView() {
		myApp = (MyApp)SelectSchoolActivity.this.getApplication();
		cpd = CustomProgressDialog.createDialog(this);
		
		// Parsed on the main thread during onCreate, so list_all is complete before the first
		// search reads it.
		initSchoolCityItem();
		
		tv_title = (TextView)this.findViewById(R.id.tv_title);
		tv_title.setText("选择学校");
		
		RelativeLayout rl_back = (RelativeLayout)this.findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		
		et_key = (EditText)this.findViewById(R.id.et_key);
		
		lv = (ListView)this.findViewById(R.id.lv_school);
		
		adapter = new SearchSchoolListViewAdapter(this, list);
		
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Writes the row's school into the field, which fires afterTextChanged and a new
				// search. doBtnOK then finishes the screen with that text.
				SchoolCityItem item = (SchoolCityItem)adapterView.getItemAtPosition(position);
				if (item != null) {
					et_key.setText(item.school);
					doBtnOK();
				}
			}
		});
		
		et_key.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit, including each typed character and the setText from a row tap, starts
				// its own filtering thread. The list stays empty until the first edit.
				doSearch();
			}
		});
		
		rl_do_search = (RelativeLayout)this.findViewById(R.id.rl_do_search);
		rl_do_search.setOnClickListener(this);
		
		btn_ok = (Button)this.findViewById(R.id.btn_ok);
		btn_ok.setVisibility(View.GONE);
		btn_ok.setOnClickListener(this);
		
		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
			btn_ok.setTypeface(myApp.face); 
			et_key.setTypeface(myApp.face); 
			
			TextView tv1 = (TextView)this.findViewById(R.id.tv1);
			tv1.setTypeface(myApp.face);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.btn_ok:
			doBtnOK();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns the field text to the caller under "school", whether or not it matches a listed
	 * school. An empty field only shows a toast and keeps the screen open.
	 */
	private void doBtnOK() {
		String school = et_key.getText().toString();
		if (school == null || school.length() == 0) {
			Toast.makeText(SelectSchoolActivity.this, "学校名称不能为空", Toast.LENGTH_SHORT).show();
		} else {
			Intent it = new Intent();
			it.putExtra("school", school);
			setResult(Activity.RESULT_OK, it);
			finish();
		}
	}
	
	private void doSearch() {
		// The dialog stays up until handler_select_school receives the matches and dismisses it.
		cpd.show();
		// The key is read on the main thread, so the worker only ever sees this string.
		final  String strKey = et_key.getText().toString();
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();

				List<SchoolCityItem> list_search = new ArrayList<SchoolCityItem>();
						
				for (int i=0; i<list_all.size(); i++) {
					SchoolCityItem item = list_all.get(i);
					// Plain case-sensitive substring match on either field. With key "ing", an
					// item whose city contains "ing" is kept even if its school does not. An empty
					// key keeps every item, because contains("") is true.
					if (item.school.contains(strKey) || item.city.contains(strKey)) {
						list_search.add(item);
					} else {
						continue;
					}
				}

				msg.what = 0;
				msg.obj = list_search;
				
				// The worker only hands over a new list; all changes to list happen in the handler
				// on the main thread.
				handler_select_school.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Created on the main thread while the activity is built, so handleMessage runs there and may
	 * touch the adapter and the dialog.
	 */
	private Handler handler_select_school = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			cpd.dismiss();
			switch (msg.what) {
			case 0:
				// Copies into the existing list instead of replacing it, so the adapter keeps
				// seeing the same reference.
				list.clear();
				List<SchoolCityItem> result = (List<SchoolCityItem>)msg.obj;
				for (int i=0; i<result.size(); i++) {
					list.add(result.get(i));
				}
				adapter.notifyDataSetChanged();
				break;
			// This branch expects a String in obj; doSearch itself only sends what 0.
			default:
				String s = (String)msg.obj;
				Toast.makeText(SelectSchoolActivity.this, s, Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	};
	
	private void initSchoolCityItem() {
		// Each CRLF-separated line is split on commas, with field 0 as the school and field 1 as
		// the city. So "A,B" gives school A and city B, and any further fields are ignored.
		InputStream is = this.getResources().openRawResource(R.raw.all_campus_2198_2);
		try {
			String strAll_campus = InputStreamUtils.InputStreamToString(is);
			String[] campus_all = strAll_campus.split("\r\n");
			is.close();
			if (campus_all != null) {
				for (int i=0; i<campus_all.length; i++) {
					String[] one = campus_all[i].split(",");
					SchoolCityItem item = new SchoolCityItem();
					item.school = one[0];
					item.city = one[1];
					list_all.add(item);
				}
			} else {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
