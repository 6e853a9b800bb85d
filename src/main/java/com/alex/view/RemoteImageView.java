/*
 * setImageUrl builds the full URL and shows a cached bitmap at once if the ImageManager map has
 * one. Otherwise it shows the default and starts a thread that calls getBitmap and posts the
 * result to the main looper. The worker only fetches; url and loading are changed in setImageUrl
 * and in the posted runnable, which compares its URL with url before showing anything.
 */
package com.alex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alex.bc3.MyApp;

/**
 * An ImageView that shows a server image: setImageUrl takes a path relative to the image host
 * (MyApp's debug or release image prefix), loads it off the UI thread through MyApp.im and shows
 * it when it arrives. Until then, and for an empty or "null" path, it shows its default image
 * (the one it was given in XML, else the one it showed when setImageUrl was first called).
 */
public class RemoteImageView extends ImageView {
	private Drawable defaultImage;
	private boolean defaultTaken;
	/** The full URL wanted now; a late answer for an earlier URL is dropped. */
	private String url;
	/** url is being fetched: asking for it again does not start a second fetch. */
	private boolean loading;

	public RemoteImageView(Context context) {
		super(context);
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String path) {
		// Taken only on the first call, so bitmaps this view shows later never become the default.
		if (!defaultTaken) {
			defaultTaken = true;
			defaultImage = getDrawable();
		}
		if (path == null || path.length() == 0 || "null".equals(path)) {
			url = null;
			loading = false;
			showDefault();
			return;
		}
		MyApp myApp = (MyApp) getContext().getApplicationContext();
		final String fullUrl = (myApp.bDebug ? myApp.URL_PRE_DEBUG_IMG : myApp.URL_PRE_RELEASE_IMG) + path;
		// A request for the URL already being fetched starts no second thread.
		if (loading && fullUrl.equals(url)) {
			return;
		}
		url = fullUrl;
		// Cleared before a hit, so a cached image leaves no fetch marked as running.
		loading = false;
		final ImageManager im = myApp.im;
		Bitmap cached = im.getCache().get(fullUrl);
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		showDefault();
		loading = true;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = im.getBitmap(fullUrl);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// An answer for a URL that has since been replaced is dropped; a null
						// bitmap leaves the default showing.
						if (fullUrl.equals(url)) {
							loading = false;
							if (bitmap != null) {
								setImageBitmap(bitmap);
							}
						}
					}
				});
			}
		}.start();
	}

	private void showDefault() {
		if (defaultImage != null) {
			setImageDrawable(defaultImage);
		}
	}
}
