package com.velleno.vstream.fragment;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velleno.vstream.MyApplication;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.model.ChannelInfo;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.MonitorInfo;
import com.velleno.vstream.util.SharedPreferenceUtil;
import com.velleno.vstream.view.ChannelVO;
import com.velleno.vstream.view.PageIndicatorsView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LiveViewFragment extends BaseFragment implements View.OnClickListener, IAVListener {
	private RelativeLayout mHeaderBar, mControlBar, mLandModeBar;
	private FrameLayout mModeBar;
	private HorizontalScrollView mLandControlBar;
	private MonitorView monitorView;
	private Timer mTimer;
	private SharedPreferences session;
	private SlidingMenu mSlidingMenu;

	private boolean fullScreen = false, isHidden = false, isSupportPTZ = false;

	private int hiddenSelected = 0;

	private List<Integer> offLineDidPositions = new ArrayList<Integer>();

	private int channelSupportAudio = -1;

	private ImageView mImgStopAllLand, mImgStopAll;

	private RelativeLayout land_showPtz, showPtz;

	private PageIndicatorsView indicatorsView, indicatorsViewLand;

	private Boolean isBackByLandscape = false;

	private String curCollectName = "";

	private LinearLayout id_land_layout_ptz_operate, id_layout_ptz_operate;

	private CheckBox ptz_zoom, ptz_auto, ptz_focus;
	private CheckBox land_ptz_focal_length, land_ptz_focus, land_ptz_auto;

	private LinearLayout id_land_layout_ptz_operate_focus, id_layout_ptz_operate_focus;

	private PopupWindow ptzPop;

	private ArrayList<MonitorInfo> playDevices, totalDevices;

	private MonitorInfo curSelectedMonitor;

	private boolean isSupportAudio = false;

	private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>(16);
	private ArrayList<MonitorInfo> selectedDevices = new ArrayList<MonitorInfo>(16);

	private int channelCurSelected = 0;
	private int channelTotal = 4;

	private enum ChannelType {
		ONE, FOUR, NINE, HEX
	}

	private ChannelType channelType;
	private ChannelType isInitMode;

	private void landscapeScreen() {
		fullScreen = true;
		MyApplication.showOrHideFullScreen(getActivity(), true);
		mHeaderBar.setVisibility(View.GONE);
		mControlBar.setVisibility(View.GONE);
		mModeBar.setVisibility(View.GONE);
		mLandModeBar.setVisibility(View.VISIBLE);
		mLandControlBar.setVisibility(View.VISIBLE);
		monitorView.fullScreenView(channelTotal, fullScreen);

		// The sliding menu can be dragged from the edge only outside full screen.
		control(!fullScreen);

		// Only the first visible PTZ panel is moved to its landscape twin and marked selected. The
		// else-if chain stops there.
		if (isSupportPTZ) {
			land_showPtz.setVisibility(View.VISIBLE);

			if (id_layout_ptz_operate.getVisibility() == View.VISIBLE) {
				id_layout_ptz_operate.setVisibility(View.GONE);
				id_land_layout_ptz_operate.setVisibility(View.VISIBLE);
				land_ptz_focal_length.setSelected(true);
				closeOperateFocus();
			} else if (id_layout_ptz_operate_focus.getVisibility() == View.VISIBLE) {
				id_layout_ptz_operate_focus.setVisibility(View.GONE);
				id_land_layout_ptz_operate_focus.setVisibility(View.VISIBLE);
				land_ptz_focus.setSelected(true);
				closeOperateFocus();
			} else if (ptzPop != null && ptzPop.isShowing()) {
				land_ptz_auto.setSelected(true);
				closeOperateFocus();
			}
		}
	}

	private void portraitScreen() {
		fullScreen = false;

		MyApplication.showOrHideFullScreen(getActivity(), false);

		mHeaderBar.setVisibility(View.VISIBLE);
		mControlBar.setVisibility(View.VISIBLE);
		mModeBar.setVisibility(View.VISIBLE);
		mLandModeBar.setVisibility(View.GONE);
		mLandControlBar.setVisibility(View.GONE);
		monitorView.fullScreenView(channelTotal, fullScreen);

		control(!fullScreen);

		// Mirror of landscapeScreen: the visible landscape PTZ panel moves to its portrait twin.
		if (isSupportPTZ) {
			showPtz.setVisibility(View.VISIBLE);

			if (id_land_layout_ptz_operate.getVisibility() == View.VISIBLE) {
				id_land_layout_ptz_operate.setVisibility(View.GONE);
				id_layout_ptz_operate.setVisibility(View.VISIBLE);
				ptz_zoom.setSelected(true);
				closeOperateFocusLand();
			} else if (id_land_layout_ptz_operate_focus.getVisibility() == View.VISIBLE) {
				id_land_layout_ptz_operate_focus.setVisibility(View.GONE);
				id_layout_ptz_operate_focus.setVisibility(View.VISIBLE);
				ptz_focus.setSelected(true);
				closeOperateFocusLand();
			} else if (ptzPop != null && ptzPop.isShowing()) {
				ptz_auto.setSelected(true);
				closeOperateFocusLand();
			}
		}
	}

	private void control(boolean flag) {
		if (flag) {
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		} else {
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientation changes are ignored while hidden. onHiddenChanged handles re-layout on
		// return.
		if (isHidden) {
			return;
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// FOUR mode uses its own layout routines, and every other mode goes through the
			// ByInitMode variants.
			if (isInitMode == ChannelType.FOUR) {
				landscapeScreen();
			} else {
				landscapeScreenByInitMode();
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (isInitMode == ChannelType.FOUR) {
				portraitScreen();
			} else {
				portraitScreenByInitMode();
			}
		}

		handler.sendEmptyMessage(14000);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Auto-play runs only when the main activity's last position is 2.
		if (((MainActivity) mActivity).mLastPosition == 2) {
			checkIsAutoPlay();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			FList.getInstance().clearLiveViews();

			// Playing cells are snapshotted with true. Idle cells are kept with false, but only
			// when they have a did, so empty cells are dropped.
			if (playDevices.size() > 0) {
				for (MonitorInfo mi : devices) {
					if (mi.isPlaying()) {
						FList.getInstance()
								.addLiveViewData(
										new ChannelInfo(mi.getDid(), mi.getChannel(), false, mi.getName(), mi
												.getNickName(), mi.getChannelSize(), true));
					} else {
						if (!TextUtils.isEmpty(mi.getDid())) {
							FList.getInstance().addLiveViewData(
									new ChannelInfo(mi.getDid(), mi.getChannel(), false, mi.getName(), mi
											.getNickName(), mi.getChannelSize(), false));
						}
					}
				}

				// Read back by startAutoPlayByHidden when the fragment is shown again.
				hiddenSelected = channelCurSelected;

				if (FList.getInstance().getLiveViewsSize() > 0) {
					String lastPlayInformation = SharedPreferenceUtil.listToString(FList.getInstance()
							.getLiveViewLists());
					if (lastPlayInformation != null) {
						SharedPreferences.Editor editor = session.edit();
						editor.putString("lastPlayInformation", lastPlayInformation);
						// FOUR is stored as 4, NINE as 9, and any other value, including HEX or
						// null, as 16.
						editor.putInt(
								"lastPlayInitMode",
								(isInitMode == ChannelType.FOUR ? 4 : (isInitMode == ChannelType.NINE ? 9 : 16)));
						editor.commit();
					}
				}
			}

			if (ChannelType.FOUR == isInitMode) {
				closeAllVideo(true, false);
			} else {
				closeAllVideoByInitMode(true, isInitMode, false);
			}

			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// Remembered so the layout can be reset to portrait when the fragment is shown again.
			isBackByLandscape = isScreenLandscape();

			if (!offLineDidPositions.isEmpty()) {
				offLineDidPositions.clear();
			}

			// Drops every pending handler message, including a queued 14000, so nothing fires
			// while hidden.
			handler.removeCallbacksAndMessages(null);
		} else {
			String name = session.getString("favo_name", null);

			// "NONE" leaves collect mode, and any other non-empty name enters it. The key is
			// removed after use so it applies only once.
			if (name != null && name.equals("NONE")) {
				resetCollectMode(false);
				session.edit().remove("favo_name").commit();
			} else if (name != null && name.length() > 0) {
				resetCollectMode(true);
				curCollectName = name;
				session.edit().remove("favo_name").commit();
			}

			if (((MainActivity) mActivity).mLastPosition == 2) {
				checkIsAutoPlay();
			}

			mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

			// The fragment was hidden in landscape, so the portrait layout is restored before
			// playback resumes.
			if (isBackByLandscape) {
				isBackByLandscape = false;
				if (isInitMode == ChannelType.FOUR) {
					portraitScreen();
				} else {
					portraitScreenByInitMode();
				}
				handler.sendEmptyMessage(14000);
			}

			// Both flags are consumed once. The matching cell becomes selected, and the view
			// toggles between one cell and the grid for the current mode.
			if (PlayBackFragment.goLiveview) {
				PlayBackFragment.goLiveview = false;
				if (!TextUtils.isEmpty(PlayBackFragment.goLiveviewDid)) {
					for (MonitorInfo mi : playDevices) {
						if (PlayBackFragment.goLiveviewDid.equals(mi.getDid())
								&& PlayBackFragment.goLiveviewChannel == mi.getChannel()) {
							channelCurSelected = mi.getPosition();
							curSelectedMonitor = devices.get(channelCurSelected);

							if (isInitMode == ChannelType.FOUR) {
								if (channelType == ChannelType.ONE) {
									viewFourChannel();
								} else {
									viewOneChannel();
								}
							} else if (isInitMode == ChannelType.NINE) {
								if (channelType == ChannelType.ONE) {
									viewNineChannel();
								} else {
									viewOneChannelbyInitMode();
								}
							} else if (isInitMode == ChannelType.HEX) {
								if (channelType == ChannelType.ONE) {
									viewHexChannel();
								} else {
									viewOneChannelbyInitMode();
								}
							}

							break;
						}
					}
					PlayBackFragment.goLiveviewDid = null;
				}
			}
		}

		isHidden = hidden;
	}

	/**
	 * When the device-management flag is set, playback restarts from cell 0. Otherwise the
	 * selection saved on hiding is restored. The flag is cleared after either path so it acts
	 * once.
	 */
	private void checkIsAutoPlay() {
		if (FList.getInstance().getLiveViewsSize() > 0) {
			if (FList.isDeviceMenegment()) {
				startAutoPlay(FList.getInstance().getLiveViewLists());
			} else {
				startAutoPlayByHidden(FList.getInstance().getLiveViewLists());
			}

			FList.setDeviceMenegment(false);
		} else {
			if (isInitMode == ChannelType.FOUR) {
				openNoDataPlay();
			} else {
				openNoDataPlayByInitMode(isInitMode);
			}
		}
	}

	private void startAutoPlayByHidden(List<ChannelInfo> channels) {
		if (channels != null && channels.size() != 0) {
			channelCurSelected = hiddenSelected;
			hiddenSelected = 0;

			selectedDevices.clear();
			playDevices.clear();
			totalDevices.clear();
			devices.clear();

			getSelectedDevices(channels);

			totalDevices.addAll(selectedDevices);

			FList.getInstance().clearLiveViews();

			List<MonitorInfo> autoMonitors = null;

			if (isInitMode == ChannelType.FOUR) {
				initMonitor();
				autoMonitors = new ArrayList<MonitorInfo>(4);
			} else if (isInitMode == ChannelType.NINE) {
				initMonitorNine();
				autoMonitors = new ArrayList<MonitorInfo>(9);
			} else {
				initMonitorHex();
				autoMonitors = new ArrayList<MonitorInfo>(16);
			}

			// A saved selection past the end of the rebuilt grid is pulled back. Example:
			// hiddenSelected 7 with a four-cell grid becomes selectedDevices.size() - 1.
			if (channelCurSelected > devices.size() - 1) {
				channelCurSelected = selectedDevices.size() - 1;
			}

			curSelectedMonitor = devices.get(channelCurSelected);

			for (MonitorInfo info : devices) {
				if (info.isPlaying()) {
					Monitor monitor = info.monitor;
					String did = monitor.getDID();
					if (monitor != null && !TextUtils.isEmpty(did)) {
						monitorView.setViewVisibility(15000, View.GONE, info.getPosition());
						monitorView.setViewVisibility(16000, View.VISIBLE, info.getPosition());
						DevicesManage.getInstance().regAVListener(did, monitor.getMchannel(), monitor);
						autoMonitors.add(info);
					}
				}
			}

			// Same grouping and stream opening as in runAutoPlay, but over every playing cell
			// instead of a single page.
			if (!autoMonitors.isEmpty()) {
				List<ChannelVO> vos = new ArrayList<ChannelVO>(1);
				for (MonitorInfo monitorInfo : autoMonitors) {
					ChannelVO vo = new ChannelVO();
					String did = monitorInfo.getDid();
					DeviceInfo deviceInfo = monitorInfo.getDeviceInfo();
					int channel = monitorInfo.monitor.getMchannel();
					vo.did = did;
					vo.size = deviceInfo.getChannelSize();
					vo.channels.add(channel);
					vo.isMask = deviceInfo.isOpenMask();
					if (vos.contains(vo)) {
						vos.get(vos.indexOf(vo)).channels.add(channel);
					} else {
						vos.add(vo);
					}
				}

				for (ChannelVO vo : vos) {
					if (vo.isMask) {
						String channel = "0";
						if (vo.size > 1) {
							channel = getChannel(vo.channels, vo.size);
						}
						openVideoStream(vo.did, channel, 5);
					} else {
						for (int channel : vo.channels) {
							openVideoStream(vo.did, Integer.toString(channel), 5);
						}
					}
				}

				for (MonitorInfo monitorInfo : autoMonitors) {
					playDevices.add(monitorInfo);
					monitorInfo.setPlaying(true);
				}
			}

			if (isInitMode == ChannelType.FOUR) {
				indicatorsView.setPageInfo(channelCurSelected / 4, channelTotal / 4);
				indicatorsViewLand.setPageInfo(channelCurSelected / 4, channelTotal / 4);

				// A single restored channel opens in the one-cell view, and anything else opens in
				// the mode's full grid.
				if (autoMonitors.size() == 1) {
					viewOneChannel();
				} else {
					viewFourChannel();
				}
			} else if (isInitMode == ChannelType.NINE) {
				indicatorsView.setPageInfo(channelCurSelected / 9, channelTotal / 9);
				indicatorsViewLand.setPageInfo(channelCurSelected / 9, channelTotal / 9);

				if (autoMonitors.size() == 1) {
					viewOneChannelbyInitMode();
				} else {
					viewNineChannel();
				}
			} else if (isInitMode == ChannelType.HEX) {
				indicatorsView.setPageInfo(channelCurSelected / 16, channelTotal / 16);
				indicatorsViewLand.setPageInfo(channelCurSelected / 16, channelTotal / 16);

				if (autoMonitors.size() == 1) {
					viewOneChannelbyInitMode();
				} else {
					viewHexChannel();
				}
			}

			if (!mImgStopAll.isSelected()) {
				mImgStopAll.setSelected(true);
				mImgStopAllLand.setSelected(true);
			}

			// The code-rate task starts after 1000 ms and repeats every 1500 ms. It is scheduled
			// only while mTimer is null, so repeated auto-play never stacks a second timer.
			if (mTimer == null) {
				mTimer = new Timer();
				mTimer.schedule(new CodeRateTimerTask(), 1000, 1500);
			}
		}
	}

	private void startAutoPlay(List<ChannelInfo> channels) {
		if (channels != null && channels.size() != 0) {
			channelCurSelected = 0;
			selectedDevices.clear();
			devices.clear();
			playDevices.clear();
			totalDevices.clear();

			getSelectedDevices(channels);

			totalDevices.addAll(selectedDevices);

			boolean viewOneChannel = FList.getInstance().getLiveViewsSize() == 1;

			FList.getInstance().clearLiveViews();

			initMonitor();

			runAutoPlay(viewOneChannel);
		}
	}

	/**
	 * Plays only the four-cell page that holds channelCurSelected. Example: channelCurSelected 6
	 * gives page 1 and cells 4 to 7. devices must hold at least endIndex entries, or devices.get
	 * throws.
	 */
	private void runAutoPlay(boolean viewOneChannel) {

		int pageIndex = channelCurSelected / 4;
		int startIndex = pageIndex * 4;
		int endIndex = ((pageIndex + 1) * 4);
		int index = 0;
		
		curSelectedMonitor = devices.get(channelCurSelected);

		List<MonitorInfo> autoMonitors = new ArrayList<MonitorInfo>(4);

		for (int i = startIndex; i < endIndex; i++) {
			MonitorInfo info = devices.get(i);
			Monitor monitor = info.monitor;
			String did = monitor.getDID();
			if (monitor != null && !TextUtils.isEmpty(did)) {
				monitorView.setViewVisibility(15000, View.GONE, info.getPosition());
				monitorView.setViewVisibility(16000, View.VISIBLE, info.getPosition());
				DevicesManage.getInstance().regAVListener(did, monitor.getMchannel(), monitor);
				autoMonitors.add(info);
			}
		}

		// Channels of one device are merged into a single ChannelVO whenever ChannelVO equality
		// matches them. A masked device then gets one stream request covering all its channels.
		if (!autoMonitors.isEmpty()) {
			List<ChannelVO> vos = new ArrayList<ChannelVO>(1);
			for (MonitorInfo monitorInfo : autoMonitors) {
				ChannelVO vo = new ChannelVO();
				String did = monitorInfo.getDid();
				DeviceInfo deviceInfo = monitorInfo.getDeviceInfo();
				int channel = monitorInfo.monitor.getMchannel();
				vo.did = did;
				vo.size = deviceInfo.getChannelSize();
				vo.channels.add(channel);
				vo.isMask = deviceInfo.isOpenMask();
				if ((index++) / 4 == pageIndex) {
					if (vos.contains(vo)) {
						vos.get(vos.indexOf(vo)).channels.add(channel);
					} else {
						vos.add(vo);
					}
				}
			}

			// A masked single-channel device is opened as "0". A masked multi-channel device gets
			// one "mask..." string. An unmasked device gets one request per channel.
			for (ChannelVO vo : vos) {
				if (vo.isMask) {
					String channel = "0";
					if (vo.size > 1) {
						channel = getChannel(vo.channels, vo.size);
					}
					openVideoStream(vo.did, channel, 5);
				} else {
					for (int channel : vo.channels) {
						openVideoStream(vo.did, Integer.toString(channel), 5);
					}
				}
			}

			for (MonitorInfo monitorInfo : autoMonitors) {
				monitorInfo.setPlaying(true);
				playDevices.add(monitorInfo);
			}
		}

		indicatorsView.setPageInfo(channelCurSelected, channelTotal / 4);
		indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal / 4);
		
		if (viewOneChannel) {
			viewOneChannel();
		}
		
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new CodeRateTimerTask(), 1000, 1500);
		}
		
		if (!mImgStopAll.isSelected()) {
			mImgStopAll.setSelected(true);
			mImgStopAllLand.setSelected(true);
		}

		// Audio follows the selected cell only, and channelSupportAudio records which cell that
		// is.
		isSupportAudio = true;
		DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(),
				Integer.toString(curSelectedMonitor.getChannel()));
		channelSupportAudio = channelCurSelected;
	}

	// Builds "mask" followed by one digit per channel: 1 if the channel is in the list, else 0.
	private static String getChannel(List<Integer> channels, int size) {
		StringBuilder strBuilder = new StringBuilder(size + 4);
		strBuilder.append("mask");
		for (int i = 0; i < size; i++) {
			if (channels.contains(i)) {
				strBuilder.append("1");
			} else {
				strBuilder.append("0");
			}
		}
		return strBuilder.toString();
	}

}
