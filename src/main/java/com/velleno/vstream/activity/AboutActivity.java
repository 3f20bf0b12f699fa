/*
 * Shows the app version and contact text and runs an update check. A tap on the update row, only
 * when the stored isNewVersion flag is set, sends UPDATE_PREPARE to the main-thread handler, which
 * shows a non-cancelable wait dialog, arms a ten-second timeout and starts an HTTP query on
 * DevicesManage's cachedThreadPool. The query's outcome returns through the handler as
 * SHOW_UPDATE_DOALOG or SHOW_CHECK_NETWORk, and showUpdateDialog parses the JSON and writes the
 * isNewVersion, versionName and isNoPrompt preferences that this screen reads on its next setup.
 */
package com.velleno.vstream.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.util.AppConstants;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.util.LanguageTypeUtils;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.view.CustomDialog;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView mVersion;
	private ImageView mLeftBtn;
	private TextView mTitle;
	private RelativeLayout rlVersionUpdate;
	private TextView tvVersion;
	private TextView tvContact;
	/**
	 * Wait dialog built on the first UPDATE_PREPARE and reused; the other handler cases and the
	 * query read it after that.
	 */
	private Dialog exitDialog;

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about);
	}

	@Override
	public void setUpView() {
		mVersion = (TextView) findViewById(R.id.tv_version);
		mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
		mTitle = (TextView) findViewById(R.id.tv_top_title);
		rlVersionUpdate = (RelativeLayout) findViewById(R.id.rl_version_update);
		tvVersion = (TextView) findViewById(R.id.tv_vesion);
		tvContact = (TextView) findViewById(R.id.tv_contact);

	}

	@Override
	public void setUpListeners() {
		mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		mLeftBtn.setOnClickListener(this);
		mTitle.setText(getString(R.string.about));
		mVersion.setText(getResources().getText(R.string.version)+" v2.0.5");
		tvContact.setText(getText(R.string.contact_about).toString() + " " + "support@vendor.example");
		rlVersionUpdate.setOnClickListener(this);
		// Reads the flag and name stored by showUpdateDialog during an earlier check.
		session = PreferenceManager
				.getDefaultSharedPreferences(AboutActivity.this);
		isNewVersion = session.getBoolean("isNewVersion", false);

		// With a pending update the row shows its version name; otherwise it shows the new_version
		// text.
		if (isNewVersion) {
			String versionName = session.getString("versionName", null);
			tvVersion.setText(versionName);
		} else {
			tvVersion.setText(getText(R.string.new_version).toString());
		}
	}

	private boolean isNewVersion = false;
	private SharedPreferences session;
	/**
	 * Message codes for handler; SHOW_UPDATE_DOALOG carries the response body in obj.
	 */
	private static final int SHOW_UPDATE_DOALOG = 100;
	private static final int UPDATE_PREPARE = 110;
	private static final int UPDATE_FINISHED = 120;
	private static final int SHOW_CHECK_NETWORk = 130;

	@Override
	public void onClick(View v) {
		// Drops taps that DoubleClickAble reports as too close to the previous one.
		if(DoubleClickAble.isFastDoubleClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.iv_left_back:
			finish();
			break;

        case R.id.rl_version_update:
            // The check runs only when an earlier response set isNewVersion; otherwise a toast
            // shows the new_version text.
            if (isNewVersion) {
                handler.sendEmptyMessage(UPDATE_PREPARE);
            } else {
                ToastUtil.showToast(this, getText(R.string.new_version).toString());
            }
            break;
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATE_PREPARE:
				if (exitDialog == null) {
					exitDialog = new Dialog(AboutActivity.this,R.style.CommonDialogStyle);
					exitDialog.setContentView(R.layout.dialog_layout);
					exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
					exitDialog.setCancelable(false);
				}
				exitDialog.show();
				// If no response arrives within 10 s, UPDATE_FINISHED closes the dialog with a
				// timeout toast; the query removes this message once it hears back.
				handler.sendEmptyMessageDelayed(UPDATE_FINISHED, 10000);
				getAPKInfo();
				break;
			case SHOW_UPDATE_DOALOG:
				String json = (String) msg.obj;
				showUpdateDialog(json);
				break;
			case UPDATE_FINISHED:
				// Skips the toast when the query already closed the dialog.
				if (exitDialog.isShowing()) {
					exitDialog.dismiss();
					ToastUtil.showToast(AboutActivity.this,
							getString(R.string.channel_request_timeout));
				}
				break;
			case SHOW_CHECK_NETWORk:
				if (exitDialog.isShowing()) {
					exitDialog.dismiss();
				}
				// Cancels the pending timeout so the network toast is not followed by a timeout
				// toast.
				handler.removeMessages(UPDATE_FINISHED);
				ToastUtil.showToast(AboutActivity.this, getString(R.string.check_network));
				break;
			}
			super.handleMessage(msg);
		};
	};

	private void getAPKInfo() {
		DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				PackageManager packageManager = getPackageManager();
				PackageInfo packinfo = null;
				// Stays 0 if the package lookup fails, and 0 is then sent as ApkVersion.
				int apkVersion = 0;
				try {
					packinfo = packageManager.getPackageInfo(getPackageName(),
							0);
					apkVersion = packinfo.versionCode;
				} catch (NameNotFoundException e1) {
					e1.printStackTrace();
				}
				String url = null;
				// When initLanguageActivity reports simplified Chinese the query asks for zh; any
				// other result asks for en.
				if (LanguageTypeUtils.initLanguageActivity(getApplicationContext()) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
					url = AppConstants.URL_UPDATE_API + "api/mgr/userDevice/getAPPUpdateInfo?ApkPlatform=android&ApkId=YOUR_APK_ID&ApkVersion="
							+ apkVersion + "&ApkLanguage=zh";
				} else {
					url = AppConstants.URL_UPDATE_API + "api/mgr/userDevice/getAPPUpdateInfo?ApkPlatform=android&ApkId=YOUR_APK_ID&ApkVersion="
							+ apkVersion + "&ApkLanguage=en";
				}
				HttpGet httpGet = new HttpGet(url);
				HttpClient client = new DefaultHttpClient();
				Log.e("getAPKUrl", "url= " + url);
				HttpResponse response;
				try {
					response = client.execute(httpGet);
					int code = response.getStatusLine().getStatusCode();
					// Any HTTP answer, even a non-200 one, closes the dialog and cancels the
					// timeout; non-200 answers then show nothing.
					if (exitDialog.isShowing()) {
						exitDialog.dismiss();
					}
					handler.removeMessages(UPDATE_FINISHED);
					if (code == 200) {
						String body = EntityUtils.toString(response
								.getEntity(), "UTF-8");
						Log.e("getAPKUrl", "uri= " + body);
						// The body goes back to the main thread, where showUpdateDialog builds
						// views.
						Message msg = Message.obtain();
						msg.what = SHOW_UPDATE_DOALOG;
						msg.obj = body;
						handler.sendMessage(msg);
					}
				} catch (IOException e) {
					// Only IOException reaches the network toast; the dialog and timeout are
					// handled in that message.
					handler.sendEmptyMessage(SHOW_CHECK_NETWORk);
				} finally {
					// Releases the client's connections whether the request succeeded or threw.
					client.getConnectionManager().shutdown();
				}

			}
		});

	}

	private void showUpdateDialog(String json) {
		StringBuilder sbVersionFeature = new StringBuilder();
		try {
			final JSONObject jsonObject = new JSONObject(json);
			String updateAvailable = jsonObject.optString("update_available");
			// Only the string "1" counts as an update; any other or missing value takes the else
			// branch.
			if (updateAvailable.equals("1")) {
				final String apk_version = jsonObject.optString("apk_version");
				final String download_url = jsonObject
						.optString("download_url");
				JSONArray jsonArray = jsonObject.optJSONArray("version_feature");
				// A missing version_feature array leaves the feature text empty; each feature ends
				// with a newline, e.g. "A" and "B" give "A\nB\n".
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.optJSONObject(i);
					String feature = obj.optString("feature");
					sbVersionFeature.append(feature);
					sbVersionFeature.append("\n");
				}

				// Stores the pending version so setUpListeners shows it and later taps on the row
				// run the check.
				Editor editor = session.edit();
				editor.putBoolean("isNewVersion", true);
				editor.putString("versionName", apk_version);
				editor.commit();

				// Here isNoPrompt only sets the checkbox's first state; the dialog is shown either
				// way.
				boolean isNoPrompt = session.getBoolean("isNoPrompt", false);
				final CustomDialog dialog = new CustomDialog(this,
						R.style.CommonDialogStyle,R.layout.dialog_version_update);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(true);
				dialog.show();
				dialog.findViewById(R.id.positiveButton).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// Hands download_url to whichever app handles ACTION_VIEW for it.
								Uri uri = Uri.parse(download_url);
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								startActivity(intent);
							}
						});
				dialog.findViewById(R.id.negativeButton).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}

						});
				final CheckBox cbNoPrompt = (CheckBox) dialog
						.findViewById(R.id.cb_no_prompt);
				cbNoPrompt.setChecked(isNoPrompt);
				// Tapping the row, not just the box, flips the box and stores the new isNoPrompt
				// value at once.
				dialog.findViewById(R.id.ll_no_prompt).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (cbNoPrompt.isChecked()) {
									session.edit().putBoolean("isNoPrompt",
											false).commit();
									cbNoPrompt.setChecked(false);
								} else {
									session.edit().putBoolean("isNoPrompt",
											true).commit();
									cbNoPrompt.setChecked(true);
								}
							}
						});
				TextView newVersionFeature = (TextView) dialog
						.findViewById(R.id.tv_version_feature);
				newVersionFeature.setText(sbVersionFeature.toString());
			} else {

				// Clears the flag and name so the row shows the new_version text and taps no
				// longer start the check.
				Editor editor = session.edit();
				editor.putBoolean("isNewVersion", false);
				editor.putString("versionName", "");
				editor.commit();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
