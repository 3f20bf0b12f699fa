/*
 * Shows a 600-by-600 bitmap that DevicevEditActivity.generateBitmap builds from the did string in
 * the intent, under the qrcode title with a back arrow that closes the screen.
 */
package com.velleno.vstream.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.urmet.bv.bvcloudpro.R;

public class QRActivity extends BaseActivity {
    private ImageView ivQR, ivBack;
    private TextView tvTitle;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_qr);
    }

    @Override
    public void setUpView() {
        // This method only looks up views; setUpListeners() reads these fields, so it depends on
        // this method running first.
        ivQR = (ImageView) findViewById(R.id.acti_qr_iv);
        ivBack = (ImageView) findViewById(R.id.iv_left_back);

        tvTitle = (TextView) findViewById(R.id.tv_top_title);
    }

    @Override
    public void setUpListeners() {
        tvTitle.setText(getString(R.string.qrcode));
        ivBack.setImageResource(R.drawable.top_back_left_selector);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String did = getIntent().getStringExtra("did");
        ivQR.setImageBitmap(DevicevEditActivity.generateBitmap(did, 600, 600));
    }
}
