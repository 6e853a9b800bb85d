/*
 * Tests the main screen: login badges, tab switching, the publish fan, the home menu's scan and
 * search, and the home tab's activity list, city choice and nearby-users panel. Data is seeded on
 * the server with call, and the bc3.location property fixes the phone's position. List contents
 * are read by rebuilding rows from the adapters with getView. Screens the app starts are followed
 * or inspected as Intents, and results and returns to a covered screen are delivered by hand
 * through the shadows.
 */
package com.alex.bc3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alex.fragment.JiaoDianFragment;
import com.alex.fragment.JiaoJiFragment;
import com.alex.fragment.JiaoYouFragment;
import com.alex.fragment.MeFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen and its 焦点 tab (jobs 1, 6, 9 and 33 of the notes). */
public class MainScreenTest extends AppTestSupport {

	@After
	public void forgetLocation() {
		System.clearProperty("bc3.location");
	}

	/** Another user (the phone) with an activity in 上海 and one in 北京; returns their ids. */
	private static int[] twoActivities(String phone, String shanghai, String beijing) throws Exception {
		JSONObject other = newUser(phone, "pw2", "小红");
		// Index 0 holds the Shanghai activity's id, index 1 the Beijing one's.
		return new int[] { post(other, shanghai, "上海"), post(other, beijing, "北京") };
	}

	private static int post(JSONObject user, String title, String city) throws Exception {
		// Every activity is posted with type id 1; the returned data.id is later matched against
		// the detail Intent.
		return call("method", "post_activity", "sessionId", user.getString("sessionId"), "activity.title", title,
				"activity.city", city, "activity.activityType.id", "1").getJSONObject("data").getInt("id");
	}

	/** The activity cards of the home tab's list (rows after the banner), as the list's adapter makes them. */
	private static List<View> cards(MainActivity main) {
		ListView lv = (ListView) main.findViewById(R.id.lv);
		// The list carries a header view, so getAdapter returns a HeaderViewListAdapter and the
		// cards are read from the adapter it wraps.
		ListAdapter adapter = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<View> cards = new ArrayList<View>();
		// Position 0 of the wrapped adapter is skipped; each later row adds its rl_item card, plus
		// rl_item2 only when that half is visible.
		for (int i = 1; i < adapter.getCount(); i++) {
			// A null convertView makes getView build a fresh row, so these cards are not the
			// list's on-screen children; job6 still opens the detail by clicking one.
			View row = adapter.getView(i, null, lv);
			cards.add(row.findViewById(R.id.rl_item));
			if (row.findViewById(R.id.rl_item2).getVisibility() == View.VISIBLE) cards.add(row.findViewById(R.id.rl_item2));
		}
		return cards;
	}

	private static List<String> titles(List<View> cards) {
		List<String> titles = new ArrayList<String>();
		for (View card : cards) titles.add(title(card));
		return titles;
	}

	private static String title(View card) {
		// The card's own id says which half of the row it is, and so which title view to read.
		TextView tv = (TextView) card.findViewById(card.getId() == R.id.rl_item ? R.id.tv_title : R.id.tv_title2);
		return tv.getText().toString();
	}

	private static View card(MainActivity main, String title) {
		for (View card : cards(main)) if (title(card).equals(title)) return card;
		// Fails with the missing title in the message, so a wrong list shows in the test output.
		throw new AssertionError("no card " + title);
	}

	private static Class<?> shownTab(MainActivity main) {
		Class<?> shown = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f.isAdded() && !f.isHidden() && f.getId() == R.id.fl_main_content) {
				assertEquals("one tab shown", null, shown);
				shown = f.getClass();
			}
		return shown;
	}

	private static void tab(MainActivity main, int rl, int rb, Class<?> fragment) {
		click(main, rl);
		assertEquals(fragment, shownTab(main));
		assertTrue(((RadioButton) main.findViewById(rb)).isChecked());
	}

	@Test
	public void job1_logInShowsDailyBonusBadgesTabsAndPublishFan() throws Exception {
		JSONObject other = newUser("13800000002", "pw2", "小红");
		JSONObject me = newUser("13800000001", "pw1", "小明");
		// Another user's request and two messages give the new user one pending request and two
		// unread messages, the counts the footer badges must show.
		call("method", "save_friend_apply", "sessionId", other.getString("sessionId"), "friendId", me.getString("id"));
		call("method", "message_send", "sessionId", other.getString("sessionId"), "toUserId", me.getString("id"),
				"message", "你好");
		call("method", "message_send", "sessionId", other.getString("sessionId"), "toUserId", me.getString("id"),
				"message", "在吗");

		MainActivity main = startLoggedIn("13800000001", "pw1");
		idleUntil(() -> "每天登陆，香蕉人气+1".equals(toast()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the counts are asked 500 ms after resume
		idleUntil(() -> main.findViewById(R.id.rl_new_message_footer).isShown());
		assertEquals("2", ((TextView) main.findViewById(R.id.tv_new_message_count_footer)).getText().toString());
		idleUntil(() -> main.findViewById(R.id.rl_new_friend_footer).isShown());
		assertEquals("1", ((TextView) main.findViewById(R.id.tv_new_friend_count_footer)).getText().toString());

		// The home tab shows first; the cycle visits each tab and returns home, checking each time
		// that one fragment is visible and its radio button is checked.
		assertEquals(JiaoDianFragment.class, shownTab(main));
		tab(main, R.id.rl_jiaoji, R.id.rb2, JiaoJiFragment.class);
		tab(main, R.id.rl_jiaoyou, R.id.rb3, JiaoYouFragment.class);
		tab(main, R.id.rl_me, R.id.rb4, MeFragment.class);
		tab(main, R.id.rl_jiaodian, R.id.rb1, JiaoDianFragment.class);

		click(main, R.id.iv_home);
		// Gives the fan 400 ms of looper time before the play button is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(main.findViewById(R.id.btn_play).isShown());
		click(main, R.id.btn_play);
		// Play starts NewActiveActivity for a result with type 3 and its label; a RESULT_OK back
		// switches main to JiaoJiFragment.
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(NewActiveActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(MainActivity.INTENT_NEW_ACTIVE, started.requestCode);
		assertEquals(3, started.intent.getIntExtra("type", 0));
		assertEquals("玩乐", started.intent.getStringExtra("typeStr"));
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(JiaoJiFragment.class, shownTab(main));
	}

	@Test
	public void aUserCodeScannedFromTheHomeMenuOpensTheProfile() throws Exception {
		newUser("13800000101", "pw1", "小明");
		MainActivity main = startLoggedIn("13800000101", "pw1");
		click(main, R.id.btn_jiahao);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_scan).performClick();
		IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MainActivity.INTENT_EWM, scan.requestCode);
		// The scanned text is JSON with toId 99999 and type 0; the profile receives the id as the
		// string "99999".
		shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("ewm", "{\"toId\":99999,\"type\":0}"));
		GRZLActivity profile = follow(main, GRZLActivity.class);
		assertEquals("99999", profile.getIntent().getStringExtra("userid"));
		// no such user: the profile stays empty and its 私信 and 加好友 do nothing
		idleUntil(() -> "用户不存在".equals(toast()));
		// Peeked before the clicks: if neither click opens a screen, the next started Intent is
		// still this one afterwards.
		Intent last = shadowOf(profile).peekNextStartedActivity();
		click(profile, R.id.ll_sixin);
		click(profile, R.id.ll_haoyou);
		assertEquals(last, shadowOf(profile).peekNextStartedActivity());
	}

	@Test
	public void job6_homeTabListsRecommendedActivitiesAndACardOpensTheDetail() throws Exception {
		// ids[1] is the Beijing activity, whose id the detail Intent must carry as active_id.
		int[] ids = twoActivities("13800000062", "外滩夜跑", "香山红叶");
		newUser("13800000061", "pw1", "小明");
		MainActivity main = startLoggedIn("13800000061", "pw1");
		idleUntil(() -> titles(cards(main)).containsAll(Arrays.asList("外滩夜跑", "香山红叶")));

		card(main, "香山红叶").performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(NewActiveDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(ids[1], detail.getIntExtra("active_id", -1));
	}

	@Test
	public void anonymousHomeTabListsTheActivitiesButACardAsksToLogIn() throws Exception {
		twoActivities("13800000072", "豫园灯会", "故宫夜游");
		// With FIRST false in bc3.ini, startApp is expected to lead to MainActivity with nobody
		// logged in.
		RuntimeEnvironment.getApplication().getSharedPreferences("bc3.ini", Context.MODE_PRIVATE).edit()
				.putBoolean("FIRST", false).commit();
		MainActivity main = follow(startApp(), MainActivity.class);
		idleUntil(() -> titles(cards(main)).containsAll(Arrays.asList("豫园灯会", "故宫夜游")));
		// Without a login, the bottom bar and the home button are hidden.
		assertTrue(!main.findViewById(R.id.ll_mian_bottom).isShown() && !main.findViewById(R.id.iv_home).isShown());

		card(main, "豫园灯会").performClick();
		// No screen starts; a popup with a login button shows instead.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing() && pop.getContentView().findViewById(R.id.btn_pop_login) != null);
	}

	/** The rows the list's adapter makes for it. */
	private static List<View> rows(ListView lv) {
		ListAdapter adapter = lv.getAdapter();
		// Unwraps a header adapter when there is one, so row i is the adapter's item i with no
		// header offset.
		if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < adapter.getCount(); i++) rows.add(adapter.getView(i, null, lv));
		return rows;
	}

	private static List<String> nicknames(ListView lv) {
		List<String> names = new ArrayList<String>();
		for (View row : rows(lv)) names.add(((TextView) row.findViewById(R.id.tv_nickname)).getText().toString());
		return names;
	}

	/** The city names CityActivity lists, in order. */
	private static List<String> cities(CityActivity city) {
		List<String> names = new ArrayList<String>();
		for (View row : rows((ListView) city.findViewById(R.id.plv_city)))
			names.add(((TextView) row.findViewById(R.id.listview_phone)).getText().toString());
		return names;
	}

	/** Brings a covered screen back to the front, as when the screen over it finishes. */
	private static void backTo(Activity activity) {
		// Pause, stop, restart, start and resume run in the order Android uses when a covered
		// activity comes back, then the looper is drained so work posted by those callbacks runs.
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		in.callActivityOnPause(activity);
		in.callActivityOnStop(activity);
		in.callActivityOnRestart(activity);
		in.callActivityOnStart(activity);
		in.callActivityOnResume(activity);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void job33_theLocationGivesTheCityThatCityActivityOffers() throws Exception {
		// The test expects this position to give 北京 as the first city row, labelled as the located
		// city.
		System.setProperty("bc3.location", "39.92,116.41");
		newUser("13800000331", "pw1", "小明");
		MainActivity main = startLoggedIn("13800000331", "pw1");
		idleUntil(() -> "每天登陆，香蕉人气+1".equals(toast()));

		click(main, R.id.btn_location_name);
		CityActivity city = follow(main, CityActivity.class);
		// Waits until rows beyond the first exist.
		idleUntil(() -> cities(city).size() > 1);
		assertEquals("北京", cities(city).get(0));
		TextView first = (TextView) rows((ListView) city.findViewById(R.id.plv_city)).get(0).findViewById(R.id.sort_key);
		assertEquals("定位城市", first.getText().toString());
	}

	@Test
	public void job9_choosingAnotherCityReloadsTheHomeList() throws Exception {
		System.setProperty("bc3.location", "39.92,116.41");
		twoActivities("13800000092", "静安咖啡", "后海骑行");
		newUser("13800000091", "pw1", "小明");
		MainActivity main = startLoggedIn("13800000091", "pw1");
		idleUntil(() -> "每天登陆，香蕉人气+1".equals(toast()));
		// With the Beijing position, the list first shows the Beijing activity.
		idleUntil(() -> titles(cards(main)).contains("后海骑行"));

		click(main, R.id.btn_location_name);
		CityActivity city = follow(main, CityActivity.class);
		idleUntil(() -> cities(city).size() > 1);
		ListView list = (ListView) city.findViewById(R.id.plv_city);
		// Clicking the Shanghai row opens a confirmation popup; its enter button finishes
		// CityActivity.
		rows(list).get(cities(city).indexOf("上海")).findViewById(R.id.listview_phone).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.btn_enter).performClick();
		assertTrue(city.isFinishing());

		// CityActivity finishing does not resume main here, so backTo runs main's return
		// callbacks; after that the button and the list follow Shanghai.
		backTo(main);
		assertEquals("上海", ((TextView) main.findViewById(R.id.btn_location_name)).getText().toString());
		idleUntil(() -> !titles(cards(main)).contains("后海骑行"));
		assertTrue(titles(cards(main)).contains("静安咖啡"));
	}

	@Test
	public void homeTabHeader_darenPanelListsNearbyUsersAndTheMenuOpensActivitySearch() throws Exception {
		System.setProperty("bc3.location", "39.92,116.41");
		JSONObject other = newUser("13800000292", "pw2", "北京达人");
		// The other user reports a position close to the phone's, so it should appear in the
		// nearby-users panel.
		call("method", "point_postion", "sessionId", other.getString("sessionId"), "lat", "39.9", "lon", "116.4");
		newUser("13800000291", "pw1", "小明");
		MainActivity main = startLoggedIn("13800000291", "pw1");
		idleUntil(() -> "每天登陆，香蕉人气+1".equals(toast()));

		click(main, R.id.tv_daren);
		// tv_daren swaps the activity pager for the users list.
		assertTrue(main.findViewById(R.id.listview_daren).isShown() && !main.findViewById(R.id.vp_huodong).isShown());
		ListView daren = (ListView) main.findViewById(R.id.listview_daren);
		idleUntil(() -> nicknames(daren).contains("北京达人"));

		click(main, R.id.btn_jiahao);
		// The search entry of the plus menu opens ActiveClassActivity.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_search_active).performClick();
		assertEquals(ActiveClassActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
