/*
 * Lets the user change the account password: it checks the three fields, shows a blocking progress
 * dialog and sends the old and new passwords with the stored account email to the change-password
 * endpoint on a worker thread. The worker posts the outcome to a main-thread Handler that shows a
 * toast, except that a 401 reply finishes the screen and opens LoginActivity. The dialog is
 * dismissed when the worker finishes, whatever the result.
 */
package com.velleno.vstream.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.core.utils.Toast;
import com.google.gson.JsonObject;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.util.AppConstants;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.util.LogManager;
import com.velleno.vstream.util.OkhttpManager;
import com.velleno.vstream.util.ToastUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ModifyPasswordActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "ModifyPasswordActivity";
	/**
	 * Message codes the worker sends to handler to pick the toast.
	 */
	private static final int MODIFY_SUCCESS =101;
	private static final int MODIFY_FAIL =102 ;
	EditText et_old_pwd;
	EditText et_new_pwd;
	EditText et_re_new_pwd;
	Button btn_save;
	private ImageView mLeftBtn;
	private ImageView mRightBtn;
	private TextView mTitle;
	SharedPreferences session;
	String password_old="";
	String password_new ;
	String password_re_new;

	Context mContext;
	/**
	 * Non-cancelable progress dialog, built on the first save and reused; UrmetSyncThread
	 * dismisses it when the request ends.
	 */
	private Dialog exitDialog;
	boolean progressShow=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		session = PreferenceManager.getDefaultSharedPreferences(this);
		
		mContext = this;
		initView();
	}
	

	public void initView() {
		btn_save = (Button) findViewById(R.id.btn_save);
		et_old_pwd = (EditText) findViewById(R.id.old_pwd);
		et_new_pwd = (EditText) findViewById(R.id.new_pwd);
		et_re_new_pwd = (EditText) findViewById(R.id.re_new_pwd);
		et_old_pwd.setTypeface(Typeface.DEFAULT);
		et_new_pwd.setTypeface(Typeface.DEFAULT);
		et_re_new_pwd.setTypeface(Typeface.DEFAULT);
		et_old_pwd.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		et_new_pwd.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		et_re_new_pwd.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		
		btn_save.setOnClickListener(this);
		mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
		mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
		mTitle = (TextView) findViewById(R.id.tv_top_title);
		mRightBtn.setVisibility(View.GONE);
		mTitle.setText(getString(R.string.modify_pwd));
		mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
		mLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}

	@Override
	public void onClick(View v) {
		// 防止重复点击
		if (DoubleClickAble.isFastDoubleClick()) {
			return;
		}
		
		if (v.getId() == R.id.btn_save) {
			password_old = et_old_pwd.getText().toString();
			password_new = et_new_pwd.getText().toString();
			password_re_new = et_re_new_pwd.getText().toString();
			
			// Checks stop at the first failure: new password not blank, old at most 20 chars, new
			// 6 to 20 chars, confirmation not blank and equal; for example a 5-char new password
			// fails before the confirmation is read. The old password is only checked for length,
			// so an empty one is sent.
			if ("".equals(password_new.trim())) {
				Toast.makeShort(mContext, getString(R.string.input_new_pwd));
				return;
			} else if(password_old.length()>20){
				Toast.makeShort(mContext, getString(R.string.old_pwd_too_long));
				return;
			}else if(password_new.length()>20){
				Toast.makeShort(mContext, getString(R.string.new_pwd_too_long));
				return;
			}else if(password_new.length()<6){
				Toast.makeShort(mContext, R.string.new_pwd_too_short);
				return;
			}
			
			 else if ("".equals(password_re_new.trim())) {
					Toast.makeShort(mContext, getString(R.string.input_re_new_pwd));
					return;
			} else if (!password_re_new.equals(password_new)) {
				Toast.makeShort(mContext, getString(R.string.pwd_inconsistence));
				return;
			}

			progressShow = true;

			if (exitDialog == null) {
				exitDialog = new Dialog(this,R.style.CommonDialogStyle);
				exitDialog.setContentView(R.layout.dialog_layout);
				exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
				exitDialog.setCancelable(false);
			}
			exitDialog.show();

			// The request runs off the main thread because urmetEditDevSync blocks on OkHttp's
			// execute.
			new UrmetSyncThread("password", password_old,password_new).start();
		}
	}
	/**
	 * Posts JSON with Email from PREF_ACCOUNT, OldPassword and NewPassword, with the stored access
	 * token as a Bearer header, then maps the status: 200 to MODIFY_SUCCESS, 401 to a fresh login,
	 * anything else or an IOException to MODIFY_FAIL.
	 */
	private  void urmetEditDevSync(String type,String oldPassword,String newPassword){
		MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
		RequestBody body=null;
		if ("password".equals(type)) {
			JsonObject json=new JsonObject();
			json.addProperty("Email", session.getString(AppConstants.PREF_ACCOUNT,null));
			json.addProperty("OldPassword", oldPassword);
			json.addProperty("NewPassword", newPassword);
			body = RequestBody.create(mediaType, json.toString());
		} else {
			body=null;
		}

		String token = session.getString(AppConstants.PREF_ACCESS_TOKEN,
				null);
		Request request = new Request.Builder()
				.addHeader("User-Agent", "Vstream/1.0.1.9")
				.addHeader("Authorization", "Bearer " + token).url(AppConstants.URL_CHANGE_PASSWORD).post(body)
				.build();
		Call call = OkhttpManager.okHttpClient.newCall(request);
		try {
			Response responseSet = call.execute();
			int code = responseSet.code();
			// Only the status code is used, so the body is closed at once to release the
			// connection.
			responseSet.body().close();
			if (code == 200) {
				LogManager.e("okhttp", "update .. success");
				handler.sendEmptyMessage(MODIFY_SUCCESS);
			} else if(code == 401){
				// A 401 means the stored token was refused, so the user is sent to log in again,
				// with PUT_EXTRA_FLAG set, instead of seeing a toast.
				finish();
				finish();
				Intent  intent=new Intent(new Intent(this, LoginActivity.class));
				intent.putExtra(AppConstants.PUT_EXTRA_FLAG, true);
				startActivity(intent);
			}
			else {
				handler.sendEmptyMessage(MODIFY_FAIL);
			}
		} catch (IOException e) {
			handler.sendEmptyMessage(MODIFY_FAIL);
			LogManager.e("okhttp", "update .. fail");
			e.printStackTrace();
		}
	
	}
	/**
	 * Carries the values taken at click time, so edits to the fields during the request do not
	 * change what is sent.
	 */
	class UrmetSyncThread extends Thread {
		String type;
		String oldPwd;
		String newPwd;
		
		public UrmetSyncThread(String type, String oldPwd, String newPwd) {
			this.oldPwd = oldPwd;
			this.type=type;
			this.newPwd=newPwd;
		}

		@Override
		public void run() {
			urmetEditDevSync(type, oldPwd, newPwd);
			// Runs after the request returns or fails, so the dialog covers the whole call.
			exitDialog.dismiss(); 
		}

	}
	/**
	 * Created while the activity is built on the main thread, so messages from the worker thread
	 * show their toasts on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MODIFY_SUCCESS:
					ToastUtil.showToast(ModifyPasswordActivity.this,getString(R.string.modify_pwd_success));
					break;
				case MODIFY_FAIL:
					ToastUtil.showToast(ModifyPasswordActivity.this,getString(R.string.modify_error));
					break;
			}
		}
	};
	
	
	

}
