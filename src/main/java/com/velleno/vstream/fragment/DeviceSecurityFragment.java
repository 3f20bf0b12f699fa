/*
 * Changes the password of one device: the user types the old password and the new one twice, the
 * request goes out through DevicesManage, and the reply comes back as a broadcast. checkPasswd
 * checks the input, sends the request and shows a blocking dialog. The Handler treats that dialog
 * still being open after 15 s as a timeout that closes the screen. On an ok reply the receiver
 * stores the new password in the DeviceInfo and the database, announces it by broadcast and
 * finishes the activity.
 */
package com.velleno.vstream.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.welteren.core.utils.Toast;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.MyApplication;
import com.velleno.vstream.database.DatabaseManager;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.util.ToastUtil;

public class DeviceSecurityFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Action broadcast app-wide through MyApplication.app after a password change has been saved,
     * for other components to react to.
     */
    public static final String SET_PASSWORD_SUCCESS = "DeviceSecurityFragment_SET_PASSWORD_SUCCESS";
    /**
     * Message codes for handler: SET_SECURITY_PREPARE arms the reply timeout, while TIME_OUT ends
     * the screen.
     */
    private static final int SET_SECURITY_PREPARE = 101;
    private static final int TIME_OUT = 100;
    private Activity mAcitivity;
    //旧密码
    private String password_old;
    //新密码
    private String password_new;
    //再次输入新密码
    private String password_re_new;
    //旧密码
    private EditText etOldPasswd;
    //新密码
    private EditText etNewPasswd;
    //再次输入新密码
    private EditText etNewPasswd2;
    //应用
    private Button btnApply;
    //设备信息
    private DeviceInfo dev;
    private int position;
    private Dialog exitDialog;

    @Override
    protected View initView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        View v = mInflater.inflate(R.layout.fragment_dev_security, container, false);
        //变量初始化
        etOldPasswd = v.findViewById(R.id.frag_dev_security_passwd_old);
        etNewPasswd = v.findViewById(R.id.frag_dev_security_passwd_new);
        etNewPasswd2 = v.findViewById(R.id.frag_dev_security_passwd_new2);
        btnApply = v.findViewById(R.id.frag_dev_security_apply);
        etOldPasswd.setTypeface(Typeface.DEFAULT);
        etNewPasswd.setTypeface(Typeface.DEFAULT);
        etNewPasswd2.setTypeface(Typeface.DEFAULT);
        etOldPasswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        etNewPasswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        etNewPasswd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
        return v;
    }

    @Override
    protected void initData() {
        //Activity赋值
        mAcitivity = getActivity();
        btnApply.setOnClickListener(this);
        //接收数据
        dev = FList.getInstance().get(position);
        //注册广播
        regFilter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_dev_security_apply:
                checkPasswd();
                break;
            default:
                break;
        }
    }

    /*
     * 设备编号，不是数据库
     */
    public int getPosition() {
        return position;
    }

    /**
     * Must be called before initData, which reads FList at this index once to pick the device.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    private void checkPasswd() {
        //设备旧密码
        password_old = etOldPasswd.getText().toString();
        //设备新输入密码
        password_new = etNewPasswd.getText().toString();
        //再次输入新密码
        password_re_new = etNewPasswd2.getText().toString();
        // Only the new password's length (at most 20 characters) and its match with the retyped
        // copy are checked. The old password is sent as typed, and an empty new password matching
        // an empty retype passes both checks.
        if (password_new.length() > 20) {
            Toast.makeShort(getActivity(),
                    getString(R.string.new_pwd_too_long));
            return;
        }
        if (!password_re_new.equals(password_new)) {
            Toast.makeShort(getActivity(),
                    getString(R.string.pwd_inconsistence));
            return;
        }
        // The request goes out first, then the dialog blocks input. SET_SECURITY_PREPARE arms a 15
        // s timeout, replacing any earlier one.
        DevicesManage.getInstance().modifyPwd(dev.getDid(), dev.getUserName(), password_old, password_new);
        // The dialog is built once and reused for later attempts; it can't be cancelled, so only a
        // reply or the timeout closes it.
        if (exitDialog == null) {
            exitDialog = new Dialog(getActivity(), R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        handler.sendEmptyMessage(SET_SECURITY_PREPARE);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result;
            // The result extra is read before the action is looked at; only RET_MODIFY_PWD is
            // handled.
            result = intent.getStringExtra("result");
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.RET_MODIFY_PWD":
                    // Any reply closes the dialog. After a failure the screen stays open for
                    // another attempt, and the pending check then finds the dialog closed and does
                    // nothing.
                    exitDialog.dismiss();
                    if ("ok".equals(result)) {
                        ToastUtil.showToast(mAcitivity, getString(R.string.modify_success));
                        if (dev != null) {
                            // password_new holds the value captured in checkPasswd, so edits made
                            // to the fields after Apply do not change what is stored.
                            dev.setPassWord(password_new);
                            DatabaseManager dbDeviceManager = new DatabaseManager(mAcitivity);
                            // The row is found by DBID and rewritten with the device's current
                            // values and the new password, with empty strings for two arguments
                            // and 0 for the last.
                            dbDeviceManager.updateDeviceInfoByDBID(dev.DBID, dev.getDid(), dev.getNickName(),
                                    "", "", dev.getUserName(),
                                    dev.getPassWord(), dev.EventNotification, 0);

                            Intent it = new Intent();
                            it.setAction(SET_PASSWORD_SUCCESS);
                            MyApplication.app.sendBroadcast(it);
                        }
                        // The activity closes after an ok reply even when dev is null; in that
                        // case nothing is saved or broadcast.
                        mAcitivity.finish();
                    } else {
                        ToastUtil.showToast(mAcitivity, getString(R.string.modify_error));
                    }
                    break;
            }
        }
    };

    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.RET_MODIFY_PWD");
        // From API 33, where Context.RECEIVER_NOT_EXPORTED exists, registration passes that flag;
        // older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            mAcitivity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mAcitivity.registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending timeout checks are dropped so none touches the dialog or activity after destroy.
        handler.removeCallbacksAndMessages(null);
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_SECURITY_PREPARE:
                    // Clearing the whole queue also drops any TIME_OUT message already queued, so
                    // each Apply gets a single fresh 15 s window.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (exitDialog.isShowing()) {
                                handler.sendEmptyMessage(TIME_OUT);
                            }
                        }
                    }, 15 * 1000);
                    break;
                // A timeout closes both the dialog and the activity, so an unanswered change
                // always leaves the screen.
                case TIME_OUT:
                    ToastUtil.showToast(mAcitivity, getString(R.string.channel_request_timeout));
                    exitDialog.dismiss();
                    mAcitivity.finish();
                    break;
            }
        }
    };
}
