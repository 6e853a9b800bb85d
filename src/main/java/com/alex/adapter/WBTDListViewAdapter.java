/*
 * Renders a list of ActivityWBTDItem entries for a MeMyactivesActivity host. Each row shows the
 * owner's nickname, the activity title, a relative creation time, a status icon picked by type
 * and, for type 2, the comment. getView inflates list_wbtd_item only when no row is handed in for
 * reuse, caches its children in a Holder tag, and rebinds text, visibility, icon and click
 * listeners on every call. A tap on the time asks the host to show its calendar, and taps on the
 * title or the row open NewActiveDetailActivity with the nested activity's id.
 */
package com.alex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alex.api.TimeHelper;
import com.alex.bc3.MeMyactivesActivity;
import com.alex.bc3.MyApp;
import com.alex.bc3.NewActiveDetailActivity;
import com.alex.bc3.R;
import com.alex.entity.ActivityWBTDItem;

import java.util.List;

public class WBTDListViewAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<ActivityWBTDItem> list;
	private MyApp myApp;
	private MeMyactivesActivity mma=null;

	
	private class Holder
	{
		TextView tv_nickname=null;
		TextView tv_time_desc=null;//活动的创建时间
		TextView tv_title=null;//活动的标题
		ImageView iv_status=null;//我的状态
		TextView tv_comment=null;//评论内容
	}
	
    /**
     * msa is called from click handlers without a null check, so it must be non-null.
     */
    public WBTDListViewAdapter(Context _context,List<ActivityWBTDItem> _list,MeMyactivesActivity msa) {
    	this.context=_context;
        this.inflater = LayoutInflater.from(this.context);
        this.list=_list;
        this.mma=msa;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final ActivityWBTDItem obj=this.list.get(position);
		Holder holder=null;

		if(convertView==null)
		{
			convertView=this.inflater.inflate(R.layout.list_wbtd_item, null);
			holder=new Holder();
			holder.tv_nickname=(TextView)convertView.findViewById(R.id.tv_nickname);
			holder.tv_time_desc=(TextView)convertView.findViewById(R.id.tv_time_desc);
			holder.tv_title=(TextView)convertView.findViewById(R.id.tv_title);
			holder.iv_status=(ImageView)convertView.findViewById(R.id.iv_status);
			holder.tv_comment=(TextView)convertView.findViewById(R.id.tv_comment);
			
			// The typeface is applied once at inflation, including to tv_fbz, which is not rebound
			// later.
			if(this.myApp.face!=null)
			{
				holder.tv_time_desc.setTypeface(this.myApp.face);
				holder.tv_title.setTypeface(this.myApp.face);
				holder.tv_nickname.setTypeface(this.myApp.face);
				holder.tv_comment.setTypeface(this.myApp.face);
				
				TextView tv_fbz=(TextView)convertView.findViewById(R.id.tv_fbz);
				tv_fbz.setTypeface(this.myApp.face);
			}
			
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		
		holder.tv_time_desc.setText(TimeHelper.GetTimeDesc(obj.activity.createdTime));
		// The title comes from the item's own activityTitle, while the time and the navigation id
		// come from the nested activity.
		holder.tv_title.setText(obj.activityTitle);
		holder.tv_nickname.setText(obj.owner.nickname);
		
		// Visibility is set in both branches so that a recycled row does not keep a previous
		// item's comment.
		if(obj.type!=2)
		{
			holder.tv_comment.setVisibility(View.GONE);
		}else{
			holder.tv_comment.setVisibility(View.VISIBLE);
			holder.tv_comment.setText(obj.commentContent);
		}
		
		// Types 0, 1 and 2 map to the bt_smile, bt_cry and msg backgrounds; any other type sets no
		// background in this call.
		if(obj.type==0)
		{
			holder.iv_status.setBackgroundResource(R.drawable.bt_smile);
		}else if(obj.type==1)
		{
			holder.iv_status.setBackgroundResource(R.drawable.bt_cry);
		}else if(obj.type==2)
		{
			holder.iv_status.setBackgroundResource(R.drawable.msg);
		}
		
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WBTDListViewAdapter.this.mma.onClickActivityWBTDItem(obj);
			}
		});
		
		// A tap on the time label asks the host to show its calendar.
		holder.tv_time_desc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WBTDListViewAdapter.this.mma.showCalendar();
			}
		});
		
		// A tap on the title passes activity.id under "active_id" to the detail screen.
		holder.tv_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(WBTDListViewAdapter.this.context,NewActiveDetailActivity.class);
				i.putExtra("active_id", obj.activity.id);
				WBTDListViewAdapter.this.context.startActivity(i);
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(WBTDListViewAdapter.this.context,NewActiveDetailActivity.class);
				i.putExtra("active_id", obj.activity.id);
				WBTDListViewAdapter.this.context.startActivity(i);
			}
		});

		return convertView;
	}
}
