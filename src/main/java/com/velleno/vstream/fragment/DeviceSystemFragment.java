/*
 * Fragment screen for one device that offers factory reset, default-settings restore, reboot,
 * alarm-output clearing and AP-mode switching, each behind a confirmation dialog. A confirmed
 * action sends a command through DevicesManage, shows a non-cancelable waiting dialog and arms a
 * 10-second timeout runnable on the shared handler. Results come back as broadcasts to the
 * receiver registered in initData, which dismisses the waiting dialog and shows a success or error
 * toast. If the dialog is still up when the timer fires, a timeout toast is shown instead.
 * setPosition must be called before initData because the device is looked up by that index, and
 * onDestroy cancels the timer and unregisters the receiver.
 */
package com.velleno.vstream.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vstream.util.HttpUtils;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.util.XmlUtils;

public class DeviceSystemFragment extends BaseFragment implements View.OnClickListener {


    private Button btnFactory;
    private Button btnDefault;
    private Button btnReboot;
    private Button btnAlarmClear;
    private Button btnAP;

    /**
     * Each PUT_* string is a method plus path, passed as both arguments to cmd902; the matching
     * *_XML constant is the path fragment searched for in the requestURL of the device's
     * ResponseStatus reply.
     */
    private static final String PUT_REBOOT = "PUT /System/Reboot";
    private static final String PUT_REBOOT_XML = "/System/Reboot";
    private static final String PUT_RESET = "PUT /System/FactoryDefaultV2";
    private static final String PUT_RESET_XML = "/System/FactoryDefaultV2";
    // PUT /System/1/RemoteAlarmOutClear/0
    private static final String PUT_ALARM_CLEAR = "PUT /System/1/RemoteAlarmOutClear/0";
    /**
     * Matched by substring, so a reply for "/System/1/RemoteAlarmOutClear/0" or for any other
     * trailing index matches this.
     */
    private static final String PUT_ALARM_CLEAR_XML = "/RemoteAlarmOutClear/";
    // PUT /System/FactoryDefault
    private static final String PUT_DEFAULT = "PUT /System/FactoryDefault";
    private static final String PUT_DEFAULT_XML = "/System/FactoryDefault";

    private static final String RESUME_OK = "ok";
    private static final String RESUME_NEED_REBOOT = "need_reboot";

    /**
     * The what code the timeout runnable posts to the handler; onDestroy also removes any queued
     * copy.
     */
    private static final int TIME_OUT = 0x00;

    private Activity mActivity;

    /**
     * Index into the FList device list; it stays 0 unless setPosition is called before initData
     * reads it.
     */
    private int position;

    /**
     * The target of every command, and the id used to drop HTTP-config broadcasts meant for other
     * devices.
     */
    private DeviceInfo dev;

    /**
     * A single waiting dialog shared by all actions; it is created once in initData and closed by
     * the receiver, the timeout message or onDestroy.
     */
    private Dialog defaultDialog;

    private boolean ipc = true;


    /**
     * Bound to the looper of the thread that constructs the fragment, so the toast and dismiss run
     * on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIME_OUT) {
                ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
                if (defaultDialog.isShowing()) {
                    defaultDialog.dismiss();
                }
            }
        }
    };

    /**
     * Dispatches on the broadcast action; most cases read the "result" extra and treat exactly
     * "ok" as success, and anything else, including null, as failure.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.RET_REMOTE_REBOOT":
                    if (defaultDialog != null) defaultDialog.dismiss();
                    if ("ok".equals(result)) {
                        ToastUtil.showToast(mActivity, getString(R.string.dev_reboot_success));
                    } else {
                        ToastUtil.showToast(mActivity, getString(R.string.dev_reboot_error));
                    }
                    break;

                case "com.welteren.gcd10000.RET_RESUME_FACTORY":
                    if (defaultDialog != null) defaultDialog.dismiss();
                    if ("ok".equals(result)) {
                        ToastUtil.showToast(mActivity, getString(R.string.dev_resume_success));
                    } else if (RESUME_NEED_REBOOT.equals(result)) {
                        ToastUtil.showToast(mActivity, getString(R.string.dev_resume_success));
                    } else {
                        ToastUtil.showToast(mActivity, getString(R.string.dev_resume_error));
                    }
                    break;

                case "com.welteren.gcd10000.RET_GET_NETWORK_INFO":
                    defaultDialog.dismiss();
                    if ("ok".equals(result)) {
                        intent.getStringExtra("netcardType");
                        String apMode = intent.getStringExtra("apMode");
                        if (apMode.equals("AP")) {
                        } else if (apMode.equals("unknown")) {                // "unknown" 或者无网络
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_ENTER_AP_MODE":
                    if (defaultDialog != null) defaultDialog.dismiss();
                    if ("ok".equals(result)) {
                        ToastUtil.showToast(mActivity, getString(R.string.enter_ap_mode_successfully));
                    } else {
                        ToastUtil.showToast(mActivity, getString(R.string.enter_ap_mode_failed));
                    }
                    break;
                // Replies to cmd902 commands arrive here for any device, so the deviceId check
                // drops those that are not for dev.
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String httpResp = intent.getStringExtra("http");
                    intent.getStringExtra("tag");
                    String deviceId = intent.getStringExtra("deviceId");
                    //过滤不是该设备的 不处理
                    if (deviceId == null || !deviceId.equals(dev.getDid())) {
                        return;
                    }

                    //过滤null数据
                    if (!HttpUtils.checkInvalid(httpResp)) {
                        defaultDialog.dismiss();
                        ToastUtil.showToast(mActivity,getString(R.string.mirror_toast_unsupport));
                        return;
                    }

                    // If no XML info can be extracted, the reply is ignored and the waiting dialog
                    // is left for the timeout to close.
                    if (HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(httpResp)) == null){
                        return;
                    }

                    if (HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(httpResp)).contains("ResponseStatus")) {
                        RESPONSESTATUS bean = XmlUtils.parseResponse(HttpUtils.getResponseXML(httpResp));
                        // Order matters: "/System/FactoryDefaultV2" contains
                        // "/System/FactoryDefault", so testing the default path first would report
                        // a factory-reset reply as a default restore. In every branch, status code
                        // "0" is the only success value.
                        if (bean.requestURL.contains(PUT_RESET_XML)) {
                            defaultDialog.dismiss();
                            if ("0".equals(bean.statusCode)) {
                                ToastUtil.showToast(mActivity, getString(R.string.dev_resume_success));
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.dev_resume_error));
                            }
                        } else if (bean.requestURL.contains(PUT_DEFAULT_XML)) {
                            defaultDialog.dismiss();
                            if ("0".equals(bean.statusCode)) {
                                ToastUtil.showToast(mActivity, getString(R.string.dev_resume_default_succ));
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.dev_resume_default_error));
                            }
                        } else if (bean.requestURL.contains(PUT_REBOOT_XML)) {
                            // The dialog is dismissed before the status check, so the remoteReboot
                            // fallback on failure runs with no waiting dialog and no new timeout.
                            defaultDialog.dismiss();
                            if ("0".equals(bean.statusCode)) {
                                ToastUtil.showToast(mActivity, getString(R.string.dev_reboot_success));
                            } else {
                                // 失败时改用 remoteReboot 重启
                                DevicesManage.getInstance().remoteReboot(dev.getDid());
                            }
                        } else if (bean.requestURL.contains(PUT_ALARM_CLEAR_XML)) {
                            defaultDialog.dismiss();
                            if ("0".equals(bean.statusCode)) {
                                ToastUtil.showToast(mActivity, getString(R.string.dev_cleanAlarm_default_succ));
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.dev_cleanAlarm_default_error));
                            }
                        }

                    }

                    break;

                default:
                    break;
            }
        }

    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The button fields set here are used in initData, so initView must run first.
        View view = inflater.inflate(R.layout.fragment_dev_system, container, false);
        btnFactory = (Button) view.findViewById(R.id.frag_dev_info_resume_factory);
        btnDefault = (Button) view.findViewById(R.id.frag_dev_info_resume_default);
        btnReboot = (Button) view.findViewById(R.id.frag_dev_info_remote_reboot);
        btnAlarmClear = (Button) view.findViewById(R.id.frag_dev_info_alarm_clear);
        btnAP = (Button) view.findViewById(R.id.frag_dev_info_ap);
        return view;
    }

    @Override
    protected void initData() {
        mActivity = getActivity();

        btnFactory.setOnClickListener(this);
        btnDefault.setOnClickListener(this);
        btnReboot.setOnClickListener(this);
        btnAlarmClear.setOnClickListener(this);
        btnAP.setOnClickListener(this);
        // Reads the device at position, so setPosition must already have been called.
        dev = FList.getInstance().get(position);

        // Registration uses mActivity, so it has to come after the assignment above.
        regFilter();

        if (defaultDialog == null) {
            defaultDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
            defaultDialog.setContentView(R.layout.dialog_layout);
            defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            // Non-cancelable, so the back key cannot close it; only a result, the timeout or
            // onDestroy does.
            defaultDialog.setCancelable(false);
        }
        // Alarm clearing is made visible only for multi-channel devices, and onClick refuses
        // factory reset for those same devices.
        if (dev.getChannelSize() > 1) {
            btnAlarmClear.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_dev_info_ap:
                new AlertDialog.Builder(mActivity)
                        .setMessage(getText(R.string.tips_switch_ap_confirm))
                        .setTitle(getText(R.string.tips_ap_setting))
                        .setPositiveButton(getText(R.string.ok),
                                new AlertDialog.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // Removing the runnable first keeps at most one pending
                                        // timeout, and each confirm restarts the 10000 ms window.
                                        handler.removeCallbacks(runnable);
                                        handler.postDelayed(runnable, 10000);
                                        defaultDialog.show();
                                        DevicesManage.getInstance().enterAPMode(dev.getDid());
                                    }
                                }
                        )

                        .setNegativeButton(getText(R.string.cancel),
                                new AlertDialog.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        )
                        .create().show();
                break;
            case R.id.frag_dev_info_resume_factory:
                new AlertDialog.Builder(mActivity)
                        .setTitle(getString(R.string.dev_resume_confirm))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A device with more than one channel gets the unsupported toast
                                // and no command is sent.
                                if (dev.getChannelSize() > 1) {
                                    ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                                    return;
                                }
                                // Unlike the AP branch, the command is sent before the timer and
                                // the waiting dialog are set up.
                                DevicesManage.getInstance().cmd902(dev.getDid(), PUT_RESET, PUT_RESET);
                                handler.removeCallbacks(runnable);
                                handler.postDelayed(runnable, 10000);
                                defaultDialog.show();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
                break;

            case R.id.frag_dev_info_resume_default:
                new AlertDialog.Builder(mActivity)
                        .setTitle(getString(R.string.dev_default_confirm))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DevicesManage.getInstance().cmd902(dev.getDid(), PUT_DEFAULT, PUT_DEFAULT);
                                handler.removeCallbacks(runnable);
                                handler.postDelayed(runnable, 10000);
                                defaultDialog.show();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
                break;
            case R.id.frag_dev_info_remote_reboot:
                new AlertDialog.Builder(mActivity)
                        .setTitle(getString(R.string.dev_reboot_confirm))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DevicesManage.getInstance().cmd902(dev.getDid(), PUT_REBOOT, PUT_REBOOT);
                                handler.removeCallbacks(runnable);
                                handler.postDelayed(runnable, 10000);
                                defaultDialog.show();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
                break;

            case R.id.frag_dev_info_alarm_clear:
                new AlertDialog.Builder(mActivity)
                        .setTitle(getString(R.string.dev_cleanAlarm_confirm))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DevicesManage.getInstance().cmd902(dev.getDid(), PUT_ALARM_CLEAR, PUT_ALARM_CLEAR);
                                handler.removeCallbacks(runnable);
                                handler.postDelayed(runnable, 10000);
                                defaultDialog.show();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
                break;
        }
    }

    // 请求超时检查
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // TIME_OUT is sent only if the waiting dialog is still showing after the delay, so a
            // reply that already dismissed it suppresses the timeout toast.
            if (defaultDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    /**
     * Called from initData; each registration made here is paired with the unregister in
     * onDestroy.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        filter.addAction("com.welteren.gcd10000.RET_REMOTE_REBOOT");
        filter.addAction("com.welteren.gcd10000.RET_RESUME_FACTORY");
        filter.addAction("com.welteren.gcd10000.RET_GET_NETWORK_INFO");
        filter.addAction("com.welteren.gcd10000.RET_ENTER_AP_MODE");

        mActivity.registerReceiver(receiver, filter);
    }

    /**
     * Takes effect only if called before initData, since that is when the index is read.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears both the pending runnable and any queued TIME_OUT message, so neither touches the
        // dialog or getString after the fragment is destroyed.
        handler.removeCallbacks(runnable);
        handler.removeMessages(TIME_OUT);
        if (defaultDialog != null && defaultDialog.isShowing()) {
            defaultDialog.dismiss();
        }
        if (receiver != null) {
            // Unregisters from the hosting activity, which is where regFilter registered it.
            getActivity().unregisterReceiver(receiver);
        }
    }
}
