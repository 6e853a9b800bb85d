/*
 * An ImageView that reports its final measured width and height to an optional listener after
 * every measure pass.
 */
package com.alex.imagescanview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageScanView extends ImageView {

	private OnMeasureListener onMeasureListener;
	
	public void setOnMeasureListener(OnMeasureListener l)
	{
		this.onMeasureListener = l;
	}
	
	public ImageScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageScanView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * super.onMeasure runs first, so getMeasuredWidth and getMeasuredHeight already hold this
	 * pass's size; the listener may fire more than once per layout.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (onMeasureListener != null) {
			onMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
		}
	}
	
	public interface OnMeasureListener {
        public void onMeasureSize(int width, int height);
    }
}
