/*
 * Supplies a fixed twelve-item wheel of zero-padded minutes, so index 1 reads "05" and index 11
 * reads "55".
 */
package com.amo.demo.wheelview;

/**
 * Wheel items for the minutes in 5-minute steps, "00" to "55": item i is minute i * 5.
 */
public class MinuteWheelAdapter implements WheelAdapter {

	@Override
	public int getItemsCount() {
		return 12;
	}

	@Override
	public String getItem(int index) {
		return String.format("%02d", index * 5);
	}
}
