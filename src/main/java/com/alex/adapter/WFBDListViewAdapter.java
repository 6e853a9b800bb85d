/*
 * Binds each ActivityWFBDItem of the held list to a recycled row whose views are cached in a
 * Holder kept as the row's tag. Each bind sets every text, visibility and click listener again, so
 * nothing from a row's previous item leaks through. Clicks on the manage button and the time label
 * go back to the MeMyactivesActivity given to the constructor. A row tap starts
 * NewActiveDetailActivity itself with the item's id.
 */
package com.alex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alex.api.TimeHelper;
import com.alex.bc3.MeMyactivesActivity;
import com.alex.bc3.MyApp;
import com.alex.bc3.NewActiveDetailActivity;
import com.alex.bc3.R;
import com.alex.entity.ActivityWFBDItem;

import java.util.List;

/**
 * The list of activities I posted (我发布的) on MeMyactivesActivity. The manage button hands the
 * item to mma.onClickActivityWFBDItem, which opens the manage menu; a row tap opens the detail.
 * Needs a non-null MeMyactivesActivity.
 */
public class WFBDListViewAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<ActivityWFBDItem> list;
	private MyApp myApp;
	/**
	 * Receives the manage and calendar clicks; the listeners made on every bind call it.
	 */
	private MeMyactivesActivity mma=null;

	private class Holder
	{
		TextView tv_time_desc=null;//活动的创建时间
		TextView tv_title=null;//活动的标题
		TextView tv_time=null;
		TextView tv_addr=null;
		TextView tv_status=null;
		Button btn_manage=null;
		RelativeLayout rl_time;
		RelativeLayout rl_addr;
	}

    public WFBDListViewAdapter(Context _context,List<ActivityWFBDItem> _list,MeMyactivesActivity msa) {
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
		// Final so that the click listeners below can capture it.
		final ActivityWFBDItem obj=this.list.get(position);
		Holder holder=null;

		if(convertView==null)
		{
			convertView=this.inflater.inflate(R.layout.list_wfbd_item, null);
			holder=new Holder();
			holder.tv_time_desc=(TextView)convertView.findViewById(R.id.tv_time_desc);
			holder.tv_title=(TextView)convertView.findViewById(R.id.tv_title);
			holder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
			holder.tv_addr=(TextView)convertView.findViewById(R.id.tv_addr);
			holder.tv_status=(TextView)convertView.findViewById(R.id.tv_status);
			holder.btn_manage=(Button)convertView.findViewById(R.id.btn_manage);
			holder.rl_time=(RelativeLayout)convertView.findViewById(R.id.rl_time);
			holder.rl_addr=(RelativeLayout)convertView.findViewById(R.id.rl_addr);

			// The shared typeface is applied once at inflation, and recycled rows keep it; when
			// face is null the layout's fonts stay.
			if(this.myApp.face!=null)
			{
				holder.tv_time_desc.setTypeface(this.myApp.face);
				holder.tv_title.setTypeface(this.myApp.face);
				holder.tv_time.setTypeface(this.myApp.face);
				holder.tv_addr.setTypeface(this.myApp.face);
				holder.tv_status.setTypeface(this.myApp.face);
				holder.btn_manage.setTypeface(this.myApp.face);
			}

			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}

		// The creation time is shown relative to now, while the activity's own time is shown as
		// month, day and clock time; a value that cannot be parsed is shown as given.
		holder.tv_time_desc.setText(TimeHelper.GetTimeDesc(obj.createdTime));
		holder.tv_title.setText(obj.title);
		holder.tv_time.setText(TimeHelper.GetTimeDescYM(obj.time));
		holder.tv_addr.setText(obj.address);

		// An empty time or address hides its row. Both branches set visibility because the row
		// may be recycled.
		holder.rl_time.setVisibility(obj.time.length()==0 ? View.GONE : View.VISIBLE);
		holder.rl_addr.setVisibility(obj.address.length()==0 ? View.GONE : View.VISIBLE);

		// An ended or cancelled activity shows its state; the manage button stays for its members.
		if(obj.status==1)
		{
			holder.tv_status.setText("已结束");
			holder.tv_status.setVisibility(View.VISIBLE);
		}else if(obj.status==2)
		{
			holder.tv_status.setText("已取消");
			holder.tv_status.setVisibility(View.VISIBLE);
		}else{
			// Any other status value hides the label, which a recycled row may still have shown.
			holder.tv_status.setVisibility(View.GONE);
		}

		// Listeners are built on every bind so that each captures the current obj; a recycled row
		// then acts on its new item, not on the one it showed before.
		holder.btn_manage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WFBDListViewAdapter.this.mma.onClickActivityWFBDItem(obj);
			}
		});

		holder.tv_time_desc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WFBDListViewAdapter.this.mma.showCalendar();
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i=new Intent(WFBDListViewAdapter.this.context,NewActiveDetailActivity.class);
				// The detail screen reads the item's id from the active_id extra.
				i.putExtra("active_id", obj.id);
				WFBDListViewAdapter.this.context.startActivity(i);
			}
		});

		return convertView;
	}
}
