/*
 * Lets the user choose a Wi-Fi network for the device named by the "did" intent extra and send it
 * a password, or switch the device into AP mode. Requests go out through the DevicesManage
 * singleton, and replies come back as broadcasts that receiver turns into list rows, status labels
 * and saved credentials. Most requests first post GET_WIFI_INFO_PREPARE, which shows a blocking
 * dialog and arms a ten-second runnable; a matching reply dismisses the dialog and cancels it,
 * otherwise a timeout toast appears. Saved passwords persist as "ssid_apwifipassword" strings in a
 * list kept index-aligned with a list of bare SSIDs. Each outcome is handed to
 * WifiConfigResultActivity.
 */
package com.velleno.vstream.activity;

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
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.gcd10000.core.entity.APListVO;
import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.MyApplication;
import com.velleno.vstream.adapter.WifiConfigAdapter;
import com.velleno.vstream.util.Base64Util;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.util.NetworkUtils;
import com.velleno.vstream.util.SharedPreferenceUtil;
import com.velleno.vstream.view.WifiCustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class NetWorkConfigActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private TextView mTitle;
    private ImageView wifiRefresh;
    private LinearLayout ll_setAPMode;
    /**
     * Shared with wifiConfigAdapter, so it must be changed in place rather than replaced, or the
     * list view keeps showing the old rows.
     */
    private List<APListVO> m_APListVOs;
    private WifiConfigAdapter wifiConfigAdapter;
    private ListView m_listView;
    private String did;
    private String CurrentwifiName;
    /**
     * MAC of the device's wireless interface, taken from the RET_GET_NETCFG reply; it is needed
     * for both getWifiInfo and setWifiInfo.
     */
    private String mac;
    /**
     * SSID of the row last tapped; it is compared with the ssid echoed in RET_SET_WIFI_INFO.
     */
    private String wifiName;
    private String wifiPassword;
    /**
     * Token from RET_GET_WIFI_INFO that is put in front of the password before encoding and must
     * come back unchanged in the set-wifi reply.
     */
    private String random;
    private TextView ntworkType;
    private TextView ntworkMode;
    private Button setAPMode;
    /**
     * Entry i here and entry i in ap_wifiNameLists always describe the same network, so every add,
     * remove or set must be done on both lists at the same index.
     */
    private List<String> wifiNameAndPasswordLists;
    private List<String> ap_wifiNameLists;

    /**
     * Listened for by receiver and also sent by wifiSetFinish; receiving it closes this screen.
     */
    public static final String SET_APDEVICE_SUCCESS = "SET_APDEVICE_SUCCESS";
    private static final int GET_WIFI_INFO_PREPARE = 0x82;
    private static final int GET_WIFI_INFO_FINISHED = 0x8c;
    /**
     * Non-cancelable busy dialog that covers a pending device request until a reply or the timeout
     * dismisses it.
     */
    private Dialog exitDialog;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_net_work_config);
    }

    @Override
    public void setUpView() {
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        wifiRefresh = (ImageView) findViewById(R.id.iv_wifiRefresh);
        m_listView = (ListView) findViewById(R.id.lv_wifi_info);
        ntworkType = (TextView) findViewById(R.id.tv_network_type);
        ntworkMode = (TextView) findViewById(R.id.tv_network_mode);
        setAPMode = (Button) findViewById(R.id.btn_setAPMode);
        ll_setAPMode = (LinearLayout) findViewById(R.id.ll_setAPMode);
    }

    @Override
    public void setUpListeners() {
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setVisibility(View.GONE);
        mTitle.setText(getString(R.string.dev_wifi_set));
        wifiRefresh.setOnClickListener(this);
        // The receiver is registered before any request below is sent, so early replies are not
        // lost.
        regFilter();
        m_APListVOs = new ArrayList<>();
        wifiConfigAdapter = new WifiConfigAdapter(this, m_APListVOs);
        m_listView.setAdapter(wifiConfigAdapter);
        m_listView.setOnItemClickListener(this);

        setAPMode.setOnClickListener(this);

        // Must exist before the first GET_WIFI_INFO_PREPARE, because handleMessage calls show on
        // it without a null check.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }

        Intent intent = getIntent();
        if (intent != null) {
            did = intent.getStringExtra("did");
            if (did!=null){
                // The busy dialog and timeout are armed before the AP-list request so that even a
                // fast reply finds them ready to dismiss.
                handler.sendEmptyMessage(GET_WIFI_INFO_PREPARE);
                DevicesManage.getInstance().getAPList(did);
            }
        }

        String ssid = NetworkUtils.getWifiName(getApplicationContext());
        if (TextUtils.isEmpty(ssid)) {
        } else {
            if (ssid.startsWith("URM_")) {
            }
        }

        //获取网络模式，无线  还是有网，工作模式（AP,STA）
        DevicesManage.getInstance().getNetcardInfo(did);

        //获取networkVo类mac参数
        DevicesManage.getInstance().getNetcfg(did);

        // Each stored entry must contain "_apwifi"; for "Home_apwifisecret" the index is 4, so
        // "Home" becomes the SSID at the same position in ap_wifiNameLists.
        wifiNameAndPasswordLists = SharedPreferenceUtil.loadArray(getApplicationContext());
        ap_wifiNameLists = new ArrayList<>();
        for (String s : wifiNameAndPasswordLists) {
            int i = s.indexOf("_apwifi");
            String wifiName = s.substring(0, i);
            ap_wifiNameLists.add(wifiName);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the previous one are dropped, so one tap cannot send
        // two device requests.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.iv_wifiRefresh:
                handler.sendEmptyMessage(GET_WIFI_INFO_PREPARE);
                DevicesManage.getInstance().getAPList(did);
                break;
            case R.id.btn_setAPMode:
                // Switching to AP mode goes through a confirmation; only the positive button shows
                // the busy dialog and calls enterAPMode.
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setMessage(getText(R.string.tips_switch_ap_confirm))
                        .setTitle(getText(R.string.tips_ap_setting))
                        .setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                handler.sendEmptyMessage(GET_WIFI_INFO_PREPARE);
                                DevicesManage.getInstance().enterAPMode(did);
                            }
                        }).setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                alertDialog.show();
                break;
            default:
                break;
        }
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_GET_AP_LIST");
        filter.addAction("com.welteren.gcd10000.RET_GET_WIFI_INFO");
        filter.addAction("com.welteren.gcd10000.RET_SET_WIFI_INFO");
        filter.addAction("com.welteren.gcd10000.RET_ENTER_AP_MODE");
        filter.addAction("com.welteren.gcd10000.RET_GET_NETWORK_INFO");
        filter.addAction("com.welteren.gcd10000.RET_GET_NETCFG");
        filter.addAction(SET_APDEVICE_SUCCESS);
        // From Android 13 a receiver can be registered with an export flag, and
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Sorts replies by action; for most actions nothing changes unless the "result" extra equals
     * "ok".
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            String result = intent.getStringExtra("result");
            switch (action) {
                case SET_APDEVICE_SUCCESS:
                    finish();
                    break;
                // The first network whose type is "wireless" supplies the MAC, and that MAC is
                // used right away to ask for the current Wi-Fi info.
                case "com.welteren.gcd10000.RET_GET_NETCFG":
                    if ("ok".equals(result)) {
                        ArrayList<NetworkVO> networks = (ArrayList<NetworkVO>) intent.getSerializableExtra("network");
                        for (NetworkVO networkVO : networks) {
                            String type = networkVO.getType();
                            if (type.equals("wireless")) {
                                mac = networkVO.getMac();
                                DevicesManage.getInstance().getWifiInfo(did, mac);

                                // This break leaves only the for loop, which means later wireless
                                // entries are ignored; the switch is left by the break after the
                                // loop.
                                break;
                            }
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_WIFI_INFO":
                    if ("ok".equals(result)) {
                        // Storing random here is what makes a later password submission accepted
                        // when it is echoed back.
                        random = intent.getStringExtra("random");
                        CurrentwifiName = intent.getStringExtra("ssid");
                        showCurrentWifi();

                    }
                    break;
                // Any reply, success or not, clears the busy state; the result screen is opened
                // with isSetAP true.
                case "com.welteren.gcd10000.RET_ENTER_AP_MODE":
                    exitDialog.dismiss();
                    handler.removeCallbacks(runnable);
                    if ("ok".equals(result)) {
                        startActivity2class(true, true);
                    } else {
                        startActivity2class(false, true);
                    }
                    break;
                // A non-ok reply leaves the busy dialog up, so it ends through the timeout toast.
                case "com.welteren.gcd10000.RET_GET_AP_LIST":
                    if ("ok".equals(result)) {
                        String did1 = intent.getStringExtra("DID");
                        // Replies meant for other devices are ignored before the dialog is
                        // touched, so the timeout for this device's own request keeps running.
                        if (!did1.equals(did)) {
                            return;
                        }
                        exitDialog.dismiss();
                        handler.removeCallbacks(runnable);
                        ArrayList<APListVO> list = (ArrayList)intent.getSerializableExtra("apList");

                        // Passing the list through a HashSet removes duplicates as defined by
                        // APListVO's equals and hashCode, and it also loses the order, which is
                        // why the list is sorted afterwards.
                        Set<APListVO> set = new HashSet<>();
                        set.addAll(list);

                        m_APListVOs.clear();
                        m_APListVOs.addAll(set);

                        // A row is flagged as having a saved password when its SSID appears in the
                        // stored names, and onItemClick relies on this flag.
                        for (APListVO apListVO : m_APListVOs) {
                            String apWifiName = apListVO.getSsid();
                            if (ap_wifiNameLists.contains(apWifiName)) {
                                apListVO.setSavePassword(true);
                            }
                        }
                        Collections.sort(m_APListVOs, new WifiConfigActivity.WifiComparatorUp());
                        wifiConfigAdapter.notifyDataSetChanged();
                        // The rows are new objects, so the connected network has to be marked
                        // again.
                        showCurrentWifi();
                        if (m_APListVOs.size() == 0) {
                            Toast.makeText(NetWorkConfigActivity.this, R.string.no_get_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(NetWorkConfigActivity.this, R.string.get_wifi_success, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_NETWORK_INFO":
                    if ("ok".equals(result)) {
                        String netcardType = intent.getStringExtra("netcardType");
                        String apMode = intent.getStringExtra("apMode");
                        // Types other than "wifi" and "wired1" are shown as the raw string.
                        if (netcardType.equals("wifi")) {
                            ntworkType.setText(getString(R.string.wireless));
                        } else if (netcardType.equals("wired1")) {
                            ntworkType.setText(getString(R.string.dev_info_type_wire));
                        } else {
                            ntworkType.setText(netcardType);
                        }

                        // Any mode other than "AP" or "unknown" is labeled as station mode.
                        if (apMode.equals("AP")) {
                            ntworkMode.setText(getString(R.string.wifi_type_ap));
                        } else if (apMode.equals("unknown")) {
                            ntworkMode.setText(getText(R.string.dev_ap_unknown));
                        } else {
                            ntworkMode.setText(getString(R.string.wifi_type_sta));
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_SET_WIFI_INFO":
                    if ("ok".equals(result)) {
                        exitDialog.dismiss();
                        handler.removeCallbacks(runnable);
                        String mac = intent.getStringExtra("mac");
                        String wifiname = intent.getStringExtra("ssid");
                        String random = intent.getStringExtra("random");

                        // The echoed mac, ssid and random must all equal what this screen sent;
                        // any mismatch is reported as a failure even though result is "ok".
                        if (mac.equals(NetWorkConfigActivity.this.mac) && wifiname.equals(wifiName) && random.equals(NetWorkConfigActivity.this.random)) {
                            // For example, SSID "Home" with password "pw" is stored as
                            // "Home_apwifipw".
                            String nameAndpassword = wifiName+"_apwifi"+wifiPassword;
                            // An identical name and password pair is already stored, so the
                            // preferences are not written again.
                            if (!wifiNameAndPasswordLists.contains(nameAndpassword)) {
                                // The same SSID with a new password replaces the entry at the same
                                // index; the name list does not change because the name is the
                                // same.
                                if (ap_wifiNameLists.contains(wifiName)) {
                                    int changeIndex = ap_wifiNameLists.indexOf(wifiName);
                                    wifiNameAndPasswordLists.set(changeIndex, nameAndpassword);
                                } else {
                                    // At most ten networks are kept; the oldest entry is removed
                                    // from both lists so they stay aligned.
                                    if (wifiNameAndPasswordLists.size()>=10) {
                                        wifiNameAndPasswordLists.remove(0);
                                        ap_wifiNameLists.remove(0);
                                    }
                                    wifiNameAndPasswordLists.add(nameAndpassword);
                                    ap_wifiNameLists.add(wifiName);
                                }
                                SharedPreferenceUtil.saveArray(getApplicationContext(),wifiNameAndPasswordLists);
                            }
                            startActivity2class(true, false);
                        } else {
                            startActivity2class(false, false);
                        }
                    } else {
                        exitDialog.dismiss();
                        handler.removeCallbacks(runnable);
                        startActivity2class(false, false);

                    }
                    break;
            }
        }

    };


    /**
     * Timeout in milliseconds before an unanswered request shows a timeout toast.
     */
    private static final int EXIT_TIME_OUT = 10 * 1000;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Shows the busy dialog and schedules the timeout runnable; a reply cancels it
                // with removeCallbacks(runnable).
                case GET_WIFI_INFO_PREPARE:
                    exitDialog.show();
                    handler.postDelayed(runnable, EXIT_TIME_OUT);
                    break;
                case GET_WIFI_INFO_FINISHED:
                    // The toast appears only if no reply has already dismissed the dialog.
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        Toast.makeText(NetWorkConfigActivity.this,R.string.channel_request_timeout, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // This check runs when the timer fires, so a request that was already answered
            // produces no message.
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(GET_WIFI_INFO_FINISHED);
            }
        }
    };

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            // Matches the registration made in setUpListeners through regFilter.
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes m_APListVOs directly because the adapter displays that same list.
        APListVO apListVO = m_APListVOs.get(position);
        wifiName = m_APListVOs.get(position).getSsid();
        // A selected row is the network the device is connected to now, so no password dialog is
        // opened for it.
        if (apListVO.isSelected()) {
            Toast.makeText(NetWorkConfigActivity.this, R.string.wireSelected, Toast.LENGTH_LONG).show();
        } else {
            if (apListVO.isSavePassword()) {
                // The index found in the name list picks the full stored entry from the parallel
                // list.
                String savedStr = wifiNameAndPasswordLists.get(ap_wifiNameLists.indexOf(wifiName));
                int i = savedStr.indexOf("_apwifi");
                // Adding 7, the length of "_apwifi", skips the separator, so "Home_apwifipw"
                // yields "pw".
                wifiPassword = savedStr.substring(i + 7);
                showAlertDialog(wifiName, wifiPassword);
            } else {
                showAlertDialog(wifiName, "");
            }
        }
    }

    /**
     * 弹出Wifi密码输入提示框dialog
     *
     * @param wifiName...wifi名称
     * @param title....saved password to prefill, empty if none
     */
    public void showAlertDialog(String wifiName, String title) {
        final WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(this);
        builder.setMessage(wifiName);
        builder.setTitle(getString(R.string.input_wifi_password));
        builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                wifiPassword = builder.getWifiPassword();
                // A null or empty password keeps the dialog open and shows a toast.
                if (wifiPassword != null && !wifiPassword.equals("")) {
                    dialog.dismiss();
                    // The device receives "random:password" in Base64; with random "R1" and
                    // password "pw", the bytes of "R1:pw" are encoded.
                    String source = random + ":" + wifiPassword;
                    // Uses the wifiName field set by onItemClick, which RET_SET_WIFI_INFO later
                    // compares with the echoed ssid.
                    DevicesManage.getInstance().setWifiInfo(did, mac, NetWorkConfigActivity.this.wifiName, random, Base64Util.encode(source.getBytes()));
                    handler.sendEmptyMessage(GET_WIFI_INFO_PREPARE);
                } else {
                    Toast.makeText(NetWorkConfigActivity.this, R.string.wifi_input_password, Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton(R.string.btnCancel, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final WifiCustomDialog dialog = builder.create();
        // The prefill is applied through the builder after create(), so the builder must still
        // hold the dialog's password field at this point.
        if (!title.equals("")) {
            builder.setWifiPassword(title);
        }

        dialog.show();
        // The keyboard is requested 150 ms after show on the Timer thread, giving the dialog time
        // to appear; the timer cancels itself after this single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                builder.showKeyboard();
                timer.cancel();
            }
        }, 150);

    }

    /**
     * Broadcasts SET_APDEVICE_SUCCESS with this DID and closes the screen.
     */
    private void wifiSetFinish() {
        Intent in = new Intent();
        in.putExtra("DID", did);
        in.setAction(SET_APDEVICE_SUCCESS);
        MyApplication.app.sendBroadcast(in);
        finish();
    }

    /**
     * whether display the wifi which is connecting.
     */
    private void showCurrentWifi() {
        // The check compares the mode label's text with "AP"; only the first row whose SSID
        // matches is selected, and other rows are not cleared.
        if (CurrentwifiName == null || ntworkMode.getText().toString().equals("AP")) {
            return;
        } else {
            for (APListVO apListVO : m_APListVOs) {
                if (apListVO.getSsid().equals(CurrentwifiName)) {
                    apListVO.setSelected(true);
                    break;
                }
            }
        }
        wifiConfigAdapter.notifyDataSetChanged();
    }

    /**
     * Passes the outcome, whether the request was an AP-mode switch, and the device ID to the
     * result screen; this screen stays open.
     */
    private void startActivity2class(Boolean setSuccess, boolean isSetAP) {
        Intent apintent = new Intent(NetWorkConfigActivity.this,WifiConfigResultActivity.class);
        apintent.putExtra("setWifiInfo", setSuccess);
        apintent.putExtra("isSetAP", isSetAP);
        apintent.putExtra("DID", did);
        startActivity(apintent);
    }
}
