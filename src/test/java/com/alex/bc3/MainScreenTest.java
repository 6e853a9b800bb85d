package com.alex.bc3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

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
		return new int[] { post(other, shanghai, "上海"), post(other, beijing, "北京") };
	}

	private static int post(JSONObject user, String title, String city) throws Exception {
		return call("method", "post_activity", "sessionId", user.getString("sessionId"), "activity.title", title,
				"activity.city", city, "activity.activityType.id", "1").getJSONObject("data").getInt("id");
	}

	/** The activity cards of the home tab's list (rows after the banner), as the list's adapter makes them. */
	private static List<View> cards(MainActivity main) {
		ListView lv = (ListView) main.findViewById(R.id.lv);
		ListAdapter adapter = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<View> cards = new ArrayList<View>();
		for (int i = 1; i < adapter.getCount(); i++) {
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
		TextView tv = (TextView) card.findViewById(card.getId() == R.id.rl_item ? R.id.tv_title : R.id.tv_title2);
		return tv.getText().toString();
	}

	private static View card(MainActivity main, String title) {
		for (View card : cards(main)) if (title(card).equals(title)) return card;
		throw new AssertionError("no card " + title);
	}

	private static List<TextView> texts(View v) {
		List<TextView> r = new ArrayList<TextView>();
		if (v instanceof TextView && v.isShown()) r.add((TextView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) r.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return r;
	}

	private static TextView shownText(View root, String text) {
		for (TextView tv : texts(root)) if (tv.getText().toString().equals(text)) return tv;
		throw new AssertionError("no " + text + " shown");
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

		assertEquals(JiaoDianFragment.class, shownTab(main));
		tab(main, R.id.rl_jiaoji, R.id.rb2, JiaoJiFragment.class);
		tab(main, R.id.rl_jiaoyou, R.id.rb3, JiaoYouFragment.class);
		tab(main, R.id.rl_me, R.id.rb4, MeFragment.class);
		tab(main, R.id.rl_jiaodian, R.id.rb1, JiaoDianFragment.class);

		click(main, R.id.iv_home);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(main.findViewById(R.id.btn_play).isShown());
		click(main, R.id.btn_play);
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(NewActiveActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(MainActivity.INTENT_NEW_ACTIVE, started.requestCode);
		assertEquals(3, started.intent.getIntExtra("type", 0));
		assertEquals("玩乐", started.intent.getStringExtra("typeStr"));
	}

	@Test
	public void job6_homeTabListsRecommendedActivitiesAndACardOpensTheDetail() throws Exception {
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
		RuntimeEnvironment.getApplication().getSharedPreferences("bc3.ini", Context.MODE_PRIVATE).edit()
				.putBoolean("FIRST", false).commit();
		MainActivity main = follow(startApp(), MainActivity.class);
		idleUntil(() -> titles(cards(main)).containsAll(Arrays.asList("豫园灯会", "故宫夜游")));
		assertTrue(!main.findViewById(R.id.ll_mian_bottom).isShown() && !main.findViewById(R.id.iv_home).isShown());

		card(main, "豫园灯会").performClick();
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing() && pop.getContentView().findViewById(R.id.btn_pop_login) != null);
	}
}
