/*
 * Hosts the registration wizard as a two-page ViewPager, with phone first and email second, under
 * a tab header whose text and underline turn to the primary color for the selected page. Tab
 * clicks and swipes both end in showPhone() or showEmail(), which recolor both tabs and set the
 * page. A receiver registered in initData() closes the screen when REGISTER_ACTION arrives and is
 * unregistered in onDestroy().
 */
package com.velleno.vstream.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.adapter.MainFragmentAdapter;
import com.velleno.vstream.fragment.EmailFragment;
import com.velleno.vstream.fragment.PhoneFragment;
import com.velleno.vstream.util.DoubleClickAble;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends FragmentActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener {

    private ImageView mLeftBtn, mRightBtn;
    private TextView mTitle, tv_phone, tv_email;
    /**
     * 手机号码切换按钮
     */
    private LinearLayout ll_phone;
    /**
     * 邮箱切换按钮
     */
    private LinearLayout ll_email;

    /**
     * 电话选中状态线
     */
    private View v_phone_line;

    /**
     * 邮箱选中状态线
     */
    private View v_email_line;

    private EmailFragment emailFragment;
    private PhoneFragment phoneFragment;
    private List<Fragment> fragments;
    private ViewPager viewPager;
    private FragmentManager fragmentManager;

    /**
     * Must equal the action that PhoneVerifyActivity broadcasts after a successful registration.
     */
    private String REGISTER_ACTION = "RRGISTER_SUCCESS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Order matters: views are looked up before setUpListeners() uses them, and
        // initViewPager() builds the fragment list before initData() hands it to the adapter.
        initComponent();
        setUpListeners();
        initViewPager();
        initData();
    }

    public void initComponent() {
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        ll_email = (LinearLayout) findViewById(R.id.ll_email);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_email = (TextView) findViewById(R.id.tv_email);
        v_phone_line = findViewById(R.id.v_phone_line);
        v_email_line = findViewById(R.id.v_email_line);

        ll_phone.setOnClickListener(this);
        ll_email.setOnClickListener(this);
    }

    private void initViewPager() {
        viewPager  = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);
        // List order fixes the page indexes: 0 is the phone fragment and 1 is the email fragment,
        // as showBtn(), showPhone() and showEmail() assume.
        fragments = new ArrayList<Fragment>();
        phoneFragment = new PhoneFragment();
        emailFragment = new EmailFragment();
        fragments.add(phoneFragment);
        fragments.add(emailFragment);

    }

    private void initData() {
        fragmentManager = this.getSupportFragmentManager();
        MainFragmentAdapter mainFragmentAdapter = new MainFragmentAdapter(fragmentManager, fragments);
        viewPager.setAdapter(mainFragmentAdapter);
        // The phone tab starts selected; this is the only place the receiver is registered.
        showPhone();
        regFilter();
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab header in step with swipes; indexes other than 0 and 1 are ignored.
        showBtn(position);
    }

    /**
     * 显示指定按钮
     *
     * @param index 具体选中的下标
     */
    private void showBtn(int index) {
        switch (index) {
            case 0:
                showPhone();
                break;

            case 1:
                showEmail();
                break;

            default:
                break;
        }

    }

    private void showEmail() {
        phoneChangeGray();
        emailChangeRed();
        viewPager.setCurrentItem(1);
    }

    private void showPhone() {
        phoneChangeRed();
        emailChangeGray();
        viewPager.setCurrentItem(0);
    }

    void emailChangeRed() {
        // Selected style: the text and the underline both take colorPrimary from the timeselector
        // library's resources.
        tv_email.setTextColor(getResources().getColor(com.hh.timeselector.R.color.colorPrimary));
        v_email_line
                .setBackgroundColor(getResources().getColor(com.hh.timeselector.R.color.colorPrimary));
    }

    void emailChangeGray() {
        // Unselected style: the text uses the custom color and the underline is set to white.
        tv_email.setTextColor(getResources().getColor(R.color.custom));
        v_email_line
                .setBackgroundColor(getResources().getColor(R.color.white));
    }

    void phoneChangeRed() {
        tv_phone.setTextColor(getResources().getColor(com.hh.timeselector.R.color.colorPrimary));
        v_phone_line
                .setBackgroundColor(getResources().getColor(com.hh.timeselector.R.color.colorPrimary));
    }

    void phoneChangeGray() {
        tv_phone.setTextColor(getResources().getColor(R.color.custom));
        v_phone_line
                .setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View v) {
        // Drops a tap that DoubleClickAble reports as coming too soon after the previous one.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ll_phone) {
            showPhone();
        } else if (id == R.id.ll_email) {
            showEmail();
        }

    }

    public void setUpListeners() {
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRightBtn.setVisibility(View.GONE);
        mTitle.setText(getString(R.string.wizard));
    }

    private boolean isRegFilter = false;

    public void regFilter() {
        // The flag lets onDestroy() unregister only a receiver that was registered, since
        // unregisterReceiver throws for one that is not.
        isRegFilter = true;
        IntentFilter intent = new IntentFilter();
        intent.addAction(REGISTER_ACTION);
        registerReceiver(receiver, intent);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is in the filter; receiving it finishes the screen, so the user
            // does not come back here after registering.
            if (intent.getAction().equals(REGISTER_ACTION)) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared before unregistering, so a later call does not unregister the receiver a second
        // time.
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(receiver);
        }
    }
}
