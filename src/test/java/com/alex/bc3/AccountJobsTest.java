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

import com.alex.widget.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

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
}
