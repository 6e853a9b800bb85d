/*
 * Draws one weekday title. setData stores a Calendar weekday, which indexes NAMES directly, and
 * onDraw fills the background and centres that name.
 */
package com.alex.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.alex.bc3.R;

/**
 * A weekday title cell above the month grid ("日", "一" … "六"), of a fixed size.
 */
public class DateWidgetDayHeader extends View {
	/** Names by Calendar weekday: index 1 is Sunday. */
	private static final String[] NAMES = { "", "日", "一", "二", "三", "四", "五", "六" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int weekDay;

	public DateWidgetDayHeader(Context context, int width, int height, Typeface face) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(width, height));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		paint.setColor(getResources().getColor(R.color.Calendar_WeekFontColor));
		if (face != null) {
			paint.setTypeface(face);
		}
	}

	/** weekDay is a Calendar weekday (Calendar.SUNDAY..SATURDAY). */
	public void setData(int weekDay) {
		// Values outside 0..7 make the array lookup in onDraw throw; the default 0 selects the
		// unused first slot.
		this.weekDay = weekDay;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(getResources().getColor(R.color.Calendar_WeekBgColor));
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Same centring as the day cells: half the height minus the midpoint of ascent and
		// descent. A view 40 high with an ascent of -26 and a descent of 7 gives 20 + 9.5 = 29.5.
		float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
		canvas.drawText(NAMES[weekDay], getWidth() / 2f, baseline, paint);
	}
}
