/*
 * Lists activities for a sign-in screen, one row per HDQDActiveItem with creator nickname,
 * relative creation time, title, time, address and either a status text or a sign-in button. The
 * row's state is decided by activitystatus first, then status, then sign. Taps open other screens
 * with ids from the item: the nickname opens GRZLActivity, the title or the row opens
 * NewActiveDetailActivity, and the two buttons open ViewSignActivity or CaptureActivity. A Handler
 * shows results posted to it and redraws the list.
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
import com.alex.bc3.MyApp;
import com.alex.bc3.NewActiveDetailActivity;
import com.alex.bc3.R;
import com.alex.bc3.ViewSignActivity;
import com.alex.entity.HDQDActiveItem;
import com.alex.entity.InvokeResult;
import com.alex.entity.InvokeResultString;
import com.alex.v2.zxing.CaptureActivity;

import java.util.List;

public class HDQDListViewAdapter extends BaseAdapter{

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the adapter.
	 */
	private Handler handler_sign_activity = new Handler()
    {

		public void handleMessage(Message msg)
        {
        	switch (msg.what)
        	{
        		// what 0 carries an InvokeResult; a non-zero code shows its message, and the list
        		// is redrawn either way.
        		case 0:
        			InvokeResult<InvokeResultString> result = (InvokeResult<InvokeResultString>)msg.obj;
        			if(result.code!=0)
        			{
        				Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
        			}
        			notifyDataSetChanged();
        			break;

        		// Any other what value carries a plain String to show.
        		default:
					Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
        			break;
        	}
        }
    };
	private Context context;
	private LayoutInflater inflater;
	private List<HDQDActiveItem> list;
	private MyApp myApp=null;

	public HDQDListViewAdapter(Context context,List<HDQDActiveItem> list,HDQDActivity mmb){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.myApp = (MyApp) context.getApplicationContext();
	}

	public int getCount()
	{
		return list.size();
	}

	public Object getItem(int position)
	{
		return list.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		final HDQDActiveItem obj = list.get(position);
		Holder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.list_wbmd_item, null);
			holder = new Holder();

			holder.tv_nickname  = (TextView)convertView.findViewById(R.id.tv_nickname);
			holder.tv_time_desc = (TextView)convertView.findViewById(R.id.tv_time_desc);
			holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			holder.tv_addr      = (TextView)convertView.findViewById(R.id.tv_addr);
			holder.tv_title      = (TextView)convertView.findViewById(R.id.tv_title);
			holder.tv_status      = (TextView)convertView.findViewById(R.id.tv_status);
			holder.btn_qiandao = (Button)convertView.findViewById(R.id.btn_qiandao);
			holder.btn_view_qiandao = (Button)convertView.findViewById(R.id.btn_view_qiandao);
			holder.rl_time = (RelativeLayout)convertView.findViewById(R.id.rl_time);
			holder.rl_addr = (RelativeLayout)convertView.findViewById(R.id.rl_addr);
			// Typefaces are set only on first inflation; tv_fbz is styled here directly, as the
			// holder keeps no reference to it.
			if(null!=myApp.face){
				holder.tv_nickname.setTypeface(myApp.face);
				holder.tv_time_desc.setTypeface(myApp.face);
				holder.tv_title.setTypeface(myApp.face);
				holder.tv_time.setTypeface(myApp.face);
				holder.tv_addr.setTypeface(myApp.face);
				holder.tv_title.setTypeface(myApp.face);
				holder.tv_status.setTypeface(myApp.face);
				holder.btn_qiandao.setTypeface(myApp.face);
				holder.btn_view_qiandao.setTypeface(myApp.face);
				((TextView)convertView.findViewById(R.id.tv_fbz)).setTypeface(myApp.face);
			}
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder)convertView.getTag();
		}
		// Reset on every bind because a recycled row may carry another item's visibility; only the
		// branch for an open activity without a status of 2 shows these rows again.
		holder.rl_time.setVisibility(View.GONE);
		holder.rl_addr.setVisibility(View.GONE);
		holder.tv_time_desc.setText(TimeHelper.GetTimeDesc(obj.createdTime));
		holder.tv_title.setText(obj.title);
		holder.tv_time.setText(TimeHelper.GetTimeDescYM(obj.time));
		holder.tv_addr.setText(obj.address);
		holder.tv_nickname.setText(obj.nickname);
		holder.tv_status.setVisibility(View.VISIBLE);
		// activitystatus 2 shows "已取消" (cancelled) and 1 shows "已结束" (ended); both hide the two
		// buttons.
		if(obj.activitystatus==2){
			holder.tv_status.setText("已取消");
			holder.btn_qiandao.setVisibility(View.GONE);
			holder.btn_view_qiandao.setVisibility(View.GONE);
		}
		else if(obj.activitystatus==1){
			holder.tv_status.setText("已结束");
			holder.btn_qiandao.setVisibility(View.GONE);
			holder.btn_view_qiandao.setVisibility(View.GONE);
		}
		else{

			// For an open activity, status 2 shows "已报名" with no buttons; otherwise the time and
			// address rows appear and the status text gives way to one button, view sign-ins when
			// sign is true and sign in when it is false.
			if(obj.status==2){
				holder.tv_status.setText("已报名");
				holder.btn_qiandao.setVisibility(View.GONE);
				holder.btn_view_qiandao.setVisibility(View.GONE);
			}
			else{
				holder.rl_time.setVisibility(View.VISIBLE);
				holder.rl_addr.setVisibility(View.VISIBLE);
				if(obj.sign){
					holder.btn_view_qiandao.setVisibility(View.VISIBLE);
					holder.btn_qiandao.setVisibility(View.GONE);
					holder.tv_status.setVisibility(View.GONE);
				}else{
					holder.btn_view_qiandao.setVisibility(View.GONE);
					holder.btn_qiandao.setVisibility(View.VISIBLE);
					holder.tv_status.setVisibility(View.GONE);
				}
			}
		}
		
		//判断时间地址是否有
		if(obj.time.length()==0) {
			// time and address must be non-null, as length() is called on them; an empty value
			// hides its row even after the branch above showed it. Example: activitystatus 0,
			// status 1, sign true and address "" give a visible time row, a hidden address row and
			// only the view sign-ins button.
			holder.rl_time.setVisibility(View.GONE);
		}
		if(obj.address.length()==0) {
			holder.rl_addr.setVisibility(View.GONE);
		}
		
		
		
		holder.btn_view_qiandao.setOnClickListener(new View.OnClickListener()
	    {
	       public void onClick(View v)
	       {
	    	   Intent i = new Intent(context,ViewSignActivity.class);
			   // The id is passed as a String here, while the detail screen below receives it as
			   // an int under "active_id".
			   i.putExtra("activityId", Integer.toString(obj.id));
	    	   context.startActivity(i);
		   }
       });
		holder.btn_qiandao.setOnClickListener(new View.OnClickListener()
       {
		   public void onClick(View v)
		   {
			  // Opens CaptureActivity with no extras.
			  Intent i = new Intent(context,CaptureActivity.class);
			  context.startActivity(i);
		   }
       });
		// This empty listener makes the time text take its own clicks, so tapping it does nothing
		// instead of opening the detail screen as the row click would.
		holder.tv_time_desc.setOnClickListener(new View.OnClickListener()
	       {
			   public void onClick(View v)
			   {
			   }
	       });
		
		holder.tv_nickname.setOnClickListener(new View.OnClickListener()
	    {
	       public void onClick(View v)
	       {
	    	   Intent i = new Intent(context,GRZLActivity.class);
			   // The creator id is passed as a String under "userid".
			   i.putExtra("userid", Integer.toString(obj.creatorid));
	    	   context.startActivity(i);
		   }
      });
	  holder.tv_title.setOnClickListener(new View.OnClickListener()
      {
	       public void onClick(View v)
	       {
	    	   Intent i = new Intent(context,NewActiveDetailActivity.class);
			   i.putExtra("active_id", obj.id);
	    	   context.startActivity(i);
		   }
      });

      // Tapping anywhere else in the row opens the same detail screen as the title.
      convertView.setOnClickListener(new View.OnClickListener()
      {
	       public void onClick(View v)
	       {
	    	   Intent i = new Intent(context,NewActiveDetailActivity.class);
			   i.putExtra("active_id", obj.id);
	    	   context.startActivity(i);
		   }
      });

	  return convertView;
	}

	/**
	 * Caches the row's views so a recycled row skips findViewById.
	 */
	private class Holder
	{
		TextView tv_nickname = null;
		TextView tv_time_desc = null;
		TextView tv_time = null;
		TextView tv_addr = null;
		TextView tv_title = null;
		TextView tv_status = null;
		Button btn_qiandao = null;
		Button btn_view_qiandao = null;
		RelativeLayout rl_time;
		RelativeLayout rl_addr;
	}
}
