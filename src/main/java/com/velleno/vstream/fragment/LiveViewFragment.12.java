package com.velleno.vstream.fragment;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.model.ChannelInfo;
import com.velleno.vstream.model.MonitorInfo;
import com.velleno.vstream.util.FileOperation;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.view.CustomDialog;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class LiveViewFragment extends BaseFragment implements
		View.OnClickListener, IAVListener{
	
	private MonitorView monitorView;
	private boolean isSpeak = false;
	private boolean isPtzLeft = false;
	private boolean isPtzRight = false;
	private boolean isPtzUp = false;
	private boolean isPtzDown = false;
	private boolean isPtzPlus = false;
	private boolean isPtzReduce = false;
	private boolean isPtzPlusFoucus = false;
	private boolean isPtzReduceFoucus = false;
	private MonitorInfo curSelectedMonitor;
	private SharedPreferences session;

	private LinearLayout mLlCollect;
	private LinearLayout mLlCollectLand;

	private String username = "";
	private List<String> favoList = new ArrayList<String>();
	private boolean isCollectMode = false;
	private String curCollectName = "";
	private boolean isSupportAudio = false;

	/**
	 * The initial capacity of 16 matches the largest, 16-pane split.
	 */
	private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>(16);
	private ArrayList<MonitorInfo> playDevices;

	private ImageView mImgOne;
	private ImageView mImgFour;
	private ImageView mImgNine;
	private ImageView mImgHex;

	private String quality_smooth;
	private String quality_distinct;
	private String quality_hd;

	private ImageView land_iv_plus;
	private ImageView land_iv_reduce;
	private ImageView land_iv_plus_foucus;
	private ImageView land_iv_reduce_focus;


	private int channelCurSelected = 0;



	/**
	 * Saves every current device as one favourite group. Each device whose did is longer than 10
	 * characters gets its own line "username&name&did$channel", with the channel shifted to
	 * 1-based. If no device qualifies, nothing is written but the dialog still closes.
	 */
	private void showAddCollectDialog(String text) {
		getListViewData();
		final CustomDialog addDialog = new CustomDialog(getActivity(), R.style.CommonDialogStyle, R.layout.dialog_favorite);
		addDialog.setCanceledOnTouchOutside(true);
		addDialog.show();
		TextView tvDlgCancel = (TextView) addDialog.findViewById(R.id.dialog_favorite_cacel);
		TextView tvDlgOk = (TextView) addDialog.findViewById(R.id.dialog_favorite_ok);
		final EditText etName = (EditText) addDialog.findViewById(R.id.dialog_favorite_et);
		tvDlgCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addDialog.dismiss();
			}
		});

		tvDlgOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = etName.getText().toString().trim();
				// A duplicate name shows a toast and keeps the dialog open. Empty names, or names
				// containing '&', are silently ignored because '&' is the field separator in the
				// stored line.
				if (favoList.contains(name)) {
					ToastUtil.showToast(mActivity, getString(R.string.collection_tips_file_name_same));
					return;
				}
				if (name.length() == 0 || name.contains("&")) {
					return;
				}
				if (devices != null && devices.size() > 0) {
					for (MonitorInfo info : devices) {
						if (info.getDid() != null && info.getDid().length() > 10) {
							resetCollectMode(true);
							curCollectName = name;
							FileOperation.writeToFile(mActivity, FileOperation.FavoriteFile,
									username + "&" + name + "&" + info.getDid()
											+ "$" + (info.getChannel() + 1));
						}
					}
				}
				addDialog.dismiss();
				getListViewData();
			}
		});
	}
	/**
	 * Rebuilds favoList from the file. It keeps only lines with at least three '&' fields whose
	 * first field equals username, and adds each group name once even though a group spans several
	 * lines. An empty file yields an empty list.
	 */
	private void getListViewData() {
		favoList.clear();
		String favoriteString = FileOperation.readFromFile(getActivity(), FileOperation.FavoriteFile);
		String[] favoriteInfos = favoriteString.split("\n");
		for (int i = 0; i < favoriteInfos.length; i++) {
			String infoString = favoriteInfos[i];
			if (infoString.split("&").length > 2
					&& username.equals(infoString.split("&")[0])) {
				String name = infoString.split("&")[1];
				if (!favoList.contains(name)) {
					favoList.add(name);
				}
			}
		}
	}
	/**
	 * Returns false only for a split or stop button that does not match the current layout.
	 * Pressing the button of the already selected split, whether portrait or landscape, returns
	 * true, as does any other view id.
	 */
	private boolean checkClickId(int viewId) {
		if (mImgOne.isSelected()) {
			if (viewId == R.id.liveview_page_one_img || viewId == R.id.land_btn_split_1) {
				return true;
			}
		} else if (mImgFour.isSelected()) {
			if (viewId == R.id.liveview_page_four_img || viewId == R.id.land_btn_split_4) {
				return true;
			}
		} else if (mImgNine.isSelected()) {
			if (viewId == R.id.liveview_page_nine_img || viewId == R.id.land_btn_split_9) {
				return true;
			}
		} else if (mImgHex.isSelected() && (viewId == R.id.liveview_page_hex_img || viewId == R.id.land_btn_split_16)) {
			return true;
		}
		if (viewId == R.id.liveview_page_one_img || viewId == R.id.liveview_page_four_img || viewId == R.id.liveview_page_nine_img
				|| viewId == R.id.liveview_page_hex_img
				|| viewId == R.id.iv_all_stop
				|| viewId == R.id.land_btn_split_1 || viewId == R.id.land_btn_split_4 || viewId == R.id.land_btn_split_9
				|| viewId == R.id.land_btn_split_16
				|| viewId == R.id.land_iv_all_stop) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * Keeps the flag and both the portrait and landscape collect views in the same selected state.
	 */
	private void resetCollectMode(boolean isEditable) {
		if (!isEditable) {
			isCollectMode = false;
			mLlCollect.setSelected(false);
			mLlCollectLand.setSelected(false);
		} else {
			isCollectMode = true;
			mLlCollect.setSelected(true);
			mLlCollectLand.setSelected(true);
		}
	}

	/**
	 * Returns true only if the list is non-empty and every channel's did is still known to FList.
	 * A single unknown device fails the whole restore.
	 */
	private boolean checkRestorePlay(List<ChannelInfo> channelInfos) {
		if (null == channelInfos || channelInfos.size() == 0) {
			return false;
		}
		for (int i = 0; i < channelInfos.size(); i++) {
			if (FList.getInstance().getDeviceInfoById(channelInfos.get(i).getDid()) == null) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Runs on the Timer thread and only posts messages to handler, one per online device per tick.
	 * It locks playDevices so the list cannot change mid-iteration. The builder and message fields
	 * are reused across ticks.
	 */
	class CodeRateTimerTask extends TimerTask {
		private StringBuilder nickName = new StringBuilder();
		private Message message;

		@Override
		public void run() {
			synchronized (playDevices) {
				for (MonitorInfo device : playDevices) {
					if (!device.isOffLine) {
						nickName.setLength(0);
						String name = device.getNickName();
						nickName.append(name);
						if (device.getChannelSize() > 1) {
							nickName.append("-").append(device.getChannel() + 1);
						}
						// Quality 0, 4 and 5 map to the smooth label, 1 to 3 to the distinct
						// label, and anything else to HD. Example: a two-channel device "Cam" on
						// channel index 1, quality 2, at 128 gives "Cam-2-<distinct>-128KB/s".
						int quality = device.getQuality();
						if (quality == 5 || quality == 4 || quality == 0) {
							nickName.append("-").append(quality_smooth);
						} else if (quality == 3 || quality == 1 || quality == 2) {
							nickName.append("-").append(quality_distinct);
						} else {
							nickName.append("-").append(quality_hd);
						}
						nickName.append("-").append(device.monitor.codeRate).append("KB/s");
						int pos = device.getPosition();
						message = Message.obtain();
						message.what = 180;
						message.arg1 = pos;
						message.obj = nickName.toString();
						// Using the current uptime as the target time queues the message for
						// immediate delivery.
						handler.sendMessageAtTime(message, SystemClock.uptimeMillis());
						// This counts ticks. Once it passes 20, message 170 is posted on every
						// tick until the counter is lowered.
						device.monitor.NotDataTime++;
						if (device.monitor.NotDataTime > 20) {
							message = Message.obtain();
							message.what = 170;
							message.arg1 = pos;
							handler.sendMessageAtTime(message, SystemClock.uptimeMillis());
						}
						// Message 190 is only sent when frame data exists and the pane at pos is
						// visible.
						if (device.monitor.m_yuvDatas != null
							&& monitorView.getViewVisibility(16000, pos) == View.VISIBLE) {
							message = Message.obtain();
							message.what= 190;
							message.arg1 = pos;
							handler.sendMessageAtTime(message, SystemClock.uptimeMillis());
						}
					}
				}
			}
		};
	}
	class ReconnetTimerTask extends TimerTask {
		int position;

		/**
		 * The pane position is fixed when the task is created; run() only triggers a reconnect
		 * refresh for that pane.
		 */
		public ReconnetTimerTask(int position) {
			super();
			this.position = position;
		}

		@Override
		public void run() {
			monitorView.setRefreshReconnect(position);
		}

	}
	/**
	 * Each press records which flag it set, and the release branch below sends "stop" with the
	 * same command string as its "start". The pan buttons issue the opposite direction to their
	 * id: iv_ptz_down sends "up" and sets isPtzUp, iv_ptz_left sends "right" and sets isPtzRight,
	 * and so on. Keep each id, command and flag together when changing one.
	 */
	class PTZListener implements View.OnTouchListener {

		public boolean onTouch(View v, MotionEvent event) {

			switch (v.getId()) {
			case R.id.iv_plus:
			case R.id.land_iv_plus:
				// Zoom and focus use fixed "10" and "100" arguments. Pan reads the stored
				// "ptz_speed" (default 5) with "500".
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
							Integer.toString(curSelectedMonitor.getChannel()), "zoomin", "10", "100", "start");
					isPtzPlus = true;
					return true;
				}
				break;
			case R.id.iv_plus_foucus:
			case R.id.land_iv_plus_foucus:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
							Integer.toString(curSelectedMonitor.getChannel()), "focus_far", "10", "100", "start");
					isPtzPlusFoucus = true;
					return true;
				}
				break;
			case R.id.iv_ptz_down:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
							Integer.toString(curSelectedMonitor.getChannel()), "up",
							session.getInt("ptz_speed", 5) + "", "500", "start");
					isPtzUp = true;
					return true;
				}
				break;
			case R.id.iv_ptz_left:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
							Integer.toString(curSelectedMonitor.getChannel()), "right",
							session.getInt("ptz_speed", 5) + "", "500", "start");
					isPtzRight = true;
					return true;
				}
				break;
			case R.id.iv_ptz_right:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
							Integer.toString(curSelectedMonitor.getChannel()), "left",
							session.getInt("ptz_speed", 5) + "", "500", "start");
					isPtzLeft = true;
					return true;
				}
				break;
			case R.id.iv_ptz_up:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
							Integer.toString(curSelectedMonitor.getChannel()), "down",
							session.getInt("ptz_speed", 5) + "", "500", "start");
					isPtzDown = true;
					return true;
				}
				break;
			case R.id.iv_reduce:
			case R.id.land_iv_reduce:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
							Integer.toString(curSelectedMonitor.getChannel()), "zoomout", "10", "100", "start");
					isPtzReduce = true;
					return true;
				}
				break;
			case R.id.iv_reduce_focus:
			case R.id.land_iv_reduce_focus:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
							Integer.toString(curSelectedMonitor.getChannel()), "focus_near", "10", "100", "start");
					isPtzReduceFoucus = true;
					return true;
				}
				break;
			default:
				break;
			}

			// Only the first raised flag in this chain is checked, so one UP or CANCEL stops at
			// most one movement. The method returns true for every event, so the touch is always
			// consumed here.
			if (isPtzDown) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
							Integer.toString(curSelectedMonitor.getChannel()), "down",
							session.getInt("ptz_speed", 5) + "", "500", "stop");
					isPtzDown = false;
					return true;
				}
			} else if (isPtzRight) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
							Integer.toString(curSelectedMonitor.getChannel()), "right",
							session.getInt("ptz_speed", 5) + "", "500", "stop");
					isPtzRight = false;
					return true;
				}
			} else if (isPtzLeft) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
							Integer.toString(curSelectedMonitor.getChannel()), "left",
							session.getInt("ptz_speed", 5) + "", "500", "stop");
					isPtzLeft = false;
					return true;
				}
			} else if (isPtzUp) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
							Integer.toString(curSelectedMonitor.getChannel()), "up",
							session.getInt("ptz_speed", 5) + "", "500", "stop");
					isPtzUp = false;
					return true;
				}
			} else if (isPtzPlus) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
							Integer.toString(curSelectedMonitor.getChannel()), "zoomin", "10", "100", "stop");
					isPtzPlus = false;
					return true;
				}
			} else if (isPtzReduce) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
							Integer.toString(curSelectedMonitor.getChannel()), "zoomout", "10", "100", "stop");
					isPtzReduce = false;
					return true;
				}
			} else if (isPtzPlusFoucus) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
							Integer.toString(curSelectedMonitor.getChannel()), "focus_far", "10", "100", "stop");
					isPtzPlusFoucus = false;
					return true;
				}
			} else if (isPtzReduceFoucus) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(),
							Integer.toString(curSelectedMonitor.getChannel()), "focus_near", "10", "100", "stop");
					isPtzReduceFoucus = false;
					return true;
				}
			}
			return true;
		}

	}
	class SpeakListener implements View.OnClickListener, View.OnTouchListener {

		@Override
		public void onClick(View v) {
		}

		/**
		 * Every path returns false except the early exit when the current item fails its check, so
		 * other listeners on the view still receive the touch.
		 */
		public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
			if ((id == R.id.ll_speak || id == R.id.land_ll_speak)) {
				if (false == checkCurrentItemStatus(channelCurSelected)) {
					return true;
				}
				// While talking, the live audio stream is closed if the device supports audio, and
				// it is reopened on release. Start and stop each send both startTalk/stopTalk and
				// speak() with "start"/"stop".
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (isSupportAudio) {
						DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(),
										Integer.toString(curSelectedMonitor.getChannel()));
					}
					ToastUtil.showToast(mActivity, getString(R.string.start_talk));
					DevicesManage.getInstance().startTalk(curSelectedMonitor.getDid());
					DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");
					isSpeak = true;
					changeSpeakStatus(isSpeak);
					return false;
				}
			}
			// The release is handled on whichever view delivers the UP or CANCEL, as long as
			// isSpeak is set.
			if (isSpeak) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					ToastUtil.showToast(mActivity, getString(R.string.stop_talk));
					DevicesManage.getInstance().stopTalk(curSelectedMonitor.getDid());
					DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
					isSpeak = false;
					changeSpeakStatus(isSpeak);
					if (isSupportAudio) {
						DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(),
								Integer.toString(curSelectedMonitor.getChannel()));
					}
					return false;
				}
			}
			return false;
		}

	}

	private enum ChannelType {
        ONE, FOUR, NINE, HEX
    }

	// for callback
	@Override
	public void updateAVInfo(String arg0, int arg1, int arg2, int arg3, String arg4) {

	}

	@Override
	public void updateMoreDataAVInfo(String did, int oldVersion, byte[] data,
                                     int nType, int tech, int nVideoType, int progressive, int enc_method, int width) {

	}

	@Override
	public void updateMoreDataAVInfoDate(String did, int nCodeRate, int nFrate, byte coef) {

	}

	@Override
	public void updateMoreVFrame(String did, int oldVersion, Bitmap bmp) {

	}

	@Override
	public void updateMoreYUVFrame(String did, int msgType, byte[] yuv, int error,
                                   int width, int height, String errormsg) {

	}
}
