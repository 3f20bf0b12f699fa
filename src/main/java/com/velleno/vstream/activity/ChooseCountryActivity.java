/*
 * Asks the user for a country and stores it before entering the app. Tapping the country field
 * opens a bottom popup with China, other and cancel choices; picking a country fills the field and
 * changes the enter icon. Tapping enter with a non-empty field stores country 1 for the China
 * text, or 2 for anything else, in the default SharedPreferences, then starts MainActivity and
 * finishes.
 */
package com.velleno.vstream.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.urmet.bv.bvcloudpro.R;

/**
 * 选择国家
 *
 */
public class ChooseCountryActivity extends BaseActivity implements View.OnClickListener {

	private EditText etCountry;
	private ImageView ivEnter;

	private PopupWindow window;

	/**
	 * Default SharedPreferences, where the chosen country is stored under the key "country".
	 */
	private SharedPreferences session;

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_country);
	}

	@Override
	public void setUpView() {
		etCountry = (EditText) findViewById(R.id.country_et);
		ivEnter = (ImageView) findViewById(R.id.country_enter);

		session = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	public void setUpListeners() {
		etCountry.setOnClickListener(this);
		ivEnter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.country_enter:
			// Nothing happens until the field holds text, which the popup choices supply.
			if (etCountry.getText() != null && etCountry.getText().length() > 0) {
				SharedPreferences.Editor editor = session.edit();
				Log.e("TAG", etCountry.getText().toString());
				// The field text is compared with the localized China string, so 1 means China,
				// and any other text, including the "other" choice, gives 2.
				if (getString(R.string.country_select_china).equals(etCountry.getText().toString())) {
					editor.putInt("country", 1);
				} else {
					editor.putInt("country", 2);
				}
				// commit writes synchronously, so the value is stored before MainActivity starts.
				editor.commit();

				startActivity(new Intent(this, MainActivity.class));
				this.finish();
			}
			break;
		case R.id.country_et:
			showPopCalendar();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示国家选择弹窗
	 */
	private void showPopCalendar() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 引入popWindow窗口
		View layout = inflater.inflate(R.layout.dialog_country, null);

		initPopView(layout);

		// A new popup is built on every tap of the field.
		window = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);

		ColorDrawable dw = new ColorDrawable(0xffffffff);
		window.setBackgroundDrawable(dw);
		window.showAtLocation(etCountry, Gravity.BOTTOM, 0, 0);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// Dims the activity to 80% opacity while the popup is open; the dismiss listener restores
		// full opacity.
		lp.alpha = 0.8f;
		this.getWindow().setAttributes(lp);

		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * 处理点击事件
	 * 
	 * @param layout
	 */
	private void initPopView(View layout) {
		layout.findViewById(R.id.dialog_country_china).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etCountry.setText(getString(R.string.country_select_china));
				ivEnter.setBackgroundResource(R.drawable.country_pass);
				window.dismiss();

			}
		});
		layout.findViewById(R.id.dialog_country_out).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etCountry.setText(getString(R.string.country_select_other));
				ivEnter.setBackgroundResource(R.drawable.country_pass);
				window.dismiss();
			}
		});
		layout.findViewById(R.id.dialog_country_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel closes the popup without changing the field.
				window.dismiss();
			}
		});
	}
}
