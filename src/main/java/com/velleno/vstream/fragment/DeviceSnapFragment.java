/*
 * Loads a device's timed snapshot settings (SD and FTP enable flags and intervals), shows them for
 * editing and writes them back. On startup it resolves the device from the FList index given to
 * setPosition, sends a GET request through cmd902, shows a wait dialog and arms a 10-second
 * timeout. Replies arrive as broadcasts: the receiver drops those for other devices, parses the
 * response XML, and either fills the views from the parsed CAPTURE or reports the result of a PUT.
 * Saving checks the text fields, copies them and the spinner choices into the same CAPTURE object,
 * sends it as a PUT body and re-arms the timeout.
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.xmlconfig.CAPTURE;
import com.velleno.vstream.model.xmlconfig.PutXMLString;
import com.velleno.vstream.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vstream.util.HttpUtils;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.util.XmlUtils;

/**
 * 抓图设置Fragment
 *
 */

public class DeviceSnapFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Button btnSave;
    /**
     * Configuration parsed from the last GET reply; null until one arrives, which makes putValue
     * refuse to save, and edited in place before being serialized back.
     */
    private CAPTURE mCapture;
    private Spinner spSD;
    private Spinner spFtp;
    private EditText etSD;
    private EditText etFtp;
    /**
     * Index into FList set through setPosition; initData reads it once to resolve dev.
     */
    private int position;
    private DeviceInfo dev;
    private Activity mActivity;
    /**
     * One wait dialog shared by the GET and PUT requests; the receiver dismisses it on a reply,
     * the timeout path dismisses it otherwise.
     */
    private Dialog exitDialog;

    /**
     * The two request lines are sent to the device, while GET_CAPTURE_XML and PUT_CAPTURE_XML are
     * substrings matched against the reply XML and the echoed request URL.
     */
    private static final String PUT_CAPTURE = "PUT /Snapshot/TimedCaptureCfg";
    private static final String GET_CAPTURE = "GET /Snapshot/TimedCaptureCfg";
    private static final String GET_CAPTURE_XML = "TimedCaptureConfig";
    private static final String PUT_CAPTURE_XML = "/Snapshot/TimedCaptureCfg";
    private static final int TIME_OUT = 0;


    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // TIME_OUT is posted only by exitRunn, and only while the dialog is still showing.
            if (msg.what == TIME_OUT){
                ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
                exitDialog.dismiss();
            }
        }
    };
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_snap, container, false);
        spSD = view.findViewById(R.id.dev_snap_sd_sp);
        spFtp = view.findViewById(R.id.dev_snap_ftp_sp);
        etSD = view.findViewById(R.id.frag_snap_sd_et);
        etFtp = view.findViewById(R.id.frag_snap_ftp_et);

        btnSave = view.findViewById(R.id.frag_snap_save);

        return view;
    }

    @Override
    protected void initData() {
        mActivity = getActivity();
        regFilter();
        dev = FList.getInstance().get(position);
        btnSave.setOnClickListener(this);
        // The GET request line is passed both as the command and as the tag.
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_CAPTURE, GET_CAPTURE);

        // The dialog is built once and reused, so a later show in putValue needs no setup.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // Starts the 10000 ms timeout; if no reply dismisses the dialog first, exitRunn triggers
        // the timeout toast.
        handler.postDelayed(exitRunn, 10000);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.frag_snap_save){
            putValue();
        }
    }

    /**
     * Maps "true" to spinner index 0 and anything else, null included, to index 1; putValue
     * applies the reverse mapping.
     */
    private void initViewByDate(){
        etSD.setText(mCapture.TimedCaptureSD_TimeInterval);
        etFtp.setText(mCapture.TimedCaptureFTP_TimeInterval);
        if ("true".equals(mCapture.TimedCaptureSD_Enable)){
            spSD.setSelection(0);
        }else {
            spSD.setSelection(1);
        }

        if ("true".equals(mCapture.TimedCaptureFTP_Enable)){
            spFtp.setSelection(0);
        }else {
            spFtp.setSelection(1);
        }
    }

    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        mActivity.registerReceiver(receiver, intentFilter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    intent.getStringExtra("tag");
                    String deviceId = intent.getStringExtra("deviceId");
                    // Broadcasts without a deviceId are still handled; only a differing id is
                    // skipped.
                    if (deviceId != null) {
                        if (!deviceId.equals(dev.getDid()))
                            return;
                    }
                    // A reply that fails this check closes the hosting activity.
                    if (!HttpUtils.checkInvalid(http)) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                        return;
                    }
                    String xmlString = HttpUtils.getResponseXML(http);
                    String info = HttpUtils.getHttpXmlInfo(xmlString);
                    // Replies with no XML info are ignored, so the dialog stays up until the
                    // timeout fires.
                    if (info == null) {
                        return;
                    }
                    // A GET reply is recognised by its body containing the config element name;
                    // this is tested before the ResponseStatus branch.
                    if (info.contains(GET_CAPTURE_XML)) {
                        exitDialog.dismiss();
                        // Only HTTP status 200 is parsed; any other code, or an unparsable body,
                        // closes the activity.
                        if (200 == HttpUtils.getResponseCode(http)) {
                            mCapture = XmlUtils.parseCapture(xmlString);
                            if (mCapture == null) {
                                ToastUtil.showToast(mActivity,getString(R.string.param_error));
                                mActivity.finish();
                            } else {
                                initViewByDate();
                            }
                        } else {
                            ToastUtil.showToast(mActivity,getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                        }
                    } else if (info.contains("ResponseStatus")) {
                        exitDialog.dismiss();
                        RESPONSESTATUS responsestatus = XmlUtils.parseResponse(xmlString);
                        if (responsestatus.requestURL.contains(PUT_CAPTURE_XML)) {
                            if ("0".equals(responsestatus.statusCode)) {
                                ToastUtil.showToast(mActivity,getString(R.string.modify_success));
                            } else {
                                ToastUtil.showToast(mActivity,getString(R.string.modify_error));
                            }
                        }

                    }
                    break;
            }
        }
    };



    public void setPosition(int position){
        this.position = position;
    }

    private Runnable exitRunn = new Runnable() {
        @Override
        public void run() {
            // Checking isShowing turns the timeout into a no-op when a reply has already dismissed
            // the dialog.
            if (exitDialog.isShowing()){
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    private void putValue(){
        if (mCapture == null){
            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
            return;
        }
        // Blank or whitespace-only fields are rejected before parsing.
        if (etSD.getText().toString().trim().length() == 0||etFtp.getText().toString().trim().length() == 0){
            ToastUtil.showToast(mActivity, getString(R.string.param_error));
            return;
        }
        int sdInterval;
        int ftpInterval;
        // Non-numeric text such as "12a", or a value outside the int range, throws
        // NumberFormatException and is reported as a parameter error.
        try {
            sdInterval = Integer.parseInt(etSD.getText().toString().trim());
            ftpInterval = Integer.parseInt(etFtp.getText().toString().trim());
        } catch (NumberFormatException e) {
            ToastUtil.showToast(mActivity, getString(R.string.param_error));
            return;
        }
        // intervals are accepted only between 5 seconds and one day
        if (sdInterval > 86400 || sdInterval < 5 ||
                ftpInterval > 86400 || ftpInterval < 5){
            ToastUtil.showToast(mActivity, getString(R.string.param_error));
            return;
        }
        // The trimmed text is stored rather than the parsed int, so "007" passes the range check
        // as 7 but is sent as "007".
        mCapture.TimedCaptureSD_TimeInterval = etSD.getText().toString().trim();
        mCapture.TimedCaptureFTP_TimeInterval = etFtp.getText().toString().trim();
        if (spSD.getSelectedItemPosition() == 0){
            mCapture.TimedCaptureSD_Enable = "true";
        }else {
            mCapture.TimedCaptureSD_Enable = "false";
        }
        if (spFtp.getSelectedItemPosition() == 0){
            mCapture.TimedCaptureFTP_Enable = "true";
        }else {
            mCapture.TimedCaptureFTP_Enable = "false";
        }
        // The request is built like an HTTP message: the PUT line, a blank line (CRLF CRLF), then
        // the XML body.
        String temp = PUT_CAPTURE + "\r\n\r\n" + PutXMLString.getCaptureXml(mCapture);
        DevicesManage.getInstance().cmd902(dev.getDid(), temp, PUT_CAPTURE);
        exitDialog.show();
        // Removing the pending timeout before posting a new one keeps a single 10-second countdown
        // running from the latest request.
        handler.removeCallbacks(exitRunn);
        handler.postDelayed(exitRunn, 10000);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears any pending exitRunn and TIME_OUT messages so neither runs after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }
}
