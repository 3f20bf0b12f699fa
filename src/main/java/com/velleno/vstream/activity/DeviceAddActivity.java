/*
 * Adds a camera either by P2P device ID or by IP/domain and port, depending on the mode chosen in
 * a drop-down or implied by the "DID" extra. Saving validates the form, rejects IDs already in the
 * shared FList, then either posts the device to the cloud (logged in) or writes it to the local
 * database and FList (logged out). On success the DID is returned to the caller as the activity
 * result. Network callbacks report back through integer codes sent to the handler, which shows
 * toasts. A 10-second runnable covers requests that never answer.
 */
package com.velleno.vstream.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.google.gson.JsonObject;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.database.DatabaseManager;
import com.velleno.vstream.fragment.DeviceFragment;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.util.AppConstants;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.util.LogManager;
import com.velleno.vstream.util.OkhttpManager;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.view.SpinerPopWindow;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Screen that validates and saves a new camera; isProtocol picks P2P or IP/Domain rules, and
 * isLogin picks cloud or local storage.
 */
public class DeviceAddActivity extends BaseActivity implements View.OnClickListener {


    private ImageView backBtn;
    private ImageView keepBtn;
    private EditText edtName;
    private EditText edtUID;
    private EditText edtUserName;
    private EditText edtSecurityCode;
    private EditText edtIP;
    private EditText edtPort;
    /**
     * Default shared preferences; read for the login flag here and for the access token in
     * urmetAddCam.
     */
    private SharedPreferences session;
    /**
     * Read once in setUpView, so a login change while this screen is open is not seen until it is
     * recreated.
     */
    private boolean isLogin = false;
    /**
     * Progress dialog shown while a cloud add is pending; created lazily on the first ADD_PREPARE
     * and reused afterwards.
     */
    private Dialog exitDialog;


    /**
     * Shows the progress dialog and arms the 10-second timeout runnable.
     */
    private final static int ADD_PREPARE = 100;
    /**
     * Sent by the runnable on timeout; closes the dialog and shows the timeout toast.
     */
    private final static int ADD_FINISHED = 120;
    private TextView mode;
    /**
     * Spinner entries whose index order (0 = P2P, 1 = IP/Domain) itemClickListener depends on.
     */
    private List<String> mode_lists;
    private SpinerPopWindow<String> mSpinerPopWindow;
    private LinearLayout ll_ip;
    private LinearLayout ll_port;
    private LinearLayout ll_did;

    /**
     * Supplies the layout; the views looked up in setUpView come from it.
     */
    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_device);
    }

    /**
     * Binds views and pre-fills the form from the optional "DID" extra; it must run before
     * setUpListeners, because initSpiner uses the mode view bound here.
     */
    @Override
    public void setUpView() {
        backBtn = (ImageView) findViewById(R.id.iv_left_back);
        keepBtn = (ImageView) findViewById(R.id.iv_right_back);
        TextView title = (TextView) findViewById(R.id.tv_top_title);
        edtUID = (EditText) findViewById(R.id.edtUID);
        edtUserName = (EditText) findViewById(R.id.edtUserName);
        edtSecurityCode = (EditText) findViewById(R.id.edtSecurityCode);
        edtName = (EditText) findViewById(R.id.edtNickName);
        edtIP = (EditText) findViewById(R.id.edtIP);
        edtPort = (EditText) findViewById(R.id.edtPort);
        backBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        keepBtn.setBackgroundResource(R.drawable.device_storage_selector);
        mode = (TextView) findViewById(R.id.txtMode);
        ll_ip = (LinearLayout) findViewById(R.id.ll_ip);
        ll_port = (LinearLayout) findViewById(R.id.ll_port);
        ll_did = (LinearLayout) findViewById(R.id.ll_did);

        title.setText(getString(R.string.dialog_AddCamera));
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // A DID that is not an IP stays in P2P mode; only the text before the first comma is
            // kept, e.g. "ABC,XYZ" becomes "ABC".
            if (bundle.containsKey("DID")) {
                String did = (String) bundle.get("DID");
                if(!AddChannalByHandActivity.isIP(did)){
                    if(did.contains(",")){
                        did = did.split(",")[0];
                    }
                    edtUID.setText(did);
                    // The nickname is pre-filled from the second dash-separated part of the ID
                    // (see getDidNumber).
                    edtName.setText(getDidNumber(did));
                    if (bundle.containsKey("ip")) {
                        String ip = (String) bundle.get("ip");
                        edtIP.setText(ip);
                    }
                }else{
                    // An IP passed as DID switches the form to the IP/Domain layout, as choosing
                    // spinner index 1 would, so saving goes through goBackByProtocol.
                    edtIP.setText(did);
                    mode.setText("IP/Domain");
                    ll_did.setVisibility(View.GONE);
                    ll_ip.setVisibility(View.VISIBLE);
                    ll_port.setVisibility(View.VISIBLE);
                    isProtocol = true;
                }
            }
        }

        session = PreferenceManager.getDefaultSharedPreferences(this);
        isLogin = session.getBoolean(AppConstants.PREF_IS_LOGIN, false);

    }

    @Override
    public void setUpListeners() {
        backBtn.setOnClickListener(this);
        keepBtn.setOnClickListener(this);
        initSpiner();
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeat taps so one save cannot start two adds.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        switch (id) {

            case R.id.iv_left_back:
                finish();
                break;

            case R.id.iv_right_back:
                // The save button's rules depend on the current mode: IP/port validation or
                // device-ID validation.
                if(isProtocol)
                    goBackByProtocol();
                else
                    goBack();
                break;
        }
    }

    /**
     * Created on the main thread, so messages from OkHttp's background callbacks are handled on
     * the UI thread where toasts and dialogs can be shown.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case ADD_PREPARE:
                    if (null == exitDialog) {
                        exitDialog = new Dialog(DeviceAddActivity.this, R.style.CommonDialogStyle);
                        exitDialog.setContentView(R.layout.dialog_layout);
                        exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                        exitDialog.setCancelable(false);
                    }
                    exitDialog.show();
                    // If neither callback removes the runnable within 10 seconds, it sends
                    // ADD_FINISHED.
                    handler.postDelayed(runnable, 10 * 1000);
                    break;
                case ADD_FINISHED:
                    // Toasts only if the dialog is still up, so nothing is shown if a callback
                    // already closed it.
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(
                                DeviceAddActivity.this,
                                DeviceAddActivity.this.getString(R.string.channel_request_timeout));
                    }
                    break;
                // 11201–11203 come from onFailure: socket timeout, connection failure and any
                // other IOException.
                case 11201:
                    ToastUtil.showToast(
                            DeviceAddActivity.this,
                            DeviceAddActivity.this.getString(R.string.channel_request_timeout));
                    break;
                case 11202:
                case 11203:
                    ToastUtil.showToast(
                            DeviceAddActivity.this,
                            DeviceAddActivity.this.getString(R.string.server_data_exception));
                    break;
                // 11204 is sent for HTTP 200 in onResponse.
                case 11204:
                case 11205:
                    ToastUtil.showToast(
                            DeviceAddActivity.this,
                            DeviceAddActivity.this.getString(R.string.tips_add_camera_ok));
                    break;
                // 11209 covers any HTTP status other than 200, 400 and 401; 11206 is sent for 400.
                case 11209:
                    ToastUtil.showToast(
                            DeviceAddActivity.this,
                            DeviceAddActivity.this.getString(R.string.dev_add_failed));
                    break;
                case 11206:
                    ToastUtil.showToast(
                            DeviceAddActivity.this,
                            DeviceAddActivity.this.getString(R.string.dev_add_failed));
                    break;
            }
        }
    };

    /**
     * Timeout check armed by ADD_PREPARE; it only sends ADD_FINISHED while the dialog is showing.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(ADD_FINISHED);
            }
        }
    };
    /**
     * False for P2P mode, true for IP/Domain; set by setUpView and the spinner, and read by
     * onClick.
     */
    private boolean isProtocol = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * P2P save. The checks run in this order: ID present, name present, ID length, username
     * present, duplicate, ID prefix, and the first failure shows a toast and stops. The security
     * code may be empty, and the nickname is not trimmed, so a name made only of spaces passes.
     */
    private void goBack() {
        String nick = edtName.getText().toString();
        String did = edtUID.getText().toString().trim();
        String userName = edtUserName.getText().toString().trim();
        String code = edtSecurityCode.getText().toString().trim();

        if (TextUtils.isEmpty(did)) {
            ToastUtil.showToast(DeviceAddActivity.this,
                    getString(R.string.tips_dev_uid));
            return;
        }
        if (TextUtils.isEmpty(nick)) {
            ToastUtil.showToast(DeviceAddActivity.this,
                    getString(R.string.tips_camera_name));
            return;
        }

        // A 20-character ID gets its own "not supported" message before the general length check.
        if (did.length() == 20) {
            ToastUtil.showToast(DeviceAddActivity.this,
                    getString(R.string.not_support_tutk));
            return;
        }
        // Because length 20 already returned above, only 17 or 19 characters get through; e.g. an
        // 18-character ID shows tips_dev_uid_character.
        if (did.length() != 20 && did.length() != 17 && did.length() != 19) {
            ToastUtil.showToast(DeviceAddActivity.this,
                    getString(R.string.tips_dev_uid_character));
            return;
        }


        if (TextUtils.isEmpty(userName)) {
            ToastUtil.showToast(DeviceAddActivity.this,
                    getString(R.string.tips_dev_acc));
            return;
        }

        // Case-insensitive match, so "nzwyzp…" duplicates an existing "NZWYZP…" entry.
        boolean isDuplicated = false;
        List<DeviceInfo> lists = FList.getInstance().list();
        for (DeviceInfo deviceInfo : lists) {
            if (did.equalsIgnoreCase(deviceInfo.getDid())) {
                isDuplicated = true;
                break;
            }
        }

        if (isDuplicated) {
            ToastUtil.showToast(DeviceAddActivity.this,
                    getString(R.string.tips_add_camera_duplicated));
            return;
        }

        // The prefix check is case-sensitive, so a lowercase ID that passed the duplicate check
        // still fails here.
        if (!checkUID(did)) {
            ToastUtil.showToast(DeviceAddActivity.this,
                    getString(R.string.did_error));
            return;
        }

        // Logged in: show the waiting dialog first, then send the request asynchronously. The
        // result arrives in urmetAddCam's callbacks, which finish the activity on success.
        if (isLogin) {
            handler.sendEmptyMessage(ADD_PREPARE);
            session.getString("account", "");
            String country = getResources().getConfiguration().locale.getCountry();
            urmetAddCam(did, userName, code, nick, country, userName);

        } else {
            // Logged out: the database row id returned by addDevice becomes the DeviceInfo's first
            // argument, so list and database entries line up.
            DatabaseManager database = new DatabaseManager(this);
            long insert = database.addDevice(nick, did, "", "", userName, code, 3, 0);
            ToastUtil.showToast(DeviceAddActivity.this,
                    getString(R.string.tips_add_camera_ok));
            DeviceInfo deviceInfo = new DeviceInfo(insert, nick, did, userName, code, 0, 3, 0);
            // Keeps a "localDevice" placeholder after the new device: on an empty list both are
            // added; otherwise an existing placeholder is removed and then added again after the
            // device.
            if (FList.getInstance().size() == 0) {
                DeviceInfo localDeviceInfo = new DeviceInfo(0, "localDevice", "localDevice", "", "", -1, -1, -1);
                FList.getInstance().add(deviceInfo);
                FList.getInstance().add(localDeviceInfo);
            } else {
                DeviceInfo localDeviceInfo = new DeviceInfo(0, "localDevice", "localDevice", "", "", -1, -1, -1);
                if (FList.getInstance().list().contains(localDeviceInfo)) {
                    FList.getInstance().deleteCloudDevice(localDeviceInfo);
                }
                FList.getInstance().add(deviceInfo);
                FList.getInstance().add(localDeviceInfo);
            }

            // Returns the saved DID to the caller before closing.
            Intent intent = new Intent();
            intent.putExtra("DID", did);
            setResult(RESULT_OK, intent);
            finish();
        }

    }


    /**
     * Posts Did, UserName, Password and Alias as JSON with the stored bearer token; enqueue
     * returns at once, and the callbacks run on OkHttp's thread.
     */
    private void urmetAddCam(final String did, final String username, final String password, final String alias, String country, String holder) {
        JsonObject json = new JsonObject();
        json.addProperty("Did", did);
        json.addProperty("UserName", username);
        json.addProperty("Password", password);
        json.addProperty("Alias", alias);
        json.toString();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        String token = session.getString(AppConstants.PREF_ACCESS_TOKEN, null);
        Request request = new Request.Builder().addHeader("User-Agent", "Vstream/1.0.1.9")
                .addHeader("Content-Type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer " + token)
                .url(AppConstants.URL_IOT_POST_ADD_CAMERAS)
                .post(requestBody)
                .build();

        OkhttpManager.okHttpClient.newCall(request).enqueue(
                new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Closes the dialog and cancels the pending timeout, so ADD_FINISHED
                        // cannot add a second timeout toast after this error.
                        if (exitDialog != null && exitDialog.isShowing()) {
                            exitDialog.dismiss();
                            handler.removeCallbacks(runnable);
                        }
                        // The exception type picks the handler code: 11201 for timeout, 11202 for
                        // connection failure, 11203 otherwise.
                        if (e instanceof SocketTimeoutException) {//判断超时异常
                            handler.sendEmptyMessage(11201);
                        } else if (e instanceof ConnectException) {//判断连接异常
                            handler.sendEmptyMessage(11202);
                        } else {
                            handler.sendEmptyMessage(11203);
                        }
                        LogManager.e("okhttp", "add .. exception");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Same cleanup as onFailure: any reply, even an error status, cancels the
                        // timeout.
                        if (exitDialog != null && exitDialog.isShowing()) {
                            exitDialog.dismiss();
                            handler.removeCallbacks(runnable);
                        }
                        int code = response.code();
                        if (code == 200) {//添加成功
                            // The whole response body is stored as the cloud camera id.
                            String body = response.body().string();
                            handler.sendEmptyMessage(11204);
                            DeviceInfo.SmabitDevInfo info = new DeviceInfo.SmabitDevInfo();
                            info.cam_id = body;
                            info.cam_did = did;
                            info.cam_name = alias;
                            info.cam_username = username;
                            info.cam_password = password;
                            DeviceInfo cloudDevices = DeviceInfo.smabitChangeInfo(info);
                            // When no cloud devices exist yet, a "cloudDevice" placeholder is put
                            // into FList before the first real cloud device.
                            if (DeviceFragment.cloudDevices.size() > 0) {
                                DeviceFragment.cloudDevices.add(cloudDevices);
                                FList.getInstance().put(cloudDevices);
                            } else {
                                DeviceInfo localDeviceInfo = new DeviceInfo(0, "cloudDevice", "cloudDevice", "", "", -1, -1, -1);
                                DeviceFragment.cloudDevices.add(cloudDevices);
                                FList.getInstance().put(localDeviceInfo);
                                FList.getInstance().put(cloudDevices);
                            }

                            Intent intent = new Intent();
                            intent.putExtra("DID", did);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (code == 401) {
                            finish();
                            Intent intent = new Intent(new Intent(DeviceAddActivity.this, LoginActivity.class));
                            intent.putExtra(AppConstants.PUT_EXTRA_FLAG, true);
                            startActivity(intent);
                        } else if (code == 400) {
                            handler.sendEmptyMessage(11206);
                        } else {
                            handler.sendEmptyMessage(11209);
                        }
                        // Closes the response on every status branch; in the 200 case the body has
                        // already been read in full.
                        response.close();
                    }
                }
        );
    }


    /**
     * Returns the second dash-separated part only when there are at least three parts, e.g.
     * "AB-1234-CD" gives "1234", while "AB-1234" and an ID without dashes give "".
     */
    private String getDidNumber(String did) {

        String[] items = did.split("-");
        if (items != null && items.length > 2) {
            return items[1];
        } else {
            return "";
        }

    }

    /**
     * Fills the mode list and wires the drop-down; the item listener maps positions 0 and 1 to the
     * two layouts.
     */
    private void initSpiner() {
        mode_lists = new ArrayList<String>();
        mode_lists.add("P2P");
        mode_lists.add("IP/Domain");

        mode.setOnClickListener(clickListener);

        mSpinerPopWindow = new SpinerPopWindow<String>(this, mode_lists, itemClickListener);
        mSpinerPopWindow.setOnDismissListener(dismissListener);

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.txtMode:
                    // The pop-up width follows the mode label, and it opens 3 pixels below it; the
                    // arrow flips up until dismissListener flips it back.
                    mSpinerPopWindow.setWidth(mode.getWidth());
                    mSpinerPopWindow.showAsDropDown(mode, 0, 3);
                    setTextImage(R.drawable.icon_up);
                    break;

            }

        }

    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int itemIndex, long id) {

            mSpinerPopWindow.dismiss();
            mode.setText(mode_lists.get(itemIndex));
            // Index 0 shows the device-ID row and hides IP and port; any other index does the
            // opposite and sets IP/Domain mode.
            if(itemIndex==0){
                ll_did.setVisibility(View.VISIBLE);
                ll_ip.setVisibility(View.GONE);
                ll_port.setVisibility(View.GONE);
                isProtocol = false;
            }else{
                ll_did.setVisibility(View.GONE);
                ll_ip.setVisibility(View.VISIBLE);
                ll_port.setVisibility(View.VISIBLE);
                isProtocol = true;
            }
        }
    };

    /**
     * setBounds is needed because setCompoundDrawables draws with the drawable's existing bounds;
     * the drawable's minimum size is used.
     */
    private void setTextImage(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        mode.setCompoundDrawables(null, null, drawable, null);
    }

    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {

            setTextImage(R.drawable.icon_down);
        }
    };



    /**
     * IP/Domain save: address, port, name and username must be filled, and the address must pass
     * isIP or isURL. The port is only checked for being non-empty. No prefix or length checks
     * apply here.
     */
    private void goBackByProtocol() {
        String nick = edtName.getText().toString();
        String ip = edtIP.getText().toString().trim();
        String userName = edtUserName.getText().toString().trim();
        String code = edtSecurityCode.getText().toString().trim();
        String port = edtPort.getText().toString().trim();
        if (TextUtils.isEmpty(ip)) {
            ToastUtil.showToast(DeviceAddActivity.this,
                    getString(R.string.tips_dev_ip));
            return;
        }
        if (TextUtils.isEmpty(port)) {
            ToastUtil.showToast(DeviceAddActivity.this,
                    getString(R.string.tips_dev_port));
            return;
        }
        if (TextUtils.isEmpty(nick)) {
            ToastUtil.showToast(DeviceAddActivity.this,
                    getString(R.string.tips_camera_name));
            return;
        }
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.showToast(DeviceAddActivity.this,
                    getString(R.string.tips_dev_acc));
            return;
        }
        boolean isUrl = isURL(ip);
        if(!(AddChannalByHandActivity.isIP(ip))&&!isUrl){
            ToastUtil.showToast(DeviceAddActivity.this,
                    getString(R.string.addressIllegality));
            return;
        }
        boolean isDuplicated = false;
        String did = "p6s---"+ip+":"+port;
        List<DeviceInfo> lists = FList.getInstance().list();
        for (DeviceInfo deviceInfo : lists) {
            if (did.equalsIgnoreCase(deviceInfo.getDid())) {
                isDuplicated = true;
                break;
            }
        }

        if (isDuplicated) {
            ToastUtil.showToast(DeviceAddActivity.this,
                    getString(R.string.tips_add_camera_duplicated));
            return;
        }

        // From here the flow matches goBack: cloud add when logged in, otherwise database insert
        // plus FList update and result.
        if (isLogin) {
            handler.sendEmptyMessage(ADD_PREPARE);
            session.getString("account", "");
            String country = getResources().getConfiguration().locale.getCountry();
            urmetAddCam(did, userName, code, nick, country, userName);

        } else {
            DatabaseManager database = new DatabaseManager(this);
            long insert = database.addDevice(nick, did, "", "", userName, code, 3, 0);
            ToastUtil.showToast(DeviceAddActivity.this,
                    getString(R.string.tips_add_camera_ok));
            DeviceInfo deviceInfo = new DeviceInfo(insert, nick, did, userName, code, 0, 3, 0);
            if (FList.getInstance().size() == 0) {
                DeviceInfo localDeviceInfo = new DeviceInfo(0, "localDevice", "localDevice", "", "", -1, -1, -1);
                FList.getInstance().add(deviceInfo);
                FList.getInstance().add(localDeviceInfo);
            } else {
                DeviceInfo localDeviceInfo = new DeviceInfo(0, "localDevice", "localDevice", "", "", -1, -1, -1);
                if (FList.getInstance().list().contains(localDeviceInfo)) {
                    FList.getInstance().deleteCloudDevice(localDeviceInfo);
                }
                FList.getInstance().add(deviceInfo);
                FList.getInstance().add(localDeviceInfo);
            }

            Intent intent = new Intent();
            intent.putExtra("DID", did);
            setResult(RESULT_OK, intent);
            finish();
        }

    }
    /**
     * Accepts an optional scheme and user-info part, then four dotted groups of 1–3 digits or
     * domain labels ending in 2–6 lowercase letters, then an optional 1–4 digit port and path. The
     * pattern is case-sensitive, so "cam.example.com" passes but "CAM.EXAMPLE.COM" does not.
     */
    public static boolean isURL(String str) {
        return match("^((https|http|ftp|rtsp|mms)?://)?"
                        + "(([0-9a-z_!~*'().&=+$%-]+: )?[0-9a-z_!~*'().&=+$%-]+@)?" // ftp的user@
                        + "(([0-9]{1,3}\\.){3}[0-9]{1,3}" // IP形式的URL
                        + "|" // 允许IP和DOMAIN（域名）
                        + "([0-9a-z_!~*'()-]+\\.)*" // 域名- www.
                        + "[a-z]{2,6})" // first level domain- .com or .museum
                        + "(:[0-9]{1,4})?" // 端口- :80
                        + "((/?)|(/[0-9a-z_!~*'().;?:@&=+$,%#-]+)+/?)$",
                str);
    }
    /**
     * Compiles the pattern on every call; matches() requires the whole string to fit, not just a
     * substring.
     */
    private static boolean match(String regex, String str) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * True only if the ID starts with one of seven fixed uppercase prefixes; the comparison is
     * case-sensitive.
     */
    private boolean checkUID(String uid) {
        return uid.startsWith("NZWYZP") || uid.startsWith("DZWYZN") || uid.startsWith("NZWYZQ") || uid.startsWith("BZWYZN") || uid.startsWith("NGLSPN") || uid.startsWith("NGLSPP") || uid.startsWith("NGLSPD");
    }
}
