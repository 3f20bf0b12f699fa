/*
 * Runs the second step of phone registration or password reset for the number passed in the intent
 * extras countryCode and phone. When auth is empty, a one-second timer counts the verify-code
 * button down from 180 through timerHandler; otherwise the code section is hidden. register()
 * checks the password fields and shows a non-cancelable progress dialog. registerHandler later
 * reads a status string from a message, dismisses that dialog and shows the matching toast; on
 * status 1 it broadcasts REGISTER_ACTION, opens LoginActivity and finishes.
 */
package com.velleno.vstream.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.core.utils.Toast;
import com.lingdian.common.tools.util.Tools;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.MyApplication;
import com.velleno.vstream.util.DataUtils;
import com.velleno.vstream.util.DoubleClickAble;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneVerifyActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "PhoneVerifyActivity";
	private Context mContext;
	private SharedPreferences session;
	private ImageView mLeftBtn, mRightBtn;
	private TextView mTitle;
	private LinearLayout ll_verify_code;
	private TextView tv_phone, tv_verify_info;
	private EditText et_pwd, et_confirm_pwd;
	private EditText et_verify_code;
	private Button btn_register, btn_verify_code;
	private TextView txt_showCodeSend;

	private String countryCode, phone, auth;

	private Dialog exitDialog;
	/**
	 * True while the dialog from register() should be open; registerHandler clears it so the
	 * dialog is dismissed once per request.
	 */
	private boolean progressShow = true;
	private Timer mtimer;
	/**
	 * Seconds left in the countdown: the timer thread decrements it on each tick, and timerHandler
	 * forces it to 0 when the count ends.
	 */
	private int verifyTimerOut = 180;

	/**
	 * Must equal the action RegisterActivity listens for, so that screen closes after a successful
	 * registration.
	 */
	private String REGISTER_ACTION = "RRGISTER_SUCCESS";

	private boolean isForgetPassword = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_verify);

		mContext = this;
		session = PreferenceManager.getDefaultSharedPreferences(this);
		final Intent intent = getIntent();
		countryCode = intent.getStringExtra("countryCode");
		phone = intent.getStringExtra("phone");
		auth = intent.getStringExtra("auth");
		isForgetPassword = intent.getBooleanExtra("isForgetPassword", false);
		initView();
		// The handlers are built here, on the main thread, before setUpView(), because the timer
		// scheduled there fires at once with zero delay and posts to timerHandler.
		initHandler();
		setUpView();
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		registerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 是否在显示dailog
				if (progressShow) {
					progressShow = false;
					exitDialog.dismiss();
				}
				// msg.obj must be a response String, and DataUtils.getData extracts the status
				// from it. Codes 2 to 5 only show an error toast and leave the user here; codes
				// other than 1 to 5 do nothing once the dialog is closed.
				final String statue = DataUtils.getData((String) msg.obj);
				if ("2".equals(statue)) {
					Toast.makeShort(mContext, getString(R.string.phone_format_error));
					return;
				}
				if ("3".equals(statue)) {
					Toast.makeShort(mContext, getString(R.string.phone_exist));
					return;
				}
				if ("4".equals(statue)) {
					Toast.makeShort(mContext, getString(R.string.phone_number_used));
					return;
				}
				if ("5".equals(statue)) {
					Toast.makeShort(mContext, getString(R.string.vfcode_error));
					return;
				}
				if ("1".equals(statue)) {
					// An empty auth marks a new registration, so the registration toast is used;
					// otherwise the password-change toast is used.
					final int id = Tools.isEmpty(auth) ? R.string.registersuccess : R.string.modify_pwd_success;
					Toast.makeShort(mContext, getString(id));
					Intent intent = new Intent();
					// Sent through the application context so any receiver for this action, such
					// as RegisterActivity, can finish before the login screen opens.
					intent.setAction(REGISTER_ACTION);
					MyApplication.app.sendBroadcast(intent);
					intent = new Intent(mContext, LoginActivity.class);
					intent.putExtra("logOut", true);
					startActivity(intent);
					finish();
				}
			}
		};
		
		verifyHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				final String statue = "";
				if ("2".equals(statue)) {
					Toast.makeShort(mContext, getString(R.string.phone_format_error));
					return;
				}
				if ("3".equals(statue)) {
					Toast.makeShort(mContext, getString(R.string.phone_number_used));
					return;
				}
				if ("4".equals(statue)) {
					Toast.makeShort(mContext, getString(R.string.phone_minute_sended));
					return;
				}
				if ("5".equals(statue)) {
					Toast.makeShort(mContext, getString(R.string.get_phone_code_too_times));
					return;
				}
				if ("1".equals(statue)) {
					final int id = Tools.isEmpty(auth) ? R.string.registersuccess : R.string.modify_pwd_success;
					Toast.makeShort(mContext, getString(id));
				}
			}
		};
		
		timerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				// what carries the seconds left: 180 shows "180s", and 0 sets verifyTimerOut to 0
				// and switches the button to the resend label.
				if (what == 0) {
					verifyTimerOut = 0;
					btn_verify_code.setText(getString(R.string.resend));
				} else {
					btn_verify_code.setText(what + "s");
				}
			}
		};

	}

	private Handler registerHandler, verifyHandler, timerHandler;

	protected void initView() {

		mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
		mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
		mTitle = (TextView) findViewById(R.id.tv_top_title);
		ll_verify_code = (LinearLayout) findViewById(R.id.ll_verify_code);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_verify_info = (TextView) findViewById(R.id.tv_verify_info);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_pwd.setTypeface(Typeface.DEFAULT);
		et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);
		et_confirm_pwd.setTypeface(Typeface.DEFAULT);
		et_verify_code = (EditText) findViewById(R.id.et_verify_code);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_verify_code = (Button) findViewById(R.id.btn_verify_code);
		txt_showCodeSend = (TextView) findViewById(R.id.txt_showCodeSend);
		btn_register.setOnClickListener(this);
		btn_verify_code.setOnClickListener(this);

	}

	protected void setUpView() {

		mRightBtn.setVisibility(View.GONE);
		if (!isForgetPassword) {
			mTitle.setText(getString(R.string.wizard));
		} else {
			mTitle.setText(getString(R.string.forget_pwd));
		}

		mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);

		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// For example, code 1 and phone 5550100 give "+1 5550100".
		String phoneNum = "+" + countryCode + " " + phone;
		tv_phone.setText(phoneNum);
		txt_showCodeSend.setText(phoneNum);
		if (Tools.isEmpty(auth)) {
			mtimer = new Timer("timer_verify_code");
			mtimer.schedule(new TimerTask() {

				@Override
				public void run() {
					Message msg = new Message();
					// The post-decrement sends the current value, so the ticks at 0, 1 and 2 s
					// send 180, 179 and 178, and the tick at 180 s sends 0 and cancels the task.
					msg.what = verifyTimerOut--;
					if (msg.what <= 0) {
						// The countdown is over, so this task stops here.
						cancel();
					}
					timerHandler.sendMessage(msg);
				}
			}, 0, 1 * 1000);
		} else {
			// With an auth value present, no code is needed: the code field and its info text are
			// hidden and the button only confirms the password.
			ll_verify_code.setVisibility(View.GONE);
			tv_verify_info.setVisibility(View.GONE);
			btn_register.setText(getString(R.string.ok));
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onClick(View v) {
		// Drops a tap that DoubleClickAble reports as coming too soon after the previous one.
		if (DoubleClickAble.isFastDoubleClick()) {
			return;
		}
		int id = v.getId();
		if (id == R.id.btn_register) {// 注册
			register();
		} else if (id == R.id.btn_verify_code) {// 重新发送验证码
			repeatVerify();
		}

	}

	private void repeatVerify() {
		if (verifyTimerOut > 0)
			return;
	}

	private void register() {
		String pwd = et_pwd.getText().toString();
		String pwd_repeat = et_confirm_pwd.getText().toString();
		String verify_code = et_verify_code.getText().toString();
		// The checks stop at the first failure, in this order: empty password, empty code (skipped
		// for a password reset), over 20 characters, under 6 characters, empty confirmation,
		// mismatch. For example, "abc" with a code entered gets the too-short toast.
		if (pwd == null || "".equals(pwd)) {
			Toast.makeShort(mContext, R.string.inputpassword);
			return;
		} else if (!isForgetPassword && (verify_code == null || "".equals(verify_code))) {
			Toast.makeShort(mContext, R.string.input_vf_code);
			return;
		} else if (pwd.length() > 20) {
			Toast.makeShort(mContext, R.string.password_length_error);
			return;
		} else if (pwd.length() < 6) {
			Toast.makeShort(mContext, R.string.password_length_short_error);
			return;
		} else if (pwd_repeat == null || "".equals(pwd_repeat)) {
			Toast.makeShort(mContext, R.string.reinputpassword);
			return;
		} else if (!pwd.equals(pwd_repeat)) {
			Toast.makeShort(mContext, R.string.differentpassword);
			return;
		}
		progressShow = true;
		// 弹提示框
		if (exitDialog == null) {
			exitDialog = new Dialog(this, R.style.CommonDialogStyle);
			exitDialog.setContentView(R.layout.dialog_layout);
			exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			exitDialog.setCancelable(false);
		}
		exitDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer exists only when auth was empty; cancelling it stops further posts to this
		// screen's button.
		if (mtimer != null) {
			mtimer.cancel();
		}
	}
}
