/*
 * Two tests seed users, profiles, activities and feeds straight through the replacement server
 * with call(), then walk the UI and check what it shows against that data. The first opens Bella's
 * profile from the add-people list, checks its fields, likes her and asks for friendship, follows
 * each profile action to its screen and ends on her track. The second opens the logged-in user's
 * own track and deletes a feed. Loads are asynchronous, so each check waits with idleUntil.
 */
package com.alex.bc3;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

/** Job 23: a user's profile (GRZLActivity) and track (GRGJActivity). */
public class ProfileTest extends AppTestSupport {

	@Test
	public void profileShowsTheUserAndLikesAndAddsAndOpensTheTrack() throws Exception {
		JSONObject a = newUser("13900000001", "pw1111", "阿明");
		JSONObject b = newUser("13900000002", "pw2222", "Bella");
		call("method", "update", "sessionId", a.getString("sessionId"), "school", "北京大学");
		call("method", "update", "sessionId", b.getString("sessionId"), "school", "北京大学", "description", "爱跑步");
		// Eleven activities, titled 跑步1 to 跑步11; at the 5 per post that RankingsTest counts, they
		// give the 55 popularity checked below.
		for (int i = 1; i <= 11; i++)
			call("method", "post_activity", "sessionId", b.getString("sessionId"), "activity.title", "跑步" + i,
					"activity.content", "一起跑" + i, "activity.activityType.id", "3");

		MainActivity main = startLoggedIn("13900000001", "pw1111");
		click(main, R.id.rl_jiaoyou);
		click(main, R.id.btn_add_friend);
		NewAddPeopleActivityPaging add = follow(main, NewAddPeopleActivityPaging.class);
		ListView lv = (ListView) add.findViewById(R.id.lv);
		// Row 2 is only used once more than 3 rows are loaded.
		idleUntil(() -> lv.getAdapter().getCount() > 3);
		row(lv, 2).findViewById(R.id.iv_photo1).performClick();
		GRZLActivity grzl = follow(add, GRZLActivity.class);
		idleUntil(() -> "Bella".equals(text(grzl, R.id.tv_title)));
		assertEquals("北京大学", text(grzl, R.id.tv_school));
		assertEquals("爱跑步", text(grzl, R.id.tv_desc));
		assertEquals("55", text(grzl, R.id.tv_rq));

		click(grzl, R.id.btn_zan);
		idleUntil(() -> "赞成功啦！".equals(toast()));
		// The like adds exactly one, taking the server's hits for Bella from 55 to 56.
		assertEquals(56, call("method", "home_page", "sessionId", b.getString("sessionId"), "userId",
				b.getString("id")).getJSONObject("data").getJSONObject("user").getInt("hits"));
		click(grzl, R.id.ll_haoyou);
		idleUntil(() -> "好友申请已发送".equals(toast()));

		click(grzl, R.id.ll_sixin);
		SendMessageActivity chat = follow(grzl, SendMessageActivity.class);
		// The chat screen is told whom to write to through the "userid" extra, which must be
		// Bella's id.
		assertEquals(b.getString("id"), chat.getIntent().getStringExtra("userid"));
		click(grzl, R.id.ll_yaoqing);
		follow(grzl, SelectActiveAboutMeActivity.class);
		click(grzl, R.id.iv_photo);
		follow(grzl, PicViewActivity.class);

		click(grzl, R.id.tv_4);
		GRGJActivity grgj = follow(grzl, GRGJActivity.class);
		ListView track = (ListView) grgj.findViewById(R.id.lv);
		idleUntil(() -> track.getAdapter().getCount() > 2);
		// Row 1 holds 跑步11, the last activity posted.
		assertEquals("跑步11", ((TextView) row(track, 1).findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void ownTrackOffersRemovalOfOwnFeeds() throws Exception {
		JSONObject a = newUser("13900000011", "pw1111", "阿明");
		call("method", "post_feeds", "sessionId", a.getString("sessionId"), "feeds.content", "今天跑了五公里");

		MainActivity main = startLoggedIn("13900000011", "pw1111");
		click(main, R.id.rl_me);
		main.findViewById(R.id.rl_me_photo).performClick();
		MeActivity me = follow(main, MeActivity.class);
		click(me, R.id.rl_view_grgj);
		GRGJActivity grgj = follow(me, GRGJActivity.class);
		ListView track = (ListView) grgj.findViewById(R.id.lv);
		// With one feed posted the track settles at 3 rows, the feed being row 1.
		idleUntil(() -> track.getAdapter().getCount() == 3);
		assertEquals("今天跑了五公里", ((TextView) row(track, 1).findViewById(R.id.tv_content)).getText().toString());
		row(track, 1).findViewById(R.id.btn_shanchu).performClick();
		// The row disappears at once, without waiting, and the server's track for the session then
		// counts 0 entries.
		assertEquals(2, track.getAdapter().getCount());
		assertEquals(0, call("method", "list_usertrack", "sessionId", session()).getJSONObject("data").getInt("totalCount"));
	}
}
