/*
 * Lets the user choose a PTZ speed from 1 to 10, one clickable row per speed, with a check image
 * shown only on the chosen row. The choice is kept in the default SharedPreferences under
 * "ptz_speed" and read back when the view is built, with 5 used when nothing is stored yet.
 * resetIvs both updates the images and stores the value. A click on a row stores that speed and
 * closes the host activity at once.
 */
package com.velleno.vstream.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.urmet.bv.bvcloudpro.R;

public class DevicePTZSpeedFragment extends BaseFragment implements View.OnClickListener{
	private static final int SET_INFO_PREPARE = 1;
	private static final String RESUME_OK = "ok";
	private static final String RESUME_NEED_REBOOT = "need_reboot";
	private static final String RESUME_OTHER_ERROR = "other error";
	private static final int TIME_OUT = 0;
	private LinearLayout layout1;
	private LinearLayout layout2;
	private LinearLayout layout3;
	private LinearLayout layout4;
	private LinearLayout layout5;
	private LinearLayout layout6;
	private LinearLayout layout7;
	private LinearLayout layout8;
	private LinearLayout layout9;
	private LinearLayout layout10;
	private ImageView iv1;
	private ImageView iv2;
	private ImageView iv3;
	private ImageView iv4;
	private ImageView iv5;
	private ImageView iv6;
	private ImageView iv7;
	private ImageView iv8;
	private ImageView iv9;
	private ImageView iv10;
	/**
	 * Order matters: element i holds the image for speed i + 1.
	 */
	private ImageView[] ivs;
	/**
	 * One-based speed, the same number that is stored under "ptz_speed".
	 */
	private int curIndex = 0;
	private SharedPreferences session = null;
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_dev_ptz_speed, container, false);
		
		layout1 = (LinearLayout) rootView.findViewById(R.id.dev_set_ptz_speed_1);
		layout2 = (LinearLayout) rootView.findViewById(R.id.dev_set_ptz_speed_2);
		layout3 = (LinearLayout) rootView.findViewById(R.id.dev_set_ptz_speed_3);
		layout4 = (LinearLayout) rootView.findViewById(R.id.dev_set_ptz_speed_4);
		layout5 = (LinearLayout) rootView.findViewById(R.id.dev_set_ptz_speed_5);
		layout6 = (LinearLayout) rootView.findViewById(R.id.dev_set_ptz_speed_6);
		layout7 = (LinearLayout) rootView.findViewById(R.id.dev_set_ptz_speed_7);
		layout8 = (LinearLayout) rootView.findViewById(R.id.dev_set_ptz_speed_8);
		layout9 = (LinearLayout) rootView.findViewById(R.id.dev_set_ptz_speed_9);
		layout10 = (LinearLayout) rootView.findViewById(R.id.dev_set_ptz_speed_10);
		iv1 = (ImageView) rootView.findViewById(R.id.dev_set_ptz_speed_1_iv);
		iv2 = (ImageView) rootView.findViewById(R.id.dev_set_ptz_speed_2_iv);
		iv3 = (ImageView) rootView.findViewById(R.id.dev_set_ptz_speed_3_iv);
		iv4 = (ImageView) rootView.findViewById(R.id.dev_set_ptz_speed_4_iv);
		iv5 = (ImageView) rootView.findViewById(R.id.dev_set_ptz_speed_5_iv);
		iv6 = (ImageView) rootView.findViewById(R.id.dev_set_ptz_speed_6_iv);
		iv7 = (ImageView) rootView.findViewById(R.id.dev_set_ptz_speed_7_iv);
		iv8 = (ImageView) rootView.findViewById(R.id.dev_set_ptz_speed_8_iv);
		iv9 = (ImageView) rootView.findViewById(R.id.dev_set_ptz_speed_9_iv);
		iv10 = (ImageView) rootView.findViewById(R.id.dev_set_ptz_speed_10_iv);
		ivs = new ImageView[]
				{iv1,iv2,iv3,iv4,iv5,iv6,iv7,iv8,iv9,iv10};
		session = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// Defaults to 5 when no speed has been saved yet.
		curIndex = session.getInt("ptz_speed", 5);
		resetIvs(curIndex);
		return rootView;
	}

	@Override
	protected void initData() {
		registerListener();
	}

	@Override
	public void onClick(View v) {
		// Each row id maps to its speed number; resetIvs stores it before finish, so the new speed
		// is saved by the time the activity closes.
		switch (v.getId()) {
		case R.id.dev_set_ptz_speed_1:
			resetIvs(1);
			mActivity.finish();
			break;
		case R.id.dev_set_ptz_speed_2:
			resetIvs(2);
			mActivity.finish();
			break;
		case R.id.dev_set_ptz_speed_3:
			resetIvs(3);
			mActivity.finish();
			break;
		case R.id.dev_set_ptz_speed_4:
			resetIvs(4);
			mActivity.finish();
			break;
		case R.id.dev_set_ptz_speed_5:
			resetIvs(5);
			mActivity.finish();
			break;
		case R.id.dev_set_ptz_speed_6:
			resetIvs(6);
			mActivity.finish();
			break;
		case R.id.dev_set_ptz_speed_7:
			resetIvs(7);
			mActivity.finish();
			break;
		case R.id.dev_set_ptz_speed_8:
			resetIvs(8);
			mActivity.finish();
			break;
		case R.id.dev_set_ptz_speed_9:
			resetIvs(9);
			mActivity.finish();
			break;
		case R.id.dev_set_ptz_speed_10:
			resetIvs(10);
			mActivity.finish();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Hides every check image and then shows the one for index, e.g. index 3 shows ivs[2]; index
	 * must be at most 10, the length of ivs, while 0 or less hides all images and stores nothing.
	 */
	private void resetIvs(int index){
		for(int i = 0; i < ivs.length; i++){
			ivs[i].setVisibility(View.GONE);
		}
		if(index > 0){
			ivs[index - 1].setVisibility(View.VISIBLE);
			// commit writes the value before returning, so it is already stored when onClick calls
			// finish straight after.
			session.edit().putInt("ptz_speed", index).commit();
		}
	}
	
	/**
	 * Uses the layouts found in initView, so it must run after them; every row goes to onClick.
	 */
	private void registerListener(){
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		layout5.setOnClickListener(this);
		layout6.setOnClickListener(this);
		layout7.setOnClickListener(this);
		layout8.setOnClickListener(this);
		layout9.setOnClickListener(this);
		layout10.setOnClickListener(this);
	}
}
