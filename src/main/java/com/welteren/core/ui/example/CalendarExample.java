package com.welteren.core.ui.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.core.ui.widget.calendar.WelteRenCalendar;

import java.util.ArrayList;

/**
 * Example of WelteRenCalendar: this month's grid; a swipe turns the month, a tap picks a day, and the
 * line above shows the month or the day.
 * Run: mvn -q test -Dtest=Start -Dstart.activity=com.welteren.core.ui.example.CalendarExample
 */
public class CalendarExample extends Activity implements WelteRenCalendar.IWelteRenCalendarEvent {

	private WelteRenCalendar calendar;
	private TextView shown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		shown = new TextView(this);
		calendar = new WelteRenCalendar(this, null);
		calendar.setAnchorView(calendar);
		calendar.setSoftCalendarEvent(this);
		root.addView(shown);
		root.addView(calendar);
		setContentView(root);
		calendar.toToday();
	}

	@Override
	public void onChangeCurrentMonth(int curYear, int curMonth) {
		shown.setText(curYear + "-" + curMonth);
		calendar.updateCalendarData(new ArrayList<String>());
	}

	@Override
	public void onSelectDay(int curYear, int curMonth, int day) {
		shown.setText(curYear + "-" + curMonth + "-" + day);
	}
}
