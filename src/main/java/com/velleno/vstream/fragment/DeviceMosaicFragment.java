/*
 * Shows a live video feed from one device and lets the user draw, clear and upload rectangular
 * mosaic regions and an on/off setting for that device. Setup starts the stream, sends a GET for
 * the current mosaic config and blocks the screen with a non-cancelable dialog. A broadcast
 * receiver then takes the device's HTTP-style reply, parses it, scales it from device coordinates
 * to view pixels and draws it. Saving scales the drawn rectangles back, sends them in a PUT
 * request and waits for a ResponseStatus reply. Every request shares one dialog and a 10-second
 * timeout that finishes the activity if no reply dismisses the dialog first.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.xmlconfig.MOSAIC;
import com.velleno.vstream.model.xmlconfig.PutXMLString;
import com.velleno.vstream.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vstream.util.HttpUtils;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.util.XmlUtils;
import com.velleno.vstream.view.CustomRectView;

import java.util.ArrayList;
import java.util.List;

public class DeviceMosaicFragment extends BaseFragment implements View.OnClickListener {
    private Activity mAcitivity;

    private Monitor mMonitor;
    private CustomRectView rectView;
    private TextView tvClear;
    private TextView tvReset;
    private Button btnSave;
    private Spinner spEnable;

    /**
     * The PUT line is followed by a blank line and the XML body when sent, so these strings act as
     * request lines of an HTTP-style message.
     */
    private static final String GET_MOSAIC = "GET /Pictures/1/Mosaic";
    private static final String PUT_MOSAIC = "PUT /Pictures/1/Mosaic";
    private static final String GET_MOSAIC_XML = "Mosaic";
    /**
     * Strips the leading "PUT " to give "/Pictures/1/Mosaic", which is matched against the
     * requestURL of a ResponseStatus reply.
     */
    private static final String PUT_MOSAIC_XML = PUT_MOSAIC.substring(4);
    /**
     * Device-side mosaic coordinates run from 0 to these bounds; they are the divisors or
     * multipliers when converting to and from monitor pixels.
     */
    private static final int MAX_X = 703;
    private static final int MAX_Y = 575;

    private int rectViewWidth = 0;
    private int rectViewHeight = 0;
    /**
     * Captured from the monitor view only when the GET reply arrives; they stay 0 until then.
     */
    private int monitorWidth = 0;
    private int monitorHeight = 0;

    private DeviceInfo dev;
    private Dialog exitDialog;
    private MOSAIC mMosaic;
    /**
     * Index into FList; it must be set through setPosition before initData runs, because initData
     * reads the device from it.
     */
    private int position;


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_mosaic_area, container, false);
        mMonitor = view.findViewById(R.id.dialog_mosaic_monitor);
        rectView = view.findViewById(R.id.dialog_mosaic_view);
        tvClear = view.findViewById(R.id.dialog_mosaic_clear);
        tvReset = view.findViewById(R.id.dialog_mosaic_reset);
        btnSave = view.findViewById(R.id.mosaic_save);
        spEnable = view.findViewById(R.id.frag_dev_mosaic_set_sp);
        return view;
    }

    @Override
    protected void initData() {
        mAcitivity = getActivity();
        // The device entry drives everything else: its DID filters incoming broadcasts and
        // addresses every command.
        dev = FList.getInstance().get(position);
        // The receiver is registered before the GET is sent, so a fast reply is not missed.
        regFilter();
        mMonitor.setDID(dev.getDid());
        mMonitor.setMchannel(0);
        startPlay(mMonitor);
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_MOSAIC, "");
        // The dialog is built once and reused; later requests only show it again.
        if (exitDialog == null) {
            exitDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // The timeout only acts if the dialog is still showing, so a reply that arrives first and
        // dismisses it cancels the effect.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (exitDialog.isShowing()) {
                    handler.sendEmptyMessage(TIME_OUT);
                }
            }
        }, 10 * 1000);

        tvClear.setOnClickListener(this);
        tvReset.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_mosaic_clear:
                rectView.clearList();
                break;
            case R.id.dialog_mosaic_reset:
                // Spinner item 1 means disabled; any other selection sends Enable as true.
                if (spEnable.getSelectedItemPosition() == 1)
                    mMosaic.Enable = "false";
                else
                    mMosaic.Enable = "true";
                // Rebuilds mMosaic.list from the drawn rectangles. This relies on mMosaic and the
                // monitor size having been set by an earlier GET reply.
                getRectList2RegionList();
                String mosaicStr = PUT_MOSAIC + "\r\n\r\n" + PutXMLString.getMosaicString(mMosaic);
                DevicesManage.getInstance().cmd902(dev.getDid(), mosaicStr, "");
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
            // Performs the same steps as the reset branch: store the enable flag, convert the
            // rectangles, send the PUT and wait under the dialog with a timeout.
            case R.id.mosaic_save:
                if (spEnable.getSelectedItemPosition() == 1)
                    mMosaic.Enable = "false";
                else
                    mMosaic.Enable = "true";
                getRectList2RegionList();
                String mosaicStr2 = PUT_MOSAIC + "\r\n\r\n" + PutXMLString.getMosaicString(mMosaic);
                DevicesManage.getInstance().cmd902(dev.getDid(), mosaicStr2, "");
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
            default:
                break;
        }
    }

    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        mAcitivity.registerReceiver(receiver, intentFilter);
    }

    /**
     * Handles both kinds of reply on one action: the mosaic config that answers the GET, and a
     * ResponseStatus that answers a PUT.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String did = intent.getStringExtra("deviceId");
                    // Replies for other devices share this action and are ignored.
                    if (did == null || !did.equals(dev.getDid())) {
                        return;
                    }
                    // A reply that fails the validity check is treated as the device not
                    // supporting the feature, and the screen is closed.
                    if (!HttpUtils.checkInvalid(http)) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                        return;
                    }
                    String xml = HttpUtils.getResponseXML(http);
                    String firstTag = HttpUtils.getHttpXmlInfo(xml);
                    // A reply without a readable first XML tag is dropped without dismissing the
                    // dialog, so the timeout still applies.
                    if (firstTag == null) {
                        return;
                    }
                    if (firstTag.contains(GET_MOSAIC_XML)) {
                        exitDialog.dismiss();
                        mMosaic = XmlUtils.parseMosaic(xml);
                        // The monitor size is read here, after layout, because setRectList needs a
                        // non-zero width to scale regions.
                        getMonitorWH();
                        //如果返回的数据中是关闭屏蔽取,那么spinner选择1
                        //如果是开启,那么加载屏蔽去位置
                        if ("false".equals(mMosaic.Enable)) {
                            spEnable.setSelection(1);
                        } else {
                            setRectList();
                        }
                    } else if (firstTag.contains("ResponseStatus")) {
                        RESPONSESTATUS status = XmlUtils.parseResponse(xml);
                        // Only a status for the mosaic PUT dismisses the dialog; statuses for
                        // other requests leave it showing.
                        if (status.requestURL.contains(PUT_MOSAIC_XML)) {
                            exitDialog.dismiss();
                            // Status code "0" counts as success; any other code shows the error
                            // toast.
                            if (status.statusCode.equals("0")) {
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

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending timeout, so it cannot finish the activity after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        // A video count of 1 means closeSingleVideo never builds a mask string and closes the
        // plain channel.
        closeSingleVideo(mMonitor, 1, dev.isOpenMask());
    }

    /**
     * 获取mMonitor宽高
     */
    private void getMonitorWH() {
        monitorWidth = mMonitor.getWidth();
        monitorHeight = mMonitor.getHeight();
    }

    /**
     * 将返回的xml文件中的坐标全部转化后加载
     */
    private void setRectList() {
        // Nothing is drawn when the config has no regions or the monitor has not been measured
        // (width 0).
        if (mMosaic != null && mMosaic.list.size() > 0 && monitorWidth > 0) {
            List<CustomRectView.MyRect> list = new ArrayList<>();
            for (int i = 0; i < mMosaic.list.size(); i++) {
                MOSAIC.Mosaic_Region region = mMosaic.list.get(i);
                CustomRectView.MyRect rect = new CustomRectView.MyRect();
                // Integer scaling truncates. For example, with monitorWidth 1080, TopLeftX 352
                // gives 352*1080/703 = 540.
                rect.x0 = Integer.parseInt(region.TopLeftX) * monitorWidth / MAX_X;
                rect.x1 = Integer.parseInt(region.BottomRightX) * monitorWidth / MAX_X;
                rect.y0 = Integer.parseInt(region.TopLeftY) * monitorHeight / MAX_Y;
                rect.y1 = Integer.parseInt(region.BottomRightY) * monitorHeight / MAX_Y;
                list.add(rect);
            }
            rectView.setList(list);
        }
    }

    /**
     * 将用户画的框的坐标全部转化后加到mMosaic中的list中
     */
    private void getRectList2RegionList() {
        // The list is cleared first, so the PUT carries only the rectangles currently drawn.
        mMosaic.list.clear();
        List<CustomRectView.MyRect> list = rectView.getList();
        for (int i = 0; i < list.size(); i++) {
            CustomRectView.MyRect rect = list.get(i);
            MOSAIC.Mosaic_Region region = new MOSAIC.Mosaic_Region();
            // Region IDs are renumbered from 1 in drawing order, whatever IDs the device returned.
            region.ID = "" + (i + 1);
            // This reverses the scaling in setRectList, again truncating. For example,
            // 540*703/1080 = 351, so a region can move by one unit on each round trip.
            region.TopLeftX = String.valueOf(rect.x0 * MAX_X / monitorWidth);
            region.BottomRightX = String.valueOf(rect.x1 * MAX_X / monitorWidth);
            region.TopLeftY = String.valueOf(rect.y0 * MAX_Y / monitorHeight);
            region.BottomRightY = String.valueOf(rect.y1 * MAX_Y / monitorHeight);
            mMosaic.list.add(region);
        }
    }

    /**
     * 音视频相关
     */
    private void startPlay(Monitor monitor) {
        // The DID check comes first because the stream is addressed by DID; an empty one starts
        // nothing.
        if (TextUtils.isEmpty(monitor.getDID()))
            return;
        String mDid = monitor.getDID();
        if (monitor != null) {
            DevicesManage.getInstance().regAVListener(mDid, 0, monitor);
            // Opens channel 0 with stream type 5 on a worker thread through StartVideo, keeping
            // the call off the UI thread.
            openVideoStream(mDid, String.valueOf(0), 5);
        }
    }

    private void openVideoStream(String mDid, String channel, int streamType) {
        new Thread(new StartVideo(mDid, channel, String.valueOf(streamType))).start();
    }

    /**
     * Holds the stream parameters so the open call can run on a separate thread.
     */
    public final class StartVideo implements Runnable {
        private String did;
        private String channel;
        private String quality;

        public StartVideo(String did, String channel, String quality) {
            this.did = did;
            this.channel = channel;
            this.quality = quality;
        }

        @Override
        public void run() {
            DevicesManage.getInstance().openVideoStream(did, channel, quality, null);
        }
    }

    /**
     * Unregisters the monitor before closing its stream, then clears the monitor's frame size and
     * YUV buffer.
     */
    private void closeSingleVideo(Monitor monitor, int videoCount, boolean openMask) {
        if (monitor == null || TextUtils.isEmpty(monitor.getDID()))
            return;
        String did = monitor.getDID();
        int mchannel = monitor.getMchannel();
        String channel = String.valueOf(mchannel);
        DevicesManage.getInstance().unregAVListener(did, mchannel, monitor);
        // For several streams with a mask open, the channel string is replaced by a mask built
        // from the monitor's channel.
        if (videoCount > 1 && openMask) {
            List<Integer> c = new ArrayList<>();
            c.add(mchannel);
            channel = getChannel(c, videoCount);
        }

        DevicesManage.getInstance().closeVideoStream(did, channel);

        monitor.m_height = 0;
        monitor.m_width = 0;
        monitor.m_yuvDatas = null;
    }

    /**
     * Builds "mask" followed by one digit per channel, 1 if the channel is listed. For example,
     * channels [1] with videoCount 4 give "mask0100".
     */
    private String getChannel(List<Integer> channels, int videoCount) {
        StringBuffer mask = new StringBuffer();
        mask.append("mask");
        for (int i = 0; i < videoCount; i++) {
            if (channels.contains(i)) {
                mask.append("1");
            } else {
                mask.append("0");
            }
        }
        return mask.toString();
    }

    private static final int TIME_OUT = 0;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment; TIME_OUT is its only message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    // The dialog is checked again because a reply could dismiss it between the
                    // posted check and this message being handled.
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mAcitivity, getString(R.string.channel_request_timeout));
                        mAcitivity.finish();
                    }
                    break;
            }
        }
    };
}
