/*
 * Runs an email-only forgot-password screen. It checks the address, shows a progress dialog that
 * cannot be cancelled, and posts a JSON body with the email and a language code to the
 * forgot-password URL through the shared OkHttp client. The OkHttp callback runs on a background
 * thread, so it turns each outcome into a numeric code for mHandler. mHandler then dismisses the
 * dialog and shows a toast on the main thread. The screen stays open after success. A receiver is
 * registered in setUpView and unregistered in onDestroy.
 */
package com.velleno.vstream.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.core.utils.Toast;
import com.welteren.core.utils.ValidateUtil;
import com.google.gson.JsonObject;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.util.AppConstants;
import com.velleno.vstream.util.LogManager;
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

/**
 * 忘记密码界面
 */
public class ForgetPasswordByEmailActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ForgetPasswordByEmailActivity";
    private Context mContext;
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private TextView mTitle;

    private LinearLayout ll_email;

    private EditText et_email_find;

    private Button  btn_email_next;

    private Dialog exitDialog;
    private boolean progressShow = true;


    private String REGISTER_ACTION = "RRGISTER_SUCCESS";

    private boolean isRegFilter = false;
    private SharedPreferences session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_forget_password_email);
        mContext = this;
        initView();
        setUpView();
    }

    protected void initView() {
        mLeftBtn = (ImageView) this.findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) this.findViewById(R.id.iv_right_back);
        mTitle = (TextView) this.findViewById(R.id.tv_top_title);

        ll_email = (LinearLayout) this.findViewById(R.id.ll_email);
        ll_email.setOnClickListener(this);

        et_email_find = (EditText) this.findViewById(R.id.et_email_find);
        btn_email_next = (Button) this.findViewById(R.id.btn_email_next);

        btn_email_next.setOnClickListener(this);
    }

    @SuppressLint("HandlerLeak")
    protected void setUpView() {
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPasswordByEmailActivity.this.finish();
            }
        });
        mRightBtn.setVisibility(View.GONE);
        mTitle.setText(getString(R.string.forget_pwd));

        regFilter();


        //设置为竖屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        Intent intent = getIntent();
        if (intent != null) {
            String account = intent.getStringExtra("account");
            // Prefills the address passed as "account"; if it is missing or empty, the field stays
            // blank.
            if (!TextUtils.isEmpty(account)) {
                et_email_find.setText(account);
            }
        }
        session = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void onClick(View v) {
        // Only the next button starts a request.
        if (v.getId() == R.id.btn_email_next) {
            emailSubmit();
        }
    }

    private void emailSubmit() {
        String email = et_email_find.getText().toString();
        if (email == null || "".equals(email)) {
            Toast.makeShort(mContext, R.string.input_email);
            return;
        }

        // Same rule as the phone-and-email screen: word parts around "@", and at least one dot in
        // the domain.
        String reg = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
        if (!ValidateUtil.check(reg, email)) {
            Toast.makeShort(mContext, R.string.email_fmt_error);
            return;
        }

        progressShow = true;
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            // The dialog cannot be cancelled, so it stays up until mHandler dismisses it.
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // The dialog is shown before the request starts, so whichever code comes back can dismiss
        // it.
        urmetPwdReset(email);
    }

    // 处理重置密码请求的结果
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Dismissing comes before the switch, so any code, even one not listed, clears the
            // dialog.
            exitDialog.dismiss();
            // 11201 is a timeout; 11202 (connect failure) and 11203 (other I/O error) both show
            // the server error; 11204 is HTTP 200; 11205 is a 400 with body "NOT_FOUND"; 11206 is
            // any other non-200 status.
            switch (msg.what) {
                case 11201:
                    ToastUtil.showToast(ForgetPasswordByEmailActivity.this, getString(R.string.channel_request_timeout));
                    break;
                case 11202:
                case 11203:
                    ToastUtil.showToast(ForgetPasswordByEmailActivity.this, getString(R.string.server_data_exception));
                    break;
                case 11204:
                    ToastUtil.showToast(ForgetPasswordByEmailActivity.this, getString(R.string.email_sended));
                    break;
                case 11205:
                    ToastUtil.showToast(ForgetPasswordByEmailActivity.this, getString(R.string.email_exist));
                    break;
                case 11206:
                case 11209:
                    ToastUtil.showToast(ForgetPasswordByEmailActivity.this, getString(R.string.server_data_exception));
                    break;
            }
        }
    };

    private void urmetPwdReset(String user){
        JsonObject jsData = new JsonObject();
        // The body holds the entered address under "Email" and the localised language_code string
        // under "LanguageCode".
        jsData.addProperty("Email",user);
        jsData.addProperty("LanguageCode",getString(R.string.language_code));
        MediaType mediaTypeJson = MediaType.parse("application/json; charset=utf-8");
        RequestBody formBody = RequestBody.create(mediaTypeJson, jsData.toString());
        Request request = new Request.Builder()
                .addHeader("User-Agent", "Vstream/1.0.1.9")
                .addHeader("Content-Type", "application/json;"+"charset=utf-8")
                .post(formBody)
                .url(AppConstants.URL_FORGOT_PASSWORD)
                .build();
        // enqueue returns at once, and the callbacks run on an OkHttp worker thread, which is why
        // they only send codes to mHandler.
        OkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e instanceof SocketTimeoutException) {
                    //判断超时异常
                    mHandler.sendEmptyMessage(11201);
                } else if (e instanceof ConnectException) {
                    //断网了
                    mHandler.sendEmptyMessage(11202);
                } else {
                    mHandler.sendEmptyMessage(11203);
                }
                LogManager.e("okhttp","reset .. error");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                // The body is read only for status 400 and must equal "NOT_FOUND" exactly. For
                // example, 400 "NOT_FOUND" gives 11205, any other 400 body gives 11206, 500 gives
                // 11206, and 200 gives 11204.
                if (code != 200) {
                    //失败
                    if (code == 400){
                        // string() reads the whole body into memory, and the body can be read only
                        // once.
                        String result = response.body().string();
                        if (result.equals("NOT_FOUND")) {
                            mHandler.sendEmptyMessage(11205);
                        } else {
                            mHandler.sendEmptyMessage(11206);
                        }
                    } else {
                        mHandler.sendEmptyMessage(11206);
                    }
                } else {
                    mHandler.sendEmptyMessage(11204);
                }
                // Closing releases the response on every status path.
                response.close();
            }
        });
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
            intent.getAction().equals(REGISTER_ACTION);
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag keeps unregisterReceiver to a single call, which avoids the
        // IllegalArgumentException thrown for a receiver that is not registered.
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(receiver);
        }
    }
}
