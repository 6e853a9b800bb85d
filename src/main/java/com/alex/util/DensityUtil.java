/*
 * getDensity only reads the display metrics. dip2px uses the value passed to setDensity, which
 * stays 1.0 until it is set, so before that dp equals px.
 */
package com.alex.util;

import android.content.Context;

/**
 * Keeps the screen density once it is known and turns dp into pixels.
 */
public class DensityUtil {
	private static float density = 1.0f;

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static void setDensity(float value) {
		density = value;
	}

	public static int dip2px(int dp) {
		// Adds 0.5 and truncates: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * density + 0.5f);
	}
}
