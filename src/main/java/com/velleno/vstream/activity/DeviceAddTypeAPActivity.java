/*
 * Walks the user through adding a camera over its own Wi-Fi hotspot. setUpListeners starts a
 * background ZWAPThread that polls the current SSID every 500 ms. It posts message 1 (SSID starts
 * with "URM_" while the screen is resumed) or message 2 to uiHandler, which updates the status
 * views and opens a countdown dialog on first connection. On connection the thread also gives
 * searchAPHandler to ShakeManager and starts a 20000 search; each JSON result is filtered, stored
 * through getAPDevice and followed by a status-request broadcast. The receiver opens
 * WifiConfigActivity once the device reports status 1, and the DID is returned to the caller when
 * that screen or this one closes.
 */
package com.velleno.vstream.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.shake.ShakeManager;
import com.welteren.gcd10000.global.FList;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.MyApplication;
import com.velleno.vstream.database.DatabaseManager;
import com.velleno.vstream.fragment.DeviceFragment;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.util.LogManager;
import com.velleno.vstream.util.NetworkUtils;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.view.CustomDialog;
import com.velleno.vstream.view.TimerCountdownView;

import java.util.Timer;

import org.json.JSONObject;

public class DeviceAddTypeAPActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for WifiConfigActivity; any result for it makes onActivityResult finish this
     * screen.
     */
    private static final int REQUEST_CODE_AP_SET = 0x01;
    private static final int TIME_OUT = 0;

    private CustomDialog dialog, addDialog;
    private ImageView ivBack, ivLamb, ivWifi, ivConn;
    private TextView tvTitle, tvStatus, tvTip, tvWifi, tvWifiTip;
    private LinearLayout layoutStatus, layoutLamb, layoutWifi;
    private EditText etNikename, etPwd, etUsername;

    /**
     * Outgoing action that asks for a device's status; the answer arrives under
     * RET_UPDATE_DEVICE_STATUS_SUCCESS and is handled by receiver.
     */
    private String UPDATE_DEVICE_STATUS_SUCCESS = "DevicevEditActivity_UPDATE_DEVICE_STATUS_SUCCESS";
    private String RET_UPDATE_DEVICE_STATUS_SUCCESS = "DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS";
    private Timer mtimer;
    private int count = 3;
    /**
     * load marks polling as started; zwapConn records that message 1 was already handled for the
     * current connection; shakeStart keeps the search to one start per instance; regFilter records
     * the receiver registration so regFilter() and onDestroy each act once.
     */
    private boolean load = false, zwapConn = false, shakeStart = false, regFilter = false;
    private SharedPreferences session;
    /**
     * curDid holds the last accepted DID, stays empty until one is found, and is what every exit
     * returns; curWifi is written by the polling thread and read on the UI thread.
     */
    private String curDid = "", curWifi = "";
    /**
     * Volatile because ZWAPThread reads isSearchWifi and isResume while the UI thread changes
     * them; clearing isSearchWifi ends the polling loop.
     */
    private volatile boolean wifiActiLoad = false, isSearchWifi = true, isResume = true;
    private boolean isLogin = false;

    /**
     * 设备状态发生改变之后需要更新设备状态
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (RET_UPDATE_DEVICE_STATUS_SUCCESS.equals(action)) {
                int status = intent.getIntExtra("status", -1);
                // wifiActiLoad lets only the first online report open WifiConfigActivity; later
                // status 1 broadcasts are ignored.
                if (status == 1 && !wifiActiLoad && DeviceAddTypeAPActivity.this != null && !isFinishing()) {
                    ToastUtil.showToast(DeviceAddTypeAPActivity.this, getString(R.string.deviceonline));
                    dialog.dismiss();
                    startActivityForResult(new Intent(DeviceAddTypeAPActivity.this, WifiConfigActivity.class).putExtra("did", curDid), REQUEST_CODE_AP_SET);
                    wifiActiLoad = true;
                } else if (status != 1) {
                    // Any other status, including the default -1 when the extra is absent, sends
                    // another status request, so requests repeat until the device reports 1.
                    refreshDeviceStatus(curDid);
                }
            }
        }
    };

    private Handler searchAPHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 18:
                    // Message 18 carries JSON text with "ip" and "DID" keys; a missing key makes
                    // getString throw, and the catch below logs it.
                    final String jsonStr = msg.obj.toString();
                    if (TextUtils.isEmpty(jsonStr)) {
                        return;
                    }
                    //解析摇到的did;
                    try {
                        JSONObject object = new JSONObject(jsonStr);
                        String ip = object.getString("ip");
                        String did = object.getString("DID");
                        // A DID passes when characters 1 to 4 are "ZWYZ" or "GLSP" (for example
                        // "NZWYZP..." gives "ZWYZ") or when it is 20 characters long; a DID
                        // shorter than five characters makes substring throw into the catch.
                        if (!TextUtils.isEmpty(did) && !TextUtils.isEmpty(ip) && ("ZWYZ".equals(did.substring(1, 5)) || did.length() == 20 || "GLSP".equals(did.substring(1, 5)))) {
                            // A known device is only refreshed and the search stopped, so a
                            // 20-character DID leads anywhere only when it is already in the list;
                            // unknown ones stop at the next check.
                            if (FList.getInstance().isLocalDevice(did)) {
                                //设备已存在，刷新设备状态
                                curDid = did;
                                ToastUtil.showToast(DeviceAddTypeAPActivity.this, getString(R.string.dev_has_been_exist));
                                refreshDeviceStatus(curDid);
                                if (ShakeManager.getInstance().isShaking()) {
                                    ShakeManager.getInstance().stopShaking();
                                }
                                break;
                            }
                            //1.如果查到的DID的长度为20，那么不处理
                            if (did.length() == 20) {
                                break;
                            }
                            //2.如果IP的长度大于15，则不处理
                            if (ip.length() > 15) {
                                break;
                            }
                            curDid = did;

                            // checkUID is stricter than the filter above: "AZWYZP..." passes the
                            // substring test but is rejected here with the did_error toast.
                            if (checkUID(curDid)){
                                getAPDevice(did);
                            }else {
                                ToastUtil.showToast(DeviceAddTypeAPActivity.this, getString(R.string.did_error));
                                if (ShakeManager.getInstance().isShaking()) {
                                    ShakeManager.getInstance().stopShaking();
                                }
                            }
                        }

                    } catch (Exception e) {
                        LogManager.i("TAG", e.getMessage());
                    }

                    break;
            }
        }
    };

    /**
     * Saves the device with default credentials admin/admin, both to the database and to the
     * in-memory list. The "localDevice" entry is removed and added again after the new device;
     * FList.add puts each at the front, so the header comes first.
     */
    private void getAPDevice(String did) {
        // Stops the device from being stored after the activity has begun finishing, for example
        // when a late search result arrives.
        if (DeviceAddTypeAPActivity.this.isFinishing()) {
            return;
        }
        String devName = DeviceFragment.getDidNumber(did);
        // The database row id becomes the DeviceInfo id, so the in-memory entry matches the stored
        // record.
        long id = new DatabaseManager(DeviceAddTypeAPActivity.this).addDevice(devName, curDid, "", "", "admin", "admin", 3, 0);
        DeviceInfo deviceInfo = new DeviceInfo(id, devName, curDid, "admin", "admin", 0, 3, 0);
        ToastUtil.showToast(this, getString(R.string.tips_add_camera_ok));
        if (FList.getInstance().size() == 0) {
            DeviceInfo local = new DeviceInfo(0L, "localDevice", "localDevice", "", "", -1, -1, -1);
            FList.getInstance().add(deviceInfo);
            FList.getInstance().add(local);
        } else {
            DeviceInfo local = new DeviceInfo(0L, "localDevice", "localDevice", "", "", -1, -1, -1);
            if (FList.getInstance().list().contains(local)) {
                FList.getInstance().deleteCloudDevice(local);
            }
            FList.getInstance().add(deviceInfo);
            FList.getInstance().add(local);
        }

        // Requests the new device's status; the online reply is what moves the flow on to
        // WifiConfigActivity.
        refreshDeviceStatus(curDid);
        if (ShakeManager.getInstance().isShaking()) {
            ShakeManager.getInstance().stopShaking();
        }
    }

    @Override
    public void setUpView() {
        ivBack = findViewById(R.id.iv_left_back);
        tvTitle = findViewById(R.id.tv_top_title);
        tvStatus = findViewById(R.id.ap_status_tv);
        tvWifiTip = findViewById(R.id.acti_ap_status_tv);
        tvTip = findViewById(R.id.acti_ap_tip_tv);
        layoutLamb = findViewById(R.id.layout_lamb);
        layoutStatus = findViewById(R.id.layout_status);
        tvWifi = findViewById(R.id.acti_add_ap_lamb_wifi_tv);
        layoutWifi = findViewById(R.id.acti_add_ap_lamb_wifi);
        ivLamb = findViewById(R.id.acti_add_ap_lamb);
        ivLamb.setImageResource(R.drawable.ap_lamb);
        ivWifi = findViewById(R.id.ap_wifi_iv);
        ivConn = findViewById(R.id.acti_ap_conn);
        tvTitle.setText(R.string.add_type_ap);
        ivBack.setBackgroundResource(R.drawable.top_back_left_selector);
        ((AnimationDrawable) ivLamb.getDrawable()).start();
        tvWifi.setTextColor(getResources().getColor(R.color.gray_bg));
        // Appends " 5 s" to the label text taken from the layout; setUpListeners later replaces
        // this text.
        tvWifi.setText(tvWifi.getText().toString() + " 5 s");
    }

    @Override
    public void setUpListeners() {
        ivBack.setOnClickListener(this);
        layoutWifi.setOnClickListener(this);
        // Runs on the main thread and receives the polling thread's results: message 1 means the
        // phone is on a hotspot whose SSID starts with "URM_", message 2 means it is not.
        uiHandler = new Handler() {
            public void handleMessage(Message msg) {
                int id = msg.what;
                if (1 == id) {
                    // zwapConn makes message 1, posted every 500 ms, update the views and open the
                    // countdown dialog only once per connection.
                    if (!zwapConn) {
                        tvStatus.setText(curWifi);
                        ivConn.setBackgroundResource(R.drawable.ap_conn);
                        tvWifi.setText(getString(R.string.ctxReconnect));
                        tvWifi.setTextColor(DeviceAddTypeAPActivity.this.getResources().getColor(R.color.login_button_background));
                        zwapConn = true;
                        if (DeviceAddTypeAPActivity.this != null && !isFinishing()) {
                            showDialog();
                        }
                    }
                } else if (2 == id) {
                    zwapConn = true;
                    tvStatus.setText(getString(R.string.tips_wifi_disconnect));
                    tvWifi.setText(getString(R.string.add_type_ap_wifi_tip2));
                    tvWifi.setTextColor(DeviceAddTypeAPActivity.this.getResources().getColor(R.color.black));
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Message 2 leaves zwapConn false, so a later reconnection shows the connected
                    // state and a new countdown dialog again.
                    zwapConn = false;
                }
            }
        };
        session = PreferenceManager.getDefaultSharedPreferences(this);
        isLogin = session.getBoolean("isLogin", false);
        layoutLamb.setVisibility(View.GONE);
        ivWifi.setVisibility(View.VISIBLE);
        tvTip.setText("");
        tvWifiTip.setText(getString(R.string.add_type_ap_wifi_tip1));
        tvStatus.setText(getString(R.string.tips_wifi_disconnect));
        tvWifi.setText(getString(R.string.add_type_ap_wifi_tip2));
        tvWifi.setTextColor(DeviceAddTypeAPActivity.this.getResources().getColor(R.color.black));
        // Polling starts right away; load being true is what makes a tap on layoutWifi open
        // settings or restart instead of starting a second thread.
        load = true;
        new ZWAPThread().start();
    }

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_device_ap_alarm);
    }

    /**
     * 轮询当前连接的WiFi，连上设备热点后开始摇一摇搜索设备
     */
    private class ZWAPThread extends Thread {
        @Override
        public void run() {
            // Loops until onDestroy clears isSearchWifi, sleeping 500 ms per pass; an interrupt
            // only cuts one sleep short.
            while (isSearchWifi) {
                curWifi = NetworkUtils.getSSIDByNetWorkId(getApplicationContext());
                // While the activity is paused isResume is false, so even a matching SSID reports
                // message 2.
                if (!TextUtils.isEmpty(curWifi) && curWifi.startsWith("URM_") && isResume) {
                    Message message = new Message();
                    message.what = 1;
                    uiHandler.sendMessage(message);
                    // shakeStart is never reset, so the 20000 search starts at most once per
                    // activity even if the hotspot drops and returns.
                    if (!shakeStart) {
                        ShakeManager.getInstance().setHandler(searchAPHandler);
                        ShakeManager.getInstance().setSearchTime(20000);
                        ShakeManager.getInstance().shaking();
                        shakeStart = true;
                    }

                } else {
                    Message message = new Message();
                    message.what = 2;
                    uiHandler.sendMessage(message);
                }
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private Handler uiHandler;

    public void onClick(View v) {

        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.iv_left_back:
                // curDid is non-empty only after a DID passed the filters, so RESULT_OK with the
                // DID is set only then; otherwise the caller gets no data.
                if (curDid.length() > 0) {
                    Intent resultData = new Intent();
                    resultData.putExtra("DID", curDid);
                    setResult(RESULT_OK, resultData);
                }
                finish();
                break;
            case R.id.acti_add_ap_lamb_wifi:
                if (!load) {
                    layoutLamb.setVisibility(View.GONE);
                    ivWifi.setVisibility(View.VISIBLE);
                    tvTip.setText("");
                    tvWifiTip.setText(getString(R.string.add_type_ap_wifi_tip1));
                    tvStatus.setText(getString(R.string.tips_wifi_disconnect));
                    tvWifi.setText(getString(R.string.add_type_ap_wifi_tip2));
                    tvWifi.setTextColor(DeviceAddTypeAPActivity.this.getResources().getColor(R.color.black));
                    load = true;

                    new ZWAPThread().start();
                    return;
                }
                // When not connected, opens the system Wi-Fi settings so the user can join the
                // hotspot; when connected, starts a fresh instance of this screen and closes this
                // one, which resets every flag.
                if (!zwapConn) {
                    startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                } else {
                    startActivity(new Intent(DeviceAddTypeAPActivity.this, DeviceAddTypeAPActivity.class));
                    finish();
                }
                break;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // receiver is set to null after unregistering, so a second pass cannot unregister it
        // again.
        if (receiver != null && regFilter) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Clearing the flag lets ZWAPThread leave its loop within one 500 ms sleep.
        isSearchWifi = false;
        //退出摇一摇界面之前如果存在摇一摇线程则停止线程;
        if (ShakeManager.getInstance().isShaking()) {
            ShakeManager.getInstance().stopShaking();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever result WifiConfigActivity returns, this screen closes and passes the DID back
        // if one was found.
        if (requestCode == REQUEST_CODE_AP_SET) {
            if (curDid.length() > 0) {
                Intent resultData = new Intent();
                resultData.putExtra("DID", curDid);
                setResult(RESULT_OK, resultData);
            }
            finish();
        }
    }

    private void refreshDeviceStatus(String did) {
        if (DeviceAddTypeAPActivity.this.isFinishing()) {
            return;
        }

        // Registers the receiver before broadcasting so the reply to this request is not missed.
        regFilter();
        Intent intent = new Intent();
        intent.putExtra("DID", did);
        intent.setAction(UPDATE_DEVICE_STATUS_SUCCESS);
        MyApplication.app.sendBroadcast(intent);
    }

    public void regFilter() {
        // Registration happens once per instance; repeated refreshes reuse the same receiver.
        if (!regFilter) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(RET_UPDATE_DEVICE_STATUS_SUCCESS);
            registerReceiver(receiver, filter);
            regFilter = true;
        }

    }

    private void showDialog() {
        dialog = new CustomDialog(this, R.style.CommonDialogStyle, R.layout.dialog_timer);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        final TimerCountdownView view = (TimerCountdownView) dialog.findViewById(R.id.dialog_timer_timer);
        final TextView tvTime = (TextView) dialog.findViewById(R.id.dialog_timer_tv);
        tvTime.setTextColor(getResources().getColor(R.color.login_button_background));

        // When the countdown ends before the device comes online, a timeout toast is shown and the
        // dialog closed; Back can cancel it, touches outside cannot.
        view.setMaxTime(0.5);
        view.updateView();
        view.addCountdownTimerListener(new TimerCountdownView.CountdownTimerListener() {
            @Override
            public void onCountDown(String data) {
                tvTime.setText(data);
            }

            @Override
            public void onTimeArrive(boolean isEnd) {
                if (isEnd) {
                    if (DeviceAddTypeAPActivity.this != null && !isFinishing()) {
                        ToastUtil.showToast(DeviceAddTypeAPActivity.this, getString(R.string.channel_request_timeout));
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    private void showAddDialog() {
        // Builds the dialog only once; later calls do nothing, even after it was dismissed. It
        // prefills the username "admin" and the name from the DID number, and its confirm button
        // only dismisses it.
        if (addDialog == null) {
            addDialog = new CustomDialog(this, R.style.CommonDialogStyle, R.layout.dialog_ap_add);
            addDialog.setCanceledOnTouchOutside(false);
            addDialog.setCancelable(false);
            addDialog.show();
            etNikename = (EditText) addDialog.findViewById(R.id.app_add_nikename_et);
            etPwd = (EditText) addDialog.findViewById(R.id.ap_add_pwd_et);
            etUsername = (EditText) addDialog.findViewById(R.id.ap_add_username_et);
            TextView tvDid = (TextView) addDialog.findViewById(R.id.app_add_did_tv);
            tvDid.setText(curDid);
            etUsername.setText("admin");
            etNikename.setText(DeviceFragment.getDidNumber(curDid));
            addDialog.findViewById(R.id.ap_add_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addDialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
    }

    private boolean checkUID(String did){
        // Accepts only the seven listed prefixes; matching is case-sensitive and checks no length.
        if(did.startsWith("NZWYZP") || did.startsWith("DZWYZN") || did.startsWith("NZWYZQ") || did.startsWith("BZWYZN") || did.startsWith("NGLSPN") || did.startsWith("NGLSPP") || did.startsWith("NGLSPD")){
            return true;
        }
        return false;
    }
}
