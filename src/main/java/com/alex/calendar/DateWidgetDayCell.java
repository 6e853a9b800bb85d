/*
 * Draws and reports one calendar day. The grid owner creates the cell at a fixed size, calls
 * setData for each month shown and sets the selected state. onDraw derives the background, the
 * text colour and the record dot from those flags. performClick passes the cell itself to the
 * listener, so the owner can read getDate or getStrDate.
 */
package com.alex.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.alex.bc3.R;

import java.util.Calendar;

/**
 * One day of the month grid, of a fixed size: the day number (grey outside the shown month) on a
 * background for today, a weekend or holiday, or the selection, with a dot under the number when
 * the day has a record. A tap is reported to the OnItemClick.
 */
public class DateWidgetDayCell extends View {

	/** Receives taps on day cells. */
	public interface OnItemClick {
		void OnClick(DateWidgetDayCell item);
	}

	private static final int SELECTED_BG_COLOR = Color.argb(255, 141, 107, 80);

	/** The day has a record (an activity); set by setData. */
	public boolean hasRecord;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bgPaint = new Paint();
	/**
	 * Reused by every setData call and handed out as is by getDate, so a caller that changes it
	 * changes this cell.
	 */
	private final Calendar date = Calendar.getInstance();
	private OnItemClick itemClick;
	private boolean today;
	private boolean holiday;
	private boolean presentMonth;

	public DateWidgetDayCell(Context context, int width, int height, Typeface face) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(width, height));
		setFocusable(true);
		setClickable(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
		if (face != null) {
			textPaint.setTypeface(face);
		}
		dotPaint.setColor(Color.RED);
	}

	public void setItemClick(OnItemClick itemClick) {
		this.itemClick = itemClick;
	}

	/**
	 * month and currentMonth are Calendar months (0-based); the cell is drawn as part of the shown
	 * month when they are equal.
	 */
	public void setData(int year, int month, int day, boolean today, boolean holiday, int currentMonth,
			boolean hasRecord) {
		// clear resets the time fields too, so the date is at midnight and nothing from the
		// previous day remains.
		date.clear();
		date.set(year, month, day);
		this.today = today;
		this.holiday = holiday;
		this.presentMonth = month == currentMonth;
		this.hasRecord = hasRecord;
		invalidate();
	}

	/** The cell's day at midnight. */
	public Calendar getDate() {
		return date;
	}

	/** The cell's day as "yyyy-MM-dd". */
	public String getStrDate() {
		// Calendar months are 0-based, hence the +1: month 1 and day 3 print as "…-02-03".
		return String.format("%04d-%02d-%02d", date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1,
				date.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public boolean performClick() {
		// super runs any ordinary click listener first; when an item listener is set, the click
		// counts as handled whatever super returned.
		boolean handled = super.performClick();
		if (itemClick != null) {
			itemClick.OnClick(this);
			return true;
		}
		return handled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int bg;
		// Selection wins over today, today over holiday, and holiday over the plain colour.
		if (isSelected()) {
			bg = SELECTED_BG_COLOR;
		} else if (today) {
			bg = getResources().getColor(R.color.isToday_BgColor);
		} else if (holiday) {
			bg = getResources().getColor(R.color.isHoliday_BgColor);
		} else {
			bg = getResources().getColor(R.color.Calendar_DayBgColor);
		}
		// One pixel is left on the right and bottom as the grid line.
		bgPaint.setColor(bg);
		canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, bgPaint);

		if (isSelected()) {
			textPaint.setColor(Color.WHITE);
		} else {
			textPaint.setColor(getResources().getColor(
					presentMonth ? R.color.iresentMonth_FontColor : R.color.unPresentMonth_FontColor));
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Centres the text vertically: ascent is negative and descent positive, so with a height
		// of 60, an ascent of -30 and a descent of 8 the baseline is 30 + 11 = 41.
		float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
		canvas.drawText(String.valueOf(date.get(Calendar.DAY_OF_MONTH)), getWidth() / 2f, baseline, textPaint);

		if (hasRecord) {
			// The radius grows with the cell but never drops below 2 pixels; a 60-pixel cell gives
			// 3.
			float r = Math.max(2, getHeight() / 20f);
			// The dot sits one radius below the text's descent, so it clears the digits.
			canvas.drawCircle(getWidth() / 2f, baseline + fm.descent + r, r, dotPaint);
		}
	}
}
