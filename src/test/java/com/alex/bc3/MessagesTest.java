/*
 * Drives the app under Robolectric through private messages, the message centre and its unread
 * badges, and checks what the screens show against the test server. Each test creates users on the
 * server and links them there. It then logs one user in with startLoggedIn, taps through the
 * screens with click and follow, and polls with idleUntil until the asynchronous loads arrive. The
 * row and shows helpers find an adapter row by its visible text. backTo replays a pause and resume
 * and lets the delayed count refresh run, so the badges checked after reading reflect the new
 * counts.
 */
package com.alex.bc3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

/** Private messages, the message centre and its badges. */
public class MessagesTest extends AppTestSupport {

	/** The first row of the list whose views show text, or null. */
	static View row(ListView lv, String text) {
		// The adapter is read once; if the list has none yet, the loop never runs and null comes
		// back, so an idleUntil around this call simply polls again.
		ListAdapter a = lv.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Passing a null convertView makes the adapter build a fresh view for each position,
			// so rows are found even though the list was never laid out.
			View v = a.getView(i, null, lv);
			if (shows(v, text)) return v;
		}
		return null;
	}

	static boolean shows(View v, String text) {
		// Only the TextView's own visibility is checked, and contains allows a partial match, so
		// "阿乙" also matches a longer nickname or a sentence that holds it.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.getVisibility() == View.VISIBLE) return true;
		// The search goes depth first through every child, so a row matches when any text view
		// nested at any depth shows the text.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	/** The main screen comes back to the front: it fetches the counts again half a second later. */
	static void backTo(MainActivity main) {
		// Pause and resume in this order replay the screen going to the back and coming to the
		// front, which triggers the delayed count fetch.
		main.onPause();
		main.onResume();
		// 600 ms is a little past the half-second delay, so the fetch and its reply are handled
		// before the caller checks the badges.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	@Test
	public void twoFriendsExchangeMessagesAndTheBadgesDrop() throws Exception {
		JSONObject a = newUser("13700000001", "pass01", "阿甲");
		JSONObject b = newUser("13700000002", "pass02", "阿乙");
		// Each user applies to the other; after this the test expects 阿乙 to appear in 阿甲's friend
		// list.
		call("method", "save_friend_apply", "sessionId", a.getString("sessionId"), "friendId", b.getString("id"));
		call("method", "save_friend_apply", "sessionId", b.getString("sessionId"), "friendId", a.getString("id"));

		// 阿甲: 交友 → 阿乙 → 私信; an empty message is refused
		MainActivity main = startLoggedIn("13700000001", "pass01");
		// The session is read from the app after its own login rather than from newUser, because
		// the app's login is 阿甲's newest session, and the history query below must use it.
		String sessionA = ((MyApp) main.getApplication()).loginResult.sessionId;
		click(main, R.id.rl_jiaoyou);
		ListView friends = (ListView) main.findViewById(R.id.lv_friend);
		// The friend list loads asynchronously, so the test waits for the row before clicking it.
		idleUntil(() -> row(friends, "阿乙") != null);
		row(friends, "阿乙").performClick();
		GRZLActivity profile = follow(main, GRZLActivity.class);
		idleUntil(() -> text(profile, R.id.tv_title).contains("阿乙"));
		click(profile, R.id.ll_sixin);
		SendMessageActivity chat = follow(profile, SendMessageActivity.class);
		// Sending with the text field still empty must only raise the toast and send nothing.
		click(chat, R.id.btn_send);
		assertEquals("消息不能为空", toast());
		type(chat, R.id.et_msg, "明天一起去图书馆吗");
		click(chat, R.id.face_switch_btn);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.face_ll).getVisibility());
		// The first page of the face pager is a GridView; tapping its item 0 appends that face's
		// code, "[微笑]", to the text already typed.
		GridView faces = (GridView) ((ViewPager) chat.findViewById(R.id.face_pager)).getChildAt(0);
		faces.performItemClick(null, 0, 0);
		assertEquals("明天一起去图书馆吗[微笑]", text(chat, R.id.et_msg));
		click(chat, R.id.btn_send);
		String sessionB = b.getString("sessionId");
		idleUntil(() -> {
			try {
				// The test waits until the server counts exactly one message for 阿乙, which proves
				// the send went through before 阿乙 logs in.
				return call("method", "message_total_count", "sessionId", sessionB).getJSONObject("data").getInt("message") == 1;
			} catch (Exception e) {
				// call and the JSON getters throw checked exceptions, so they are wrapped here to
				// fail the test from inside the polled condition.
				throw new AssertionError(e);
			}
		});

		// 阿乙: the main badge and the 我 tab count it; 消息 → 阿甲 shows it, and 阿乙 answers
		MainActivity mainB = startLoggedIn("13700000002", "pass02");
		// This lets the main screen's half-second count fetch run, as in backTo, before the badge
		// is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		idleUntil(() -> mainB.findViewById(R.id.rl_new_message_footer).getVisibility() == View.VISIBLE);
		assertEquals("1", text(mainB, R.id.tv_new_message_count_footer));
		click(mainB, R.id.rl_me);
		// The 我 tab shows the same count as the footer badge.
		assertEquals("1", text(mainB, R.id.tv_new_message_count));
		click(mainB, R.id.rl_me_1);
		MessageActivity centre = follow(mainB, MessageActivity.class);
		assertEquals(View.VISIBLE, centre.findViewById(R.id.rl_message_count).getVisibility());
		ListView groups = (ListView) centre.findViewById(R.id.lv_my_message);
		idleUntil(() -> row(groups, "阿甲") != null);
		row(groups, "阿甲").performClick();
		// The centre's count badge disappears as soon as the group is opened, before the chat
		// screen has loaded anything.
		assertEquals(View.GONE, centre.findViewById(R.id.rl_message_count).getVisibility());
		SendMessageActivity chatB = follow(centre, SendMessageActivity.class);
		ListView history = (ListView) chatB.findViewById(R.id.lv_chat);
		idleUntil(() -> row(history, "明天一起去图书馆吗") != null);
		type(chatB, R.id.et_msg, "好啊，九点见");
		click(chatB, R.id.btn_send);
		idleUntil(() -> {
			try {
				JSONArray h = call("method", "message_news", "sessionId", sessionA, "fromId", b.getString("id")).getJSONArray("data");
				// 阿甲's history with 阿乙 must hold the first message and then the reply, with the
				// reply second and carrying box 0.
				return h.length() == 2 && h.getJSONObject(1).getString("content").equals("好啊，九点见") && h.getJSONObject(1).getInt("box") == 0;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});

		// read: back on the main screen the badges are gone
		backTo(mainB);
		// After reading, both the footer badge and the 我 tab badge must be gone once the counts
		// are fetched again.
		idleUntil(() -> mainB.findViewById(R.id.rl_new_message_footer).getVisibility() == View.GONE);
		assertEquals(View.GONE, mainB.findViewById(R.id.rl_new_message).getVisibility());
	}

	@Test
	public void aVoteACommentAndAnInvitationShowAsNotices() throws Exception {
		JSONObject a = newUser("13700000003", "pass03", "阿丙");
		String sb = newUser("13700000004", "pass04", "阿丁").getString("sessionId");
		// 阿丙 posts 周末爬山 and 阿丁 posts 篮球赛; 阿丁 then votes on and comments on 阿丙's activity and
		// invites 阿丙 to his own, which gives three notices for 阿丙.
		String mine = call("method", "post_activity", "sessionId", a.getString("sessionId"), "activity.title", "周末爬山")
				.getJSONObject("data").getString("id");
		String his = call("method", "post_activity", "sessionId", sb, "activity.title", "篮球赛").getJSONObject("data").getString("id");
		call("method", "vote_up_activity", "sessionId", sb, "targetId", mine, "targetType", "1");
		call("method", "post_comment", "sessionId", sb, "c.type", "1", "c.targetId", mine, "c.content", "算我一个");
		call("method", "invite_activity", "sessionId", sb, "activityId", his, "ids", a.getString("id"));

		MainActivity main = startLoggedIn("13700000003", "pass03");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		idleUntil(() -> main.findViewById(R.id.rl_new_message_footer).getVisibility() == View.VISIBLE);
		// The vote, the comment and the invitation count one each, so the badge reads "3".
		assertEquals("3", text(main, R.id.tv_new_message_count_footer));
		click(main, R.id.rl_me);
		click(main, R.id.rl_me_1);
		MessageActivity centre = follow(main, MessageActivity.class);
		assertEquals("3", text(centre, R.id.tv_message_act_count));
		click(centre, R.id.rb_active_message);
		ListView notices = (ListView) centre.findViewById(R.id.lv_active_message);
		assertEquals(View.VISIBLE, notices.getVisibility());
		// The test waits until the notice list holds exactly the three notices.
		idleUntil(() -> notices.getAdapter().getCount() == 3);
		assertTrue(shows(row(notices, "赞了你的活动"), "周末爬山"));
		assertTrue(shows(row(notices, "有人@了你的活动"), "阿丁"));
		row(notices, "邀请你参加活动").performClick();
		idleUntil(() -> shadowOf(centre).peekNextStartedActivity() != null);
		// Tapping the invitation must open 阿丁's 篮球赛: the started intent carries its id as an int
		// extra.
		assertEquals(Integer.parseInt(his), shadowOf(centre).getNextStartedActivity().getIntExtra("active_id", -1));

		backTo(main);
		idleUntil(() -> main.findViewById(R.id.rl_new_message_footer).getVisibility() == View.GONE);
	}

	@Test
	public void pushBindsAtStartAndANotificationOpensTheMainScreen() throws Exception {
		newUser("13700000005", "pass05", "阿戊");
		MainActivity main = startLoggedIn("13700000005", "pass05");
		// The push channel id the app stored at start must equal the channel the server recorded
		// for this user, which shows the app bound to push.
		String channel = main.getSharedPreferences("push.ini", 0).getString("channelId", "?");
		idleUntil(() -> channel.equals(server.channelOf("13700000005")));

		main.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_NOTIFICATION_CLICK).setPackage(main.getPackageName())
				.putExtra(FrontiaPushMessageReceiver.EXTRA_TITLE, "香蕉").putExtra(FrontiaPushMessageReceiver.EXTRA_DESCRIPTION, "你有一条新私信")
				.putExtra(FrontiaPushMessageReceiver.EXTRA_CUSTOM_CONTENT, "{\"type\":8}"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent last = null;
		// Every intent the application started is drained, and only the last is kept, since the
		// broadcast's screen is the one started last.
		for (Intent i; (i = shadowOf(main.getApplication()).getNextStartedActivity()) != null;) last = i;
		assertEquals(MainActivity.class.getName(), last.getComponent().getClassName());
		// The notification's custom content is passed unchanged to the main screen as its
		// "content" extra.
		assertEquals("{\"type\":8}", last.getStringExtra("content"));
	}
}
