/*
 * setUpListeners builds the channel mask, hooks up the calendar and the hour and minute wheels,
 * and registers the month receiver before it asks for the first month. Each month change through
 * updateCalendarInterface clears the old record marks and the picked day, then asks DevicesManage
 * for the new month; the receiver turns the reply into day marks. selectDay stores the tapped day
 * and whether it has recordings. The play button sends only when both are set, while the wheels
 * keep hour, minute and selectTime in step.
 */
package com.velleno.vstream.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hh.timeselector.timeutil.datedialog.NumericWheelAdapter;
import com.hh.timeselector.timeutil.datedialog.PowerDateUtils;
import com.ixnovia.calendar.CalendarView;
import com.ixnovia.calendar.UpdateCalendarInterface;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.model.ChannelInfo;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.view.WheelView;
import com.velleno.vstream.view.viewinterface.OnWheelChangedListener;
import com.welteren.gcd10000.core.global.DevicesManage;

import java.util.Locale;

/**
 * The day and time to play the channel picked in AddSingleChannelByPlayBackActivity from. The
 * calendar marks the days of the shown month that have recordings; playing sends the choice to
 * PlayBackFragment as ChoosePlayBackActivity_RET_SET_CODEC_CFG_SUCCESS and closes.
 */
public class ChoosePlayBackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed as the record-type argument of the month query.
     */
    private static final String RECORD_QUREY_ALL = "all";
    private static final String RET_GET_PLAYBACK_TIME_SUCCESS = "ChoosePlayBackActivity_RET_SET_CODEC_CFG_SUCCESS";

    private ChannelInfo channelInfo;
    private String channel; // 查询用的通道掩码

    private ImageView mLeftBtn;
    private TextView mTitle;
    private TextView currentTimeText;
    private TextView time_select_date;
    private CalendarView calendarView;

    private int iMonthViewCurrentYear;
    private int iMonthViewCurrentMonth; // 1-based
    private int iMonthViewCurrentDay = 0; // 0: no day picked
    /**
     * Set by selectDay from the calendar; the play button refuses a day without recordings.
     */
    private boolean isRecordDay = false;
    private int hour = 0;
    private int minute = 0;
    /**
     * Rebuilt from hour and minute whenever either wheel moves, and split again when the play
     * button is pressed.
     */
    private String selectTime;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_play_back);
    }

    @Override
    public void setUpView() {
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        currentTimeText = (TextView) findViewById(R.id.tv_current_time);
        time_select_date = (TextView) findViewById(R.id.time_select_date);
        calendarView = (CalendarView) findViewById(R.id.calendarview);
    }

    @Override
    public void setUpListeners() {
        mLeftBtn.setOnClickListener(this);
        findViewById(R.id.iv_previous_year).setOnClickListener(this);
        findViewById(R.id.iv_previous_month).setOnClickListener(this);
        findViewById(R.id.iv_next_month).setOnClickListener(this);
        findViewById(R.id.iv_next_year).setOnClickListener(this);
        findViewById(R.id.bt_next_play).setOnClickListener(this);
        mTitle.setText(R.string.live_choose_day);

        // The channel must arrive in extra "singleInfo"; the mask and every query read it.
        channelInfo = (ChannelInfo) getIntent().getSerializableExtra("singleInfo");
        // The same channel mask PlayBackFragment queries with: one character per channel, "1" at
        // the picked one.
        StringBuffer queryChannel = new StringBuffer();
        // With getChannelSize() 4 and getChannel() 2, the mask is "0010".
        for (int i = 0; i < channelInfo.getChannelSize(); i++) {
            queryChannel.append(i == channelInfo.getChannel() ? "1" : "0");
        }
        channel = queryChannel.toString();

        calendarView.setUpdateCalendarInterface(updateCalendarInterface);
        initTimePickerData();

        // Registered before the first request so that its reply is caught; onDestroy unregisters
        // it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH");
        registerReceiver(receiver, filter);

        // The month is 1-based here, as the field comment says.
        iMonthViewCurrentYear = calendarView.getCurrentYear();
        iMonthViewCurrentMonth = calendarView.getCurrentMonth();
        // Calling the interface directly runs the same path as a later month change, so the first
        // month is cleared and queried the same way.
        updateCalendarInterface.updateCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private UpdateCalendarInterface updateCalendarInterface = new UpdateCalendarInterface() {
        @Override
        public void selectDay(int currentYear, int currentMonth, int currentDay, boolean isRecord) {
            iMonthViewCurrentYear = currentYear;
            iMonthViewCurrentMonth = currentMonth;
            iMonthViewCurrentDay = currentDay;
            isRecordDay = isRecord;
        }

        @Override
        public void updateCalendar(int year, int month) {
            iMonthViewCurrentYear = year;
            iMonthViewCurrentMonth = month;
            // Reset so that a day picked in the previous month can't be played with the new month.
            iMonthViewCurrentDay = 0;
            currentTimeText.setText(String.format(Locale.ENGLISH, "%d/%d", year, month));
            // Old marks are cleared before the redraw, so the new month shows none until its reply
            // arrives.
            calendarView.mRecordTimeInfo.nDayBits.clear();
            calendarView.updateCalendar();
            // 请求取当月哪些天有录像
            DevicesManage.getInstance().getRecordinfoByMonth(channelInfo.getDid(), channel, RECORD_QUREY_ALL,
                    String.valueOf(year), String.valueOf(month));
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any result but "ok" only shows the toast; the month stays without marks.
            if (!"ok".equals(intent.getStringExtra("result"))) {
                ToastUtil.showToast(ChoosePlayBackActivity.this, getString(R.string.no_record_history));
                return;
            }
            String res = intent.getStringExtra("queryResult");
            if (res == null) {
                return;
            }
            // A "1" at index i marks day i + 1, as in PlayBackFragment.
            for (int i = 0; i < res.length(); ) {
                if ("1".equals(res.substring(i, ++i))) {
                    calendarView.mRecordTimeInfo.nDayBits.add(i);
                }
            }
            // The marks are tagged with the month on screen when the reply arrives.
            calendarView.mRecordTimeInfo.nYear = iMonthViewCurrentYear;
            calendarView.mRecordTimeInfo.nMonth = iMonthViewCurrentMonth;
            calendarView.updateCalendar();
        }
    };

    private void initTimePickerData() {
        // Starts the label from hour 0 and minute 0, before the wheels exist.
        selectTime = PowerDateUtils.getDateStr(hour, minute);
        time_select_date.setText(selectTime);
        //时
        final WheelView hours = (WheelView) findViewById(R.id.hour);
        // Values 0 to 23 and 0 to 59. Cyclic wheels wrap, so scrolling past 23 comes back to 0.
        hours.setAdapter(new NumericWheelAdapter(0, 23));
        hours.setCyclic(true);
        hours.setLabel(getString(R.string.hour));
        hours.setCurrentItem(hour);
        hours.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                hour = newValue;
                selectTime = PowerDateUtils.getDateStr(hour, minute);
                time_select_date.setText(selectTime);
            }
        });

        //分
        final WheelView mins = (WheelView) findViewById(R.id.minute);
        mins.setAdapter(new NumericWheelAdapter(0, 59));
        mins.setCyclic(true);
        mins.setLabel(getString(R.string.minute));
        mins.setCurrentItem(minute);
        mins.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                minute = newValue;
                selectTime = PowerDateUtils.getDateStr(hour, minute);
                time_select_date.setText(selectTime);
            }
        });
        // One text size is set on both wheels once both are built.
        hours.TEXT_SIZE = mins.TEXT_SIZE = getResources().getDimensionPixelSize(R.dimen.font_size_4);
    }

    @Override
    public void onClick(View v) {
        // Quick repeated taps are dropped, so one tap cannot send or navigate twice.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.iv_previous_year:
                calendarView.setPrevViewYearItem();
                break;
            case R.id.iv_previous_month:
                calendarView.setPrevViewMonthItem();
                break;
            case R.id.iv_next_month:
                calendarView.setNextViewMonthItem();
                break;
            case R.id.iv_next_year:
                calendarView.setNextViewYearItem();
                break;
            case R.id.bt_next_play:
                // Only a picked day that has recordings can be played.
                if (iMonthViewCurrentDay == 0 || !isRecordDay) {
                    ToastUtil.showToast(this, getString(R.string.plz_select_date));
                    return;
                }
                // The choice goes out as a broadcast and not through setResult, so
                // PlayBackFragment's receiver gets it; the screen then closes.
                Intent intent = new Intent(RET_GET_PLAYBACK_TIME_SUCCESS);
                intent.putExtra("singleInfo", channelInfo);
                // selectTime is "HH:mm"; PlayBackFragment takes hour and minute as strings.
                intent.putExtra("hour", selectTime.substring(0, selectTime.indexOf(":")));
                // With "08:05" the extras are hour "08" and minute "05"; the split relies on the
                // colon in selectTime.
                intent.putExtra("minute", selectTime.substring(selectTime.indexOf(":") + 1));
                // Year, 1-based month and day go as ints, unlike hour and minute.
                intent.putExtra("iMonthViewCurrentYear", iMonthViewCurrentYear);
                intent.putExtra("iMonthViewCurrentMonth", iMonthViewCurrentMonth);
                intent.putExtra("iMonthViewCurrentDay", iMonthViewCurrentDay);
                sendBroadcast(intent);
                finish();
                break;
        }
    }
}
