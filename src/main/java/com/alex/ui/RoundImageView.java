/*
 * onDraw clips the canvas to a circle, lets the image draw inside it, restores the canvas and then
 * strokes the rings on top, so the rings are never clipped. The geometry is worked out again from
 * the current size on every draw, and the Path and Paint are reused rather than created per frame.
 */
package com.alex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.alex.bc3.R;
import com.alex.view.RemoteImageView;

/**
 * A round remote image (avatars): the image is clipped to the largest circle that fits the view,
 * with up to two rings around it, border_outside_color at the edge and border_inside_color inside
 * it, each border_thickness wide (R.styleable.roundedimageview). A ring whose colour is not set is
 * left out.
 */
public class RoundImageView extends RemoteImageView {
	private int borderThickness;
	private int insideColor;
	private int outsideColor;
	private boolean hasInside;
	/**
	 * Decided by hasValue, so a colour given explicitly as 0 still takes up ring space, while an
	 * unset colour takes none.
	 */
	private boolean hasOutside;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clip = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		hasInside = a.hasValue(R.styleable.roundedimageview_border_inside_color);
		insideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		hasOutside = a.hasValue(R.styleable.roundedimageview_border_outside_color);
		outsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The largest centred circle; a non-square view leaves empty bands on its longer sides.
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		if (radius <= 0) {
			return;
		}
		// Each ring takes one thickness; a thickness of 0 draws no rings.
		int rings = borderThickness > 0 ? (hasOutside ? 1 : 0) + (hasInside ? 1 : 0) : 0;
		// For a 100x100 view with thickness 4 and both rings, the radius is 50 and the image
		// radius is 42.
		float imageRadius = radius - rings * borderThickness;

		canvas.save();
		clip.reset();
		// Clamped at 0, so very thick borders give an empty clip rather than a negative radius.
		clip.addCircle(cx, cy, Math.max(imageRadius, 0), Path.Direction.CW);
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();

		if (rings == 0) {
			return;
		}
		borderPaint.setStrokeWidth(borderThickness);
		// A stroke is centred on its path, so the outer ring is centred at 48 and covers 46 to 50;
		// the inner ring, centred at 44, covers 42 to 46 and meets the image edge.
		float ring = radius - borderThickness / 2f;
		if (hasOutside) {
			borderPaint.setColor(outsideColor);
			canvas.drawCircle(cx, cy, ring, borderPaint);
			ring -= borderThickness;
		}
		if (hasInside) {
			borderPaint.setColor(insideColor);
			canvas.drawCircle(cx, cy, ring, borderPaint);
		}
	}
}
