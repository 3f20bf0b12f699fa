/*
 * A LinearLayout that hosts a month grid built by CalendarAdapter, shifted from the month current
 * at construction by a static month offset. The grid is created only in setAnchorView, so the
 * other methods that use mGridView need that call first. Swipes of more than 60 px, and clicks on
 * cells of neighbouring months, change the offset through toNextMonth and toLastMonth, which only
 * report the new year and month computed by changeYear. The grid is rebuilt only by
 * updateCalendarData and toToday.
 */
package com.welteren.core.ui.widget.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.core.ui.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class WelteRenCalendar extends LinearLayout {

	private Context  mContext;
	private String checkDate;
	/**
	 * Date strings given to each adapter; this one set is cleared and refilled in place.
	 */
	private Set<String>  dataSet = new HashSet<String>();
	private CalendarAdapter  mAdapterCalendar;

	private View mRoot;
	private View mAnchor;
	private float mDownX;// 记录日历按下的坐标
	/**
	 * The current date is captured once in the constructor; every month offset is relative to it.
	 */
	private int cur_month = 0;
	private int cur_day = 0;
	private int  cur_year = 0;
	private GridView mGridView;
	private IWelteRenCalendarEvent mSoftCalendarEvent;
	/**
	 * Static, so the offset is shared by all instances and outlives any one calendar view.
	 */
	private static int jumpMonth = 0; // 每次滑动，增加或减去一个月,默认为0（即显示当前月）
	private static int jumpYear = 0; // 滑动跨越一年，则增加或者减去一年,默认为0(即当前年)
	
	
	public WelteRenCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
        Date date = new Date(); //获取当前日期Date对象
	    Calendar calendar = Calendar.getInstance(); //获取Calendar对象
	    calendar.setTime(date);    //设置当前日期
	    cur_year = calendar.get(Calendar.YEAR);
	    cur_month = calendar.get(Calendar.MONTH) + 1;    //获取月份
	    cur_day = calendar.get(Calendar.DAY_OF_MONTH);  //获取日
		removeAllViews();
	}
	
	/**
	 * 创建View
	 * 
	 * @return
	 */
	protected View makeControllerView() {
		Log.e("View", "makeControllerView");
		LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; setAnchorView adds it with wrap-content size.
		mRoot = inflate.inflate(R.layout.layout_welteren_calendar, null);
		initControllerView(mRoot);
		return mRoot;
	}
	
	/**
	 * 指定Anchor
	 * 
	 * @param view
	 */

	public void setAnchorView(View view) {
		mAnchor = view;

		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		// Clearing first makes repeated calls replace the grid instead of stacking another one.
		removeAllViews();
		View v = makeControllerView();
		addView(v, frameParams);
	}

	private void initControllerView(View rootView) {
		mGridView = (GridView) rootView.findViewById(R.id.gridview);
		
        Date date = new Date(); //获取当前日期Date对象
	    Calendar calendar = Calendar.getInstance(); //获取Calendar对象
	    calendar.setTime(date);    //设置当前日期
	    // Each rebuild of the view resets the selected date to today, formatted as yyyy-MM-dd.
	    checkDate = DateConvertUtils.convertDate(calendar.getTime(), "yyyy-MM-dd");
	    
		mAdapterCalendar = new CalendarAdapter(mContext, mContext.getResources(), jumpMonth, jumpYear, cur_year, cur_month, cur_day, checkDate, dataSet);
		mGridView.setAdapter(mAdapterCalendar);
		// Returning false lets the GridView still handle the touch, so item clicks keep firing
		// alongside swipe detection.
		mGridView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mDownX = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					float lastX = event.getX();
					float Distance = lastX - mDownX;
					mDownX = event.getX();
					if (Distance > 60) {//向右滑动
						toLastMonth();
					} else if (Distance < -60) {//向左滑动
						toNextMonth();
					}
					break;
				default:
					break;
				}
				return false;
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				int startPosition = mAdapterCalendar.getStartPositon();
				int endPosition = mAdapterCalendar.getEndPosition();
				String showYear = mAdapterCalendar.getShowYear();
				String showMonth = mAdapterCalendar.getShowMonth();
				
				// Example with startPosition 10 and endPosition 40: positions 3 to 33 are handled
				// here, below 3 as the previous month, and above 33 as the next month.
				if (startPosition <= position + 7 && position <= endPosition - 7) {
					
					// Assumes every touchable cell contains tvtext; a cell without it would give a
					// null TextView here.
					for (View touchable : parent.getTouchables()) {//清除背景
						TextView tvText = (TextView) touchable.findViewById(R.id.tvtext);
						tvText.setBackground(null);
					}
					
					// The day number is the cell text before its first dot.
					String day = mAdapterCalendar.getDateByClickItem(position).split("\\.")[0];
	                Calendar calendar = Calendar.getInstance();
	                // showMonth is 1-based, so 1 is subtracted for Calendar's zero-based month.
	                calendar.set(Integer.parseInt(showYear), Integer.parseInt(showMonth) - 1, Integer.parseInt(day));
	                checkDate = DateConvertUtils.convertDate(calendar.getTime(), "yyyy-MM-dd");
					
					Drawable drawable = getResources().getDrawable(R.drawable.click_day_bgc);
					TextView textView = (TextView) view.findViewById(R.id.tvtext);
					textView.setBackground(drawable);
					textView.setTextColor(Color.BLACK);
					
					if (mSoftCalendarEvent != null) {
						mSoftCalendarEvent.onSelectDay(Integer.valueOf(showYear), Integer.valueOf(showMonth), Integer.valueOf(day));
					}
					return;
				} else if (position < startPosition - 7) {
					String day = mAdapterCalendar.getDateByClickItem(position).split("\\.")[0];
	                Calendar calendar = Calendar.getInstance();
	                // Minus 2 gives the previous month as a zero-based index; for January this is
	                // -1, which the lenient Calendar rolls to December of the previous year.
	                calendar.set(Integer.parseInt(showYear), Integer.parseInt(showMonth) - 2, Integer.parseInt(day));
	                checkDate = DateConvertUtils.convertDate(calendar.getTime(), "yyyy-MM-dd");
					
					toLastMonth();
				} else if (position > endPosition - 7) {
					String day = mAdapterCalendar.getDateByClickItem(position).split("\\.")[0];
	                Calendar calendar = Calendar.getInstance();
	                // The 1-based showMonth used as a zero-based index is the next month; 12 rolls
	                // to January of the following year.
	                calendar.set(Integer.parseInt(showYear), Integer.parseInt(showMonth), Integer.parseInt(day));
	                checkDate = DateConvertUtils.convertDate(calendar.getTime(), "yyyy-MM-dd");
					
					toNextMonth();
				}

			}
		});
	}

	/**
	 * 跳转到今天
	 */
	public void toToday() {
		// Resets the month offset and rebuilds the adapter, so unlike the month-step methods it
		// redraws the grid.
		jumpMonth = 0;
		
        Date date = new Date(); //获取当前日期Date对象
	    Calendar calendar = Calendar.getInstance(); //获取Calendar对象
	    calendar.setTime(date);    //设置当前日期
	    checkDate = DateConvertUtils.convertDate(calendar.getTime(), "yyyy-MM-dd");
	    
		mAdapterCalendar = new CalendarAdapter(mContext, getResources(), jumpMonth, jumpYear, cur_year, cur_month, cur_day, checkDate, dataSet);
		mGridView.setAdapter(mAdapterCalendar);

		if (mSoftCalendarEvent != null) {
			mSoftCalendarEvent.onChangeCurrentMonth(Integer.valueOf(mAdapterCalendar.getCurrentYear()), Integer.valueOf(mAdapterCalendar.getCurrentMonth()));
		}

	}

	/**
	 * 跳转到下一个月
	 */
	public void toNextMonth() {
		// Only the offset changes here; the listener receives the year and month, but the grid is
		// not rebuilt.
		jumpMonth++;

		if (mSoftCalendarEvent != null) {
			int[] yearAndmonth = new int[2];
			changeYear(jumpMonth, jumpYear, cur_year, cur_month, cur_day, yearAndmonth);
			mSoftCalendarEvent.onChangeCurrentMonth( Integer.valueOf(yearAndmonth[0]), Integer.valueOf(yearAndmonth[1]));
		}
	}

	/**
	 * 跳转到上一个月
	 */
	public void toLastMonth() {
		jumpMonth--;
		if (mSoftCalendarEvent != null) {
			int[] yearAndmonth = new int[2];
			changeYear(jumpMonth, jumpYear, cur_year, cur_month, cur_day, yearAndmonth);
			mSoftCalendarEvent.onChangeCurrentMonth( Integer.valueOf(yearAndmonth[0]), Integer.valueOf(yearAndmonth[1]) );
		}
	}

	/**
	 * 更新日历数据的接口
	 * 
	 * @param mDate
	 */
	public void updateCalendarData(ArrayList<String> mDate) {
		// Copying into a set drops duplicate dates; the adapter is rebuilt with the current offset
		// and checkDate, so the selection is kept.
		dataSet.clear();
		for (int i = 0; i < mDate.size(); i++) {
			dataSet.add(mDate.get(i));
		}
		mAdapterCalendar = new CalendarAdapter(mContext, getResources(), jumpMonth, jumpYear, cur_year, cur_month, cur_day, checkDate, dataSet);
		mGridView.setAdapter(mAdapterCalendar);
	}

	/**
	 * Calendar月份改变事件
	 */
	public interface IWelteRenCalendarEvent {
		/**
		 * Months are reported 1-based, as changeYear computes them.
		 */
		public void onChangeCurrentMonth(int curYear, int curMonth);

		public void onSelectDay(int curYear,int curMonth,  int day);
	}

	public void setSoftCalendarEvent(IWelteRenCalendarEvent event) {
		mSoftCalendarEvent = event;
	}

	/**
	 * 根据跳转的月数计算对应的年和月
	 * @param jumpMonth
	 * @param rs 结果：rs[0]为年，rs[1]为月
	 */
	public void changeYear(int jumpMonth, int jumpYear,int cur_year ,int cur_month,int  cur_day, int[] rs) {
		// Maps cur_month + jumpMonth to a year and a month. Starting from 2024-11: +1 gives 12,
		// which is 2024-12; +2 gives 13, which is 2025-01; -11 gives 0, which is 2023-12; and -23
		// gives -12, so the year is 2024-1-1 = 2022 and the month 12, which is 2022-12.
		int year_c = 0;
		int month_c = 0;
		
		int year_week = cur_year;
		month_c = cur_month + jumpMonth;
		
		if (month_c > 0) {
			int y = month_c % 12;
			if (y == 0) {
				year_c = year_week + month_c / 12 - 1;
				month_c = 12;
			} else {
				year_c =  year_week + month_c / 12;
				month_c = y;
			}
		} else {
			year_c = year_week - 1 + month_c / 12;
			int y = month_c % 12 + 12;
			if (y % 12 == 0) {
				month_c = 12;
			} else {
				month_c = y % 12;
			}
		}

		// The result is written only when rs has at least two slots; otherwise the call has no
		// effect.
		if (rs != null && rs.length > 1) {
			rs[0] = year_c;
			rs[1] = month_c;
		}
	}
}
