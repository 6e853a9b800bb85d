/*
 * Builds one preview page per path in pathList, each a freshly inflated item whose image is asked
 * of NativeImageLoaderHelper at the screen's pixel size. Pages are added to and removed from the
 * pager's container directly, and the page view itself is the key object that isViewFromObject
 * compares.
 */
package com.alex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alex.bc3.R;
import com.alex.helper.NativeImageLoaderHelper;

import java.util.ArrayList;

/**
 * Full-screen preview pages of the chosen local images, one file path a page. Images are loaded
 * through NativeImageLoaderHelper at about the screen size.
 */
public class ImageUploadPreViewAdapter extends PagerAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> pathList;
	private Point mPoint;

	public ImageUploadPreViewAdapter(Context context, ArrayList<String> pathList) {
		this.inflater = LayoutInflater.from(context);
		this.pathList = pathList;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The display's width and height in pixels at construction, used as the decode bound for
		// every page; a later rotation does not change it.
		this.mPoint = new Point(dm.widthPixels, dm.heightPixels);
	}

	@Override
	public int getCount() {
		return pathList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = inflater.inflate(R.layout.image_upload_preview_viewpager_item, container, false);
		final ImageView imageview = (ImageView) view.findViewById(R.id.imageview);
		String path = pathList.get(position);
		// The bitmap may come back straight from this call or later through the callback, so both
		// paths set it; a null from either leaves the image empty.
		Bitmap bitmap = NativeImageLoaderHelper.getInstance().loadNativeImage(path, mPoint,
				new NativeImageLoaderHelper.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						if (bitmap != null) {
							imageview.setImageBitmap(bitmap);
						}
					}
				});
		if (bitmap != null) {
			imageview.setImageBitmap(bitmap);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
