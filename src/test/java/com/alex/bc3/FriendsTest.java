/*
 * Covers the friends tab. Friendships and a pending request are set up through server calls, then
 * the test reads the sectioned list the app builds and acts on rows through the long-press dialog,
 * checking each change against list_friend and list_blacklist. The blacklist screen is reached
 * through the me tab and two settings screens. A last test touches the letter bar of an empty
 * list.
 */
package com.alex.bc3;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 24: the 交友 list and what a long press on a friend offers (remark, delete, blacklist); the blacklist screen. */
public class FriendsTest extends AppTestSupport {

	/** Makes a and b friends as their own request and acceptance would. */
	static void befriend(JSONObject a, JSONObject b) throws Exception {
		// a sends the request, then b accepts the first entry of its own apply list, so befriend
		// relies on a's request being that first entry.
		call("method", "save_friend_apply", "sessionId", a.getString("sessionId"), "friendId", b.getString("id"));
		int id = call("method", "list_friend_apply", "sessionId", b.getString("sessionId")).getJSONArray("data")
				.getJSONObject(0).getInt("id");
		call("method", "accept_friend_apply", "sessionId", b.getString("sessionId"), "id", "" + id);
	}

	@Test
	public void remarkDeleteBlacklistAndRemoveFromTheBlacklist() throws Exception {
		JSONObject a = newUser("13910000001", "pw1111", "阿明");
		// Argument order makes each new user the sender and A the one who accepts.
		befriend(newUser("13910000002", "pw2222", "Bella"), a);
		befriend(newUser("13910000003", "pw3333", "张三"), a);
		// A third user's request, left unaccepted, gives the new-friends row a count of 1.
		call("method", "save_friend_apply", "sessionId", newUser("13910000004", "pw4444", "李四").getString("sessionId"),
				"friendId", a.getString("id"));

		MainActivity main = startLoggedIn("13910000001", "pw1111");
		click(main, R.id.rl_jiaoyou);
		ListView lv = (ListView) main.findViewById(R.id.lv_friend);
		// Eight rows: three fixed rows, header B, Bella at 4, header Z, 张三 at 6 and the count row
		// at 7.
		idleUntil(() -> lv.getAdapter().getCount() == 8);
		// the three fixed rows (新的朋友 keeps its count through the rebuild), then B under its letter, Z under its own, then the count row
		assertEquals("1", ((TextView) row(lv, 0).findViewById(R.id.tv_new_count)).getText().toString());
		assertEquals("B", ((TextView) row(lv, 3).findViewById(R.id.tv_group_name)).getText().toString());
		assertEquals("Bella", ((TextView) row(lv, 4).findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals("Z", ((TextView) row(lv, 5).findViewById(R.id.tv_group_name)).getText().toString());
		assertEquals("2位联系人", ((TextView) row(lv, 7).findViewById(R.id.tv_total_count)).getText().toString());

		// A long press on Bella opens the operations dialog; the remark button opens the input,
		// and after saving, the button shows the new remark.
		row(lv, 4).performLongClick();
		Dialog op = ShadowDialog.getLatestDialog();
		op.findViewById(R.id.btn_remark).performClick();
		((TextView) op.findViewById(R.id.et_remark)).setText("小B");
		op.findViewById(R.id.btn_update_remark).performClick();
		idleUntil(() -> "小B".equals(((TextView) op.findViewById(R.id.btn_remark)).getText().toString()));
		// Bella is expected as the first entry of list_friend's data.
		assertEquals("小B", call("method", "list_friend", "sessionId", session()).getJSONArray("data")
				.getJSONObject(0).getString("remarks"));

		// Row 6 is 张三; delete asks for confirmation in a second dialog, hence the second
		// getLatestDialog.
		row(lv, 6).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		idleUntil(() -> "删除成功".equals(toast()));
		assertEquals(1, call("method", "list_friend", "sessionId", session()).getJSONArray("data").length());

		row(lv, 4).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_black).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		idleUntil(() -> "加入黑名单成功".equals(toast()));
		// the row goes; its letter header stays until the list reloads
		assertEquals("Z", ((TextView) row(lv, 4).findViewById(R.id.tv_group_name)).getText().toString());

		// The blacklist is reached through the me tab, settings and the second settings screen.
		click(main, R.id.rl_me);
		main.findViewById(R.id.rl_me_3).performClick();
		SettingActivity setting = follow(main, SettingActivity.class);
		click(setting, R.id.btn2);
		Setting2Activity setting2 = follow(setting, Setting2Activity.class);
		click(setting2, R.id.btn_heimingdan);
		HeiMingDanActivity hmd = follow(setting2, HeiMingDanActivity.class);
		ListView black = (ListView) hmd.findViewById(R.id.lv);
		idleUntil(() -> black.getAdapter().getCount() == 1);
		View b = row(black, 0);
		assertEquals("Bella", ((TextView) b.findViewById(R.id.tv_nickname)).getText().toString());
		// Removing marks the same row view as removed instead of dropping it, while the server's
		// blacklist empties.
		assertEquals(View.GONE, b.findViewById(R.id.tv_removed).getVisibility());
		b.findViewById(R.id.btn_remove).performClick();
		assertEquals(View.VISIBLE, b.findViewById(R.id.tv_removed).getVisibility());
		assertEquals(0, call("method", "list_blacklist", "sessionId", session()).getJSONArray("data").length());
	}

	@Test
	public void theLetterBarOfAnEmptyList() throws Exception {
		newUser("13910000011", "pw1111", "阿亮");
		MainActivity main = startLoggedIn("13910000011", "pw1111");
		click(main, R.id.rl_jiaoyou);
		View bar = main.findViewById(R.id.sidebar);
		// MotionEvent.obtain takes down time, event time, action, x, y and meta state: a down and
		// then an up at x 5, y 100 on the bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 100, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 100, 0));
		// With no friends there is no letter to show, so the floating header stays invisible after
		// the touch.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.floating_header).getVisibility());
	}
}
