/*
 * Shows and edits one device's 4G mobile-network settings by sending HTTP-style requests to the
 * device through DevicesManage.cmd902 and reading the replies from broadcasts. initData registers
 * the receiver, sends GET requests for the card information and the card configuration, and shows
 * a blocking loading dialog. The receiver fills the views from the parsed replies and dismisses
 * that dialog once a configuration reply parses. Spinner listeners keep the roaming and apnMode
 * flags in step with the screen, and callback() builds a PUT body from those flags, the APN fields
 * and values echoed from the last configuration. Test and save requests each show a dialog that
 * either their reply or a delayed TIME_OUT message on the shared handler dismisses.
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
import android.text.TextUtils;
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
import com.velleno.vstream.MyApplication;
import com.velleno.vstream.activity.DeviceConfigActivity;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vstream.model.xmlconfig._4GCardCfg;
import com.velleno.vstream.model.xmlconfig._4GCardInfo;
import com.velleno.vstream.util.HttpUtils;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.util.XmlUtils;

public class DeviceMobileNetFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener {
    /**
     * Action that makes the receiver re-request the mobile-network data; the refresh button
     * broadcasts it itself, and the receiver handles it from any other sender too.
     */
    public static final String RET_UPDATE_DEVICE_STATUS_SUCCESS = "DeviceFragment_RET_UPDATE_DEVICE_STATUS_SUCCESS";
    /**
     * The GET constants already carry the method, while the PUT and test paths get a "PUT " prefix
     * where they are sent and are also matched against the requestURL of ResponseStatus replies.
     */
    private final static String GET_MOBILE_NETWORK = "GET /Network/Interfaces/3/4GCardInfo";
    private final static String GET_MOBILE_NETWORK_CONFIG = "GET /Network/Interfaces/3/4GCardCfg";
    private final static String PUT_MOBILE_NETWORK_CONFIG = "/Network/Interfaces/3/4GCardCfg";
    private final static String TEST_MOBILE_NETWORK_CONFIG = "/Network/Interfaces/3/4GCardTest";
    /**
     * The handler treats this message code as a timeout; the delayed runnables send it only while
     * their dialog is still showing.
     */
    private final static int TIME_OUT = 0;   //超时提醒

    private Activity mAcitivity;
    /**
     * Index into FList.getInstance(); setPosition must be called before initData, which looks the
     * device up with it.
     */
    private int position;
    private DeviceInfo device;

    private TextView netSetting;
    private TextView netType;
    private TextView netSpeed;
    private TextView imsi;
    private TextView imei;
    private TextView regStatus;
    private TextView signalStregth;
    private EditText apnName;
    private EditText apnUser;
    private EditText apnPw;
    private Spinner spApn;
    private Spinner spRoaming;
    private LinearLayout layoutShow;
    private Button btnTest;
    private Button btnSave;
    /**
     * All four dialogs use the same non-cancellable layout, so the user waits for a reply or a
     * timeout instead of closing them.
     */
    private Dialog loadDialog;
    private Dialog testDialog;
    private Dialog saveDialog;
    private Dialog exitDialog;

    //卡信息
    _4GCardInfo cardInfo;
    //卡配置参数
    _4GCardCfg cardCfg;

    /**
     * Written as EnableModWander in the PUT body; true when the roaming spinner is at position 0.
     */
    private boolean roaming;   //漫游
    /**
     * True means manual, written as "manual" in the PUT body, false as "auto"; APN spinner
     * position 0 is auto.
     */
    private boolean apnMode;   //ApnMode:auto,manual

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //上下文、资源文件、根容器、是否根容器（false）
        View view = inflater.inflate(R.layout.fragment_dev_mobile_network, container, false);

        netSetting = (TextView) view.findViewById(R.id.frag_dev_mobile_netSetting);
        spApn = (Spinner) view.findViewById(R.id.dev_set_mobile_apn);
        spRoaming = (Spinner) view.findViewById(R.id.frag_dev_mobile_roaming);
        layoutShow = (LinearLayout) view.findViewById(R.id.dev_set_mobile_apn_options);
        imsi = (TextView) view.findViewById(R.id.frag_dev_mobile_imsi);
        imei = (TextView) view.findViewById(R.id.frag_dev_mobile_imei);
        netType = (TextView) view.findViewById(R.id.frag_dev_mobile_netType);
        netSpeed = (TextView) view.findViewById(R.id.frag_dev_mobile_speed);
        regStatus = (TextView) view.findViewById(R.id.frag_dev_mobile_status);
        signalStregth = (TextView) view.findViewById(R.id.frag_dev_mobile_signal);
        apnName = (EditText) view.findViewById(R.id.dev_set_mobile_apn_name);
        apnUser = (EditText) view.findViewById(R.id.dev_set_mobile_apn_user);
        apnPw = (EditText) view.findViewById(R.id.dev_set_mobile_apn_pw);
        btnTest = (Button) view.findViewById(R.id.frag_dev_mobile_test);
        // The view bound here has the refresh id, and onClick treats its click as a refresh;
        // saving goes through callback() instead.
        btnSave = (Button) view.findViewById(R.id.frag_dev_mobile_refresh);
        return view;
    }

    @Override
    protected void initData() {
        mAcitivity = getActivity();
        device = FList.getInstance().get(position);
        regFilter(); // before the requests, so that their replies find it
        // For protocol type 0 the device info is requested even for offline or multi-channel
        // devices; other protocol types send every request only for a single-channel online
        // device.
        if (device.protocolType == 0) {
            if (device.getChannelSize() == 1 && device.getStatus() == 1) {
                DevicesManage.getInstance().cmd902(device.getDid(), GET_MOBILE_NETWORK, "");
                DevicesManage.getInstance().cmd902(device.getDid(), GET_MOBILE_NETWORK_CONFIG, "");
                DevicesManage.getInstance().getMirrorMode(device.getDid(), "0");
                DevicesManage.getInstance().getDeviceCap(device.getDid());
            }
            DevicesManage.getInstance().getDeviceInfo(device.getDid());
        } else {
            if (device.getChannelSize() == 1 && device.getStatus() == 1) {
                DevicesManage.getInstance().cmd902(device.getDid(), GET_MOBILE_NETWORK, "");
                DevicesManage.getInstance().cmd902(device.getDid(), GET_MOBILE_NETWORK_CONFIG, "");
                DevicesManage.getInstance().getDeviceInfo(device.getDid());
            }
        }
        // The null checks create each dialog only once, so a repeated initData reuses the existing
        // ones.
        if (loadDialog == null) {
            //上下文、主题
            loadDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
            loadDialog.setContentView(R.layout.dialog_layout);
            loadDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            loadDialog.setCancelable(false);
        }
        if (testDialog == null) {
            testDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
            testDialog.setContentView(R.layout.dialog_layout);
            testDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            testDialog.setCancelable(false);
        }
        if (saveDialog == null) {
            saveDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
            saveDialog.setContentView(R.layout.dialog_layout);
            saveDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            saveDialog.setCancelable(false);
        }
        if (exitDialog == null) {
            exitDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        // Shown under the same single-channel, online condition that sends the GETs, because only
        // a parsed _4GCardCfg reply dismisses it.
        if (device.getChannelSize() == 1 && device.getStatus() == 1) {
            loadDialog.show();
        }

        /*apn下拉监听*/
        spApn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is automatic APN: the manual server, user and password fields are
                // hidden and the PUT body says "auto".
                if (position == 0) {
                    apnMode = false;
                    layoutShow.setVisibility(View.GONE);
                } else {
                    apnMode = true;
                    layoutShow.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //什么都没选
            }
        });

        this.spRoaming.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 means roaming on, matching the receiver, which selects 0 when
                // EnableModWander is true.
                if (position == 0) {
                    roaming = true;
                } else {
                    roaming = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //什么都没选
            }
        });

        this.btnSave.setOnClickListener(this);
        this.btnTest.setOnClickListener(this);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Replies are first filtered by device id, then dispatched on the XML root element
            // name: ResponseStatus for the PUT results, _4GCardInfo and _4GCardCfg for the two
            // GETs.
            if (action.equals("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP")) {
                String http = intent.getStringExtra("http");
                String did = intent.getStringExtra("deviceId");
                // A missing id or another device's id ends handling, so replies for other devices
                // leave this screen unchanged.
                if (did == null) return;
                if (!did.equals(device.getDid())) return;
                if (!HttpUtils.checkInvalid(http)) return;
                String xml = HttpUtils.getResponseXML(http);
                String strRootName = HttpUtils.getHttpXmlInfo(xml);
                if (strRootName == null) return;
                if (strRootName.contains("ResponseStatus")) {
                    RESPONSESTATUS status = XmlUtils.parseResponse(HttpUtils.getResponseXML(http));
                    // The status is tied to its request by requestURL; for example a save reply
                    // whose URL contains /Network/Interfaces/3/4GCardCfg dismisses saveDialog, and
                    // statusCode "0" shows the success toast while any other code shows the error
                    // toast.
                    if (status.requestURL.contains(PUT_MOBILE_NETWORK_CONFIG)) {
                        saveDialog.dismiss();
                        if ("0".equals(status.statusCode)) {
                            ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                        } else {
                            ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                        }
                    } else if (status.requestURL.contains(TEST_MOBILE_NETWORK_CONFIG)) {
                        testDialog.dismiss();
                        if ("0".equals(status.statusCode)) {
                            ToastUtil.showToast(mActivity, getString(R.string.dev_email_sendersuc));
                        } else {
                            ToastUtil.showToast(mActivity, getString(R.string.dev_email_sendererror));
                        }
                    }
                } else if (strRootName.contains("_4GCardInfo")) {
                    cardInfo = XmlUtils.parseCardInfo(xml);
                    if (cardInfo != null) {
                        // Band goes into netType, Act into netSpeed and Operator into netSetting.
                        imei.setText(cardInfo.Imei);
                        imsi.setText(cardInfo.Imsi);
                        netType.setText(cardInfo.Band);
                        netSpeed.setText(cardInfo.Act);
                        netSetting.setText(cardInfo.Operator);
                    }
                } else if (strRootName.contains("_4GCardCfg")) {
                    cardCfg = XmlUtils.parseCardCfg(xml);
                    if (cardCfg != null) {
                        regStatus.setText(cardCfg.RegisterStatus);
                        // The percent sign is appended to the raw value, so a SignalValue of 80
                        // shows as "80%".
                        signalStregth.setText(cardCfg.SignalValue + "%");
                        // Both the flag and the spinner are set; the spinner's own listener then
                        // derives the same flag value from the selected position.
                        if (cardCfg.EnableModWander) {
                            roaming = true;
                            spRoaming.setSelection(0);
                        } else {
                            roaming = false;
                            spRoaming.setSelection(1);
                        }
                        // Any ApnMode containing "auto" counts as automatic; otherwise the stored
                        // server, user name and password fill the fields and the manual options
                        // become visible.
                        if (cardCfg.ApnMode.contains("auto")) {
                            apnMode = false;
                        } else {
                            apnMode = true;
                            //apn
                            apnName.setText(cardCfg.ApnServer);
                            //apn用户名
                            apnUser.setText(cardCfg.ApnUserName);
                            //apn密码
                            apnPw.setText(cardCfg.ApnPassword);
                            spApn.setSelection(1);
                            layoutShow.setVisibility(View.VISIBLE);
                        }
                        // Only a configuration reply that parses to a non-null object closes the
                        // loading dialog.
                        loadDialog.dismiss();
                    }
                }
            } else if (action.equals(RET_UPDATE_DEVICE_STATUS_SUCCESS)) {
                // The status extra reads as -1 when absent, as in the refresh button's own
                // broadcast, so that broadcast leaves exitDialog as it is.
                int status = intent.getIntExtra("status", -1);
                if (status != -1 && exitDialog != null && exitDialog.isShowing()) {
                    exitDialog.dismiss();
                }
                // Protocol type 0 re-requests for a single-channel device without checking its
                // online status; other protocol types also require status 1.
                if (device.protocolType == 0) {
                    if (device.getChannelSize() == 1) {// 1通道
                        DevicesManage.getInstance().cmd902(device.getDid(), GET_MOBILE_NETWORK, "");
                        DevicesManage.getInstance().cmd902(device.getDid(), GET_MOBILE_NETWORK_CONFIG, "");
                    }
                } else {
                    if (device.getChannelSize() == 1) {// 1通道
                        if (device.getStatus() == 1) {//在线
                            DevicesManage.getInstance().cmd902(device.getDid(), GET_MOBILE_NETWORK, "");
                            DevicesManage.getInstance().cmd902(device.getDid(), GET_MOBILE_NETWORK_CONFIG, "");
                        }
                    }
                }
            }
        }
    };

    /**
     * Listens for both the device reply action and the refresh action; onDestroy unregisters the
     * same receiver through getActivity().
     */
    public void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        filter.addAction(RET_UPDATE_DEVICE_STATUS_SUCCESS);
        mActivity.registerReceiver(receiver, filter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.frag_dev_mobile_refresh:
                // Clears the views and shows the loading dialog before broadcasting the refresh
                // action, so the receiver re-sends both GETs and the fresh configuration reply
                // closes the dialog.
                loadDialog.show();
                CleanView();
                Intent intent = new Intent();
                intent.putExtra("DID", device.getDid());
                intent.setAction(RET_UPDATE_DEVICE_STATUS_SUCCESS);
                // The broadcast carries the device id under "DID" but no "status" extra.
                MyApplication.app.sendBroadcast(intent);
                break;
            case R.id.frag_dev_mobile_test:
                // The test request carries no XML body; the same request line is passed as both
                // arguments.
                DevicesManage.getInstance().cmd902(device.getDid(), "PUT " + TEST_MOBILE_NETWORK_CONFIG, "PUT " + TEST_MOBILE_NETWORK_CONFIG);
                testDialog.show();
                // After 10 seconds the runnable sends TIME_OUT only if no test reply has dismissed
                // the dialog yet.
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

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the first showing dialog in the order exit, save, test is dismissed, and a
            // showing exit dialog also finishes the activity.
            if (msg.what == TIME_OUT) {
                ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
                if (exitDialog.isShowing()) {
                    exitDialog.dismiss();
                    mActivity.finish();
                } else if (saveDialog.isShowing()) {
                    saveDialog.dismiss();
                } else if (testDialog.isShowing()) {
                    testDialog.dismiss();
                }
            }
        }
    };

    /*本地清除view*/
    private void CleanView() {
        // Resets every field to its empty default, with the roaming spinner on position 1 (off)
        // and the APN spinner on position 0 (auto), so the manual fields are hidden until a new
        // configuration arrives.
        imei.setText("");
        imsi.setText("");
        netType.setText("");
        netSpeed.setText("");
        netSetting.setText("");
        spRoaming.setSelection(1);
        apnName.setText("");
        apnUser.setText("");
        apnPw.setText("");
        spApn.setSelection(0);
        regStatus.setText("");
        signalStregth.setText("");
        layoutShow.setVisibility(View.GONE);
    }

    @Override
    public void callback() {
        // With no config reply yet (an offline or multi-channel device) there is nothing to save.
        if (cardCfg == null) {
            return;
        }
        // The XML body follows the request line after a blank line (CRLF CRLF), as in an HTTP
        // message.
        String http = "PUT " + PUT_MOBILE_NETWORK_CONFIG + "\r\n\r\n" + responseXmlString();//http格式
        DevicesManage.getInstance().cmd902(device.getDid(), http, "PUT " + PUT_MOBILE_NETWORK_CONFIG);
        saveDialog.show();
        // A save gets 30 seconds before the TIME_OUT message, three times the test's wait.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (saveDialog.isShowing()) {
                    handler.sendEmptyMessage(TIME_OUT);
                }
            }
        }, 30000);
    }

    private String responseXmlString() {
        // Uses positional arguments: the user-typed APN strings are HTML-escaped so characters
        // like < and & keep the XML well formed, RegisterStatus and SignalVal are echoed from the
        // last read configuration, and roaming formats as "true" or "false"; for example manual
        // mode with server a&b gives <APNMode>manual</APNMode> and <APNServer>a&amp;b</APNServer>.
        String strXml = String.format("<_4GCardCfg Version=\"1.0\">\n" +
                        "<APNMode>%1$s</APNMode>\n" +
                        "<APNServer>%2$s</APNServer>\n" +
                        "<APNUserName>%3$s</APNUserName>\n" +
                        "<APNPassword>%4$s</APNPassword>\n" +
                        "<RegisterStatus>%5$s</RegisterStatus>\n" +
                        "<SignalVal>%6$s</SignalVal>\n" +
                        "<EnableModWander>%7$s</EnableModWander>\n" +
                        "</_4GCardCfg>",
                apnMode ? "manual" : "auto", TextUtils.htmlEncode(apnName.getText().toString()), TextUtils.htmlEncode(apnUser.getText().toString()),
                TextUtils.htmlEncode(apnPw.getText().toString()), cardCfg.RegisterStatus, cardCfg.SignalValue, roaming);
        return strXml;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping all pending runnables and messages keeps a late timeout from touching the
        // dialogs or the activity after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }
}
