/*
 * readFile and saveFile share cacheFile, which makes the directory on each call and resolves the
 * name inside it. Both swallow I/O errors, giving "" or no write. The popup side holds at most one
 * PopupWindow in pop: every show dismisses the previous one first, and dismissPop and popDismiss
 * both close it and forget it.
 */
package com.alex.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alex.bc3.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * The file cache of server replies (BC3/cache on the external storage) and the one popup window
 * that screens show over themselves.
 */
public class Utils {
	private static PopupWindow pop;

	private static File cacheFile(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "BC3/cache");
		// The result is ignored; an existing directory is fine.
		dir.mkdirs();
		return new File(dir, name);
	}

	/** The saved text, or "" when nothing was saved under the name. */
	public static String readFile(String name) {
		File f = cacheFile(name);
		if (!f.exists()) return "";
		try {
			FileInputStream in = new FileInputStream(f);
			// The whole file is read into one array sized by its length.
			byte[] data = new byte[(int) f.length()];
			int n = 0;
			while (n < data.length) n += in.read(data, n, data.length - n);
			in.close();
			return new String(data, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void saveFile(String name, String content) {
		if (content == null) return;
		try {
			FileOutputStream out = new FileOutputStream(cacheFile(name));
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void popDisplay(View content, Activity activity) {
		dismissPop();
		// Fills the screen and takes focus.
		pop = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// Half-transparent black, which dims the screen behind the content.
		pop.setBackgroundDrawable(new ColorDrawable(0x80000000));
		pop.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/** Shows the popup over the screen on top. */
	public static void showPop(View content) {
		// Needs at least one activity in BaseActivity.activityList; the last entry is taken as the
		// screen on top.
		popDisplay(content, BaseActivity.activityList.get(BaseActivity.activityList.size() - 1));
	}

	public static void dismissPop() {
		if (pop != null && pop.isShowing()) pop.dismiss();
		// Cleared even when the popup was no longer showing.
		pop = null;
	}

	public static void popDismiss() {
		dismissPop();
	}
}
