package com.ixnovia.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.urmet.bv.bvcloudpro.R;

import java.util.Calendar;

/**
 * One day of the month grid: its number, a dot when the day has records, a tinted background for
 * today and a filled one when selected. Days of the neighbouring months are greyed, holidays red.
 * A tap reports the cell to its OnItemClick.
 */
public class DateWidgetDayCell extends View {

	public interface OnItemClick {
		void OnClick(DateWidgetDayCell item);
	}

	/** The day shown; iDateMonth is 0-based as in Calendar. */
	public int iDateYear = 0;
	public int iDateMonth = 0;
	public int iDateDay = 0;

	private boolean bToday = false;
	private boolean bHoliday = false;
	private boolean bRecord = false;
	private boolean bIsActiveMonth = false;
	private OnItemClick itemClick = null;
	private final Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DateWidgetDayCell(Context context, int iWidth, int iHeight) {
		super(context);
		setClickable(true);
		setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
		pt.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * iMonth and iActiveMonth are 0-based; a day whose month is not iActiveMonth belongs to a
	 * neighbouring month and is greyed.
	 */
	public void setData(int iYear, int iMonth, int iDay, boolean bToday, boolean bHoliday, int iActiveMonth) {
		iDateYear = iYear;
		iDateMonth = iMonth;
		iDateDay = iDay;
		this.bToday = bToday;
		this.bHoliday = bHoliday;
		bIsActiveMonth = iMonth == iActiveMonth;
		invalidate();
	}

	public void setRecordDay(boolean bRecord) {
		this.bRecord = bRecord;
		invalidate();
	}

	public boolean getRecord() {
		return bRecord;
	}

	/** The day at midnight. */
	public Calendar getDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(iDateYear, iDateMonth, iDateDay);
		return calendar;
	}

	public void setItemClick(OnItemClick itemClick) {
		this.itemClick = itemClick;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		if (itemClick != null) {
			itemClick.OnClick(this);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth();
		float h = getHeight();
		float radius = Math.min(w, h) * 0.42f;

		if (isSelected() || bToday) {
			pt.setColor(getResources().getColor(isSelected() ? R.color.calendar_selected : R.color.calendar_today));
			canvas.drawCircle(w / 2f, h / 2f, radius, pt);
		}

		int textColor;
		if (isSelected()) {
			textColor = R.color.calendar_text_selected;
		} else if (!bIsActiveMonth) {
			textColor = R.color.calendar_text_other_month;
		} else if (bHoliday) {
			textColor = R.color.calendar_text_holiday;
		} else {
			textColor = R.color.calendar_text;
		}
		pt.setColor(getResources().getColor(textColor));
		pt.setTextSize(h * 0.32f);
		float y = h / 2f - (pt.ascent() + pt.descent()) / 2f;
		canvas.drawText(Integer.toString(iDateDay), w / 2f, y, pt);

		if (bRecord) {
			pt.setColor(getResources().getColor(isSelected() ? R.color.calendar_text_selected : R.color.calendar_record));
			canvas.drawCircle(w / 2f, h / 2f + radius * 0.7f, Math.max(2f, h * 0.05f), pt);
		}
	}
}
