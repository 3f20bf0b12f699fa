/*
 * Login screen that either resumes a remembered session by exchanging a stored refresh token, or
 * builds the login form and sends an OAuth password-grant request. Replies arrive through Handler
 * objects created on the main thread. refreshHandler and loginHandler write tokens, the account
 * and an open-time stamp into the default SharedPreferences, then broadcast LOGIN_ACTION, start
 * MainActivity and finish. A failed refresh falls back to initAll, which inflates the layout and
 * wires the views, so every view field stays null until initAll has run. Side paths cover a
 * local-device mode, third-party authorization through the Umeng share API, password recovery,
 * registration and a service-area picker that also changes the username hint.
 */
package com.velleno.vstream.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welteren.core.utils.Toast;
import com.welteren.core.utils.ValidateUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.MyApplication;
import com.velleno.vstream.util.AppConstants;
import com.velleno.vstream.util.DataUtils;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.util.LanguageTypeUtils;
import com.velleno.vstream.util.LogManager;
import com.velleno.vstream.util.MyHttpOperate;
import com.velleno.vstream.util.NetworkUtils;
import com.velleno.vstream.util.OkhttpManager;
import com.velleno.vstream.util.SharedPreferenceUtil;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.view.LoginSpinerPopWindow;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Acts as the click listener for every button that registers `this`; onClick tells them apart by
 * view id.
 */
public class LoginActivity extends Activity implements OnClickListener {
    private static final String TAG = "LoginActivity";
    private EditText et_login;
    private EditText et_password;
    private Button btn_login;
    private Button btn_migrate;
    private TextView ll_forget_pwd;
    private Button btn_local_device;
    private CheckBox remember_me;
    private TextView version_tv;
    private Dialog exitDialog;
    private Dialog exitDialogback;
    private String account;
    /**
     * Action of the broadcast sent before every jump to MainActivity, and also when the user
     * confirms exit with the back key.
     */
    public static final String LOGIN_ACTION = "LOGIN_SUCCESS";
    private Handler mhandler;
    private String password;
    /**
     * Read from the "logOut" and "logIn" intent extras in initData. isLogOut true skips the Wi-Fi
     * shortcut and the account prefill. isLogin true lets the back key and the left button finish
     * without a confirmation dialog.
     */
    boolean isLogOut = false;
    boolean isLogin = false;
    private ProgressDialog pd;
    /**
     * Set by regFilter so that onDestroy unregisters the receiver only when it was registered.
     */
    private boolean isRegFilter = false;
    /**
     * Action of a broadcast that makes this activity finish once registerReceiver has been called
     * through regFilter.
     */
    private final String REGISTER_ACTION = "RRGISTER_SUCCESS";
    private Button btnQQ;
    private Button btnWeixin;
    private Button btnTwitter;
    /**
     * Set true only by umAuthListener.onComplete and reset by onError and onCancel. While it is
     * true, smabitLogin keeps the account and password derived from the authorization instead of
     * reading the text fields.
     */
    private boolean thirdPartyLogin = false;
    private String thirdPartyName = "";
    private WebView webView;

    /**
     * Default SharedPreferences, assigned in onCreate before anything reads it. It is shared with
     * the rest of the app through keys such as AppConstants.PREF_ACCESS_TOKEN and "USER_ID".
     */
    private SharedPreferences session;
    private ImageView iv_pwd_visiable;
    private LinearLayout ll_pwd_visible;
    private boolean pwdVisiable = false;
    private CheckBox dontShowCheckBox;
    private Button closeButton;
    /**
     * The area picker's dismiss listener opens registration only when both serverMode and
     * clickMode equal LOGIN_REGISTER. serverMode is set by choosing an area, and clickMode by the
     * register and area buttons.
     */
    private int serverMode = 0;
    private int clickMode = 0;
    private static final int LOGIN_SERVER = 101;
    private static final int LOGIN_REGISTER = 102;
    private LanguageTypeUtils.LanguageType languageType;
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private LinearLayout ll_down_arrow;
    private ImageView downArroImageView;
    private PopupWindow window;
    /**
     * Either 1 or 2, read from the "serviceArea" preference. 1 shows the china map, and 2 shows
     * the world map with an email hint. Any other value changes neither.
     */
    private int serviceArea;
    PopupWindow popupWindow;
    private LoginSpinerPopWindow loginSpinerPopWindow;
    /**
     * Usernames that have logged in before, capped at 10 by the add paths. The same list object is
     * handed to LoginSpinerPopWindow, so a clicked row index reads straight from this list.
     */
    private List<String> loginList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before any setContentView, because it requests a window feature, which
        // Android accepts only before content is set.
        setTitleColor();
        session = PreferenceManager.getDefaultSharedPreferences(this);
        Bundle extras = getIntent().getExtras();
        // Logout entry: only the access token, its expiry and the login flag are cleared. The
        // refresh token, remember-me and open time are kept, so the check further down can still
        // choose the refresh path.
        if (null != extras) {
            // 是否用于注销参数
            if (extras.getBoolean(AppConstants.PUT_EXTRA_FLAG)) {
                SharedPreferences.Editor editor = session.edit();
                editor.putString(AppConstants.PREF_ACCESS_TOKEN, "");
                editor.putString(AppConstants.PREF_EXPIRE_IN, "");
                editor.putBoolean(AppConstants.PREF_IS_LOGIN, false);
                editor.commit();
            }
        }
        // The stored "Version" is compared with the literal below. A first launch reads "", which
        // also differs, so every session key is removed and version is set to "" so the block
        // after this stamps the literal. Each remove commits on its own.
        String version = session.getString("Version", "");
        if (!version.equals("2.0.5")) {
            session.edit().remove("USER_ID").commit();
            session.edit().remove("cid").commit();
            session.edit().remove("account").commit();
            session.edit().remove("password").commit();
            session.edit().remove("thirdPartyLogin").commit();
            session.edit().remove("thirdPartyName").commit();
            session.edit().remove(AppConstants.PREF_ACCESS_TOKEN).commit();
            session.edit().remove(AppConstants.PREF_EXPIRE_IN).commit();
            session.edit().remove(AppConstants.PREF_REFRESH_TOKEN).commit();
            session.edit().remove(AppConstants.PREF_IS_LOGIN).commit();
            session.edit().remove(AppConstants.PREF_REMEMBER_ME).commit();
            session.edit().remove(AppConstants.PREF_OPEN_TIME).commit();
            version = "";
        }
        // Reached after a wipe or on first launch; from then on, a launch with the same stored
        // value skips both blocks.
        if (version == null || version.isEmpty()) {
            SharedPreferences.Editor editor = session.edit();
            editor.putString("Version", "2.0.5");
            editor.commit();
        }
        // Non-cancelable waiting dialog shared by the refresh request and the third-party buttons,
        // so the user cannot dismiss it while a reply is pending.
        if (exitDialogback == null) {
            exitDialogback = new Dialog(this, R.style.CommonDialogStyle);
            exitDialogback.setContentView(R.layout.dialog_layout);
            exitDialogback.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialogback.setCancelable(false);
        }
        // PREF_OPEN_TIME defaults to 0 when never stored, which makes isLoginNow false. Both a
        // recent stamp and the remember-me choice are needed. On this path no layout is set, so
        // only the dialog shows until refreshHandler answers.
        long openTime = session.getLong(AppConstants.PREF_OPEN_TIME, 0);
        if (isLoginNow(openTime) && session.getBoolean(AppConstants.PREF_REMEMBER_ME, false)) {
            exitDialogback.show();
            Map<String, String> params = new HashMap<String, String>();
            // Refresh-token grant: the stored refresh token is posted to URL_LOGIN and the reply
            // is delivered to refreshHandler.
            params.put("grant_type", "refresh_token");
            params.put("client_id", "YOUR_CLIENT_ID");
            params.put("client_secret", "");
            params.put("refresh_token", session.getString(AppConstants.PREF_REFRESH_TOKEN, ""));
            MyHttpOperate.submitPostData(refreshHandler, AppConstants.URL_LOGIN, params, "utf-8");
        } else {
            ToastUtil.showToast(this, getString(R.string.unauthorize));
            initAll();
        }
    }

    /**
     * Builds the migration notice popup unless "isChecked" is already true. It is not shown here;
     * onAttachedToWindow displays it. Any exception is logged, and popupWindow then stays null, so
     * nothing is shown.
     */
    private void ShowPopup() {
        boolean isChecked = session.getBoolean("isChecked", false);
        if (isChecked)
            return;
        try {
            LayoutInflater mLayoutInflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = LayoutInflater.from(this).inflate(R.layout.migration_popupwindow, null);
            dontShowCheckBox = (CheckBox) view.findViewById(R.id.dontShow);
            closeButton = (Button) view.findViewById(R.id.closeButton);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Persisting "isChecked" makes every later ShowPopup return at once, so the
                    // notice never appears again.
                    if (dontShowCheckBox.isChecked()) {
                        SharedPreferences.Editor editor = session.edit();
                        editor.putBoolean("isChecked", true);
                        editor.commit();
                    }
                    popupWindow.dismiss();
                }
            });
            // The focusable flag passed here is replaced by setFocusable(false) two lines down.
            // With outside touches not dismissing it, the close button is the way to remove the
            // popup.
            popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setFocusable(false);
            // setElevation exists only from API 21, hence the guard.
            if (Build.VERSION.SDK_INT >= 21) {
                popupWindow.setElevation(20);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString(), ex);
        }
    }

    /**
     * Shows the notice centred over the announcement WebView when the window attaches. This does
     * nothing if ShowPopup returned early or had not yet built the popup.
     */
    public void onAttachedToWindow() {
        if (popupWindow != null) {
            popupWindow.showAtLocation(webView, Gravity.CENTER, 0, 0);
        }
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * setContentView must come before initView, whose findViewById calls need the inflated layout.
     * This is called from onCreate when no session is resumed, and from refreshHandler when the
     * refresh fails.
     */
    private void initAll() {
        setContentView(R.layout.activity_login);
        initView();
        initHandler();
        initData();
        ShowPopup();
    }

    private void initData() {
        // Reads the launch flags, loads the announcement page, picks the start screen and restores
        // the account list and service area.
        isLogOut = getIntent().getBooleanExtra("logOut", false);
        isLogin = getIntent().getBooleanExtra("logIn", false);
        // A load error on this page is handled by the WebViewClient set in initView, which removes
        // the views from the WebView's parent.
        webView.loadUrl("https://cloud.vendor.example/tool/announcement_android.php");
        if (!isLogOut) {
            // Shortcut when connected to a Wi-Fi network whose name has the fixed prefix. Login is
            // skipped: LOGIN_ACTION is broadcast, "isLogin" is stored as false and MainActivity
            // opens. Otherwise the last account is prefilled and the password field is cleared.
            String wifiname = NetworkUtils.getWifiName(getApplicationContext());
            if (!TextUtils.isEmpty(wifiname) && wifiname.startsWith("URM_")) {
                Intent intent = new Intent();
                intent.setAction(LOGIN_ACTION);
                MyApplication.app.sendBroadcast(intent);
                startActivity(new Intent(this, MainActivity.class));
                session.edit().putBoolean("isLogin", false).commit();
                finish();
            } else {
                account = session.getString(AppConstants.PREF_ACCOUNT, "");
                et_login.setText(account);
                et_password.setText("");

            }
        }
        // The list is loaded before the dropdown listener below can use it, since initPopupWindow
        // passes it to the popup.
        loginList = SharedPreferenceUtil.loadLoginArray(getApplicationContext());
        ll_down_arrow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is created on the first tap only. Its width is reset to the username
                // field's width on each show. The arrow points up here, and dismissListener turns
                // it back down.
                if (loginSpinerPopWindow == null) {
                    initPopupWindow();
                }
                loginSpinerPopWindow.setWidth(et_login.getWidth());
                loginSpinerPopWindow.showAsDropDown(et_login);
                downArroImageView.setBackgroundResource(R.drawable.arraw_up);
            }
        });

        // The default area follows the app language: 1 for Simplified Chinese and 2 otherwise. A
        // stored "serviceArea" always wins.
        if (LanguageTypeUtils.initLanguageActivity(getApplicationContext()) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
            serviceArea = session.getInt("serviceArea", 1);
        } else {
            serviceArea = session.getInt("serviceArea", 2);
        }
        if (serviceArea == 1) {
            mRightBtn.setBackgroundResource(R.drawable.china_map);
        } else if (serviceArea == 2) {
            et_login.setHint(getString(R.string.email));
            mRightBtn.setBackgroundResource(R.drawable.world_map);
        }
        // The left button is hidden but still wired, so onClick's iv_left_back branch only runs if
        // it is made visible elsewhere.
        mLeftBtn.setVisibility(View.GONE);
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Handles replies whose body DataUtils.getData reduces to a code. A null obj means no
        // network reply, "2" means wrong credentials, and "0" means failure. Anything longer than
        // one character is treated as the JSON result of a successful login.
        mhandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                try {
                    if (msg.obj == null) {
                        exitDialog.dismiss();
                        Toast.makeShort(LoginActivity.this, getString(R.string.check_network));
                        return;
                    }
                    final String data = DataUtils.getData((String) msg.obj);
                    if ("2".equals(data)) {
                        if (exitDialog != null) {
                            exitDialog.dismiss();
                        }
                        Toast.makeShort(LoginActivity.this, getString(R.string.user_pwd_error));
                        // For a third-party account, wrong credentials start automatic
                        // registration using the derived account and password.
                        if (thirdPartyLogin) {
                            new QQRegisterTask(account, password).execute();
                        }
                        return;
                    }
                    if ("0".equals(data)) {
                        if (exitDialog != null) {
                            exitDialog.dismiss();
                        }
                        Toast.makeShort(LoginActivity.this,getString(R.string.login_fail));
                        return;
                    }
                    // 登录成功参数userId等
                    if (data != null && data.length() > 1) {
                        // The session data is parsed and saved 500 ms later. A missing "userId",
                        // "cid" or "country" key throws JSONException, which is caught and logged,
                        // and the activity stays open.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    String userId = jsonObject.getString("userId");
                                    String cid = jsonObject.getString("cid");
                                    SharedPreferences.Editor editor = session.edit();
                                    editor.putString("USER_ID", userId);
                                    editor.putString("cid", cid);
                                    editor.putString(AppConstants.PREF_ACCOUNT, account);
                                    editor.putString("password", password);
                                    editor.putBoolean("isLogin", true);
                                    editor.putString("region", jsonObject.getString("country"));
                                    // Third-party logins store a preference keyed by the account
                                    // itself. The else branch checks that preference, so such
                                    // accounts never enter the dropdown list.
                                    if (thirdPartyLogin) {
                                        editor.putBoolean("thirdPartyLogin", true);
                                        editor.putString("thirdPartyName",
                                                thirdPartyName.length() > 0 ? thirdPartyName : "");
                                        editor.putBoolean(account, true);
                                    } else {
                                        if (!session.getBoolean(account, false) && !loginList.contains(account)) {
                                            // Capped list: with 10 entries, the entry at index 0
                                            // is dropped before appending, so the size stays 10.
                                            // An account already in the list is not added again.
                                            if (loginList.size() >= 10) {
                                                loginList.remove(0);
                                            }
                                            loginList.add(account);
                                            SharedPreferenceUtil.saveLoginArray(getApplicationContext(), loginList);
                                        }
                                    }
                                    editor.commit();
                                    Intent intent = new Intent();
                                    intent.setAction(LOGIN_ACTION);
                                    MyApplication.app.sendBroadcast(intent);
                                    if (exitDialog != null) {
                                        exitDialog.dismiss();
                                    }
                                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                    finish();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }, 500);
                    } else {
                        if (exitDialog != null) {
                            exitDialog.dismiss();
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString(), ex);
                }
            }
        };

    }

    /**
     * 初始化view控件
     */
    private void initView() {
        // Binds the form widgets and the click targets, sets up the announcement WebView, and
        // shows the third-party login row that matches the language.
        btn_login = (Button) findViewById(R.id.btn_login);
        ll_forget_pwd = (TextView) findViewById(R.id.forget_Password);
        btn_migrate = (Button) findViewById(R.id.btn_migrate);
        et_login = (EditText) findViewById(R.id.et_login);
        et_password = (EditText) findViewById(R.id.et_password);
        Typeface tf = Typeface.DEFAULT;
        et_password.setTypeface(tf);
        btn_local_device = (Button) findViewById(R.id.btn_local_device);
        iv_pwd_visiable = (ImageView) findViewById(R.id.login_iv_pwd_visible);
        ll_pwd_visible = (LinearLayout) findViewById(R.id.login_ll_pwd_visible);
        remember_me = (CheckBox) findViewById(R.id.remember);
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
        // Hidden here even though initData later sets its background and listener.
        mRightBtn.setVisibility(View.GONE);
        version_tv = (TextView) findViewById(R.id.version);
        version_tv.setText(getResources().getText(R.string.version) + " v2.0.5");
        btn_login.setOnClickListener(this);
        btn_migrate.setOnClickListener(this);
        ll_forget_pwd.setOnClickListener(this);
        btn_local_device.setOnClickListener(this);
        ll_pwd_visible.setOnClickListener(this);
        findViewById(R.id.register_new_user).setOnClickListener(this);
        ll_down_arrow = (LinearLayout) findViewById(R.id.ll_down_arrow);
        downArroImageView = (ImageView) findViewById(R.id.down_arrow);

        webView = (WebView) findViewById(R.id.login_web);
        initWeb();
        // On a load error, every child of the WebView's parent is removed, collapsing the
        // announcement area. The cast requires that parent to be a LinearLayout.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                ((LinearLayout) webView.getParent()).removeAllViews();
            }
        });

        // The language is fixed once here. Simplified Chinese gets the QQ and WeChat row, and any
        // other language gets the Twitter row. Each button shows the waiting dialog and asks
        // UMShareAPI for user info with auth. The result reaches umAuthListener because
        // onActivityResult forwards to UMShareAPI.
        languageType = LanguageTypeUtils.initLanguageActivity(getApplicationContext());
        if (languageType == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.login_ch_layout);
            layout.setVisibility(View.VISIBLE);
            btnQQ = (Button) findViewById(R.id.login_btn_qq);
            btnWeixin = (Button) findViewById(R.id.login_btn_weixin);
            btnQQ.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialogback.show();
                    UMShareConfig config = new UMShareConfig();
                    config.isNeedAuthOnGetUserInfo(true);
                    UMShareAPI.get(LoginActivity.this).setShareConfig(config);
                    UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, umAuthListener);
                }
            });
            btnWeixin.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    exitDialogback.show();
                    UMShareConfig config = new UMShareConfig();
                    config.isNeedAuthOnGetUserInfo(true);
                    UMShareAPI.get(LoginActivity.this).setShareConfig(config);
                    UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, umAuthListener);
                }
            });
        } else {
            LinearLayout layout = (LinearLayout) findViewById(R.id.login_en_layout);
            layout.setVisibility(View.VISIBLE);
            btnTwitter = (Button) findViewById(R.id.login_btn_twitter);
            btnTwitter.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    exitDialogback.show();
                    UMShareConfig config = new UMShareConfig();
                    config.isNeedAuthOnGetUserInfo(true);
                    UMShareAPI.get(LoginActivity.this).setShareConfig(config);
                    UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.TWITTER, umAuthListener);
                    // After 10 seconds, the dialog is dismissed and a timeout toast is shown,
                    // whether or not umAuthListener has already answered.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (exitDialogback != null) {
                                exitDialogback.dismiss();
                                Toast.makeShort(LoginActivity.this, getString(R.string.channel_request_timeout));
                            }
                        }
                    }, 10000);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // DoubleClickAble decides whether this click follows another too closely; if so, the click
        // is dropped.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_login) {
            smabitLogin();
        } else if (id == R.id.btn_migrate) {
            smabitMigration();
        } else if (id == R.id.register_new_user) {// 新用户注册
            // The receiver is registered first, so a registration-success broadcast finishes this
            // screen too.
            clickMode = LOGIN_REGISTER;
            regFilter();
            goRegister();
        } else if (id == R.id.forget_Password) {
            // The area is re-read here because it can differ from initData's value after the area
            // picker has been used.
            regFilter();
            if (LanguageTypeUtils.initLanguageActivity(getApplicationContext()) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
                serviceArea = session.getInt("serviceArea", 1);
            } else {
                serviceArea = session.getInt("serviceArea", 2);
            }
            if (serviceArea == 1) {// 中国
                // Area 1 with Simplified Chinese opens phone-or-email recovery. The username is
                // passed on only if it matches one of the two patterns, together with "isPhone" so
                // the next screen knows which one matched.
                if (languageType == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
                    Intent intent = new Intent(this, ForgetPasswordActivity.class);
                    String userName = et_login.getText().toString();// 用户名
                    if (!TextUtils.isEmpty(userName)) {// 不为空
                        String telRegex = "((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)";
                        boolean isPhoneNum = ValidateUtil.check(telRegex, userName);// 验证是否是手机号
                        String emailRegex = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
                        boolean isEmile = ValidateUtil.check(emailRegex, userName);// 验证是否是邮箱
                        if (isPhoneNum || isEmile) {
                            intent.putExtra(AppConstants.PREF_ACCOUNT, userName);
                            intent.putExtra("isPhone", isPhoneNum);
                        }
                    }
                    startActivity(intent);
                } else {
                    // Area 1 in other languages and area 2 both use email-only recovery, passing
                    // the username only when it matches the email pattern. Any other area value
                    // starts nothing.
                    Intent intent = new Intent(this, ForgetPasswordByEmailActivity.class);
                    String userName = et_login.getText().toString();// 用户名
                    if (!TextUtils.isEmpty(userName)) {// 不为空
                        String emailRegex = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
                        boolean isEmile = ValidateUtil.check(emailRegex, userName);// 验证是否是邮箱
                        if (isEmile) {
                            intent.putExtra(AppConstants.PREF_ACCOUNT, userName);
                        }
                    }
                    startActivity(intent);
                }
            } else if (serviceArea == 2) {// 其他区域
                Intent intent = new Intent(this, ForgetPasswordByEmailActivity.class);
                String userName = et_login.getText().toString();// 用户名
                if (!TextUtils.isEmpty(userName)) {// 不为空
                    String emailRegex = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
                    boolean isEmile = ValidateUtil.check(emailRegex, userName);// 验证是否是邮箱
                    if (isEmile) {
                        intent.putExtra(AppConstants.PREF_ACCOUNT, userName);
                    }
                }
                startActivity(intent);
            }
        } else if (id == R.id.btn_local_device) {
            // Local-device mode: MainActivity opens with "isLogin" stored as false, without
            // contacting the login server.
            Intent intent = new Intent();
            intent.setAction(LOGIN_ACTION);
            MyApplication.app.sendBroadcast(intent);
            session.edit().putBoolean("isLogin", false).commit();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (id == R.id.login_ll_pwd_visible) {// 密码可见切换
            // Toggles between the plain and masked transformation. Moving the selection to the end
            // keeps the cursor after the last character, since changing the transformation would
            // otherwise reset it.
            pwdVisiable = !pwdVisiable;
            iv_pwd_visiable.setSelected(pwdVisiable);
            if (pwdVisiable) {
                et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            et_password.setSelection(et_password.getText().length());
        } else if (id == R.id.iv_left_back) {
            // Unless launched with "logIn", exit needs confirmation. On confirm, the waiting
            // dialog shows for 500 ms before finish.
            if (!isLogin) {
                new AlertDialog.Builder(this).setTitle(com.tutk.IOTC.R.string.app_name)
                        .setIcon(android.R.drawable.ic_lock_power_off)
                        .setMessage(getResources().getString(R.string.confirm_exit))
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                if (exitDialogback == null) {
                                    exitDialogback = new Dialog(LoginActivity.this, R.style.CommonDialogStyle);
                                    exitDialogback.setContentView(R.layout.dialog_layout);
                                    exitDialogback.getWindow().setBackgroundDrawableResource(R.color.cache);
                                    exitDialogback.setCancelable(false);
                                }
                                exitDialogback.show();

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (exitDialogback != null) {
                                            exitDialogback.dismiss();
                                            finish();
                                        }
                                    }
                                }, 500);
                            }
                        }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                finish();
            }
        } else if (id == R.id.iv_right_back) {
            // Marks the area picker as opened from the area button; only LOGIN_REGISTER in
            // clickMode lets its dismiss trigger registration.
            clickMode = LOGIN_SERVER;
            showChooseArea();
        }
    }

    /**
     * 登录验证
     */
    public void smabitLogin() {
        // Password-grant login. Checks run in order: empty account, phone-or-email format, then
        // empty password, and each failure shows a toast and returns before any request. A badly
        // formatted account gets the same wrong-credentials message as a rejected login.
        if (!thirdPartyLogin) {
            account = et_login.getText().toString().trim();
            password = et_password.getText().toString();
        }
        if (TextUtils.isEmpty(account)) {
            Toast.makeShort(this, getString(R.string.user_null));
            return;
        }
        String telRegex = "((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)";
        boolean isPhoneNum = ValidateUtil.check(telRegex, account);// 验证是否是手机号
        String emailRegex = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
        boolean isEmile = ValidateUtil.check(emailRegex, account);// 验证是否是邮箱
        if (!isPhoneNum && !isEmile) {
            Toast.makeShort(this, getString(R.string.user_pwd_error));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeShort(this, getString(R.string.pwd_null));
            return;
        }
        // Created once and reused. Non-cancelable, so it stays until a handler dismisses it.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_login_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // Cleared so that MyHttpOperate starts the request without a cookie from an earlier
        // session.
        MyHttpOperate.cookieString = "";

        Map<String, String> params = new HashMap<String, String>();
        params.put("username", account);
        params.put("password", password);
        // The OAuth password grant. The offline_access scope asks the server for a refresh token,
        // which loginHandler stores for the remembered-session path in onCreate.
        params.put("grant_type", "password");
        params.put("scope", "iot offline_access openid profile");
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("client_secret", "");
        MyHttpOperate.submitPostData(loginHandler, AppConstants.URL_LOGIN, params, "utf-8");
    }

    public void smabitMigration() {
        // The target comes from the migration_url string resource and opens in whatever app
        // handles ACTION_VIEW.
        Uri uri = Uri.parse(getString(R.string.migration_url));
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Form-based login over OkHttp. The shared cookie store is cleared first, so only the cookies
     * this request receives are kept. Unlike smabitLogin, the account is not trimmed, and a bad
     * format gets its own user_format message.
     */
    public void urmetLogin() {
        OkhttpManager.cookieStore.clear();
        if (!thirdPartyLogin) {
            account = et_login.getText().toString();
            password = et_password.getText().toString();
        }
        if (TextUtils.isEmpty(account)) {
            Toast.makeShort(this, getString(R.string.user_null));
            return;
        }

        String telRegex = "((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)";
        boolean isPhoneNum = ValidateUtil.check(telRegex, account);// 验证是否是手机号
        String emailRegex = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
        boolean isEmile = ValidateUtil.check(emailRegex, account);// 验证是否是邮箱
        if (!isPhoneNum && !isEmile) {
            Toast.makeShort(this, getString(R.string.user_format));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeShort(this, getString(R.string.pwd_null));
            return;
        }
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_login_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();

        FormBody formBody = new FormBody.Builder().add("httpd_username", account).add("httpd_password", password).build();
        Request request = new Request.Builder()
                .addHeader("User-Agent", "Vstream/1.0.1.9").post(formBody)
                .url("https://cloud.vendor.example/tool/index.php").build();
        // OkHttp calls back on a worker thread. UI work therefore goes through httpHandler, whose
        // Handler was created on the main thread, or through runOnUiThread.
        OkhttpManager.okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure codes: 11201 for a timeout, 11202 for a refused connection and 11203 for
                // anything else. httpHandler turns each into a toast.
                if (e instanceof SocketTimeoutException) {
                    httpHandler.sendEmptyMessage(11201);
                } else if (e instanceof ConnectException) {
                    httpHandler.sendEmptyMessage(11202);
                } else {
                    httpHandler.sendEmptyMessage(11203);
                }
                LogManager.e("okhttp", "login .. error");
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The status code is read before close(); the body is never used, so only the code
                // decides the outcome.
                final int code = response.code();
                response.close();
                if (HttpURLConnection.HTTP_OK == code) {
                    LogManager.e("okhttp", "成功：cookie" + response);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // 11207 only makes httpHandler dismiss the dialog. The session is
                                // saved in the next lines on this same UI-thread runnable.
                                httpHandler.sendEmptyMessage(11207);
                                SharedPreferences.Editor editor = session.edit();
                                editor.putString(AppConstants.PREF_ACCOUNT, account);
                                editor.putString("password", password);
                                editor.putBoolean("isLogin", true);
                                editor.commit();
                                keepInLoginList();
                                if (exitDialog != null) {
                                    exitDialog.dismiss();
                                }
                                Intent intent = new Intent();
                                intent.setAction(LOGIN_ACTION);
                                MyApplication.app.sendBroadcast(intent);

                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                finish();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    });
                } else {
                    // 403 and any other non-200 code both end as a wrong-credentials toast in
                    // httpHandler.
                    if (HttpURLConnection.HTTP_FORBIDDEN == code) {// 禁止访问
                        httpHandler.sendEmptyMessage(11208);
                        LogManager.e("okhttp", "禁止访问");
                    } else {
                        LogManager.e("okhttp", "未知错误");
                        httpHandler.sendEmptyMessage(11209);
                    }
                }
            }
        });
    }

    /**
     * Adds the current account to the recent list and saves it. Example: with 10 saved names and a
     * new account, index 0 is removed and the new name is appended, so 10 remain. A name already
     * present leaves the list unchanged.
     */
    private void keepInLoginList() {
        if (!loginList.contains(account)) {
            if (loginList.size() >= 10) {
                loginList.remove(0);
            }
            loginList.add(account);
            SharedPreferenceUtil.saveLoginArray(getApplicationContext(), loginList);
        }
    }

    // 拦截返回键，弹出退出确认框
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while not launched with "logIn". Confirming shows the waiting dialog,
        // and 500 ms later broadcasts LOGIN_ACTION and finishes. Other keys, or back when logged
        // in, go to the default handling.
        if (!isLogin && keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this).setTitle(com.tutk.IOTC.R.string.app_name)
                    .setIcon(android.R.drawable.ic_lock_power_off)
                    .setMessage(getResources().getString(R.string.confirm_exit))
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (exitDialogback == null) {
                                exitDialogback = new Dialog(LoginActivity.this, R.style.CommonDialogStyle);
                                exitDialogback.setContentView(R.layout.dialog_layout);
                                exitDialogback.getWindow().setBackgroundDrawableResource(R.color.cache);
                                exitDialogback.setCancelable(false);
                            }
                            exitDialogback.show();

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (exitDialogback != null) {
                                        exitDialogback.dismiss();
                                        Intent intent = new Intent();
                                        intent.setAction(LOGIN_ACTION);
                                        MyApplication.app.sendBroadcast(intent);
                                        finish();
                                    }
                                }
                            }, 500);
                        }
                    }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each call registers the same receiver for REGISTER_ACTION and sets isRegFilter, which
     * onDestroy reads to unregister once.
     */
    public void regFilter() {
        isRegFilter = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(REGISTER_ACTION);
        registerReceiver(receiver, filter);
    }

    /**
     * Closes the login screen when REGISTER_ACTION arrives.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(REGISTER_ACTION)) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is cleared before unregistering so this runs at most once per registration
        // flag.
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(receiver);
        }
    }

    /**
     * Receives the third-party authorization result. On success it derives an account and password
     * from the platform ids; on error or cancel it only resets the flag.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.e(TAG, "auth start.......");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> dataMap) {
            exitDialogback.dismiss();
            ToastUtil.showToast(LoginActivity.this, getString(R.string.license_success));
            // Keys read from the platform's user-info map: "unionid" is preferred, and "uid" is
            // used when unionid is null or empty.
            String uid = dataMap.get("uid");
            String unionid = dataMap.get("unionid");
            String openId = dataMap.get("accessToken");
            thirdPartyName = dataMap.get("name");
            String portImgUrl = dataMap.get("iconurl");
            // Account is the id plus a fixed email-style suffix. The password is the id cut to at
            // most 16 characters: a 28-character id gives its first 16, and a 10-character id is
            // used whole.
            if (unionid != null && unionid.length() > 0) {
                account = unionid + "@qq.com";
                if (unionid.length() > 16) {
                    password = unionid.substring(0, 16);
                } else {
                    password = unionid;
                }
            } else {
                account = uid + "@qq.com";
                if (uid.length() > 16) {
                    password = uid.substring(0, 16);
                } else {
                    password = uid;
                }
            }
            // Setting this makes smabitLogin and the handlers treat the derived credentials as a
            // third-party login.
            thirdPartyLogin = true;
            login();
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            exitDialogback.dismiss();
            ToastUtil.showToast(LoginActivity.this, getString(R.string.license_fail));
            thirdPartyLogin = false;
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            exitDialogback.dismiss();
            ToastUtil.showToast(LoginActivity.this, getString(R.string.license_cancel));
            thirdPartyLogin = false;
        }
    };

    private void login() {
    }

    /**
     * Automatic registration for a third-party account rejected by mhandler. Only onPostExecute
     * handles the result.
     */
    class QQRegisterTask extends AsyncTask {
        String email;
        String pwd;

        public QQRegisterTask(String email, String pwd) {
            // The progress dialog is created in the constructor, so the task has to be built on
            // the UI thread. onPostExecute dismisses it.
            pd = ProgressDialog.show(LoginActivity.this, null, getString(R.string.automatic_register), true, false);
            this.email = email;
            this.pwd = pwd;
        }

        @Override
        protected void onPostExecute(Object result) {
            pd.dismiss();
            String data = DataUtils.getData((String) result);
            // A null result or "-1" is a server error. "2", "3" and "0" each show their own
            // failure toast. Any other code counts as success, stores the email as the account and
            // calls login().
            if (result == null || "-1".equals(result)) {
                Toast.makeShort(LoginActivity.this,getString(R.string.server_data_exception));
                return;
            }
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            try {
                if ("2".equals(data)) {
                    Toast.makeShort(LoginActivity.this,getString(R.string.enterprise_serial_error));
                    return;
                }

                if ("3".equals(data)) {
                    Toast.makeShort(LoginActivity.this,getString(R.string.email_used));
                    return;
                }

                if ("0".equals(data)) {
                    Toast.makeShort(LoginActivity.this,getString(R.string.register_fail));
                    return;
                }
                Toast.makeShort(LoginActivity.this,getString(R.string.email_registe_success));
                session.edit().putString(AppConstants.PREF_ACCOUNT, email).commit();
                login();
            } catch (Exception ex) {
                Log.e(TAG, ex.toString(), ex);
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            return null;
        }
    }

    /**
     * Turns the form login's message codes into toasts. exitDialog is dismissed unconditionally;
     * it exists because the form login creates it before enqueuing. Code 11207 shows nothing.
     */
    private Handler httpHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            exitDialog.dismiss();
            switch (msg.what) {
                case 11201:// 连接超时
                    ToastUtil.showToast(LoginActivity.this, getString(R.string.channel_request_timeout));
                    break;
                case 11207:// 登录成功
                    break;
                case 11208:// 禁止访问
                    ToastUtil.showToast(LoginActivity.this, getString(R.string.user_pwd_error));
                    break;
                case 11209:// 未知错误
                    ToastUtil.showToast(LoginActivity.this, getString(R.string.user_pwd_error));
                    break;
                case 11202:// 连接异常
                case 11203:// 其他错误
                    ToastUtil.showToast(LoginActivity.this, getString(R.string.server_data_exception));
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            switch (msg.what) {
                case -1:// 服务端异常
                    ToastUtil.showToast(LoginActivity.this, getString(R.string.server_data_exception));
                    break;
                case HttpURLConnection.HTTP_OK:
                    SharedPreferences.Editor editor = session.edit();
                    JsonParser parser = new JsonParser();
                    // The body must be a JSON object holding access_token, refresh_token and
                    // expires_in; a missing key makes get() return null and getAsString throw.
                    JsonObject json = (JsonObject) parser.parse(msg.obj.toString());
                    String access_token = json.get("access_token").getAsString();
                    String refresh_token = json.get("refresh_token").getAsString();
                    String expires_in = json.get("expires_in").getAsString();
                    editor.putString(AppConstants.PREF_ACCESS_TOKEN, access_token);
                    editor.putString(AppConstants.PREF_EXPIRE_IN, expires_in);
                    editor.putString(AppConstants.PREF_REFRESH_TOKEN, refresh_token);
                    editor.putBoolean(AppConstants.PREF_IS_LOGIN, true);
                    editor.putString(AppConstants.PREF_ACCOUNT, account);
                    // The remember-me checkbox is saved with the open time, and together they
                    // decide whether the next launch takes the refresh path in onCreate.
                    editor.putBoolean(AppConstants.PREF_REMEMBER_ME, remember_me.isChecked());
                    editor.putLong(AppConstants.PREF_OPEN_TIME, System.currentTimeMillis());
                    editor.commit();
                    keepInLoginList();
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                    }
                    Intent intent = new Intent();
                    intent.setAction(LOGIN_ACTION);
                    MyApplication.app.sendBroadcast(intent);
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                    break;
                case HttpURLConnection.HTTP_FORBIDDEN:
                    ToastUtil.showToast(LoginActivity.this, getString(R.string.user_pwd_error));
                default:
                    ToastUtil.showToast(LoginActivity.this, getString(R.string.user_pwd_error));
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            if (exitDialogback != null && exitDialogback.isShowing()) {
                exitDialogback.dismiss();
            }
            switch (msg.what) {
                case -1:// 服务端异常
                    ToastUtil.showToast(LoginActivity.this, getString(R.string.server_data_exception));
                    // The layout is built only now, because the refresh path in onCreate never set
                    // it.
                    initAll();
                    break;
                case HttpURLConnection.HTTP_OK:
                    SharedPreferences.Editor editor = session.edit();
                    JsonParser parser = new JsonParser();
                    JsonObject json = (JsonObject) parser.parse(msg.obj.toString());
                    String access_token = json.get("access_token").getAsString();
                    String refresh_token = json.get("refresh_token").getAsString();
                    String expires_in = json.get("expires_in").getAsString();
                    editor.putString(AppConstants.PREF_ACCESS_TOKEN, access_token);
                    editor.putString(AppConstants.PREF_EXPIRE_IN, expires_in);
                    editor.putString(AppConstants.PREF_REFRESH_TOKEN, refresh_token);
                    editor.putBoolean(AppConstants.PREF_IS_LOGIN, true);
                    // Re-stamping the open time restarts the isLoginNow window on each successful
                    // refresh. PREF_REMEMBER_ME is not rewritten, so its earlier value stays.
                    editor.putLong(AppConstants.PREF_OPEN_TIME, System.currentTimeMillis());
                    editor.commit();
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                    }
                    Intent intent = new Intent();
                    intent.setAction(LOGIN_ACTION);
                    MyApplication.app.sendBroadcast(intent);
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                    break;
                // 400 clears every session key that the version gate in onCreate clears, so the
                // next launch cannot retry the refresh.
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    // 清除登录数据
                    session.edit().remove("USER_ID").commit();
                    session.edit().remove("cid").commit();
                    session.edit().remove("account").commit();
                    session.edit().remove("password").commit();
                    session.edit().remove("thirdPartyLogin").commit();
                    session.edit().remove("thirdPartyName").commit();
                    session.edit().remove(AppConstants.PREF_ACCESS_TOKEN).commit();
                    session.edit().remove(AppConstants.PREF_EXPIRE_IN).commit();
                    session.edit().remove(AppConstants.PREF_REFRESH_TOKEN).commit();
                    session.edit().remove(AppConstants.PREF_IS_LOGIN).commit();
                    session.edit().remove(AppConstants.PREF_REMEMBER_ME).commit();
                    session.edit().remove(AppConstants.PREF_OPEN_TIME).commit();
                    initAll();
                    break;
                case HttpURLConnection.HTTP_FORBIDDEN:
                default:
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                    }
                    initAll();
                    break;
            }
        }
    };

    /**
     * True when the last stamped login is less than 2592000 seconds old (30 × 24 × 3600, that is
     * 30 days). With openTime 0, the interval is the whole current epoch in seconds, so the result
     * is false. A stamp later than the current clock gives a negative interval, so the result is
     * true.
     */
    private boolean isLoginNow(long openTime) {
        boolean innerResult = false;
        long curTime = System.currentTimeMillis();
        long interval = (curTime - openTime) / 1000;
        if (interval < 2592000) {
            innerResult = true;
        } else {
            innerResult = false;
        }
        return innerResult;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets UMShareAPI finish the authorization started by the third-party buttons
        // and call umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化 账号列表弹窗
     */
    private void initPopupWindow() {
        // Built lazily on the first dropdown tap, with the same loginList and the listeners below.
        loginSpinerPopWindow = new LoginSpinerPopWindow(this, loginList, itemClickListene);
        loginSpinerPopWindow.setOnDismissListener(dismissListener);
    }

    /**
     * 下拉式 账号列表
     */
    private AdapterView.OnItemClickListener itemClickListene = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Selecting a row closes the dropdown and copies that saved name into the username
            // field; the position indexes loginList directly.
            loginSpinerPopWindow.dismiss();
            et_login.setText(loginList.get(position));
        }
    };

    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Restores the down arrow that the dropdown listener switched to up.
            downArroImageView.setBackgroundResource(R.drawable.arraw_down);
        }
    };

    /**
     * Bottom sheet listing the two service areas. While it shows, the activity window is dimmed to
     * alpha 0.5, and the dismiss listener restores alpha 1.
     */
    private void showChooseArea() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindow = layoutInflater.inflate(R.layout.popwindow_choose_area, null);
        initPopView(popupWindow);
        window = new PopupWindow(popupWindow, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setAnimationStyle(R.style.choose_area_anim_style);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // The second setSoftInputMode replaces the first, so adjust-resize is the mode that stays.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setFocusable(true);
        ColorDrawable color = new ColorDrawable(Color.WHITE);
        window.setBackgroundDrawable(color);
        window.showAtLocation(et_login, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
                // Registration opens on dismiss only if an area was picked (serverMode) and the
                // picker was tagged with LOGIN_REGISTER (clickMode).
                if (LOGIN_REGISTER == serverMode && LOGIN_REGISTER == clickMode) {
                    goRegister();
                }
            }
        });
    }

    /**
     * Wires the two area rows. Each one sets serverMode, the map icon, the persisted and in-memory
     * serviceArea and the username hint, then dismisses the window so its dismiss listener runs.
     */
    private void initPopView(View contentView) {
        View layoutChina = contentView.findViewById(R.id.china_area);
        View layoutWorld = contentView.findViewById(R.id.world_area);
        layoutChina.setOnClickListener(new OnClickListener() {// china

            @Override
            public void onClick(View v) {
                serverMode = LOGIN_REGISTER;
                mRightBtn.setBackgroundResource(R.drawable.china_map);
                session.edit().putInt("serviceArea", 1).commit();
                serviceArea = 1;
                et_login.setHint(getString(R.string.login_user));
                window.dismiss();
            }
        });
        layoutWorld.setOnClickListener(new OnClickListener() {// world

            @Override
            public void onClick(View v) {
                serverMode = LOGIN_REGISTER;
                mRightBtn.setBackgroundResource(R.drawable.world_map);
                session.edit().putInt("serviceArea", 2).commit();
                serviceArea = 2;
                et_login.setHint(getString(R.string.email));
                window.dismiss();
            }
        });
    }

    // 修改状态栏颜色
    private void setTitleColor() {
        // The window feature must be requested before any content is set. From API 19, the status
        // bar is made translucent and a coloured view of the status bar's height is added at the
        // top of the decor view to fill it.
        requestWindowFeature(1);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup contentView = (ViewGroup) this.getWindow().getDecorView();
            View statusBarTintView = new View(getWindow().getContext());
            // The height comes from BaseActivity.getStatusBarHeight and sets how tall the coloured
            // strip is.
            int statusBarHeight = BaseActivity.getStatusBarHeight(getWindow().getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            params.gravity = Gravity.TOP;
            statusBarTintView.setLayoutParams(params);
            statusBarTintView.setBackgroundColor(this.getResources().getColor(com.hh.timeselector.R.color.colorPrimary));
            contentView.addView(statusBarTintView);
        }
    }

    private void goRegister() {
        // Opens email registration; a later REGISTER_ACTION broadcast closes this screen only if
        // regFilter has run.
        startActivity(new Intent(LoginActivity.this, RegisterByEmaliActivity.class));
    }

    private void initWeb() {
        // The announcement page is shown with zoom disabled, a wide viewport fitted to the screen,
        // UTF-8 as the default text encoding and images loaded automatically.
        WebSettings settings = webView.getSettings();

        settings.setSupportZoom(false); // 不支持缩放
        settings.setUseWideViewPort(true);// 扩大比例的缩放
        settings.setLoadWithOverviewMode(true);// 自适应屏幕大小
        settings.setDefaultTextEncodingName("utf-8");// 设置默认为utf-8

        settings.setLoadsImagesAutomatically(true); // 支持自动加载图片
    }
}
