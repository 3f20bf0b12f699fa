package com.welteren.core.ui.example;

import android.content.Intent;

import com.velleno.vstream.activity.SplashActivity;
import com.welteren.core.ui.activity.BaseStartPageActivity;

/**
 * Example of BaseStartPageActivity: the three guide pages on the first start (the start image on later
 * ones), then the app's own start screen.
 * Run: mvn -q test -Dtest=Start -Dstart.activity=com.welteren.core.ui.example.StartPageExample
 */
public class StartPageExample extends BaseStartPageActivity {

	@Override
	public void startMainActivity() {
		startActivity(new Intent(this, SplashActivity.class));
		finish();
	}
}
