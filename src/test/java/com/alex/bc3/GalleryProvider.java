/*
 * Serves the "media" content provider in tests. pick writes a blank JPEG and registers the
 * provider, query then answers any query with that file's path, and call records the path it is
 * given and answers with a second media Uri. The static fields carry state between test code and
 * the provider instance that Robolectric creates.
 */
package com.alex.bc3;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/** The system gallery's store (authority "media"), as the picker's result points into it: one picture. */
public class GalleryProvider extends ContentProvider {
	/**
	 * Set by pick and read by every query, so a query before pick returns a row holding null.
	 */
	static String path;
	/** The file a camera was last asked to write: an old app's file:// output is scanned into the store first. */
	static String scanned;

	/** Writes a picture file and makes it the gallery's answer; returns the Uri a picker hands back. */
	static Uri pick(File dir) throws Exception {
		path = new File(dir, "picked.jpg").getPath();
		writeJpeg(path);
		Robolectric.setupContentProvider(GalleryProvider.class, "media");
		return Uri.parse("content://media/external/images/media/1");
	}

	static void writeJpeg(String file) throws Exception {
		new File(file).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// A blank 200x200 bitmap compressed as JPEG at quality 90 gives a readable picture file.
		Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	@Override
	public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(columns);
		// One row with one value whatever the Uri or selection; MatrixCursor.addRow throws if the
		// caller asked for any column count other than one.
		cursor.addRow(new Object[] { path });
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// Keeps arg so a test can see which file was handed over.
		scanned = arg;
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/2"));
		return out;
	}
}
