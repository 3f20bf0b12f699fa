/*
 * Runs a forgot-password screen with two tabs, phone and email, where only one form is visible at
 * a time. On the phone path the user first asks for a verification code; a success starts a
 * 180-second lockout. A background Timer posts a tick every second to timerHandler on the main
 * thread, which counts the lockout down on the resend button. Submitting the phone form opens
 * PhoneVerifyActivity when it gets back a 36-character result. Submitting the email form closes
 * the screen when its result is "1". A broadcast with the register action also closes the screen,
 * and onDestroy stops the timer, drops queued ticks and unregisters the receiver.
 */
package com.velleno.vstream.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.core.utils.Toast;
import com.welteren.core.utils.ValidateUtil;
import com.lingdian.common.tools.util.Tools;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.util.DataUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码界面
 */
public class ForgetPasswordActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ForgetPasswordActivity";
    private Context mContext;
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private TextView mTitle;

    /**
     * ll_phone and ll_email are the tab headers, and ll_phone_find and ll_email_find are the forms
     * they reveal; onClick and the intent handling in setUpView always show one form and hide the
     * other.
     */
    private LinearLayout ll_phone, ll_email, ll_phone_find, ll_email_find;
    private TextView tv_phone, tv_email;
    private View v_phone_line, v_email_line;

    private EditText et_phone_find, et_email_find, et_verify_code;
    private Button btn_resend_code, btn_phone_next, btn_email_next;
    /**
     * dfault_count holds the dial code with a one-character prefix, such as "+86"; both phone
     * paths drop that first character before sending it.
     */
    private TextView dfault_name, dfault_count;

    private Dialog exitDialog;
    /**
     * Set to true before each submit; the submit tasks ignore their result, and leave the dialog
     * up, while it is false.
     */
    private boolean progressShow = true;

    private Timer mtimer;
    private Handler timerHandler;
    /**
     * Seconds left before another code may be requested, where 0 means a request is allowed.
     * GetPhoneCodeTask sets it to 180, timerHandler counts it down, and onClick refuses resend
     * taps while it is above 0.
     */
    private int verifyTimerOut = 0;

    /**
     * The action the receiver listens for; when this broadcast arrives, this screen closes.
     */
    private String REGISTER_ACTION = "RRGISTER_SUCCESS";

    /**
     * Records whether the receiver is registered, so onDestroy unregisters it only once.
     */
    private boolean isRegFilter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_forget_password);
        mContext = this;
        // initView must run first, because setUpView uses the views it looks up.
        initView();
        setUpView();
    }

    protected void initView() {
        mLeftBtn = (ImageView) this.findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) this.findViewById(R.id.iv_right_back);
        mTitle = (TextView) this.findViewById(R.id.tv_top_title);

        ll_phone = (LinearLayout) this.findViewById(R.id.ll_phone);
        ll_email = (LinearLayout) this.findViewById(R.id.ll_email);
        tv_phone = (TextView) this.findViewById(R.id.tv_phone);
        tv_email = (TextView) this.findViewById(R.id.tv_email);
        v_phone_line = this.findViewById(R.id.v_phone_line);
        v_email_line = this.findViewById(R.id.v_email_line);

        ll_phone_find = (LinearLayout) this.findViewById(R.id.ll_phone_find);
        ll_email_find = (LinearLayout) this.findViewById(R.id.ll_email_find);
        ll_phone.setOnClickListener(this);
        ll_email.setOnClickListener(this);

        et_phone_find = (EditText) this.findViewById(R.id.et_phone_find);
        et_email_find = (EditText) this.findViewById(R.id.et_email_find);
        et_verify_code = (EditText) this.findViewById(R.id.et_verify_code);
        btn_resend_code = (Button) this.findViewById(R.id.btn_resend_code);
        btn_phone_next = (Button) this.findViewById(R.id.btn_phone_next);
        btn_email_next = (Button) this.findViewById(R.id.btn_email_next);

        dfault_name = (TextView) this.findViewById(R.id.name);
        dfault_count = (TextView) this.findViewById(R.id.count);
        // Default dial code; the phone paths turn "+86" into "86" with substring(1).
        dfault_count.setText("+86");
        dfault_name.setText(getString(R.string.china));

        btn_resend_code.setOnClickListener(this);
        btn_phone_next.setOnClickListener(this);
        btn_email_next.setOnClickListener(this);
    }

    @SuppressLint("HandlerLeak")
    protected void setUpView() {
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPasswordActivity.this.finish();
            }
        });
        mRightBtn.setVisibility(View.GONE);
        mTitle.setText(getString(R.string.forget_pwd));

        // Registered here and unregistered in onDestroy, so the two calls stay paired over the
        // activity's lifetime.
        regFilter();

        // Runs on the main thread, so timer ticks can update the button text. Each tick reads and
        // decrements the seconds left: after a successful request the button shows "180 s", then "179 s", and so
        // on; at 0 it shows the normal label again.
        timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // While idle the count is 0: the decrement makes it -1, and the first branch puts
                // it back to 0, so it never drifts negative. For example, at 1 the button shows "1
                // s" and the count becomes 0; on the next tick the normal label comes back.
                int sec = verifyTimerOut--;
                if (sec <= 0) {
                    verifyTimerOut = 0;
                    btn_resend_code.setText(getString(R.string.get_verify_code));
                } else {
                    btn_resend_code.setText(sec + " s");
                }

            }
        };

        // TimerTask runs on the Timer's own thread, which may not touch views, so each tick only
        // posts a message to timerHandler.
        mtimer = new Timer("timer_verify_code");
        //立即启动计时器，每轮询时间间隔为1s
        mtimer.schedule(new TimerTask() {
            public void run() {

                // The message carries nothing; timerHandler only counts its arrival as one second
                // passing.
                Message msg = new Message();
                // The handler reads the value before decrementing, so the first tick after the count is set to
                // 180 shows 180.
                timerHandler.sendMessage(msg);

            }
        }, 0, 1000);

        //设置为竖屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        Intent intent = getIntent();
        if (intent != null) {
            // A caller may pass "account" and "isPhone". A missing or empty account leaves the
            // phone tab showing; a missing isPhone counts as false and opens the email tab.
            String account = intent.getStringExtra("account");
            if (!TextUtils.isEmpty(account)) {
                boolean isPhone = intent.getBooleanExtra("isPhone", false);

                if (isPhone) {
                    et_phone_find.setText(account);
                } else {
                    // Same switch as tapping the email tab, so the prefilled address lands in the
                    // visible form.
                    phoneChangeGray();
                    emailChangeRed();
                    ll_phone_find.setVisibility(View.GONE);
                    ll_email_find.setVisibility(View.VISIBLE);
                    et_email_find.setText(account);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_phone) {
            phoneChangeRed();
            emailChangeGray();
            ll_phone_find.setVisibility(View.VISIBLE);
            ll_email_find.setVisibility(View.GONE);
        } else if (id == R.id.ll_email) {
            phoneChangeGray();
            emailChangeRed();
            ll_phone_find.setVisibility(View.GONE);
            ll_email_find.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_resend_code) { //重新获取验证码
            // Taps during the countdown do nothing; the button text shows how many seconds remain.
            if (verifyTimerOut > 0) {
                return;
            }
            getPhoneCode();
        } else if (id == R.id.btn_phone_next) {
            phoneSubmit();
        } else if (id == R.id.btn_email_next) {
            emailSubmit();
        }
    }

    private void emailSubmit() {
        String email = et_email_find.getText().toString();
        if (email == null || "".equals(email)) {
            Toast.makeShort(mContext, R.string.input_email);
            return;
        }

        // Needs word characters before and after "@", which may be joined by "-", "+" or ".". The
        // domain must contain at least one dot, so a name with a dotted domain passes but one
        // whose domain has no dot fails.
        String reg = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
        if (!ValidateUtil.check(reg, email)) {
            Toast.makeShort(mContext, R.string.email_fmt_error);
            return;
        }

        // The dialog is built once and reused. Because it cannot be cancelled, it stays up until
        // onPostExecute dismisses it.
        progressShow = true;
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // doInBackground runs off the main thread, and onPostExecute runs back on the main thread,
        // where it may touch views.
        new EmailSubmitTask(email).execute();
    }

    class EmailSubmitTask extends AsyncTask {
        private String email;

        public EmailSubmitTask(String email) {
            this.email = email;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return null;

        }

        @Override
        protected void onPostExecute(Object result) {
            if (progressShow == false) return;
            exitDialog.dismiss();
            // On this path both a null result and "-1" count as a server error.
            if (result == null || "-1".equals((String) result)) {
                Toast.makeShort(mContext, getString(R.string.server_data_exception));
                return;
            }
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            // The status string from DataUtils.getData chooses the branch: "2" is a bad format,
            // "3" is the email_exist message, and "1" is success.
            String data = DataUtils.getData((String) result);

            if ("2".equals(data)) {
                Toast.makeShort(mContext, getString(R.string.email_fmt_error));
                return;
            }
            if ("3".equals(data)) {
                Toast.makeShort(mContext, getString(R.string.email_exist));
                return;
            }

            // Only "1" closes the screen; any other unmatched status leaves it open without a
            // message.
            if ("1".equals(data)) {
                //成功
                Toast.makeShort(mContext, getString(R.string.email_sended));
                finish();
            }
        }
    }

    private void phoneSubmit() {
        String code = dfault_count.getText().toString();
        String phone = et_phone_find.getText().toString();
        String verify_code = et_verify_code.getText().toString();
        if (phone == null || "".equals(phone)) {
            Toast.makeShort(mContext, R.string.input_phone);
            return;
        }

        // The length must be 6 to 15 characters inclusive; "12345" and any 16-character entry are
        // rejected before the format check.
        if (phone.length() < 6 || phone.length() > 15) {
            Toast.makeShort(mContext, R.string.phone_too_long);
            return;
        }

        // Accepts 11 digits, or a 7–8 digit number that may have a 3–4 digit area prefix and/or a
        // 1–4 digit extension, each joined with "-". For example, "0755-1234567-12" is 15
        // characters and fits the area-number-extension form, while "0755-12345678-1234" already
        // fails the length check.
        String reg = "((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)";
        if (!ValidateUtil.check(reg, phone)) {
            Toast.makeShort(mContext, R.string.phone_format_error);
            return;
        }

        if (Tools.isEmpty(verify_code)) {
            Toast.makeShort(mContext, R.string.verify_code_null);
            return;
        }

        // Needs a non-empty dial code, which initView guarantees; "+86" becomes "86".
        code = code.substring(1, code.length());

        progressShow = true;
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();

        // The task keeps the country code and phone, because it forwards them to
        // PhoneVerifyActivity on success.
        new PhoneSubmitTask(code, phone, verify_code).execute();
    }

    class PhoneSubmitTask extends AsyncTask {
        private String countryCode;
        private String phone;
        private String code;


        public PhoneSubmitTask(String countryCode, String phone, String code) {
            this.countryCode = countryCode;
            this.phone = phone;
            this.code = code;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return null;

        }

        @Override
        protected void onPostExecute(Object result) {
            if (progressShow == false) return;
            exitDialog.dismiss();
            // Unlike the email path, only a null result counts as a server error here.
            if (result == null) {
                Toast.makeShort(mContext, getString(R.string.server_data_exception));
                return;
            }
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            String data = DataUtils.getData((String) result);

            // Statuses "2" to "5" map to format error, phone_exist, code timed out and wrong code.
            if ("2".equals(data)) {
                Toast.makeShort(mContext, getString(R.string.phone_format_error));
                return;
            }
            if ("3".equals(data)) {
                Toast.makeShort(mContext, getString(R.string.phone_exist));
                return;
            }
            if ("4".equals(data)) {
                Toast.makeShort(mContext, getString(R.string.vfcode_timeout));
                return;
            }
            if ("5".equals(data)) {
                Toast.makeShort(mContext, getString(R.string.vfcode_error));
                return;
            }
            if (data != null) {
                // Success is recognised only by a result of exactly 36 characters. Any other
                // unmatched result gives no feedback, and this screen stays open under the next
                // one.
                if (data.length() == 36) {
                    //成功
                    Intent intent = new Intent(mContext, PhoneVerifyActivity.class);
                    // The result is passed on as "auth", and isForgetPassword tells
                    // PhoneVerifyActivity which flow it belongs to.
                    intent.putExtra("auth", data);
                    intent.putExtra("phone", phone);
                    intent.putExtra("countryCode", countryCode);
                    intent.putExtra("isForgetPassword", true);
                    startActivity(intent);
                }
            }
        }
    }


    /**
     * The resend path checks only that the phone is present and its length, not its format, and it
     * shows no progress dialog.
     */
    private void getPhoneCode() {
        String phone = et_phone_find.getText().toString();
        if (phone == null || "".equals(phone)) {
            Toast.makeShort(mContext, R.string.input_phone);
            return;
        }

        if (phone.length() < 6 || phone.length() > 15) {
            Toast.makeShort(mContext, R.string.phone_too_long);
            return;
        }

        String code = dfault_count.getText().toString();
        code = code.substring(1, code.length());

        new GetPhoneCodeTask(code, phone).execute();
    }


    class GetPhoneCodeTask extends AsyncTask {
        String countryCode;
        String phoneNO;

        public GetPhoneCodeTask(String countryCode, String phoneNO) {
            this.countryCode = countryCode;
            this.phoneNO = phoneNO;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return null;

        }

        @Override
        protected void onPostExecute(Object result) {
            // There is no progressShow check here, so the result is always handled.
            if (result == null) {
                Toast.makeShort(mContext, getString(R.string.server_data_exception));
                return;
            }
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            String data = DataUtils.getData((String) result);

            if ("2".equals(data)) {
                Toast.makeShort(mContext, getString(R.string.phone_format_error));
                return;
            }
            if ("3".equals(data)) {
                Toast.makeShort(mContext, getString(R.string.phone_not_exist));
                return;
            }
            if ("4".equals(data)) {
                Toast.makeShort(mContext, getString(R.string.phone_minute_sended));
                return;
            }
            if ("5".equals(data)) {
                Toast.makeShort(mContext, getString(R.string.get_phone_code_too_times));
                return;
            }

            // Starts the lockout that timerHandler counts down one second per tick.
            if ("1".equals(data)) {
                //成功
                verifyTimerOut = 180;
            }
        }
    }

    /**
     * The "Red" helpers colour the tab text and underline with colorPrimary from another module's
     * resources, and the "Gray" helpers restore the custom text colour with a white underline.
     * They are called in pairs so that exactly one tab is highlighted.
     */
    void emailChangeRed() {
        tv_email.setTextColor(getResources().getColor(com.hh.timeselector.R.color.colorPrimary));
        v_email_line.setBackgroundColor(getResources().getColor(com.hh.timeselector.R.color.colorPrimary));
    }

    void emailChangeGray() {
        tv_email.setTextColor(getResources().getColor(R.color.custom));
        v_email_line.setBackgroundColor(getResources().getColor(R.color.white));
    }

    void phoneChangeRed() {
        tv_phone.setTextColor(getResources().getColor(com.hh.timeselector.R.color.colorPrimary));
        v_phone_line.setBackgroundColor(getResources().getColor(com.hh.timeselector.R.color.colorPrimary));
    }

    void phoneChangeGray() {
        tv_phone.setTextColor(getResources().getColor(R.color.custom));
        v_phone_line.setBackgroundColor(getResources().getColor(R.color.white));
    }


    /**
     * Registering sets isRegFilter first, so onDestroy knows to unregister.
     */
    public void regFilter() {
        isRegFilter = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(REGISTER_ACTION);
        registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the register action closes this screen.
            if (action.equals(REGISTER_ACTION)) {
                finish();
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel() stops the timer thread from posting further ticks, and
        // removeCallbacksAndMessages(null) drops ticks already queued, so no tick updates the
        // button after destroy.
        mtimer.cancel();
        timerHandler.removeCallbacksAndMessages(null);
        // Unregistering a receiver that is not registered throws IllegalArgumentException; the
        // flag keeps this to one call.
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(receiver);
        }
    }
}
