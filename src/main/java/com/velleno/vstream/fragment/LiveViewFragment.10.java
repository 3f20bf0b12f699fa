package com.velleno.vstream.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.MyApplication;
import com.velleno.vstream.model.ChannelInfo;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.MonitorInfo;
import com.velleno.vstream.util.MediaManager;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.view.ChannelVO;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Live preview fragment. playDevices holds the windows whose streams are open, and page switches
 * compare against it instead of restarting every stream.
 */
public class LiveViewFragment extends BaseFragment implements
        View.OnClickListener, IAVListener {
    // 播放初始化位图
    private static final Bitmap initBitmap = Bitmap.createBitmap(1, 1,
            Bitmap.Config.RGB_565);
    private ArrayList<MonitorInfo> closeLists;
    private LinearLayout id_land_layout_ptz_operate;
    private LinearLayout id_land_layout_ptz_operate_focus;
    private LinearLayout id_layout_ptz_operate;
    private LinearLayout id_layout_ptz_operate_focus;
    private CheckBox land_ptz_auto;
    private CheckBox land_ptz_focal_length;
    private CheckBox land_ptz_focus;
    private RelativeLayout land_showPtz;
    private RelativeLayout mControlBar;
    private RelativeLayout mHeaderBar;
    private HorizontalScrollView mLandControlBar;
    private RelativeLayout mLandModeBar;
    private LinearLayout mLlSpeak;
    private LinearLayout mLlSpeakLand;
    private FrameLayout mModeBar;
    private TextView mTitle;
    private MonitorView monitorView;
    private ArrayList<MonitorInfo> nextDecices;
    private ArrayList<MonitorInfo> openLists;
    private ArrayList<MonitorInfo> playDevices;
    private PopupWindow ptzPop;
    private CheckBox ptz_auto;
    private CheckBox ptz_focus;
    private CheckBox ptz_zoom;
    private RelativeLayout showPtz;
    // 全屏标志
    private boolean fullScreen = false;
    // 是否支持云台
    private boolean isSupportPTZ = false;
    // 断线channel position
    private List<Integer> offLineDidPositions = new ArrayList<>();
    private Timer mTimer;
    // 控制栏索引
    private int controlBarView = 20;
    private boolean isRecording = false;
    private boolean isSupportZoom = false;
    private boolean isSupportAudio = false;
    private boolean isAudioDecode = false;
    /**
     * Indexed by window position. The capacity of 16 matches the largest grid, HEX.
     */
    private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>(16);
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<MonitorInfo>(
            16);
    private int channelCurSelected = 0;
    private int channelTotal = 4;
    private ChannelType isInitMode;
    private MonitorInfo curSelectedMonitor;
    private enum ChannelType {
        ONE, FOUR, NINE, HEX
    }

    /**
     * 按画面切换视频流
     */
    private void curChannelStreamByOnes() {
        // Streams only the windows on the page that holds channelCurSelected. It opens windows
        // that are new to the page and closes those that left it, and windows already in
        // playDevices keep their stream untouched. Example in NINE mode: channelCurSelected = 13
        // gives page 1, indices 9 to 17, cut to 9 to 11 when devices holds 12 entries. Mode ONE
        // only re-queries quality.
        if (isInitMode == ChannelType.NINE) {
            int curChannel = channelCurSelected / 9;
            int totalChannel = (curChannel + 1) * 9;
            int endIndex = devices.size() > totalChannel ? totalChannel
                    : devices.size();
            int startIndex = curChannel * 9;
            nextDecices.clear();
            for (int i = startIndex; i < endIndex; i++) {
                // Windows with an empty did are never opened and never kept in playDevices. getDid
                // must not return null here.
                if (!devices.get(i).getDid().equals("")) {
                    nextDecices.add(devices.get(i));
                }
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo info : nextDecices) {
                if (!playDevices.contains(info)) {
                    openLists.add(info);
                }
            }
            for (MonitorInfo info : playDevices) {
                if (!nextDecices.contains(info)) {
                    closeLists.add(info);
                }
            }
            // Closing runs before opening, and playDevices is updated right after each call, so it
            // always equals the set last requested.
            if (!closeLists.isEmpty()) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }

            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        } else if (isInitMode == ChannelType.FOUR) {
            int curChannel = channelCurSelected / 4;
            int totalChannel = (curChannel + 1) * 4;
            int endIndex = devices.size() > totalChannel ? totalChannel
                    : devices.size();
            int startIndex = curChannel * 4;
            nextDecices.clear();
            for (int i = startIndex; i < endIndex; i++) {
                if (!devices.get(i).getDid().equals("")) {
                    nextDecices.add(devices.get(i));
                }
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo info : nextDecices) {
                if (!playDevices.contains(info)) {
                    openLists.add(info);
                }
            }
            for (MonitorInfo info : playDevices) {
                if (!nextDecices.contains(info)) {
                    closeLists.add(info);
                }
            }
            if (!closeLists.isEmpty()) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }

            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        } else if (isInitMode == ChannelType.HEX) {
            int curChannel = channelCurSelected / 16;
            int totalChannel = (curChannel + 1) * 16;
            int endIndex = devices.size() > totalChannel ? totalChannel
                    : devices.size();
            int startIndex = curChannel * 16;
            nextDecices.clear();
            for (int i = startIndex; i < endIndex; i++) {
                if (!devices.get(i).getDid().equals("")) {
                    nextDecices.add(devices.get(i));
                }
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo info : nextDecices) {
                if (!playDevices.contains(info)) {
                    openLists.add(info);
                }
            }
            for (MonitorInfo info : playDevices) {
                if (!nextDecices.contains(info)) {
                    closeLists.add(info);
                }
            }
            if (!closeLists.isEmpty()) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }

            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        }
        reQueryQualityByFling();
    }

    /**
     * Variant of the method above that takes the page size from ONES rather than from the mode.
     * The mode only decides whether any branch runs, so with mode ONE nothing is opened or closed.
     * ONES must be greater than zero. Example: ONES = 4 and channelCurSelected = 6 give page 1,
     * indices 4 to 7.
     */
    private void curChannelStreamByOnes(int ONES) {
        if (isInitMode == ChannelType.NINE) {
            int curChannel = channelCurSelected / ONES;
            int totalChannel = (curChannel + 1) * ONES;
            int endIndex = devices.size() > totalChannel ? totalChannel
                    : devices.size();
            int startIndex = curChannel * ONES;
            nextDecices.clear();
            for (int i = startIndex; i < endIndex; i++) {
                if (!devices.get(i).getDid().equals("")) {
                    nextDecices.add(devices.get(i));
                }
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo info : nextDecices) {
                if (!playDevices.contains(info)) {
                    openLists.add(info);
                }
            }
            for (MonitorInfo info : playDevices) {
                if (!nextDecices.contains(info)) {
                    closeLists.add(info);
                }
            }
            if (!closeLists.isEmpty()) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }

            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        } else if (isInitMode == ChannelType.FOUR) {
            int curChannel = channelCurSelected / ONES;
            int totalChannel = (curChannel + 1) * ONES;
            int endIndex = devices.size() > totalChannel ? totalChannel
                    : devices.size();
            int startIndex = curChannel * ONES;
            nextDecices.clear();
            for (int i = startIndex; i < endIndex; i++) {
                if (!devices.get(i).getDid().equals("")) {
                    nextDecices.add(devices.get(i));
                }
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo info : nextDecices) {
                if (!playDevices.contains(info)) {
                    openLists.add(info);
                }
            }
            for (MonitorInfo info : playDevices) {
                if (!nextDecices.contains(info)) {
                    closeLists.add(info);
                }
            }
            if (!closeLists.isEmpty()) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }

            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        } else if (isInitMode == ChannelType.HEX) {
            int curChannel = channelCurSelected / ONES;
            int totalChannel = (curChannel + 1) * ONES;
            int endIndex = devices.size() > totalChannel ? totalChannel
                    : devices.size();
            int startIndex = curChannel * ONES;
            nextDecices.clear();
            for (int i = startIndex; i < endIndex; i++) {
                if (!devices.get(i).getDid().equals("")) {
                    nextDecices.add(devices.get(i));
                }
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo info : nextDecices) {
                if (!playDevices.contains(info)) {
                    openLists.add(info);
                }
            }
            for (MonitorInfo info : playDevices) {
                if (!nextDecices.contains(info)) {
                    closeLists.add(info);
                }
            }
            if (!closeLists.isEmpty()) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }

            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        }
        reQueryQualityByFling();
    }

    /**
     * 按模式横屏幕,初始所有的view
     */
    private void landscapeScreenByInitMode() {
        // fullScreen is set first because the calls below take it as an argument.
        fullScreen = true;
        // 状态栏
        MyApplication.showOrHideFullScreen(getActivity(), fullScreen);
        mHeaderBar.setVisibility(View.GONE);
        mControlBar.setVisibility(View.GONE);
        mModeBar.setVisibility(View.GONE);
        mLandModeBar.setVisibility(View.VISIBLE);
        mLandControlBar.setVisibility(View.VISIBLE);

        // FOUR and ONE modes have no full-screen layout call here, only the bar changes.
        if (isInitMode == ChannelType.NINE) {
            monitorView.fullScreenViewByNine(channelTotal, fullScreen);
        } else if (isInitMode == ChannelType.HEX) {
            monitorView.fullScreenViewByHex(channelTotal, fullScreen);
        }
        control(!fullScreen);

        // An open portrait PTZ panel is swapped for its landscape counterpart and the matching
        // landscape checkbox is selected, so the panel stays open across rotation.
        if (isSupportPTZ) {
            land_showPtz.setVisibility(View.VISIBLE);
            if (id_layout_ptz_operate.getVisibility() == View.VISIBLE) {
                id_layout_ptz_operate.setVisibility(View.GONE);
                id_land_layout_ptz_operate.setVisibility(View.VISIBLE);
                land_ptz_focal_length.setSelected(true);
                closeOperateFocus();
            } else if (id_layout_ptz_operate_focus.getVisibility() == View.VISIBLE) {
                id_layout_ptz_operate_focus.setVisibility(View.GONE);
                id_land_layout_ptz_operate_focus.setVisibility(View.VISIBLE);
                land_ptz_focus.setSelected(true);
                closeOperateFocus();
            } else if (ptzPop != null && ptzPop.isShowing()) {
                land_ptz_auto.setSelected(true);
                closeOperateFocus();
            }
        }
    }

    /**
     * 竖屏,初始所有的view
     */
    private void portraitScreenByInitMode() {
        fullScreen = false;
        MyApplication.showOrHideFullScreen(getActivity(), fullScreen);
        mHeaderBar.setVisibility(View.VISIBLE);
        mControlBar.setVisibility(View.VISIBLE);
        mModeBar.setVisibility(View.VISIBLE);
        mLandModeBar.setVisibility(View.GONE);
        mLandControlBar.setVisibility(View.GONE);

        if (isInitMode == ChannelType.NINE) {
            monitorView.fullScreenViewByNine(channelTotal, fullScreen);
        } else if (isInitMode == ChannelType.HEX) {
            monitorView.fullScreenViewByHex(channelTotal, fullScreen);
        }
        control(!fullScreen);

        // Reverse of the landscape swap: an open landscape PTZ panel is replaced by its portrait
        // counterpart.
        if (isSupportPTZ) {
            showPtz.setVisibility(View.VISIBLE);
            if (id_land_layout_ptz_operate.getVisibility() == View.VISIBLE) {
                id_land_layout_ptz_operate.setVisibility(View.GONE);
                id_layout_ptz_operate.setVisibility(View.VISIBLE);
                ptz_zoom.setSelected(true);
                closeOperateFocusLand();
            } else if (id_land_layout_ptz_operate_focus.getVisibility() == View.VISIBLE) {
                id_land_layout_ptz_operate_focus.setVisibility(View.GONE);
                id_layout_ptz_operate_focus.setVisibility(View.VISIBLE);
                ptz_focus.setSelected(true);
                closeOperateFocusLand();
            } else if (ptzPop != null && ptzPop.isShowing()) {
                ptz_auto.setSelected(true);
                closeOperateFocusLand();
            }
        }
    }

    /**
     * 判断是否横屏
     *
     * @return 是否横屏
     */
    public boolean isScreenLandscape() {
        // Any orientation other than landscape, undefined included, counts as portrait.
        boolean mIsLandscape = false;
        int nOrientation = getResources().getConfiguration().orientation;

        if (Configuration.ORIENTATION_PORTRAIT == nOrientation) {
            mIsLandscape = false;
        } else if (Configuration.ORIENTATION_LANDSCAPE == nOrientation) {
            mIsLandscape = true;
        }
        return mIsLandscape;
    }

    /**
     * 截图入口
     *
     * @param deviceName   设备昵称
     * @param channel      设备通道
     */
    private static final void screenShotsByVideo(Context context, String snapshotPath,
                                                 int channel, Bitmap bitmap, String deviceName) {
        // Snapshots need mounted external storage. Without it a toast is shown and nothing is
        // saved.
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(context,
                    context.getText(R.string.tips_no_sdcard).toString());
            return;
        }

        if (!MediaManager.saveScreenShotByVideo(context, snapshotPath, channel,
                bitmap, deviceName))
            ToastUtil.showToast(context, context
                    .getText(R.string.tips_snapshot_failed).toString());
    }

    /**
     * 设备在线状态下单一视频流关闭
     */
    private void closeSingleVideoByOnline(MonitorInfo info) {
        // An empty did means the window has no device, so nothing is closed.
        if (info == null || TextUtils.isEmpty(info.getDid()))
            return;
        // Recording, control bar, zoom, PTZ and the snapshot are reset only when the closed window
        // is the selected one.
        if (channelCurSelected == info.getPosition()) {
            if (isRecording) {
                if (info.isRecording())
                    DevicesManage.getInstance().stopRecord(info.getDid());

                info.setRecording(false);
                changeRecordStatus(false);
                isRecording = false;
                monitorView.setViewVisibility(18000, View.GONE,
                        info.getPosition());
            }
            // 切换到默认控制栏状态
            if (controlBarView != 20) {
                controlBarView = 20;
                resetControlBarStatus();
            }
            // 不支持电子放大
            if (isSupportZoom) {
                info.monitor.support_zoom = false;
                changeZoomStatus(false);
                isSupportZoom = false;
                mTitle.setText(R.string.real_preview);
            }
            // 云台, 不支持
            if (isSupportPTZ) {
                info.monitor.isPTZCap = false;
                if (isScreenLandscape()) {
                    closeOperateFocusLand();
                } else {
                    closeOperateFocus();
                }
                isSupportPTZ = false;
            }
            // 最后截图
            if (checkCurrentItemStatus(channelCurSelected)) {
                if (curSelectedMonitor.monitor.m_yuvDatas != null) {
                    screenShotsByDevice(
                            getActivity(),
                            curSelectedMonitor.getDid(),
                            channelCurSelected,
                            Monitor.convertBitmap(
                                    curSelectedMonitor.monitor.m_yuvDatas,
                                    curSelectedMonitor.monitor.m_width,
                                    curSelectedMonitor.monitor.m_height),
                            curSelectedMonitor.getNickName());
                }
            }
        }

        String did = info.getDid();
        int channel = info.getChannel();
        String stringChannel = Integer.toString(channel);
        // 当前选中窗口的声音关闭,恢复状态
        if (isSupportAudio && channelCurSelected == info.getPosition()) {
            isSupportAudio = false;
            changeAudioStatus(false);
            DevicesManage.getInstance().closeAudioStream(did, stringChannel);
            DevicesManage.getInstance().closeAudioDecode(
                    curSelectedMonitor.getDid());
            isAudioDecode = false;
        }

        // The listener is removed before the stream is closed, so the monitor is detached first.
        DevicesManage.getInstance().unregAVListener(did, channel, info.monitor);
        DevicesManage.getInstance().closeVideoStream(did, stringChannel);
        // The window is marked offline and its frame data dropped. It is redrawn with the shared
        // 1x1 placeholder bitmap.
        info.isOffLine = true;
        info.monitor.NotDataTime = 0;
        info.monitor.m_yuvDatas = null;
        info.monitor.updateMoreVFrame(did, channel, initBitmap);
        monitorView.setViewVisibility(15000, View.GONE, info.getPosition());
        monitorView.setViewVisibility(16000, View.GONE, info.getPosition());
        // Releases the channel in FList so it can be claimed again.
        FList.getInstance().setChannelIsUsed(did, channel, false);
    }

    /**
     * 播放重连
     *
     * @param info 播放设备信息
     */
    private void startPlayByReconncet(MonitorInfo info) {
        // Returns early when the monitor has no DID. Otherwise the did and channel of info are
        // copied onto the monitor before the listener is registered.
        Monitor monitor = info.monitor;
        if (monitor == null || TextUtils.isEmpty(monitor.getDID()))
            return;
        monitor.setDID(info.getDid());
        monitor.setMchannel(info.getChannel());
        monitorView.setViewVisibility(15000, View.GONE, info.getPosition());
        monitorView.setViewVisibility(16000, View.VISIBLE, info.getPosition());
        monitorView.setViewVisibility(19000, View.GONE, info.getPosition());
        info.setPlaying(true);
        DevicesManage.getInstance().regAVListener(monitor.getDID(),
                monitor.getMchannel(), monitor);
        openVideoStream(info.getDid(), Integer.toString(info.getChannel()),
                info.getQuality());
        // Keeps playDevices free of duplicates when a window that is already tracked reconnects.
        if (!playDevices.contains(info))
            playDevices.add(info);
        info.isOffLine = false;
    }

    /**
     * 手势触发的开启自动播放
     *
     * @param autoPlayList 开启的playList
     */
    private final void startAutoPlayByFling(List<MonitorInfo> autoPlayList) {
        // Every listener is registered before any stream request is sent.
        for (MonitorInfo info : autoPlayList) {
            Monitor monitor = info.monitor;
            String did = monitor.getDID();
            if (monitor == null || TextUtils.isEmpty(did))
                continue;
            DevicesManage.getInstance().regAVListener(did, monitor.getMchannel(), monitor);
        }
        ChannelVO vo = null;
        List<ChannelVO> avDatas = new ArrayList<ChannelVO>(1);
        // Entries that compare equal under ChannelVO.equals are merged, and their channels are
        // appended to the first entry. This yields one entry per device group.
        for (MonitorInfo info : autoPlayList) {
            vo = new ChannelVO();
            String did = info.getDid();
            DeviceInfo device = info.getDeviceInfo();
            int channel = info.monitor.getMchannel();
            vo.did = did;
            vo.size = device.getChannelSize();
            vo.channels.add(channel);
            vo.isMask = device.isOpenMask();
            if (avDatas.contains(vo)) {
                avDatas.get(avDatas.indexOf(vo)).channels.add(channel);
            } else {
                avDatas.add(vo);
            }
        }
        String channel = null;
        // A masked device gets a single request. Its channel string is "0" for a one-channel
        // device and comes from getChannel otherwise. An unmasked device gets one request per
        // channel. Fling starts always use quality 5, while reconnects use info.getQuality().
        for (ChannelVO item : avDatas) {
            if (item.isMask) {
                channel = "0";
                if (item.size > 1)
                    channel = getChannel(item.channels, item.size);
                openVideoStream(item.did, channel, 5);
            } else {
                for (int index : item.channels) {
                    openVideoStream(item.did, Integer.toString(index), 5);
                }
            }
        }

        int position = -1;
        for (MonitorInfo info : autoPlayList) {
            position = info.getPosition();
            info.setPlaying(true);
            monitorView.setViewVisibility(15000, View.GONE, position);
            monitorView.setViewVisibility(16000, View.VISIBLE, position);
        }
    }

    /**
     * 手势触发的关闭自动播放
     *
     * @param autoPlayList 关闭的playList
     */
    private final void closeAutoPlayByFling(List<MonitorInfo> autoPlayList) {
        for (MonitorInfo info : autoPlayList) {
            Monitor monitor = info.monitor;
            if (monitor == null || TextUtils.isEmpty(monitor.getDID()))
                continue;
            DevicesManage.getInstance().unregAVListener(monitor.getDID(),
                    monitor.getMchannel(), monitor);
        }
        ChannelVO vo = null;
        List<ChannelVO> avDatas = new ArrayList<ChannelVO>(1);
        for (MonitorInfo info : autoPlayList) {
            vo = new ChannelVO();
            String did = info.getDid();
            DeviceInfo device = info.getDeviceInfo();
            int channel = info.monitor.getMchannel();
            vo.did = did;
            vo.size = device.getChannelSize();
            vo.channels.add(channel);
            vo.isMask = device.isOpenMask();
            if (avDatas.contains(vo)) {
                avDatas.get(avDatas.indexOf(vo)).channels.add(channel);
            } else {
                avDatas.add(vo);
            }
        }
        String channel = null;
        // Mirrors the grouping in startAutoPlayByFling, so the close requests match the channel
        // strings that were opened.
        for (ChannelVO item : avDatas) {
            if (item.isMask) {
                channel = "0";
                if (item.size > 1)
                    channel = getChannel(item.channels, item.size);
                DevicesManage.getInstance().closeVideoStream(item.did, channel);
            } else {
                for (int index : item.channels) {
                    DevicesManage.getInstance().closeVideoStream(item.did,
                            Integer.toString(index));
                }
            }
        }

        // Size and buffers are zeroed so a reopened window does not reuse stale dimensions.
        // isOffLine is cleared because this close was deliberate. The channel is released in
        // FList.
        int position = -1;
        for (MonitorInfo info : autoPlayList) {
            position = info.getPosition();
            info.setPlaying(false);
            info.isOffLine = false;
            info.monitor.NotDataTime = 0;
            info.monitor.m_yuvDatas = null;
            info.monitor.m_width = 0;
            info.monitor.m_height = 0;
            monitorView.setViewVisibility(15000, View.VISIBLE, position);
            monitorView.setViewVisibility(16000, View.GONE, position);
            monitorView.setViewVisibility(19000, View.GONE, position);
            monitorView.setTextTitle(position, "");
            FList.getInstance().setChannelIsUsed(info.getDid(),
                    info.getChannel(), false);
        }
        // Blocks the calling thread for 100 ms after the close requests. An interrupt only ends
        // the pause early.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the reconnect display of one window on each timer tick. It runs on the Timer
     * thread.
     */
    class ReconnetTimerTask extends TimerTask {
        int position = 0;

        public ReconnetTimerTask(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            monitorView.setRefreshReconnect(this.position);
        }
    }

    /**
     * A position enters reconnect only once, because positions are never removed from
     * offLineDidPositions here. It is refreshed at once, then every 10 s starting at 10 s. Message
     * 160 carries the position in arg1 and fires after 15 s.
     */
    private void autoConnect(MonitorInfo info) {
        DevicesManage.getInstance().checkStatus(info.getDid());
        int position = info.getPosition();
        if (!offLineDidPositions.contains(position)) {
            offLineDidPositions.add(position);
            mTimer = new Timer();
            mTimer.schedule(new ReconnetTimerTask(position), 10000L,
                    10000L);
            monitorView.setRefreshReconnect(position);
            Message msg = Message.obtain();
            // 断线重连消息
            msg.what = 160;
            msg.arg1 = position;
            handler.sendMessageDelayed(msg, 15000L);
        }
    }

    /**
     * Appends to selectedDevices without clearing it first. The position comes from indexOf, so a
     * ChannelInfo equal to an earlier entry gets that earlier index.
     */
    private final void getSelectedDevices(List<ChannelInfo> channelInfos) {
        for (ChannelInfo channelInfo : channelInfos) {
            String did = channelInfo.getDid();
            int channel = channelInfo.getChannel();
            String name = channelInfo.getName();
            String nickName = channelInfo.getNickName();
            int size = channelInfo.getChannelSize();
            int position = channelInfos.indexOf(channelInfo);
            boolean isPlaying = channelInfo.isPlay();
            selectedDevices.add(new MonitorInfo(did, channel, name,
                    position, nickName, size, isPlaying));
        }
    }

    /**
     * Both speak buttons are set only when the portrait one exists. mLlSpeakLand must be set
     * whenever mLlSpeak is.
     */
    private void changeSpeakStatus(boolean isOn) {
        if (mLlSpeak != null) {
            mLlSpeak.setSelected(isOn);
            mLlSpeakLand.setSelected(isOn);
        }
    }

}
