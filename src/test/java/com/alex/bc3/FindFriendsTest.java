/*
 * Checks how one user finds others (same school, nearby, by search, among the hot users) and how a
 * friend request is accepted. Users, schools, positions and requests are set up by direct calls to
 * the stub server. The app is then started logged in, screens are reached by taps and followed
 * through Robolectric, and lists are read row by row through rowText. Outcomes are checked on
 * screen and, for requests, through the server's list_friend_apply.
 */
package com.alex.bc3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alex.entity.UserItem;
import com.alex.entity.UserItemFour;
import com.alex.widget.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** Jobs 25 and 26: finding people (same school, nearby, search), a friend request and its acceptance. */
public class FindFriendsTest extends AppTestSupport {

	/**
	 * Text of the TextView with this id inside the list's row at position, found through the row
	 * helper.
	 */
	private static String rowText(ListView lv, int position, int id) {
		return ((TextView) row(lv, position).findViewById(id)).getText().toString();
	}

	@Test
	public void findBySchoolNearbyAndSearchThenRequest() throws Exception {
		JSONObject a = newUser("13920000001", "pw1111", "阿明");
		JSONObject b = newUser("13920000002", "pw2222", "Bella");
		JSONObject c = newUser("13920000003", "pw3333", "Carl");
		// Only A and B share a school, so the school list below should show B alone.
		call("method", "update", "sessionId", a.getString("sessionId"), "school", "复旦大学");
		call("method", "update", "sessionId", b.getString("sessionId"), "school", "复旦大学");
		// B and C used the app in Shanghai; A's phone is there now
		call("method", "point_postion", "sessionId", b.getString("sessionId"), "lat", "31.29", "lon", "121.50");
		call("method", "point_postion", "sessionId", c.getString("sessionId"), "lat", "31.23", "lon", "121.47");
		// The property is set only for the log-in below and cleared in finally, even when the
		// log-in fails, so that no later test starts at this spot.
		System.setProperty("bc3.location", "31.30,121.50");

		MainActivity main;
		try {
			main = startLoggedIn("13920000001", "pw1111");
		} finally {
			System.clearProperty("bc3.location");
		}
		click(main, R.id.rl_jiaoyou);
		ListView friends = (ListView) main.findViewById(R.id.lv_friend);
		// Row 1 of the 交友 tab opens the nearby list.
		row(friends, 1).performClick();
		NearPeopleActivityPaging near = follow(main, NearPeopleActivityPaging.class);
		ListView nearList = (ListView) near.findViewById(R.id.lv);
		// Each row packs four users into slots tv_nickname1 to tv_nickname4; the row at position 2
		// is read once more than three rows exist.
		idleUntil(() -> nearList.getAdapter().getCount() > 3);
		String shown = "";
		// Each name gets a trailing comma so a check matches the end of a whole name; the user's
		// own name must not be among the nearby people.
		for (int id : new int[] { R.id.tv_nickname1, R.id.tv_nickname2, R.id.tv_nickname3, R.id.tv_nickname4 })
			shown += rowText(nearList, 2, id) + ",";
		assertTrue(shown, shown.contains("Bella,") && shown.contains("Carl,") && !shown.contains("阿明,"));

		click(main, R.id.btn_add_friend);
		NewAddPeopleActivityPaging add = follow(main, NewAddPeopleActivityPaging.class);
		ListView school = (ListView) add.findViewById(R.id.lv);
		idleUntil(() -> school.getAdapter().getCount() > 3);
		// Bella fills the first slot and the second is empty: Carl has no school, and A is left
		// out.
		assertEquals("Bella", rowText(school, 2, R.id.tv_nickname1));
		assertEquals("", rowText(school, 2, R.id.tv_nickname2));

		// an empty key opens the search screen without searching, and its button does nothing either
		click(add, R.id.btn_search);
		SearchFriendActivity search = follow(add, SearchFriendActivity.class);
		click(search, R.id.btn_search);
		ListView found = (ListView) search.findViewById(R.id.lv_search_friend);
		assertEquals(0, found.getAdapter().getCount());
		assertFalse(search.findViewById(R.id.tv1).isShown());
		type(search, R.id.et_key, "Bel");
		click(search, R.id.btn_search);
		// A match shows the result block while tv1 stays hidden.
		idleUntil(() -> found.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, search.findViewById(R.id.rl_has_result).getVisibility());
		assertFalse(search.findViewById(R.id.tv1).isShown());
		row(found, 0).findViewById(R.id.btn_ok).performClick();
		idleUntil(() -> "好友申请已发送".equals(toast()));
		// The request is checked from B's side on the server.
		JSONArray applies = call("method", "list_friend_apply", "sessionId", b.getString("sessionId")).getJSONArray("data");
		assertEquals("阿明", applies.getJSONObject(0).getJSONObject("friend").getString("nickname"));
	}

	/** 热门 users: 16 at first, and a pull brings the next ones, none twice (the screen is declared, but nothing opens it yet). */
	@Test
	public void hotUsersPageOnWithoutRepeats() throws Exception {
		// Twenty users, 13930000010 to 13930000029, and the first one logs in.
		for (int i = 10; i < 30; i++) newUser("139300000" + i, "pw1111", "热" + i);
		startLoggedIn("13930000010", "pw1111");
		// Built directly, since no screen in the app starts it.
		AddFriendActivityPaging hot = Robolectric.buildActivity(AddFriendActivityPaging.class).setup().get();
		XListView lv = hot.findViewById(R.id.lv);
		ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		// 16 users make 4 rows of UserItemFour, four users each.
		idleUntil(() -> rows.getCount() == 4);
		// Calling onLoadMore stands in for the pull.
		hot.onLoadMore(lv);
		idleUntil(() -> rows.getCount() > 4);
		Set<Integer> ids = new HashSet<Integer>();
		int shown = 0;
		// Empty slots are null and skipped; a user shown twice would count in shown but add
		// nothing to ids, so the two totals would differ.
		for (int i = 0; i < rows.getCount(); i++)
			for (UserItem u : ((UserItemFour) rows.getItem(i)).items)
				if (u != null) {
					shown++;
					ids.add(u.id);
				}
		assertEquals(shown, ids.size());
	}

	@Test
	public void acceptARequestAndTheBadgeDrops() throws Exception {
		newUser("13920000011", "pw1111", "阿明");
		JSONObject b = newUser("13920000012", "pw2222", "Dora");
		// B finds A by phone number and sends the request to A's id.
		call("method", "save_friend_apply", "sessionId", b.getString("sessionId"), "friendId",
				call("method", "user_search", "sessionId", b.getString("sessionId"), "key", "13920000011")
						.getJSONObject("data").getJSONArray("results").getJSONObject(0).getString("id"));

		MainActivity main = startLoggedIn("13920000011", "pw1111");
		// Lets 600 ms of posted work run before polling for the badge.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		idleUntil(() -> main.findViewById(R.id.rl_new_friend_footer).getVisibility() == View.VISIBLE);
		assertEquals("1", text(main, R.id.tv_new_friend_count_footer));
		click(main, R.id.rl_jiaoyou);
		ListView friends = (ListView) main.findViewById(R.id.lv_friend);
		idleUntil(() -> "1".equals(rowText(friends, 0, R.id.tv_new_count)));
		row(friends, 0).performClick();
		// Kept now, so the result below can be sent back against this intent.
		Intent started = shadowOf(main).peekNextStartedActivity();
		FriendNewActivity requests = follow(main, FriendNewActivity.class);
		ListView lv = (ListView) requests.findViewById(R.id.lv_new_friend);
		idleUntil(() -> lv.getAdapter().getCount() == 1);
		assertEquals("Dora", rowText(lv, 0, R.id.tv_nickname));
		row(lv, 0).findViewById(R.id.btn_ok).performClick();
		idleUntil(() -> "已同意".equals(rowText(lv, 0, R.id.tv_status)));

		// The Back result is relayed to main by hand and main is resumed, so that its resume path
		// reloads the counts and the friends tab.
		requests.onBackPressed();
		shadowOf(main).receiveResult(started, shadowOf(requests).getResultCode(), null);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		idleUntil(() -> main.findViewById(R.id.rl_new_friend_footer).getVisibility() == View.GONE);
		ListView reloaded = (ListView) main.findViewById(R.id.lv_friend);
		// the rebuilt tab adds its fixed rows again until the friends' reload replaces what follows them
		idleUntil(() -> reloaded.getAdapter().getCount() > 4 && "Dora".equals(rowText(reloaded, 4, R.id.tv_nickname)));
		// Six rows once reloaded, and the first row's badge for new requests is gone.
		assertEquals(6, reloaded.getAdapter().getCount());
		assertEquals(View.GONE, row(reloaded, 0).findViewById(R.id.rl_new_count).getVisibility());
	}
}
