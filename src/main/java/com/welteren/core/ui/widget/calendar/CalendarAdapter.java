package com.welteren.core.ui.widget.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteren.core.ui.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.Set;

/**
 * The six weeks, Sunday first, around the month that lies jumpMonth months (and jumpYear years) from
 * the given current month. The month's own days sit from getStartPositon() - 7 to
 * getEndPosition() - 7; cells before and after show the neighbouring months, greyed. checkDate
 * ("yyyy-MM-dd") is highlighted, and dates in markedDates (same form) take the mark colour.
 */
public class CalendarAdapter extends BaseAdapter {

	private static final int CELLS = 42;

	private final Context context;
	private final Resources res;
	private final SpecialCalendar sc = new SpecialCalendar();
	private final String checkDate;
	private final Set<String> markedDates;
	/** Each cell as "d.yyyy-MM-dd": its day number, then its full date. */
	private final String[] dayNumber = new String[CELLS];
	private final int showYear;
	private final int showMonth;
	/** Sunday 0 to Saturday 6: the column of the shown month's 1st. */
	private final int dayOfWeek;
	private final int daysOfMonth;
	private final String today;

	public CalendarAdapter(Context context, Resources res, int jumpMonth, int jumpYear, int year_c, int month_c,
			int day_c, String checkDate, Set<String> markedDates) {
		this.context = context;
		this.res = res;
		this.checkDate = checkDate;
		this.markedDates = markedDates;
		today = String.format(Locale.US, "%04d-%02d-%02d", year_c, month_c, day_c);

		Calendar shown = Calendar.getInstance();
		shown.clear();
		shown.set(year_c + jumpYear, month_c - 1 + jumpMonth, 1);
		showYear = shown.get(Calendar.YEAR);
		showMonth = shown.get(Calendar.MONTH) + 1;
		dayOfWeek = sc.getWeekdayOfMonth(showYear, showMonth);
		daysOfMonth = sc.getDaysOfMonth(sc.isLeapYear(showYear), showMonth);

		Calendar cell = (Calendar) shown.clone();
		cell.add(Calendar.DAY_OF_MONTH, -dayOfWeek);
		for (int i = 0; i < CELLS; i++) {
			dayNumber[i] = cell.get(Calendar.DAY_OF_MONTH) + "." + String.format(Locale.US, "%04d-%02d-%02d",
					cell.get(Calendar.YEAR), cell.get(Calendar.MONTH) + 1, cell.get(Calendar.DAY_OF_MONTH));
			cell.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	@Override
	public int getCount() {
		return CELLS;
	}

	@Override
	public Object getItem(int position) {
		return dayNumber[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_welteren_calendar_item, parent, false);
		}
		TextView tvText = (TextView) convertView.findViewById(R.id.tvtext);
		String[] parts = dayNumber[position].split("\\.");
		String date = parts[1];
		tvText.setText(parts[0]);

		int color;
		if (position < dayOfWeek || position >= dayOfWeek + daysOfMonth) {
			color = R.color.calendar_text_other_month;
		} else if (markedDates != null && markedDates.contains(date)) {
			color = R.color.calendar_record;
		} else if (date.equals(today)) {
			color = R.color.calendar_selected;
		} else {
			color = R.color.calendar_text;
		}
		tvText.setTextColor(res.getColor(color));
		if (date.equals(checkDate)) {
			tvText.setBackgroundResource(R.drawable.click_day_bgc);
		} else {
			tvText.setBackground(null);
		}
		return convertView;
	}

	/** The position of the shown month's 1st, plus 7. */
	public int getStartPositon() {
		return dayOfWeek + 7;
	}

	/** The position of the shown month's last day, plus 7. */
	public int getEndPosition() {
		return dayOfWeek + daysOfMonth + 7 - 1;
	}

	public String getDateByClickItem(int position) {
		return dayNumber[position];
	}

	public String getShowYear() {
		return String.valueOf(showYear);
	}

	/** 1-based. */
	public String getShowMonth() {
		return String.valueOf(showMonth);
	}

	public String getCurrentYear() {
		return getShowYear();
	}

	public String getCurrentMonth() {
		return getShowMonth();
	}
}
