/*
 * Shows and edits a camera's infrared-cut settings by sending text requests through
 * DevicesManage.cmd902 and reading the XML replies that arrive as broadcasts. initData registers
 * the receiver and sends three GETs: device capabilities, IR-cut settings and motion settings.
 * Each reply is parsed into cap, ircut or move, and the views are filled once all three are
 * present. Spinner and seek-bar listeners write the user's choices back into ircut and move.
 * Saving sends the IR-cut PUT first and sends the motion PUT only after the device reports status
 * "0". A waiting dialog and a delayed timeout runnable cover every wait.
 */
package com.velleno.vstream.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.DeviceConfigActivity;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.xmlconfig.CAP_ALARM;
import com.velleno.vstream.model.xmlconfig.IRCUT;
import com.velleno.vstream.model.xmlconfig.MOVE;
import com.velleno.vstream.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vstream.util.HttpUtils;
import com.velleno.vstream.util.LogManager;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.util.XmlUtils;

/**
 * Implements OnSaveIVClickListener so that the host activity's save action calls callback().
 */
public class DeviceIRCut2Fragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener
{

	/**
	 * Each GET/PUT constant is a request line sent through cmd902. The *_XML constants are
	 * substrings matched against a reply's key or against the requestURL of a status reply.
	 */
	private static final String GET_INTELLI	= "GET /Pictures/1/Motion";//智能模式
	private static final String GET_INTELLI_XML	= "Motion";
	private static final String PUT_INTELLI	= "PUT /Pictures/1/Motion";
	private static final String PUT_INTELLI_xml = "/Motion";

	private static final String GET_IRCUT	 = "GET /Images/1/IrCutFilter";//红外
	private static final String GET_IRCUT_XML = "IrCutFillter";
	private static final String PUT_IRCUT 	 = "PUT /Images/1/IrCutFilter";
	private static final String PUT_IRCUT_XML   	 = "/IrCutFilter";
	
	private static final String GET_DEVCAP	= "GET /System/DeviceCap";//设备能力
	private static final String GET_DEVCAP_XML = "Device";
	private static final String PUT_DEVCAP_XML   	 = "/System/DeviceCap";

	private static final String RESULT_OK	 		= "ok";
	/**
	 * Mode values for the color and intelligent night modes. They are separate from the
	 * normal-mode values below, so a normal-mode comparison never matches them.
	 */
	private static final String MODE_INTELLIGENT 	= "intelligent";
	private static final String MODE_COLOR 			= "color";
	/**
	 * spReverse index 0 stores REVERSE_OPEN and index 1 stores REVERSE_CLOSE.
	 */
	private static final String REVERSE_CLOSE 		= "positive";
	private static final String REVERSE_OPEN 		= "reverse";
	private static final String OLD_IRCUT_MODE_UNSUPPORT = "unsupport";

	/**
	 * Normal-mode values written to IRCUT.Mode, kept in the same order as normalModeArray.
	 */
	private static final String NORMAL_PASSIVE = "passivity";
	private static final String NORMAL_DAY = "day";
	private static final String NORMAL_NIGHT = "night";
	private static final String NORMAL_ACTIVE = "initiative";
	private static final String NORMAL_TIME = "time";
	
	/**
	 * Seek-bar maximum. The switch time is progress plus 3, so it ranges from 3 to 15.
	 */
	private static final int NORMAL_SWITCH_MAX = 12;

	private static final int SET_IRCUT_PREPARE = 1;
	private Activity activity;
	private Spinner spIrMode;
	private Spinner spIntelliSharp;
	private Spinner spReverse;
	private Spinner spNormalMode;
	private Spinner spOldNormalMode;
	private SeekBar sbNormalSharp;
	private SeekBar sbNormalSwitch;
	private EditText etIntelliDelay;
	private TextView tvNormalSharp;
	private TextView tvNormalSwitch;

	private LinearLayout layoutNormal;
	private LinearLayout layoutIntelli;
	private LinearLayout layoutNormalTime;
	private LinearLayout layoutSB;
	private LinearLayout layoutReverse;

	/**
	 * dev is looked up by position in initData, so setPosition must be called first. cap, ircut
	 * and move stay null until their replies are parsed, which is why the listeners check for
	 * null.
	 */
	private DeviceInfo dev;
	private CAP_ALARM cap;
	private IRCUT ircut;
	private MOVE move;
	private int position;
	
	/**
	 * Position i of spNormalMode maps to normalModeArray[i]. The listener and getPutData both
	 * index this array directly.
	 */
	private String[] normalModeArray = new String[]{NORMAL_PASSIVE, NORMAL_DAY, NORMAL_NIGHT, NORMAL_ACTIVE, NORMAL_TIME};
	/**
	 * Position i of spIntelliSharp maps to intelliModeArray[i]. initViewsByData maps any unknown
	 * value back to position 0.
	 */
	private String[] intelliModeArray = new String[]{"lowest", "low", "middle", "high", "highest"};
	/**
	 * Times kept as zero-padded "HH:mm" strings. startH, startM, endH and endM seed the time
	 * pickers.
	 */
	private String startTime = "00:00";
	private String endTime = "00:00";
	private int startH, startM, endH, endM;
	private TextView tvStartTime;
	private TextView tvEndTime;
	/**
	 * Set to the PUT request line of the mode chosen in spIrMode, at positions 0 and 2.
	 */
	private String curPutTag = "";//用于区别对应的模式
	private String[] oldModeArray;
	private String curOldMode = "";
	private static final int TIME_OUT = 0;
	/**
	 * Waiting dialog. It is created once in initData and dismissed by a reply, by the timeout or
	 * by onDestroy.
	 */
	private Dialog exitDialog;
	
	/**
	 * Handles every config reply. Replies whose deviceId differs from dev's id are ignored.
	 */
	private BroadcastReceiver receiver  = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
            String action = intent.getAction();
            int actionCode = -1;
            // Turns the broadcast action into a code. Any action other than the registered one
            // leaves -1, and the second switch then does nothing.
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    if (action.equals("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"))
                        actionCode = 0;
                    break;
            }
            switch (actionCode) {
                case 0:
                    String http = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    if (deviceId != null && deviceId.equals(dev.getDid()))
                    {
                        // If checkInvalid returns false, the device is treated as not supporting
                        // the request: the dialog closes, a toast shows and the host activity
                        // finishes.
                        if(!HttpUtils.checkInvalid(http)){
                            exitDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                            return;
                        }
                        String xml = HttpUtils.getResponseXML(http);
                        LogManager.e("ircut", xml);
                        // A null key means the reply has no recognizable root, so it is dropped.
                        String key = HttpUtils.getHttpXmlInfo(xml);
                        if (key == null) {
                            return;
                        }
                        // Replies can arrive in any order, so each GET branch repeats the
                        // all-three check. For example, motion, then capabilities, then IR-cut:
                        // only the third reply calls initViewsByData.
                        if(key.contains(GET_DEVCAP_XML)){
                            cap = XmlUtils.parseCAP(xml);
                            if (!(cap == null||ircut == null || move == null)) {
                                initViewsByData();
                            }
                        }else if(key.contains(GET_IRCUT_XML)){
                            ircut = XmlUtils.parseIRCUT(xml);
                            if (!(cap == null ||ircut == null||move == null)) {
                                initViewsByData();
                            }
                        }else if(key.contains(GET_INTELLI_XML)){
                            // The dialog closes on the motion reply even if the capability or
                            // IR-cut reply has not arrived yet.
                            exitDialog.dismiss();
                            move = XmlUtils.parseMove(xml);
                            if (!(cap == null|| ircut == null|| move == null)) {
                                initViewsByData();
                            }
                        }else if(key.contains("ResponseStatus")){
                            RESPONSESTATUS res = XmlUtils.parseResponse(xml);
                            // This is the first step of a two-step save. A "0" status from the
                            // IR-cut PUT sends the motion PUT, and the dialog stays open until
                            // that reply arrives. Any other status closes the dialog, and no
                            // motion PUT is sent.
                            if(res.requestURL.contains(PUT_IRCUT_XML)){
                                if("0".equals(res.statusCode)){
                                    String putIntelli = PUT_INTELLI + "\r\n\r\n" + getMoveXML();
                                    DevicesManage.getInstance().cmd902(dev.getDid(), putIntelli, PUT_INTELLI);
                                }else{
                                    exitDialog.dismiss();
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                                }
                            }else if(res.requestURL.contains(PUT_INTELLI_xml)){

                                exitDialog.dismiss();
                                if("0".equals(res.statusCode)){
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                }else{
                                    ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                                }
                            }
                            else if(res.requestURL.contains(PUT_DEVCAP_XML)){
                                DevicesManage.getInstance().cmd902(dev.getDid(), GET_IRCUT, GET_IRCUT);
                            }
                        }
                    }
                    break;
            }

        }
	};

	/**
	 * The TIME_OUT message shows the timeout toast only when the dialog is still open, so a late
	 * timeout after a reply does nothing visible.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TIME_OUT:
				if (exitDialog.isShowing()) {
					exitDialog.dismiss();
					ToastUtil.showToast(mActivity, getString(R.string.channel_request_timeout));
				}
				break;
			}
		}
	};
	
	 /**
	  * Posted with a delay by initData and callback. It checks the dialog before messaging the
	  * handler, so the check happens twice.
	  */
	 private Runnable runnable = new Runnable() 
	 {    
	        @Override    
	        public void run() 
	        {    
	            if(exitDialog.isShowing()){
	            	handler.sendEmptyMessage(TIME_OUT);
	            }
	        }    
	    }; 
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Only inflates the layout and binds views. Listeners and data are attached later in
		// initData.
		View view = inflater.inflate(R.layout.fragment_dev_ircut_new, container, false);
		layoutNormal = (LinearLayout)view.findViewById(R.id.ircut_normal_layout);
		layoutIntelli = (LinearLayout)view.findViewById(R.id.ircut_intelli_layout);
		layoutNormalTime = (LinearLayout)view.findViewById(R.id.frag_dev_ircut_time);
		layoutSB = (LinearLayout)view.findViewById(R.id.ircut_normal_sb_layout);
		layoutReverse = (LinearLayout)view.findViewById(R.id.ircut_reverse_layout);
		spIrMode = (Spinner) view.findViewById(R.id.ircut_night_mode);
		spNormalMode = (Spinner) view.findViewById(R.id.ircut_normal_mode);
		spIntelliSharp = (Spinner) view.findViewById(R.id.ircut_intelli_sharp);
		spReverse = (Spinner) view.findViewById(R.id.ircut_reverse);
		spOldNormalMode = (Spinner)view.findViewById(R.id.ircut_normal_old_mode);
		
		sbNormalSharp = (SeekBar)view.findViewById(R.id.ircut_normal_sharp_sb);
		sbNormalSwitch = (SeekBar)view.findViewById(R.id.ircut_normal_switch_sb);
		
		etIntelliDelay = (EditText)view.findViewById(R.id.ircut_intelli_et);
		
		tvNormalSharp = (TextView)view.findViewById(R.id.ircut_normal_sharp_tv);
		tvNormalSwitch = (TextView)view.findViewById(R.id.ircut_normal_switch_tv);
		
		tvStartTime = (TextView)view.findViewById(R.id.frag_dev_ircut_time_start);
		tvEndTime = (TextView)view.findViewById(R.id.frag_dev_ircut_time_end);
		
		return view;
	}

	@Override
	protected void initData()
	{
		activity = mActivity;
		dev = FList.getInstance().get(position);
		// The receiver is registered before the GETs are sent, so replies are not broadcast while
		// nothing is listening.
		regFilter();
		// Three independent GETs. The receiver does not depend on the order of their replies.
		DevicesManage.getInstance().cmd902(dev.getDid(), GET_DEVCAP, GET_DEVCAP);
		DevicesManage.getInstance().cmd902(dev.getDid(), GET_IRCUT, GET_IRCUT);
		DevicesManage.getInstance().cmd902(dev.getDid(), GET_INTELLI, GET_INTELLI);
		
		spIrMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int index,
					long id)
			{
				// Index 0 means normal mode, 1 color and 2 intelligent. Only index 1 writes
				// ircut.Mode here; getPutData sets the final Mode from the spinner positions at
				// save time.
				if(index == 0){
					curPutTag = PUT_IRCUT;
					layoutNormal.setVisibility(View.VISIBLE);
					layoutIntelli.setVisibility(View.GONE);
				}else if(index == 1){
					if (ircut != null) {
						ircut.Mode = MODE_COLOR;
					}
					layoutNormal.setVisibility(View.GONE);
					layoutIntelli.setVisibility(View.GONE);
				}else if(index == 2){
					curPutTag = PUT_INTELLI;
					layoutNormal.setVisibility(View.GONE);
					layoutIntelli.setVisibility(View.VISIBLE);
				}
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		spNormalMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int index,
					long id)
			{
				// Index 4 is "time", which needs the start/end time row. Every selection also
				// writes the matching normal-mode value into ircut.Mode.
				if(index == 4){
					layoutNormalTime.setVisibility(View.VISIBLE);
				}else{
					layoutNormalTime.setVisibility(View.GONE);
				}
				if(ircut != null){
					ircut.Mode = normalModeArray[index];
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		spReverse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int index,
					long id)
			{
				// Before the IR-cut reply arrives there is nothing to write to, so the selection
				// is ignored.
				if (ircut == null) {
					return;
				}
				if(index == 0)
				{
					ircut.IrCutReverse = REVERSE_OPEN;
				}else{
					ircut.IrCutReverse = REVERSE_CLOSE;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		spIntelliSharp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int index,
					long id)
			{
				if (move != null) {
					move.senstive = intelliModeArray[index];
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		
		// Position i of spOldNormalMode maps to oldModeArray[i]. Index 3 ("time") shows the time
		// row and refreshes both labels from startTime and endTime.
		oldModeArray = new String[]{"auto", "day", "night", "time"};
		spOldNormalMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int index,
					long id)
			{
				curOldMode = oldModeArray[index];
				if(3 == index){
					layoutNormalTime.setVisibility(View.VISIBLE);
					tvStartTime.setText(startTime);
					tvEndTime.setText(endTime);
				}else{
					layoutNormalTime.setVisibility(View.GONE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// Sensitivity ranges from 0 to 100 and is stored in ircut as a decimal string.
		sbNormalSharp.setMax(100);
		sbNormalSharp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar){}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				tvNormalSharp.setText(progress + "");
				if(ircut != null){
					ircut.Sensitivity = progress + "";
				}
			}
		});
		
		sbNormalSwitch.setMax(NORMAL_SWITCH_MAX);
		sbNormalSwitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar){}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// The label and stored value are progress plus 3. For example, progress 0 gives
				// "3" and progress 12 gives "15"; initViewsByData subtracts 3 when loading.
				tvNormalSwitch.setText(progress + 3 + "");
				if (ircut != null) {
					ircut.SwitchTime = (progress + 3) + "";
				}
			}
		});
		
		
		// Both labels route to onClick, which opens the time pickers.
		tvStartTime.setOnClickListener(this);
		tvEndTime.setOnClickListener(this);

		tvStartTime.setText(startTime);
		tvEndTime.setText(endTime);
		// The dialog is built only once and reused. It is shown now with a 12-second timeout
		// covering the three GETs.
		if (exitDialog == null) {
			exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
			exitDialog.setContentView(R.layout.dialog_layout);
			exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			exitDialog.setCancelable(true);
		}
		exitDialog.show();
		handler.postDelayed(runnable, 12 * 1000);
	}

	/**
	 * Opens a 24-hour TimePickerDialog seeded from the stored hour and minute. The chosen time is
	 * saved as zero-padded "HH:mm", so 7:5 becomes "07:05", and the matching label is updated.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.frag_dev_ircut_time_start:
				TimePickerDialog	dp = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						startTime = String.format("%02d:%02d", hourOfDay, minute);
						tvStartTime.setText(startTime);
					}
				}, startH, startM, true);
				dp.show();
				break;
			case R.id.frag_dev_ircut_time_end:
				TimePickerDialog	dp1 = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						endTime = String.format("%02d:%02d", hourOfDay, minute);
						tvEndTime.setText(endTime);
					}
				}, endH, endM, true);
				dp1.show();
				break;
		}
	}
	
	/**
	 * Called only when cap, ircut and move are all non-null. spIrMode stays enabled only if cap
	 * supports both color and intelligent night. A Mode that is neither color nor intelligent
	 * leaves spIrMode at its current position, which is normal mode at index 0. setSelection fires
	 * the spinner listeners, which write the mapped values back into ircut and move.
	 */
	private void initViewsByData(){
		
		//初始化模式
		if(cap != null && cap.ColorNight && cap.IntelligentNight){
			spIrMode.setEnabled(true);
		}else{
			spIrMode.setEnabled(false);
		}
		if(MODE_COLOR.equals(ircut.Mode)){
			spIrMode.setSelection(1);
		}else if(MODE_INTELLIGENT.equals(ircut.Mode)){
			spIrMode.setSelection(2);
		}
		//初始化智能模式
		if("low".equals(move.senstive)){
			spIntelliSharp.setSelection(1);
		}else if("middle".equals(move.senstive)){
			spIntelliSharp.setSelection(2);
		}else if("high".equals(move.senstive)){
			spIntelliSharp.setSelection(3);
		}else if("highest".equals(move.senstive)){
			spIntelliSharp.setSelection(4);
		}else{
			spIntelliSharp.setSelection(0);
		}
		//初始化正常模式
		sbNormalSharp.setProgress(Integer.parseInt(ircut.Sensitivity));
		sbNormalSwitch.setProgress(Integer.parseInt(ircut.SwitchTime)-3);
		// Color and intelligent match none of these values, so spNormalMode keeps its position in
		// those modes.
		if(NORMAL_PASSIVE.equals(ircut.Mode)){
			spNormalMode.setSelection(0);
		}else if(NORMAL_DAY.equals(ircut.Mode)){
			spNormalMode.setSelection(1);
		}else if(NORMAL_NIGHT.equals(ircut.Mode)){
			spNormalMode.setSelection(2);
		}else if(NORMAL_ACTIVE.equals(ircut.Mode)){
			spNormalMode.setSelection(3);
		}else if(NORMAL_TIME.equals(ircut.Mode)){
			spNormalMode.setSelection(4);
		}
		//初始化正常模式时间
		getTime(ircut.DayStartTime, ircut.DayEndTime);
		tvStartTime.setText(startTime);
		tvEndTime.setText(endTime);
		
		// Either "true" or the REVERSE_OPEN value selects index 0. Anything else selects index 1.
		if("true".equals(ircut.IrCutReverse) || REVERSE_OPEN.equals(ircut.IrCutReverse))
		{
			spReverse.setSelection(0);
		}else{
			spReverse.setSelection(1);
		}
		
		//初始化间隔模式
		etIntelliDelay.setText(ircut.ColorLastTime + "");
	}
	
	private void regFilter()
	{
		IntentFilter filter = new IntentFilter(); 
		filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
		getActivity().registerReceiver(receiver, filter);
	}

	/**
	 * Index into FList that selects the device shown by this fragment.
	 */
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
	/**
	 * Removes the pending runnable and any queued TIME_OUT so that no toast appears after
	 * destruction. It then closes the dialog and unregisters the receiver that initData
	 * registered.
	 */
	@Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
        handler.removeMessages(TIME_OUT);
        if (exitDialog != null && exitDialog.isShowing()) {
        	exitDialog.dismiss();
        }
        if(receiver != null){
        	getActivity().unregisterReceiver(receiver);
        }
    }

	/**
	 * Splits each time on ':' and uses the first two parts. For example, "6:5:00" gives startH 6,
	 * startM 5 and startTime "06:05". An input without ':' throws ArrayIndexOutOfBoundsException,
	 * and non-numeric parts throw NumberFormatException.
	 */
	private void getTime(String start, String end){
		String startH = start.split(":")[0];
		String startM = start.split(":")[1];
		String endH = end.split(":")[0];
		String endM = end.split(":")[1];
		this.startH = Integer.parseInt(startH);
		this.startM = Integer.parseInt(startM);
		this.endH = Integer.parseInt(endH);
		this.endM = Integer.parseInt(endM);
		startTime = String.format("%02d:%02d", this.startH, this.startM);
		endTime = String.format("%02d:%02d", this.endH, this.endM);
	}
	
	/**
	 * Runs on the host's save action and does nothing until the IR-cut settings have loaded. The
	 * request is the PUT line, a blank line, then the XML body. The pending timeout is removed
	 * before reposting, so an earlier 12-second timeout cannot close the dialog early.
	 */
	@Override
	public void callback()
	{
		if(ircut == null){
			return;
		}
		getPutData();
		String putIrcut = PUT_IRCUT + "\r\n\r\n" + getIrcutXML();
		DevicesManage.getInstance().cmd902(dev.getDid(), putIrcut, PUT_IRCUT);
		exitDialog.show();
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 10 * 1000);
	}

	/**
	 * Copies the view state into ircut before the PUT. Spinner position 1 sets Mode to color, 2 to
	 * intelligent, and any other position uses the normal-mode value at spNormalMode's position.
	 */
	private void getPutData(){
		 
		if(spIrMode.getSelectedItemPosition() == 1){
			ircut.Mode = MODE_COLOR;
		}else if(spIrMode.getSelectedItemPosition() == 2){
			ircut.Mode = MODE_INTELLIGENT;
		}else{
			ircut.Mode = normalModeArray[spNormalMode.getSelectedItemPosition()];
		}
		
		
		// The delay is clamped to the range 10 to 600: an empty field gives "10", "5" gives "10"
		// and "900" gives "600". Non-numeric text makes parseInt throw.
		ircut.ColorLastTime = etIntelliDelay.getText().toString();
		if(ircut.ColorLastTime == null || ircut.ColorLastTime.length() == 0){
			ircut.ColorLastTime = "10";
		}
		if(ircut.ColorLastTime != null && ircut.ColorLastTime.length() > 0){
			if(Integer.parseInt(ircut.ColorLastTime) > 600){
				ircut.ColorLastTime = "600";
			}else if(Integer.parseInt(ircut.ColorLastTime) < 10){
				ircut.ColorLastTime = "10";
			}
		}
		// Converts "HH:mm" to "HH:mm:00" with zero padding, so "06:05" becomes "06:05:00".
		ircut.DayStartTime = String.format("%02d", Integer.parseInt(startTime.split(":")[0])) + ":"+ String.format("%02d", Integer.parseInt(startTime.split(":")[1])) + ":00";
		ircut.DayEndTime = String.format("%02d", Integer.parseInt(endTime.split(":")[0])) + ":"+ String.format("%02d", Integer.parseInt(endTime.split(":")[1])) + ":00";
	}
	
	
	/**
	 * Fills the positional %n$s slots in order with the seven ircut fields. The root tag uses the
	 * same spelling as GET_IRCUT_XML.
	 */
	private String getIrcutXML(){
		String putIrcut = "<IrCutFillter Version=\"1.0\">\n" +
				"<Mode>%1$s</Mode>\n" +
				"<DayStartTime>%2$s</DayStartTime>\n" +
				"<DayEndTime>%3$s</DayEndTime>\n" +
				"<Sensitivity>%4$s</Sensitivity>\n" +
				"<SwitchTime>%5$s</SwitchTime>\n" +
				"<IrCutReverse>%6$s</IrCutReverse>\n" +
				"<ColorLastTime>%7$s</ColorLastTime>\n" +
				"</IrCutFillter>";
				
		return String.format(putIrcut, ircut.Mode, ircut.DayStartTime, ircut.DayEndTime, ircut.Sensitivity, ircut.SwitchTime, ircut.IrCutReverse
				, ircut.ColorLastTime);
				
	}
	
	/**
	 * Sends move.enable as read from the device, together with the sensitivity chosen in
	 * spIntelliSharp. This runs only from the receiver after the IR-cut PUT succeeds.
	 */
	private String getMoveXML(){
		String putIntelli = "<Motion Version=\"1.0\">\n" +
				"<Enable>%1$s</Enable>\n" +
				"<Senstive>%2$s</Senstive>\n" +
				"</Motion>";
		return String.format(putIntelli, move.enable, move.senstive);
	}
	
	/**
	 * Parses hour and minute like getTime, but leaves all four fields unchanged when either input
	 * is null or lacks ':'. It does not update startTime or endTime.
	 */
	private void splidTime(String startStr, String endStr){
		if (startStr == null||endStr == null) {
			return;
		}
		String[] startSplid = startStr.split(":");
		String[] endSplid = endStr.split(":");
		if (startSplid.length > 1&&endSplid.length > 1) {
			startH = Integer.parseInt(startSplid[0]);
			startM = Integer.parseInt(startSplid[1]);
			endH = Integer.parseInt(endSplid[0]);
			endM = Integer.parseInt(endSplid[1]);
		}
	}
	

}
