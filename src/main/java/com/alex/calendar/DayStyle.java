/*
 * Turns a grid column into a weekday by counting on from the first weekday; with a Monday start,
 * column 6 gives Sunday.
 */
package com.alex.calendar;

import java.util.Calendar;

/**
 * Weekday arithmetic of the month grid.
 */
public class DayStyle {

	/** The Calendar weekday (Calendar.SUNDAY..SATURDAY) of grid column index (0..6) when weeks start on firstDayOfWeek. */
	public static int getWeekDay(int index, int firstDayOfWeek) {
		return (firstDayOfWeek - Calendar.SUNDAY + index) % 7 + Calendar.SUNDAY;
	}
}
