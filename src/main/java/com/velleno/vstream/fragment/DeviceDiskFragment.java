/*
 * Shows the disk list of one device as a table. On start it registers a broadcast receiver, sends
 * a "GET /Disk" request through DevicesManage for the device chosen by position, shows a
 * non-cancelable waiting dialog and starts a 10-second timeout. The receiver dismisses the dialog,
 * parses the reply XML into DISK entries and adds one table row per disk. If the dialog is still
 * showing when the timeout runs, a toast is shown and the host activity finishes. The save-icon
 * callback opens a channel picker, and a positive channel it returns becomes curChannel.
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.DeviceConfigActivity;
import com.velleno.vstream.activity.HVRChannelsActivity;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.xmlconfig.DISK;
import com.velleno.vstream.util.HttpUtils;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.util.XmlUtils;

import java.math.BigDecimal;
import java.util.List;

public class DeviceDiskFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DeviceConfigActivity.OnSaveIVClickListener {

    private TableLayout layoutContent;

    private Button btnApply;

    private Activity mActivity;

    /**
     * Row layout values: each row fills the table width (FP) and wraps its content height (WC).
     */
    private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
    private final int FP = ViewGroup.LayoutParams.MATCH_PARENT;

    private static final String GET_DISK = "GET /Disk";	//获取磁盘信息
    private static final String PUT_DISK = "PUT /Disk";	//设置磁盘信息，暂时不用

    //磁盘状态
    private static final String DISK_STATUS_IDLE = "idle"; //空闲
    private static final String DISK_STATUS_WRITTING = "writting"; //正在写硬盘
    private static final String DISK_STATUS_READING = "reading"; //正在读硬盘
    private static final String DISK_STATUS_EXCE = "diskexception"; //硬盘异常
    private static final String DISK_STATUS_ERROR = "diskerror"; //硬盘错误
    private static final String DISK_STATUS_READONLY = "readonly"; //只读
    private static final String DISK_STATUS_READWRITE = "readwrite"; //读写

    /**
     * Parsed disks. It stays null until a GET_DISK reply parses, and it is replaced on each later
     * reply.
     */
    private List<DISK> mList;

    private DeviceInfo dev;

    /**
     * Index into FList that selects the device. It must be set through setPosition before initData
     * runs, or the default 0 is used.
     */
    private int position;

    private static final int TIME_OUT = 0x00;
    private Dialog exitDialog;
    /**
     * Copied from the device in initData and passed to the channel picker as a string.
     */
    private int channelSize = 0;
    /**
     * One-based channel number kept as a string; callback converts it to a zero-based index, so
     * "1" becomes 0.
     */
    private String curChannel = "1";

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so the
     * timeout message is handled on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // On timeout the whole host activity is closed, not just this fragment.
            if(msg.what == TIME_OUT)
            {
                ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
                exitDialog.dismiss();
                mActivity.finish();

            }
        }
    };
    private Runnable exitRunable = new Runnable(){
        @Override
        public void run() {
            // The receiver dismisses the dialog when any config reply arrives, so a reply within
            // 10 s makes this runnable do nothing.
            if(exitDialog.isShowing())
                handler.sendEmptyMessage(TIME_OUT);
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_disk, container, false);
        layoutContent = (TableLayout) view.findViewById(R.id.dev_disk_layout);
        return view;
    }

    @Override
    protected void initData() {
        mActivity = getActivity();

        // The receiver is registered before the request is sent so that the reply broadcast cannot
        // arrive before anyone listens.
        regFilter();

        dev = FList.getInstance().get(position);

        // GET_DISK is passed both as the request and as the last argument; the receiver only
        // builds the table when the "tag" extra equals GET_DISK.
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_DISK, GET_DISK);

        channelSize = dev.getChannelSize();
        // The dialog is built once and reused if initData runs again.
        if(exitDialog == null)
        {
            exitDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // The timeout is 10000 ms. onDestroy removes both this runnable and any TIME_OUT message.
        handler.postDelayed(exitRunable, 10000);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;

        }
    }

    /**
     * Appends one row per entry in mList without removing earlier rows, so each parsed reply adds
     * another set of rows.
     */
    private void initTableLayout() {
        layoutContent.setStretchAllColumns(true);
        // Each row has six cells: id, type name, status label, total capacity, available capacity
        // and an empty cell.
        for (int i = 0; i < mList.size(); i++) {
            TableRow tr = new TableRow(mActivity);
            tr.setGravity(Gravity.CENTER);

            TextView tvId = new TextView(mActivity);

            TextView tvType = new TextView(mActivity);

            TextView tvStatus = new TextView(mActivity);

            TextView tvDisk = new TextView(mActivity);

            TextView tvAvail = new TextView(mActivity);

            TextView tvBlank = new TextView(mActivity);

            tvId.setBackgroundResource(R.drawable.disk_bg);
            tvType.setBackgroundResource(R.drawable.disk_bg);
            tvStatus.setBackgroundResource(R.drawable.disk_bg);
            tvDisk.setBackgroundResource(R.drawable.disk_bg);
            tvAvail.setBackgroundResource(R.drawable.disk_bg);
            tvBlank.setBackgroundResource(R.drawable.disk_bg);

            tvId.setGravity(Gravity.CENTER);
            tvType.setGravity(Gravity.CENTER);
            tvStatus.setGravity(Gravity.CENTER);
            tvDisk.setGravity(Gravity.CENTER);
            tvAvail.setGravity(Gravity.CENTER);
            tvBlank.setGravity(Gravity.CENTER);

            tvId.setPadding(0, 10, 0, 10);
            tvType.setPadding(0, 10, 0, 10);
            tvStatus.setPadding(0, 10, 0, 10);
            tvDisk.setPadding(0, 10, 0, 10);
            tvAvail.setPadding(0, 10, 0, 10);
            tvBlank.setPadding(0, 10, 0, 10);

            tvId.setText(mList.get(i).DiskID);
            tvType.setText(mList.get(i).DiskTypeName);

            // Maps the device's status string to a localized label. A value matching none of the
            // seven constants leaves the status cell empty. Note that "idle" uses the
            // channel-disabled string.
            String diskStatus = mList.get(i).DiskStorageAttribute;
            if (DISK_STATUS_IDLE.equals(diskStatus)) {
                tvStatus.setText(getString(R.string.channel_status_disabled));
            } else if (DISK_STATUS_WRITTING.equals(diskStatus)) {
                tvStatus.setText(getString(R.string.dev_config_disk_writing));
            } else if (DISK_STATUS_READING.equals(diskStatus)) {
                tvStatus.setText(getString(R.string.dev_config_disk_reading));
            } else if (DISK_STATUS_EXCE.equals(diskStatus)) {
                tvStatus.setText(getString(R.string.dev_config_disk_exception));
            } else if (DISK_STATUS_ERROR.equals(diskStatus)) {
                tvStatus.setText(getString(R.string.push_Device_Disk_Error));
            } else if (DISK_STATUS_READONLY.equals(diskStatus)) {
                tvStatus.setText(getString(R.string.sdcard_set_status_ro));
            }else if (DISK_STATUS_READWRITE.equals(diskStatus)) {
                tvStatus.setText(getString(R.string.sdcard_set_status_rw));
            }

            // The capacity string must be numeric, or parseDouble throws. It is divided by 1024
            // and rounded half-up to one decimal, e.g. "1000000" → 976.5625 → 976.6.
            double totalSapce = Double.parseDouble(mList.get(i).TotalCapacity);
            //保留一位小数
            totalSapce = (totalSapce/1024);
            // new BigDecimal(double) takes the exact binary value of the quotient, and setScale
            // then rounds that value.
            BigDecimal b = new BigDecimal(totalSapce);
            totalSapce = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            tvDisk.setText(totalSapce + "");

            // Available capacity goes through the same divide-by-1024 and one-decimal rounding as
            // the total.
            double availSpace = Double.parseDouble(mList.get(i).AvailableCapacity);
            availSpace = (availSpace/1024);
            b = new BigDecimal(availSpace);
            availSpace = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            tvAvail.setText(availSpace + "");

            // The sixth cell stays empty but keeps the same background and padding as the others.
            tvBlank.setText("");

            tr.addView(tvId);
            tr.addView(tvType);
            tr.addView(tvStatus);
            tr.addView(tvDisk);
            tr.addView(tvAvail);
            tr.addView(tvBlank);

            layoutContent.addView(tr, new TableLayout.LayoutParams(FP, WC));
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }


    /**
     * 代码注释：注册广播
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        // Registered on the host activity, not the fragment, so it keeps receiving until onDestroy
        // unregisters it.
        mActivity.registerReceiver(receiver, filter);
    }

    public void setPosition(int index) {
        position = index;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    // Dismissed for every reply with this action, whatever its tag, which also
                    // stops the pending timeout from finishing the activity.
                    exitDialog.dismiss();
                    String http = intent.getStringExtra("http");
                    String tag = intent.getStringExtra("tag");

                    if (GET_DISK.equals(tag)) {
                        // The response body is pulled out of the raw HTTP text and parsed. A null
                        // list leaves the table unchanged.
                        mList = XmlUtils.parseDiskList(HttpUtils.getResponseXML(http));
                        if (mList != null) {
                            initTableLayout();
                        }
                        Log.e("dev_", http);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the pending timeout so it cannot show a toast or finish the activity after the
        // fragment is destroyed.
        handler.removeCallbacks(exitRunable);
        handler.removeMessages(TIME_OUT);
        if (receiver != null) {
            // Unregisters from the activity returned now, which is expected to be the same one
            // used in regFilter.
            getActivity().unregisterReceiver(receiver);
        }
    }


    @Override
    public void callback() {
        Intent intent = new Intent(mActivity, HVRChannelsActivity.class);
        intent.putExtra("channelSize", channelSize + "");
        intent.putExtra("index", Integer.parseInt(curChannel)-1);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (data != null) {
                // The "channel" extra is unboxed from an Integer. A value of 0 or below is
                // ignored, and the previous curChannel is kept.
                int channel = (Integer) data.getExtras().get("channel");
                if(channel > 0)
                {
                    if(!curChannel.equals(channel+""))
                    {
                        curChannel = channel+"";
                    }
                }
            }
        }
    }

}
