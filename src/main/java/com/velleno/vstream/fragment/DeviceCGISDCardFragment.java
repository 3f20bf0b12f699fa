/*
 * Shows the storage card details of one device from the device list and runs a remote format of
 * that card. initData registers a broadcast receiver, sends a "GET /Disk" command through
 * DevicesManage.cmd902, shows a blocking loading dialog and arms a 10 s timeout. Replies arrive as
 * broadcasts: a DiskList reply is parsed into mList and rendered by initTableLayout, and an
 * accepted format call opens a progress dialog and starts a Timer that polls the disk list. Each
 * polled reply updates that dialog; a final format status stops the timer and posts a handler
 * message that opens a result dialog, which can offer a remote reboot. The handler, exitRunable,
 * exitDialog, formatDialog, formatTimer and firstLoad are shared across these steps and must stay
 * in step.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.xmlconfig.DISK;
import com.velleno.vstream.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vstream.util.DimensionConvert;
import com.velleno.vstream.util.HttpUtils;
import com.velleno.vstream.util.LogManager;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.util.XmlUtils;
import com.velleno.vstream.view.CustomDialog;

import java.math.BigDecimal;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * setPosition must be called before initData runs, because initData uses position to look up the
 * device in FList.
 */
public class DeviceCGISDCardFragment extends BaseFragment implements View.OnClickListener {
    private TextView tvName, tvTotal, tvFree, tvStatus;
    private Button btnFormat;

    private int position;
    /**
     * One non-cancelable loading dialog shared by the initial load, the format request and the
     * reboot request; exitRunable treats "still showing" as "no reply arrived".
     */
    private Dialog exitDialog;
    /**
     * Created lazily by showFormattingDialog and reused; formatDialogTv stays null until the first
     * format is accepted, and that null gates all format-status handling in initTableLayout.
     */
    private CustomDialog formatDialog;
    private TextView formatDialogTv;

    private Activity mActivity;

    /**
     * Disks parsed from the latest DiskList reply; only the first entry is ever displayed.
     */
    private List<DISK> mList;

    private DeviceInfo dev;

    private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    private final int FP = LinearLayout.LayoutParams.FILL_PARENT;

    private final static int TIME_OUT = 0;
    private final static int CANCEL_FORMAT = 1;

    /**
     * These message codes are also passed as curType to showFormatResultDialog, which picks its
     * text and buttons from them.
     */
    private final static int DISK_STATUS_ED_MSG = 10;//Disk Format Status
    private final static int DISK_STATUS_EXCEPTION_MSG = 11;//Disk Format Status
    private final static int DISK_STATUS_REBOOT_MSG = 12;//Disk Format Status
    private final static int DISK_STATUS_BUSY_MSG = 13;//Disk Format Status
    private final static int FORMAT_TIME_OUT = 14;//Disk Format Status

    private int channelSize = 0;

    private String curChannel = "1";

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Replaced by a new Timer each time a format is accepted; cancelled on a final format status,
     * on the format timeout and in onDestroy.
     */
    private Timer formatTimer;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_sdcard, container, false);

        tvName = (TextView) view.findViewById(R.id.frag_sdcard_name);
        tvTotal = (TextView) view.findViewById(R.id.frag_sdcard_total);
        tvFree = (TextView) view.findViewById(R.id.frag_sdcard_use);
        tvStatus = (TextView) view.findViewById(R.id.frag_sdcard_status);
        btnFormat = (Button) view.findViewById(R.id.frag_sdcard_format);

        return view;
    }

    @Override
    protected void initData() {

        // mActivity must be set before regFilter, which registers the receiver on it.
        mActivity = getActivity();
        btnFormat.setOnClickListener(this);

        // Registering before the command is sent means a reply broadcast that comes back quickly
        // is not missed.
        regFilter();

        dev = FList.getInstance().get(position);

        // The reply is handled by the receiver's DiskList branch, which also dismisses exitDialog
        // and so defuses the timeout armed below.
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_DISK, GET_DISK);

        channelSize = dev.getChannelSize();

        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // If exitDialog is still showing after 10 s, exitRunable posts TIME_OUT, which toasts and
        // finishes the activity.
        handler.postDelayed(exitRunable, 1000 * 10);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_sdcard_format:
                // Only the positive button sends the format request; cancel does nothing.
                new AlertDialog.Builder(mActivity)
                        .setTitle(getString(R.string.tips_format_sdcard_confirm))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                DevicesManage.getInstance().cmd902(dev.getDid(), PUT_FORMAT, PUT_FORMAT);
                                exitDialog.show();
                                // Removing before reposting keeps a single pending timeout and
                                // restarts the 10 s window for the format reply.
                                handler.removeCallbacks(exitRunable);
                                handler.postDelayed(exitRunable, 1000 * 10);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that builds
     * the fragment; it receives messages from exitRunable and initTableLayout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reached when the initial load, the format request or the reboot request got no
                // reply within its window; the whole screen is closed.
                case TIME_OUT:
                    ToastUtil.showToast(
                            mActivity,
                            getString(R.string.channel_request_timeout));
                    exitDialog.dismiss();
                    mActivity.finish();
                    break;

                // Each final format status closes the progress dialog before opening the matching
                // result dialog.
                case DISK_STATUS_ED_MSG:
                    if (formatDialog != null) {
                        formatDialog.dismiss();
                    }
                    showFormatResultDialog(DISK_STATUS_ED_MSG);
                    break;

                case DISK_STATUS_EXCEPTION_MSG:
                    if (formatDialog != null) {
                        formatDialog.dismiss();
                    }
                    showFormatResultDialog(DISK_STATUS_EXCEPTION_MSG);
                    break;

                case DISK_STATUS_REBOOT_MSG:
                    if (formatDialog != null) {
                        formatDialog.dismiss();
                    }
                    showFormatResultDialog(DISK_STATUS_REBOOT_MSG);
                    break;

                case DISK_STATUS_BUSY_MSG:
                    if (formatDialog != null) {
                        formatDialog.dismiss();
                    }
                    showFormatResultDialog(DISK_STATUS_BUSY_MSG);
                    break;

                // Polling is still running on a timeout, so the timer is cancelled here; for the
                // other final statuses initTableLayout cancels it itself.
                case FORMAT_TIME_OUT:
                    if (formatTimer != null) {
                        formatTimer.cancel();
                    }
                    if (formatDialog != null) {
                        formatDialog.dismiss();
                    }
                    showFormatResultDialog(FORMAT_TIME_OUT);
                default:
                    break;
            }
        }
    };

    /**
     * Serves both timeouts: the 10 s loading timeout and the 120 s format timeout posted by
     * showFormattingDialog. The two checks are independent, so if both dialogs are showing both
     * messages are sent.
     */
    private Runnable exitRunable = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }

            // firstLoad turns false only once a DiskList has arrived, so the format timeout cannot
            // fire before disk information has been shown.
            if (!firstLoad && formatDialog != null && formatDialog.isShowing()) {
                handler.sendEmptyMessage(FORMAT_TIME_OUT);
            }
        }
    };

    private boolean firstLoad = true;
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The result extra is read only by the reboot branch.
            String strResult = intent.getStringExtra("result");
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    intent.getStringExtra("tag");
                    String devId = intent.getStringExtra("deviceId");
                    // Broadcasts for any other device id are ignored.
                    if (devId != null && devId.equals(dev.getDid())) {
                        // When checkInvalid returns false the device is treated as unsupported and
                        // the screen closes at once.
                        if (!HttpUtils.checkInvalid(http)) {
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                            return;
                        }

                        String httpXml = HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(http));

                        // A null body drops the broadcast without dismissing exitDialog, so the
                        // pending timeout still applies.
                        if (httpXml == null)
                            break;

                        LogManager.e("sd", http);
                        // DiskList replies come from both the initial GET and the polling timer;
                        // each one re-renders the views and advances the format dialog.
                        if (httpXml.contains("DiskList")) {
                            firstLoad = false;
                            exitDialog.dismiss();
                            mList = XmlUtils.parseDiskList(HttpUtils.getResponseXML(http));
                            initTableLayout();
                        } else if (httpXml.contains("ResponseStatus")) {
                            RESPONSESTATUS resposestatus = XmlUtils.parseResponse(HttpUtils.getResponseXML(http));
                            // Only ResponseStatus replies whose requestURL contains the format
                            // path are acted on; others are ignored.
                            if (resposestatus.requestURL.contains(PUT_FORMAT_XML)) {
                                exitDialog.dismiss();
                                // Status code "0" accepts the format; the first poll goes out
                                // after 500 ms and then every 10000 ms.
                                if ("0".equals(resposestatus.statusCode)) {
                                    showFormattingDialog();
                                    formatTimer = new Timer();
                                    // The task runs on the Timer's own background thread, so
                                    // cmd902 is called from there rather than from the main
                                    // thread.
                                    formatTimer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            DevicesManage.getInstance().cmd902(dev.getDid(), GET_DISK, GET_DISK);
                                        }
                                    }, 500, 10000);
                                } else {
                                    // On a non-zero status no progress dialog or timer is started.
                                    ToastUtil.showToast(mActivity, getString(R.string.tips_format_sdcard_failed));
                                }
                            }
                        }
                    }
                    break;
                // Reply to the remoteReboot sent from the result dialog; only the result "ok"
                // counts as success.
                case "com.welteren.gcd10000.RET_REMOTE_REBOOT":
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                    }

                    if ("ok".equals(strResult)) {
                        ToastUtil.showToast(mActivity, getString(R.string.dev_reboot_success));
                    } else {
                        ToastUtil.showToast(mActivity, getString(R.string.dev_reboot_error));
                    }
                    break;
            }
        }

    };

    /**
     * With a null or empty list the button is greyed out and disabled, and the method returns
     * before any format-dialog handling.
     */
    private void initTableLayout() {
        if (mList == null || mList.size() == 0) {
            btnFormat.setBackgroundResource(R.drawable.button_register_gray);
            btnFormat.setEnabled(false);
            return;
        } else {
            // A zero capacity disables the button, but the rest of the values are still rendered.
            if ("0".equals(mList.get(0).TotalCapacity)) {
                btnFormat.setEnabled(false);
            }

            // Capacity values are divided by 1024 and rounded half-up to one decimal, e.g. "30436"
            // gives 29.72 and is shown as "29.7 G"; a non-numeric value makes parseDouble throw.
            double temp = Double.parseDouble(mList.get(0).TotalCapacity) / 1024;

            BigDecimal bd = new BigDecimal(temp);
            double dec = bd.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

            tvTotal.setText(dec + " G");

            temp = Double.parseDouble(mList.get(0).AvailableCapacity) / 1024;

            bd = new BigDecimal(temp);
            dec = bd.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

            tvFree.setText(dec + " G");
            tvName.setText(mList.get(0).DiskTypeName);

            // A status matching none of the constants leaves the previous text unchanged.
            String status = mList.get(0).DiskStorageAttribute;
            if (DISK_STATUS_IDLE.equals(status)) {//空闲
                tvStatus.setText(getString(R.string.channel_status_disabled));
            } else if (DISK_STATUS_WRITTING.equals(status)) {
                tvStatus.setText(getString(R.string.dev_sdcard_writting));
            } else if (DISK_STATUS_READING.equals(status)) {
                tvStatus.setText(getString(R.string.dev_sdcard_reading));
            } else if (DISK_STATUS_EXCE.equals(status)) {
                tvStatus.setText(getString(R.string.dev_sdcard_error_format));
            } else if (DISK_STATUS_ERROR.equals(status)) {
                tvStatus.setText(getString(R.string.push_Device_Disk_Error));
            } else if (DISK_STATUS_READONLY.equals(status)) {
                tvStatus.setText(getString(R.string.sdcard_set_status_ro));
            } else if (DISK_STATUS_READWRITE.equals(status)) {
                tvStatus.setText(getString(R.string.sdcard_set_status_rw));
            } else if (DISK_STATUS_NO_SD.equals(status)) {
                tvStatus.setText(getString(R.string.dev_sdcard_no_sdcard));
            } else if (DISK_STATUS_ATTR_EXCEP_FORMAT.equals(status)) {
                tvStatus.setText(getString(R.string.dev_sdcard_error_format));
            } else if (DISK_STATUS_ATTR_EXCEP_DISK.equals(status)) {
                tvStatus.setText(getString(R.string.dev_sdcard_format_failure));
            } else if (DISK_STATUS_ATTR_REBOOT.equals(status)) {
                tvStatus.setText(getString(R.string.dev_sdcard_umount_failure));
            }

            // Skipped on the initial load, because the format dialog's text view exists only after
            // a format has been accepted.
            if (formatDialogTv != null) {
                String formatStatus = mList.get(0).DiskFormatStatus;
                // The unformatted state shows the raw status string.
                if (DISK_STATUS_UN.equals(formatStatus)) {
                    formatDialogTv.setText(formatStatus);
                } else if (DISK_STATUS_ING.equals(formatStatus)) {
                    formatDialogTv.setText(getString(R.string.sdcard_set_status_format));
                } else if (DISK_STATUS_ED.equals(formatStatus)) {
                    formatTimer.cancel();
                    formatDialogTv.setText(getString(R.string.tips_format_sdcard_success));
                    // Going through the handler makes the dialog swap run as a separate main-loop
                    // message after this render finishes.
                    Message msg = handler.obtainMessage();
                    msg.what = DISK_STATUS_ED_MSG;
                    handler.sendMessage(msg);
                } else if (DISK_STATUS_EXCEPTION.equals(formatStatus)) {
                    formatTimer.cancel();
                    formatDialogTv.setText(getString(R.string.dev_sdcard_format_failure));
                    Message msg = handler.obtainMessage();
                    msg.what = DISK_STATUS_EXCEPTION_MSG;
                    handler.sendMessage(msg);
                } else if (DISK_STATUS_REBOOT.equals(formatStatus)) {
                    formatTimer.cancel();
                    formatDialogTv.setText(getString(R.string.dev_sdcard_umount_failure));
                    Message msg = handler.obtainMessage();
                    msg.what = DISK_STATUS_REBOOT_MSG;
                    handler.sendMessage(msg);
                } else if (DISK_STATUS_BUSY.equals(formatStatus)) {
                    formatTimer.cancel();
                    formatDialogTv.setText(getString(R.string.dev_sdcard_busy));
                    Message msg = handler.obtainMessage();
                    msg.what = DISK_STATUS_BUSY_MSG;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Both actions arrive on the same receiver, which onDestroy unregisters.
     */
    private void regFilter() {
        IntentFilter itf = new IntentFilter();
        itf.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        itf.addAction("com.welteren.gcd10000.RET_REMOTE_REBOOT");
        mActivity.registerReceiver(receiver, itf);
    }

    /**
     * Values of DiskStorageAttribute, compared in initTableLayout.
     */
    private static final String DISK_STATUS_IDLE = "idle";//空闲
    private static final String DISK_STATUS_READWRITE = "readwrite";//读写
    private static final String DISK_STATUS_READONLY = "readonly";//只读
    private static final String DISK_STATUS_NO_SD = "nodisk";//无存储设置
    private static final String DISK_STATUS_WRITTING = "writting";//正在写入
    private static final String DISK_STATUS_READING = "reading";//正在读出
    private static final String DISK_STATUS_EXCE = "diskexception";//磁盘异常
    private static final String DISK_STATUS_ERROR = "diskerror";//磁盘发生错误

    private static final String DISK_STATUS_ATTR_EXCEP_FORMAT = "exceptionneedformat";	//磁盘异常，需要格式化；
    private static final String DISK_STATUS_ATTR_EXCEP_DISK = "exceptionneedChangeDisk";	//磁盘异常，需要更换磁盘；
    private static final String DISK_STATUS_ATTR_REBOOT = "formatfailedneedreboot";		//格式化失败，重启后生效；

    //磁盘格式化状态
    private static final String DISK_STATUS_UN = "unformatted";//磁盘未格式化
    /**
     * Values of DiskFormatStatus, compared in initTableLayout.
     */
    private static final String DISK_STATUS_ED = "formatted";//磁盘已格式化
    private static final String DISK_STATUS_ING = "formatting";//正在格式化
    private static final String DISK_STATUS_EXCEPTION = "format failure";//格式化异常
    private static final String DISK_STATUS_REBOOT = "umount failure";//重启生效
    private static final String DISK_STATUS_BUSY = "device is busy";//设备忙

    private static final String GET_DISK_XML = "DiskList";
    /**
     * Matched as a substring of a ResponseStatus requestURL to recognise the format reply.
     */
    private static final String PUT_FORMAT_XML = "/Record/Format/Call";

    /**
     * Each command string is passed to cmd902 as both of its arguments.
     */
    private static final String GET_DISK = "GET /Disk";
    private static final String PUT_FORMAT = "PUT /Record/Format/Call";

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending timeouts and result messages so no toast, dialog or finish() happens after
        // destruction.
        handler.removeCallbacksAndMessages(null);

        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        // Stops the background polling thread.
        if (formatTimer != null) {
            formatTimer.cancel();
        }
    }

    /**
     * The first call builds the dialog and looks up its text view; later calls only show it again.
     */
    private void showFormattingDialog() {
        if (formatDialog == null) {
            formatDialog = new CustomDialog(mActivity,
                    R.style.CommonDialogStyle, R.layout.dialog_format);
            formatDialog.setCanceledOnTouchOutside(false);
            formatDialog.setCancelable(false);
            formatDialog.show();
            formatDialogTv = (TextView) formatDialog.findViewById(R.id.dialog_format_tv);
        } else {
            formatDialog.show();
        }
        // Replaces the pending 10 s timeout with a 120 s one; if formatDialog is still showing
        // then, exitRunable posts FORMAT_TIME_OUT.
        handler.removeCallbacks(exitRunable);
        handler.postDelayed(exitRunable, 1000 * 120);
    }

    /**
     * Builds a new result dialog on every call; the width is set to 200 dp, converted to pixels,
     * after the dialog is shown.
     */
    private void showFormatResultDialog(int curType) {
        final CustomDialog resultDialog = new CustomDialog(mActivity,
                R.style.CommonDialogStyle, R.layout.dialog_format_result);
        resultDialog.setCanceledOnTouchOutside(false);
        resultDialog.setCancelable(false);
        resultDialog.show();
        // 设置宽度
        WindowManager.LayoutParams lp = resultDialog.getWindow().getAttributes();
        lp.width = DimensionConvert.dip2px(getActivity(), 200);
        resultDialog.getWindow().setAttributes(lp);
        TextView cancelTv = (TextView) resultDialog.findViewById(R.id.dialog_format_result_cancel);
        TextView sureTv = (TextView) resultDialog.findViewById(R.id.dialog_format_result_sure);
        TextView tv = (TextView) resultDialog.findViewById(R.id.dialog_format_result_tv);
        // Success and format failure show only a message with the layout's default buttons.
        // Reboot, busy and timeout relabel the buttons so cancelTv offers an immediate reboot and
        // sureTv cancels, and make cancelTv visible.
        if (DISK_STATUS_ED_MSG == curType) {
            tv.setText(getString(R.string.tips_format_sdcard_success));
        } else if (DISK_STATUS_EXCEPTION_MSG == curType) {
            tv.setText(getString(R.string.dev_sdcard_format_failure));
        } else if (DISK_STATUS_REBOOT_MSG == curType) {
            tv.setText(getString(R.string.dev_sdcard_umount_failure));
            cancelTv.setText(getString(R.string.dev_sd_immed_reboot));
            sureTv.setText(getString(R.string.cancel));
            cancelTv.setVisibility(View.VISIBLE);
        } else if (DISK_STATUS_BUSY_MSG == curType) {
            tv.setText(getString(R.string.dev_sdcard_busy));
            cancelTv.setText(getString(R.string.dev_sd_immed_reboot));
            sureTv.setText(getString(R.string.cancel));
            cancelTv.setVisibility(View.VISIBLE);
        } else if (FORMAT_TIME_OUT == curType) {
            tv.setText(getString(R.string.dev_sdcard_timeout));
            cancelTv.setText(getString(R.string.dev_sd_immed_reboot));
            sureTv.setText(getString(R.string.cancel));
            cancelTv.setVisibility(View.VISIBLE);
        }
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the three cases that revealed the reboot button send a reboot. It reuses
                // exitDialog with a fresh 10 s timeout, which the RET_REMOTE_REBOOT reply
                // dismisses.
                if (curType == DISK_STATUS_REBOOT_MSG || curType == DISK_STATUS_BUSY_MSG || curType == FORMAT_TIME_OUT) {
                    DevicesManage.getInstance().remoteReboot(dev.getDid());
                    exitDialog.show();
                    handler.removeCallbacks(exitRunable);
                    handler.postDelayed(exitRunable, 1000 * 10);
                }
                resultDialog.dismiss();
            }
        });
        // The confirm button only closes the dialog.
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });
    }
}
