/*
 * A single static lookup; each call opens the private "bc3.ini" preferences and reads the "token"
 * key.
 */
package com.alex.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads values kept in the app's preferences file "bc3.ini".
 */
public class SharePreferenceHelper {
	/**
	 * The saved auth token, or "" when none was saved.
	 */
	public static String getToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences("bc3.ini", Context.MODE_PRIVATE);
		return sp.getString("token", "");
	}
}
