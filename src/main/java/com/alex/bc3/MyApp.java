/*
 * onCreate sets the server prefixes and reads the saved font choice. It creates the image manager
 * and fills the static face table and calendar weeks once per process. It also registers a
 * receiver that keeps ISWLAN current. Screens read and write the public fields directly, and
 * nothing here synchronizes them. removeBroadcastReceiver stops the connectivity updates.
 */
package com.alex.bc3;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;

import com.alex.entity.DateInfo;
import com.alex.entity.LoginResult;
import com.alex.view.ImageManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: session, server addresses, location, unread counts, typeface, image cache,
 * the face table and the calendar weeks, shared by every screen.
 */
public class MyApp extends Application {
	/** Faces on one page of the face panel. */
	public static int NUM = 20;
	/** "[key]" to the face image name under assets/face, in the order of R.raw.face. */
	public static Map<String, String> faceList = new LinkedHashMap<String, String>();
	public static boolean isDaRenDian;
	/** Calendar weeks of seven days (null outside the month), from this month on. */
	public static List<DateInfo[]> list = new ArrayList<DateInfo[]>();
	public static List<Fragment> listFragment = new ArrayList<Fragment>();

	/**
	 * True until the first connectivity broadcast; from then on, true only while an active network
	 * reports itself connected.
	 */
	public boolean ISWLAN = true;
	public boolean bDebug = false;
	public String URL_PRE_DEBUG, URL_PRE_RELEASE, URL_PRE_DEBUG_IMG, URL_PRE_RELEASE_IMG;
	public int Version = 2;
	public String WX_APP_ID_SIGN = "";
	public boolean bReLogin;
	public boolean bSessionFailReLogin = true;
	public LoginResult loginResult;
	public String city, cityCode;
	public boolean cityReflush;
	public double lat, lon;
	public Typeface face;
	public int font_face;
	public String json_login, json_user_home;
	/**
	 * Unread counts shown as badges; MessageActivity hides any badge whose count is not positive.
	 */
	public int message_count, message_act_count, message_newapp_count, new_friend_count;
	public String mobile, token;
	public SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	public SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
	public ImageManager im;

	private BroadcastReceiver netReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		// The server comes from the setting bc3.server (a system property), else from R.string.server_url.
		URL_PRE_DEBUG = URL_PRE_RELEASE = System.getProperty("bc3.server", getString(R.string.server_url));
		// The image prefix is the server prefix with images/ appended directly.
		URL_PRE_DEBUG_IMG = URL_PRE_RELEASE_IMG = URL_PRE_DEBUG + "images/";
		// The saved font choice, 0 when none was ever stored.
		font_face = getSharedPreferences("bc3.ini", MODE_PRIVATE).getInt("font_face", 0);
		im = new ImageManager(this);
		loadFaces();
		if (list.isEmpty()) initCalendar();
		netReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				// getActiveNetworkInfo is null when there is no network, which counts as not
				// connected.
				ISWLAN = info != null && info.isConnected();
			}
		};
		registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public Map<String, Bitmap> getImageCache() {
		return im.getCache();
	}

	public void removeBroadcastReceiver() {
		// A second call finds netReceiver null and does nothing; unregistering the same receiver
		// twice would throw IllegalArgumentException.
		if (netReceiver != null) {
			unregisterReceiver(netReceiver);
			netReceiver = null;
		}
	}

	/** R.raw.face holds one face a line: "[key],image name". */
	private void loadFaces() {
		// The static table is filled once; a later call returns at once.
		if (!faceList.isEmpty()) return;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.face), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] kv = line.split(",");
				// Lines without exactly one comma are skipped. A repeated key takes the later
				// image name but keeps its first position, as LinkedHashMap does.
				if (kv.length == 2) faceList.put(kv[0], kv[1]);
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Three months of weeks from the first of this month; a month starts and ends its own rows. */
	private void initCalendar() {
		Calendar today = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), 1, 0, 0, 0);
		// Example: in November MONTH is 10 and lastMonth is 13. The loop then runs for December
		// (11) and January (0 + 12 for the next year) and stops at February (1 + 12 = 13), giving
		// three months.
		int lastMonth = day.get(Calendar.MONTH) + 3;
		DateInfo[] week = new DateInfo[7];
		while (day.get(Calendar.MONTH) + 12 * (day.get(Calendar.YEAR) - today.get(Calendar.YEAR)) < lastMonth) {
			// Sunday is index 0 and Saturday is 6, so the cells before a month's first day stay
			// null in its first week.
			int index = day.get(Calendar.DAY_OF_WEEK) - 1;
			DateInfo info = new DateInfo();
			info.setmCalendar((Calendar) day.clone());
			info.setDate(day.getTimeInMillis());
			info.setToday(day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR));
			info.setGuoqi(!info.isToday() && day.before(today));
			week[index] = info;
			int month = day.get(Calendar.MONTH);
			day.add(Calendar.DATE, 1);
			// A week closes on Saturday or when the next day starts a new month. So no array spans
			// two months, and a month's last week may end with nulls.
			if (index == 6 || day.get(Calendar.MONTH) != month) {
				list.add(week);
				week = new DateInfo[7];
			}
		}
	}
}
