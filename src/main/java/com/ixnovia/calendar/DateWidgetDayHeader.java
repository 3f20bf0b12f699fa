package com.ixnovia.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.urmet.bv.bvcloudpro.R;

import java.util.Calendar;

/**
 * One weekday name over a column of the month grid, in the device's language. Saturday and Sunday
 * take the holiday colour, as their day cells do.
 */
public class DateWidgetDayHeader extends View {

	private final Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int iWeekDay = -1;

	public DateWidgetDayHeader(Context context, int iWidth, int iHeight) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
		pt.setTextAlign(Paint.Align.CENTER);
	}

	/** iWeekDay is a Calendar.DAY_OF_WEEK value, SUNDAY (1) to SATURDAY (7). */
	public void setData(int iWeekDay) {
		this.iWeekDay = iWeekDay;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (iWeekDay == -1) {
			return;
		}
		boolean weekend = iWeekDay == Calendar.SATURDAY || iWeekDay == Calendar.SUNDAY;
		pt.setColor(getResources().getColor(weekend ? R.color.calendar_text_holiday : R.color.calendar_text));
		pt.setTextSize(getHeight() * 0.3f);
		float y = getHeight() / 2f - (pt.ascent() + pt.descent()) / 2f;
		canvas.drawText(DateUtils.getDayOfWeekString(iWeekDay, DateUtils.LENGTH_SHORT), getWidth() / 2f, y, pt);
	}
}
