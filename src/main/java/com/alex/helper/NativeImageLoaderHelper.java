/*
 * Serves local files as thumbnails through one shared instance. loadNativeImage answers at once
 * from an LruCache measured in kilobytes; otherwise it queues a decode on a single worker thread,
 * which caches a successful bitmap and posts the result to the main thread. Because the pool has
 * one thread, loads run one after another in the order they were asked for. The cache is keyed by
 * path alone, so a later request for the same file at another size gets whatever was decoded
 * first.
 */
package com.alex.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads local image files for the picture pickers. A bitmap is decoded on a worker thread,
 * downsampled to about the requested size, kept in a memory cache by path, and handed to the
 * callback on the main thread.
 */
public class NativeImageLoaderHelper {
	/**
	 * Created when the class loads, so getInstance never returns null and every caller shares one
	 * cache and one worker.
	 */
	private static NativeImageLoaderHelper mInstance = new NativeImageLoaderHelper();
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * One thread, so only one decode is in progress at any time.
	 */
	private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(1);
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private NativeImageLoaderHelper() {
		// An eighth of the heap, counted in kilobytes.
		final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		// LruCache compares the summed sizeOf values with cacheSize, so both must use the same
		// unit. With a 256 MB heap, cacheSize is 262144 / 8 = 32768 KB.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// In kilobytes: a 1080x1920 ARGB_8888 bitmap has 4320 row bytes, so 4320 * 1920 /
				// 1024 = 8100.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	public static NativeImageLoaderHelper getInstance() {
		return mInstance;
	}

	/**
	 * Returns the cached bitmap of path, or null after starting a load whose result goes to
	 * callBack (with a null bitmap when the file cannot be decoded). A size of 0 keeps the full
	 * resolution.
	 */
	public Bitmap loadNativeImage(final String path, final Point mPoint, final NativeImageCallBack mCallBack) {
		// On a hit the bitmap is returned synchronously and the callback is not called.
		Bitmap bitmap = mMemoryCache.get(path);
		if (bitmap != null) {
			return bitmap;
		}
		// mPoint must not be null; its values are copied here so the worker does not read the
		// Point later.
		final int width = mPoint.x;
		final int height = mPoint.y;
		mImageThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap mBitmap = decodeThumbBitmapForFile(path, width, height);
				// A failed decode is not cached, so a later request for the path tries again.
				if (mBitmap != null) {
					mMemoryCache.put(path, mBitmap);
				}
				// The callback always runs on the main looper, even when the bitmap is null.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mCallBack.onImageLoader(mBitmap, path);
					}
				});
			}
		});
		return null;
	}

	/**
	 * Decodes the file with the largest power-of-two sample size that keeps it at least
	 * viewWidth x viewHeight.
	 */
	private Bitmap decodeThumbBitmapForFile(String path, int viewWidth, int viewHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass only fills outWidth and outHeight; no pixels are allocated.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = computeScale(options, viewWidth, viewHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private int computeScale(BitmapFactory.Options options, int viewWidth, int viewHeight) {
		int inSampleSize = 1;
		// A zero or negative target keeps the full resolution.
		if (viewWidth <= 0 || viewHeight <= 0) {
			return inSampleSize;
		}
		// A 4000x3000 image for 500x500: 2 gives 2000x1500 and 4 gives 1000x750, both large
		// enough; 8 would give 500x375, whose height is under 500, so the result is 4.
		while (options.outWidth / (inSampleSize * 2) >= viewWidth
				&& options.outHeight / (inSampleSize * 2) >= viewHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * Receives a loaded image on the main thread, with the path it was asked for.
	 */
	public interface NativeImageCallBack {
		public void onImageLoader(Bitmap bitmap, String path);
	}
}
