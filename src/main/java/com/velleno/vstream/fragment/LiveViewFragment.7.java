package com.velleno.vstream.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.model.ChannelInfo;
import com.velleno.vstream.model.MonitorInfo;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.view.PageIndicatorsView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LiveViewFragment extends BaseFragment implements
        View.OnClickListener, IAVListener {

    /**
     * Grid layouts for the live view. NINE maps to 9 tiles and HEX to 16 when the slots are
     * rebuilt, and FOUR to the default of 4.
     */
    private enum ChannelType {
        ONE, FOUR, NINE, HEX
    }

    private ArrayList<MonitorInfo> devices = new ArrayList<>(16);
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<>(16);
    private ArrayList<MonitorInfo> totalDevices;
    private ArrayList<MonitorInfo> playDevices;

    private MonitorInfo curSelectedMonitor;
    private int channelCurSelected = 0;      //当前选择的通道号
    /**
     * -1 until audio decoding is first opened. After that it keeps the slot that was selected
     * then.
     */
    private int channelSupportAudio = -1;    //当前支持音频的通道号

    /**
     * Starts at 4 to match the default FOUR grid. It is only reset when the slot list is rebuilt.
     */
    private int channelTotal = 4;

    private boolean isSupportPTZ = false;
    private boolean isRecording = false;
    private boolean isSupportZoom = false;
    private boolean isSupportAudio = false;
    private boolean isAudioDecode = false;

    private boolean isCollectMode = false;
    private String curCollectName = "";

    private ChannelType channelType;
    /**
     * Grid layout to return to after leaving the single-channel PTZ view. It also picks which
     * close routine the multi-channel result uses.
     */
    private ChannelType isInitMode;
    private PageIndicatorsView indicatorsView;
    private PageIndicatorsView indicatorsViewLand;
    private MonitorView monitorView;
    private Timer mTimer;

    private LinearLayout monitorContent;


    /**
     * Selects which control bar resetControlBarStatus shows: 10 quality, 20 mode, 30 PTZ, 40
     * IR-cut, 50 WDR. The default 20 is the mode bar.
     */
    private int controlBarView = 20;

    private ImageView mImgOne, mImgFour, mImgNine, mImgHex, mImgStopAll;
    private ImageView mImgOneLand, mImgFourLand, mImgNineLand, mImgHexLand, mImgStopAllLand;
    private LinearLayout mLlSound, mLlSoundLand;
    private LinearLayout qualityLLayout, modeLLayout, ircutlayout, wdrLayout, ptzLLayout;
    private LinearLayout qualityLLayoutLand, modeLLayoutLand, ircutLayoutLand, wdrLayoutLand, ptzLLayoutLand;
    private TextView lowQuality, midQuality, highQuality;
    private TextView lowQualityLand, midQualityLand, highQualityLand;


    private TextView mTitle;

    /**
     * One shared 1x1 frame pushed to every monitor whose stream is closed, so the tile stops
     * showing the last live image. It is static, so all instances share it.
     */
    private static final Bitmap initBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);

    /**
     * Highlights one quality label in the primary colour. Unselected labels are black in portrait
     * and white in landscape. Levels 1-3 mark "mid", 0, 4 and 5 mark "low", and 6 marks "high".
     * Any other level leaves the colours as they were.
     */
    private void resetImageQuality(int imageLevel) {
        int color = ContextCompat.getColor(getActivity(), com.hh.timeselector.R.color.colorPrimary);
        switch (imageLevel) {
            case 1:
            case 2:
            case 3:
                lowQuality.setTextColor(Color.BLACK);
                midQuality.setTextColor(color);
                highQuality.setTextColor(Color.BLACK);
                lowQualityLand.setTextColor(Color.WHITE);
                midQualityLand.setTextColor(color);
                highQualityLand.setTextColor(Color.WHITE);
                break;
            case 5:
            case 4:
            case 0:
                lowQuality.setTextColor(color);
                midQuality.setTextColor(Color.BLACK);
                highQuality.setTextColor(Color.BLACK);
                lowQualityLand.setTextColor(color);
                midQualityLand.setTextColor(Color.WHITE);
                highQualityLand.setTextColor(Color.WHITE);
                break;
            case 6:
                lowQuality.setTextColor(Color.BLACK);
                midQuality.setTextColor(Color.BLACK);
                highQuality.setTextColor(color);
                lowQualityLand.setTextColor(Color.WHITE);
                midQualityLand.setTextColor(Color.WHITE);
                highQualityLand.setTextColor(color);
                break;
        }
    }

    /**
     * Shows exactly one control bar in both the portrait and landscape layouts and syncs the
     * matching button states. A value outside 10-50 changes nothing.
     */
    private void resetControlBarStatus() {
        switch (controlBarView){
            case 10:
                qualityLLayout.setVisibility(View.VISIBLE);
                modeLLayout.setVisibility(View.GONE);
                ptzLLayout.setVisibility(View.GONE);
                ircutlayout.setVisibility(View.GONE);
                wdrLayout.setVisibility(View.GONE);
                qualityLLayoutLand.setVisibility(View.VISIBLE);
                modeLLayoutLand.setVisibility(View.GONE);
                ptzLLayoutLand.setVisibility(View.GONE);
                ircutLayoutLand.setVisibility(View.GONE);
                wdrLayoutLand.setVisibility(View.GONE);
                changePtzStatus(false);
                changeQualityStatus(true);
                changeIrcutStatus(false);
                changeWDRStatus(false);
                break;
            case 20:
                qualityLLayout.setVisibility(View.GONE);
                modeLLayout.setVisibility(View.VISIBLE);
                ptzLLayout.setVisibility(View.GONE);
                ircutlayout.setVisibility(View.GONE);
                wdrLayout.setVisibility(View.GONE);
                qualityLLayoutLand.setVisibility(View.GONE);
                modeLLayoutLand.setVisibility(View.VISIBLE);
                ptzLLayoutLand.setVisibility(View.GONE);
                ircutLayoutLand.setVisibility(View.GONE);
                wdrLayoutLand.setVisibility(View.GONE);
                changePtzStatus(false);
                changeQualityStatus(false);
                changeIrcutStatus(false);
                changeWDRStatus(false);
                break;
            case 30:
                qualityLLayout.setVisibility(View.GONE);
                modeLLayout.setVisibility(View.GONE);
                ptzLLayout.setVisibility(View.VISIBLE);
                ircutlayout.setVisibility(View.GONE);
                wdrLayout.setVisibility(View.GONE);
                qualityLLayoutLand.setVisibility(View.GONE);
                modeLLayoutLand.setVisibility(View.GONE);
                ptzLLayoutLand.setVisibility(View.VISIBLE);
                ircutLayoutLand.setVisibility(View.GONE);
                wdrLayoutLand.setVisibility(View.GONE);
                changePtzStatus(true);
                changeQualityStatus(false);
                changeIrcutStatus(false);
                changeWDRStatus(false);
                break;
            case 40:
                qualityLLayout.setVisibility(View.GONE);
                modeLLayout.setVisibility(View.GONE);
                ptzLLayout.setVisibility(View.GONE);
                ircutlayout.setVisibility(View.VISIBLE);
                wdrLayout.setVisibility(View.GONE);
                qualityLLayoutLand.setVisibility(View.GONE);
                modeLLayoutLand.setVisibility(View.GONE);
                ptzLLayoutLand.setVisibility(View.GONE);
                ircutLayoutLand.setVisibility(View.VISIBLE);
                wdrLayoutLand.setVisibility(View.GONE);
                changePtzStatus(false);
                changeQualityStatus(false);
                changeIrcutStatus(true);
                changeWDRStatus(false);
                break;
            case 50:
                qualityLLayout.setVisibility(View.GONE);
                modeLLayout.setVisibility(View.GONE);
                ptzLLayout.setVisibility(View.GONE);
                ircutlayout.setVisibility(View.GONE);
                wdrLayout.setVisibility(View.VISIBLE);
                qualityLLayoutLand.setVisibility(View.GONE);
                modeLLayoutLand.setVisibility(View.GONE);
                ptzLLayoutLand.setVisibility(View.GONE);
                ircutLayoutLand.setVisibility(View.GONE);
                wdrLayoutLand.setVisibility(View.VISIBLE);
                changePtzStatus(false);
                changeQualityStatus(false);
                changeIrcutStatus(false);
                changeWDRStatus(true);
                break;
            default:
                break;
        }
    }

    /**
     * Only mLlSound is null-checked. The landscape button is assumed to exist whenever the
     * portrait one does.
     */
    private void changeAudioStatus(boolean status) {
        if (mLlSound != null) {
            mLlSound.setSelected(status);
            mLlSoundLand.setSelected(status);
        }
    }


    private void changeRecordStatus(boolean isOpen) {
        if (isOpen) {
            startVideoImage();
        } else {
            stopVideoImage();
        }
    }

    /**
     * 切换画面分割模式按钮的选中状态
     */
    public void modeChange(ChannelType type) {
        if (type == ChannelType.ONE) {
            mImgOne.setSelected(true);
            mImgFour.setSelected(false);
            mImgNine.setSelected(false);
            mImgHex.setSelected(false);
            mImgOneLand.setSelected(true);
            mImgFourLand.setSelected(false);
            mImgNineLand.setSelected(false);
            mImgHexLand.setSelected(false);
        } else if (type == ChannelType.FOUR) {
            mImgOne.setSelected(false);
            mImgFour.setSelected(true);
            mImgNine.setSelected(false);
            mImgHex.setSelected(false);
            mImgOneLand.setSelected(false);
            mImgFourLand.setSelected(true);
            mImgNineLand.setSelected(false);
            mImgHexLand.setSelected(false);
        } else if (type == ChannelType.NINE) {
            mImgOne.setSelected(false);
            mImgFour.setSelected(false);
            mImgNine.setSelected(true);
            mImgHex.setSelected(false);
            mImgOneLand.setSelected(false);
            mImgFourLand.setSelected(false);
            mImgNineLand.setSelected(true);
            mImgHexLand.setSelected(false);
        } else if (type == ChannelType.HEX) {
            mImgOne.setSelected(false);
            mImgFour.setSelected(false);
            mImgNine.setSelected(false);
            mImgHex.setSelected(true);
            mImgOneLand.setSelected(false);
            mImgFourLand.setSelected(false);
            mImgNineLand.setSelected(false);
            mImgHexLand.setSelected(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns no data, so the current playback is left untouched.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 12000: //返回多个通道
                // Everything playing is closed before the new set starts. Under a FOUR init mode,
                // closeAllVideo also forces the grid back to FOUR.
                if (!playDevices.isEmpty()) {
                    if (isInitMode == ChannelType.FOUR) {
                        closeAllVideo(false, false);
                    } else {
                        closeAllVideoByInitMode(false, isInitMode, false);
                    }
                }
                List<ChannelInfo> channels = (List<ChannelInfo>) data.getSerializableExtra("channelInfos");
                // The first channel's favoName decides collect mode, and it must not be null. An
                // empty list leaves collect mode unchanged but is still passed to startAutoPlay.
                if (channels.size() > 0) {
                    String favoName = channels.get(0).favoName;
                    if (favoName.length() > 0) {
                        curCollectName = favoName;
                        resetCollectMode(true);
                    } else {
                        resetCollectMode(false);
                    }
                }
                startAutoPlay(channels);
                break;
            case 11000:      //增加一个单通道
                Bundle bundle = data.getExtras();
                ChannelInfo singleInfo = (ChannelInfo) bundle.get("singleInfo");
                String did = singleInfo.getDid();
                int videoChannel = singleInfo.getChannel();
                // If the chosen device and channel already play in some slot, that slot is closed
                // and cleared first. This keeps the same stream from being open twice.
                if (devices.size() > 0) {
                    int deviceSize = devices.size();
                    for (int i = 0; i < deviceSize; i++) {
                        MonitorInfo monitorInfo = devices.get(i);
                        String deviceDid =  monitorInfo.getDid();
                        int deviceChannel = monitorInfo.getChannel();
                        if (deviceDid != null && deviceDid.equals(did)
                                && deviceChannel == videoChannel) {
                            closeSingleVideo(monitorInfo, true);
                            monitorInfo.clear();
                            devices.set(i, monitorInfo);
                            break;
                        }
                    }
                }
                // Adding a single channel by hand leaves collect mode.
                if (did != null && did.length() > 0) {
                    if (isCollectMode) {
                        resetCollectMode(false);
                    }
                }
                // The new channel always plays in the currently selected slot.
                startPlay(channelCurSelected, did, videoChannel, singleInfo.getName(),
                        singleInfo.getNickName(), singleInfo.getChannelSize());
                break;
            default:
                break;
        }
    }

    /**
     * 设置监控音频
     */
    private void resetSupportAudio() {
        // Toggles audio decoding for the selected device. channelSupportAudio is updated only when
        // decoding is opened.
        if (isAudioDecode) {
            isAudioDecode = false;
            DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
            changeAudioStatus(false);
        } else {
            isAudioDecode = true;
            DevicesManage.getInstance().openAudioDecode(curSelectedMonitor.getDid());
            channelSupportAudio = channelCurSelected;
            changeAudioStatus(true);
        }
    }

    /**
     * 打开或关闭云台控制
     */
    private void resetPTZControl() {
        // PTZ cannot be toggled while recording.
        if (isRecording) {
            ToastUtil.showToast(mActivity, getString(R.string.record_ing));
            return;
        }
        // Zoom is switched off before PTZ is entered or left, so the two are never active
        // together.
        if (isSupportZoom) {
            curSelectedMonitor.monitor.support_zoom = false;
            changeZoomStatus(false);
            isSupportZoom = false;
            mTitle.setText(R.string.real_preview);
        }
        // Entering PTZ collapses the view to the selected channel alone. Leaving it restores the
        // grid given by isInitMode. ONE has no branch there, so that layout stays as it is.
        if (controlBarView != 30) {
            controlBarView = 30;
            if (channelType==ChannelType.FOUR) {
                viewOneChannel();
            } else { //其他初始化模式
                viewOneChannelbyInitMode();
            }

            curSelectedMonitor.monitor.isPTZCap = true;
            isSupportPTZ=true;

            ptzControl(4);

        } else {
            closeOperateFocus();
            isSupportPTZ= false;
            controlBarView = 20;

            curSelectedMonitor.monitor.isPTZCap = false;
            if (isInitMode == ChannelType.FOUR) {
                viewFourChannel();
            } else if (isInitMode == ChannelType.NINE) {
                viewNineChannel();
            } else if (isInitMode == ChannelType.HEX) {
                viewHexChannel();
            }

        }
        // Runs last so the visible bar matches the controlBarView just set.
        resetControlBarStatus();
    }


    /**
     * Landscape counterpart of resetPTZControl. It uses the landscape PTZ controls.
     */
    private void resetPTZControlLand() {
        if (isRecording) {
            ToastUtil.showToast(mActivity, getString(R.string.record_ing));
            return;
        }
        if (isSupportZoom) {
            curSelectedMonitor.monitor.support_zoom = false;
            changeZoomStatus(false);
            isSupportZoom = false;
            mTitle.setText(R.string.real_preview);
        }
        if (controlBarView != 30) {
            controlBarView = 30;
            if(channelType==ChannelType.FOUR) {
                viewOneChannel();
            } else if(channelType==ChannelType.NINE) {
                viewOneChannelbyInitMode();
            }

            curSelectedMonitor.monitor.isPTZCap = true;
            isSupportPTZ = true;
            ptzControlLand(4);

        } else {
            controlBarView = 20;
            closeOperateFocusLand();

            isSupportPTZ = false;
            curSelectedMonitor.monitor.isPTZCap = false;

            if (isInitMode == ChannelType.FOUR) {
                viewFourChannel();
            } else if (isInitMode == ChannelType.NINE) {
                viewNineChannel();
            } else if (isInitMode == ChannelType.HEX) {
                viewHexChannel();
            }

        }
        resetControlBarStatus();
    }

    /**
     * 关闭所有视频，同时关闭音频
     */
    private void closeAllVideo(boolean isInitDevices, boolean isCanAdd) {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mImgStopAll.isSelected()) {
            mImgStopAll.setSelected(false);
            mImgStopAllLand.setSelected(false);
        }

        // This path always returns the grid to FOUR, whatever mode was active.
        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }

        if (isRecording) {
            if (curSelectedMonitor.isRecording()) {
                DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
            }
            curSelectedMonitor.setRecording(false);
            changeRecordStatus(false);
            isRecording = false;
            monitorView.setViewVisibility(18000, View.GONE, curSelectedMonitor.getPosition());
        }
        if (isSupportZoom) {
            curSelectedMonitor.monitor.support_zoom = false;
            changeZoomStatus(false);
            isSupportZoom = false;
            mTitle.setText(R.string.real_preview);
        }
        if (controlBarView != 20){
            controlBarView = 20;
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
        if (isSupportAudio) {
            isSupportAudio = false;
            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(),
                    Integer.toString(curSelectedMonitor.getChannel()));
            changeAudioStatus(false);
            DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
            isAudioDecode = false;
        }
        // The last frame of the selected channel is saved as a snapshot before its stream is
        // closed.
        if (checkCurrentItemStatus(channelCurSelected)) {
            if (curSelectedMonitor.monitor.m_yuvDatas != null) {

                Bitmap bitmap = Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas,
                        curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height);
                screenShotsByDevice(getActivity(),
                        curSelectedMonitor.getDid(),
                        channelCurSelected, bitmap,
                        curSelectedMonitor.getNickName());
            }
        }

        // For each stream, the listener is unregistered before closing so no frame arrives for a
        // cleared slot. The tile is then blanked and the channel is marked unused in FList so it
        // can be picked again.
        for (MonitorInfo info : playDevices) {
            String did = info.getDid();
            int channel = info.getChannel();
            DevicesManage.getInstance().unregAVListener(did, channel, info.monitor);
            DevicesManage.getInstance().closeVideoStream(did, Integer.toString(channel));
            info.monitor.updateMoreVFrame(did, channel, initBitmap);
            FList.getInstance().setChannelIsUsed(did, channel, false);
            info.clear();
        }
        if (isScreenLandscape()) {
            landscapeScreen();
        }

        // Rebuilds 4 empty slots, each with an empty did and channel -1, inside a fresh
        // MonitorView. Monitors are only attached when isCanAdd is true. Example: channelTotal/4 =
        // 4/4 = 1 indicator page, with page 0 selected.
        if (isInitDevices) {
            channelCurSelected = 0;
            channelTotal = 4;
            devices.clear();
            monitorContent.removeAllViews();
            monitorView = new MonitorView(mActivity);
            for (int i = 0; i < channelTotal; i++) {
                MonitorInfo info = new MonitorInfo("", -1, "", i);
                devices.add(info);
            }
            if (isCanAdd) {
                openNoDataPlay();
            }
            curSelectedMonitor = devices.get(channelCurSelected);
            indicatorsView.setPageInfo(channelCurSelected, channelTotal/4);
            indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal/4);
        }

        // The lists are cleared after the loop. Removing items inside the for-each would throw
        // ConcurrentModificationException.
        playDevices.clear();
        totalDevices.clear();
        selectedDevices.clear();

    }

    /**
     * Creates monitors only once, while slot 0 has none. createFourMonitor must return at least
     * channelTotal monitors.
     */
    private void openNoDataPlay() {
        if (!devices.isEmpty()) {
            if (devices.get(0).monitor == null) {
                List<Monitor> monitors = monitorView.createFourMonitor(
                        monitorContent, devices, channelCurSelected, channelTotal);
                for (int i = 0; i < channelTotal; i++) {
                    devices.get(i).monitor = monitors.get(i);
                }
                touchOperateListener(monitors);
            }
        }
    }

    /**
     * Same teardown as closeAllVideo, but the grid is restored to initMode instead of FOUR.
     */
    private void closeAllVideoByInitMode(boolean isInitDevices, ChannelType initMode, boolean isCanAdd) {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mImgStopAll.isSelected()) {
            mImgStopAll.setSelected(false);
            mImgStopAllLand.setSelected(false);
        }

        // A mode change here also updates isInitMode, so later PTZ exits return to this layout.
        if (channelType != initMode) {
            modeChange(initMode);

            channelType = initMode;
            isInitMode = initMode;
        }

        if (isRecording) {
            if (curSelectedMonitor.isRecording()) {
                DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
            }
            curSelectedMonitor.setRecording(false);
            changeRecordStatus(false);
            isRecording = false;
            monitorView.setViewVisibility(18000, View.GONE, curSelectedMonitor.getPosition());
        }
        if (isSupportZoom) {
            curSelectedMonitor.monitor.support_zoom = false;
            changeZoomStatus(false);
            isSupportZoom = false;
            mTitle.setText(R.string.real_preview);
        }

        if (controlBarView != 20){
            controlBarView = 20;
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
        if (isSupportAudio) {
            isSupportAudio = false;
            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(),
                    Integer.toString(curSelectedMonitor.getChannel()));
            changeAudioStatus(false);
            DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
            isAudioDecode = false;
        }

        if (checkCurrentItemStatus(channelCurSelected)) { //当前视频有数据，才生成截图
            if (curSelectedMonitor.monitor.m_yuvDatas != null) {
                Bitmap bitmap = Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas,
                        curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height);
                screenShotsByDevice(getActivity(),
                        curSelectedMonitor.getDid(),
                        channelCurSelected, bitmap,
                        curSelectedMonitor.getNickName());
            }
        }

        for (MonitorInfo info : playDevices) {
            String did = info.getDid();
            int channel = info.getChannel();
            DevicesManage.getInstance().unregAVListener(did, channel, info.monitor);
            DevicesManage.getInstance().closeVideoStream(did, Integer.toString(channel));
            info.monitor.updateMoreVFrame(did, channel, initBitmap);
            FList.getInstance().setChannelIsUsed(did, channel, false);
            info.clear();
        }

        if (isInitDevices) {
            channelCurSelected = 0;
            // Only NINE and HEX set the total. Any other mode keeps the previous channelTotal.
            if (initMode == ChannelType.NINE) {
                channelTotal = 9;
            } else if (initMode == ChannelType.HEX) {
                channelTotal = 16;
            }
            devices.clear();
            monitorContent.removeAllViews();
            monitorView = new MonitorView(mActivity);
            for (int i = 0; i < channelTotal; i++) {
                MonitorInfo info = new MonitorInfo("", -1, "", i);
                devices.add(info);
            }
            if (isCanAdd) {
                openNoDataPlayByInitMode(initMode);
            }
            curSelectedMonitor = devices.get(channelCurSelected);
            // Always page 0 of a single page. Example with NINE: 0/9 = 0 and 9/9 = 1.
            indicatorsView.setPageInfo(channelCurSelected / channelTotal, channelTotal / channelTotal);
            indicatorsViewLand.setPageInfo(channelCurSelected / channelTotal, channelTotal / channelTotal);
        }

        playDevices.clear();
        totalDevices.clear();
        selectedDevices.clear();
    }
}
