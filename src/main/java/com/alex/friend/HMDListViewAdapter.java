/*
 * Shows a list of HMDItem entries, each with avatar, nickname, school, gender icon and a remove
 * button. Pressing remove sends a remove_friend request carrying the session id and friend id
 * through InvokeParam. On code 0 the button in that row is swapped for a removed label, and
 * otherwise the server's message is shown.
 */
package com.alex.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.bc3.MyApp;
import com.alex.bc3.R;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.InvokeResultString;
import com.alex.view.RemoteImageView;

import java.util.List;

public class HMDListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<HMDItem> list;
	private Context context;
	private MyApp myApp;
	public HMDListViewAdapter(Context context, List<HMDItem> list){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		myApp = (MyApp) (context.getApplicationContext());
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

	/**
	 * Inflates a new row on every call and ignores convertView, so the holder stays local and is
	 * never stored in a tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		myApp = (MyApp)(context.getApplicationContext());
		final HMDItem obj = list.get(position);
		
		View view = inflater.inflate(R.layout.listview_hmd_item, null);
		final Holder holder = new Holder();
		holder.iv_photo = (RemoteImageView) view.findViewById(R.id.iv_photo);
		holder.tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
		holder.tv_school = (TextView) view.findViewById(R.id.tv_school);
		holder.iv_gendar = (ImageView) view.findViewById(R.id.iv_gendar);
		holder.btn_remove = (Button) view.findViewById(R.id.btn_remove);
		holder.tv_removed = (TextView) view.findViewById(R.id.tv_removed);
		
		holder.iv_photo.setImageUrl(obj.friend.ava120);
		holder.tv_nickname.setText(obj.friend.nickname);	
		holder.tv_school.setText(obj.friend.school);
		// Gender 0 shows the male drawable; any other value shows the female one.
		holder.iv_gendar.setImageResource(obj.friend.gendar == 0 ? R.drawable.male : R.drawable.female);
		if(myApp.face != null){			
			holder.tv_nickname.setTypeface(myApp.face);
			holder.tv_school.setTypeface(myApp.face);
			holder.btn_remove.setTypeface(myApp.face);
			holder.tv_removed.setTypeface(myApp.face);
		}		
		holder.btn_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Parallel name and value arrays form the request; the friend id is sent as a
				// decimal string.
				String[] name = {"method", "sessionId", "friendId"};
		    	String[] value = {"remove_friend", myApp.loginResult.sessionId, String.format("%d", obj.friend.id)};
		    	InvokeParam<InvokeResultString> param = new InvokeParam<InvokeResultString>(name, value, context);
		    	// Invoke hands back its result directly, and the handler acts on it before
		    	// returning.
		    	InvokeResult<InvokeResultString> result = param.Invoke(InvokeResultString.class.getName());
		    	// The removed state lives only in this view and the list item is unchanged, so a
		    	// later getView for the same position shows the button again.
		    	if(result.code == 0){
		    		holder.btn_remove.setVisibility(View.GONE);
		    		holder.tv_removed.setVisibility(View.VISIBLE);
		    	}
		    	else{
		    		// Any non-zero code shows the returned message as a short toast.
		    		Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
		    	}
			}
		});
		return view;
	}
	private class Holder{
		RemoteImageView iv_photo = null;
		TextView tv_nickname = null;
		TextView tv_school = null;
		ImageView iv_gendar = null;
		Button btn_remove = null;
		TextView tv_removed = null;
	}

}
