/*
 * Binds a list of FeedItem records to rows of a feed list. Each row shows a sender, either an
 * activity (types 0 and 1) or a posted status (type 2), up to two comments, partners, a vote count
 * and up to three album thumbnails. getView inflates a row once and caches its child views in a
 * ViewCache tag. On every bind it then resets visibilities and listeners from the item, so a
 * recycled row keeps nothing from its previous item. Taps start other activities with ids as
 * extras, while the delete and hide buttons confirm in a dialog, call the server on a background
 * thread, and apply the result on the UI thread by editing the shared list and calling
 * notifyDataSetChanged.
 */
package com.alex.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.api.TimeHelper;
import com.alex.bc3.CommonFunction;
import com.alex.bc3.GRZLActivity;
import com.alex.bc3.MyApp;
import com.alex.bc3.NewActiveDetailActivity;
import com.alex.bc3.NewPLActivity;
import com.alex.bc3.R;
import com.alex.bc3.ViewMultiImageActivity;
import com.alex.bc3.callback.ShareCallBack;
import com.alex.entity.CommentItem;
import com.alex.entity.FeedItem;
import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.InvokeResultString;
import com.alex.entity.PartnerItem;
import com.alex.view.RemoteImageView;
import com.bc3.xfc.XFC;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as a ShareCallBack, through which a caller can push a new vote total into a row's item
 * with biaotiao.
 */
public class ListViewFeedAdapter extends BaseAdapter implements ShareCallBack {
	/**
	 * Used to inflate dialogs and start activities, and cast to Activity in the delete and hide
	 * flows, so it must be an Activity whenever those buttons are used.
	 */
	private Context context;

	private LayoutInflater listContainer;
	/**
	 * Holds the caller's list reference itself, so removing an item after a delete also changes
	 * the caller's list.
	 */
	private List<FeedItem> listItems;
	/**
	 * Supplies the optional shared typeface and the logged-in user's id and session id.
	 */
	private MyApp myApp;

	public ListViewFeedAdapter(Context context, List<FeedItem> data) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = data;

		// The application object must be a MyApp, or this cast throws.
		myApp = (MyApp) context.getApplicationContext();

	}

	
	@Override
	public int getCount() {
		// Row count follows the list directly, so the list must not be null.
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer rather than the FeedItem, so callers that need
		// the item must read it from their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so that every click listener created below captures this row's item rather than a
		// later one bound to the same recycled view.
		final FeedItem obj = listItems.get(position);
		

		ViewCache cache = null;
		// Only a fresh row pays for inflation, findViewById lookups and typeface setup; a recycled
		// row reuses the ViewCache stored in its tag.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.listview_item_feed,
					null);

			cache = new ViewCache();
			cache.iv_photo = (RemoteImageView) convertView
					.findViewById(R.id.iv_photo);
			cache.btn_smile = (Button) convertView
					.findViewById(R.id.btn_smile);

			cache.tv_nickname = (TextView) convertView
					.findViewById(R.id.tv_nickname);
			cache.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			// Fake bold is set on the paint once at inflation and stays on the cached view for
			// every later bind.
			cache.tv_title.getPaint().setFakeBoldText(true);
		
			cache.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			cache.tv_active_content = (TextView) convertView
					.findViewById(R.id.tv_active_content);
			
			cache.tv_a = (TextView) convertView
					.findViewById(R.id.tv_a);
			cache.iv_type = (ImageView) convertView
					.findViewById(R.id.iv_type);
			cache.tv2 = (TextView) convertView
					.findViewById(R.id.tv2);

			

			cache.rl_partner = (RelativeLayout) convertView
					.findViewById(R.id.rl_partner);
			cache.tv_partner = (TextView) convertView
					.findViewById(R.id.tv_partner);
			cache.btn_shanchu = (Button) convertView
					.findViewById(R.id.btn_shanchu);

			cache.btn_hide = (Button) convertView
					.findViewById(R.id.btn_hide);
			
			cache.rl_active = (RelativeLayout) convertView
					.findViewById(R.id.rl_active);
			cache.rl_content = (RelativeLayout) convertView
					.findViewById(R.id.rl_content);

			cache.rl_time = (RelativeLayout) convertView
					.findViewById(R.id.rl_time);
			cache.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);

			cache.rl_addr = (RelativeLayout) convertView
					.findViewById(R.id.rl_addr);
			cache.tv_addr = (TextView) convertView
					.findViewById(R.id.tv_addr);

			cache.rl_comment = (RelativeLayout) convertView
					.findViewById(R.id.rl_comment);
			cache.rl_comment1 = (RelativeLayout) convertView
					.findViewById(R.id.rl_comment1);
			cache.rl_comment2 = (RelativeLayout) convertView
					.findViewById(R.id.rl_comment2);
			cache.tv_nickname1 = (TextView) convertView
					.findViewById(R.id.tv_nickname1);
			cache.tv_nickname2 = (TextView) convertView
					.findViewById(R.id.tv_nickname2);
			cache.tv_comment1 = (TextView) convertView
					.findViewById(R.id.tv_comment1);
			cache.tv_comment2 = (TextView) convertView
					.findViewById(R.id.tv_comment2);
			cache.btn_view_more = (Button) convertView
					.findViewById(R.id.btn_view_more);

			cache.iv_v = (ImageView) convertView
					.findViewById(R.id.iv_v);
			
			cache.tv_he = (TextView) convertView
					.findViewById(R.id.tv_he);
			cache.tv_zai = (TextView) convertView
					.findViewById(R.id.tv_zai);

			
			cache.ll_albums = (LinearLayout) convertView
					.findViewById(R.id.ll_albums);
			
			cache.iv_album1 = (RemoteImageView) convertView
					.findViewById(R.id.iv_album1);
			cache.iv_album2 = (RemoteImageView) convertView
					.findViewById(R.id.iv_album2);
			cache.iv_album3 = (RemoteImageView) convertView
					.findViewById(R.id.iv_album3);
			
			cache.rl_line = (RelativeLayout) convertView
					.findViewById(R.id.rl_line);
			cache.ll_comment = (LinearLayout) convertView
					.findViewById(R.id.ll_comment);
			

			// The typeface is applied only at inflation because recycled views keep it, and it is
			// skipped entirely when the app has no custom face.
			if (myApp.face != null) {
				cache.tv_nickname.setTypeface(myApp.face);
				cache.tv_title.setTypeface(myApp.face);
				cache.tv_content.setTypeface(myApp.face);
				cache.btn_smile.setTypeface(myApp.face);
				cache.btn_shanchu.setTypeface(myApp.face);
				
				cache.tv_time.setTypeface(myApp.face);
				cache.tv_addr.setTypeface(myApp.face);
				cache.tv_nickname1.setTypeface(myApp.face);
				cache.tv_nickname2.setTypeface(myApp.face);
				cache.tv_comment1.setTypeface(myApp.face);
				cache.tv_comment2.setTypeface(myApp.face);
				cache.tv2.setTypeface(myApp.face);
				cache.tv_active_content.setTypeface(myApp.face);

				cache.tv_partner.setTypeface(myApp.face);
				cache.tv_he.setTypeface(myApp.face);
				cache.tv_zai.setTypeface(myApp.face);
				
				cache.btn_view_more.setTypeface(myApp.face);	
			}

			convertView.setTag(cache);
		} else {
			cache = (ViewCache) convertView.getTag();
		}

		
		
		// A long press copies the status text; returning true consumes the event so the row's
		// click does not also fire.
		cache.rl_content.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				CommonFunction.onCopy(context, obj.content);
				return true;
			}
		});
		
		// Same as above for the activity's text, so obj.activity must be non-null for every item,
		// including type 2 posts.
		cache.rl_active.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				CommonFunction.onCopy(context, obj.activity.content);
				return true;
			}
		});

		// The badge shows for any nonzero gener value and hides only for 0.
		if (obj.sender.gener == 0) {
			cache.iv_v.setVisibility(View.GONE);
		} else {
			cache.iv_v.setVisibility(View.VISIBLE);
		}
		cache.tv_nickname.setText(obj.sender.nickname);
		cache.tv_title.setText(obj.activity.title);
		cache.tv_content.setText(obj.content);
	    
		cache.iv_photo.setImageUrl(obj.sender.ava80);

		cache.iv_photo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(context, GRZLActivity.class);
				i.putExtra("userid", Integer.toString(obj.sender.id));
				context.startActivity(i);
			}
		});
		cache.tv_nickname.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(context, GRZLActivity.class);
				i.putExtra("userid", Integer.toString(obj.sender.id));
				context.startActivity(i);
			}
		});
		// Tapping anywhere else on the row opens the activity detail, keyed by the activity id
		// rather than the feed id.
		convertView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(context, NewActiveDetailActivity.class);
				i.putExtra("active_id", obj.activity.id);
				context.startActivity(i);
			}
		});
		cache.tv_title.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(context, NewActiveDetailActivity.class);
				i.putExtra("active_id", obj.activity.id);
				context.startActivity(i);
			}
		});

		// Reset on every bind because a recycled row may carry the previous item's state.
		cache.tv_a.setVisibility(View.GONE);
		cache.tv_a.setText("@");
		
		// Types 0 and 1 are activity rows: the vote button shows, delete and hide stay hidden, and
		// the icon is picked from the activity type id 1 to 4. Any other type id keeps whatever
		// background the recycled view had.
		if (obj.type == 0 || obj.type == 1) {
			cache.btn_smile.setVisibility(View.VISIBLE);
			cache.btn_shanchu.setVisibility(View.GONE);
			cache.btn_hide.setVisibility(View.GONE);
			cache.tv_a.setVisibility(View.GONE);
			cache.iv_type.setVisibility(View.VISIBLE);
			switch (obj.activity.activityType.id) {
			case 1:
				cache.iv_type.setBackgroundResource(R.drawable.study);
				break;
			case 2:
				cache.iv_type.setBackgroundResource(R.drawable.eat);
				break;
			case 3:
				cache.iv_type.setBackgroundResource(R.drawable.play);
				break;
			case 4:
				cache.iv_type.setBackgroundResource(R.drawable.other);
				break;
			default:
				break;
			}
			
			// Type 0 gets the posted-activity suffix and type 1 the signed-up suffix, each after
			// the relative time text from TimeHelper.
			if (obj.type == 0) {
				cache.tv2.setText(TimeHelper.GetTimeDesc(obj.createdTime) + "发布了活动");
			} else {
				cache.tv2.setText(TimeHelper.GetTimeDesc(obj.createdTime) + "报名了活动");
			}
			cache.tv_active_content.setText(obj.activity.content);
			
			cache.rl_partner.setVisibility(View.GONE);
			cache.rl_content.setVisibility(View.GONE);
			cache.rl_active.setVisibility(View.VISIBLE);
			// getPartner joins the nicknames, but the partner block near the end of this method
			// rewrites both this text and the partner row's visibility from partnerList, so that
			// later block decides what shows.
			String strp = getPartner(obj);
			if (strp.length() == 0) {
				cache.rl_partner.setVisibility(View.GONE);
			} else {
				cache.tv_partner.setText(strp);
			}
			
			cache.rl_active.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(context, NewActiveDetailActivity.class);
					i.putExtra("active_id", obj.activity.id);
					context.startActivity(i);
				}
			});
		} else if (obj.type == 2) {
			cache.tv_a.setVisibility(View.GONE);
			cache.iv_type.setVisibility(View.GONE);
			cache.tv2.setText(TimeHelper.GetTimeDesc(obj.createdTime) + "发布了动态");
			cache.tv_content.setText(obj.content);
			
			cache.btn_shanchu.setVisibility(View.GONE);
			cache.btn_hide.setVisibility(View.GONE);
			cache.rl_content.setVisibility(View.VISIBLE);
			cache.rl_active.setVisibility(View.GONE);
			// Delete and hide appear only on posts whose sender id equals the logged-in user's id.
			if (obj.sender.id == myApp.loginResult.id) {
				cache.btn_shanchu.setVisibility(View.VISIBLE);
				cache.btn_hide.setVisibility(View.VISIBLE);
			} else {
				cache.btn_shanchu.setVisibility(View.GONE);
				cache.btn_hide.setVisibility(View.GONE);
			}
			
			// Status 0 labels the button to hide the post; any other status labels it to show it
			// again.
			if (obj.status == 0) {
				cache.btn_hide.setText("隐藏");
			} else {
				cache.btn_hide.setText("显示");
			}
			
		}
		
		cache.rl_content.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(context, NewActiveDetailActivity.class);
				i.putExtra("active_id", obj.activity.id);
				context.startActivity(i);
			}
		});
		
		// An activity with empty content hides the activity panel even on type 0 and 1 rows, after
		// the branch above had shown it.
		if (obj.activity.content.length() == 0) {
			cache.rl_active.setVisibility(View.GONE);
		}

		// Time and address rows are made visible first and then hidden when the activity flags
		// them as not visible, so a recycled row's hidden state never leaks.
		cache.rl_time.setVisibility(View.VISIBLE);
		if (!obj.activity.timeVisibility) {
			cache.rl_time.setVisibility(View.GONE);
		} else {
			cache.tv_time.setText(TimeHelper.GetTimeDescYM(obj.activity.time));
		}

		cache.rl_addr.setVisibility(View.VISIBLE);
		if (!obj.activity.addressVisibility) {
			cache.rl_addr.setVisibility(View.GONE);
		} else {
			cache.tv_addr.setText(obj.activity.address);
		}

		// All comment containers start visible; the branches below hide the unused slots.
		cache.rl_comment.setVisibility(View.VISIBLE);
		cache.ll_comment.setVisibility(View.VISIBLE);
		cache.rl_comment1.setVisibility(View.VISIBLE);
		cache.rl_comment2.setVisibility(View.VISIBLE);
		
		if (obj.type == 0 || obj.type == 1) {
			// On activity rows the whole comment area hides only when there are neither partners
			// nor comments, since partners share that area.
			if (obj.partnerList.size() == 0
					&& obj.activity.comments.items.size() == 0) {
				cache.rl_comment.setVisibility(View.GONE);
			}

			// Zero comments hide both slots, one fills only the first, and two or more fill both
			// slots with the first two items; the rest are reached through the view-more button.
			if (obj.activity.comments.items.size() == 0) {
				cache.rl_comment1.setVisibility(View.GONE);
				cache.rl_comment2.setVisibility(View.GONE);
			} else if (obj.activity.comments.items.size() == 1) {
				cache.rl_comment1.setVisibility(View.VISIBLE);
				cache.rl_comment2.setVisibility(View.GONE);
				final CommentItem c0 = obj.activity.comments.items.get(0);
				cache.tv_nickname1.setText(c0.author + ":");
				cache.tv_comment1.setText(c0.content);
				// Each nickname listener is set again on every bind so it captures this item's
				// author, not the author of whatever row last used this view.
				cache.tv_nickname1.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(context, GRZLActivity.class);
						i.putExtra("userid", Integer.toString(c0.authorId));
						context.startActivity(i);
					}
				});
			} else {
				cache.rl_comment.setVisibility(View.VISIBLE);
				cache.rl_comment1.setVisibility(View.VISIBLE);
				cache.rl_comment2.setVisibility(View.VISIBLE);
				final CommentItem c0 = obj.activity.comments.items.get(0);
				cache.tv_nickname1.setText(c0.author + ":");
				cache.tv_comment1.setText(c0.content);
				cache.tv_nickname1.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(context, GRZLActivity.class);
						i.putExtra("userid", Integer.toString(c0.authorId));
						context.startActivity(i);
					}
				});

				final CommentItem c1 = obj.activity.comments.items.get(1);
				cache.tv_nickname2.setText(c1.author + ":");
				cache.tv_comment2.setText(c1.content);
				cache.tv_nickname2.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(context, GRZLActivity.class);
						i.putExtra("userid", Integer.toString(c1.authorId));
						context.startActivity(i);
					}
				});
			}

			// The comments screen gets type "1" and the activity id here; the status branch below
			// sends type "0".
			cache.btn_view_more.setVisibility(View.VISIBLE);
			cache.btn_view_more.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(context, NewPLActivity.class);
					i.putExtra("type", "1");
					i.putExtra("targetId", Integer.toString(obj.activity.id));
					context.startActivity(i);
				}
			});
			
			cache.rl_comment.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(context, NewPLActivity.class);
					i.putExtra("type", "1");
					i.putExtra("targetId", Integer.toString(obj.activity.id));
					context.startActivity(i);
				}
			});
		} else {
			// Status rows always show the comment area, even with no comments, so the view-more
			// button stays reachable.
			cache.rl_comment.setVisibility(View.VISIBLE);

			// Comments come from the feed item's own list here, not the activity's.
			if (obj.comments.items.size() == 0) {
				cache.rl_comment1.setVisibility(View.GONE);
				cache.rl_comment2.setVisibility(View.GONE);
			} else if (obj.comments.items.size() == 1) {
				cache.rl_comment1.setVisibility(View.VISIBLE);
				cache.rl_comment2.setVisibility(View.GONE);
				final CommentItem c0 = obj.comments.items.get(0);
				cache.tv_nickname1.setText(c0.author + ":");
				cache.tv_comment1.setText(c0.content);
				cache.tv_nickname1.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(context, GRZLActivity.class);
						i.putExtra("userid", Integer.toString(c0.authorId));
						context.startActivity(i);
					}
				});
			} else {
				cache.rl_comment1.setVisibility(View.VISIBLE);
				cache.rl_comment2.setVisibility(View.VISIBLE);
				final CommentItem c0 = obj.comments.items.get(0);
				cache.tv_nickname1.setText(c0.author + ":");
				cache.tv_comment1.setText(c0.content);
				cache.tv_nickname1.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(context, GRZLActivity.class);
						i.putExtra("userid", Integer.toString(c0.authorId));
						context.startActivity(i);
					}
				});

				final CommentItem c1 = obj.comments.items.get(1);
				cache.tv_nickname2.setText(c1.author + ":");
				cache.tv_comment2.setText(c1.content);
				cache.tv_nickname2.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(context, GRZLActivity.class);
						i.putExtra("userid", Integer.toString(c1.authorId));
						context.startActivity(i);
					}
				});
			}

			
			cache.btn_view_more.setVisibility(View.VISIBLE);
			cache.btn_view_more.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(context, NewPLActivity.class);
					// Type "0" marks status comments, yet the target id passed is still
					// obj.activity.id, as in the activity branch.
					i.putExtra("type", "0");
					i.putExtra("targetId", Integer.toString(obj.activity.id));
					context.startActivity(i);
				}
			});
			
			cache.rl_comment.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(context, NewPLActivity.class);
					i.putExtra("type", "0");
					i.putExtra("targetId", Integer.toString(obj.activity.id));
					context.startActivity(i);
				}
			});
		}
		
		

		// Builds a comma-joined nickname list and trims the trailing comma; for partners A and B
		// the text reads "和 A,B 在一起". The loop runs only when the list is non-empty, so the
		// substring never sees an empty string.
		if (obj.partnerList.size() > 0) {
			String strTemp = "";
			for (int i = 0; i < obj.partnerList.size(); i++) {
				PartnerItem item = obj.partnerList.get(i);
				strTemp += item.nickname + ",";
			}

			strTemp = strTemp.substring(0, strTemp.length() - 1);

			cache.tv_partner.setText("和 " + strTemp + " 在一起");
		}

		// Visibility is decided from partnerList alone, overriding any earlier hide of this row.
		if (obj.partnerList.size() == 0) {
			cache.rl_partner.setVisibility(View.GONE);
		} else {
			cache.rl_partner.setVisibility(View.VISIBLE);
		}

		// Activity rows count votes on the activity and status rows on the feed item; any total
		// above 99 shows "N". For example, 99 shows "99" and 100 shows "N".
		if (obj.type == 0 || obj.type == 1) {
			cache.btn_smile.setText(String.format("%d",
					obj.activity.voteUsers.totalCount));
			if (obj.activity.voteUsers.totalCount > 99) {
				cache.btn_smile.setText("N");
			}
		} else {
			cache.btn_smile.setText(String.format("%d",
					obj.voteUsers.totalCount));
			if (obj.voteUsers.totalCount > 99) {
				cache.btn_smile.setText("N");
			}
		}

		cache.btn_smile.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// True only for type 2, which switches the XFC below to the feed item's vote list
				// and feed id instead of the activity's.
				boolean bDongTai = false; 
						
				if (obj.type == 2) {
					bDongTai = true;
				}
				if (!bDongTai) {
					XFC xfc = new XFC(context, v,
							obj.activity.voteUsers.items, obj.activity.id, 3, bDongTai, obj.activity.title, obj.activity.voteUsers.totalCount);
					xfc.show();
				} else {
					XFC xfc = new XFC(context, v,
							obj.voteUsers.items, obj.id, 3, bDongTai, obj.activity.title, obj.voteUsers.totalCount);
					xfc.show();
				}
			}
		});

		cache.btn_shanchu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The dialog is shown before its window content is replaced, so the window exists
				// when setContentView swaps in the dialog_c layout.
				final AlertDialog dlg = new AlertDialog.Builder(context)
						.create();
				dlg.setCanceledOnTouchOutside(true);
				dlg.show();

				Window win = dlg.getWindow();

				// Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window work with the soft
				// keyboard.
				win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				win.setContentView(R.layout.dialog_c);

				if (myApp.face != null) {
					TextView tv_content = ((TextView) win
							.findViewById(R.id.tv_title));
					tv_content.setTypeface(myApp.face);

					TextView btn_ok = ((TextView) win.findViewById(R.id.btn_ok));
					btn_ok.setTypeface(myApp.face);
				}
				
				((TextView) win.findViewById(R.id.tv_title)).setText("确定删除该条动态么?");

				ImageButton imgBtn_close = (ImageButton) win
						.findViewById(R.id.btn_close);
				// 关闭alert对话框架
				imgBtn_close.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dlg.dismiss();
					}
				});

				Button btnOK = (Button) win.findViewById(R.id.btn_ok);
				btnOK.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						
						// The dialog closes at once and the request runs off the UI thread, since
						// InvokeParam.Invoke is called synchronously here.
						dlg.dismiss();
						
						new Thread() {
							public void run() {
								String method = "remove_feeds";

								// The names and values arrays pair by index: the method name, the
								// session id, and the feed id as a decimal string.
								String[] name = { "method", "sessionId", "feedsId" };
								String[] value = {
										method,
										myApp.loginResult.sessionId,
										String.format("%d",
												obj.id) };
								InvokeParam<InvokeResultString> param = new InvokeParam<InvokeResultString>(
										name, value, context);
								final InvokeResult<InvokeResultString> result = param
										.Invoke(InvokeResultString.class
												.getName());

									((Activity) context)
											.runOnUiThread(new Runnable() {
												public void run() {
													// Code 0 removes the item from the shared list and
													// redraws; any other code shows the server's message
													// and leaves the list as it was.
													if (result.code == 0) {	
														listItems.remove(obj);
														notifyDataSetChanged();
													} else {
														Toast.makeText(
																context,
																result.message,
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											});
									
									
							};
						}.start();
					}
				});
			}
		});
		
		
		cache.btn_hide.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final AlertDialog dlg = new AlertDialog.Builder(context)
						.create();
				dlg.setCanceledOnTouchOutside(true);
				dlg.show();

				Window win = dlg.getWindow();

				win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				win.setContentView(R.layout.dialog_c);
				
				if (myApp.face != null) {
					TextView tv_content = ((TextView) win
							.findViewById(R.id.tv_title));
					tv_content.setTypeface(myApp.face);

					TextView btn_ok = ((TextView) win.findViewById(R.id.btn_ok));
					btn_ok.setTypeface(myApp.face);
				}

				// The prompt matches the button label set during binding: status 0 asks to hide,
				// anything else asks to show.
				if (obj.status == 0) {
					((TextView) win.findViewById(R.id.tv_title)).setText("确定隐藏该条动态么?");
				} else {
					((TextView) win.findViewById(R.id.tv_title)).setText("确定显示该条动态么?");
				}

				ImageButton imgBtn_close = (ImageButton) win
						.findViewById(R.id.btn_close);
				// 关闭alert对话框架
				imgBtn_close.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dlg.dismiss();
					}
				});

				Button btnOK = (Button) win.findViewById(R.id.btn_ok);
				btnOK.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dlg.dismiss();
						
						new Thread() {
							public void run() {
								String method = "hide_feeds";

								// Status 1 requests show_feeds and every other status requests
								// hide_feeds; the id is sent under the key "id", unlike the delete
								// call's "feedsId".
								if (obj.status == 1) {
									method = "show_feeds";
								}
								
								String[] name = { "method", "sessionId", "id" };
								String[] value = {
										method,
										myApp.loginResult.sessionId,
										String.format("%d",
												obj.id) };
								InvokeParam<InvokeResultString> param = new InvokeParam<InvokeResultString>(
										name, value, context);
								final InvokeResult<InvokeResultString> result = param
										.Invoke(InvokeResultString.class
												.getName());

									((Activity) context)
											.runOnUiThread(new Runnable() {
												public void run() {
													if (result.code == 0) {	
														// Flips status between 0 and 1 locally so the rebind
														// relabels the button; the flip holds only for
														// statuses 0 and 1, where 0 becomes 1 and 1 becomes
														// 0.
														obj.status = 1-obj.status;
														notifyDataSetChanged();
													} else {
														Toast.makeText(
																context,
																result.message,
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											});
			
				
							};
						}.start();
					}
				});
			}
		});
		
		

		// Made visible first, then hidden only when both the activity and the feed item have no
		// albums.
		cache.ll_albums.setVisibility(View.VISIBLE);
		
		
		if (obj.activity.albums.size() == 0 && obj.albums.size() == 0) {
			cache.ll_albums.setVisibility(View.GONE);
		} else {
			if (obj.activity.albums.size() > 0) {
				 // The three image slots are hidden first so a recycled row shows none of the
				 // previous item's thumbnails.
				 RemoteImageView[] ivs = {cache.iv_album1, cache.iv_album2, cache.iv_album3};
			        
			        for (int i = 0; i < 3; i++) {
			            ivs[i].setVisibility(View.GONE);
			        }
			        final int count = obj.activity.albums.size();
			        // The viewer receives every original URL while only the first three thumbnails
			        // appear. With 5 albums, slots 0 to 2 show, and tapping slot 2 opens the
			        // viewer on index 2 of all 5.
			        final List<String> urls = new ArrayList<String>();
			        
			        for (int i = 0; i < count; i++) {
			            urls.add(obj.activity.albums.get(i).original);
			        }
			       
			        for (int i = 0; i < obj.activity.albums.size() && i < 3; i++) {
			            ivs[i].setVisibility(View.VISIBLE);
			            ivs[i].setImageUrl(obj.activity.albums.get(i).thumb);
			            
			            // Copied into a final local so each listener keeps its own slot index.
			            final int index = i;
			            ivs[i].setOnClickListener(new OnClickListener() {
			                public void onClick(View v) {
			                    Intent ii = new Intent(context, ViewMultiImageActivity.class);
			                    ii.putExtra("albums", urls.toArray(new String[urls.size()]));
			                    ii.putExtra("index", index);
			                    context.startActivity(ii);
			                }
			            });
			        }
			        
			        // Activity albums take precedence over the feed's own albums
			        return convertView;
			}
			
			// Reached only when the activity has no albums, since the branch above returns.
			if (obj.albums.size() > 0) {
				 RemoteImageView[] ivs = {cache.iv_album1, cache.iv_album2, cache.iv_album3};
			        
			        for (int i = 0; i < 3; i++) {
			            ivs[i].setVisibility(View.GONE);
			        }
			        final int count = obj.albums.size();
			        final List<String> urls = new ArrayList<String>();
			        for (int i = 0; i < count; i++) {
			            urls.add(obj.albums.get(i).original);
			        }
			       
			        for (int i = 0; i < obj.albums.size() && i < 3; i++) {
			            ivs[i].setVisibility(View.VISIBLE);
			            ivs[i].setImageUrl(obj.albums.get(i).thumb);
			             
			            final int index = i;
			            ivs[i].setOnClickListener(new OnClickListener() {
			                public void onClick(View v) {
			                    Intent ii = new Intent(context, ViewMultiImageActivity.class);
			                    ii.putExtra("albums", urls.toArray(new String[urls.size()]));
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
	  * Writes the string into a BC3 folder under external storage, deleting any existing file of
	  * that name first. mkdir creates only that last folder level, and an IOException is printed
	  * rather than rethrown.
	  */
	 protected void saveFile(String fileName, String json) {
			String SDPATH = Environment.getExternalStorageDirectory()+"/BC3/";
			
			File dir = new File(SDPATH);
			if (!dir.exists()) {
				dir.mkdir();
			}
			
			File file = new File(SDPATH + fileName);
			
			if (file.exists()) {
				file.delete();
			}
			    
		      try {  
		           // 创建新文件  
		           file.createNewFile();  
		           // 将文件写入SDCard  
		           FileOutputStream output = new FileOutputStream(file);  
		           OutputStreamWriter osw = new OutputStreamWriter(output);  
		           osw.write(json);  
		           osw.flush();  
		           osw.close();
		           output.close();  
		      }catch(IOException e){  
		           e.printStackTrace();  
		      }  
		   
	}


	/**
	 * Joins partner nicknames with commas and trims the final comma. Partners A and B give "A,B",
	 * and an empty list gives an empty string.
	 */
	private String getPartner(FeedItem obj) {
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
	 * Holds one row's child views so a recycled row skips findViewById; one instance lives in each
	 * row's tag.
	 */
	static class ViewCache {
		RemoteImageView iv_photo;
		Button btn_smile;
		TextView tv_nickname;
		TextView tv_title;
		TextView tv_content;
		TextView tv_active_content;
		TextView tv_a;
		ImageView iv_type;
		
		
		TextView tv2;
		
		RelativeLayout rl_partner;
		TextView tv_partner;
		
		RelativeLayout rl_content;
		RelativeLayout rl_active;
		Button btn_shanchu;
		
		Button btn_hide;
		
		RelativeLayout rl_time;
		RelativeLayout rl_addr;
		TextView tv_time;
		TextView tv_addr;
		RelativeLayout rl_comment;
		LinearLayout ll_comment;
		RelativeLayout rl_comment1;
		RelativeLayout rl_comment2;
		TextView tv_nickname1;
		TextView tv_nickname2;
		TextView tv_comment1;
		TextView tv_comment2;
		Button btn_view_more;

		ImageView iv_v;
		
		RemoteImageView iv_album1;
		RemoteImageView iv_album2;
		RemoteImageView iv_album3;
		
		RelativeLayout rl_line;

		TextView tv_he;
		TextView tv_zai;
		
		LinearLayout ll_albums;
		
	
	}


	@Override
	public void biaotiao(int num, int position) {
		listItems.get(position).activity.voteUsers.totalCount = num;
	}

}
