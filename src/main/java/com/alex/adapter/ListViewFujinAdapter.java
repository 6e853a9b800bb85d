/*
 * Turns each FujinItem in a list into one row of a ListView, showing the creator, the activity's
 * title, content, time, address, like count, up to two comments and up to three album thumbnails.
 * getView inflates the row layout only when no recycled view is passed in, caches its child views
 * in a ListItemView holder stored as the tag, and then rebinds every field and click listener for
 * the current position. Because rows are reused, each bind resets visibility and listeners rather
 * than relying on the row's previous state. Taps start NewActiveDetailActivity, GRZLActivity,
 * PLActivity or ViewMultiImageActivity through the stored Context, and the like button opens an
 * XFC popup.
 */
package com.alex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alex.api.TimeHelper;
import com.alex.bc3.GRZLActivity;
import com.alex.bc3.MyApp;
import com.alex.bc3.NewActiveDetailActivity;
import com.alex.bc3.PLActivity;
import com.alex.bc3.R;
import com.alex.bc3.ViewMultiImageActivity;
import com.alex.entity.CommentItem;
import com.alex.entity.FujinItem;
import com.alex.view.RemoteImageView;
import com.bc3.xfc.XFC;

import java.util.ArrayList;
import java.util.List;

public class ListViewFujinAdapter extends BaseAdapter {
	/**
	 * Used both to build the intents started by the click listeners and to start them, so it must
	 * be able to start activities.
	 */
	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	/**
	 * Kept by reference, not copied, so getCount and getView always read the caller's current list
	 * contents.
	 */
	private List<FujinItem> listItems;
	/**
	 * Read for its shared typeface, which is applied to the text views only when a row is first
	 * inflated.
	 */
	private MyApp myApp;

	public ListViewFujinAdapter(Context cont, List<FujinItem> items,
			int resource) {
		this.context = cont;
		this.listContainer = LayoutInflater.from(cont);
		this.itemViewResource = resource;
		this.listItems = items;
		// The cast assumes the application object is a MyApp; any other application class throws
		// ClassCastException here.
		this.myApp = (MyApp) cont.getApplicationContext();

	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int arg0) {
		return listItems.get(arg0);
	}

	/**
	 * Row ids are just positions, so an id no longer matches the same item once the list is
	 * reordered or changed.
	 */
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * View holder that caches the findViewById results for one inflated row, so recycled rows skip
	 * the lookups.
	 */
	static class ListItemView {
		ImageView iv_atype;
		LinearLayout ll_albums;
		RelativeLayout rl_h;
		Button btn_smile;
		Button btn_view_more;
		TextView tv_acn;
		RemoteImageView iv_photo;
		TextView tv_activity_title;
		TextView tv_content;
		RelativeLayout rl_time;
		TextView tv_time;
		RelativeLayout rl_addr;
		TextView tv_address;
		RelativeLayout rl_comments;
		RelativeLayout rl_comment1;
		RelativeLayout rl_comment2;
		RelativeLayout rl1;
		TextView tv_nickname1;
		TextView tv_comment1;
		TextView tv_nickname2;
		TextView tv_comment2;

		RemoteImageView iv_album1;
		RemoteImageView iv_album2;
		RemoteImageView iv_album3;

		ImageView iv_v;
		TextView tv3;

	}

	/**
	 * Rebinds everything for the item at position on each call; any field left unset here would
	 * keep the value from whatever row the view last showed.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		final FujinItem obj = listItems.get(position);
		if (convertView == null) {
			// Inflating with a null parent means the layout's root layout parameters are not
			// applied from the ListView.
			convertView = listContainer.inflate(this.itemViewResource, null);

			// 获取控件对象
			listItemView = new ListItemView();
			listItemView.iv_atype = (ImageView) convertView
					.findViewById(R.id.iv_atype);
			listItemView.ll_albums = (LinearLayout) convertView
					.findViewById(R.id.ll_albums);
			listItemView.btn_smile = (Button) convertView
					.findViewById(R.id.btn_smile);
			listItemView.tv_acn = (TextView) convertView
					.findViewById(R.id.tv_activity_creator_nickname);
			listItemView.iv_photo = (RemoteImageView) convertView
					.findViewById(R.id.iv_photo);
			listItemView.tv_activity_title = (TextView) convertView
					.findViewById(R.id.tv_activity_title);

			listItemView.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);

			listItemView.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			listItemView.rl_time = (RelativeLayout) convertView
					.findViewById(R.id.rl_time);
			listItemView.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			listItemView.rl_addr = (RelativeLayout) convertView
					.findViewById(R.id.rl_addr);

			listItemView.iv_album1 = (RemoteImageView) convertView
					.findViewById(R.id.iv_album1);
			listItemView.iv_album2 = (RemoteImageView) convertView
					.findViewById(R.id.iv_album2);
			listItemView.iv_album3 = (RemoteImageView) convertView
					.findViewById(R.id.iv_album3);

			listItemView.iv_v = (ImageView) convertView.findViewById(R.id.iv_v);

			listItemView.rl_comments = (RelativeLayout) convertView
					.findViewById(R.id.rl_comments);

			listItemView.rl_comment1 = (RelativeLayout) convertView
					.findViewById(R.id.rl_comment1);

			listItemView.rl_comment2 = (RelativeLayout) convertView
					.findViewById(R.id.rl_comment2);

			listItemView.tv_nickname1 = (TextView) convertView
					.findViewById(R.id.tv_nickname1);
			listItemView.tv_nickname2 = (TextView) convertView
					.findViewById(R.id.tv_nickname2);

			listItemView.tv_comment1 = (TextView) convertView
					.findViewById(R.id.tv_comment1);
			listItemView.tv_comment2 = (TextView) convertView
					.findViewById(R.id.tv_comment2);

			listItemView.btn_view_more = (Button) convertView
					.findViewById(R.id.btn_view_more);
			listItemView.tv3 = (TextView) convertView.findViewById(R.id.tv3);
			listItemView.rl1 = (RelativeLayout) convertView
					.findViewById(R.id.rl1);

			listItemView.rl_h = (RelativeLayout)convertView.findViewById(R.id.rl_h);
			
			// The typeface only has to be set once per inflated view because a recycled TextView
			// or Button keeps it; when myApp.face is null the layout's own fonts stay.
			if (myApp.face != null) {

				listItemView.tv_acn.setTypeface(myApp.face);// 用来显示发活动的人
				listItemView.tv_activity_title.setTypeface(myApp.face);
				listItemView.tv_content.setTypeface(myApp.face);
				listItemView.btn_smile.setTypeface(myApp.face);
				listItemView.tv_time.setTypeface(myApp.face);
				listItemView.tv_address.setTypeface(myApp.face);
				listItemView.tv_nickname1.setTypeface(myApp.face);
				listItemView.tv_nickname2.setTypeface(myApp.face);
				listItemView.tv_comment1.setTypeface(myApp.face);
				listItemView.tv_comment2.setTypeface(myApp.face);
				listItemView.btn_view_more.setTypeface(myApp.face);
				listItemView.tv3.setTypeface(myApp.face);
				

			}

			// Storing the holder as the tag is what lets the else branch below recover it from a
			// recycled convertView.
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
			// Resets the avatar to the default drawable so a reused row does not show the previous
			// row's avatar before setImageUrl below supplies the new one.
			listItemView.iv_photo
					.setImageResource(R.drawable.photo_default);
		}

		// A gener of 0 hides iv_v and any other value shows it; both branches are needed because
		// the view may have been hidden or shown for an earlier row.
		if (obj.user.gener == 0) {
			listItemView.iv_v.setVisibility(View.GONE);
		} else {
			listItemView.iv_v.setVisibility(View.VISIBLE);
		}

		// Only the first row shows the rl_h block; every other position hides it, including
		// recycled copies of the first row.
		if(position==0){
			listItemView.rl_h.setVisibility(View.VISIBLE);
		}else{
			listItemView.rl_h.setVisibility(View.GONE);
		}
		// Activity type ids 1 to 4 each pick a background drawable for the type icon.
		switch (obj.activity.activityType.id) {
		case 1:
			listItemView.iv_atype.setBackgroundResource(R.drawable.study);
			break;
		case 2:
			listItemView.iv_atype.setBackgroundResource(R.drawable.eat);
			break;
		case 3:
			listItemView.iv_atype.setBackgroundResource(R.drawable.play);
			break;
		case 4:
			listItemView.iv_atype.setBackgroundResource(R.drawable.other);
			break;
		}

		// An empty content string hides the whole rl1 block instead of leaving a blank area.
		if (obj.activity.content.length() == 0) {
			listItemView.rl1.setVisibility(View.GONE);
		} else {
			listItemView.rl1.setVisibility(View.VISIBLE);
		}

		// The whole row, the rl1 block and the title each open the same detail screen, passing the
		// activity id under "active_id".
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到活动详细页面

				Intent i = new Intent(context, NewActiveDetailActivity.class);
				i.putExtra("active_id", obj.activity.id);
				context.startActivity(i);
			}
		});

		listItemView.rl1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到活动详细页面

				Intent i = new Intent(context, NewActiveDetailActivity.class);
				i.putExtra("active_id", obj.activity.id);
				context.startActivity(i);
			}
		});

		listItemView.tv_activity_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到活动详细页面

				Intent i = new Intent(context, NewActiveDetailActivity.class);
				i.putExtra("active_id", obj.activity.id);
				context.startActivity(i);
			}
		});

		// 如果点赞数大于99，显示"N"。否则，显示点赞数。

		listItemView.btn_smile.setText(String
				.format("%d", obj.activity.voteUsers.totalCount));// 最多可显示两位

		// The count is first written as plain digits and then replaced by "N" above 99, so 99
		// shows "99" and 150 shows "N".
		if (obj.activity.voteUsers.totalCount > 99) {
			listItemView.btn_smile.setText("N");
		}

		// 弹出点赞用户列表
		listItemView.btn_smile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean canRemove;
				// canRemove is true only when the feed item's type is 2.
				if (obj.type == 2) {
					canRemove = true;
				} else {
					canRemove = false;
				}
				// Passes the clicked button as v together with the vote users, the activity id, a
				// fixed 2, the title and the total count, so the popup is built fresh on each tap
				// from the item bound when the listener was set.
				XFC xfc = new XFC(context, v, obj.activity.voteUsers.items,
						obj.activity.id, 2, canRemove, obj.activity.title,
						obj.activity.voteUsers.totalCount);

				xfc.show();
			}

		});

		listItemView.tv_acn.setText(obj.user.nickname);// 创建该活动的用户的昵称

		listItemView.tv_activity_title.setText(obj.activity.title);// 活动的标题

		listItemView.tv_content.setText(obj.activity.content);// 活动的内容

		// When timeVisibility is false the text is left untouched and only the row is hidden, so
		// nothing stale shows.
		if (obj.activity.timeVisibility) {
			listItemView.tv_time.setText(TimeHelper.GetTimeDescYM(obj.activity.time));// 活动的时间
			listItemView.rl_time.setVisibility(View.VISIBLE);
		} else {
			listItemView.rl_time.setVisibility(View.GONE);
		}

		if (obj.activity.addressVisibility) {
			listItemView.tv_address.setText(obj.activity.address);// 活动的地址
			listItemView.rl_addr.setVisibility(View.VISIBLE);
		} else {
			listItemView.rl_addr.setVisibility(View.GONE);
		}

		// Avatar and nickname both open GRZLActivity, passing the creator's id as a decimal string
		// under "userid".
		listItemView.iv_photo.setImageUrl(obj.user.ava80);

		listItemView.iv_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, GRZLActivity.class);
				i.putExtra("userid", Integer.toString(obj.user.id));
				context.startActivity(i);
			}
		});
		listItemView.tv_acn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, GRZLActivity.class);
				i.putExtra("userid", Integer.toString(obj.user.id));
				context.startActivity(i);
			}
		});

		// Everything in the comment section is made visible first, so each branch below only hides
		// what it does not use and a recycled row hidden earlier comes back.
		listItemView.rl_comments.setVisibility(View.VISIBLE);
		listItemView.rl_comment1.setVisibility(View.VISIBLE);
		listItemView.rl_comment2.setVisibility(View.VISIBLE);
		listItemView.btn_view_more.setVisibility(View.VISIBLE);

		// Zero comments hide the whole section; one hides the second slot and the view-more
		// button; two hide only the button; three or more show both slots and the button.
		if (obj.activity.comments.items.size() == 0) {
			// 如果没有评论
			listItemView.rl_comments.setVisibility(View.GONE);

		} else if (obj.activity.comments.items.size() == 1) {
			// 如果只有一条评论
			final CommentItem item = obj.activity.comments.items.get(0);
			listItemView.rl_comment2.setVisibility(View.GONE);// 第二条不显示
			listItemView.btn_view_more.setVisibility(View.GONE);// “查看全部评论”隐藏

			// The author name is shown with a trailing colon, for example "Li:" before the comment
			// text.
			listItemView.tv_nickname1.setText(item.author + ":");// 第一条评论的昵称
			listItemView.tv_nickname1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, GRZLActivity.class);
					i.putExtra("userid", Integer.toString(item.authorId));
					context.startActivity(i);
				}
			});

			final TextView tv_comment1 = (TextView) convertView
					.findViewById(R.id.tv_comment1);
			tv_comment1.setText(item.content);// 第一条评论的内容

		} else if (obj.activity.comments.items.size() == 2) {
			// 如果有两条评论
			// 为两条评论赋值
			listItemView.btn_view_more.setVisibility(View.GONE);
			// With exactly two comments both fit on screen, which is why view more was hidden
			// above.
			final CommentItem item = obj.activity.comments.items.get(0);
			final CommentItem item2 = obj.activity.comments.items.get(1);

			listItemView.tv_nickname1.setText(item.author + ":");
			listItemView.tv_comment1.setText(item.content);

			listItemView.tv_nickname2.setText(item2.author + ":");
			listItemView.tv_comment2.setText(item2.content);
			listItemView.tv_nickname1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, GRZLActivity.class);
					i.putExtra("userid", Integer.toString(item.authorId));
					context.startActivity(i);
				}
			});

			listItemView.tv_nickname2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, GRZLActivity.class);
					i.putExtra("userid", Integer.toString(item2.authorId));
					context.startActivity(i);
				}
			});

		} else {
			// 如果评论数大于2
			// 为两条评论赋值
			final CommentItem item = obj.activity.comments.items.get(0);
			// Only the first two comments are shown here; the rest are reached through
			// btn_view_more, which stays visible in this branch.
			final CommentItem item2 = obj.activity.comments.items.get(1);

			listItemView.tv_nickname1.setText(item.author + ":");
			listItemView.tv_comment1.setText(item.content);

			listItemView.tv_nickname2.setText(item2.author + ":");
			listItemView.tv_comment2.setText(item2.content);

			listItemView.tv_nickname1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, GRZLActivity.class);
					i.putExtra("userid", Integer.toString(item.authorId));
					context.startActivity(i);
				}
			});

			listItemView.tv_nickname2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, GRZLActivity.class);
					i.putExtra("userid", Integer.toString(item2.authorId));
					context.startActivity(i);
				}
			});

		}

		// The listener is set whenever there is at least one comment, but the button is only
		// visible with three or more; it opens PLActivity with type "1" and the activity id as a
		// string.
		if (obj.activity.comments.items.size() != 0) {
			// 跳转到全部评论页面
			listItemView.btn_view_more.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, PLActivity.class);
					i.putExtra("type", "1");
					i.putExtra("targetId", Integer.toString(obj.activity.id));
					context.startActivity(i);
				}
			});
		}

		// Shown again before the check because a recycled row may have had it hidden for an item
		// without albums.
		listItemView.ll_albums.setVisibility(View.VISIBLE);

		if (obj.activity.albums.size() == 0) {
			listItemView.ll_albums.setVisibility(View.GONE);
		} else {

			RemoteImageView[] ivs = new RemoteImageView[3];

			ivs[0] = listItemView.iv_album1;
			ivs[1] = listItemView.iv_album2;
			ivs[2] = listItemView.iv_album3;

			// All three slots are hidden first, so with one album the second and third slots from
			// a previous row do not stay visible.
			for (int i = 0; i < 3; i++) {
				ivs[i].setVisibility(View.GONE);
			}

			int count = obj.activity.albums.size();

			// Collects the original URL of every album, not just the first three, so the full
			// viewer can page through all images even though only three thumbnails are shown.
			final List<String> urls = new ArrayList<String>();

			for (int i = 0; i < count; i++) {
				urls.add(obj.activity.albums.get(i).original);
			}

			// Shows at most three thumbnails; with five albums, slots 0 to 2 show the first three
			// thumbs and urls still holds all five originals.
			for (int i = 0; i < obj.activity.albums.size() && i < 3; i++) {
				ivs[i].setVisibility(View.VISIBLE);
				ivs[i].setImageUrl(obj.activity.albums.get(i).thumb);

				// A final copy of the loop index is needed for the listener; tapping the third
				// thumbnail passes index 2 with the full URL array under "albums".
				final int index = i;
				ivs[i].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent ii = new Intent(context,
								ViewMultiImageActivity.class);
						String[] strs = new String[urls.size()];
						urls.toArray(strs);
						ii.putExtra("albums", strs);
						ii.putExtra("index", index);
						context.startActivity(ii);
					}
				});
			}
		}
		// Types other than 0 and 1 clear tv3.
		if (obj.type == 0) {
			// Type 0 builds a relative time from createdTime plus the text for having published
			// the activity; type 1 uses the text for having signed up for it.
			listItemView.tv3.setText(TimeHelper.GetTimeDesc(obj.createdTime)
					+ "发布了活动");
		} else if (obj.type == 1) {
			listItemView.tv3.setText(TimeHelper.GetTimeDesc(obj.createdTime)
					+ "报名了活动");
		} else {
			listItemView.tv3.setText("");
		}

		return convertView;
	}

}
