/*
 * Plays back recorded video for one device channel, chosen by day and start time. A selection
 * arrives through a broadcast, the calendar popup, an alarm push or a jump from live view. Each
 * path sets did, ichannel, the channel mask and myYear/myMonth/myDay, then calls getRecordData,
 * which queries the day's recording segments and starts playback through DevicesManage. Timestamp
 * callbacks from the device move the time rulers through msgHandler. mHandler drives the calendar
 * title and the progress dialog, handler times out stream switches, and optHandler shows or hides
 * the monitor. stopPlayBack resets this shared state and sets did back to null.
 */
package com.velleno.vstream.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovia.calendar.CalendarView;
import com.ixnovia.calendar.UpdateCalendarInterface;
import com.welteren.gcd10000.core.DevRetCallback;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.util.DateConvertUtils;
import com.hh.timeselector.timeutil.datedialog.NumericWheelAdapter;
import com.hh.timeselector.timeutil.datedialog.PowerDateUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.MyApplication;
import com.velleno.vstream.activity.AddSingleChannelActivity;
import com.velleno.vstream.activity.AddSingleChannelByPlayBackActivity;
import com.velleno.vstream.activity.AlarmDidActivity;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.model.ChannelInfo;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.MonitorInfo;
import com.velleno.vstream.model.RemoteFile;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.util.MediaManager;
import com.velleno.vstream.util.NetConnUtil;
import com.velleno.vstream.util.TimeUtils;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.view.RuleView;
import com.velleno.vstream.view.WheelView;
import com.velleno.vstream.view.viewinterface.OnWheelChangedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implementing IAVListener lets the fragment register with DevicesManage under channel 10000, next
 * to the Monitor view. Of its callbacks, only the YUV frame callback and the date callback do any
 * work.
 */
public class PlayBackFragment extends BaseFragment implements View.OnClickListener,
        IAVListener {
    private static final String TAG = "PlayBackFragment";

    /**
     * Passed as the record type to every query. searchRecordMonth also uses it as the channel
     * value when no channel mask has been built yet.
     */
    private static final String RECORD_QUREY_ALL = "all";

    /**
     * Request code that all three channel-picker buttons pass to startActivityForResult.
     */
    private static final int INTENT_REQUEST_ADD_CHANNEL = 160;

    /**
     * Message code handled by handler. exitRunable posts it when the stream-switch dialog is still
     * open after its delay.
     */
    private static final int TIME_OUT = 0;

    /**
     * Static hand-off to the live view, set to true by the live button. goLiveviewDid and
     * goLiveviewChannel are filled only when that channel is already in the live list.
     */
    public static boolean goLiveview;
    public static int goLiveviewChannel = -1;
    public static String goLiveviewDid;

    /**
     * Playback state machine. controlPlay moves from STOPPED to PLAYING through startPlayBack, and
     * between PLAYING and PAUSED. stopPlayBack returns it to STOPPED, and timestamps are processed
     * only while it is PLAYING.
     */
    private final int MEDIA_STATE_STOPPED = 0;
    private final int MEDIA_STATE_PLAYING = 1;
    private final int MEDIA_STATE_PAUSED = 2;
    private int mediaCurState = MEDIA_STATE_STOPPED;

    /**
     * When curStream is empty, the device offers no stream choice. Otherwise it is "main" or
     * "sub". preStream keeps the stream in use before a switch, so that the first frame after the
     * switch can close the waiting dialog.
     */
    private final static String WHICH_STREAM_MAIN = "main";
    private final static String WHICH_STREAM_SUB = "sub";
    private String curStream = "";      //  当前流信息
    private String preStream = "";      //  切换前流信息
    /**
     * Last time text shown on the ruler. changePlaybackByStream restarts from it when the stream
     * changes.
     */
    private String streamTime = "";

    private String did;
    private int ichannel = 0;

    /**
     * Negative of the zone offset plus the DST offset, in milliseconds. For example, UTC+1 without
     * DST gives -3600000. Adding it to device seconds times 1000 turns a device-local clock value
     * into epoch milliseconds.
     */
    private int m_timezoneOffset;
    private Calendar m_calendar;

    private MonitorInfo curSelectedMonitor;

    private ChannelInfo channelInfo;
    private String myYear;// 传过来的数据，年
    private String myMonth;// 传过来的数据，月
    private String myDay;// 传过来的数据，日
    private String myHour = "00";// 传过来的数据，时
    private String myMinute = "00";// 传过来的数据，分
    private String channel; // 选择的频道
    private int selectChannel = -1; // 显示直播的位置
    /**
     * Start of the first segment and end of the last segment of the queried day, in milliseconds.
     * Zero means no data. controlPlay restarts from STOPPED only when both are nonzero, and
     * stopPlayBack sets both back to zero.
     */
    private long startTimeByMills = 0; // 查询到远程数据的开始时间
    private long endTimeByMills = 0; // 查询到远程数据的结束时间
    private List<RemoteFile> remoteFileList = new ArrayList<>(); // 远程数据对象
    /**
     * Start and end strings in the form the device takes, built as "%04d%02d%02d HH:mm:ss". When
     * ppcsEndTime is empty, the start methods fill it with 23:59:59 of the chosen day.
     */
    private String ppcsStartTime;
    private String ppcsEndTime;
    private DeviceInfo deviceInfo;
    private NetConnUtil netConn;

    // 以下用于seek
    private long middleTimeLong;//  设置选中时的当前时间

    /**
     * Separator placed between the device nickname and the channel name in the title. The two
     * codes below are optHandler messages.
     */
    private static final String PLAYBACK_LINK = " -> ";
    private static final int PLAYBACK_HIDDEN = 1000;
    private static final int PLAYBACK_SHOW = 2000;


    /**
     * Called once from initData, and onDestroy undoes it. The broadcasts it listens for carry
     * their outcome in a "result" extra, which is compared with "ok".
     */
    private void regFilter() {
        IntentFilter filter = null;
        filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH");
        filter.addAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_DAY");
        filter.addAction("com.welteren.gcd10000.RET_PLAYBACK_START");
        filter.addAction("com.welteren.gcd10000.RET_PLAYBACK_SEEK");
        filter.addAction("com.welteren.gcd10000.RET_PLAYBACK_CLOSE");
        filter.addAction("com.welteren.gcd10000.RET_AUDIOSTART");
        filter.addAction("com.welteren.gcd10000.RET_AUDIOSTOP");
        filter.addAction("com.welteren.gcd10000.RET_PLAYBACK_PAUSE");
        filter.addAction(RET_GET_PLAYBACK_TIME_SUCCESS);
        mActivity.registerReceiver(receiver, filter);
    }

    /**
     * 获取远程录像数据
     */
    private void getRecordData() {
        // Both wrappers end in getRemoteDatas. Callers must set did, channel, myYear, myMonth and
        // myDay first, and myHour/myMinute as well for non-push starts.
        getRecordDataNew();
    }

    /**
     * 按日查询远程录像数据
     **/
    private void getRecordDataNew() {
        getRemoteDatas();
    }

    /**
     * One instance serves both the portrait ruler and the landscape ruler, so a drag on either
     * behaves the same way.
     */
    private RuleView.OnTimeSeeklistener onTimeSeeklistener = new RuleView.OnTimeSeeklistener() {

        // While the user drags, fromUser is true and only the time labels follow. When the ruler
        // reports a time without fromUser, the playback seeks to it, unless playback is paused.
        @Override
        public void updatePlay(long time, boolean fromUser) {
            if (fromUser) {

                mPlaybackTime.setText(TimeUtils.long2String(time));
                mlandPlaybackTime.setText(TimeUtils.long2String(time));
            } else {

                if (mediaCurState == MEDIA_STATE_PAUSED) {
                    return;
                }
                // isOpenSeek holds back ruler updates in updateMoreDataAVInfoDate until
                // RET_PLAYBACK_SEEK reports "ok". seekTimeCount then drops the next two distinct
                // timestamps, so that frames from before the seek do not pull the ruler back.
                isOpenSeek = true;
                seekTimeCount = 2;
                String playSliderStartTime = TimeUtils.formatP6SToString(time);
                // Single-channel devices get a playbackPause call with "false" right before the
                // seek request.
                if (deviceInfo.getChannelSize() == 1) {
                    DevicesManage.getInstance().playbackPause(deviceInfo.getDid(), "false");
                }
                DevicesManage.getInstance().playbackSeek(did,
                        playSliderStartTime);
                // The waiting dialog closes after 5 seconds at the latest.
                // updateMoreDataAVInfoDate closes it earlier once a timestamp gets past the seek
                // guards.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                msgHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                }, 5 * 1000);
            }
        }
    };

    /**
     * Handled by mHandler to copy currentTime into the calendar title label.
     */
    private final int UPTATE_TOP_TIME_TEXT = 120;

    /**
     * Message codes for msgHandler, except the two SEARCH_MONTH codes, which mHandler handles.
     */
    private static final int REMOTE_PLAYBACK_PREPARE = 100;
    private static final int REMOTE_PLAYBACK_START = 110;
    private static final int REMOTE_PLAYBACK_FINISHED = 120;
    private static final int REMOTE_PLAYBACK_BLUE_RECT_CHANGE = 130;
    private static final int SEARCH_MONTH_START = 130;
    private static final int SEARCH_MONTH_FINISHED = 140;
    private static final int UPDATE_MONIOR_VIEW_PARAMS = 150;
    /**
     * AV callbacks and the seek listener post here so that view changes happen on the handler's
     * thread instead of in the callback.
     */
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            RelativeLayout.LayoutParams rp = null;
            switch (msg.what) {
                case REMOTE_PLAYBACK_PREPARE:
                    progressBar.setVisibility(View.VISIBLE);
                    addMonitor.setVisibility(View.GONE);
                    mDataContent.setVisibility(View.GONE);
                    // Shows the spinner and hides the placeholder. START is posted 5 seconds later
                    // so the spinner goes away even if no frame arrives. Every matching YUV frame
                    // also sends START.
                    msgHandler.sendEmptyMessageDelayed(REMOTE_PLAYBACK_START, 5000);
                    break;
                case REMOTE_PLAYBACK_START:
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // Marking the monitor as playing is what lets cheakRecordable allow recording.
                    if (curSelectedMonitor != null) {
                        curSelectedMonitor.setPlaying(true);
                    }
                    break;
                case REMOTE_PLAYBACK_FINISHED:
                    // Shown when a timestamp lands exactly on endTimeByMills. Its only button just
                    // closes it.
                    new AlertDialog.Builder(mActivity).setTitle(R.string.app_name).setIcon(R.mipmap.ic_launcher)
                            .setMessage(getText(R.string.tips_play_record_end))
                            .setNegativeButton(getText(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    }).show();
                    break;
                case REMOTE_PLAYBACK_BLUE_RECT_CHANGE:
                    // The text is also saved to streamTime as the restart point for a stream
                    // switch. Only the ruler for the current orientation is updated, chosen by
                    // fullScreen.
                    String middleTimeText = TimeUtils.long2String(middleTimeLong);
                    streamTime = middleTimeText;
                    if (!fullScreen) {
                        mRuleView.setMiddleTime(middleTimeText, startTimeByMills, endTimeByMills, remoteFileList);//  显示当前准确的时间
                        mPlaybackTime.setText(middleTimeText);
                    } else {
                        mlandRuleview.setMiddleTime(middleTimeText, startTimeByMills, endTimeByMills, remoteFileList);//  显示当前准确的时间
                        mlandPlaybackTime.setText(middleTimeText);
                    }
                    break;
                case UPDATE_MONIOR_VIEW_PARAMS:
                    rp = (RelativeLayout.LayoutParams) mSingleMonitor.getLayoutParams();
                    // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE, where the
                    // monitor fills its parent. Otherwise the height is three quarters of width,
                    // so 1080 pixels give 810.
                    if (PlayBackFragment.this.getResources().getConfiguration().orientation == 2) {
                        rp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    } else {
                        rp.height = width * 3 / 4;
                    }
                    mSingleMonitor.setLayoutParams(rp);
                    break;
                default:
                    break;
            }
        }
    };

    private final String RET_GET_PLAYBACK_TIME_SUCCESS = "ChoosePlayBackActivity_RET_SET_CODEC_CFG_SUCCESS";

    /**
     * Device results arrive here as broadcasts. The action picks the case, and most cases test the
     * "result" extra for "ok".
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.RET_PLAYBACK_SEEK":
                    if ("ok".equals(result)) {
                        isOpenSeek = false;
                    }
                    break;
                //  得到某一天的回放片段
                case "com.welteren.gcd10000.RET_GET_RECORDINFO_BY_DAY":
                    // Results are dropped while the fragment is paused. The handling matches the
                    // onSuccess callback in getRemoteDatas, except that the segment list is
                    // cleared first.
                    if (!isPause) {
                        if ("ok".equals(result)) {
                            List<RecordListVO> mList = (List<RecordListVO>) intent.getSerializableExtra("recordList");
                            remoteFileList.clear();
                            if (mList != null && !mList.isEmpty()) {
                                for (RecordListVO recordListVO : mList) {
                                    remoteFileList.add(new RemoteFile(TimeUtils.formatP6SToMills(recordListVO.getStart_time()),
                                            TimeUtils.formatP6SToMills(recordListVO.getEnd_time()),
                                            recordListVO.getType()));
                                }
                                // The first and last records give the day's bounds, and the ruler
                                // centre starts at the beginning of the first segment.
                                ppcsStartTime = mList.get(0).getStart_time();
                                startTimeByMills = middleTimeLong = remoteFileList.get(0).getStartT();
                                ppcsEndTime = mList.get(mList.size() - 1).getEnd_time();
                                endTimeByMills = remoteFileList.get(remoteFileList.size() - 1).getEndT();
                                // The push flag is used up by the first result. Playback starts
                                // only if the pushed time falls strictly inside a segment. For a
                                // segment from 10:00 to 10:30, a push at 10:15 is found, but a
                                // push at exactly 10:00 is not.
                                if (isPushData) {
                                    isPushData = false;
                                    boolean isSearchStartData = false;
                                    for (RemoteFile file : remoteFileList) {
                                        if (file.getStartT() < m_pushPlayBackData && file.getEndT() > m_pushPlayBackData) {
                                            isSearchStartData = true;
                                            break;
                                        }
                                    }
                                    if (isSearchStartData) {
                                        // Fast-playback devices were already started in
                                        // getRemoteDatas, so only the others are started here.
                                        // When no segment matches, fast-playback devices are
                                        // stopped instead.
                                        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
                                        if (!deviceInfo.isFastPlayback) {
                                            startPlayBackByPush();
                                        }
                                        msgHandler.sendEmptyMessage(SEARCH_MONTH_START);
                                    } else {
                                        mDataContent.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        ToastUtil.showToast(mActivity, getString(R.string.no_playback_data));
                                        DeviceInfo deviceInfo1 = FList.getInstance().getDeviceInfoById(did);
                                        if (deviceInfo1.isFastPlayback) {
                                            stopPlayBack();
                                        }
                                    }
                                } else {
                                    DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
                                    if (!deviceInfo.isFastPlayback) {
                                        startPlayBack();
                                    }
                                    msgHandler.sendEmptyMessage(SEARCH_MONTH_START);
                                }
                            } else {
                                mDataContent.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        } else {
                            mDataContent.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            ToastUtil.showToast(mActivity, getString(R.string.no_playback_data));
                        }
                    }
                    break;
                // 设备录像回翻数据结束
                case "com.welteren.gcd10000.RET_PLAYBACK_CLOSE":
                    break;
                //开始播放远程视频
                case "com.welteren.gcd10000.RET_PLAYBACK_START":
                    if ("ok".equals(result)) {
                        mDataContent.setVisibility(View.GONE);
                    } else {
                        mDataContent.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        ToastUtil.showToast(mActivity, getString(R.string.ple_select_date));
                    }
                    break;
                //  得到每个月有回放片段的日期
                case "com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH":
                    if (!isPause) {
                        if ("ok".equals(result)) {
                            // queryResult holds one '0' or '1' character per day of the month.
                            // substring(i, ++i) reads the character at i and moves i on, so the
                            // value added is the 1-based day. For example, "0110" marks days 2 and
                            // 3.
                            String res1 = intent.getStringExtra("queryResult");
                            if (res1 == null) {
                                Log.e(TAG, "queryResult = null");
                                return;
                            }
                            if (calendarView == null) {
                                Log.e(TAG, "calendarView = null");
                                return;
                            }
                            int len = res1.length();
                            for (int i = 0; i < len; ) {
                                if ("1".equals(res1.substring(i, ++i))) {
                                    calendarView.mRecordTimeInfo.nDayBits.add(i);
                                }
                            }
                            calendarView.mRecordTimeInfo.nYear = iMonthViewCurrentYear;
                            calendarView.mRecordTimeInfo.nMonth = iMonthViewCurrentMonth;
                            calendarView.updateCalendar();
                            // isFirst is set again each time the popup opens. The first month
                            // result after that selects myDay in the calendar, with the month
                            // passed 0-based.
                            if (isFirst) {
                                isFirst = false;
                                calendarView.setInitSelectedCalender(iMonthViewCurrentYear, iMonthViewCurrentMonth - 1, Integer.valueOf(myDay));
                            }
                            mHandler.sendEmptyMessage(SEARCH_MONTH_FINISHED);
                        } else {
                            ToastUtil.showToast(mActivity, getString(R.string.no_record_history));
                        }
                    }
                    break;
                // A channel, time and date chosen elsewhere. Any running playback is stopped, the
                // selection is rebuilt from the extras, and the day is queried. Date extras that
                // are missing become 0.
                case RET_GET_PLAYBACK_TIME_SUCCESS:
                    if (did != null) {
                        stopPlayBack();
                    }
                    channelInfo = (ChannelInfo) intent.getExtras().get("singleInfo");
                    myHour = intent.getStringExtra("hour");
                    myMinute = intent.getStringExtra("minute");

                    /**
                     * 年月日选择
                     **/
                    iMonthViewCurrentYear = intent.getIntExtra("iMonthViewCurrentYear", 0);
                    iMonthViewCurrentMonth = intent.getIntExtra("iMonthViewCurrentMonth", 0);
                    iMonthViewCurrentDay = intent.getIntExtra("iMonthViewCurrentDay", 0);

                    did = channelInfo.getDid();
                    ichannel = channelInfo.getChannel();
                    selectChannel = channelInfo.getChannel();
                    deviceInfo = FList.getInstance().getDeviceInfoById(did);
                    // A per-channel mask string, for example "0100" for channel 1 of 4. See
                    // makeNeedQueryChannel.
                    channel = makeNeedQueryChannel(ichannel, deviceInfo.getChannelSize());
                    String deviceName = deviceInfo.getNickName();
                    mChannelName.setText(deviceName + PLAYBACK_LINK + channelInfo.getName());
                    startTimeByMills = 0;
                    endTimeByMills = 0;
                    curSelectedMonitor = new MonitorInfo(did, ichannel, channelInfo.getName(), 0, deviceName, 1);
                    myYear = String.valueOf(iMonthViewCurrentYear);
                    myMonth = String.valueOf(iMonthViewCurrentMonth);
                    myDay = String.valueOf(iMonthViewCurrentDay);
                    getRecordData();
                    break;
                case "com.welteren.gcd10000.RET_PLAYBACK_PAUSE":
                    break;
                case "com.welteren.gcd10000.RET_AUDIOSTART":
                    break;
                case "com.welteren.gcd10000.RET_AUDIOSTOP":
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Keeps the screen on while the fragment has a view. Both time labels start at the current
     * time, until a timestamp or stopPlayBack replaces them.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View v_layout = inflater.inflate(R.layout.fragment_remote_play, parent, false);
        mLeftBtn = (ImageView) v_layout.findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) v_layout.findViewById(R.id.iv_right_back);
        mTitle = (TextView) v_layout.findViewById(R.id.tv_top_title);
        progressBar = (ProgressBar) v_layout.findViewById(R.id.window_progressbar);
        mSingleMonitor = (Monitor) v_layout.findViewById(R.id.single_monitor);
        addMonitor = (ImageView) v_layout.findViewById(R.id.iv_add_monitor);
        mImgPlay = (ImageView) v_layout.findViewById(R.id.remote_playback_controlbar_play);
        mImgRecord = (ImageView) v_layout.findViewById(R.id.remote_playback_controlbar_record);
        mPlaybackTime = (TextView) v_layout.findViewById(R.id.tv_play_back_time);
        mPlaybackTime.setText(DateConvertUtils.convertDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        mRuleView = (RuleView) v_layout.findViewById(R.id.remote_ruleview);
        bottomLayout = (LinearLayout) v_layout.findViewById(R.id.base_toolbar_inner_layout);
        headerLayout = (RelativeLayout) v_layout.findViewById(R.id.remote_header);
        mChannelName = (TextView) v_layout.findViewById(R.id.tv_channel_name);
        mDataContent = (TextView) v_layout.findViewById(R.id.tv_data_content);
        mlandRuleview = (RuleView) v_layout.findViewById(R.id.land_remote_ruleview);
        mlandPlaybackTime = (TextView) v_layout.findViewById(R.id.tv_land_playback_time);
        mlandPlaybackTime.setText(DateConvertUtils.convertDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        llPlaybackTime = (LinearLayout) v_layout.findViewById(R.id.ll_play_back_time);
        mLlStop = (LinearLayout) v_layout.findViewById(R.id.ll_remote_playback_controlbar_stop);
        mLlPlay = (LinearLayout) v_layout.findViewById(R.id.ll_remote_playback_controlbar_play);
        mLlCapture = (LinearLayout) v_layout.findViewById(R.id.ll_remote_playback_controlbar_capture);
        mLlRecord = (LinearLayout) v_layout.findViewById(R.id.ll_remote_playback_controlbar_record);
        mLlSound = (LinearLayout) v_layout.findViewById(R.id.ll_remote_playback_controlbar_soundopen);
        mLlLive = (LinearLayout) v_layout.findViewById(R.id.ll_remote_playback_controlbar_live);
        tvSD = (TextView) v_layout.findViewById(R.id.playback_tv_SD);
        tvHD = (TextView) v_layout.findViewById(R.id.playback_tv_HD);
        landTvSD = (TextView) v_layout.findViewById(R.id.land_playback_tv_SD);
        landTvHD = (TextView) v_layout.findViewById(R.id.land_playback_tv_HD);
        layoutStream = (LinearLayout) v_layout.findViewById(R.id.playback_stream_support);
        landLayoutStream = (LinearLayout) v_layout.findViewById(R.id.land_playback_stream_support);
        return v_layout;
    }

    /**
     * Depends on the views found in initView. It registers the receiver, points every button at
     * onClick, and gives both rulers the same seek listener.
     */
    @Override
    protected void initData() {
        mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
        mRightBtn.setBackgroundResource(R.drawable.top_select_right_selector);
        mTitle.setText(R.string.remote_play);
        mSlidingMenu = ((MainActivity) mActivity).getmSlidingMenu();
        regFilter();
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        addMonitor.setOnClickListener(this);
        mPlaybackTime.setOnClickListener(this);
        mLlStop.setOnClickListener(this);
        mLlPlay.setOnClickListener(this);
        mLlCapture.setOnClickListener(this);
        mLlRecord.setOnClickListener(this);
        mLlSound.setOnClickListener(this);
        mLlLive.setOnClickListener(this);
        tvSD.setOnClickListener(this);
        tvHD.setOnClickListener(this);
        landTvSD.setOnClickListener(this);
        landTvHD.setOnClickListener(this);

        mRuleView.setOnTimeSeeklistener(onTimeSeeklistener);
        mlandRuleview.setOnTimeSeeklistener(onTimeSeeklistener);

        netConn = new NetConnUtil(mActivity);
        gestureDetector = new GestureDetector(getActivity(), onGestureListener);
        // Gestures are passed to the detector only in full screen, where a tap toggles the
        // overlay. Pinch zoom is turned off again on every touch before the monitor handles the
        // event.
        mSingleMonitor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (fullScreen) {
                    gestureDetector.onTouchEvent(event);
                }
                mSingleMonitor.support_zoom = false;//不支持双指缩放
                return mSingleMonitor.onTouchEvent(event);
            }
        });
        // 获取当前时间
        initCurrentTime();
        if (progressDialog == null) {
            progressDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            progressDialog.setContentView(R.layout.dialog_layout);
            progressDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            progressDialog.setCancelable(false);
        }
        // width always holds the portrait width. In landscape it is read from heightPixels. For a
        // 1080 x 2340 portrait display, width and the portrait ruler get 1080, and the landscape
        // ruler gets 2340.
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (isScreenOriatationPortrait(mActivity)) {
            width = dm.widthPixels;
            mlandRuleview.mViewWidth = dm.heightPixels;
            mRuleView.mViewWidth = dm.widthPixels;
        } else {
            width = dm.heightPixels;
            mlandRuleview.mViewWidth = dm.widthPixels;
            mRuleView.mViewWidth = dm.heightPixels;
            // When the fragment starts in landscape, the full-screen layout and the monitor height
            // are applied at once, without waiting for a configuration change.
            landscapeScreen();
            msgHandler.sendEmptyMessage(UPDATE_MONIOR_VIEW_PARAMS);
        }

        // The waiting dialog for stream switches. updateMoreYUVFrame closes it when frames arrive
        // on the new stream, and exitRunable closes it on timeout.
        if (exitDialog == null) {
            exitDialog = new Dialog(getActivity(), R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
    }

    /**
     * Portrait screen width in pixels. UPDATE_MONIOR_VIEW_PARAMS uses it to give the monitor a 4:3
     * height.
     */
    private int width;
    private RuleView mRuleView;             //  长波形图布局
    private ImageView addMonitor;
    private TextView mPlaybackTime;         //  长波形图顶部时间
    private LinearLayout bottomLayout;      //  除波形外底部布局
    private RelativeLayout headerLayout;    //  头部布局
    private TextView mChannelName;
    private TextView mDataContent;
    private SlidingMenu mSlidingMenu;
    // 数据加载
    private ProgressBar progressBar;

    private ImageView mLeftBtn;// 选择按钮
    private ImageView mRightBtn;// 选择按钮
    private TextView mTitle;// 显示标题
    private Monitor mSingleMonitor;

    // 全屏播放后
    private LinearLayout llPlaybackTime;
    private RuleView mlandRuleview;
    private TextView mlandPlaybackTime;
    private boolean fullScreen;

    // 控制栏布局
    private LinearLayout mLlStop;
    private LinearLayout mLlPlay;
    private LinearLayout mLlCapture;
    private LinearLayout mLlRecord;
    private LinearLayout mLlSound;
    private LinearLayout mLlLive;
    private ImageView mImgPlay;
    private ImageView mImgRecord;

    // 码流选择
    private LinearLayout layoutStream;
    private TextView tvSD;
    private TextView tvHD;
    private LinearLayout landLayoutStream;
    private TextView landTvSD;
    private TextView landTvHD;
    /**
     * isPushData marks that the next day-query result belongs to an alarm push. The m_push time
     * parts build the start string, and m_pushPlayBackData holds the same moment in milliseconds
     * for the segment check.
     */
    private boolean isPushData = false;
    private int m_pushHour;
    private int m_pushMinute;
    private int m_pushSec;
    private long m_pushPlayBackData;

    /**
     * The running frame animation of the record icon. recordImgChange keeps it so it can stop it
     * later.
     */
    private AnimationDrawable recordAnimation;


    /**
     * 开始播放远程录像
     */
    private void startPlayBack() {
        if (TextUtils.isEmpty(did)) {
            return;
        }
        // 开始接收远程数据
        mSingleMonitor.setDID(did);
        ppcsStartTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d:%02d:00",
                Integer.valueOf(myYear), Integer.valueOf(myMonth), Integer.valueOf(myDay),
                Integer.valueOf(myHour), Integer.valueOf(myMinute));
        myHour = "00";
        myMinute = "00";
        if (TextUtils.isEmpty(ppcsEndTime)) {
            ppcsEndTime = String.format(Locale.ENGLISH, "%04d%02d%02d 23:59:59",
                    Integer.valueOf(myYear), Integer.valueOf(myMonth), Integer.valueOf(myDay));
        }

        mSingleMonitor.setMchannel(ichannel);
        // 注册
        DevicesManage.getInstance().regAVListener(did, ichannel, mSingleMonitor);
        // The Monitor view receives the channel's frames, while this fragment is registered under
        // 10000 for timestamps. stopPlayBack unregisters both.
        DevicesManage.getInstance().regAVListener(did, 10000, this);

        DevicesManage.getInstance().playbackStart(did, channel, RECORD_QUREY_ALL, ppcsStartTime, ppcsEndTime, ichannel, curStream);
        mediaCurState = MEDIA_STATE_PLAYING;
        mImgPlay.setSelected(true);
        // updateMoreDataAVInfoDate adds relative timestamps below 1000 seconds to this value.
        startTime = TimeUtils.formatP6SToMills(ppcsStartTime);
    }

    /**
     * Cancels any recording first, which also drops curSelectedMonitor. When did is empty it
     * returns there and leaves the view untouched. Otherwise it closes the device session and
     * resets all playback state. The other selection paths call it before they load a new channel.
     */
    private void stopPlayBack() {
        if (isRecording && curSelectedMonitor != null) {
            DevicesManage.getInstance().stopRecord(
                    curSelectedMonitor.getDid());
            ToastUtil.showToast(getActivity(), getText(R.string.record_cancel).toString());
            isRecording = false;
            curSelectedMonitor = null;
            mRuleView.isRecording = false;
            mlandRuleview.isRecording = false;
            this.recordImgChange(isRecording);
        }

        if (TextUtils.isEmpty(did)) {
            return;
        }

        DevicesManage.getInstance().playbackClose(did, ichannel);

        DevicesManage.getInstance().unregAVListener(did, ichannel, mSingleMonitor);
        DevicesManage.getInstance().unregAVListener(did, 10000, this);

        if (isOpenSound) {
            DevicesManage.getInstance().playAudioClose(did, String.valueOf(ichannel), true);
            isOpenSound = false;
        }
        // The last decoded frame is saved through LiveViewFragment.screenShotsByDevice before the
        // monitor is cleared.
        if (mSingleMonitor.m_yuvDatas != null) {
            LiveViewFragment.screenShotsByDevice(getActivity(), mSingleMonitor.getDID(), mSingleMonitor.getMchannel(), Monitor.convertBitmap(mSingleMonitor.m_yuvDatas, mSingleMonitor.m_width, mSingleMonitor.m_height), deviceInfo.getNickName());
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        in_iMsec = 0;
        mediaCurState = MEDIA_STATE_STOPPED;
        selectChannel = -1;
        mChannelName.setText("");
        remoteFileList.clear();
        mSingleMonitor.clearDraw();
        addMonitor.setVisibility(View.VISIBLE);
        mDataContent.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        mImgPlay.setSelected(false);
        // The user-pause flags on both device singletons are cleared so that the next session does
        // not start out paused.
        P2PNewDev.getInstance().m_isPlaybackPauseByUser = false;
        P2PNewDevProtocol.getInstance().m_isPlaybackPauseByUser = false;
        mLlSound.setSelected(false);
        String currentTime = TimeUtils.long2String(System.currentTimeMillis());
        mRuleView.setMiddleTime(currentTime, 0, 0, null);
        mPlaybackTime.setText(currentTime);
        mlandRuleview.setMiddleTime(currentTime, 0, 0, null);
        mlandPlaybackTime.setText(currentTime);

        seekTimeCount = 0;
        // Zero bounds stop controlPlay from restarting. A null did marks the fragment as idle for
        // every caller that tests it.
        middleTimeLong = startTimeByMills = endTimeByMills = 0;
        selectChannel = ichannel = -1;
        ppcsEndTime = null;
        did = null;
        //当前视频显示放大后拖拽回到正常比例
        mSingleMonitor.setZoomOut();
        // The stream controls are hidden only when the device offered a stream choice.
        if (curStream.length() > 0) {
            //  所有reset设置为初始值
            curStream = "";
            preStream = "";
            layoutStream.setVisibility(View.GONE);
            landLayoutStream.setVisibility(View.GONE);
        }

    }

    /**
     * Restarts the current session on the other stream, at the time last shown on the ruler.
     * Unlike stopPlayBack, it keeps the AV listeners, curSelectedMonitor and the segment list. It
     * only closes the device session and reopens it.
     */
    private void changePlaybackByStream() {
        if (isRecording && curSelectedMonitor != null) {
            DevicesManage.getInstance().stopRecord(
                    curSelectedMonitor.getDid());
            ToastUtil.showToast(getActivity(), getText(R.string.record_cancel).toString());
            isRecording = false;
            mRuleView.isRecording = false;
            mlandRuleview.isRecording = false;
            this.recordImgChange(isRecording);
        }

        if (TextUtils.isEmpty(did)) {
            return;
        }

        DevicesManage.getInstance().playbackClose(did, ichannel);
        P2PNewDev.getInstance().m_isPlaybackPauseByUser = false;
        P2PNewDevProtocol.getInstance().m_isPlaybackPauseByUser = false;
        //关闭播放回显暂停标识

        if (isOpenSound) {
            DevicesManage.getInstance().playAudioClose(did, String.valueOf(ichannel), true);
            isOpenSound = false;
            mLlSound.setSelected(false);
        }

        // With the frame cleared, the capture and record buttons do nothing until a frame from the
        // new stream arrives.
        mSingleMonitor.m_yuvDatas = null;

        // Dashes are removed so that a dashed date text matches the "%04d%02d%02d" start form used
        // by playbackStart.
        ppcsStartTime = streamTime.replace("-", "");
        if (WHICH_STREAM_MAIN.equals(curStream)) {
            curStream = WHICH_STREAM_SUB;
        } else {
            curStream = WHICH_STREAM_MAIN;
        }
        DevicesManage.getInstance().playbackStart(did, channel, RECORD_QUREY_ALL, ppcsStartTime, ppcsEndTime, ichannel, curStream);
        mediaCurState = MEDIA_STATE_PLAYING;
        mImgPlay.setSelected(true);
        startTime = TimeUtils.formatP6SToMills(ppcsStartTime);
    }

    /**
     * The snapshot is saved only while external storage is mounted. A toast reports success,
     * failure or no storage.
     */
    private final static void screenShots(Context ctx, String myDev, int mCh, Bitmap bitmap, String nickName) {
        String sDStateString = Environment.getExternalStorageState();
        if (sDStateString.equals(Environment.MEDIA_MOUNTED)) {
            if (MediaManager.saveScreenShot(ctx, myDev, mCh, bitmap, nickName)) {
                ToastUtil.showToast(ctx, ctx.getText(R.string.tips_snapshot_ok).toString());
            } else {
                ToastUtil.showToast(ctx, ctx.getText(R.string.tips_snapshot_failed).toString());
            }
        } else {
            ToastUtil.showToast(ctx, ctx.getText(R.string.tips_no_sdcard).toString());
        }
    }

    /**
     * "main" selects the HD labels in both orientations. Any other value, the empty one included,
     * selects SD.
     */
    private void resetStreamMode(String stream) {
        if (WHICH_STREAM_MAIN.equals(stream)) {
            tvSD.setSelected(false);
            landTvSD.setSelected(false);
            tvHD.setSelected(true);
            landTvHD.setSelected(true);
        } else {
            tvSD.setSelected(true);
            landTvSD.setSelected(true);
            tvHD.setSelected(false);
            landTvHD.setSelected(false);
        }
    }

    /**
     * A single handler for the main layout and for the buttons inside the calendar popup. Fast
     * repeated taps are dropped before the view id is checked.
     */
    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.bt_to_select: {
                Intent intent = new Intent(mActivity, AddSingleChannelActivity.class);
                intent.putExtra("channel", selectChannel);
                intent.putExtra("did", did);
                startActivityForResult(intent, INTENT_REQUEST_ADD_CHANNEL);
                break;
            }
            // Needs a current device, a channelInfo, and a picked day that the month query marked
            // as having recordings.
            case R.id.bt_next_play:
                if (TextUtils.isEmpty(did) || channelInfo == null) {
                    return;
                } else {
                    if (iMonthViewCurrentDay == 0 || !calendarView.mRecordTimeInfo.nDayBits.contains(iMonthViewCurrentDay)) {
                        ToastUtil.showToast(mActivity, getString(R.string.plz_select_date));
                        return;
                    }
                }
                // The old session is stopped before the fields are rebuilt, because stopPlayBack
                // clears did, ichannel and the bounds.
                stopPlayBack();

                did = channelInfo.getDid();
                ichannel = channelInfo.getChannel();
                selectChannel = channelInfo.getChannel();
                deviceInfo = FList.getInstance().getDeviceInfoById(did);
                channel = makeNeedQueryChannel(ichannel, deviceInfo.getChannelSize());
                String deviceName = deviceInfo.getNickName();
                mChannelName.setText(deviceName + PLAYBACK_LINK + channelInfo.getName());
                startTimeByMills = endTimeByMills = 0;
                curSelectedMonitor = new MonitorInfo(did, ichannel, channelInfo.getName(), 0, deviceName, 1);
                myYear = String.valueOf(iMonthViewCurrentYear);
                myMonth = String.valueOf(iMonthViewCurrentMonth);
                myDay = String.valueOf(iMonthViewCurrentDay);
                // selectTime is split at its first ':' into hour and minute strings, for example
                // "09:30" gives "09" and "30". They are set before getRecordData, because
                // fast-playback devices start playing from within it.
                myHour = selectTime.substring(0, selectTime.indexOf(":")) + "";
                myMinute = selectTime.substring(selectTime.indexOf(":") + 1) + "";
                getRecordData();

                // Closing the popup sets window to null through its dismiss listener as well.
                if (window != null) {
                    window.dismiss();
                    window = null;
                }
                mRuleView.setOnTimeSeeklistener(onTimeSeeklistener);
                mlandRuleview.setOnTimeSeeklistener(onTimeSeeklistener);
                break;
            case R.id.iv_add_monitor: {
                Intent intent = new Intent(mActivity, AddSingleChannelByPlayBackActivity.class);
                intent.putExtra("channel", selectChannel);
                intent.putExtra("did", did);
                startActivityForResult(intent, INTENT_REQUEST_ADD_CHANNEL);
                break;
            }
            case R.id.iv_left_back: {
                if (mSlidingMenu.isSecondaryMenuShowing()) {
                    mSlidingMenu.showContent();
                } else {
                    mSlidingMenu.showSecondaryMenu();
                }
                break;
            }
            case R.id.iv_next_month: {
                // Each calendar step returns the new title text. mHandler then writes it to the
                // label.
                currentTime = calendarView.setNextViewMonthItem();
                mHandler.sendEmptyMessage(UPTATE_TOP_TIME_TEXT);
                break;
            }
            case R.id.iv_next_year: {
                currentTime = calendarView.setNextViewYearItem();
                mHandler.sendEmptyMessage(UPTATE_TOP_TIME_TEXT);
                break;
            }
            case R.id.iv_previous_month: {
                currentTime = calendarView.setPrevViewMonthItem();
                mHandler.sendEmptyMessage(UPTATE_TOP_TIME_TEXT);
                break;
            }
            case R.id.iv_previous_year: {
                currentTime = calendarView.setPrevViewYearItem();
                mHandler.sendEmptyMessage(UPTATE_TOP_TIME_TEXT);
                break;
            }
            case R.id.iv_right_back: {
                Intent intent = new Intent(mActivity, AddSingleChannelByPlayBackActivity.class);
                intent.putExtra("channel", selectChannel);
                intent.putExtra("did", did);
                startActivityForResult(intent, INTENT_REQUEST_ADD_CHANNEL);
                break;
            }
            // Does nothing when the main stream is already playing. The waiting dialog gets a
            // fresh 10-second timeout, and preStream records the stream being left, so the first
            // frame on the new stream closes the dialog.
            case R.id.land_playback_tv_HD:
            case R.id.playback_tv_HD: {
                if (WHICH_STREAM_MAIN.equals(curStream)) {
                    return;
                }
                exitDialog.show();
                handler.removeCallbacks(exitRunable);
                handler.postDelayed(exitRunable, 10000);
                preStream = WHICH_STREAM_SUB;
                changePlaybackByStream();
                break;
            }
            case R.id.land_playback_tv_SD:
            case R.id.playback_tv_SD: {
                if (WHICH_STREAM_SUB.equals(curStream)) {
                    return;
                }
                exitDialog.show();
                handler.removeCallbacks(exitRunable);
                handler.postDelayed(exitRunable, 10000);
                preStream = WHICH_STREAM_MAIN;
                changePlaybackByStream();
                break;
            }
            // Needs a decoded frame, since the bitmap is built from the monitor's YUV data.
            case R.id.ll_remote_playback_controlbar_capture:
                //  拍照
                if (TextUtils.isEmpty(did) || mSingleMonitor.m_yuvDatas == null) {
                    return;
                }
                screenShots(mActivity, did, ichannel, Monitor.convertBitmap(mSingleMonitor.m_yuvDatas, mSingleMonitor.m_width, mSingleMonitor.m_height), deviceInfo.getNickName());
                break;
            case R.id.ll_remote_playback_controlbar_live:
                //  绑定实时视频
                if (TextUtils.isEmpty(did)) {
                    return;
                }
                // When the channel is already in the live list, its did and channel are passed on
                // through the static fields. Otherwise the live list is replaced by this one
                // channel, with a 1-based label such as "Channel 3" for index 2.
                goLiveview = true;
                boolean isSome = false;
                if (FList.getInstance().getLiveViewsSize() > 0) {
                    for (ChannelInfo item : FList.getInstance().getLiveViewLists()) {
                        if ((item.getDid().equals(did)) && (item.getChannel() == ichannel)) {
                            isSome = true;
                            goLiveviewDid = did;
                            goLiveviewChannel = ichannel;
                            break;
                        }
                    }
                }
                if (!isSome) {
                    FList.getInstance().clearLiveViews();
                    String loc = String.format(Locale.ENGLISH, "%s %d", getString(R.string.channel), ichannel + 1);
                    ChannelInfo channelInfo = new ChannelInfo(did, ichannel, false, loc, deviceInfo.getNickName(), 1);
                    FList.getInstance().addLiveViewData(channelInfo);
                    FList.setDeviceMenegment(true);
                }
                // Switches the main screen through the menu fragment found by the tag "MENU", if
                // it exists.
                MenuFragment mMenu = (MenuFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MENU");
                if (mMenu != null) {
                    mMenu.jump2PlayItem();
                }
                break;
            case R.id.ll_remote_playback_controlbar_play:
                controlPlay();
                break;
            case R.id.ll_remote_playback_controlbar_record:
                if (TextUtils.isEmpty(did) || mSingleMonitor.m_yuvDatas == null) {
                    return;
                }
                recordControl(isRecording);
                break;
            case R.id.remote_playback_title_button_refresh:
                if (TextUtils.isEmpty(did)) {
                    return;
                }
                searchRecordMonth(iMonthViewCurrentYear, iMonthViewCurrentMonth);
                break;
            case R.id.ll_remote_playback_controlbar_soundopen:
                controlSound();
                break;
            case R.id.ll_remote_playback_controlbar_stop:
                stopPlayBack();
                break;
            // The calendar popup opens only in portrait and only while a device is selected. With
            // no channel chosen at all, a toast asks for one.
            case R.id.tv_play_back_time:
                if (channelInfo == null) {
                    ToastUtil.showToast(mActivity, getText(R.string.ple_select_channel).toString());
                } else {
                    if (TextUtils.isEmpty(did)) {
                        return;
                    }
                    if (isScreenOriatationPortrait(mActivity)) {
                        showPopCalendar();
                        repeatLoadData(channelInfo);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * isRecording is mirrored into both rulers and the record icon. lastClickTime and
     * recordTimeout debounce the record button.
     */
    private boolean isRecording = false;
    private long lastClickTime = 0;
    private final int recordTimeout = 3000;

    /**
     * Rejects a call made within 3000 ms of the last accepted call. A rejected call does not move
     * lastClickTime. After the debounce, the call passes only while the selected monitor is marked
     * as playing.
     */
    private boolean cheakRecordable() {
        long currentTime = System.currentTimeMillis();
        long temp = currentTime - lastClickTime;
        if ((temp > 0) && (temp < recordTimeout)) {
            return false;
        }
        lastClickTime = currentTime;

        if (curSelectedMonitor == null) {
            return false;
        }
        return curSelectedMonitor.isPlaying();
    }

    /**
     * The parameter is the current recording state, so true stops recording and false starts it.
     * On start, a snapshot is saved under the file name after the last '/' of the record path. For
     * example, ".../clip.mp4" gives "clip.mp4".
     */
    private void recordControl(boolean isRecording) {
        if (!cheakRecordable()) {
            return;
        }
        if (isRecording) {
            DevicesManage.getInstance().stopRecord(
                    curSelectedMonitor.getDid());
            curSelectedMonitor.setRecording(false);
            this.isRecording = false;
        } else {
            this.isRecording = true;
            curSelectedMonitor.setRecording(true);
            String mRecordedPath = MediaManager.recordPrepareProtocol(curSelectedMonitor.getDid(),
                    curSelectedMonitor.getChannel(),
                    curSelectedMonitor.getNickName());

            DevicesManage.getInstance().startRecord(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel(), mRecordedPath);

            screenShotsByVideo(mActivity, curSelectedMonitor.getDid(), curSelectedMonitor.getChannel(), Monitor.convertBitmap(mSingleMonitor.m_yuvDatas,
                    mSingleMonitor.m_width, mSingleMonitor.m_height), mRecordedPath.substring(mRecordedPath.lastIndexOf("/") + 1));

        }
        recordImgChange(this.isRecording);
        mRuleView.isRecording = this.isRecording;
        mlandRuleview.isRecording = this.isRecording;
    }

    /**
     * The recording icon's drawable is cast to AnimationDrawable and started. The idle icon
     * replaces it once the animation has been stopped. Both branches show a toast.
     */
    private void recordImgChange(boolean isRecording) {
        if (isRecording) {
            mImgRecord.setImageResource(R.drawable.fg_video_recode);
            recordAnimation = (AnimationDrawable) mImgRecord.getDrawable();
            recordAnimation.start();
            ToastUtil.showToast(getActivity(), getString(R.string.record_ing));
            mLlRecord.setSelected(true);
        } else {
            if (recordAnimation != null && recordAnimation.isRunning()) {
                recordAnimation.stop();
            }
            mImgRecord.setImageResource(R.drawable.liveview_recording);
            ToastUtil.showToast(mActivity, getString(R.string.record_cancel));
            mLlRecord.setSelected(false);
        }
    }


    /**
     * Kept across pause and resume, so controlPlay can reopen audio after a pause. stopPlayBack
     * and changePlaybackByStream clear it.
     */
    private boolean isOpenSound = false;

    /**
     * Works only while playing. The last argument of playAudioClose is true to close audio and
     * false to open it, as the selected states set beside each call show.
     */
    private void controlSound() {
        if (mediaCurState != MEDIA_STATE_PLAYING)
            return;
        if (isOpenSound) {
            DevicesManage.getInstance().playAudioClose(did, String.valueOf(ichannel), true);
            mLlSound.setSelected(false);
        } else {
            DevicesManage.getInstance().playAudioClose(did, String.valueOf(ichannel), false);
            mLlSound.setSelected(true);
        }
        isOpenSound = !isOpenSound;
    }

    /**
     * Pausing sends no device command. It sets the user-pause flags on both device singletons and
     * closes audio. Resuming clears the flags and reopens audio if it was on. From STOPPED,
     * playback restarts only when both bounds are known.
     */
    private void controlPlay() {
        if (mediaCurState == MEDIA_STATE_PLAYING) {
            P2PNewDev.getInstance().m_isPlaybackPauseByUser = true;
            P2PNewDevProtocol.getInstance().m_isPlaybackPauseByUser = true;
            //回显暂停标识
            if (isOpenSound) {
                DevicesManage.getInstance().playAudioClose(did, String.valueOf(ichannel), true);
            }
            mediaCurState = MEDIA_STATE_PAUSED;
            mImgPlay.setSelected(false);
        } else if (mediaCurState == MEDIA_STATE_STOPPED) {
            if ((startTimeByMills != 0) && (endTimeByMills != 0)) {
                msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_PREPARE);
                startPlayBack();
            }
        } else if (mediaCurState == MEDIA_STATE_PAUSED) {
            P2PNewDev.getInstance().m_isPlaybackPauseByUser = false;
            P2PNewDevProtocol.getInstance().m_isPlaybackPauseByUser = false;
            //播放时，回显暂停标识
            mediaCurState = MEDIA_STATE_PLAYING;
            mImgPlay.setSelected(true);
            if (isOpenSound) {
                DevicesManage.getInstance().playAudioClose(did, String.valueOf(ichannel), false);
            }
        }
    }

    /**
     * While true, the receiver ignores day and month query results.
     */
    private boolean isPause = false;

    /**
     * Handles the one-shot static flags set by the alarm screen and the live view, clearing each
     * one so it runs once.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
        if (AlarmDidActivity.isPush) {
            getPushData(AlarmDidActivity.did, AlarmDidActivity.channel, AlarmDidActivity.year,
                    AlarmDidActivity.month, AlarmDidActivity.day, AlarmDidActivity.hour,
                    AlarmDidActivity.minute, AlarmDidActivity.sec);
            AlarmDidActivity.isPush = false;
        }
        if (LiveViewFragment.goPlayback) {
            LiveViewFragment.goPlayback = false;
            getLiveJumpData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    /**
     * Hiding stops playback and clears the keep-screen-on flag, because setFlags with 0 and that
     * mask turns it off. Showing handles pending push or live-view jumps, then asks optHandler to
     * show the monitor.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            optHandler.sendEmptyMessage(PLAYBACK_HIDDEN);
            stopPlayBack();
            mActivity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            if (AlarmDidActivity.isPush) {
                AlarmDidActivity.isPush = false;
                getPushData(AlarmDidActivity.did, AlarmDidActivity.channel, AlarmDidActivity.year,
                        AlarmDidActivity.month, AlarmDidActivity.day, AlarmDidActivity.hour,
                        AlarmDidActivity.minute, AlarmDidActivity.sec);
            }
            if (LiveViewFragment.goPlayback) {
                LiveViewFragment.goPlayback = false;
                getLiveJumpData();
            }
            optHandler.sendEmptyMessage(PLAYBACK_SHOW);
            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private Dialog progressDialog;

    /**
     * stopPlayBack runs first, while the views and did are still valid. Unregistering is wrapped
     * because unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    @Override
    public void onDestroy() {
        stopPlayBack();
        //释放dialog引用，避免引起leakActivity
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (receiver != null) {
            try {
                if (mActivity != null) {
                    mActivity.unregisterReceiver(receiver);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage().toString());
            }

        }
        // Last, because BaseFragment.onDestroy clears mActivity, which the unregister above needs.
        super.onDestroy();
    }

    /**
     * 重选视频
     */
    private void repeatLoadData(ChannelInfo channelInfo) {
        // Resets the calendar to the current month when it has day marks or shows another month.
        // In either case the picked day is cleared, so a day must be picked again before playing.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int nYear = calendar.get(Calendar.YEAR); // 获年
        int nMonth = calendar.get(Calendar.MONTH) + 1; // 获月份，0从开始计算
        if (calendarView.mRecordTimeInfo.nDayBits.size() > 0 || calendarView.getCurrentYear() != nYear || calendarView.getCurrentMonth() != nMonth) {
            iMonthViewCurrentMonth = nMonth;
            iMonthViewCurrentYear = nYear;
            iMonthViewCurrentDay = 0;
            calendarView.mRecordTimeInfo.nDayBits.clear();
            calendarView.updateCalendar();
        }
        //清除之前的选择的日记
        iMonthViewCurrentDay = 0;
        DeviceInfo deviceInfoById = FList.getInstance().getDeviceInfoById(channelInfo.getDid());
        String deviceName = deviceInfoById.getNickName();
        mChannelName.setText(deviceName + PLAYBACK_LINK + channelInfo.getName());
        searchRecordMonth(iMonthViewCurrentYear, iMonthViewCurrentMonth);
    }

    /**
     * Shows the progress dialog through mHandler with a 10-second limit. The result comes back as
     * a RET_GET_RECORDINFO_BY_MONTH broadcast.
     */
    private void searchRecordMonth(int year, int month) {
        mHandler.sendEmptyMessage(SEARCH_MONTH_START);

        if (TextUtils.isEmpty(channel)) {
            channel = RECORD_QUREY_ALL;
        }
        DevicesManage.getInstance().getRecordinfoByMonth(did, channel, RECORD_QUREY_ALL, String.valueOf(year), String.valueOf(month));
    }

    //根据通道名/通道总数,转换Request接口需要的通道值
    private static String makeNeedQueryChannel(int channel, int channelTotal) {
        // Builds one character per channel, with '1' only at the chosen index. Channel 2 of 4
        // gives "0010", an index outside the range gives all zeros, and a total of 0 gives an
        // empty string.
        StringBuffer queryChannel = new StringBuffer();
        for (int i = 0; i < channelTotal; i++) {
            if (i == channel) {
                queryChannel.append("1");
            } else {
                queryChannel.append("0");
            }
        }
        return queryChannel.toString();
    }

    /**
     * The offset is read from the new calendar's zone and DST fields. The month is stored 1-based,
     * so January is 1.
     */
    private void initCurrentTime() {
        m_calendar = Calendar.getInstance();
        m_timezoneOffset = -(m_calendar.get(Calendar.ZONE_OFFSET) + m_calendar
                .get(Calendar.DST_OFFSET));
        m_calendar.setTimeInMillis(System.currentTimeMillis());
        iMonthViewCurrentYear = m_calendar.get(Calendar.YEAR); // 获取当前年份
        iMonthViewCurrentMonth = m_calendar.get(Calendar.MONTH) + 1;// 获取当前月份

    }

    // 日历上方的当前时间依赖
    private String currentTime;
    private TextView currentTimeText;
    /**
     * The year, 1-based month and day that the calendar and the queries work on. A day of 0 means
     * no day has been picked.
     */
    private int iMonthViewCurrentYear;
    private int iMonthViewCurrentMonth;
    private int iMonthViewCurrentDay = 0;

    /**
     * Writes the title as "year/month" without zero padding, so the third month shows as "/3".
     */
    private void initCurrentTitle() {
        currentTime = String.format(Locale.ENGLISH, "%d/%d", iMonthViewCurrentYear, iMonthViewCurrentMonth);
        currentTimeText.setText(currentTime);
    }

    public static boolean isScreenOriatationPortrait(Context context) {
        return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Saves the first frame shown next to a new recording. Unlike screenShots, it shows a toast
     * only when saving fails or no storage is mounted.
     */
    private static final void screenShotsByVideo(Context ctx, String myDev, int mCh, Bitmap bitmap, String nickName) {
        String sDStateString = Environment.getExternalStorageState();
        if (sDStateString.equals(Environment.MEDIA_MOUNTED)) {
            if (!MediaManager.saveScreenShotByVideo(ctx, myDev, mCh, bitmap, nickName)) {
                ToastUtil.showToast(ctx, ctx.getText(R.string.tips_snapshot_failed).toString());
            }
        } else {
            ToastUtil.showToast(ctx, ctx.getText(R.string.tips_no_sdcard).toString());
        }

    }

    private GestureDetector gestureDetector;
    /**
     * Used only in full screen. A single tap toggles the landscape ruler, its time label and, when
     * the device has a stream choice, the landscape stream bar.
     */
    private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {

            return super.onSingleTapConfirmed(motionEvent);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {

            int visible = mlandRuleview.getVisibility();
            // isVisible is true when the ruler is currently hidden, so the tap is about to show
            // the overlay.
            boolean isVisible = visible == View.GONE;

            mlandPlaybackTime.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            mlandRuleview.setVisibility(isVisible ? View.VISIBLE : View.GONE);

            if (curStream.length() > 0) {
                landLayoutStream.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }

            return super.onSingleTapUp(motionEvent);
        }
    };

    /**
     * Switches the layout to match the new orientation, then resizes the monitor through
     * msgHandler.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeScreen();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitScreen();
        }
        msgHandler.sendEmptyMessage(UPDATE_MONIOR_VIEW_PARAMS);
    }

    /**
     * fullScreen decides which ruler REMOTE_PLAYBACK_BLUE_RECT_CHANGE updates. An open calendar
     * popup is closed because it is anchored to the portrait time label.
     */
    private void landscapeScreen() {
        MyApplication.showOrHideFullScreen(getActivity(), true);
        mRuleView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        headerLayout.setVisibility(View.GONE);
        mlandRuleview.setVisibility(View.VISIBLE);
        mlandPlaybackTime.setVisibility(View.VISIBLE);
        llPlaybackTime.setVisibility(View.GONE);
        if (curStream.length() > 0) {
            layoutStream.setVisibility(View.GONE);
            landLayoutStream.setVisibility(View.VISIBLE);
        }
        if (window != null) {
            window.dismiss();
            window = null;
        }
        fullScreen = true;
    }

    /**
     * The reverse of landscapeScreen. It brings back the header, the toolbar and the portrait
     * ruler, and shows the portrait stream bar only when a stream choice exists.
     */
    private void portraitScreen() {
        MyApplication.showOrHideFullScreen(getActivity(), false);

        mRuleView.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.VISIBLE);

        mlandRuleview.setVisibility(View.GONE);
        mlandPlaybackTime.setVisibility(View.GONE);
        llPlaybackTime.setVisibility(View.VISIBLE);
        if (curStream.length() > 0) {
            layoutStream.setVisibility(View.VISIBLE);
            landLayoutStream.setVisibility(View.GONE);
        }
        if (window != null) {
            window.dismiss();
            window = null;
        }
        fullScreen = false;

    }

    /**
     * Start of the current session in epoch milliseconds, parsed from ppcsStartTime.
     */
    private long startTime = 0;

    @Override
    public void updateAVInfo(String did, int channel, int arg2, int arg3, String arg4) {

    }

    /**
     * The last timestamp processed, so a repeated value is skipped. 0 means none yet, and
     * stopPlayBack resets it.
     */
    private int in_iMsec = 0;

    @Override
    public void updateMoreDataAVInfo(String did, int channel, byte[] data, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8) {

    }

    /**
     * Only frames for the current did and channel count. Each one confirms that playback has
     * started. During a stream switch, the first frame after curStream has moved away from
     * preStream closes the dialog and updates the SD/HD labels.
     */
    @Override
    public void updateMoreYUVFrame(final String did, int channel, byte[] vBuf, int width, int height, int timestamp, String cid) {

        if (did.equals(this.did) && ichannel == channel) {
            msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_START);
            if (curStream.length() > 0) {
                if (!curStream.equals(preStream) && exitDialog != null && exitDialog.isShowing()) {
                    //切码流时，当前播放正常调用处的dialog关闭
                    exitDialog.dismiss();
                    resetStreamMode(curStream);
                }
            }
        }


    }

    /**
     * Turns each new device timestamp, in seconds, into the ruler's centre time. Repeats are
     * skipped, and so is every timestamp while either ruler is being touched or a seek is open.
     */
    @Override
    public void updateMoreDataAVInfoDate(String did, int channel, int msec, byte type) {
        if (mediaCurState != MEDIA_STATE_PLAYING)
            return;
        if ((in_iMsec != 0) && (in_iMsec == msec)) {
            return;
        }

        if (!mRuleView.getIsTouching() && !mlandRuleview.getIsTouching() && !isOpenSeek) {
            in_iMsec = msec;

            // A value below 1000 is taken as seconds since startTime, so 30 gives startTime plus
            // 30000 ms. Larger values are device-local epoch seconds, shifted by m_timezoneOffset.
            // Under UTC+2, that subtracts 7200000 ms.
            if (msec < 1000) {
                m_calendar.setTimeInMillis(msec * 1000L + startTime);
            } else {
                m_calendar.setTimeInMillis(msec * 1000L + m_timezoneOffset);
            }

            // in_iMsec is already updated, so each skipped post-seek timestamp uses up exactly one
            // count.
            if (seekTimeCount > 0) {
                seekTimeCount--;
                return;
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            middleTimeLong = m_calendar.getTimeInMillis();
            msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_BLUE_RECT_CHANGE);
            // The end dialog appears only on an exact match with the last segment's end in
            // milliseconds.
            if (middleTimeLong == endTimeByMills) { //视频停止播放
                msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_FINISHED);
            }
        }
    }

    @Override
    public void updateMoreVFrame(String did, int channel, Bitmap bitmap) {

    }

    /**
     * seekTimeCount is the number of timestamps still to drop after a seek. isOpenSeek is true
     * from the seek request until the device confirms it.
     */
    private int seekTimeCount = 0;
    private boolean isOpenSeek = false;

    /**
     * selectTime is the "hour:minute" text from the time wheels, which bt_next_play splits into
     * myHour and myMinute. hour and minute are the wheel positions.
     */
    private String selectTime;
    private TextView time_select_date;
    private int hour = 0;
    private int minute = 0;
    private PopupWindow window;

    /**
     * true from the moment the popup opens until the first month result has selected the initial
     * day.
     */
    private boolean isFirst = true;
    private Dialog exitDialog;

    // 切换码流超时后提示并关闭等待框
    private Runnable exitRunable = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    /**
     * Handles the stream-switch timeout by showing a toast and closing the waiting dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIME_OUT) {
                ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
                exitDialog.dismiss();
            }
        }
    };

    /**
     * 显示日历的窗口
     */
    private void showPopCalendar() {
        // A new calendar view is inflated every time, so the calendarView and currentTimeText
        // fields are replaced. The popup's dismiss listener sets window back to null.
        LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.layout_remote_playback, null);
        initCalendarView(contentView);
        window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
        window.setBackgroundDrawable(colorDrawable);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.showAtLocation(mPlaybackTime, Gravity.BOTTOM, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                window = null;
            }
        });
        isFirst = true;
    }

    /**
     * calendarView must be found before setCalendarUpListeners attaches the interface to it. hour
     * and minute are reset so the wheels open at 00:00.
     */
    public void initCalendarView(View view) {
        currentTimeText = view.findViewById(R.id.tv_current_time);
        calendarView = (CalendarView) view.findViewById(R.id.calendarview);
        initCurrentTitle();
        setCalendarUpListeners(view);
        hour = 0;
        minute = 0;
        initTimePickerData(view);
    }

    /**
     * 为切换年月及播放按钮设置监听
     */
    public void setCalendarUpListeners(View v) {
        // The popup's navigation buttons and play button all go to onClick, which tells them apart
        // by view id.
        v.findViewById(R.id.iv_previous_year).setOnClickListener(this);
        v.findViewById(R.id.iv_previous_month).setOnClickListener(this);
        v.findViewById(R.id.iv_next_month).setOnClickListener(this);
        v.findViewById(R.id.iv_next_year).setOnClickListener(this);
        v.findViewById(R.id.bt_next_play).setOnClickListener(this);
        calendarView.setUpdateCalendarInterface(updateCalendarInterface);
    }

    /**
     * Replaced each time the popup opens. The month broadcast marks days with recordings in its
     * mRecordTimeInfo.nDayBits.
     */
    public CalendarView calendarView;
    /**
     * selectDay only remembers the picked day. A month change clears the day and its marks, and
     * queries the new month only when a device is selected.
     */
    private UpdateCalendarInterface updateCalendarInterface = new UpdateCalendarInterface() {
        @Override
        public void selectDay(int currentYear, int currentMonth, int currentDay, boolean isLastDay) {
            iMonthViewCurrentDay = currentDay;
        }

        /**
         * 自带的更新日历的接口
         */
        @Override
        public void updateCalendar(int year, int monthth) {
            iMonthViewCurrentYear = year;
            iMonthViewCurrentMonth = monthth;
            iMonthViewCurrentDay = 0;//  只要切换月份，需要查看Day的数据
            calendarView.mRecordTimeInfo.nDayBits.clear();
            calendarView.updateCalendar();
            if (TextUtils.isEmpty(did)) {
                return;
            }
            // 请求取当月哪些天有录像
            searchRecordMonth(iMonthViewCurrentYear, iMonthViewCurrentMonth);
        }

    };

    /**
     * Handles an alarm push. It stops any session, stores the pushed moment, checks that the
     * device is known and has channels, then queries that day. The day result starts playback at
     * the pushed second through startPlayBackByPush.
     */
    private void getPushData(String did, int channel, int year, int month, int day, int hour, int minute, int sec) {
        if (this.did != null) {
            stopPlayBack();
        }

        isPushData = true;

        // The pushed moment in milliseconds is what the day result compares against each segment's
        // start and end.
        m_pushPlayBackData = TimeUtils.formatP6SToMills(String.format(Locale.ENGLISH, "%04d%02d%02d %02d:%02d:%02d",
                Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day),
                Integer.valueOf(hour), Integer.valueOf(minute), Integer.valueOf(sec)));
        m_pushHour = hour;
        m_pushMinute = minute;
        m_pushSec = sec;

        //  PUSH时，查询波形数据
        this.did = did;
        this.ichannel = channel;
        selectChannel = channel;
        deviceInfo = FList.getInstance().getDeviceInfoById(this.did);
        // An unknown device or a device with no channels ends the push with a toast, before any
        // query is sent.
        if (deviceInfo == null) {
            ToastUtil.showToast(mActivity, getString(R.string.search_equipment));
            return;
        } else if ((deviceInfo.getChannelSize() <= 0)) {
            ToastUtil.showToast(mActivity, getString(R.string.deviceoffline));
            return;
        }
        this.channel = makeNeedQueryChannel(this.ichannel, deviceInfo.getChannelSize());
        String deviceName = deviceInfo.getNickName();
        mChannelName.setText(deviceName + PLAYBACK_LINK + getString(R.string.channel) + (channel + 1));
        startTimeByMills = endTimeByMills = 0;
        curSelectedMonitor = new MonitorInfo(this.did, this.ichannel, getString(R.string.channel) + (channel + 1), 0, deviceName, 1);
        myYear = String.valueOf(year);
        myMonth = String.valueOf(month);
        myDay = String.valueOf(day);
        getRecordData();
    }

    private void getRemoteDatas() {
        // The spinner is shown before the did check. Stream support defaults the picture to the
        // sub stream.
        msgHandler.sendEmptyMessage(REMOTE_PLAYBACK_PREPARE);
        if (TextUtils.isEmpty(did)) {
            return;
        }
        final DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);

        if (deviceInfo.isHistoryStreamSupport) {
            //  设备支持多码流
            layoutStream.setVisibility(View.VISIBLE);
            curStream = WHICH_STREAM_SUB; //  默认sub流画面
            preStream = curStream;
            resetStreamMode(curStream);
        } else {
            layoutStream.setVisibility(View.GONE);
            curStream = "";
            preStream = "";
        }

        // Fast-playback devices start at once, without waiting for the day's segments. The
        // day-query handlers then skip starting them again.
        if (deviceInfo.isFastPlayback) {
            if (isPushData) {
                startPlayBackByPush();
            } else {
                startPlayBack();
            }
        }

        // Segments are appended without clearing remoteFileList. stopPlayBack is where the list is
        // cleared. A failure or an empty list shows the placeholder and hides the spinner.
        DevicesManage.getInstance().getRecordInfoByDay(did, channel, RECORD_QUREY_ALL, myYear, myMonth, myDay, new DevRetCallback.GetRecordInfoByDayListener() {
            @Override
            public void onSuccess(List<RecordListVO> recordList) {
                if (recordList != null && !recordList.isEmpty()) {
                    List<RecordListVO> mList = recordList;
                    for (RecordListVO recordListVO : mList) {
                        remoteFileList.add(new RemoteFile(TimeUtils.formatP6SToMills(recordListVO.getStart_time()),
                                TimeUtils.formatP6SToMills(recordListVO.getEnd_time()),
                                recordListVO.getType()));
                    }
                    ppcsStartTime = mList.get(0).getStart_time();
                    startTimeByMills = middleTimeLong = remoteFileList.get(0).getStartT();
                    ppcsEndTime = mList.get(mList.size() - 1).getEnd_time();
                    endTimeByMills = remoteFileList.get(remoteFileList.size() - 1).getEndT();
                    if (isPushData) {
                        isPushData = false;
                        boolean isSearchStartData = false;
                        for (RemoteFile file : remoteFileList) {
                            if (file.getStartT() < m_pushPlayBackData && file.getEndT() > m_pushPlayBackData) {
                                isSearchStartData = true;
                                break;
                            }
                        }
                        if (isSearchStartData) {
                            DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
                            if (!deviceInfo.isFastPlayback) {
                                startPlayBackByPush();
                            }
                            msgHandler.sendEmptyMessage(SEARCH_MONTH_START);
                        } else {
                            mDataContent.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            ToastUtil.showToast(mActivity, getString(R.string.no_playback_data));
                            DeviceInfo deviceInfo1 = FList.getInstance().getDeviceInfoById(did);
                            if (deviceInfo1.isFastPlayback) {
                                stopPlayBack();
                            }
                        }
                    } else {
                        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
                        if (!deviceInfo.isFastPlayback) {
                            startPlayBack();
                        }
                        msgHandler.sendEmptyMessage(SEARCH_MONTH_START);
                    }
                } else {
                    mDataContent.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail() {
                mDataContent.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The wheels are cyclic, 0–23 for hours and 0–59 for minutes. Every change rebuilds selectTime
     * with PowerDateUtils.getDateStr and shows it above the wheels.
     */
    private void initTimePickerData(View contentView) {
        time_select_date = (TextView) contentView.findViewById(R.id.time_select_date);
        selectTime = PowerDateUtils.getDateStr(hour, minute);
        time_select_date.setText(selectTime);
        //时
        final WheelView hours = (WheelView) contentView.findViewById(R.id.hour);
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(0, 23);
        hours.setAdapter(hourAdapter);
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
        final WheelView mins = (WheelView) contentView.findViewById(R.id.minute);
        mins.setVisibility(View.VISIBLE);
        NumericWheelAdapter minAdapter = new NumericWheelAdapter(0, 59);
        mins.setAdapter(minAdapter);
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
        // Both wheels share one text size, read from a dimension resource.
        hours.TEXT_SIZE = mins.TEXT_SIZE = getResources().getDimensionPixelSize(R.dimen.font_size_4);
    }

    /**
     * Same as startPlayBack, but the start uses the pushed hour, minute and second, and myHour and
     * myMinute are left as they are.
     */
    private void startPlayBackByPush() {
        if (TextUtils.isEmpty(did)) {
            return;
        }
        // 开始接收远程数据
        mSingleMonitor.setDID(did);
        //  给定的数据开始播放
        ppcsStartTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d:%02d:%02d",
                Integer.valueOf(myYear), Integer.valueOf(myMonth), Integer.valueOf(myDay),
                Integer.valueOf(m_pushHour), Integer.valueOf(m_pushMinute), Integer.valueOf(m_pushSec));
        if (TextUtils.isEmpty(ppcsEndTime)) {
            ppcsEndTime = String.format(Locale.ENGLISH, "%04d%02d%02d 23:59:59",
                    Integer.valueOf(myYear), Integer.valueOf(myMonth), Integer.valueOf(myDay));
        }

        mSingleMonitor.setMchannel(ichannel);
        // 注册
        DevicesManage.getInstance().regAVListener(did, ichannel, mSingleMonitor);
        DevicesManage.getInstance().regAVListener(did, 10000, this);

        DevicesManage.getInstance().playbackStart(did, channel, RECORD_QUREY_ALL, ppcsStartTime, ppcsEndTime, ichannel, curStream);
        mediaCurState = MEDIA_STATE_PLAYING;
        mImgPlay.setSelected(true);
        mSingleMonitor.postInvalidate();
    }

    /**
     * Handles a jump from live view. The device and channel come from default shared preferences,
     * and playback starts ten minutes before now on that day.
     */
    private void getLiveJumpData() {
        Calendar calendar = Calendar.getInstance();
        // Playback from live view starts 10 minutes before now; at 00:05 that is 23:55 of the day
        // before.
        calendar.setTimeInMillis(System.currentTimeMillis() - 10 * 60 * 1000);
        iMonthViewCurrentYear = calendar.get(Calendar.YEAR);
        iMonthViewCurrentMonth = calendar.get(Calendar.MONTH) + 1;
        iMonthViewCurrentDay = calendar.get(Calendar.DAY_OF_MONTH);

        this.myHour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        this.myMinute = String.valueOf(calendar.get(Calendar.MINUTE));

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // 不做过期处理
        String mTimes = sp.getString("live2backDid", "");
        int mChanneled = sp.getInt("live2backChannel", 0);
        // The old session is stopped before did is replaced, since stopPlayBack sets did to null.
        if (did != null) {
            stopPlayBack();
        }
        did = mTimes;
        this.ichannel = mChanneled;
        selectChannel = mChanneled;
        this.deviceInfo = FList.getInstance().getDeviceInfoById(mTimes);

        if (deviceInfo == null) {
            ToastUtil.showToast(mActivity, getString(R.string.search_equipment));
            return;
        }
        // channelInfo is built before the channel-count check, so bt_next_play and the time label
        // can still use it if the device is offline.
        this.channelInfo = new ChannelInfo(mTimes, mChanneled, false, String.format(Locale.ENGLISH, "%s %d", getString(R.string.channel), mChanneled + 1), deviceInfo.getNickName(), deviceInfo.getChannelSize());
        if (deviceInfo.getChannelSize() <= 0) {
            ToastUtil.showToast(mActivity, getString(R.string.deviceoffline));
            return;
        }
        channel = makeNeedQueryChannel(ichannel, deviceInfo.getChannelSize());
        String deviceName = deviceInfo.getNickName();
        mChannelName.setText(deviceName + PLAYBACK_LINK + channelInfo.getName());
        startTimeByMills = endTimeByMills = 0;
        curSelectedMonitor = new MonitorInfo(did, ichannel, channelInfo.getName(), 0, deviceName, 1);
        myYear = String.valueOf(iMonthViewCurrentYear);
        myMonth = String.valueOf(iMonthViewCurrentMonth);
        myDay = String.valueOf(iMonthViewCurrentDay);
        getRecordData();
    }

    /**
     * Formats a millisecond epoch string in the default time zone. "0" gives the epoch moment in
     * local time, and a text that is not a number throws NumberFormatException from the Long
     * constructor.
     */
    public static String stampToDate(String s) {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long lt = new Long(s);
        Date date = new Date(lt);
        res = simpleDateFormat.format(date);
        return res;
    }

    /**
     * Shows the monitor again only when MainActivity's mLastPosition is 3. Hiding it needs only a
     * non-null monitor.
     */
    @SuppressLint("HandlerLeak")
    private Handler optHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PLAYBACK_SHOW:
                    if (((MainActivity) mActivity).mLastPosition == 3) {
                        mSingleMonitor.setVisibility(View.VISIBLE);
                    }
                    break;
                case PLAYBACK_HIDDEN:
                    if (mSingleMonitor != null) {
                        mSingleMonitor.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * SEARCH_MONTH_START restarts the progress dialog. It drops any pending FINISHED message and
     * posts a new one for 10 seconds later, so only the latest request sets the time limit.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPTATE_TOP_TIME_TEXT:
                    currentTimeText.setText(currentTime);
                    break;
                case SEARCH_MONTH_START:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog.show();
                    mHandler.removeMessages(SEARCH_MONTH_FINISHED);
                    mHandler.sendEmptyMessageDelayed(SEARCH_MONTH_FINISHED, 10000);
                    break;
                case SEARCH_MONTH_FINISHED:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
            }
        }
    };

}
