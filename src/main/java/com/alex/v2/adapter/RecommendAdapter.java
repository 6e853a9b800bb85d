/*
 * Feeds a ListView whose first row is a swipeable banner of recommended activities and whose other
 * rows each show one activity card. getView inflates the two row layouts once, caches their child
 * views in tags, then rebinds data from RecommendObj on every call. Click handlers show the
 * login/register popup when no phone is stored, and otherwise open the detail, vote-user or video
 * screen. Binding the banner row stores it in currentObj and calls init_mp, which starts
 * autoPlayRunnable; the runnable reposts itself on autoPlayHandler to step bannerCache.vp. The
 * context must be an Activity, since it is cast to one for metrics, popups and starting screens.
 */
package com.alex.v2.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alex.adapter.ViewPagerAdapter;
import com.alex.bc3.MyApp;
import com.alex.bc3.NewActiveDetailActivity;
import com.alex.bc3.R;
import com.alex.bc3.RecDetailActivity;
import com.alex.util.Utils;
import com.alex.v2.activity.VoteUserActivityV2;
import com.alex.v2.entity.ItemActivityRecommend;
import com.alex.view.LoginOrRegistView;
import com.alex.view.RemoteImageView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams") 
public class RecommendAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<RecommendObj> list;
	private Context context;
	private SharedPreferences sp;
	/**
	 * Read only here, in the constructor, so a value stored after construction is not picked up;
	 * an empty value sends every click handler to the login/register popup.
	 */
	private String phone;
	private MyApp myApp;
	
	/**
	 * Banner row object last bound in getView; autoPlayRunnable reads its banners to know how many
	 * pages to cycle, and does nothing while it is null.
	 */
	private RecommendObj currentObj	= null;
	
	public RecommendAdapter(Context c,List<RecommendObj> l) {
		this.context = c;
		this.inflater = LayoutInflater.from(c);
		this.list = l;
		sp = c.getSharedPreferences("bc3.ini", Context.MODE_PRIVATE);
		phone	= sp.getString("phone","");
		myApp = (MyApp)c.getApplicationContext();
	}
	
	/**
	 * Swaps the list reference and redraws; currentObj keeps the old banner object until position
	 * 0 is bound again.
	 */
	public void changeAdapter(List<RecommendObj> l) {
		this.list = l;
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemViewType(int position) {
		// Position 0 is always the banner type and every other position a card, so getView expects
		// the item at 0 to carry banners and all others to carry active, whatever obj.type says.
		return position == 0 ? 0 : 1;
	}
	
	@Override
	public int getViewTypeCount() {
		// Two types give the ListView separate recycle pools, so a recycled convertView always
		// carries the cache class matching its position's type.
		return 2;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The id is just the position, so it changes when the list changes.
		return pos;
	}

	/**
	 * Holder for a card row's child views, stored as the row's tag so findViewById runs only at
	 * inflation.
	 */
	static class ItemViewCache {
		RemoteImageView iv_photo;
		TextView tv_title;
		TextView tv_nickname;
		Button tv_voteuser_count;
		RelativeLayout rl_voteuser_count;
		ImageView iv_show_video;
	}
	
	static class BannerViewCache {
		ViewPager vp;
	}
	
	/**
	 * One indicator per banner page, built only when the banner row is first inflated.
	 */
	private ImageView[] dots;
	/**
	 * Index of the dot currently disabled to mark the visible page.
	 */
	private int currentIndex;

	/**
	 * Kept as a field rather than a local because autoPlayRunnable uses its pager to change pages.
	 */
	private BannerViewCache bannerCache = null;
	
	private ViewPagerAdapter vpAdapter;
	private List<View> views;
	
	/**
	 * Makes init_mp post the runnable chain only once; nothing in this class sets it back to
	 * false.
	 */
	private boolean isAutoPlaying	= false;
	/**
	 * Page the runnable last moved to; with 3 banners it goes 1, 2, then wraps from 3 to 0.
	 */
	private int bannerIndex	= 0;
	
	// Advances the banner pager every 2.8 seconds while the banner view exists
	Runnable autoPlayRunnable = new Runnable() {

		@Override
		public void run() {
			// Any failed check here ends the chain, because the repost only happens in the
			// innermost branch.
			if(currentObj != null) {
				if(currentObj.banners.size() > 0) {
					bannerIndex ++;
					if(bannerIndex >= currentObj.banners.size()) {
						bannerIndex	= 0;
					}
					if(bannerCache != null) {
						// Stops reposting once the hosting Activity is finishing, so the handler
						// does not keep driving a closing screen.
						if(bannerCache.vp != null && !((Activity)context).isFinishing()) {
							bannerCache.vp.setCurrentItem(bannerIndex);
							autoPlayHandler.postDelayed(autoPlayRunnable, 2800);
						}
					}
				}
			}
		}
		
	};
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the adapter, so the
	 * runnable runs there.
	 */
	Handler autoPlayHandler = new Handler();
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RecommendObj obj = list.get(position);
		
		int type = getItemViewType(position);
		
		ItemViewCache itemCache = null;
		
		if(convertView == null){
			switch (type) {
			case 0:
				// Each new banner inflation replaces the shared field that the runnable uses.
				bannerCache	= new BannerViewCache();
				
				convertView= inflater.inflate(R.layout.listview_item_hd1_banner, null);
				
				bannerCache.vp = (ViewPager)convertView.findViewById(R.id.vp);
				
				ViewGroup.LayoutParams lp = bannerCache.vp.getLayoutParams();
				DisplayMetrics dm = new DisplayMetrics();
				((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
				int w = dm.widthPixels;
				// Fixes the banner at a 16:10 ratio of the screen width; a 1080-pixel-wide screen
				// gives 1080*10/16 = 675 pixels high.
				int h = w*10/16;
				lp.width	= w;
				lp.height	= h;
				bannerCache.vp.setLayoutParams(lp);
				//设置dots
				LinearLayout ll_albums = (LinearLayout) convertView.findViewById(R.id.ll_albums);
				
				// Requires at least one banner at this point, since dots[0] is disabled just
				// below.
				dots = new ImageView[obj.banners.size()];
				
				for (int i = 0; i < obj.banners.size(); i++) {
					ImageView imageView = new ImageView(context);
					imageView.setBackgroundResource(R.drawable.dot3);
					ll_albums.addView(imageView);
					// getChildAt(i) returns the view just added only while ll_albums starts with
					// no children of its own.
					dots[i] = (ImageView) ll_albums.getChildAt(i);
					dots[i].setEnabled(true);
					dots[i].setTag(i);
				}
				
				currentIndex = 0;
				dots[currentIndex].setEnabled(false);
				
				// A single page needs no indicator, so the dot row is hidden.
				if(obj.banners.size() == 1){
					ll_albums.setVisibility(View.GONE);
				} else {
					ll_albums.setVisibility(View.VISIBLE);
				}
				
				bannerCache.vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					
					@Override
					public void onPageSelected(int position) {
						// 页面选中后做相应的动作
						
						if (position < 0 || position >= dots.length) {
							return;
						}
						
						if (currentIndex == position) {
							return;
						}
						dots[position].setEnabled(false);
						dots[currentIndex].setEnabled(true);
						currentIndex = position;
					}
					
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					
					}
					
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
				
				convertView.setTag(bannerCache);
				
				break;
			
			case 1:
				itemCache = new ItemViewCache();
				
				convertView= inflater.inflate(R.layout.listview_item_hd1, null);
				itemCache.iv_photo	= (RemoteImageView)convertView.findViewById(R.id.iv_photo);
				itemCache.tv_title	= (TextView)convertView.findViewById(R.id.tv_title);
				itemCache.tv_nickname	= (TextView)convertView.findViewById(R.id.tv_nickname);
				itemCache.tv_voteuser_count = (Button)convertView.findViewById(R.id.tv_voteuser_count);
				itemCache.rl_voteuser_count = (RelativeLayout)convertView.findViewById(R.id.rl_voteuser_count);
				itemCache.iv_show_video = (ImageView)convertView.findViewById(R.id.iv_show_video);
				
				if(myApp.face != null) {
					itemCache.tv_title.setTypeface(myApp.face);
					itemCache.tv_nickname.setTypeface(myApp.face);
					itemCache.tv_voteuser_count.setTypeface(myApp.face);
				}
				
				convertView.setTag(itemCache);
				break;
			}
		} else {
			switch (type) {
			case 0:
				bannerCache = (BannerViewCache) convertView.getTag();
				break;
			case 1:
				itemCache = (ItemViewCache)convertView.getTag();
				break;
			}
		}
		
		switch (type) {
		case 0:
			// Pages are rebuilt on every bind of position 0: a fresh view list and a new
			// ViewPagerAdapter each time.
			if(obj.banners.size() > 0) {
				currentObj	= obj;
				views = new ArrayList<View>();
				views.clear();
				final LayoutInflater li = LayoutInflater.from(context);
				for (final ItemActivityRecommend.Define.SubItem item : obj.banners) {
					RelativeLayout rl = (RelativeLayout)li.inflate(R.layout.vp_hd1_banner, null);
					
					rl.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// Same login gate as the other handlers: popup when no phone is
							// stored, navigation otherwise.
							if (TextUtils.isEmpty(phone)) {
								Utils.dismissPop();
								Utils.popDisplay(new LoginOrRegistView(context).getView(),
										(Activity) context);
							} else {
								Intent i = new Intent(context,
										NewActiveDetailActivity.class);
								i.putExtra("active_id", item.activity.id);
								context.startActivity(i);
							}
						}
					});
					
					TextView tv = (TextView)rl.findViewById(R.id.tv_title);
					RemoteImageView iv_photo = (RemoteImageView) rl.findViewById(R.id.iv_photo);
					
					ImageView iv_show_video = (ImageView)rl.findViewById(R.id.iv_show_video);
					
					// The video icon shows only for banners flagged showVideo; tapping it opens
					// the video screen instead of the activity detail.
					if(item.showVideo) {
						iv_show_video.setVisibility(View.VISIBLE);
					} else {
						iv_show_video.setVisibility(View.GONE);
					}
					iv_photo.setImageUrl(item.cover);
					tv.setText(item.activity.title);
					
					iv_show_video.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (TextUtils.isEmpty(phone)) {
								Utils.dismissPop();
								Utils.popDisplay(new LoginOrRegistView(context).getView(),
										(Activity) context);
							} else {
								Intent i = new Intent(context,
										RecDetailActivity.class);
								i.putExtra("url", item.videoUrl);
								i.putExtra("image", item.cover);
								i.putExtra("name", item.activity.title);
								i.putExtra("title", "\u9999\u8549\u89c6\u9891");
								context.startActivity(i);
							}
						}
					});
					
					if(myApp.face != null) {
						tv.setTypeface(myApp.face);
					}
					views.add(rl);
				}
				
				
				vpAdapter = new ViewPagerAdapter(views);
				
				bannerCache.vp.setAdapter(vpAdapter);
				
				// Starts autoplay only on the first banner bind.
				init_mp();
			}
			break;
		case 1:
			// Card rows read obj.active, which must be set for every position after 0.
			itemCache.iv_photo.setImageUrl(obj.active.cover);
			itemCache.tv_title.setText(obj.active.activity.title);
			itemCache.tv_nickname.setText(obj.active.activity.creator.nickname);
			// Shows the vote total followed by a fixed suffix.
			itemCache.tv_voteuser_count.setText(new StringBuilder(String.valueOf(obj.active.activity.voteUsers.totalCount)).append("人表态").toString());
			
			// The button and its surrounding layout both open the vote-user list for this activity
			// with targetType 1.
			itemCache.tv_voteuser_count.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(TextUtils.isEmpty(phone)) {
						Utils.dismissPop();
						Utils.popDisplay(
								new LoginOrRegistView(context).getView(),
								(Activity) context);
					} else {
						Intent voteIntent = new Intent(context,VoteUserActivityV2.class);
						voteIntent.putExtra("targetId", obj.active.activity.id);
						voteIntent.putExtra("targetType", 1);
						((Activity)context).startActivity(voteIntent);
					}
				}
			});
			
			itemCache.rl_voteuser_count.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(TextUtils.isEmpty(phone)) {
						Utils.dismissPop();
						Utils.popDisplay(
								new LoginOrRegistView(context).getView(),
								(Activity) context);
					} else {
						Intent voteIntent = new Intent(context,VoteUserActivityV2.class);
						voteIntent.putExtra("targetId", obj.active.activity.id);
						voteIntent.putExtra("targetType", 1);
						((Activity)context).startActivity(voteIntent);
					}
				}
			});
			
			// Card video icon is visible only when showVideo is set.
			if(obj.active.showVideo) {
				itemCache.iv_show_video.setVisibility(View.VISIBLE);
			} else {
				itemCache.iv_show_video.setVisibility(View.GONE);
			}
			
			itemCache.iv_show_video.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(phone)) {
						Utils.dismissPop();
						Utils.popDisplay(new LoginOrRegistView(context).getView(),
								(Activity) context);
					} else {
						Intent i = new Intent(context,
								RecDetailActivity.class);
						i.putExtra("url", obj.active.videoUrl);
						i.putExtra("image", obj.active.cover);
						i.putExtra("name", obj.active.activity.title);
						i.putExtra("title", "\u9999\u8549\u89c6\u9891");
						context.startActivity(i);
					}
				}
			});
			
			break;
		}
		
		// Attached to both row types; after the login gate, obj.type 1 opens the activity detail
		// and type 0 or any other value does nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				if(TextUtils.isEmpty(phone)) {
					Utils.dismissPop();
					Utils.popDisplay(
							new LoginOrRegistView(context).getView(),
							(Activity) context);
				} else {
					switch (obj.type) {
					case 0:
						break;
					case 1:
						Intent i = new Intent(context,
								NewActiveDetailActivity.class);
						i.putExtra("active_id", obj.active.activity.id);
						context.startActivity(i);
						break;
					}
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Posts the first auto-advance 2800 ms later, at most once per adapter.
	 */
	private void init_mp() {
		
		if(!isAutoPlaying) {
			autoPlayHandler.postDelayed(autoPlayRunnable, 2800);
			isAutoPlaying	= true;
		}
	}
}
