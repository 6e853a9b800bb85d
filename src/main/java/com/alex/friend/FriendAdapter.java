/*
 * Backs a sectioned friends list in which each FriendItem's type, minus one, picks one of six row
 * layouts: new-friend entry, nearby entry, group header, friend row, total-count row and share
 * row. getView inflates or reuses the row for that layout, binds the item to it and attaches click
 * handlers. Item types must therefore run from 1 to 6, and friend rows built by FriendItem.Parse
 * carry type VALUE_TOTAL_COUNT, so they use view type VALUE_FRIEND_ITEM. getSections must run
 * before getPositionForSection, because it builds the map the latter reads. The share row opens a
 * social-share panel whose content is fixed when the adapter is constructed.
 */
package com.alex.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alex.bc3.BaseActivity;
import com.alex.bc3.FriendNewActivity;
import com.alex.bc3.GRZLActivity;
import com.alex.bc3.MyApp;
import com.alex.bc3.NearPeopleActivityPaging;
import com.alex.bc3.R;
import com.alex.dialog.UserOpDialog;
import com.alex.view.RemoteImageView;
import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;

import java.util.ArrayList;
import java.util.List;

public class FriendAdapter extends BaseAdapter {
	/**
	 * View-type codes returned by getItemViewType; an item's own type field is one higher, so a
	 * VALUE_NEW_FRIEND row comes from an item of type 1.
	 */
	public static final int VALUE_NEW_FRIEND = 0;
	public static final int VALUE_NEARBY_FRIEND = 1;
	public static final int VALUE_FRIEND_GROUP = 2;
	public static final int VALUE_FRIEND_ITEM = 3;
	public static final int VALUE_TOTAL_COUNT = 4;
	/**
	 * View-type code for the share row, reached by items of type 6.
	 */
	private static final int VALUE_TOTAL_COUNT5 = 5;	
	public static final String KEY = "key";
	public static final String VALUE = "value";
	
	private LayoutInflater inflater;
	private List<FriendItem> list;
	private Context context;
	private MyApp myApp;
	private FrontiaSocialShare mSocialShare;
    /**
     * Share payload built once in the constructor, so every share row shares the same content.
     */
    private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();
    /**
     * Maps a section index to a list position; it stays null until getSections runs.
     */
    private SparseIntArray positionOfSection;
	/**
	 * Requires myApp.loginResult to be set already, because the share text and avatar image are
	 * built from it here and are not refreshed later; the context is later cast to Activity and
	 * BaseActivity, so it must be one.
	 */
	public FriendAdapter(Context context, List<FriendItem> list){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		myApp = (MyApp)context.getApplicationContext();
		
        mSocialShare = Frontia.getSocialShare();
        mSocialShare.setContext(context);
        
        mSocialShare.setClientId(FrontiaAuthorization.MediaType.SINAWEIBO.toString(), "YOUR_SINAWEIBO_APP_ID");
        mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), myApp.WX_APP_ID_SIGN);
        mSocialShare.setClientId(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "YOUR_QQ_APP_ID");
        mSocialShare.setClientId(FrontiaAuthorization.MediaType.QZONE.toString(), "YOUR_QQ_APP_ID");	       
        mSocialShare.setClientName(FrontiaAuthorization.MediaType.QQFRIEND.toString(),"香蕉(校园版)");
        
        mImageContent.setWXMediaObjectType(5);
        mImageContent.setQQRequestType(1);
        
        // bDebug picks the debug or release server prefixes for the share link and avatar URL;
        // title and text are the same in both branches.
        if(myApp.bDebug){
	        mImageContent.setTitle("香蕉活动");
	        mImageContent.setContent(myApp.loginResult.nickname + "(香蕉ID " + myApp.loginResult.ucode + ")邀请你参加活动");
	        mImageContent.setLinkUrl(myApp.URL_PRE_DEBUG +"link/share.do?id=5");
	        mImageContent.setImageUri(Uri.parse(myApp.URL_PRE_DEBUG_IMG +  myApp.loginResult.ava80));
        }
        else{
	        mImageContent.setTitle("香蕉活动");
	        mImageContent.setContent(myApp.loginResult.nickname + "(香蕉ID " + myApp.loginResult.ucode + ")邀请你参加活动");
	        mImageContent.setLinkUrl(myApp.URL_PRE_RELEASE +"link/share.do?id=5");
	        mImageContent.setImageUri(Uri.parse(myApp.URL_PRE_RELEASE_IMG +  myApp.loginResult.ava80));
        }
	}
	
	/**
	 * Returns the item type minus one, for example a parsed friend of type 4 gives view type 3,
	 * VALUE_FRIEND_ITEM; a type outside 1..6 would fall outside the range given by
	 * getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {	
		FriendItem obj = list.get(position);
		return obj.type-1;
	}
	
	/**
	 * Six layouts, matching view types 0 to 5 in getView; ListView keeps a separate recycle pool
	 * per type, so a reused convertView always carries the holder class for its type.
	 */
	@Override
	public int getViewTypeCount() {
		return 6;
	}
	
	@Override
	public int getCount() {
        return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

    /**
     * Removes the first matching element from the shared list and redraws the rows.
     */
    public void removeItem(FriendItem obj){
    	list.remove(obj);
    	this.notifyDataSetChanged();
    }
    
	@Override
	public long getItemId(int position) {
		return position;
	}
	 
	 /**
	  * Collects one title per group-header row (items of type VALUE_FRIEND_ITEM, shown as
	  * VALUE_FRIEND_GROUP) in list order and records where each starts. For example, headers at
	  * positions 2 and 7 give sections 0 and 1 mapped to 2 and 7; duplicate group names still make
	  * separate sections.
	  */
	 public Object[] getSections() {
		List<String> list_sect = new ArrayList<String>();
		positionOfSection = new SparseIntArray();
		// Default so that with no header rows section 0 resolves to the top; the first header
		// overwrites it.
		positionOfSection.put(0, 0);
		for(int i=0; i<list.size(); i++){
			FriendItem obj = list.get(i);
			// Read before the add, so it equals the index the new title is about to get.
			int section = list_sect.size();
			if(obj.type == VALUE_FRIEND_ITEM){
				list_sect.add(obj.groupName);
				positionOfSection.put(section, i);
			}
		}
		
        return list_sect.toArray(new String[list_sect.size()]);
	 }
	 
	 /**
	  * Fails if getSections has not run yet; a section index with no entry yields 0 from
	  * SparseIntArray.get.
	  */
	 public int getPositionForSection(int section) {
		 return positionOfSection.get(section);
	 }
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the listeners created below capture this row's item.
		final FriendItem obj = list.get(position);
		int type = this.getItemViewType(position);
		ViewCache1 vc1 = null;
		ViewCache2 vc2 = null;
		ViewCache3 vc3 = null;
		ViewCache4 vc4 = null;
		ViewCache9 vc9 = null;
		ViewCache5 vc5 = null;
		// New row: inflate the layout for this view type, look up its child views once, apply the
		// app typeface when one is loaded, and keep the holder in the view's tag.
		if (convertView == null) {
			switch(type){
			case VALUE_NEW_FRIEND:
				vc1 = new ViewCache1();
				convertView = inflater.inflate(R.layout.listview_item_friend_new, null);
				vc1.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
				vc1.tv_new_count= (TextView) convertView.findViewById(R.id.tv_new_count);
				vc1.rl_new_count = (RelativeLayout)convertView.findViewById(R.id.rl_new_count);
				if(myApp.face != null){
					vc1.tv_new_count.setTypeface(myApp.face);
					vc1.tv_nickname.setTypeface(myApp.face);					
				}
				convertView.setTag(vc1);				
				break;
			case VALUE_NEARBY_FRIEND:
				vc2 = new ViewCache2();
				convertView = inflater.inflate(R.layout.listview_item_friend_nearby, null);
				vc2.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
				if(myApp.face != null){
					vc2.tv_nickname.setTypeface(myApp.face);					
				}
				convertView.setTag(vc2);	
				break;
				
			case VALUE_FRIEND_GROUP:
				vc3 = new ViewCache3();
				convertView = inflater.inflate(R.layout.listview_item_friend_group, null);
				vc3.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
				if(myApp.face != null){
					vc3.tv_group_name.setTypeface(myApp.face);
				}
				convertView.setTag(vc3);	
				break;
				
			case VALUE_FRIEND_ITEM:
				vc4 = new ViewCache4();
				convertView = inflater.inflate(R.layout.listview_item_friend_item, null);
				vc4.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
				vc4.tv_school = (TextView) convertView.findViewById(R.id.tv_school);
				vc4.tv_remarks = (TextView) convertView.findViewById(R.id.tv_remarks);
				vc4.iv_gendar_male = (ImageView) convertView.findViewById(R.id.iv_gendar_male);
				vc4.iv_gendar_female = (ImageView) convertView.findViewById(R.id.iv_gendar_female);
				vc4.iv_huangguan = (ImageView) convertView.findViewById(R.id.iv_huangguan);
				vc4.iv_photo = (RemoteImageView) convertView.findViewById(R.id.iv_photo);
				if(myApp.face != null){
					vc4.tv_nickname.setTypeface(myApp.face);
					vc4.tv_school.setTypeface(myApp.face);
					vc4.tv_remarks.setTypeface(myApp.face);					
				}
				convertView.setTag(vc4);	
				break;	
				case VALUE_TOTAL_COUNT:
					vc9 = new ViewCache9();
					convertView = inflater.inflate(R.layout.listview_item_friend_total_count, null);
					vc9.tv_total_count = (TextView) convertView.findViewById(R.id.tv_total_count);
					if(myApp.face != null){
						vc9.tv_total_count.setTypeface(myApp.face);
					}
					convertView.setTag(vc9);	
					break;	
				case VALUE_TOTAL_COUNT5:
					vc5 = new ViewCache5();
					convertView = inflater.inflate(R.layout.listview_item_friend_fenxiang, null);
					vc5.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname1);
					if(myApp.face != null){
						vc5.tv_nickname.setTypeface(myApp.face);
					}
					convertView.setTag(vc5);	
					break;						
			}
		} else { 
			// Recycled row: the tag holds the holder created for this same view type, so the cast
			// matches.
			switch(type){
			case VALUE_NEW_FRIEND:
				vc1 = (ViewCache1)convertView.getTag();				
				break;
			case VALUE_NEARBY_FRIEND:
				vc2 = (ViewCache2)convertView.getTag();				
				break;
			case VALUE_FRIEND_GROUP:
				vc3 = (ViewCache3)convertView.getTag();				
				break;
			case VALUE_FRIEND_ITEM:
				vc4 = (ViewCache4)convertView.getTag();				
				break;
			case VALUE_TOTAL_COUNT:				
				vc9 = (ViewCache9)convertView.getTag();				
				break;
			case VALUE_TOTAL_COUNT5:				
				vc5 = (ViewCache5)convertView.getTag();				
				break;
				
			}
		}
		
		switch(type){
		case VALUE_NEW_FRIEND:
			vc1.tv_new_count.setText(String.format("%s", obj.new_count));
			// The badge container is hidden when the count is 0, though its text is still updated.
			vc1.rl_new_count.setVisibility(obj.new_count==0 ? View.GONE : View.VISIBLE);
			break;
		case VALUE_NEARBY_FRIEND:
			break;
		case VALUE_FRIEND_GROUP:
			if(vc3.tv_group_name != null && obj.groupName != null)
				vc3.tv_group_name.setText(obj.groupName);
			break;
		case VALUE_FRIEND_ITEM:
			vc4.tv_nickname.setText(obj.friend.nickname);
			vc4.tv_school.setText(obj.friend.school);
			vc4.tv_remarks.setText(obj.remarks);
			// Remarks show only when they differ from the nickname; FriendItem.Parse turns a
			// missing remark into an empty string, so it is never null here.
			vc4.tv_remarks.setVisibility(obj.friend.nickname.compareTo(obj.remarks)==0 ? View.GONE : View.VISIBLE);
			// Gender 0 shows the male icon; any other value shows the female one.
			if(obj.friend.gendar == 0){
				vc4.iv_gendar_male.setVisibility(View.VISIBLE);
				vc4.iv_gendar_female.setVisibility(View.GONE);
			}
			else{
				vc4.iv_gendar_female.setVisibility(View.VISIBLE);
				vc4.iv_gendar_male.setVisibility(View.GONE);
			}
			vc4.iv_photo.setImageUrl(obj.friend.ava80);
			// The crown icon appears only for ucode below 100000, e.g. 99999 shows it and 100000
			// does not.
			if(obj.friend.ucode < 100000){
				vc4.iv_huangguan.setVisibility(View.VISIBLE);
			}
			else{
				vc4.iv_huangguan.setVisibility(View.GONE);
			}
			break;
			case VALUE_TOTAL_COUNT:
				// Recounts on every bind the items of type VALUE_TOTAL_COUNT, the type
				// FriendItem.Parse gives every parsed friend, so three friends display "3"
				// followed by the suffix text.
				int count = 0;
				for(int i=0; i<getCount(); i++){
					FriendItem item = list.get(i);
					if(item.type == VALUE_TOTAL_COUNT){
						count++;
					}
				}
				vc9.tv_total_count.setText(new StringBuilder(String.valueOf(count)).append("位联系人").toString());				
				break;
			case VALUE_TOTAL_COUNT5:
				
				break;				
		}
		
		// Listeners are set on every bind and replace those of the row's earlier item, so a
		// recycled view acts on its current item.
		convertView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// obj.type is the item type, one more than the view type
				switch(obj.type){
				// New-friend row: opens that screen for a result with request code 2; both
				// branches make the same call through different casts.
				case 1:
					Intent i = new Intent(context, FriendNewActivity.class);
					if(myApp.Version == 1){
						((Activity)context).startActivityForResult(i, 2);
					}
					else{
						((BaseActivity)context).startActivityForResult(i, 2);
					}
					break;
				case 2:
					// Nearby row: opens the paged nearby screen for a result with request code 3.
					Intent i1 = new Intent(context, NearPeopleActivityPaging.class);
					if(myApp.Version == 1){
						((Activity)context).startActivityForResult(i1, 3);
					}
					else{
						((Activity)context).startActivityForResult(i1, 3);
					}
					break;
					// Share row (item type 6) opens the share panel.
					case 6:
						onBtnShare(v);
						break;	
					// Friend row: opens the profile screen with the friend id as a decimal string
					// extra under "userid".
					case VALUE_TOTAL_COUNT:	
						Intent i4 = new Intent(context, GRZLActivity.class);
						i4.putExtra("userid", Integer.toString(obj.friend.id));
						context.startActivity(i4);							
						break;
						
				}
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				// Only friend rows get the operations dialog, which is handed this adapter;
				// returning true consumes every long press, so no click follows it.
				if(obj.type == VALUE_TOTAL_COUNT){
					
					
					UserOpDialog dialog = new UserOpDialog(context, R.style.SearchDialog, obj, FriendAdapter.this);			
						dialog.setCanceledOnTouchOutside(true);			
						dialog.show();
				}
				return true;
			}
		});
		return convertView;
	}
	/**
	 * Anchors the share panel on the host window's decor view, which requires the context to be a
	 * BaseActivity.
	 */
	private void onBtnShare(View v){
        mSocialShare.show(((BaseActivity)context).getWindow().getDecorView(), mImageContent,
                FrontiaSocialShare.FrontiaTheme.LIGHT, new ShareListener());
    }
	 /**
	  * Only logs the share outcome; the list itself is left as it is.
	  */
	 private class ShareListener implements FrontiaSocialShareListener {
	        @Override
	        public void onSuccess() {
	            Log.d("Test", "share success");
	        }

	        @Override
	        public void onFailure(int errCode, String errMsg) {
	            Log.d("Test", "share errCode " + errCode);
	        }

	        @Override
	        public void onCancel() {
	            Log.d("Test", "cancel ");
	        }
	    }
	/**
	 * View holders kept in each row's tag, so child views are looked up once per inflated row.
	 */
	static class ViewCache1{//0
		TextView tv_nickname;
		TextView tv_new_count;
		RelativeLayout rl_new_count;
		
	}
	static class ViewCache2{//1
		TextView tv_nickname;
	}
	static class ViewCache3{//2
		TextView tv_group_name;
	}
	static class ViewCache4{//3
		TextView tv_nickname;
		TextView tv_school;
		TextView tv_remarks;
		RemoteImageView iv_photo;
		ImageView iv_gendar_male;
		ImageView iv_gendar_female;
		ImageView iv_huangguan;
	}
	/**
	 * Holder for the share row, view type 5.
	 */
	static class ViewCache5{
		TextView tv_nickname;		
	}
	static class ViewCache9{//4
		TextView tv_total_count;
	}
	
}
