/*
 * Binds phone-book contacts to rows showing nickname and number plus either an add button or an
 * invite button. A contact with exist set shows add; any other contact shows invite, which opens
 * the SMS composer to that number with a fixed message. Add runs a force_add_friend request on a
 * new thread using the session id from MyApp and the contact's phone. On success the item is
 * marked added, and the result is posted to handle_force_add_friend, which either refreshes the
 * list so the button turns disabled or shows the error in a toast. Rows use no holder, so children
 * are looked up by id on every bind.
 */
package com.alex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.InvokeResultString;
import com.alex.entity.PhoneBookItem;

import java.util.List;

public class PhoneBookAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<PhoneBookItem> list;
	private Context context;
    private MyApp myApp;
	
	public PhoneBookAdapter(Context context, List<PhoneBookItem> list){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		myApp=(MyApp) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the click listeners can capture it; the add thread writes obj.added through
		// this reference.
		final PhoneBookItem obj = list.get(position);
		// No tag cache is used, so each bind below repeats findViewById for every child, even on
		// recycled views.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_phonebook_item, null);
		}
	    // The typeface is reapplied on every bind, not only at inflation.
	    if( myApp.face!=null)
	    {
	        ((TextView)convertView.findViewById(R.id.tv_nickname)).setTypeface(myApp.face);
	    	((TextView)convertView.findViewById(R.id.tv_phone)).setTypeface(myApp.face);
	    	((Button)convertView.findViewById(R.id.btn_add_friend)).setTypeface(myApp.face);
	    	((Button)convertView.findViewById(R.id.btn_invite_friend)).setTypeface(myApp.face);		
	    }
	    ((TextView)convertView.findViewById(R.id.tv_nickname)).setText(obj.nickname);
	    ((TextView)convertView.findViewById(R.id.tv_phone)).setText(obj.phone);
	    Button btn_add = (Button)convertView.findViewById(R.id.btn_add_friend);
	    Button btn_invite = (Button)convertView.findViewById(R.id.btn_invite_friend);
	    
	    // exist decides which button is visible, and exactly one of the two is shown.
	    if(!obj.exist)
	    {
	    	btn_add.setVisibility(View.GONE);
	    	btn_invite.setVisibility(View.VISIBLE);
	    }
	    else
	    {
	    	btn_add.setVisibility(View.VISIBLE);
	    	btn_invite.setVisibility(View.GONE);
	    }
	    
	    // added sets the label and enabled state on every bind. After a successful request sets it
	    // true, the refresh in the handler re-runs this branch and the button becomes disabled.
	    if(obj.added)
	    {
	    	btn_add.setText("已添加");
	    	btn_add.setEnabled(false);
	    }
	    else
	    {
	    	btn_add.setText("添加");
	    	btn_add.setEnabled(true);
	    }

	    btn_add.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v) {
				// The request runs on a fresh thread per click so Invoke does not run on the
				// thread that handles the click; its outcome returns through the handler.
				new Thread()
				{
					@Override
					public void run() {
					    Message msg = new Message();

						String [] name={"method","sessionId","mobiles"};
						String [] value={"force_add_friend",myApp.loginResult.sessionId,obj.phone};
						final InvokeParam<InvokeResultString> getPedometerParam = new InvokeParam<InvokeResultString>(name, value,context);
						InvokeResult<InvokeResultString> result=getPedometerParam.Invoke(InvokeResultString.class.getName());
				        // what carries the result code. A nonzero code puts the message String in
				        // obj, so code 3 ends in a toast of result.message. Zero puts the whole
				        // InvokeResult in obj and marks the contact added before the message is
				        // sent.
				        msg.what = result.code;
				        if (msg.what!= 0)
				        	msg.obj=result.message;
				        else
				        {
				        	msg.obj=result;
				        	obj.added=true;
				        }
                        handle_force_add_friend.sendMessage(msg);
					}
				}.start();
			}
	    });
	    
	    btn_invite.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v) {
				Uri smsToUri = Uri.parse("smsto:"+obj.phone);  
				Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);  
				intent.putExtra("sms_body", "90后活动社交必备神器——橙子聚会，各大安卓市场均有下载哦^O^");
				context.startActivity(intent);
			}
	    });
	    
		return convertView;
	}
	
    /**
     * A Handler built with the no-argument constructor uses the Looper of the thread that creates
     * the adapter, so toasts and notifyDataSetChanged run on that thread.
     */
    private Handler handle_force_add_friend=new Handler()
    {
    	@SuppressWarnings("unchecked")
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
				case 0:
					InvokeResult<InvokeResultString> result=(InvokeResult<InvokeResultString>) msg.obj;
					if(result.code!=0)
					{
						Toast.makeText(context,result.message, Toast.LENGTH_SHORT).show();
						return;
					}
					// Causes getView to run again, so the row reads added == true and shows the
					// disabled add button.
					notifyDataSetChanged();
					break;
				default:
					// Only nonzero codes reach this case, and for those the worker thread stored a
					// String in obj.
					Toast.makeText(context,(String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
			}
		}
    };
}
