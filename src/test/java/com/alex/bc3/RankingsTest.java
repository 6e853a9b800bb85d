/*
 * Sets up four users at one Beijing point with 0 to 3 posts each, logs in as the one with none
 * while bc3.location puts the device close by, and checks the order of users on the nearby 达人
 * list, the own-school board, the overall board, the school list and one school's board. names()
 * reads rows 1 to count, so row 0 of each list is never compared.
 */
package com.alex.bc3;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.alex.v2.activity.DRBActivity;
import com.alex.v2.activity.XiaoNeiDRBActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 29: 达人 nearby and the rankings by popularity (校内榜, 达人榜, 校外榜 and one school's board). */
public class RankingsTest extends AppTestSupport {

	/** A user of a school, in Beijing, who posted some activities (each adds to the popularity). */
	private static JSONObject user(String phone, String nickname, String school, int posts) throws Exception {
		JSONObject u = newUser(phone, "pw0000", nickname);
		String sid = u.getString("sessionId");
		call("method", "update", "sessionId", sid, "school", school);
		// Everyone gets the same point, so all four count as nearby for the device set below.
		call("method", "point_postion", "sessionId", sid, "lat", "40.00", "lon", "116.33");
		// Each post has only a title; posts alone set the starting order, e.g. Dora 3, Bella 2,
		// Carl 1, 阿明 0.
		for (int i = 0; i < posts; i++) call("method", "post_activity", "sessionId", sid, "activity.title", nickname + i);
		return u;
	}

	private static String names(ListView lv, int count) {
		String s = "";
		// Joins nicknames with a space and trims the last one, e.g. "Dora Bella Carl".
		for (int i = 1; i <= count; i++) s += ((TextView) row(lv, i).findViewById(R.id.tv_nickname)).getText() + " ";
		return s.trim();
	}

	@Test
	public void boardsOrderUsersByPopularity() throws Exception {
		user("13940000001", "阿明", "清华大学", 0);
		user("13940000002", "Bella", "清华大学", 2);
		user("13940000003", "Carl", "清华大学", 1);
		user("13940000004", "Dora", "北京大学", 3);
		// Set only around startLoggedIn and cleared in finally, so the location does not leak into
		// later tests even if the start throws.
		System.setProperty("bc3.location", "40.00,116.32");
		MainActivity main;
		try {
			main = startLoggedIn("13940000001", "pw0000");
		} finally {
			System.clearProperty("bc3.location");
		}

		click(main, R.id.btn_jiahao);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_daren).performClick();
		DaRenActivity daren = follow(main, DaRenActivity.class);
		ListView near = (ListView) daren.findViewById(R.id.listview_daren);
		idleUntil(() -> near.getAdapter().getCount() == 5);
		assertEquals("Dora Bella Carl", names(near, 3));
		// Row 3 is Carl, so this like is the one counted in his 7 below.
		row(near, 3).findViewById(R.id.btn_zan).performClick();
		idleUntil(() -> "赞成功啦！".equals(toast()));

		click(daren, R.id.rl_xjrqb);
		XiaoNeiDRBActivity school = follow(daren, XiaoNeiDRBActivity.class);
		ListView mine = (ListView) school.findViewById(R.id.lv);
		idleUntil(() -> mine.getAdapter().getCount() == 5);
		// Only 清华大学 users appear, so Dora is absent and the three follow their post counts.
		assertEquals("Bella Carl 阿明", names(mine, 3));
		// 5 posts + 1 visit + 1 like
		assertEquals("7", ((TextView) row(mine, 2).findViewById(R.id.tv_hits)).getText().toString());

		click(school, R.id.rl_xjrqb);
		DRBActivity all = follow(school, DRBActivity.class);
		ListView board = (ListView) all.findViewById(R.id.lv);
		idleUntil(() -> board.getAdapter().getCount() == 6);
		// The overall board spans schools, so Dora with 3 posts leads.
		assertEquals("Dora Bella Carl 阿明", names(board, 4));

		click(school, R.id.btn_school_other);
		OtherSchoolActivity schools = follow(school, OtherSchoolActivity.class);
		ListView others = (ListView) schools.findViewById(R.id.xlv_school);
		idleUntil(() -> others.getAdapter().getCount() == 4);
		assertEquals("清华大学", ((TextView) row(others, 1).findViewById(R.id.tv_school_name)).getText().toString());
		// 清华大学 comes first among schools, with a total of 19.
		assertEquals("19", ((TextView) row(others, 1).findViewById(R.id.tv_count)).getText().toString());
		// Row 2 is the second school, 北京大学, whose board lists only Dora.
		others.performItemClick(row(others, 2), 2, 2);
		DRBActivity pku = follow(schools, DRBActivity.class);
		ListView one = (ListView) pku.findViewById(R.id.lv);
		idleUntil(() -> one.getAdapter().getCount() == 3);
		assertEquals("Dora", names(one, 1));
	}
}
