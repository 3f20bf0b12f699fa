/*
 * Shows a month as a grid of day cells under a weekday header, with weeks starting on Monday. The
 * cell rows are created once at construction. After that, updateCalendar refills them by walking a
 * date one day per cell, starting from FirstDateOfMonthCalendar, which is the Monday on or before
 * the shown month's 1st. It marks today, weekends, New Year's Day and the days listed in
 * mRecordTimeInfo. The navigation methods change the shown month or year, clear the record info,
 * recompute the grid start through UpdateStartDateForMonth, refill the cells and report the new
 * year and 1-based month to the registered UpdateCalendarInterface. Day clicks and
 * setInitSelectedCalender keep a single cell selected and report it through selectDay.
 */
package com.ixnovia.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarView extends LinearLayout {

    /**
     * Holds every cell row by row, in layout order; updateCalendar hands out consecutive dates in
     * this order, so the list order must match the grid.
     */
    private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();
    /**
     * After UpdateStartDateForMonth this holds the first date shown in the grid, which can fall in
     * the previous month; the navigation methods reset it to the 1st before changing month.
     */
    private Calendar FirstDateOfMonthCalendar = Calendar.getInstance();//月份日历的起始日期
    /**
     * Refreshed only in getCalendarStartDate and setTodayViewItem, so the today mark reflects the
     * time of the last such call.
     */
    private Calendar ToadyCalendar = Calendar.getInstance();//今天的日期
    /**
     * Scratch cursor that updateCalendar advances one day per cell.
     */
    private Calendar MainCalendar = Calendar.getInstance();
    private Calendar SelectedCalendar = Calendar.getInstance();
    private Context mContext;
    private LinearLayout layContent = null;

    private int iFirstDayOfWeek = Calendar.MONDAY;//星期一起始
    /**
     * 0-based month (0 to 11) of the shown month, kept in step with iMonthViewCurrentYear by the
     * navigation methods.
     */
    private int iMonthViewCurrentMonth = 0;
    private int iMonthViewCurrentYear = 0;
    /**
     * Replaced in loadViews by one eighth of the screen width, before any cell is created.
     */
    private int iDayCellSize = 110;
    private UpdateCalendarInterface mUpdateCalendar;

    /**
     * Event days for one month; nMonth is 1-based because updateCalendar compares it with month+1,
     * and nDayBits holds day-of-month numbers.
     */
    public class RecordTimeInfo {
        public int nYear;//事件的年
        public int nMonth;// 事件的月
        public List<Integer> nDayBits = new ArrayList<Integer>();//事件的日

        /**
         * Year 0 never equals a Calendar YEAR value, so after this no cell is marked as a record
         * day until the info is filled again.
         */
        public void init(){
            nYear = 0;//事件的年
            nMonth = 0;// 事件的月
            nDayBits.clear();
        }
    }
    public RecordTimeInfo mRecordTimeInfo = new RecordTimeInfo();

    /**
     * Makes the clicked cell the only selected one, copies its date into SelectedCalendar and, if
     * a listener is set, reports the year, 1-based month, day and the cell's record flag.
     */
    private DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick() {

        @Override
        public void OnClick(DateWidgetDayCell item) {
            SelectedCalendar.setTimeInMillis(item.getDate().getTimeInMillis());

            for (DateWidgetDayCell dayCell : days) {
                if(dayCell.equals(item)){
                    continue;
                }
                dayCell.setSelected(false);
            }
            item.setSelected(true);

            if(mUpdateCalendar != null){
                mUpdateCalendar.selectDay(SelectedCalendar.get(Calendar.YEAR),SelectedCalendar.get(Calendar.MONTH) + 1, SelectedCalendar.get(Calendar.DAY_OF_MONTH),item.getRecord());
            }
        }
    };


    public CalendarView(Context context) {
        super(context);
        loadViews(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadViews(context);
    }

    /**
     * Order matters: the cells must exist before getCalendarStartDate and updateCalendar give them
     * dates.
     */
    private void loadViews(Context context) {
        mContext = context;
        // For example, a 1080-pixel-wide screen gives 135-pixel square cells, and seven of them
        // fill seven eighths of the width.
        iDayCellSize = getResources().getDisplayMetrics().widthPixels / 8;//调整间距
        iFirstDayOfWeek = Calendar.MONDAY;

        // The grid is built while FirstDateOfMonthCalendar still holds the current time, so the
        // row count follows the current month.
        this.addView(generateContentView());

        FirstDateOfMonthCalendar = this.getCalendarStartDate();
        updateCalendar();
    }

    private LinearLayout createLayout(int orient) {
        LinearLayout lay = new LinearLayout(mContext);
        lay.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        lay.setOrientation(orient);
        return lay;
    }

    private View generateContentView() {
        layContent = createLayout(LinearLayout.VERTICAL);

        generateCalendar(layContent);
        return layContent;
    }

    /**
     * The row count is computed only here, at construction; later navigation refills the same
     * cells without adding or removing rows.
     */
    private void generateCalendar(LinearLayout v) {
        int i;

        v.addView(generateCalendarHeader());
        days.clear();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(FirstDateOfMonthCalendar.getTimeInMillis());
        int b = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int iTstart = calendar.get(Calendar.DAY_OF_WEEK);//当前月第一天是星期几
        // iTstart runs from 1 for Sunday to 7 for Saturday, so this ranges from 5 (28 days
        // starting Sunday: 36/7) to 6 (31 days starting Saturday: 45/7); with the extra row the
        // loop builds 6 or 7 rows, which is 42 or 49 cells.
        int iTcount = (b + iTstart + 7) / 7;//当前月显示的行数

        for (i = 0; i < (iTcount + 1); i++) {
            View vw = generateCalendarRow();
            v.addView(vw);
        }
    }

    private View generateCalendarHeader() {
        LinearLayout layHead = createLayout(LinearLayout.HORIZONTAL);
        int i;
        for (i = 0; i < 7; i++) {
            DateWidgetDayHeader day = new DateWidgetDayHeader(mContext, iDayCellSize, iDayCellSize);
            // Label for column i comes from DayStyle.getWeekDay given the week start.
            day.setData(DayStyle.getWeekDay(i, iFirstDayOfWeek));
            layHead.addView(day);
        }
        return layHead;
    }

    private View generateCalendarRow() {
        LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
        DateWidgetDayCell day;
        int i = 0;

        for (i = 0; i < 7; i++) {
            day = new DateWidgetDayCell(mContext, iDayCellSize, iDayCellSize);
            // Every cell shares the single click handler mOnDayCellClick.
            day.setItemClick(mOnDayCellClick);
            days.add(day);
            layRow.addView(day);
        }
        return layRow;
    }

    /**
     * Points both calendars at the current time, moves FirstDateOfMonthCalendar to the 1st and
     * then back to the grid start, and returns the same object the field holds.
     */
    private Calendar getCalendarStartDate() {
        //设定星期的开始于哪天，这里已经硬编码了星期一。
        ToadyCalendar.setTimeInMillis(System.currentTimeMillis());
        ToadyCalendar.setFirstDayOfWeek(iFirstDayOfWeek);

        FirstDateOfMonthCalendar.setTimeInMillis(System.currentTimeMillis());
        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);//1号
        FirstDateOfMonthCalendar.setFirstDayOfWeek(iFirstDayOfWeek);

        UpdateStartDateForMonth();
        return FirstDateOfMonthCalendar;
    }

    public int getCurrentMonth(){
        // Converts the stored 0-based month to 1 to 12.
        return iMonthViewCurrentMonth + 1;
    }
    public int getCurrentYear(){
        return iMonthViewCurrentYear;
    }

    /**
     * Each cell gets the next consecutive date after the grid start, so with 42 cells the last
     * cell is 41 days after the first.
     */
    public void updateCalendar() {
        MainCalendar.setTimeInMillis(FirstDateOfMonthCalendar.getTimeInMillis());

        for (DateWidgetDayCell day : days) {
            int year = MainCalendar.get(Calendar.YEAR);
            int month = MainCalendar.get(Calendar.MONTH);
            int day_one = MainCalendar.get(Calendar.DAY_OF_MONTH);
            int day_num = MainCalendar.get(Calendar.DAY_OF_WEEK);
            boolean is_today = false;
            boolean is_holiday = false;

            if (ToadyCalendar.get(Calendar.YEAR) == year) {
                if (ToadyCalendar.get(Calendar.MONTH) == (month)) {
                    if (ToadyCalendar.get(Calendar.DAY_OF_MONTH) == day_one) {
                        is_today = true;
                    }
                }
            }

            // Month 0, day 1 is January 1st; otherwise Saturday (7) and Sunday (1) are marked as
            // holidays.
            if(month == 0 && day_one == 1){
                is_holiday = true;
            }
            else if((day_num == 7) || (day_num == 1)){//是星期日或者星期六
                is_holiday = true;
            }
            //比较事件的时间
            if(year == mRecordTimeInfo.nYear && (month+1) == mRecordTimeInfo.nMonth){
                // Only cells in the month held by mRecordTimeInfo can be marked; every other cell
                // is cleared, so marks from a previous fill don't remain.
                if(mRecordTimeInfo.nDayBits.contains(day_one)){//有事件
                    day.setRecordDay(true);
                }
                else{
                    day.setRecordDay(false);
                }
            }
            else{
                day.setRecordDay(false);
            }

            // Passes the shown 0-based month along with the cell's own date.
            day.setData(year, month, day_one, is_today, is_holiday, iMonthViewCurrentMonth);
            MainCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        
        // Requests a redraw of the whole grid once every cell has changed.
        this.layContent.invalidate();
    }

    //设置月份日历的起始日
    private String UpdateStartDateForMonth() {
        // Records the shown month and year, then moves FirstDateOfMonthCalendar back to the start
        // of its week; the returned label is computed before that move, so it names the shown
        // month rather than the grid start's month.
        iMonthViewCurrentMonth = FirstDateOfMonthCalendar.get(Calendar.MONTH);
        iMonthViewCurrentYear = FirstDateOfMonthCalendar.get(Calendar.YEAR);
        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);

        String sToadyDay = UpdateCurrentMonthDisplay();//的到当前的日历信息

        int iDay = 0;
        int day = 0;

        if (iFirstDayOfWeek == Calendar.MONDAY) {
            // For example, a 1st falling on Wednesday (4) gives 4-2=2, so the start moves back two
            // days to Monday; a 1st on Sunday (1) gives -1, which is turned into 6 so the start is
            // the previous Monday.
            iDay = FirstDateOfMonthCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;   //设置每月第一天为星期一还是星期日
            day = iDay < 0 ? 6 : iDay;
        }
        else if (iFirstDayOfWeek == Calendar.SUNDAY) {
            iDay = FirstDateOfMonthCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            day = iDay < 0 ? 6 : iDay;
        }
        else {
            // Any other week start leaves the grid starting on the 1st.
            day = 0;
        }
        // add normalizes across month and year boundaries, so the start may land in the previous
        // month.
        FirstDateOfMonthCalendar.add(Calendar.DAY_OF_WEEK, -day);

        return sToadyDay;
    }

    private String UpdateCurrentMonthDisplay() {
        int year = FirstDateOfMonthCalendar.get(Calendar.YEAR);
        int month = FirstDateOfMonthCalendar.get(Calendar.MONTH);
        // The label is the year, a slash and the 1-based month.
        return year + "/" + (month + 1);
    }

    public String setPrevViewYearItem() {//上一年
        iMonthViewCurrentYear--;

        // Day is set to 1 first because the field may hold a late day of the previous month;
        // keeping that day while setting another month could roll the date into the following
        // month.
        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
        FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);

        // Clears the event days so marks for the old month aren't shown in the new one, before the
        // listener is notified.
        mRecordTimeInfo.init();

        String strToday = UpdateStartDateForMonth();
        updateCalendar();

        if(mUpdateCalendar != null){
            // The month is reported 1-based.
            mUpdateCalendar.updateCalendar(iMonthViewCurrentYear,(iMonthViewCurrentMonth+1));
        }
        return strToday;
    }

    //上一月
    public String setPrevViewMonthItem() {
        iMonthViewCurrentMonth--;
        // Wraps from January back to December of the previous year.
        if (iMonthViewCurrentMonth == -1) {
            iMonthViewCurrentMonth = 11;
            iMonthViewCurrentYear--;
        }
        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
        FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);

        mRecordTimeInfo.init();

        String strToday = UpdateStartDateForMonth();
        updateCalendar();

        if(mUpdateCalendar != null){
            mUpdateCalendar.updateCalendar(iMonthViewCurrentYear,(iMonthViewCurrentMonth+1));
        }
        return strToday;
    }

    //下一月
    public String setNextViewMonthItem() {
        iMonthViewCurrentMonth++;
        // Wraps from December to January of the next year.
        if (iMonthViewCurrentMonth == 12) {
            iMonthViewCurrentMonth = 0;
            iMonthViewCurrentYear++;
        }

        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
        FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);

        mRecordTimeInfo.init();

        String strToday = UpdateStartDateForMonth();
        updateCalendar();
        if(mUpdateCalendar != null){
            mUpdateCalendar.updateCalendar(iMonthViewCurrentYear,(iMonthViewCurrentMonth+1));
        }

        return strToday;
    }

    public String setNextViewYearItem() {//下一年
        iMonthViewCurrentYear++;
        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
        FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);

        mRecordTimeInfo.init();

        String strToday = UpdateStartDateForMonth();
        updateCalendar();

        if(mUpdateCalendar != null){
            mUpdateCalendar.updateCalendar(iMonthViewCurrentYear,(iMonthViewCurrentMonth+1));
        }
        return strToday;
    }

    /**
     * Also refreshes the today mark; unlike the navigation methods, this keeps mRecordTimeInfo and
     * does not notify the listener.
     */
    public void setTodayViewItem() {//点击今天
        ToadyCalendar.setTimeInMillis(System.currentTimeMillis());
        ToadyCalendar.setFirstDayOfWeek(iFirstDayOfWeek);

        FirstDateOfMonthCalendar.setTimeInMillis(ToadyCalendar.getTimeInMillis());
        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.setFirstDayOfWeek(iFirstDayOfWeek);

        UpdateStartDateForMonth();
        updateCalendar();
    }

    public void setUpdateCalendarInterface(UpdateCalendarInterface update){
        mUpdateCalendar = update;
    }


    /**
     * Searches only the cells of the current grid, compares against each cell's own year, month
     * and day fields, and takes the first match; with no match nothing changes and no callback
     * fires.
     */
    public void setInitSelectedCalender(int year,int month,int day){
        DateWidgetDayCell item = null;

        for (DateWidgetDayCell dayCell : days) {
            if(dayCell.iDateYear == year &&
                    dayCell.iDateMonth == month &&
                    dayCell.iDateDay == day){
                item = dayCell;
                break;
            }
        }

        if(item != null){
            // Same selection and callback steps as mOnDayCellClick.
            SelectedCalendar.setTimeInMillis(item.getDate().getTimeInMillis());

            for (DateWidgetDayCell dayCell : days) {
                if(dayCell.equals(item)){
                    continue;
                }
                dayCell.setSelected(false);
            }
            item.setSelected(true);
            if(mUpdateCalendar != null){
                mUpdateCalendar.selectDay(SelectedCalendar.get(Calendar.YEAR),SelectedCalendar.get(Calendar.MONTH) + 1, SelectedCalendar.get(Calendar.DAY_OF_MONTH), item.getRecord());
            }
        }
    }
}
