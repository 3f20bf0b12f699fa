/*
 * Shows the signed-in account with log-out, password-change and device-list entries, inside a
 * sliding-menu host activity. initView inflates the layout and finds the views, and initData then
 * fills them from the default shared preferences and attaches this fragment as the single click
 * listener. onClick sends each tap by view id. Logging out runs clearSubData, removes the session
 * keys one by one and opens the login screen with a log-out flag. Opening the device list goes
 * through the menu fragment registered under the tag "MENU".
 */
package com.velleno.vstream.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.LoginActivity;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.activity.ModifyPasswordActivity;
import com.velleno.vstream.util.AppConstants;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.util.FileOperation;
import com.velleno.vstream.util.LanguageTypeUtils;

import java.io.File;

public class AccountManagerFragment extends BaseFragment implements View.OnClickListener {

    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private TextView mTitle;
    private LinearLayout btnAccountManager;
    private RelativeLayout rl_password_change;

    private Activity context;
    private TextView accountTxt;
    private String account;
    private SharedPreferences session;

    private SlidingMenu mSlidingMenu;

    private TextView serverTxt;
    private TextView countryTxt;

    private RelativeLayout rl_myDevice;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        // Each field set here is used unchecked in initData and onClick, so every id must exist in
        // this layout.
        View v = inflater.inflate(R.layout.fragment_account_manager,
                container, false);
        mLeftBtn = (ImageView) v.findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) v.findViewById(R.id.iv_right_back);
        mTitle = (TextView) v.findViewById(R.id.tv_top_title);
        btnAccountManager = (LinearLayout) v.findViewById(R.id.btnAccountManager);
        rl_password_change = v.findViewById(R.id.rl_password_change);
        accountTxt = v.findViewById(R.id.account);
        serverTxt = v.findViewById(R.id.tv_server);
        countryTxt = v.findViewById(R.id.tv_country);
        rl_myDevice = v.findViewById(R.id.rl_myDevice);
        return v;
    }

    @Override
    protected void initData() {
        // Uses mLeftBtn and mRightBtn, so it needs the views that initView found.
        setUpListener();
        mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
        mRightBtn.setVisibility(View.GONE);
        mTitle.setText(getString(R.string.login_manager));
        // Casts the host activity, so this fragment only works inside MainActivity; any other host
        // throws ClassCastException here.
        mSlidingMenu = ((MainActivity) mActivity).getmSlidingMenu();

        btnAccountManager.setOnClickListener(this);
        rl_password_change.setOnClickListener(this);

        context = this.getActivity();
        // Every preference read and removal in this fragment goes through this default preference
        // file.
        session = PreferenceManager.getDefaultSharedPreferences(context);
        //获取当前登录的账号，非第三方登录时 thirdPartyLogin 为 false;
        account = session.getString("account", "");
        // Third-party accounts show a stored display name (or a fixed fallback) and hide password
        // change, since there is no local password to change.
        boolean isThirdPartLogin = session.getBoolean("thirdPartyLogin", false);
        if (isThirdPartLogin) {
            accountTxt.setText(session.getString("thirdPartyName", "三方账号"));
            rl_password_change.setVisibility(View.GONE);
        } else {
            accountTxt.setText(account);
        }

        int serviceArea;
        // The stored serviceArea wins, and the language only picks the default: with nothing
        // stored, simplified Chinese gives 1 and any other language gives 2.
        if (LanguageTypeUtils.initLanguageActivity(getActivity().getApplicationContext()) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
            //中文
            serviceArea = session.getInt("serviceArea", 1);
        } else {
            //非中文
            serviceArea = session.getInt("serviceArea", 2);
        }
        // Only areas 1 and 2 set a label; any other stored value leaves the server text as the
        // layout defines it.
        if (serviceArea == 1) {
            serverTxt.setText("erp.vendorcloud.example");
        } else if (serviceArea == 2) {
            serverTxt.setText("erp.sgp.vendorcloud.example");
        }

        rl_myDevice.setOnClickListener(this);
    }

    private void setUpListener() {
        mRightBtn.setVisibility(View.GONE);
        mLeftBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Drops a tap that comes too soon after the last one, so the log-out dialog or an activity
        // is not opened twice.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_left_back: {
                // Toggles the secondary menu: closes it if it is open, otherwise slides it in.
                if (mSlidingMenu.isSecondaryMenuShowing()) {
                    mSlidingMenu.showContent();
                } else {
                    mSlidingMenu.showSecondaryMenu();
                }
                break;
            }
            case R.id.btnAccountManager: {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getText(R.string.tips_log_out_confirm))
                        .setTitle(getText(R.string.tips_warning))
                        .setPositiveButton(getText(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        // Must run before the removals below, because clearSubData
                                        // builds its file name from the "account" key that is
                                        // removed a few lines later.
                                        clearSubData();
                                        // Each key is removed in its own edit and written with
                                        // commit, which is synchronous, so all of them are stored
                                        // before LoginActivity starts.
                                        session.edit().remove("USER_ID").commit();
                                        session.edit().remove("cid").commit();
                                        session.edit().remove("account").commit();
                                        session.edit().remove("password").commit();

                                        session.edit().remove("thirdPartyLogin").commit();
                                        session.edit().remove("thirdPartyName").commit();

                                        session.edit().remove(AppConstants.PREF_ACCESS_TOKEN)
                                                .commit();
                                        session.edit().remove(AppConstants.PREF_EXPIRE_IN)
                                                .commit();
                                        session.edit()
                                                .remove(AppConstants.PREF_REFRESH_TOKEN).commit();
                                        session.edit()
                                                .remove(AppConstants.PREF_IS_LOGIN).commit();
                                        session.edit()
                                                .remove(AppConstants.PREF_REMEMBER_ME)
                                                .commit();
                                        session.edit()
                                                .remove(AppConstants.PREF_OPEN_TIME).commit();
                                        Intent intent = new Intent(mActivity, LoginActivity.class);
                                        // Passes a log-out flag with the intent so the login
                                        // screen can tell this launch apart from a normal start.
                                        intent.putExtra("logOut", true);
                                        startActivity(intent);
                                        // Replaces the default activity transition with a fade.
                                        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                        dialog.dismiss();
                                    }
                                }

                        )
                        .setNegativeButton(getText(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        dialog.dismiss();
                                    }
                                }

                        ).create().show();

                break;
            }
            case R.id.rl_password_change: {
                Intent intent = new Intent(this.getActivity(), ModifyPasswordActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.rl_myDevice: {
                // Finds the menu fragment by tag; if it is not attached, the tap does nothing.
                MenuFragment leftFragment = (MenuFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MENU");
                if (leftFragment != null) {
                    leftFragment.jump2DeviceFragmentItem();
                }
                break;
            }
        }

    }

    /**
     * Removes per-account data that the other session keys do not cover: a file in app storage, a
     * token in a separate preference file, and a running service.
     */
    private void clearSubData() {
        // The file name is FileOperation.SubFile, then the account, then ".txt"; for example,
        // account "user1" gives SubFile + "user1.txt".
        String name = FileOperation.SubFile + session.getString("account", "") + ".txt";
        File file = new File(mActivity.getFilesDir(), name);
        if (file.exists()) file.delete();
        // This is a private preference file separate from the default session, so it has to be
        // cleared on its own.
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("P6SPro", Context.MODE_PRIVATE);
        sharedPreferences.edit().remove("DPS_TOKEN").commit();

        //stop服务
        Intent intentStop = new Intent();
        intentStop.setAction("com.dps.ppcs.api.DPS_Service.START_SERVICE");
        // Setting the package limits the action-based intent to this app, which lets stopService
        // resolve it to a component.
        intentStop.setPackage(mActivity.getPackageName());
        mActivity.stopService(intentStop);
    }

}
