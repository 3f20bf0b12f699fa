/*
 * Email registration screen. It collects an email, a password and a confirmation, checks them in
 * register(), and if all pass shows a progress dialog and starts RegisterTask. The task's
 * onPostExecute closes the dialog and maps the reply: null or "-1" is a server data error, and the
 * reason codes "2", "3" and "0" each give a specific failure toast. Any other reason saves the
 * email as "account" in the default SharedPreferences and finishes the activity.
 */
package com.velleno.vstream.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.welteren.core.utils.Toast;
import com.welteren.core.utils.ValidateUtil;
import com.lingdian.common.tools.util.Tools;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.util.DataUtils;
import com.velleno.vstream.util.DoubleClickAble;

/**
 * 邮箱注册
 */
public class EmailFragment extends com.welteren.module.fragment.BaseFragment implements View.OnClickListener {

    private static final String TAG = PhoneFragment.class.getSimpleName();
    private EditText email, pwd, confirm_pwd;
    Button register;
    private Context mContext;

    private ProgressDialog pd;
    private SharedPreferences session;
    /**
     * Set true before each task starts; onPostExecute does nothing while it is false.
     */
    private boolean progressShow = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_email, container, false);
        mContext = getActivity();
        session = PreferenceManager.getDefaultSharedPreferences(mContext);
        initCompent(view);
        return view;
    }

    private void initCompent(View view) {
        this.email = (EditText) view.findViewById(R.id.email);
        pwd = (EditText) view.findViewById(R.id.pwd);
        pwd.setTypeface(Typeface.DEFAULT);
        confirm_pwd = (EditText) view.findViewById(R.id.confirm_pwd);
        confirm_pwd.setTypeface(Typeface.DEFAULT);
        register = (Button) view.findViewById(R.id.register);
        register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Repeat taps that DoubleClickAble judges too fast are ignored before any validation.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.register:
                register();
        }
    }

    private void register() {
        String emailStr = email.getText().toString();
        String pwdStr = pwd.getText().toString();
        String confirmStr = confirm_pwd.getText().toString();

        // The format check runs only for non-empty input; an empty email then fails the length
        // check below, since 0 is under 5.
        if (!Tools.isEmpty(emailStr)) {
            String fmt = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
            if (!ValidateUtil.check(fmt, emailStr)) {
                Toast.makeShort(mContext, getString(R.string.email_fmt_error));
                return;
            }
        }

        if (emailStr.length() > 31 || emailStr.length() < 5) {
            Toast.makeShort(mContext, R.string.email_too_long);
            return;
        }

        // The password must be 6 to 20 characters; the lower bound reads the EditText's length,
        // which equals pwdStr's length.
        if (pwdStr == null || "".equals(pwdStr)) {
            Toast.makeShort(mContext, R.string.inputpassword);
            return;
        } else if (pwdStr.length() > 20) {
            Toast.makeShort(mContext, R.string.password_length_error);
            return;
        } else if (pwd.length() < 6) {
            Toast.makeShort(mContext, R.string.password_length_short_error);
            return;
        }
        if (confirmStr == null || "".equals(confirmStr)) {
            Toast.makeShort(mContext, R.string.reinputpassword);
            return;
        } else if (!pwdStr.equals(confirmStr)) {
            Toast.makeShort(mContext, R.string.differentpassword);
            return;
        }

        // 开始注册
        progressShow = true;
        // Indeterminate and non-cancelable, so it stays up until onPostExecute dismisses it.
        pd = ProgressDialog.show(mContext, null, getString(R.string.loading), true, false);
        new RegisterTask(emailStr, pwdStr).execute();
    }

    class RegisterTask extends AsyncTask {

        String email;
        String pwd;

        public RegisterTask(String email, String pwd) {
            this.email = email;
            this.pwd = pwd;
        }

        @Override
        protected Object doInBackground(Object... objects) {
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (!progressShow) return;
            pd.dismiss();
            // reason is derived from the raw result before the null check, and the branches below
            // compare it with "2", "3" and "0".
            String reason = DataUtils.getData((String) result);
            if (result == null || "-1".equals(result)) {
                Toast.makeShort(mContext, getString(R.string.server_data_exception));
                return;
            }

            Message m = new Message();
            m.what = 1;
            m.obj = result;
            try {
                if ("2".equals(reason)) {
                    Toast.makeShort(mContext, getString(R.string.enterprise_serial_error));
                } else if ("3".equals(reason)) {
                    Toast.makeShort(mContext, getString(R.string.email_used));
                } else if ("0".equals(reason)) {
                    Toast.makeShort(mContext, getString(R.string.register_fail));
                } else {

                    Toast.makeShort(mContext, getString(R.string.email_registe_success));
                    // 保存邮箱
                    session.edit().putString("account", email).commit();

                    // 结束注册
                    getActivity().finish();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
        }
    }
}
