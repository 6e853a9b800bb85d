/*
 * Lets the user pick several friends and returns their ids and nicknames as comma-joined strings.
 * The full friend list is fetched once on a background thread into list_all. Each change to the
 * search text then rebuilds list, the filtered view the adapter shows, by substring match and
 * sorts it by the pinyin initial of each nickname. The select-all box and the OK button both act
 * only on the items currently in list.
 */
package com.alex.bc3;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.adapter.SearchFriendListViewAdapter;
import com.alex.entity.InvokeParamList;
import com.alex.entity.InvokeResultList;
import com.alex.friend.FriendItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

public class SelectFriendActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * list_all holds every fetched friend; list holds the filtered subset shown on screen, made of
	 * the same FriendItem objects.
	 */
	private List<FriendItem> list_all = new ArrayList<FriendItem>();
	private List<FriendItem> list = new ArrayList<FriendItem>();
	private TextView tv_title;
	private EditText et_key;
	private ListView lv;
	private CheckBox cb_select_all;
	private SearchFriendListViewAdapter adapter;
	private RelativeLayout rl_do_search;
	private Button btn_ok;
	
	private MyApp myApp;
	private CustomProgressDialog cpd;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_friend);
        initView();
        // Must follow initView, since the fetch uses cpd and myApp, which initView sets up.
        initListAll();
    }
    
    private void initListAll(){
    	cpd.show();
    	new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				String[] name = {"method","sessionId"};
				String[] value = {"list_friend", myApp.loginResult.sessionId};
				InvokeResultList<FriendItem> irl 
				= new InvokeParamList<FriendItem>(name, value,SelectFriendActivity.this).Invoke(FriendItem.class.getName());
				
				// Any non-zero server code is posted as -1, together with the message text for a
				// toast.
				if(irl.code == 0){
					msg.what = 0;
					msg.obj = irl;
				}else{
					msg.what = -1;
					msg.obj = irl.message;
				}
				handler_user_search.sendMessage(msg);
			}
		}).start();
    }
    
    private Handler handler_user_search = new Handler(){
    	@Override
    	public void handleMessage(Message msg){
    		cpd.dismiss();
    		switch(msg.what){
    		case 0:
    			InvokeResultList<FriendItem> irl = (InvokeResultList<FriendItem>) msg.obj;
    			// Filtering right after the fetch applies whatever key was typed while the list
    			// was loading.
    			list_all.addAll(irl.items);
    			doSearch();
    			break;
    		default:
    			Toast.makeText(SelectFriendActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
    			break;
    		}
    	}
    };
    
    private void initView(){
    	myApp = (MyApp) getApplication();
    	cpd = CustomProgressDialog.createDialog(this);
    	
    	tv_title = (TextView) findViewById(R.id.tv_title);
    	tv_title.setText("选择好友");
    	RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		
		et_key = (EditText) findViewById(R.id.et_key);
		lv = (ListView) findViewById(R.id.lv_friend);
		adapter = new SearchFriendListViewAdapter(SelectFriendActivity.this, list);
		lv.setAdapter(adapter);
		
		cb_select_all = (CheckBox) findViewById(R.id.cb_select_all);
		// Only items in the filtered list change; hidden friends keep their state, and since
		// list_all holds the same objects, it returns when the filter changes.
		cb_select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				for (int i = 0; i < list.size(); i++) {
					FriendItem item = list.get(i);
					item.selected = isChecked;
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		
		et_key.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			// Every edit filters locally against list_all; no server call is made.
			@Override
			public void afterTextChanged(Editable s) {
				doSearch();
			}
		});
		
		rl_do_search = (RelativeLayout) findViewById(R.id.rl_do_search);
		rl_do_search.setOnClickListener(this);
		
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		
		
		if (myApp.face != null) {
			tv_title.setTypeface(myApp.face);
			et_key.setTypeface(myApp.face);
			btn_ok.setTypeface(myApp.face);

			TextView mw1 = (TextView) findViewById(R.id.mw1);
			mw1.setTypeface(myApp.face);

			TextView tv1 = (TextView) findViewById(R.id.tv1);
			tv1.setTypeface(myApp.face);
		}
    }
    
    @Override
    public void onClick(View v) {
    	switch(v.getId()){
    	case R.id.rl_back:
    		this.onBackPressed();
    		break;
    	case R.id.btn_ok:
    		doBtnOK();
    		break;
    	default:
    		break;
    	}
    }
    
    /**
     * An empty key keeps every friend. Otherwise an item is kept if its id as text, its mobile or
     * its nickname contains the key, so the key "13" matches id 1302 or any mobile containing 13.
     */
    private void doSearch(){
    	list.clear();
    	String strKey = et_key.getText().toString();
    	for (int i = 0; i < list_all.size(); i++) {
    		FriendItem item = list_all.get(i);
    		if(strKey.length()==0){
    			list.add(item);
    		}
    		else
    		{
    		String strId = Integer.toString(item.friend.id);
    		// contains is case-sensitive, so a Latin nickname only matches a key in the same case.
    		if(strId.contains(strKey) || item.friend.mobile.contains(strKey) || item.friend.nickname.contains(strKey)){
    			list.add(item);
    		    }
    		}
		}
    	
    	// The list is sorted again after every filter, because rebuilding it starts from list_all
    	// order.
    	ComparatorUser comp = new ComparatorUser();
    	Collections.sort(list, comp);
    	
    	adapter.notifyDataSetChanged();
    }
    
    
    // orders friends by the pinyin initial of their nickname
    class ComparatorUser implements Comparator<FriendItem> {
    	@Override
        public int compare(FriendItem lhs, FriendItem rhs) {
            int r = 0;
            try {
            	String sl = lhs.friend.nickname;
            	String sr = rhs.friend.nickname;
            	
                String[] strAry = PinyinHelper
                        .toHanyuPinyinStringArray(lhs.friend.nickname.charAt(0));
                if (strAry != null) {
                	sl = strAry[0].toUpperCase().substring(0, 1);
                }

                strAry = PinyinHelper
                        .toHanyuPinyinStringArray(rhs.friend.nickname.charAt(0));
                if (strAry != null) {
                	sr = strAry[0].toUpperCase().substring(0, 1);
                }

                r = sl.compareTo(sr);
            } catch (Exception e){

            }

            return r;
        }
    }
    
    /**
     * Only selected items in the current filtered list are returned; selected friends hidden by
     * the filter are left out.
     */
    private void doBtnOK(){
            int count = 0;
            String strIds = "";
            String strNames = "";

            for (int i = 0; i < list.size(); i++) {
                    FriendItem item = list.get(i);
                    if (item.selected) {
                            count++;
                            strIds += item.friend.id + ",";
                            strNames += item.friend.nickname + ",";
                    }
            }

            if (count == 0) {
                    Toast.makeText(SelectFriendActivity.this, "请选择好友", Toast.LENGTH_SHORT)
                                    .show();
            } else {
                    // Removes the trailing separator, turning "3,7," into "3,7"; strNames is
                    // trimmed the same way.
                    if (strIds.endsWith(",")) {
                            strIds = strIds.substring(0, strIds.length() - 1);
                    }

                    if (strNames.endsWith(",")) {
                            strNames = strNames.substring(0, strNames.length() - 1);
                    }

                    Intent it = new Intent();
                    it.putExtra("strIds", strIds);
                    it.putExtra("strNames", strNames);
                    setResult(RESULT_OK, it);
                    finish();
            }
    }
    
}
