/*
 * Shows and edits the audio stream settings of one device, chosen by index from the shared FList.
 * initData registers a broadcast receiver, sends a GET command through DevicesManage, shows a
 * non-cancelable dialog and starts a 10-second timeout. Replies come back as broadcasts for that
 * device; they are parsed into mAudio and pushed into the views. The seek bars and spinner write
 * changes back into mAudio, and the save button sends it as a PUT command whose status reply is
 * shown as a toast. position must be set before initData runs, since it selects the device.
 */
package com.velleno.vstream.fragment;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.xmlconfig.AUDIO;
import com.velleno.vstream.model.xmlconfig.PutXMLString;
import com.velleno.vstream.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vstream.util.HttpUtils;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.util.XmlUtils;

public class DeviceAudioFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * The message code the handler treats as a request timeout.
	 */
	private static final int TIME_OUT = 0;
	/**
	 * Both request lines are used as the command text and also as the third argument to cmd902.
	 */
	private static final String GET_AUDIO = "GET /Streams/AudioStream";
	private static final String PUT_AUDIO = "PUT /Streams/AudioStream";
	/**
	 * Matched as a substring of the reply's XML tag to recognise a GET reply.
	 */
	private static final String GET_AUDIO_XML = "AudioStream";
	/**
	 * Matched within a ResponseStatus requestURL to recognise replies to the PUT.
	 */
	private static final String PUT_AUDIO_XML = "/Streams/AudioStream";

	private TextView tvAudioFormat;
	private TextView tvInput;
	private TextView tvOutput;
	private SeekBar sbInput;
	private SeekBar sbOutput;
	private Spinner spAudioType;
	private Button btnSave;

	private Dialog defaultDialog;
	private Activity mAcitivity;
	private DeviceInfo dev;

	/**
	 * Stays null until the first GET reply is parsed; the listeners only write into it when it is
	 * non-null, and save does nothing while it is null.
	 */
	private AUDIO mAudio;

	private int position;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_set_audio, container, false);
		tvAudioFormat = (TextView)view.findViewById(R.id.dev_audio_code);
		tvInput = (TextView)view.findViewById(R.id.dev_audio_tv_input);
		tvOutput = (TextView)view.findViewById(R.id.dev_audio_tv_output);
		sbInput = (SeekBar)view.findViewById(R.id.dev_audio_sb_input);
		sbOutput = (SeekBar)view.findViewById(R.id.dev_audio_sb_output);
		spAudioType = (Spinner)view.findViewById(R.id.dev_audio_type);
		btnSave = (Button)view.findViewById(R.id.frag_audio_save);

		// Volumes run from 0 to 100 and are stored in mAudio as strings, so a progress of 75
		// becomes "75".
		sbInput.setMax(100);
		sbOutput.setMax(100);

		sbInput.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int input, boolean b) {
				// This also fires when initViewByDate sets the progress, which writes the same
				// value back.
				if (mAudio != null) {
					mAudio.AudioInVolume = String.valueOf(input);
				}
				tvInput.setText(input + "");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		sbOutput.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int output, boolean b) {
				if (mAudio != null) {
					mAudio.AudioOutVolume = String.valueOf(output);
				}
				tvOutput.setText(output+"");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		spAudioType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				if (mAudio != null) {
					// Index 0 means microphone and any other index means line-in, which mirrors
					// the mapping in initViewByDate.
					if (i == 0) {
						mAudio.AudioInMethod = "microphone";
					} else {
						mAudio.AudioInMethod = "line-in";
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
		return view;
	}

	@Override
	protected void initData() {
		mAcitivity = this.getActivity();
		btnSave.setOnClickListener(this);
		dev = FList.getInstance().get(position);
		// The receiver is registered before the command is sent so that the reply cannot arrive
		// unheard.
		regFilter();
		DevicesManage.getInstance().cmd902(dev.getDid(), GET_AUDIO, GET_AUDIO);
		if (defaultDialog == null) {
			defaultDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
			defaultDialog.setContentView(R.layout.dialog_layout);
			defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			defaultDialog.setCancelable(false);
		}
		defaultDialog.show();
		// If no reply dismisses the dialog within 10 seconds, the runnable reports a timeout.
		handler.postDelayed(runnable, 10 * 1000);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.frag_audio_save:
				if (mAudio == null) {
					return;
				}
				// The body is laid out like an HTTP message: the request line, a blank line, then
				// the XML.
				String putStr = PUT_AUDIO + "\r\n\r\n" + PutXMLString.getAudio(mAudio);
				DevicesManage.getInstance().cmd902(dev.getDid(), putStr, PUT_AUDIO);
				defaultDialog.show();
				// Any pending timeout is removed first, so only one is queued and the 10-second
				// window restarts.
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, 10 * 1000);
				break;
		}
	}

	private void initViewByDate() {
		tvAudioFormat.setText(mAudio.AudioInCodec);
		// AudioInVolume must be a numeric string, because parseInt throws on an empty or
		// non-numeric value; an empty AudioOutVolume is skipped instead.
		sbInput.setProgress(Integer.parseInt(mAudio.AudioInVolume));
		if (mAudio.AudioOutVolume.length() > 0) {
			sbOutput.setProgress(Integer.parseInt(mAudio.AudioOutVolume));
		}
		// Any method other than "line-in", null included, selects index 0.
		if ("line-in".equals(mAudio.AudioInMethod)) {
			spAudioType.setSelection(1);
		} else {
			spAudioType.setSelection(0);
		}

	}

	private void regFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
		// The receiver is registered on the host activity and unregistered in onDestroy.
		mAcitivity.registerReceiver(receiver, filter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
				case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
					String http = intent.getStringExtra("http");
					String tag = intent.getStringExtra("tag");
					String did = intent.getStringExtra("deviceId");
					// Broadcasts for other devices, or with no device id, are ignored.
					if (did != null && did.equals(dev.getDid())) {
						if (!HttpUtils.checkInvalid(http)) {
							defaultDialog.dismiss();   //不支持,直接关闭
							ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
							mActivity.finish();
							break;
						}
						String s = HttpUtils.getResponseXML(http);
						String xmlTag = HttpUtils.getHttpXmlInfo(s);
						// An unrecognised reply is dropped and leaves the dialog up, so the
						// pending timeout will still fire.
						if (xmlTag == null) {
							break;
						} else if (xmlTag.contains(GET_AUDIO_XML)) {
							defaultDialog.dismiss();
							// The XML is extracted again from the raw reply and parsed; a null
							// result closes the screen just like an invalid reply.
							mAudio = XmlUtils.parseAudio(HttpUtils.getResponseXML(http));
							if (mAudio == null) {
								ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
								mActivity.finish();
							} else {
								initViewByDate();
							}
						} else if (xmlTag.contains("ResponseStatus")) {
							RESPONSESTATUS status = XmlUtils.parseResponse(HttpUtils.getResponseXML(http));
							// Only status replies for the PUT audio URL are handled here, and a
							// statusCode of "0" counts as success.
							if (status.requestURL.contains(PUT_AUDIO_XML)) {
								defaultDialog.dismiss();
								if ("0".equals(status.statusCode)) {
									ToastUtil.showToast(mActivity, getString(R.string.modify_success));
								} else {
									ToastUtil.showToast(mActivity, getString(R.string.modify_error));
								}
							}
						}
					}
					break;
			}
		}
	};

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only TIME_OUT messages are acted on.
			if (msg.what == TIME_OUT) {
				ToastUtil.showToast(mAcitivity, getString(R.string.channel_request_timeout));
				if (defaultDialog != null)
					defaultDialog.dismiss();
			}
		}
	};

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// A reply that has already dismissed the dialog turns the timeout into a no-op.
			if (defaultDialog.isShowing()) {
				handler.sendEmptyMessage(TIME_OUT);
			}
		}
	};

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the pending runnable and the queued messages keeps a timeout toast from
		// appearing after the fragment is destroyed.
		handler.removeCallbacks(runnable);
		handler.removeMessages(TIME_OUT);
		if (defaultDialog != null) {
			defaultDialog.dismiss();
		}
		if (receiver != null) {
			this.getActivity().unregisterReceiver(receiver);
		}
	}
}
