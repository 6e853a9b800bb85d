/*
 * Lists the phone's contacts that match a typed keyword and puts those the server reports as
 * registered at the top. initListAll reads every contact name and number once into listAll. Each
 * keyword edit or search tap copies the matches into listTemp and sends their numbers to the
 * server's "list_exist_user" method on a background thread. handle_list_exist_user then rebuilds
 * the adapter's list on the main thread, registered matches first and the rest after them.
 */
package com.alex.bc3;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.adapter.PhoneBookAdapter;
import com.alex.entity.ExistPhoneItem;
import com.alex.entity.InvokeParamListPB;
import com.alex.entity.InvokeResultListPB;
import com.alex.entity.PhoneBookItem;

import java.util.ArrayList;
import java.util.List;

public class PhoneBookUserActivity extends BaseActivity implements View.OnClickListener {
	
	private ListView lv;
	private TextView tv_title;
	private ImageButton btn_search;
	private MyApp myApp;
	/**
	 * list backs the adapter, listAll holds every contact, and listTemp holds the current matches;
	 * all three share the same PhoneBookItem objects.
	 */
	private List<PhoneBookItem> list=new ArrayList<PhoneBookItem>();
	private List<PhoneBookItem> listAll=new ArrayList<PhoneBookItem>();
	private List<PhoneBookItem> listTemp=new ArrayList<PhoneBookItem>();
	private PhoneBookAdapter adapter;
	private CustomProgressDialog cpd;
	private EditText et_key;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_book_user);
		initView();
	}

	
	private void initView()
	{
		myApp=(MyApp)getApplication();
		cpd = CustomProgressDialog.createDialog(this);
		
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText("\u624b\u673a\u901a\u8baf\u5f55");
		((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(this);
		
		btn_search=(ImageButton)findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		
		lv=(ListView)findViewById(R.id.lv_phone_friend);
		adapter=new PhoneBookAdapter(this,list);
		lv.setAdapter(adapter);
		
		// Contacts are loaded synchronously before the keyword field is wired up; the closing
		// onBtnSearch call runs with an empty key, so it only shows the prompt toast.
		initListAll();
		
		et_key=(EditText)findViewById(R.id.et_key);
		et_key.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			// Every edit to the keyword sends a new server request, so fast typing starts several
			// threads whose replies may arrive out of order.
			public void afterTextChanged(Editable s) {
				onBtnSearch();
			}
		});
		
		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
			et_key.setTypeface(myApp.face);
		}
		
		//初始化搜索
		onBtnSearch();
	}
	
    /** 
     * 得到手机通讯录联系人信息 
     **/  
    private void initListAll() { 
        // 得到ContentResolver对象  
        ContentResolver cr = getContentResolver();  
        // 取得电话本中开始一项的光标  
        String[]PHONES_PROJECTION = new String[] {Phone.DISPLAY_NAME, Phone.NUMBER};
        
        // Each row of the Phone table is one number, so a contact with several numbers becomes
        // several items with the same nickname.
        Cursor phoneCursor = cr.query(Phone.CONTENT_URI,PHONES_PROJECTION, null, null, null);  
        if (phoneCursor != null) {  
            while (phoneCursor.moveToNext()) {  
                // 得到联系人名称  
                String name = phoneCursor.getString(0);  
                // 得到手机号码  
                String phone=phoneCursor.getString(1).replace("+86","");  

                PhoneBookItem item=new PhoneBookItem();
                item.nickname=name;
                item.phone=phone;
                item.exist=false;
                item.added=false;
                listAll.add(item);
            }  
            phoneCursor.close();  
        }  
    } 

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.rl_back:
			this.onBackPressed();
			break;
		case R.id.btn_search:
			onBtnSearch();
			break;
		}
	}

	private void onBtnSearch() {
		String strKey=et_key.getText().toString();
		// With an empty key the toast is shown and the current list is left unchanged.
		if(strKey.length()==0)
		{
			Toast.makeText(this, "\u8bf7\u8f93\u5165\u67e5\u8be2\u5173\u952e\u5b57", Toast.LENGTH_SHORT).show();
			return;
		}
		
		listTemp.clear();
		String strTemp="";
		for(int i=0;i<listAll.size();i++){
			PhoneBookItem item=listAll.get(i);
			// The match is a case-sensitive substring test against either the nickname or the
			// phone number.
			if(item.nickname.contains(strKey)||item.phone.contains(strKey)){
				listTemp.add(item);
				// The numbers are joined with a trailing comma, for example "123,456,"; with no
				// matches an empty string is sent.
				strTemp+=item.phone+",";
			}
		}
		
		final String strMobiles=strTemp;
		new Thread(){
			public void run() {
				Message msg=new Message();
				
				String[] name={"method","sessionId","mobiles"};
				String[] value=new String[3];
				value[0]="list_exist_user";
				value[1]=myApp.loginResult.sessionId;
				value[2]=strMobiles;
				
				InvokeResultListPB<ExistPhoneItem> result=(InvokeResultListPB<ExistPhoneItem>)new InvokeParamListPB<ExistPhoneItem>(
						name,
						value,
						PhoneBookUserActivity.this).Invoke(ExistPhoneItem.class.getName());
				msg.what=result.code;
				if(msg.what!=0)
					msg.obj=result.message;
				else{
					msg.obj=result;
				}
				handle_list_exist_user.sendMessage(msg);
			}
		}.start();
	}
	
	private Handler handle_list_exist_user=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			cpd.dismiss();
			switch(msg.what){
			case 0:
				InvokeResultListPB<ExistPhoneItem> result=(InvokeResultListPB<ExistPhoneItem>)msg.obj;
				//1.处理已经注册的用户
				list.clear();
				for(int j=0;j<listTemp.size();j++)
					listTemp.get(j).exist=false;
				
				// exist is set on the PhoneBookItem objects shared with listAll and is reset
				// for the current matches before marking. A phone returned twice is
				// added twice.
				for(int i=0;i<result.items.size();i++){
					for(int j=0;j<listTemp.size();j++){
						String str=result.items.get(i).phone;
						PhoneBookItem item=listTemp.get(j);
						// A contact counts as registered only when its stored number equals a
						// returned number exactly, ignoring case.
						if(item.phone.compareToIgnoreCase(str)==0){
							item.exist=true;
							list.add(item);
						}
					}
				}
				//2.处理没有注册的用户
				for(int j=0;j<listTemp.size();j++){
					PhoneBookItem item=listTemp.get(j);
					if(item.exist==false)
						list.add(item);
				}
				
				adapter.notifyDataSetChanged();
				break;
			default:
				Toast.makeText(PhoneBookUserActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
