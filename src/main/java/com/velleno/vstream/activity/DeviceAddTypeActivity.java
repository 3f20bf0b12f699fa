/*
 * Offers two ways to add a device: a manual form (DeviceAddActivity) and the hotspot flow
 * (DeviceAddTypeAPActivity), each started for a result under its own request code.
 * onActivityResult relays the returned "DID" extra to this screen's caller with RESULT_OK and
 * closes, so the chooser does not stay open after a device is added.
 */
package com.velleno.vstream.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.util.DoubleClickAble;

public class DeviceAddTypeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Distinct codes let onActivityResult tell which child screen answered.
     */
    private static final int REQUEST_CODE_MANUALLY_ADD_DEV = 0x01;
    private static final int REQUEST_CODE_AP_ADD_DEV = 0x02;


    private ImageView ivBack, ivIv;
    private TextView tvTitle;
    private LinearLayout layoutAdd, layoutAp;

    @Override
    public void setUpView() {
        ivBack = findViewById(R.id.iv_left_back);
        layoutAdd = findViewById(R.id.acti_add_type_add);
        layoutAp = findViewById(R.id.acti_add_type_ap);
        tvTitle = findViewById(R.id.tv_top_title);
        ivBack.setBackgroundResource(R.drawable.top_back_left_selector);
        tvTitle.setText(getString(R.string.add_type_ap_set));
    }

    @Override
    public void setUpListeners() {
        ivBack.setOnClickListener(this);
        layoutAdd.setOnClickListener(this);
        layoutAp.setOnClickListener(this);
    }

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_device_type);

    }

    public void onClick(View v) {

        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.acti_add_type_add:
                startActivityForResult(new Intent(DeviceAddTypeActivity.this, DeviceAddActivity.class), REQUEST_CODE_MANUALLY_ADD_DEV);
                break;
            case R.id.acti_add_type_ap:
                startActivityForResult(new Intent(DeviceAddTypeActivity.this, DeviceAddTypeAPActivity.class), REQUEST_CODE_AP_ADD_DEV);
                break;
        }
    }

    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_MANUALLY_ADD_DEV:
                // For a manual add without data, for example after Back, the chooser stays open so
                // the user can pick another method.
                if (data != null) {
                    // When data is present its extras must be non-null; the DID is copied as is,
                    // so a missing key passes null on.
                    String did = (String) data.getExtras().get("DID");
                    Intent resultData = new Intent();
                    resultData.putExtra("DID", did);
                    setResult(RESULT_OK, resultData);
                    finish();
                }
                break;
            case REQUEST_CODE_AP_ADD_DEV:
                if (data != null) {
                    String did = (String) data.getExtras().get("DID");
                    Intent resultData = new Intent();
                    resultData.putExtra("DID", did);
                    setResult(RESULT_OK, resultData);
                    finish();
                } else {
                    finish();
                }
                break;
        }


    }

}
