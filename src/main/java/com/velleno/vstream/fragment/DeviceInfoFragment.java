/*
 * Shows a device's model, firmware version and network settings for the entry chosen by position
 * in the shared device list. initData registers a broadcast receiver and sends three requests for
 * that device: its info, its netcard type and its network config. It also shows a non-cancelable
 * wait dialog with a 10-second timeout. The device-info reply closes the dialog and fills in model
 * and version. The netcard reply picks the wired or wireless mode and requests the config again,
 * and the config reply fills the fields from the entry of that mode. If the dialog is still up
 * when the timeout runs, the hosting activity is finished, and onDestroy cancels pending callbacks
 * and unregisters the receiver.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.util.ToastUtil;

import java.util.List;

public class DeviceInfoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Message codes for handler: TIME_OUT shows a toast, closes the dialog and finishes the
     * activity, while SET_INFO_PREPARE shows the dialog again and arms a new timeout.
     */
    private static final int TIME_OUT = 0;
    private static final int SET_INFO_PREPARE = 1;
    /**
     * Compared with both mode and each NetworkVO entry's type to pick the entry that is displayed.
     */
    private static final String TYPE_WIRE = "wire";
    private static final String TYPE_WIRELESS = "wireless";
    /**
     * Values of the "result" extra; only "ok" is compared here, and any other result on the config
     * reply hides the IP/MAC layout.
     */
    private static final String RESUME_OK = "ok";
    private static final String RESUME_NEED_REBOOT = "need_reboot";
    private static final String RESUME_OTHER_ERROR = "other error";

    private TextView tvDevModel, tvDevVersion, tvDevIp, tvDevMac, tvType,
            tvName, tvMask, tvGateway, tvDNS;
    private LinearLayout layoutIpMac;
    private Activity mActivity;
    private boolean ipc = true;
    private DeviceInfo dev;
    private Dialog exitDialog;
    /**
     * Index into the FList singleton; it stays 0 unless setPosition is called before initData
     * reads it.
     */
    private int position;
    /**
     * Set to "wire" or "wireless" by the netcard reply; until then it is empty, which the config
     * reply treats like wired.
     */
    private String mode = "";

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_info, container, false);
        tvDevModel = (TextView) view.findViewById(R.id.frag_dev_info_model);
        tvDevVersion = (TextView) view.findViewById(R.id.frag_dev_info_version);
        tvDevIp = (TextView) view.findViewById(R.id.frag_dev_info_ip);
        tvDevMac = (TextView) view.findViewById(R.id.frag_dev_info_mac);
        tvName = (TextView) view.findViewById(R.id.frag_dev_info_name);
        tvType = (TextView) view.findViewById(R.id.frag_dev_info_type);
        tvMask = (TextView) view.findViewById(R.id.frag_dev_info_mask);
        tvGateway = (TextView) view.findViewById(R.id.frag_dev_info_gateway);
        tvDNS = (TextView) view.findViewById(R.id.frag_dev_info_dns);
        layoutIpMac = (LinearLayout) view.findViewById(R.id.frag_info_ip_mac_layout);
        return view;
    }

    @Override
    protected void initData() {
        // Needed by regFilter on the next line, which registers the receiver through this
        // activity.
        mActivity = getActivity();
        // Registered before the requests below go out, so their reply broadcasts have a receiver.
        regFilter();
        dev = FList.getInstance().get(position);
        // Each request is answered asynchronously by a broadcast handled in receiver; the netcfg
        // request is sent again once the netcard reply arrives.
        DevicesManage.getInstance().getDeviceInfo(dev.getDid());
        DevicesManage.getInstance().getNetcardInfo(dev.getDid());
        DevicesManage.getInstance().getNetcfg(dev.getDid());
        tvName.setText(dev.getNickName());
        // Created once per fragment instance and reused if initData runs again.
        if (exitDialog == null) {
            exitDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // After 10 000 ms this times out only if no device-info reply has dismissed the dialog;
        // the two network replies never close it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (exitDialog.isShowing()) {
                    handler.sendEmptyMessage(TIME_OUT);
                }
            }
        }, 10000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    /**
     * Handles the three reply actions registered in regFilter; it is registered without a handler,
     * so it runs on the main thread and can write the views directly.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.RET_DEVICEINFO":
                    String did = intent.getStringExtra("DID");
                    // Replies for another device are ignored, which leaves the dialog up and the
                    // timeout armed.
                    if (dev != null && !did.equals(dev.getDid())) {
                        return;
                    }
                    exitDialog.dismiss();
                    String version = intent.getStringExtra("version");
                    String model = intent.getStringExtra("model");
                    tvDevModel.setText(model);
                    tvDevVersion.setText(version);
                    break;
                case "com.welteren.gcd10000.RET_GET_NETWORK_INFO":
                    String netcardType = intent.getStringExtra("netcardType");
                    // Only "wifi" selects the wireless entry; any other netcard type selects the
                    // wired one.
                    if (netcardType.equals("wifi")) {
                        mode = "wireless";
                    } else {
                        mode = "wire";
                    }
                    // Requests the config again so it is filtered with the mode just set, since an
                    // earlier config reply may have used the empty mode.
                    DevicesManage.getInstance().getNetcfg(dev.getDid());
                    break;
                case "com.welteren.gcd10000.RET_GET_NETCFG":
                    // If this reply arrives before the netcard type, mode is still empty and the
                    // wired entry is shown until the netcard reply requests the netcfg again.
                    if (RESUME_OK.equals(result)) {
                        List<NetworkVO> networkList = (List<NetworkVO>) intent.getSerializableExtra("network");
                        // A missing list leaves the fields as they were.
                        if (networkList == null) {
                            return;
                        }
                        // Entries whose type doesn't match mode are skipped, and if several match,
                        // the last one's values stay on screen. For example, with mode "wireless"
                        // and entries typed wire then wireless, only the second entry is shown.
                        for (NetworkVO data : networkList) {
                            if (TYPE_WIRELESS.equals(mode)) {
                                if (TYPE_WIRELESS.equals(data.getType())) {
                                    String ip = data.getIp();
                                    String mac = data.getMac();
                                    tvDevIp.setText(ip);
                                    tvDevMac.setText(mac);
                                    tvType.setText(getString(R.string.dev_info_type_wireless));
                                    tvMask.setText(data.getNetmask());
                                    tvGateway.setText(data.getGw());
                                    tvDNS.setText(data.getDns1());
                                }
                            } else {
                                if (TYPE_WIRE.equals(data.getType())) {
                                    String ip = data.getIp();
                                    String mac = data.getMac();
                                    tvDevIp.setText(ip);
                                    tvDevMac.setText(mac);
                                    tvType.setText(getString(R.string.dev_info_type_wire));
                                    tvMask.setText(data.getNetmask());
                                    tvGateway.setText(data.getGw());
                                    tvDNS.setText(data.getDns1());
                                }
                            }
                        }
                    } else {
                        // Any result other than "ok" hides layoutIpMac; the text fields are not
                        // cleared.
                        layoutIpMac.setVisibility(View.GONE);
                    }


                    break;
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    // Ends the whole screen, not just the dialog, when the device doesn't answer
                    // in time.
                    ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
                    exitDialog.dismiss();
                    mActivity.finish();
                    break;
                case SET_INFO_PREPARE:
                    exitDialog.show();
                    // Same 10 000 ms dialog check as the one armed in initData.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (exitDialog.isShowing()) {
                                handler.sendEmptyMessage(TIME_OUT);
                            }
                        }
                    }, 10000);
                    break;
            }
        }
    };

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_DEVICEINFO");
        filter.addAction("com.welteren.gcd10000.RET_GET_NETCFG");
        filter.addAction("com.welteren.gcd10000.RET_GET_NETWORK_INFO");
        mActivity.registerReceiver(receiver, filter);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setIpc(boolean ipc) {
        this.ipc = ipc;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending timeout runnables and messages, so none of them finishes the activity
        // after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (receiver != null) {
            // Balances the registration made in regFilter on the same activity.
            getActivity().unregisterReceiver(receiver);
        }
    }
}
