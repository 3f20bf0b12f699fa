/*
 * Shows live video from one device channel and lets the user read and change that channel's image
 * settings (brightness, contrast, saturation, hue, sharpness and colour mode). initData picks the
 * device from FList by position, sends a "GET /Images/<n>" command through DevicesManage.cmd902,
 * shows a blocking dialog and arms a 10-second timeout. The broadcast receiver handles the reply:
 * an Image document is parsed into mImage, which fills the seek bars and starts the video, and a
 * ResponseStatus for an image PUT produces a success or error toast. Seek bar releases and the
 * reset button edit mImage and post a 2-second delayed PUT through the handler. setPosition must
 * be called before initData, and onDestroy unregisters the receiver and closes the stream.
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
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.xmlconfig.IMAGE;
import com.velleno.vstream.model.xmlconfig.PutXMLString;
import com.velleno.vstream.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vstream.util.HttpUtils;
import com.velleno.vstream.util.LogManager;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.util.XmlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one shared IMAGE model that both the network replies and the user controls write to, and
 * sends it back whole on each PUT.
 */
public class DeviceImageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Used both as the request prefix and as the tag passed to cmd902 for the initial read.
     */
    private static final String GET_IMAGE = "GET /Images/";
    private static final String PUT_IMAGE = "PUT /Images/";
    /**
     * Matched against the requestURL of a ResponseStatus reply, so only replies to image requests
     * raise a modify toast.
     */
    private static final String PUT_IMAGE_XML = "/Images/";
    /**
     * Matched as a substring of the reply's XML type to recognise an image settings document.
     */
    private static final String GET_IMAGE_XML = "Image";
    /**
     * Message codes for the handler: TIME_OUT ends the screen and SET_IMAGE_HANDLER sends the PUT.
     */
    private static final int TIME_OUT = 0;
    private static final int SET_IMAGE_HANDLER = 2;
    private Activity mAcitivity;

    /**
     * Index into FList for the device to show; it is read only in initData, so it must be set
     * first.
     */
    private int position;
    private SeekBar sbBright;
    private SeekBar sbContrast;
    private SeekBar sbSaturability;
    private SeekBar sbChroma;
    private SeekBar sbAcutance;
    private TextView tvReset;

    /**
     * Null until the first Image reply is parsed; the spinner listener ignores changes while it is
     * null.
     */
    private IMAGE mImage;

    private Monitor mMonitor;
    private DeviceInfo dev;
    private Dialog defaultDialog;
    private Spinner spMode;
    private TextView tvBright;
    private TextView tvcontrast;
    private TextView tvsaturability;
    private TextView tvchroma;
    private TextView tvacutance;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dev_image, container, false);
        sbBright = root.findViewById(R.id.live_sb_bright);
        sbContrast = root.findViewById(R.id.live_sb_contrast);
        sbSaturability = root.findViewById(R.id.live_sb_saturability);
        sbChroma = root.findViewById(R.id.live_sb_chroma);
        sbAcutance = root.findViewById(R.id.live_sb_acutance);

        tvBright = root.findViewById(R.id.live_bright_tv);
        tvcontrast = root.findViewById(R.id.live_contrast_tv);
        tvsaturability = root.findViewById(R.id.live_saturability_tv);
        tvchroma = root.findViewById(R.id.live_chroma_tv);
        tvacutance = root.findViewById(R.id.live_acutance_tv);
        tvReset = root.findViewById(R.id.live_image_reset);
        mMonitor = root.findViewById(R.id.dev_image_monitor);
        spMode = root.findViewById(R.id.dev_img_mode);


        return root;
    }

    @Override
    protected void initData() {
        mAcitivity = getActivity();
        // Every later request, broadcast filter and the stream close use this device.
        dev = FList.getInstance().get(position);

        mMonitor.setDID(dev.getDid());

        regFilter();
        // The channel index is zero-based but the request path is one-based, so index 0 gives "GET
        // /Images/1".
        String msg = GET_IMAGE + (dev.getChannelIndex() + 1);
        DevicesManage.getInstance().cmd902(dev.getDid(), msg, GET_IMAGE);
        if (defaultDialog == null) {
            defaultDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            defaultDialog.setContentView(R.layout.dialog_layout);
            defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            defaultDialog.setCancelable(false);
        }
        // The dialog is not cancelable, so the screen stays blocked until a reply dismisses it or
        // the timeout fires.
        defaultDialog.show();
        // After 10000 ms the runnable checks whether the dialog is still up and, if so, sends
        // TIME_OUT.
        handler.postDelayed(runnable, 10000);

        // A mode change only updates mImage; it reaches the device with the next PUT, which a seek
        // bar release or the reset button triggers.
        spMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mImage == null) {
                    return;
                }
                // Item 0 maps to "auto" and any other item to "manual".
                if (position == 0) {
                    mImage.Color_Mode = "auto";
                } else {
                    mImage.Color_Mode = "manual";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Runs on the thread that created the fragment, so the timeout and the PUT are both handled
     * there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    // A timeout shows a toast, closes the dialog and finishes the host activity.
                    ToastUtil.showToast(mAcitivity, getString(R.string.channel_request_timeout));
                    if (defaultDialog != null) {
                        defaultDialog.dismiss();
                        mActivity.finish();
                    }
                    break;
                case SET_IMAGE_HANDLER:
                    // The request line and the XML body are joined by a blank line, so for channel
                    // index 0 the text is "PUT /Images/1", CRLF CRLF, then the XML built from
                    // mImage.
                    String msg1 = PUT_IMAGE + (dev.getChannelIndex() + 1) + "\r\n\r\n" + PutXMLString.getImagePutString(mImage);
                    DevicesManage.getInstance().cmd902(dev.getDid(), msg1, PUT_IMAGE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 注册广播监听
     */
    private void regFilter() {

        // Only the HTTP config broadcast is listened for; it carries the raw reply in "http" and
        // the device id in "deviceId".
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        mAcitivity.registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String response = intent.getStringExtra("http");
                    intent.getStringExtra("tag");
                    String did = intent.getStringExtra("deviceId");
                    // Replies for other devices, or with no device id, are ignored so they do not
                    // close the dialog.
                    if (did == null || !did.equals(dev.getDid())) {
                        return;
                    }
                    // An invalid reply means the device cannot serve this page: the dialog is
                    // closed, an unsupported toast is shown and the activity finishes.
                    if (!HttpUtils.checkInvalid(response)) {
                        defaultDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                        return;
                    }
                    /* 得到xml类型 */
                    String type = HttpUtils.getHttpXmlInfo(
                            HttpUtils.getResponseXML(response));
                    // A reply whose XML type cannot be read is dropped and leaves the dialog and
                    // timeout as they are.
                    if (null == type) {
                        return;
                    }
                    /* 开发模属性配置相关广播接收 */
                    if (type.contains(GET_IMAGE_XML)) {
                        LogManager.e("dev_", response);
                        defaultDialog.dismiss();
                        // If parsing returns null the dialog is already closed, but the views are
                        // not filled and no video starts.
                        mImage = XmlUtils.parseImage(HttpUtils.getResponseXML(response));
                        if (null == mImage) {
                            return;
                        }
                        // The seek bars must be filled before the video starts so their listeners
                        // have a non-null mImage.
                        initViews();
                        startPlay(mMonitor);
                    } else if (type.contains("ResponseStatus")) {
                        RESPONSESTATUS rs = XmlUtils.parseResponse(HttpUtils.getResponseXML(response));
                        String requestURL = rs.requestURL;
                        if (requestURL.contains(PUT_IMAGE_XML)) {
                            defaultDialog.dismiss();
                            if ("0".equals(rs.statusCode)) {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                            }
                        }
                    }
                    break;

                default:
                    break;
            }

        }

    };

    /**
     * Fires only if no reply has closed the dialog within the timeout window.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (defaultDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    /**
     * Posted by every seek bar release and by reset; sending through the handler runs the PUT on
     * the handler's thread.
     */
    private Runnable ImageRunnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(SET_IMAGE_HANDLER);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Unregisters the broadcast receiver and closes the video for this device's channel.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }

        // Passes the device's channel count and mask flag so closeSingleVideo can choose between a
        // plain channel number and a mask string.
        closeSingleVideo(mMonitor, dev.getChannelSize(), dev.isOpenMask());

    }


    /**
     * Each setting from the device must be a decimal integer string, because Integer.parseInt
     * throws NumberFormatException otherwise; each bar's listener is attached after its first
     * setProgress, so loading the values does not write back to mImage.
     */
    private void initViews() {
        // 初始化seekbar进度
        tvBright.setText(mImage.Color_Brightness);
        tvcontrast.setText(mImage.Color_Contrast);
        tvsaturability.setText(mImage.Color_Saturation);
        tvchroma.setText(mImage.Color_Hue);
        tvacutance.setText(mImage.Color_Sharpness);
        sbBright.setMax(100);
        sbBright.setProgress(Integer.parseInt(mImage.Color_Brightness));
        // Only "manual" moves the spinner; any other value leaves the current selection, and a
        // selection change fires the spinner listener, which stores "manual" again.
        if ("manual".equals(mImage.Color_Mode)){
            spMode.setSelection(1);
        }
        // Every progress change rewrites the label and the matching mImage field as a string, for
        // example progress 73 sets Color_Brightness to "73".
        sbBright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvBright.setText(progress + "");
                mImage.Color_Brightness = progress + "";
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Removing the pending runnable before posting it again debounces releases:
                // releases at 0 s and 1.5 s lead to one PUT at 3.5 s that carries both changes.
                handler.removeCallbacks(ImageRunnable);
                handler.postDelayed(ImageRunnable, 2000);
            }
        });
        sbContrast.setMax(100);
        sbContrast.setProgress(Integer.parseInt(mImage.Color_Contrast));
        sbContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                tvcontrast.setText(progress + "");
                mImage.Color_Contrast = progress + "";

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(
                        ImageRunnable);
                handler.postDelayed(ImageRunnable, 2000);
            }
        });
        sbSaturability.setMax(100);
        sbSaturability.setProgress(Integer.parseInt(mImage.Color_Saturation));
        sbSaturability.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvsaturability.setText(progress+"");
                mImage.Color_Saturation = progress + "" ;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(
                        ImageRunnable);
                handler.postDelayed(ImageRunnable, 2000);
            }
        });
        sbChroma.setMax(100);
        sbChroma.setProgress(Integer.parseInt(mImage.Color_Hue));
        sbChroma.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                tvchroma.setText(progress+"");
                mImage.Color_Hue =progress + "" ;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(
                        ImageRunnable);
                handler.postDelayed(ImageRunnable, 2000);
            }
        });
        sbAcutance.setMax(100);
        sbAcutance.setProgress(Integer.parseInt(mImage.Color_Sharpness));
        sbAcutance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvacutance.setText(progress+"");
                mImage.Color_Sharpness =progress + "" ;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(
                        ImageRunnable);
                handler.postDelayed(ImageRunnable, 2000);
            }
        });

        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setProgress may not call the listeners when a bar is already at 50, so the
                // fields are also set to "50" directly to keep mImage in step.
                sbBright.setProgress(50);
                sbContrast.setProgress(50);
                sbSaturability.setProgress(50);
                sbChroma.setProgress(50);
                sbAcutance.setProgress(50);
                mImage.Color_Brightness = "50";
                mImage.Color_Contrast = "50";
                mImage.Color_Saturation = "50";
                mImage.Color_Hue = "50";
                mImage.Color_Sharpness = "50";
                // Reset uses the same 2-second debounce, so a release just before or after it
                // still leads to one PUT.
                handler.removeCallbacks(
                        ImageRunnable);
                handler.postDelayed(ImageRunnable, 2000);
            }
        });
    }

    /**
     * Returns early when the monitor has no device id, so setDID in initData must run before this.
     */
    private void startPlay(Monitor mMonitor) {
        // video
        if (TextUtils.isEmpty(mMonitor.getDID())) {
            return;
        }
        String did = mMonitor.getDID();
        if (mMonitor != null) {
            String channel = String.valueOf(0);

            // Registers the monitor as the frame listener for channel 0, then opens channel "0" at
            // quality 5.
            DevicesManage.getInstance().regAVListener(did, 0, mMonitor);
            openVideoStream(did, channel, 5);
        }
    }

    /**
     * 打开视频流
     *
     * @param did
     */
    private void openVideoStream(String did, String channel, int quality) {
        // DevicesManage.openVideoStream runs on a new thread rather than on the caller's thread.
        Thread mThread = new Thread(new StartVideo(did, channel, String
                .valueOf(quality)));
        mThread.start();

    }

    /**
     * 指定通道关闭视频流
     *
     * @param monitor
     * @param chnnals
     * @param ifUseMask 是否使用掩码模式关闭视频
     */
    private void closeSingleVideo(Monitor monitor, int chnnals,
                                  boolean ifUseMask) {

        // Nothing is done when the monitor or its device id is missing.
        if (monitor == null || TextUtils.isEmpty(monitor.getDID())) {
            return;
        }
        String did = monitor.getDID();

        int mchannel = monitor.getMchannel();
        String channel = String.valueOf(mchannel);

        // The listener is removed before the stream is closed, so no frames reach the monitor
        // during the close.
        DevicesManage.getInstance().unregAVListener(did, monitor.getMchannel(), monitor);

        // With more than one channel and masking on, a mask string replaces the channel number;
        // for example channel 1 of 4 gives "mask0100".
        if (chnnals > 1 && ifUseMask) {
            List<Integer> selectedIndex = new ArrayList<Integer>();
            selectedIndex.add(mchannel);
            channel = getChannel(selectedIndex, chnnals);

        }
        DevicesManage.getInstance().closeVideoStream(did, channel);

        // Clears the monitor's frame buffer and size so nothing from this stream is drawn again.
        monitor.m_yuvDatas = null;
        monitor.m_width = 0;
        monitor.m_height = 0;
    }

    /**
     * 通道拼接
     *
     * @param selectedIndex
     * @return
     */
    private String getChannel(List<Integer> selectedIndex, int channels) {
        // Appends one digit per channel from 0 to channels - 1, "1" if the index is selected and
        // "0" if not; when channels is 0 the result is just "mask".
        StringBuffer sb = new StringBuffer("mask");
        for (int i = 0; i < channels; i++) {
            if (selectedIndex.contains(i)) {
                sb.append("1");
            } else {
                sb.append("0");
            }
        }
        return sb.toString();
    }

    /**
     * Carries the arguments for one openVideoStream call, passing null as the last argument.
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


}
