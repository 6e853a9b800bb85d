/*
 * Supplies a WheelView with the consecutive whole numbers from min to max inclusive.
 */
package com.amo.demo.wheelview;

/**
 * Wheel items for the whole numbers min..max; item 0 is min.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private final int min;
	private final int max;

	public NumericWheelAdapter(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public int getItemsCount() {
		// The count is inclusive, so min 1 and max 31 give 31 items.
		return max - min + 1;
	}

	@Override
	public String getItem(int index) {
		return String.valueOf(min + index);
	}
}
