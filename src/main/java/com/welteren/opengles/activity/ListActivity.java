/*
 * Menu screen where three buttons from the listmain layout share this activity as their click
 * listener. Each click opens one screen (the MediaPlayer fisheye view, the intro layout or the
 * bitmap fisheye view) and then changes this activity's title.
 */
package com.welteren.opengles.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.welteren.opengles.R;

public class ListActivity extends Activity implements OnClickListener {
	Button button1 = null;
	Button button2 = null;
	Button btnBmp = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listmain);
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		btnBmp = (Button)findViewById(R.id.btn_bmp);

		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		btnBmp.setOnClickListener(this);
	}

	public void onClick(View view) {
		Intent intent = new Intent();

		// Buttons are told apart by reference against the fields set in onCreate, so those fields
		// must be assigned before any click arrives.
		if (view == button1) {
			intent.setClass(this, MPMainActivity.class);
			this.startActivity(intent);
			this.setTitle("3D-A2");
		} else if(view == button2){
			
			intent.setClass(this,IntroActivity.class);
			this.startActivity(intent);
			this.setTitle("A3");
		}else if (view == btnBmp) {
			intent.setClass(this,BMPMainActivity.class);
			this.startActivity(intent);
			this.setTitle("3D-BMP");
		}
	}

}
