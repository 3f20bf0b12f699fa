package com.velleno.vstream.fragment;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.welteren.gcd10000.widget.MonitorView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.MyApplication;
import com.velleno.vstream.activity.AddSingleChannelActivity;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.model.MonitorInfo;
import com.velleno.vstream.util.NetConnUtil;
import com.velleno.vstream.view.PageIndicatorsView;
import java.util.ArrayList;

/**
 * 实景预览，支持1 4 9 16画面切换
 */
public class LiveViewFragment extends BaseFragment implements View.OnClickListener, IAVListener {

	private NetConnUtil netConn;

	private int defaultHeight; // 初始化监视窗口高度

	private boolean fullScreen = false;
	private boolean isRecording = false;
	private boolean isSupportPTZ = false;
	private boolean isSupportZoom = false;
	private boolean isSupportAudio = false;
	private boolean isAudioDecode = false;

	private ChannelType channelType; // 当前画面模式
	/**
	 * This is the multi-view layout a double tap returns to from one view.
	 */
	private ChannelType isInitMode;// 表示是从哪个界面切换过来的


	/**
	 * The four layouts hold 1, 4, 9 and 16 views.
	 */
	private enum ChannelType {
		ONE,
		FOUR,
		NINE,
		HEX;
	}

	/**
	 * The capacity of 16 matches the largest layout, so a full sixteen-view page never has to grow
	 * the list.
	 */
	private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>(
			16);

	private ArrayList<MonitorInfo> selectedDevices = new ArrayList<MonitorInfo>(
			16);

	private MonitorView monitorView;

	/** long press start point x */
	private int startX;
	/** long press start point y */
	private int startY;
	/** 当前选中通道 */
	private int channelCurSelected = 0;
	/** 当前通道模式中最大通道数 */
	private int channelTotal = 4;

	/** 画面切换手势处理 */
	private GestureDetector gestureDetector;

	private SlidingMenu mSlidingMenu;

	private MonitorInfo curSelectedMonitor;
	/** cur collect next view devices */
	private ArrayList<MonitorInfo> nextDecices;
	/** all playing devices */
	private ArrayList<MonitorInfo> playDevices;

	private TextView wdrOff, wdrLight, wdrNormal, wdrIntense;
	private TextView landWdrOff, landWdrLight, landWdrNormal, landWdrIntense;
	private TextView lowQuality, midQuality, highQuality;
	private TextView ircutNormal, ircutColor, ircutIntelli;
	private TextView ircutNormalLand, ircutColorLand, ircutIntelliLand;

	private CheckBox ptz_auto, ptz_zoom, ptz_focus, land_ptz_auto,
			land_ptz_focal_length, land_ptz_focus;

	private TextView lowQualityLand, midQualityLand, highQualityLand;
	private TextView mTitle;
	private ImageView mLeftBtn, mRightBtn;
	private ImageView mImgOne, mImgFour, mImgNine, mImgHex;
	private ImageView mImgOneLand, mImgFourLand, mImgNineLand, mImgHexLand;
	private ImageView mImgRecord, mImgStopAll, mImgRecordLand, mImgStopAllLand;
	private LinearLayout mLlCapture, mLlRecord, mLlPtz, mLlQuality, mLlSound,
			mLlSpeak, mLlZoomOut, mLlCollect, mLlIrcut, mLlPlaback, mLlWdr;
	private LinearLayout mLlCaptureLand, mLlRecordLand, mLlPtzLand,
			mLlQualityLand, mLlSoundLand, mLlSpeakLand, mLlZoomOutLand,
			mLlCollectLand, mLlIrcutLand, mLlPlabackLand, mLlWdrLand;
	/** control bar view */
	private HorizontalScrollView mLandControlBar;
	private RelativeLayout mHeaderBar;
	private FrameLayout mModeBar;
	private RelativeLayout mControlBar;
	private RelativeLayout mLandModeBar;
	/** monitor content */
	private LinearLayout monitorContent;
	/** 画面相关layout */
	private LinearLayout qualityLLayout;
	private LinearLayout ircutlayout;
	private LinearLayout wdrLayout;
	private LinearLayout modeLLayout;
	private LinearLayout ptzLLayout;

	private LinearLayout ptzLLayoutLand;
	private LinearLayout qualityLLayoutLand;
	private LinearLayout ircutLayoutLand;
	private LinearLayout modeLLayoutLand;
	private LinearLayout wdrLayoutLand;

	/** 画面选择滑动标识 */
	private PageIndicatorsView indicatorsView;
	private PageIndicatorsView indicatorsViewLand;
	private ArrayList<MonitorInfo> closeLists;
	private ArrayList<MonitorInfo> openLists;
	private LinearLayout.LayoutParams params;
	private LinearLayout.LayoutParams m_LinearParams;

	private RelativeLayout showPtz;
	private RelativeLayout land_showPtz;
	ImageView mPlus, mPlus_foucs, mReduce, mReduce_focus;
	private LinearLayout id_layout_ptz_operate;
	private LinearLayout id_layout_ptz_operate_focus;

	private LinearLayout id_land_layout_ptz_operate;
	private LinearLayout id_land_layout_ptz_operate_focus;

	private ImageView land_iv_plus, land_iv_reduce, land_iv_plus_foucus,
			land_iv_reduce_focus;

	/** 头部视频删除控制 */
	private LinearLayout mLlDeleteCamera;

	/** 头部删除按钮控制 */
	private ImageView mImgDeleteCamera;
	/** monitor position the control bar was raised for */
	private int preIrcutMonitorPositon = -1;

	private boolean isLongPress = false;
	private int deleteHeight = 0;
	/** control bar state: 20 hidden, 40 shown */
	private int controlBarView = 20;

	private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// A fling is handled by handlerFlingByNetConn and returns its result.
			return handlerFlingByNetConn(e1, e2);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// 双击事件
			if (isSupportZoom) {
				// just handle double tap gesture listener when can zoom
				curSelectedMonitor.monitor.gestureListener.onDoubleTap(e);
			} else {
				if (curSelectedMonitor.monitor.isPTZCap) {
					// ptz devices ignore double tap
					return true;
				}

				if (isInitMode == ChannelType.FOUR) {
					if (channelType == ChannelType.ONE) {
						// 单画面切四画面
						viewFourChannel();
					} else {
						// 四画面切单画面
						viewOneChannel();
					}
				} else if (isInitMode == ChannelType.NINE) {
					if (channelType == ChannelType.ONE) {
						// 单画面切九画面
						viewNineChannel();
					} else {
						// 九画面切单画面
						viewOneChannelbyInitMode();
					}
				} else if (isInitMode == ChannelType.HEX) {
					if (channelType == ChannelType.ONE) {
						// 单画面切十六画面
						viewHexChannel();
					} else {
						// 十六画面切单画面
						viewOneChannelbyInitMode();
					}
				}
				// The quality is queried again after every non-zoom double tap. This includes the
				// case where isInitMode matches no branch and the layout stays as it was.
				reQueryQuality();
			}

			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// 单击选中画面，未播放时打开添加摄像头界面
			if (controlBarView == 40) {
				if (curSelectedMonitor.getPosition() == preIrcutMonitorPositon) {

				} else {
					resetIrcutTv(0);
					controlBarView = 20;
					resetControlBarStatus();
				}
			}

			// Only the four-view layout selects through cutMonitor. The one-, nine- and
			// sixteen-view layouts go through cutMonitorByInitMode.
			if (channelType == ChannelType.FOUR) {
				cutMonitor(channelCurSelected);
			} else {
				cutMonitorByInitMode(channelCurSelected);
			}

			reQueryQuality();

			// Tapping a cell that is not playing opens the add-channel screen with request code
			// 11000. The result comes back to this fragment under that code.
			if (devices != null && !curSelectedMonitor.isPlaying()) {
				Intent intent = new Intent(getActivity(), AddSingleChannelActivity.class);
				startActivityForResult(intent, 11000);
				getActivity().overridePendingTransition(R.anim.anim_zoom_in, R.anim.anim_zoom_out);
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
			// PTZ devices never start the long-press delete. isLongPress stays false for them.
			if (isSupportPTZ) {// PTZ设备不出现删除画面
				return;
			}
			isLongPress = true;
			startX = (int) e.getRawX();
			startY = (int) e.getRawY();
			// Created once and reused. It is a full-size layout with weight 1, so each cell takes
			// an equal share of its row.
			if (m_LinearParams == null) {
				m_LinearParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
						1.0F);
			}
			curPressView = (RelativeLayout) monitorView.findView(13000,
					channelCurSelected);

			// This keeps the pressed cell's own layout params as they were before the long press.
			params = (LinearLayout.LayoutParams) curPressView.getLayoutParams();

			// The delete bar only appears when the pressed cell passes
			// checkCurrentItemStatusByCloseSingVideo. Otherwise deleteHeight keeps its last value.
			if (checkCurrentItemStatusByCloseSingVideo(channelCurSelected)) {
				mLlDeleteCamera.setVisibility(View.VISIBLE);
				// Outside full screen the delete bar sits 50 dp above the top of the monitor area.
				// For example, a top at 300 px on a density-2 screen gives 300 - 100 = 200 px. In
				// full screen it starts at 0.
				if (!fullScreen) {
					monitorContent.getLocationOnScreen(location);
					deleteHeight = location[1]
							- PublicFunction.dip2px(MyApplication.app, 50.0F);

				} else {
					deleteHeight = 0;
				}
			}

		}

	};

	private RelativeLayout curPressView;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 防止待机
		mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		View contentView = inflater.inflate(R.layout.fragment_live_view,container, false);

		monitorContent = (LinearLayout) contentView
				.findViewById(R.id.ll_monitor_content);

		mImgOne = (ImageView)contentView.findViewById(R.id.liveview_page_one_img);
		mImgFour = (ImageView)contentView.findViewById(R.id.liveview_page_four_img);
		indicatorsView = (PageIndicatorsView) contentView
				.findViewById(R.id.liveview_pageindicator);
		indicatorsViewLand = (PageIndicatorsView) contentView
				.findViewById(R.id.land_liveview_pageindicator);

		qualityLLayout = (LinearLayout) contentView
				.findViewById(R.id.ll_quality_change);
		ircutlayout = (LinearLayout) contentView
				.findViewById(R.id.ll_ircut_change);
		modeLLayout = (LinearLayout) contentView
				.findViewById(R.id.ll_mode_change);
		wdrLayout = (LinearLayout) contentView.findViewById(R.id.ll_wdr_change);
		ptzLLayout = (LinearLayout) contentView
				.findViewById(R.id.ptz_control_bar);

		ptzLLayoutLand = (LinearLayout) contentView
				.findViewById(R.id.land_ptz_control_bar);

		mHeaderBar = (RelativeLayout) contentView
				.findViewById(R.id.layout_header);
		mModeBar = (FrameLayout) contentView.findViewById(R.id.fl_mode_change);
		mControlBar = (RelativeLayout) contentView
				.findViewById(R.id.hscroll_bottom);

		mLeftBtn = (ImageView) contentView.findViewById(R.id.iv_left_back);
		mRightBtn = (ImageView) contentView.findViewById(R.id.iv_right_back);
		mTitle = (TextView) contentView.findViewById(R.id.tv_top_title);
		mImgRecord = (ImageView) contentView.findViewById(R.id.iv_record);
		mImgStopAll = (ImageView) contentView.findViewById(R.id.iv_all_stop);

		lowQuality = (TextView) contentView.findViewById(R.id.tv_quality_low);
		midQuality = (TextView) contentView.findViewById(R.id.tv_quality_mid);
		highQuality = (TextView) contentView.findViewById(R.id.tv_quality_high);

		wdrOff = (TextView) contentView.findViewById(R.id.wdr_off);
		wdrLight = (TextView) contentView.findViewById(R.id.wdr_light);
		wdrNormal = (TextView) contentView.findViewById(R.id.wdr_normal);
		wdrIntense = (TextView) contentView.findViewById(R.id.wdr_intense);
		ircutNormal = (TextView) contentView.findViewById(R.id.tv_ircut_normal);
		ircutColor = (TextView) contentView.findViewById(R.id.tv_ircut_color);
		ircutIntelli = (TextView) contentView
				.findViewById(R.id.tv_ircut_intelli);

		ircutNormalLand = (TextView) contentView
				.findViewById(R.id.land_tv_ircut_normal);
		ircutColorLand = (TextView) contentView
				.findViewById(R.id.land_tv_ircut_color);
		ircutIntelliLand = (TextView) contentView
				.findViewById(R.id.land_tv_ircut_intelli);

		mLandModeBar = (RelativeLayout) contentView
				.findViewById(R.id.land_fl_mode_change);

		mLandControlBar = (HorizontalScrollView) contentView
				.findViewById(R.id.land_hscroll_bottom);

		mImgOneLand = (ImageView) contentView.findViewById(R.id.land_btn_split_1);
		mImgFourLand = (ImageView) contentView
				.findViewById(R.id.land_btn_split_4);

		qualityLLayoutLand = (LinearLayout) contentView
				.findViewById(R.id.land_ll_quality_change);
		ircutLayoutLand = (LinearLayout) contentView
				.findViewById(R.id.land_ll_ircut_change);
		modeLLayoutLand = (LinearLayout) contentView
				.findViewById(R.id.land_ll_mode_change);
		wdrLayoutLand = (LinearLayout) contentView
				.findViewById(R.id.land_ll_wdr);

		mImgRecordLand = (ImageView) contentView
				.findViewById(R.id.land_iv_record);
		mImgStopAllLand = (ImageView) contentView
				.findViewById(R.id.land_iv_all_stop);

		landWdrOff = (TextView) contentView.findViewById(R.id.land_wdr_off);
		landWdrLight = (TextView) contentView.findViewById(R.id.land_wdr_light);
		landWdrNormal = (TextView) contentView
				.findViewById(R.id.land_wdr_normal);
		landWdrIntense = (TextView) contentView
				.findViewById(R.id.land_wdr_intense);

		lowQualityLand = (TextView) contentView
				.findViewById(R.id.land_tv_quality_low);
		midQualityLand = (TextView) contentView
				.findViewById(R.id.land_tv_quality_mid);
		highQualityLand = (TextView) contentView
				.findViewById(R.id.land_tv_quality_high);

		ptz_auto = (CheckBox) contentView.findViewById(R.id.ptz_auto);
		ptz_zoom = (CheckBox) contentView.findViewById(R.id.ptz_zoom);
		ptz_focus = (CheckBox) contentView.findViewById(R.id.ptz_focus);

		land_ptz_auto = (CheckBox) contentView.findViewById(R.id.land_ptz_auto);
		land_ptz_focal_length = (CheckBox) contentView
				.findViewById(R.id.land_ptz_focal_length);
		land_ptz_focus = (CheckBox) contentView
				.findViewById(R.id.land_ptz_focus);

		mImgNine = (ImageView) contentView.findViewById(R.id.liveview_page_nine_img);
		mImgHex = (ImageView) contentView.findViewById(R.id.liveview_page_hex_img);
		mImgNineLand = (ImageView) contentView.findViewById(R.id.land_btn_split_9);
		mImgHexLand = (ImageView) contentView.findViewById(R.id.land_btn_split_16);

		showPtz = (RelativeLayout) contentView.findViewById(R.id.showPtz);
		id_layout_ptz_operate = (LinearLayout) contentView
				.findViewById(R.id.id_layout_ptz_operate);
		id_layout_ptz_operate_focus = (LinearLayout) contentView
				.findViewById(R.id.id_layout_ptz_operate_focus);
		mPlus = (ImageView) contentView.findViewById(R.id.iv_plus);
		mReduce = (ImageView) contentView.findViewById(R.id.iv_reduce);
		mPlus_foucs = (ImageView) contentView.findViewById(R.id.iv_plus_foucus);
		mReduce_focus = (ImageView) contentView.findViewById(R.id.iv_reduce_focus);

		land_showPtz = (RelativeLayout) contentView
				.findViewById(R.id.land_showPtz);
		id_land_layout_ptz_operate = (LinearLayout) contentView
				.findViewById(R.id.id_land_layout_ptz_operate);
		id_land_layout_ptz_operate_focus = (LinearLayout) contentView
				.findViewById(R.id.id_land_layout_ptz_operate_focus);
		land_iv_plus = (ImageView) contentView.findViewById(R.id.land_iv_plus);
		land_iv_reduce = (ImageView) contentView
				.findViewById(R.id.land_iv_reduce);
		land_iv_plus_foucus = (ImageView) contentView
				.findViewById(R.id.land_iv_plus_foucus);
		land_iv_reduce_focus = (ImageView) contentView
				.findViewById(R.id.land_iv_reduce_focus);

		mLlDeleteCamera = (LinearLayout) contentView
				.findViewById(R.id.ll_delete_camera);
		mImgDeleteCamera = (ImageView) contentView
				.findViewById(R.id.iv_delete_camera);

		mLlCapture = (LinearLayout) contentView.findViewById(R.id.ll_capture);
		mLlRecord = (LinearLayout) contentView.findViewById(R.id.ll_record);
		mLlPtz = (LinearLayout) contentView.findViewById(R.id.ll_ptz);
		mLlQuality = (LinearLayout) contentView.findViewById(R.id.ll_quality);
		mLlSound = (LinearLayout) contentView.findViewById(R.id.ll_sound);
		mLlSpeak = (LinearLayout) contentView.findViewById(R.id.ll_speak);
		mLlZoomOut = (LinearLayout) contentView.findViewById(R.id.ll_zoom_out);
		mLlCollect = (LinearLayout) contentView.findViewById(R.id.ll_port_favo);
		mLlIrcut = (LinearLayout) contentView.findViewById(R.id.ll_port_ircut);
		mLlPlaback = (LinearLayout) contentView.findViewById(R.id.ll_port_back);
		mLlWdr = (LinearLayout) contentView.findViewById(R.id.ll_wdr);

		mLlCaptureLand = (LinearLayout) contentView
				.findViewById(R.id.land_ll_capture);
		mLlRecordLand = (LinearLayout) contentView
				.findViewById(R.id.land_ll_record);
		mLlPtzLand = (LinearLayout) contentView.findViewById(R.id.land_ll_ptz);
		mLlQualityLand = (LinearLayout) contentView
				.findViewById(R.id.land_ll_quality);
		mLlSoundLand = (LinearLayout) contentView
				.findViewById(R.id.land_ll_sound);
		mLlSpeakLand = (LinearLayout) contentView
				.findViewById(R.id.land_ll_speak);
		mLlZoomOutLand = (LinearLayout) contentView
				.findViewById(R.id.land_ll_zoom_out);
		mLlCollectLand = (LinearLayout) contentView
				.findViewById(R.id.land_ll_favo);
		mLlIrcutLand = (LinearLayout) contentView
				.findViewById(R.id.land_ll_ircut);
		mLlPlabackLand = (LinearLayout) contentView
				.findViewById(R.id.land_ll_back);
		mLlWdrLand = (LinearLayout) contentView.findViewById(R.id.land_ll_b_wdr);

		return contentView;
	}

	/**
	 * This buffer is shared by every long press and receives the screen x and y of the monitor
	 * area.
	 */
	private int[] location = new int[2];

	@Override
	protected void initData() {

		// regFilter runs before any view or list is set up in this method.
		regFilter();

		mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
		mRightBtn.setBackgroundResource(R.drawable.top_select_right_selector);
		mTitle.setText(R.string.real_preview);
		mSlidingMenu = ((MainActivity) mActivity).getmSlidingMenu();
		gestureDetector = new GestureDetector(getActivity(), onGestureListener);
		// These lists are created here, not at their declaration, so they are new each time
		// initData runs. A capacity of 16 covers the largest layout.
		totalDevices = new ArrayList<MonitorInfo>(16);
		playDevices = new ArrayList<MonitorInfo>(16);
		nextDecices = new ArrayList<MonitorInfo>(16);
		openLists = new ArrayList<MonitorInfo>(16);
		closeLists = new ArrayList<MonitorInfo>(16);

		initMonitor();
		setViewClickListener();
		// fullScreen starts false, so the first call to control gets true.
		control(!fullScreen);
		// SCREEN_ORIENTATION_UNSPECIFIED lets the system choose the orientation, so the screen may
		// rotate while live view is shown.
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		netConn = new NetConnUtil(mActivity);

		// The preferences are loaded here only if session has not been set yet.
		if (null == session)
			session = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// When no account is stored, "local" is used as the user name.
		username = session.getString("account", "local");

		// The quality labels are read once from resources and reused later.
		quality_smooth = getText(R.string.quality_smooth).toString();
		quality_distinct = getText(R.string.quality_distinct).toString();
		quality_hd = getText(R.string.quality_hd).toString();

		DisplayMetrics dMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		// The view height is kept at a 4:3 ratio of the screen's shorter side. For example, a
		// portrait screen 1080 px wide gives 1080 * 3 / 4 = 810 px. The integer division drops any
		// remainder.
		if (PlayBackFragment.isScreenOriatationPortrait(mActivity))
			defaultHeight = dMetrics.widthPixels * 3 / 4;
		else defaultHeight = dMetrics.heightPixels * 3 / 4;

		handler.sendEmptyMessage(14000);
		String favoname = session.getString("favo_name", "");
		// favo_name is read once and then removed, so a saved favourite is opened only on the
		// first start after it was stored. An empty value or "NONE" leaves the normal layout.
		if (favoname.length() > 0 && !favoname.equals("NONE")) {
			resetCollectMode(true);
			curCollectName = favoname;
			Editor editor = session.edit();
			editor.remove("favo_name").commit();
		}
	}

}
