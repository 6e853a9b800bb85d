package com.alex.bc3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alex.api.MD5Helper;
import com.alex.widget.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;


/** The account jobs of screens.md §3 (1–5): first run, log in, register, reset a password. */
public class AccountJobsTest extends AppTestSupport {

	/** A later start after the guide, with the phone saved by an earlier log-in (no password): SplashActivity opens log in. */
	private static void savePhone(String phone) {
		RuntimeEnvironment.getApplication().getSharedPreferences("bc3.ini", Context.MODE_PRIVATE).edit()
				.putBoolean("FIRST", false).putString("phone", phone).commit();
	}

	/** First run: the guide's pages are swiped to the last one, whose button leads on to log in. */
	private static LoginActivity passTheGuide() {
		HelpActivity help = follow(startApp(), HelpActivity.class);
		ViewPager pager = help.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		click(help, R.id.btn_enter);
		LoginActivity login = follow(help, LoginActivity.class);
		assertTrue(help.isFinishing());
		return login;
	}

	/** Job 1: the guide on the first run leads to log in, registers the device; a later start skips the guide. */
	@Test
	public void firstRunShowsTheGuideOnce() {
		LoginActivity login = passTheGuide();
		// device_reg answered: the first-run flag is cleared
		idleUntil(() -> login.getSharedPreferences("bc3.ini", Context.MODE_PRIVATE).getInt("first", 1) == 0);

		SplashActivity again = startApp();
		idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

		// a tap on the splash goes on at once, and its timer opens nothing more
		SplashActivity tapped = Robolectric.buildActivity(SplashActivity.class).setup().get();
		tapped.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(LoginActivity.class.getName(), shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(tapped).getNextStartedActivity());
	}

	/**
	 * Job 2: a wrong password shows the server's message and stays; the user code and password log in, with the
	 * welcome toast; a later start logs in by itself; a session ended elsewhere sends the user back to log in once.
	 */
	@Test
	public void logInStaysLoggedInAndSessionExpiryReturnsToLogIn() throws Exception {
		JSONObject user = newUser("13800000002", "secret2", "小明");
		savePhone("13800000002");
		LoginActivity login = follow(startApp(), LoginActivity.class);
		assertEquals("13800000002", text(login, R.id.et_username));
		type(login, R.id.et_password, "wrong1");
		click(login, R.id.btn_login);
		idleUntil(() -> "账号或密码错误".equals(toast()));
		assertNull(shadowOf(login).peekNextStartedActivity());

		type(login, R.id.et_username, String.valueOf(user.getInt("code")));
		type(login, R.id.et_password, "secret2");
		click(login, R.id.btn_login);
		idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				shadowOf(login).getNextStartedActivity()).setup();
		MainActivity main = controller.get();
		assertTrue(ShadowToast.showedToast("欢迎来自的小明"));

		// logged in on another device: the counts MainActivity asks for when it comes back meet the ended session
		call("method", "login", "mobile", "13800000002", "password", MD5Helper.MD5("secret2"));
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		follow(main, LoginActivity.class);
		assertEquals("您的账号在其他设备登录, 请重新登录", toast());
		assertTrue(main.isFinishing());
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("only once", shadowOf(main).peekNextStartedActivity());

		ShadowToast.reset();
		follow(startApp(), MainActivity.class);
		assertTrue(ShadowToast.showedToast("欢迎来自的小明"));

		// a start while the server can't be reached is no log-in
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		((MyApp) RuntimeEnvironment.getApplication()).URL_PRE_RELEASE = "http://localhost:" + closed.getLocalPort() + "/";
		ShadowToast.reset();
		follow(startApp(), MainActivity.class);
		assertEquals("亲，网络不给力啊", toast());
		assertFalse(ShadowToast.showedToast("欢迎来自null的null"));
	}

	/**
	 * Job 3: register with the agreement and an SMS code (empty field and wrong code refused with the code's messages),
	 * then complete the profile: avatar (gallery, crop, upload, update), nickname, sex, school from the list.
	 */
	@Test
	public void registerAndCompleteTheProfile() throws Exception {
		LoginActivity login = passTheGuide();
		click(login, R.id.rl_register);
		RegisterActivity reg = follow(login, RegisterActivity.class);
		assertEquals("注册", text(reg, R.id.tv_title));
		click(reg, R.id.btn_ok);
		assertEquals("请同意用户协议", toast());
		click(reg, R.id.tv_ua);
		UserAgreementActivity ua = follow(reg, UserAgreementActivity.class);
		assertEquals("用户协议", text(ua, R.id.tv_title));
		String url = shadowOf((WebView) ua.findViewById(R.id.wv)).getLastLoadedUrl();
		assertTrue(new String(Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()), "UTF-8").contains("用户协议"));

		click(reg, R.id.rb_ua);
		type(reg, R.id.et_phone, "13800000003");
		click(reg, R.id.btn_ok);
		assertEquals("请输入密码", toast());
		type(reg, R.id.et_password, "abc123");
		type(reg, R.id.et_nickname, "小红");
		click(reg, R.id.btn_send);
		idleUntil(() -> "验证码已发送，请检查您的短信。".equals(toast()));
		String code = server.lastSmsCode("13800000003");
		type(reg, R.id.et_code, code.equals("111111") ? "222222" : "111111");
		click(reg, R.id.btn_ok);
		idleUntil(() -> "验证码错误".equals(toast()));
		type(reg, R.id.et_code, code);
		type(reg, R.id.et_friend_phoneorid, "123456789012");
		click(reg, R.id.btn_ok);
		idleUntil(() -> "请输入正确的好友手机号或ID".equals(toast()));
		type(reg, R.id.et_friend_phoneorid, "");
		click(reg, R.id.btn_ok);
		PersonalInfomationActivity info = follow(reg, PersonalInfomationActivity.class);
		assertTrue(ShadowToast.showedToast("注册成功"));

		assertEquals("完善个人信息", text(info, R.id.tv_title));
		click(info, R.id.btn_ok);
		assertEquals("请选择头像", toast());
		// avatar: a picture from the gallery, cropped, then upload and update
		ImageView photo = info.findViewById(R.id.iv_photo);
		Drawable before = photo.getDrawable();
		click(info, R.id.iv_photo);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_2).performClick();
		Intent gallery = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(GalleryProvider.pick(info.getCacheDir())));
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(new File(GalleryProvider.path)), crop.getData());
		GalleryProvider.writeJpeg(((Uri) crop.getParcelableExtra("output")).getPath());
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
		idleUntil(() -> photo.getDrawable() != before);

		type(info, R.id.et_nickname, "小红");
		click(info, R.id.rb_f);
		click(info, R.id.btn_ok);
		assertEquals("请输入学校名称", toast());
		click(info, R.id.btn_school);
		Intent pick = shadowOf(info).peekNextStartedActivity();
		SelectSchoolActivity2 school = follow(info, SelectSchoolActivity2.class);
		XListView list = school.findViewById(R.id.lv_school);
		idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 8);
		type(school, R.id.et_key, "浙江");
		idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
		int row = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		assertTrue(school.isFinishing());
		shadowOf(info).receiveResult(pick, shadowOf(school).getResultCode(), shadowOf(school).getResultIntent());
		assertEquals("浙江大学", text(info, R.id.btn_school));

		click(info, R.id.btn_ok);
		follow(info, MainActivity.class);
		assertTrue(ShadowToast.showedToast("欢迎来自浙江大学的小红"));
		JSONObject me = call("method", "login", "mobile", "13800000003", "password", MD5Helper.MD5("abc123")).getJSONObject("data");
		assertEquals("小红", me.getString("nickname"));
		assertEquals("浙江大学", me.getString("school"));
		assertEquals(1, me.getInt("gendar"));
		assertTrue(me.getString("ava80").startsWith("upload/"));
	}

	/** Job 4: a forgotten password is reset with an SMS code; then the new password logs in and the old one fails. */
	@Test
	public void resetAForgottenPassword() throws Exception {
		newUser("13800000004", "oldpass", "小刚");
		savePhone("13800000004");
		LoginActivity login = follow(startApp(), LoginActivity.class);
		click(login, R.id.rl_forget_password);
		FindPasswordActivity find = follow(login, FindPasswordActivity.class);
		assertEquals("找回密码", text(find, R.id.tv_title));
		type(find, R.id.et_phone, "13800000004");
		click(find, R.id.btn_send);
		idleUntil(() -> "验证码已发送，请检查您的短信。".equals(toast()));
		type(find, R.id.et_code, server.lastSmsCode("13800000004"));
		click(find, R.id.btn_ok);
		ResetPasswordActivity reset = follow(find, ResetPasswordActivity.class);
		assertEquals("重置密码", text(reset, R.id.tv_title));
		type(reset, R.id.et_password, "newpass");
		click(reset, R.id.btn_ok);
		login = follow(reset, LoginActivity.class);
		assertEquals("密码已重置", toast());

		type(login, R.id.et_password, "oldpass");
		click(login, R.id.btn_login);
		idleUntil(() -> "账号或密码错误".equals(toast()));
		type(login, R.id.et_password, "newpass");
		click(login, R.id.btn_login);
		follow(login, MainActivity.class);
		assertTrue(ShadowToast.showedToast("欢迎来自的小刚"));
	}
}
