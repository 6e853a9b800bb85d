/*
 * The indicator makes itself the pager's page-change listener, so no dots appear until
 * setViewPager has run, and setCurrentItem needs it first. The three page callbacks update
 * currentPage, pageOffset, snapPage and scrollState, then invalidate. onDraw reads the page count
 * from the pager's adapter on every frame and lays the dots along the orientation axis. onMeasure
 * sizes the view for the same row, and notifyDataSetChanged re-measures it after the count
 * changes.
 */
package com.alex.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alex.bc3.R;

/**
 * Page dots under a ViewPager (the face panel): one ring per page and a filled dot on the current
 * page, which follows the pager as it scrolls (or jumps to the selected page when snap is set).
 * It listens to the pager itself and passes every page event on to the listener given to
 * setOnPageChangeListener. Attributes: R.styleable.CirclePageIndicator (defaults: default_circle_indicator_*).
 */
public class CirclePageIndicator extends View implements PageIndicator {
	/**
	 * Fills every dot; it is skipped entirely when its alpha is 0.
	 */
	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private boolean centered;
	private boolean snap;
	/**
	 * Compared only with LinearLayout.HORIZONTAL; any other value lays the dots out vertically.
	 */
	private int orientation;

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;
	/**
	 * The page last selected; the filled dot sits here when snap is set.
	 */
	private int snapPage;
	/**
	 * How far, from 0 to 1, the pager has scrolled from currentPage toward the next page.
	 */
	private float pageOffset;
	/**
	 * The last scroll state; it decides whether a selection moves the dot at once.
	 */
	private int scrollState;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
		Resources res = getResources();
		// Each value comes from XML, else from the vpiCirclePageIndicatorStyle theme attribute,
		// else from the default_circle_indicator_* resources.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator,
				R.attr.vpiCirclePageIndicatorStyle, 0);
		centered = a.getBoolean(R.styleable.CirclePageIndicator_centered,
				res.getBoolean(R.bool.default_circle_indicator_centered));
		snap = a.getBoolean(R.styleable.CirclePageIndicator_snap, res.getBoolean(R.bool.default_circle_indicator_snap));
		orientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation,
				res.getInteger(R.integer.default_circle_indicator_orientation));
		radius = a.getDimension(R.styleable.CirclePageIndicator_radius,
				res.getDimension(R.dimen.default_circle_indicator_radius));
		pagePaint.setStyle(Paint.Style.FILL);
		pagePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor,
				res.getColor(R.color.default_circle_indicator_page_color)));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor,
				res.getColor(R.color.default_circle_indicator_stroke_color)));
		strokePaint.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth,
				res.getDimension(R.dimen.default_circle_indicator_stroke_width)));
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor,
				res.getColor(R.color.default_circle_indicator_fill_color)));
		a.recycle();
	}

	@Override
	public void setViewPager(ViewPager view) {
		// The same pager is ignored, so the current state is not reset.
		if (viewPager == view) {
			return;
		}
		viewPager = view;
		// This replaces any listener already on the pager; other code must listen through
		// setOnPageChangeListener.
		viewPager.setOnPageChangeListener(this);
		currentPage = snapPage = viewPager.getCurrentItem();
		pageOffset = 0;
		// The page count may differ, so the size is measured again.
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		currentPage = snapPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the leftmost visible page, so drawing the fill at currentPage + pageOffset
		// makes it slide between dots.
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// During a drag or settle, onPageScrolled already moves the dot, so a selection moves it
		// at once only in snap mode or when the pager is idle.
		if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
			currentPage = position;
			pageOffset = 0;
		}
		snapPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	private int getPageCount() {
		if (viewPager == null) {
			return 0;
		}
		PagerAdapter adapter = viewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		// With no pager, no adapter or no pages, nothing is drawn.
		if (count == 0) {
			return;
		}
		boolean horizontal = orientation == LinearLayout.HORIZONTAL;
		int length = horizontal ? getWidth() : getHeight();
		int startPadding = horizontal ? getPaddingLeft() : getPaddingTop();
		int endPadding = horizontal ? getPaddingRight() : getPaddingBottom();
		// Centre on the cross axis: padding plus radius plus one pixel, matching the 2-pixel
		// margin added in onMeasure.
		float across = (horizontal ? getPaddingTop() : getPaddingLeft()) + radius + 1;
		// Dot centres are three radii apart.
		float step = radius * 3;
		float first = startPadding + radius + 1;
		if (centered) {
			// The row is count diameters plus count - 1 gaps of one radius. With 3 dots of radius
			// 10 in a 200-pixel width and no padding, the row is 80 and first = 11 + 60 = 71,
			// giving centres at 71, 101 and 131.
			first += (length - startPadding - endPadding - (count * 2 * radius + (count - 1) * radius)) / 2f;
		}

		for (int i = 0; i < count; i++) {
			float along = first + i * step;
			float x = horizontal ? along : across;
			float y = horizontal ? across : along;
			if (pagePaint.getAlpha() > 0) {
				canvas.drawCircle(x, y, radius, pagePaint);
			}
			if (strokePaint.getStrokeWidth() > 0) {
				// Inset by half the stroke width, so the ring stays inside the dot's radius.
				canvas.drawCircle(x, y, radius - strokePaint.getStrokeWidth() / 2f, strokePaint);
			}
		}

		// Without snap the fill slides: currentPage 1 and offset 0.5 with step 30 put it at first
		// + 45.
		float along = first + (snap ? snapPage : currentPage + pageOffset) * step;
		canvas.drawCircle(horizontal ? along : across, horizontal ? across : along, radius, fillPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// 3 dots of radius 10 need 60 + 20 + 2 = 82 pixels along the row and 22 across.
		int longSide = (int) (count * 2 * radius + (count - 1) * radius + 2);
		int shortSide = (int) (2 * radius + 2);
		if (orientation == LinearLayout.HORIZONTAL) {
			// resolveSize keeps the wanted size within the parent's AT_MOST or EXACTLY limit.
			setMeasuredDimension(
					resolveSize(getPaddingLeft() + getPaddingRight() + longSide, widthMeasureSpec),
					resolveSize(getPaddingTop() + getPaddingBottom() + shortSide, heightMeasureSpec));
		} else {
			setMeasuredDimension(
					resolveSize(getPaddingLeft() + getPaddingRight() + shortSide, widthMeasureSpec),
					resolveSize(getPaddingTop() + getPaddingBottom() + longSide, heightMeasureSpec));
		}
	}
}
