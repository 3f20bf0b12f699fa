/*
 * Gates app start on runtime permissions, then hands off to the login screen. On Android 6.0 and
 * later setUpListeners checks camera, audio and storage permissions, requests any missing ones in
 * one batch, and either proceeds or shows a dialog that leads to this app's system settings;
 * returning from settings repeats the check. goLogin stores default region values and opens
 * LoginActivity after a short delay through loginHandler. That handler also turns a message
 * carrying token JSON into a stored session and opens MainActivity.
 */
package com.velleno.vstream.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.MyApplication;
import com.velleno.vstream.util.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {

    /**
     * Broadcast action sent after tokens are stored, before MainActivity opens.
     */
    public static final String LOGIN_ACTION = "LOGIN_SUCCESS";

    /**
     * PERMISSION_ALL is matched in onRequestPermissionsResult and REQUEST_SETTING in
     * onActivityResult.
     */
    private static final int PERMISSION_ALL = 1005;
    private static final int REQUEST_SETTING = 1006;

    private static final int PERMISSION_CAMERA = 1001;
    private static final int PERMISSION_LOCATION = 1002;
    private static final int PERMISSION_MICROPHONE = 1003;
    private static final int PERMISSION_STORAGE = 1004;

    /**
     * Checked in this order on every startCheckPermission; only the ones not yet granted are
     * requested.
     */
    private String[] requestPermissionArray = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Cleared and refilled on each check, so it holds only the permissions missing at the latest
     * check.
     */
    private List<String> noPermissionList = new ArrayList<>();

    private SharedPreferences session;
    /**
     * isGoSetttings stops a second settings screen from being launched, and isShowTips stops a
     * second tips dialog from stacking.
     */
    private boolean isGoSetttings = false;
    private boolean isShowTips = false;

    /**
     * No layout or views are set up; the activity only drives permissions and navigation.
     */
    @Override
    public void setContentView(Bundle savedInstanceState) {

    }

    @Override
    public void setUpView() {

    }

    @Override
    public void setUpListeners() {
        // 检测 Android 6.0 以上权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 6.0
            startCheckPermission();
        } else {// 6.0 以下

            // Below Android 6.0 permissions are granted at install, so no runtime check is needed.
            goLogin();
        }
    }

    private void goLogin() {
        // session is first assigned here; loginHandler's token branch depends on it, so goLogin
        // must run before such a message arrives.
        session = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor sessionEdit = session.edit();
        // Both keys are set to 2 on every launch, which overrides the language-based default
        // RegisterByEmaliActivity would otherwise use for serviceArea.
        sessionEdit.putInt("country", 2).commit();
        sessionEdit.putInt("serviceArea", 2).commit();
        loginHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 500 ms the splash finishes and LoginActivity opens;
                // overridePendingTransition right after startActivity applies the fade to that
                // switch.
                finish();
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                SplashActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }, 500);
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        if (isGoSetttings) return;

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI opens this app's own details page in system settings.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_SETTING);

        isGoSetttings = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQUEST_SETTING) {
            // The settings screen returns no meaningful result code, so any return from it clears
            // the guard and rechecks the permissions.
            isGoSetttings = false;
            startCheckPermission();
        }
    }

    /**
     * 开始提交请求权限
     */
    private void startCheckPermission() {
        // Resetting isShowTips lets a fresh denial after returning from settings show the dialog
        // again.
        isShowTips = false;
        noPermissionList.clear();
        for (int i = 0; i < requestPermissionArray.length; i++) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, requestPermissionArray[i]);
            if(permissionCheck != PackageManager.PERMISSION_GRANTED) noPermissionList.add(requestPermissionArray[i]);
        }
        if(noPermissionList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    noPermissionList.toArray(new String[noPermissionList.size()]),
                    PERMISSION_ALL);
        } else {
            goLogin();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == PERMISSION_ALL) {
            // A single denied permission shows the tips dialog; an empty grantResults, as when the
            // request is interrupted, skips the loop and continues to goLogin.
            for (int i = 0; i < grantResults.length; i++) {
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    showPermissionTipsDialog();

                    return;
                }
            }

            goLogin();
        }
    }

    /**
     * 显示权限设置提示框
     */
    private void showPermissionTipsDialog() {
        if(isShowTips) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
        builder.setTitle(getString(R.string.permission_title))
                .setMessage(getString(R.string.permission_content)
                + "\n" + getString(R.string.permission_detail1)
                + "\n" + getString(R.string.permission_detail2)
                + "\n" + getString(R.string.permission_detail3))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Cancel closes the splash without any login screen, ending the launch.
                        finish();
                    }
                }).setPositiveButton(getString(R.string.push_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                startAppSettings();
            }
        }).show();

        isShowTips = true;
    }

    /**
     * A what of 200 must carry JSON text with access_token, refresh_token and expires_in; a
     * missing key makes get return null and the read fails. Any other what opens LoginActivity.
     */
    private Handler loginHandler = new Handler(){
        public void handleMessage(final Message msg) {
            if(msg.what == 200){
                JsonObject jobj = (JsonObject) new JsonParser().parse(msg.obj.toString());
                String access_token = jobj.get("access_token").getAsString();
                String refresh_token = jobj.get("refresh_token").getAsString();
                String expires_in = jobj.get("expires_in").getAsString();
                SharedPreferences.Editor editor = session.edit();
                editor.putString(AppConstants.PREF_ACCESS_TOKEN, access_token);
                editor.putString(AppConstants.PREF_EXPIRE_IN, expires_in);
                editor.putString(AppConstants.PREF_REFRESH_TOKEN, refresh_token);

                editor.putBoolean(AppConstants.PREF_IS_LOGIN, true);
                editor.putBoolean(AppConstants.PREF_REMEMBER_ME, true);
                // Stores the current time in milliseconds alongside the tokens.
                editor.putLong(AppConstants.PREF_OPEN_TIME, System.currentTimeMillis());
                editor.commit();
                Intent intent = new Intent();
                intent.setAction(LOGIN_ACTION);
                MyApplication.app.sendBroadcast(intent);
                // The broadcast goes out before MainActivity starts, then the splash finishes.
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }else{
                finish();
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                SplashActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Leaving during the wait opens no later screen.
        loginHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * True when fewer than 3600 seconds have passed since openTime: 59 minutes gives 3540 and
     * true, exactly 60 minutes gives 3600 and false, and an openTime in the future gives a
     * negative difference and true.
     */
    private boolean isLogin(long openTime){
        long current = System.currentTimeMillis();
        long diff = current - openTime;
        long diffSecond = diff / 1000;
        if(diffSecond < 3600){
            return true;
        }
        return false;
    }
}
