package com.velleno.vstream.fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.MonitorInfo;
import com.velleno.vstream.model.xmlconfig.IMAGE;
import com.velleno.vstream.model.xmlconfig.PutXMLString;
import com.velleno.vstream.util.MediaManager;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.view.PageIndicatorsView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LiveViewFragment extends BaseFragment implements View.OnClickListener, IAVListener {

    private enum ChannelType {
        ONE,
        FOUR,
        NINE,
        HEX
    }

    /**
     * channelType is the layout on screen; isInitMode is the grid that zoom returns to.
     */
    private ChannelType channelType, isInitMode;
    private MonitorInfo curSelectedMonitor;
    private PageIndicatorsView indicatorsView;
    private PageIndicatorsView indicatorsViewLand;
    private ImageView mImgStopAll;
    private ImageView mImgStopAllLand;
    private TextView mTitle;
    private LinearLayout monitorContent;
    private MonitorView monitorView;
    /**
     * 20 means no control panel is open. Quality uses 10 and IR-cut uses 40, and pressing the same
     * button again returns to 20.
     */
    private int controlBarView = 20;
    private boolean isRecording = false;
    private boolean isSupportZoom = false;
    private boolean isSupportAudio = false;
    /**
     * Capacity 16 matches the largest grid.
     */
    private ArrayList<MonitorInfo> devices = new ArrayList<>(16);
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<>(16);
    private int channelCurSelected = 0;
    private int channelTotal = 4;

    //根据获取到的通道类型重新初始化监控
    private void openNoDataPlayByInitMode(ChannelType type) {
        // Does nothing when there are no entries or the grid is already built. Expects NINE or
        // HEX, and devices must hold at least channelTotal entries.
        if (devices.isEmpty() || devices.get(0).monitor != null) {
            return;
        }

        List<Monitor> lists = null;
        if (type == ChannelType.NINE) {
            lists = monitorView.createNineMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        } else if (type == ChannelType.HEX) {
            lists = monitorView.createHexMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        }

        for (int index = 0; index < channelTotal; index++) {
            devices.get(index).monitor = lists.get(index);
        }
        this.touchOperateListener(lists);
    }

    private ArrayList<MonitorInfo> openLists;
    private ArrayList<MonitorInfo> closeLists;
    private boolean isSupportPTZ = false;

    /**
     * Before the stream is closed, this drops every per-cell mode (recording, control bar, zoom,
     * PTZ) so the toolbar does not point at a closed channel.
     */
    private void closeSingleVideo(MonitorInfo monitorInfo, boolean flag) {
        if (monitorInfo == null || TextUtils.isEmpty(monitorInfo.getDid())) {
            return;
        }

        if (isRecording) {
            if (monitorInfo.isRecording()) {
                DevicesManage.getInstance().stopRecord(monitorInfo.getDid());
            }
            monitorInfo.setRecording(false);
            changeRecordStatus(false);
            isRecording = false;
            monitorView.setViewVisibility(18000, View.GONE, monitorInfo.getPosition());
        }

        if (this.controlBarView != 20) {
            this.controlBarView = 20;
            resetControlBarStatus();
        }
        if (isSupportZoom) {
            monitorInfo.monitor.support_zoom = false;
            changeZoomStatus(false);
            isSupportZoom = false;
            //重置电子放大按钮
            mTitle.setText(R.string.real_preview);
        }

        if (isSupportPTZ) {
            monitorInfo.monitor.isPTZCap = false;
            if (isScreenLandscape()) {
                closeOperateFocusLand();
            } else {
                closeOperateFocus();
            }
            isSupportPTZ = false;
        }

        String did = monitorInfo.getDid();
        int channel = monitorInfo.getChannel();
        DeviceInfo entity = monitorInfo.getDeviceInfo();
        String strchannel = Integer.toString(channel);

        // The snapshot is taken before the listener is removed and the stream closed, while
        // m_yuvDatas still holds the last decoded frame of the selected cell.
        if (this.channelCurSelected == monitorInfo.getPosition()) {
            if (checkCurrentItemStatus(this.channelCurSelected) && curSelectedMonitor.monitor.m_yuvDatas != null) {
                screenShotsByDevice(getActivity(), curSelectedMonitor.getDid(),
                        this.channelCurSelected,
                        Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas,
                                curSelectedMonitor.monitor.m_width,
                                curSelectedMonitor.monitor.m_height),
                        curSelectedMonitor.getNickName());
            }
        }
        // The listener is removed before the stream is closed, so the cell receives no more frames
        // for this channel.
        DevicesManage.getInstance().unregAVListener(did, channel, monitorInfo.monitor);
        // For a multi-channel device with the mask option on, the close request uses the string
        // built by getChannel for this one channel instead of the plain number. Audio below is
        // still closed with the plain number.
        if (entity.getChannelSize() > 1 && entity.isOpenMask()) {
            ArrayList<Integer> list = new ArrayList<Integer>(1);
            list.add(channel);
            strchannel = getChannel(list, entity.getChannelSize());
        }

        if (isSupportAudio) {
            isSupportAudio = false;
            changeAudioStatus(false);
            DevicesManage.getInstance().closeAudioStream(did, Integer.toString(channel));
        }

        DevicesManage.getInstance().closeVideoStream(did, strchannel);
        // Paints the shared 1x1 placeholder so the cell stops showing the last picture.
        monitorInfo.monitor.updateMoreVFrame(did, channel, initBitmap);

        if (playDevices.contains(monitorInfo)) {
            playDevices.remove(monitorInfo);
        }
        monitorView.setViewVisibility(15000, View.VISIBLE, monitorInfo.getPosition());
        monitorView.setViewVisibility(16000, View.GONE, monitorInfo.getPosition());
        monitorView.setViewVisibility(19000, View.GONE, monitorInfo.getPosition());
        monitorView.setTextTitle(monitorInfo.getPosition(), "");
        FList.getInstance().setChannelIsUsed(did, channel, false);

        // Cleared only after did, channel and position have been used above.
        monitorInfo.clear();
        // Falls back to an empty four-cell page only when no stream is left playing and flag is
        // false. Callers that close several cells in a row pass true to keep the current layout.
        if (playDevices.isEmpty() && devices.size() >= 4 && !flag) {
            this.channelCurSelected = 0;
            this.channelTotal = 4;
            devices.clear();
            monitorContent.removeAllViews();
            monitorView = new MonitorView(mActivity);
            for (int i = 0; i < this.channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
            List<Monitor> lists = monitorView.createFourMonitor(monitorContent,
                    devices, this.channelCurSelected, this.channelTotal);
            for (int i = 0; i < this.channelTotal; i++) {
                devices.get(i).monitor = lists.get(i);
            }
            this.touchOperateListener(lists);
            //重新设置页码
            indicatorsView.setPageInfo(this.channelCurSelected, this.channelTotal / 4);
            indicatorsViewLand.setPageInfo(this.channelCurSelected, this.channelTotal / 4);

            //全部关闭之后切换到4分屏模式
            if (channelType != ChannelType.FOUR) {
                this.channelType = ChannelType.FOUR;
                isInitMode = ChannelType.FOUR;
                this.modeChange(ChannelType.FOUR);
            }

            totalDevices.clear();
            selectedDevices.clear();
            if (null != mTimer) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mImgStopAll.isSelected()) {
                //重置播放全部按钮
                mImgStopAll.setSelected(false);
                mImgStopAllLand.setSelected(false);
            }
            if (isScreenLandscape()) {
                landscapeScreen();
            }
        }
    }

    private void singleRecording() {
        DeviceInfo entity = curSelectedMonitor.getDeviceInfo();
        if (entity == null) {
            return;
        }
        boolean isChannelUsed = entity.isChannelUsed(curSelectedMonitor.getChannel());
        // Recording needs a channel that is already open; otherwise only the loading hint is
        // shown.
        if (!isChannelUsed) {
            ToastUtil.showToast(mActivity, getString(R.string.loading));
            return;
        }

        if (isSupportZoom) {
            curSelectedMonitor.monitor.support_zoom = false;
            changeZoomStatus(false);
            isSupportZoom = false;
            //重置电子放大按钮
            mTitle.setText(R.string.real_preview);
        }

        if (this.controlBarView != 20) {
            this.controlBarView = 20;
            resetControlBarStatus();
        }
        if (isSupportPTZ) {
            curSelectedMonitor.monitor.isPTZCap = false;
            if (isScreenLandscape()) {
                closeOperateFocusLand();
            } else {
                closeOperateFocus();
            }
            isSupportPTZ = false;
        }

        // Toggles recording. Zoom, control bar and PTZ are reset first in either case.
        if (isRecording) {
            DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
            curSelectedMonitor.setRecording(false);
            changeRecordStatus(false);
            isRecording = false;
            monitorView.setViewVisibility(18000, View.GONE, curSelectedMonitor.getPosition());
        } else {
            changeRecordStatus(true);
            isRecording = true;
            monitorView.setViewVisibility(18000, View.VISIBLE, curSelectedMonitor.getPosition());

            curSelectedMonitor.setRecording(true);
            String savePath = MediaManager.recordPrepareProtocol(curSelectedMonitor.getDid(),
                    curSelectedMonitor.getChannel(), curSelectedMonitor.getNickName());
            DevicesManage.getInstance().startRecord(curSelectedMonitor.getDid(),
                    curSelectedMonitor.getChannel(),
                    savePath);

            //发起强制关键帧
            if (curSelectedMonitor.getDid().startsWith("p6s---")) {
                P2PNewDevProtocol.getInstance().remoteForceIFrame(curSelectedMonitor.getDid(),
                        curSelectedMonitor.getChannel());
            } else {
                String cmd = String.format("PUT /System/%d/RemoteForceIFrame",
                        curSelectedMonitor.getChannel() + 1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(),
                        cmd, "RemoteForceIFrame" + curSelectedMonitor.getChannel());
            }

            // The thumbnail takes the file name of the recording, e.g. "/a/b/c.mp4" gives "c.mp4".
            screenShotsByVideo(mActivity, curSelectedMonitor.getDid(),
                    channelCurSelected,
                    Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas,
                            curSelectedMonitor.monitor.m_width,
                            curSelectedMonitor.monitor.m_height),
                    savePath.substring(savePath.lastIndexOf("/") + 1));
        }
    }

    /**
     * Toggles zoom. Turning it on first switches to the single-cell view. Turning it off returns
     * to the grid given by isInitMode, but not while PTZ is active.
     */
    private void resetSupportZoom() {
        if (isSupportZoom) {
            curSelectedMonitor.monitor.setZoomOut();
            changeZoomStatus(false);
            isSupportZoom = false;
            if (!isSupportPTZ) {
                if (isInitMode == ChannelType.FOUR) {
                    viewFourChannel();
                } else if (isInitMode == ChannelType.NINE) {
                    viewNineChannel();
                } else if (isInitMode == ChannelType.HEX) {
                    viewHexChannel();
                }
            }

            //重置电子放大按钮
            mTitle.setText(R.string.real_preview);
        } else {
            if (isInitMode == ChannelType.FOUR) {
                viewOneChannel();
            } else {
                this.viewOneChannelbyInitMode();
            }

            curSelectedMonitor.monitor.support_zoom = true;
            changeZoomStatus(true);
            isSupportZoom = true;
            mTitle.setText(R.string.electronic_enlargement);
        }
    }

    /**
     * Saving needs mounted external storage. Either way the user gets a toast.
     */
    private static final void screenShots(Context context, String did, int channel, Bitmap bitmap, String nickName) {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(context, context.getText(R.string.tips_no_sdcard).toString());
            return;
        }
        boolean saveRet = false;
        saveRet = MediaManager.saveScreenShot(context, did, channel, bitmap, nickName);
        if (saveRet)
            ToastUtil.showToast(context,
                    context.getText(R.string.tips_snapshot_ok).toString());
        else
            ToastUtil.showToast(context,
                    context.getText(R.string.tips_snapshot_failed).toString());
    }

    /**
     * Lowers only the first playing stream found at quality 6 to 5; any later one keeps 6.
     */
    private void keepOnlyHigh() {
        for (MonitorInfo info : playDevices) {
            if (info.getQuality() == 6) {
                setImageQuality(info, 5);
                break;
            }
        }
    }

    private void setImageQuality(MonitorInfo entity, int code) {
        String strCode = Integer.toString(code);
        entity.setQuality(code);
        DevicesManage.getInstance().setDeviceImageQuality(entity.getDid(), entity.getChannel(),
                strCode);
    }

    private void setImageQuality(int code) {
        String strCode = Integer.toString(code);
        curSelectedMonitor.setQuality(code);
        monitorView.setViewVisibility(16000, View.VISIBLE, curSelectedMonitor.getPosition());
        DevicesManage.getInstance()
                .setDeviceImageQuality(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel(),
                        strCode);
    }

    /**
     * Only WDR varies. The other image fields are always sent with these fixed values together
     * with it.
     */
    private void setWDROption(String option) {
        monitorView.setViewVisibility(16000, View.VISIBLE, curSelectedMonitor.getPosition());
        IMAGE img = new IMAGE();
        img.Basic_WDR = option;

        img.Basic_powerLineFrequencyMode = "50HZ";
        img.Basic_BLC = "close";
        img.Basic_NoiseReduce = "close";
        img.Basic_FlipMode = "close";
        // A single-channel device is always addressed as image 1, a multi-channel one as channel +
        // 1. Both branches use the same reply tag.
        if (devices.get(channelCurSelected).getChannelSize() == 1) {
            String cmd = "PUT /Images/1/Basic\r\n\r\n" + PutXMLString.getWDR(img);
            DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "PUT /Images/1/Basic");
        } else {
            String cmd = "PUT /Images/" + (devices.get(channelCurSelected).getChannel() + 1) + "/Basic\r\n\r\n" + PutXMLString.getWDR(img);
            DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "PUT /Images/1/Basic");
        }
    }

    private void queryVideoQuality(MonitorInfo entity) {
        // Quality cannot be changed while recording.
        if (isRecording) {
            ToastUtil.showToast(mActivity, getString(R.string.record_ing));
            return;
        }

        if (this.controlBarView == 10) {
            this.controlBarView = 20;
        } else {
            this.controlBarView = 10;

            if (isSupportPTZ) {
                curSelectedMonitor.monitor.isPTZCap = false;
                isSupportPTZ = false;
                if (isScreenLandscape()) {
                    closeOperateFocusLand();
                } else {
                    closeOperateFocus();
                }
            }

            String did = entity.getDid();
            int channel = entity.getChannel();
            String strchannel = Integer.toString(channel);

            DevicesManage.getInstance().getDeviceImageQuality(did, strchannel);
        }
        resetControlBarStatus();
    }

    private void queryIrcut(MonitorInfo entity, DeviceInfo device) {
        // The IR-cut panel is also refused while recording.
        if (isRecording) {
            ToastUtil.showToast(mActivity, getString(R.string.record_ing));
            return;
        }
        if (this.controlBarView == 40) {
            this.controlBarView = 20;
        } else {
            this.controlBarView = 40;
            if (isSupportPTZ) {
                curSelectedMonitor.monitor.isPTZCap = false;
                isSupportPTZ = false;
                if (isScreenLandscape()) {
                    closeOperateFocusLand();
                } else {
                    closeOperateFocus();
                }
            }


            String cmd;
            handler.removeMessages(140);
            handler.sendEmptyMessage(130);
            // A single-channel device is asked for image 1's IR-cut state; a multi-channel one is
            // asked for the capabilities of channel + 1. The two replies use different tags.
            if (device.getChannelSize() == 1) {
                cmd = "GET /Images/1/IrCutFilter";
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, cmd + "LiveViewFragment");
            } else {
                cmd = "GET /System/DeviceCap/" + (entity.getChannel() + 1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "GET /System/DeviceCapLiveViewFragment");
            }
        }
        resetControlBarStatus();
    }

    private final void openVideoStream(final String did, final String channel, final int quility) {
        // Opening runs on the shared pool, so the calling thread does not wait on the network.
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                String q = Integer.toString(quility);
                DevicesManage.getInstance().openVideoStream(did, channel, q, null);
            }
        });
    }

    private void getVideoQuility(String did, String channel) {
        DevicesManage.getInstance().getDeviceImageQuality(did, channel);
        // A one-character string is read as the channel number and marked as used.
        if (channel.length() == 1) {
            FList.getInstance().setChannelIsUsed(did, Integer.valueOf(channel), true);
        } else {
            int len = channel.length();
            String temp;
            for (int i = 0; i < len; i++) {
                temp = channel.substring(i, i + 1);
                if ("1".equals(temp)) {
                    FList.getInstance().setChannelIsUsed(did, Integer.valueOf(temp), true);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: receiver, then recording, then each stream's listener before its stream,
        // then the timer. Handler messages are removed last so no queued message runs after the
        // lists are nulled.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        if (isRecording) {
            DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
        }
        if (playDevices != null && playDevices.size() > 0) {
            for (MonitorInfo monitorInfo : playDevices) {
                DevicesManage.getInstance().unregAVListener(monitorInfo.getDid(), monitorInfo.getChannel(), monitorInfo.monitor);
                DevicesManage.getInstance().closeVideoStream(monitorInfo.getDid(), Integer.toString(monitorInfo.getChannel()));
            }
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        devices = null;
        totalDevices = null;
        playDevices = null;
        nextDecices = null;
        openLists = null;
        closeLists = null;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * One 1x1 RGB_565 frame shared by all instances as the blank picture for closed cells.
     */
    private static final Bitmap initBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
    private ArrayList<MonitorInfo> totalDevices;
    private ArrayList<MonitorInfo> playDevices;
    private ArrayList<MonitorInfo> nextDecices;

    private Timer mTimer;

    private void startPlay(int position, String did, int channel, String name, String nickName, int channelSize) {
        // An empty DID leaves the cell untouched.
        if (TextUtils.isEmpty(did)) {
            return;
        }

        MonitorInfo entity = devices.get(position);
        entity.setName(name);
        entity.setPosition(position);
        entity.setDid(did);
        entity.setChannel(channel);
        entity.setNickName(nickName);
        entity.setChannelSize(channelSize);

        Monitor gcMonitor = entity.monitor;
        // Both lists are kept free of duplicates, so playing the same cell twice adds it once.
        if (!totalDevices.contains(entity)) {
            totalDevices.add(entity);
        }
        if (!playDevices.contains(entity)) {
            playDevices.add(entity);
        }
        // The stream opens only when the cell already has a view; otherwise the entry is filled in
        // but nothing plays.
        if (gcMonitor != null) {
            gcMonitor.setDID(did);
            gcMonitor.setMchannel(channel);
            monitorView.setViewVisibility(15000, View.GONE, position);
            monitorView.setViewVisibility(16000, View.VISIBLE, position);
            entity.setPlaying(true);

            DevicesManage.getInstance().regAVListener(did, channel, gcMonitor);
            openVideoStream(did, Integer.toString(channel), entity.getQuality());
        }

        if (!mImgStopAll.isSelected()) {
            //设置播放全部按钮
            mImgStopAll.setSelected(true);
            mImgStopAllLand.setSelected(true);
        }


        // One timer for all cells: first run after 1000 ms, then every 1500 ms. It is cancelled
        // when the last stream closes and in onDestroy.
        if (mTimer == null) {
            mTimer = new Timer();
            CodeRateTimerTask task = new CodeRateTimerTask();
            mTimer.schedule(task, 1000, 1500);
        }
    }

    private void initMonitorNine() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(mActivity);
        int size = selectedDevices.size();
        if (size == 0) {
            channelTotal = 9;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            // Rounds the cell count up to a whole number of nine-cell pages, e.g. 10 selected
            // streams give (1 + 1) * 9 = 18 cells and 9 give exactly 9. The loop below fills
            // indices size..channelTotal-1 with empty placeholders.
            channelTotal = (size / 9 + (size % 9 == 0 ? 0 : 1)) * 9;
            devices.addAll(selectedDevices);
            for (int i = 0; i < channelTotal; i++) {
                if (size <= i) {
                    devices.add(new MonitorInfo("", -1, "", i));
                }
            }
        }
        List<Monitor> lists = monitorView.createNineMonitor(monitorContent, devices, channelCurSelected, channelTotal);

        // Cells are attached only when the grid returned one view per entry. The i-th entry of
        // totalDevices gets the i-th cell, so totalDevices must be in the same order as the start
        // of the grid.
        if (lists.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = lists.get(i);
            }
            size = totalDevices.size();
            for (int i = 0; i < size; i++) {
                totalDevices.get(i).monitor = lists.get(i);
            }
        }

        this.touchOperateListener(lists);

        // isInitMode is set every time, but modeChange runs only when the layout actually changes.
        isInitMode = ChannelType.NINE;
        if (channelType != ChannelType.NINE) {
            this.channelType = ChannelType.NINE;
            this.modeChange(ChannelType.NINE);
        }
    }

    private void initMonitorHex() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(mActivity);

        int size = selectedDevices.size();
        if (size == 0) {
            channelTotal = 16;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            // Same rounding for sixteen-cell pages, e.g. 17 selected streams give (1 + 1) * 16 =
            // 32 cells and 16 give 16.
            channelTotal = (size / 16 + (size % 16 == 0 ? 0 : 1)) * 16;
            devices.addAll(selectedDevices);
            for (int i = 0; i < channelTotal; i++) {
                if (size <= i) {
                    devices.add(new MonitorInfo("", -1, "", i));
                }
            }
        }

        List<Monitor> lists = monitorView.createHexMonitor(monitorContent, devices, channelCurSelected, channelTotal);

        if (lists.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = lists.get(i);
            }
            size = totalDevices.size();
            for (int i = 0; i < size; i++) {
                totalDevices.get(i).monitor = lists.get(i);
            }
        }

        this.touchOperateListener(lists);

        // isInitMode is set every time, but modeChange runs only when the layout actually changes.
        isInitMode = ChannelType.HEX;
        if (channelType != ChannelType.HEX) {
            this.channelType = ChannelType.HEX;
            this.modeChange(ChannelType.HEX);
        }
    }
}
