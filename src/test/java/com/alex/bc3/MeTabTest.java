/*
 * Tests the me tab for a logged-in user. Profile fields are edited through child screens and a
 * dialog, the avatar goes through a gallery pick and a crop served by GalleryProvider, and the
 * saved profile is then read back from the server as another user. Child screens started for a
 * result are finished, and returnResult delivers their results to the parent by hand. The other
 * tests walk settings, feedback, font, cache, blacklist and about, and check that logging out ends
 * the server session.
 */
package com.alex.bc3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** The 我 tab: my profile and avatar, settings, feedback, about, log out. */
public class MeTabTest extends AppTestSupport {

	/**
	 * Opens my profile through the photo in the tab header.
	 */
	private static MeActivity openMyProfile(MainActivity main) {
		click(main, R.id.rl_me);
		click(main, R.id.rl_me_photo);
		return follow(main, MeActivity.class);
	}

	/** The screen that from started for a result finishes with it; from gets it back. */
	private static void returnResult(Activity from, Activity child) {
		// Precondition: the child has already finished itself, for example after its ok button or
		// back.
		assertTrue(child.isFinishing());
		// Takes the parent's next pending started-for-result Intent, so each call must match the
		// child started next, and hands it the child's result code and data.
		Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	@Test
	public void editMyProfileAndAvatar() throws Exception {
		int id = newUser("13900000001", "pass01", "小红").getInt("id");
		// The second user's session reads the first user's home page at the end, so the check sees
		// what the server stored rather than the app's own copy.
		String other = newUser("13900000002", "pass02", "小蓝").getString("sessionId");
		MainActivity main = startLoggedIn("13900000001", "pass01");
		MeActivity me = openMyProfile(main);

		click(me, R.id.rl_nickname);
		InputNicknameActivity nick = follow(me, InputNicknameActivity.class);
		// An empty nickname is refused with a toast and the screen stays open.
		type(nick, R.id.et_nickname, "");
		click(nick, R.id.btn_ok);
		assertEquals("昵称不能为空", toast());
		assertFalse(nick.isFinishing());
		type(nick, R.id.et_nickname, "阿红");
		click(nick, R.id.btn_ok);
		returnResult(me, nick);
		idleUntil(() -> "阿红".equals(((TextView) me.findViewById(R.id.tv_nickname)).getText().toString()));

		click(me, R.id.ll_desc);
		InputDescActivity desc = follow(me, InputDescActivity.class);
		type(desc, R.id.et_nickname, "爱打球");
		click(desc, R.id.btn_ok);
		returnResult(me, desc);
		idleUntil(() -> "爱打球".equals(((TextView) me.findViewById(R.id.tv_desc)).getText().toString()));

		click(me, R.id.rl_sex);
		AlertDialog sex = (AlertDialog) ShadowDialog.getLatestDialog();
		((RadioButton) sex.getWindow().findViewById(R.id.rb_f)).setChecked(true);
		sex.getWindow().findViewById(R.id.btn_ok).performClick();
		idleUntil(() -> "女".equals(((TextView) me.findViewById(R.id.tv_sex)).getText().toString()));

		// the system gallery hands back a picture of its store, then the crop writes its output
		click(me, R.id.rl_me_photo);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.btn_2).performClick();
		Intent gallery = shadowOf(me).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The picker's answer is a content Uri from GalleryProvider, whose query gives the picked
		// file's path.
		shadowOf(me).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(GalleryProvider.pick(me.getCacheDir())));
		Intent crop = shadowOf(me).getNextStartedActivityForResult().intent;
		// No crop screen runs, so the test writes a JPEG at the crop's EXTRA_OUTPUT path itself
		// before answering RESULT_OK.
		GalleryProvider.writeJpeg(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(me).receiveResult(crop, Activity.RESULT_OK, new Intent());
		MyApp app = (MyApp) me.getApplication();
		// The avatar counts as uploaded once the login result holds a non-empty ava80, which the
		// server's copy must then match.
		idleUntil(() -> app.loginResult.ava80.length() > 0);

		JSONObject user = call("method", "home_page", "sessionId", other, "userId", Integer.toString(id))
				.getJSONObject("data").getJSONObject("user");
		assertEquals("阿红", user.getString("nickname"));
		assertEquals("爱打球", user.getString("description"));
		assertEquals(1, user.getInt("gendar"));
		assertEquals(app.loginResult.ava80, user.getString("ava80"));

		// back on the tab, the header shows the new name
		me.onBackPressed();
		// Back finishes MeActivity; its result reaches main, which then shows the new name.
		returnResult(main, me);
		idleUntil(() -> "阿红".equals(((TextView) main.findViewById(R.id.tv_nickname)).getText().toString()));
	}

	@Test
	public void settingsFeedbackFontCacheBlacklistAbout() throws Exception {
		newUser("13900000003", "pass03", "小绿");
		MainActivity main = startLoggedIn("13900000003", "pass03");
		click(main, R.id.rl_me);
		click(main, R.id.rl_me_3);
		SettingActivity setting = follow(main, SettingActivity.class);

		click(setting, R.id.btn3);
		FeedBackActivity feedback = follow(setting, FeedBackActivity.class);
		// Empty feedback is refused with a toast; once text is typed, the screen finishes and
		// thanks the user.
		click(feedback, R.id.btn_send);
		assertEquals("发送内容不能为空", toast());
		type(feedback, R.id.et_feedback_content, "希望多些活动");
		click(feedback, R.id.btn_send);
		idleUntil(() -> feedback.isFinishing());
		assertEquals("感谢你的反馈", toast());

		click(setting, R.id.btn2);
		Setting2Activity setting2 = follow(setting, Setting2Activity.class);
		click(setting2, R.id.rl_font);
		// Confirming the font dialog with its default choice stores font_face 1 in bc3.ini and
		// shows that font's name.
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.btn_ok).performClick();
		assertEquals(1, setting2.getSharedPreferences("bc3.ini", Context.MODE_PRIVATE).getInt("font_face", 0));
		assertEquals("喵呜体", ((TextView) setting2.findViewById(R.id.mw8)).getText().toString());
		click(setting2, R.id.rl_clear_img);
		assertEquals("图片缓存清除成功", toast());
		click(setting2, R.id.btn_heimingdan);
		follow(setting2, HeiMingDanActivity.class);

		click(setting, R.id.btn4);
		follow(setting, AboutActivity.class);
	}

	@Test
	public void logOutEndsTheSession() throws Exception {
		newUser("13900000004", "pass04", "小紫");
		MainActivity main = startLoggedIn("13900000004", "pass04");
		String sessionId = ((MyApp) main.getApplication()).loginResult.sessionId;
		click(main, R.id.rl_me);
		click(main, R.id.rl_me_3);
		SettingActivity setting = follow(main, SettingActivity.class);

		click(setting, R.id.btn_logout);
		// Logging out opens the login screen and finishes both main and settings.
		follow(setting, LoginActivity.class);
		assertTrue(main.isFinishing());
		assertTrue(setting.isFinishing());
		// The old session id, used after logout, gets code 2 from user_home.
		assertEquals(2, call("method", "user_home", "sessionId", sessionId, "userId", "1").getInt("code"));
	}
}
