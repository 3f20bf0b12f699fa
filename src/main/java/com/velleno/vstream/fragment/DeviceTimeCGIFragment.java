/*
 * Reads a device's clock, NTP and daylight-saving settings over a command channel and lets the
 * user change them. initData sends three GET requests through DevicesManage.cmd902 and shows a
 * blocking dialog with a timeout. Replies arrive as broadcasts, and the receiver routes each one
 * by what its XML names, filling mTime, ntp and mDst and the widgets. Saving builds a request line
 * plus an XML body from those objects and from the shared year..second, start/end and week fields,
 * which the wheel pickers update as they move. A successful time PUT is chained into an NTP PUT,
 * and a successful NTP PUT triggers a re-read after three seconds, while a one-second Timer
 * advances a copy of the device clock for display.
 */
package com.velleno.vstream.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.hh.timeselector.timeutil.datedialog.NumericWheelAdapter;
import com.hh.timeselector.timeutil.datedialog.PowerDateUtils;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.DeviceConfigActivity;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.xmlconfig.DST;
import com.velleno.vstream.model.xmlconfig.PutXMLString;
import com.velleno.vstream.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vstream.model.xmlconfig.TIME;
import com.velleno.vstream.model.xmlconfig.TIME_NTP;
import com.velleno.vstream.util.HttpUtils;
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
 * The hosting activity calls callback() when its save icon is pressed. setPosition must be called
 * before initData, because initData looks up the device in FList at that index and every request
 * and broadcast filter uses that device's id.
 */
public class DeviceTimeCGIFragment extends BaseFragment implements
		View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener {
	
	/**
	 * Request lines sent through cmd902: a GET is sent bare, and a PUT is followed by a blank line
	 * ("\r\n\r\n") and the XML body from PutXMLString. The GET *_XML values are substrings looked
	 * for in a reply's XML, and the PUT *_XML values are looked for in the requestURL of a
	 * ResponseStatus reply.
	 */
	private static final String GET_TIME = "GET /System/Time";
	private static final String GET_TIME_XML = "Time";
	private static final String PUT_TIME = "PUT /System/Time";
	private static final String PUT_TIME_XML = "/System/Time";
	private static final String GET_NTP = "GET /System/NTP";
	private static final String GET_NTP_XML = "NTP";
	private static final String PUT_NTP = "PUT /System/NTP";
	private static final String PUT_NTP_XML = "/System/NTP";
	private static final String GET_DST = "GET /System/DST";
	private static final String GET_DST_XML = "DST";
	private static final String PUT_DST = "PUT /System/DST";
	private static final String PUT_DST_XML = "/System/DST";

	/**
	 * context and mAcitivity both hold getActivity(). context is set in initView and used for
	 * resources, and mAcitivity is set in initData and used for the receiver and by the handler.
	 */
	private Activity context;
	private Activity mAcitivity;
	/**
	 * Root view from initView; the receiver passes it to initLocalNew and initTimePickerData so
	 * they can find their wheels.
	 */
	private View v;
	private LinearLayout layoutZone, layoutTime, layoutNtp,
			layoutNTPOthers, layoutDST, layoutDSTOhters, layoutMode,layoutSystemTime;
	private TextView tvLocal;
	private Button btnApply, btnDate, btnDST;
	private DeviceInfo dev;
	private Spinner spMode, spInterval, spServer, spNtp, spDST,
			spDSTDiff, spDSTMode;
	private TextView  tvSystemLocal,  tvSystemTime,tvDSTStart,tvDSTEnd;

	/**
	 * Backs spMode. Positions 0 (sync) and 1 (manual) are added in initView, and position 2 (NTP)
	 * is appended only when an NTP reply arrives while setSuccess is false, so every listener
	 * treats index 2 as the NTP page.
	 */
	private ArrayAdapter<String> spAdapter;
	private ArrayList<String> spAdapterList;

	/**
	 * Last formatted picker text. It is static, so every instance of this fragment shares it.
	 */
	private static String selectTime;
	private TextView time_select_date;

	private Dialog exitDialog;

	/**
	 * Index into FList, set through setPosition before initData reads it.
	 */
	private int position;
	/**
	 * Parallel arrays filled in initData, 38 entries each: localCityArray[i] names the zone whose
	 * offset string is localTimeArray[i]. Negative offsets are unpadded ("-9:30:00") and positive
	 * ones padded ("05:30:00"), and getDevCal builds strings in exactly those shapes when it looks
	 * up an index.
	 */
	private String[] localTimeArray, localCityArray;

	/**
	 * Labels "1 <hour>" to "12 <hour>". Position i means i+1 hours, and saving sends the number
	 * before the first space.
	 */
	private List<String> intervalArray = new ArrayList<String>();;
	/**
	 * Entries are the spServer positions. An NTP reply selects the entry equal to ServerName, and
	 * saving writes back the entry at the selected position.
	 */
	private static final String[] serverArray = { "pool.ntp.org",
			"time.windows.com", "time.list.gov", "time-nw.nist.gov",
			"ntp1.inrim.it", "time.kriss.re.kr", "time.nuri.net",
			"time.apple.com" };
	/**
	 * Position 0 is one hour and position 1 is two; checkDSTDate maps them to TimeDifference
	 * "3600" and "7200" seconds.
	 */
	private String[] diffArray;

	private static final String TIME_SET_DST = "DST";
	private static final String TIME_SET_DATE = "DATE";
	/**
	 * Selects what the apply button saves: TIME_SET_DATE for time and NTP, TIME_SET_DST for
	 * daylight saving. resetBtn highlights the matching tab button.
	 */
	private String curTag = TIME_SET_DATE;

	/**
	 * Hour offsets as strings, read only by callback together with sameClick. With both at "0" and
	 * sameClick false, callback adds (0 - 0) * 3600 * 1000 = 0 ms.
	 */
	private String gmtString = "0";
	private String lastModifyGMT = "0";

	private boolean sameClick = false;

	/**
	 * 设备系统时间（年，月，日，小时，分钟）
	 */
	private int year, month, day, hour, minute, second;
	/**
	 * 设备系统时区
	 */
	private int zoneOffset;

	/**
	 * Picker layout used by showTime and initTimePickerData: 0 is date with hour and minute, 1
	 * drops the minute, 2 is date only, 3 is hour and minute only. initView sets 0.
	 */
	private int isShowtype;

	/**
	 * Year wheel bounds, 1900 to 2028 once initView has run. The year listeners turn a wheel index
	 * back into a year with index + START_YEAR.
	 */
	private int START_YEAR = 1900, END_YEAR;
	private Timer timeTimer; // 系统时间更新定时器

	/**
	 * Device clock built by getDevCal in the device's offset. Each UPDATE_DEV_TIME tick adds 1000
	 * ms to it and redraws tvSystemTime.
	 */
	private Calendar devCalendar;

	/**
	 * localIndex is the zone reported by the device. localWheelSelection is the last index the
	 * zone wheel reported, or -1 before it reports one.
	 */
	private int localIndex = 0;
	private int localWheelSelection = -1;

	/**
	 * Parsed replies, null until their GET is answered. The apply path returns early while mTime
	 * is null; ntp and mDst are edited in place by the widgets and sent back as PUT bodies.
	 */
	private TIME mTime;
	private TIME_NTP ntp;
	private DST mDst;

	/**
	 * Wheel labels for week-rule DST: 12 months, 5 week entries whose index 0 is the
	 * dev_time_DST_week_5 string followed by week_1..week_4, and 7 weekdays starting with Sunday.
	 * The weekStartW/D and weekEndW/D fields store these indices.
	 */
	private List<String> dstMonthList = new ArrayList<String>();
	private List<String> dstWeekList = new ArrayList<String>();
	private List<String> dstWeekDayList = new ArrayList<String>();
	/**
	 * Popup currently shown for a DST start or end; its dismiss listener sets this back to null.
	 */
	private PopupWindow window;
	/**
	 * 开始时间
	 */
	private int startY, startM, startD, startH, startm, startS;
	/**
	 * 结束时间
	 */
	private int endY, endM, endD, endH, endm, endS;

	/**
	 * Selects which DST values the popups and updateDSTTv work on. DST_TIME_START/END pair with
	 * date mode and the startY../endY.. fields (months 1-based); DST_DATE_START/END pair with week
	 * mode and the weekStart../weekEnd.. fields. The START/END half picks which set a wheel writes
	 * to, and the TIME/DATE half picks the label layout and the check in checkDSTDate.
	 */
	private int dstMode;

	/**
	 * Values for dstMode. The code only compares them for equality.
	 */
	private static final int DST_TIME_START = 11;
	private static final int DST_TIME_END = 12;
	private static final int DST_DATE_START = 13;
	private static final int DST_DATE_END = 14;
	/**
	 * 开始时间
	 */
	private int weekStartM, weekStartW, weekStartD, weekStartH, weekStartm,
			weekStartS;
	/**
	 * 结束时间
	 */
	private int weekEndM, weekEndW, weekEndD, weekEndH, weekEndm, weekEndS;

	/**
	 * Finds the widgets, fills the fixed spinner data and wires the spinner listeners. No device
	 * data exists yet, so the listeners must cope with ntp and mDst still being null.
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
		
		
		layoutSystemTime=(LinearLayout) v.findViewById(R.id.dev_time_systemtime_layout);
		
		layoutNTPOthers = (LinearLayout) v
				.findViewById(R.id.dev_ntp_others_layout);
		layoutDST = (LinearLayout) v.findViewById(R.id.dev_dst_layout);
		layoutDSTOhters = (LinearLayout) v
				.findViewById(R.id.dev_dst_other_layout);
		
		tvSystemLocal=(TextView) v.findViewById(R.id.dev_time_systemtime_local);
		tvSystemTime=(TextView) v.findViewById(R.id.dev_time_systemtime_time);
		
		spNtp = (Spinner) v.findViewById(R.id.dev_time_ntp_enable);
		spDST = (Spinner) v.findViewById(R.id.dev_time_dst_enable);

		spDSTDiff = (Spinner) v.findViewById(R.id.dev_dst_diff);
		spDSTMode = (Spinner) v.findViewById(R.id.dev_dst_mode);
		
		tvDSTStart=(TextView) v.findViewById(R.id.dev_dst_start);
		tvDSTEnd=(TextView) v.findViewById(R.id.dev_dst_stop);
		
		btnDate=(Button) v.findViewById(R.id.frag_dev_time_date);
		btnDST=(Button) v.findViewById(R.id.frag_dev_time_dst);
		
		
		layoutMode=(LinearLayout) v.findViewById(R.id.frag_time_mode_layout);

		// 年份范围：最小1900，最大2028
		END_YEAR = 2028;
		context = getActivity();
		setIsShowtype(0);
		// "00:00" matches only the hour:minute pattern, so hour and minute start at 0 while year,
		// month and day keep their defaults until a Time reply arrives.
		setCurrentDate("00:00");
		setStartYear(1900);

		// Only the sync and manual choices exist at first; the NTP choice is appended by the NTP
		// reply handler.
		spAdapterList = new ArrayList<String>();
		spAdapterList.add(getString(R.string.dev_time_sync));
		spAdapterList.add(getString(R.string.dev_time_manual));

		diffArray = new String[] { 1 + " " + getString(R.string.Hour_),
				2 + " " + getString(R.string.Hour_) };
		
		// Fills the three week-rule label lists. The method only appends, so calling it a second
		// time would duplicate every label.
		initDSTWeekDate();
		
		spAdapter=new ArrayAdapter<String>(mActivity, R.layout.simple_spinner_item_new, spAdapterList);
		
		spMode.setAdapter(spAdapter);

		spMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 syncs the device with the phone clock, so only the read-only device
				// time block is shown.
				if (0 == position) {
					layoutSystemTime.setVisibility(View.VISIBLE);
					layoutZone.setVisibility(View.GONE);
					layoutTime.setVisibility(View.GONE);
					layoutNtp.setVisibility(View.GONE);
					layoutDST.setVisibility(View.GONE);
					btnApply.setText(getString(R.string.dev_time_sync_save));
				} else if (1 == position) {
					// Manual entry is allowed only when the device reports NTP disabled.
					// Otherwise, including before the NTP reply has arrived (ntp is null), a tip
					// is shown and the spinner snaps back to 0, which runs this listener again
					// with position 0.
					if(ntp!=null&&ntp.Enable.equals("false")){
						layoutSystemTime.setVisibility(View.GONE);
						layoutZone.setVisibility(View.VISIBLE);
						layoutTime.setVisibility(View.VISIBLE);
						layoutNtp.setVisibility(View.GONE);
						layoutDST.setVisibility(View.GONE);
						
						btnApply.setText(getString(R.string.save));
					}else{
						ToastUtil.showToast(mActivity,
								getString(R.string.time_manual_tip));
						spMode.setSelection(0);
					}
				} else if (2 == position) {
					// The NTP page shows the zone wheel together with the NTP rows.
					layoutSystemTime.setVisibility(View.GONE);
					layoutZone.setVisibility(View.VISIBLE);
					layoutTime.setVisibility(View.GONE);
					layoutNtp.setVisibility(View.VISIBLE);
					layoutDST.setVisibility(View.GONE);
					btnApply.setText(getString(R.string.save));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spNtp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is "enabled", and saving maps it to Enable "true". The zone wheel and
				// the server and interval rows are hidden while NTP is off.
				if (0 == position) {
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
		spDST.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is "enabled"; the rule rows are hidden when DST is off.
				if (0 == position) {
					layoutDSTOhters.setVisibility(View.VISIBLE);
				} else {
					layoutDSTOhters.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spDSTMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Changing the rule type sets mDst.Mode and puts dstMode on the START value of the
				// new mode. updateDSTTv then redraws both labels in the new layout and rewrites
				// all four rule strings. Before the DST reply mDst is null and nothing happens.
				if(mDst!=null){
					if (1 == position) {
						mDst.Mode = "week";
						dstMode = DST_DATE_START;
					} else {
						mDst.Mode = "date";
						dstMode = DST_TIME_START;
					}
					updateDSTTv();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Builds the labels for 1 to 12 hours; the NTP reply selects the position that equals the
		// device interval minus one.
		for (int i = 1; i < 13; i++) {
			intervalArray.add(i + " " + getString(R.string.Hour_));
		}

		ArrayAdapter<String> intervalAdapter = new ArrayAdapter<String>(
				getActivity(),
				android.R.layout.simple_spinner_item, intervalArray);
		intervalAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spInterval.setAdapter(intervalAdapter);

		List<String> serverList = new ArrayList<String>();
		for (String server : serverArray) {
			serverList.add(server);
		}
		ArrayAdapter<String> serverAdapter = new ArrayAdapter<String>(
				getActivity(),
				android.R.layout.simple_spinner_item, serverList);
		serverAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spServer.setAdapter(serverAdapter);

		ArrayAdapter<String> diffAdapter = new ArrayAdapter<String>(
				getActivity(),
				android.R.layout.simple_spinner_item, diffArray);
		diffAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spDSTDiff.setAdapter(diffAdapter);

		// The view is returned without device data; initData starts the requests that fill it.
		return v;
	}

	/**
	 * Runs after initView. It resolves the device and registers the broadcast receiver before
	 * sending the GETs, so the receiver is in place before any reply. It then blocks the screen
	 * with a non-cancelable dialog until replies arrive or 12 s pass.
	 */
	@Override
	protected void initData() {
		mAcitivity = getActivity();
		
		
		btnApply.setOnClickListener(this);
		tvDSTStart.setOnClickListener(this);
		tvDSTEnd.setOnClickListener(this);
		btnDate.setOnClickListener(this);
		btnDST.setOnClickListener(this);
		
		// position must already have been set through setPosition. The device id taken from here
		// addresses every request and filters every broadcast.
		dev = FList.getInstance().get(position);
		
		
		regFilter();

		localCityArray = new String[] { getString(R.string.timeZoneCity_12),
				getString(R.string.timeZoneCity_11),
				getString(R.string.timeZoneCity_10),
				getString(R.string.timeZoneCity_9_half),
				getString(R.string.timeZoneCity_9),
				getString(R.string.timeZoneCity_8),
				getString(R.string.timeZoneCity_7),
				getString(R.string.timeZoneCity_6),
				getString(R.string.timeZoneCity_5),
				getString(R.string.timeZoneCity_4_half),
				getString(R.string.timeZoneCity_4),
				getString(R.string.timeZoneCity_3_half),
				getString(R.string.timeZoneCity_3),
				getString(R.string.timeZoneCity_2),
				getString(R.string.timeZoneCity_1),
				getString(R.string.timeZoneCity0),
				getString(R.string.timeZoneCity1),
				getString(R.string.timeZoneCity2),
				getString(R.string.timeZoneCity3),
				getString(R.string.timeZoneCity3_half),
				getString(R.string.timeZoneCity4),
				getString(R.string.timeZoneCity4_half),
				getString(R.string.timeZoneCity5),
				getString(R.string.timeZoneCity5_half),
				getString(R.string.timeZoneCity5_45),
				getString(R.string.timeZoneCity6),
				getString(R.string.timeZoneCity6_half),
				getString(R.string.timeZoneCity7),
				getString(R.string.timeZoneCity8),
				getString(R.string.timeZoneCity8_half),
				getString(R.string.timeZoneCity8_45),
				getString(R.string.timeZoneCity9),
				getString(R.string.timeZoneCity9_half),
				getString(R.string.timeZoneCity10),
				getString(R.string.timeZoneCity10_half),
				getString(R.string.timeZoneCity11),
				getString(R.string.timeZoneCity12),
				getString(R.string.timeZoneCity13), };
		localTimeArray = new String[] { "-12:00:00", "-11:00:00", "-10:00:00",
				"-9:30:00", "-9:00:00", "-8:00:00", "-7:00:00", "-6:00:00",
				"-5:00:00", "-4:30:00", "-4:00:00", "-3:30:00", "-3:00:00",
				"-2:00:00", "-1:00:00", "00:00:00", "01:00:00", "02:00:00",
				"03:00:00", "03:30:00", "04:00:00", "04:30:00", "05:00:00",
				"05:30:00", "05:45:00", "06:00:00", "06:30:00", "07:00:00",
				"08:00:00", "08:30:00", "08:45:00", "09:00:00", "09:30:00",
				"10:00:00", "10:30:00", "11:00:00", "12:00:00", "13:00:00" };

		// The three GETs are sent in this order. The NTP reply handler builds devCalendar from the
		// year..second fields that the Time reply fills, so the clock it shows comes from whatever
		// getDevTime last set.
		DevicesManage.getInstance().cmd902(dev.getDid(), GET_TIME, "");
		DevicesManage.getInstance().cmd902(dev.getDid(), GET_NTP, "");
		DevicesManage.getInstance().cmd902(dev.getDid(), GET_DST, "");
		if (exitDialog == null) {
			exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
			exitDialog.setContentView(R.layout.dialog_layout);
			exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			exitDialog.setCancelable(false);
		}
		exitDialog.show();
		// TIME_OUT finishes the activity. Of the three GET replies, only the NTP one removes this
		// message and dismisses the dialog.
		handler.sendEmptyMessageDelayed(TIME_OUT, 12000);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frag_dev_timing_apply:
			// The whole apply path waits for mTime, the DST tab included. Every date-tab save
			// writes into mTime or its sibling ntp.
			if (mTime == null) {
				return;
			}

			if (TIME_SET_DATE.equals(curTag)) {
				// Phone-sync mode converts the phone's wall clock to the device's zone by adding
				// the difference of the raw offsets, ignoring DST. Example: a phone at +1:00
				// (3,600,000 ms) and a device entry "05:30:00" (19,800,000 ms) give d = 16,200,000
				// ms, so a phone reading of 10:00 becomes 14:30. calendar2 is set and read in the
				// same zone, so only d shifts the wall-clock fields.
				if(spMode.getSelectedItemPosition()==0){
					Calendar calendar=Calendar.getInstance();
					
					TimeZone sourTime=calendar.getTimeZone();
					int offcet =sourTime.getRawOffset();
					
					year = calendar.get(Calendar.YEAR);
					month = calendar.get(Calendar.MONTH);
					day = calendar.get(Calendar.DAY_OF_MONTH);
					hour = calendar.get(Calendar.HOUR_OF_DAY);
					minute = calendar.get(Calendar.MINUTE);
					zoneOffset=sourTime.getRawOffset();
					
					String tz=localTimeArray[localIndex];
					Calendar calendar2;
					if(tz.contains("-")){
						 calendar2 = Calendar.getInstance(TimeZone.getTimeZone("GMT"+tz));
					}else{
						calendar2 = Calendar.getInstance(TimeZone.getTimeZone("GMT+"+tz));
					}
					
					// set() leaves calendar2's current seconds and milliseconds in place, so the
					// seconds sent are those of the moment calendar2 was created.
					calendar2.set(year, month, day, hour, minute);
					
					long a=calendar2.getTimeInMillis();
	
					int localOffcet =getLocalTime2ZoneMill(localIndex);
					long d=localOffcet-offcet;
					long e=a+d;
					
					calendar2.setTimeInMillis(e);
					year = calendar2.get(Calendar.YEAR);
					month = calendar2.get(Calendar.MONTH);
					day = calendar2.get(Calendar.DAY_OF_MONTH);
					hour = calendar2.get(Calendar.HOUR_OF_DAY);
					minute = calendar2.get(Calendar.MINUTE);
					second = calendar2.get(Calendar.SECOND);
					
					// month is zero-based in these fields, hence the +1. SystemTime is the
					// four-digit year followed by two-digit month, day, 'T', hour, minute and
					// second, the same shape getDevTime parses.
					String devMonth=String.format("%02d", month+1);
					String devDay=String.format("%02d", day);
					String devHour=String.format("%02d", hour);
					String devMinute=String.format("%02d", minute);
					String devSecond=String.format("%02d", second);
					
					mTime.SystemTime = year+ devMonth +devDay +"T" +devHour+devMinute+devSecond;

					String requestXml = PUT_TIME + "\r\n\r\n"
							+ PutXMLString.getTimeXml(mTime);
					DevicesManage.getInstance().cmd902(dev.getDid(), requestXml,
							"");
					// Each save shows the blocking dialog again and replaces any pending timeout
					// with a 10 s one; the ResponseStatus reply removes it.
					exitDialog.show();
					handler.removeMessages(TIME_OUT);
					handler.sendEmptyMessageDelayed(TIME_OUT, 10000);
				}else if(spMode.getSelectedItemPosition()==1){
					// Manual mode sends the fields as the time wheels last left them. second still
					// holds the value from the last device read or phone sync, because no wheel
					// edits it.
					String devMonth=String.format("%02d", month+1);
					String devDay=String.format("%02d", day);
					String devHour=String.format("%02d", hour);
					String devMinute=String.format("%02d", minute);
					String devSecond=String.format("%02d", second);
					
					mTime.SystemTime = year+ devMonth +devDay +"T" +devHour+devMinute+devSecond;
					String requestXml = PUT_TIME + "\r\n\r\n"
							+ PutXMLString.getTimeXml(mTime);
					DevicesManage.getInstance().cmd902(dev.getDid(), requestXml,
							"");
					exitDialog.show();
					handler.removeMessages(TIME_OUT);
					handler.sendEmptyMessageDelayed(TIME_OUT, 10000);
				}else if(spMode.getSelectedItemPosition()==2){
					// NTP mode edits ntp in place. Spinner position 0 means enabled, the server is
					// taken by its position in serverArray, and the interval is the number before
					// the space, so "3 <hour>" sends "3".
					if(spNtp.getSelectedItemPosition() == 0){
						ntp.Enable = "true"; 
					}else{
						ntp.Enable = "false"; 
					}
					int serverIndex = spServer.getSelectedItemPosition();
					int intervalIndex=spInterval.getSelectedItemPosition();
					ntp.ServerName = serverArray[serverIndex];
					ntp.TimeSyncInterval = intervalArray.get(intervalIndex).split(" ")[0];
					if(localWheelSelection<0){
						// The NTP zone is "CST-" plus the localTimeArray entry, the form getDevCal
						// parses back. With no wheel selection yet, it falls back to the zone the
						// device reported.
						ntp.TimeZone = "CST-"+localTimeArray[(localIndex)];
					}else {
						// Once the user has moved the zone wheel, its index wins over the reported
						// one. The wheel listener has already written this same value into
						// ntp.TimeZone.
						ntp.TimeZone = "CST-"+localTimeArray[(localWheelSelection)];
					}
					
					String requestXml = PUT_NTP + "\r\n\r\n"
							+ PutXMLString.getTimeNTPXml(ntp);
					DevicesManage.getInstance().cmd902(dev.getDid(), requestXml,
							"");
					
					exitDialog.show();
					handler.removeMessages(TIME_OUT);
					handler.sendEmptyMessageDelayed(TIME_OUT, 10000);
				}
				
			} else if (TIME_SET_DST.equals(curTag)) {

				// checkDSTDate also copies the enable and offset spinners into mDst before it
				// checks that start comes before end. On failure nothing is sent, but mDst keeps
				// the copied values.
				if(!checkDSTDate()){
					ToastUtil.showToast(mActivity, getString(R.string.dev_dst_date_error));
					return;
				}
				
				// The body is built from mDst, whose rule strings updateDSTTv has kept in step
				// with the popups.
				String requestXml = PUT_DST + "\r\n\r\n"
						+ PutXMLString.getTimeDSTXml(mDst);
				DevicesManage.getInstance().cmd902(dev.getDid(), requestXml, "");

				exitDialog.show();
				handler.removeMessages(TIME_OUT);
				handler.sendEmptyMessageDelayed(TIME_OUT, 10000);
			}

			break;
		case R.id.frag_dev_time_date:
			// Switching to the date tab rebuilds the layout from spMode's current position. This
			// mirrors the spMode listener but skips its check on ntp.Enable.
			curTag = TIME_SET_DATE;
			resetBtn();
			int selectorIndex=spMode.getSelectedItemPosition();
			layoutMode.setVisibility(View.VISIBLE);
			if(selectorIndex==1){
				layoutSystemTime.setVisibility(View.GONE);
				layoutZone.setVisibility(View.VISIBLE);
				layoutTime.setVisibility(View.VISIBLE);
				layoutNtp.setVisibility(View.GONE);
				layoutDST.setVisibility(View.GONE);
				
				btnApply.setText(getString(R.string.save));
			}else if(selectorIndex==2){
				layoutSystemTime.setVisibility(View.GONE);
				layoutZone.setVisibility(View.VISIBLE);
				layoutTime.setVisibility(View.GONE);
				layoutNtp.setVisibility(View.VISIBLE);
				layoutDST.setVisibility(View.GONE);
				
				btnApply.setText(getString(R.string.save));
			}else{
				layoutSystemTime.setVisibility(View.VISIBLE);
				layoutZone.setVisibility(View.GONE);
				layoutTime.setVisibility(View.GONE);
				layoutNtp.setVisibility(View.GONE);
				layoutDST.setVisibility(View.GONE);
				
				btnApply.setText(getString(R.string.dev_time_sync_save));
			}
			break;
		case R.id.frag_dev_time_dst:
			// The DST tab hides the mode row and every time section, and shows only the DST rows.
			curTag = TIME_SET_DST;
			resetBtn();
			layoutMode.setVisibility(View.GONE);
			layoutSystemTime.setVisibility(View.GONE);
			layoutZone.setVisibility(View.GONE);
			layoutTime.setVisibility(View.GONE);
			layoutNtp.setVisibility(View.GONE);
			layoutDST.setVisibility(View.VISIBLE);
			
			btnApply.setText(getString(R.string.save));
			break;
		case R.id.dev_dst_start:
			// spDSTMode position 1 is week mode and opens the month/week/weekday popup; position 0
			// is date mode and opens the calendar popup. dstMode must be set before the popup is
			// built, because its pickers read and write fields according to it.
			if(spDSTMode.getSelectedItemPosition()==1){
				dstMode=DST_DATE_START;
				showDSTPopDate();
			}else{
				dstMode=DST_TIME_START;
				showDSTPopTime();
			}
			break;
		case R.id.dev_dst_stop:
			if(spDSTMode.getSelectedItemPosition()==1){
				// Same as the start case, but the END value makes the popup seed from and write to
				// the end fields.
				dstMode=DST_DATE_END;
				showDSTPopDate();
			}else{
				dstMode=DST_TIME_END;
				showDSTPopTime();
			}
			break;
		}
	}

	/**
	 * Removes all pending handler work, meaning timeouts, ticks and delayed re-reads, so none of
	 * it runs after destruction. It also unregisters the receiver added in regFilter and stops the
	 * tick timer.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		if (receiver != null) {
			this.getActivity().unregisterReceiver(receiver);
		}

		if (timeTimer != null) {
			timeTimer.cancel();
			timeTimer = null;
		}
	}

	/**
	 * Listens for the single config-reply action; onDestroy removes this registration.
	 */
	private void regFilter() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");

		mAcitivity.registerReceiver(receiver, iFilter);
	}

	/**
	 * Every reply arrives here. Replies for other devices are skipped, and a reply that
	 * HttpUtils.checkInvalid rejects is treated as unsupported and closes the activity. Valid
	 * replies are routed by the first of "NTP", "Time", "DST" and "ResponseStatus" that their XML
	 * info contains, so text holding both "NTP" and "Time" goes to the NTP branch.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
				String did = intent.getStringExtra("deviceId");
				if (!dev.getDid().equals(did)) {
					break;
				}

				String httpInfo = intent
						.getStringExtra("http");

				if (HttpUtils.checkInvalid(httpInfo)) {

					// The reply is cut down to its XML before parsing. A null info string ends
					// handling here without touching the dialog.
					httpInfo = HttpUtils.getResponseXML(httpInfo);
					String httpXml = HttpUtils.getHttpXmlInfo(httpInfo);
					if (httpXml == null) {
						break;
					}

					if (httpXml.contains(GET_NTP_XML)) {

						handler.removeMessages(TIME_OUT);
						boolean isSetSc=setSuccess;
						
						ntp = XmlUtils.parseNTP(httpInfo);
						
						
						if (null == ntp) {
							break;
						}

						handler.removeMessages(TIME_OUT);
						exitDialog.dismiss();

						// getDevCal sets localIndex from the reported zone and builds devCalendar.
						// The labels below and the zone wheel both use that index.
						getDevCal(ntp.TimeZone);
						
						if (localTimeArray[localIndex].contains("-")) {
							String localString="GMT "+ localTimeArray[localIndex];
							tvLocal.setText(localString);
							tvSystemLocal.setText(localString);
						} else {
							String localString="GMT +"+ localTimeArray[localIndex];
							tvLocal.setText(localString);
							tvSystemLocal.setText(localString);
						}
						// The three padded strings hold hour, minute and second in that order; the
						// month in the label is 1-based and unpadded.
						String devMonth=String.format("%02d", hour);
						String devDay=String.format("%02d", minute);
						String devHour=String.format("%02d", second);
						
						tvSystemTime.setText(year + "-" + (month + 1) + "-"
								+ day + " " + devMonth + ":" + devDay
								+ ":" + devHour);

						// Cancelling the old timer before scheduling a new one leaves only one
						// timer ticking after repeated NTP replies, such as the re-read after a
						// save.
						if (timeTimer != null) {
							timeTimer.cancel();
						}
						timeTimer = new Timer();
						timeTimer.schedule(new MyTimerTask(), 1000, 1000);
						
						// The NTP choice is appended at most once; contains() guards against
						// duplicates when NTP replies repeat.
						if(!setSuccess){
							if (!spAdapterList.contains(getText(
									R.string.dev_time_ntp).toString())) {
								spAdapterList.add(getText(
										R.string.dev_time_ntp).toString());
								spAdapter.notifyDataSetChanged();
							}
						}
						

						// TimeSyncInterval is read as seconds when it is at least 3600 and as
						// minutes when it is at least 60, otherwise as hours. Examples: "7200" and
						// "120" both become 2 and select position 1, and "5" selects position 4. A
						// result above 12 selects nothing.
						for (int i = 0; i < intervalArray.size(); i++) {
							int tempIndex = Integer.parseInt(ntp.TimeSyncInterval);
							if (tempIndex >= 60 * 60){
								tempIndex = tempIndex / 60 /60;
							}else if (tempIndex >= 60) {
								tempIndex = tempIndex / 60;
							}
							
							if (tempIndex == i + 1) {
								spInterval.setSelection(i);
							} 
						}

						// Only an exact name match moves spServer; an unknown server keeps the
						// current position.
						for (int k = 0; k < serverArray.length; k++) {
							String name = serverArray[k];
							if (ntp.ServerName.equals(name)) {
								spServer.setSelection(k);
							}
						}
						
						// Only "false" moves spNtp; any other value keeps the current position,
						// which starts at "enabled".
						if("false".equals(ntp.Enable)){
							spNtp.setSelection(1);
						}

						// The zone wheel is built only after localIndex is known, so it opens on
						// the device's zone.
						initLocalNew(v);
					} else if (httpXml.contains(GET_TIME_XML)) {
						// Fills year..second from SystemTime and builds the manual wheels at that
						// time.
						mTime = XmlUtils.parseTime(httpInfo);
						getDevTime(mTime.SystemTime);
						initTimePickerData(v);
					} else if (httpXml.contains(GET_DST_XML)) {
						// btnDST becomes visible only after the device answers the DST GET, and
						// resetBtn re-applies the tab colours.
						btnDST.setVisibility(View.VISIBLE);
						resetBtn();
						mDst = XmlUtils.parseDST(httpInfo);
						initViewByDST();
					} else if (httpXml.contains("ResponseStatus")) {
						// Any status reply ends the pending timeout. The requestURL shows which
						// PUT it answers, and a statusCode of "0" counts as success.
						handler.removeMessages(TIME_OUT);
						RESPONSESTATUS response = XmlUtils
								.parseResponse(httpInfo);
						// A successful time PUT is chained into an NTP PUT with the current ntp
						// object. The dialog stays up until that NTP answer, which dismisses it.
						if (response.requestURL.contains(PUT_TIME_XML)) {
							if ("0".equals(response.statusCode)) {
								String requestXml = PUT_NTP + "\r\n\r\n"
										+ PutXMLString.getTimeNTPXml(ntp);
								DevicesManage.getInstance().cmd902(
										dev.getDid(), requestXml, "");
							} else {
								ToastUtil.showToast(mActivity, getString(R.string.modify_error));
							}

						} else if (response.requestURL.contains(PUT_NTP_XML)) {
							if(exitDialog!=null){
								exitDialog.dismiss();
							}
							
							// After a successful NTP PUT, setSuccess keeps later NTP replies from
							// appending the NTP option. The re-read 3 s later refreshes the
							// displayed clock and settings.
							if ("0".equals(response.statusCode)) {
								ToastUtil.showToast(mActivity, getString(R.string.modify_success));
								setSuccess=true;
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										handler.sendEmptyMessage(UPDATE_DEV_TIME_BY_SET);
									}
								}, 3000);
							}else{
								ToastUtil.showToast(mActivity, getString(R.string.modify_error));
							}
						} else if (response.requestURL.contains(PUT_DST_XML)) {
							if(exitDialog!=null){
								exitDialog.dismiss();
							}
							
							if ("0".equals(response.statusCode)) {
								ToastUtil.showToast(mActivity, getString(R.string.modify_success));
							}else{
								ToastUtil.showToast(mActivity, getString(R.string.modify_error));
							}
						}
					}

				} else {
					// A reply that fails HttpUtils.checkInvalid means the device does not support
					// this page, so the screen closes.
					handler.removeMessages(TIME_OUT);
					exitDialog.dismiss();

					ToastUtil.showToast(mActivity,
							getString(R.string.mirror_toast_unsupport));
					mActivity.finish();
				}

				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Copies a DST reply into the widgets and into the start, end and week fields, keeping months
	 * 1-based. DateModeStart/Stop must have the form "yyyyMMddTHHmmss", and WeekModeStart/Stop
	 * must be six dash-separated integers month-week-weekday-hour-minute-second, e.g.
	 * "3-2-0-2-0-0". Shorter or non-numeric values throw.
	 */
	private void initViewByDST(){
		if("true".equals(mDst.Enable)){
			spDST.setSelection(0);
		}else{
			spDST.setSelection(1);
		}
		
		if("week".equals(mDst.Mode)){
			spDSTMode.setSelection(1);
		}else{
			spDSTMode.setSelection(0);
		}
		
		// TimeDifference is in seconds: "7200" / 3600 = 2 selects two hours, and any other value,
		// "3600" included, selects one hour.
		if((Integer.parseInt(mDst.TimeDifference)/3600) == 2){
			spDSTDiff.setSelection(1);
		}else{
			spDSTDiff.setSelection(0);
		}
		
		String[] startDateArray=mDst.DateModeStart.split("T");
		String startDateStr=startDateArray[0];
		String startTimeStr=startDateArray[1];
		
		startY=Integer.parseInt(startDateStr.substring(0, 4));
		startM=Integer.parseInt(startDateStr.substring(4, 6));
		startD=Integer.parseInt(startDateStr.substring(6, 8));
		
		startH=Integer.parseInt(startTimeStr.substring(0, 2));
		startm=Integer.parseInt(startTimeStr.substring(2, 4));
		startS=Integer.parseInt(startTimeStr.substring(4, 6));
		
		
		String[] endDateArray=mDst.DateModeStop.split("T");
		String endDateStr=endDateArray[0];
		String endTimeStr=endDateArray[1];
		
		endY=Integer.parseInt(endDateStr.substring(0, 4));
		endM=Integer.parseInt(endDateStr.substring(4, 6));
		endD=Integer.parseInt(endDateStr.substring(6, 8));
		
		endH=Integer.parseInt(endTimeStr.substring(0, 2));
		endm=Integer.parseInt(endTimeStr.substring(2, 4));
		endS=Integer.parseInt(endTimeStr.substring(4, 6));
		
		String[] weekStartTimes=mDst.WeekModeStart.split("-");
		weekStartM=Integer.parseInt(weekStartTimes[0]);
		weekStartW=Integer.parseInt(weekStartTimes[1]);
		weekStartD=Integer.parseInt(weekStartTimes[2]);
		weekStartH=Integer.parseInt(weekStartTimes[3]);
		weekStartm=Integer.parseInt(weekStartTimes[4]);
		weekStartS=Integer.parseInt(weekStartTimes[5]);

		String[] weekEndTimes=mDst.WeekModeStop.split("-");
		weekEndM=Integer.parseInt(weekEndTimes[0]);
		weekEndW=Integer.parseInt(weekEndTimes[1]);
		weekEndD=Integer.parseInt(weekEndTimes[2]);
		weekEndH=Integer.parseInt(weekEndTimes[3]);
		weekEndm=Integer.parseInt(weekEndTimes[4]);
		weekEndS=Integer.parseInt(weekEndTimes[5]);
		
		// dstMode starts on the START value of the reply's mode so that updateDSTTv picks the
		// matching layout. updateDSTTv then rewrites all four rule strings from the fields just
		// parsed.
		if(mDst.Mode.equals("week")){
			dstMode=DST_DATE_START;
		}else{
			dstMode=DST_TIME_START;
		}
		
		updateDSTTv();
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Must be called before initData, which reads FList at this index.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Tries four patterns in turn, and each later match overwrites the fields the earlier one set;
	 * month is stored zero-based. With "00:00" only the last pattern, hour:minute, matches, giving
	 * hour 0 and minute 0.
	 */
	public void setCurrentDate(String currentDate) {
		// 设置时间
		Pattern pattern = Pattern
				.compile("(\\d{4})[-|/](\\d{1,2})[-|/](\\d{1,2})\\s+(\\d{1,2}):(\\d{1,2})");

		// 多种时间格式匹配
		Pattern pattern2 = Pattern
				.compile("(\\d{4})[-|/](\\d{1,2})[-|/](\\d{1,2})\\s+(\\d{1,2})");
		Pattern pattern3 = Pattern
				.compile("(\\d{4})[-|/](\\d{1,2})[-|/](\\d{1,2})");
		Pattern pattern4 = Pattern.compile("(\\d{1,2}):(\\d{1,2})");

		Matcher matcher = pattern.matcher(currentDate);
		Matcher matcher2 = pattern2.matcher(currentDate);
		Matcher matcher3 = pattern3.matcher(currentDate);
		Matcher matcher4 = pattern4.matcher(currentDate);

		if (matcher.find()) {
			year = Integer.parseInt(matcher.group(1));
			month = Integer.parseInt(matcher.group(2)) - 1;
			day = Integer.parseInt(matcher.group(3));
			hour = Integer.parseInt(matcher.group(1));
			minute = Integer.parseInt(matcher.group(2));

		}
		if (matcher2.find()) {
			year = Integer.parseInt(matcher2.group(1));
			month = Integer.parseInt(matcher2.group(2)) - 1;
			day = Integer.parseInt(matcher2.group(3));
			hour = Integer.parseInt(matcher2.group(1));

		}
		if (matcher3.find()) {
			year = Integer.parseInt(matcher3.group(1));
			month = Integer.parseInt(matcher3.group(2)) - 1;
			day = Integer.parseInt(matcher3.group(3));

		}
		if (matcher4.find()) {
			hour = Integer.parseInt(matcher4.group(1));
			minute = Integer.parseInt(matcher4.group(2));

		}
	}

	/**
	 * Formats the shared fields with PowerDateUtils according to type, stores the text in
	 * selectTime and returns it. An unknown type returns the previous selectTime unchanged.
	 */
	public String showTime(int type) {
		switch (type) {
		case 0:
			selectTime = PowerDateUtils.getDateStr(year, month, day, hour,
					minute);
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
	 * Builds the zone wheel from localCityArray, opened at localIndex. Selecting an entry records
	 * localWheelSelection and at once writes "CST-" plus the offset into ntp.TimeZone, so ntp must
	 * already exist. The label is "GMT" plus the offset, with '+' added for non-negative offsets.
	 */
	private void initLocalNew(View view) {
		WheelView wv = (WheelView) view
				.findViewById(R.id.dev_time_string_wheel);
		List<String> list = new ArrayList<String>();
		for (String city : localCityArray) {
			list.add(city);
		}

		wv.lists(list)
				.fontSize(45)
				.showCount(5)
				.select(localIndex)
				.listener(new WheelView.OnWheelViewItemSelectListener() {

					@Override
					public void onItemSelect(int index) {
						localWheelSelection = index;
						ntp.TimeZone = "CST-"+localTimeArray[index];
						if (localTimeArray[index].contains("-")) {
							tvLocal.setText("GMT" + localTimeArray[index]);
						} else {
							tvLocal.setText("GMT+" + localTimeArray[index]);
						}
					}
				}).build();

	}

	/**
	 * Sets up the manual-time wheels from the shared fields, and every wheel change writes
	 * straight back into those fields, which the manual save then sends. Month wheel item i is
	 * month i+1, day wheel item i is day i+1, and the day range follows the Gregorian month
	 * length.
	 */
	private void initTimePickerData(View view) {
		// 添加大小月月份并将其转换为list,方便之后的判断
		String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		String[] months_little = { "4", "6", "9", "11" };

		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		time_select_date = (TextView) view.findViewById(R.id.time_select_date);
		

		selectTime = showTime(isShowtype);
		time_select_date.setText(selectTime);

		final com.velleno.vstream.view.WheelView wv_year = (com.velleno.vstream.view.WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(true);// 可循坏滚动
		wv_year.setLabel(getString(R.string.dev_timing_year));// 添加文字
		wv_year.setCurrentItem(year - END_YEAR - 1);

		final com.velleno.vstream.view.WheelView wv_month = (com.velleno.vstream.view.WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel(getString(R.string.dev_timing_month));
		wv_month.setCurrentItem(month);

		final com.velleno.vstream.view.WheelView wv_hour = (com.velleno.vstream.view.WheelView) view.findViewById(R.id.hour);
		wv_hour.setAdapter(new NumericWheelAdapter(0, 23));
		wv_hour.setCyclic(true);
		wv_hour.setLabel(getString(R.string.dev_timing_hour));
		wv_hour.setCurrentItem(hour);

		final com.velleno.vstream.view.WheelView min = (com.velleno.vstream.view.WheelView) view.findViewById(R.id.minute);
		min.setVisibility(View.VISIBLE);
		min.setAdapter(new NumericWheelAdapter(0, 59));
		min.setCyclic(true);
		min.setLabel(getString(R.string.dev_timing_minute));
		min.setCurrentItem(minute);

		min.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(com.velleno.vstream.view.WheelView wheel, int oldValue, int newValue) {
				minute = newValue;
				selectTime = showTime(isShowtype);
				time_select_date.setText(selectTime);
			}
		});
		final com.velleno.vstream.view.WheelView wv_day = (com.velleno.vstream.view.WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);
//		判断大小月及是否闰年天数不同
		if (list_big.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			if((year % 4 == 0 && year % 100 != 0)|| year % 400 == 0){
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));						
			}else {
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));						
			}
		}
		wv_day.setLabel(getString(R.string.dev_timing_day));
		wv_day.setCurrentItem(day - 1);

		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(com.velleno.vstream.view.WheelView wheel, int oldValue, int newValue) {
				// The day range is rebuilt from the month wheel and the new year, so February
				// follows the leap-year test when the year changes.
				year = newValue + START_YEAR;
//				判断是大月份还是小月份及闰年
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if((year % 4 == 0 && year % 100 != 0)|| year % 400 == 0){
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));						
					}else {
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));						
					}
				}
				selectTime = showTime(isShowtype);
				time_select_date.setText(selectTime);
			}
		};
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(com.velleno.vstream.view.WheelView wheel, int oldValue, int newValue) {
				// month is briefly 1-based for the month-length lookup and then set back to
				// zero-based before formatting.
				month = newValue + 1;
				if (list_big.contains(String.valueOf(month))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
							.getCurrentItem() + START_YEAR) % 100 != 0)
							|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					} else {
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}
				month = month - 1;
				selectTime = showTime(isShowtype);
				time_select_date.setText(selectTime);
			}
		};
		OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
			public void onChanged(com.velleno.vstream.view.WheelView wheel, int oldValue, int newValue) {
				// Wheel item i is day i+1.
				day = newValue + 1;
				selectTime = showTime(isShowtype);
				time_select_date.setText(selectTime);
			}
		};
		final OnWheelChangedListener wheelListener_hour = new OnWheelChangedListener() {
			@Override
			public void onChanged(com.velleno.vstream.view.WheelView wheel, int oldValue, int newValue) {
				hour = newValue;
				selectTime = showTime(isShowtype);
				time_select_date.setText(selectTime);
			}
		};
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);
		wv_day.addChangingListener(wheelListener_day);
		wv_hour.addChangingListener(wheelListener_hour);

		// All five wheels share one text size taken from the font_size_4 dimension.
		int textSize = context.getResources()
				.getDimensionPixelSize(R.dimen.font_size_4);
		wv_day.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;
		wv_hour.TEXT_SIZE = textSize;
		min.TEXT_SIZE = textSize;

		// Hides the wheels that the chosen layout does not use; with isShowtype 0 they all stay
		// visible.
		switch (isShowtype) {
		case 0:
			selectTime = PowerDateUtils.getDateStr(year, month, day, hour,
					minute);
			break;
		case 1:
			selectTime = PowerDateUtils.getDateStr(year, month, day, hour);
			min.setVisibility(View.GONE);
			break;
		case 2:
			selectTime = PowerDateUtils.getDateStr(year, month, day);
			min.setVisibility(View.GONE);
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

	private void setIsShowtype(int isShowtype) {
		this.isShowtype = isShowtype;
	}

	private void setStartYear(int startYear) {
		this.START_YEAR = startYear;
	}

	/**
	 * Save callback from the hosting activity. It sends the shared fields as device time through
	 * setDeviceSysTime, in a GMT zone built from gmtString, shifted by gmtString minus
	 * lastModifyGMT hours unless sameClick is set. For example, "2" and "0" would add 7,200,000
	 * ms; with the "0" values set here the shift is 0.
	 */
	@Override
	public void callback() {
		GregorianCalendar gc = new GregorianCalendar();
		gc.set(year, month, day, hour, minute);
		if (gmtString != null) {
			if (Integer.parseInt(gmtString) >= 0) {
				gc.setTimeZone(TimeZone.getTimeZone("GMT+" + gmtString + ":00"));// 修改时区
			} else {
				gc.setTimeZone(TimeZone.getTimeZone("GMT" + gmtString + ":00"));// 修改时区
			}
		} else {
			gc.setTimeZone(TimeZone.getTimeZone(""));
		}

		long lastTime = gc.getTimeInMillis();

		if (!sameClick) {
			lastTime = gc.getTimeInMillis()
					+ (Integer.parseInt(gmtString) - Integer
							.parseInt(lastModifyGMT))
					* 3600
					* 1000;

			gc.setTimeInMillis(lastTime);
		}

		// The same dialog and 10 s timeout as the apply path cover this request.
		DevicesManage.getInstance().setDeviceSysTime(dev.getDid(), gc);
		exitDialog.show();
		handler.removeMessages(TIME_OUT);
		handler.sendEmptyMessageDelayed(TIME_OUT, 10000);
	}

	/**
	 * Message codes for handler. setSuccess records that an NTP PUT has succeeded at least once.
	 */
	private static final int TIME_OUT = 0;
	private static final int UPDATE_DEV_TIME = 2;
	private static final int UPDATE_DEV_TIME_BY_SET = 3;
	private boolean setSuccess=false;
	
	/**
	 * Runs its messages on the thread that created the fragment. The Timer thread only sends
	 * UPDATE_DEV_TIME, so devCalendar and the views are touched on that one thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Any request left unanswered past its timeout closes the whole screen.
			case TIME_OUT:
				ToastUtil.showToast(mAcitivity,
						getString(R.string.channel_request_timeout));
				exitDialog.dismiss();

				mAcitivity.finish();
				break;
			case UPDATE_DEV_TIME:
				// Advances the device clock copy by one second per tick. Nothing resyncs it with
				// the device until the next NTP reply rebuilds it.
				long a=devCalendar.getTimeInMillis();
				devCalendar.setTimeInMillis(a+1000);
				
				int curYear=devCalendar.get(Calendar.YEAR);
				int curMonth=devCalendar.get(Calendar.MONTH);
				int curDay=devCalendar.get(Calendar.DAY_OF_MONTH);
				int curHour=devCalendar.get(Calendar.HOUR_OF_DAY);
				int curMinute=devCalendar.get(Calendar.MINUTE);
				int curSecond=devCalendar.get(Calendar.SECOND);
				
				String curHour1=String.format("%02d", curHour);
				String curMin=String.format("%02d", curMinute);
				String curSec=String.format("%02d", curSecond);
				
				
				tvSystemTime.setText(curYear+"-"+(curMonth+1)+"-"+curDay+" "+curHour1+":"+curMin+":"+curSec);
				
				break;

			// Re-reads time and NTP after a successful save. No dialog or timeout is set for this
			// refresh.
			case UPDATE_DEV_TIME_BY_SET:
				DevicesManage.getInstance().cmd902(dev.getDid(), GET_TIME, "");
				DevicesManage.getInstance().cmd902(dev.getDid(), GET_NTP, "");
				break;
			
			}

		};
	};

	/**
	 * Splits "yyyyMMddTHHmmss" at 'T' into the shared fields and makes month zero-based. For
	 * example, a time part "143005" gives 14, 30 and 5.
	 */
	private void getDevTime(String devTime) {
		String[] times = devTime.split("T");
		String dateStr = times[0];
		String hourStr = times[1];
		year = Integer.parseInt(dateStr.substring(0, 4));
		month = Integer.parseInt(dateStr.substring(4, 6)) - 1;
		day = Integer.parseInt(dateStr.substring(6, 8));
		hour = Integer.parseInt(hourStr.substring(0, 2));
		minute = Integer.parseInt(hourStr.substring(2, 4));
		second= Integer.parseInt(hourStr.substring(4, 6));
		
	}

	/**
	 * Fires once a second from timeTimer and hands the work to handler.
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			handler.sendEmptyMessage(UPDATE_DEV_TIME);
		}

	}

	private void getDevCal(String devTimeZone){
		int length = localTimeArray.length;
		String localT = "";
		String strT = "";
		// Turns the device zone into a localTimeArray entry. "CST-05:30:00" splits into two parts
		// and gives "05:30:00", and "CST-5:30:00" has its hour padded to the same value.
		// "CST--9:30:00" splits into three parts, with an empty one between the dashes, and gives
		// "-9:30:00". The loop keeps the last match, and no match leaves localIndex as it was.
		String[] strT2 = devTimeZone.split("-");
		if (strT2.length==2) {
			String s = strT2[1];
			String s1 = s.split(":")[0];
			if (s1.length() == 1) {
				strT = "0" + s1;
			} else {
				strT = s1;
			}
			localT = strT + ":" + s.split(":")[1] + ":" + s.split(":")[2];
		} else {
			String s = strT2[2];
			localT = "-"+ s.split(":")[0] + ":" + s.split(":")[1] + ":"+ s.split(":")[2];
		}
		
		for (int i = 0; i < length; i++) {
			if ((localTimeArray[i]).equals(localT)) {
				localIndex = i;
			}
		}
		
		// Drops the four-character prefix and the seconds. "CST-05:30:00" becomes "05:30" and
		// yields 5*3,600,000 + 30*60,000 = 19,800,000 ms. "CST--9:30:00" becomes "-9:30" and
		// yields -34,200,000 ms, because the minutes are subtracted for negative hours.
		String strZone=devTimeZone.substring(4,devTimeZone.length());
		String localzone=strZone.substring(0,strZone.length()-3);
		Calendar cal=Calendar.getInstance();
		TimeZone timeZone=cal.getTimeZone();
		String localZoneHour=localzone.split(":")[0];
		String localZoneMin=localzone.split(":")[1];
		int zoneOffcetMin=0;
		
		if (localZoneHour.startsWith("-")) {
			zoneOffcetMin = Integer.parseInt(localZoneHour) * 60 * 60 * 1000
					- Integer.parseInt(localZoneMin) * 60 * 1000;
		} else {
			zoneOffcetMin = Integer.parseInt(localZoneHour) * 60 * 60 * 1000
					+ Integer.parseInt(localZoneMin) * 60 * 1000;
		}
		
		// The calendar's zone gets this raw offset before the device fields are set. devCalendar
		// therefore holds the device's wall clock in the device's offset, and zoneOffset reads
		// that offset back.
		timeZone.setRawOffset(zoneOffcetMin);
		cal.set(year, month, day, hour,
				minute,second);
		devCalendar=cal;
		zoneOffset=devCalendar.getTimeZone().getRawOffset();
		
	}
	
	/**
	 * Converts localTimeArray[index] to a millisecond offset the same way getDevCal does:
	 * "-4:30:00" gives -16,200,000 and "05:45:00" gives 20,700,000. The local named minute holds
	 * milliseconds.
	 */
	private int getLocalTime2ZoneMill(int index){
		Log.e("dev_",""+localTimeArray[index]);
		String localZoneHour=localTimeArray[index].split(":")[0];
		String localZoneMill=localTimeArray[index].split(":")[1];
		int minute=0;
		
		if (localZoneHour.startsWith("-")) {
			minute = Integer.parseInt(localZoneHour) * 60 * 60 * 1000
					- Integer.parseInt(localZoneMill) * 60 * 1000;
		} else {
			minute = Integer.parseInt(localZoneHour) * 60 * 60 * 1000
					+ Integer.parseInt(localZoneMill) * 60 * 1000;
		}
		
		return minute;
	}

	/**
	 * Hides the blocking dialog when the screen is left. A pending TIME_OUT stays queued.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (exitDialog != null) {
			exitDialog.dismiss();
		}
	}
	
	
	/**
	 * Gives the active tab the pressed background with white text and the other tab the normal
	 * background with black text.
	 */
	private void resetBtn(){
		if (TIME_SET_DATE.equals(curTag)) {
			btnDate.setBackgroundResource(R.drawable.button_register_press);
			btnDate.setTextColor(Color.parseColor("#ffffff"));
			
			btnDST.setBackgroundResource(R.drawable.button_register_normal);
			btnDST.setTextColor(Color.parseColor("#000000"));
			
		}else if(TIME_SET_DST.equals(curTag)) {
			btnDST.setBackgroundResource(R.drawable.button_register_press);
			btnDST.setTextColor(Color.parseColor("#ffffff"));
			
			btnDate.setBackgroundResource(R.drawable.button_register_normal);
			btnDate.setTextColor(Color.parseColor("#000000"));
		}
	}
	
	
	/**
	 * Builds the date-mode popup. initDSTTimePicker reads dstMode, so dstMode must be set first.
	 * The popup is as wide as the window, focusable and white, and is shown at the bottom of the
	 * window that holds btnApply.
	 */
	private void showDSTPopTime() {
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dstView = inflater.inflate(R.layout.layout_time_dst_pop, null);
		initDSTTimePicker(dstView);
		window = new PopupWindow(dstView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		ColorDrawable dw=new ColorDrawable(0xffffffff);
		window.setBackgroundDrawable(dw);

		window.showAtLocation(btnApply, Gravity.BOTTOM, 0, 0);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				window = null;
			}
		});
	}
	
	/**
	 * Seeds the wheels from the start fields when dstMode is DST_TIME_START and from the end
	 * fields otherwise. Every wheel change writes to that same set and calls updateDSTTv, so
	 * DateModeStart/Stop track the wheels while the popup is open. Month wheel item i is month
	 * i+1, because these fields are 1-based.
	 */
	private void initDSTTimePicker(View view){
		// 添加大小月月份并将其转换为list,方便之后的判断
		String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		String[] months_little = { "4", "6", "9", "11" };

		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		final com.velleno.vstream.view.WheelView wv_year = (com.velleno.vstream.view.WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(true);// 可循坏滚动
		
		if(dstMode==DST_TIME_START){
			wv_year.setCurrentItem(startY - END_YEAR - 1);
		}else{
			wv_year.setCurrentItem(endY - END_YEAR - 1);
		}

		final com.velleno.vstream.view.WheelView wv_month = (com.velleno.vstream.view.WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		if(dstMode==DST_TIME_START){
			wv_month.setCurrentItem(startM - 1);
		}else{
			wv_month.setCurrentItem(endM - 1);
		}
		

		final com.velleno.vstream.view.WheelView hour = (com.velleno.vstream.view.WheelView) view.findViewById(R.id.hour);
		hour.setAdapter(new NumericWheelAdapter(0, 23));
		hour.setCyclic(true);
		if(dstMode==DST_TIME_START){
			hour.setCurrentItem(startH);
		}else{
			hour.setCurrentItem(endH);
		}
		

		final com.velleno.vstream.view.WheelView min = (com.velleno.vstream.view.WheelView) view.findViewById(R.id.minute);
		min.setVisibility(View.VISIBLE);
		min.setAdapter(new NumericWheelAdapter(0, 59));
		min.setCyclic(true);
		if(dstMode==DST_TIME_START){
			min.setCurrentItem(startm);
		}else{
			min.setCurrentItem(endm);
		}
		
		final com.velleno.vstream.view.WheelView second = (com.velleno.vstream.view.WheelView) view.findViewById(R.id.second);
		second.setVisibility(View.VISIBLE);
		second.setAdapter(new NumericWheelAdapter(0, 59));
		second.setCyclic(true);
		if(dstMode==DST_TIME_START){
			second.setCurrentItem(startS);
		}else{
			second.setCurrentItem(endS);
		}
		
		min.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(com.velleno.vstream.view.WheelView wheel, int oldValue, int newValue) {
				if(dstMode==DST_TIME_START){
					startm = newValue;
				}else{
					endm = newValue;
				}
				
				updateDSTTv();
			}
		});
		final com.velleno.vstream.view.WheelView wv_day = (com.velleno.vstream.view.WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);
//		判断大小月及是否闰年天数不同
		
		int curMonth=0,curYear=0;
		if(dstMode==DST_TIME_START){
			curMonth=startM;
			curYear=startY;
		}else{
			curMonth=endM;
			curYear=endY;
		}
		
		// The day range uses the month and year held when the popup opens; the year and month
		// listeners rebuild it after a change.
		if (list_big.contains(String.valueOf(curMonth))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(curMonth))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			if((curYear % 4 == 0 && curYear % 100 != 0)|| curYear % 400 == 0){
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));						
			}else {
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));						
			}
		}
		
		if(dstMode==DST_TIME_START){
			wv_day.setCurrentItem(startD - 1);
		}else{
			wv_day.setCurrentItem(endD - 1);
		}		

		// Records the new year for the side being edited and rebuilds the day range, with February
		// following the leap-year test.
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(com.velleno.vstream.view.WheelView wheel, int oldValue, int newValue) {
				if(dstMode==DST_TIME_START){
					startY = newValue + START_YEAR;
//					判断是大月份还是小月份及闰年
					if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 31));
					} else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 30));
					} else {
						if((startY % 4 == 0 && startY % 100 != 0)|| startY % 400 == 0){
							wv_day.setAdapter(new NumericWheelAdapter(1, 29));						
						}else {
							wv_day.setAdapter(new NumericWheelAdapter(1, 28));						
						}
					}
				}else{
					endY = newValue + START_YEAR;
//					判断是大月份还是小月份及闰年
					if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 31));
					} else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 30));
					} else {
						if((endY % 4 == 0 && endY % 100 != 0)|| endY % 400 == 0){
							wv_day.setAdapter(new NumericWheelAdapter(1, 29));						
						}else {
							wv_day.setAdapter(new NumericWheelAdapter(1, 28));						
						}
					}
				}
				
				updateDSTTv();
			}
		};
		
		// Month item i becomes month i+1 for the side being edited, and the day range is rebuilt
		// from it and from the year wheel.
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(com.velleno.vstream.view.WheelView wheel, int oldValue, int newValue) {
				if(dstMode==DST_TIME_START){
					startM = newValue + 1;
					if (list_big.contains(String.valueOf(startM))) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 31));
					} else if (list_little.contains(String.valueOf(startM))) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 30));
					} else {
						if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
								.getCurrentItem() + START_YEAR) % 100 != 0)
								|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0) {
							wv_day.setAdapter(new NumericWheelAdapter(1, 29));
						} else {
							wv_day.setAdapter(new NumericWheelAdapter(1, 28));
						}
					}
				}else{
					endM = newValue + 1;
					if (list_big.contains(String.valueOf(endM))) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 31));
					} else if (list_little.contains(String.valueOf(endM))) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 30));
					} else {
						if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
								.getCurrentItem() + START_YEAR) % 100 != 0)
								|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0) {
							wv_day.setAdapter(new NumericWheelAdapter(1, 29));
						} else {
							wv_day.setAdapter(new NumericWheelAdapter(1, 28));
						}
					}
				}
				updateDSTTv();
			}
		};
		
		// Wheel item i is day i+1.
		OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
			public void onChanged(com.velleno.vstream.view.WheelView wheel, int oldValue, int newValue) {
				if(dstMode==DST_TIME_START){
					startD = newValue + 1;
				}else{
					endD = newValue + 1;
				}
				updateDSTTv();
			}
		};
		final OnWheelChangedListener wheelListener_hour = new OnWheelChangedListener() {
			@Override
			public void onChanged(com.velleno.vstream.view.WheelView wheel, int oldValue, int newValue) {
				if(dstMode==DST_TIME_START){
					startH = newValue;
				}else{
					endH= newValue;
				}
				
				updateDSTTv();
			}
		};
		
		final OnWheelChangedListener wheelListener_second = new OnWheelChangedListener() {
			@Override
			public void onChanged(com.velleno.vstream.view.WheelView wheel, int oldValue, int newValue) {
				if(dstMode==DST_TIME_START){
					startS = newValue;
				}else{
					endS = newValue;
				}
				
				updateDSTTv();
			}
		};
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);
		wv_day.addChangingListener(wheelListener_day);
		hour.addChangingListener(wheelListener_hour);
		second.addChangingListener(wheelListener_second);

		int textSize = context.getResources()
				.getDimensionPixelSize(R.dimen.font_size_4);
		wv_day.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;
		hour.TEXT_SIZE = textSize;
		min.TEXT_SIZE = textSize;
		second.TEXT_SIZE = textSize;
	}
	
	/**
	 * Same popup setup as showDSTPopTime, but with the week-rule layout. dstMode must be one of
	 * the DATE values before the call.
	 */
	private void showDSTPopDate() {
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dstView = inflater.inflate(R.layout.layout_date_dst_pop, null);
		initDSTDatePicker(dstView);
		window = new PopupWindow(dstView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		ColorDrawable dw=new ColorDrawable(0xffffffff);
		window.setBackgroundDrawable(dw);

		window.showAtLocation(btnApply, Gravity.BOTTOM, 0, 0);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				window = null;
			}
		});
	}
	
	/**
	 * Week-rule popup. The month wheel index is the 1-based month minus one, while week and
	 * weekday are stored as wheel indices directly: week 0 shows the week_5 label and weekday 0 is
	 * Sunday. Each selection writes the start or end field chosen by dstMode and rewrites the rule
	 * strings through updateDSTTv.
	 */
	private void initDSTDatePicker(View view){
		final WheelView dst_month=(WheelView) view.findViewById(R.id.dst_month);
		final WheelView dst_week=(WheelView) view.findViewById(R.id.dst_week);
		final WheelView dst_day=(WheelView) view.findViewById(R.id.dst_day);
		WheelView dst_hour=(WheelView) view.findViewById(R.id.dst_hour);
		WheelView dst_minute=(WheelView) view.findViewById(R.id.dst_minute);
		WheelView dst_second=(WheelView) view.findViewById(R.id.dst_second);
		
		// These locals share names with the shared time fields but only seed the wheels; the
		// listeners write to the weekStart../weekEnd.. fields.
		int month=0,week=0,day=0,hour=0,minute=0,second=0;
		
		if(dstMode==DST_DATE_START){
			month=weekStartM-1;
			week=weekStartW;
			day=weekStartD;
			hour=weekStartH;
			minute=weekStartm;
			second=weekStartS;
			
		}else{
			month=weekEndM-1;
			week=weekEndW;
			day=weekEndD;
			hour=weekEndH;
			minute=weekEndm;
			second=weekEndS;
		}
		
		
		dst_month.lists(dstMonthList).fontSize(45).showCount(5).select(month)
			.listener(new WheelView.OnWheelViewItemSelectListener() {
				
				@Override
				public void onItemSelect(int index) {
					if(dstMode==DST_DATE_START){
						weekStartM=index+1;
					}else{
						weekEndM=index+1;
					}
					
					updateDSTTv();
				}
			}).build();

		dst_week.lists(dstWeekList).fontSize(45).showCount(5).select(week)
			.listener(new WheelView.OnWheelViewItemSelectListener() {
				
				@Override
				public void onItemSelect(int index) {
					if(dstMode==DST_DATE_START){
						weekStartW=index;
					}else{
						weekEndW=index;
					}
					updateDSTTv();
				}
			}).build();
		
		dst_day.lists(dstWeekDayList).fontSize(45).showCount(5).select(day)
			.listener(new WheelView.OnWheelViewItemSelectListener() {
				
				@Override
				public void onItemSelect(int index) {
					if(dstMode==DST_DATE_START){
						weekStartD=index;
					}else{
						weekEndD=index;
					}
					updateDSTTv();
				}
			}).build();
		
		// Hour labels run 0 to 23 and minute labels 0 to 59; the second wheel reuses the minute
		// list.
		List<String> hours=new ArrayList<String>();
		List<String> minutes=new ArrayList<String>();
		for(int i=0;i<24;i++){
			hours.add(i+"");
		}
		
		for(int i=0;i<60;i++){
			minutes.add(i+"");
		}
		
		dst_hour.lists(hours).fontSize(45).showCount(5).select(hour)
		.listener(new WheelView.OnWheelViewItemSelectListener() {
			
			@Override
			public void onItemSelect(int index) {
				if(dstMode==DST_DATE_START){
					weekStartH=index;
				}else{
					weekEndH=index;
				}
				updateDSTTv();
			}
		}).build();
		
		dst_minute.lists(minutes).fontSize(45).showCount(5).select(minute)
		.listener(new WheelView.OnWheelViewItemSelectListener() {
			
			@Override
			public void onItemSelect(int index) {
				if(dstMode==DST_DATE_START){
					weekStartm=index;
				}else{
					weekEndm=index;
				}
				updateDSTTv();
			}
		}).build();
		
		dst_second.lists(minutes).fontSize(45).showCount(5).select(second)
		.listener(new WheelView.OnWheelViewItemSelectListener() {
			
			@Override
			public void onItemSelect(int index) {
				if(dstMode==DST_DATE_START){
					weekStartS=index;
				}else{
					weekEndS=index;
				}
				updateDSTTv();
			}
		}).build();
		
		
	}
	
	/**
	 * List order fixes the stored indices: month index i is month i+1, week index 0 is the week_5
	 * label, and weekday 0 is Sunday.
	 */
	private void initDSTWeekDate(){
		dstMonthList.add(getString(R.string.January));
		dstMonthList.add(getString(R.string.February));
		dstMonthList.add(getString(R.string.March));
		dstMonthList.add(getString(R.string.April));
		dstMonthList.add(getString(R.string.May));
		dstMonthList.add(getString(R.string.June));
		dstMonthList.add(getString(R.string.July));
		dstMonthList.add(getString(R.string.August));
		dstMonthList.add(getString(R.string.September));
		dstMonthList.add(getString(R.string.October));
		dstMonthList.add(getString(R.string.November));
		dstMonthList.add(getString(R.string.December));
		
		dstWeekList.add(getString(R.string.dev_time_DST_week_5));
		dstWeekList.add(getString(R.string.dev_time_DST_week_1));
		dstWeekList.add(getString(R.string.dev_time_DST_week_2));
		dstWeekList.add(getString(R.string.dev_time_DST_week_3));
		dstWeekList.add(getString(R.string.dev_time_DST_week_4));
		
		dstWeekDayList.add(getString(R.string.Sun));
		dstWeekDayList.add(getString(R.string.Mon));
		dstWeekDayList.add(getString(R.string.Tue));
		dstWeekDayList.add(getString(R.string.Wed));
		dstWeekDayList.add(getString(R.string.Thu));
		dstWeekDayList.add(getString(R.string.Fri));
		dstWeekDayList.add(getString(R.string.Sat));
	}
	
	
	
	/**
	 * Redraws both DST labels and rewrites all four mDst rule strings from the fields, so
	 * whichever mode is saved carries what the popups last set. Date strings are padded: month 3,
	 * day 9, 02:00:00 gives the four-digit year followed by "0309T020000". Week strings are
	 * unpadded integers: month 3, week 2, Sunday, 02:00:00 gives "3-2-0-2-0-0". mDst must be
	 * non-null, and weekStartM/weekEndM must be within 1..12 for the label lookup.
	 */
	private void updateDSTTv(){
		// These locals hide the fields behind padded text, so the field values are reached through
		// this.
		String startM="";
		String startD="";
		String startH="";
		String startm="";
		String startS="";
		
		String endM="";
		String endD="";
		String endH="";
		String endm="";
		String endS="";
		
		String weekStartH="";
		String weekStartm="";
		String weekStartS="";
		
		String weekEndH="";
		String weekEndm="";
		String weekEndS="";
		
		startM=String.format("%02d",this.startM);
		startD=String.format("%02d",this.startD);
		startH=String.format("%02d",this.startH);
		startm=String.format("%02d",this.startm);
		startS=String.format("%02d",this.startS);
		
		endM=String.format("%02d",this.endM);
		endD=String.format("%02d",this.endD);
		endH=String.format("%02d",this.endH);
		endm=String.format("%02d",this.endm);
		endS=String.format("%02d",this.endS);
		
		weekStartH=String.format("%02d",this.weekStartH);
		weekStartm=String.format("%02d",this.weekStartm);
		weekStartS=String.format("%02d",this.weekStartS);
		
		weekEndH=String.format("%02d",this.weekEndH);
		weekEndm=String.format("%02d",this.weekEndm);
		weekEndS=String.format("%02d",this.weekEndS);
		
		// Any dstMode other than the two TIME values shows the week layout, month-week-weekday
		// followed by the padded time.
		if(dstMode!=DST_TIME_START&&dstMode!=DST_TIME_END){
			tvDSTStart.setText(dstMonthList.get(weekStartM-1)+"-"+dstWeekList.get(weekStartW)+"-"+dstWeekDayList.get(weekStartD)+" "
					+weekStartH+":"+weekStartm+":"+weekStartS);
			tvDSTEnd.setText(dstMonthList.get(weekEndM-1)+"-"+dstWeekList.get(weekEndW)+"-"+dstWeekDayList.get(weekEndD)+" "
					+weekEndH+":"+weekEndm+":"+weekEndS);
		}else{
			tvDSTStart.setText(startY + "-" +startM + "-"+startD+" "+startH+":"+startm+":"+startS);
			tvDSTEnd.setText(endY+ "-"+endM + "-"+endD+" "+endH+":"+endm+":"+endS);
		}
		
		
		
		// startY and endY are ints added to Strings, so each year is written as it stands,
		// followed by the padded parts.
		mDst.DateModeStart=startY+startM+startD+"T"+startH+startm+startS;
		mDst.DateModeStop=endY+endM+endD+"T"+endH+endm+endS;
		
		mDst.WeekModeStart=weekStartM+"-"+weekStartW+"-"+weekStartD+"-"+this.weekStartH+"-"+this.weekStartm+"-"+this.weekStartS;
		mDst.WeekModeStop=weekEndM+"-"+weekEndW+"-"+weekEndD+"-"+this.weekEndH+"-"+this.weekEndm+"-"+this.weekEndS;
		
	}
	
	/**
	 * Copies the enable and offset spinners into mDst, where position 1 means disabled and two
	 * hours, the reverse mapping of initViewByDST. It then checks start against end in the current
	 * mode.
	 */
	private boolean checkDSTDate(){
		if(spDST.getSelectedItemPosition()==1){
			mDst.Enable="false";
		}else{
			mDst.Enable="true";
		}
		
		if(spDSTDiff.getSelectedItemPosition()==1){
			mDst.TimeDifference="7200";
		}else{
			mDst.TimeDifference="3600";
		}
		
		boolean dateResult;
		
		if(dstMode==DST_TIME_START||dstMode==DST_TIME_END){
			dateResult=compareDSTTime();
		}else{
			dateResult=compareDSTDate();
		}
		
		return dateResult;
	}
	
	
	/**
	 * Date mode passes only when the end instant is strictly after the start, so equal start and
	 * end fail. Both calendars use the phone's default zone, and the 1-based months are converted
	 * with -1.
	 */
	private boolean compareDSTTime(){
		
		Calendar startDate=Calendar.getInstance();
		Calendar endDate=Calendar.getInstance();
		
		startDate.set(startY,(startM-1),startD,startH,startm,startS);
		endDate.set(endY,(endM-1),endD,endH,endm,endS);
		
		if(endDate.getTimeInMillis()>startDate.getTimeInMillis()){
			return true;
		}else{
			return false;
		}
		
	}
	
	
	/**
	 * Week mode orders the two rules by month, then week index, then weekday and time, putting
	 * each level into fixed calendar fields. A start month after the end month fails at once, and
	 * an earlier one puts start a year before end, so it passes whatever the rest. With equal
	 * months, week indices 2 and 4 place start and end in consecutive calendar months, so it
	 * passes; with equal weeks too, weekday and time decide.
	 */
	private boolean compareDSTDate(){
		Calendar startDate=Calendar.getInstance();
		Calendar endDate=Calendar.getInstance();
		
		int startY,startM,endY,endM;
		
		if(weekStartM>weekEndM){
			return false;
		}else if(weekStartM<weekEndM){
			startY=2017;
			endY=2018;
		}else{
			startY=2018;
			endY=2018;
		}
		
		if(weekStartW>weekEndW){
			startM=2;
			endM=1;
		}else if(weekStartW<weekEndW){
			startM=1;
			endM=2;
		}else{
			startM=1;
			endM=1;
		}
		
		startDate.set(startY,startM,weekStartD+1,weekStartH,weekStartm,weekStartS);
		endDate.set(2018,endM,weekEndD+1,weekEndH,weekEndm,weekEndS);
		if(endDate.getTimeInMillis()>startDate.getTimeInMillis()){
			return true;
		}else{
			return false;
		}
	}
	
	
}
