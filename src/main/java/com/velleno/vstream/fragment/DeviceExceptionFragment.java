/*
 * Drives a settings screen for one device's exception alerts: it requests the current settings,
 * shows them as three icon toggles per event type, and sends the edited values back. setPosition
 * must run before initData, because initData picks the device from FList by that index; initView
 * must run first as well, since initData wires listeners onto the views it finds. Replies come
 * back as broadcasts that the receiver filters by device id and sorts into a GET reply or a PUT
 * status. A non-cancelable dialog blocks the screen during each request, and a 10-second delayed
 * runnable closes the activity if no reply dismisses it first.
 */
package com.velleno.vstream.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.DeviceConfigActivity;
import com.velleno.vstream.activity.HVRChannelsActivity;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.xmlconfig.EXCEPTION;
import com.velleno.vstream.model.xmlconfig.PutXMLString;
import com.velleno.vstream.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vstream.util.HttpUtils;
import com.velleno.vstream.util.LogManager;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.util.XmlUtils;

public class DeviceExceptionFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener {
    /**
     * What value the handler checks to tell a request timeout from any other message.
     */
    private static final int TIME_OUT = 0;
    private static final String GET_EXCEPTION = "GET /System/Exception";
    private static final String PUT_EXCEPTION = "PUT /System/Exception";
    /**
     * Substring searched for in the reply head to recognise the answer to the GET request.
     */
    private static final String GET_EXCEPTION_XML = "exception";
    /**
     * Substring searched for in a status reply's requestURL to recognise the answer to the PUT
     * request.
     */
    private static final String PUT_EXCEPTION_XML = "/System/Exception";
    private DeviceInfo dev;
    private int channelSize = 0;
    /**
     * One-based channel number kept as a string; callback turns it into a zero-based index, so "1"
     * becomes 0.
     */
    private String curChannel = "1";
    private Spinner spEventType;
    private RelativeLayout layoutVoice;
    private RelativeLayout layoutFtp;
    private RelativeLayout layoutEmail;
    private ImageView ivVoice;
    private ImageView ivFtp;
    private ImageView ivEmail;
    private Button btnSave;

    private EXCEPTION mException;
    private Activity mActivity;
    private Dialog exitDialog;
    private int position;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so the
     * timeout toast and finish run on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A timeout ends the whole screen rather than leaving it open without data.
            if (msg.what == TIME_OUT) {
                ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
                exitDialog.dismiss();
                mActivity.finish();
            }
        }
    };
    /**
     * Receives the device's HTTP-style replies; it stays registered on the activity from initData
     * until onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    // Replies for any other device are ignored, since every listener for this
                    // action receives every broadcast.
                    if (deviceId == null) {
                        return;
                    } else if (!deviceId.equals(dev.getDid())) {
                        return;
                    }
                    // When checkInvalid returns false the reply cannot be used, so the screen
                    // reports the feature as unsupported and closes.
                    if (!HttpUtils.checkInvalid(http)) {
                        exitDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                        return;
                    }
                    String head = HttpUtils.getHttpXmlInfo(HttpUtils.getResponseXML(http));
                    // A head that cannot be extracted is dropped without dismissing the dialog, so
                    // the pending timeout still closes the screen if nothing usable follows.
                    if (head == null) {
                        return;
                    }
                    if (head.contains(GET_EXCEPTION_XML)) {
                        // Dismissing here also stops the timeout, because exitRunable only acts
                        // while the dialog is showing.
                        exitDialog.dismiss();
                        if (200 == HttpUtils.getResponseCode(http)) {
                            LogManager.logE("dev_", http);
                            // A null result means the XML held no usable settings, which is
                            // treated the same as a non-200 code.
                            mException = XmlUtils.parseException(HttpUtils.getResponseXML(http));
                            if (mException == null) {
                                ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                                mActivity.finish();
                            } else {
                                // The spinner listener is attached only once mException exists,
                                // and the icons are then filled for position 0, which
                                // resetExceptionIvs maps to the HddError flags.
                                initViewByData();
                                resetExceptionIvs(0);
                            }
                        } else {
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                        }
                    } else if (head.contains("ResponseStatus")) {
                        exitDialog.dismiss();
                        RESPONSESTATUS mStatus = XmlUtils.parseResponse(HttpUtils.getResponseXML(http));
                        // Only status replies for the exception path produce a toast; statusCode
                        // "0" counts as success and any other value as failure.
                        if (mStatus.requestURL.contains(PUT_EXCEPTION_XML)) {
                            if ("0".equals(mStatus.statusCode)) {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                            } else {
                                ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Fires after 10 seconds, but only raises TIME_OUT if the dialog is still showing, so a reply
     * that has already dismissed it cancels the timeout.
     */
    private Runnable exitRunable = new Runnable() {

        @Override
        public void run() {
            if (exitDialog.isShowing())
                handler.sendEmptyMessage(TIME_OUT);

        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Child views are looked up once here and kept in fields for the click, spinner and save
        // logic.
        View v = inflater.inflate(R.layout.fragment_set_exception, container, false);
        this.spEventType = (Spinner) v.findViewById(R.id.dev_exce_type);
        this.layoutVoice = (RelativeLayout) v.findViewById(R.id.dev_exce_voice_layout);
        this.layoutFtp = (RelativeLayout) v.findViewById(R.id.dev_exce_ftp_layout);
        this.layoutEmail = (RelativeLayout) v.findViewById(R.id.dev_exce_email_layout);
        this.ivVoice = (ImageView) v.findViewById(R.id.dev_exce_voice_iv);
        this.ivFtp = (ImageView) v.findViewById(R.id.dev_exce_ftp_iv);
        this.ivEmail = (ImageView) v.findViewById(R.id.dev_exce_email_iv);
        this.btnSave = (Button) v.findViewById(R.id.dev_exce_save);
        return v;
    }

    @Override
    protected void initData() {
        // mActivity has to be set before regFilter, which registers the receiver through it.
        mActivity = getActivity();
        this.layoutVoice.setOnClickListener(this);
        this.layoutFtp.setOnClickListener(this);
        this.layoutEmail.setOnClickListener(this);
        this.btnSave.setOnClickListener(this);
        regFilter();

        // position defaults to 0 when setPosition was never called.
        dev = FList.getInstance().get(position);
        channelSize = dev.getChannelSize();
        // The same string serves as both the request and its tag.
        DevicesManage.getInstance().cmd902(dev.getDid(), GET_EXCEPTION, GET_EXCEPTION);
        // The dialog is built once and reused for the save request; it cannot be cancelled, so the
        // user waits for a reply or the timeout.
        if (exitDialog == null) {
            exitDialog = new Dialog(getContext(), R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        handler.postDelayed(exitRunable, 10000);
    }

    @Override
    public void onClick(View v) {
        // Each row flips its icon between VISIBLE and GONE; that visibility is the only edit
        // state, and checkValue reads it back on save.
        switch (v.getId()) {
            case R.id.dev_exce_voice_layout:
                if (ivVoice.getVisibility() == View.VISIBLE) {
                    ivVoice.setVisibility(View.GONE);
                } else {
                    ivVoice.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.dev_exce_ftp_layout:
                if (ivFtp.getVisibility() == View.VISIBLE) {
                    ivFtp.setVisibility(View.GONE);
                } else {
                    ivFtp.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.dev_exce_email_layout:
                if (ivEmail.getVisibility() == View.VISIBLE) {
                    ivEmail.setVisibility(View.GONE);
                } else {
                    ivEmail.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.dev_exce_save:
                // The icon states are copied into mException first, so the XML built next carries
                // the current toggles for the selected event type.
                checkValue();
                // The request is a request line, a blank line ("\r\n\r\n"), then the XML body
                // built from mException and the spinner position.
                String putState = PUT_EXCEPTION + "\r\n\r\n";
                putState += PutXMLString.getExceptionXml(mException, spEventType.getSelectedItemPosition());
                DevicesManage.getInstance().cmd902(dev.getDid(), putState, PUT_EXCEPTION);
                exitDialog.show();
                // Removing the pending runnable before posting again keeps a single 10-second
                // timeout that counts from this save.
                handler.removeCallbacks(exitRunable);
                handler.postDelayed(exitRunable, 10000);
                break;

            default:
                break;
        }

    }

    /**
     * Re-syncs the icons whenever the spinner changes, so toggles not yet saved for the old type
     * are dropped in favour of the values held in mException.
     */
    private void initViewByData(){
        spEventType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                resetExceptionIvs(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Hides all three icons first, then shows each one whose flag is exactly "true"; null or any
     * other text leaves it hidden. Positions 1, 2 and 3 map to IilegalAccess, Brokenline and
     * HddFull, and every other position to HddError. For example, item 2 with only
     * Brokenline_Notify "true" shows just ivFtp.
     */
    private void resetExceptionIvs(int item) {
        ivVoice.setVisibility(View.GONE);
        ivFtp.setVisibility(View.GONE);
        ivEmail.setVisibility(View.GONE);
        if (1 == item) {
            if ("true".equals(mException.IilegalAccess_BeepAlert)) {
                ivVoice.setVisibility(View.VISIBLE);
            }
            if ("true".equals(mException.IilegalAccess_Notify)) {
                ivFtp.setVisibility(View.VISIBLE);
            }
            if ("true".equals(mException.IilegalAccess_Mail)) {
                ivEmail.setVisibility(View.VISIBLE);
            }
        } else if (2 == item) {
            if ("true".equals(mException.Brokenline_BeepAlert)) {
                ivVoice.setVisibility(View.VISIBLE);
            }
            if ("true".equals(mException.Brokenline_Notify)) {
                ivFtp.setVisibility(View.VISIBLE);
            }
            if ("true".equals(mException.Brokenline_Mail)) {
                ivEmail.setVisibility(View.VISIBLE);
            }
        } else if (3 == item) {
            if ("true".equals(mException.HddFull_BeepAlert)) {
                ivVoice.setVisibility(View.VISIBLE);
            }
            if ("true".equals(mException.HddFull_Notify)) {
                ivFtp.setVisibility(View.VISIBLE);
            }
            if ("true".equals(mException.HddFull_Mail)) {
                ivEmail.setVisibility(View.VISIBLE);
            }
        } else {
            if ("true".equals(mException.HddError_BeepAlert)) {
                ivVoice.setVisibility(View.VISIBLE);
            }
            if ("true".equals(mException.HddError_Notify)) {
                ivFtp.setVisibility(View.VISIBLE);
            }
            if ("true".equals(mException.HddError_Mail)) {
                ivEmail.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * From API 33 (TIRAMISU) the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
     * from other apps are not delivered; older versions use the two-argument form.
     */
    private void regFilter() {
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(receiver, intent, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(receiver, intent);
        }
    }

    /**
     * Index into FList of the device to configure; it is read only in initData.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Writes "true" or "false" into the three flags of the selected event type, using the same
     * position mapping as resetExceptionIvs for 0 to 3. Other event types keep their loaded
     * values, and any position above 3 leaves mException unchanged.
     */
    private void checkValue() {

        int item = spEventType.getSelectedItemPosition();
        if (item == 0) {
            if (ivVoice.getVisibility() == View.VISIBLE) {
                mException.HddError_BeepAlert = "true";
            } else {
                mException.HddError_BeepAlert = "false";
            }
            if (ivFtp.getVisibility() == View.VISIBLE) {
                mException.HddError_Notify = "true";
            } else {
                mException.HddError_Notify = "false";
            }
            if (ivEmail.getVisibility() == View.VISIBLE) {
                mException.HddError_Mail = "true";
            } else {
                mException.HddError_Mail = "false";
            }

        } else if (item == 1) {

            if (ivVoice.getVisibility() == View.VISIBLE) {
                mException.IilegalAccess_BeepAlert = "true";
            } else {
                mException.IilegalAccess_BeepAlert = "false";
            }
            if (ivFtp.getVisibility() == View.VISIBLE) {
                mException.IilegalAccess_Notify = "true";
            } else {
                mException.IilegalAccess_Notify = "false";
            }
            if (ivEmail.getVisibility() == View.VISIBLE) {
                mException.IilegalAccess_Mail = "true";
            } else {
                mException.IilegalAccess_Mail = "false";
            }

        } else if (item == 2) {

            if (ivVoice.getVisibility() == View.VISIBLE) {
                mException.Brokenline_BeepAlert = "true";
            } else {
                mException.Brokenline_BeepAlert = "false";
            }
            if (ivFtp.getVisibility() == View.VISIBLE) {
                mException.Brokenline_Notify = "true";
            } else {
                mException.Brokenline_Notify = "false";
            }
            if (ivEmail.getVisibility() == View.VISIBLE) {
                mException.Brokenline_Mail = "true";
            } else {
                mException.Brokenline_Mail = "false";
            }
        } else if (item == 3) {
            if (ivVoice.getVisibility() == View.VISIBLE) {
                mException.HddFull_BeepAlert = "true";
            } else {
                mException.HddFull_BeepAlert = "false";
            }
            if (ivFtp.getVisibility() == View.VISIBLE) {
                mException.HddFull_Notify = "true";
            } else {
                mException.HddFull_Notify = "false";
            }
            if (ivEmail.getVisibility() == View.VISIBLE) {
                mException.HddFull_Mail = "true";
            } else {
                mException.HddFull_Mail = "false";
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing all callbacks and messages stops a pending timeout from showing a toast or
        // finishing the activity after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }

    }

    /**
     * Opens the channel picker with the channel count as a string and the current channel as a
     * zero-based index, under request code 1.
     */
    @Override
    public void callback() {
        Intent intent = new Intent(mActivity,HVRChannelsActivity.class);
        intent.putExtra("channelSize",""+channelSize);
        intent.putExtra("index",Integer.parseInt(curChannel)-1);
        startActivityForResult(intent,1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1 that carry data are used.
        if (requestCode == 1&&data!=null) {
            int item = (int)data.getExtras().get("channel");
            // Only positive channel numbers replace curChannel; for example, a result of 3 sets
            // "3", and the next callback sends index 2.
            if (item > 0) {
                if (!curChannel.equals(item + "")) {
                    curChannel = item + "";
                }
            }
        }
    }
}
