/*
 * Renders the items of a WheelAdapter as a vertical wheel that the user drags to pick one. The
 * adapter and currentItem are the shared state. onMeasure sizes the view to the widest item plus
 * the label, and onDraw paints the rows around currentItem, shifted by scrollOffset. onTouchEvent
 * adds drag distance to scrollOffset and turns each half item crossed into a step. A step goes
 * through setCurrentItem, which wraps or rejects the index and then notifies every changing
 * listener. On release the offset snaps back to zero.
 */
package com.amo.demo.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: five items of its adapter are shown, the current one in the middle band
 * with the label after it. Dragging it up or down moves the current item one step per item height
 * (around the ends when cyclic); every change of the current item is told to the changing
 * listeners.
 */
public class WheelView extends View {
	/**
	 * This fixes the measured height at five item heights and sets the drawn rows to 5 / 2 + 1 = 3
	 * on each side of the current item.
	 */
	private static final int VISIBLE_ITEMS = 5;

	/** Item text size in sp; callers set it per wheel before it is shown. */
	public int TEXT_SIZE = 20;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	/**
	 * Listeners are called in the order they were added, synchronously, from setCurrentItem,
	 * whether the change comes from a caller or from dragging.
	 */
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	/** How far the items are dragged from their places, less than half an item either way. */
	private float scrollOffset;
	/**
	 * This holds the Y of the previous touch event, so each MOVE adds only the distance since the
	 * last event.
	 */
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(Color.GRAY);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setColor(Color.BLACK);
		bandPaint.setColor(0x22000000);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A shorter list (e.g. fewer days in the month) keeps the current item in range.
		int count = getItemsCount();
		if (currentItem >= count) {
			// For example, a current item of 30 with a new count of 28 becomes 27, and an empty
			// adapter gives 0. Listeners are not told of this change.
			currentItem = Math.max(0, count - 1);
		}
		// The offset is cleared so that a half-finished drag does not carry over to the new items;
		// requestLayout is needed because the widest item may differ.
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** Text drawn after the current item, e.g. "年". */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Makes index the current item (taken round the ends when cyclic; ignored out of range otherwise). */
	public void setCurrentItem(int index) {
		// With no adapter or no items, this returns without changing anything or invalidating.
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			// Java's % keeps the sign of the dividend, so count is added before the second %. With
			// 12 items, -1 becomes 11 and 13 becomes 1.
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		// Listeners hear only of a real change, but the view is redrawn either way.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		// A null adapter reads as empty, and the zero-count checks in setCurrentItem, onDraw and
		// onTouchEvent rely on this.
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void updateTextSize() {
		// TEXT_SIZE is converted from sp to pixels on every measure and draw, so a value set
		// before showing takes effect; 20 sp at a scaled density of 2.0 gives 40 px.
		float size = TEXT_SIZE * getResources().getDisplayMetrics().scaledDensity;
		itemPaint.setTextSize(size);
		valuePaint.setTextSize(size);
	}

	private int getItemHeight() {
		// Each row is twice the text size, so 40 px text gives 80 px rows and a 400 px tall view
		// before padding.
		return (int) (itemPaint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		updateTextSize();
		float textWidth = 0;
		// Every item's text is measured, so the width fits the widest value the adapter can
		// return.
		for (int i = 0; i < getItemsCount(); i++) {
			textWidth = Math.max(textWidth, valuePaint.measureText(adapter.getItem(i)));
		}
		if (label != null) {
			// The label's width is added twice. With the widest item at 60 px, a 20 px label and
			// 40 px text, the width is 60 + 40 + 40 = 140 px plus padding.
			textWidth += valuePaint.measureText(label) * 2;
		}
		int width = (int) textWidth + (int) valuePaint.getTextSize() + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		// resolveSize lets an exact or at-most size from the parent override the wanted size.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		updateTextSize();
		int count = getItemsCount();
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		// The middle band is drawn before the empty check, so a wheel with no items still shows
		// it.
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, bandPaint);
		if (count == 0) {
			return;
		}
		Paint.FontMetrics fm = valuePaint.getFontMetrics();
		// Ascent is negative, so this moves the baseline down to centre the text on y; an ascent
		// of -30 and a descent of 8 give a shift of 11.
		float textShift = -(fm.ascent + fm.descent) / 2f;
		float labelWidth = label == null ? 0 : valuePaint.measureText(label);
		// The value and its label are centred together.
		float textX = centerX - labelWidth / 2f;

		// Rows -3 to 3 are drawn, one more on each side than fits, so the row sliding in during a
		// drag is already painted.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				// Rows are wrapped like setCurrentItem; on a wheel that is not cyclic, rows past
				// either end are left blank.
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			// For example, a centre of 200, rows of 80 and an offset of 30 put row -1 at 150 plus
			// the text shift.
			float y = centerY + i * itemHeight + scrollOffset + textShift;
			canvas.drawText(adapter.getItem(index), textX, y, i == 0 ? valuePaint : itemPaint);
		}
		if (label != null) {
			// The label starts 4 px right of the current value's right edge. Alignment is switched
			// to LEFT only for the label and then restored, because valuePaint also draws and
			// measures the centred values.
			float valueWidth = valuePaint.measureText(adapter.getItem(currentItem));
			valuePaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, textX + valueWidth / 2f + 4, centerY + textShift, valuePaint);
			valuePaint.setTextAlign(Paint.Align.CENTER);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0) {
			return false;
		}
		float itemHeight = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				// This stops a scrolling parent from taking over the vertical drag after it has
				// begun.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down brings the item above into the middle, dragging up the one below.
			while (scrollOffset > itemHeight / 2) {
				// At an end of a wheel that is not cyclic, the offset is pinned at half an item,
				// so dragging further shows no more movement.
				if (!step(-1)) {
					scrollOffset = itemHeight / 2;
					break;
				}
				// The loop allows several steps per event: with 80 px rows, an offset of 200 steps
				// twice and leaves 40, which is no longer past half an item.
				scrollOffset -= itemHeight;
			}
			while (scrollOffset < -itemHeight / 2) {
				if (!step(1)) {
					scrollOffset = -itemHeight / 2;
					break;
				}
				scrollOffset += itemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release only snaps the offset back to zero; the current item stays wherever the drag
			// left it.
			scrollOffset = 0;
			invalidate();
			break;
		}
		// Returning true keeps the MOVE and UP events coming; an empty wheel returns false
		// earlier, so it never takes a gesture.
		return true;
	}

	/** Moves the current item by delta; false at an end of a wheel that is not cyclic. */
	private boolean step(int delta) {
		int index = currentItem + delta;
		// The range check is repeated here so that the drag can pin the offset; on a cyclic wheel
		// setCurrentItem wraps the index instead.
		if (!cyclic && (index < 0 || index >= getItemsCount())) {
			return false;
		}
		setCurrentItem(index);
		return true;
	}
}
