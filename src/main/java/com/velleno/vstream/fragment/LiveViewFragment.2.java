package com.velleno.vstream.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.entity.ImageQualityVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.MonitorInfo;
import com.velleno.vstream.model.xmlconfig.CAP_ALARM;
import com.velleno.vstream.model.xmlconfig.IRCUT;
import com.velleno.vstream.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vstream.util.HttpUtils;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.util.XmlUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * This fragment shows the live panes and reacts to stream, quality, configuration, authentication
 * and connectivity broadcasts. UI steps are sequenced through the handler's message codes.
 */
public class LiveViewFragment extends BaseFragment implements View.OnClickListener, IAVListener {

    private LinearLayout monitorContent;
    private int defaultHeight;
    private boolean fullScreen = false;
    private boolean isHidden = false;
    private MonitorView monitorView;

    /**
     * These are indexes into devices for panes waiting to reconnect after
     * MonitorView_RECORD_DEVICE_SUCCESS. They are cleared by RET_AUTH or by the 15 second message
     * 160.
     */
    private List<Integer> offLineDidPositions = new ArrayList<>();
    private int channelOldSelected = 0;
    private boolean isChannelChange = false;
    /**
     * preIrcutMode holds the last IR-cut mode read from the device, and preIrcutMonitorPositon
     * holds the pane it was read for.
     */
    private String preIrcutMode = "";
    private int preIrcutMonitorPositon = -1;
    private boolean isSupportAudio = false;

    private Dialog exitDialog;
    private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>(16);

    private IRCUT ircut;

    private int channelCurSelected = 0;
    private Timer mTimer;

    private String quality_distinct;
    private String quality_hd;
    private String quality_smooth;

    private MonitorInfo curSelectedMonitor;
    private ArrayList<MonitorInfo> playDevices;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While the fragment is hidden, every broadcast is ignored, so no titles change and no
            // reconnects start.
            if (isHidden) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.RET_OPENSTREAM":
                    if ("ok".equals(intent.getStringExtra("result"))) {
                        String channel = intent.getStringExtra("channel");
                        String did = intent.getStringExtra("DID");
                        getVideoQuility(did, channel);
                        // The timer is cancelled once, on the first successful stream open.
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                            handler.sendEmptyMessage(190);
                        }
                    }
                    break;

                case "com.welteren.gcd10000.RET_GET_DEVICEQUALITY":
                    if ("ok".equals(intent.getStringExtra("result"))) {
                        String did = intent.getStringExtra("DID");
                        String channel1 = intent.getStringExtra("channel");
                        ImageQualityVO vo = (ImageQualityVO) intent.getExtras().get(
                                "imageQuality");
                        if (vo != null && vo.getVideo() != null) {
                            // A non-numeric quality or channel string throws NumberFormatException
                            // here.
                            int quality = Integer.valueOf(vo.getVideo().getQuality());
                            int _channel = Integer.parseInt(channel1);
                            MonitorInfo mi = null;
                            for (MonitorInfo monitorInfo : playDevices) {
                                if (monitorInfo.getChannel() == _channel
                                        && monitorInfo.getDid().equals(did)) {
                                    mi = monitorInfo;
                                    break;
                                }
                            }
                            // A reply for a stream that is not in playDevices is dropped.
                            if (mi == null) {
                                return;
                            }
                            // The capacity is only a sizing hint. The title is nickname, then "-"
                            // and the channel plus one when the device has several channels, then
                            // "-" and a quality label. For example, "Door" on channel 1 of a
                            // 4-channel device at quality 6 gives "Door-2-" followed by
                            // quality_hd.
                            StringBuilder sb = new StringBuilder(mi.getNickName().length() + quality_smooth.length() + 4);
                            sb.append(mi.getNickName());
                            mi.setQuality(quality);
                            // Only the selected pane drives the quality controls; other panes just
                            // get their title updated.
                            if (mi.getPosition() == channelCurSelected) {
                                resetImageQuality(quality);
                            }
                            if (mi.getChannelSize() > 1) {
                                sb.append("-");
                                sb.append(_channel + 1);
                            }
                            // Qualities 0, 4 and 5 read as smooth, 1 to 3 as distinct, and 6 as
                            // HD. Any other value leaves the title without a quality suffix.
                            switch (quality) {
                                case 5:
                                case 4:
                                case 0:
                                    sb.append("-");
                                    sb.append(quality_smooth);
                                    break;
                                case 3:
                                case 2:
                                case 1:
                                    sb.append("-");
                                    sb.append(quality_distinct);
                                    break;
                                case 6:
                                    sb.append("-");
                                    sb.append(quality_hd);
                                    break;
                            }
                            monitorView.setTextTitle(mi.getPosition(), sb.toString());
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_SET_DEVICEQUALITY":
                    // Cancelling message 140 keeps the 10 second timeout from showing a timeout
                    // toast after the reply has already arrived.
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        handler.removeMessages(140);
                        handler.sendEmptyMessage(190);
                    }
                    if ("ok".equals(intent.getStringExtra("result"))) {
                        resetImageQuality(curSelectedMonitor.getQuality());
                        ToastUtil.showToast(mActivity, getText(R.string.set_quality_success)
                                .toString());
                        StringBuilder sb = new StringBuilder(curSelectedMonitor.getNickName().length() + quality_smooth.length() + 4);
                        sb.append(curSelectedMonitor.getNickName());
                        if (curSelectedMonitor.getChannelSize() > 1) {
                            sb.append("-");
                            sb.append(curSelectedMonitor.getChannel() + 1);
                        }
                        // The title is built the same way as in RET_GET_DEVICEQUALITY, from the
                        // quality stored on the selected monitor.
                        switch (curSelectedMonitor.getQuality()) {
                            case 5:
                            case 4:
                            case 0:
                                sb.append("-");
                                sb.append(quality_smooth);
                                break;
                            case 3:
                            case 1:
                            case 2:
                                sb.append("-");
                                sb.append(quality_distinct);
                                break;
                            case 6:
                                sb.append("-");
                                sb.append(quality_hd);
                                break;
                        }
                        monitorView.setTextTitle(curSelectedMonitor.getPosition(), sb.toString());

                        // The audio stream is reopened after the quality change only when audio is
                        // supported.
                        if (isSupportAudio) {
                            DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
                        }
                    } else {
                        ToastUtil.showToast(mActivity, getText(R.string.set_quality_failed)
                                .toString());
                    }

                    break;

                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String deviceId = intent.getStringExtra("deviceId");
                    // HTTP replies are routed by tag, and only replies for the currently selected
                    // device are handled.
                    if (curSelectedMonitor == null) {
                        return;
                    }
                    if (!deviceId.equals(curSelectedMonitor.getDid())) {
                        return;
                    }
                    String http = intent.getStringExtra("http");
                    String tag = intent.getStringExtra("tag");
                    // Tags containing "&" are ignored.
                    if (tag.contains("&")) {
                        return;
                    }
                    // The IR-cut setting is read in two steps. This reply checks the capabilities
                    // and, if both night modes are supported, issues the IrCutFilter GET that the
                    // next branch handles.
                    if ("GET /System/DeviceCapLiveViewFragment".equals(tag)) {
                        preIrcutMonitorPositon = curSelectedMonitor.getPosition();
                        int code = HttpUtils.getResponseCode(http);
                        if (200 == code) {
                            CAP_ALARM cap = XmlUtils.parseCAP(HttpUtils
                                    .getResponseXML(http));
                            // Both ColorNight and IntelligentNight must be reported; if either is
                            // missing, the control is shown as unsupported.
                            if (cap != null && cap.ColorNight && cap.IntelligentNight) {
                                // The channel is zero-based and the URL is one-based, so channel 0
                                // requests "/Images/1/IrCutFilter". The tag stays fixed whatever
                                // the channel, so the reply always routes to the IrCutFilter
                                // branch below.
                                String url = "GET /Images/"
                                        + (devices.get(channelCurSelected).getChannel() + 1) + "/IrCutFilter";
                                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), url, "GET /Images/1/IrCutFilterLiveViewFragment");
                            } else {
                                ToastUtil.showToast(mActivity,
                                        getString(R.string.mirror_toast_unsupport));
                                exitDialog.dismiss();
                                controlBarView = 20;
                                resetControlBarStatus();
                            }
                        } else {
                            ToastUtil.showToast(mActivity,
                                    getString(R.string.mirror_toast_unsupport));
                            exitDialog.dismiss();
                            controlBarView = 20;
                            resetControlBarStatus();
                        }
                    } else if ("GET /Images/1/IrCutFilterLiveViewFragment".equals(tag)) {
                        preIrcutMonitorPositon = curSelectedMonitor.getPosition();
                        if (exitDialog != null) {
                            exitDialog.dismiss();
                        }
                        int code = HttpUtils.getResponseCode(http);
                        if (200 == code) {
                            ircut = XmlUtils.parseIRCUT(HttpUtils
                                    .getResponseXML(http));
                            if (ircut != null) {
                                // The mode just read is kept so that a failed PUT can restore the
                                // display. "color" maps to 1, "intelligent" to 2, and anything
                                // else to 0.
                                preIrcutMode = ircut.Mode;
                                if ("color".equals(ircut.Mode)) {
                                    resetIrcutTv(1);
                                } else if ("intelligent".equals(ircut.Mode)) {
                                    resetIrcutTv(2);
                                } else {
                                    resetIrcutTv(0);
                                }
                            }
                        } else {

                            ToastUtil.showToast(mActivity,
                                    getString(R.string.mirror_toast_unsupport));
                            controlBarView = 20;
                            resetControlBarStatus();
                        }
                    } else if ("PUT /Images/1/IrCutFilter".equals(tag)) {
                        if (exitDialog != null) {
                            exitDialog.dismiss();
                        }
                        int code = HttpUtils.getResponseCode(http);
                        RESPONSESTATUS response = XmlUtils
                                .parseResponse(HttpUtils.getResponseXML(http));
                        if (200 == code && response != null && "0".equals(response.statusCode)) {
                            ToastUtil.showToast(mActivity,
                                    getString(R.string.modify_success));
                        } else {
                            // The write failed, so the display reverts to the mode last read from
                            // the device rather than the one the user picked.
                            if ("color".equals(preIrcutMode)) {
                                resetIrcutTv(1);
                            } else if ("intelligent".equals(preIrcutMode)) {
                                resetIrcutTv(2);
                            } else {
                                resetIrcutTv(0);
                            }
                            ToastUtil.showToast(mActivity,
                                    getString(R.string.modify_error));
                        }
                    } else if ("PUT /PTZ/1/Presets/Goto".equals(tag) || "PUT /PTZ/1/Presets/Set".equals(tag)) {
                        if (exitDialog != null) {
                            exitDialog.dismiss();
                        }
                        int code = HttpUtils.getResponseCode(http);
                        RESPONSESTATUS response = XmlUtils
                                .parseResponse(HttpUtils.getResponseXML(http));
                        if (200 == code && response != null && "0".equals(response.statusCode)) {
                            ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                        } else {
                            ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                        }
                    } else if ("PUT /Images/1/Basic".equals(tag)) {
                        // The view is hidden whatever the result of the PUT.
                        monitorView.setViewVisibility(16000, View.GONE, curSelectedMonitor.getPosition());
                        if (exitDialog != null && exitDialog.isShowing()) {
                            exitDialog.dismiss();
                            handler.removeMessages(140);
                            handler.sendEmptyMessage(190);
                        }
                    }
                    break;

                case "com.welteren.gcd10000.RET_AUTH":
                    if ("ok".equals(intent.getStringExtra("result"))) {
                        if (offLineDidPositions.isEmpty()) {
                            return;
                        }
                        String did = intent.getStringExtra("DID");
                        List<Integer> temp = new ArrayList<Integer>();
                        // Matches are collected in temp and removed after the loop, because
                        // removing from offLineDidPositions while iterating it would throw
                        // ConcurrentModificationException.
                        for (int i : offLineDidPositions) {
                            MonitorInfo monitorInfo = devices.get(i);
                            if (monitorInfo.getDid().equals(did)) {
                                startPlayByReconncet(monitorInfo);
                                temp.add(i);
                            }
                        }
                        offLineDidPositions.removeAll(temp);
                        // removeMessages(160) cancels every pending 15 second timeout, so it only
                        // runs once no pane is waiting for a reconnect.
                        if (offLineDidPositions.isEmpty()) {
                            handler.removeMessages(160);
                        }
                    }
                    break;

                // Nothing is done unless some pane is waiting to reconnect. Status 1 starts
                // verification with the stored credentials, and the resulting RET_AUTH performs
                // the reconnect.
                case "com.welteren.gcd10000.GET_DEVICES_STATE":
                    if (offLineDidPositions.isEmpty()) {
                        return;
                    }
                    String did = intent.getStringExtra("DID");
                    int status = intent.getIntExtra("status", 0);
                    if (1 == status) {
                        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
                        DevicesManage.getInstance().verification(did, deviceInfo.getUserName(), deviceInfo.getPassWord());
                    }
                    break;
                case "MonitorView_RECORD_DEVICE_SUCCESS":
                    // A position of -1 means the extra was absent.
                    int position = intent.getIntExtra("position", -1);
                    if (position != -1) {
                        MonitorInfo mInfo = devices.get(position);
                        DevicesManage.getInstance().checkStatus(mInfo.getDid());
                        monitorView.setViewVisibility(19000, View.GONE, position);
                        // A position is listed once only, but each broadcast schedules a further
                        // 15 second timeout.
                        if (!offLineDidPositions.contains(position)) {
                            offLineDidPositions.add(position);
                        }
                        // give up waiting for the reconnect after 15 seconds
                        Message msg = Message.obtain();
                        msg.what = 160;
                        msg.arg1 = position;
                        handler.sendMessageDelayed(msg, 15000);
                        // The pane that reported the event becomes the selected one, and
                        // isChannelChange is set only when the selection actually moves.
                        channelOldSelected = channelCurSelected;
                        channelCurSelected = position;
                        if (channelOldSelected != channelCurSelected) {
                            isChannelChange = true;
                        }
                        curSelectedMonitor = devices.get(channelCurSelected);
                        cutMonitor(channelCurSelected);
                    }
                    break;

                case ConnectivityManager.CONNECTIVITY_ACTION:
                    ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

                    // getNetworkInfo returns null for a network type the device lacks. With only
                    // Wi-Fi info available, its state alone decides. With only mobile info
                    // available, nothing is done.
                    NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    if (mobNetInfo == null || wifiNetInfo == null) {
                        if (mobNetInfo == null && wifiNetInfo != null) {
                            if (!wifiNetInfo.isConnected()) {
                                ToastUtil.showToast(mActivity, getString(R.string.network_change));

                                for (MonitorInfo monitorInfo : playDevices) {
                                    if (!monitorInfo.isOffLine) {
                                        closeSingleVideoByOnline(monitorInfo);
                                    }
                                }
                            } else {
                                if (playDevices.size() > 0) {
                                    for (MonitorInfo monitorInfo : playDevices) {
                                        if (monitorInfo.isOffLine) {
                                            autoConnect(monitorInfo);
                                        }
                                    }
                                }
                            }
                        }
                    } else if (!mobNetInfo.isConnected() && !wifiNetInfo.isConnected()) {
                        ToastUtil.showToast(mActivity, getString(R.string.network_change));
                        for (MonitorInfo monitorInfo : playDevices) {
                            if (!monitorInfo.isOffLine) {
                                closeSingleVideoByOnline(monitorInfo);
                            }
                        }
                    } else {
                        if (playDevices.size() > 0) {
                            for (MonitorInfo monitorInfo : playDevices) {
                                if (monitorInfo.isOffLine) {
                                    autoConnect(monitorInfo);
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 130:
                    // show the waiting dialog, with a 10 second timeout
                    if (exitDialog == null) {
                        exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
                        exitDialog.setContentView(R.layout.dialog_layout);
                        exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                        exitDialog.setCancelable(false);
                    }
                    exitDialog.show();
                    // Every show schedules its own timeout, and replies cancel it with
                    // removeMessages(140).
                    handler.sendEmptyMessageDelayed(140, 10000);
                    break;
                case 140:
                    // exitDialog is created by message 130, which shows the dialog that this
                    // timeout closes.
                    if (exitDialog.isShowing()) {
                        ToastUtil.showToast(mActivity,
                                getString(R.string.channel_request_timeout));
                        exitDialog.dismiss();
                    }
                    break;
                case 160:
                    // This is the 15 second reconnect timeout for the pane at arg1. If the pane is
                    // still offline, its view is hidden and it stops waiting.
                    if (offLineDidPositions.isEmpty()) {
                        break;
                    }
                    int position = msg.arg1;
                    MonitorInfo mInfo = devices.get(position);
                    if (mInfo.isOffLine) {
                        monitorView.setViewVisibility(16000, View.GONE, position);
                    }
                    if (offLineDidPositions.contains(position)) {
                        // Removing through indexOf calls remove(int) with the list index of the
                        // value; calling remove(position) directly would treat the position as an
                        // index and drop the wrong entry.
                        offLineDidPositions.remove(offLineDidPositions.indexOf(position));
                    }
                    break;

                case 170:
                    // Message 170 closes the stream of the pane at arg1.
                    int _position = msg.arg1;
                    MonitorInfo mi = devices.get(_position);

                    closeSingleVideoByOnline(mi);
                    break;
                case 180:
                    // Message 180 sets the title in obj on the pane at arg1.
                    String title = (String) msg.obj;
                    int pos = msg.arg1;
                    monitorView.setTextTitle(pos, title);
                    break;

                case 190:
                    int pos2 = msg.arg1;
                    monitorView.setViewVisibility(16000, View.GONE, pos2);
                    break;

                // Message 14000 resizes the monitor area: it fills the parent in full screen and
                // uses defaultHeight otherwise.
                case 14000:
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) monitorContent
                            .getLayoutParams();
                    params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    if (fullScreen) {
                        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    } else {
                        params.height = defaultHeight;
                    }
                    monitorContent.setLayoutParams(params);
                    break;
            }
        }
    };
    /**
     * This starts at 20, and the unsupported and failed paths above reset it to 20 before calling
     * resetControlBarStatus.
     */
    private int controlBarView = 20;

}
