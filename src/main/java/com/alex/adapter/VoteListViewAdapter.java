/*
 * Renders a list of VoteItem notifications, each showing who acted, a description chosen by the
 * item's type, the activity title, a relative creation time and, for type 2, the comment text.
 * getView inflates list_vote_item only when no row is handed in for reuse and caches the row's
 * children in a ViewCache tag. It then rebinds every field and click listener for the current
 * item. Taps on the avatar or nickname open GRZLActivity with the acting user's id as a string
 * extra, and taps on the row or title open NewActiveDetailActivity with the item's targetId.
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
import com.alex.bc3.GRZLActivity;
import com.alex.bc3.MyApp;
import com.alex.bc3.NewActiveDetailActivity;
import com.alex.bc3.R;
import com.alex.entity.VoteItem;
import com.alex.view.RemoteImageView;

import java.util.List;

public class VoteListViewAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<VoteItem> list;
	private MyApp myApp;
	/**
	 * Static holder for the row's child views, stored as the row's tag so that recycled rows skip
	 * the view lookups.
	 */
	static class ViewCache
	{
		RemoteImageView iv_photo;
		ImageView iv_v;
		TextView tv_nickname;
		TextView tv_desc;
		TextView tv_title;
		TextView tv_comment;
		TextView tv_time_status;
	}
	
    /**
     * The application context is cast to MyApp, so it must be that class or construction throws
     * ClassCastException.
     */
    public VoteListViewAdapter(Context _context,List<VoteItem> _list) {
    	
    	this.context=_context;
        this.inflater = LayoutInflater.from(this.context);
        this.list=_list;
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
		final VoteItem obj=this.list.get(position);
		ViewCache vc=null;

		if(convertView==null)
		{
			convertView=this.inflater.inflate(R.layout.list_vote_item, null);
			vc=new ViewCache();
			vc.iv_photo=(RemoteImageView)convertView.findViewById(R.id.iv_photo);
			vc.iv_v=(ImageView)convertView.findViewById(R.id.iv_v);
			vc.tv_nickname=(TextView)convertView.findViewById(R.id.tv_nickname);
			vc.tv_desc=(TextView)convertView.findViewById(R.id.tv_desc);
			vc.tv_title=(TextView)convertView.findViewById(R.id.tv_title);
			vc.tv_comment=(TextView)convertView.findViewById(R.id.tv_comment);
			vc.tv_time_status=(TextView)convertView.findViewById(R.id.tv_time_status);
			
			// The typeface is set once, at inflation, on the five text views; recycled rows keep
			// it.
			if(this.myApp.face!=null)
			{
				vc.tv_nickname.setTypeface(this.myApp.face);
				vc.tv_desc.setTypeface(this.myApp.face);
				vc.tv_title.setTypeface(this.myApp.face);
				vc.tv_comment.setTypeface(this.myApp.face);
				vc.tv_time_status.setTypeface(this.myApp.face);

			}
			
			convertView.setTag(vc);
		}else{
			vc=(ViewCache)convertView.getTag();
		}
		
		vc.tv_time_status.setText(TimeHelper.GetTimeDesc(obj.createdTime));
		vc.tv_title.setText(obj.activityTitle);
		
		vc.iv_photo.setImageUrl(obj.user.ava120);
		// Visibility is set in both branches because a recycled row may still carry the previous
		// item's state; iv_v is shown only when user.gener equals 1.
		if(obj.user.gener!=1)
		{
			vc.iv_v.setVisibility(View.GONE);
		}else{
			vc.iv_v.setVisibility(View.VISIBLE);
		}
		vc.tv_nickname.setText(obj.user.nickname);
		// Starts empty, so a type outside 0 to 3 leaves the description blank.
		String strDesc="";
		switch(obj.type)
		{
		case 0:
			strDesc="赞了我的活动";
			break;
		case 1:
			strDesc="踩了我的活动";
			break;
		case 2:
			// For type 2 the label depends on whose activity was commented on. If the logged-in id
			// equals owner.id, a fixed first-person label is used; otherwise the owner's nickname
			// is spliced into the text.
			if(this.myApp.loginResult.id==obj.owner.id)
			{
				strDesc="评论了我的活动";
			}else{
				strDesc="评论了"+obj.owner.nickname+"的活动";
			}
			break;
		case 3:
			strDesc="报名了我的活动";
			break;
		}
		vc.tv_desc.setText(strDesc);
		
		// New listeners are attached on every bind and replace those of the row's previous item,
		// so each one acts on the current obj.
		vc.iv_photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(VoteListViewAdapter.this.context,GRZLActivity.class);
				i.putExtra("userid", Integer.toString(obj.user.id));
				VoteListViewAdapter.this.context.startActivity(i);
				
			}
		});
		
		vc.tv_nickname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(VoteListViewAdapter.this.context,GRZLActivity.class);
				i.putExtra("userid", Integer.toString(obj.user.id));
				VoteListViewAdapter.this.context.startActivity(i);
			}
		});
		
		// A tap on the row passes targetId under "active_id" to the activity detail screen, the
		// same as a tap on the title below.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(VoteListViewAdapter.this.context,NewActiveDetailActivity.class);
				i.putExtra("active_id", obj.targetId);
				VoteListViewAdapter.this.context.startActivity(i);
			}
		});
		
		vc.tv_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(VoteListViewAdapter.this.context,NewActiveDetailActivity.class);
				i.putExtra("active_id", obj.targetId);
				VoteListViewAdapter.this.context.startActivity(i);
			}
		});
		
		// The comment line is shown only for type 2; other types hide it so that a reused row does
		// not keep an old comment.
		if(obj.type!=2)
		{
			vc.tv_comment.setVisibility(View.GONE);
		}else{
			vc.tv_comment.setVisibility(View.VISIBLE);
			vc.tv_comment.setText(obj.commentContent);
		}

		return convertView;
	}

}
