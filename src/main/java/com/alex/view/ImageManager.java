/*
 * getBitmap first checks the synchronized map, then a file named by the hex hash of the URL in the
 * app's cache directory, and only then downloads over HTTP, storing the file before decoding it.
 * Decoded bitmaps stay in the map for the life of the instance. getCache exposes that same map so
 * views can check it without blocking, and clearImageFile removes only the files.
 */
package com.alex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * MyApp.im: images by their full URL, from memory, then from the file cache, then from the server.
 * getBitmap blocks, so callers use it off the UI thread.
 */
public class ImageManager {
	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>());
	private final File dir;

	public ImageManager(Context context) {
		dir = new File(context.getCacheDir(), "images");
	}

	public Map<String, Bitmap> getCache() {
		return cache;
	}

	public Bitmap getBitmap(String url) {
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) return bitmap;
		File file = new File(dir, Integer.toHexString(url.hashCode()));
		try {
			if (!file.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				// Any status but 200 returns null and caches nothing, so a later call tries again.
				if (conn.getResponseCode() != 200) return null;
				dir.mkdirs();
				InputStream in = conn.getInputStream();
				// Written under a name of this thread's own and then renamed, so that another load of
				// the same image never decodes a half-written file.
				File part = new File(dir, file.getName() + "." + Thread.currentThread().getId());
				FileOutputStream out = new FileOutputStream(part);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
				out.close();
				in.close();
				part.renameTo(file);
			}
			bitmap = BitmapFactory.decodeFile(file.getPath());
			// A failed decode is not put in the map.
			if (bitmap != null) cache.put(url, bitmap);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void clearImageFile() {
		File[] files = dir.listFiles();
		// listFiles gives null when the directory does not exist.
		if (files == null) return;
		for (File f : files) f.delete();
	}
}
