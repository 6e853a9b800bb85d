/*
 * Tests the screens for the user's own activities: the posted, applied and commented lists,
 * managing members, group messages, cancelling, the sign-in calendar, and QR codes. The static
 * helpers prepare server data through call (post, apply, qrcode, image). Others read what a list
 * shows by rendering its adapter rows and joining their visible texts (row, rows, texts). The rest
 * drive a popup or a dialog (manage, dialog). Scanning is simulated end to end. The server's QR
 * image is turned into a camera preview frame, fed to the capture screen's camera, and the
 * scanner's result is handed back to the screen that started it.
 */
package com.alex.bc3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alex.api.MD5Helper;
import com.alex.calendar.DateWidgetDayCell;
import com.alex.dialog.RandomNumberDialog;
import com.alex.v2.activity.ACodeActivity;
import com.alex.v2.activity.ScanSignActivity;
import com.alex.v2.zxing.CaptureActivity;
import com.amo.demo.wheelview.WheelView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** My activities (posted, applied, voted, calendar, cancel, group message) and their members, sign-ins and QR codes. */
public class MyActivitiesTest extends AppTestSupport {

	/**
	 * For a day count d, this gives the date d days from now followed by the fixed time 19:30:00.
	 * SimpleDateFormat copies digits and colons in the pattern literally, so only the date part
	 * changes.
	 */
	static String inDays(int days) {
		// Negative days count back, and add rolls the month and year over as needed.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return new SimpleDateFormat("yyyy-MM-dd 19:30:00").format(c.getTime());
	}

	static int post(String sid, String title, String time, String address) throws Exception {
		// Every activity posted here has type id 1, the same content text and no album photos.
		JSONObject r = call("method", "post_activity", "sessionId", sid, "activity.activityType.id", "1", "activity.title", title,
				"activity.content", "一起来", "activity.time", time, "activity.address", address, "albumPaths", "");
		// The whole response is the failure message, so a refused post shows the server's reason.
		assertEquals(r.toString(), 0, r.getInt("code"));
		// The id is returned as an int; callers turn it into a string with "" + id when they pass
		// it to call.
		return r.getJSONObject("data").getInt("id");
	}

	static void apply(String sid, int actId) throws Exception {
		// Time and address are sent empty, so the application adds nothing of its own.
		JSONObject r = call("method", "apply_activity", "sessionId", sid, "apply.activity.id", "" + actId, "apply.time", "",
				"apply.address", "");
		assertEquals(r.toString(), 0, r.getInt("code"));
	}

	/** The home tab's 我的活动 shortcut (on the first row of recommended activities). */
	static MeMyactivesActivity openMyActivities(MainActivity main) {
		// header, banner, then the first two-item row, which carries the shortcuts (the tab may be rebuilt after the location fix)
		idleUntil(() -> ((ListView) main.findViewById(R.id.lv)).getAdapter().getCount() > 2);
		// Row index 2 passes the list header and the banner; the shortcut button lives inside that
		// row's view.
		row((ListView) main.findViewById(R.id.lv), 2).findViewById(R.id.rl_jiaodian_btn4).performClick();
		return follow(main, MeMyactivesActivity.class);
	}

	/** The row of the list whose texts hold the given text, as the list's adapter makes it. */
	static View row(ListView lv, String text) {
		// The adapter is asked again on each pass, so rows added while the list refreshes are
		// still seen.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (v != null && texts(v).contains(text)) return v;
		}
		// When nothing matches, the failure lists every text of the list, to show what was there
		// instead.
		throw new AssertionError("no row with " + text + " in " + texts(lv));
	}

	/** The texts of the shown views under v, joined by '|'. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// An invisible view contributes nothing, and neither do its children, even if they are
		// visible themselves.
		if (v.getVisibility() != View.VISIBLE) return;
		// Every text ends with '|': a row with the texts 篮球赛 and 东操场 gives "篮球赛|东操场|".
		// shownCheckBox relies on that separator.
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
		// A ListView is both a ViewGroup and an AdapterView. Its laid-out children are collected
		// and then every adapter row again, so a text may appear twice. The callers only check
		// contains, matches or a prefix, so duplicates do no harm.
		if (v instanceof AdapterView)
			for (int i = 0; i < ((AdapterView<?>) v).getCount(); i++) {
				View r = ((AdapterView<?>) v).getAdapter().getView(i, null, (AdapterView<?>) v);
				if (r != null) collect(r, sb);
			}
	}

	/** Taps 管理 on the row of my posted activity and then the menu's button. */
	static void manage(MeMyactivesActivity my, String title, int button) {
		// The row comes from the posted list, so the title must be one of the user's own
		// activities.
		row(my.findViewById(R.id.lv_wfbd), title).findViewById(R.id.btn_manage).performClick();
		// The menu is the newest popup window the application has seen, so there must be no later
		// popup between the 管理 tap and this line.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(button).performClick();
		// The idle lets the chosen button's dialog or screen start before the caller looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Window dialog() {
		// The window is returned so callers can find views in the newest dialog, whatever its
		// class.
		return ShadowDialog.getLatestDialog().getWindow();
	}

	@Test
	public void manageMyActivities() throws Exception {
		JSONObject a = newUser("13910000001", "pw0001", "发起人");
		// sa posts 篮球赛 and 羽毛球; sb posts 读书会 and applies to 篮球赛; sa applies to 读书会 and comments on
		// it. Each of the three tabs therefore has something to show.
		String sa = a.getString("sessionId"), sb = newUser("13910000002", "pw0002", "小明").getString("sessionId");
		int ball = post(sa, "篮球赛", inDays(1), "东操场");
		int badminton = post(sa, "羽毛球", inDays(3), "体育馆");
		int books = post(sb, "读书会", inDays(2), "图书馆");
		apply(sb, ball);
		apply(sa, books);
		call("method", "post_comment", "sessionId", sa, "c.type", "1", "c.targetId", "" + books, "c.authorId", "" + a.getInt("id"),
				"c.content", "我也去");
		MeMyactivesActivity my = openMyActivities(startLoggedIn("13910000001", "pw0001"));

		// The test waits only for the third list to hold a real row beyond its header and footer,
		// then reads all three lists right away.
		idleUntil(() -> ((ListView) my.findViewById(R.id.lv_wbtd)).getAdapter().getCount() > 2);
		String posted = texts(my.findViewById(R.id.lv_wfbd));
		assertTrue(posted, posted.contains("篮球赛") && posted.contains("东操场") && posted.contains("羽毛球"));
		click(my, R.id.rb_2);
		assertEquals(View.GONE, my.findViewById(R.id.lv_wfbd).getVisibility());
		String applied = texts(my.findViewById(R.id.lv_wbmd));
		assertTrue(applied, applied.contains("读书会") && applied.contains("小明") && applied.contains("图书馆"));
		click(my, R.id.rb_3);
		String voted = texts(my.findViewById(R.id.lv_wbtd));
		assertTrue(voted, voted.contains("读书会") && voted.contains("我也去"));
		click(my, R.id.rb_1);

		// a group message to the activity's members: an empty one is refused
		manage(my, "篮球赛", R.id.btn_2);
		// OK with an empty message gives the failure toast, and nothing reaches the members, which
		// the count of one below confirms.
		dialog().findViewById(R.id.btn_ok).performClick();
		idleUntil(() -> "群发失败".equals(toast()));
		manage(my, "篮球赛", R.id.btn_2);
		((TextView) dialog().findViewById(R.id.et_message)).setText("明晚七点半东操场见");
		dialog().findViewById(R.id.btn_ok).performClick();
		idleUntil(() -> "群发成功".equals(toast()));
		// sb, the only applicant to 篮球赛, must have exactly one message from the organiser: the
		// second, non-empty send.
		JSONArray got = call("method", "message_news", "sessionId", sb, "fromId", "" + a.getInt("id")).getJSONArray("data");
		assertEquals(1, got.length());
		assertEquals("明晚七点半东操场见", got.getJSONObject(0).getString("content"));

		manage(my, "羽毛球", R.id.btn_3);
		dialog().findViewById(R.id.btn_ok).performClick();
		idleUntil(() -> "活动已取消".equals(toast()));
		// After cancelling, the test expects status 2 for 羽毛球, while 篮球赛, which was not touched,
		// keeps status 0.
		assertEquals(2, call("method", "view_activity", "sessionId", sb, "id", "" + badminton).getJSONObject("data").getInt("status"));
		assertEquals(0, call("method", "view_activity", "sessionId", sb, "id", "" + ball).getJSONObject("data").getInt("status"));
	}

	/** The rows of a list as its adapter makes them (XListView adds a header and a footer). */
	static List<View> rows(ListView lv) {
		List<View> r = new ArrayList<View>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			// Rows without a nickname view, such as the list's header and footer, are left out, so
			// the size counts members only.
			if (v != null && v.findViewById(R.id.tv_nickname) != null) r.add(v);
		}
		return r;
	}

	@Test
	public void acceptAMemberPickedAtRandomFixingTimeAndPlace() throws Exception {
		String sa = newUser("13920000001", "pw0001", "发起人").getString("sessionId");
		String sb = newUser("13920000002", "pw0002", "小明").getString("sessionId");
		String sc = newUser("13920000003", "pw0003", "小红").getString("sessionId");
		// The activity is posted with an empty time and address, which the accept dialog below
		// must fill in.
		int picnic = post(sa, "野餐", "", "");
		apply(sb, picnic);
		apply(sc, picnic);
		MeMyactivesActivity my = openMyActivities(startLoggedIn("13920000001", "pw0001"));
		idleUntil(() -> ((ListView) my.findViewById(R.id.lv_wfbd)).getAdapter().getCount() > 2);
		manage(my, "野餐", R.id.btn_1);
		MemberManageActivity members = follow(my, MemberManageActivity.class);
		ListView lv = members.findViewById(R.id.lv_people);
		idleUntil(() -> rows(lv).size() == 2);

		// Ticking select-all first shows that the random pick replaces the selection: exactly one
		// box may be checked afterwards.
		click(members, R.id.cb_select_all);// the random pick replaces select-all
		click(members, R.id.btn_random);
		RandomNumberDialog pick = (RandomNumberDialog) ShadowDialog.getLatestDialog();
		// The prompt counts the two applicants.
		assertEquals("现有2人报名，希望从中选取几人？", ((TextView) pick.findViewById(R.id.tv_msg)).getText().toString());
		((TextView) pick.findViewById(R.id.et_count)).setText("");
		// With an empty count, OK must leave the dialog open.
		pick.findViewById(R.id.btn_ok).performClick();
		assertTrue(pick.isShowing());
		((TextView) pick.findViewById(R.id.et_count)).setText("1");
		pick.findViewById(R.id.btn_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> picked = new ArrayList<String>();
		for (View r : rows(lv))
			if (((CheckBox) r.findViewById(R.id.cb_select)).isChecked()) picked.add(((TextView) r.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals(1, picked.size());

		// the activity has no time and place yet: accepting fixes them
		click(members, R.id.btn_ok);
		Window accept = dialog();
		accept.findViewById(R.id.btn_time).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		WheelView year = picker.findViewById(R.id.year);
		// Moving the year one step up makes the picked time lie in the future.
		year.setCurrentItem(year.getCurrentItem() + 1);
		picker.findViewById(R.id.btn_datetime_sure).performClick();
		String time = ((TextView) accept.findViewById(R.id.btn_time)).getText().toString();
		((TextView) accept.findViewById(R.id.et_address)).setText("西门草坪");
		accept.findViewById(R.id.btn_ok).performClick();
		idleUntil(() -> "操作成功".equals(toast()));
		assertTrue(texts(lv).contains("已同意"));

		JSONObject act = call("method", "view_activity", "sessionId", sb, "id", "" + picnic).getJSONObject("data");
		// The button shows the time to the minute, and the server stores it with seconds, hence
		// the appended ":00".
		assertEquals(time + ":00", act.getString("time"));
		assertEquals("西门草坪", act.getString("address"));
		JSONArray list = call("method", "list_useractivity", "sessionId", sb, "activityId", "" + picnic, "orderType", "member")
				.getJSONObject("data").getJSONObject("paging").getJSONArray("results");
		for (int i = 0; i < list.length(); i++) {
			JSONObject m = list.getJSONObject(i);
			// The member who was picked must have status 1 and the other status 0, which shows
			// that the accept applied only to the checked row.
			assertEquals(m.toString(), picked.contains(m.getJSONObject("user").getString("nickname")) ? 1 : 0, m.getInt("status"));
		}
	}

	/** Lays the list out a screen high and scrolls it by dy pixels, reusing row views as a phone's list does. */
	static void scroll(ListView lv, int dy) {
		// Exact specs of 480x400 give the list a fixed window, so layout creates row views only
		// for the positions that fit.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 400);
		// scrollListBy moves the rows and, like a device, recycles the views of rows that leave
		// the window for rows that enter it. A dy of 0 only lays the list out.
		lv.scrollListBy(dy);
	}

	/** The checkbox of the member's row as the list shows it. */
	static CheckBox shownCheckBox(ListView lv, String nickname) {
		// Only the attached children are searched, that is, the rows the list shows now, with the
		// views it recycled. The '|' after the name keeps "同学1" from matching a row of "同学10".
		for (int i = 0; i < lv.getChildCount(); i++)
			if (texts(lv.getChildAt(i)).startsWith(nickname + "|")) return lv.getChildAt(i).findViewById(R.id.cb_select);
		throw new AssertionError(nickname + " not shown");
	}

	@Test
	public void aCheckedMemberStaysCheckedWhenTheListScrolls() throws Exception {
		String sa = newUser("13980000001", "pw0001", "发起人").getString("sessionId");
		int party = post(sa, "舞会", inDays(1), "礼堂");
		// Ten applicants, 同学10 to 同学19, with mobiles 13980000010 to 13980000019.
		for (int i = 10; i < 20; i++) apply(newUser("139800000" + i, "pw0002", "同学" + i).getString("sessionId"), party);
		MeMyactivesActivity my = openMyActivities(startLoggedIn("13980000001", "pw0001"));
		idleUntil(() -> ((ListView) my.findViewById(R.id.lv_wfbd)).getAdapter().getCount() > 2);
		manage(my, "舞会", R.id.btn_1);
		MemberManageActivity members = follow(my, MemberManageActivity.class);
		ListView lv = members.findViewById(R.id.lv_people);
		// The adapter count is the ten members plus the header and the footer.
		idleUntil(() -> lv.getAdapter().getCount() == 10 + 2);
		scroll(lv, 0);
		shownCheckBox(lv, "同学10").performClick();
		// Ten steps of 300 pixels down and back move the list far past its 400-pixel window and
		// return. The checked state therefore has to survive views being recycled between members.
		for (int i = 0; i < 10; i++) scroll(lv, 300);
		for (int i = 0; i < 10; i++) scroll(lv, -300);
		assertTrue(shownCheckBox(lv, "同学10").isChecked());
	}

	static void cells(View v, List<DateWidgetDayCell> out) {
		// A day cell is kept, and the search still looks inside it, since a cell may itself be a
		// group.
		if (v instanceof DateWidgetDayCell) out.add((DateWidgetDayCell) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) cells(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void signInsOfADayFromTheCalendar() throws Exception {
		String sa = newUser("13930000001", "pw0001", "发起人").getString("sessionId");
		JSONObject b = newUser("13930000002", "pw0002", "小明");
		String sb = b.getString("sessionId"), sc = newUser("13930000003", "pw0003", "小红").getString("sessionId");
		// The first ten characters of inDays keep only the yyyy-MM-dd date, to match getStrDate of
		// a cell.
		String tomorrow = inDays(1).substring(0, 10);
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		next.set(Calendar.DAY_OF_MONTH, 20);
		// the 20th of next month is past the window of this month's page
		String later = new SimpleDateFormat("yyyy-MM-dd").format(next.getTime());
		int hike = post(sa, "爬山", inDays(1), "北门");
		int film = post(sa, "电影", inDays(2), "礼堂");
		int trip = post(sa, "春游", later + " 08:00:00", "南门");
		apply(sb, hike);
		apply(sc, hike);
		apply(sb, film);
		apply(sb, trip);
		// selectAll 1 with no user ids accepts both applicants to 爬山. Only 小明 then signs in, with
		// the notes 到了.
		call("method", "accept_useractivity", "sessionId", sa, "activityId", "" + hike, "userIds", "", "selectAll", "1");
		call("method", "sign_activity", "sessionId", sb, "id", "" + hike, "notes", "到了");
		MeMyactivesActivity my = openMyActivities(startLoggedIn("13930000002", "pw0002"));
		click(my, R.id.rb_2);
		ListView applied = my.findViewById(R.id.lv_wbmd);
		idleUntil(() -> applied.getAdapter().getCount() > 3);

		// the calendar marks the days with my activities; a marked day lists my activities of that day
		row(applied, "爬山").findViewById(R.id.tv_time_desc).performClick();
		Window calendar = dialog();
		List<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();
		cells(calendar.getDecorView(), days);
		// The month page always has 42 cells, six weeks of seven days.
		assertEquals(42, days.size());
		idleUntil(() -> {
			int marked = 0;
			for (DateWidgetDayCell d : days) if (d.hasRecord) marked++;
			// 小明 has 爬山 tomorrow and 电影 the day after, so two cells must be marked on this page.
			return marked == 2;
		});
		DateWidgetDayCell day = null;
		for (DateWidgetDayCell d : days) if (d.getStrDate().equals(tomorrow)) day = d;
		assertTrue(day.hasRecord);
		day.performClick();
		HDQDActivity signIns = follow(my, HDQDActivity.class);
		ListView lv = signIns.findViewById(R.id.lv_wbmd);
		idleUntil(() -> lv.getAdapter().getCount() > 0);
		// Only 爬山 falls on that day, so the list has exactly one row.
		assertEquals(1, lv.getAdapter().getCount());
		View hikeRow = row(lv, "爬山");
		// 小明 has already signed in to 爬山, and its row hides the sign-in button.
		assertEquals(View.GONE, hikeRow.findViewById(R.id.btn_qiandao).getVisibility());
		hikeRow.findViewById(R.id.btn_view_qiandao).performClick();

		ViewSignActivity view = follow(signIns, ViewSignActivity.class);
		TextView count = view.findViewById(R.id.tv_count);
		idleUntil(() -> count.getText().length() > 0);
		// Two applicants were accepted, and one has signed in.
		assertEquals("共有2人报名，目前已签到1人", count.getText().toString());
		String signs = texts(view.findViewById(R.id.lv));
		// 小明's row with his notes must come before 小红's row, which is marked as not signed in.
		assertTrue(signs, signs.matches(".*小明\\|.*备注：到了.*小红\\|.*未签到.*"));

		// the next month's page marks its own days
		calendar.findViewById(R.id.rl_next_month).performClick();
		// The same cell objects are reused for the next month's page, so the list collected
		// earlier now reads that month's dates and marks.
		idleUntil(() -> {
			for (DateWidgetDayCell d : days) if (d.getStrDate().equals(later)) return d.hasRecord;
			return false;
		});
	}

	/** An image the server serves, by its path under the image base. */
	static byte[] image(String path) throws Exception {
		// The image is fetched over HTTP from the test server, so it reads exactly what the app
		// would load.
		InputStream in = new URL(server.getBaseUrl() + "images/" + path).openStream();
		byte[] bytes = in.readAllBytes();
		in.close();
		return bytes;
	}

	static String qrcode(int type, int toId) throws Exception {
		// get_qrcode needs no session; its data is the image path, which goes to image(). These
		// tests use type 1 with an activity id and type 0 with a user id.
		return call("method", "get_qrcode", "type", "" + type, "toId", "" + toId).getString("data");
	}

	/**
	 * What the camera hands its preview callback when it looks at the picture on white paper: an
	 * NV21 frame of the preview size, the picture's luminance in the middle, no colour.
	 */
	static byte[] frame(byte[] picture, Camera.Size size) throws Exception {
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(picture));
		// NV21 holds a full luminance plane of width×height bytes, then interleaved V and U at a
		// quarter resolution. The total is width×height×3/2 bytes, for example 460800 for a
		// 640x480 preview.
		byte[] f = new byte[size.width * size.height * 3 / 2];
		// 128 in the chroma bytes means no colour; the luminance plane is then set to 255, which
		// is white paper.
		Arrays.fill(f, (byte) 128);
		Arrays.fill(f, 0, size.width * size.height, (byte) 255);
		// The picture is centred. A picture 300 wide in a 640-wide preview starts at x0 = 170.
		int x0 = (size.width - img.getWidth()) / 2, y0 = (size.height - img.getHeight()) / 2;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++) {
				int rgb = img.getRGB(x, y);
				// Luminance is 0.299R + 0.587G + 0.114B in integer thousandths. A black pixel
				// gives 0, and a white one gives (299+587+114)×255/1000 = 255.
				f[(y0 + y) * size.width + x0 + x] = (byte) ((299 * (rgb >> 16 & 255) + 587 * (rgb >> 8 & 255) + 114 * (rgb & 255)) / 1000);
			}
		return f;
	}

	/**
	 * The scanner that from started for a result: the device creates its preview surface, the camera
	 * shows it the picture, and what it returns goes back to from.
	 */
	static void scan(Activity from, byte[] picture) throws Exception {
		CaptureActivity capture = follow(from, CaptureActivity.class);
		SurfaceView preview = capture.findViewById(R.id.preview_view);
		// Calling surfaceCreated on every registered callback stands in for the device creating
		// the preview surface. The scanner needs it before it uses its camera.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(preview.getHolder());
		// The capture screen's private camera field is read, so the frame can be fed to the same
		// camera object the screen uses.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		// The frame is built at the camera's own preview size; a frame of any other size would not
		// match what the scanner expects.
		shadowOf(camera).invokePreviewCallback(frame(picture, camera.getParameters().getPreviewSize()));
		// A successful decode must finish the scanner at once, with its result set.
		assertTrue(capture.isFinishing());
		Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
		// The result is delivered to from by hand, with the same intent it started, since
		// Robolectric does not return results between activities by itself.
		shadowOf(from).receiveResult(started, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	/** The home tab's "+" menu: 扫一扫. */
	static void scanFromHome(MainActivity main, byte[] picture) throws Exception {
		click(main, R.id.btn_jiahao);
		dialog().findViewById(R.id.btn_scan).performClick();
		scan(main, picture);
	}

	@Test
	public void signInByScanningTheActivityQrCode() throws Exception {
		String sa = newUser("13940000001", "pw0001", "发起人").getString("sessionId");
		String sb = newUser("13940000002", "pw0002", "小明").getString("sessionId");
		int run = post(sa, "夜跑", inDays(1), "操场");
		apply(sb, run);
		// Both applicants are accepted before 小明 scans.
		call("method", "accept_useractivity", "sessionId", sa, "activityId", "" + run, "userIds", "", "selectAll", "1");
		byte[] code = image(qrcode(1, run));
		MainActivity main = startLoggedIn("13940000002", "pw0002");
		scanFromHome(main, code);
		ScanSignActivity sign = follow(main, ScanSignActivity.class);
		// The sign-in screen loads the activity named by the code; the test waits for its title.
		idleUntil(() -> "夜跑".equals(text(sign, R.id.tv_atitle)));
		type(sign, R.id.et_notes, "我到啦");
		click(sign, R.id.btn_ok);
		idleUntil(() -> "签到成功".equals(toast()));
		// A successful sign-in also closes the sign-in screen.
		assertTrue(sign.isFinishing());

		JSONObject signs = call("method", "list_useractivity", "sessionId", sa, "activityId", "" + run, "orderType", "sign")
				.getJSONObject("data");
		assertEquals(1, signs.getInt("signNum"));
		JSONObject me = signs.getJSONObject("paging").getJSONArray("results").getJSONObject(0);
		assertEquals("小明", me.getJSONObject("user").getString("nickname"));
		assertTrue(me.getBoolean("sign"));
		// The server's sign-in list must show 小明 signed, with the notes he typed.
		assertEquals("我到啦", me.getString("notes"));
	}

	@Test
	public void signInFromTheDetailsButton() throws Exception {
		String sa = newUser("13970000001", "pw0001", "发起人").getString("sessionId");
		String sb = newUser("13970000002", "pw0002", "小明").getString("sessionId");
		int run = post(sa, "晨跑", inDays(1), "操场");
		// Here the organiser never accepts 小明, who has only applied.
		apply(sb, run);
		byte[] code = image(qrcode(1, run));
		MeMyactivesActivity my = openMyActivities(startLoggedIn("13970000002", "pw0002"));
		click(my, R.id.rb_2);
		ListView applied = my.findViewById(R.id.lv_wbmd);
		idleUntil(() -> applied.getAdapter().getCount() > 2);
		row(applied, "晨跑").performClick();
		NewActiveDetailActivity detail = follow(my, NewActiveDetailActivity.class);
		// The detail screen's main button reads 我要签到 once the activity has loaded for an
		// applicant.
		idleUntil(() -> "我要签到".equals(text(detail, R.id.rb_active_button)));
		click(detail, R.id.rb_active_button);
		scan(detail, code);
		ScanSignActivity sign = follow(detail, ScanSignActivity.class);
		click(sign, R.id.btn_ok);
		idleUntil(() -> "签到成功".equals(toast()));
		assertEquals(1, call("method", "list_useractivity", "sessionId", sa, "activityId", "" + run, "orderType", "sign")
				.getJSONObject("data").getInt("signNum"));

		// logged in on another device: the next scan meets the ended session
		call("method", "login", "mobile", "13970000002", "password", MD5Helper.MD5("pw0002"));
		click(detail, R.id.rb_active_button);
		scan(detail, code);
		follow(detail, ScanSignActivity.class);
		idleUntil(() -> "您的账号在其他设备登录, 请重新登录".equals(toast()));
	}

	@Test
	public void scanningAUserCardOrAnActivityNotJoined() throws Exception {
		JSONObject a = newUser("13950000001", "pw0001", "发起人");
		newUser("13950000002", "pw0002", "小明");
		int talk = post(a.getString("sessionId"), "讲座", inDays(1), "报告厅");
		MainActivity main = startLoggedIn("13950000002", "pw0002");

		// A user code, type 0, goes straight to that user's profile, with the id as a string
		// extra.
		scanFromHome(main, image(qrcode(0, a.getInt("id"))));
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(GRZLActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("" + a.getInt("id"), profile.getStringExtra("userid"));

		scanFromHome(main, image(qrcode(1, talk)));
		Dialog menu = ShadowDialog.getLatestDialog();
		// The latest dialog is still the "+" menu from scanFromHome. The test waits for a newer
		// one, the prompt about an activity that 小明 has not joined.
		idleUntil(() -> ShadowDialog.getLatestDialog() != menu);
		dialog().findViewById(R.id.btn_ok).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(NewActiveDetailActivity.class.getName(), detail.getComponent().getClassName());
		// OK on that prompt opens the activity's detail, with its id as an int extra.
		assertEquals(talk, detail.getIntExtra("active_id", -1));
	}

	@Test
	public void showMyActivitysQrCode() throws Exception {
		String sa = newUser("13960000001", "pw0001", "发起人").getString("sessionId");
		int party = post(sa, "晚会", inDays(1), "礼堂");
		MeMyactivesActivity my = openMyActivities(startLoggedIn("13960000001", "pw0001"));
		idleUntil(() -> ((ListView) my.findViewById(R.id.lv_wfbd)).getAdapter().getCount() > 2);
		manage(my, "晚会", R.id.btn_ewm);
		ACodeActivity card = follow(my, ACodeActivity.class);
		ImageView shown = card.findViewById(R.id.iv_code);
		// The activity's code image lives at qrcode/1_<id>.png under the image base, type 1 first.
		String path = "qrcode/1_" + party + ".png";
		Map<String, Bitmap> loaded = ((MyApp) card.getApplication()).getImageCache();
		idleUntil(() -> shown.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) shown.getDrawable()).getBitmap() == loaded.get(server.getBaseUrl() + "images/" + path));
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(image(path)));
		int[] rgb = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(img.getWidth(),
				img.getHeight(), rgb)))).getText();
		// Decoding the server's image with ZXing gives JSON with toId and type 1, the same pair
		// that qrcode(1, id) requests.
		assertEquals("{\"toId\":" + party + ",\"type\":1}", text);
	}
}
