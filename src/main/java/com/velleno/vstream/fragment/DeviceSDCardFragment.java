/*
 * Shows the SD card of one device and lets the user format it, sending both requests through
 * DevicesManage and getting the answers back as broadcasts. initData picks the device from FList
 * by the position set beforehand, registers the receiver, sends the info query and covers the
 * screen with a dialog that can't be cancelled; callback sends the query again on demand. The
 * receiver fills the text views, or reports the format result and closes the matching dialog. The
 * Handler shows the format dialog and treats any dialog still open after 10 s as a timeout.
 * onDestroy clears pending messages, dialogs and the receiver.
 */
package com.velleno.vstream.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.DeviceConfigActivity;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.util.ToastUtil;

import java.math.BigDecimal;

public class DeviceSDCardFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener {
    /**
     * Values of the "result" extra in both reply broadcasts; any other value takes no branch in
     * the receiver.
     */
    private static final String RESULT_OK = "ok";
    private static final String RESULT_AUTH_FAIL = "auth_failure";
    private static final String RESULT_NOT_ALLOW = "notallowed";
    private static final String RESULT_OTHER = "other error";
    /**
     * Values of the "status" extra; any other status leaves the previous status text in place.
     */
    private static final String STATUS_RW = "rw";//可读写
    private static final String STATUS_RO = "ro";//只读
    private static final String STATUS_FORMAT = "formatting";//正在格式化
    /**
     * Message codes for handler: FORMAT_PREPARE shows the format dialog and arms its timeout,
     * while TIME_OUT reports a request that got no reply.
     */
    private static final int FORMAT_PREPARE = 1;
    private static final int TIME_OUT = 0;
    private Activity mAcitivity;
    //设备信息
    private DeviceInfo dev;
    /**
     * Index into FList of the device to show; it must be set with setPosition before initData
     * runs, which reads it once.
     */
    private int position;
    //挂载的dialog
    private Dialog exitDialog, formatDialog;
    //查询
    private TextView tvName, tvTotal, tvFree, tvStatus;
    private Button btnFormat;

    @Override
    protected View initView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        View v = mInflater.inflate(R.layout.fragment_set_sdcard, container, false);
        tvName = v.findViewById(R.id.frag_sdcard_name);
        tvTotal = v.findViewById(R.id.frag_sdcard_total);
        tvFree = v.findViewById(R.id.frag_sdcard_use);
        tvStatus = v.findViewById(R.id.frag_sdcard_status);
        btnFormat = v.findViewById(R.id.frag_sdcard_format);

        return v;
    }

    @Override
    protected void initData() {
        mAcitivity = getActivity();
        btnFormat.setOnClickListener(this);
        //接收数据
        dev = FList.getInstance().get(position);
        //注册广播
        regFilter();
        //查询sd卡
        DevicesManage.getInstance().getSDcardInfo(dev.getDid());
        // The query dialog is built once and reused by callback; it can't be cancelled, so it
        // stays until an ok reply or the timeout.
        if (exitDialog == null) {
            exitDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // After 10 s dialogRun checks whether the dialog is still up, which means no ok reply
        // came, and raises TIME_OUT.
        handler.postDelayed(dialogRun, 10 * 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_sdcard_format:
                // Formatting starts only after the user confirms; the cancel button does nothing
                // beyond closing the prompt.
                new AlertDialog.Builder(mActivity)
                        .setTitle(getString(R.string.tips_format_sdcard_confirm))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DevicesManage.getInstance().formatSDcard(dev.getDid());
                                //显示格式化进程dialog
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.sendEmptyMessage(FORMAT_PREPARE);
                                    }
                                });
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

    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.RET_GET_SDCARD_INFO");
        intentFilter.addAction("com.welteren.gcd10000.RET_FORMAT_SDCARD");
        // From API 33, where Context.RECEIVER_NOT_EXPORTED exists, the receiver is registered with
        // that flag; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            mAcitivity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mAcitivity.registerReceiver(receiver, intentFilter);
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context context, Intent intent) {
            String result;
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.RET_GET_SDCARD_INFO":
                    result = intent.getStringExtra("result");
                    // Only an ok reply closes the query dialog; any other result leaves it up
                    // until dialogRun reports a timeout.
                    if (RESULT_OK.equals(result)) {
                        exitDialog.dismiss();
                        String name = intent.getStringExtra("sdcard_name");
                        String total = intent.getStringExtra("total");
                        String avail = intent.getStringExtra("available");
                        // Sizes arrive as strings, are divided by 1024 * 1024 and are rounded
                        // half-up to two decimals. For example, total "15523840" gives 14.8046875,
                        // which rounds to 14.80, and doubleValue prints "14.8 G".
                        double totalInfo = Double.parseDouble(total) / (1024 * 1024);
                        BigDecimal tota = new BigDecimal(totalInfo);
                        double totalDou = tota.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tvName.setText(name);
                        tvTotal.setText(totalDou + " G");
                        double availInfo = Double.parseDouble(avail) / (1024 * 1024);
                        BigDecimal us = new BigDecimal(availInfo);
                        double availDou = us.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        tvFree.setText(availDou + " G");
                        String status = intent.getStringExtra("status");
                        if (STATUS_RW.equals(status)) {
                            tvStatus.setText(getString(R.string.sdcard_set_status_rw));
                        } else if (STATUS_RO.equals(status)) {
                            tvStatus.setText(getString(R.string.sdcard_set_status_ro));
                        } else if (STATUS_FORMAT.equals(status)) {
                            tvStatus.setText(getString(R.string.sdcard_set_status_format));
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_FORMAT_SDCARD":
                    result = intent.getStringExtra("result");
                    // The format dialog is closed on any reply; auth_failure and notallowed share
                    // one message, and an unknown result shows no toast.
                    formatDialog.dismiss();
                    if (RESULT_OK.equals(result)) {
                        ToastUtil.showToast(getActivity(), getString(R.string.tips_format_sdcard_success));
                    } else if (RESULT_AUTH_FAIL.equals(result)) {
                        ToastUtil.showToast(getActivity(), getString(R.string.tips_format_sdcard_failed));
                    } else if (RESULT_NOT_ALLOW.equals(result)) {
                        ToastUtil.showToast(getActivity(), getString(R.string.tips_format_sdcard_failed));
                    } else if (RESULT_OTHER.equals(result)) {
                        ToastUtil.showToast(getActivity(), getString(R.string.modify_error));
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FORMAT_PREPARE:
                    if (formatDialog == null) {
                        formatDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
                        formatDialog.setContentView(R.layout.dialog_layout);
                        formatDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                        formatDialog.setCancelable(false);
                    }
                    formatDialog.show();
                    // The check fires TIME_OUT only if the format dialog is still showing 10 s
                    // later, that is, no format reply arrived.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (formatDialog.isShowing()) {
                                handler.sendEmptyMessage(TIME_OUT);
                            }
                        }
                    }, 10 * 1000);
                    break;
                // A timeout also closes the query dialog. If no format was ever started,
                // formatDialog is still null and the whole activity is finished; otherwise only
                // the format dialog is closed and the screen stays.
                case TIME_OUT:
                    ToastUtil.showToast(mAcitivity, getString(R.string.channel_request_timeout));
                    exitDialog.dismiss();
                    if (formatDialog != null) {
                        formatDialog.dismiss();
                    } else {
                        getActivity().finish();
                    }
                    break;
            }
        }
    };
    /**
     * Held in a field so callback can remove the pending copy before re-arming it.
     */
    private Runnable dialogRun = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending timeouts are dropped so none fires after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        if (formatDialog != null) {
            formatDialog.dismiss();
        }
        // receiver is set at construction, so this check always passes and the receiver registered
        // in initData is removed.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Called through DeviceConfigActivity.OnSaveIVClickListener to refresh the card info; it
     * relies on initData having set dev and built exitDialog.
     */
    @Override
    public void callback() {
        //查询sd卡
        DevicesManage.getInstance().getSDcardInfo(dev.getDid());
        exitDialog.show();
        // The earlier dialogRun is removed first, so only one 10 s timeout is pending after a
        // refresh.
        handler.removeCallbacks(dialogRun);
        handler.postDelayed(dialogRun, 10 * 1000);
    }
}
