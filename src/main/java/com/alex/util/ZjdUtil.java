/*
 * All methods are static and independent. The time helpers use the device's default time zone
 * through SimpleDateFormat and Calendar. The face converter looks up each bracketed token in
 * MyApp.faceList and replaces it with a scaled bitmap from the assets.
 */
package com.alex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.alex.bc3.MyApp;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Time arithmetic for the lists and the face keys of a chat text turned into images.
 */
public class ZjdUtil {

	/** The gap from then to now: n天前, n小时前, n分钟前 or 刚刚. */
	public static String getDayAndTimeCha(long now, long then) {
		// Integer division floors: 90 seconds is 1 minute, 59 seconds is 0, and 1500 minutes is 1
		// day. A then after now gives a negative value and falls through to the last case.
		long minutes = (now - then) / 60000;
		if (minutes >= 24 * 60) return minutes / (24 * 60) + "天前";
		if (minutes >= 60) return minutes / 60 + "小时前";
		if (minutes >= 1) return minutes + "分钟前";
		return "刚刚";
	}

	/** A server time in milliseconds, with seconds or without; 0 when it can't be read. */
	public static long getDataStamp(String time, boolean withSeconds) {
		try {
			// A 'T' between date and time is turned into a space; DateFormat.parse stops after the
			// pattern, so trailing text is ignored. A null time throws and yields 0.
			return new SimpleDateFormat(withSeconds ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm")
					.parse(time.replace('T', ' ')).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getDate(long millis) {
		// A new formatter is made on each call, so no formatter is shared between calls.
		return new SimpleDateFormat("yyyy-MM-dd").format(millis);
	}

	public static boolean isEqualsDay(long a, long b) {
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(a);
		Calendar cb = Calendar.getInstance();
		cb.setTimeInMillis(b);
		// Compares calendar days in the default zone, so 23:59 and 00:01 are different days.
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
	}

	public static Bitmap getInToBitMap(InputStream in) {
		return BitmapFactory.decodeStream(in);
	}

	/** Each "[key]" of MyApp.faceList in the text shows as its face image from assets/face. */
	public static CharSequence convertNormalStringToSpannableString(Context context, String text, boolean small) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		// Matches one bracketed run that contains no bracket itself, such as "[ab]" in "x[ab]y".
		Matcher m = Pattern.compile("\\[[^\\[\\]]+\\]").matcher(spannable);
		while (m.find()) {
			String name = MyApp.faceList.get(m.group());
			// Tokens that are not in faceList stay as plain text.
			if (name == null) continue;
			try {
				InputStream in = context.getAssets().open("face/" + name + "@2x.png");
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap == null) continue;
				// Sizes are in pixels and do not change with screen density.
				int size = small ? 40 : 60;
				spannable.setSpan(new ImageSpan(context, Bitmap.createScaledBitmap(bitmap, size, size, true)),
						m.start(), m.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return spannable;
	}
}
