/*
 * Keeps the latest push text in one static field shared by the whole process, overwriting it on
 * every call and logging it.
 */
package com.alex.bc3;

import android.content.Context;
import android.util.Log;

/**
 * Keeps the text of the last push message received.
 */
public class PushMessage {
	private static String logText = "";

	/**
	 * Stores content as the last push text and logs it.
	 */
	public static void setLogText(Context context, String content) {
		logText = content;
		Log.d("PushMessage", "push: " + logText);
	}
}
