/*
 * Loads, edits and saves a device's e-mail notification settings through request and reply
 * messages. initData registers a broadcast receiver, sends a GET for the device chosen by position
 * through DevicesManage cmd902, and shows a blocking dialog. The receiver parses the reply into
 * mEmail and fills the form. Saving goes through callback, either from the Save button or as the
 * DeviceConfigActivity.OnSaveIVClickListener callback: getData validates the form and merges it
 * into mEmail, responseXmlString builds the body, and a PUT is sent. Each request shows its own
 * dialog and arms a 10-second timer on the shared MainHandler, so setPosition must be called
 * before initData.
 */
package com.velleno.vstream.fragment;

import android.annotation.SuppressLint;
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

import com.welteren.core.utils.ValidateUtil;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.lingdian.common.tools.util.Tools;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.DeviceConfigActivity;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.xmlconfig.EMAIL;
import com.velleno.vstream.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vstream.util.AppConstants;
import com.velleno.vstream.util.HttpUtils;
import com.velleno.vstream.util.LogManager;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.util.XmlUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceEmailFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener {

    /**
     * Message code posted by the 10-second timers; MainHandler treats it as a reply that did not
     * arrive while a dialog is still open.
     */
    private static final int TIME_OUT = 0;

    /**
     * The GET command is passed as both the request and its tag.
     */
    private static final String GET_EMAIL = "GET /Network/Email";
    /**
     * Matched with contains against the root element name of a reply, so any root containing
     * "EMail" is taken as the settings reply.
     */
    private static final String GET_EMAIL_XML = "EMail";
    private static final String PUT_EMAIL = "PUT /Network/Email";
    /**
     * Matched against the requestURL of a ResponseStatus reply to tell a save result apart from a
     * test result.
     */
    private static final String PUT_EMAIL_XML = "/Network/Email";
    private static final String TEST_EMAIL = "PUT /System/SendTestEmail";
    private static final String TEST_EMAIL_XML = "/System/SendTestEmail";

    private Spinner spEmail, spImg, spInterval;
    /**
     * Index into FList that selects the device; it is read once in initData.
     */
    private int position;
    private DeviceInfo dev;
    private EditText etTopic, etMessage, etReceiver1, etReceiver2, etReceiver3;
    private Button btnTest, btnSave;

    /**
     * Filled by getData with the non-empty, valid receiver addresses in field order, then read and
     * cleared by responseXmlString.
     */
    private List<String> listReceiver;

    /**
     * Null until a GET reply parses; getData refuses to save while it is null.
     */
    private EMAIL mEmail;
    private String[] arrayEncrypt = {"off", "on"};
    /**
     * Maps a spinner index to a flag: index 0 is true and index 1 is false. Both spEmail and spImg
     * use it, and setSpData applies the reverse mapping.
     */
    private boolean[] arrayEnable = {true, false};
    /**
     * Interval choices in minutes, one per spInterval index; getData multiplies by 60 and
     * setSpData divides by 60.
     */
    private int[] arrayInterval = {1, 3, 5, 10};
    /**
     * Shared by all three timers, so removeCallbacksAndMessages(null) cancels whichever timer is
     * pending.
     */
    private Handler handler = new MainHandler();


    private static final int SET_INFO_PREPARE = 0x01;

    private Activity mActivity;
    /**
     * The three dialogs share one layout; MainHandler checks which one is showing to decide which
     * request timed out.
     */
    private Dialog exitDialog;
    private Dialog testDialog;
    private Dialog saveDialog;

    /**
     * Holds the detailed settings; it is hidden when spEmail selects index 1.
     */
    private LinearLayout layoutShow;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds views here; listeners and data are set up in initData.
        View rootView = inflater.inflate(R.layout.fragment_dev_email, container, false);

        spEmail = (Spinner) rootView.findViewById(R.id.frag_dev_email_set_sp);
        spImg = (Spinner) rootView.findViewById(R.id.frag_dev_email_pic_sp);
        spInterval = (Spinner) rootView.findViewById(R.id.frag_dev_email_interval_sp);

        etTopic = (EditText) rootView.findViewById(R.id.frag_dev_mail_topic_tv);
        etMessage = (EditText) rootView.findViewById(R.id.frag_dev_mail_message_tv);
        etReceiver1 = (EditText) rootView.findViewById(R.id.frag_dev_mail_address1);
        etReceiver2 = (EditText) rootView.findViewById(R.id.frag_dev_mail_address2);
        etReceiver3 = (EditText) rootView.findViewById(R.id.frag_dev_mail_address3);

        btnTest = (Button) rootView.findViewById(R.id.frag_dev_email_test);
        btnSave = (Button) rootView.findViewById(R.id.frag_dev_email_apply);

        layoutShow = (LinearLayout) rootView.findViewById(R.id.dev_set_email_control);

        return rootView;
    }

    @Override
    protected void initData() {
        // Must be set before regFilter, which registers the receiver through mActivity.
        this.mActivity = getActivity();

        regFilter();
        // dev.getDid() is used for every request and to filter incoming broadcasts.
        dev = FList.getInstance().get(position);

        // 发送协议
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_EMAIL, GET_EMAIL);

        // Each dialog is built once and is not cancelable, so it closes only on a matching reply
        // or a timeout.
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

        // Loading dialog for the GET; whether it is still visible after 10 seconds decides the
        // timeout.
        exitDialog.show();

        // After 10 seconds, if the GET reply has not dismissed exitDialog, TIME_OUT makes
        // MainHandler show a toast and finish the activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (exitDialog.isShowing()) {
                    handler.sendEmptyMessage(TIME_OUT);
                }
            }
        }, 1000 * 10);

        spEmail.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index 1 maps to false in arrayEnable (feature off), so the detail layout is
                // hidden; any other index shows it.
                if (i == 1) {
                    layoutShow.setVisibility(View.GONE);
                } else {
                    layoutShow.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        btnSave.setOnClickListener(this);
        btnTest.setOnClickListener(this);

        // Created here rather than at declaration; getData and responseXmlString both need it
        // non-null.
        listReceiver = new ArrayList<>();
    }

    /**
     * Handles TIME_OUT by checking exitDialog, saveDialog and testDialog in that order and
     * dismissing the first one showing. Only a load timeout also finishes the activity; save and
     * test timeouts leave the form open.
     */
    @SuppressLint("HandlerLeak")
    class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    // The timeout toast appears even if no dialog is showing.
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
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_dev_email_test:
                DevicesManage.getInstance().cmd902(dev.getDid(), TEST_EMAIL, TEST_EMAIL);
                testDialog.show();
                // Clears any pending timer or message so only the new test timer remains armed.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (testDialog.isShowing()) {
                            handler.sendEmptyMessage(TIME_OUT);
                        }
                    }
                }, 1000 * 10);
                break;
            case R.id.frag_dev_email_apply:
                callback();
                break;
            default:
                break;
        }
    }

    /**
     *  注册过滤器
     */
    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        // Must match the case label in the receiver's switch, or replies are dropped.
        intentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        mActivity.registerReceiver(receiver, intentFilter);
    }

    /**
     * 设置位置信息
     *
     * @param position
     */
    public void setPosition(int position) {
        // Must be called before initData, which reads the device at this index.
        this.position = position;
    }

    /**
     * Builds the PUT body: the EMail element with the enable flag, SMTP settings, sender, optional
     * password, snapshot flag, interval, topic, message and TLS, then a three-slot receiver list,
     * then a fixed schedule. It expects getData to have just returned true, so mEmail is non-null
     * and listReceiver is filled.
     */
    private String responseXmlString() {
        String allXml = "";
        // The receiver list always has slots with IDs 1 to 3, filled from listReceiver in order,
        // with the rest left empty. Example: only the second field holds an address, so the list
        // has size 1 and that address goes into ID 1 while IDs 2 and 3 stay empty.
        if (listReceiver.size() > 0) {
            if (listReceiver.size() == 1) {
                allXml = "<ReceiverList Version=\"1.0\">\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>1</ID>\n" +
                        "<EmailAddress>" + listReceiver.get(0) + "</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>2</ID>\n" +
                        "<EmailAddress></EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>3</ID>\n" +
                        "<EmailAddress></EmailAddress>\n" +
                        "</Receiver>\n" +
                        "</ReceiverList>";
            } else if (listReceiver.size() == 2) {
                allXml = "<ReceiverList Version=\"1.0\">\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>1</ID>\n" +
                        "<EmailAddress>" + listReceiver.get(0) + "</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>2</ID>\n" +
                        "<EmailAddress>" + listReceiver.get(1) + "</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>3</ID>\n" +
                        "<EmailAddress></EmailAddress>\n" +
                        "</Receiver>\n" +
                        "</ReceiverList>";
            } else if (listReceiver.size() == 3) {
                allXml = "<ReceiverList Version=\"1.0\">\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>1</ID>\n" +
                        "<EmailAddress>" + listReceiver.get(0) + "</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>2</ID>\n" +
                        "<EmailAddress>" + listReceiver.get(1) + "</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "<Receiver Version=\"1.0\">\n" +
                        "<ID>3</ID>\n" +
                        "<EmailAddress>" + listReceiver.get(2) + "</EmailAddress>\n" +
                        "</Receiver>\n" +
                        "</ReceiverList>";
            }
        } else {
            allXml = "<ReceiverList Version=\"1.0\">\n" +
                    "<Receiver Version=\"1.0\">\n" +
                    "<ID>1</ID>\n" +
                    "<EmailAddress></EmailAddress>\n" +
                    "</Receiver>\n" +
                    "<Receiver Version=\"1.0\">\n" +
                    "<ID>2</ID>\n" +
                    "<EmailAddress></EmailAddress>\n" +
                    "</Receiver>\n" +
                    "<Receiver Version=\"1.0\">\n" +
                    "<ID>3</ID>\n" +
                    "<EmailAddress></EmailAddress>\n" +
                    "</Receiver>\n" +
                    "</ReceiverList>";
        }
        // Cleared so the next save starts from an empty list, since getData appends to it.
        listReceiver.clear();

        String password = "";
        // The password element is added only when senderPwd is non-empty.
        if (mEmail.senderPwd.length() > 0) {
            password += "<SenderEmailPassword>" + mEmail.senderPwd + "</SenderEmailPassword>";
        }

        String xml = "<EMail Version=\"1.0\">\n" +
                "<Enable>%1$s</Enable>\n" +
                "<SMTPServer>%2$s</SMTPServer>\n" +
                "<SMTPPort>%3$s</SMTPPort>\n" +
                "<SMTPAuthMethod>LOGIN</SMTPAuthMethod>\n" +
                "<SenderEmailAddress>%4$s</SenderEmailAddress>\n";
        // %s formats the boolean enable as "true" or "false".
        xml = String.format(xml, mEmail.enable, mEmail.smtpServer, mEmail.smtpPort, mEmail.senderAdd);

        xml += password;

        String xml2 = "<AttachedSnapshot>%1$s</AttachedSnapshot>\n" +
                "<RefreshIntervals>%2$s</RefreshIntervals>\n" +
                "<Topic>%3$s</Topic>\n" +
                "<Message>%4$s</Message>\n" +
                "<SMTPTLSConfig Version=\"1.0\">\n" +
                "<SMTPTLS>%5$s</SMTPTLS>\n" +
                "</SMTPTLSConfig>\n";
        // Topic and message are user text, so htmlEncode turns characters such as < and & into
        // entities. The interval is in seconds here.
        xml2 = String.format(xml2, mEmail.img, mEmail.interval, TextUtils.htmlEncode(mEmail.topic), TextUtils.htmlEncode(mEmail.message), mEmail.smtpTLS);

        xml += xml2;

        xml += allXml;

        // The schedule block is fixed text with AllDay set to true and does not come from mEmail.
        xml += "<Schedule Version=\"1.0\">\n" +
                "<AllDay>true</AllDay>\n" +
                "<TimeBlockList Version=\"1.0\">\n" +
                "<TimeBlock_0>000000000000000000000000000000000000000000000000</TimeBlock_0>\n" +
                "<TimeBlock_1>000000000000000000000000000000000000000000000000</TimeBlock_1>\n" +
                "<TimeBlock_2>000000000000000000000000000000000000000000000000</TimeBlock_2>\n" +
                "<TimeBlock_3>000000000000000000000000000000000000000000000000</TimeBlock_3>\n" +
                "<TimeBlock_4>000000000000000000000000000000000000000000000000</TimeBlock_4>\n" +
                "<TimeBlock_5>000000000000000000000000000000000000000000000000</TimeBlock_5>\n" +
                "<TimeBlock_6>000000000000000000000000000000000000000000000000</TimeBlock_6>\n" +
                "</TimeBlockList>\n" +
                "</Schedule>\n" +
                "</EMail>";
        return xml;
    }

    /**
     * 接收广播
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Replies arrive as broadcasts carrying the raw HTTP-style text in the "http" extra and
        // the device id in "deviceId".
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String warResXml = intent.getStringExtra("http");
                    // The "tag" extra is read but not used.
                    intent.getStringExtra("tag");

                    String devId = intent.getStringExtra("deviceId");
                    // Ignores replies that have no device id or belong to another device.
                    if (devId == null || !devId.equals(dev.getDid())) {
                        return;
                    }
                    // When checkInvalid returns false, the screen reports the feature as
                    // unsupported, closes the loading dialog and finishes.
                    boolean isInvalid = HttpUtils.checkInvalid(warResXml);
                    if (!isInvalid) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                        return;
                    }
                    // Root element name of the reply body; a null name means the broadcast is
                    // ignored.
                    String rootName = HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(warResXml));
                    if (rootName == null) {
                        return;
                    }

                    LogManager.e("dev_", warResXml);
                    if (rootName.contains(GET_EMAIL_XML)) {
                        exitDialog.dismiss();
                        // The parsed object becomes the mEmail that getData later edits in place.
                        // If parsing returns null, mEmail stays null and saving is refused.
                        mEmail = XmlUtils.parseEmail(HttpUtils.getResponseXML(warResXml));
                        if (mEmail != null) {
                            setData(mEmail);
                        }
                    } else if (rootName.contains("ResponseStatus")) {
                        // ResponseStatus replies are routed by requestURL to the save branch or
                        // the test branch; status code "0" takes the success path in both.
                        RESPONSESTATUS status = XmlUtils.parseResponse(HttpUtils.getResponseXML(warResXml));
                        if (status.requestURL.contains(PUT_EMAIL_XML)) {
                            saveDialog.dismiss();
                            if ("0".equals(status.statusCode)) {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                Intent intent1 = new Intent();
                                // On a successful save, the new enable flag is returned to the
                                // calling activity as a result before the screen closes.
                                intent1.putExtra("email_enable", mEmail.enable);
                                mActivity.setResult(Activity.RESULT_OK, intent1);
                                mActivity.finish();
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                            }
                        } else if (status.requestURL.contains(TEST_EMAIL_XML)) {
                            testDialog.dismiss();
                            if ("0".equals(status.statusCode)) {
                                ToastUtil.showToast(mActivity, getString(R.string.dev_email_sendersuc));
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.dev_email_sendererror));
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 设置信息
     */
    public void setData(EMAIL mEmail) {
        // Fills the text fields, then the spinners through setSpData.
        etTopic.setText(mEmail.topic);
        etMessage.setText(mEmail.message);
        etReceiver1.setText(mEmail.receiver1);
        etReceiver2.setText(mEmail.receiver2);
        etReceiver3.setText(mEmail.receiver3);
        setSpData(mEmail);
    }

    /**
     * 获得信息
     */
    public boolean getData() {
        // Returns false after showing a toast when any check fails. On success it has updated
        // mEmail in place and filled listReceiver for responseXmlString.
        if (mEmail == null) {
            ToastUtil.showToast(getActivity(), getString(R.string.modify_error));
            return false;
        }
        // Spinner indexes map through arrayEnable, so index 0 means enabled.
        mEmail.enable = arrayEnable[spEmail.getSelectedItemPosition()];
        // TLS, port, server, password and sender come from AppConstants and replace the values
        // parsed from the device.
        mEmail.smtpTLS = AppConstants.CONF_ENCRYPTION;
        mEmail.img = arrayEnable[spImg.getSelectedItemPosition()];
        // Example: spInterval index 2 gives 5 minutes, stored as 300.
        mEmail.interval = arrayInterval[spInterval.getSelectedItemPosition()] * 60;
        mEmail.smtpPort = AppConstants.CONF_SMTP_PORT;
        mEmail.smtpServer = AppConstants.CONF_SMTP_SERVER;
        mEmail.senderPwd = AppConstants.CONF_EMAIL_PASSWORD;
        mEmail.topic = etTopic.getText().toString().trim();
        mEmail.message = etMessage.getText().toString().trim();

        String senderAdd = AppConstants.CONF_EMAIL_SENDER;
        String reAdd1 = etReceiver1.getText().toString().trim();
        String reAdd2 = etReceiver2.getText().toString().trim();
        String reAdd3 = etReceiver3.getText().toString().trim();

        final String rule = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
        // An empty sender skips both checks.
        if (!Tools.isEmpty(senderAdd) && senderAdd.length() > 0) {
            if (!ValidateUtil.check(rule, senderAdd)) {
                ToastUtil.showToast(getActivity(), getString(R.string.email_fmt_error));
                return false;
            }

            // Accepted lengths run from 5 to 31 characters inclusive; anything else shows
            // email_too_long.
            if (senderAdd.length() > 31 || senderAdd.length() < 5) {
                ToastUtil.showToast(getActivity(), getString(R.string.email_too_long));
                return false;
            }
        }

        // Each receiver is checked on its own and empty fields are skipped, so listReceiver holds
        // only the filled addresses in field order. On failure the list is cleared so addresses
        // added earlier in this call are not carried into the next attempt.
        if (!Tools.isEmpty(reAdd1) && reAdd1.length() > 0) {
            if (!ValidateUtil.check(rule, reAdd1)) {
                ToastUtil.showToast(getActivity(), getString(R.string.email_fmt_error));
                listReceiver.clear();
                return false;
            }

            if (reAdd1.length() > 31 || reAdd1.length() < 5) {
                ToastUtil.showToast(getActivity(), getString(R.string.email_too_long));
                listReceiver.clear();
                return false;
            }
            listReceiver.add(reAdd1);
        }

        if (!Tools.isEmpty(reAdd2) && reAdd2.length() > 0) {
            if (!ValidateUtil.check(rule, reAdd2)) {
                ToastUtil.showToast(getActivity(), getString(R.string.email_fmt_error));
                listReceiver.clear();
                return false;
            }

            if (reAdd2.length() > 31 || reAdd2.length() < 5) {
                ToastUtil.showToast(getActivity(), getString(R.string.email_too_long));
                listReceiver.clear();
                return false;
            }
            listReceiver.add(reAdd2);
        }

        if (!Tools.isEmpty(reAdd3) && reAdd3.length() > 0) {
            if (!ValidateUtil.check(rule, reAdd3)) {
                ToastUtil.showToast(getActivity(), getString(R.string.email_fmt_error));
                listReceiver.clear();
                return false;
            }

            if (reAdd3.length() > 31 || reAdd3.length() < 5) {
                ToastUtil.showToast(getActivity(), getString(R.string.email_too_long));
                listReceiver.clear();
                return false;
            }
            listReceiver.add(reAdd3);
        }

        // Addresses are written only after every check passes, while the fields set above are
        // already updated even when a check fails.
        mEmail.senderAdd = senderAdd;
        mEmail.receiver1 = reAdd1;
        mEmail.receiver2 = reAdd2;
        mEmail.receiver3 = reAdd3;
        return true;
    }

    /**
     * 设置spinner数据
     *
     * @param mEmail
     */
    public void setSpData(EMAIL mEmail) {
        // Reverses the arrayEnable mapping: true selects index 0 and false selects index 1.
        if (mEmail.enable) {
            spEmail.setSelection(0);
        } else {
            spEmail.setSelection(1);
        }

        if (mEmail.img) {
            spImg.setSelection(0);
        } else {
            spImg.setSelection(1);
        }

        // Integer division turns seconds into minutes. For example, 300 gives 5 and selects index
        // 2; any value other than 3, 5 or 10 minutes selects index 0 (1 minute).
        int time = mEmail.interval / 60;
        if (time == 3) {
            spInterval.setSelection(1);
        } else if (time == 5) {
            spInterval.setSelection(2);
        } else if (time == 10) {
            spInterval.setSelection(3);
        } else {
            spInterval.setSelection(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending timers so no TIME_OUT reaches the dialogs or the activity after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (receiver != null) {
            // Unregisters the receiver that regFilter registered through the activity.
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void callback() {
        if (!getData()) {
            return;
        }
        // A blank line ("\r\n\r\n") separates the request line from the XML body.
        String sendParams = PUT_EMAIL + "\r\n\r\n" + responseXmlString();
        DevicesManage.getInstance().cmd902(dev.getDid(), sendParams, PUT_EMAIL);
        saveDialog.show();
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (saveDialog.isShowing()) {
                    handler.sendEmptyMessage(TIME_OUT);
                }
            }
        }, 1000 * 10);
    }
}
