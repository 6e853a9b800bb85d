/*
 * Binds a list of GRGJItem feed entries to list rows and wires each row's taps to other screens.
 * The constructor keeps the caller's list by reference, and getView reads from it by position.
 * getView inflates a row layout only when no recycled view is given, and keeps the looked-up child
 * views in a ViewCache stored as the row's tag. On every call, getView then resets visibilities,
 * texts and listeners for the current entry. Types 0 and 1 show an activity, and type 2 shows a
 * posted feed. The delete button removes an entry from that same shared list after a successful
 * remote call.
 */
package com.alex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alex.api.TimeHelper;
import com.alex.bc3.CommonFunction;
import com.alex.bc3.GRZLActivity;
import com.alex.bc3.MyApp;
import com.alex.bc3.NewActiveDetailActivity;
import com.alex.bc3.PLActivity;
import com.alex.bc3.R;
import com.alex.bc3.ViewMultiImageActivity;
import com.alex.entity.CommentItem;
import com.alex.entity.GRGJItem;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.InvokeResultString;
import com.alex.entity.PartnerItem;
import com.alex.view.RemoteImageView;
import com.bc3.xfc.XFC;

import java.util.ArrayList;
import java.util.List;

public class ListViewGRGJAdapter extends BaseAdapter {

	private LayoutInflater listContainer; // 视图容器
	/**
	 * Held by reference, not copied: the delete handler removes entries from this list, so the
	 * caller's list shrinks too.
	 */
	private List<GRGJItem> listItems;
	private Context context;
	/**
	 * Gives the optional typeface, plus the logged-in user's id and sessionId used for the owner
	 * check and the delete call.
	 */
	private MyApp myApp;

	public ListViewGRGJAdapter(Context context, List<GRGJItem> data) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = data;
		// The cast requires the application object to be a MyApp; any other Application class
		// throws ClassCastException here.
		this.myApp = (MyApp) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		// 返回多少个列表项？
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the GRGJItem, so callers that want the entry must index
		// the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when the delete handler removes an earlier entry.
		return position;
	}

	// 显示每一行
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Final so that every listener created below captures this row's entry rather than
		// whichever entry the recycled view showed before.
		final GRGJItem obj = listItems.get(position);
		// 自定义视图
		ViewCache vc;
		// Child lookups run only for newly inflated rows. Recycled rows take their ViewCache back
		// from the tag instead.
		if (convertView == null) {

			convertView = listContainer.inflate(R.layout.listview_item_grgj,
					null); // 加载布局
			vc = new ViewCache();

			vc.tv_time_desc = (TextView) convertView.findViewById(R.id.tv_time_desc);
			vc.btn_smile = (Button) convertView.findViewById(R.id.btn_smile);
			vc.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vc.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			vc.tv_active_content = (TextView) convertView
					.findViewById(R.id.tv_active_content);
			vc.tv_a = (TextView) convertView.findViewById(R.id.tv_a);
			vc.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			vc.tv2 = (TextView) convertView.findViewById(R.id.tv2);
			vc.rl_partner = (RelativeLayout) convertView
					.findViewById(R.id.rl_partner);
			vc.tv_partner = (TextView) convertView.findViewById(R.id.tv_partner);
			vc.btn_shanchu = (Button) convertView.findViewById(R.id.btn_shanchu);
			vc.rl_active = (RelativeLayout) convertView.findViewById(R.id.rl_active);
			vc.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
			vc.rl_time = (RelativeLayout) convertView.findViewById(R.id.rl_time);
			vc.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vc.rl_addr = (RelativeLayout) convertView.findViewById(R.id.rl_addr);
			vc.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
			vc.rl_comment = (RelativeLayout) convertView.findViewById(R.id.rl_comment);
			vc.rl_comment1 = (RelativeLayout) convertView.findViewById(R.id.rl_comment1);
			vc.rl_comment2 = (RelativeLayout) convertView.findViewById(R.id.rl_comment2);
			vc.tv_nickname1 = (TextView) convertView.findViewById(R.id.tv_nickname1);
			vc.tv_nickname2 = (TextView) convertView.findViewById(R.id.tv_nickname2);
			vc.tv_comment1 = (TextView) convertView.findViewById(R.id.tv_comment1);
			vc.tv_comment2 = (TextView) convertView.findViewById(R.id.tv_comment2);
			vc.btn_view_more = (Button) convertView.findViewById(R.id.btn_view_more);
			vc.tv_he = (TextView) convertView.findViewById(R.id.tv_he);
			vc.tv_zai = (TextView) convertView.findViewById(R.id.tv_zai);
			vc.ll_albums = (LinearLayout) convertView.findViewById(R.id.ll_albums);
			vc.iv_album1 = (RemoteImageView) convertView
					.findViewById(R.id.iv_album1);
			vc.iv_album2 = (RemoteImageView) convertView
					.findViewById(R.id.iv_album2);
			vc.iv_album3 = (RemoteImageView) convertView
					.findViewById(R.id.iv_album3);
			vc.rl_line = (RelativeLayout) convertView.findViewById(R.id.rl_line);
			vc.ll_comment = (LinearLayout) convertView.findViewById(R.id.ll_comment);

			// The typeface is applied only at creation, because recycled views keep it. When face
			// is null, the layout's default fonts stay. tv_a is not given the typeface.
			if (myApp.face != null) {
				vc.tv_title.setTypeface(myApp.face);
				vc.tv_content.setTypeface(myApp.face);
				vc.btn_smile.setTypeface(myApp.face);
				vc.tv_time.setTypeface(myApp.face);
				vc.tv_addr.setTypeface(myApp.face);
				vc.tv_nickname1.setTypeface(myApp.face);
				vc.tv_nickname2.setTypeface(myApp.face);
				vc.tv_comment1.setTypeface(myApp.face);
				vc.tv_comment2.setTypeface(myApp.face);
				vc.tv2.setTypeface(myApp.face);
				vc.tv_active_content.setTypeface(myApp.face);
				vc.tv_partner.setTypeface(myApp.face);
				vc.tv_he.setTypeface(myApp.face);
				vc.tv_zai.setTypeface(myApp.face);
				vc.btn_view_more.setTypeface(myApp.face);
				vc.tv_time_desc.setTypeface(myApp.face);
			}

			// 设置缓存
			convertView.setTag(vc);
		} else {
			vc = (ViewCache) convertView.getTag();
		}

		// Every listener is reassigned on each bind, so a recycled row acts on the current obj and
		// not on the entry it held earlier.
		vc.rl_content.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				CommonFunction.onCopy(context, obj.content);
				return true;
			}});
		
		vc.rl_active.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				// A long press copies the activity's text, while the rl_content handler above
				// copies the entry's own text.
				CommonFunction.onCopy(context, obj.activity.content);
				return true;
			}});
		
		// The divider follows the entry's own comments, even for types 0 and 1, whose comment rows
		// show the activity's comments.
		if (obj.comments.items.size() == 0) {
			vc.rl_line.setVisibility(View.GONE);
		} else {
			vc.rl_line.setVisibility(View.VISIBLE);
		}

		vc.tv_title.setText(obj.activity.title);
		vc.tv_content.setText(obj.content);
		vc.tv_time_desc.setText(TimeHelper.GetTimeDesc(obj.createdTime));

		vc.tv_title.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(context, NewActiveDetailActivity.class);
				i.putExtra("active_id", obj.activity.id);
				context.startActivity(i);
			}
		});

		// tv_a is hidden before the branches and in each branch, so it never shows; its "@" text
		// has no visible effect.
		vc.tv_a.setVisibility(View.GONE);
		vc.tv_a.setText("@");
		if (obj.type == 0 || obj.type == 1) {
			vc.tv_a.setVisibility(View.GONE);
			vc.iv_type.setVisibility(View.VISIBLE);
			// Activity type ids 1 to 4 pick an icon. Any other id leaves whatever background the
			// view already had.
			switch (obj.activity.activityType.id) {
			case 1:
				vc.iv_type.setBackgroundResource(R.drawable.study);
				break;
			case 2:
				vc.iv_type.setBackgroundResource(R.drawable.eat);
				break;
			case 3:
				vc.iv_type.setBackgroundResource(R.drawable.play);
				break;
			case 4:
				vc.iv_type.setBackgroundResource(R.drawable.other);
				break;
			default:
				break;
			}
			// Type 0 reads "posted an activity" and type 1 reads "signed up for an activity".
			if (obj.type == 0) {
				vc.tv2.setText("发布了活动");
			} else {
				vc.tv2.setText("报名了活动");
			}
			vc.tv_active_content.setText(obj.activity.content);
			vc.rl_partner.setVisibility(View.GONE);
			vc.rl_content.setVisibility(View.GONE);
			vc.rl_active.setVisibility(View.VISIBLE);
			vc.btn_shanchu.setVisibility(View.GONE);

			// The partner block further down sets tv_partner's text and rl_partner's visibility
			// again, so that later code decides what actually shows.
			String strp = getPartner(obj);
			if (strp.length() == 0) {
				vc.rl_partner.setVisibility(View.GONE);
			} else {
				vc.tv_partner.setText(strp);
			}
			
			vc.rl_active.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, NewActiveDetailActivity.class);
					i.putExtra("active_id", obj.activity.id);
					context.startActivity(i);
				}
			});
		} else if (obj.type == 2) {
			vc.tv_a.setVisibility(View.GONE);
			vc.iv_type.setVisibility(View.GONE);
			vc.tv2.setText("发布了动态");
			vc.tv_content.setText(obj.content);
			vc.rl_partner.setVisibility(View.VISIBLE);

			vc.btn_shanchu.setVisibility(View.GONE);
			vc.rl_content.setVisibility(View.VISIBLE);
			vc.rl_active.setVisibility(View.GONE);

			// The delete button shows only when the feed's sender is the logged-in user.
			if (obj.sender.id == myApp.loginResult.id) {
				vc.btn_shanchu.setVisibility(View.VISIBLE);
			} else {
				vc.btn_shanchu.setVisibility(View.GONE);
			}
		}

		// Tapping the whole row opens the activity detail with the activity id, for type 2 entries
		// as well.
		convertView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(context, NewActiveDetailActivity.class);
				i.putExtra("active_id", obj.activity.id);
				context.startActivity(i);
			}
		});

		vc.rl_content.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(context, NewActiveDetailActivity.class);
				i.putExtra("active_id", obj.activity.id);
				context.startActivity(i);
			}
		});

		// This check runs after the type branch, so an activity with empty content hides rl_active
		// even though types 0 and 1 just made it visible.
		if (obj.activity.content.length() == 0) {
			vc.rl_active.setVisibility(View.GONE);
		}

		// Time and address rows are first made visible, then hidden if needed, because a recycled
		// row may still have them hidden.
		vc.rl_time.setVisibility(View.VISIBLE);
		if (!obj.activity.timeVisibility) {
			vc.rl_time.setVisibility(View.GONE);
		} else {
			vc.tv_time.setText(TimeHelper.GetTimeDescYM(obj.activity.time));
		}

		vc.rl_addr.setVisibility(View.VISIBLE);
		if (!obj.activity.addressVisibility) {
			vc.rl_addr.setVisibility(View.GONE);
		} else {
			vc.tv_addr.setText(obj.activity.address);
		}

		// All comment containers are made visible first; the count checks below hide the slots
		// that have no comment.
		vc.rl_comment.setVisibility(View.VISIBLE);
		vc.ll_comment.setVisibility(View.VISIBLE);
		vc.rl_comment1.setVisibility(View.VISIBLE);
		vc.rl_comment2.setVisibility(View.VISIBLE);
		
		// Types 0 and 1 list the activity's comments, and every other type lists the entry's own
		// comments. At most the first two comments are shown. For example, with 5 comments, items
		// 0 and 1 fill the two slots and "view more" opens the full list.
		if (obj.type == 0 || obj.type == 1) {
			// This hide can be undone further down, where rl_comment is decided again from the
			// entry's own comments and partners.
			if (obj.partnerList.size() == 0 && obj.activity.comments.items.size() == 0) {
				vc.rl_comment.setVisibility(View.GONE);
			}
			if (obj.activity.comments.items.size() == 0) {
				vc.rl_comment1.setVisibility(View.GONE);
				vc.rl_comment2.setVisibility(View.GONE);
			} else if (obj.activity.comments.items.size() == 1) {
				vc.rl_comment1.setVisibility(View.VISIBLE);
				vc.rl_comment2.setVisibility(View.GONE);

				final CommentItem c0 = obj.activity.comments.items.get(0);
				vc.tv_nickname1.setText(c0.author + ":");
				vc.tv_comment1.setText(c0.content);
				vc.tv_nickname1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, GRZLActivity.class);
						// The author id is sent as a string extra named "userid".
						i.putExtra("userid", Integer.toString(c0.authorId));
						context.startActivity(i);
					}

				});

			} else {
				vc.rl_comment.setVisibility(View.VISIBLE);
				vc.rl_comment1.setVisibility(View.VISIBLE);
				vc.rl_comment2.setVisibility(View.VISIBLE);

				final CommentItem c0 = obj.activity.comments.items.get(0);
				vc.tv_nickname1.setText(c0.author + ":");
				vc.tv_comment1.setText(c0.content);
				vc.tv_nickname1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, GRZLActivity.class);
						i.putExtra("userid", Integer.toString(c0.authorId));
						context.startActivity(i);
					}

				});

				final CommentItem c1 = obj.activity.comments.items.get(1);
				vc.tv_nickname2.setText(c1.author + ":");
				vc.tv_comment2.setText(c1.content);
				vc.tv_nickname2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, GRZLActivity.class);
						i.putExtra("userid", Integer.toString(c1.authorId));
						context.startActivity(i);
					}

				});
			}

			vc.btn_view_more.setVisibility(View.VISIBLE);

			vc.btn_view_more.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, PLActivity.class);
					// Comment list for an activity: type "1" with the activity id as targetId.
					i.putExtra("type", "1");// 0 feeds 1 activity
					i.putExtra("targetId", Integer.toString(obj.activity.id));
					context.startActivity(i);
				}

			});

			vc.rl_comment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, PLActivity.class);
					i.putExtra("type", "1");// 0 feeds 1 activity
					i.putExtra("targetId", Integer.toString(obj.activity.id));
					context.startActivity(i);
				}

			});
		} else {
			// Feed comments: the same slot logic as above, but read from obj.comments.
			if (obj.comments.items.size() == 0) {
				vc.rl_comment1.setVisibility(View.GONE);
				vc.rl_comment2.setVisibility(View.GONE);
			} else if (obj.comments.items.size() == 1) {
				vc.rl_comment1.setVisibility(View.VISIBLE);
				vc.rl_comment2.setVisibility(View.GONE);

				final CommentItem c0 = obj.comments.items.get(0);
				vc.tv_nickname1.setText(c0.author + ":");
				vc.tv_comment1.setText(c0.content);
				vc.tv_nickname1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, GRZLActivity.class);
						i.putExtra("userid", Integer.toString(c0.authorId));
						context.startActivity(i);
					}

				});
			} else {
				vc.rl_comment.setVisibility(View.VISIBLE);
				vc.rl_comment1.setVisibility(View.VISIBLE);
				vc.rl_comment2.setVisibility(View.VISIBLE);

				final CommentItem c0 = obj.comments.items.get(0);
				vc.tv_nickname1.setText(c0.author + ":");
				vc.tv_comment1.setText(c0.content);
				vc.tv_nickname1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, GRZLActivity.class);
						i.putExtra("userid", Integer.toString(c0.authorId));
						context.startActivity(i);
					}

				});

				final CommentItem c1 = obj.comments.items.get(1);
				vc.tv_nickname2.setText(c1.author + ":");
				vc.tv_comment2.setText(c1.content);
				vc.tv_nickname2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, GRZLActivity.class);
						i.putExtra("userid", Integer.toString(c1.authorId));
						context.startActivity(i);
					}

				});
			}

			vc.btn_view_more.setVisibility(View.VISIBLE);

			vc.btn_view_more.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, PLActivity.class);
					// Comment list for a feed: type "0" with the entry's own id as targetId.
					i.putExtra("type", "0");// 0 feeds 1 activity
					i.putExtra("targetId", Integer.toString(obj.id));
					context.startActivity(i);
				}

			});

			vc.rl_comment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, PLActivity.class);
					i.putExtra("type", "0");// 0 feeds 1 activity
					i.putExtra("targetId", Integer.toString(obj.id));
					context.startActivity(i);
				}

			});
		}

		// Joins nicknames with commas and strips the trailing one. For example, partners A and B
		// give "A,B," then "A,B", shown as "和 A,B 在一起" ("with A,B").
		if (obj.partnerList.size() > 0) {
			String strTemp = "";
			for (int i = 0; i < obj.partnerList.size(); i++) {
				PartnerItem item = obj.partnerList.get(i);
				strTemp += item.nickname + ",";
			}
			strTemp = strTemp.substring(0, strTemp.length() - 1);

			vc.tv_partner.setText("和 " + strTemp + " 在一起");
		}

		// This is the final visibility of rl_partner, overriding the hide or show set in the type
		// branches.
		if (obj.partnerList.size() == 0) {
			vc.rl_partner.setVisibility(View.GONE);
		} else {
			vc.rl_partner.setVisibility(View.VISIBLE);
		}

		// ll_comment follows the entry's own comments for every type, even when the slots show
		// activity comments.
		if (obj.comments.items.size() == 0) {
			vc.ll_comment.setVisibility(View.GONE);
		} else {
			vc.ll_comment.setVisibility(View.VISIBLE);
		}
		// This is the final say on rl_comment: it is hidden only when the entry has no comments of
		// its own and no partners. It replaces the activity-based check above.
		if (obj.comments.items.size() == 0 && obj.partnerList.size() == 0) {
			vc.rl_comment.setVisibility(View.GONE);
		} else {
			vc.rl_comment.setVisibility(View.VISIBLE);
		}

		// Vote count as decimal text, with counts above 99 replaced by "N". For example, 42 shows
		// "42" and 120 shows "N".
		vc.btn_smile
				.setText(String.format("%d", obj.activity.voteUsers.totalCount));

		if (obj.activity.voteUsers.totalCount > 99) {
			vc.btn_smile.setText("N");
		}

		vc.btn_smile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isWall is true only for type 2 entries. The popup receives the activity's vote
				// users, id, title and total count.
				boolean isWall = false;
				if (obj.type == 2) {
					isWall = true;
				}
				XFC xfc = new XFC(context, v, obj.activity.voteUsers.items, obj.activity.id,
						4, isWall, obj.activity.title,
						obj.activity.voteUsers.totalCount);
				xfc.show();
			}

		});

		// Sends a remove_feeds call with the session id and the entry id. The result is read
		// straight away inside the click handler. On code 0, the entry leaves the shared list and
		// the list redraws. Any other code leaves the list unchanged.
		vc.btn_shanchu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] name = { "method", "sessionId", "feedsId" };
				String[] value = { "remove_feeds", myApp.loginResult.sessionId,
						String.format("%d", obj.id) };
				InvokeParam<InvokeResultString> ip = new InvokeParam<InvokeResultString>(
						name, value, context);

				InvokeResult<InvokeResultString> result = ip
						.Invoke(InvokeResultString.class.getName());

				if (result.code == 0) {
					listItems.remove(obj);
					ListViewGRGJAdapter.this.notifyDataSetChanged();
				}
			}
		});

		// Activity albums take precedence: the entry's own albums are used only when the activity
		// has none. When both are empty, the strip is hidden.
		vc.ll_albums.setVisibility(View.VISIBLE);

		if (obj.activity.albums.size() == 0 && obj.albums.size() == 0) {
			vc.ll_albums.setVisibility(View.GONE);
		} else {
			if (obj.activity.albums.size() > 0) {
				// All three thumbnails are hidden first, so a row with fewer albums shows no
				// images left over from its previous binding.
				RemoteImageView[] ivs = { vc.iv_album1, vc.iv_album2,
						vc.iv_album3 };
				for (int i = 0; i < 3; i++) {
					ivs[i].setVisibility(View.GONE);
				}
				// The viewer gets the originals of every album, not just the first three. For
				// example, 5 albums show 3 thumbnails, but the viewer receives 5 URLs; tapping the
				// second thumbnail passes index 1.
				int count = obj.activity.albums.size();
				final List<String> urls = new ArrayList<String>();
				for (int i = 0; i < count; i++) {
					urls.add(obj.activity.albums.get(i).original);
				}

				// Shows up to three thumbnails; the break stops at the fourth album.
				for (int i = 0; i < obj.activity.albums.size(); i++) {
					if (i >= 3) {
						break;
					}
					ivs[i].setVisibility(View.VISIBLE);
					ivs[i].setImageUrl(obj.activity.albums.get(i).thumb);

					// A per-iteration copy of i, because the anonymous listener can only capture a
					// final local.
					final int index = i;
					ivs[i].setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent ii = new Intent(context,
									ViewMultiImageActivity.class);
							ii.putExtra("albums",
									urls.toArray(new String[urls.size()]));
							ii.putExtra("index", index);
							context.startActivity(ii);
						}

					});
				}
			} else if (obj.albums.size() > 0) {
				RemoteImageView[] ivs = { vc.iv_album1, vc.iv_album2,
						vc.iv_album3 };
				for (int i = 0; i < 3; i++) {
					ivs[i].setVisibility(View.GONE);
				}
				int count = obj.albums.size();
				final List<String> urls = new ArrayList<String>();
				for (int i = 0; i < count; i++) {
					urls.add(obj.albums.get(i).original);
				}
				for (int i = 0; i < obj.albums.size(); i++) {
					if (i >= 3) {
						break;
					}
					ivs[i].setVisibility(View.VISIBLE);
					ivs[i].setImageUrl(obj.albums.get(i).thumb);

					final int index = i;
					ivs[i].setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent ii = new Intent(context,
									ViewMultiImageActivity.class);
							ii.putExtra("albums",
									urls.toArray(new String[urls.size()]));
							ii.putExtra("index", index);
							context.startActivity(ii);
						}

					});
				}
			}
		}

		return convertView;
	}

	/**
	 * Joins partner nicknames with commas, without a trailing one. An empty partner list gives the
	 * empty string, which the caller checks by length.
	 */
	private String getPartner(GRGJItem obj) {
		String str = "";
		for (int i = 0; i < obj.partnerList.size(); i++) {
			str += obj.partnerList.get(i).nickname + ",";
		}
		if (str.endsWith(",")) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	/**
	 * Holds the row's child views, found once at inflation and reused through the row tag, so
	 * rebinding does no view lookups.
	 */
	static class ViewCache {
		RemoteImageView iv_album1;
		RemoteImageView iv_album2;
		RemoteImageView iv_album3;
		Button btn_smile;
		TextView tv_title;
		TextView tv_content;
		TextView tv_active_content;
		TextView tv_a;
		ImageView iv_type;
		TextView tv2;
		RelativeLayout rl_partner;
		TextView tv_partner;
		Button btn_shanchu;
		RelativeLayout rl_active;
		RelativeLayout rl_content;
		RelativeLayout rl_time;
		TextView tv_time;
		RelativeLayout rl_addr;
		TextView tv_addr;
		RelativeLayout rl_comment;
		RelativeLayout rl_comment1;
		RelativeLayout rl_comment2;
		TextView tv_nickname1;
		TextView tv_nickname2;
		TextView tv_comment1;
		TextView tv_comment2;
		Button btn_view_more;
		TextView tv_he;
		TextView tv_zai;
		LinearLayout ll_albums;
		RelativeLayout rl_line;
		LinearLayout ll_comment;
		TextView tv_time_desc;
	}
}
