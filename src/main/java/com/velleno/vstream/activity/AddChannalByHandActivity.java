/*
 * A screen that lets the user type in one channel's connection details for the device whose id
 * arrives in the "mydid" extra. It checks the details and sends them as a one-element JSON array
 * through DevicesManage.setChanelList. A protocol picker switches the form between UID entry
 * (TUTK, ZWP2P) and IP/port entry (P6S, P2) through lockUnlock and the shared value flag, and that
 * flag later picks the validation branch. After sending, the handler shows a non-cancelable dialog
 * with a timeout. The receiver registered in initDatas then gets the outcome, closes the dialog
 * and, on "ok", broadcasts success and finishes.
 */
package com.velleno.vstream.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.MyApplication;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.view.SpinerPopWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手动添加通道
 *
 */
public class AddChannalByHandActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Protocol labels shown in the picker; the code compares them against the edts text to choose
     * the input mode, the default port and the timeout.
     */
    public static final String ZWP2P = "ZWP2P";
    private EditText edtUID;
    private EditText edtIP;
    private EditText edtPort;
    private EditText edtNickName;
    private EditText edtUserName;
    private EditText edtSecurityCode;
    private ImageView backBtn;
    private TextView mTitle;
    private ImageView keepBtn;
    private TextView mode;
    private TextView edts;
    private String ch;
    public static final String TUTK = "TUTK";
    public static final String P6S = "P6S";
    public static final String P2 = "P2";
    private Context mContext;
    private LinearLayout liner_uid, liner_ip;
    private TextView textViewtxtDID;
    /**
     * True means IP/port mode (P6S, P2) and false means UID mode; lockUnlock applies it to the
     * form and jumo2TongDaoManager uses it to choose which fields to check.
     */
    private boolean value = false;
    private SpinerPopWindow<String> mSpinerPopWindow, mSpinerPopWindow_edts;
    private List<String> edts_list;
    private Dialog exitDialog;

    /**
     * Handler message codes: the first shows the wait dialog and arms the timeout, the second is
     * that timeout.
     */
    private static final int SEARCH_PREPARE = 100;
    private static final int SEARCH_FINISHED = 120;
    public static final int RESULT_CODE_CAMERA_ADD_BY_HAND = 10007;


    /**
     * Id of the device the channel is added to, read from the "mydid" extra; it is also compared
     * with the entered UID so the device cannot be added as its own channel.
     */
    private String did;

    private boolean isRegFilter = false;
    /**
     * Action broadcast app-wide once the device answers "ok".
     */
    private String RET_SET_CODEC_CFG_SUCCESS = "AddChannalByHandActivity_RET_SET_CODEC_CFG_SUCCESS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_channal_by_hand);
        // initViews must run first because initDatas, initSpiner and setUID all read the views it
        // looks up.
        initViews();
        initDatas();
        initSpiner();
        setUID();
    }

    /**
     * Fills the form from intent extras. A "did" of exactly 20 characters selects TUTK and a
     * shorter one selects ZWP2P, so a 17-character did gets ZWP2P. A longer one is only shown in a
     * toast. The label is written directly, so lockUnlock and the UID/DID caption are not re-run
     * here.
     */
    private void setUID() {
        boolean result = false;
        if (getIntent() != null) {
            String did = getIntent().getStringExtra("did");
            if (did != null) {
                if (did.length() == 20) {
                    result = true;
                    edtUID.setText(did);
                    edts.setText("TUTK");
                } else if (did.length() < 20) {
                    result = true;
                    edtUID.setText(did);
                    edts.setText("ZWP2P");
                } else {
                    Toast.makeText(this, did + "", Toast.LENGTH_LONG).show();

                }
            }
            // The NVR/HVR type overrides the label to P6S even when a did was accepted above.
            if ("NVR".equals(getIntent().getStringExtra("type")) || "HVR".equals(getIntent().getStringExtra("type"))) {
                edts.setText("P6S");
            }
        }
        // The "UID"/"IP" extras are only a fallback, read when no usable "did" was given.
        if (result) return;

        if (getIntent() != null) {
            String UID = getIntent().getStringExtra("UID");
            String IP = getIntent().getStringExtra("IP");
            if (UID != null) {
                if (UID.length() <= 20) {
                    edtUID.setText(UID);
                    edtIP.setText(IP);
                } else {
                    Toast.makeText(this, UID + " " + IP, Toast.LENGTH_LONG).show();

                }
            }
        }
    }

    /**
     * For NVR/HVR the picker offers only P6S; otherwise it offers all four protocols.
     */
    private void initSpiner() {
        edts_list = new ArrayList<>();
        if ("NVR".equals(getIntent().getStringExtra("type")) || "HVR".equals(getIntent().getStringExtra("type"))) {
            edts_list.add(P6S);
        } else {
            edts_list.add(TUTK);
            edts_list.add(ZWP2P);
            edts_list.add(P6S);
            edts_list.add(P2);
        }
        edts.setOnClickListener(clickListener);
        mSpinerPopWindow_edts = new SpinerPopWindow<String>(this, edts_list, itemClickListener_edts);
        mSpinerPopWindow_edts.setOnDismissListener(dismissListener_edts);

        // lockUnlock reads the current edts text to choose a default port, and setUID has not yet
        // run at this point.
        if ("NVR".equals(getIntent().getStringExtra("type")) || "HVR".equals(getIntent().getStringExtra("type"))) {
            value = true;
            lockUnlock(value);

        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.edts:
                    // The popup is sized to the label it drops from, and the arrow icon flips up;
                    // dismissListener_edts flips it back.
                    mSpinerPopWindow_edts.setWidth(edts.getWidth());
                    mSpinerPopWindow_edts.showAsDropDown(edts);
                    setTextImage_edts(R.drawable.icon_up);
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener_edts = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            mSpinerPopWindow_edts.dismiss();
            // The label is set first because every comparison below reads it back from edts.
            edts.setText(edts_list.get(position));

            if (edts.getText().toString().trim().equals(TUTK) || edts.getText().toString().trim().equals(ZWP2P)) {
                value = false;
                lockUnlock(value);
                if (edts.getText().toString().trim().equals(TUTK)) {
                    textViewtxtDID.setText(getString(R.string.txtUID));
                } else if (edts.getText().toString().trim().equals(ZWP2P)) {
                    // The caption above the id field changes between UID and DID wording to match
                    // the chosen protocol.
                    textViewtxtDID.setText(getString(R.string.txtDID));
                }
            } else if (edts.getText().toString().trim().equals(P6S) || edts.getText().toString().trim().equals(P2)) {
                // lockUnlock runs after the text change, so P6S fills the port with 6060 and P2
                // fills it with 80.
                value = true;
                lockUnlock(value);
            }
        }
    };

    /**
     * edts,下拉框消失监听
     */
    private PopupWindow.OnDismissListener dismissListener_edts = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            setTextImage_edts(R.drawable.icon_down);
        }
    };


    private void initDatas() {
        backBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        keepBtn.setBackgroundResource(R.drawable.device_storage_selector);
        mTitle.setText(R.string.btnManualAdd);
        backBtn.setOnClickListener(this);
        keepBtn.setOnClickListener(this);
        // At this point value is still false, so the form starts in UID mode until initSpiner or a
        // picker choice switches it.
        lockUnlock(value);
        // Registers the result receiver here; onDestroy unregisters it.
        regFilter();
        Intent intent = getIntent();
        if (intent != null) {
            ch = intent.getStringExtra("ch");
            did = intent.getStringExtra("mydid");
            String sCam = getString(R.string.Cam);
            // The Cam string loses its last character and gets the channel number plus one, so ch
            // "2" gives suffix 3 and a missing ch gives 1; a non-numeric ch makes parseInt throw.
            sCam = sCam.substring(0, sCam.length() - 1);
            edtNickName.setText(sCam + (Integer.parseInt(ch == null ? "0" : ch) + 1));
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void initViews() {
        backBtn = findViewById(R.id.iv_left_back);
        keepBtn = findViewById(R.id.iv_right_back);
        mTitle = findViewById(R.id.tv_top_title);
        mode = findViewById(R.id.mode);
        edts = findViewById(R.id.edts);
        edtNickName = findViewById(R.id.edtNickName);
        edtUID = findViewById(R.id.edtUID);
        edtIP = findViewById(R.id.edtIp);
        edtPort = findViewById(R.id.edtPort);
        edtUserName = findViewById(R.id.edtUserName);
        edtSecurityCode = findViewById(R.id.edtSecurityCode);
        mContext = this;
        liner_uid = findViewById(R.id.liner_uid);
        liner_ip = findViewById(R.id.liner_ip);
        textViewtxtDID = findViewById(R.id.textViewtxtDID);

    }

    @Override
    public void onClick(View v) {
        // Returns early when DoubleClickAble.isFastDoubleClick() is true, so a quick second tap
        // does not send the request twice.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_left_back:
                AddChannalByHandActivity.this.finish();
                break;
            case R.id.iv_right_back:
                jumo2TongDaoManager();
                break;
        }
    }

    /**
     * Reads and checks the form, then builds the request and hands it to addChannelByHand. proto
     * is lowercased here, which is why every comparison below uses equalsIgnoreCase.
     */
    private void jumo2TongDaoManager() {
        String nickName = edtNickName.getText().toString();
        String uid = edtUID.getText().toString().trim();
        String ip = edtIP.getText().toString().trim();
        String port = edtPort.getText().toString().trim();
        String mod = mode.getText().toString().trim().toLowerCase();
        String proto = edts.getText().toString().trim().toLowerCase();
        String userName = edtUserName.getText().toString().trim();
        String securityCode = edtSecurityCode.getText().toString().trim();

        // For UID protocols, the port and mode are fixed regardless of the hidden fields: ZWP2P
        // sends 6060, TUTK sends 10000, and both send mode "uid". P6S and P2 take the typed port
        // and send "ip".
        if (proto.equalsIgnoreCase("ZWP2P")) {
            port = "6060";
            mod = "uid";
        } else if (proto.equalsIgnoreCase("TUTK")) {
            port = "10000";
            mod = "uid";
        } else if (proto.equalsIgnoreCase("P6S") || proto.equalsIgnoreCase("P2")) {
            port = edtPort.getText().toString().trim();
            mod = "ip";
        }
        // The nickname is not trimmed, so a name made only of spaces passes this check.
        if (null == nickName || nickName.length() <= 0) {
            Toast.makeText(this, getText(R.string.tips_camera_name), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!value) {
            if (null == uid || uid.length() <= 0) {
                Toast.makeText(this, getText(R.string.tips_dev_uid), Toast.LENGTH_SHORT).show();
                return;
            }
            // A ZWP2P id must be 17 or 19 characters long and split on "-" into exactly three
            // parts. For example, "ABCDEF-123456-ABCDE" is 19 characters in three parts and
            // passes, while any 18-character id fails.
            if (proto.equalsIgnoreCase("ZWP2P") && ((uid.length() != 19 && uid.length() != 17) || uid.split("-").length != 3)) {
                Toast.makeText(this, R.string.chnnel_did_error, Toast.LENGTH_SHORT).show();
                return;
            }

            if (proto.equalsIgnoreCase("TUTK")) {
                if (uid.length() != 20) {
                    Toast.makeText(this, R.string.channel_uid_error, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } else {
            // In IP mode only the address and port are checked; the UID field is disabled and may
            // be empty.
            if (ip == null || ip.length() <= 0) {
                Toast.makeText(this, R.string.ip_infomation, Toast.LENGTH_SHORT).show();
                return;
            }

            if (!isIP(ip)) {
                Toast.makeText(this, R.string.ip_error, Toast.LENGTH_SHORT).show();
                return;
            }

            if (null == port || port.length() <= 0) {
                Toast.makeText(this, R.string.port_infomation, Toast.LENGTH_SHORT).show();
                return;
            }

        }

        // The user name is required, but the security code may be empty and is sent as is.
        if (null == userName || userName.length() <= 0) {
            Toast.makeText(this, getText(R.string.tips_dev_acc), Toast.LENGTH_SHORT).show();
            return;
        }
        if (did != null && did.equals(uid)) {
            Toast.makeText(this, getText(R.string.not_support_addNativeDid), Toast.LENGTH_SHORT).show();
            return;
        }

        // The message is only queued, so the dialog appears after this click handler returns,
        // which lets addChannelByHand remove it again if did is missing.
        handler.sendEmptyMessage(SEARCH_PREPARE);
        JSONObject jsonItem = new JSONObject();
        try {
            if (ch == null) {
                jsonItem.put("ch", "0");
            } else {
                jsonItem.put("ch", "" + ch);
            }
            // The JSON keys are the request format passed to DevicesManage. The "" + ip form
            // writes an empty address as "" rather than null, and devicename and mac are always
            // sent empty.
            jsonItem.put("mode", mod);//uid,ip
            jsonItem.put("operate", "modify");
            jsonItem.put("uid", uid);
            jsonItem.put("proto", proto);
            jsonItem.put("username", userName);
            jsonItem.put("password", securityCode);
            jsonItem.put("ipc_address", "" + ip);
            jsonItem.put("port", port);
            jsonItem.put("devicename", "" + "" + "");
            jsonItem.put("mac", "");


            // The single channel is wrapped in an array before it is turned into a string.
            JSONArray jArray = new JSONArray();
            jArray.put(jsonItem);
            String s1 = jArray.toString();
            addChannelByHand(s1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addChannelByHand(String s) {
        if (did != null) {
            // The "all" argument and the JSON string go to DevicesManage; the outcome arrives
            // later through the SET_FRONT_DEVICE_LIST broadcast handled by receiver.
            DevicesManage.getInstance().setChanelList(did, "all", s);//添加通道
        } else {
            // Dropping the still-queued SEARCH_PREPARE keeps the wait dialog and its timeout from
            // starting at all.
            handler.removeMessages(SEARCH_PREPARE);
            Toast.makeText(mContext, "did不能为空", Toast.LENGTH_LONG).show();

        }
    }

    private void setTextImage(int resId) {
        // setCompoundDrawables draws nothing unless bounds are set, so the bounds are taken from
        // the drawable's minimum size; this places the icon on the right of the mode label.
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mode.setCompoundDrawables(null, null, drawable, null);
    }

    private void setTextImage_edts(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        edts.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Applies the input mode. When true, the UID is frozen and the IP and port become editable;
     * when false, it is the other way round. The matching rows are shown or hidden, and the port
     * gets a default for P6S or P2.
     */
    private void lockUnlock(boolean value) {
        if (value) {
            edtUID.setFilters(new InputFilter[]{new InputFilter() {

                @Override
                public CharSequence filter(CharSequence source, int start,
                                           int end, Spanned dest, int dstart, int dend) {
                    // Typed text is replaced by "", and for a deletion (empty source) the replaced
                    // span of dest is returned unchanged, so this field rejects both insertion and
                    // deletion.
                    return ((source.length() < 1) ? dest.subSequence(dstart, dend) : "");
                }
            }});
            edtIP.setFilters(new InputFilter[]{new InputFilter() {

                @Override
                public CharSequence filter(CharSequence source, int start,
                                           int end, Spanned dest, int dstart, int dend) {
                    // Returning null accepts the edit as typed, which undoes the freeze set by the
                    // other mode.
                    return null;
                }
            }});
            edtPort.setFilters(new InputFilter[]{new InputFilter() {

                @Override
                public CharSequence filter(CharSequence source, int start,
                                           int end, Spanned dest, int dstart, int dend) {
                    return null;
                }
            }});
            edtUID.setEnabled(false);
            edtIP.setEnabled(true);
            edtPort.setEnabled(true);
            liner_uid.setVisibility(View.GONE);
            liner_ip.setVisibility(View.VISIBLE);
            // Compared case-sensitively with the untrimmed label, so only the exact picker strings
            // set a default port.
            if (edts.getText().toString().trim().equals(P6S)) {
                edtPort.setText("6060");
            } else if (edts.getText().toString().trim().equals(P2)) {
                edtPort.setText("80");
            }
        } else {
            edtUID.setFilters(new InputFilter[]{new InputFilter() {

                @Override
                public CharSequence filter(CharSequence source, int start,
                                           int end, Spanned dest, int dstart, int dend) {
                    return null;
                }
            }});
            edtIP.setFilters(new InputFilter[]{new InputFilter() {

                @Override
                public CharSequence filter(CharSequence source, int start,
                                           int end, Spanned dest, int dstart, int dend) {
                    return ((source.length() < 1) ? dest.subSequence(dstart, dend) : "");
                }
            }});
            edtPort.setFilters(new InputFilter[]{new InputFilter() {

                @Override
                public CharSequence filter(CharSequence source, int start,
                                           int end, Spanned dest, int dstart, int dend) {
                    return ((source.length() < 1) ? dest.subSequence(dstart, dend) : "");
                }
            }});
            edtUID.setEnabled(true);
            edtIP.setEnabled(false);
            edtPort.setEnabled(false);
            liner_uid.setVisibility(View.VISIBLE);
            liner_ip.setVisibility(View.GONE);
        }
    }

    public void regFilter() {
        // The flag makes onDestroy unregister only when registration happened, and only once.
        isRegFilter = true;
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.welteren.gcd10000.SET_FRONT_DEVICE_LIST");

        registerReceiver(receiver, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRegFilter == true) {
            isRegFilter = false;
            unregisterReceiver(receiver);
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the device's reply to setChanelList. It first closes the wait dialog and
            // cancels the pending timeout, so no timeout toast follows a real answer.
            if (intent.getAction().equals("com.welteren.gcd10000.SET_FRONT_DEVICE_LIST")) {
                if (exitDialog != null && exitDialog.isShowing()) {
                    handler.removeMessages(SEARCH_FINISHED);
                    exitDialog.dismiss();
                }
                String result = intent.getStringExtra("result");
                // On "ok", other screens are told through RET_SET_CODEC_CFG_SUCCESS and this one
                // closes. Known error strings show a matching toast, and any other result leaves
                // the screen open with the dialog already closed.
                if (result.equals("ok")) {
                    Intent intent1 = new Intent();
                    intent1.setAction(RET_SET_CODEC_CFG_SUCCESS);
                    MyApplication.app.sendBroadcast(intent1);

                    finish();
                } else if (result.equals("auth failure")) {
                    Toast.makeText(mContext, R.string.channel_validation_errors
                            , Toast.LENGTH_LONG).show();
                } else if (result.equals("Invalid channel")) {
                    Toast.makeText(mContext, R.string.Wrong_channel_number,
                            Toast.LENGTH_LONG).show();
                } else if (result.equals("other error")) {
                    Toast.makeText(mContext, R.string.other_error,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEARCH_PREPARE:
                    // The dialog is built once and reused on later attempts; setCancelable(false)
                    // also blocks the back key while it is shown.
                    if (exitDialog == null) {
                        exitDialog = new Dialog(mContext,
                                R.style.CommonDialogStyle);
                        exitDialog.setContentView(R.layout.dialog_layout);
                        exitDialog.getWindow().setBackgroundDrawableResource(
                                R.color.cache);
                        exitDialog.setCancelable(false);//开启此句，在弹窗显示时，点击外部不消失
                    }
                    exitDialog.show();
                    // P6S gets a 20000 ms timeout and every other label gets 10000 ms. The
                    // comparison is exact, so only the uppercase picker value counts.
                    if (edts.getText().toString().equals("P6S")) {
                        handler.sendEmptyMessageDelayed(SEARCH_FINISHED, 20000);

                    } else {
                        handler.sendEmptyMessageDelayed(SEARCH_FINISHED, 10000);
                    }

                    break;
                case SEARCH_FINISHED:
                    // exitDialog is always set here, because SEARCH_FINISHED is only queued after
                    // SEARCH_PREPARE created it. The toast appears only if no reply has closed the
                    // dialog yet.
                    if (exitDialog.isShowing()) {
                        Toast.makeText(mContext,
                                R.string.channel_request_timeout,
                                Toast.LENGTH_LONG).show();
                        exitDialog.dismiss();
                    }
                    break;
            }

        }
    };

    public static boolean isIP(String ipAddress) {
        if (ipAddress.length() >= 7 && ipAddress.length() <= 15 && !"".equals(ipAddress)) {
            String ip = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
            java.util.regex.Pattern pattern = java.util.regex.Pattern
                    .compile(ip);
            java.util.regex.Matcher matcher = pattern.matcher(ipAddress);
            boolean rs = matcher.find();
            if (rs) {
                // The address must split into exactly four parts, and each part must parse as an
                // int from 0 to 255. Any part that does not parse makes the method return false.
                String[] arr = ipAddress.split("\\.");
                if (arr.length == 4) {
                    try {
                        for (String mip : arr) {
                            if (Integer.parseInt(mip) < 0
                                    || Integer.parseInt(mip) > 255) {
                                return false;
                            }
                        }
                        return true;
                    } catch (Exception e) {
                        return false;
                    }

                }
                // Reached when the regex matched but the string does not have four dot-separated
                // parts, as with "1.2.3.4.5".
                return false;
            }
            return rs;
        } else {
            return false;
        }
    }


}
