/*
 * Builds the rows of a list that opens with an auto-scrolling banner pager and then shows activity
 * cards two per row. Row 0 takes element 0 of the list and turns its banners into ViewPager pages
 * with dot indicators. Each later row p shows list elements 2p-1 and 2p side by side, and row 1
 * also shows a bar of four shortcut buttons. A Handler runnable advances the pager every 2800 ms,
 * started through init_mp and stopped when the pager detaches. Every click first checks the phone
 * value read at construction and shows a login or register popup when it is empty.
 */
package com.alex.v2.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alex.adapter.ViewPagerAdapter;
import com.alex.bc3.ActiveClassActivity;
import com.alex.bc3.MeMyactivesActivity;
import com.alex.bc3.MyApp;
import com.alex.bc3.NewActiveDetailActivity;
import com.alex.bc3.R;
import com.alex.bc3.RecDetailActivity;
import com.alex.util.Utils;
import com.alex.v2.activity.ByUserActivity;
import com.alex.v2.entity.ItemActivityRecommend;
import com.alex.view.LoginOrRegistView;
import com.alex.view.RemoteImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are inflated with a null parent, which this annotation keeps lint from flagging; the
 * adapter has two view types, the banner row and the paired-card row.
 */
@SuppressLint("InflateParams")
public class JiaodianRecommendAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Element 0 supplies the banners for row 0; elements from index 1 on are laid out in pairs,
	 * one pair per row.
	 */
	private List<RecommendObj> list;

	// viewpager
	private ViewPagerAdapter vpAdapter;
	/**
	 * The banner pages, rebuilt on every bind of row 0 and handed to a new ViewPagerAdapter.
	 */
	private List<View> views;
	/**
	 * One indicator per banner, created only when the banner row view is first inflated; the
	 * disabled dot marks the current page.
	 */
	private ImageView[] dots_albums;
	private int currentIndex_albums;

	private SharedPreferences sp;
	/**
	 * Read once in the constructor, so a later login is not seen by this adapter instance; an
	 * empty value sends every click to the login popup.
	 */
	private String phone;
	/**
	 * obj0 and vc1 are shared with runnable_mp, which reads the banner count from obj0 and scrolls
	 * vc1.vp; both stay null until row 0 is bound.
	 */
	private RecommendObj obj0 = null;
	private ViewCache1 vc1 = null;

	public JiaodianRecommendAdapter(Context context, List<RecommendObj> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		sp = context.getSharedPreferences("bc3.ini", Context.MODE_PRIVATE);
		phone = sp.getString("phone", "");
		myApp = ((MyApp) context.getApplicationContext());
	}

	/**
	 * Swaps in the new list reference and asks the list to rebind, so getCount and the
	 * row-to-index mapping are recomputed from the new size.
	 */
	public void changeAdapter(List<RecommendObj> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	private MyApp myApp;

	@Override
	public int getItemViewType(int position) {
		// Only row 0 uses the banner layout; every other row uses the paired-card layout, matching
		// the two types reported below.
		return position == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		// Counts row 0 plus one row per pair of remaining elements, rounding up: size 4 gives
		// 0+1+1 = 3 rows (item 0; items 1,2; item 3 alone), size 5 gives 2+1+0 = 3 rows; an empty
		// list gives 0.
		int c = 0;
		if (list.size() > 0) {
			c = (list.size() - 1) / 2 + 1;
			c += (list.size() - 1) % 2;
		}
		return c;
	}

	@Override
	public Object getItem(int position) {
		// Returns the banner element for row 0 and the left-hand card otherwise: row p maps to
		// index 2p-1, so row 2 gives index 3; the right-hand card at index 2p is fetched inside
		// getView.
		int i = 0;
		if (position == 0) {
			i = 0;
		} else {
			i = position * 2 - 1;
		}
		return list.get(i);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates and caches the holder on first use, reuses it from the tag when recycled, then
	 * binds data and listeners every time so recycled views never keep a previous row's items.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RecommendObj obj = (RecommendObj) getItem(position);
		int type = getItemViewType(position);
		ViewCache2 vc2 = null;
		if (convertView == null) {
			switch (type) {
			case 0:
				vc1 = new ViewCache1();
				convertView = inflater.inflate(R.layout.listview_item_hd1_banner, null);
				vc1.vp = (ViewPager) convertView.findViewById(R.id.vp);
				// Sizes the pager to the full screen width at a 16:10 ratio, e.g. a width of 1080
				// px gives a height of 1080*10/16 = 675 px; the context must be an Activity for
				// the cast to succeed.
				ViewGroup.LayoutParams lp = vc1.vp.getLayoutParams();
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
				int imgWidth = dm.widthPixels;
				int imgHeight = imgWidth * 10 / 16;
				lp.width = imgWidth;
				lp.height = imgHeight;
				vc1.vp.setLayoutParams(lp);
				LinearLayout ll_albums = (LinearLayout) convertView.findViewById(R.id.ll_albums);
				// Dots are added to the layout and read back by child index, so the array lines up
				// with the banner order; each dot is tagged with its page index.
				dots_albums = new ImageView[obj.banners.size()];
				for (int i = 0; i < obj.banners.size(); i++) {
					ImageView imageView = new ImageView(context);
					imageView.setBackgroundResource(R.drawable.dot3);
					ll_albums.addView(imageView);// 添加到linearlayout中
					dots_albums[i] = (ImageView) ll_albums.getChildAt(i);
					dots_albums[i].setEnabled(true);
					dots_albums[i].setTag(i);
				}
				currentIndex_albums = 0;
				// Page 0 starts as the current page; a single banner hides the whole dot row since
				// there is nothing to page through.
				dots_albums[currentIndex_albums].setEnabled(false);
				if (obj.banners.size() == 1) {
					ll_albums.setVisibility(View.GONE);
				} else {
					ll_albums.setVisibility(View.VISIBLE);
				}
				// Keeps the dots in step with the pager: the new page's dot is disabled, the
				// previous one re-enabled, and the index stored for the next change.
				vc1.vp.setOnPageChangeListener(new OnPageChangeListener() {
					@Override
					public void onPageSelected(int arg0) {
						// Ignores page numbers outside the dot array, which can happen if a later
						// bind supplies more banners than dots were created for.
						if (arg0 >= 0 && arg0 < dots_albums.length) {
							if (currentIndex_albums != arg0) {
								dots_albums[arg0].setEnabled(false);// 当前页设为不可用
								dots_albums[currentIndex_albums].setEnabled(true);// 前一页面可用
								currentIndex_albums = arg0;
							}
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
				// Ties the auto-scroll to the pager's window attachment, so scrolling resumes when
				// the row scrolls back into view.
				vc1.vp.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
					@Override
					public void onViewAttachedToWindow(View v) {
						init_mp();
					}

					@Override
					public void onViewDetachedFromWindow(View v) {
						// Removing pending callbacks ends the chain, and clearing mp lets the next
						// init_mp start a new one.
						handler_mp.removeCallbacks(runnable_mp);
						mp = false;
					}
				});
				convertView.setTag(vc1);
				break;
			case 1:
				vc2 = new ViewCache2();
				convertView = inflater.inflate(R.layout.listview_item_jiaodian, null);
				vc2.ll_jiaodian_btn = (LinearLayout) convertView.findViewById(R.id.ll_jiaodian_btn);
				vc2.rl_jiaodian_btn1 = (RelativeLayout) convertView.findViewById(R.id.rl_jiaodian_btn1);
				vc2.rl_jiaodian_btn2 = (RelativeLayout) convertView.findViewById(R.id.rl_jiaodian_btn2);
				vc2.rl_jiaodian_btn3 = (RelativeLayout) convertView.findViewById(R.id.rl_jiaodian_btn3);
				vc2.rl_jiaodian_btn4 = (RelativeLayout) convertView.findViewById(R.id.rl_jiaodian_btn4);
				vc2.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
				vc2.iv_photo = (RemoteImageView) convertView.findViewById(R.id.iv_photo);
				vc2.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				vc2.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
				vc2.iv_show_video = (ImageView) convertView.findViewById(R.id.iv_show_video);
				vc2.rl_photo = (RelativeLayout) convertView.findViewById(R.id.rl_photo);
				vc2.rl_item2 = (RelativeLayout) convertView.findViewById(R.id.rl_item2);
				vc2.iv_photo2 = (RemoteImageView) convertView.findViewById(R.id.iv_photo2);
				vc2.tv_title2 = (TextView) convertView.findViewById(R.id.tv_title2);
				vc2.tv_nickname2 = (TextView) convertView.findViewById(R.id.tv_nickname2);
				vc2.iv_show_video2 = (ImageView) convertView.findViewById(R.id.iv_show_video2);
				vc2.rl_photo2 = (RelativeLayout) convertView.findViewById(R.id.rl_photo2);
				if (myApp.face != null) {
					vc2.tv_title.setTypeface(myApp.face);
					vc2.tv_nickname.setTypeface(myApp.face);
					vc2.tv_title2.setTypeface(myApp.face);
					vc2.tv_nickname2.setTypeface(myApp.face);
				}
				convertView.setTag(vc2);
				break;
			}
		} else {
			switch (type) {
			case 0:
				vc1 = (ViewCache1) convertView.getTag();
				break;
			case 1:
				vc2 = (ViewCache2) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case 0:
			// With no banners the pager keeps whatever adapter it had and no timer is started.
			if (obj.banners.size() > 0) {
				obj0 = obj;
				// A fresh list is made on each bind, so the clear call has nothing to remove.
				views = new ArrayList<View>();
				views.clear();
				LayoutInflater li = LayoutInflater.from(context);
				for (final ItemActivityRecommend.Define.SubItem item : obj.banners) {
					View view = li.inflate(R.layout.vp_hd1_banner, null);
					// Tapping a banner page opens the video screen when the banner has a video,
					// otherwise the activity detail screen for its activity id.
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (TextUtils.isEmpty(phone)) {
								Utils.dismissPop();
								Utils.popDisplay(new LoginOrRegistView(context).getView(), (Activity) context);
							} else {
								if (!item.showVideo) {
									Intent i = new Intent(context, NewActiveDetailActivity.class);
									i.putExtra("active_id", item.activity.id);
									context.startActivity(i);
								} else {
									Intent i = new Intent(context, RecDetailActivity.class);
									i.putExtra("url", item.videoUrl);
									i.putExtra("image", item.cover);
									i.putExtra("name", item.activity.title);
									i.putExtra("title", "香蕉视频");
									context.startActivity(i);
								}
							}
						}
					});
					TextView tv = (TextView) view.findViewById(R.id.tv_title);
					RemoteImageView iv_photo = (RemoteImageView) view.findViewById(R.id.iv_photo);
					ImageView iv_show_video = (ImageView) view.findViewById(R.id.iv_show_video);
					if (item.showVideo) {
						iv_show_video.setVisibility(View.VISIBLE);
					} else {
						iv_show_video.setVisibility(View.GONE);
					}
					iv_photo.setImageUrl(item.cover);
					tv.setText(item.activity.title);
					// The play icon always opens the video screen, whatever the banner's showVideo
					// flag says.
					iv_show_video.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (TextUtils.isEmpty(phone)) {
								Utils.dismissPop();
								Utils.popDisplay(new LoginOrRegistView(context).getView(), (Activity) context);
							} else {
								Intent i = new Intent(context, RecDetailActivity.class);
								i.putExtra("url", item.videoUrl);
								i.putExtra("image", item.cover);
								i.putExtra("name", item.activity.title);
								i.putExtra("title", "香蕉视频");
								context.startActivity(i);
							}
						}
					});
					if (myApp.face != null) {
						tv.setTypeface(myApp.face);
					}
					views.add(view);
				}
				vpAdapter = new ViewPagerAdapter(views);
				vc1.vp.setAdapter(vpAdapter);
				// init_mp starts the timer once; detaching the pager stops it and the next bind or
				// attach starts it again.
				init_mp();
			}
			break;
		case 1:
			// Only the first card row carries the shortcut bar; the else branch hides it because a
			// recycled view may have come from row 1.
			if (position == 1) {
				vc2.ll_jiaodian_btn.setVisibility(View.VISIBLE);
				vc2.rl_jiaodian_btn1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(phone)) {
							Utils.dismissPop();
							Utils.popDisplay(new LoginOrRegistView(context).getView(), (Activity) context);
						} else {
							Intent i = new Intent(context, ByUserActivity.class);
							// The four shortcuts open the by-user list with a fixed negative
							// userId and a title, the activity class screen, and the user's own
							// activities.
							i.putExtra("userId", -4);
							i.putExtra("title", "最新活动");
							context.startActivity(i);
						}
					}
				});
				vc2.rl_jiaodian_btn2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(phone)) {
							Utils.dismissPop();
							Utils.popDisplay(new LoginOrRegistView(context).getView(), (Activity) context);
						} else {
							Intent i = new Intent(context, ByUserActivity.class);
							i.putExtra("userId", -2);
							i.putExtra("title", "附近的活动");
							context.startActivity(i);
						}
					}
				});
				vc2.rl_jiaodian_btn3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(phone)) {
							Utils.dismissPop();
							Utils.popDisplay(new LoginOrRegistView(context).getView(), (Activity) context);
						} else {
							context.startActivity(new Intent(context, ActiveClassActivity.class));
						}
					}
				});
				vc2.rl_jiaodian_btn4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(phone)) {
							Utils.dismissPop();
							Utils.popDisplay(new LoginOrRegistView(context).getView(), (Activity) context);
						} else {
							Intent i = new Intent(context, MeMyactivesActivity.class);
							context.startActivity(i);
						}
					}
				});
			} else {
				vc2.ll_jiaodian_btn.setVisibility(View.GONE);
			}
			// The left card always exists, since getItem returns list element 2p-1, which getCount
			// guarantees is within the list.
			vc2.iv_photo.setImageUrl(obj.active.cover);
			vc2.tv_title.setText(obj.active.activity.title);
			vc2.tv_nickname.setText(obj.active.activity.creator.nickname);
			if (obj.active.showVideo) {
				vc2.iv_show_video.setVisibility(View.VISIBLE);
			} else {
				vc2.iv_show_video.setVisibility(View.GONE);
			}

			// The photo area opens the video when showVideo is set; otherwise only type 1 opens
			// the activity detail, and any other type does nothing.
			vc2.rl_photo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(phone)) {
						Utils.dismissPop();
						Utils.popDisplay(new LoginOrRegistView(context).getView(), (Activity) context);
					} else {
						if (obj.active.showVideo) {
							Intent i = new Intent(context, RecDetailActivity.class);
							i.putExtra("url", obj.active.videoUrl);
							i.putExtra("image", obj.active.cover);
							i.putExtra("name", obj.active.activity.title);
							i.putExtra("title", "香蕉视频");
							context.startActivity(i);
						} else if (obj.type != 0) {
							if (obj.type == 1) {
								Intent intent = new Intent(context, NewActiveDetailActivity.class);
								intent.putExtra("active_id", obj.active.activity.id);
								context.startActivity(intent);
							}
						}
					}
				}
			});
			// The card body ignores the video flag and navigates only for type 1.
			vc2.rl_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(phone)) {
						Utils.dismissPop();
						Utils.popDisplay(new LoginOrRegistView(context).getView(), (Activity) context);
					} else {
						if (obj.type != 0) {
							if (obj.type == 1) {
								Intent intent = new Intent(context, NewActiveDetailActivity.class);
								intent.putExtra("active_id", obj.active.activity.id);
								context.startActivity(intent);
							}
						}
					}
				}
			});

			// Shows the right card only when index 2p exists: with size 4, row 2 tests 4 <= 3, so
			// the right half is hidden.
			if (position * 2 <= list.size() - 1) {
				vc2.rl_item2.setVisibility(View.VISIBLE);
				// Captured as final so the click listeners below act on this row's right-hand
				// element even after the view is recycled.
				final RecommendObj obj2 = list.get(position * 2);
				vc2.iv_photo2.setImageUrl(obj2.active.cover);
				vc2.tv_title2.setText(obj2.active.activity.title);
				vc2.tv_nickname2.setText(obj2.active.activity.creator.nickname);
				if (obj2.active.showVideo) {
					vc2.iv_show_video2.setVisibility(View.VISIBLE);
				} else {
					vc2.iv_show_video2.setVisibility(View.GONE);
				}

				vc2.rl_photo2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(phone)) {
							Utils.dismissPop();
							Utils.popDisplay(new LoginOrRegistView(context).getView(), (Activity) context);
						} else {
							if (obj2.active.showVideo) {
								Intent i = new Intent(context, RecDetailActivity.class);
								i.putExtra("url", obj2.active.videoUrl);
								i.putExtra("image", obj2.active.cover);
								i.putExtra("name", obj2.active.activity.title);
								i.putExtra("title", "香蕉视频");
								context.startActivity(i);
							} else if (obj2.type != 0) {
								if (obj2.type == 1) {
									Intent intent = new Intent(context, NewActiveDetailActivity.class);
									intent.putExtra("active_id", obj2.active.activity.id);
									context.startActivity(intent);
								}
							}
						}
					}
				});
				vc2.rl_item2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(phone)) {
							Utils.dismissPop();
							Utils.popDisplay(new LoginOrRegistView(context).getView(), (Activity) context);
						} else {
							if (obj2.type != 0) {
								if (obj2.type == 1) {
									Intent intent = new Intent(context, NewActiveDetailActivity.class);
									intent.putExtra("active_id", obj2.active.activity.id);
									context.startActivity(intent);
								}
							}
						}
					}
				});
			} else {
				vc2.rl_item2.setVisibility(View.GONE);
			}
			break;
		}
		return convertView;
	}

	/**
	 * Holder for the banner row; only the pager is kept, because the dots live in the adapter
	 * fields.
	 */
	static class ViewCache1 {
		ViewPager vp;
	}

	/**
	 * Holder for a card row, with the left card, the right card and the shortcut bar.
	 */
	static class ViewCache2 {
		RemoteImageView iv_photo, iv_photo2;
		RelativeLayout rl_item, rl_item2;
		TextView tv_title, tv_nickname, tv_title2, tv_nickname2;
		ImageView iv_show_video, iv_show_video2;
		LinearLayout ll_jiaodian_btn;
		RelativeLayout rl_photo, rl_photo2, rl_jiaodian_btn1, rl_jiaodian_btn2, rl_jiaodian_btn3, rl_jiaodian_btn4;
	}

	/**
	 * True while a scroll chain is scheduled; set by init_mp and cleared only on pager detach.
	 */
	private boolean mp = false;
	/**
	 * Page index used by the timer, kept across ticks, so from 0 the first tick moves to page 1.
	 */
	private int index = 0;
	/**
	 * Advances the pager one page per tick and wraps to 0 at the end, e.g. with 3 banners the
	 * index runs 1, 2, 0, 1.
	 */
	Runnable runnable_mp = new Runnable() {

		@Override
		public void run() {
			if (obj0 != null) {
				if (obj0.banners.size() > 0) {
					index += 1;
					if (index >= obj0.banners.size()) {
						index = 0;
					}
					if (vc1 != null) {
						if (vc1.vp != null) {
							vc1.vp.setCurrentItem(index);

							// Reposts itself only after a successful scroll, so the chain stops on
							// its own if obj0, its banners or the pager are missing.
							handler_mp.postDelayed(runnable_mp, 2800);
						}
					}
				}
			}
		}
	};

	/**
	 * Created along with the adapter, so it posts to the Looper of the constructing thread, which
	 * must be the UI thread for setCurrentItem.
	 */
	Handler handler_mp = new Handler();

	/**
	 * Schedules the first tick 2800 ms out; later ticks are scheduled by the runnable itself.
	 */
	private void init_mp() {
		// The mp flag makes sure only one scroll chain runs at a time, however many times row 0 is
		// bound.
		if (mp == false) {
			handler_mp.postDelayed(runnable_mp, 2800);
			mp = true;
		}
	}
}
