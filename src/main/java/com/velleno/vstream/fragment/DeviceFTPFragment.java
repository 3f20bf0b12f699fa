/*
 * Loads a device's FTP upload settings, shows them in spinners and text fields, and sends edited
 * settings back. initData registers a broadcast receiver and then sends a GET request through
 * cmd902. The receiver keeps only replies for this device: an FTP body fills the form through
 * setData, and a ResponseStatus body ends a save or a test. Saving, from the apply button or from
 * the activity's callback, copies the form into the shared mFpt model with getData and sends
 * responseXmlString as a PUT body. Each request shows its own dialog, and a check 10 seconds later
 * posts TIME_OUT if that dialog is still open.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.DeviceConfigActivity;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.xmlconfig.FTP;
import com.velleno.vstream.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vstream.util.HttpUtils;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.util.XmlUtils;

public class DeviceFTPFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener{
    /**
     * Message code posted by each delayed check and handled by handler below.
     */
    private final static int TIME_OUT = 0x0;
    private final static int SET_INFO_PREPARE = 1;
    /**
     * Request lines sent to the device; the matching XML constants are compared against the
     * reply's root element name or its requestURL.
     */
    private final static String PUT_FTP="PUT /Network/FTP";
    private final static String GET_FTP="GET /Network/FTP";
    private final static String GET_FTP_XML="FTP";
    private final static String PUT_FTP_XML="/Network/FTP";
    private final static String TEST_FTP="PUT /System/SendTestFTP";
    private final static String TEST_FTP_XML="/System/SendTestFTP";
    private EditText etPort;
    private TextView etStatus;
    private EditText etServer;
    private EditText etUsername;
    private EditText etPwd;
    private EditText etFile;
    private Button btnSave;
    private Button btnTest;
    private LinearLayout layoutShow;
    private Activity mActivity;
    private Spinner spFTP;
    private Spinner spMode;
    private Spinner spContent;
    /**
     * Index into FList, set through setPosition before initData reads it to pick the device.
     */
    private int position;
    /**
     * Model parsed from the GET reply and then edited in place by the password watcher and
     * getData; it stays null until that reply arrives.
     */
    private FTP mFpt;
    private boolean[] arrayEnable = {true, false};
    private DeviceInfo dev;
    /**
     * One dialog per request kind, so a timeout can tell which request stalled: load, save or
     * test.
     */
    private Dialog exitDialog;
    private Dialog saveDialog;
    private Dialog testDialog;
    /**
     * On TIME_OUT the dialogs are checked in the order load, save, test, and only the first one
     * showing is dismissed. A stalled load also finishes the activity, since there is no data to
     * edit.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        mActivity.finish();
                    } else if (saveDialog.isShowing()) {
                        saveDialog.dismiss();
                    } else if (testDialog.isShowing()) {
                        testDialog.dismiss();
                    }
                    break;
            }
        }

    };
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_ftp, container, false);
        spFTP = (Spinner) view.findViewById(R.id.frag_dev_ftp_set_sp);
        spMode = (Spinner) view.findViewById(R.id.frag_dev_ftp_model_sp);
        spContent = (Spinner) view.findViewById(R.id.frag_dev_ftp_content_sp);
        etPort = (EditText) view.findViewById(R.id.frag_dev_ftp_port_et);
        etServer = (EditText) view.findViewById(R.id.frag_dev_ftp_server_et);
        etUsername = (EditText) view.findViewById(R.id.frag_dev_ftp_mane_et);
        etPwd = (EditText) view.findViewById(R.id.frag_dev_ftp_pwd_et);
        etFile = (EditText) view.findViewById(R.id.frag_dev_ftp_file_et);
        etStatus = (TextView) view.findViewById(R.id.frag_dev_ftp_status_tv);
        btnTest = (Button) view.findViewById(R.id.frag_dev_ftp_test);
        btnSave = (Button) view.findViewById(R.id.frag_dev_ftp_apply);
        layoutShow = (LinearLayout) view.findViewById(R.id.dev_set_ftp_control);
        // The password is copied into mFpt on every edit rather than in getData, so this relies on
        // mFpt having been set by the GET reply before the user types.
        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mFpt.pwd = s.toString().trim();
            }
        });

        return view;
    }
    /**
     * Every reply for the config-by-HTTP action arrives here, including replies meant for other
     * screens or devices, so filtering comes first.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String tag = intent.getStringExtra("tag");
                    String did = intent.getStringExtra("deviceId");
                    // Replies with no device id, or with another device's id, are ignored.
                    if (did != null) {
                        if (!did.equals(dev.getDid())) {
                            return;
                        }
                    }else {
                        return;
                    }

                    // A reply that fails checkInvalid is taken to mean the device cannot serve
                    // this page. The load dialog is closed and the activity finishes, whatever
                    // request was pending.
                    if (!HttpUtils.checkInvalid(http)) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                        return;
                    }
                    // The root element name picks the reply kind; a null name means it could not
                    // be read, and the reply is dropped.
                    String rootName = HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(http));
                    if (rootName == null) return;
                    // This is a substring match, so any root name containing "FTP" is read as
                    // settings. "ResponseStatus" does not contain it, so the two branches never
                    // overlap.
                    if (rootName.contains(GET_FTP_XML)) {
                        exitDialog.dismiss();
                        mFpt = XmlUtils.parseFTP(HttpUtils.getResponseXML(http));
                        setData(mFpt);
                    } else if (rootName.contains("ResponseStatus")) {
                        RESPONSESTATUS responseStatus = XmlUtils.parseResponse(HttpUtils.getResponseXML(http));
                        // The echoed requestURL separates save replies from test replies; a
                        // statusCode of "0" means success.
                        if (responseStatus.requestURL.contains(PUT_FTP_XML)) {
                            saveDialog.dismiss();
                            if ("0".equals(responseStatus.statusCode)) {
                                ToastUtil.showToast(mActivity,getString(R.string.modify_success));
                                Intent it = new Intent();
                                // The caller receives the saved enable flag before the activity
                                // closes.
                                it.putExtra("ftp_enable", mFpt.enable);
                                mActivity.setResult(Activity.RESULT_OK, it);
                                mActivity.finish();
                            } else {
                                ToastUtil.showToast(mActivity,getString(R.string.modify_error));
                            }
                        } else if (responseStatus.requestURL.contains(TEST_FTP_XML)){
                            testDialog.dismiss();
                            if ("0".equals(responseStatus.statusCode)) {
                                ToastUtil.showToast(mActivity, getString(R.string.dev_ftp_senderFTPsuc));
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.dev_ftp_senderFTPerror));
                            }
                        }
                    }
            }
        }
    };
    @Override
    protected void initData() {
        // mActivity must be set before regFilter uses it. The receiver is registered before the
        // GET is sent, so the reply cannot arrive unheard.
        mActivity = getActivity();
        regFilter();
        dev = FList.getInstance().get(position);
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_FTP, GET_FTP);
        // Dialogs are built only once and reused; all three share one layout and cannot be
        // cancelled by the user.
        if (exitDialog == null) {
            exitDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        if (saveDialog == null) {
            saveDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
            saveDialog.setContentView(R.layout.dialog_layout);
            saveDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            saveDialog.setCancelable(false);
        }
        if (testDialog == null) {
            testDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
            testDialog.setContentView(R.layout.dialog_layout);
            testDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            testDialog.setCancelable(false);
        }
        exitDialog.show();
        // Fires TIME_OUT only if no reply has dismissed the load dialog within 10000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (exitDialog.isShowing()) {
                    handler.sendEmptyMessage(TIME_OUT);
                }
            }
        }, 10000);

        spFTP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 means disabled, the same mapping setSpData and getData use, so the
                // detail fields are hidden.
                if(position == 1){
                    layoutShow.setVisibility(View.GONE);
                }else {
                    layoutShow.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btnSave.setOnClickListener(this);
        btnTest.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_dev_ftp_apply:
                if (!getData()) {
                    return;
                }
                // The body is the request line, a blank line ("\r\n\r\n"), then the XML document.
                String content = PUT_FTP + "\r\n\r\n" + responseXmlString();
                DevicesManage.getInstance().cmd902(dev.getDid(), content, PUT_FTP);
                saveDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (saveDialog.isShowing()) {
                            handler.sendEmptyMessage(TIME_OUT);
                        }
                    }
                }, 10000);
                break;
            case R.id.frag_dev_ftp_test:
                // The test request carries no body; its reply is matched by TEST_FTP_XML in the
                // receiver.
                DevicesManage.getInstance().cmd902(dev.getDid(), TEST_FTP, TEST_FTP);
                testDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (testDialog.isShowing()) {
                            handler.sendEmptyMessage(TIME_OUT);
                        }
                    }
                }, 10000);
                break;
        }
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        // Registered on the activity and unregistered in onDestroy through getActivity().
        mActivity.registerReceiver(receiver, filter);
    }

    /**
     * Must be called before the fragment reaches initData, which reads position.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The Password element is left out entirely when no password is set. Text fields are
     * HTML-encoded, so a password "a<b" is written as <Password>a&lt;b</Password>. Enable is
     * formatted from the boolean as "true" or "false".
     */
    private String responseXmlString() {
        String password = "";
        if(mFpt.pwd != null && mFpt.pwd.length() > 0)
            password = String.format("<Password>%1$s</Password>", escapeXml(mFpt.pwd));
        // Enable, mode and contentMask are written without escaping. getData sets mode and enable
        // from fixed values and contentMask from fixed values for spinner positions 0 to 2.
        String xml = String.format("<FTP Version=\"1.0\" xmlns=\"http://www.vendor.example/ver10/XMLSchema\">\n" +
                "    <Enable>%1$s</Enable>\n" +
                "    <UserName>%2$s</UserName>\n" ,mFpt.enable,escapeXml(mFpt.userName)) +
                password +
                String.format("    <IPAddress>%1$s</IPAddress>\n" +
                "    <Port>%2$s</Port>\n" +
                "    <TransferContentTypeMask>%3$s</TransferContentTypeMask>\n" +
                "    <FTPMode>%4$s</FTPMode>\n" +
                "    <StorageDirectory>%5$s</StorageDirectory>\n" +
                "    <Status>%6$s</Status>\n" +
                "</FTP>\n",escapeXml(mFpt.server),escapeXml(mFpt.port),mFpt.contentMask,mFpt.mode,escapeXml(mFpt.file),escapeXml(mFpt.status));
        return xml;
    }

    /**
     * Null passes through unchanged. String.format then prints it as the text "null".
     */
    private static String escapeXml(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * The password field is never filled from the model. It is only cleared when there is no user
     * name, and that clearing fires the watcher, which sets mFpt.pwd to "" so the Password element
     * is later left out.
     */
    public void setData(FTP mFpt) {
        etPort.setText(mFpt.port);
        etServer.setText(mFpt.server);
        etUsername.setText(mFpt.userName);
        if(mFpt.userName == null || mFpt.userName.length() == 0)
            etPwd.setText("");
        etFile.setText(mFpt.file);
        // Only the exact status "not connect" shows the disconnected text; any other value,
        // including null, shows connected.
        if ("not connect".equals(mFpt.status)) {
            etStatus.setText(getString(R.string.tips_wifi_disconnect));
        } else {
            etStatus.setText(getString(R.string.tips_wifi_connected));
        }
        setSpData(mFpt);
    }

    /**
     * Always returns true; the callers' check only matters if validation is added here. Spinner
     * position 0 maps to enabled; content positions 0, 1, 2 map to "01", "10", "11"; mode 0 maps
     * to "Passive" and any other position to "Active".
     */
    public boolean getData() {
        if(spFTP.getSelectedItemPosition() == 0){
            mFpt.enable = true;
        }else
            mFpt.enable = false;

        // Any other content position keeps the mask parsed from the device.
        if(spContent.getSelectedItemPosition() == 0){
            mFpt.contentMask = "01";
        }else if(spContent.getSelectedItemPosition() == 1){
            mFpt.contentMask = "10";
        }else if (spContent.getSelectedItemPosition() == 2){
            mFpt.contentMask = "11";
        }

        if(spMode.getSelectedItemPosition() == 0){
            mFpt.mode = "Passive";
        }else
            mFpt.mode = "Active";

        mFpt.server = etServer.getText().toString().trim();
        mFpt.port = etPort.getText().toString().trim();
        mFpt.userName = etUsername.getText().toString().trim();
        mFpt.file = etFile.getText().toString().trim();
        return true;
    }

    /**
     * The inverse of getData. For example, mode "Active" selects 1, while any other mode,
     * including null, selects 0. A mask outside "01", "10", "11" leaves the content spinner where
     * it was.
     */
    public void setSpData(FTP mFpt) {
        if(mFpt.enable){
            spFTP.setSelection(0);
        }else
            spFTP.setSelection(1);

        if("Active".equals(mFpt.mode)){
            spMode.setSelection(1);
        }else
            spMode.setSelection(0);

        if("01".equals(mFpt.contentMask)){
            spContent.setSelection(0);
        }else if("10".equals(mFpt.contentMask)){
            spContent.setSelection(1);
        }else if("11".equals(mFpt.contentMask)){
            spContent.setSelection(2);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending timeout checks so no TIME_OUT is handled after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void callback() {
        if (!getData()) {
            return;
        }
        final String content = PUT_FTP + "\r\n\r\n" + responseXmlString();
        DevicesManage.getInstance().cmd902(dev.getDid(), content, PUT_FTP);
        saveDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (saveDialog.isShowing()) {
                    handler.sendEmptyMessage(TIME_OUT);
                }
            }
        }, 10000);
    }
}
