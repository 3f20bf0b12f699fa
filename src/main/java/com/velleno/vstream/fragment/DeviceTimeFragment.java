/*
 * Shows a device's clock and lets the user change it in three ways: copy the phone's time, set it
 * by hand on date wheels, or edit the NTP settings. initData registers a broadcast receiver, sends
 * a GET of the device Time config and shows a blocking dialog that closes the screen if no answer
 * arrives within ten seconds. The Time answer fills the shared year-to-second fields and triggers
 * a GET of the NTP config; the NTP answer picks the zone index, starts a one-second ticking clock,
 * adds the NTP mode and builds the zone wheel. The apply button serialises mTime or ntp into a
 * PUT, and a successful Time PUT is followed by a PUT of the NTP config. setPosition must be
 * called before initData, because the device is looked up by that index.
 */
package com.velleno.vstream.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.hh.timeselector.timeutil.datedialog.NumericWheelAdapter;
import com.hh.timeselector.timeutil.datedialog.PowerDateUtils;
import com.hh.timeselector.timeutil.datedialog.TimeConfig;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.DeviceConfigActivity;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.xmlconfig.PutXMLString;
import com.velleno.vstream.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vstream.model.xmlconfig.TIME;
import com.velleno.vstream.model.xmlconfig.TIME_NTP;
import com.velleno.vstream.util.HttpUtils;
import com.velleno.vstream.util.LogManager;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.util.XmlUtils;
import com.velleno.vstream.view.stringwheel.WheelView;
import com.velleno.vstream.view.viewinterface.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Besides the apply button, saving can also come through callback() from the hosting activity,
 * which sends the edited fields through setDeviceSysTime instead of an XML PUT.
 */
public class DeviceTimeFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener {

    /**
     * Taken from getActivity() in initData; used to register the receiver, show toasts and close
     * the screen from the receiver and handler.
     */
    private Activity mAcitivity;
    private DeviceInfo dev;
    private Button btnApply;
    private TextView tvLocal, tvSystemLocal, tvSystemTime;
    private Spinner spMode, spInterval, spServer, spNtp;
    /**
     * Holds twelve labels, "1 <hour>" to "12 <hour>", so item i stands for i + 1 hours; the number
     * is recovered on save by splitting the label at the space.
     */
    private List<String> intervalArray = new ArrayList<>();
    /**
     * Starts with only the sync and manual entries; the NTP entry is appended when the NTP config
     * arrives, so mode position 2 exists only after that answer.
     */
    private ArrayAdapter<String> spAdapter;
    private LinearLayout layoutZone, layoutTime, layoutNtp, layoutSystemTime, layoutNTPOthers;
    /**
     * Message codes handled by the handler below: tick the shown device clock, arm the busy
     * dialog, or give up on a request.
     */
    private static final int UPDATE_DEV_TIME = 2;
    private static final int SET_TIMING_PREPARE = 1;
    private static final int TIME_OUT = 0;
    /**
     * Compared with the "result" extra of the device-time broadcasts; the receiver acts on the OK
     * value and on the other-error value.
     */
    private static final String RESULT_OK = "ok";
    private static final String RESULT_FAILURE = "auth_failure";
    private static final String RESULT_INVALID_PARAMETERS = "invalid_parameters";
    private static final String RESULT_OTHER_ERROR = "other error";
    private static final String RESULT_INVALID_CHANNEL = "invalid_channel";
    /**
     * The GET and PUT strings are sent as the first line of the request; the short XML names are
     * searched for in the parsed reply to tell the answers apart.
     */
    private static final String GET_TIME = "GET /System/Time";
    private static final String GET_TIME_XML = "Time";
    private static final String PUT_TIME = "PUT /System/Time";
    /**
     * Searched for in a ResponseStatus requestURL to tell whether the status answers the Time PUT
     * or the NTP PUT.
     */
    private static final String PUT_TIME_XML = "/System/Time";
    private static final String GET_NTP = "GET /System/NTP";
    private static final String GET_NTP_XML = "NTP";
    private static final String PUT_NTP = "PUT /System/NTP";
    private static final String PUT_NTP_XML = "/System/NTP";
    /**
     * Device Time config parsed from the GET answer; stays null until that answer arrives, and the
     * apply button does nothing while it is null.
     */
    private TIME mTime;
    /**
     * Device NTP config parsed from the GET answer and changed in place by the zone wheel and the
     * apply button before it is serialised again.
     */
    private TIME_NTP ntp;
    /**
     * The editing date and time fields, with month 0-based as in Calendar; getDevTime, the wheels,
     * setCurrentDate and the sync branch of onClick all write them.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;
    private int zoneOffset;
    private int timeInterval;
    /**
     * Copy of the device clock built in getDevCalendar steps; each UPDATE_DEV_TIME tick moves it
     * forward 1000 ms for display.
     */
    private Calendar devCalendar;
    /**
     * Started when the NTP config arrives and cancelled in onDestroy.
     */
    private Timer timeTimer;
    /**
     * Non-cancelable busy dialog; while a request is outstanding it stays up, and if it is still
     * showing ten seconds after being armed, TIME_OUT closes the screen.
     */
    private Dialog exitDialog;
    /**
     * Index into FList chosen by the caller through setPosition.
     */
    private int position;
    private Activity context;
    /**
     * Range of the year wheel; a wheel item index is the year minus START_YEAR.
     */
    private int START_YEAR = 1900, END_YEAR;
    private TextView time_select_date;
    /**
     * Static, so the last formatted selection is shared by every instance of this fragment.
     */
    private static String selectTime;
    /**
     * Display style 0 to 3 for showTime and for which date wheels stay visible.
     */
    private int isShowtype;
    /**
     * Used only by callback(). None of these three is reassigned after its initializer in this
     * class, so the hour correction there is (0 - 0) * 3600 * 1000 = 0.
     */
    private String gmtString = "0";
    private String lastModifyGMT = "0";
    private boolean sameClick = false;
    /**
     * Root view kept so the receiver can build the wheels after the device answers.
     */
    private View v;
    /**
     * Parallel arrays of 38 entries each: city label i belongs to offset i, and localIndex and the
     * zone wheel position index both arrays.
     */
    private String[] localCityArray;
    private String[] localTimeArray;
    /**
     * Index of the device's zone in localTimeArray, set by getDevCal; stays 0 if the device zone
     * matches no entry.
     */
    private int localIndex = 0;
    /**
     * Zone wheel position chosen by the user, or -1 while the wheel has not been moved.
     */
    private int localWheelSelection = -1;
    /**
     * NTP servers offered in the server spinner; a device server is preselected only on an exact
     * string match, otherwise the spinner keeps item 0, which is what a save then sends.
     */
    private String[] serverArray = new String[] {"pool.ntp.org", "time.windows.com", "time.list.gov", "time-nw.nist.gov", "ntp1.inrim.it",
            "time.kriss.re.kr", "time.nuri.net", "time.apple.com"};
    private String curMode = "";


    /**
     * Inflates the layout, finds the views and fills the three spinners; the date wheels and zone
     * wheel are built later, once device data has arrived.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_dev_timing, container, false);
        tvLocal = (TextView) v.findViewById(R.id.frag_dev_timing_local);
        btnApply = (Button) v.findViewById(R.id.frag_dev_timing_apply);
        spMode = (Spinner) v.findViewById(R.id.dev_time_sp);
        spInterval = (Spinner) v.findViewById(R.id.dev_time_interval);
        spServer = (Spinner) v.findViewById(R.id.dev_time_server);
        layoutZone = (LinearLayout) v.findViewById(R.id.dev_time_zone_layout);
        layoutTime = (LinearLayout) v.findViewById(R.id.dev_time_layout);
        layoutNtp = (LinearLayout) v.findViewById(R.id.dev_ntp_layout);
        layoutSystemTime = (LinearLayout) v.findViewById(R.id.dev_time_systemtime_layout);
        layoutNTPOthers = (LinearLayout) v.findViewById(R.id.dev_ntp_others_layout);
        tvSystemLocal = (TextView) v.findViewById(R.id.dev_time_systemtime_local);
        tvSystemTime = (TextView) v.findViewById(R.id.dev_time_systemtime_time);
        spNtp = (Spinner) v.findViewById(R.id.dev_time_ntp_enable);

        // Upper bound of the year wheel, computed from now plus TimeConfig.tenYears, formatted by
        // PowerDateUtils and parsed as an int, so that formatter must return digits only or
        // parseInt throws.
        END_YEAR = Integer.parseInt(PowerDateUtils.timeMillis2String1(System.currentTimeMillis() + TimeConfig.tenYears));
        context = getActivity();
        setIsShowtype(0);
        // Only the hour:minute pattern matches "00:00", so this sets hour and minute to 0 and
        // leaves the date fields as they are.
        setCurrentDate("00:00");
        setStartYear(1900);

        List<String> modeList = new ArrayList<>();
        modeList.add(getString(R.string.dev_time_sync));
        modeList.add(getString(R.string.dev_time_manual));
        spAdapter = new ArrayAdapter<>(mActivity, R.layout.simple_spinner_item_new, modeList);
        spMode.setAdapter(spAdapter);
        // Position 0 shows only the phone-time panel, 1 shows the zone label and date wheels, and
        // 2 shows the zone and NTP panels; the button label changes for the sync mode.
        spMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    layoutSystemTime.setVisibility(View.VISIBLE);
                    layoutZone.setVisibility(View.GONE);
                    layoutTime.setVisibility(View.GONE);
                    layoutNtp.setVisibility(View.GONE);
                    btnApply.setText(getString(R.string.dev_time_sync_save));
                } else if (position == 1) {
                    layoutSystemTime.setVisibility(View.GONE);
                    layoutZone.setVisibility(View.VISIBLE);
                    layoutTime.setVisibility(View.VISIBLE);
                    layoutNtp.setVisibility(View.GONE);
                    btnApply.setText(getString(R.string.save));
                } else if (position == 2) {
                    layoutSystemTime.setVisibility(View.GONE);
                    layoutZone.setVisibility(View.VISIBLE);
                    layoutTime.setVisibility(View.GONE);
                    layoutNtp.setVisibility(View.VISIBLE);
                    btnApply.setText(getString(R.string.save));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Position 0 means NTP enabled and shows the server, interval and zone panels; any other
        // position hides them, matching the "true"/"false" mapping used on save.
        spNtp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    layoutNTPOthers.setVisibility(View.VISIBLE);
                    layoutZone.setVisibility(View.VISIBLE);
                } else {
                    layoutNTPOthers.setVisibility(View.GONE);
                    layoutZone.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Builds labels for 1 to 12 hours; the leading number is what gets sent as the sync
        // interval.
        for (int i = 1; i < 13; i++) {
            intervalArray.add(i + " " + getString(R.string.Hour_));
        }

        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, intervalArray);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spInterval.setAdapter(adapter1);

        List<String> serverList = new ArrayList<>();
        for (int i = 0; i < serverArray.length; i++) {
            serverList.add(serverArray[i]);
        }
        ArrayAdapter<String> serverAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, serverList);
        serverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spServer.setAdapter(serverAdapter);

        return v;
    }


    /**
     * The receiver is registered before the first request goes out, so the answer cannot arrive
     * unheard.
     */
    @Override
    protected void initData() {
        mAcitivity = getActivity();
        btnApply.setOnClickListener(this);
        // Needs position to be set already; the device id from this entry also filters the HTTP
        // broadcasts.
        dev = FList.getInstance().get(position);
        regFilter();
        localCityArray = new String[]{getString(R.string.timeZoneCity_12),getString(R.string.timeZoneCity_11),getString(R.string.timeZoneCity_10)
                ,getString(R.string.timeZoneCity_9_half),getString(R.string.timeZoneCity_9),getString(R.string.timeZoneCity_8)
                ,getString(R.string.timeZoneCity_7),getString(R.string.timeZoneCity_6),getString(R.string.timeZoneCity_5)
                ,getString(R.string.timeZoneCity_4_half),getString(R.string.timeZoneCity_4)
                ,getString(R.string.timeZoneCity_3_half),getString(R.string.timeZoneCity_3),getString(R.string.timeZoneCity_2)
                ,getString(R.string.timeZoneCity_1),getString(R.string.timeZoneCity0),getString(R.string.timeZoneCity1)
                ,getString(R.string.timeZoneCity2),getString(R.string.timeZoneCity3),getString(R.string.timeZoneCity3_half)
                ,getString(R.string.timeZoneCity4),getString(R.string.timeZoneCity4_half),getString(R.string.timeZoneCity5)
                ,getString(R.string.timeZoneCity5_half),getString(R.string.timeZoneCity5_45),getString(R.string.timeZoneCity6)
                ,getString(R.string.timeZoneCity6_half),getString(R.string.timeZoneCity7),getString(R.string.timeZoneCity8)
                ,getString(R.string.timeZoneCity8_half),getString(R.string.timeZoneCity8_45),getString(R.string.timeZoneCity9)
                ,getString(R.string.timeZoneCity9_half),getString(R.string.timeZoneCity10),getString(R.string.timeZoneCity10_half)
                ,getString(R.string.timeZoneCity11),getString(R.string.timeZoneCity12),getString(R.string.timeZoneCity13)
        };
        localTimeArray = new String[]{"-12:00:00","-11:00:00","-10:00:00","-09:30:00","-09:00:00","-08:00:00"
                ,"-07:00:00","-06:00:00","-05:00:00","-04:30:00","-04:00:00","-03:30:00","-03:00:00","-02:00:00"
                ,"-01:00:00","00:00:00","01:00:00","02:00:00","03:00:00","03:30:00","04:00:00","04:30:00"
                ,"05:00:00","05:30:00","05:45:00","06:00:00","06:30:00","07:00:00","08:00:00","08:30:00"
                ,"08:45:00","09:00:00","09:30:00","10:00:00","10:30:00","11:00:00","12:00:00","13:00:00"
        };
        Log.e("dev_", "city:" + localCityArray.length + "timeL:" + localTimeArray.length);
        // Requests the device Time config; the answer comes back as a GET_SET_CONFIG_BY_HTTP
        // broadcast handled by the receiver.
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_TIME, GET_TIME);

        // The dialog is built once and reused for every later request.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // Ten-second timeout: any answer dismisses the dialog, so TIME_OUT fires only when nothing
        // came back (or the dialog was dismissed elsewhere) and then closes the screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (exitDialog.isShowing()) {
                    handler.sendEmptyMessage(TIME_OUT);
                }
            }
        }, 10 * 1000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.frag_dev_timing_apply:
                // Nothing can be saved until the device Time config has been read.
                if (mTime == null) {
                    return;
                }

                // Converts the phone's wall time to the device zone: the fields are read back in
                // the same zone they were set in, so the result is phone time plus (device offset
                // - phone raw offset). For example, 10:00 on a phone at UTC+1 becomes 17:00 for a
                // device at 08:00:00.
                if (spMode.getSelectedItemPosition() == 0) { //同步系统时间
                    Calendar calendar = Calendar.getInstance();
                    TimeZone localTimeZone = calendar.getTimeZone();
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                    hour = calendar.get(Calendar.HOUR_OF_DAY);
                    minute = calendar.get(Calendar.MINUTE);
                    //获取对应时区的毫秒数
                    zoneOffset = localTimeZone.getRawOffset();

                    // Zone name is built from the device's entry, e.g. "-05:00:00" becomes
                    // "GMT-05:00:00" and "08:00:00" becomes "GMT+08:00:00".
                    String str = localTimeArray[localIndex];
                    String name;
                    if (str.contains("-")) {
                        name = "GMT" + str;
                    } else {
                        name = "GMT+" + str;
                    }
                    Calendar curCalendar = Calendar.getInstance(TimeZone.getTimeZone(name));
                    // set() leaves SECOND and MILLISECOND as getInstance filled them, so the
                    // seconds sent are the current phone seconds.
                    curCalendar.set(year, month, day, hour, minute);
                    long mills = curCalendar.getTimeInMillis();
                    // getRawOffset excludes daylight saving, so only the fixed offsets of the
                    // phone and device zones enter this shift.
                    mills = mills + (getLocalTime2ZoneMill(localIndex) - localTimeZone.getRawOffset());
                    curCalendar.setTimeInMillis(mills);
                    year = curCalendar.get(Calendar.YEAR);
                    month = curCalendar.get(Calendar.MONTH);
                    day = curCalendar.get(Calendar.DAY_OF_MONTH);
                    hour = curCalendar.get(Calendar.HOUR_OF_DAY);
                    minute = curCalendar.get(Calendar.MINUTE);
                    second = curCalendar.get(Calendar.SECOND);

                    String monthStr = String.format("%02d", (month + 1));
                    String dayStr = String.format("%02d", day);
                    String hourStr = String.format("%02d", hour);
                    String minuteStr = String.format("%02d", minute);
                    String secondStr = String.format("%02d", second);
                    // SystemTime is four-digit year, two-digit month, day, "T", then two-digit
                    // hour, minute and second, the same layout getDevTime parses.
                    mTime.SystemTime = year + monthStr + dayStr + "T" + hourStr + minuteStr + secondStr;
                    // Request text is the command line, an empty line (CRLF CRLF), then the XML
                    // body.
                    String putSet = PUT_TIME + "\r\n\r\n" + PutXMLString.getTimeXml(mTime);
                    DevicesManage.getInstance().cmd902(dev.getDid(), putSet, PUT_TIME);
                    // Posting SET_TIMING_PREPARE shows the busy dialog and arms another ten-second
                    // timeout until the ResponseStatus arrives.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(SET_TIMING_PREPARE);
                        }
                    });
                } else if (spMode.getSelectedItemPosition() == 1) {   //人为设定时间

                    // Manual mode sends whatever the wheels left in the fields; second keeps the
                    // value read from the device.
                    String monthStr = String.format("%02d", (month + 1));
                    String dayStr = String.format("%02d", day);
                    String hourStr = String.format("%02d", hour);
                    String minuteStr = String.format("%02d", minute);
                    String secondStr = String.format("%02d", second);
                    mTime.SystemTime = year + monthStr + dayStr + "T" + hourStr + minuteStr + secondStr;
                    String putSet = PUT_TIME + "\r\n\r\n" + PutXMLString.getTimeXml(mTime);
                    DevicesManage.getInstance().cmd902(dev.getDid(), putSet, PUT_TIME);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(SET_TIMING_PREPARE);
                        }
                    });
                } else {                    //网络时间同步
                    // Spinner item 0 means enabled.
                    if (spNtp.getSelectedItemPosition() == 0) {
                        ntp.Enable = "true";
                    } else {
                        ntp.Enable = "false";
                    }
                    int serverIndex = spServer.getSelectedItemPosition();
                    int intervalIndex = spInterval.getSelectedItemPosition();
                    ntp.ServerName = serverArray[serverIndex];
                    // Sends the label's leading number, e.g. index 2 ("3 <hour>") sends "3".
                    ntp.TimeSyncInterval = intervalArray.get(intervalIndex).toString().split(" ")[0];
                    // -1 means the zone wheel was never moved, and the zone read from
                    // the device (localIndex) is sent instead.
                    if (localWheelSelection == -1) {
                        ntp.TimeZone = "CST-" + localTimeArray[localIndex];
                    } else {
                        ntp.TimeZone = "CST-" + localTimeArray[localWheelSelection];
                    }
                    Log.e("dev__", ntp.Enable + ":" + ntp.ServerName + ":" + ntp.TimeSyncInterval + ":" + ntp.TimeZone);
                    String devStr = PUT_NTP + "\r\n\r\n" + PutXMLString.getTimeNTPXml(ntp);
                    DevicesManage.getInstance().cmd902(dev.getDid(), devStr, PUT_NTP);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(SET_TIMING_PREPARE);
                        }
                    });
                }
                break;

        }
    }

    /**
     * The three broadcast actions handled below; the receiver is registered on the activity and
     * unregistered in onDestroy.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_GET_DEVICETIME");
        filter.addAction("com.welteren.gcd10000.RET_SET_DEVICETIME");
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        mAcitivity.registerReceiver(receiver, filter);
    }
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result;
            result = intent.getStringExtra("result");
            String action = intent.getAction();
            switch (action) {
                // A non-OK result shows an error and closes the screen; an OK result does nothing
                // more here.
                case "com.welteren.gcd10000.RET_GET_DEVICETIME":
                    exitDialog.dismiss();
                    GregorianCalendar calendar = (GregorianCalendar) intent.getSerializableExtra("time");
                    if (RESULT_OK.equals(result)) {
                    } else {
                        ToastUtil.showToast(mAcitivity, mAcitivity.getString(R.string.dev_get_info_error));
                        mAcitivity.finish();
                    }
                    break;
                // OK closes the screen after a success toast, the other-error result shows an
                // error, and any other result only closes the dialog.
                case "com.welteren.gcd10000.RET_SET_DEVICETIME":
                    exitDialog.dismiss();
                    Log.e("TAG.....", "result:" + result);
                    if (RESULT_OK.equals(result)) {
                        ToastUtil.showToast(mAcitivity, mAcitivity.getString(R.string.modify_success));
                        mActivity.finish();
                    } else if (RESULT_OTHER_ERROR.equals(result)) {
                        ToastUtil.showToast(mAcitivity, mAcitivity.getString(R.string.modify_error));
                    }
                    break;
                // HTTP answers for every device arrive here, so anything without this device's id
                // is dropped before the dialog is touched.
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    result = intent.getStringExtra("http");
                    String tag = intent.getStringExtra("tag");
                    String did = intent.getStringExtra("deviceId");
                    LogManager.e("dev_", result);
                    if (did == null || !did.equals(dev.getDid())) {
                        return;
                    }
                    // When checkInvalid returns false, the reply is treated as an unsupported
                    // feature and the screen closes.
                    boolean isTimeOutErr = HttpUtils.checkInvalid(result);
                    if (!isTimeOutErr) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                        return;
                    }
                    String xml = HttpUtils.getResponseXML(result);
                    String action1 = HttpUtils.getHttpXmlInfo(xml);
                    // An unrecognised reply is ignored, leaving the dialog and its timeout in
                    // place.
                    if (action1 == null) {
                        return;
                    }
                    // The checks run in the order NTP, Time, ResponseStatus, and the first match
                    // wins. The NTP branch uses the year-to-second fields, which the Time branch
                    // fills before it requests NTP.
                    if (action1.contains(GET_NTP_XML)) {
                        if (exitDialog != null) {
                            exitDialog.dismiss();
                        }
                        ntp = XmlUtils.parseNTP(xml);
                        // Sets localIndex and devCalendar from the zone text and the fields read
                        // from the Time answer.
                        getDevCal(ntp.TimeZone);
                        if (localTimeArray[localIndex].contains("-")) {
                            tvLocal.setText("GMT " + localTimeArray[localIndex]);
                            tvSystemLocal.setText("GMT " + localTimeArray[localIndex]);
                        } else {
                            tvLocal.setText("GMT +" + localTimeArray[localIndex]);
                            tvSystemLocal.setText("GMT +" + localTimeArray[localIndex]);
                        }
                        String newHour = String.format("%02d", hour);
                        String newMin = String.format("%02d", minute);
                        String newSecond = String.format("%02d", second);
                        // The date part is unpadded with a 1-based month, the time part is padded,
                        // e.g. month 0, day 5, 9:03:07 shows as "-1-5 09:03:07" after the year.
                        tvSystemTime.setText(year + "-" + (month + 1) + "-" + day + " " + newHour + ":" + newMin + ":" + newSecond);
                        timeTimer = new Timer();
                        // Ticks every 1000 ms after a 1000 ms delay; the task only posts
                        // UPDATE_DEV_TIME, so the label is changed on the handler's thread.
                        timeTimer.schedule(new MyTimerTask(), 1000, 1000);

                        // Makes mode position 2 (NTP) available now that an NTP config exists to
                        // edit.
                        spAdapter.add(getString(R.string.dev_time_ntp));
                        // Normalises the device interval before matching: 7200 becomes 2, 120
                        // becomes 2, 5 stays 5, and the value n selects item n - 1. A value
                        // outside 1 to 12 after normalising selects nothing, and a non-numeric
                        // value throws.
                        for (int i = 0; i < intervalArray.size(); i++) {
                            int timeInterval = Integer.parseInt(ntp.TimeSyncInterval);
                            if (timeInterval >= (60 * 60)) {
                                timeInterval /= 3600;
                            } else if (timeInterval >= 60){
                                timeInterval /= 60;
                            }

                            if (timeInterval == (i + 1)) {
                                spInterval.setSelection(i);
                            }
                        }
                        // Exact match only; an unknown server leaves the spinner on its current
                        // item.
                        for (int j = 0; j < serverArray.length; j++) {
                            String ntpServer = serverArray[j];
                            if (ntp.ServerName.equals(ntpServer)) {
                                spServer.setSelection(j);
                            }
                        }
                        // Only the exact text "false" selects the disabled item; anything else
                        // keeps the current selection.
                        if("false".equals(ntp.Enable)) {
                            spNtp.setSelection(1);
                        }
                        initLocalNew(v);
                    } else if (action1.contains(GET_TIME_XML)) {
                        // Parses the Time config, asks for the NTP config next, splits SystemTime
                        // into the fields and builds the date wheels from them.
                        mTime = XmlUtils.parseTime(xml);
                        DevicesManage.getInstance().cmd902(dev.getDid(), GET_NTP, GET_NTP);
                        getDevTime(mTime.SystemTime);
                        initTimePickerData(v);
                    } else if (action1.contains("ResponseStatus")) {
                        RESPONSESTATUS status = XmlUtils.parseResponse(xml);
                        if (status.requestURL.contains(PUT_TIME_XML)) {
                            if ("0".equals(status.statusCode)) {
                                String putSet = PUT_NTP + "\r\n\r\n" + PutXMLString.getTimeNTPXml(ntp);
                                DevicesManage.getInstance().cmd902(dev.getDid(), putSet, PUT_NTP);
                            } else {
                                exitDialog.dismiss();
                                ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                            }
                        } else if (status.requestURL.contains(PUT_NTP_XML)) {
                            exitDialog.dismiss();
                            if ("0".equals(status.statusCode)) {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                            }
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment; timer ticks and timeouts reach the UI through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_TIMING_PREPARE:
                    // Re-shows the shared dialog and arms a fresh ten-second timeout for the
                    // request just sent.
                    exitDialog.show();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (exitDialog.isShowing()) {
                                handler.sendEmptyMessage(TIME_OUT);
                            }
                        }
                    }, 10 * 1000);
                    break;
                case UPDATE_DEV_TIME:
                    // Depends on devCalendar, which getDevCal sets just before the timer that
                    // sends this message is started.
                    long mills = devCalendar.getTimeInMillis();
                    mills += 1000;
                    devCalendar.setTimeInMillis(mills);
                    int curYear = devCalendar.get(Calendar.YEAR);
                    int curMonth = devCalendar.get(Calendar.MONTH);
                    int curDay = devCalendar.get(Calendar.DAY_OF_MONTH);
                    int curHour = devCalendar.get(Calendar.HOUR_OF_DAY);
                    int curMinute = devCalendar.get(Calendar.MINUTE);
                    int curSecond = devCalendar.get(Calendar.SECOND);
                    String newHour = String.format("%02d", curHour);
                    String newMin = String.format("%02d", curMinute);
                    String newSecond = String.format("%02d", curSecond);
                    tvSystemTime.setText(curYear + "-" + (curMonth + 1) + "-" + curDay + " " + newHour + ":" + newMin + ":" + newSecond);
                    break;
                case TIME_OUT:
                    // Reached only if the dialog was still showing ten seconds after it was armed;
                    // closes the whole screen.
                    ToastUtil.showToast(mAcitivity, getString(R.string.channel_request_timeout));
                    exitDialog.dismiss();
                    mAcitivity.finish();
                    break;
            }
        }
    };

    public int getPosition() {
        return position;
    }

    /**
     * Must be called before initData, which reads FList at this index.
     */
    public void setPosition(int postion) {
        this.position = postion;
    }

    /**
     * 设置当前系统显示的时间
     *
     * @param dateStr 字符串形式创建时间
     */
    public void setCurrentDate(String dateStr) {
        // All four patterns are tried in turn and each match overwrites the fields it sets, so a
        // later match wins for a shared field. The class [-|/] accepts '-', '|' or '/' as the date
        // separator.
        Pattern pattern = Pattern.compile("(\\d{4})[-|/](\\d{1,2})[-|/](\\d{1,2})\\s+(\\d{1,2}):(\\d{1,2})");
        Pattern pattern1 = Pattern.compile("(\\d{4})[-|/](\\d{1,2})[-|/](\\d{1,2})\\s+(\\d{1,2})");
        Pattern pattern2 = Pattern.compile("(\\d{4})[-|/](\\d{1,2})[-|/](\\d{1,2})");
        Pattern pattern3 = Pattern.compile("(\\d{1,2}):(\\d{1,2})");
        Matcher matcher = pattern.matcher(dateStr);
        Matcher matcher1 = pattern1.matcher(dateStr);
        Matcher matcher2 = pattern2.matcher(dateStr);
        Matcher matcher3 = pattern3.matcher(dateStr);
        if (matcher.find()) {
            year = Integer.parseInt(matcher.group(1));
            month = Integer.parseInt(matcher.group(2)) - 1;
            day = Integer.parseInt(matcher.group(3));
            hour = Integer.parseInt(matcher.group(1));
            minute = Integer.parseInt(matcher.group(2));
        }
        if (matcher1.find()) {
            year = Integer.parseInt(matcher1.group(1));
            month = Integer.parseInt(matcher1.group(2)) - 1;
            day = Integer.parseInt(matcher1.group(3));
            hour = Integer.parseInt(matcher1.group(1));
        }
        if (matcher2.find()) {
            year = Integer.parseInt(matcher2.group(1));
            month = Integer.parseInt(matcher2.group(2)) - 1;
            day = Integer.parseInt(matcher2.group(3));
        }
        if (matcher3.find()) {
            hour = Integer.parseInt(matcher3.group(1));
            minute = Integer.parseInt(matcher3.group(2));
        }
    }

    /**
     * 设置现实时间样式
     *
     * @param style 0:yyyy-MM-dd HH:mm
     *              1:yyyy-MM-dd HH
     *              2:yyyy-MM-dd
     *              3:HH:mm
     */
    public String showTime(int style) {

        switch (style) {
            case 0:
                selectTime = PowerDateUtils.getDateStr(year, month, day, hour, minute);
                break;
            case 1:
                selectTime = PowerDateUtils.getDateStr(year, month, day, hour);

                break;
            case 2:
                selectTime = PowerDateUtils.getDateStr(year, month, day);

                break;
            case 3:
                selectTime = PowerDateUtils.getDateStr(hour, minute);
                break;
        }
        return selectTime;
    }

    /**
     * Builds the zone wheel from the city labels with the device's zone preselected. A pick
     * immediately rewrites ntp.TimeZone and tvLocal, so the choice takes effect only when the NTP
     * config is saved.
     */
    private void initLocalNew(View v) {
        WheelView timeZoneSelector = (WheelView) v.findViewById(R.id.dev_time_string_wheel);
        List<String> localeList = new ArrayList<>();
        for (int i = 0; i < localCityArray.length; i++) {
            localeList.add(localCityArray[i]);
        }

        timeZoneSelector.lists(localeList).fontSize(45).showCount(5).select(localIndex).listener(new WheelView.OnWheelViewItemSelectListener() {
            @Override
            public void onItemSelect(int p) {
                // Recorded so the NTP save uses the user's pick instead of the device's
                // localIndex.
                localWheelSelection = p;
                ntp.TimeZone = "CST-" + localTimeArray[p];
                if (localTimeArray[p].contains("-")) {
                    tvLocal.setText("GMT" + localTimeArray[p]);
                } else {
                    tvLocal.setText("GMT+" + localTimeArray[p]);
                }

            }
        }).build();
    }

    /**
     * 初始化年月日滚轮选择器
     *
     * @param v
     */
    private void initTimePickerData(View v) {
        // Months with 31 and 30 days as 1-based strings, compared with String.valueOf(month + 1);
        // any other month is February.
        String[] month_big = new String[]{"1", "3", "5", "7", "8", "10", "12"};
        String[] month_little = new String[]{"4", "6", "9", "11"};
        final List<String> list_big = Arrays.asList(month_big);
        final List<String> list_little = Arrays.asList(month_little);
        time_select_date = (TextView) v.findViewById(R.id.time_select_date);
        selectTime = showTime(isShowtype);
        time_select_date.setText(selectTime);
        final com.velleno.vstream.view.WheelView wv_year = (com.velleno.vstream.view.WheelView) v.findViewById(R.id.year);
        // Item index equals year - START_YEAR, e.g. 2020 with START_YEAR 1900 is item 120.
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
        wv_year.setCyclic(true);// 可循环滚动
        wv_year.setLabel(getString(R.string.dev_timing_year));// 添加文字
        wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据
        final com.velleno.vstream.view.WheelView wv_month = (com.velleno.vstream.view.WheelView) v.findViewById(R.id.month);

        wv_month.setAdapter(new NumericWheelAdapter(1, 12));
        wv_month.setCyclic(true);
        wv_month.setLabel(getString(R.string.dev_timing_month));
        // The adapter starts at 1, so item index equals the 0-based month.
        wv_month.setCurrentItem(month);

        com.velleno.vstream.view.WheelView wv_hour = (com.velleno.vstream.view.WheelView) v.findViewById(R.id.hour);
        wv_hour.setAdapter(new NumericWheelAdapter(0, 23));
        wv_hour.setCyclic(true);
        wv_hour.setLabel(getString(R.string.dev_timing_hour));
        wv_hour.setCurrentItem(hour);

        com.velleno.vstream.view.WheelView wv_minute = (com.velleno.vstream.view.WheelView) v.findViewById(R.id.minute);
        wv_minute.setVisibility(View.VISIBLE);
        wv_minute.setAdapter(new NumericWheelAdapter(0, 59));
        wv_minute.setCyclic(true);
        wv_minute.setLabel(getString(R.string.dev_timing_minute));
        wv_minute.setCurrentItem(minute);
        // The adapter starts at 0, so the item index is the minute itself.
        wv_minute.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(com.velleno.vstream.view.WheelView wheel, int oldValue, int newValue) {
                minute = newValue;
                selectTime = showTime(isShowtype);
                time_select_date.setText(selectTime);
            }
        });

        final com.velleno.vstream.view.WheelView wv_day = (com.velleno.vstream.view.WheelView) v.findViewById(R.id.day);
        wv_day.setCyclic(true);
        //判断大小月及是否闰年,用来确定"日"的数据
        if (list_big.contains(String.valueOf(month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            // 闰年
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                wv_day.setAdapter(new NumericWheelAdapter(1, 29));
            else
                wv_day.setAdapter(new NumericWheelAdapter(1, 28));
        }
        wv_day.setLabel(getString(R.string.dev_timing_day));
        // The day adapter starts at 1, so day 1 is item 0.
        wv_day.setCurrentItem(day - 1);

        // The day range is recomputed from the month wheel's current item and the new year, so a
        // February under a year change gets 28 or 29.
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            public void onChanged(com.velleno.vstream.view.WheelView wheel, int oldValue, int newValue) {
                year = newValue + START_YEAR;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(wv_month
                        .getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                }
                selectTime = showTime(isShowtype);
                time_select_date.setText(selectTime);
            }
        };
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            public void onChanged(com.velleno.vstream.view.WheelView wheel, int oldValue, int newValue) {
                // month holds the 1-based month during the lookups and is turned back to 0-based
                // below, e.g. item 1 gives 2, February, then 1 is stored.
                month = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(month))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(month))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
                            .getCurrentItem() + START_YEAR) % 100 != 0)
                            || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                }
                month = month - 1;
                selectTime = showTime(isShowtype);
                time_select_date.setText(selectTime);
            }
        };
        OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
            public void onChanged(com.velleno.vstream.view.WheelView wheel, int oldValue, int newValue) {
                // The item index is 0-based and the day is 1-based.
                day = newValue + 1;
                selectTime = showTime(isShowtype);
                time_select_date.setText(selectTime);
            }
        };

        OnWheelChangedListener wheelListenerHour = new OnWheelChangedListener() {
            public void onChanged(com.velleno.vstream.view.WheelView wheel, int oldValue, int newValue) {
                hour = newValue;
                selectTime = showTime(isShowtype);
                time_select_date.setText(selectTime);
            }
        };
        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);
        wv_day.addChangingListener(wheelListener_day);
        wv_hour.addChangingListener(wheelListenerHour);
        // Applies one pixel size from R.dimen.font_size_4 to all five wheels; context comes from
        // getActivity() in initView.
        int textSize = context.getResources().getDimensionPixelSize(
                R.dimen.font_size_4);
        wv_day.TEXT_SIZE = textSize;
        wv_month.TEXT_SIZE = textSize;
        wv_year.TEXT_SIZE = textSize;
        wv_hour.TEXT_SIZE = textSize;
        wv_minute.TEXT_SIZE = textSize;

        // Hides the wheels the chosen style does not show; with style 0 from initView all five
        // stay visible.
        switch (isShowtype) {
            case 0:
                selectTime = PowerDateUtils.getDateStr(year, month, day, hour, minute);
                break;
            case 1:
                selectTime = PowerDateUtils.getDateStr(year, month, day, hour);
                wv_minute.setVisibility(View.GONE);
                break;
            case 2:
                selectTime = PowerDateUtils.getDateStr(year, month, day);
                wv_minute.setVisibility(View.GONE);
                wv_hour.setVisibility(View.GONE);
                break;
            case 3:
                selectTime = PowerDateUtils.getDateStr(hour, minute);
                wv_year.setVisibility(View.GONE);
                wv_month.setVisibility(View.GONE);
                wv_day.setVisibility(View.GONE);

                break;
        }

    }

    /**
     * isShowtype   0:yyyy-MM-dd HH:mm; 1:yyyy-MM-dd HH; 2:yyyy-MM-dd; 3:HH:mm
     */
    public void setIsShowtype(int isShowtype) {
        this.isShowtype = isShowtype;

    }

    /**
     * Must be set before initTimePickerData, since both the year adapter and the item mapping use
     * it.
     */
    public void setStartYear(int START_YEAR) {
        this.START_YEAR = START_YEAR;
    }

    /**
     * Undoes the registration made in regFilter and stops the ticking timer so it no longer posts
     * to the handler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        if (timeTimer != null) {
            timeTimer.cancel();
            timeTimer = null;
        }
    }

    @Override
    public void callback() {         //保存
        // A new GregorianCalendar holds the current time, so set() leaves its seconds and
        // milliseconds in place.
        GregorianCalendar devTime = new GregorianCalendar();
        devTime.set(year, month, day, hour, minute);
        String GMT;
        // An integer hour string becomes a GMT zone name, e.g. "3" gives "GMT+3:00" and "-5" gives
        // "GMT-5:00"; parseInt throws on a non-numeric value.
        if (gmtString != null) {
            if (Integer.parseInt(gmtString) >= 0) {
                GMT = "GMT+" + gmtString + ":00";
            } else {
                GMT = "GMT" + gmtString + ":00";
            }
        } else {
            GMT = "";
        }
        devTime.setTimeZone(TimeZone.getTimeZone(GMT));
        long mills = devTime.getTimeInMillis();
        if (!sameClick) {
            // Shifts by the hour difference in milliseconds, e.g. gmtString "3" and lastModifyGMT
            // "1" add 7,200,000 ms.
            mills += (Integer.parseInt(gmtString) - Integer.parseInt(lastModifyGMT)) * 3600 * 1000;
            devTime.setTimeInMillis(mills);
        }
        // Sent through DevicesManage rather than an XML PUT; the RET_SET_DEVICETIME broadcast
        // reports the result.
        DevicesManage.getInstance().setDeviceSysTime(dev.getDid(), devTime);
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(SET_TIMING_PREPARE);
            }
        });
    }

    /**
     * Runs on the Timer's own thread, so it only posts a message for the handler to update the
     * view.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            handler.sendEmptyMessage(UPDATE_DEV_TIME);
        }
    }


    /**
     * 获取时间的年月日时分秒
     */
    private void getDevTime(String setTime) {
        // Expects yyyyMMdd before "T" and HHmmss after it, e.g. time part "093005" gives hour 9,
        // minute 30, second 5; a shorter part throws StringIndexOutOfBoundsException.
        year = Integer.parseInt(setTime.split("T")[0].substring(0, 4));
        month = Integer.parseInt(setTime.split("T")[0].substring(4, 6)) - 1;
        day = Integer.parseInt(setTime.split("T")[0].substring(6, 8));

        hour = Integer.parseInt(setTime.split("T")[1].substring(0, 2));
        minute = Integer.parseInt(setTime.split("T")[1].substring(2, 4));
        second = Integer.parseInt(setTime.split("T")[1].substring(4, 6));
    }

    /**
     * 获取时区
     */
    private void getDevCal(String CST_TIME) {
        for (int i = 0; i < localTimeArray.length; i++) {
            // The zone text is taken after the four-character "CST-" prefix, so "CST-08:00:00" is
            // compared as "08:00:00". If nothing matches, localIndex keeps its earlier value.
            if (localTimeArray[i].equals(CST_TIME.substring(4))) {
                localIndex = i;
                Log.e("dev_", "localIndex:" + i);
            }
        }
        // Drops the four-character prefix and the trailing ":ss", e.g. "CST-05:45:00" gives
        // "05:45", an offset of 20,700,000 ms.
        String sub = CST_TIME.substring(4, CST_TIME.length());
        sub = sub.substring(0, sub.length() - 3);
        Calendar calendar0 = Calendar.getInstance();
        TimeZone localTimeZone = calendar0.getTimeZone();

        String hourStr = sub.split(":")[0];
        String minStr = sub.split(":")[1];
        // For a negative hour the minutes are subtracted, so "-09:30" gives -34,200,000 ms rather
        // than -30,600,000.
        if (hourStr.startsWith("-")) {
            localTimeZone.setRawOffset(Integer.parseInt(hourStr) * 60 * 60 * 1000 - Integer.parseInt(minStr) * 60 * 1000);
        } else {
            localTimeZone.setRawOffset(Integer.parseInt(hourStr) * 60 * 60 * 1000 + Integer.parseInt(minStr) * 60 * 1000);
        }
        // The device offset is written into the calendar's zone before the device wall time is set
        // on it, so devCalendar shows that time and then ticks forward from it.
        calendar0.set(year, month, day, hour, minute, second);

        devCalendar = calendar0;
        zoneOffset = devCalendar.getTimeZone().getRawOffset();
    }

    /**
     * Converts a zone entry to milliseconds, e.g. "-04:30:00" gives -16,200,000 and "05:30:00"
     * gives 19,800,000; the sync branch uses it with localIndex.
     */
    private int getLocalTime2ZoneMill(int position) {
        Log.e("dev_", "" + localTimeArray[position]);
        String timeStr = localTimeArray[position];
        String hour = timeStr.split(":")[0];
        String min = timeStr.split(":")[1];
        if (hour.startsWith("-")) {
            return Integer.parseInt(hour) * 60 * 60 * 1000 - Integer.parseInt(min) * 60 * 1000;
        } else {
            return Integer.parseInt(hour) * 60 * 60 * 1000 + Integer.parseInt(min) * 60 * 1000;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timeout runnables check isShowing, so dismissing here also keeps a pending timeout
        // from closing the screen.
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
    }
}
