/*
 * Collects an email address, a password and its confirmation, checks them locally, and posts a
 * registration request whose outcome is shown as a toast and, on success, returned to the caller
 * as RESULT_OK. A tap on the register button goes through onClick, which requires the agreement
 * switch, then registerByInternational validates the fields, opens the progress dialog and calls
 * registerByEmail. That method enqueues an OkHttp call whose callback runs off the main thread, so
 * each outcome is posted as a message code to mHandler, which dismisses the dialog and reacts on
 * the UI thread. The register path hands its result to RegisterTask instead, whose onPostExecute
 * maps textual result codes to messages and a broadcast.
 */
package com.velleno.vstream.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.core.utils.ValidateUtil;
import com.google.gson.JsonObject;
import com.lingdian.common.tools.util.Tools;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.MyApplication;
import com.velleno.vstream.util.AppConstants;
import com.velleno.vstream.util.DataUtils;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.util.LanguageTypeUtils;
import com.velleno.vstream.util.OkhttpManager;
import com.velleno.vstream.util.ToastUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RegisterByEmaliActivity extends Activity implements View.OnClickListener {
    private static final String TAG = RegisterByEmaliActivity.class.getSimpleName();
    private EditText email, pwd, confirm_pwd;
    private TextView mTitle;
    private ImageView mLeftBtn, mRightBtn;
    private Context mContext;
    /**
     * Default shared preferences: read for serviceArea and region, and written with the account
     * after a successful task result.
     */
    private SharedPreferences session;
    Button register;
    /**
     * Progress dialog opened by both validation paths and dismissed by mHandler or the tasks;
     * onDestroy sets it to null so a late message stops at the handler's null check.
     */
    private ProgressDialog pd;
    /**
     * Gate read by both tasks' onPostExecute: when false they return without dismissing the dialog
     * or showing any message.
     */
    private boolean progressShow = true;

    private int serviceArea; // 服务区域 中国：1、其他地区：2
    private String chooseArea = ""; // 选择的区域ID
    /**
     * Action of the broadcast sent after a successful task result; receivers must register for
     * this exact string.
     */
    private String REGISTER_ACTION = "RRGISTER_CHOOSE_AREA_SUCCESS";

    private TextView tvTerms;
    /**
     * Must be on before the register button does anything beyond hiding the keyboard.
     */
    private Switch sbAgree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_email);
        mContext = this;
        // session is assigned before initDatas because initDatas reads serviceArea from it, and
        // initCompent must run first because initDatas uses the views it finds.
        session = PreferenceManager.getDefaultSharedPreferences(mContext);
        initCompent();
        initDatas();
    }

    @Override
    protected void onDestroy() {
        // Drops any outcome message still queued so no toast or finish runs on a destroyed
        // activity; a response arriving later finds pd null and is ignored.
        mHandler.removeCallbacksAndMessages(null);
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
        super.onDestroy();
    }

    private void initCompent() {
        email = (EditText) findViewById(R.id.email);
        pwd = (EditText) findViewById(R.id.pwd);
        // Both password fields get the default typeface so they do not take on the font their
        // input type would otherwise select.
        pwd.setTypeface(Typeface.DEFAULT);
        confirm_pwd = (EditText) findViewById(R.id.confirm_pwd);
        confirm_pwd.setTypeface(Typeface.DEFAULT);
        register = (Button) findViewById(R.id.register);
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        tvTerms = (TextView) findViewById(R.id.register_term);
        sbAgree = (Switch) findViewById(R.id.register_sb);
    }

    private void initDatas() {
        mRightBtn.setVisibility(View.GONE);
        mTitle.setText(getString(R.string.wizard));
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                finish();
            }
        });

        register.setOnClickListener(this);
        tvTerms.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra gives null when the starting intent has no "chooseAreaId" extra, so
            // chooseArea can be null from here on.
            chooseArea = intent.getStringExtra("chooseAreaId");
        }
        // The language only picks the default: a stored serviceArea wins, and
        // SplashActivity.goLogin stores 2 on each launch, so this default applies only when
        // nothing was stored.
        if(LanguageTypeUtils.initLanguageActivity(getApplicationContext()) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE){
            serviceArea = session.getInt("serviceArea", 1);
        }else{
            serviceArea = session.getInt("serviceArea", 2);
        }

    }

    public void onClick(View paramView) {
        // Taps that the helper reports as a fast double click are dropped, so one tap cannot start
        // two requests.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }

        switch (paramView.getId()) {
            case R.id.register:
                // The keyboard is hidden before any validation toast or the progress dialog
                // appears.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(pwd.getWindowToken(), 0);
                // Without the agreement switch on, only the protocol hint is shown and no field is
                // validated.
                if (!sbAgree.isChecked()) {
                    ToastUtil.showToast(RegisterByEmaliActivity.this, getString(R.string.tips_protocol_1));
                    return;
                }

                registerByInternational();
                break;
            case R.id.register_term:
                String url = "https://legal.vendor.example/imprint.html";
                Uri termUri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW,termUri);
                // Opens the terms link in whichever app handles ACTION_VIEW for it; startActivity
                // throws ActivityNotFoundException if no app can view it.
                startActivity(intent);
                break;
        }
    }


    /**
     * Builds a JSON body from the language code resource, Email and Password, posts it to
     * AppConstants.URL_REGISTER through the shared OkhttpManager client, and reports the outcome
     * to mHandler as one of the message codes declared below. The call is asynchronous, so this
     * returns at once and the caller must already have shown pd.
     */
    public void registerByEmail(String account, String password, String areaID, String country) {
        JsonObject juser = new JsonObject();
        juser.addProperty("LanguageCode", getString(R.string.language_code));
        juser.addProperty("Email", account);
        juser.addProperty("Password", password);

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, juser.toString());

        Request request = new Request.Builder().
                addHeader("Content-Type","application/json;charset=utf-8").
                addHeader("User-Agent","Vstream/1.0.1.9").
                post(body).url(AppConstants.URL_REGISTER).build();
        OkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures are split by type: a SocketTimeoutException gives the timeout
                // message, while a ConnectException or any other IOException, such as a cancelled
                // call, ends in the same server data message.
                if (e instanceof SocketTimeoutException) {
                    //判断超时异常
                    mHandler.sendEmptyMessage(CHANNEL_REQUEST_TIMEOUT);
                } else if (e instanceof ConnectException) {
                    //判断连接异常
                    mHandler.sendEmptyMessage(CHANNEL_SERVER_EXCEPTION);
                } else {
                    mHandler.sendEmptyMessage(CHANNEL_REGISTE_EXCEPTION);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the HTTP status decides the outcome: 200 is success, 409 means the address
                // is taken, and anything else, for example 500, becomes LOGIN_EXCEPTION with the
                // generic server message.
                int errcode = response.code();
                if (errcode == 200) {
                    mHandler.sendEmptyMessage(CHANNEL_REGISTE_SUCCESS);
                } else if (errcode == 409){
                    // email has been used already
                    mHandler.sendEmptyMessage(CHANNEL_EMAIL_USED);
                } else {
                    mHandler.sendEmptyMessage(LOGIN_EXCEPTION);
                }
                // The body is never read; closing it frees the connection once the outcome has
                // been queued.
                response.body().close();

            }
        });

    }

    /**
     * Distinct what values for mHandler; their meaning exists only in the handler's switch.
     */
    private static final int CHANNEL_REQUEST_TIMEOUT = 11201;
    private static final int CHANNEL_SERVER_EXCEPTION = 11202;
    private static final int CHANNEL_REGISTE_EXCEPTION = 11203;
    private static final int CHANNEL_REGISTE_SUCCESS = 11204;
    private static final int CHANNEL_EMAIL_USED = 11205;
    private static final int LOGIN_EXCEPTION = 11206;
    /**
     * A Handler built with no Looper binds to the looper of the thread that creates it, here the
     * main thread during activity construction, so handleMessage may show toasts and call finish.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every outcome closes the progress dialog first. The request is only sent after pd
            // has been assigned, so pd is set whenever a message arrives unless onDestroy cleared it.
            if (pd == null) {
                return;
            }
            pd.dismiss();
            switch(msg.what){

                case CHANNEL_REQUEST_TIMEOUT:
                    ToastUtil.showToast(RegisterByEmaliActivity.this, getString(R.string.channel_request_timeout));
                    break;

                case CHANNEL_REGISTE_EXCEPTION:
                case CHANNEL_SERVER_EXCEPTION:
                    ToastUtil.showToast(RegisterByEmaliActivity.this, getString(R.string.server_data_exception));
                    break;

                case CHANNEL_REGISTE_SUCCESS:
                    // On success the caller gets RESULT_OK with an empty intent; the long toast
                    // stays visible after this activity finishes.
                    Toast.makeText(RegisterByEmaliActivity.this,getString(R.string.registersuccess), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    setResult(RESULT_OK,intent);
                    finish();
                    break;
                case CHANNEL_EMAIL_USED:
                    ToastUtil.showToast(RegisterByEmaliActivity.this, getString(R.string.email_used));
                    break;
                case LOGIN_EXCEPTION:
                    ToastUtil.showToast(RegisterByEmaliActivity.this, getString(R.string.server_data_exception));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs the same field checks as registerByInternational, but opens a dialog that cannot be
     * cancelled and hands the work to RegisterTask.
     */
    private void register() {
        String login_name = email.getText().toString();
        String login_password = pwd.getText().toString();
        String login_passwordA = confirm_pwd.getText().toString();
        // The name passes when Tools.isEmpty reports it empty or ValidateUtil.check accepts it
        // against the address pattern; an empty name then fails the length test, since 0 is below
        // 5, and gets the length message.
        if (Tools.isEmpty(login_name) || ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", login_name)) {
            if (login_name.length() > 100 || login_name.length() < 5) {
                com.welteren.core.utils.Toast.makeShort(mContext, R.string.email_too_long);
            } else {
                if (login_password == null || "".equals(login_password)) {
                    com.welteren.core.utils.Toast.makeShort(mContext, R.string.inputpassword);
                } else {
                    // Passwords must be 6 to 20 characters: 21 characters gives the length error
                    // and "abc12" (5) gives the short error.
                    if (login_password.length() > 20) {
                        com.welteren.core.utils.Toast.makeShort(mContext, R.string.password_length_error);
                    } else {
                        // pwd.length() is the length of the field's text, the same value as
                        // login_password.length().
                        if (pwd.length() < 6) {
                            com.welteren.core.utils.Toast.makeShort(mContext, R.string.password_length_short_error);
                            return;
                        } else {
                            if (login_passwordA == null || "".equals(login_passwordA)) {
                                com.welteren.core.utils.Toast.makeShort(mContext, R.string.reinputpassword);
                            } else if (!login_password.equals(login_passwordA)) {
                                com.welteren.core.utils.Toast.makeShort(mContext, R.string.differentpassword);
                            } else {
                                progressShow = true;
                                // Not cancelable, so the user waits until
                                // RegisterTask.onPostExecute dismisses it.
                                pd = ProgressDialog.show(mContext, null, getString(R.string.loading), true, false);
                                new RegisterTask(login_name, login_password).execute();
                            }
                        }
                    }
                }
            }
        } else {
            com.welteren.core.utils.Toast.makeShort(mContext, getString(R.string.email_fmt_error));
        }
    }

    private void registerByInternational() {
        String login_name = email.getText().toString();
        String login_password = pwd.getText().toString();
        String login_passwordA = confirm_pwd.getText().toString();
        if (Tools.isEmpty(login_name) || ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", login_name)) {
            if (login_name.length() > 100 || login_name.length() < 5) {
                com.welteren.core.utils.Toast.makeShort(mContext, R.string.email_too_long);
            } else {
                if (login_password == null || "".equals(login_password)) {
                    com.welteren.core.utils.Toast.makeShort(mContext, R.string.inputpassword);
                } else {
                    if (login_password.length() > 20) {
                        com.welteren.core.utils.Toast.makeShort(mContext, R.string.password_length_error);
                    } else {
                        if (pwd.length() < 6) {
                            com.welteren.core.utils.Toast.makeShort(mContext, R.string.password_length_short_error);
                            return;
                        } else {
                            if (login_passwordA == null || "".equals(login_passwordA)) {
                                com.welteren.core.utils.Toast.makeShort(mContext, R.string.reinputpassword);
                            } else if (!login_password.equals(login_passwordA)) {
                                com.welteren.core.utils.Toast.makeShort(mContext, R.string.differentpassword);
                            } else {
                                progressShow = true;
                                // Cancelable: back closes the dialog but the request keeps
                                // running, and its outcome still shows because the handler only
                                // checks that pd is not null.
                                pd = ProgressDialog.show(mContext, null, getString(R.string.loading), true, true);
                                // Country code of the current locale, passed on as the country
                                // argument.
                                String lang = getResources().getConfiguration().locale.getCountry();
                                String area = session.getString("region","");
                                if(!TextUtils.isEmpty(area) && !"null".equals(area)){
                                    int index = area.indexOf("_");
                                    if(index > 0){
                                        area.substring(0, index).contains("中国");
                                    }
                                }

                                // chooseArea from the starting intent goes in as the area ID; it
                                // can be null.
                                registerByEmail(login_name, login_password, chooseArea, lang);
                            }
                        }
                    }
                }
            }
        } else {
            com.welteren.core.utils.Toast.makeShort(mContext, getString(R.string.email_fmt_error));
        }
    }

    /**
     * AsyncTask whose doInBackground result is delivered to onPostExecute on the main thread,
     * where it is turned into a toast and, on success, a stored account and a broadcast.
     */
    class RegisterTask extends AsyncTask<Object, Integer, Object> {
        String email, pwd;

        public RegisterTask(String email, String pwd) {
            this.email = email;
            this.pwd = pwd;

        }

        @Override
        protected Object doInBackground(Object... paras) {
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // When progressShow is false nothing at all is shown, not even the error toasts below.
            if (!progressShow) {
                return;
            } else {
                pd.dismiss();
            }
            String resultValue = DataUtils.getData((String) result);

            // A null result or "-1" shows the server data message; any other result is decided by
            // resultValue, where every value other than "2", "3" or "0" counts as success.
            if (result != null && !"-1".equals(result)) {// -1 表示无法连接服务器
                Message m = new Message();

                m.what = 1;
                m.obj = result;
                try {
                    if ("2".equals(resultValue)) {
                        com.welteren.core.utils.Toast.makeShort(mContext, getString(R.string.enterprise_serial_error));
                    } else if ("3".equals(resultValue)) {// 用户已存在
                        com.welteren.core.utils.Toast.makeShort(mContext, getString(R.string.email_used));
                    } else if ("0".equals(resultValue)) { // 注册申请失败
                        com.welteren.core.utils.Toast.makeShort(mContext, getString(R.string.register_fail));
                    } else {
                        com.welteren.core.utils.Toast.makeShort(mContext, getString(R.string.email_registe_success));
                        // commit writes the account synchronously, so it is stored before the
                        // broadcast goes out.
                        session.edit().putString("account", email).commit();
                        Intent intent = new Intent();
                        intent.setAction(REGISTER_ACTION);
                        // Sent through the application object, so the broadcast does not depend on
                        // this activity, which finishes right after.
                        MyApplication.app.sendBroadcast(intent);
                        finish();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString(), e);
                }
            } else {
                com.welteren.core.utils.Toast.makeShort(mContext, getString(R.string.server_data_exception));
            }
        }
    }


    /**
     * Handles results exactly as RegisterTask does; a change to one result mapping needs the same
     * change here to keep the two in step.
     */
    class RegisterTaskByInternational extends AsyncTask<Object, Integer, Object> {
        String email, pwd;

        public RegisterTaskByInternational(String email, String pwd) {
            this.email = email;
            this.pwd = pwd;

        }

        @Override
        protected Object doInBackground(Object... paras) {

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (!progressShow) {
                return;
            } else {
                pd.dismiss();
            }
            String resultValue = DataUtils.getData((String) result);

            if (result != null && !"-1".equals(result)) {// -1 表示无法连接服务器
                Message m = new Message();

                m.what = 1;
                m.obj = result;
                try {
                    if ("2".equals(resultValue)) {
                        com.welteren.core.utils.Toast.makeShort(mContext, getString(R.string.enterprise_serial_error));
                    } else if ("3".equals(resultValue)) {// 用户已存在
                        com.welteren.core.utils.Toast.makeShort(mContext, getString(R.string.email_used));
                    } else if ("0".equals(resultValue)) { // 注册申请失败
                        com.welteren.core.utils.Toast.makeShort(mContext, getString(R.string.register_fail));
                    } else {
                        com.welteren.core.utils.Toast.makeShort(mContext, getString(R.string.email_registe_success));
                        session.edit().putString("account", email).commit();
                        Intent intent = new Intent();
                        intent.setAction(REGISTER_ACTION);
                        MyApplication.app.sendBroadcast(intent);
                        finish();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString(), e);
                }
            } else {
                com.welteren.core.utils.Toast.makeShort(mContext, getString(R.string.server_data_exception));
            }
        }
    }


}
