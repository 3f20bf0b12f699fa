/*
 * Lists the Wi-Fi access points a device reports and sends the chosen network and password back to
 * that device. Setup asks DevicesManage for the AP list and the network config. Replies arrive as
 * broadcasts: the receiver fills the list, records the wireless MAC and then the random key. A row
 * click opens a password dialog, and confirming sends the set-Wi-Fi request. That reply saves the
 * name/password pair to shared preferences and opens the result screen. A handler shows a blocking
 * wait dialog and posts a 10-second timeout, which toasts only if the dialog is still up.
 */
package com.velleno.vstream.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.gcd10000.core.entity.APListVO;
import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.adapter.WifiConfigAdapter;
import com.velleno.vstream.util.Base64Util;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.util.SharedPreferenceUtil;
import com.velleno.vstream.view.WifiCustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设备配网WiFi列表页面
 */

public class WifiConfigActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private TextView mTitle;
    private ImageView wifiRefresh;/* 刷新wifi列表 */
    /**
     * Backing list shared with the adapter; the same instance is cleared and refilled, so the
     * adapter shows updates after notifyDataSetChanged.
     */
    private List<APListVO> m_APListVOs;
    private ListView m_listView;
    private WifiConfigAdapter wifiConfigAdapter;
    /**
     * Non-cancelable wait dialog shown while a device request is pending; a reply or the timeout
     * dismisses it.
     */
    private Dialog exitDialog;
    /**
     * Device id from the "did" extra, used in every DevicesManage call and passed on to the result
     * screen.
     */
    private String did;
    /**
     * Set from the first "wireless" network in the netcfg reply; sent with the password and
     * compared with the set reply.
     */
    private String mac;
    /**
     * Chosen SSID and password, set on row click and dialog confirm and read back when the set
     * reply arrives.
     */
    private String wifiName;
    /**
     * Key from the RET_GET_WIFI_INFO reply; it is prefixed to the password before encoding and
     * must match the set reply's random.
     */
    private String random;
    private String wifiPassword;
    /**
     * Saved entries of the form name + "_apwifi" + password; index i pairs with ap_wifiNameLists
     * index i, so both lists must change together.
     */
    private List<String> wifiNameAndPasswordLists;
    /**
     * SSIDs parsed from the saved entries in the same order, used to look up an entry by name.
     */
    private List<String> ap_wifiNameLists;
    private static final int GET_WIFI_INFO_PREPARE = 0X82;/* 开始请求，显示等待框 */
    private static final int GET_WIFI_INFO_FINISHED = 0X8c;/* 请求超时 */

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wifi_setting);
    }

    @Override
    public void setUpView() {
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        wifiRefresh = (ImageView) findViewById(R.id.iv_wifiRefresh);
        m_listView = (ListView) findViewById(R.id.lv_wifi_info);
    }

    @Override
    public void setUpListeners() {
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setVisibility(View.GONE);
        mTitle.setText(getString(R.string.dev_wifi_set));

        wifiRefresh.setOnClickListener(this);
        regFilter();
        m_APListVOs = new ArrayList<APListVO>();

        wifiConfigAdapter = new WifiConfigAdapter(this, m_APListVOs);
        m_listView.setAdapter(wifiConfigAdapter);
        m_listView.setOnItemClickListener(this);

        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }

        // When the intent carries a did, the wait dialog and timeout start before the AP list
        // request.
        Intent intent = getIntent();
        if (intent != null) {
            did = (intent.getStringExtra("did"));
            if (did != null) {
                handler.sendEmptyMessage(GET_WIFI_INFO_PREPARE);
                DevicesManage.getInstance().getAPList(did);
            }
        }
        // The netcfg reply triggers getWifiInfo, which supplies the random key needed before a
        // password can be sent.
        DevicesManage.getInstance().getNetcfg(did);

        wifiNameAndPasswordLists = SharedPreferenceUtil.loadArray(getApplicationContext());
        ap_wifiNameLists = new ArrayList<String>();

        for (String wifiNameAndPassword : wifiNameAndPasswordLists) {
            // Each entry is cut at the first "_apwifi"; for example, "Home_apwifipw123" yields
            // "Home".
            String wifiNames = wifiNameAndPassword.substring(0, wifiNameAndPassword.indexOf("_apwifi"));
            ap_wifiNameLists.add(wifiNames);
        }

    }

    @Override
    public void onClick(View v) {

        // Returns early on taps DoubleClickAble reports as a fast double click.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.iv_left_back:
                // 返回
                finish();
                break;
            case R.id.iv_wifiRefresh:
                // 刷新wifi
                handler.sendEmptyMessage(GET_WIFI_INFO_PREPARE);
                DevicesManage.getInstance().getAPList(did);
                break;
        }
    }

    /*** 注册广播接收器 */
    private void regFilter() {
        // Listens for the device library's reply actions plus SET_APDEVICE_SUCCESS, which the
        // result screen broadcasts when the user leaves it.
        IntentFilter af = new IntentFilter();
        af.addAction("com.welteren.gcd10000.RET_GET_AP_LIST");
        af.addAction("com.welteren.gcd10000.RET_GET_WIFI_INFO");
        af.addAction("com.welteren.gcd10000.RET_SET_WIFI_INFO");
        af.addAction("com.welteren.gcd10000.RET_GET_NETCFG");
        af.addAction("SET_APDEVICE_SUCCESS");
        registerReceiver(receiver, af);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String tips = intent.getStringExtra("result");
            // Each case acts only on a "result" extra of "ok", except the set-Wi-Fi case, which
            // also handles failure, and SET_APDEVICE_SUCCESS, which just closes.
            switch (action) {
                case "com.welteren.gcd10000.RET_GET_NETCFG":
                    if ("ok".equals(tips)) {
                        ArrayList<NetworkVO> retNetworks =
                                (ArrayList<NetworkVO>) intent.getSerializableExtra("network");
                        // Takes the MAC of the first network whose type is "wireless" and requests
                        // Wi-Fi info with it; the break stops after that first match.
                        for (NetworkVO networkVO : retNetworks) {
                            if (networkVO.getType().equals("wireless")) {
                                mac = networkVO.getMac();
                                /* 获取randomKey */
                                DevicesManage.getInstance().getWifiInfo(did, mac);
                                break;
                            }
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_AP_LIST":
                    if ("ok".equals(tips)) {
                        String ifDID = intent.getStringExtra("DID");
                        // Replies for another device are ignored, leaving the wait dialog and
                        // timeout running.
                        if (!ifDID.equals(did)) {
                            return;
                        }
                        exitDialog.dismiss();
                        // Removes every pending copy of the timeout runnable, so no timeout toast
                        // follows a reply.
                        handler.removeCallbacks(runnable);
                        ArrayList<APListVO> list = (ArrayList<APListVO>) intent.getSerializableExtra("apList");
                        // The HashSet drops duplicates by APListVO equality but loses the reported
                        // order; the sort below reorders by signal.
                        Set<APListVO> set = new HashSet<APListVO>();
                        set.addAll(list);
                        m_APListVOs.clear();
                        m_APListVOs.addAll(set);

                        // Marks networks whose SSID has a saved entry, so a row click can prefill
                        // the password.
                        for (APListVO apListVO : m_APListVOs) {
                            String apWifiName = apListVO.getSsid();
                            if (ap_wifiNameLists.contains(apWifiName)) {
                                apListVO.setSavePassword(true);
                            }
                        }
                        /* wifi信号强度从大到小排序 */
                        Collections.sort(m_APListVOs, new WifiComparatorUp());

                        wifiConfigAdapter.notifyDataSetChanged();

                        if (m_APListVOs.size() == 0) {
                            Toast.makeText(WifiConfigActivity.this, R.string.no_get_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(WifiConfigActivity.this, R.string.get_wifi_success, Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_WIFI_INFO":
                    if ("ok".equals(tips)) {
                        // Stored for the next set request; the confirm button uses whatever value
                        // is present when pressed.
                        random = intent.getStringExtra("random");
                    }
                    break;
                case "com.welteren.gcd10000.RET_SET_WIFI_INFO":
                    /* set wifi 是否成功 */
                    if ("ok".equals(tips)) {
                        exitDialog.dismiss();
                        handler.removeCallbacks(runnable);
                        String mac = intent.getStringExtra("mac");
                        String ssid = intent.getStringExtra("ssid");
                        String random = intent.getStringExtra("random");
                        // The reply counts as success only when its mac, ssid and random all match
                        // what this screen sent; a mismatch opens the result screen as failed.
                        if (mac.equals(WifiConfigActivity.this.mac) && ssid.equals(wifiName) &&
                                random.equals(WifiConfigActivity.this.random)) {
                            // For example, name "Home" and password "pw123" give
                            // "Home_apwifipw123"; an identical saved entry skips saving.
                            String wifiNameAndPassord = wifiName + "_apwifi" + wifiPassword;
                            if (!wifiNameAndPasswordLists.contains(wifiNameAndPassord)) {
                                // A name that is already saved has its entry replaced in place,
                                // using the shared index of the two parallel lists.
                                if (ap_wifiNameLists.contains(wifiName)) {
                                    wifiNameAndPasswordLists.set(ap_wifiNameLists.indexOf(wifiName),
                                            wifiNameAndPassord);
                                } else {
                                    // Otherwise the list is capped at 10: the oldest entry (index
                                    // 0) is dropped from both lists before appending.
                                    if (wifiNameAndPasswordLists.size() >= 10) {
                                        wifiNameAndPasswordLists.remove(0);
                                        ap_wifiNameLists.remove(0);
                                    }
                                    wifiNameAndPasswordLists.add(wifiNameAndPassord);
                                    ap_wifiNameLists.add(wifiName);
                                }
                                SharedPreferenceUtil.saveArray(getApplicationContext(),
                                        wifiNameAndPasswordLists);
                            }
                            /* 跳转 */
                            startActivity2class(true, false);
                        } else {
                            startActivity2class(false, false);
                        }
                    } else {
                        // Any result other than "ok" stops the wait dialog and timeout and shows
                        // the result screen as failed.
                        exitDialog.dismiss();
                        handler.removeCallbacks(runnable);
                        startActivity2class(false, false);
                    }
                    break;
                case "SET_APDEVICE_SUCCESS":
                    // Closes this screen as well when the result screen finishes.
                    finish();
                    break;
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // PREPARE shows the wait dialog and schedules the timeout. FINISHED toasts only if the
            // dialog is still visible and the activity is not finishing.
            switch (msg.what) {
                case GET_WIFI_INFO_PREPARE:
                    exitDialog.show();
                    // Each PREPARE posts another copy of the runnable; removeCallbacks in the
                    // receiver clears all of them.
                    handler.postDelayed(runnable, 10 * 1000);
                    break;
                case GET_WIFI_INFO_FINISHED:
                    if (WifiConfigActivity.this != null && !WifiConfigActivity.this.isFinishing()) {
                        if (exitDialog.isShowing()) {
                            exitDialog.dismiss();
                            Toast.makeText(WifiConfigActivity.this, R.string.channel_request_timeout,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
            }
        }
    };

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Rechecks the dialog so a reply that already dismissed it produces no timeout
            // message.
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(GET_WIFI_INFO_FINISHED);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Dismissed here so its window is not left attached to a destroyed activity.
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        if (receiver != null) {
            // Paired with registerReceiver in regFilter, which setUpListeners calls.
            unregisterReceiver(receiver);
        }

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes m_APListVOs directly, which matches the adapter because both use
        // the same list.
        APListVO apListVO = m_APListVOs.get(position);
        wifiName = m_APListVOs.get(position).getSsid();
        if (apListVO.isSavePassword()) {
            // The saved entry is found through the parallel name list, and the password is
            // everything after the first "_apwifi" (7 characters); for example, "Home_apwifipw123"
            // gives "pw123".
            String wifiNameAndPassword =
                    wifiNameAndPasswordLists.get(ap_wifiNameLists.indexOf(wifiName));
            wifiPassword = wifiNameAndPassword.substring(wifiNameAndPassword.indexOf("_apwifi") + 7);
            showAlertDialog(wifiName, wifiPassword);
        } else {
            showAlertDialog(wifiName, "");
        }

    }

    /**
     * Builds a password dialog for ssid and prefills savedPassword when it is non-empty; callers
     * pass "" for none.
     */
    public void showAlertDialog(String ssid, String savedPassword) {
        final WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(this);
        builder.setMessage(ssid);
        builder.setTitle(getString(R.string.input_wifi_password));
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                wifiPassword = builder.getWifiPassword();
                // An empty password only shows a toast and leaves the dialog open.
                if (wifiPassword == null || wifiPassword.equals("")) {
                    Toast.makeText(WifiConfigActivity.this, R.string.wifi_input_password, Toast.LENGTH_LONG).show();
                } else {
                    dialog.dismiss();
                    // The device receives random + ":" + password, passed through
                    // Base64Util.encode; for example, key "k1" and password "pw" send the encoding
                    // of "k1:pw". The wait dialog then covers the set reply.
                    String random_password = random + ":" + wifiPassword;
                    DevicesManage.getInstance().setWifiInfo(did, mac, wifiName, random,Base64Util.encode(random_password.getBytes()));
                    handler.sendEmptyMessage(GET_WIFI_INFO_PREPARE);
                }
            }
        });
        builder.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        WifiCustomDialog wDialog = builder.create();
        if (!savedPassword.equals("")) {
            builder.setWifiPassword(savedPassword);
        }
        wDialog.show();
        // A one-shot timer calls showKeyboard 150 ms after show, on the timer's thread rather than
        // the main thread, then cancels itself.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                builder.showKeyboard();
                timer.cancel();
            }

        }, 150);

    }

    /**
     * Opens the result screen with the outcome. Every call here passes isSetAP false, so the
     * result screen shows the Wi-Fi set messages.
     */
    private void startActivity2class(Boolean isSuccess, boolean isSetAP) {
        Intent intent = new Intent(WifiConfigActivity.this,
                WifiConfigResultActivity.class);
        intent.putExtra("setWifiInfo", isSuccess);
        intent.putExtra("isSetAP", isSetAP);
        intent.putExtra("DID", did);
        startActivity(intent);
    }

    /**
     * wifi信号从大到小排序
     */
    public static class WifiComparatorUp implements Comparator<APListVO> {
        public int compare(APListVO lhs, APListVO rhs) {
            // Comparing rhs to lhs gives descending order; for example, signals "80" and "50" put
            // 80 first. Signals are parsed as integers, so a non-numeric string throws
            // NumberFormatException.
            return Integer.compare(Integer.parseInt(rhs.getSignal()), Integer.parseInt(lhs.getSignal()));
        }
    }

}
