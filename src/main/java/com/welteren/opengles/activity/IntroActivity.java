/*
 * Displays the intromain layout and nothing else; it adds no listeners, fields or other state.
 */
package com.welteren.opengles.activity;

import android.app.Activity;
import android.os.Bundle;

import com.welteren.opengles.R;

public class IntroActivity extends Activity {
	
	@SuppressWarnings("deprecation")


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.intromain);
		
	}
}
