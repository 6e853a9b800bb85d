/*
 * Tests publishing an activity from the main screen's "+" fan and viewing activity photos. The Geo
 * shadow answers every reverse geocode with one fixed address, so the place picked on the map is
 * known. A content provider registered before each test stands in for the system gallery. The
 * helpers use Robolectric's shadows to stand in for the gallery, the camera and child screens:
 * they hand results back to the screen that started them and then idle the main looper. Results
 * are checked twice: on the screens, and on the server through call, where newest also checks that
 * the home list shows the new activity first.
 */
package com.alex.bc3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amo.demo.wheelview.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

/** Publishing an activity from the main screen's "+" fan, with photos, time, place and friends; viewing photos. */
@Config(shadows = NewActiveTest.Geo.class)
public class NewActiveTest extends AppTestSupport {

	/** The platform geocoder: every point is at one address. */
	@Implements(Geocoder.class)
	public static class Geo {
		/**
		 * Only the asynchronous overload that takes a GeocodeListener is replaced. It answers at
		 * once, on the caller's thread, with a single address.
		 */
		@Implementation
		protected void getFromLocation(double lat, double lon, int n, Geocoder.GeocodeListener l) {
			Address a = new Address(Locale.CHINA);
			// The map test below expects exactly this line in the address field.
			a.setAddressLine(0, "武汉 东湖");
			l.onGeocode(Collections.singletonList(a));
		}
	}

	@Before
	public void installGallery() {
		// GalleryProvider is registered under the authority "media", the one MediaStore content
		// URIs use, so the picked URI resolves during the test.
		Robolectric.setupContentProvider(GalleryProvider.class, "media");
	}

	@After
	public void forgetLocation() {
		// The location property set by the publishing test is cleared, so later tests do not start
		// with a fixed position.
		System.clearProperty("bc3.location");
	}

	/** The screen that from started for a result finishes with it; from gets it back. */
	private static void returnResult(Activity from, Activity child) {
		assertTrue(child.isFinishing());
		Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// The idle runs the work that onActivityResult posted, so callers can check the parent
		// screen right away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void writeJpeg(String path, int w, int h) throws Exception {
		// The parent folders are made first, since the file stream fails if the directory does not
		// exist.
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		// A blank w×h bitmap is written as a quality-90 JPEG; only its size matters to the tests.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	private static NewActiveActivity openNewActive(MainActivity main, int typeButton) {
		// iv_home opens the "+" fan, and the button tapped next sets the activity type the new
		// screen starts with.
		click(main, R.id.iv_home);
		click(main, typeButton);
		return follow(main, NewActiveActivity.class);
	}

	/** A photo slot opens the source menu; the system gallery hands back a picture of its store (200x200). */
	private static void pickFromGallery(NewActiveActivity na, int slot) throws Exception {
		click(na, slot);
		// btn_2 of the source menu is the gallery, and btn_1 is the camera, as the intents
		// asserted in the tests show.
		popupButton(R.id.btn_2);
		Intent gallery = shadowOf(na).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The gallery's answer is a URI from GalleryProvider, delivered as an OK result.
		shadowOf(na).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(GalleryProvider.pick(na.getCacheDir())));
		// the screen names its copies by the second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Taps a button of the popup menu that shows now. */
	private static void popupButton(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}


	@Test
	public void publishWithPhotosTimePlaceAndFriend() throws Exception {
		// 小八 publishes; 小九 and 张六 are made friends of 小八 directly on the server.
		String sid = newUser("13900000801", "pass81", "小八").getString("sessionId");
		String friend = newUser("13900000802", "pass82", "小九").getString("sessionId");
		call("method", "force_add_friend", "sessionId", sid, "mobiles", "13900000802");
		newUser("13900000806", "pass86", "张六");
		call("method", "force_add_friend", "sessionId", sid, "mobiles", "13900000806");
		// The property gives the app a fixed position of 30.5, 114.3, whose latitude the server
		// must store.
		System.setProperty("bc3.location", "30.5,114.3");
		MainActivity main = startLoggedIn("13900000801", "pass81");
		NewActiveActivity na = openNewActive(main, R.id.btn_play);
		assertEquals("玩乐", text(na, R.id.tv_active_type));

		// the title is required
		click(na, R.id.btn_publish);
		assertEquals("活动标题不能为空", toast());
		type(na, R.id.et_active_title, "东湖骑行");
		type(na, R.id.et_active_content, "绕湖一圈");

		// a time on the wheels: last year is refused, next year taken
		click(na, R.id.et_active_datetime);
		Dialog d = ShadowDialog.getLatestDialog();
		WheelView year = (WheelView) d.findViewById(R.id.year);
		// One year back makes the time past, so it is refused with a toast, and the dialog stays
		// open for another try.
		year.setCurrentItem(year.getCurrentItem() - 1);
		d.findViewById(R.id.btn_datetime_sure).performClick();
		assertEquals("选择的时间不能是已经过去的时间哦！", toast());
		// +2 from the refused year is one year ahead of the starting year.
		year.setCurrentItem(year.getCurrentItem() + 2);
		d.findViewById(R.id.btn_datetime_sure).performClick();
		String time = text(na, R.id.et_active_datetime);
		// The field shows the time to the minute, yyyy-MM-dd HH:mm; the server adds the seconds.
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		// the place: a long press on the map, then OK
		click(na, R.id.iv_dingwei);
		MapActivity map = follow(na, MapActivity.class);
		map.findViewById(R.id.bmapView).performLongClick();
		// The idle lets the geocoder's answer reach the map screen before OK is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		click(map, R.id.btn_ok);
		returnResult(na, map);
		assertEquals("武汉 东湖", text(na, R.id.et_active_address));

		// a photo from the gallery, one from the camera
		pickFromGallery(na, R.id.iv1);
		click(na, R.id.iv2);
		popupButton(R.id.btn_1);
		Intent camera = shadowOf(na).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries no data, so the photo must already exist at the path the
		// screen reads, here 300x600.
		writeJpeg(GalleryProvider.scanned, 300, 600);
		shadowOf(na).receiveResult(camera, Activity.RESULT_OK, null);

		// invite the friend
		click(na, R.id.rl_invite);
		SelectFriendActivity select = follow(na, SelectFriendActivity.class);
		ListView friends = (ListView) select.findViewById(R.id.lv_friend);
		// Both friends must be listed before select-all is tapped.
		idleUntil(() -> friends.getCount() == 2);
		click(select, R.id.cb_select_all);
		// 张六 unticked; a search that shows 张六 in 小九's row leaves 小九 ticked
		row(friends, 1).findViewById(R.id.rb_selected).performClick();
		type(select, R.id.et_key, "张六");
		// Building row 0 while the search shows 张六 there is where a stale tick could be written
		// back to 小九.
		row(friends, 0);
		// Clearing the search brings back the full list before OK, and only 小九 stays ticked.
		type(select, R.id.et_key, "");
		click(select, R.id.btn_ok);
		returnResult(na, select);
		assertEquals("小九", text(na, R.id.tv_invite));

		click(na, R.id.btn_publish);
		idleUntil(() -> na.isFinishing());
		assertEquals("发布活动成功，香蕉人气加+5", toast());

		JSONObject act = newest(sid);
		assertEquals("东湖骑行", act.getString("title"));
		assertEquals("绕湖一圈", act.getString("content"));
		assertEquals(time + ":00", act.getString("time"));
		assertEquals("武汉 东湖", act.getString("address"));
		assertEquals(30.5, act.getDouble("lat"), 1e-6);
		// The 玩乐 button gives the activity type id 3.
		assertEquals(3, act.getJSONObject("activityType").getInt("id"));
		// 小九 receives one activity notice, the invitation.
		assertEquals(1, call("method", "message_total_count", "sessionId", friend).getJSONObject("data").getInt("activity"));
		JSONArray albums = act.getJSONArray("albums");
		assertEquals(2, albums.length());
		// Album 1 is the camera photo, the second one added.
		InputStream in = new URL(server.getBaseUrl() + "images/" + albums.getJSONObject(1).getString("original")).openStream();
		Bitmap second = BitmapFactory.decodeStream(in);
		in.close();
		assertEquals(400, second.getWidth());
		// The 300x600 photo is stored at 400x800, scaled by the same factor on both sides, so the
		// 1:2 shape is kept.
		assertEquals(800, second.getHeight());
	}

	@Test
	public void dropThePhotoAndPublishWithoutTimeOrPlace() throws Exception {
		String sid = newUser("13900000805", "pass85", "小五").getString("sessionId");
		MainActivity main = startLoggedIn("13900000805", "pass85");
		NewActiveActivity na = openNewActive(main, R.id.btn_study);
		type(na, R.id.et_active_title, "自习");
		pickFromGallery(na, R.id.iv1);
		View slot = na.findViewById(R.id.iv1);
		// The 200x200 gallery picture is shown in the slot 800 pixels wide.
		assertEquals(800, bitmap(slot).getWidth());

		// the photo opens in the viewer, which drops it
		click(na, R.id.iv1);
		ViewPhotoActivity photo = follow(na, ViewPhotoActivity.class);
		assertEquals(800, bitmap(photo.findViewById(R.id.iv_bg)).getWidth());
		click(photo, R.id.btn_del);
		returnResult(na, photo);
		// After the viewer deletes it, the slot shows no bitmap at all.
		assertEquals(null, bitmap(slot));

		click(na, R.id.btn_publish);
		idleUntil(() -> na.isFinishing());
		// the main screen turns to the 交集 tab, whose timeline now starts with the new activity
		returnResult(main, na);
		ListView feeds = (ListView) main.findViewById(R.id.listview_jiaoji);
		// Row 1 is the first row after the timeline's header, and it must be the new activity.
		idleUntil(() -> feeds.getCount() > 2 && "自习".equals(((TextView) row(feeds, 1).findViewById(R.id.tv_title)).getText().toString()));
		JSONObject act = newest(sid);
		assertEquals("自习", act.getString("title"));
		// With no time or place picked, both are stored as empty strings, and the dropped photo
		// leaves no album.
		assertEquals("", act.getString("time"));
		assertEquals("", act.getString("address"));
		assertEquals(0, act.getJSONArray("albums").length());
		// The study button gives type id 1.
		assertEquals(1, act.getJSONObject("activityType").getInt("id"));
	}

	private static String upload(String sid, int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		// The JPEG bytes are sent base64-encoded; the server's data is the stored path, used for
		// an avatar or an album entry.
		return call("method", "upload", "sessionId", sid, "fileBase64", Base64.encodeToString(out.toByteArray(), Base64.DEFAULT)).getString("data");
	}

	@Test
	public void viewAndSavePhotos() throws Exception {
		newUser("13900000803", "pass83", "小三");
		String other = newUser("13900000804", "pass84", "小四").getString("sessionId");
		// 小四's avatar is a 90x90 upload, which the poster's page must show at that size.
		call("method", "update", "sessionId", other, "filePath", upload(other, 90, 90));
		call("method", "post_activity", "sessionId", other, "activity.activityType.id", "1", "activity.title", "读书会",
				"activity.city", "武汉", "albumPaths", upload(other, 640, 480) + "," + upload(other, 480, 640));
		MainActivity main = startLoggedIn("13900000803", "pass83");
		ListView lv = (ListView) main.findViewById(R.id.lv);
		idleUntil(() -> lv.getCount() > 0);
		tapTile(lv, "读书会");
		NewActiveDetailActivity detail = follow(main, NewActiveDetailActivity.class);
		LinearLayout strip = (LinearLayout) detail.findViewById(R.id.ll_active_img);
		// The detail strip must hold both photos; child 1 is the 480x640 one.
		idleUntil(() -> strip.getChildCount() == 2);
		strip.getChildAt(1).performClick();
		ViewMultiImageActivity view = follow(detail, ViewMultiImageActivity.class);
		// The viewer starts on the tapped photo, the second of two.
		assertEquals("2/2", text(view, R.id.tv_count));
		// the page shown is the tapped photo, loaded from the server
		ViewPager pager = (ViewPager) view.findViewById(R.id.viewpager_albums);
		// Only pages attached to the pager are searched, so the test waits until the page with the
		// loaded 480x640 bitmap exists.
		idleUntil(() -> shown(pager, 480, 640) != null);
		shown(pager, 480, 640).performLongClick();
		popupButton(R.id.btn_1);
		assertSaved(480, 640);

		// the poster's photo, from the poster's page
		click(detail, R.id.iv_photo);
		GRZLActivity grzl = follow(detail, GRZLActivity.class);
		idleUntil(() -> bitmap(grzl.findViewById(R.id.iv_photo)) != null);
		click(grzl, R.id.iv_photo);
		PicViewActivity pic = follow(grzl, PicViewActivity.class);
		View big = pic.findViewById(R.id.iv_bg);
		// The big view must show the 90-pixel avatar from the server, not some earlier bitmap.
		idleUntil(() -> bitmap(big) != null && bitmap(big).getWidth() == 90);
		big.performLongClick();
		popupButton(R.id.btn_1);
		assertSaved(90, 90);
	}

	/** Taps the photo of the home tab's tile that shows the title (the tiles come two to a row). */
	private static void tapTile(ListView lv, String title) {
		for (int i = 0; i < lv.getCount(); i++) {
			View v = row(lv, i);
			// A row of two tiles keeps the left title in tv_title and the right one in tv_title2,
			// each with its own photo view.
			TextView t = (TextView) v.findViewById(R.id.tv_title), t2 = (TextView) v.findViewById(R.id.tv_title2);
			// The left tile counts only in rows that also have rl_photo, so header rows with a
			// tv_title are passed over.
			if (t != null && title.equals(t.getText().toString()) && v.findViewById(R.id.rl_photo) != null) {
				v.findViewById(R.id.rl_photo).performClick();
				return;
			}
			if (t2 != null && title.equals(t2.getText().toString())) {
				v.findViewById(R.id.rl_photo2).performClick();
				return;
			}
		}
		// The row views come from the inherited row helper, and every row is tried before this
		// failure.
		throw new AssertionError("no tile " + title);
	}

	/** The pager's page that shows a bitmap of the size, or null. */
	private static View shown(ViewGroup pager, int w, int h) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each child must be an ImageView, or the cast in bitmap() throws.
			Bitmap b = bitmap(pager.getChildAt(i));
			if (b != null && b.getWidth() == w && b.getHeight() == h) return pager.getChildAt(i);
		}
		return null;
	}

	/** The newest activity as the latest list gives it, after checking that the home tab's list has it too. */
	private static JSONObject newest(String sid) throws Exception {
		// The first result of the latest list is taken as the newest activity.
		JSONObject act = call("method", "list_activity_by_latest", "sessionId", sid).getJSONObject("data").getJSONArray("results")
				.getJSONObject(0);
		JSONArray home = call("method", "activity_recommend", "sessionId", sid).getJSONObject("data").getJSONArray("local");
		// The first local entry of the home recommendations must be the same activity, so the new
		// activity heads both lists.
		assertEquals(act.getInt("id"), home.getJSONObject(0).getJSONObject("activity").getInt("id"));
		return act;
	}

	/** The toast names the saved copy of the picture shown. */
	private static void assertSaved(int w, int h) {
		assertTrue(toast(), toast().startsWith("图片已经保存到:"));
		// The file path follows the prefix in the toast; decoding it there shows the copy really
		// exists.
		Bitmap saved = BitmapFactory.decodeFile(toast().substring("图片已经保存到:".length()));
		assertEquals(w, saved.getWidth());
		// The saved copy must keep the size of the picture shown, such as 480x640 or 90x90.
		assertEquals(h, saved.getHeight());
	}

	/** The bitmap an image view shows, or null. */
	private static Bitmap bitmap(View v) {
		Drawable d = ((ImageView) v).getDrawable();
		// Any other kind of drawable, or none, gives null; an empty slot after a delete reads as
		// null this way.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}
}
