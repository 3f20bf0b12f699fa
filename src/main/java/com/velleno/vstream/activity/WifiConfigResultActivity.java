/*
 * Shows the outcome of a Wi-Fi or AP-mode setup for one device, based on the setWifiInfo, isSetAP
 * and DID extras from the configuration screen. Confirm and back both broadcast
 * SET_APDEVICE_SUCCESS, which closes the configuration screen, and then finish this one. After a
 * successful Wi-Fi set by a logged-in user, it asks FList for the device's info. A private helper
 * posts a new camera to a cloud web API and, on an accepted exit code, adds it to DeviceFragment's
 * cloud list and FList.
 */
package com.velleno.vstream.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.MyApplication;
import com.velleno.vstream.fragment.DeviceFragment;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.util.LogManager;
import com.velleno.vstream.util.MyHttpOperate;
import com.velleno.vstream.util.OkhttpManager;
import com.velleno.vstream.util.UrmetDataUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 设备WiFi设置结果页面
 */

public class WifiConfigResultActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private TextView mTitle;
    private Button confirm;
    private TextView setWifiResult; /* 设置wifi信息成功或失败提示 */
    private TextView setwifiInfo; /* 设置结果相关说明 */

    /**
     * Outcome flags and device id, read from the intent in setUpListeners.
     */
    private boolean isSuccess;
    private String did;
    private boolean isSetAP;
    /**
     * Default shared preferences; the isLogin flag decides whether device info is fetched after
     * success.
     */
    private SharedPreferences session;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wifi_config_result);
        session = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void setUpView() {
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        confirm = (Button) findViewById(R.id.btn_confirm);
        setWifiResult = (TextView) findViewById(R.id.tv_setWifiResult);
        setwifiInfo = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    public void setUpListeners() {
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setVisibility(View.GONE);
        mTitle.setText(getString(R.string.devicie_status));

        confirm.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras default to false, which shows the Wi-Fi failure text.
            isSuccess = intent.getBooleanExtra("setWifiInfo", false);
            did = intent.getStringExtra("DID");
            isSetAP = intent.getBooleanExtra("isSetAP", false);
        }

        // Four outcomes: Wi-Fi set succeeded or failed, AP mode entered or failed. Failures hide
        // the detail text.
        if (!isSetAP) {
            if (isSuccess) {
                setWifiResult.setText(getString(R.string.set_wifi_success));
                if (session.getBoolean("isLogin", false)) {
                    FList.getInstance().getDeviceInfoById(did);
                    getResources().getConfiguration().locale.getCountry();
                }
            } else {
                setWifiResult.setText(getString(R.string.set_wifi_failed));
                setwifiInfo.setVisibility(View.GONE);
            }
        } else {
            if (isSuccess) {
                setWifiResult.setText(getString(R.string.enter_ap_mode_successfully));
                setwifiInfo.setText(getString(R.string.dev_sta_tip));
            } else {
                setWifiResult.setText(getString(R.string.enter_ap_mode_failed));
                setwifiInfo.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View v) {

        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            // Both buttons take the same exit path, so the configuration screen is closed either
            // way.
            case R.id.btn_confirm:
                wifiSetFinish();
                break;
            case R.id.iv_left_back:
                wifiSetFinish();
                break;
        }

    }

    /**
     * Sent through the application context. WifiConfigActivity finishes on this action, so the
     * user returns past both screens.
     */
    private void wifiSetFinish() {
        Intent intent = new Intent();
        intent.putExtra("DID", did);
        intent.setAction("SET_APDEVICE_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
        finish();
    }

    /**
     * Posts the camera fields as a form, with the session cookie from MyHttpOperate,
     * asynchronously through the shared OkHttp client.
     */
    private void urmetAddCam(final String cam_id, final String cam_sn, final String cam_pws,
                             final String cam_name, final String cam_position) {

        FormBody formBody = new FormBody.Builder()
                .add("new_uid", cam_id)
                .add("cam_name", cam_name)
                .add("cam_psw", cam_pws)
                .add("cam_desc", "")
                .add("cam_position", cam_position)
                .add("cam_usr", cam_sn)
                .build();

        Request request = new Request.Builder().addHeader("User-Agent", "Vstream/1.0.1.9")
                .addHeader("Cookie", MyHttpOperate.cookieString)
                .url("https://www.cloud.example/tool/webapi/private/index.php/newcam/").post(formBody)
                .build();
        Call call = OkhttpManager.okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (e instanceof SocketTimeoutException) {
                    // 判断超时异常

                }
                if (e instanceof ConnectException) {
                    // 判断连接异常
                }
                // Every failure only logs; nothing is shown to the user.
                LogManager.e("okhttp", "add .. exception");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body once; UrmetDataUtils extracts the exit code from it.
                String rets = response.body().string();
                String exitCode = UrmetDataUtils.getExitCode(rets);
                // Codes "0" and "1" are both treated as success; "-1" and any other code only log.
                if ("0".equals(exitCode) || "1".equals(exitCode)) {// 添加成功 、绑定成功

                    DeviceInfo cloudInfo = new DeviceInfo(0, cam_name, cam_id, cam_sn, cam_pws, 0, 3, 0);

                    // When the cloud list is empty, FList first gets a title entry named
                    // "cloudDevice", so the header is added once; cloudDevices itself only gets
                    // the device.
                    if (DeviceFragment.cloudDevices.size() > 0) {
                        DeviceFragment.cloudDevices.add(cloudInfo);
                        FList.getInstance().put(cloudInfo);
                    } else {
                        // 相当于添加云端标题
                        DeviceInfo titleInfo = new DeviceInfo(0, "cloudDevice", "cloudDevice", "",
                                "", -1, -1, -1);
                        DeviceFragment.cloudDevices.add(cloudInfo);
                        FList.getInstance().put(titleInfo);
                        FList.getInstance().put(cloudInfo);
                    }

                    // setResult and finish run on OkHttp's callback thread, not the main thread.
                    Intent intent = new Intent();
                    intent.putExtra("DID", did);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if ("-1".equals(exitCode)) {
                    LogManager.e("okhttp", "add .. fail");
                } else {
                    LogManager.e("okhttp", "add .. other fail");
                }
            }
        });

    }

}
