/*
 * Sets up Robolectric tests that drive the real app against a local Bc3Server. Each test class
 * starts the server on port 0 and publishes its base URL in the bc3.server system property before
 * any test, then stops it afterwards. Tests first place data on the server directly over HTTP with
 * call and newUser. They then launch the app from SplashActivity and move from screen to screen
 * with follow. Everything waits on the paused main looper through idleUntil, which runs whatever
 * background threads have posted until a condition holds.
 */
package com.alex.bc3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alex.api.MD5Helper;
import com.alex.server.Bc3Server;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app from its launcher against the replacement server, which each test class starts on a free
 * loopback port and hands to the app through its setting (the system property bc3.server).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	protected static Bc3Server server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new Bc3Server(0);
		server.start();
		// Set before any test starts the app, so every screen of the class reaches this server.
		System.setProperty("bc3.server", server.getBaseUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void forgetEarlierScreens() {
		// The list is static and would otherwise still hold activities from the previous test in
		// the same JVM.
		BaseActivity.activityList.clear();
	}

	/** The main looper is paused: run what other threads post to it until the condition holds. */
	protected static void idleUntil(BooleanSupplier done) {
		// A 15000 ms deadline turns a condition that never holds into a "timed out" failure
		// instead of a hung build.
		long end = System.currentTimeMillis() + 15000;
		// The condition is checked before any idling, so one that already holds returns without
		// running the looper at all.
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				// The sleep gives worker threads time to finish and post; the idle below then runs
				// those posted tasks on the main thread.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Posts one operation to the server as the app does; for setting up what a test needs. */
	protected static JSONObject call(String... namesAndValues) throws Exception {
		StringBuilder body = new StringBuilder();
		// Arguments alternate name and value; an odd count throws ArrayIndexOutOfBoundsException.
		// Only values are URL-encoded. Example: ("method","login","mobile","1 2") gives
		// "method=login&mobile=1+2".
		for (int i = 0; i < namesAndValues.length; i += 2) {
			if (body.length() > 0) body.append('&');
			body.append(namesAndValues[i]).append('=').append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
		}
		// The base URL is joined directly with the path, so it must end with a slash; every
		// operation goes to this one endpoint.
		HttpURLConnection conn = (HttpURLConnection) new URL(server.getBaseUrl() + "client/routes.do").openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// HttpURLConnection throws here on an error status, so a failing server reply surfaces as
		// an IOException rather than as JSON.
		InputStream in = conn.getInputStream();
		String reply = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return new JSONObject(reply);
	}

	/** Registers a user through the server's SMS code and reg; returns the login data (sessionId, id, code). */
	protected static JSONObject newUser(String phone, String password, String nickname) throws Exception {
		// Asking for a code first lets the server record one for this phone, which lastSmsCode
		// reads for reg.
		call("method", "sms_auth_get", "mobile", phone, "type", "0", "channel", "0");
		// The password is sent as MD5Helper's hash, so any later log-in through call must hash the
		// same plain password.
		JSONObject reply = call("method", "reg", "mobile", phone, "nickname", nickname, "password", MD5Helper.MD5(password),
				"smsCode", server.lastSmsCode(phone), "deviceType", "3", "imei", "a");
		// A code of 0 is success; the whole reply becomes the failure message otherwise.
		assertEquals(reply.toString(), 0, reply.getInt("code"));
		return reply.getJSONObject("data");
	}

	/** Starts the launcher screen and lets its splash time pass. */
	protected static SplashActivity startApp() {
		// Drains started-activity intents that are still queued, so follow sees only screens
		// started from now on.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// screens an earlier start asked for are not this start's
		}
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advances the paused looper's clock by 1600 ms, so tasks the splash posted with a delay
		// run now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		return splash;
	}

	/** Starts the app with a phone and password saved, as after an earlier log-in, and returns the main screen. */
	protected static MainActivity startLoggedIn(String phone, String password) {
		// commit is synchronous, so the saved phone and plain password are on disk before the
		// splash starts and reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("bc3.ini", Context.MODE_PRIVATE).edit()
				.putBoolean("FIRST", false).putString("phone", phone).putString("pswd", password).commit();
		return follow(startApp(), MainActivity.class);
	}

	/** Waits for the screen that from starts next, checks its class and brings it up. */
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume with the intent the earlier screen sent, so its
		// extras reach the new screen.
		T next = Robolectric.buildActivity(expected, intent).setup().get();
		// Runs work the new screen posted during setup before the test looks at it.
		shadowOf(Looper.getMainLooper()).idle();
		return next;
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		// Unlike type, a click also runs what it posted to the looper, so its effects are visible
		// when this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The session of the app's logged-in user (a log-in through call(...) would end it). */
	protected static String session() {
		// Throws NullPointerException if the app has not logged in yet and loginResult is still
		// null.
		return ((MyApp) RuntimeEnvironment.getApplication()).loginResult.sessionId;
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The row view a list shows at a position (headers included), laid out as on a screen. */
	protected static View row(android.widget.ListView list, int position) {
		for (int i = 0; i < 2; i++) {// a second pass binds rows whose data changed during the first
			// An exact 480x8000 size makes the list lay out many rows at once, not just a phone
			// screen's worth.
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 8000);
		}
		// Returns null when the position is not among the laid-out children.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
