/*
 * Supplies a WheelView's item count and the display text of each item.
 */
package com.amo.demo.wheelview;

/**
 * The items of a WheelView.
 */
public interface WheelAdapter {
	int getItemsCount();

	/** The text of item index (0..getItemsCount()-1). */
	String getItem(int index);
}
