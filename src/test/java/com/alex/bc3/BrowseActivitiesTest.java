/*
 * Tests the activity lists reached from the home shortcuts, from the filter screen and from the
 * title search, including paging and the per-row menu. One set of users and activities is posted
 * once per class and shared by all its tests. Rows are read straight from each list's adapter,
 * offset past the XListView pull header, rather than from laid-out children. The last adapter
 * position, the footer, is clicked to load the next page.
 */
package com.alex.bc3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alex.entity.DateInfo;
import com.alex.util.ZjdUtil;
import com.alex.v2.activity.ByUserActivity;
import com.alex.v2.activity.ByUserDateActivity;
import com.alex.widget.XListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** Jobs 7 and 8: activity lists by kind (latest, nearby, same school, a user's, a day) and the title search. */
public class BrowseActivitiesTest extends AppTestSupport {
	/**
	 * yyyy-MM-dd from LocalDate.toString, fixed when the class loads; the date screen and
	 * ByUserDateActivity's title are compared against it.
	 */
	static final String TOMORROW = LocalDate.now().plusDays(1).toString();
	static final String ME = "13911110000", PW = "pw";
	/**
	 * The server lives for the whole class, while JUnit builds a new instance per test, so a
	 * static flag keeps seed from posting the data twice.
	 */
	static boolean seeded;
	/**
	 * Ann's user id, later returned as the friend picker's strIds to test invitations.
	 */
	static int annId;

	/** Ann (my school) and Bob (another school) post activities of several types, cities, days and places. */
	@Before
	public void seed() throws Exception {
		// Set on every run, ahead of the seeded guard, so each test's app gets a location right
		// beside Near talk (39.98, 116.31).
		System.setProperty("bc3.location", "39.99,116.31");
		if (seeded) return;
		seeded = true;
		String me = newUser(ME, PW, "Me").getString("sessionId");
		JSONObject ann = newUser("13911110001", PW, "Ann");
		annId = ann.getInt("id");
		String bob = newUser("13911110002", PW, "Bob").getString("sessionId");
		// Me and Ann share 北京大学 and Bob has 复旦大学, so the same-school list is expected to hold only
		// Ann's Near talk.
		call("method", "update", "sessionId", me, "school", "北京大学");
		call("method", "update", "sessionId", ann.getString("sessionId"), "school", "北京大学");
		call("method", "update", "sessionId", bob, "school", "复旦大学");
		// Near talk lies 0.01 from the location and Park walk about 0.1, while Far dinner and the
		// clubs at 0,0 are far away; the nearby list is expected to show just the first two.
		post(ann.getString("sessionId"), "Near talk", 1, "北京", TOMORROW, "39.98", "116.31");
		post(bob, "Far dinner", 2, "上海", TOMORROW, "31.23", "121.47");
		post(bob, "Park walk", 3, "北京", LocalDate.now().plusDays(2).toString(), "40.10", "116.40");
		// The clubs are posted last, so newest-first lists open with Bob club 15 down to Bob club
		// 1 and leave the earlier posts for the second page.
		for (int i = 1; i <= 15; i++) post(bob, "Bob club " + i, 4, "北京", TOMORROW, "0", "0");
	}

	static void post(String sid, String title, int type, String city, String day, String lat, String lon) throws Exception {
		// Every activity starts at 10:00 on its given day, at "<city> hall".
		call("method", "post_activity", "sessionId", sid, "activity.title", title, "activity.activityType.id", "" + type,
				"activity.city", city, "activity.time", day + " 10:00:00", "activity.address", city + " hall",
				"activity.lat", lat, "activity.lon", lon);
	}

	/** Row i of a list (after its pull header). */
	static View itemRow(ListView lv, int i) {
		// Builds a fresh row from the adapter with no convertView and no layout, shifted past the
		// header views.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	static int rows(ListView lv) {
		// Counts data rows only; for example, an adapter count of 17 with one header and one
		// footer gives 15.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static String title(ListView lv, int i) {
		return ((TextView) itemRow(lv, i).findViewById(R.id.tv_title)).getText().toString();
	}

	/** A click on the list's footer, which loads the next page. */
	static void loadMore(ListView lv) {
		// The last adapter position is the footer view.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
	}

	static XListView list(Activity a, int id, int atLeast) {
		XListView lv = (XListView) a.findViewById(id);
		idleUntil(() -> rows(lv) >= atLeast);
		return lv;
	}

	/**
	 * Static so that shortcuts() can hand the started main screen to the test that clicks next.
	 */
	static MainActivity home;

	/** The home tab's first two-card row, which holds the four shortcuts (the tab may be rebuilt after the location fix). */
	static View shortcuts() {
		home = startLoggedIn(ME, PW);
		// Waits for at least two rows and only then builds row 1, so that a rebuilt tab still
		// yields current shortcut views.
		idleUntil(() -> rows((ListView) home.findViewById(R.id.lv)) >= 2);
		return itemRow((ListView) home.findViewById(R.id.lv), 1);
	}

	@Test
	public void latestAndNearbyFromTheHomeShortcuts() {
		View shortcuts = shortcuts();
		shortcuts.findViewById(R.id.rl_jiaodian_btn1).performClick();
		ByUserActivity latest = follow(home, ByUserActivity.class);
		assertEquals("最新活动", ((TextView) latest.findViewById(R.id.tv_title)).getText().toString());
		XListView lv = list(latest, R.id.lv, 15);
		// A page holds 15 rows, so all 15 clubs fill it.
		assertEquals(15, rows(lv));
		assertEquals("Bob club 15", title(lv, 0));
		loadMore(lv);
		// The second page adds Park walk and Near talk, making 17; Far dinner is not expected
		// among them.
		idleUntil(() -> rows(lv) == 17);
		assertEquals("Park walk", title(lv, 15));
		assertEquals("Near talk", title(lv, 16));
		itemRow(lv, 16).performClick();
		// A row click starts the detail screen with the activity's id in the active_id extra.
		Intent detail = shadowOf(latest).getNextStartedActivity();
		assertEquals(NewActiveDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getIntExtra("active_id", 0) > 0);

		shortcuts.findViewById(R.id.rl_jiaodian_btn2).performClick();
		ByUserActivity nearby = follow(home, ByUserActivity.class);
		XListView near = list(nearby, R.id.lv, 2);
		assertEquals(2, rows(near));
		assertEquals("Near talk", title(near, 0));
		assertEquals("Park walk", title(near, 1));
	}

	@Test
	public void filtersByUserSchoolAndDayWithTheRowMenu() throws Exception {
		shortcuts().findViewById(R.id.rl_jiaodian_btn3).performClick();
		ActiveClassActivity filter = follow(home, ActiveClassActivity.class);
		ViewGroup hot = (ViewGroup) filter.findViewById(R.id.ll_active_list);
		// The hot list is expected to have two cards, and the card at index 1 is Ann's.
		idleUntil(() -> hot.getChildCount() == 2);
		View annCard = hot.getChildAt(1);
		assertEquals("Ann", ((TextView) annCard.findViewById(R.id.tv_item_active_title)).getText().toString());
		annCard.performClick();
		// Ann's own list holds just the one activity she posted.
		XListView ann = list(follow(filter, ByUserActivity.class), R.id.lv, 1);
		assertEquals(1, rows(ann));
		assertEquals("Near talk", title(ann, 0));

		click(filter, R.id.ll_near_active);
		// Expected to list only Near talk, the one activity by a user from Me's school.
		XListView school = list(follow(filter, ByUserActivity.class), R.id.lv, 1);
		assertEquals(1, rows(school));
		assertEquals("Near talk", title(school, 0));

		click(filter, R.id.ll_start_time);
		ActiveDateActivity dates = follow(filter, ActiveDateActivity.class);
		ListView weeks = (ListView) dates.findViewById(R.id.xlv_date);
		// MyApp.list holds weeks of seven DateInfo cells, with null for blank cells; cell d of
		// week w is child d of that week's row, and the cell dated TOMORROW is clicked.
		for (int w = 0; w < MyApp.list.size(); w++)
			for (int d = 0; d < 7; d++) {
				DateInfo day = MyApp.list.get(w)[d];
				if (day != null && ZjdUtil.getDate(day.getDate()).equals(TOMORROW))
					((ViewGroup) itemRow(weeks, w).findViewById(R.id.ll_active_date)).getChildAt(d).performClick();
			}
		ByUserDateActivity byDay = follow(dates, ByUserDateActivity.class);
		assertEquals(TOMORROW, ((TextView) byDay.findViewById(R.id.tv_title)).getText().toString());
		// Tomorrow has 16 expected activities, which is one full page of 15 plus one more.
		XListView day = list(byDay, R.id.lv, 15);
		assertEquals(15, rows(day));
		loadMore(day);
		idleUntil(() -> rows(day) == 16);
		// Near talk is the oldest activity of that day, so it comes last on the second page.
		assertEquals("Near talk", title(day, 15));

		// The row menu: 赞, 报名 (time and place given), 邀请 (the picker's ids go out as an invitation).
		itemRow(day, 15).findViewById(R.id.rl_op).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.btn_1).performClick();
		idleUntil(() -> ShadowToast.showedToast("TA很喜欢你的赞"));
		// btn_2 is clicked on every pass until a dialog other than the menu is the latest one; a
		// single click is not relied on to open it at once.
		idleUntil(() -> {
			menu.findViewById(R.id.btn_2).performClick();
			return ShadowDialog.getLatestDialog() != menu;
		});
		// Confirms the time and place dialog that signing up shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		idleUntil(() -> ShadowToast.showedToast("报名成功，香蕉人气+1"));
		menu.findViewById(R.id.btn_3).performClick();
		Intent pick = shadowOf(byDay).getNextStartedActivity();
		assertEquals(SelectFriendActivity.class.getName(), pick.getComponent().getClassName());
		// Returns the picker's result by hand, with Ann's id as the ids to invite.
		shadowOf(byDay).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("strIds", "" + annId));
		idleUntil(() -> ShadowToast.showedToast("邀请成功"));
		// A fresh log-in through call reads the activity's counts; per session(), this ends the
		// app's session, so it comes last.
		JSONObject detail = call("method", "view_activity", "sessionId", call("method", "login", "mobile", ME,
				"password", com.alex.api.MD5Helper.MD5(PW)).getJSONObject("data").getString("sessionId"), "id",
				"" + byDay.currentActivityId).getJSONObject("data");
		assertEquals(1, detail.getInt("up"));
		assertEquals(0, detail.getInt("activityApplyStatus"));
	}

	@Test
	public void searchesByTitle() {
		home = startLoggedIn(ME, PW);
		click(home, R.id.btn_jiahao);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_search_active).performClick();
		ActiveClassActivity filter = follow(home, ActiveClassActivity.class);
		XListView found = (XListView) filter.findViewById(R.id.lv_search_active);

		// Waits until the location button reads 北京 before tapping it; the tap only starts
		// CityActivity, which is never followed.
		idleUntil(() -> "北京".equals(((TextView) filter.findViewById(R.id.btn_location_name)).getText().toString()));
		click(filter, R.id.btn_location_name);
		assertEquals(CityActivity.class.getName(), shadowOf(filter).getNextStartedActivity().getComponent().getClassName());

		click(filter, R.id.btn_search);
		assertTrue(ShadowToast.showedToast("请输入搜索的活动标题"));
		// An empty key only shows a toast, and the category area stays visible.
		assertEquals(View.VISIBLE, filter.findViewById(R.id.ll_fenlei).getVisibility());

		type(filter, R.id.et_key, "no such title");
		click(filter, R.id.btn_search);
		// A search with no match shows rl_no_result and hides the result list.
		idleUntil(() -> filter.findViewById(R.id.rl_no_result).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, found.getVisibility());

		type(filter, R.id.et_key, "club");
		click(filter, R.id.btn_search);
		// Search pages hold 10 rows, so "club" first shows 10 of its 15 matches, newest first;
		// loading more brings the other 5.
		idleUntil(() -> rows(found) == 10);
		assertEquals(View.VISIBLE, found.getVisibility());
		assertEquals("Bob club 15", ((TextView) itemRow(found, 0).findViewById(R.id.tv_activity_title)).getText().toString());
		loadMore(found);
		idleUntil(() -> rows(found) == 15);
		itemRow(found, 14).findViewById(R.id.tv_activity_title).performClick();
		Intent detail = shadowOf(filter).getNextStartedActivity();
		assertEquals(NewActiveDetailActivity.class.getName(), detail.getComponent().getClassName());
	}
}
