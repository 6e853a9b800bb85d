package com.alex.bc3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alex.v2.activity.VoteUserActivityV2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** An activity's detail and taking part in it, from the home tab's card (screens.md jobs 10-14, 16, map of 33). */
public class ActiveDetailTest extends AppTestSupport {

	/** Posts an activity as the user of sid; empty time/address leave them open (待定). */
	private static int post(String sid, String title, String time, String address, double lat, double lon) throws Exception {
		JSONObject r = call("method", "post_activity", "sessionId", sid, "activity.title", title, "activity.content",
				title + "，一起来吧", "activity.activityType.id", "3", "activity.time", time, "activity.address", address,
				"activity.city", "北京", "activity.lat", "" + lat, "activity.lon", "" + lon, "albumPaths", "");
		return r.getJSONObject("data").getInt("id");
	}

	/** Logs in, finds the activity's card on the home tab and opens its detail. */
	private static NewActiveDetailActivity openFromHome(String phone, String pwd, String title) {
		MainActivity main = startLoggedIn(phone, pwd);
		ListView lv = main.findViewById(R.id.lv);
		idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
		ListAdapter a = lv.getAdapter();
		for (int i = lv.getHeaderViewsCount() + 1; i < a.getCount(); i++) {
			View row = a.getView(i, null, lv);
			for (int[] ids : new int[][] { { R.id.tv_title, R.id.rl_item }, { R.id.tv_title2, R.id.rl_item2 } }) {
				if (title.equals(((TextView) row.findViewById(ids[0])).getText().toString())) {
					row.findViewById(ids[1]).performClick();
					NewActiveDetailActivity d = follow(main, NewActiveDetailActivity.class);
					idleUntil(() -> text(d, R.id.tv_active_title).startsWith(title));
					return d;
				}
			}
		}
		throw new AssertionError("no card " + title);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsTheActivityItsPeopleAndMap() throws Exception {
		String b = newUser("13800000011", "pw", "小红").getString("sessionId");
		String c = newUser("13800000012", "pw", "小刚").getString("sessionId");
		int id = post(b, "周末爬山", "2030-05-01 09:00", "香山公园", 39.99, 116.19);
		post(b, "读书会", "2030-05-02 19:00", "图书馆", 0, 0);
		call("method", "apply_activity", "sessionId", c, "apply.activity.id", "" + id);
		call("method", "vote_up_activity", "sessionId", c, "targetId", "" + id, "targetType", "1");
		call("method", "post_comment", "sessionId", c, "c.type", "1", "c.targetId", "" + id, "c.content", "我也去");
		newUser("13800000013", "pw", "小明");

		NewActiveDetailActivity d = openFromHome("13800000013", "pw", "周末爬山");
		assertEquals("周末爬山，一起来吧", text(d, R.id.tv_content));
		assertEquals("小红", text(d, R.id.tv_nickname));
		assertEquals("香山公园", text(d, R.id.tv_address));
		assertTrue(text(d, R.id.tv_time), text(d, R.id.tv_time).contains("09:00"));
		assertEquals("我也去", text(d, R.id.tv_comment1));
		assertEquals("小刚", text(d, R.id.tv_nickname1));
		assertEquals("1人表态", text(d, R.id.tv_biaotai_num));
		assertEquals("我要报名", text(d, R.id.rb_active_button));
		GridView hot = (GridView) ((android.support.v4.view.ViewPager) d.findViewById(R.id.viewpager)).getChildAt(0);
		assertEquals("小刚", ((TextView) hot.getAdapter().getView(0, null, hot).findViewById(R.id.tv_nickname)).getText());
		ListView hotActs = d.findViewById(R.id.lv_hot_active);
		assertEquals("读书会", ((TextView) hotActs.getAdapter().getView(0, null, hotActs).findViewById(R.id.tv_active_name)).getText());

		click(d, R.id.ll_huodong_fenxiang);
		click(d, R.id.tv_view_map);
		Intent map = shadowOf(d).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(39.99, map.getDoubleExtra("lat", 0), 1e-9);
		MapActivity m = org.robolectric.Robolectric.buildActivity(MapActivity.class, map).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!m.isFinishing());
	}

	@Test
	public void signUpAsksForOpenTimeAndAddress() throws Exception {
		String b = newUser("13800000021", "pw", "小红").getString("sessionId");
		int id = post(b, "夜跑", "", "", 0, 0);
		newUser("13800000022", "pw", "小明");

		NewActiveDetailActivity d = openFromHome("13800000022", "pw", "夜跑");
		assertEquals("待定", text(d, R.id.tv_time));
		assertEquals("待定", text(d, R.id.tv_address));
		click(d, R.id.tv_view_map);
		assertEquals("本次活动没有在地图中指定", toast());

		click(d, R.id.rb_active_button);
		Dialog dlg = ShadowDialog.getLatestDialog();
		dlg.findViewById(R.id.btn_time).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog picker = ShadowDialog.getLatestDialog();
		com.amo.demo.wheelview.WheelView year = (com.amo.demo.wheelview.WheelView) picker.findViewById(R.id.year);
		year.setCurrentItem(year.getCurrentItem() + 1);
		picker.findViewById(R.id.btn_datetime_sure).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String time = text(dlg, R.id.btn_time);
		((TextView) dlg.findViewById(R.id.et_address)).setText("操场");
		dlg.findViewById(R.id.btn_ok).performClick();
		idleUntil(() -> "报名成功，香蕉人气+1".equals(toast()));
		assertEquals("我要签到", text(d, R.id.rb_active_button));

		JSONObject m = call("method", "list_useractivity", "sessionId", b, "activityId", "" + id).getJSONObject("data")
				.getJSONObject("paging").getJSONArray("results").getJSONObject(0);
		assertEquals("操场", m.getString("address"));
		assertEquals(time + ":00", m.getString("time"));
	}
}
