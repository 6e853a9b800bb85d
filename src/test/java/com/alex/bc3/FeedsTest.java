/*
 * Drives the feed screens end to end against the stub server. Users, friendships, activities and
 * feeds are set up by direct server calls, then the app is started logged in as one user. Results
 * are checked on screen and, as another user, by listing feeds straight from the server. Helpers
 * find a 交集 row by its text, step from an activity's row to its feed list, answer the confirm
 * dialog and hand a gallery picture back. Dialogs, popups and started screens are reached through
 * Robolectric shadows, and the main looper is idled or polled with idleUntil so that asynchronous
 * replies land before each check.
 */
package com.alex.bc3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** 动态: a photo feed about an activity, the 交集 timeline with its card, the activity's feeds, hiding, showing and deleting. */
public class FeedsTest extends AppTestSupport {

	/**
	 * Makes two users with the same password and has each send the other a friend request; the
	 * first test relies on this leaving exactly one selectable friend for the first user. Returns
	 * the sessionIds that newUser gave back, the first user's first.
	 */
	private static String[] friends(String phoneA, String phoneB) throws Exception {
		JSONObject a = newUser(phoneA, "pw1234", "阿强"), b = newUser(phoneB, "pw1234", "阿珍");
		call("method", "save_friend_apply", "sessionId", a.getString("sessionId"), "friendId", b.getString("id"));
		call("method", "save_friend_apply", "sessionId", b.getString("sessionId"), "friendId", a.getString("id"));
		return new String[] { a.getString("sessionId"), b.getString("sessionId") };
	}

	/**
	 * The first page, at most 5 rows, of list_feeds as the given session sees it, so the tests can
	 * check what another user sees without going through the app's screens.
	 */
	private static JSONArray feedsSeenBy(String sessionId) throws Exception {
		return call("method", "list_feeds", "sessionId", sessionId, "maxResults", "5").getJSONObject("data").getJSONArray("results");
	}

	/** The 交集 tab's list row that shows text. */
	private static View rowWith(MainActivity main, String text) {
		ListView list = (ListView) main.findViewById(R.id.listview_jiaoji);
		// Only attached children are searched, so each miss lays the list out again at 480×2000 to
		// turn the adapter's current rows into child views; a row lower than that height is never
		// found.
		idleUntil(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView content = (TextView) list.getChildAt(i).findViewById(R.id.tv_content);
				if (content != null && text.equals(content.getText().toString())) return true;
			}
			list.layout(0, 0, 480, 2000);
			return false;
		});
		// The wait above proved the row is attached, so this unbounded loop stops at it.
		for (int i = 0;; i++) {
			View row = list.getChildAt(i);
			TextView content = (TextView) row.findViewById(R.id.tv_content);
			if (content != null && text.equals(content.getText().toString())) return row;
		}
	}

	/** Taps the row's 隐藏/显示 and waits until it reads the other word. */
	private static void hideOrShow(MainActivity main, String after) {
		// The row is looked up again while waiting, because the list may rebuild its child views
		// after the reply and leave the first row view stale.
		rowWith(main, "我的动态").findViewById(R.id.btn_hide).performClick();
		confirm();
		idleUntil(() -> after.equals(((TextView) rowWith(main, "我的动态").findViewById(R.id.btn_hide)).getText().toString()));
	}

	private static void confirm() {
		// Clicks OK on the most recent dialog, then runs on the main looper whatever the click
		// posted.
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.btn_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** From the 交集 row of an activity to its detail and on to its feeds. */
	private static ViewFeedsActivity feedsOfActivity(MainActivity main, String activityContent) {
		rowWith(main, activityContent).findViewById(R.id.rl_active).performClick();
		NewActiveDetailActivity detail = follow(main, NewActiveDetailActivity.class);
		click(detail, R.id.btn_view_feeds);
		ViewFeedsActivity feeds = follow(detail, ViewFeedsActivity.class);
		ListView lv = (ListView) feeds.findViewById(R.id.lv);// 晒照片 takes its title from the first loaded feed
		// The list carries header rows, so the loaded feeds are counted on the wrapped adapter.
		idleUntil(() -> ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() > 0);
		return feeds;
	}

	/** The first photo slot opens the source menu; the system gallery hands back a picture of its store. */
	private static void pickFromGallery(ShaiZhaoPianActivity publish) throws Exception {
		click(publish, R.id.iv1);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// btn_2 of the source popup starts the gallery pick for a result; the reply hands back a
		// picture that GalleryProvider places in the screen's cache dir.
		pop.getContentView().findViewById(R.id.btn_2).performClick();
		Intent gallery = shadowOf(publish).getNextStartedActivityForResult().intent;
		shadowOf(publish).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(GalleryProvider.pick(publish.getCacheDir())));
	}

	/**
	 * A photo feed about an activity, posted with an invited friend, which that friend then sees,
	 * votes on and comments on.
	 */
	@Test
	public void postAPhotoFeedAboutAnActivityThatAFriendSeesVotesAndComments() throws Exception {
		String[] sessions = friends("13700000001", "13700000002");
		int activity = call("method", "post_activity", "sessionId", sessions[0], "activity.title", "周末爬山",
				"activity.content", "一起去爬山", "activity.activityType.id", "3").getJSONObject("data").getInt("id");
		MainActivity main = startLoggedIn("13700000001", "pw1234");
		// The session the app holds after its own log-in, used for the later server checks made as
		// this user.
		String author = ((MyApp) main.getApplication()).loginResult.sessionId;
		click(main, R.id.rl_jiaoji);
		// the activity's own row offers neither 删除 nor 隐藏
		assertEquals(View.GONE, rowWith(main, "一起去爬山").findViewById(R.id.btn_shanchu).getVisibility());
		assertEquals(View.GONE, rowWith(main, "一起去爬山").findViewById(R.id.btn_hide).getVisibility());
		ViewFeedsActivity feeds = feedsOfActivity(main, "一起去爬山");
		click(feeds, R.id.btn_shaizhaopian);
		ShaiZhaoPianActivity publish = follow(feeds, ShaiZhaoPianActivity.class);

		// With neither text nor photo, publishing is refused before anything is uploaded.
		click(publish, R.id.btn_publish);
		assertEquals("活动记录不可为空", toast());

		pickFromGallery(publish);
		type(publish, R.id.et_active_title, "山顶好美");
		click(publish, R.id.rl_invite);
		// The invite picker is built from the started intent, and its result is relayed back by
		// hand, since Robolectric does not run the other screen on its own.
		Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
		SelectFriendActivity select = Robolectric.buildActivity(SelectFriendActivity.class, pick).setup().get();
		ListView friendList = select.findViewById(R.id.lv_friend);
		// Exactly one row: the friend made by friends().
		idleUntil(() -> friendList.getAdapter().getCount() == 1);
		friendList.getAdapter().getView(0, null, friendList).findViewById(R.id.rb_selected).performClick();
		click(select, R.id.btn_ok);
		shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		click(publish, R.id.btn_publish);
		idleUntil(() -> publish.isFinishing());

		// Checked as the friend: content, the single photo, the invited partner and the linked
		// activity id.
		JSONObject feed = feedsSeenBy(sessions[1]).getJSONObject(0);
		assertEquals("山顶好美", feed.getString("content"));
		assertEquals(1, feed.getJSONArray("albums").length());
		assertEquals("阿珍", feed.getJSONArray("partnerList").getJSONObject(0).getString("nickname"));
		assertEquals(activity, feed.getJSONObject("activity").getInt("id"));

		MainActivity friend = startLoggedIn("13700000002", "pw1234");
		click(friend, R.id.rl_jiaoji);
		// btn_smile opens the feed's card as a dialog; a vote from it answers with the stub's
		// default success message 操作成功.
		rowWith(friend, "山顶好美").findViewById(R.id.btn_smile).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View card = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		card.findViewById(R.id.btn_up).performClick();
		idleUntil(() -> "操作成功".equals(toast()));
		((EditText) card.findViewById(R.id.et_comment)).setText("好球");
		card.findViewById(R.id.btn_send).performClick();
		// The vote and the comment are checked as the author sees them; the lambda cannot throw
		// checked exceptions, so JSON errors become assertion failures.
		idleUntil(() -> {
			try {
				JSONObject seen = feedsSeenBy(author).getJSONObject(0);
				return seen.getInt("up") == 1 && seen.getJSONObject("comments").getInt("totalCount") == 1;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// Closes the card before leaving for the activity's feeds.
		ShadowDialog.getLatestDialog().dismiss();

		// the friend finds it among the activity's feeds too, beside the activity's own
		ListView list = (ListView) feedsOfActivity(friend, "一起去爬山").findViewById(R.id.lv);
		idleUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
	}

	/**
	 * A feed posted for an activity whose feeds were all removed, with the photo's file gone
	 * before publishing.
	 */
	@Test
	public void postAPhotoFeedAboutAnActivityWithNoFeedsLeft() throws Exception {
		String sid = newUser("13700000005", "pw1234", "阿强").getString("sessionId");
		int activity = call("method", "post_activity", "sessionId", sid, "activity.title", "周末钓鱼",
				"activity.content", "一起去钓鱼", "activity.activityType.id", "3").getJSONObject("data").getInt("id");
		MainActivity main = startLoggedIn("13700000005", "pw1234");
		click(main, R.id.iv_home);
		click(main, R.id.btn_play);
		// A title typed into a new activity and left with Back; the end of the test expects it to
		// be kept, and the feed screen below expects it not to appear.
		NewActiveActivity draft = follow(main, NewActiveActivity.class);
		type(draft, R.id.et_active_title, "下周烧烤");
		draft.onBackPressed();// a new activity's draft, kept apart from a feed's
		click(main, R.id.rl_jiaoji);
		rowWith(main, "一起去钓鱼").findViewById(R.id.rl_active).performClick();
		NewActiveDetailActivity detail = follow(main, NewActiveDetailActivity.class);
		// Removes the first feed the app's session lists, the activity's own, so its feed list
		// opens empty.
		call("method", "remove_feeds", "sessionId", session(), "feedsId", "" + feedsSeenBy(session()).getJSONObject(0).getInt("id"));
		click(detail, R.id.btn_view_feeds);
		ViewFeedsActivity feeds = follow(detail, ViewFeedsActivity.class);
		// With no row to wait for, the wait is for the loading dialog to close.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		click(feeds, R.id.btn_shaizhaopian);
		ShaiZhaoPianActivity publish = follow(feeds, ShaiZhaoPianActivity.class);
		// Even with no feed to take it from, the publish screen gets the activity's id through the
		// activeId extra, and an empty title rather than the draft's.
		assertEquals(activity, publish.getIntent().getIntExtra("activeId", -1));
		assertEquals("", text(publish, R.id.et_active_title));

		// the picked photo's copy is gone by the time it is published: the text is still posted
		pickFromGallery(publish);
		click(publish, R.id.iv1);// the filled slot opens the viewer on the saved copy
		// Deleting the viewer's file leaves the slot filled while its file is missing at publish
		// time.
		new File(shadowOf(publish).getNextStartedActivityForResult().intent.getStringExtra("file")).delete();
		type(publish, R.id.et_active_title, "鱼没钓到");
		click(publish, R.id.btn_publish);
		idleUntil(() -> publish.isFinishing());
		// No album was uploaded, yet the text was posted.
		assertEquals(0, feedsSeenBy(session()).getJSONObject(0).getJSONArray("albums").length());
		click(main, R.id.iv_home);
		click(main, R.id.btn_play);
		assertEquals("下周烧烤", text(follow(main, NewActiveActivity.class), R.id.et_active_title));
	}

	/**
	 * Hiding, showing and deleting one's own feed, each checked by what the friend can list.
	 */
	@Test
	public void hideShowAndDeleteMyFeed() throws Exception {
		String[] sessions = friends("13700000003", "13700000004");
		// Posted straight to the server as the first user, with -1 for the activity id; unlike an
		// activity's own row in the first test, this row offers 隐藏 and 删除.
		call("method", "post_feeds", "sessionId", sessions[0], "feeds.content", "我的动态", "feeds.activity.id", "-1");
		MainActivity main = startLoggedIn("13700000003", "pw1234");
		click(main, R.id.rl_jiaoji);

		// After hiding, the button reads 显示 and the friend lists nothing; showing it again
		// restores both.
		hideOrShow(main, "显示");
		assertEquals(0, feedsSeenBy(sessions[1]).length());
		hideOrShow(main, "隐藏");
		assertEquals(1, feedsSeenBy(sessions[1]).length());
		rowWith(main, "我的动态").findViewById(R.id.btn_shanchu).performClick();
		confirm();
		// Deletion is confirmed on the server: the friend's list is empty, and the same call still
		// answers code 0.
		idleUntil(() -> {
			try {
				return feedsSeenBy(sessions[1]).length() == 0 && call("method", "list_feeds", "sessionId", sessions[1],
						"maxResults", "5").getInt("code") == 0;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}
}
