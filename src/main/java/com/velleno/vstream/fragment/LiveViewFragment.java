package com.velleno.vstream.fragment;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.welteren.gcd10000.widget.MonitorView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velleno.vstream.model.ChannelInfo;
import com.velleno.vstream.model.MonitorInfo;
import com.velleno.vstream.model.xmlconfig.IRCUT;
import com.velleno.vstream.util.NetConnUtil;
import com.velleno.vstream.view.PageIndicatorsView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LiveViewFragment extends BaseFragment implements View.OnClickListener, IAVListener {
	private static final String TAG = "LiveViewFragment";
	
	/**
	 * The control bar codes are spaced ten apart and are all different from one another.
	 */
	private static final int CONTROL_BAR_VIEW_QUALITY = 10;
	private static final int CONTROL_BAR_VIEW_SPLITE = 20;
	private static final int CONTROL_BAR_VIEW_PTZ = 30;
	private static final int CONTROL_BAR_VIEW_IRCUT = 40;
	private static final int CONTROL_BAR_VIEW_WDR = 50;
	private static final int UPDATE_MONIOR_VIEW_PARAMS = 14000;
	/**
	 * These codes and UPDATE_MONIOR_VIEW_PARAMS each have a different value.
	 */
	private static final int SET_QUILITY_PREPARE = 130;
	private static final int SET_QUILITY_FINISHED = 140;
	private static final int SET_RECONNECT_FINISHED = 160;
	private static final int CLOSE_SINGLE_DEVICE = 170;
	private static final int SET_TEXT_TITLE = 180;
	private static final int SET_PROGRESSBAR_GONE = 190;
	/**
	 * Public and static, so every instance shares this flag and code outside the class can change
	 * it. It is not reset when a new fragment is created.
	 */
	public static boolean goPlayback = false;
	private MonitorInfo curSelectedMonitor;
	private GestureDetector gestureDetector;
	private List<ChannelInfo> liveViewLists;
	private List<ChannelInfo> liveViewListsTemp;
	private ArrayList<MonitorInfo> totalDevices;
	private ArrayList<MonitorInfo> playDevices;
	private ArrayList<MonitorInfo> nextDecices;
	private int defaultHeight;
	//右滑
	private static final int RIGHT_SLIP = 0;
	//左滑
	private static final int LEFT_SLIP = 1;
	private static final int FLING_MIN_DISTANCE = 20;
	private RelativeLayout mControlBar = null;
	private HorizontalScrollView mLandControlBar = null;
	private ImageView mImgOne = null;
	private ImageView mImgFour = null;
	private ImageView mImgNine = null;
	private ImageView mImgHex = null;
	private ImageView mImgDeleteCamera = null;
	private ImageView mImgRecord = null;
	private ImageView mImgStopAll = null;
	private boolean fullScreen = false;
	private boolean isHidden = false;
	private long lastClickTime = 0L;
	private boolean isSupportPTZ = false;
	
	/**
	 * The two request codes differ, so results for a single channel and for several channels can
	 * be told apart.
	 */
	private static final int REQUEST_ADD_SINGLE_CHANNEL = 11000;
	private static final int REQUEST_ADD_MORE_CHANNEL = 12000;
	
	private LinearLayout mLlQuality;
	private LinearLayout mLlPtz;
	private LinearLayout mLlIrcut;
	private LinearLayout mLlDeleteCamera;
	private LinearLayout mLlWdr;
	private LinearLayout mLlZoomOut;
	private LinearLayout mLlCapture;
	private LinearLayout mLlRecord;
	private LinearLayout mLlSound;
	private LinearLayout mLlSpeak;
	private LinearLayout mLlCollect;
	private LinearLayout mLlPlaback;
	
	private LinearLayout mLlQualityLand;
	private LinearLayout mLlPtzLand;
	private LinearLayout mLlIrcutLand;
	private LinearLayout mLlWdrLand;
	private LinearLayout mLlZoomOutLand;
	private LinearLayout mLlCaptureLand;
	private LinearLayout mLlRecordLand;
	private LinearLayout mLlSoundLand;
	private LinearLayout mLlSpeakLand;
	private LinearLayout mLlCollectLand;
	private LinearLayout mLlPlabackLand;
	
	private ImageView mImgOneLand;
	private ImageView mImgFourLand;
	private ImageView mImgNineLand;
	private ImageView mImgHexLand;
	private ImageView mImgRecordLand;
	private ImageView mImgStopAllLand;
	
	private RelativeLayout ptzPointerLayout1;
	private RelativeLayout showPtz;
	private PopupWindow ptzPop;
	
	private RelativeLayout land_showPtz;
	private FrameLayout mModeBar;
	private CheckBox ptz_auto;
	private CheckBox ptz_focus;
	private CheckBox ptz_zoom;
	
	private CheckBox land_ptz_auto;
	private CheckBox land_ptz_focus;
	private CheckBox land_ptz_focal_length;
	
	private IRCUT ircut;
	private LinearLayout ircutlayout;
	private TextView ircutNormal;
	private TextView ircutIntelli;
	private TextView ircutColor;
	
	private LinearLayout ircutLayoutLand;
	private TextView ircutNormalLand;
	private TextView ircutIntelliLand;
	private TextView ircutColorLand;
	
	private LinearLayout wdrLayout;
	private TextView wdrOff;
	private TextView wdrNormal;
	private TextView wdrLight;
	private TextView wdrIntense;
	
	private LinearLayout wdrLayoutLand;
	private TextView landWdrOff;
	private TextView landWdrNormal;
	private TextView landWdrLight;
	private TextView landWdrIntense;
	
	private LinearLayout qualityLLayout;
	private LinearLayout qualityLLayoutLand;
	private TextView highQuality ;
	private TextView midQuality;
	private TextView lowQuality;
	private TextView highQualityLand ;
	private TextView midQualityLand;
	private TextView lowQualityLand;
	
	private TextView mTitle;
	private ImageView mLeftBtn;
	private ImageView mRightBtn;
	
	private LinearLayout modeLLayout;
	private LinearLayout modeLLayoutLand;
	private LinearLayout ptzLLayout;
	private LinearLayout ptzLLayoutLand;
	private LinearLayout monitorContent;
	private MonitorView monitorView;
	private RelativeLayout curPressView;
	
	private LinearLayout.LayoutParams params;
	private PageIndicatorsView indicatorsView;
	private PageIndicatorsView indicatorsViewLand;
	private RelativeLayout mHeaderBar;
	private RelativeLayout mLandModeBar;
	private SlidingMenu mSlidingMenu;
	private String quality_hd;
	private String quality_smooth;
	private String quality_distinct;
	
	private LinearLayout.LayoutParams m_LinearParams;
	private int hiddenSelected = 0;
	/**
	 * Created at declaration, so this list is never null before first use. The device lists above
	 * and the open and close queues below start as null.
	 */
	private List<Integer> offLineDidPositions = new ArrayList<>();
	private int channelOldSelected = 0;
	
	//信道切换变量
	private boolean isChannelChange = false;
	private int channelSupportAudio = -1;
	/**
	 * This is a boxed Boolean. It starts as false so it can be unboxed safely, but assigning null
	 * would make unboxing throw.
	 */
	private Boolean isBackByLandscape = false;
	ImageView mReduce;
	ImageView mPlus;
	ImageView mReduce_focus;
	ImageView mPlus_foucs;

	private NetConnUtil netConn;
	private SharedPreferences session;
	private Timer mTimer;

	private AnimationDrawable animation;

	private boolean isSpeak = false;
	//是否按下向左移动键
	private boolean isPtzLeft = false;
	//是否按下向右移动键
	private boolean isPtzRight = false;
	//是否按下向上移动键
	private boolean isPtzUp = false;
	//是否按下向下移动键
	private boolean isPtzDown = false;
	//是否按下放大键
	private boolean isPtzPlus = false;
	//是否按下缩小键
	private boolean isPtzReduce = false;
	private boolean isPtzReduceFoucus = false;
	private boolean isPtzPlusFoucus = false;
	private String preIrcutMode = "";
	/**
	 * Starts at -1, which is below any list position, so it cannot match a real position before
	 * one is stored.
	 */
	private int preIrcutMonitorPositon = -1;
	private boolean isLongPress = false;//是否长按
	private int startX;
	private int startY;
    /**
     * Static, so one 1x1 RGB_565 bitmap is created when the class loads and is shared by every
     * instance of this fragment.
     */
    private static final Bitmap initBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
    /**
     * Each request string is a method followed by a path. The IR cut GET and PUT below use the
     * same path and differ only in the method.
     */
    private static final String PUT_IMAGE = "PUT /Images/1/Basic";
    
    //设置PTZ预置点
    private static final String PUT_PTZ_SET = "PUT /PTZ/1/Presets/Set";
    //转动PTZ到预置点
    private static final String PUT_PTZ_GO = "PUT /PTZ/1/Presets/Goto";
    
    //获取红外模式
    //Images/1/IrCutFilter
    private static final String GET_IRCUT = "GET /Images/1/IrCutFilter";
	private static final String PUT_IRCUT = "PUT /Images/1/IrCutFilter";
	
	private static final String GET_DEVCAP = "GET /System/DeviceCap";

	/**
	 * A unit suffix and a separator kept as constants for building rate text.
	 */
	private static final String RATE_KB = "KB/s";
	private static final String RATE_LINK = "-";

	private LinearLayout id_layout_ptz_operate_focus = null;
	private LinearLayout id_land_layout_ptz_operate_focus = null;
	private LinearLayout id_layout_ptz_operate = null;
	private LinearLayout id_land_layout_ptz_operate = null;

	/**
	 * The four layouts match the one, four, nine and hex split buttons (mImgOne, mImgFour,
	 * mImgNine, mImgHex and their landscape copies).
	 */
	private static enum ChannelType{ONE,FOUR,NINE,HEX};
	private ChannelType channelType;	
	/**
	 * Despite the name, this holds a ChannelType value, not a flag.
	 */
	private ChannelType isInitMode;
	private String username = "";
	/**
	 * Created at declaration for the same reason, so callers can add to it straight away.
	 */
	private List<String> favoList = new ArrayList<>();

	private ArrayList<MonitorInfo>  openLists;//下一个批量打开设备队列
	private ArrayList<MonitorInfo>  closeLists;//下一个批量关闭设备队列
	
	//退出提示框
	private Dialog exitDialog;

	private boolean isCollectMode = false;
	public static final String SAVE_DEVICE_SNAPSHOT_SUCCESS = "SAVE_DEVICE_SNAPSHOT_SUCCESS";

	private String curCollectName = "";

	PTZListener ptzListener;

	/**
	 * Holds two ints, an x and a y, and is reused on each call instead of being reallocated.
	 */
	private int[] location = new int[2];
	private int deleteHeight = 0;
	private boolean isTouchDelete = false;

}
