/*
 * Loads, shows and saves the on-screen name and time overlays of one device channel: whether each
 * is enabled, its position and the name text. initData takes the device from FList at position and
 * asks for the current channel through DevicesManage.cmd902. It then shows a blocking dialog and
 * starts a 10-second timeout. Replies come back as broadcasts to receiver, which fills the form
 * from an OSD reply or reports how a PUT went. Apply checks the form and sends a PUT whose body
 * comes from responseXmlString; callback opens a channel picker, and a new choice reloads the
 * form.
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.DeviceConfigActivity;
import com.velleno.vstream.activity.HVRChannelsActivity;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.xmlconfig.OSD;
import com.velleno.vstream.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vstream.util.HttpUtils;
import com.velleno.vstream.util.LogManager;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.util.XmlUtils;
import com.velleno.vstream.view.SwitchButton;

public class DeviceOSDFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DeviceConfigActivity.OnSaveIVClickListener {
    private SwitchButton sbName;
    private SwitchButton sbTime;
    private EditText etName;
    private EditText etNameX;
    private EditText etNameY;

    private EditText etTimeX;
    private EditText etTimeY;
    private Button btnApply;

    /**
     * GET_OSD and PUT_OSD go to cmd902 only as tags; the request paths are built from curChannel,
     * while GET_OSD_XML and PUT_OSD_XML are substrings matched against replies.
     */
    private static final String GET_OSD = "GET /Pictures/1/OSD";
    private static final String GET_OSD_XML = "OSD";
    private static final String PUT_OSD = "PUT /Pictures/1/OSD";
    private static final String PUT_OSD_XML = "/OSD";
    /**
     * Message code handled by handler to end the screen after a timeout.
     */
    private static final int TIME_OUT = 0;

    private Activity mActivity;
    /**
     * Index into FList; setPosition must be called before initData reads it.
     */
    private int position;
    /**
     * One-based channel number kept as text because it is put straight into request paths.
     */
    private String curChannel = "1";

    private Dialog exitDialog;
    private int channelSize = 0;
    private DeviceInfo dev;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dev_osd, container, false);

        etName = (EditText) rootView.findViewById(R.id.frag_dev_osd_name);
        etNameX = (EditText) rootView.findViewById(R.id.frag_dev_osd_namex);
        etNameY = (EditText) rootView.findViewById(R.id.frag_dev_osd_namey);
        etTimeX = (EditText) rootView.findViewById(R.id.frag_dev_osd_timex);
        etTimeY = (EditText) rootView.findViewById(R.id.frag_dev_osd_timey);

        btnApply = (Button) rootView.findViewById(R.id.frag_dev_osd_apply);
        sbName = (SwitchButton) rootView.findViewById(R.id.frag_dev_osd_name_enable);
        sbTime = (SwitchButton) rootView.findViewById(R.id.frag_dev_osd_time_enable);
        return rootView;
    }

    @Override
    protected void initData() {
        mActivity = getActivity();
        btnApply.setOnClickListener(this);
        sbName.setOnCheckedChangeListener(this);
        sbTime.setOnCheckedChangeListener(this);
        regFilter();
        dev = FList.getInstance().get(position);
        channelSize = dev.getChannelSize();
        // The path is built from curChannel so that the same call serves any channel chosen later.
        String cmd = "GET /Pictures/" + curChannel + "/OSD";
        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_OSD);
        // The dialog is built once and reused for every GET and PUT; it cannot be cancelled, so
        // the user waits for a reply or for the timeout.
        if (exitDialog == null) {
            exitDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // Delay is in milliseconds; exitRunable does nothing if a reply has already dismissed the
        // dialog.
        handler.postDelayed(exitRunable, 10000);
    }

    @Override
    public void callback() {
        // Opens the channel picker with the channel count as text and the current channel as a
        // zero-based index, e.g. curChannel "3" gives index 2.
        Intent intent = new Intent(mActivity, HVRChannelsActivity.class);
        intent.putExtra("channelSize", channelSize + "");
        intent.putExtra("index", Integer.parseInt(curChannel) - 1);
        startActivityForResult(intent, 0x0001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x0001 is the request code used in callback, so results from other requests are ignored.
        if (requestCode == 0x0001 && data != null) {
            int channel = (Integer) data.getExtras().get("channel");
            // Non-positive channels and the channel already shown are ignored; any other choice
            // reloads the form for that channel.
            if (channel > 0 && !curChannel.equals(channel + "")) {
                curChannel = channel + "";
                String cmd = "GET /Pictures/" + curChannel + "/OSD";
                DevicesManage.getInstance().cmd902(dev.getDid(), cmd, GET_OSD);
                exitDialog.show();
                // The old timeout is removed first so that only one is pending and the full 10
                // seconds start again.
                handler.removeCallbacks(exitRunable);
                handler.postDelayed(exitRunable, 10000);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_dev_osd_apply:
                checkValue();
                break;

            default:
                break;
        }
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        mActivity.registerReceiver(receiver, filter);
    }


    /**
     * Handles replies for this device only: broadcasts with no deviceId, or with another device's
     * id, return at once.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String data = intent.getStringExtra("http");
                    intent.getStringExtra("tag");
                    String did = intent.getStringExtra("deviceId");
                    if (did == null)
                        return;
                    if (!did.equals(dev.getDid()))
                        return;
                    // A reply that fails checkInvalid means the device does not support this
                    // request, so the screen is closed.
                    if (!HttpUtils.checkInvalid(data)) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                        return;
                    }

                    // Takes the XML part of the reply and then its element name; a null name is
                    // ignored and leaves the dialog up, so the timeout still applies.
                    String httpName = HttpUtils.getResponseXML(data);
                    httpName = HttpUtils.getHttpXmlInfo(httpName);
                    if (httpName == null) {
                        return;
                    }

                    // A plain substring test, so any name containing "OSD" counts as an OSD reply.
                    if (httpName.contains(GET_OSD_XML)) {
                        exitDialog.dismiss();
                        // A reply that cannot be parsed into an OSD is treated as unsupported and
                        // closes the screen.
                        OSD result = XmlUtils.parseOSD(HttpUtils.getResponseXML(data));
                        if (result != null) {
                            etName.setText(result.displayName.name + "");
                            etNameX.setText(result.displayName.posX + "");
                            etNameY.setText(result.displayName.posY + "");
                            // The reply sets each switch; any enable value other than "true"
                            // turns it off.
                            sbName.setChecked("true".equals(result.displayName.enable));
                            etTimeX.setText(result.displayTime.posX + "");
                            etTimeY.setText(result.displayTime.posY + "");
                            sbTime.setChecked("true".equals(result.displayTime.enable));
                        } else {
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                        }
                    } else if (httpName.contains("ResponseStatus")) {
                        RESPONSESTATUS result = XmlUtils.parseResponse(HttpUtils.getResponseXML(data));
                        if (result.requestURL.contains(PUT_OSD_XML)) {
                            exitDialog.dismiss();
                            // Status code "0" means the change was accepted; any other code is
                            // reported as an error.
                            if ("0".equals(result.statusCode)) {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
                    exitDialog.dismiss();
                    mActivity.finish();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Sends a message to handler instead of closing the screen itself, and only while the dialog
     * is still showing.
     */
    private Runnable exitRunable = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing())
                handler.sendEmptyMessage(TIME_OUT);
        }
    };

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The parameter name carries the name overlay's enable flag and n carries the escaped name
     * text; the numbered format specifiers put each argument into its XML element, with %d slots
     * for positions.
     */
    private String responseXmlString(String name, int nameX, int nameY, String n, String timeEnable, int timeX, int timeY) {
        String req = String.format("<OSD Version=\"1.0\">\n" +
                "<DisplayName Version=\"1.0\">\n" +
                "   <Enable>%1$s</Enable>\n" +
                "   <PosX>%2$d</PosX>\n" +
                "   <PosY>%3$d</PosY>\n" +
                "   <Name>%4$s</Name>\n" +
                "</DisplayName>\n" +
                "<DisplayTime Version=\"1.0\">\n" +
                "   <Enable>%5$s</Enable>\n" +
                "   <PosX>%6$d</PosX>\n" +
                "   <PosY>%7$d</PosY>\n" +
                "   </DisplayTime>\n" +
                "   </OSD>\n", HttpUtils.defaultValue(name), HttpUtils.defaultValue(nameX ), HttpUtils.defaultValue(nameY), HttpUtils.defaultValue(n), HttpUtils.defaultValue(timeEnable), HttpUtils.defaultValue(timeX), HttpUtils.defaultValue(timeY));
        return req;
    }

    /**
     * Reads the form, checks it and sends a PUT for the current channel; a failed check shows a
     * toast and sends nothing.
     */
    private void checkValue() {
        String name;
        int nameX, nameY, timeX, timeY;
        String timeEnable;

        // Switch states become the strings "true" and "false" that the device uses in its replies.
        name = sbName.isChecked() ? "true" : "false";
        timeEnable = sbTime.isChecked() ? "true" : "false";
        // Empty position fields count as 0, so a blank name X is sent as 0.
        nameX = etNameX.getText().toString().length() == 0 ? 0 : Integer.parseInt(etNameX.getText().toString());
        nameY = etNameY.getText().toString().length() == 0 ? 0 : Integer.parseInt(etNameY.getText().toString());
        timeX = etTimeX.getText().toString().length() == 0 ? 0 : Integer.parseInt(etTimeX.getText().toString());
        timeY = etTimeY.getText().toString().length() == 0 ? 0 : Integer.parseInt(etTimeY.getText().toString());

        // positions must stay within 703 x 505
        if (nameX > 703) {
            ToastUtil.showToast(mActivity, getString(R.string.param_error));
            return;
        }

        if (nameY > 505) {
            ToastUtil.showToast(mActivity, getString(R.string.param_error));
            return;
        }

        if (timeX > 703) {
            ToastUtil.showToast(mActivity, getString(R.string.param_error));
            return;
        }

        if (timeY > 505) {
            ToastUtil.showToast(mActivity, getString(R.string.param_error));
            return;
        }
        // The limit uses the trimmed length, so "abc  " counts as 3, but the untrimmed text is
        // what gets sent.
        if (etName.getText().toString().trim().length() > 20) {
            ToastUtil.showToast(mActivity, getString(R.string.Camera_Name_too_long));
            return;
        }
        // Request line, blank line, then the XML body.
        String cmd = "PUT /Pictures/" + curChannel + "/OSD\r\n\r\n";
        // htmlEncode escapes characters such as < and & so the name cannot break the XML body.
        cmd += responseXmlString(name, nameX, nameY, TextUtils.htmlEncode(etName.getText().toString()), timeEnable, timeX, timeY);
        LogManager.e("dev_", cmd);
        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, PUT_OSD);
        exitDialog.show();
        // Restarts the timeout so that it runs from this PUT, not from an earlier request.
        handler.removeCallbacks(exitRunable);
        handler.postDelayed(exitRunable, 10000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending timeouts are dropped so that none fires after the fragment is gone; the receiver
        // registered in regFilter is released next.
        handler.removeCallbacksAndMessages(null);
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }
}
