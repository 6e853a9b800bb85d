/*
 * Renders a list of ActivityWBMDItem entries, each wrapping an activity with its creator, time and
 * address. Taps on a row open the activity, its creator's profile, a scan screen or a check-in
 * view. The adapter is built for one of two hosts, MeMyactivesActivity in mma or HDQDActivity in
 * mmb, and callbacks check which one is set before forwarding. On every bind getView resets the
 * time and address rows, fills the text, picks either a status label or one of two buttons from
 * the activity and item status, and reattaches the click listeners. A Handler on the adapter shows
 * results as toasts and refreshes the list.
 */
package com.alex.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.api.TimeHelper;
import com.alex.bc3.GRZLActivity;
import com.alex.bc3.HDQDActivity;
import com.alex.bc3.MeMyactivesActivity;
import com.alex.bc3.MyApp;
import com.alex.bc3.NewActiveDetailActivity;
import com.alex.bc3.R;
import com.alex.entity.ActivityWBMDItem;
import com.alex.entity.InvokeResult;
import com.alex.entity.InvokeResultString;
import com.alex.v2.zxing.CaptureActivity;

import java.util.List;

public class WBMDListViewAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<ActivityWBMDItem> list;
	private MyApp myApp;
	/**
	 * Each constructor sets exactly one of mma and mmb, and the other stays null.
	 */
	private MeMyactivesActivity mma=null;
	private HDQDActivity mmb=null;
	

	/**
	 * Runs on the thread that created the adapter. A message with what 0 carries an InvokeResult
	 * whose message is shown as a toast when its code is nonzero; any other what value carries a
	 * plain String that is shown as a toast.
	 */
	private Handler handler_sign_activity=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 0:
				
				@SuppressWarnings("unchecked")
				InvokeResult<InvokeResultString> result2=(InvokeResult<InvokeResultString>)msg.obj;
				if(result2.code!=0)
				{
					Toast.makeText(WBMDListViewAdapter.this.context, result2.message, Toast.LENGTH_SHORT).show();
				}
				
				// The refresh runs whether or not the code was 0, so rows are rebound to the
				// list's current contents.
				WBMDListViewAdapter.this.notifyDataSetChanged();
				break;
			default:
				String str=(String)msg.obj;
				Toast.makeText(WBMDListViewAdapter.this.context, str, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * Caches the row's text views, the two action buttons and the time and address containers; it
	 * is stored as the row's tag.
	 */
	private class Holder
	{
		TextView tv_nickname=null;
		TextView tv_time_desc=null;
		TextView tv_time=null;
		TextView tv_addr=null;
		TextView tv_title=null;
		TextView tv_status=null;
		
		Button btn_qiandao=null;
		Button btn_view_qiandao=null;
		RelativeLayout rl_time;
		RelativeLayout rl_addr;
	}
	
    public WBMDListViewAdapter(Context _context,List<ActivityWBMDItem> _list,HDQDActivity sa) {
    	this.context=_context;
        this.inflater = LayoutInflater.from(this.context);
        this.list=_list;
        this.mmb=sa;
        this.myApp=(MyApp)this.context.getApplicationContext();
    }
	
    public WBMDListViewAdapter(Context _context,List<ActivityWBMDItem> _list,MeMyactivesActivity sa) {
    	this.context=_context;
        this.inflater = LayoutInflater.from(this.context);
        this.list=_list;
        this.mma=sa;
        this.myApp=(MyApp)this.context.getApplicationContext();
    }
    
    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return this.list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ActivityWBMDItem obj=this.list.get(position);
		Holder holder=null;

		if(convertView==null)
		{
			convertView=this.inflater.inflate(R.layout.list_wbmd_item, null);
			holder=new Holder();
			holder.tv_nickname=(TextView)convertView.findViewById(R.id.tv_nickname);
			holder.tv_time_desc=(TextView)convertView.findViewById(R.id.tv_time_desc);
			holder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
			holder.tv_addr=(TextView)convertView.findViewById(R.id.tv_addr);
			holder.tv_title=(TextView)convertView.findViewById(R.id.tv_title);
			holder.tv_status=(TextView)convertView.findViewById(R.id.tv_status);
			holder.btn_qiandao=(Button)convertView.findViewById(R.id.btn_qiandao);
			holder.btn_view_qiandao=(Button)convertView.findViewById(R.id.btn_view_qiandao);
			holder.rl_time=(RelativeLayout)convertView.findViewById(R.id.rl_time);
			holder.rl_addr=(RelativeLayout)convertView.findViewById(R.id.rl_addr);
			
			// tv_fbz is looked up only here, for its typeface, because nothing else in the bind
			// touches it.
			if(this.myApp.face!=null)
			{
				holder.tv_nickname.setTypeface(this.myApp.face);
				holder.tv_time_desc.setTypeface(this.myApp.face);
				holder.tv_title.setTypeface(this.myApp.face);
				holder.tv_time.setTypeface(this.myApp.face);
				holder.tv_addr.setTypeface(this.myApp.face);
				holder.tv_title.setTypeface(this.myApp.face);
				holder.tv_status.setTypeface(this.myApp.face);
				holder.btn_qiandao.setTypeface(this.myApp.face);
				holder.btn_view_qiandao.setTypeface(this.myApp.face);
				
				TextView tv_fbz=(TextView)convertView.findViewById(R.id.tv_fbz);
				tv_fbz.setTypeface(this.myApp.face);
			}
			
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		
		// Both rows start hidden on every bind; only the final branch below shows them, and an
		// empty time or address hides them again.
		holder.rl_time.setVisibility(View.GONE);
		holder.rl_addr.setVisibility(View.GONE);
		
		holder.tv_time_desc.setText(TimeHelper.GetTimeDesc(obj.activity.createdTime));
		holder.tv_title.setText(obj.activity.title);
		holder.tv_time.setText(TimeHelper.GetTimeDescYM(obj.activity.time));
		holder.tv_addr.setText(obj.activity.address);
		holder.tv_nickname.setText(obj.activity.creator.nickname);
		
		
		
		// Precedence is activity.status 1 first, then the item's own status 2, then the sign flag.
		// For example, activity.status 0, status 0 and sign false shows btn_qiandao with the time
		// and address rows, while activity.status 1 hides both buttons whatever sign holds.
		if(obj.activity.status==1)
		{
			holder.tv_status.setText("已结束");
			holder.tv_status.setVisibility(View.VISIBLE);
			holder.btn_qiandao.setVisibility(View.GONE);
			holder.btn_view_qiandao.setVisibility(View.GONE);
		}else if(obj.status==2)
		{
			holder.tv_status.setText("已报名");
			holder.tv_status.setVisibility(View.VISIBLE);
			holder.btn_qiandao.setVisibility(View.GONE);
			holder.btn_view_qiandao.setVisibility(View.GONE);
		}else{
			holder.rl_time.setVisibility(View.VISIBLE);
			holder.rl_addr.setVisibility(View.VISIBLE);
			if(obj.sign)
			{
				holder.btn_view_qiandao.setVisibility(View.VISIBLE);
				holder.btn_qiandao.setVisibility(View.GONE);
				holder.tv_status.setVisibility(View.GONE);
			}else{
				holder.btn_view_qiandao.setVisibility(View.GONE);
				holder.btn_qiandao.setVisibility(View.VISIBLE);
				holder.tv_status.setVisibility(View.GONE);
			}
		}
		
		// Checked after the status branch so that an empty time overrides its VISIBLE; time and
		// address must be non-null, since length() is called on them.
		if(obj.activity.time.length()==0)
		{
			holder.rl_time.setVisibility(View.GONE);
		}
		
		if(obj.activity.address.length()==0)
		{
			holder.rl_addr.setVisibility(View.GONE);
		}
		
		// The check-in view request is forwarded with the item to whichever host was passed in.
		holder.btn_view_qiandao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(WBMDListViewAdapter.this.mma!=null)
				{
					WBMDListViewAdapter.this.mma.onClickActivityWBMDItem_ViewQiandao(obj);
				}
				if(WBMDListViewAdapter.this.mmb!=null)
				{
					WBMDListViewAdapter.this.mmb.onClickActivityWBMDItem_ViewQiandao(obj);
				}
			}
		});
		
		// Opens the scan screen with no extras, so the item itself is not handed over.
		holder.btn_qiandao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(WBMDListViewAdapter.this.context,CaptureActivity.class);
				WBMDListViewAdapter.this.context.startActivity(i);
			}
		});
		
		
		// Only a MeMyactivesActivity host handles this tap; with an HDQDActivity host the tap does
		// nothing.
		holder.tv_time_desc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(WBMDListViewAdapter.this.mma!=null)
				{
					WBMDListViewAdapter.this.mma.showCalendar();
				}
			}
		});
		
		// The creator's numeric id is passed as a string under "userid".
		holder.tv_nickname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(WBMDListViewAdapter.this.context,GRZLActivity.class);
				i.putExtra("userid", Integer.toString(obj.activity.creator.id));
				WBMDListViewAdapter.this.context.startActivity(i);
			}
		});
		
		holder.tv_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(WBMDListViewAdapter.this.context,NewActiveDetailActivity.class);
				i.putExtra("active_id", obj.activity.id);
				WBMDListViewAdapter.this.context.startActivity(i);
			}
		});
		
		// A tap on the row opens the same activity detail screen as a tap on the title, keyed by
		// activity.id under "active_id".
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(WBMDListViewAdapter.this.context,NewActiveDetailActivity.class);
				i.putExtra("active_id", obj.activity.id);
				WBMDListViewAdapter.this.context.startActivity(i);
			}
		});
		
		

		return convertView;
	}
}
