/*
 * Edits the video stream settings (main, sub and third stream) of one channel of a device.
 * Requests go out as command strings through DevicesManage.cmd902, and replies come back as
 * broadcasts that the receiver parses. On start it asks for stream 1's config, and the first
 * config reply triggers a capability request; only when both have arrived are the stream buttons
 * shown and the spinners filled. Spinner listeners write choices into tmpConfig, which Apply turns
 * into XML and sends as a PUT. Each request shows a shared dialog guarded by a 10-second timeout,
 * and firstLoad, getConfig and getCap gate the initial sequence, which is repeated when another
 * channel is picked.
 */
package com.velleno.vstream.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.DeviceConfigActivity;
import com.velleno.vstream.activity.HVRChannelsActivity;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.xmlconfig.PutXMLString;
import com.velleno.vstream.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vstream.model.xmlconfig.STREAMS;
import com.velleno.vstream.util.HttpUtils;
import com.velleno.vstream.util.LogManager;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.util.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * As a click listener it handles the Apply button and the three stream buttons; callback() below
 * opens the channel picker.
 */
public class DeviceStreamFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener {

    /**
     * These three strings are only passed as the last argument of cmd902; the request paths
     * actually sent are rebuilt from curChannel.
     */
    private static final String PUT_CONFIG = "PUT /Streams/1/";
    private static final String GET_CONFIG = "GET /Streams/1/";
    private static final String GET_CAP = "GET /Streams/1/CapabilityV2";

    /**
     * Substrings matched against reply text: the config and capability markers decide which parser
     * runs, and the PUT path is matched against a ResponseStatus requestURL to recognise an Apply
     * acknowledgement.
     */
    private static final String PUT_CONFIG_XML = "/Streams/";
    private static final String GET_CONFIG_XML = "StreamConfig";
    private static final String GET_CAP_XML = "StreamCapability";


    /**
     * spType, spBitrate_ctl, spQuality and spBitrate get no adapter in this class, so their item
     * order must line up with typeList, bitrateCtlList and qualityList, and with spBitrate's 0 =
     * preset / 1 = custom convention used by the listeners.
     */
    private Spinner spType, spTypeCode, spResolution, spFrame, spBitrate_ctl, spBitrate, spBitrate_pre, spQuality;
    private Button btnApply, btnMain, btnSub, btnSec;
    private LinearLayout layoutQuality, layoutBitrate, layoutBitrate_cus;
    private TextView tvBitrateInfo;
    private EditText etBitrateCus;

    /**
     * Non-cancelable wait dialog reused for every request; the timeout runnables test isShowing,
     * so dismissing it is what marks a request as answered.
     */
    private Dialog exitDialog;
    private Activity mActivity;

    /**
     * Looked up in FList by position, so setPosition must run before initData.
     */
    private DeviceInfo dev;
    private int position;

    //操作类型（默认是主码流）
    private int curOPT = OPT_MAIN;

    /**
     * channelSize is handed to the channel picker; curChannel is the 1-based channel number kept
     * as a string because it is spliced into command paths.
     */
    private int channelSize;
    private String curChannel = "1";

    //超时
    private static final int TIME_OUT = 0;

    /**
     * Handles the timeout: tells the user, drops the dialog, closes the screen if the first load
     * never finished, and otherwise undoes a stream switch that got no answer.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIME_OUT) {
                ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
                exitDialog.dismiss();
                // During first load there is no config to show, so the hosting activity is closed.
                if (firstLoad) {
                    mActivity.finish();
                }
                // Apply does not change tag, so only a stream-button switch needs tag restored
                // from preTag and the buttons recoloured.
                if (curOPT != OPT_APPLY) {
                    tag = preTag;
                    resetButton();
                }
            }
        }
    };

    /**
     * Set when the config or capability reply is parsed; both true while firstLoad is still true
     * is the trigger for the first UI build.
     */
    private boolean getConfig = false, getCap = false;

    //操作码流标志（默认主码流）
    private String tag = "main";
    //上一次点击码流标志（默认主码流）
    private String preTag = "main";

    //第一次进入
    private boolean firstLoad = true;

    /**
     * Selection positions computed while filling the spinners; clearLists resets them all to 0, so
     * 0 is the fallback when no entry matches.
     */
    private int capIndex, typeIndex, typeCodecIndex, resolutionIndex, bitrateCtlIndex, qualityIndex, bitrateIndex;

    /**
     * Values the StreamType field can take, matched to spType positions.
     */
    private List<String> typeList = Arrays.asList("VideoAndAudio", "Video");
    private List<String> resolutionList = new ArrayList<>();
    private List<String> frameList = new ArrayList<>();

    /**
     * Index 0 (VBR) shows the quality row, index 1 (CBR) the bitrate rows.
     */
    private List<String> bitrateCtlList = Arrays.asList("VBR", "CBR");
    /**
     * Main-stream bitrate presets in Kbps; the first and last entries also bound a custom value,
     * so main accepts 128 to 12288.
     */
    private List<String> bitrate_pre_main = Arrays.asList("128", "256", "512", "1024", "1536", "2048", "3072", "4096", "5120", "6144", "8192", "10240", "12288");
    /**
     * Presets for the sub and third stream; custom values must lie between 64 and 2048.
     */
    private List<String> bitrate_pre_sub = Arrays.asList("64", "128", "256", "512", "1024", "1536", "2048");
    private List<String> codecStringList = new ArrayList<>();//codecList中的视频编码格式
    /**
     * FixedQuality levels as strings so they can be compared with the parsed config directly.
     */
    private List<String> qualityList = Arrays.asList("0", "1", "2", "3", "4", "5");
    /**
     * One map per main-stream capability, keyed "main", "sub" and optionally "sec"; the main
     * list's first entry carries that main resolution, and the other lists hold the resolutions
     * allowed for that stream under it. The number of keys in the first map is taken as the number
     * of streams.
     */
    private List<Map<String, List<STREAMS.Capability>>> dateList = new ArrayList<>();
    /**
     * Highest frame rate for the selected resolution, kept as a string; it sets the length of the
     * frame spinner.
     */
    private String maxFrameRate;
    private List<STREAMS.CodecCapability> codecList = new ArrayList<>();

    /**
     * mConfig holds the main stream's config from the first load and is used to locate the active
     * main resolution even while sub or sec is edited; tmpConfig is the stream being edited,
     * replaced by each config reply, changed by the listeners and sent by Apply.
     */
    private STREAMS.StreamConfig mConfig = new STREAMS.StreamConfig();
    private STREAMS.StreamConfig tmpConfig = new STREAMS.StreamConfig();

    //Apply Button
    private static final int OPT_APPLY = 0x6b;

    //Main Button
    private static final int OPT_MAIN = 0x65;

    //Sub Button
    private static final int OPT_SUB = 0x67;

    //Sec Button
    private static final int OPT_SEC = 0x69;

    /**
     * Only inflates and binds the views; listeners are attached later in initData.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_dev_streams, container, false);
        spType = mRootView.findViewById(R.id.frag_dev_stream_type);
        spTypeCode = mRootView.findViewById(R.id.frag_dev_stream_type_code);
        spResolution = mRootView.findViewById(R.id.frag_dev_stream_resolution);
        spFrame = mRootView.findViewById(R.id.frag_dev_stream_frame);
        spBitrate_ctl = mRootView.findViewById(R.id.frag_dev_stream_bitrate_ctl);
        spBitrate = mRootView.findViewById(R.id.frag_dev_stream_bitrate);
        spBitrate_pre = mRootView.findViewById(R.id.frag_dev_stream_bitrate_pre);
        spQuality = mRootView.findViewById(R.id.frag_dev_stream_quality);

        btnApply = mRootView.findViewById(R.id.frag_dev_stream_apply);
        btnMain = mRootView.findViewById(R.id.frag_dev_stream_btn_main);
        btnSub = mRootView.findViewById(R.id.frag_dev_stream_btn_sub);
        btnSec = mRootView.findViewById(R.id.frag_dev_stream_btn_sec);

        layoutQuality = mRootView.findViewById(R.id.dev_set_stream_quality_layout);
        layoutBitrate = mRootView.findViewById(R.id.frag_dev_stream_bitrate_layout);
        layoutBitrate_cus = mRootView.findViewById(R.id.frag_dev_stream_quality_pre_cus_layout);

        tvBitrateInfo = mRootView.findViewById(R.id.frag_dev_stream_bitrate_cus_tv);
        etBitrateCus = mRootView.findViewById(R.id.frag_dev_stream_bitrate_cus_et);
        return mRootView;
    }

    @Override
    protected void initData() {
        mActivity = getActivity();

        // The receiver is registered before the first request is sent so its reply cannot arrive
        // unheard.
        btnApply.setOnClickListener(this);
        btnMain.setOnClickListener(this);
        btnSub.setOnClickListener(this);
        btnSec.setOnClickListener(this);

        regFilter();
        dev = FList.getInstance().get(position);

        channelSize = dev.getChannelSize();
        // The first request is always stream 1 (main), whose config becomes mConfig.
        String cmd = "GET /Streams/" + curChannel + "/1";
        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_CONFIG);

        // The dialog is built once and reused by every later request.
        if (this.exitDialog == null) {
            this.exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            this.exitDialog.setContentView(R.layout.dialog_layout);
            this.exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            this.exitDialog.setCancelable(false);
        }
        this.exitDialog.show();
        // Ten seconds to answer; exitRuna only raises TIME_OUT if the dialog is still showing.
        handler.postDelayed(exitRuna, 10000);
    }

    private Runnable exitRuna = new Runnable() {
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    /**
     * Each stream button keeps the old tag in preTag for the timeout to restore, highlights the
     * new button at once, and cancels any pending exitRuna before posting a new one so only one
     * timeout is active.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.frag_dev_stream_apply:
                putValue();
                break;
            case R.id.frag_dev_stream_btn_main: {
                preTag = tag;
                curOPT = OPT_MAIN;
                tag = "main";
                resetButton();
                // Stream number 1, 2 and 3 in the path correspond to main, sub and sec, the same
                // mapping putValue uses.
                String cmd = "GET /Streams/" + curChannel + "/1";
                DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_CONFIG);
                this.exitDialog.show();
                handler.removeCallbacks(exitRuna);
                handler.postDelayed(exitRuna, 10000);
                break;
            }
            case R.id.frag_dev_stream_btn_sub: {
                preTag = tag;
                curOPT = OPT_SUB;
                tag = "sub";
                resetButton();
                String cmd = "GET /Streams/" + curChannel + "/2";
                DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_CONFIG);
                this.exitDialog.show();
                handler.removeCallbacks(exitRuna);
                handler.postDelayed(exitRuna, 10000);
                break;
            }
            case R.id.frag_dev_stream_btn_sec: {
                preTag = tag;
                curOPT = OPT_SEC;
                tag = "sec";
                resetButton();
                String cmd = "GET /Streams/" + curChannel + "/3";
                DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_CONFIG);
                this.exitDialog.show();
                handler.removeCallbacks(exitRuna);
                handler.postDelayed(exitRuna, 10000);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Registered on the hosting activity; onDestroy unregisters it there.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        mActivity.registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP": {
                    // Raw reply text from the device, HTTP-like with an XML body.
                    String http = intent.getStringExtra("http");
                    intent.getStringExtra("tag");
                    String deviceId = intent.getStringExtra("deviceId");
                    LogManager.e("dev_", http);
                    // Broadcasts without a device id are dropped, and replies for other devices
                    // fail the equals check below.
                    if (null == deviceId) {
                        return;
                    }
                    if (deviceId.equals(dev.getDid())) {
                        // A reply HttpUtils rejects is taken to mean the device does not support
                        // stream settings, so the screen closes.
                        if (!HttpUtils.checkInvalid(http)) {
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                            return;
                        }

                        // Without an XML body the reply is ignored and the dialog stays up,
                        // leaving the timeout in charge.
                        String responseInfo = HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(http));
                        if (responseInfo == null) {
                            return;
                        }
                        // After the first load any recognised reply ends the wait; during the
                        // first load the dialog stays until both config and capability are in.
                        if (responseInfo.contains(GET_CONFIG_XML) || responseInfo.contains(GET_CAP_XML) || responseInfo.contains("ResponseStatus")) {
                            if (!firstLoad) {
                                exitDialog.dismiss();
                            }
                        }
                        // Apply results are only reported for a ResponseStatus whose requestURL
                        // contains the PUT path; status code "0" means success, anything else a
                        // failure.
                        if (OPT_APPLY == curOPT) {
                            if (responseInfo.contains("ResponseStatus")) {
                                RESPONSESTATUS status = XmlUtils.parseResponse(HttpUtils.getResponseXML(http));

                                if (status.requestURL.contains(PUT_CONFIG_XML)) {
                                    if ("0".equals(status.statusCode)) {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                    } else {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                                    }
                                }
                            }
                        }
                        // clearLists runs before initSpinner refills the lists, otherwise the new
                        // entries would be appended to the old ones.
                        if (responseInfo.contains(GET_CONFIG_XML)) {
                            clearLists();
                            getConfig = true;
                            tmpConfig = XmlUtils.parseSTREAMSConfig(HttpUtils.getResponseXML(http));
                            if (tmpConfig == null) {
                                ToastUtil.showToast(mActivity, getString(R.string.param_error));
                                mActivity.finish();
                                return;
                            }

                            // On first load this reply is stream 1, so it becomes mConfig and the
                            // capability request follows; initSpinner(true) then returns at once.
                            // After the first load, a reply from a stream switch rebuilds the
                            // spinners straight away.
                            if (firstLoad) {
                                mConfig = tmpConfig;

                                String cmd = "GET /Streams/" + curChannel + "/CapabilityV2";
                                DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_CAP);
                            }
                            initSpinner(firstLoad);
                        } else if (responseInfo.contains(GET_CAP_XML)) {
                            getCap = true;
                            STREAMS streams = XmlUtils.parseSTREAMS(HttpUtils.getResponseXML(http));
                            dateList = streams.capList;
                            codecList = streams.codecList;
                        }
                        // Works whichever reply comes last; firstLoad is cleared before
                        // initSpinner so the call actually fills the spinners.
                        if (getConfig && getCap && firstLoad) {
                            exitDialog.dismiss();
                            firstLoad = false;

                            initButton();
                            initSpinner(firstLoad);
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Index into FList of the device to edit.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Shows only as many stream buttons as the capability table has keys: 2 keys reveal sub, 3
     * reveal sub and sec, other counts leave the layout's visibility as is.
     */
    private void initButton() {
        if (dateList == null || dateList.size() == 0) {
            return;
        }
        int streamType = dateList.get(0).size();
        if (streamType == 2) {
            this.btnSub.setVisibility(View.VISIBLE);
        } else if (streamType == 3) {
            this.btnSub.setVisibility(View.VISIBLE);
            this.btnSec.setVisibility(View.VISIBLE);
        }
        resetButton();
    }

    /**
     * flag true means the first load is still incomplete, so nothing is drawn. capIndex is found
     * by matching mConfig's main resolution against each map's main entry, for example mConfig
     * 1920/1080 matching the second map's "1920"/"1080" gives capIndex 1; with no match it stays
     * 0.
     */
    private void initSpinner(boolean flag) {
        if (flag) {
            return;
        }
        String width = mConfig.ResolutionWidth;
        String height = mConfig.ResolutionHeigth;
        if (width == null || height == null) {
            return;
        }
        if (dateList == null || dateList.size() == 0) {
            return;
        }
        for (int i = 0; i < dateList.size(); i++) {
            STREAMS.Capability maincap = (dateList.get(i).get("main")).get(0);
            if (width.equals(maincap.ResolutionWidth) && height.equals(maincap.ResolutionHeigth)) {
                capIndex = i;
                break;
            }
        }

        // For sub and sec the frame limit comes from the entry under the active main resolution
        // that matches tmpConfig's resolution; if none matches, maxFrameRate keeps its previous
        // value.
        if (!"main".equals(tag)) {
            String width_other = tmpConfig.ResolutionWidth;
            String height_other = tmpConfig.ResolutionHeigth;
            for (int j = 0; j < dateList.get(capIndex).get(tag).size(); j++) {
                STREAMS.Capability cap_other = dateList.get(capIndex).get(tag).get(j);
                if (width_other.equals(cap_other.ResolutionWidth) && height_other.equals(cap_other.ResolutionHeigth)) {
                    maxFrameRate = cap_other.MaxFrameRate;
                    break;
                }
            }
        } else {
            // The main list has one relevant entry per map, so its first entry gives the limit.
            maxFrameRate = dateList.get(capIndex).get(tag).get(0).MaxFrameRate;
        }
        //流类型
        initTypeSpinner();
        //视频编码格式
        initCodecTypeSpinner();
        //帧率
        initFrameSpinner();
        //分辨率
        initResolutionSpinner();
        //码率类型
        initBitrateCtlSpinner();
        //视频质量
        initQualitySpinner();
        //码率
        initBitrateSpinnner();
        //码率预设值
        initBitratePreSpinner();

        // initBitratePreSpinner comes after initBitrateSpinnner because it may switch spBitrate to
        // custom (1) after the latter reset it to preset (0).
        resetButton();
    }

    /**
     * If StreamType matches neither entry, typeIndex stays 0 from clearLists.
     */
    private void initTypeSpinner() {
        for (int i = 0; i < typeList.size(); i++) {
            if (tmpConfig.StreamType.equals(typeList.get(i))) {
                typeIndex = i;
                break;
            }
        }
        spType.setSelection(typeIndex);
        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                tmpConfig.StreamType = typeList.get(index);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * MJPEG is left out of the offered codecs. Example: codecs H264, MJPEG, H265 with current H265
     * give the list [H264, H265] and index 1; if the current codec is MJPEG, indexOf returns -1
     * and Math.max turns it into 0.
     */
    private void initCodecTypeSpinner() {
        for (int i = 0; i < codecList.size(); i++) {
            String codec = codecList.get(i).Codec;
            if (!codec.equalsIgnoreCase("MJPEG")) {
                codecStringList.add(codec);
            }
            if (tmpConfig.VideoCodecType.equals(codec)) {
                typeCodecIndex = Math.max(codecStringList.indexOf(codec), 0);
            }
        }
        ArrayAdapter<String> adapter_codecType = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, codecStringList);
        spTypeCode.setAdapter(adapter_codecType);
        spTypeCode.setSelection(typeCodecIndex);
        spTypeCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                tmpConfig.VideoCodecType = codecStringList.get(index);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * For main every main resolution is offered, one per capability map; for sub and sec only the
     * resolutions listed under the active main resolution capIndex. Entries read "width*height".
     */
    private void initResolutionSpinner() {
        if ("main".equals(tag)) {
            for (int i = 0; i < dateList.size(); i++) {

                STREAMS.Capability cap = dateList.get(i).get(tag).get(0);

                String width = cap.ResolutionWidth;
                String height = cap.ResolutionHeigth;
                resolutionList.add(width + "*" + height);
            }
        } else if ("sub".equals(tag) || "sec".equals(tag)) {
            List<STREAMS.Capability> list = dateList.get(capIndex).get(tag);
            for (int i = 0; i < list.size(); i++) {
                String width = list.get(i).ResolutionWidth;
                String height = list.get(i).ResolutionHeigth;
                resolutionList.add(width + "*" + height);
            }
        }
        ArrayAdapter<String> adapter_resolution = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, resolutionList);
        spResolution.setAdapter(adapter_resolution);

        // If tmpConfig's resolution is not offered, resolutionIndex stays 0.
        for (int i = 0; i < resolutionList.size(); i++) {
            String resolution = tmpConfig.ResolutionWidth + "*" + tmpConfig.ResolutionHeigth;
            if (resolution.equals(resolutionList.get(i))) {
                resolutionIndex = i;
                break;
            }
        }
        spResolution.setSelection(resolutionIndex);
        spResolution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                // The split uses a character class because a bare * is a regex quantifier.
                tmpConfig.ResolutionWidth = resolutionList.get(index).split("[*]")[0];
                tmpConfig.ResolutionHeigth = resolutionList.get(index).split("[*]")[1];

                // Choosing a main resolution moves capIndex, which changes what sub and sec may
                // use; in both cases the frame spinner is rebuilt for the new limit.
                if ("main".equals(tag)) {
                    for (int i = 0; i < dateList.size(); i++) {
                        String width = tmpConfig.ResolutionWidth;
                        String height = tmpConfig.ResolutionHeigth;
                        STREAMS.Capability cap = dateList.get(i).get("main").get(0);
                        if (width.equals(cap.ResolutionWidth) && height.equals(cap.ResolutionHeigth)) {
                            capIndex = i;
                            break;
                        }
                    }
                    STREAMS.Capability cap_other = dateList.get(capIndex).get(tag).get(0);
                    maxFrameRate = cap_other.MaxFrameRate;
                } else {
                    String width_other = tmpConfig.ResolutionWidth;
                    String height_other = tmpConfig.ResolutionHeigth;
                    for (int j = 0; j < dateList.get(capIndex).get(tag).size(); j++) {
                        STREAMS.Capability cap_other = dateList.get(capIndex).get(tag).get(j);
                        if (width_other.equals(cap_other.ResolutionWidth) && height_other.equals(cap_other.ResolutionHeigth)) {
                            maxFrameRate = cap_other.MaxFrameRate;
                            break;
                        }
                    }
                }
                initFrameSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * maxFrameRate must hold an integer string here. The list runs 1..maxFrame, and FrameRate is
     * stored as frames times 100: "2500" means 25 fps, capped to the list length, so with maxFrame
     * 20 the selection is position 19 (20 fps). Choosing 15 stores "1500".
     */
    private void initFrameSpinner() {
        int maxFrame = Integer.parseInt(maxFrameRate);

        if (frameList.size() > 0) {
            frameList.clear();
        }
        for (int i = 1; i <= maxFrame; i++) {
            String frame = String.valueOf(i);
            frameList.add(frame);
        }
        ArrayAdapter<String> adapter_frame = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, frameList);
        spFrame.setAdapter(adapter_frame);
        spFrame.setSelection((Integer.parseInt(tmpConfig.FrameRate) / 100 > frameList.size() ? frameList.size() : Integer.parseInt(tmpConfig.FrameRate) / 100) - 1);
        spFrame.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                tmpConfig.FrameRate = frameList.get(index) + "00";
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Any BitrateType other than "VBR" is shown as CBR.
     */
    private void initBitrateCtlSpinner() {
        if (tmpConfig.BitrateType.equals(bitrateCtlList.get(0))) {
            bitrateCtlIndex = 0;
        } else {
            bitrateCtlIndex = 1;
        }
        spBitrate_ctl.setSelection(bitrateCtlIndex);
        spBitrate_ctl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                // VBR uses a fixed quality level, so only the quality row shows; CBR shows the
                // bitrate choice and custom entry.
                if (index == 0) {
                    layoutQuality.setVisibility(View.VISIBLE);
                    layoutBitrate.setVisibility(View.GONE);
                    layoutBitrate_cus.setVisibility(View.GONE);
                } else {
                    layoutQuality.setVisibility(View.GONE);
                    layoutBitrate.setVisibility(View.VISIBLE);
                    layoutBitrate_cus.setVisibility(View.VISIBLE);
                }
                tmpConfig.BitrateType = bitrateCtlList.get(index);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * With no match qualityIndex stays 0; the values are distinct, so the missing break changes
     * nothing.
     */
    private void initQualitySpinner() {
        for (int i = 0; i < qualityList.size(); i++) {
            if (tmpConfig.FixedQuality.equals(qualityList.get(i))) {
                qualityIndex = i;
            }
        }
        spQuality.setSelection(qualityIndex);
        spQuality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                tmpConfig.FixedQuality = qualityList.get(index);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Position 1 of spBitrate means a custom value and shows the allowed range taken from the
     * preset list ends, for example "128-12288(Kbps)" for main and "64-2048(Kbps)" for sub or sec.
     */
    private void initBitrateSpinnner() {
        String[] bitratespinnerlist = new String[2];
        if ("main".equals(tag)) {
            bitratespinnerlist[0] = bitrate_pre_main.get(0);
            bitratespinnerlist[1] = bitrate_pre_main.get(bitrate_pre_main.size() - 1);
        } else {
            bitratespinnerlist[0] = bitrate_pre_sub.get(0);
            bitratespinnerlist[1] = bitrate_pre_sub.get(bitrate_pre_sub.size() - 1);
        }
        spBitrate.setSelection(0);
        spBitrate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                if (index == 0) {
                    tvBitrateInfo.setText("(Kbps)");
                    etBitrateCus.setVisibility(View.GONE);
                    spBitrate_pre.setVisibility(View.VISIBLE);
                } else {
                    tvBitrateInfo.setText(bitratespinnerlist[0] + "-" + bitratespinnerlist[1] + "(Kbps)");
                    etBitrateCus.setVisibility(View.VISIBLE);
                    spBitrate_pre.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * A current bitrate found among the presets is selected; otherwise the custom mode is forced
     * and the value shown in the text field. Example: main at "4000" is not a preset, so
     * bitrateIndex becomes -1, spBitrate goes to 1 and the field shows 4000.
     */
    private void initBitratePreSpinner() {
        List<String> bitrate_pre_tem;
        if ("main".equals(tag))
            bitrate_pre_tem = bitrate_pre_main;
        else
            bitrate_pre_tem = bitrate_pre_sub;

        ArrayAdapter<String> adapter_bitrate_pre = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, bitrate_pre_tem);
        String curBitrate = tmpConfig.Bitrate;
        if (bitrate_pre_tem.contains(curBitrate)) {
            for (int i = 0; i < bitrate_pre_tem.size(); i++) {
                if (curBitrate.equals(bitrate_pre_tem.get(i))) {
                    bitrateIndex = i;
                    break;
                }
            }
        } else {
            bitrateIndex = -1;
            spBitrate.setSelection(1);
            etBitrateCus.setText(tmpConfig.Bitrate);
        }

        spBitrate_pre.setAdapter(adapter_bitrate_pre);
        // With -1 the preset spinner keeps its default position.
        if (bitrateIndex >= 0) {
            spBitrate_pre.setSelection(bitrateIndex);
        }
        spBitrate_pre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                tmpConfig.Bitrate = bitrate_pre_tem.get(index);
                // getBitrate reads bitrateIndex to rebuild the preset value when Apply runs.
                bitrateIndex = index;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Opens the channel picker with channelSize as a string and the current channel as a 0-based
     * index; the result comes back under request code 1.
     */
    @Override
    public void callback() {
        Intent intent = new Intent(mActivity, HVRChannelsActivity.class);
        intent.putExtra("channelSize", channelSize + "");
        intent.putExtra("index", Integer.parseInt(curChannel) - 1);
        startActivityForResult(intent, 1);
    }

    /**
     * The returned "channel" is 1-based; values of 0 or below and the channel already shown are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            int newChannel = ((Integer) data.getExtras().get("channel"));
            if (newChannel <= 0) {
                return;
            }
            if (!curChannel.equals(newChannel + "")) {
                curChannel = newChannel + "";
                String cmd = "GET /Streams/" + curChannel + "/1";
                DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_CONFIG);

                // Picking a new channel restarts the first-load sequence so config and capability
                // are both fetched again for its main stream.
                firstLoad = true;
                getConfig = false;
                getCap = false;
                tag = "main";
                this.exitDialog.show();
                // This timeout is a separate runnable, so removeCallbacks(exitRuna) does not
                // cancel it; it only fires while the first load is still pending.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (exitDialog.isShowing() && firstLoad) {
                            handler.sendEmptyMessage(TIME_OUT);
                        }
                    }
                }, 10000);
            }
        }
    }

    /**
     * Returns {value, min, max} for the current stream's range; value 0 means rejected, after a
     * toast. Text that is not a number becomes -1 and so also fails the range check; an empty
     * field yields min. Example: sub with "3000" exceeds 2048 and gives {0, 64, 2048}; main with
     * "5000" gives {5000, 128, 12288}.
     */
    private int[] checkBitrateValue() {
        int[] bitrate = new int[3];
        int min;
        int max;
        if ("main".equals(tag)) {
            min = Integer.parseInt(bitrate_pre_main.get(0));
            max = Integer.parseInt(bitrate_pre_main.get(bitrate_pre_main.size() - 1));
        } else {
            min = Integer.parseInt(bitrate_pre_sub.get(0));
            max = Integer.parseInt(bitrate_pre_sub.get(bitrate_pre_sub.size() - 1));
        }
        if (etBitrateCus.getText().toString().length() > 0) {
            try {
                bitrate[0] = Integer.parseInt(etBitrateCus.getText().toString());
            } catch (NumberFormatException e) {
                bitrate[0] = -1;
            }
            bitrate[1] = min;
            bitrate[2] = max;
            if (bitrate[0] < min || bitrate[0] > max) {
                ToastUtil.showToast(mActivity, getString(R.string.param_error));
                bitrate[0] = 0;
                return bitrate;
            }
        } else {
            bitrate[0] = min;
            bitrate[1] = min;
            bitrate[2] = max;
        }
        return bitrate;
    }

    /**
     * Only CBR sets Bitrate here; VBR leaves it unchanged. Custom mode (item 1) takes the checked
     * text and returns false to stop Apply when it is rejected; preset mode reads bitrateIndex
     * from the list for the current stream.
     */
    private boolean getBitrate() {
        if ("CBR".equals(tmpConfig.BitrateType)) {
            if (spBitrate.getSelectedItemId() == 1) {
                if (checkBitrateValue()[0] == 0) {
                    return false;
                }
                tmpConfig.Bitrate = String.valueOf(checkBitrateValue()[0]);
            } else {
                if ("main".equals(tag))
                    tmpConfig.Bitrate = bitrate_pre_main.get(bitrateIndex);
                else
                    tmpConfig.Bitrate = bitrate_pre_sub.get(bitrateIndex);
            }
        }
        return true;
    }

    /**
     * curOPT is set to apply so the receiver reports the result and a timeout does not undo the
     * stream selection.
     */
    private void putValue() {
        curOPT = OPT_APPLY;
        String index = "";
        if ("main".equals(tag)) {
            index = "1";
        } else if ("sub".equals(tag)) {
            index = "2";
        } else if ("sec".equals(tag)) {
            index = "3";
        }
        if (!getBitrate()) {
            return;
        }
        String putCmd = "PUT /Streams/" + curChannel + "/" + index;
        String xml = PutXMLString.getStreamXml(tmpConfig);

        // The command line and XML body are separated by an empty line, as in an HTTP request.
        putCmd = putCmd + "\r\n" + "\r\n" + xml;
        DevicesManage.getInstance().cmd902(dev.getDid(), putCmd, PUT_CONFIG);

        exitDialog.show();
        handler.removeCallbacks(exitRuna);
        handler.postDelayed(exitRuna, 10000);
    }

    /**
     * Prepares for a fresh config reply: the lists are emptied, the custom bitrate text is
     * cleared, and every selection index goes back to 0.
     */
    private void clearLists() {
        resolutionList.clear();
        frameList.clear();
        codecStringList.clear();
        etBitrateCus.setText("");

        capIndex = typeIndex = typeCodecIndex = resolutionIndex = bitrateCtlIndex = bitrateIndex = qualityIndex = 0;
    }

    /**
     * Highlights the button for the current tag and greys out the other two; any other tag value
     * leaves the colours unchanged.
     */
    private void resetButton() {
        if ("main".equals(tag)) {
            btnMain.setBackgroundResource(R.drawable.button_register_press);
            btnMain.setTextColor(Color.parseColor("#ffffff"));
            btnSub.setBackgroundResource(R.drawable.button_register_normal);
            btnSub.setTextColor(Color.parseColor("#000000"));
            btnSec.setBackgroundResource(R.drawable.button_register_normal);
            btnSec.setTextColor(Color.parseColor("#000000"));
        } else if ("sub".equals(tag)) {
            btnSub.setBackgroundResource(R.drawable.button_register_press);
            btnSub.setTextColor(Color.parseColor("#ffffff"));
            btnMain.setBackgroundResource(R.drawable.button_register_normal);
            btnMain.setTextColor(Color.parseColor("#000000"));
            btnSec.setBackgroundResource(R.drawable.button_register_normal);
            btnSec.setTextColor(Color.parseColor("#000000"));
        } else if ("sec".equals(tag)) {
            btnSec.setBackgroundResource(R.drawable.button_register_press);
            btnSec.setTextColor(Color.parseColor("#ffffff"));
            btnSub.setBackgroundResource(R.drawable.button_register_normal);
            btnSub.setTextColor(Color.parseColor("#000000"));
            btnMain.setBackgroundResource(R.drawable.button_register_normal);
            btnMain.setTextColor(Color.parseColor("#000000"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing the dialog here also means a pending timeout sees it hidden and does nothing.
        if (this.exitDialog != null) {
            this.exitDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending timeouts and messages so none run against a destroyed fragment, then
        // unregisters the receiver from the activity it was registered on.
        handler.removeCallbacksAndMessages(null);
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }
}
