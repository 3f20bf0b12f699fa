/*
 * Shows the system settings page. Its left title button toggles the secondary menu of the host
 * MainActivity's SlidingMenu, and its rows open the language, help, about and PTZ screens.
 * initView inflates the layout and looks up the views; initData then reads the default
 * SharedPreferences, wires the click listeners, and fills the PTZ speed label and the new-version
 * badge from stored values. The PTZ screen is started for a result, and when that result arrives
 * the stored speed is read again. Fast repeated taps are ignored through DoubleClickAble.
 */
package com.velleno.vstream.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.AboutActivity;
import com.velleno.vstream.activity.DeviceConfigActivity;
import com.velleno.vstream.activity.HelpAssetsActivity;
import com.velleno.vstream.activity.LanguageActivity;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.util.DoubleClickAble;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private RelativeLayout systemRelative; // 系统设置
    private RelativeLayout helpRelative; // 帮助与反馈
    private RelativeLayout aboutRelative; // 关于
    private RelativeLayout ptzRelative; // PTZ设置
    private TextView tvSpeed; // 速度
    private TextView mTitle;

    /**
     * Request code that onActivityResult matches before it refreshes the speed label.
     */
    private final int REQUEST_PTZ = 1;

    /**
     * Taken from the host activity in initData and used only by the left button to show or hide
     * the secondary menu.
     */
    private SlidingMenu mSlidingMenu;

    /**
     * Default shared preferences, read for the ptz_speed and isNewVersion keys.
     */
    private SharedPreferences session;
    private TextView mtvNew;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_setting, container, false);
        systemRelative = (RelativeLayout) contentView.findViewById(R.id.rl_system_setting);
        helpRelative = (RelativeLayout) contentView.findViewById(R.id.rl_help_change);
        aboutRelative = (RelativeLayout) contentView.findViewById(R.id.rl_about);
        ptzRelative = (RelativeLayout) contentView.findViewById(R.id.rl_system_setting_ptz);
        mLeftBtn = (ImageView) contentView.findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) contentView.findViewById(R.id.iv_right_back);
        mTitle = (TextView) contentView.findViewById(R.id.tv_top_title);
        tvSpeed = (TextView) contentView.findViewById(R.id.dev_set_ptz_speed_tv); // 速度
        mtvNew = (TextView) contentView.findViewById(R.id.tv_new);
        return contentView;
    }

    @Override
    protected void initData() {

        session = PreferenceManager.getDefaultSharedPreferences(mActivity);
        setUpListener();
        mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
        mTitle.setText(R.string.system_setting);
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        mSlidingMenu = ((MainActivity) mActivity).getmSlidingMenu();

        // 获取之前ptz设置的历史速度
        getPtzSpeed();

        // 检测是否有新版本
        mtvNew.setVisibility(session.getBoolean("isNewVersion", false) ? View.VISIBLE : View.GONE);
    }

    /**
     * 监听
     */

    private void setUpListener() {
        // The right title button is not used on this page.
        mRightBtn.setVisibility(View.GONE);

        systemRelative.setOnClickListener(this);
        helpRelative.setOnClickListener(this);
        aboutRelative.setOnClickListener(this);
        ptzRelative.setOnClickListener(this);

        mLeftBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick())
            return;
        // Only the five views registered in setUpListener send clicks here; any other id matches
        // no case and does nothing.
        switch (v.getId()) {
            case R.id.iv_left_back:
                // If the secondary menu is open, go back to the content; otherwise open the
                // secondary menu.
                if (mSlidingMenu.isSecondaryMenuShowing()) {
                    mSlidingMenu.showContent();
                } else
                    mSlidingMenu.showSecondaryMenu();
                break;
            case R.id.rl_system_setting: // 跳转到系统设置页面
                start2Activity(LanguageActivity.class);
                break;
            case R.id.rl_help_change: // 跳转到帮助与反馈页面
                start2Activity(HelpAssetsActivity.class);
                break;
            case R.id.rl_about: // 跳转到关于页面
                start2Activity(AboutActivity.class);
                break;
            case R.id.rl_system_setting_ptz: // 跳转到ptz设置页面
                Intent intent = new Intent(mActivity, DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_ptz");
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult under REQUEST_PTZ.
                startActivityForResult(intent, REQUEST_PTZ);
                break;
        }
    }

    // 从Fragment进入到另外一个Activity
    private void start2Activity(Class activity) {
        startActivity(new Intent(getActivity(), activity));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the speed is read again even when the PTZ screen returns
        // without a result.
        if (REQUEST_PTZ == requestCode) {
            getPtzSpeed();
        }
    }

    private void getPtzSpeed() {
        // Falls back to 5 when nothing is stored. The int is joined with "" so that setText gets a
        // String such as "5", because setText(int) would treat the number as a resource id.
        int ptz_speed = session.getInt("ptz_speed", 5);
        tvSpeed.setText(ptz_speed + "");
    }

}
