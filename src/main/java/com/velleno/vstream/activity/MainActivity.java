/*
 * Hosts the main screen: a left sliding menu and a content frame that shows one of eight fragments
 * at a time, chosen by position through switchItem. setUpView builds the menu with a
 * DeviceFragment as the first content, reads the stored country value, registers a broadcast
 * receiver and starts an update check. The update check runs on a pool thread and hands the
 * response body to a main-thread Handler, which records in preferences whether a newer version
 * exists. mLastPosition and mLastFragment track the screen on show; the menu close listener and
 * the back key both read them.
 */
package com.velleno.vstream.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.MyApplication;
import com.velleno.vstream.fragment.AccountManagerFragment;
import com.velleno.vstream.fragment.AlarmFragment;
import com.velleno.vstream.fragment.DeviceFragment;
import com.velleno.vstream.fragment.FavoriteFragment;
import com.velleno.vstream.fragment.FileManagerFragment;
import com.velleno.vstream.fragment.LiveViewFragment;
import com.velleno.vstream.fragment.MenuFragment;
import com.velleno.vstream.fragment.PlayBackFragment;
import com.velleno.vstream.fragment.SettingFragment;
import com.velleno.vstream.util.AppConstants;
import com.velleno.vstream.util.IntentUtils;
import com.velleno.vstream.util.LanguageTypeUtils;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	private static final String MENU_TAG = "MENU";
	/**
	 * Message.what value that getAPKInfo uses to pass the update response body to handler.
	 */
	private static final int SHOW_UPDATE_DOALOG = 100;
	/**
	 * Sent by setImageClose when back is pressed while an image view is open.
	 */
	public static final String SET_IMAGE_BY_DEVICE_CLOSE = "MainActivity_SET_IMAGE_BY_DEVICE_CLOSE";
	/**
	 * Received action whose isImageTrue extra sets isShowImageByDevice.
	 */
	public static final String SET_IMAGE_BY_DEVICE_TRUE = "FileManagerByDeviceFragment_SET_IMAGE_BY_DEVICE_TRUE";
	/**
	 * Received action carrying alarm_did; the receiver bumps a per-device count and then sends
	 * SEND_UPDATE_ALARM_MSG.
	 */
	public static final String UPDATE_ALARM_MSG = "UPDATE_ALARM_MSG";
	public static final String SEND_UPDATE_ALARM_MSG = "SEND_UPDATE_ALARM_MSG";
	// 默认当前位置为DEVICE
	public int mLastPosition = 1;
	private SlidingMenu mSlidingMenu;
	/**
	 * An index here is the position given to switchItem and also the fragment tag. The order must
	 * match the switch cases 0 to 7 and the checks for 2 (REALTIME) and 3 (REMOTE) in the menu
	 * close listener.
	 */
	public static final String[] TAGS = { "ACCOUNT", "DEVICE", "REALTIME", "REMOTE", "FILE", "FAVO", "SET", "ALARM" };
	/**
	 * Visible content fragment; switchItem hides it before showing or adding the next one, so it
	 * must always be the fragment on screen.
	 */
	private Fragment mLastFragment;
	public SharedPreferences session;
	/**
	 * Set by regFilter so that onDestroy unregisters the receiver only if it was registered, and
	 * only once.
	 */
	private boolean isRegFilter = false;
	public boolean allowMobNet = false;
	private MenuFragment menuFragment;
	private Dialog exitDialog;
	/**
	 * When true, back closes the image view instead of changing screens.
	 */
	private boolean isShowImageByDevice = false;
	private int receiverNum = 0;
	// check permissions
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	/**
	 * Passed to requestPermissions under request code REQUEST_EXTERNAL_STORAGE.
	 */
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.INTERNET,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.WAKE_LOCK,
			Manifest.permission.VIBRATE,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
			Manifest.permission.CAMERA,
			Manifest.permission.VIBRATE,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.WRITE_SETTINGS,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.ACCESS_WIFI_STATE

	};

	/**
	 * Read from the "country" preference, default 1; a value of 1 makes setUpListeners reset
	 * subPermission to false.
	 */
	private int countryCode;
	private List<IntentUtils> intentUtilLists;

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
	}

	/**
	 * session is assigned before countryCode is read and before regFilter, so the receiver and
	 * handler, which both write to session, never see it null.
	 */
	@Override
	public void setUpView() {
		initSlidingMenu();
		session = PreferenceManager.getDefaultSharedPreferences(this);
		countryCode = session.getInt("country",1);
		regFilter();
		getAPKInfo();
	}

	@Override
	public void setUpListeners() {
		// Only country 1 clears subPermission; any other value leaves the stored flag as it was.
		if (countryCode==1) {
			session.edit().putBoolean("subPermission",false).commit();
		}
	}

	/**
	 * Checks only ACCESS_FINE_LOCATION; if it is not granted, asks for the whole
	 * PERMISSIONS_STORAGE list in one request.
	 */
	public void verifyStoragePermissions(Activity activity) {

		int permission = ActivityCompat.checkSelfPermission(activity,
				Manifest.permission.ACCESS_FINE_LOCATION);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,
					REQUEST_EXTERNAL_STORAGE);
		}
	}


	/**
	 * Attaches a left menu to the window, puts MenuFragment in the menu frame and a new
	 * DeviceFragment tagged TAGS[1] in the content frame, matching the default mLastPosition of 1
	 * so a later switchItem can hide it.
	 */
	private void initSlidingMenu() {
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setMode(SlidingMenu.LEFT);

		// Margin mode opens the menu only by a drag from the screen edge, leaving swipes inside
		// the content to the fragments.
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		mSlidingMenu.setShadowDrawable(R.drawable.drawer_shadow);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setBehindScrollScale(1.0f);

		mSlidingMenu.setBehindOffsetRes(R.dimen.footer_height);
		mSlidingMenu.setFadeEnabled(true);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		mSlidingMenu.setMenu(R.layout.frame_left_menu);// 设置菜单布局
		// While the menu is open the screen is held in portrait.
		mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		});
		mSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				// Only live view (2) and playback (3) may rotate once the menu closes; every other
				// screen goes back to portrait.
				if (mLastPosition == 2 || mLastPosition == 3) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		});
		mLastFragment = new DeviceFragment();
		menuFragment = new MenuFragment();

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fl_left_menu, menuFragment, MENU_TAG);
		// Tagged TAGS[1] so switchItem(1) finds this instance instead of creating a second one.
		ft.replace(R.id.content_frame_layout, mLastFragment, TAGS[1]);
		ft.commit();

	}

	public SlidingMenu getmSlidingMenu() {
		return mSlidingMenu;
	}

	/**
	 * Each fragment is added once under its tag, then only hidden and shown, so it keeps its state
	 * across switches. mLastPosition is set once the fragment is switched, not when the login branch returns early.
	 */
	public void switchItem(int position) {

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// The tag lookup decides between creating and re-showing; an index outside 0 to 7 throws
		// ArrayIndexOutOfBoundsException here.
		Fragment f = fm.findFragmentByTag(TAGS[position]);
		
		// Each index 0 to 7 has a case and any other index already failed above, so f is non-null
		// after the switch.
		if (f == null) {
			switch (position) {
			case 0:// 账号管理
				f = new AccountManagerFragment();
				break;
			case 1:// 设备管理
				f = new DeviceFragment();
				break;
			case 2:// 实时预览
				f = new LiveViewFragment();
				break;
			case 3:// 云存储回放
				f = new PlayBackFragment();
				break;
			case 4:// 文件管理
				f = new FileManagerFragment();
				break;
			case 5:// 收藏
				f = new FavoriteFragment();
				break;
			case 6:// 系统设置
				f = new SettingFragment();
				break;
			case 7:// 报警消息
				f = new AlarmFragment();
				break;
			}
			// A fragment created just above has not been added yet, so this check passes on this
			// path.
			if (!f.isAdded()) {
				if (position == 0) {
					// Account management opens only when isLogin is true; otherwise LoginActivity
					// starts and the method returns before mLastPosition and mLastFragment change,
					// so the previous screen stays current.
					if (session.getBoolean("isLogin", false)) {
						ft.hide(mLastFragment).add(R.id.content_frame_layout, f, TAGS[position]).commit();
					} else {
						Intent intent1 = new Intent(MainActivity.this, LoginActivity.class);
						intent1.putExtra("logIn", true);
						intent1.putExtra("logOut", true);
						startActivity(intent1);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						// 切换到登录界面再关闭侧边栏，避免显示实时直播侧边栏
						mSlidingMenu.showContent();
						return;
					}
				} else {
					ft.hide(mLastFragment).add(R.id.content_frame_layout, f, TAGS[position]).commit();
				}
			}
		} else if (f.isAdded()) {
			// Hiding the current fragment and showing the stored one keeps both states; for
			// example switching 1, 2, then 1 shows the first DeviceFragment again.
			ft.hide(mLastFragment).show(f).commit();
		}
		mLastPosition = position;
		mLastFragment = f;

		// Closing the menu fires the close listener, which reads the mLastPosition set just above
		// to pick the orientation.
		mSlidingMenu.showContent();
	}

	public void toggleStatus() {
		if (mSlidingMenu != null) {
			mSlidingMenu.toggle();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in order: close an open menu, close an image view, return to DEVICE,
		// else ask to exit; each of these consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mSlidingMenu.isMenuShowing()) {
				mSlidingMenu.toggle();
				return true;
			} else {
				if(isShowImageByDevice){
					setImageClose();
				}else if(mLastPosition != 1){
					if(null != menuFragment){
						menuFragment.jump2DeviceFragmentItem();
					}
				}else{
					new AlertDialog.Builder(this)
							.setTitle(com.tutk.IOTC.R.string.app_name)
							.setIcon(android.R.drawable.ic_lock_power_off)
							.setMessage(
									getResources().getString(
											(R.string.confirm_exit)))
							.setPositiveButton(R.string.confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											// The progress dialog is built on the first confirmed
											// exit and reused after that.
											if (exitDialog == null) {
												exitDialog = new Dialog(MainActivity.this,
														R.style.CommonDialogStyle);
												exitDialog.setContentView(R.layout.dialog_layout);
												exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
												exitDialog.setCancelable(false);
											}
											exitDialog.show();
											// After 500 ms the activity finishes and the whole
											// process is killed, not just this activity.
											new Handler().postDelayed(new Runnable() {
												public void run() {
													if (exitDialog != null) {
														exitDialog.dismiss();
														finish();
														android.os.Process.killProcess(android.os.Process.myPid());
														System.exit(0);
														
													}
												}
											}, 500);
										}
									}).setNegativeButton(R.string.btnCancel,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											}).show();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Nothing is written to outState here.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Handles the three actions added in regFilter: LOGIN_SUCCESS finishes this activity,
	 * SET_IMAGE_BY_DEVICE_TRUE records whether an image view is open, UPDATE_ALARM_MSG counts an
	 * alarm.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("LOGIN_SUCCESS")) {
				finish();
			} else if (action
					.equals(SET_IMAGE_BY_DEVICE_TRUE)) {
				isShowImageByDevice = intent.getBooleanExtra("isImageTrue",
						false);
			} else if (action.equals(UPDATE_ALARM_MSG)) {
				String did = intent.getStringExtra("alarm_did");
				if (null != did && did.length() > 0) {
					// Counts are kept per device under "alarm_msg" plus the id; for example two
					// messages for id "abc" leave alarm_msgabc at 2, and each one is passed on
					// with the same id. A null or empty id is ignored.
					int count = session.getInt("alarm_msg" + did, 0);
					session.edit().putInt("alarm_msg" + did, count + 1)
							.commit();
					Intent intent2 = new Intent();
					intent2.setAction(SEND_UPDATE_ALARM_MSG);
					intent2.putExtra("alarm_did", did);
					MyApplication.app.sendBroadcast(intent2);
				}
			}

		}
	};

	public void regFilter() {
		isRegFilter = true;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("LOGIN_SUCCESS");
		intentFilter
				.addAction(SET_IMAGE_BY_DEVICE_TRUE);
		intentFilter.addAction(UPDATE_ALARM_MSG);
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag guard prevents unregisterReceiver from being called for a receiver that was
		// never registered or is already gone.
		if (isRegFilter) {
			isRegFilter = false;
			unregisterReceiver(receiver);
		}
	}

	/**
	 * Tells listeners to close their image view and clears the flag, so the next back press
	 * changes screens normally.
	 */
	private void setImageClose() {
		Intent intent = new Intent();
		intent.setAction(SET_IMAGE_BY_DEVICE_CLOSE);
		MyApplication.app.sendBroadcast(intent);
		isShowImageByDevice = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Created while the activity is built on the main thread, so showUpdateDialog runs there even
	 * though getAPKInfo fetches on a pool thread.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what==SHOW_UPDATE_DOALOG){
				String json= (String) msg.obj;
				showUpdateDialog(json);
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Reads this app's versionCode (0 if the package lookup fails), builds the update URL with it
	 * and a language code, and passes only a 200 response body to handler.
	 */
	private void getAPKInfo() {
		DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				PackageManager packageManager=getPackageManager();
				int versionCode=0;
				try {
					PackageInfo packageInfo=packageManager.getPackageInfo(getPackageName(),0);
					versionCode=packageInfo.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				String url;
				// Simplified Chinese asks for "zh" update notes; every other language asks for
				// "en".
				if (LanguageTypeUtils.initLanguageActivity(getApplicationContext())== LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE){
					url=AppConstants.URL_UPDATE_API+"api/mgr/userDevice/getAPPUpdateInfo?ApkPlatform=android&ApkId=YOUR_APK_ID&ApkVersion="+versionCode+"&ApkLanguage=zh";
				}else{
					url=AppConstants.URL_UPDATE_API+"api/mgr/userDevice/getAPPUpdateInfo?ApkPlatform=android&ApkId=YOUR_APK_ID&ApkVersion="+versionCode+"&ApkLanguage=en";
				}
				HttpGet getRequest=new HttpGet(url);
				DefaultHttpClient httpClient=new DefaultHttpClient();
				try {
					HttpResponse response=httpClient.execute(getRequest);
					int statusCode=response.getStatusLine().getStatusCode();
					if (statusCode==HttpStatus.SC_OK){
						// A non-200 status or an IOException sends no message, so the stored
						// update flags stay unchanged.
						String json= EntityUtils.toString(response.getEntity(),"UTF-8");
						Message message=Message.obtain();
						message.what=SHOW_UPDATE_DOALOG;
						message.obj=json;
						handler.sendMessage(message);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The connection manager is shut down whether the request succeeded or failed,
					// releasing this client's connections.
					httpClient.getConnectionManager().shutdown();
				}
			}
		});
	}

	/**
	 * Parses the update JSON into preferences: update_available equal to "1" stores isNewVersion
	 * true and apk_version as versionName; any other value stores false and an empty name;
	 * malformed JSON changes nothing.
	 */
	private void showUpdateDialog(String json) {
		StringBuilder updateFeature=new StringBuilder();
		try {
			JSONObject jsonObject1=new JSONObject(json);
			String updateAvailable=jsonObject1.optString("update_available");
			if (updateAvailable.equals("1")){
				String versionName=jsonObject1.optString("apk_version");
				String apkUrl=jsonObject1.optString("download_url");
				JSONArray jsonArray1=jsonObject1.optJSONArray("version_feature");
				// A missing version_feature array gives size 0; each entry adds its feature and a
				// newline, so two entries "A" and "B" give "A\nB\n".
				for (int i = 0, size = jsonArray1 == null ? 0 : jsonArray1.length(); i < size; i++) {
					JSONObject jsonObject3=jsonArray1.optJSONObject(i);
					updateFeature.append(jsonObject3.optString("feature"));
					updateFeature.append("\n");
				}
				SharedPreferences.Editor editor=session.edit();
				editor.putBoolean("isNewVersion",true);
				editor.putString("versionName",versionName);
				editor.commit();
				boolean isNoPrompt = session.getBoolean("isNoPrompt",false);
			}else{
				SharedPreferences.Editor editor=session.edit();
				editor.putBoolean("isNewVersion",false);
				editor.putString("versionName","");
				editor.commit();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
