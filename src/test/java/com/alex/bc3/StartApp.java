/*
 * Runs the app from the splash for a person to look at rather than to check anything. Class setup
 * starts Bc3Server and puts its base URL into bc3.server before any activity is built. start()
 * builds SplashActivity, advances the main looper past the splash delay, polls until the splash
 * starts another activity or 15 seconds pass, and builds that activity from the recorded intent.
 * It prints both screens' visible texts and saves a PNG of the last one.
 */
package com.alex.bc3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alex.server.Bc3Server;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): starts the replacement server on 127.0.0.1 (port: system property bc3.port, default 8080),
 * points the app at it (bc3.server), launches SplashActivity, lets the splash time pass, brings up the screen the
 * app reaches, prints its visible texts and saves a screenshot to target/screenshots/start.png.
 * Its name keeps it out of the default test run: mvn -B -ntp -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private static Bc3Server server;

	@BeforeClass
	public static void startServer() throws Exception {
		// A bc3.port value that is not a number makes parseInt throw, and the class setup fails.
		server = new Bc3Server(Integer.parseInt(System.getProperty("bc3.port", "8080")));
		server.start();
		System.setProperty("bc3.server", server.getBaseUrl());
		System.out.println("Replacement server: " + server.getBaseUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		print(splash);
		// Advances the main looper's clock by 1600 ms so delayed tasks such as the splash timer
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		Activity screen = splash;
		long end = System.currentTimeMillis() + 15000;
		// The next screen may wait on background work, so the loop sleeps real time in 10 ms steps
		// and drains the looper until an activity is started or 15000 ms have passed.
		while (shadowOf(splash).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// getNextStartedActivity consumes the recorded intent; null means nothing was started in
		// time, and the splash itself is printed and captured.
		Intent next = shadowOf(splash).getNextStartedActivity();
		if (next != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			// The recorded intent is passed on so the new activity gets its extras.
			screen = Robolectric.buildActivity(c, next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
		}
		print(screen);

		View root = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; createBitmap throws if either size is
		// 0.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screenshots/start.png");
		out.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(out);
		try {
			// compress returns false when writing fails, and the stream is closed either way.
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos));
		} finally {
			fos.close();
		}
		System.out.println("Screenshot: " + out.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	/** Prints the screen's name and the texts of its views that are on screen. */
	private static void print(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		for (String t : texts) System.out.println("  " + t);
	}

	private static void collect(View v, List<String> texts) {
		// A view that is not shown or has no visible area is skipped together with all its
		// children.
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			String text = tv.getText().toString();
			// An empty field with a hint is printed as the hint in brackets, e.g. hint X gives
			// "[X]".
			if (text.length() == 0 && tv.getHint() != null) text = "[" + tv.getHint() + "]";
			if (text.length() > 0) texts.add(text);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// Depth-first, children in order, so texts print in view-tree order.
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), texts);
		}
	}
}
