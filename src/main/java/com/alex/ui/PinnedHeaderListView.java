/*
 * The header view is never added as a child. onMeasure measures it to the list's width, onLayout
 * places it at the top, configureHeaderView moves it and has the adapter fill it, and dispatchDraw
 * paints it over the rows after they are drawn. headerVisible carries configureHeaderView's
 * decision to dispatchDraw. Only an adapter that implements PinnedHeaderAdapter turns the header
 * on.
 */
package com.alex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A sectioned ListView with a floating section title: the header view given to
 * setPinnedHeaderView is drawn over the top of the list and shows the section of the first
 * visible row; at the last row of a section the next section pushes it up. The adapter says what
 * to show through PinnedHeaderAdapter; the list's scroll listener calls configureHeaderView.
 */
public class PinnedHeaderListView extends ListView {

	/** The adapter side of the pinned header. */
	public interface PinnedHeaderAdapter {
		/** Hidden: no header at this position. */
		int PINNED_HEADER_GONE = 0;
		/** The header sits at the top. */
		int PINNED_HEADER_VISIBLE = 1;
		/** The header is pushed up by the next section's first row. */
		int PINNED_HEADER_PUSHED_UP = 2;

		/** One of PINNED_HEADER_GONE, _VISIBLE or _PUSHED_UP for the first visible position. */
		int getPinnedHeaderState(int position);

		/** Fills the header for the section of position; alpha is 0..255 while it is pushed up. */
		void configurePinnedHeader(View header, int position, int alpha);
	}

	/**
	 * Drawn by this list rather than held as a child, so the list lays it out and draws it by
	 * hand.
	 */
	private View headerView;
	private boolean headerVisible;
	private int headerWidth;
	private int headerHeight;
	private PinnedHeaderAdapter adapter;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		headerView = view;
		// The header covers the rows under it, so the list must not draw a fading edge there.
		if (headerView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Any other adapter leaves this null, which keeps the header hidden.
		this.adapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			ViewGroup.LayoutParams lp = headerView.getLayoutParams();
			// A fixed height from the header's layout params is used exactly; otherwise the header
			// takes its natural height.
			int heightSpec = lp != null && lp.height > 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			// The header always spans the list's full measured width.
			headerView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), heightSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			headerView.layout(0, 0, headerWidth, headerHeight);
			// Runs after every layout because the rows under the header may have changed.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/** Places and fills the header for the given first visible position. */
	public void configureHeaderView(int position) {
		// Anything missing hides the header.
		if (headerView == null || adapter == null || getAdapter() == null || getAdapter().getCount() == 0) {
			headerVisible = false;
			return;
		}
		switch (adapter.getPinnedHeaderState(position)) {
		case PinnedHeaderAdapter.PINNED_HEADER_GONE:
			headerVisible = false;
			break;
		case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
			adapter.configurePinnedHeader(headerView, position, 255);
			// Moved back only when it is not already at the top, so ordinary scrolling does not
			// lay it out again.
			if (headerView.getTop() != 0) {
				headerView.layout(0, 0, headerWidth, headerHeight);
			}
			headerVisible = true;
			break;
		case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			// With no child, the header is treated as fully shown.
			int bottom = firstView == null ? headerHeight : firstView.getBottom();
			int y;
			int alpha;
			if (bottom < headerHeight) {
				y = bottom - headerHeight;
				// With headerHeight 60 and the first row's bottom at 45, y = -15 and alpha = 255 *
				// 45 / 60 = 191, so the header rises and fades together.
				alpha = 255 * (headerHeight + y) / headerHeight;
			} else {
				y = 0;
				alpha = 255;
			}
			adapter.configurePinnedHeader(headerView, position, alpha);
			if (headerView.getTop() != y) {
				headerView.layout(0, y, headerWidth, headerHeight + y);
			}
			headerVisible = true;
			break;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			// Drawn after the rows, so it lies on top of them.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}
}
