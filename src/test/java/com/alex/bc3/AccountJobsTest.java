package com.alex.bc3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alex.api.MD5Helper;
import com.alex.widget.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The account jobs of screens.md §3 (1–5): first run, log in, register, reset a password. */
public class AccountJobsTest extends AppTestSupport {

	private static void savePrefs(boolean first, String phone) {
		RuntimeEnvironment.getApplication().getSharedPreferences("bc3.ini", Context.MODE_PRIVATE).edit()
				.putBoolean("FIRST", first).putString("phone", phone).commit();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Job 1: the guide on the first run leads to log in, registers the device; a later start skips the guide. */
	@Test
	public void firstRunShowsTheGuideOnce() {
		HelpActivity help = follow(startApp(), HelpActivity.class);
		ViewPager pager = help.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		click(help, R.id.btn_enter);
		LoginActivity login = follow(help, LoginActivity.class);
		assertTrue(help.isFinishing());
		// device_reg answered: the first-run flag is cleared
		idleUntil(() -> login.getSharedPreferences("bc3.ini", Context.MODE_PRIVATE).getInt("first", 1) == 0);

		SplashActivity again = startApp();
		idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Job 2: a wrong password shows the server's message and stays; the user code and password log in, with the
	 * welcome toast; a later start logs in by itself; a session ended elsewhere sends the user back to log in once.
	 */
	@Test
	public void logInStaysLoggedInAndSessionExpiryReturnsToLogIn() throws Exception {
		JSONObject user = newUser("13800000002", "secret2", "小明");
		savePrefs(false, "13800000002");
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
	}
}
