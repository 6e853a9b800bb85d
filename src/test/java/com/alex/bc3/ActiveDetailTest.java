/*
 * Tests the activity detail screen opened from a card on the home tab, and the actions reachable
 * from it: photos, links, map, signing up, voting, comments, invitations and reporting. Each test
 * seeds users, activities, votes and comments through server calls. openFromHome then logs in as a
 * viewer and opens the card with the given title. The test drives the views and dialogs and then
 * reads back from the server (message counts, comment lists, friend lists, sign-ups) to confirm
 * what the app sent. post and call0 wrap the two server requests that are used most often.
 */
package com.alex.bc3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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
		// The activity type and city are fixed, and no album is attached; lat and lon are sent as
		// strings. The new activity's id is returned from the response data.
		JSONObject r = call("method", "post_activity", "sessionId", sid, "activity.title", title, "activity.content",
				title + "，一起来吧", "activity.activityType.id", "3", "activity.time", time, "activity.address", address,
				"activity.city", "北京", "activity.lat", "" + lat, "activity.lon", "" + lon, "albumPaths", "");
		return r.getJSONObject("data").getInt("id");
	}

	/** Logs in, finds the activity's card on the home tab and opens its detail. */
	private static NewActiveDetailActivity openFromHome(String phone, String pwd, String title) {
		MainActivity main = startLoggedIn(phone, pwd);
		ListView lv = main.findViewById(R.id.lv);
		// Cards are searched only after the list holds more than one row.
		idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
		ListAdapter a = lv.getAdapter();
		// The search skips the first row after the headers. Each later row holds two cards, and
		// each card is matched by its title view and opened by clicking its container.
		for (int i = lv.getHeaderViewsCount() + 1; i < a.getCount(); i++) {
			View row = a.getView(i, null, lv);
			for (int[] ids : new int[][] { { R.id.tv_title, R.id.rl_item }, { R.id.tv_title2, R.id.rl_item2 } }) {
				if (title.equals(((TextView) row.findViewById(ids[0])).getText().toString())) {
					row.findViewById(ids[1]).performClick();
					NewActiveDetailActivity d = follow(main, NewActiveDetailActivity.class);
					// The detail screen loads asynchronously, so the test waits for the title
					// before handing the screen back.
					idleUntil(() -> text(d, R.id.tv_active_title).startsWith(title));
					return d;
				}
			}
		}
		// The test fails outright if no card has the title.
		throw new AssertionError("no card " + title);
	}

	/**
	 * This is the Dialog counterpart of the inherited text helper, used to read views inside
	 * dialogs.
	 */
	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsTheActivityItsPeopleAndMap() throws Exception {
		String b = newUser("13800000011", "pw", "小红").getString("sessionId");
		String c = newUser("13800000012", "pw", "小刚").getString("sessionId");
		JSONArray news = call("method", "news").getJSONObject("data").getJSONObject("paging").getJSONArray("results");
		// The covers of the first two news items are reused as the album, so the photo paths
		// already exist on the server.
		String photo1 = news.getJSONObject(0).getString("cover"), photo2 = news.getJSONObject(1).getString("cover");
		int id = call("method", "post_activity", "sessionId", b, "activity.title", "周末爬山", "activity.content",
				"一起去香山 路线见 http://127.0.0.1/route", "activity.activityType.id", "3", "activity.time", "2030-05-01 09:00",
				"activity.address", "香山公园", "activity.city", "北京", "activity.lat", "39.99", "activity.lon", "116.19",
				"albumPaths", photo1 + "," + photo2).getJSONObject("data").getInt("id");
		// A second activity by the same poster is expected to appear in the detail's
		// hot-activities list.
		post(b, "读书会", "2030-05-02 19:00", "图书馆", 0, 0);
		// A second user signs up, votes and comments, which produces one vote, one comment and
		// that user first in the hot-people grid.
		call("method", "apply_activity", "sessionId", c, "apply.activity.id", "" + id);
		call("method", "vote_up_activity", "sessionId", c, "targetId", "" + id, "targetType", "1");
		call("method", "post_comment", "sessionId", c, "c.type", "1", "c.targetId", "" + id, "c.content", "我也去");
		newUser("13800000013", "pw", "小明");

		NewActiveDetailActivity d = openFromHome("13800000013", "pw", "周末爬山");
		assertEquals("周末爬山", text(d, R.id.tv_active_title));
		assertEquals("一起去香山 路线见 http://127.0.0.1/route", text(d, R.id.tv_content));
		assertEquals("小红", text(d, R.id.tv_nickname));
		assertEquals("香山公园", text(d, R.id.tv_address));
		assertTrue(text(d, R.id.tv_time), text(d, R.id.tv_time).contains("09:00"));
		assertEquals("我也去", text(d, R.id.tv_comment1));
		assertEquals("小刚", text(d, R.id.tv_nickname1));
		assertEquals("1人表态", text(d, R.id.tv_biaotai_num));
		// The viewer has neither signed up nor voted, so the main button still offers signing up.
		assertEquals("我要报名", text(d, R.id.rb_active_button));
		// The first page of the people pager is the GridView whose first cell is checked below.
		GridView hot = (GridView) ((android.support.v4.view.ViewPager) d.findViewById(R.id.viewpager)).getChildAt(0);
		assertEquals("小刚", ((TextView) hot.getAdapter().getView(0, null, hot).findViewById(R.id.tv_nickname)).getText());
		ListView hotActs = d.findViewById(R.id.lv_hot_active);
		boolean listed = false;
		for (int i = 0; i < hotActs.getAdapter().getCount(); i++)
			listed |= "读书会".equals(((TextView) hotActs.getAdapter().getView(i, null, hotActs).findViewById(R.id.tv_active_name)).getText().toString());
		assertTrue(listed);

		((android.view.ViewGroup) d.findViewById(R.id.ll_active_img)).getChildAt(1).performClick();
		// The second image opens the viewer at index 1 with the whole album, whose second entry
		// ends with the second cover.
		Intent photos = shadowOf(d).getNextStartedActivity();
		assertEquals(ViewMultiImageActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals(1, photos.getIntExtra("index", -1));
		assertTrue(photos.getStringArrayExtra("albums")[1].endsWith(photo2));
		android.text.Spanned content = (android.text.Spanned) ((TextView) d.findViewById(R.id.tv_content)).getText();
		// The URL in the content becomes a ClickableSpan, and the first span opens
		// RecDetailActivity with that URL.
		content.getSpans(0, content.length(), android.text.style.ClickableSpan.class)[0].onClick(d.findViewById(R.id.tv_content));
		Intent link = shadowOf(d).getNextStartedActivity();
		assertEquals(RecDetailActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("http://127.0.0.1/route", link.getStringExtra("url"));

		// The share click only has to run without error; nothing about it is asserted.
		click(d, R.id.ll_huodong_fenxiang);
		click(d, R.id.tv_view_map);
		Intent map = shadowOf(d).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		// The map intent carries the activity's latitude, and the map screen is built from it to
		// check that it opens in view-only mode, with its OK button gone.
		assertEquals(39.99, map.getDoubleExtra("lat", 0), 1e-9);
		MapActivity m = org.robolectric.Robolectric.buildActivity(MapActivity.class, map).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("查看活动地点", text(m, R.id.tv_title));
		assertEquals(View.GONE, m.findViewById(R.id.btn_ok).getVisibility());
	}

	@Test
	public void signUpAsksForOpenTimeAndAddress() throws Exception {
		String b = newUser("13800000021", "pw", "小红").getString("sessionId");
		// Empty time and address make the detail show both as undecided, and make signing up ask
		// for them.
		int id = post(b, "夜跑", "", "", 0, 0);
		newUser("13800000022", "pw", "小明");

		NewActiveDetailActivity d = openFromHome("13800000022", "pw", "夜跑");
		assertEquals("待定", text(d, R.id.tv_time));
		assertEquals("待定", text(d, R.id.tv_address));
		click(d, R.id.tv_view_map);
		// The map button refuses at once when no location was given.
		assertEquals("本次活动没有在地图中指定", toast());

		click(d, R.id.rb_active_button);
		// Signing up opens a dialog whose time button opens a second dialog with year, month and
		// day wheels.
		Dialog dlg = ShadowDialog.getLatestDialog();
		dlg.findViewById(R.id.btn_time).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog picker = ShadowDialog.getLatestDialog();
		com.amo.demo.wheelview.WheelView year = (com.amo.demo.wheelview.WheelView) picker.findViewById(R.id.year);
		// The year is moved one ahead so the date lies in the future. Month index 3 and day index
		// 29 must give the -04-30 checked below.
		year.setCurrentItem(year.getCurrentItem() + 1);
		((com.amo.demo.wheelview.WheelView) picker.findViewById(R.id.month)).setCurrentItem(3);
		((com.amo.demo.wheelview.WheelView) picker.findViewById(R.id.day)).setCurrentItem(29);
		picker.findViewById(R.id.btn_datetime_sure).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String time = text(dlg, R.id.btn_time);
		// The chosen date is written back onto the time button of the sign-up dialog.
		assertTrue(time, time.contains("-04-30 "));
		// reopened, the picker starts from the chosen day
		dlg.findViewById(R.id.btn_time).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_datetime_sure).performClick();
		// Confirming the reopened picker without changes must leave the same text on the button.
		assertEquals(time, text(dlg, R.id.btn_time));
		((TextView) dlg.findViewById(R.id.et_address)).setText("操场");
		dlg.findViewById(R.id.btn_ok).performClick();
		// Signing up with the time and the typed address succeeds, and the main button then offers
		// signing in.
		idleUntil(() -> "报名成功，香蕉人气+1".equals(toast()));
		assertEquals("我要签到", text(d, R.id.rb_active_button));

		JSONObject m = call("method", "list_useractivity", "sessionId", b, "activityId", "" + id).getJSONObject("data")
				.getJSONObject("paging").getJSONArray("results").getJSONObject(0);
		assertEquals("操场", m.getString("address"));
		// The creator's list of sign-ups holds the viewer's entry, with the chosen address and
		// with seconds added to the time.
		assertEquals(time + ":00", m.getString("time"));

		// an activity with its time and place: signed up from the action card, nothing asked
		int ride = post(b, "骑行", "2030-07-02 08:00", "西门", 0, 0);
		d = openFromHome("13800000022", "pw", "骑行");
		click(d, R.id.btn_smile);
		Dialog xfc = ShadowDialog.getLatestDialog();
		// 报名 answers once the card has loaded the activity
		idleUntil(() -> xfc.findViewById(R.id.btn_baoming).performClick() && ShadowDialog.getLatestDialog() != xfc);
		Dialog yes = ShadowDialog.getLatestDialog();
		// The confirmation dialog shows the activity's own address.
		assertEquals("西门", text(yes, R.id.tv_address));
		yes.findViewById(R.id.btn_ok).performClick();
		idleUntil(() -> "报名成功，香蕉人气+1".equals(toast()));
		d = openFromHome("13800000022", "pw", "骑行");
		assertEquals("我要签到", text(d, R.id.rb_active_button));

		// the viewer's state on the main button once accepted and signed in
		call("method", "accept_useractivity", "sessionId", b, "activityId", "" + ride, "selectAll", "1");
		call("method", "sign_activity", "sessionId", ((MyApp) d.getApplication()).loginResult.sessionId, "id", "" + ride);
		d = openFromHome("13800000022", "pw", "骑行");
		assertEquals("查看签到", text(d, R.id.rb_active_button));
	}

	@Test
	public void voteThenSeeVotersAndLikeOneBack() throws Exception {
		JSONObject b = newUser("13800000031", "pw", "小红");
		JSONObject a = newUser("13800000032", "pw", "小明");
		int id = post(b.getString("sessionId"), "篮球赛", "2030-06-01 15:00", "体育馆", 0, 0);
		call("method", "vote_up_activity", "sessionId", b.getString("sessionId"), "targetId", "" + id, "targetType", "1");
		// The creator votes first and also likes the viewer; both feed the assertions below.
		call("method", "user_like", "sessionId", b.getString("sessionId"), "toId", "" + a.getInt("id"));

		NewActiveDetailActivity d = openFromHome("13800000032", "pw", "篮球赛");
		// The first vote succeeds, and a second tap is refused as already voted.
		click(d, R.id.rb_active_jubao);
		idleUntil(() -> "点赞成功".equals(toast()));
		click(d, R.id.rb_active_jubao);
		idleUntil(() -> "已经赞过了".equals(toast()));

		d = openFromHome("13800000032", "pw", "篮球赛");
		// The creator's vote and the viewer's vote make a count of two.
		assertEquals("2人表态", text(d, R.id.tv_biaotai_num));
		click(d, R.id.btn_smile);
		Dialog xfc = ShadowDialog.getLatestDialog();
		idleUntil(() -> text(xfc, R.id.tv_count).equals("查看2人表态"));
		xfc.findViewById(R.id.rl_view_sign).performClick();
		VoteUserActivityV2 v = follow(d, VoteUserActivityV2.class);
		ListView lv = v.findViewById(R.id.lv);
		int first = lv.getHeaderViewsCount();
		// The voter list, once loaded, holds exactly two rows between its headers and footers: the
		// viewer first, then the creator.
		idleUntil(() -> lv.getAdapter().getCount() == first + 2 + lv.getFooterViewsCount());
		assertEquals("小明", ((TextView) lv.getAdapter().getView(first, null, lv).findViewById(R.id.tv_nickname)).getText());
		View creator = lv.getAdapter().getView(first + 1, null, lv);
		assertEquals("小红", ((TextView) creator.findViewById(R.id.tv_nickname)).getText());
		// The viewer likes the creator back from the list, and the test waits for a new dialog
		// that has a tv_title2 view.
		creator.findViewById(R.id.btn_zan).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() != xfc && ShadowDialog.getLatestDialog().findViewById(R.id.tv_title2) != null);
		// After the earlier like from the creator, this return like puts the viewer first in the
		// creator's friend list.
		JSONArray friends = call("method", "list_friend", "sessionId", b.getString("sessionId")).getJSONArray("data");
		assertEquals("小明", friends.getJSONObject(0).getJSONObject("friend").getString("nickname"));
	}

	@Test
	public void commentInTheDiscussionWithAFace() throws Exception {
		String b = newUser("13800000041", "pw", "小红").getString("sessionId");
		int id = post(b, "烧烤", "2030-06-02 18:00", "河边", 0, 0);
		call("method", "post_comment", "sessionId", b, "c.type", "1", "c.targetId", "" + id, "c.content", "记得带炭");
		newUser("13800000042", "pw", "小明");

		NewActiveDetailActivity d = openFromHome("13800000042", "pw", "烧烤");
		click(d, R.id.rl_active_chat);
		NewPLActivity pl = follow(d, NewPLActivity.class);
		ListView lv = pl.findViewById(R.id.lv_chat);
		// The seeded comment is the only row in the chat list.
		idleUntil(() -> lv.getAdapter().getCount() == 1);
		assertEquals("记得带炭", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_content)).getText().toString());

		click(pl, R.id.btn_send);
		// An empty message is refused at once.
		assertEquals("消息不能为空", toast());
		click(pl, R.id.face_switch_btn);
		assertEquals(View.VISIBLE, pl.findViewById(R.id.face_ll).getVisibility());
		GridView faces = (GridView) ((android.support.v4.view.ViewPager) pl.findViewById(R.id.face_pager)).getChildAt(0);
		// the delete cell after a ']' that no face opened
		android.widget.EditText msg = pl.findViewById(R.id.et_msg);
		// With the cursor after a ']' and no '[' before it, the delete cell at position MyApp.NUM
		// removes just that one character and leaves "a".
		msg.setText("a]");
		msg.setSelection(2);
		faces.performItemClick(null, MyApp.NUM, 0);
		assertEquals("a", text(pl, R.id.et_msg));
		msg.setText("");
		// Grid position 0 inserts the first key of MyApp.faceList's iteration order, as the next
		// assertion requires.
		faces.performItemClick(null, 0, 0);
		String face = MyApp.faceList.keySet().iterator().next();
		assertEquals(face, text(pl, R.id.et_msg));
		((TextView) pl.findViewById(R.id.et_msg)).append("好的");
		click(pl, R.id.btn_send);
		// The test waits for the server to list two comments; index 0 holds the newly sent one.
		idleUntil(() -> call0("list_comment", b, id).length() == 2);
		assertEquals(face + "好的", call0("list_comment", b, id).getJSONObject(0).getString("content"));
	}

	@Test
	public void commentFromAProfilesTrack() throws Exception {
		String b = newUser("13800000071", "pw", "小红").getString("sessionId");
		for (int i = 1; i <= 10; i++)
			post(b, "下棋" + i, "2030-06-05 14:00", "活动室", 0, 0); // more than 10 tracks open the whole track
		// The activity opened below is the last one posted, and its id is the one whose comments
		// are checked.
		int id = post(b, "下棋", "2030-06-05 14:00", "活动室", 0, 0);
		newUser("13800000072", "pw", "小明");

		NewActiveDetailActivity d = openFromHome("13800000072", "pw", "下棋");
		click(d, R.id.iv_photo);
		GRZLActivity grzl = follow(d, GRZLActivity.class);
		// The profile is ready once tv_4 has a click listener.
		idleUntil(() -> grzl.findViewById(R.id.tv_4).hasOnClickListeners());
		click(grzl, R.id.tv_4);
		GRGJActivity track = follow(grzl, GRGJActivity.class);
		ListView lv = track.findViewById(R.id.lv);
		idleUntil(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		// The first track row's view-more button opens the comments of the latest activity.
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.btn_view_more).performClick();
		PLActivity pl = follow(track, PLActivity.class);
		click(pl, R.id.btn_new_pl);
		Dialog input = ShadowDialog.getLatestDialog();
		// An empty comment is refused at once.
		input.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入评论内容", toast());
		((TextView) input.findViewById(R.id.et_pl)).setText("我报名了");
		input.findViewById(R.id.btn_ok).performClick();
		idleUntil(() -> call0("list_comment", b, id).length() == 1);
		assertEquals("我报名了", call0("list_comment", b, id).getJSONObject(0).getString("content"));
		ListView comments = pl.findViewById(R.id.lv);
		// Besides the server, the comment screen's own list must show the new comment as its first
		// data row.
		idleUntil(() -> comments.getAdapter().getCount() > comments.getHeaderViewsCount() + comments.getFooterViewsCount());
		assertEquals("我报名了", ((TextView) comments.getAdapter().getView(comments.getHeaderViewsCount(), null, comments)
				.findViewById(R.id.tv_content)).getText().toString());
	}

	private static JSONArray call0(String method, String sid, int id) {
		try {
			// Comments are listed for type 1 and the given target. Checked exceptions are wrapped
			// in AssertionError so the helper can be used inside idleUntil lambdas.
			return call("method", method, "sessionId", sid, "type", "1", "targetId", "" + id).getJSONObject("data")
					.getJSONArray("results");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void inviteAFriendAndReport() throws Exception {
		String b = newUser("13800000051", "pw", "小红").getString("sessionId");
		JSONObject c = newUser("13800000052", "pw", "小刚");
		int id = post(b, "看电影", "2030-06-03 20:00", "影院", 0, 0);
		call("method", "post_comment", "sessionId", c.getString("sessionId"), "c.type", "1", "c.targetId", "" + id, "c.content", "我想去");
		newUser("13800000053", "pw", "小明");
		// Making the commenter and the viewer friends leaves the viewer exactly one friend to
		// pick.
		call("method", "force_add_friend", "sessionId", c.getString("sessionId"), "mobiles", "13800000053");

		NewActiveDetailActivity d = openFromHome("13800000053", "pw", "看电影");
		click(d, R.id.ll_huodong_yaoqing);
		// The for-result intent is kept so the selection can be returned to the detail screen.
		Intent pick = shadowOf(d).getNextStartedActivityForResult().intent;
		SelectFriendActivity s = org.robolectric.Robolectric.buildActivity(SelectFriendActivity.class, pick).setup().get();
		ListView lv = s.findViewById(R.id.lv_friend);
		idleUntil(() -> lv.getAdapter().getCount() == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("小刚", ((TextView) row.findViewById(R.id.tv_nickname)).getText());
		// Selecting the row and pressing OK finishes the picker with a result, which is passed to
		// the detail screen by hand.
		row.findViewById(R.id.rb_selected).performClick();
		click(s, R.id.btn_ok);
		assertTrue(s.isFinishing());
		shadowOf(d).receiveResult(pick, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		idleUntil(() -> "邀请成功".equals(toast()));
		JSONObject counts = call("method", "message_total_count", "sessionId", c.getString("sessionId")).getJSONObject("data");
		// The invited friend now has one activity message on the server.
		assertEquals(1, counts.getInt("activity"));

		// 邀请TA from a commenter's profile, with one of my activities
		click(d, R.id.rb_active_button);
		// Signing up gives the viewer an activity to offer in the profile's invite.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		idleUntil(() -> "报名成功，香蕉人气+1".equals(toast()));
		click(d, R.id.tv_nickname1);
		GRZLActivity grzl = follow(d, GRZLActivity.class);
		click(grzl, R.id.ll_yaoqing);
		Intent choose = shadowOf(grzl).getNextStartedActivityForResult().intent;
		SelectActiveAboutMeActivity mine = org.robolectric.Robolectric.buildActivity(SelectActiveAboutMeActivity.class, choose).setup().get();
		ListView acts = mine.findViewById(R.id.lv_active);
		idleUntil(() -> acts.getAdapter().getCount() > acts.getHeaderViewsCount() + acts.getFooterViewsCount());
		// The first activity after the headers is picked and returned to the profile screen.
		acts.performItemClick(null, acts.getHeaderViewsCount(), 0);
		click(mine, R.id.btn_ok);
		shadowOf(grzl).receiveResult(choose, Activity.RESULT_OK, shadowOf(mine).getResultIntent());
		idleUntil(() -> "邀请成功".equals(toast()));
		// The second invitation raises the friend's activity message count to two.
		assertEquals(2, call("method", "message_total_count", "sessionId", c.getString("sessionId")).getJSONObject("data").getInt("activity"));

		click(d, R.id.tv_jubao);
		// Confirming the report dialog shows the report-received toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		idleUntil(() -> "举报成功，我们会尽快处理".equals(toast()));
	}
}
