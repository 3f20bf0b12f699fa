package com.velleno.vstream.fragment;

import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.welteren.gcd10000.widget.MonitorView;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.model.MonitorInfo;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.view.PageIndicatorsView;
import java.util.ArrayList;
import java.util.List;

/**
 * Live view fragment.
 */
public class LiveViewFragment extends BaseFragment implements
        View.OnClickListener, IAVListener {

    /**
     * display type
     */
    private enum ChannelType {
        ONE, FOUR,
        NINE, HEX
    }


    private int[] location = new int[2];
    private TextView ircutNormal, ircutColor, ircutIntelli;
    PTZListener ptzListener;
    private CheckBox ptz_auto, ptz_focus, ptz_zoom;
    private CheckBox land_ptz_auto, land_ptz_focal_length, land_ptz_focus;
    private TextView wdrOff, wdrLight, wdrNormal, wdrIntense;
    private TextView lowQuality, midQuality, highQuality;
    ImageView mReduce, mPlus, mPlus_foucs, mReduce_focus;
    private ImageView land_iv_plus, land_iv_plus_foucus, land_iv_reduce, land_iv_reduce_focus;
    private RelativeLayout curPressView;
    private int deleteHeight = 0;
    private int startX;
    private int startY;
    private LinearLayout.LayoutParams m_LinearParams;
    private LinearLayout.LayoutParams params;
    private GestureDetector gestureDetector;
    private MonitorView monitorView;

    private ImageView mImgOne, mImgFour, mImgNine, mImgHex, mImgRecord;
    private LinearLayout mLlCapture, mLlRecord, mLlQuality,
            mLlSound, mLlZoomOut, mLlSpeak, mLlDeleteCamera,
            mLlPlaback, mLlCollect, mLlPtz, mLlIrcut, mLlWdr;
    private LinearLayout mLlCaptureLand, mLlRecordLand, mLlQualityLand,
            mLlSoundLand, mLlZoomOutLand, mLlSpeakLand,
            mLlPlabackLand, mLlCollectLand, mLlPtzLand, mLlIrcutLand, mLlWdrLand;
    private LinearLayout monitorContent;
    private ImageView mImgRecordLand;
    private TextView ircutNormalLand, ircutColorLand,
            ircutIntelliLand, landWdrOff, landWdrLight, landWdrNormal, landWdrIntense;

    private int channelOldSelected = 0;
    private boolean isChannelChange = false;
    /**
     * -1 until a channel's audio has been switched by cutMonitor.
     */
    private int channelSupportAudio = -1;
    private boolean isLongPress = false;
    private boolean isTouchDelete = false;
    /**
     * Set back to 20 whenever the control bar is reset.
     */
    private int controlBarView = 20;
    private AnimationDrawable animation;
    private boolean isRecording = false;
    private boolean isSupportZoom = false;
    private boolean isSupportAudio = false;
    private TextView lowQualityLand, midQualityLand, highQualityLand;

    /**
     * Always a multiple of four after initMonitor.
     */
    private int channelTotal = 4;

    private ArrayList<MonitorInfo> totalDevices;
    /**
     * Holds the selected devices followed by placeholder entries, one per channel.
     */
    private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>(16);
    private ArrayList<MonitorInfo> selectedDevices = new ArrayList<MonitorInfo>(16);
    private int channelCurSelected = 0;
    private ChannelType channelType;
    private ChannelType isInitMode;

    private ImageView mRightBtn, mLeftBtn;

    private MonitorInfo curSelectedMonitor;

    private ImageView mImgStopAll, mImgStopAllLand, mImgDeleteCamera;
    private ImageView mImgOneLand, mImgFourLand, mImgNineLand, mImgHexLand;

    private PageIndicatorsView indicatorsView, indicatorsViewLand;

    private void setViewClickListener() {
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        lowQuality.setOnClickListener(this);
        midQuality.setOnClickListener(this);
        highQuality.setOnClickListener(this);

        wdrOff.setOnClickListener(this);
        wdrLight.setOnClickListener(this);
        wdrNormal.setOnClickListener(this);
        wdrIntense.setOnClickListener(this);
        landWdrOff.setOnClickListener(this);
        landWdrLight.setOnClickListener(this);
        landWdrNormal.setOnClickListener(this);
        landWdrIntense.setOnClickListener(this);

        ircutNormal.setOnClickListener(this);
        ircutColor.setOnClickListener(this);
        ircutIntelli.setOnClickListener(this);
        ircutNormalLand.setOnClickListener(this);
        ircutColorLand.setOnClickListener(this);
        ircutIntelliLand.setOnClickListener(this);

        mImgStopAll.setOnClickListener(this);
        mImgStopAllLand.setOnClickListener(this);

        mImgOne.setOnClickListener(this);
        mImgFour.setOnClickListener(this);
        mImgOneLand.setOnClickListener(this);
        mImgFourLand.setOnClickListener(this);
        lowQualityLand.setOnClickListener(this);
        midQualityLand.setOnClickListener(this);
        highQualityLand.setOnClickListener(this);

        ptz_auto.setOnClickListener(this);
        ptz_zoom.setOnClickListener(this);
        ptz_focus.setOnClickListener(this);

        land_ptz_auto.setOnClickListener(this);
        land_ptz_focal_length.setOnClickListener(this);
        land_ptz_focus.setOnClickListener(this);

        mImgNine.setOnClickListener(this);
        mImgHex.setOnClickListener(this);
        mImgNineLand.setOnClickListener(this);
        mImgHexLand.setOnClickListener(this);

        ptzListener = new PTZListener();

        // The PTZ plus and minus buttons take touch events rather than clicks, so PTZListener gets
        // each MotionEvent of a press.
        mPlus.setOnTouchListener(ptzListener);
        mReduce.setOnTouchListener(ptzListener);
        mPlus_foucs.setOnTouchListener(ptzListener);
        mReduce_focus.setOnTouchListener(ptzListener);

        land_iv_plus.setOnTouchListener(ptzListener);
        land_iv_reduce.setOnTouchListener(ptzListener);
        land_iv_plus_foucus.setOnTouchListener(ptzListener);
        land_iv_reduce_focus.setOnTouchListener(ptzListener);

        SpeakListener speakListener = new SpeakListener();

        mLlCapture.setOnClickListener(this);
        mLlRecord.setOnClickListener(this);
        mLlPtz.setOnClickListener(this);
        mLlQuality.setOnClickListener(this);
        mLlSound.setOnClickListener(this);
        // The speak buttons share one SpeakListener for both click and touch.
        mLlSpeak.setOnClickListener(speakListener);
        mLlSpeak.setOnTouchListener(speakListener);
        mLlZoomOut.setOnClickListener(this);

        mLlCollect.setOnClickListener(this);
        mLlIrcut.setOnClickListener(this);
        mLlPlaback.setOnClickListener(this);
        mLlWdr.setOnClickListener(this);

        mLlCaptureLand.setOnClickListener(this);
        mLlRecordLand.setOnClickListener(this);
        mLlPtzLand.setOnClickListener(this);
        mLlWdrLand.setOnClickListener(this);
        mLlQualityLand.setOnClickListener(this);
        mLlSoundLand.setOnClickListener(this);
        mLlSpeakLand.setOnClickListener(speakListener);
        mLlSpeakLand.setOnTouchListener(speakListener);
        mLlZoomOutLand.setOnClickListener(this);
        mLlCollectLand.setOnClickListener(this);
        mLlIrcutLand.setOnClickListener(this);
        mLlPlabackLand.setOnClickListener(this);
    }

    /**
     * 注册广播
     */
    private void regFilter() {
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("com.welteren.gcd10000.RET_AUTH");

        //打开视频流
        filter2.addAction("com.welteren.gcd10000.RET_OPENSTREAM");
        //图像质量
        filter2.addAction("com.welteren.gcd10000.RET_GET_DEVICEQUALITY");
        filter2.addAction("com.welteren.gcd10000.RET_SET_DEVICEQUALITY");
        filter2.addAction("MonitorView_RECORD_DEVICE_SUCCESS");
        filter2.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter2.addAction("com.welteren.gcd10000.GET_DEVICES_STATE");
        filter2.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");

        mActivity.registerReceiver(receiver, filter2);
    }

    /**
     * 开始录像
     */
    public void startVideoImage() {
        mImgRecord.setImageResource(R.drawable.fg_video_recode);
        animation = (AnimationDrawable) mImgRecord.getDrawable();
        animation.start();

        mImgRecordLand.setImageResource(R.drawable.fg_video_recode_land);
        AnimationDrawable animation = (AnimationDrawable) mImgRecordLand.getDrawable();
        animation.start();
        //toast提示
        String msg = getString(R.string.record_ing);
        ToastUtil.showToast(mActivity, msg);
        mLlRecord.setSelected(true);
        mLlRecordLand.setSelected(true);
    }

    /**
     * 取消录像
     */
    public void stopVideoImage() {
        // Checked because the stop can be reached without a running recording animation.
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }

        mImgRecord.setImageResource(R.drawable.liveview_recording);
        mImgRecordLand.setImageResource(R.drawable.fullscreen_recording);

        //toast提示
        String msg = getString(R.string.record_cancel);
        ToastUtil.showToast(mActivity, msg);
        mLlRecord.setSelected(false);
        mLlRecordLand.setSelected(false);

    }



    /**
     * initialization the camera monitor data.
     */
    private void initMonitor() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(mActivity);
        int size = selectedDevices.size();
        if (size == 0) {
            // With nothing selected, one page of four placeholder cells is still built.
            channelTotal = 4;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            // Rounds the selection up to whole pages of four. For example, 5 devices give (1 + 1)
            // * 4 = 8 channels and 8 devices give 8, so every four-cell page is full.
            channelTotal = (size / 4 + (size % 4 == 0 ? 0 : 1)) * 4;
            devices.addAll(selectedDevices);
            // Pads with placeholder entries after the selected devices so that devices.size()
            // equals channelTotal.
            for (; size < channelTotal; size++) {
                devices.add(new MonitorInfo("", -1, "", size));
            }
        }

        List<Monitor> views = monitorView.createFourMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        // Monitors are bound only when one view came back per entry. totalDevices shares the first
        // views, up to its own size.
        if (views.size() == devices.size()) {
            int total = totalDevices.size();
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = views.get(i);
                if (i < total) {
                    totalDevices.get(i).monitor = views.get(i);
                }
            }
        }
        touchOperateListener(views);
        // Records four-up as the starting layout. The fling handler uses it to pick doSingleResult
        // over doSingleResultByInitMode.
        isInitMode = ChannelType.FOUR;
        if (channelType != ChannelType.FOUR) {
            this.channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }
    }

    /**
     * images view touch event listener
     *
     * @param views view
     */
    private void touchOperateListener(List<Monitor> views) {
        for (Monitor monitor : views) {
            // Every monitor starts with zoom support off.
            monitor.support_zoom = false;
            monitor.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While recording, every touch on a cell is consumed, so the selected channel
                    // cannot change until recording stops.
                    if (isRecording) {
                        String msg = getText(R.string.record_ing).toString();
                        ToastUtil.showToast(mActivity, msg);
                        return true;
                    }
                    channelOldSelected = channelCurSelected;

                    // monitor view ids start at 14000
                    channelCurSelected = v.getId() - 14000;
                    if (channelOldSelected != channelCurSelected)
                        isChannelChange = true;
                    // The id offset must give an index inside devices. For example, id 14002
                    // selects devices.get(2).
                    curSelectedMonitor = devices.get(channelCurSelected);
                    if (isLongPress) {
                        // A long press with no captured view still goes to the gesture detector.
                        if (curPressView == null) {
                            isLongPress = true;
                            return gestureDetector.onTouchEvent(event);
                        } else {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_MOVE:
                                    int x = (int) event.getRawX() - startX;
                                    int y = (int) event.getRawY() - startY;
                                    // Left and right margins shift in opposite directions, and so
                                    // do top and bottom. The dragged view keeps its size. For
                                    // example, x = 30 moves left by +30 and right by -30.
                                    m_LinearParams.leftMargin = params.leftMargin + x;
                                    m_LinearParams.rightMargin = params.rightMargin
                                            - x;
                                    m_LinearParams.topMargin = params.topMargin + y;
                                    m_LinearParams.bottomMargin = params.bottomMargin
                                            - y;
                                    curPressView.setLayoutParams(m_LinearParams);
                                    curPressView.getLocationOnScreen(location);
                                    if (checkCurrentItemStatusByCloseSingVideo(channelCurSelected)) {
                                        // The delete zone counts as entered when the view's top
                                        // edge on screen is above deleteHeight. The colours change
                                        // only when the zone is entered or left, not on every
                                        // move.
                                        if (location[1] < deleteHeight) {
                                            if (!isTouchDelete) {
                                                mLlDeleteCamera.setBackgroundColor(0xFFFF0000);
                                                mImgDeleteCamera.setImageResource(R.drawable.delete_camera_2);
                                                isTouchDelete = true;
                                            }

                                        } else {
                                            if (isTouchDelete) {
                                                mLlDeleteCamera.setBackgroundResource(R.color.colorPrimaryNormal);
                                                mImgDeleteCamera.setImageResource(R.drawable.delete_camera_1);
                                                isTouchDelete = false;
                                            }
                                        }
                                    }
                                    break;
                                case MotionEvent.ACTION_UP:
                                    // The saved layout params must be put back before params is
                                    // cleared, or the view would stay where it was dropped.
                                    curPressView.setLayoutParams(params);
                                    isLongPress = false;
                                    curPressView = null;
                                    params = null;

                                    mLlDeleteCamera.setVisibility(View.GONE);
                                    mLlDeleteCamera.setBackgroundResource(R.color.colorPrimaryNormal);
                                    mImgDeleteCamera.setImageResource(R.drawable.delete_camera_1);

                                    // Deletes only if the drop ended over the zone and the channel
                                    // still passes the check at release.
                                    if (isTouchDelete) {
                                        if (checkCurrentItemStatusByCloseSingVideo(channelCurSelected)) {
                                            resetCollectMode(false);
                                            closeSingleVideo(curSelectedMonitor, true);
                                        }
                                    }
                                    // Cleared on every release so the next drag starts outside the
                                    // delete zone.
                                    isTouchDelete = false;
                                    break;
                                default:
                                    break;
                            }
                        }
                        return true;
                    }

                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
    }



    /**
     * Handles a fling: moves the PTZ camera or switches the channel/page.
     */
    private boolean handlerFlingByNetConn(MotionEvent e1, MotionEvent e2) {

        final float xDistance = e2.getX() - e1.getX();

        // While zoom is supported, flings are consumed and do nothing.
        if (isSupportZoom) {
            return true;
        }

        // On a PTZ camera a fling steers the camera instead of changing channel. The direction is
        // inverted: a rightward swipe sends "left" and a downward swipe sends "up". The swipe must
        // exceed 20 px on its dominant axis. Because that axis is strictly larger, at most one
        // command is sent, and none when |x| == |y|.
        if (curSelectedMonitor.monitor.isPTZCap) {
            final float yDistance = e2.getY() - e1.getY();
            final float absY = Math.abs(yDistance);
            final float absX = Math.abs(xDistance);
            if (xDistance > 20 && absX > absY) {
                ptzAuto("left");
                ToastUtil.showToast(mActivity, getString(R.string.ptzleft));

            } else if (xDistance < -20 && absX > absY) {
                ptzAuto("right");
                ToastUtil.showToast(mActivity, getString(R.string.ptzright));

            }
            if (yDistance > 20 && absY > absX) {
                ptzAuto("up");
                ToastUtil.showToast(mActivity, getString(R.string.ptzup));

            } else if (yDistance < -20 && absY > absX) {
                ptzAuto("down");
                ToastUtil.showToast(mActivity, getString(R.string.ptzdown));
            }
            return true;
        }

        // Any open control bar is closed before the channel or page changes.
        if (controlBarView != 20) {
            resetIrcutTv(0);
            controlBarView = 20;
            resetControlBarStatus();
        }

        // A swipe to the right goes to the previous channel or page (flag 0). A swipe to the left
        // goes to the next one (flag 1). Moves of 20 px or less do nothing.
        if (xDistance > 20) {
            isChannelChange = true;
            if (channelType == ChannelType.ONE) {
                if (isInitMode == ChannelType.FOUR) {
                    doSingleResult(0);
                } else {
                    doSingleResultByInitMode(0);
                }
                return true;
            } else if (channelType == ChannelType.FOUR) {
                doMoreResult(0);
                return true;
            } else if (channelType == ChannelType.NINE) {
                doMoreResultByNine(0);
                return true;
            } else {
                doMoreResultByHex(0);
                return true;
            }
        } else if (xDistance < -20) {
            isChannelChange = true;
            if (channelType == ChannelType.ONE) {
                if (isInitMode == ChannelType.FOUR) {
                    doSingleResult(1);
                } else {
                    doSingleResultByInitMode(1);
                }
                return true;
            } else if (channelType == ChannelType.FOUR) {
                doMoreResult(1);
                return true;
            } else if (channelType == ChannelType.NINE) {
                doMoreResultByNine(1);
                return true;
            } else {
                doMoreResultByHex(1);
                return true;
            }
        }
        return true;
    }


    private void reQueryQuality() {
        // The quality values are refreshed only while controlBarView is 10. If the selected
        // monitor is not playing, the bar is reset instead.
        if (controlBarView == 10) {
            if (curSelectedMonitor.isPlaying()) {
                int quality = curSelectedMonitor.getQuality();
                resetImageQuality(quality);
            } else {
                controlBarView = 20;
                resetControlBarStatus();
            }
        }
    }

    private void reQueryQualityByFling() {
        if (controlBarView == 10) {
            // Unlike reQueryQuality, this reads the entry at channelCurSelected and leaves the bar
            // open when nothing is playing.
            if (devices.get(channelCurSelected).isPlaying()) {
                int quality = devices.get(channelCurSelected).getQuality();
                resetImageQuality(quality);
            }
        }
    }

    private void viewFourChannel() {
        if (channelType != ChannelType.FOUR) {
            this.channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitor(channelCurSelected);
        monitorView.viewMore(channelCurSelected, channelTotal);
        handler.sendEmptyMessage(190);
        // Page index and count in groups of four. For example, channel 6 of 8 shows page 1 of 2.
        indicatorsView.setPageInfo(channelCurSelected / 4, channelTotal / 4);
        indicatorsViewLand.setPageInfo(channelCurSelected / 4, channelTotal / 4);
    }

    private void viewOneChannel() {
        if (channelType != ChannelType.ONE) {
            this.channelType = ChannelType.ONE;
            modeChange(ChannelType.ONE);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitor(channelCurSelected);
        monitorView.viewSingle(channelCurSelected, channelTotal);
        handler.sendEmptyMessage(190);

        // In single view each channel is its own page.
        indicatorsView.setPageInfo(channelCurSelected, channelTotal);
        indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal);
    }

    private void doSingleResult(int flag) {
        switch (flag) {
            case 0:
                // front element. left sliding.
                channelCurSelected--;
                // Stays on the first channel. isChannelChange is cleared so that cutMonitor will
                // not move the audio.
                if (channelCurSelected < 0) {
                    channelCurSelected = 0;
                    isChannelChange = false;
                    return;
                }

                curChannelStreamByOnes();

                viewOneChannel();
                break;
            case 1:
                // on-hand element. right sliding.
                channelCurSelected++;
                // Stays on the last channel, channelTotal - 1.
                if (channelCurSelected >= channelTotal) {
                    channelCurSelected = channelTotal - 1;
                    isChannelChange = false;
                    return;
                }

                curChannelStreamByOnes();

                viewOneChannel();
                break;
            default:
                break;
        }
    }

    private void doMoreResult(int flag) {
        // Moving by four keeps the same cell position on the next or previous page. For example,
        // with channel 5 and channelTotal 8, page is 1 and sumPage is 2. Flag 0 selects channel 1,
        // and flag 1 stops because page 2 >= 2.
        int page = channelCurSelected / 4;
        int sumPage = channelTotal / 4;

        int tempSelectCellItem = channelCurSelected;
        switch (flag) {
            case 0:
                page--;
                if (page < 0) {
                    isChannelChange = false;
                    return;
                }
                channelCurSelected = tempSelectCellItem - 4;
                viewFourChannel();
                curChannelStreamByOnes(4);
                break;
            case 1:
                page++;
                if (page >= sumPage) {
                    isChannelChange = false;
                    return;
                }
                channelCurSelected = tempSelectCellItem + 4;
                viewFourChannel();

                curChannelStreamByOnes(4);
                break;
            default:
                break;
        }

    }


    /**
     * switch monitor status.
     */
    private void cutMonitor(int channel) {
        monitorView.isSelectedChannel(channel);

        // Audio follows the selection only when audio is on and the channel really changed. Audio
        // on channelSupportAudio is closed before the new channel's audio is opened, so
        // channelSupportAudio must already hold a valid index into devices.
        if (isSupportAudio && isChannelChange) {
            DevicesManage.getInstance().closeAudioStream(devices.get(
                    channelSupportAudio).getDid(), Integer.toString(devices.get(channelSupportAudio).getChannel()));
            DevicesManage.getInstance().openAudioStream(
                    curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
            channelSupportAudio = channelCurSelected;
        }
        // The change flag is used up here whether or not audio moved.
        isChannelChange = false;
    }


}
