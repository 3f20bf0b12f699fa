/*
 * Base for the app's activities. onCreate removes the title bar, and on KitKat and later it makes
 * the status bar translucent and lays a view in the primary colour, sized to the status bar, over
 * the top of the decor view. It then calls setContentView(Bundle), setUpView and setUpListeners in
 * that order, so subclasses look up their views only after inflating their layout. It also keeps
 * login token state in default shared preferences: a handler message 200 stores the tokens from a
 * JSON reply, 400 removes the login and token entries, and isTokenExpired compares the stored open
 * time plus the expiry with the current time.
 */
package com.velleno.vstream.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hh.timeselector.R;
import com.velleno.vstream.util.AppConstants;

/**
* 创建activity的基类，方法的安排就是3步，设置view，设置监听器，处理业务逻辑
*/
abstract public class BaseActivity extends FragmentActivity{
	public static final String LOGIN_ACTION = "LOGIN_SUCCESS";

	private boolean isFirstTime;
	/**
	 * Called from onCreate before setUpView; subclasses inflate their layout here.
	 */
	public abstract void setContentView(Bundle savedInstanceState);

	public abstract void setUpView();
	
	public abstract void setUpListeners();

	private SharedPreferences session;

	/**
	 * For message 200, obj holds the JSON reply; 400 clears the stored login; other codes are
	 * ignored.
	 */
	private Handler refreshHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 200:
				refreshTokenSuccess(msg.obj);
				break;
			case 400:
				refreshTokenField();
			default:
				break;
			}
		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFirstTime = true;
		// Must come before any content is set, because requesting a window feature fails once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			// Translucent status bar
			window.addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// The coloured view fills the area that the translucent bar leaves bare; it is added
			// to the decor view, so it sits on top of the content at the top edge.
			ViewGroup view = (ViewGroup) getWindow().getDecorView();
			View statusBarView = new View(getWindow().getContext());
			int statusBarHeight = getStatusBarHeight(getWindow().getContext());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					statusBarHeight);
			params.gravity = Gravity.TOP;
			statusBarView.setLayoutParams(params);
			statusBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
			view.addView(statusBarView);

		}
		// Read by the token helpers below.
		session = PreferenceManager.getDefaultSharedPreferences(this);
		setContentView(savedInstanceState);
		setUpView();
		setUpListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Reads the platform's status_bar_height dimension in pixels and returns 0 when the resource
	 * isn't found.
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen",
				"android");
		if (resourceId > 0) {
			result = resources.getDimensionPixelSize(resourceId);
		}
		return result;
	}


	/**
	 * The open time is stored in ms and converted to seconds; the expiry is stored in seconds as
	 * text. Example: an open time of 1,000,000 ms gives 1000 s, and with expires_in 3600 the token
	 * counts as expired once now passes 4600 s. With neither value stored, 0 + 0 is below now, so
	 * the token counts as expired.
	 */
	private boolean isTokenExpired() {
		long openTime = session.getLong(AppConstants.PREF_OPEN_TIME, 0) / 1000;
		long nowTime = System.currentTimeMillis() / 1000;
		long expireIn = Long.parseLong(session.getString(
				AppConstants.PREF_EXPIRE_IN, "0"));

		return openTime + expireIn < nowTime;
	}

	private void refreshTokenSuccess(Object obj) {
		SharedPreferences.Editor editor = session.edit();
		String accessToken = "";
		String refreshToken = "";
		String expireIn = "";
		JsonParser jsonParser = new JsonParser();
		// obj's text must be a JSON object with access_token, refresh_token and expires_in. These
		// are stored with the current time in ms, which isTokenExpired converts to seconds.
		JsonObject jsonObject = (JsonObject) jsonParser.parse(obj
				.toString());
		accessToken = jsonObject.get("access_token").getAsString();
		refreshToken = jsonObject.get("refresh_token").getAsString();
		expireIn = jsonObject.get("expires_in").getAsString();
		editor.putString(AppConstants.PREF_ACCESS_TOKEN, accessToken);
		editor.putString(AppConstants.PREF_EXPIRE_IN, expireIn);
		editor.putString(AppConstants.PREF_REFRESH_TOKEN, refreshToken);
		editor.putBoolean(AppConstants.PREF_IS_LOGIN, true);
		editor.putLong(AppConstants.PREF_OPEN_TIME,
				System.currentTimeMillis());
		// commit writes synchronously, so the new values are in place when this method returns.
		editor.commit();

	}

	/**
	 * Removes the account, the credentials and every token key, leaving the app logged out. With
	 * the open time and expiry gone, isTokenExpired reports the token as expired.
	 */
	private void refreshTokenField() {
		SharedPreferences.Editor editor = session.edit();
		editor.remove("USER_ID");
		editor.remove("cid");
		editor.remove("account");
		editor.remove("password");
		editor.remove("thirdPartyLogin");
		editor.remove("thirdPartyName");
		editor.remove(AppConstants.PREF_ACCESS_TOKEN);
		editor.remove(AppConstants.PREF_EXPIRE_IN);
		editor.remove(AppConstants.PREF_REFRESH_TOKEN);
		editor.remove(AppConstants.PREF_IS_LOGIN);
		editor.remove(AppConstants.PREF_REMEMBER_ME);
		editor.remove(AppConstants.PREF_OPEN_TIME);
		editor.commit();

	}


}
