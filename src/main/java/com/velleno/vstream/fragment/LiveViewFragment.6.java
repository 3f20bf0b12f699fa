package com.velleno.vstream.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.AddMoreChannelActivity;
import com.velleno.vstream.model.ChannelInfo;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.MonitorInfo;
import com.velleno.vstream.model.xmlconfig.IRCUT;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.util.FileOperation;
import com.velleno.vstream.util.SharedPreferenceUtil;
import com.velleno.vstream.util.ToastUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Live view screen for up to sixteen channel tiles. Each control exists twice, portrait and
 * landscape, and both usually map to the same action and are kept in the same selected state.
 */
public class LiveViewFragment extends BaseFragment implements android.view.View.OnClickListener, IAVListener {

    private SlidingMenu mSlidingMenu;
    private ArrayList<MonitorInfo> devices = new ArrayList<>(16);
    private MonitorInfo curSelectedMonitor;
    private int channelCurSelected = 0;
    /**
     * Toggled between 20 and 50 by the WDR button; resetControlBarStatus reads the value.
     */
    private int controlBarView = 20;
    private boolean fullScreen = false; //默认非全屏
    private LinearLayout mLlWdr, mLlPtz, mLlZoomOut, mLlIrcut, mLlQuality;
    private LinearLayout mLlWdrLand, mLlPtzLand, mLlZoomOutLand, mLlIrcutLand, mLlQualityLand;
    private List<ChannelInfo> liveViewLists;
    private List<ChannelInfo> liveViewListsTemp;
    private SharedPreferences session;
    private ArrayList<MonitorInfo> playDevices;
    private HorizontalScrollView mLandControlBar;
    private RelativeLayout mLandModeBar;
    private boolean isRecording = false;
    private String preIrcutMode = "";
    private long lastClickTime = 0L;

    private ChannelType channelType;
    /**
     * Saved as "lastPlayInitMode": FOUR as 4, NINE as 9, anything else (ONE or null included) as
     * 16. It reads back as FOUR, NINE or HEX, so ONE does not survive a round trip.
     */
    private ChannelType isInitMode;

    private IRCUT ircut;
    private CheckBox ptz_zoom, ptz_focus, ptz_auto;

    private CheckBox land_ptz_focal_length, land_ptz_focus, land_ptz_auto;

    private RelativeLayout ptzPointerLayout1;
    private LinearLayout id_layout_ptz_operate_focus, id_layout_ptz_operate;
    private LinearLayout id_land_layout_ptz_operate_focus, id_land_layout_ptz_operate;
    private RelativeLayout showPtz, land_showPtz;

    private String username = "";

    private boolean isCollectMode = false;

    private String curCollectName = "";

    /**
     * Split layouts tied to the split_1, split_4, split_9 and split_16 buttons.
     */
    private enum ChannelType {
        ONE,
        FOUR,
        NINE,
        HEX
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();

        // Collect mode is left on any click that checkClickId rejects, before the click is
        // handled, so the handlers below already see it as off.
        if (isCollectMode && !checkClickId(i)) {
            resetCollectMode(false);
        }

        if (i == R.id.ll_port_favo || i == R.id.land_ll_favo) {
            if (isCollectMode) {
                new AlertDialog.Builder(mActivity)
                        .setTitle(getString(R.string.collection_cancel_success))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The favorite is keyed as username + "&" + curCollectName; it
                                // must be built the same way as when it was saved or nothing is
                                // deleted.
                                FileOperation.delete2File2(mActivity, FileOperation.FavoriteFile, username + "&" + curCollectName);
                                getListViewData();
                                resetCollectMode(false);
                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

            } else {
                showAddCollectDialog("");
            }
        }

        //云台操作不做快速点击限制
        if (i == R.id.land_ptz_focal_length) {
            // Each PTZ button sends its own code on the first tap (2 here) and 4 when it is
            // already selected. Every PTZ branch returns, so these buttons never reach the fast
            // double-click guard or the switch.
            if (!checkCurrentItemStatus(channelCurSelected)) {
                return;
            }

            if (!land_ptz_focal_length.isSelected()) {
                ptzControlLand(2);
            } else {
                ptzControlLand(4);
            }
            return;
        }
        if (i == R.id.ptz_zoom) {
            if (!checkCurrentItemStatus(channelCurSelected)) {
                return;
            }

            if (!ptz_zoom.isSelected()) {
                ptzControl(2);
            } else {
                ptzControl(4);
            }
            return;
        }
        if (i == R.id.land_ptz_focus) {
            if (!checkCurrentItemStatus(channelCurSelected)) {
                return;
            }

            if (!land_ptz_focus.isSelected()) {
                ptzControlLand(3);
            } else {
                ptzControlLand(4);
            }
            return;
        }
        if (i == R.id.ptz_focus) {
            if (!checkCurrentItemStatus(channelCurSelected)) {
                return;
            }

            if (!ptz_focus.isSelected()) {
                ptzControl(3);
            } else {
                ptzControl(4);
            }
            return;
        }
        if (i == R.id.land_ptz_auto) {
            if (!checkCurrentItemStatus(channelCurSelected)) {
                return;
            }

            if (!land_ptz_auto.isSelected()) {
                ptzControlLand(1);
            } else {
                ptzControlLand(4);
            }
            return;
        }
        if (i == R.id.ptz_auto) {
            if (!checkCurrentItemStatus(channelCurSelected)) {
                return;
            }

            if (!ptz_auto.isSelected()) {
                ptzControl(1);
            } else {
                ptzControl(4);
            }
            return;
        }

        //防止快速点击多次
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }

        // From here on, clicks that come too fast after the previous one are dropped.
        switch (i) {
            case R.id.tv_quality_high:
            case R.id.land_tv_quality_high:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }

                // The quality buttons do nothing when the monitor already reports that value. Only
                // the high setting also runs resetImageQuality and keepOnlyHigh, before
                // setImageQuality.
                if (curSelectedMonitor.getQuality() != 6) {
                    resetImageQuality(6);
                    keepOnlyHigh();
                    setImageQuality(6);
                    handler.sendEmptyMessage(130);
                }
                break;
            case R.id.tv_quality_mid:
            case R.id.land_tv_quality_mid:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }

                if (curSelectedMonitor.getQuality() != 1) {
                    setImageQuality(1);
                    handler.sendEmptyMessage(130);
                }
                break;
            case R.id.tv_quality_low:
            case R.id.land_tv_quality_low:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }

                if (curSelectedMonitor.getQuality() != 5) {
                    setImageQuality(5);
                    handler.sendEmptyMessage(130);
                }
                break;
            case R.id.wdr_light:
            case R.id.land_wdr_light:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                setWDROption("weak");
                handler.sendEmptyMessage(130);
                break;
            case R.id.wdr_normal:
            case R.id.land_wdr_normal:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                setWDROption("normal");
                handler.sendEmptyMessage(130);
                break;
            case R.id.wdr_intense:
            case R.id.land_wdr_intense:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                setWDROption("strong");
                handler.sendEmptyMessage(130);
                break;
            case R.id.wdr_off:
            case R.id.land_wdr_off:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                setWDROption("close");
                handler.sendEmptyMessage(130);
                break;
            case R.id.ll_capture:
            case R.id.land_ll_capture:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                // No decoded frame yet means there is nothing to capture, so the tap is ignored
                // without a message.
                if (curSelectedMonitor.monitor.m_yuvDatas == null) {
                    return;
                }
                screenShots(mActivity, curSelectedMonitor.getDid(), channelCurSelected,
                        Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height),
                        curSelectedMonitor.getNickName());

                break;
            case R.id.ll_wdr:
            case R.id.land_ll_b_wdr:
                // Devices with four or more channels are refused before the playing check, so the
                // toast appears even when the tile is idle.
                if (curSelectedMonitor.getChannelSize() >= 4) {
                    ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                    return;
                }

                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                if (controlBarView != 50) {
                    controlBarView = 50;
                } else {
                    controlBarView = 20;
                }
                resetControlBarStatus();
                break;
            case R.id.ll_zoom_out:
            case R.id.land_ll_zoom_out:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                // Zoom cannot be toggled while a recording is running.
                if (isRecording) {
                    ToastUtil.showToast(mActivity, getString(R.string.record_ing));
                    return;
                }
                resetSupportZoom();
                break;
            case R.id.land_tv_ircut_normal:
            case R.id.tv_ircut_normal:
                // These three cases run no channel check, so ircut must already be non-null. The
                // old mode is kept in preIrcutMode before it is overwritten.
                preIrcutMode = ircut.Mode;
                ircut.Mode = "passivity";
                resetIrcutTv(0);
                setIrcut();
                break;
            case R.id.land_tv_ircut_color:
            case R.id.tv_ircut_color:
                preIrcutMode = ircut.Mode;
                ircut.Mode = "color";
                resetIrcutTv(1);
                setIrcut();
                break;
            case R.id.land_tv_ircut_intelli:
            case R.id.tv_ircut_intelli:
                preIrcutMode = ircut.Mode;
                ircut.Mode = "intelligent";
                resetIrcutTv(2);
                setIrcut();
                break;
            case R.id.ll_port_ircut:
            case R.id.land_ll_ircut:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }

                //P6S特殊处理
                String did = devices.get(channelCurSelected).getDid();
                // Ids with the "p6s---" prefix are refused before any device lookup.
                if (did.startsWith("p6s---")) {
                    ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                    return;
                }

                // May be null. A null result skips the single-channel double-filter check and
                // still goes on to queryIrcut.
                DeviceInfo deviceInfoById = FList.getInstance().getDeviceInfoById(did);

                //单通道设备须支持双滤光片
                if (deviceInfoById != null && deviceInfoById.getChannelSize() == 1 && (!deviceInfoById.isDoubleIrcut)) {
                    ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                    return;
                }
                queryIrcut(devices.get(channelCurSelected), deviceInfoById);
                break;
            case R.id.ll_quality:
            case R.id.land_ll_quality:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                queryVideoQuality(devices.get(channelCurSelected));
                break;
            case R.id.ll_ptz:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                resetPTZControl();
                break;
            case R.id.land_ll_ptz:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                resetPTZControlLand();
                break;
            case R.id.land_ll_back:
            case R.id.ll_port_back:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                switchBackView();
                break;
            case R.id.iv_left_back:
                if (isRecording) {
                    ToastUtil.showToast(mActivity, getString(R.string.record_ing));
                    return;
                }

                if (mSlidingMenu.isSecondaryMenuShowing()) {
                    mSlidingMenu.showContent();
                } else {
                    mSlidingMenu.showSecondaryMenu();
                }
                break;
            case R.id.iv_right_back:
                // The result comes back with request code 12000. The favorite name is passed only
                // in collect mode.
                Intent intent = new Intent(getActivity(), AddMoreChannelActivity.class);
                if (isCollectMode) {
                    intent.putExtra("favo_name", curCollectName);
                }
                startActivityForResult(intent, 12000);
                break;
            case R.id.ll_sound:
            case R.id.land_ll_sound:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                resetSupportAudio();
                break;
            case R.id.liveview_page_one_img:
            case R.id.land_btn_split_1:
                // Picking the split that is already active does nothing.
                if (channelType != ChannelType.ONE) {
                    resetSpliteModeByInitMode(ChannelType.ONE);
                }
                break;
            case R.id.liveview_page_four_img:
            case R.id.land_btn_split_4:
                if (channelType != ChannelType.FOUR) {
                    resetSpliteModeByInitMode(ChannelType.FOUR);
                }
                break;
            case R.id.liveview_page_nine_img:
            case R.id.land_btn_split_9:
                if (channelType != ChannelType.NINE) {
                    resetSpliteModeByInitMode(ChannelType.NINE);
                }
                break;
            case R.id.liveview_page_hex_img:
            case R.id.land_btn_split_16:
                if (channelType != ChannelType.HEX) {
                    resetSpliteModeByInitMode(ChannelType.HEX);
                }
                break;
            case R.id.land_ll_record:
            case R.id.ll_record:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }

                /**
                 * 防止快速点击
                 */
                long now = System.currentTimeMillis();
                // Recording can only be toggled once per 3000 ms. Example: taps at 1000 and 3500
                // ms give 2500, so the second is ignored. A third tap at 4100 gives 3100 from the
                // last accepted one and goes through. An interval of 0 or less, for example after
                // the clock moves back, is never blocked. lastClickTime moves only on accepted
                // taps.
                long interval = now - this.lastClickTime;
                if (interval > 0 && interval < 3000) {
                    return;
                }
                this.lastClickTime = now;
                singleRecording();
                break;
            case R.id.iv_all_stop:
            case R.id.land_iv_all_stop:
                // This button toggles. With channels playing it stops them all and saves them;
                // with none playing it restores the saved set. It exits early when there is
                // nothing saved or checkRestorePlay rejects the saved list.
                if (playDevices.size() <= 0) {
                    session = PreferenceManager.getDefaultSharedPreferences(mActivity);
                    String lastPlayInformation = session.getString("lastPlayInformation", null);
                    if (lastPlayInformation == null) {
                        return;
                    }

                    liveViewListsTemp = SharedPreferenceUtil.StringToList(lastPlayInformation);
                    if (!checkRestorePlay(liveViewListsTemp)) {
                        return;
                    }
                }

                if (liveViewLists == null) {
                    liveViewLists = new ArrayList<>();
                }

                //全部关闭
                if (playDevices.size() > 0) {
                    // Rebuilt from every tile. Playing tiles are stored with the last flag set to
                    // true. Idle tiles are kept only if FList still knows their device.
                    liveViewLists.clear();
                    for (MonitorInfo device : devices) {
                        if (device.isPlaying()) {
                            liveViewLists.add(new ChannelInfo(device.getDid(),
                                    device.getChannel(), false,
                                    device.getName(), device.getNickName(), device.getChannelSize(), true));
                        } else {
                            DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(device.getDid());
                            if (deviceInfo == null) {
                                continue;
                            }

                            liveViewLists.add(new ChannelInfo(device.getDid(),
                                    device.getChannel(), false,
                                    device.getName(), device.getNickName(), device.getChannelSize(), false));
                        }
                    }
                    // FOUR uses closeAllVideo; other layouts close through the init-mode variant
                    // so that layout is kept.
                    if (ChannelType.FOUR == isInitMode) {
                        closeAllVideo(true, true);

                        if (isScreenLandscape()) {
                            landscapeScreen();
                        }

                    } else {
                        closeAllVideoByInitMode(true, isInitMode, true);
                        if (isScreenLandscape()) {
                            landscapeScreenByInitMode();
                        }
                    }
                    // Drops every pending handler message after the streams are closed, including
                    // queued 130 messages.
                    handler.removeCallbacksAndMessages(null);
                    // An empty list is not written, so the previously saved set stays in place.
                    if (liveViewLists.size() > 0) {
                        String str = SharedPreferenceUtil.listToString(liveViewLists);
                        if (str != null) {
                            session = PreferenceManager.getDefaultSharedPreferences(mActivity);
                            SharedPreferences.Editor editor = session.edit();
                            editor.putString("lastPlayInformation", str);
                            editor.putInt("lastPlayInitMode", isInitMode == ChannelType.FOUR ? 4 : (isInitMode == ChannelType.NINE ? 9 : 16));
                            editor.commit();
                        }
                    }
                } else {
                    session = PreferenceManager.getDefaultSharedPreferences(mActivity);
                    String lastPlayInformation = session.getString("lastPlayInformation", null);
                    if (lastPlayInformation != null) {
                        liveViewListsTemp = SharedPreferenceUtil.StringToList(lastPlayInformation);

                        if (!checkRestorePlay(liveViewListsTemp)) {
                            return;
                        }
                    }
                    // Defaults to 4 when nothing was saved.
                    int mode = session.getInt("lastPlayInitMode", 4);
                    if (mode == 4) {
                        isInitMode = ChannelType.FOUR;
                    } else if (mode == 9) {
                        isInitMode = ChannelType.NINE;
                    } else {
                        isInitMode = ChannelType.HEX;
                    }
                    if (lastPlayInformation != null) {
                        liveViewLists = liveViewListsTemp;
                        if (liveViewLists != null && liveViewLists.size() > 0) {
                            startAutoPlayByHidden(liveViewLists);
                            // Runs after startAutoPlayByHidden has taken the list. liveViewLists
                            // is the same object as liveViewListsTemp here, so both are emptied.
                            liveViewLists.clear();
                            if (isScreenLandscape()) {
                                landscapeScreen();
                            }
                        } else {
                            ToastUtil.showToast(getActivity(), "没有可以恢复的通道");
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The speed comes from "ptz_speed" in session, default 5, with a fixed "500" argument; session
     * must already be assigned.
     */
    private void ptzAuto(String op) {
        MonitorInfo curDevice = devices.get(channelCurSelected);
        // Only a null entry is caught; an index outside devices throws.
        if (curDevice == null) {
            ToastUtil.showToast(mActivity, getString(R.string.ple_select_channel));
            return;
        }
        String did = curDevice.getDid();

        if (TextUtils.isEmpty(did)) {
            return;
        }

        DevicesManage.getInstance().ptzNormal(did, Integer.toString(curDevice.getChannel()), op, "" + session.getInt("ptz_speed", 5), "500", null);
    }

    private void closeOperateFocus() {
        id_layout_ptz_operate_focus.setVisibility(View.GONE);
        ptz_focus.setSelected(false);
        id_layout_ptz_operate.setVisibility(View.GONE);
        ptz_zoom.setSelected(false);
        showPtz.setVisibility(View.GONE);
        showPtzPointer(false);

        // Cleared only after showPtzPointer(false) has run while it was still set.
        ptzPointerLayout1 = null;
    }


    private void closeOperateFocusLand() {
        id_land_layout_ptz_operate_focus.setVisibility(View.GONE);
        land_ptz_focus.setSelected(false);
        id_land_layout_ptz_operate.setVisibility(View.GONE);
        land_ptz_focal_length.setSelected(false);
        land_showPtz.setVisibility(View.GONE);
        showPtzPointer(false);

        ptzPointerLayout1 = null;
    }

    /**
     * 横屏模式下,隐藏或显示模式栏和控制栏
     */
    public void hideOrShowLandscape() {
        if (fullScreen) {
            if (mLandControlBar.getVisibility() == View.VISIBLE) {
                mLandModeBar.setVisibility(View.GONE);
                mLandControlBar.setVisibility(View.GONE);
            } else {
                mLandModeBar.setVisibility(View.VISIBLE);
                mLandControlBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Portrait and landscape buttons are set together so switching orientation shows the same
     * state.
     */
    private void changeZoomStatus(boolean flag) {
        if (flag) {
            mLlZoomOut.setSelected(true);
            mLlZoomOutLand.setSelected(true);
        } else {
            mLlZoomOut.setSelected(false);
            mLlZoomOutLand.setSelected(false);
        }
    }

    /**
     * 检测选中item的状态
     *
     * @return 正在播放且在线时为true
     */
    private boolean checkCurrentItemStatus(int channelCurSelected) {
        // Controls need a tile that is playing and online. An index outside devices throws instead
        // of returning false.
        MonitorInfo monitorInfo = devices.get(channelCurSelected);
        return monitorInfo != null && monitorInfo.isPlaying() && !monitorInfo.isOffLine;
    }

    /**
     * 检测是否是播放状态
     *
     * @param channelCurSelected
     * @return
     */
    private boolean checkCurrentItemStatusByCloseSingVideo(int channelCurSelected) {
        // Same as checkCurrentItemStatus but ignores isOffLine, so a playing tile that went
        // offline still counts.
        MonitorInfo monitorInfo = devices.get(channelCurSelected);
        return monitorInfo != null && monitorInfo.isPlaying();
    }

    private void changePtzStatus(boolean flag) {
        if (flag) {
            mLlPtz.setSelected(true);
            mLlPtzLand.setSelected(true);
        } else {
            mLlPtz.setSelected(false);
            mLlPtzLand.setSelected(false);
        }
    }

    private void changeQualityStatus(boolean flag) {
        if (flag) {
            mLlQuality.setSelected(true);
            mLlQualityLand.setSelected(true);

        } else {
            mLlQuality.setSelected(false);
            mLlQualityLand.setSelected(false);
        }
    }

    private void changeIrcutStatus(boolean flag) {
        if (flag) {
            mLlIrcut.setSelected(true);
            mLlIrcutLand.setSelected(true);

        } else {
            mLlIrcut.setSelected(false);
            mLlIrcutLand.setSelected(false);
        }
    }

    private void changeWDRStatus(boolean flag) {
        if (flag) {
            mLlWdr.setSelected(true);
            mLlWdrLand.setSelected(true);

        } else {
            mLlWdr.setSelected(false);
            mLlWdrLand.setSelected(false);
        }
    }
}
