package com.velleno.vstream.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.MyApplication;
import com.velleno.vstream.activity.AddMoreChannelActivity;
import com.velleno.vstream.activity.AddSingleChannelActivity;
import com.velleno.vstream.activity.MainActivity;
import com.velleno.vstream.model.ChannelInfo;
import com.velleno.vstream.model.DeviceInfo;
import com.velleno.vstream.model.MonitorInfo;
import com.velleno.vstream.model.xmlconfig.CAP_ALARM;
import com.velleno.vstream.model.xmlconfig.IMAGE;
import com.velleno.vstream.model.xmlconfig.IRCUT;
import com.velleno.vstream.model.xmlconfig.PutXMLString;
import com.velleno.vstream.model.xmlconfig.RESPONSESTATUS;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.util.FileOperation;
import com.velleno.vstream.util.HttpUtils;
import com.velleno.vstream.util.MediaManager;
import com.velleno.vstream.util.NetConnUtil;
import com.velleno.vstream.util.SharedPreferenceUtil;
import com.velleno.vstream.util.ToastUtil;
import com.velleno.vstream.util.XmlUtils;
import com.velleno.vstream.view.ChannelVO;
import com.velleno.vstream.view.CustomDialog;
import com.velleno.vstream.view.PageIndicatorsView;
import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.ImageQualityVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 实景预览，支持1 4 9 16画面切换
 */
/**
 * Live view fragment.
 */
/**
 * 设备预览
 */
public class LiveViewFragment extends BaseFragment implements View.OnClickListener, IAVListener {
	private static final String TAG = "LiveViewFragment";
	
	/**
	 * The five CONTROL_BAR_VIEW values are the only ones resetControlBarStatus acts on; any other
	 * value in controlBarView would leave every panel and toolbar button exactly as it was.
	 */
	private static final int CONTROL_BAR_VIEW_QUALITY = 10;
	private static final int CONTROL_BAR_VIEW_SPLITE = 20;
	private static final int CONTROL_BAR_VIEW_PTZ = 30;
	private static final int CONTROL_BAR_VIEW_IRCUT = 40;
	private static final int CONTROL_BAR_VIEW_WDR = 50;
	/**
	 * Handler message code that resizes monitorContent: full height while fullScreen is set,
	 * otherwise defaultHeight. initData, rotation and the return from landscape post it after the
	 * layout changes.
	 */
	private static final int UPDATE_MONIOR_VIEW_PARAMS = 14000;
	/**
	 * Shows the modal waiting dialog and queues SET_QUILITY_FINISHED 10 seconds later. Despite the
	 * name it is also sent before IR-cut, WDR and PTZ preset requests, so every config request in
	 * this screen shares one dialog and one timeout.
	 */
	private static final int SET_QUILITY_PREPARE = 130;
	private static final int SET_QUILITY_FINISHED = 140;
	/**
	 * Carries a slot index in arg1. When it fires, the slot leaves offLineDidPositions, so a later
	 * RET_AUTH no longer restarts it; both the receiver and autoConnect queue it 15 seconds ahead.
	 */
	private static final int SET_RECONNECT_FINISHED = 160;
	/**
	 * Carries a slot index in arg1; the rate timer sends it once that cell's NotDataTime count is
	 * above 20, and the handler then closes the stream while keeping the slot as offline.
	 */
	private static final int CLOSE_SINGLE_DEVICE = 170;
	/**
	 * arg1 holds the slot position and obj the finished title string; the rate timer builds the
	 * text so that the handler only has to set it on the cell.
	 */
	private static final int SET_TEXT_TITLE = 180;
	/**
	 * Hides the spinner of slot arg1. When it is sent with sendEmptyMessage, arg1 is 0, so that
	 * form only ever hides the spinner of slot 0.
	 */
	private static final int SET_PROGRESSBAR_GONE = 190;
	/**
	 * Static, so its value outlives this fragment instance; switchBackView sets it to true just
	 * before asking the menu to jump to playback.
	 */
	public static boolean goPlayback = false;
    //当前选中的通道
	private MonitorInfo curSelectedMonitor;
	/** 画面切换手势处理 */
	private GestureDetector gestureDetector;
	/**
	 * Snapshot built by the stop-all button from the slots, then stored as lastPlayInformation.
	 * The same field later holds the decoded list while it is restored, and it is cleared after
	 * the restore.
	 */
	private List<ChannelInfo> liveViewLists;
	/**
	 * Decoded form of lastPlayInformation. checkRestorePlay must accept it before it replaces
	 * liveViewLists.
	 */
	private List<ChannelInfo> liveViewListsTemp;
    //原始监控设备列表
	private ArrayList<MonitorInfo> totalDevices;
	/** all playing devices */
    //已经播放的设备列表
	private ArrayList<MonitorInfo> playDevices;
	/** cur collect next view devices */
    //即将显示页面中的设备列表
	private ArrayList<MonitorInfo> nextDecices;
	/**
	 * Set in initData to three quarters of the shorter screen side. For example, a 1080 px wide
	 * portrait screen gives 1080 * 3 / 4 = 810 px, a 4:3 box for the grid.
	 */
	private int defaultHeight; // 初始化监视窗口高度
	//右滑
	private static final int RIGHT_SLIP = 0;
	//左滑
	private static final int LEFT_SLIP = 1;
	/**
	 * Minimum travel in pixels, measured with MotionEvent getX/getY, before a fling pages or
	 * steers. A 15 px swipe therefore does nothing, while 25 px does.
	 */
	private static final int FLING_MIN_DISTANCE = 20;
	private RelativeLayout mControlBar = null;
	/** control bar view */
	private HorizontalScrollView mLandControlBar = null;
	/**
	 * Portrait split buttons. modeChange keeps exactly one of the four, and its landscape twin,
	 * selected, and checkClickId reads these selected states.
	 */
	private ImageView mImgOne = null;
	private ImageView mImgFour = null;
	private ImageView mImgNine = null;
	private ImageView mImgHex = null;
	/** 头部删除按钮控制 */
	private ImageView mImgDeleteCamera = null;
	/**
	 * During recording its drawable becomes an AnimationDrawable. The portrait animation is kept
	 * in the animation field so that stopVideoImage can stop it, and then the static drawable is
	 * set back.
	 */
	private ImageView mImgRecord = null;
	/**
	 * Selected while streams play: every start path sets it and the close-all paths clear it. The
	 * stop-all click itself decides from playDevices, not from this state.
	 */
	private ImageView mImgStopAll = null;
    // 全屏标志
    private boolean fullScreen = false; //默认非全屏
	/**
	 * Mirrors the last onHiddenChanged value. While it is true, the broadcast receiver and
	 * onConfigurationChanged return at once.
	 */
	private boolean isHidden = false;
	/**
	 * Used only by the record button, to drop a second press that comes within 3 seconds of the
	 * last accepted one.
	 */
	private long lastClickTime = 0L;
    // 是否支持云台
	private boolean isSupportPTZ = false;
	
	/**
	 * Request codes for startActivityForResult. The single-channel result carries singleInfo and
	 * the multi-channel result carries channelInfos; onActivityResult switches on these values.
	 */
	private static final int REQUEST_ADD_SINGLE_CHANNEL = 11000;
	private static final int REQUEST_ADD_MORE_CHANNEL = 12000;
	
	/**
	 * Portrait toolbar buttons. Each has a landscape twin below, and the change*Status helpers
	 * always set the selected state of both together.
	 */
	private LinearLayout mLlQuality;
	private LinearLayout mLlPtz;
	private LinearLayout mLlIrcut;
	/** 头部视频删除控制 */
	private LinearLayout mLlDeleteCamera;
	private LinearLayout mLlWdr;
	private LinearLayout mLlZoomOut;
	private LinearLayout mLlCapture;
	private LinearLayout mLlRecord;
	private LinearLayout mLlSound;
	private LinearLayout mLlSpeak;
	private LinearLayout mLlCollect;
	private LinearLayout mLlPlaback;
	
	/**
	 * Landscape copies of the toolbar buttons. They are wired to the same onClick ids, so every
	 * action behaves the same in either orientation.
	 */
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
	
	/**
	 * Landscape split buttons; modeChange selects them alongside the portrait ones, and onClick
	 * treats both ids of each pair as one case.
	 */
	private ImageView mImgOneLand;
	private ImageView mImgFourLand;
	private ImageView mImgNineLand;
	private ImageView mImgHexLand;
	private ImageView mImgRecordLand;
	private ImageView mImgStopAllLand;
	
	/**
	 * Direction-pad overlay that showPtzPointer inflates on first use. closeOperateFocus sets it
	 * back to null, so the next show inflates a fresh pad.
	 */
	private RelativeLayout ptzPointerLayout1;
	private RelativeLayout showPtz;
	/**
	 * Preset keypad popup. Its dismiss listener sets it back to null, and the orientation methods
	 * test it to carry the preset state over to the other layout.
	 */
	private PopupWindow ptzPop;
	
	private RelativeLayout land_showPtz;
	private FrameLayout mModeBar;
	private CheckBox ptz_auto;
	private CheckBox ptz_focus;
	private CheckBox ptz_zoom;
	
	private CheckBox land_ptz_auto;
	private CheckBox land_ptz_focus;
	private CheckBox land_ptz_focal_length;
	
	/**
	 * Last IR-cut config parsed from a GET reply. The mode buttons change its Mode in place and
	 * send it back, and they do nothing while it is still null.
	 */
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
	
	/** 画面相关layout */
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
	
	/**
	 * Panels that resetControlBarStatus switches between; exactly one portrait panel and its
	 * landscape twin are visible for each controlBarView value.
	 */
	private LinearLayout modeLLayout;
	private LinearLayout modeLLayoutLand;
	private LinearLayout ptzLLayout;
	private LinearLayout ptzLLayoutLand;
	/** monitor content */
	private LinearLayout monitorContent;
    //-----------------------全屏分屏界面逻辑-------------------------------
	private MonitorView monitorView;
	/**
	 * Cell being dragged after a long press. params keeps its original layout so that ACTION_UP
	 * can put it back where it was.
	 */
	private RelativeLayout curPressView;
	
	/**
	 * Original layout params of curPressView; m_LinearParams is the copy whose margins move during
	 * the drag, so the original stays untouched.
	 */
	private LinearLayout.LayoutParams params;
	/** 画面选择滑动标识 */
    // 页面选择器
	private PageIndicatorsView indicatorsView;
	private PageIndicatorsView indicatorsViewLand;
	/**
	 * Portrait header, shown outside full screen; both landscape methods hide it, and both
	 * portrait methods show it.
	 */
	private RelativeLayout mHeaderBar;
	private RelativeLayout mLandModeBar;
	/**
	 * Taken from MainActivity in initData. control() lets it open by margin swipe outside full
	 * screen and turns its touch off in full screen.
	 */
	private SlidingMenu mSlidingMenu;
	/**
	 * Localised quality words, loaded once in initData; the receiver and the rate timer append
	 * them to cell titles.
	 */
	private String quality_hd;
	private String quality_smooth;
	private String quality_distinct;
	
	/**
	 * Created on the first long press with MATCH_PARENT and weight 1, then reused; every drag move
	 * overwrites its four margins before it is applied.
	 */
	private LinearLayout.LayoutParams m_LinearParams;
	/**
	 * Selection saved when the fragment is hidden. startAutoPlayByHidden restores it and then
	 * resets it to 0, so it is used only once.
	 */
	private int hiddenSelected = 0;
    /**
     * These are indexes into devices for panes waiting to reconnect after
     * MonitorView_RECORD_DEVICE_SUCCESS. They are cleared by RET_AUTH or by the 15 second message
     * 160.
     */
    // 断线channel position
	private List<Integer> offLineDidPositions = new ArrayList<>();
	/**
	 * Previous value of channelCurSelected; a mismatch with the new value sets isChannelChange,
	 * which makes the cutMonitor methods move live audio.
	 */
	private int channelOldSelected = 0;
	
	//信道切换变量
	private boolean isChannelChange = false;
    /**
     * -1 until audio decoding is first opened. After that it keeps the slot that was selected
     * then.
     */
    //判断当前是哪个通道音频/是否开启了音频
    private int channelSupportAudio = -1;    //当前支持音频的通道号
	/**
	 * Set if the fragment is hidden while in landscape; on the next show it forces the portrait
	 * layout once and is cleared.
	 */
	private Boolean isBackByLandscape = false;
	/**
	 * Portrait zoom and focus buttons. PTZListener starts the move on ACTION_DOWN and stops it on
	 * release, so they are touch rather than click targets.
	 */
	ImageView mReduce;
	ImageView mPlus;
	ImageView mReduce_focus;
	ImageView mPlus_foucs;

	private NetConnUtil netConn;
	/**
	 * Default shared preferences. They hold the account, the favorite handoff key favo_name, the
	 * saved play list and grid size, ptz_speed, and the playback handoff keys.
	 */
	private SharedPreferences session;
	/**
	 * Runs CodeRateTimerTask after 1 second and then every 1.5 seconds. Start paths create it only
	 * when it is null, and close paths cancel it and set it to null, so at most one runs from
	 * these paths.
	 */
	private Timer mTimer;
	/**
	 * Created by the first autoConnect and shared by every reconnect task. A successful stream
	 * open cancels it, and so does onDestroy.
	 */
	private Timer mReconnectTimer;

	private AnimationDrawable animation;

	/**
	 * True between the talk button's ACTION_DOWN and its release; it gates the stop branch in
	 * SpeakListener.
	 */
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
	/**
	 * Held flags for focus near and far. On release, PTZListener checks all the held flags in a
	 * fixed order and stops only the first one that is set.
	 */
	private boolean isPtzReduceFoucus = false;
	private boolean isPtzPlusFoucus = false;
	/**
	 * IR-cut mode before the last change. When a PUT fails, the buttons are recolored from this
	 * value.
	 */
	private String preIrcutMode = "";
	/** monitor position the control bar was raised for */
	private int preIrcutMonitorPositon = -1;
	/**
	 * Set by onLongPress. While it is true, the cell touch listener drags the cell instead of
	 * feeding the gesture detector, until ACTION_UP clears it.
	 */
	private boolean isLongPress = false;//是否长按
	/** long press start point x */
	private int startX;
	/** long press start point y */
	private int startY;
    /**
     * One 1x1 RGB_565 frame shared by all instances as the blank picture for closed cells.
     */
    // 播放初始化位图
    private static final Bitmap initBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
    /**
     * Request tags. The receiver compares GET_SET_CONFIG_BY_HTTP replies with these same literals,
     * so changing a value here also requires the matching literal there to change.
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
	 * Rate suffix and separator; the timer writes the same text as inline literals.
	 */
	private static final String RATE_KB = "KB/s";
	private static final String RATE_LINK = "-";

	/**
	 * Zoom and focus button rows for portrait and landscape. Rotation hides a visible row and
	 * shows its twin in the other orientation.
	 */
	private LinearLayout id_layout_ptz_operate_focus = null;
	private LinearLayout id_land_layout_ptz_operate_focus = null;
	private LinearLayout id_layout_ptz_operate = null;
	private LinearLayout id_land_layout_ptz_operate = null;

    /**
     * display type
     */
    private enum ChannelType {
        ONE, //单屏显示
        FOUR, //四分屏显示
        NINE, //九分屏显示
        HEX //十六分屏显示
    }
    /**
     * channelType is the layout on screen; initGridMode is the grid that zoom returns to.
     */
    //-----------------------切换分屏模式-------------------------------
    //分屏状态
	private ChannelType channelType; // 当前画面模式
    /**
     * Differs from channelType: single view can be shown on top of a nine or sixteen grid that
     * stays built.
     */
    //当前创建的分屏画面类型
	private ChannelType initGridMode;// 表示是从哪个界面切换过来的
	/**
	 * Account name, defaulting to local; it is the first field of every favorite record and
	 * filters the records that getListViewData reads.
	 */
	private String username = "";
	/**
	 * Favorite names of the current user, refreshed by getListViewData; the add dialog uses it to
	 * reject a name that already exists.
	 */
	private List<String> favoList = new ArrayList<>();

    //即将打开的设备列表->(4,9,16)
	private ArrayList<MonitorInfo>  openLists;//下一个批量打开设备队列
    //即将关闭的设备列表->(4,9,16)
	private ArrayList<MonitorInfo>  closeLists;//下一个批量关闭设备队列
	
	//退出提示框
	private Dialog exitDialog;

	/**
	 * True while the layout on screen came from a saved favorite. Most button presses clear it
	 * through checkClickId.
	 */
	private boolean isCollectMode = false;
	/**
	 * Broadcast action sent after screenShotsByDevice saves a frame; that method sends the same
	 * literal rather than this constant.
	 */
	public static final String SAVE_DEVICE_SNAPSHOT_SUCCESS = "SAVE_DEVICE_SNAPSHOT_SUCCESS";

	/**
	 * Name of the favorite on screen; the cancel-favorite dialog builds the delete key from it.
	 */
	private String curCollectName = "";

	/**
	 * One shared touch listener for every PTZ hold button and for each pad inflated by
	 * showPtzPointer.
	 */
	PTZListener ptzListener;

	/**
	 * Reused buffer for getLocationOnScreen; index 1, the top edge on screen, is compared with
	 * deleteHeight.
	 */
	private int[] location = new int[2];
	/**
	 * Screen y above which a dragged cell counts as dropped on the delete bar: the grid's top
	 * minus 50 dp in portrait, and 0 in full screen.
	 */
	private int deleteHeight = 0;
	/**
	 * Whether the dragged cell is over the delete bar. It keeps the bar's colors from being reset
	 * on every move, and on release it decides whether the channel closes.
	 */
	private boolean isTouchDelete = false;
    /**
     * Set by runAutoPlay after it opens the selected channel's audio stream. While it is set, the
     * cutMonitor methods move that stream to each newly selected cell; the close paths clear it.
     */
    private boolean isSupportAudio = false;
    /**
     * Capacity 16 matches the largest grid.
     */
    //---------------------滑动窗口显示多画面------------------------------------
    //监控的设备集合(不足一页时用空设备补足)
    private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>(16);

	/** 当前选中通道 */
    // 当前选中的通道
    private int channelCurSelected = 0;      //当前选择的通道号

    /**
     * Handles stream, quality, config reply, auth, device state, retry and network broadcasts. It
     * returns at once while the fragment is hidden, so a background fragment does not update its
     * cells.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isHidden) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                // A successful open asks for the channel's quality, whose reply sets the title,
                // and marks the channel or masked channels as used, which recording later
                // requires.
                case "com.welteren.gcd10000.RET_OPENSTREAM":
                    if ("ok".equals(intent.getStringExtra("result"))) {
                        String channel = intent.getStringExtra("channel");
                        String did = intent.getStringExtra("DID");
                        getVideoQuility(did, channel);
                        // A pending reconnect timer is cancelled once the stream opens again.
                        if (mReconnectTimer != null) {
                            mReconnectTimer.cancel();
                            mReconnectTimer = null;
                            handler.sendEmptyMessage(SET_PROGRESSBAR_GONE);
                        }
                    }
                    break;

                // Quality reply: finds the playing entry by channel and device id, stores the
                // quality, and builds its title as nickname, then a one-based channel for
                // multi-channel devices, then a quality word.
                case "com.welteren.gcd10000.RET_GET_DEVICEQUALITY":
                    if ("ok".equals(intent.getStringExtra("result"))) {
                        String did = intent.getStringExtra("DID");
                        String channel1 = intent.getStringExtra("channel");
                        ImageQualityVO vo = (ImageQualityVO) intent.getExtras().get(
                                "imageQuality");
                        if (vo != null && vo.getVideo() != null) {
                            // The quality arrives as a string. For example, nickname Door, channel
                            // index 1 of a 4-channel device and quality 6 give Door-2- followed by
                            // the quality_hd text.
                            int quality = Integer.valueOf(vo.getVideo().getQuality());
                            int _channel = Integer.parseInt(channel1);
                            MonitorInfo mi = null;
                            for (MonitorInfo monitorInfo : playDevices) {
                                if (monitorInfo.getChannel() == _channel
                                        && monitorInfo.getDid().equals(did)) {
                                    mi = monitorInfo;
                                    break;
                                }
                            }
                            // No playing entry matches, for example because the cell was closed
                            // before the reply came, so the reply is dropped without touching any
                            // title.
                            if (mi == null) {
                                return;
                            }
                            // The capacity is only an estimate for nickname, separators and the
                            // word; StringBuilder grows as needed if the number is longer.
                            StringBuilder sb = new StringBuilder(mi.getNickName().length() + quality_smooth.length() + 4);
                            sb.append(mi.getNickName());
                            mi.setQuality(quality);
                            // Only the selected cell recolors the quality panel; replies for other
                            // cells just update their stored quality and title.
                            if (mi.getPosition() == channelCurSelected) {
                                resetImageQuality(quality);
                            }
                            if (mi.getChannelSize() > 1) {
                                sb.append("-");
                                sb.append(_channel + 1);
                            }
                            // Codes 5, 4 and 0 add the smooth word, 1 to 3 the distinct word, and
                            // 6 the hd word; any other code adds no quality word.
                            switch (quality) {
                                case 5:
                                case 4:
                                case 0:
                                    sb.append("-");
                                    sb.append(quality_smooth);
                                    break;
                                case 3:
                                case 2:
                                case 1:
                                    sb.append("-");
                                    sb.append(quality_distinct);
                                    break;
                                case 6:
                                    sb.append("-");
                                    sb.append(quality_hd);
                                    break;
                            }
                            monitorView.setTextTitle(mi.getPosition(), sb.toString());
                        }
                    }
                    break;
                // Set-quality reply: the waiting dialog and its pending timeout are cleared first,
                // whether or not the change worked.
                case "com.welteren.gcd10000.RET_SET_DEVICEQUALITY":
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                        handler.removeMessages(SET_QUILITY_FINISHED);
                        handler.sendEmptyMessage(SET_PROGRESSBAR_GONE);
                    }
                    if ("ok".equals(intent.getStringExtra("result"))) {
                        // The requested quality was stored on curSelectedMonitor before the
                        // request, so the panel and title show that stored value.
                        resetImageQuality(curSelectedMonitor.getQuality());
                        ToastUtil.showToast(mActivity, getText(R.string.set_quality_success)
                                .toString());
                        StringBuilder sb = new StringBuilder(curSelectedMonitor.getNickName().length() + quality_smooth.length() + 4);
                        sb.append(curSelectedMonitor.getNickName());
                        if (curSelectedMonitor.getChannelSize() > 1) {
                            sb.append("-");
                            sb.append(curSelectedMonitor.getChannel() + 1);
                        }
                        switch (curSelectedMonitor.getQuality()) {
                            case 5:
                            case 4:
                            case 0:
                                sb.append("-");
                                sb.append(quality_smooth);
                                break;
                            case 3:
                            case 1:
                            case 2:
                                sb.append("-");
                                sb.append(quality_distinct);
                                break;
                            case 6:
                                sb.append("-");
                                sb.append(quality_hd);
                                break;
                        }
                        monitorView.setTextTitle(curSelectedMonitor.getPosition(), sb.toString());

                        // With live audio on, the selected channel's audio stream is opened again
                        // after the quality change.
                        if (isSupportAudio) {
                            DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
                        }
                    } else {
                        ToastUtil.showToast(mActivity, getText(R.string.set_quality_failed)
                                .toString());
                    }

                    break;

                // Replies to cmd902 requests. Each carries the tag given with its request, and
                // only replies for the selected device are handled.
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String deviceId = intent.getStringExtra("deviceId");
                    if (curSelectedMonitor == null) {
                        return;
                    }
                    if (!deviceId.equals(curSelectedMonitor.getDid())) {
                        return;
                    }
                    String http = intent.getStringExtra("http");
                    String tag = intent.getStringExtra("tag");
                    // Tags that contain & are skipped before any tag match is tried.
                    if (tag.contains("&")) {
                        return;
                    }
                    // Capability reply for a multi-channel device. IR-cut is offered only if both
                    // ColorNight and IntelligentNight are reported; the follow-up request reuses
                    // the single-channel tag, so its reply lands in the next branch.
                    if ("GET /System/DeviceCapLiveViewFragment".equals(tag)) {
                        // Records which cell the IR-cut panel was opened for, so a tap on another
                        // cell closes it.
                        preIrcutMonitorPositon = curSelectedMonitor.getPosition();
                        int code = HttpUtils.getResponseCode(http);
                        if (200 == code) {
                            CAP_ALARM cap = XmlUtils.parseCAP(HttpUtils
                                    .getResponseXML(http));
                            if (cap != null && cap.ColorNight && cap.IntelligentNight) {
                                // Channel numbers in these URLs are one-based, so slot channel 2
                                // asks for /Images/3/IrCutFilter.
                                String url = "GET /Images/"
                                        + (devices.get(channelCurSelected).getChannel() + 1) + "/IrCutFilter";
                                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), url, "GET /Images/1/IrCutFilterLiveViewFragment");
                            } else {
                                ToastUtil.showToast(mActivity,
                                        getString(R.string.mirror_toast_unsupport));
                                exitDialog.dismiss();
                                controlBarView = CONTROL_BAR_VIEW_SPLITE;
                                resetControlBarStatus();
                            }
                        } else {
                            ToastUtil.showToast(mActivity,
                                    getString(R.string.mirror_toast_unsupport));
                            exitDialog.dismiss();
                            controlBarView = CONTROL_BAR_VIEW_SPLITE;
                            resetControlBarStatus();
                        }
                    } else if ("GET /Images/1/IrCutFilterLiveViewFragment".equals(tag)) {
                        preIrcutMonitorPositon = curSelectedMonitor.getPosition();
                        if (exitDialog != null) {
                            exitDialog.dismiss();
                        }
                        int code = HttpUtils.getResponseCode(http);
                        if (200 == code) {
                            ircut = XmlUtils.parseIRCUT(HttpUtils
                                    .getResponseXML(http));
                            if (ircut != null) {
                                preIrcutMode = ircut.Mode;
                                if ("color".equals(ircut.Mode)) {
                                    resetIrcutTv(1);
                                } else if ("intelligent".equals(ircut.Mode)) {
                                    resetIrcutTv(2);
                                } else {
                                    resetIrcutTv(0);
                                }
                            }
                        } else {

                            ToastUtil.showToast(mActivity,
                                    getString(R.string.mirror_toast_unsupport));
                            controlBarView = CONTROL_BAR_VIEW_SPLITE;
                            resetControlBarStatus();
                        }
                    } else if ("PUT /Images/1/IrCutFilter".equals(tag)) {
                        if (exitDialog != null) {
                            exitDialog.dismiss();
                        }
                        int code = HttpUtils.getResponseCode(http);
                        RESPONSESTATUS response = XmlUtils
                                .parseResponse(HttpUtils.getResponseXML(http));
                        if (200 == code && response != null && "0".equals(response.statusCode)) {
                            ToastUtil.showToast(mActivity,
                                    getString(R.string.modify_success));
                        } else {
                            if ("color".equals(preIrcutMode)) {
                                resetIrcutTv(1);
                            } else if ("intelligent".equals(preIrcutMode)) {
                                resetIrcutTv(2);
                            } else {
                                resetIrcutTv(0);
                            }
                            ToastUtil.showToast(mActivity,
                                    getString(R.string.modify_error));
                        }
                    } else if ("PUT /PTZ/1/Presets/Goto".equals(tag) || "PUT /PTZ/1/Presets/Set".equals(tag)) {
                        if (exitDialog != null) {
                            exitDialog.dismiss();
                        }
                        int code = HttpUtils.getResponseCode(http);
                        RESPONSESTATUS response = XmlUtils
                                .parseResponse(HttpUtils.getResponseXML(http));
                        if (200 == code && response != null && "0".equals(response.statusCode)) {
                            ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                        } else {
                            ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                        }
                    } else if ("PUT /Images/1/Basic".equals(tag)) {
                        monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.GONE, curSelectedMonitor.getPosition());
                        if (exitDialog != null && exitDialog.isShowing()) {
                            exitDialog.dismiss();
                            handler.removeMessages(SET_QUILITY_FINISHED);
                            handler.sendEmptyMessage(SET_PROGRESSBAR_GONE);
                        }
                    }
                    break;

                // Auth success for a device restarts each waiting slot of that device. The slots
                // are collected in temp and removed after the loop, so the list does not change
                // while it is being iterated.
                case "com.welteren.gcd10000.RET_AUTH":
                    if ("ok".equals(intent.getStringExtra("result"))) {
                        if (offLineDidPositions.isEmpty()) {
                            return;
                        }
                        String did = intent.getStringExtra("DID");
                        List<Integer> temp = new ArrayList<Integer>();
                        for (int i : offLineDidPositions) {
                            MonitorInfo monitorInfo = devices.get(i);
                            if (monitorInfo.getDid().equals(did)) {
                                startPlayByReconncet(monitorInfo);
                                temp.add(i);
                            }
                        }
                        offLineDidPositions.removeAll(temp);
                        // When no slot is left waiting, any queued 15-second give-up messages are
                        // removed.
                        if (offLineDidPositions.isEmpty()) {
                            handler.removeMessages(SET_RECONNECT_FINISHED);
                        }
                    }
                    break;

                // Device status 1 for any device while slots wait triggers verification with the
                // stored user and password; its RET_AUTH reply is handled above.
                case "com.welteren.gcd10000.GET_DEVICES_STATE":
                    if (offLineDidPositions.isEmpty()) {
                        return;
                    }
                    String did = intent.getStringExtra("DID");
                    int status = intent.getIntExtra("status", 0);
                    if (1 == status) {
                        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
                        DevicesManage.getInstance().verification(did, deviceInfo.getUserName(), deviceInfo.getPassWord());
                    }
                    break;
                // Retry request for one cell: the cell joins the reconnect wait, gets a 15-second
                // limit and becomes the selected cell.
                case "MonitorView_RECORD_DEVICE_SUCCESS":
                    int position = intent.getIntExtra("position", -1);
                    if (position != -1) {
                        MonitorInfo mInfo = devices.get(position);
                        // The status reply comes back as GET_DEVICES_STATE and leads to
                        // verification.
                        DevicesManage.getInstance().checkStatus(mInfo.getDid());
                        monitorView.setViewVisibility(MonitorView.REFRESH_ID, View.GONE, position);
                        if (!offLineDidPositions.contains(position)) {
                            offLineDidPositions.add(position);
                        }
                        // give up waiting for the reconnect after 15 seconds
                        Message msg = Message.obtain();
                        msg.what = SET_RECONNECT_FINISHED;
                        msg.arg1 = position;
                        handler.sendMessageDelayed(msg, 15000);
                        // Moving the selection here also moves live audio through cutMonitor, but
                        // only when the index actually changed.
                        channelOldSelected = channelCurSelected;
                        channelCurSelected = position;
                        if (channelOldSelected != channelCurSelected) {
                            isChannelChange = true;
                        }
                        curSelectedMonitor = devices.get(channelCurSelected);
                        cutMonitor(channelCurSelected);
                    }
                    break;

                // Network change. With both mobile and Wi-Fi down, each online playing cell is
                // closed and marked offline; with a network up, each offline cell starts the
                // reconnect wait through autoConnect.
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

                    NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    // A phone with no mobile radio reports null for it, and then Wi-Fi alone
                    // decides. If the Wi-Fi info is null, the broadcast changes nothing.
                    if (mobNetInfo == null || wifiNetInfo == null) {
                        if (mobNetInfo == null && wifiNetInfo != null) {
                            if (!wifiNetInfo.isConnected()) {
                                ToastUtil.showToast(mActivity, getString(R.string.network_change));

                                for (MonitorInfo monitorInfo : playDevices) {
                                    if (!monitorInfo.isOffLine) {
                                        closeSingleVideoByOnline(monitorInfo);
                                    }
                                }
                            } else {
                                if (playDevices.size() > 0) {
                                    for (MonitorInfo monitorInfo : playDevices) {
                                        if (monitorInfo.isOffLine) {
                                            autoConnect(monitorInfo);
                                        }
                                    }
                                }
                            }
                        }
                    } else if (!mobNetInfo.isConnected() && !wifiNetInfo.isConnected()) {
                        ToastUtil.showToast(mActivity, getString(R.string.network_change));
                        for (MonitorInfo monitorInfo : playDevices) {
                            if (!monitorInfo.isOffLine) {
                                closeSingleVideoByOnline(monitorInfo);
                            }
                        }
                    } else {
                        if (playDevices.size() > 0) {
                            for (MonitorInfo monitorInfo : playDevices) {
                                if (monitorInfo.isOffLine) {
                                    autoConnect(monitorInfo);
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Main-thread handler for the message codes declared above. Hiding the fragment, stop-all and
     * onDestroy each remove every queued message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_QUILITY_PREPARE:
                    // show the waiting dialog, with a 10 second timeout
                    if (exitDialog == null) {
                        exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
                        exitDialog.setContentView(R.layout.dialog_layout);
                        exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                        exitDialog.setCancelable(false);
                    }
                    exitDialog.show();
                    // Each show queues its own timeout. A timeout that finds the dialog already
                    // closed does nothing.
                    handler.sendEmptyMessageDelayed(SET_QUILITY_FINISHED, 10000);
                    break;
                case SET_QUILITY_FINISHED:
                    if (exitDialog.isShowing()) {
                        ToastUtil.showToast(mActivity,
                                getString(R.string.channel_request_timeout));
                        exitDialog.dismiss();
                    }
                    break;
                // Gives up on the slot: its spinner is hidden if it is still offline, and it
                // leaves the wait list, so RET_AUTH no longer restarts it.
                case SET_RECONNECT_FINISHED:
                    if (offLineDidPositions.isEmpty()) {
                        break;
                    }
                    int position = msg.arg1;
                    MonitorInfo mInfo = devices.get(position);
                    if (mInfo.isOffLine) {
                        monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.GONE, position);
                    }
                    if (offLineDidPositions.contains(position)) {
                        // remove(int) on a List<Integer> removes by position, so indexOf turns the
                        // slot value into its position first.
                        offLineDidPositions.remove(offLineDidPositions.indexOf(position));
                    }
                    break;

                // Closes the slot's stream but keeps it in playDevices, marked offline, so a later
                // network change can reconnect it.
                case CLOSE_SINGLE_DEVICE:
                    int _position = msg.arg1;
                    MonitorInfo mi = devices.get(_position);

                    closeSingleVideoByOnline(mi);
                    break;
                case SET_TEXT_TITLE:
                    String title = (String) msg.obj;
                    int pos = msg.arg1;
                    monitorView.setTextTitle(pos, title);
                    break;

                case SET_PROGRESSBAR_GONE:
                    int pos2 = msg.arg1;
                    monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.GONE, pos2);
                    break;

                // MATCH_PARENT width always; height switches between full screen and defaultHeight
                // so the grid keeps its 4:3 box in portrait.
                case UPDATE_MONIOR_VIEW_PARAMS:
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) monitorContent
                            .getLayoutParams();
                    params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    if (fullScreen) {
                        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    } else {
                        params.height = defaultHeight;
                    }
                    monitorContent.setLayoutParams(params);
                    break;
            }
        }
    };
	/** control bar state: 20 hidden, 40 shown */
    /**
     * 20 means no control panel is open. Quality uses 10 and IR-cut uses 40, and pressing the same
     * button again returns to 20.
     */
    // 控制栏索引
    private int controlBarView = CONTROL_BAR_VIEW_SPLITE;
    //是否录像
	private boolean isRecording = false;
    //为true时不允许切换到多分屏
	private boolean isSupportZoom = false;
	/**
	 * Follows the sound button: true after openAudioDecode, false after closeAudioDecode or any
	 * close-all.
	 */
	private boolean isAudioDecode = false;

	/**
	 * Slot entries built from a channel list by getSelectedDevices, in list order; the init
	 * methods copy them into devices and pad the rest.
	 */
	private ArrayList<MonitorInfo> selectedDevices = new ArrayList<MonitorInfo>(
			16);
	/** 当前通道模式中最大通道数 */
    /**
     * Starts at 4 to match the default FOUR grid. It is only reset when the slot list is rebuilt.
     */
    // 通道总数
	private int channelTotal = 4;

	/**
	 * Landscape zoom and focus buttons, driven by the same PTZListener as the portrait ones.
	 */
	private ImageView land_iv_plus, land_iv_reduce, land_iv_plus_foucus,
			land_iv_reduce_focus;

	/**
	 * Gesture callbacks shared by every cell. The cell touch listeners set channelCurSelected and
	 * curSelectedMonitor before forwarding events, so these callbacks act on the touched cell.
	 */
	private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return handlerFlingByNetConn(e1, e2);
		}

		// With zoom off, a double tap switches between the single cell and the grid in
		// initGridMode; while PTZ is active it is swallowed.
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

				// Four-slot grids use the plain view methods; nine and sixteen grids use the
				// ByInitMode variants that know their own cell layouts.
				if (initGridMode == ChannelType.FOUR) {
					if (channelType == ChannelType.ONE) {
						// 单画面切四画面
						viewFourChannel();
					} else {
						// 四画面切单画面
						viewOneChannel();
					}
				} else if (initGridMode == ChannelType.NINE) {
					if (channelType == ChannelType.ONE) {
						// 单画面切九画面
						viewNineChannel();
					} else {
						// 九画面切单画面
						viewOneChannelbyInitMode();
					}
				} else if (initGridMode == ChannelType.HEX) {
					if (channelType == ChannelType.ONE) {
						// 单画面切十六画面
						viewHexChannel();
					} else {
						// 十六画面切单画面
						viewOneChannelbyInitMode();
					}
				}
				// The quality is queried again after every non-zoom double tap. This includes the
				// case where initGridMode matches no branch and the layout stays as it was.
				reQueryQuality();
			}

			return true;
		}

		// A tap selects the cell, closes an IR-cut panel opened for a different cell, and opens
		// the single-channel picker when the cell is not playing.
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// 单击选中画面，未播放时打开添加摄像头界面
			if (controlBarView == CONTROL_BAR_VIEW_IRCUT) {
				// Same cell as the IR-cut query, so the panel stays open.
				if (curSelectedMonitor.getPosition() == preIrcutMonitorPositon) {

				} else {
					resetIrcutTv(0);
					controlBarView = CONTROL_BAR_VIEW_SPLITE;
					resetControlBarStatus();
				}
			}

			// Inside a four-slot grid cutMonitor highlights the cell. Otherwise
			// cutMonitorByInitMode runs, which under a four-grid single view only moves audio.
			if (channelType == ChannelType.FOUR) {
				cutMonitor(channelCurSelected);
			} else {
				cutMonitorByInitMode(channelCurSelected);
			}

			reQueryQuality();

			// The picked channel is started in slot channelCurSelected by onActivityResult, so
			// this tap also decides where it goes.
			if (devices != null && !curSelectedMonitor.isPlaying()) {
				Intent intent = new Intent(getActivity(), AddSingleChannelActivity.class);
				startActivityForResult(intent, REQUEST_ADD_SINGLE_CHANNEL);
				getActivity().overridePendingTransition(R.anim.anim_zoom_in, R.anim.anim_zoom_out);
			}
			return true;
		}

		// Starts drag-to-delete: records the start point and the cell's params, and for a playing
		// cell shows the delete bar and computes its trigger line.
		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
			if (isSupportPTZ) {// PTZ设备不出现删除画面
				return;
			}
			isLongPress = true;
			startX = (int) e.getRawX();
			startY = (int) e.getRawY();
			if (m_LinearParams == null) {
				m_LinearParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
						1.0F);
			}
			curPressView = (RelativeLayout) monitorView.findView(MonitorView.MONITOR_RL_ID,
					channelCurSelected);

			params = (LinearLayout.LayoutParams) curPressView.getLayoutParams();

			if (checkCurrentItemStatusByCloseSingVideo(channelCurSelected)) {
				mLlDeleteCamera.setVisibility(View.VISIBLE);
				if (!fullScreen) {
					monitorContent.getLocationOnScreen(location);
					// For example, a grid top at 300 px with density 3 gives 300 - 150 = 150 px,
					// so a cell whose top is dragged above y 150 turns the bar red.
					deleteHeight = location[1]
							- PublicFunction.dip2px(MyApplication.app, 50.0F);

				} else {
					deleteHeight = 0;
				}
			}

		}

	};

	/**
	 * Inflates the layout and looks up every view. Listeners and data are set later in initData;
	 * the keep-screen-on flag set here is cleared when the fragment is hidden.
	 */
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
	 * Runs after initView: registers the receiver, creates the list fields, builds the empty
	 * four-slot grid, and takes over a favorite named in favo_name. initMonitor needs both the
	 * lists and the views already in place.
	 */
	@Override
	protected void initData() {

		regFilter();

		mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
		mRightBtn.setBackgroundResource(R.drawable.top_select_right_selector);
		mTitle.setText(R.string.real_preview);
		// The cast requires this fragment to be hosted by MainActivity; onResume and
		// onHiddenChanged rely on the same cast.
		mSlidingMenu = ((MainActivity) mActivity).getmSlidingMenu();
		gestureDetector = new GestureDetector(getActivity(), onGestureListener);
		totalDevices = new ArrayList<MonitorInfo>(16);
		playDevices = new ArrayList<MonitorInfo>(16);
		nextDecices = new ArrayList<MonitorInfo>(16);
		openLists = new ArrayList<MonitorInfo>(16);
		closeLists = new ArrayList<MonitorInfo>(16);

		// selectedDevices is still empty here, so initMonitor builds four empty slots with their
		// cell views.
		initMonitor();
		setViewClickListener();
		control(!fullScreen);
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		netConn = new NetConnUtil(mActivity);

		if (null == session)
			session = PreferenceManager.getDefaultSharedPreferences(mActivity);
		username = session.getString("account", "local");

		quality_smooth = getText(R.string.quality_smooth).toString();
		quality_distinct = getText(R.string.quality_distinct).toString();
		quality_hd = getText(R.string.quality_hd).toString();

		DisplayMetrics dMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		// Uses the shorter side: width in portrait, height in landscape. For example, 1080 x 1920
		// gives 810 px either way.
		if (PlayBackFragment.isScreenOriatationPortrait(mActivity))
			defaultHeight = dMetrics.widthPixels * 3 / 4;
		else defaultHeight = dMetrics.heightPixels * 3 / 4;

		// Posted rather than applied at once, so the resize runs when the handler next runs.
		handler.sendEmptyMessage(UPDATE_MONIOR_VIEW_PARAMS);
		String favoname = session.getString("favo_name", "");
		// NONE means no favorite. Any other non-empty name turns collect mode on and is consumed
		// by removing the key, so it applies only once.
		if (favoname.length() > 0 && !favoname.equals("NONE")) {
			resetCollectMode(true);
			curCollectName = favoname;
			Editor editor = session.edit();
			editor.remove("favo_name").commit();
		}
	}

    /**
     * Routes most buttons to onClick. PTZ hold buttons use PTZListener because they act on press
     * and on release, and the talk buttons use SpeakListener's touch events.
     */
    private void setViewClickListener() {
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        lowQuality.setOnClickListener(this);
        midQuality.setOnClickListener(this);
        highQuality.setOnClickListener(this);

        wdrOff.setOnClickListener(this);
        wdrLight.setOnClickListener(this);
        wdrNormal.setOnClickListener(this);
        wdrIntense.setOnClickListener(this);
        landWdrOff.setOnClickListener(this);
        landWdrLight.setOnClickListener(this);
        landWdrNormal.setOnClickListener(this);
        landWdrIntense.setOnClickListener(this);

        ircutNormal.setOnClickListener(this);
        ircutColor.setOnClickListener(this);
        ircutIntelli.setOnClickListener(this);
        ircutNormalLand.setOnClickListener(this);
        ircutColorLand.setOnClickListener(this);
        ircutIntelliLand.setOnClickListener(this);

        mImgStopAll.setOnClickListener(this);
        mImgStopAllLand.setOnClickListener(this);

        mImgOne.setOnClickListener(this);
        mImgFour.setOnClickListener(this);
        mImgOneLand.setOnClickListener(this);
        mImgFourLand.setOnClickListener(this);
        lowQualityLand.setOnClickListener(this);
        midQualityLand.setOnClickListener(this);
        highQualityLand.setOnClickListener(this);

        ptz_auto.setOnClickListener(this);
        ptz_zoom.setOnClickListener(this);
        ptz_focus.setOnClickListener(this);

        land_ptz_auto.setOnClickListener(this);
        land_ptz_focal_length.setOnClickListener(this);
        land_ptz_focus.setOnClickListener(this);

        mImgNine.setOnClickListener(this);
        mImgHex.setOnClickListener(this);
        mImgNineLand.setOnClickListener(this);
        mImgHexLand.setOnClickListener(this);

        ptzListener = new PTZListener();

        mPlus.setOnTouchListener(ptzListener);
        mReduce.setOnTouchListener(ptzListener);
        mPlus_foucs.setOnTouchListener(ptzListener);
        mReduce_focus.setOnTouchListener(ptzListener);

        land_iv_plus.setOnTouchListener(ptzListener);
        land_iv_reduce.setOnTouchListener(ptzListener);
        land_iv_plus_foucus.setOnTouchListener(ptzListener);
        land_iv_reduce_focus.setOnTouchListener(ptzListener);

        // One instance serves both talk buttons, as click and as touch listener; its onClick does
        // nothing.
        SpeakListener speakListener = new SpeakListener();

        mLlCapture.setOnClickListener(this);
        mLlRecord.setOnClickListener(this);
        mLlPtz.setOnClickListener(this);
        mLlQuality.setOnClickListener(this);
        mLlSound.setOnClickListener(this);
        mLlSpeak.setOnClickListener(speakListener);
        mLlSpeak.setOnTouchListener(speakListener);
        mLlZoomOut.setOnClickListener(this);

        mLlCollect.setOnClickListener(this);
        mLlIrcut.setOnClickListener(this);
        mLlPlaback.setOnClickListener(this);
        mLlWdr.setOnClickListener(this);

        mLlCaptureLand.setOnClickListener(this);
        mLlRecordLand.setOnClickListener(this);
        mLlPtzLand.setOnClickListener(this);
        mLlWdrLand.setOnClickListener(this);
        mLlQualityLand.setOnClickListener(this);
        mLlSoundLand.setOnClickListener(this);
        mLlSpeakLand.setOnClickListener(speakListener);
        mLlSpeakLand.setOnTouchListener(speakListener);
        mLlZoomOutLand.setOnClickListener(this);
        mLlCollectLand.setOnClickListener(this);
        mLlIrcutLand.setOnClickListener(this);
        mLlPlabackLand.setOnClickListener(this);
    }

    /**
     * 注册广播
     */
    private void regFilter() {
        // The filter lists every action the receiver switches on; CONNECTIVITY_CHANGE is the
        // string value of ConnectivityManager.CONNECTIVITY_ACTION. Registration lasts until
        // onDestroy.
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("com.welteren.gcd10000.RET_AUTH");

        //打开视频流
        filter2.addAction("com.welteren.gcd10000.RET_OPENSTREAM");
        //图像质量
        filter2.addAction("com.welteren.gcd10000.RET_GET_DEVICEQUALITY");
        filter2.addAction("com.welteren.gcd10000.RET_SET_DEVICEQUALITY");
        filter2.addAction("MonitorView_RECORD_DEVICE_SUCCESS");
        filter2.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter2.addAction("com.welteren.gcd10000.GET_DEVICES_STATE");
        filter2.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");

        mActivity.registerReceiver(receiver, filter2);
    }

    /**
     * 开始录像
     */
    public void startVideoImage() {
        // Reached through changeRecordStatus(true). The record drawables must be AnimationDrawable
        // for the casts to succeed.
        mImgRecord.setImageResource(R.drawable.fg_video_recode);
        animation = (AnimationDrawable) mImgRecord.getDrawable();
        animation.start();

        mImgRecordLand.setImageResource(R.drawable.fg_video_recode_land);
        AnimationDrawable animation = (AnimationDrawable) mImgRecordLand.getDrawable();
        animation.start();
        //toast提示
        String msg = getString(R.string.record_ing);
        ToastUtil.showToast(mActivity, msg);
        mLlRecord.setSelected(true);
        mLlRecordLand.setSelected(true);
    }

    /**
     * 取消录像
     */
    public void stopVideoImage() {
        // Stops the portrait animation kept in the field; setting the static images replaces both
        // animated drawables.
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }

        mImgRecord.setImageResource(R.drawable.liveview_recording);
        mImgRecordLand.setImageResource(R.drawable.fullscreen_recording);

        //toast提示
        String msg = getString(R.string.record_cancel);
        ToastUtil.showToast(mActivity, msg);
        mLlRecord.setSelected(false);
        mLlRecordLand.setSelected(false);

    }



    /**
     * initialization the camera monitor data.
     */
    private void initMonitor() {
        // Rebuilds the cells from selectedDevices. devices is only appended to, so every caller
        // clears it first.
        monitorContent.removeAllViews();
        monitorView = new MonitorView(mActivity);
        int size = selectedDevices.size();
        if (size == 0) {
            channelTotal = 4;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            // Rounds up to whole pages of four. For example, 6 selected gives (1 + 1) * 4 = 8
            // slots, with slots 6 and 7 empty.
            channelTotal = (size / 4 + (size % 4 == 0 ? 0 : 1)) * 4;
            devices.addAll(selectedDevices);
            for (; size < channelTotal; size++) {
                devices.add(new MonitorInfo("", -1, "", size));
            }
        }

        // One Monitor per slot. It is attached to devices and to the matching totalDevices entries
        // only when the counts agree.
        List<Monitor> views = monitorView.createFourMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        if (views.size() == devices.size()) {
            int total = totalDevices.size();
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = views.get(i);
                if (i < total) {
                    totalDevices.get(i).monitor = views.get(i);
                }
            }
        }
        touchOperateListener(views);
        // initGridMode is set every time; modeChange runs only if the layout actually changes.
        initGridMode = ChannelType.FOUR;
        if (channelType != ChannelType.FOUR) {
            this.channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }
    }

    /**
     * images view touch event listener
     *
     * @param views view
     */
    private void touchOperateListener(List<Monitor> views) {
        // Each cell's listener selects the cell from its view id, then either drives the drag or
        // passes the event to the shared detector. While recording, touches only show a toast, so
        // the selection cannot move.
        for (Monitor monitor : views) {
            // Cells start with zoom off; resetSupportZoom turns it on for the selected cell only.
            monitor.support_zoom = false;
            monitor.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (isRecording) {
                        String msg = getText(R.string.record_ing).toString();
                        ToastUtil.showToast(mActivity, msg);
                        return true;
                    }
                    channelOldSelected = channelCurSelected;

                    // monitor view ids start at 14000
                    channelCurSelected = v.getId() - MonitorView.MONITOR_ID;
                    if (channelOldSelected != channelCurSelected)
                        isChannelChange = true;
                    curSelectedMonitor = devices.get(channelCurSelected);
                    // After a long press, the drag follows the finger until ACTION_UP; the event
                    // is consumed and not passed to the detector.
                    if (isLongPress) {
                        if (curPressView == null) {
                            isLongPress = true;
                            return gestureDetector.onTouchEvent(event);
                        } else {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_MOVE:
                                    // Margins move by the raw finger offset from the long-press
                                    // point. A 40 px move right adds 40 to the left margin and
                                    // takes 40 from the right one, keeping the cell's size.
                                    int x = (int) event.getRawX() - startX;
                                    int y = (int) event.getRawY() - startY;
                                    m_LinearParams.leftMargin = params.leftMargin + x;
                                    m_LinearParams.rightMargin = params.rightMargin
                                            - x;
                                    m_LinearParams.topMargin = params.topMargin + y;
                                    m_LinearParams.bottomMargin = params.bottomMargin
                                            - y;
                                    curPressView.setLayoutParams(m_LinearParams);
                                    curPressView.getLocationOnScreen(location);
                                    if (checkCurrentItemStatusByCloseSingVideo(channelCurSelected)) {
                                        // The bar changes color only when the state flips, not on
                                        // every move event.
                                        if (location[1] < deleteHeight) {
                                            if (!isTouchDelete) {
                                                mLlDeleteCamera.setBackgroundColor(0xFFFF0000);
                                                mImgDeleteCamera.setImageResource(R.drawable.delete_camera_2);
                                                isTouchDelete = true;
                                            }

                                        } else {
                                            if (isTouchDelete) {
                                                mLlDeleteCamera.setBackgroundResource(R.color.colorPrimaryNormal);
                                                mImgDeleteCamera.setImageResource(R.drawable.delete_camera_1);
                                                isTouchDelete = false;
                                            }
                                        }
                                    }
                                    break;
                                case MotionEvent.ACTION_UP:
                                    // Restores the original params, then closes the channel if the
                                    // cell was released over the bar.
                                    curPressView.setLayoutParams(params);
                                    isLongPress = false;
                                    curPressView = null;
                                    params = null;

                                    mLlDeleteCamera.setVisibility(View.GONE);
                                    mLlDeleteCamera.setBackgroundResource(R.color.colorPrimaryNormal);
                                    mImgDeleteCamera.setImageResource(R.drawable.delete_camera_1);

                                    if (isTouchDelete) {
                                        if (checkCurrentItemStatusByCloseSingVideo(channelCurSelected)) {
                                            resetCollectMode(false);
                                            // flag true keeps the grid in place even when this was
                                            // the last playing cell.
                                            closeSingleVideo(curSelectedMonitor, true);
                                        }
                                    }
                                    isTouchDelete = false;
                                    break;
                                default:
                                    break;
                            }
                        }
                        return true;
                    }

                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
    }



    /**
     * Handles a fling: moves the PTZ camera or switches the channel/page.
     */
    private boolean handlerFlingByNetConn(MotionEvent e1, MotionEvent e2) {

        // Every path returns true, so the detector always consumes the fling; zoom mode returns
        // before any paging.
        final float xDistance = e2.getX() - e1.getX();

        if (isSupportZoom) {
            return true;
        }

        // With PTZ on, the fling steers the camera: a right swipe (positive x) sends left and a
        // downward swipe sends up. Only the dominant axis acts, and paging is skipped.
        if (curSelectedMonitor.monitor.isPTZCap) {
            final float yDistance = e2.getY() - e1.getY();
            final float absY = Math.abs(yDistance);
            final float absX = Math.abs(xDistance);
            if (xDistance > FLING_MIN_DISTANCE && absX > absY) {
                ptzAuto("left");
                ToastUtil.showToast(mActivity, getString(R.string.ptzleft));

            } else if (xDistance < -FLING_MIN_DISTANCE && absX > absY) {
                ptzAuto("right");
                ToastUtil.showToast(mActivity, getString(R.string.ptzright));

            }
            if (yDistance > FLING_MIN_DISTANCE && absY > absX) {
                ptzAuto("up");
                ToastUtil.showToast(mActivity, getString(R.string.ptzup));

            } else if (yDistance < -FLING_MIN_DISTANCE && absY > absX) {
                ptzAuto("down");
                ToastUtil.showToast(mActivity, getString(R.string.ptzdown));
            }
            return true;
        }

        // Any open tool panel closes before paging, so it never shows values for a cell that is no
        // longer selected.
        if (controlBarView != CONTROL_BAR_VIEW_SPLITE) {
            resetIrcutTv(0);
            controlBarView = CONTROL_BAR_VIEW_SPLITE;
            resetControlBarStatus();
        }

        // A right swipe goes back one slot or page and a left swipe goes forward; the helpers
        // clamp at the ends and reset isChannelChange there.
        if (xDistance > FLING_MIN_DISTANCE) {
            isChannelChange = true;
            if (channelType == ChannelType.ONE) {
                if (initGridMode == ChannelType.FOUR) {
                    doSingleResult(RIGHT_SLIP);
                } else {
                    doSingleResultByInitMode(RIGHT_SLIP);
                }
                return true;
            } else if (channelType == ChannelType.FOUR) {
                doMoreResult(RIGHT_SLIP);
                return true;
            } else if (channelType == ChannelType.NINE) {
                doMoreResultByNine(RIGHT_SLIP);
                return true;
            } else {
                doMoreResultByHex(RIGHT_SLIP);
                return true;
            }
        } else if (xDistance < -FLING_MIN_DISTANCE) {
            isChannelChange = true;
            if (channelType == ChannelType.ONE) {
                if (initGridMode == ChannelType.FOUR) {
                    doSingleResult(LEFT_SLIP);
                } else {
                    doSingleResultByInitMode(LEFT_SLIP);
                }
                return true;
            } else if (channelType == ChannelType.FOUR) {
                doMoreResult(LEFT_SLIP);
                return true;
            } else if (channelType == ChannelType.NINE) {
                doMoreResultByNine(LEFT_SLIP);
                return true;
            } else {
                doMoreResultByHex(LEFT_SLIP);
                return true;
            }
        }
        return true;
    }


    /**
     * Keeps the quality panel in step with a new selection: it recolors the panel for a playing
     * cell and closes it otherwise.
     */
    private void reQueryQuality() {
        if (controlBarView == CONTROL_BAR_VIEW_QUALITY) {
            if (curSelectedMonitor.isPlaying()) {
                int quality = curSelectedMonitor.getQuality();
                resetImageQuality(quality);
            } else {
                controlBarView = CONTROL_BAR_VIEW_SPLITE;
                resetControlBarStatus();
            }
        }
    }

    /**
     * Like reQueryQuality but reads devices directly and leaves the panel open when the new cell
     * is not playing.
     */
    private void reQueryQualityByFling() {
        if (controlBarView == CONTROL_BAR_VIEW_QUALITY) {
            if (devices.get(channelCurSelected).isPlaying()) {
                int quality = devices.get(channelCurSelected).getQuality();
                resetImageQuality(quality);
            }
        }
    }

    /**
     * Shows the four-cell page holding the selection; for example slot 6 of 12 shows page 6 / 4 =
     * 1 of 12 / 4 = 3.
     */
    private void viewFourChannel() {
        if (channelType != ChannelType.FOUR) {
            this.channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitor(channelCurSelected);
        monitorView.viewMore(channelCurSelected, channelTotal);
        handler.sendEmptyMessage(SET_PROGRESSBAR_GONE);
        indicatorsView.setPageInfo(channelCurSelected / 4, channelTotal / 4);
        indicatorsViewLand.setPageInfo(channelCurSelected / 4, channelTotal / 4);
    }

    /**
     * Single view over a four-slot grid; the indicator switches to slot index and slot count.
     */
    private void viewOneChannel() {
        if (channelType != ChannelType.ONE) {
            this.channelType = ChannelType.ONE;
            modeChange(ChannelType.ONE);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitor(channelCurSelected);
        monitorView.viewSingle(channelCurSelected, channelTotal);
        handler.sendEmptyMessage(SET_PROGRESSBAR_GONE);

        indicatorsView.setPageInfo(channelCurSelected, channelTotal);
        indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal);
    }

    /**
     * Moves the single view by one slot and switches streams to the page of the new slot before
     * showing it; at either end it restores the index and returns.
     */
    private void doSingleResult(int flag) {
        switch (flag) {
            case RIGHT_SLIP:
                // front element. left sliding.
                channelCurSelected--;
                if (channelCurSelected < 0) {
                    channelCurSelected = 0;
                    isChannelChange = false;
                    return;
                }

                curChannelStreamByOnes();

                viewOneChannel();
                break;
            case LEFT_SLIP:
                // on-hand element. right sliding.
                channelCurSelected++;
                if (channelCurSelected >= channelTotal) {
                    channelCurSelected = channelTotal - 1;
                    isChannelChange = false;
                    return;
                }

                curChannelStreamByOnes();

                viewOneChannel();
                break;
            default:
                break;
        }
    }

    /**
     * Pages a four grid. For example, at slot 5 of 8 a left swipe would reach page 2, which equals
     * sumPage 2, so nothing changes; a right swipe selects slot 1.
     */
    private void doMoreResult(int flag) {
        int page = channelCurSelected / 4;
        int sumPage = channelTotal / 4;

        int tempSelectCellItem = channelCurSelected;
        switch (flag) {
            case RIGHT_SLIP:
                page--;
                if (page < 0) {
                    isChannelChange = false;
                    return;
                }
                channelCurSelected = tempSelectCellItem - 4;
                // The view changes before the streams, so curChannelStreamByOnes(4) reads the new
                // page from channelCurSelected.
                viewFourChannel();
                curChannelStreamByOnes(4);
                break;
            case LEFT_SLIP:
                page++;
                if (page >= sumPage) {
                    isChannelChange = false;
                    return;
                }
                channelCurSelected = tempSelectCellItem + 4;
                viewFourChannel();

                curChannelStreamByOnes(4);
                break;
            default:
                break;
        }

    }


    /**
     * switch monitor status.
     */
    private void cutMonitor(int channel) {
        // Highlights the cell, and when the selection changed with live audio on, moves the audio
        // stream from slot channelSupportAudio to the new cell. isChannelChange is consumed here
        // in every case.
        monitorView.isSelectedChannel(channel);

        if (isSupportAudio && isChannelChange) {
            DevicesManage.getInstance().closeAudioStream(devices.get(
                    channelSupportAudio).getDid(), Integer.toString(devices.get(channelSupportAudio).getChannel()));
            DevicesManage.getInstance().openAudioStream(
                    curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
            channelSupportAudio = channelCurSelected;
        }
        isChannelChange = false;
    }

	/**
	 * Full-screen layout for four-slot grids: the portrait bars are swapped for the landscape
	 * ones, menu swipes are disabled, and an open PTZ row or preset state moves to its landscape
	 * twin.
	 */
	private void landscapeScreen() {
		fullScreen = true;
		MyApplication.showOrHideFullScreen(getActivity(), true);
		mHeaderBar.setVisibility(View.GONE);
		mControlBar.setVisibility(View.GONE);
		mModeBar.setVisibility(View.GONE);
		mLandModeBar.setVisibility(View.VISIBLE);
		mLandControlBar.setVisibility(View.VISIBLE);
		monitorView.fullScreenView(channelTotal, fullScreen);

		control(!fullScreen);

		if (isSupportPTZ) {
			land_showPtz.setVisibility(View.VISIBLE);

			// Only one PTZ state is carried over; closeOperateFocus then hides the portrait rows
			// and the pad after the twin is shown.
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

	/**
	 * Reverse of landscapeScreen: the portrait bars come back, menu swipes are re-enabled, and an
	 * open landscape PTZ row moves to its portrait twin.
	 */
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

	/**
	 * true lets the sliding menu open by margin swipe; false turns its touch off, which both
	 * full-screen methods use.
	 */
	private void control(boolean flag) {
		if (flag) {
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		} else {
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
	}

	/**
	 * Rotation picks the landscape or portrait layout for the grid type, then resizes the content
	 * box. Nothing changes while the fragment is hidden.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (isHidden) {
			return;
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (initGridMode == ChannelType.FOUR) {
				landscapeScreen();
			} else {
				landscapeScreenByInitMode();
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (initGridMode == ChannelType.FOUR) {
				portraitScreen();
			} else {
				portraitScreenByInitMode();
			}
		}

		handler.sendEmptyMessage(UPDATE_MONIOR_VIEW_PARAMS);
	}

	/**
	 * Play is restored only when MainActivity's mLastPosition is 2, the same test used when the
	 * fragment is shown again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (((MainActivity) mActivity).mLastPosition == 2) {
			checkIsAutoPlay();
		}
	}

	/**
	 * Hiding saves each slot that has a device into FList and preferences, closes all streams and
	 * clears queued messages. Showing applies a favorite handoff, restores play, and handles
	 * returns from landscape or from playback.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			FList.getInstance().clearLiveViews();

			// Slots with a device id are saved with a playing flag that tells the restore whether
			// to reopen them; empty padding slots are left out.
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

				hiddenSelected = channelCurSelected;

				if (FList.getInstance().getLiveViewsSize() > 0) {
					String lastPlayInformation = SharedPreferenceUtil.listToString(FList.getInstance()
							.getLiveViewLists());
					if (lastPlayInformation != null) {
						SharedPreferences.Editor editor = session.edit();
						editor.putString("lastPlayInformation", lastPlayInformation);
						// The grid size is saved as 4, 9 or 16 so that stop-all can restore the
						// same layout later.
						editor.putInt(
								"lastPlayInitMode",
								(initGridMode == ChannelType.FOUR ? 4 : (initGridMode == ChannelType.NINE ? 9 : 16)));
						editor.commit();
					}
				}
			}

			// isCanAdd false leaves the rebuilt slots without cell views; checkIsAutoPlay creates
			// them again when the fragment is shown.
			if (ChannelType.FOUR == initGridMode) {
				closeAllVideo(true, false);
			} else {
				closeAllVideoByInitMode(true, initGridMode, false);
			}

			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			isBackByLandscape = isScreenLandscape();

			if (!offLineDidPositions.isEmpty()) {
				offLineDidPositions.clear();
			}

			// Removes all queued handler messages, including reconnect give-ups and pending
			// titles, after the streams are closed.
			handler.removeCallbacksAndMessages(null);
		} else {
			// NONE switches collect mode off and any other name switches it on; the key is then
			// removed so it is applied once.
			String name = session.getString("favo_name", null);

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

			if (isBackByLandscape) {
				isBackByLandscape = false;
				if (initGridMode == ChannelType.FOUR) {
					portraitScreen();
				} else {
					portraitScreenByInitMode();
				}
				handler.sendEmptyMessage(UPDATE_MONIOR_VIEW_PARAMS);
			}

			// Returning from playback for a channel that is playing selects it and switches
			// between single view and the grid, using the same rules as a double tap.
			if (PlayBackFragment.goLiveview) {
				PlayBackFragment.goLiveview = false;
				if (!TextUtils.isEmpty(PlayBackFragment.goLiveviewDid)) {
					for (MonitorInfo mi : playDevices) {
						if (PlayBackFragment.goLiveviewDid.equals(mi.getDid())
								&& PlayBackFragment.goLiveviewChannel == mi.getChannel()) {
							channelCurSelected = mi.getPosition();
							curSelectedMonitor = devices.get(channelCurSelected);

							if (initGridMode == ChannelType.FOUR) {
								if (channelType == ChannelType.ONE) {
									viewFourChannel();
								} else {
									viewOneChannel();
								}
							} else if (initGridMode == ChannelType.NINE) {
								if (channelType == ChannelType.ONE) {
									viewNineChannel();
								} else {
									viewOneChannelbyInitMode();
								}
							} else if (initGridMode == ChannelType.HEX) {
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
	 * When FList holds channels, isDeviceMenegment chooses a fresh start at slot 0 over restoring
	 * the hidden selection, and the flag is then cleared. With nothing listed, the empty grid's
	 * cells are recreated.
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
			if (initGridMode == ChannelType.FOUR) {
				openNoDataPlay();
			} else {
				openNoDataPlayByInitMode(initGridMode);
			}
		}
	}

	/**
	 * Rebuilds the grid in initGridMode from the channel list and opens every slot flagged as
	 * playing on every page, not just the current one. The previous selection comes back, clamped
	 * to the list.
	 */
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

			if (initGridMode == ChannelType.FOUR) {
				initMonitor();
				autoMonitors = new ArrayList<MonitorInfo>(4);
			} else if (initGridMode == ChannelType.NINE) {
				initMonitorNine();
				autoMonitors = new ArrayList<MonitorInfo>(9);
			} else {
				initMonitorHex();
				autoMonitors = new ArrayList<MonitorInfo>(16);
			}

			// For example, selection 10 restored into a four grid with 5 channels (8 slots) is
			// above 7, so it becomes 5 - 1 = 4.
			if (channelCurSelected > devices.size() - 1) {
				channelCurSelected = selectedDevices.size() - 1;
			}

			curSelectedMonitor = devices.get(channelCurSelected);

			for (MonitorInfo info : devices) {
				if (info.isPlaying()) {
					Monitor monitor = info.monitor;
					String did = monitor.getDID();
					if (monitor != null && !TextUtils.isEmpty(did)) {
						monitorView.setViewVisibility(MonitorView.HEADER_ID, View.GONE, info.getPosition());
						monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE, info.getPosition());
						DevicesManage.getInstance().regAVListener(did, monitor.getMchannel(), monitor);
						autoMonitors.add(info);
					}
				}
			}

			if (!autoMonitors.isEmpty()) {
				// contains and indexOf use ChannelVO's equals to find an entry already built, and
				// the channel is added to that entry instead of a new one.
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
					// Masked devices get one open for all their channels; for example, channels 0
					// and 2 of a 4-channel device give mask1010. Other devices get one open per
					// channel, all at quality 5.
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

			if (initGridMode == ChannelType.FOUR) {
				indicatorsView.setPageInfo(channelCurSelected / 4, channelTotal / 4);
				indicatorsViewLand.setPageInfo(channelCurSelected / 4, channelTotal / 4);

				if (autoMonitors.size() == 1) {
					viewOneChannel();
				} else {
					viewFourChannel();
				}
			} else if (initGridMode == ChannelType.NINE) {
				indicatorsView.setPageInfo(channelCurSelected / 9, channelTotal / 9);
				indicatorsViewLand.setPageInfo(channelCurSelected / 9, channelTotal / 9);

				if (autoMonitors.size() == 1) {
					viewOneChannelbyInitMode();
				} else {
					viewNineChannel();
				}
			} else if (initGridMode == ChannelType.HEX) {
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

			// Starts the rate timer only if none runs, so restoring twice does not add a second
			// one.
			if (mTimer == null) {
				mTimer = new Timer();
				mTimer.schedule(new CodeRateTimerTask(), 1000, 1500);
			}
		}
	}

	/**
	 * Fresh start from a channel list in a four grid: the selection goes to slot 0, runAutoPlay
	 * opens the first page, and a single channel also switches to single view.
	 */
	private void startAutoPlay(List<ChannelInfo> channels) {
		if (channels != null && channels.size() != 0) {
			channelCurSelected = 0;
			selectedDevices.clear();
			devices.clear();
			playDevices.clear();
			totalDevices.clear();

			getSelectedDevices(channels);

			totalDevices.addAll(selectedDevices);

			// Read before clearLiveViews empties FList, since the count is needed afterwards.
			boolean viewOneChannel = FList.getInstance().getLiveViewsSize() == 1;

			FList.getInstance().clearLiveViews();

			initMonitor();

			runAutoPlay(viewOneChannel);
		}
	}

	/**
	 * Opens the streams of the page holding the selection, then starts the rate timer, marks
	 * stop-all as playing, and turns live audio on for the selected cell.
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
				monitorView.setViewVisibility(MonitorView.HEADER_ID, View.GONE, info.getPosition());
				monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE, info.getPosition());
				DevicesManage.getInstance().regAVListener(did, monitor.getMchannel(), monitor);
				autoMonitors.add(info);
			}
		}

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

		// The only place in this file that sets isSupportAudio to true; channelSupportAudio
		// records which slot's audio stream is open.
		isSupportAudio = true;
		DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(),
				Integer.toString(curSelectedMonitor.getChannel()));
		channelSupportAudio = channelCurSelected;
	}

	// Builds "mask" followed by one digit per channel: 1 if the channel is in the list, else 0.
	private static String getChannel(List<Integer> channels, int size) {
		// For example, channels [0, 2] with size 4 give mask1010; the capacity adds 4 for the
		// prefix.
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

    /**
     * Dispatches every plain button. Collect mode is cleared first unless checkClickId allows the
     * press; PTZ toggles run before the double-click guard; most other actions also need a
     * playing, online cell.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();

        if (isCollectMode && !checkClickId(i)) {
            resetCollectMode(false);
        }

        // The favorite button removes the current favorite after confirmation in collect mode, and
        // otherwise asks for a name to save the layout under.
        if (i == R.id.ll_port_favo || i == R.id.land_ll_favo) {
            if (isCollectMode) {
                new AlertDialog.Builder(mActivity)
                        .setTitle(getString(R.string.collection_cancel_success))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The favorite is keyed as username + "&" + curCollectName + "&" (so a
                                // longer name that starts with this one is kept); it
                                // must be built the same way as when it was saved or nothing is
                                // deleted.
                                FileOperation.delete2File2(mActivity, FileOperation.FavoriteFile, username + "&" + curCollectName + "&");
                                getListViewData();
                                resetCollectMode(false);
                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

            } else {
                showAddCollectDialog("");
            }
        }

        //云台操作不做快速点击限制
        if (i == R.id.land_ptz_focal_length) {
            if (!checkCurrentItemStatus(channelCurSelected)) {
                return;
            }

            // A selected box means that row is open, so pressing it again sends type 4, which
            // closes the rows and shows the direction pad.
            if (!land_ptz_focal_length.isSelected()) {
                ptzControlLand(2);
            } else {
                ptzControlLand(4);
            }
            return;
        }
        if (i == R.id.ptz_zoom) {
            if (!checkCurrentItemStatus(channelCurSelected)) {
                return;
            }

            if (!ptz_zoom.isSelected()) {
                ptzControl(2);
            } else {
                ptzControl(4);
            }
            return;
        }
        if (i == R.id.land_ptz_focus) {
            if (!checkCurrentItemStatus(channelCurSelected)) {
                return;
            }

            if (!land_ptz_focus.isSelected()) {
                ptzControlLand(3);
            } else {
                ptzControlLand(4);
            }
            return;
        }
        if (i == R.id.ptz_focus) {
            if (!checkCurrentItemStatus(channelCurSelected)) {
                return;
            }

            if (!ptz_focus.isSelected()) {
                ptzControl(3);
            } else {
                ptzControl(4);
            }
            return;
        }
        if (i == R.id.land_ptz_auto) {
            if (!checkCurrentItemStatus(channelCurSelected)) {
                return;
            }

            if (!land_ptz_auto.isSelected()) {
                ptzControlLand(1);
            } else {
                ptzControlLand(4);
            }
            return;
        }
        if (i == R.id.ptz_auto) {
            if (!checkCurrentItemStatus(channelCurSelected)) {
                return;
            }

            if (!ptz_auto.isSelected()) {
                ptzControl(1);
            } else {
                ptzControl(4);
            }
            return;
        }

        //防止快速点击多次
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }

        // Presses that DoubleClickAble reports as too fast have already returned above, so each
        // case below runs at most once per quick tap.
        switch (i) {
            case R.id.tv_quality_high:
            case R.id.land_tv_quality_high:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }

                // Before the selected cell asks for 6, keepOnlyHigh drops the first other playing
                // cell found at 6 to 5; the buttons are recolored at once, ahead of the reply.
                if (curSelectedMonitor.getQuality() != 6) {
                    resetImageQuality(6);
                    keepOnlyHigh();
                    setImageQuality(6);
                    handler.sendEmptyMessage(SET_QUILITY_PREPARE);
                }
                break;
            case R.id.tv_quality_mid:
            case R.id.land_tv_quality_mid:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }

                // Mid asks for code 1 and low for code 5; each is skipped when the cell already
                // has that code, and only high recolors before the reply.
                if (curSelectedMonitor.getQuality() != 1) {
                    setImageQuality(1);
                    handler.sendEmptyMessage(SET_QUILITY_PREPARE);
                }
                break;
            case R.id.tv_quality_low:
            case R.id.land_tv_quality_low:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }

                if (curSelectedMonitor.getQuality() != 5) {
                    setImageQuality(5);
                    handler.sendEmptyMessage(SET_QUILITY_PREPARE);
                }
                break;
            // WDR presets send weak, normal, strong or close and reuse the waiting dialog, which
            // the PUT /Images/1/Basic reply closes.
            case R.id.wdr_light:
            case R.id.land_wdr_light:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                setWDROption("weak");
                handler.sendEmptyMessage(SET_QUILITY_PREPARE);
                break;
            case R.id.wdr_normal:
            case R.id.land_wdr_normal:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                setWDROption("normal");
                handler.sendEmptyMessage(SET_QUILITY_PREPARE);
                break;
            case R.id.wdr_intense:
            case R.id.land_wdr_intense:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                setWDROption("strong");
                handler.sendEmptyMessage(SET_QUILITY_PREPARE);
                break;
            case R.id.wdr_off:
            case R.id.land_wdr_off:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                setWDROption("close");
                handler.sendEmptyMessage(SET_QUILITY_PREPARE);
                break;
            // Needs a decoded frame: m_yuvDatas is converted using the cell's width and height and
            // saved under the device id and nickname.
            case R.id.ll_capture:
            case R.id.land_ll_capture:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                if (curSelectedMonitor.monitor.m_yuvDatas == null) {
                    return;
                }
                screenShots(mActivity, curSelectedMonitor.getDid(), channelCurSelected,
                        Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height),
                        curSelectedMonitor.getNickName());

                break;
            case R.id.ll_wdr:
            case R.id.land_ll_b_wdr:
                // Devices with 4 or more channels get no WDR panel; this check runs before the
                // playing check.
                if (curSelectedMonitor.getChannelSize() >= 4) {
                    ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                    return;
                }

                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                if (controlBarView != CONTROL_BAR_VIEW_WDR) {
                    controlBarView = CONTROL_BAR_VIEW_WDR;
                } else {
                    controlBarView = CONTROL_BAR_VIEW_SPLITE;
                }
                resetControlBarStatus();
                break;
            // Zoom cannot be switched during recording, so the cell layout stays fixed while a
            // file is being written.
            case R.id.ll_zoom_out:
            case R.id.land_ll_zoom_out:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                if (isRecording) {
                    ToastUtil.showToast(mActivity, getString(R.string.record_ing));
                    return;
                }
                resetSupportZoom();
                break;
            case R.id.land_tv_ircut_normal:
            case R.id.tv_ircut_normal:
                // These three cases run no channel check and do nothing until ircut is loaded. The
                // old mode is kept in preIrcutMode before it is overwritten.
                if (ircut == null) {
                    break;
                }
                preIrcutMode = ircut.Mode;
                ircut.Mode = "passivity";
                resetIrcutTv(0);
                setIrcut();
                break;
            case R.id.land_tv_ircut_color:
            case R.id.tv_ircut_color:
                if (ircut == null) {
                    break;
                }
                preIrcutMode = ircut.Mode;
                ircut.Mode = "color";
                resetIrcutTv(1);
                setIrcut();
                break;
            case R.id.land_tv_ircut_intelli:
            case R.id.tv_ircut_intelli:
                if (ircut == null) {
                    break;
                }
                preIrcutMode = ircut.Mode;
                ircut.Mode = "intelligent";
                resetIrcutTv(2);
                setIrcut();
                break;
            // IR-cut: device ids with the prefix checked below are refused, and so are
            // single-channel devices without isDoubleIrcut; queryIrcut then opens the panel and
            // sends the query.
            case R.id.ll_port_ircut:
            case R.id.land_ll_ircut:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }

                //P6S特殊处理
                String did = devices.get(channelCurSelected).getDid();
                if (did.startsWith("p6s---")) {
                    ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                    return;
                }

                DeviceInfo deviceInfoById = FList.getInstance().getDeviceInfoById(did);

                //单通道设备须支持双滤光片
                if (deviceInfoById != null && deviceInfoById.getChannelSize() == 1 && (!deviceInfoById.isDoubleIrcut)) {
                    ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                    return;
                }
                queryIrcut(devices.get(channelCurSelected), deviceInfoById);
                break;
            // Toggles the quality panel; opening it also asks the device for its current quality.
            case R.id.ll_quality:
            case R.id.land_ll_quality:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                queryVideoQuality(devices.get(channelCurSelected));
                break;
            // The portrait and landscape PTZ buttons call different methods because each opens its
            // own orientation's rows.
            case R.id.ll_ptz:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                resetPTZControl();
                break;
            case R.id.land_ll_ptz:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                resetPTZControlLand();
                break;
            // Playback is opened for the selected device and channel only when that cell is
            // playing and online.
            case R.id.land_ll_back:
            case R.id.ll_port_back:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                switchBackView();
                break;
            // Blocked while recording; otherwise it toggles the secondary sliding menu.
            case R.id.iv_left_back:
                if (isRecording) {
                    ToastUtil.showToast(mActivity, getString(R.string.record_ing));
                    return;
                }

                if (mSlidingMenu.isSecondaryMenuShowing()) {
                    mSlidingMenu.showContent();
                } else {
                    mSlidingMenu.showSecondaryMenu();
                }
                break;
            // Opens the multi-channel picker and passes the favorite name while in collect mode.
            case R.id.iv_right_back:
                Intent intent = new Intent(getActivity(), AddMoreChannelActivity.class);
                if (isCollectMode) {
                    intent.putExtra("favo_name", curCollectName);
                }
                startActivityForResult(intent, REQUEST_ADD_MORE_CHANNEL);
                break;
            case R.id.ll_sound:
            case R.id.land_ll_sound:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                resetSupportAudio();
                break;
            // Pressing the split that is already active does nothing; the others go through
            // resetSpliteModeByInitMode.
            case R.id.liveview_page_one_img:
            case R.id.land_btn_split_1:
                if (channelType != ChannelType.ONE) {
                    resetSpliteModeByInitMode(ChannelType.ONE);
                }
                break;
            case R.id.liveview_page_four_img:
            case R.id.land_btn_split_4:
                if (channelType != ChannelType.FOUR) {
                    resetSpliteModeByInitMode(ChannelType.FOUR);
                }
                break;
            case R.id.liveview_page_nine_img:
            case R.id.land_btn_split_9:
                if (channelType != ChannelType.NINE) {
                    resetSpliteModeByInitMode(ChannelType.NINE);
                }
                break;
            case R.id.liveview_page_hex_img:
            case R.id.land_btn_split_16:
                if (channelType != ChannelType.HEX) {
                    resetSpliteModeByInitMode(ChannelType.HEX);
                }
                break;
            case R.id.land_ll_record:
            case R.id.ll_record:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }

                /**
                 * 防止快速点击
                 */
                long now = System.currentTimeMillis();
                // For example, presses at 1000 ms and 2500 ms give 1500, so the second is dropped;
                // a clock set backwards gives a negative interval, which passes.
                long interval = now - this.lastClickTime;
                if (interval > 0 && interval < 3000) {
                    return;
                }
                this.lastClickTime = now;
                singleRecording();
                break;
            // Stop-all toggles. With streams playing, it saves the layout as lastPlayInformation
            // and closes everything; with none, it restores the saved list if every device in it
            // is still known.
            case R.id.iv_all_stop:
            case R.id.land_iv_all_stop:
                // Nothing playing and nothing restorable ends here, before liveViewLists is
                // touched.
                if (playDevices.size() <= 0) {
                    session = PreferenceManager.getDefaultSharedPreferences(mActivity);
                    String lastPlayInformation = session.getString("lastPlayInformation", null);
                    if (lastPlayInformation == null) {
                        return;
                    }

                    liveViewListsTemp = SharedPreferenceUtil.StringToList(lastPlayInformation);
                    if (!checkRestorePlay(liveViewListsTemp)) {
                        return;
                    }
                }

                if (liveViewLists == null) {
                    liveViewLists = new ArrayList<>();
                }

                //全部关闭
                if (playDevices.size() > 0) {
                    liveViewLists.clear();
                    // Slots whose device FList does not know, including empty padding, are
                    // skipped; known slots are saved with their playing flag.
                    for (MonitorInfo device : devices) {
                        if (device.isPlaying()) {
                            liveViewLists.add(new ChannelInfo(device.getDid(),
                                    device.getChannel(), false,
                                    device.getName(), device.getNickName(), device.getChannelSize(), true));
                        } else {
                            DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(device.getDid());
                            if (deviceInfo == null) {
                                continue;
                            }

                            liveViewLists.add(new ChannelInfo(device.getDid(),
                                    device.getChannel(), false,
                                    device.getName(), device.getNickName(), device.getChannelSize(), false));
                        }
                    }
                    if (ChannelType.FOUR == initGridMode) {
                        closeAllVideo(true, true);

                        if (isScreenLandscape()) {
                            landscapeScreen();
                        }

                    } else {
                        closeAllVideoByInitMode(true, initGridMode, true);
                        if (isScreenLandscape()) {
                            landscapeScreenByInitMode();
                        }
                    }
                    // Queued handler work is dropped after the close, so no old title or retry
                    // applies to the rebuilt grid.
                    handler.removeCallbacksAndMessages(null);
                    if (liveViewLists.size() > 0) {
                        String str = SharedPreferenceUtil.listToString(liveViewLists);
                        if (str != null) {
                            session = PreferenceManager.getDefaultSharedPreferences(mActivity);
                            SharedPreferences.Editor editor = session.edit();
                            editor.putString("lastPlayInformation", str);
                            editor.putInt("lastPlayInitMode", initGridMode == ChannelType.FOUR ? 4 : (initGridMode == ChannelType.NINE ? 9 : 16));
                            editor.commit();
                        }
                    }
                } else {
                    session = PreferenceManager.getDefaultSharedPreferences(mActivity);
                    String lastPlayInformation = session.getString("lastPlayInformation", null);
                    if (lastPlayInformation != null) {
                        liveViewListsTemp = SharedPreferenceUtil.StringToList(lastPlayInformation);

                        if (!checkRestorePlay(liveViewListsTemp)) {
                            return;
                        }
                    }
                    // Any saved size other than 4 or 9 restores a sixteen grid.
                    int mode = session.getInt("lastPlayInitMode", 4);
                    if (mode == 4) {
                        initGridMode = ChannelType.FOUR;
                    } else if (mode == 9) {
                        initGridMode = ChannelType.NINE;
                    } else {
                        initGridMode = ChannelType.HEX;
                    }
                    if (lastPlayInformation != null) {
                        liveViewLists = liveViewListsTemp;
                        if (liveViewLists != null && liveViewLists.size() > 0) {
                            // Restores through the hidden-path method, which reopens every slot
                            // saved as playing and uses hiddenSelected as the selection.
                            startAutoPlayByHidden(liveViewLists);
                            liveViewLists.clear();
                            if (isScreenLandscape()) {
                                landscapeScreen();
                            }
                        } else {
                            ToastUtil.showToast(getActivity(), "没有可以恢复的通道");
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends one timed PTZ move for the selected slot, with speed from ptz_speed (default 5) and
     * the value 500 and no start or stop action; empty slots are ignored.
     */
    private void ptzAuto(String op) {
        MonitorInfo curDevice = devices.get(channelCurSelected);
        if (curDevice == null) {
            ToastUtil.showToast(mActivity, getString(R.string.ple_select_channel));
            return;
        }
        String did = curDevice.getDid();

        if (TextUtils.isEmpty(did)) {
            return;
        }

        DevicesManage.getInstance().ptzNormal(did, Integer.toString(curDevice.getChannel()), op, "" + session.getInt("ptz_speed", 5), "500", null);
    }

    /**
     * Hides the portrait zoom and focus rows and the PTZ container, removes the pad from the cell,
     * and drops the pad so that showPtzPointer inflates a new one.
     */
    private void closeOperateFocus() {
        id_layout_ptz_operate_focus.setVisibility(View.GONE);
        ptz_focus.setSelected(false);
        id_layout_ptz_operate.setVisibility(View.GONE);
        ptz_zoom.setSelected(false);
        showPtz.setVisibility(View.GONE);
        showPtzPointer(false);

        ptzPointerLayout1 = null;
    }


    /**
     * Landscape twin of closeOperateFocus; it also removes the pad and drops it.
     */
    private void closeOperateFocusLand() {
        id_land_layout_ptz_operate_focus.setVisibility(View.GONE);
        land_ptz_focus.setSelected(false);
        id_land_layout_ptz_operate.setVisibility(View.GONE);
        land_ptz_focal_length.setSelected(false);
        land_showPtz.setVisibility(View.GONE);
        showPtzPointer(false);

        ptzPointerLayout1 = null;
    }

    /**
     * 横屏模式下,隐藏或显示模式栏和控制栏
     */
    public void hideOrShowLandscape() {
        // Toggles both landscape bars together, deciding from the control bar's visibility;
        // outside full screen it does nothing.
        if (fullScreen) {
            if (mLandControlBar.getVisibility() == View.VISIBLE) {
                mLandModeBar.setVisibility(View.GONE);
                mLandControlBar.setVisibility(View.GONE);
            } else {
                mLandModeBar.setVisibility(View.VISIBLE);
                mLandControlBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Keeps the portrait and landscape zoom buttons' selected state in step.
     */
    private void changeZoomStatus(boolean flag) {
        if (flag) {
            mLlZoomOut.setSelected(true);
            mLlZoomOutLand.setSelected(true);
        } else {
            mLlZoomOut.setSelected(false);
            mLlZoomOutLand.setSelected(false);
        }
    }

    /**
     * 检测选中item的状态
     *
     * @return 正在播放且在线时为true
     */
    private boolean checkCurrentItemStatus(int channelCurSelected) {
        // Most tool buttons require this; an offline cell fails even though it still has a device.
        MonitorInfo monitorInfo = devices.get(channelCurSelected);
        return monitorInfo != null && monitorInfo.isPlaying() && !monitorInfo.isOffLine;
    }

    /**
     * 检测是否是播放状态
     *
     * @param channelCurSelected
     * @return
     */
    private boolean checkCurrentItemStatusByCloseSingVideo(int channelCurSelected) {
        // Unlike checkCurrentItemStatus, an offline cell still counts, so it can be dragged to the
        // bar and closed.
        MonitorInfo monitorInfo = devices.get(channelCurSelected);
        return monitorInfo != null && monitorInfo.isPlaying();
    }

    private void changePtzStatus(boolean flag) {
        if (flag) {
            mLlPtz.setSelected(true);
            mLlPtzLand.setSelected(true);
        } else {
            mLlPtz.setSelected(false);
            mLlPtzLand.setSelected(false);
        }
    }

    private void changeQualityStatus(boolean flag) {
        if (flag) {
            mLlQuality.setSelected(true);
            mLlQualityLand.setSelected(true);

        } else {
            mLlQuality.setSelected(false);
            mLlQualityLand.setSelected(false);
        }
    }

    private void changeIrcutStatus(boolean flag) {
        if (flag) {
            mLlIrcut.setSelected(true);
            mLlIrcutLand.setSelected(true);

        } else {
            mLlIrcut.setSelected(false);
            mLlIrcutLand.setSelected(false);
        }
    }

    private void changeWDRStatus(boolean flag) {
        if (flag) {
            mLlWdr.setSelected(true);
            mLlWdrLand.setSelected(true);

        } else {
            mLlWdr.setSelected(false);
            mLlWdrLand.setSelected(false);
        }
    }

    /**
     * Colors the three quality labels: the matching one in the primary color, the others black in
     * portrait and white in landscape. Codes 1 to 3 light mid, 0, 4 and 5 light low, 6 lights
     * high, and any other code leaves the colors as they are.
     */
    private void resetImageQuality(int imageLevel) {
        int color = ContextCompat.getColor(getActivity(), com.hh.timeselector.R.color.colorPrimary);
        switch (imageLevel) {
            case 1:
            case 2:
            case 3:
                lowQuality.setTextColor(Color.BLACK);
                midQuality.setTextColor(color);
                highQuality.setTextColor(Color.BLACK);
                lowQualityLand.setTextColor(Color.WHITE);
                midQualityLand.setTextColor(color);
                highQualityLand.setTextColor(Color.WHITE);
                break;
            case 5:
            case 4:
            case 0:
                lowQuality.setTextColor(color);
                midQuality.setTextColor(Color.BLACK);
                highQuality.setTextColor(Color.BLACK);
                lowQualityLand.setTextColor(color);
                midQualityLand.setTextColor(Color.WHITE);
                highQualityLand.setTextColor(Color.WHITE);
                break;
            case 6:
                lowQuality.setTextColor(Color.BLACK);
                midQuality.setTextColor(Color.BLACK);
                highQuality.setTextColor(color);
                lowQualityLand.setTextColor(Color.WHITE);
                midQualityLand.setTextColor(Color.WHITE);
                highQualityLand.setTextColor(color);
                break;
        }
    }

    /**
     * Shows the one panel named by controlBarView in both orientations, hides the other four, and
     * selects the matching toolbar button; the split panel has no toolbar button, so all four are
     * cleared.
     */
    private void resetControlBarStatus() {
        switch (controlBarView){
            case CONTROL_BAR_VIEW_QUALITY:
                qualityLLayout.setVisibility(View.VISIBLE);
                modeLLayout.setVisibility(View.GONE);
                ptzLLayout.setVisibility(View.GONE);
                ircutlayout.setVisibility(View.GONE);
                wdrLayout.setVisibility(View.GONE);
                qualityLLayoutLand.setVisibility(View.VISIBLE);
                modeLLayoutLand.setVisibility(View.GONE);
                ptzLLayoutLand.setVisibility(View.GONE);
                ircutLayoutLand.setVisibility(View.GONE);
                wdrLayoutLand.setVisibility(View.GONE);
                changePtzStatus(false);
                changeQualityStatus(true);
                changeIrcutStatus(false);
                changeWDRStatus(false);
                break;
            case CONTROL_BAR_VIEW_SPLITE:
                qualityLLayout.setVisibility(View.GONE);
                modeLLayout.setVisibility(View.VISIBLE);
                ptzLLayout.setVisibility(View.GONE);
                ircutlayout.setVisibility(View.GONE);
                wdrLayout.setVisibility(View.GONE);
                qualityLLayoutLand.setVisibility(View.GONE);
                modeLLayoutLand.setVisibility(View.VISIBLE);
                ptzLLayoutLand.setVisibility(View.GONE);
                ircutLayoutLand.setVisibility(View.GONE);
                wdrLayoutLand.setVisibility(View.GONE);
                changePtzStatus(false);
                changeQualityStatus(false);
                changeIrcutStatus(false);
                changeWDRStatus(false);
                break;
            case CONTROL_BAR_VIEW_PTZ:
                qualityLLayout.setVisibility(View.GONE);
                modeLLayout.setVisibility(View.GONE);
                ptzLLayout.setVisibility(View.VISIBLE);
                ircutlayout.setVisibility(View.GONE);
                wdrLayout.setVisibility(View.GONE);
                qualityLLayoutLand.setVisibility(View.GONE);
                modeLLayoutLand.setVisibility(View.GONE);
                ptzLLayoutLand.setVisibility(View.VISIBLE);
                ircutLayoutLand.setVisibility(View.GONE);
                wdrLayoutLand.setVisibility(View.GONE);
                changePtzStatus(true);
                changeQualityStatus(false);
                changeIrcutStatus(false);
                changeWDRStatus(false);
                break;
            case CONTROL_BAR_VIEW_IRCUT:
                qualityLLayout.setVisibility(View.GONE);
                modeLLayout.setVisibility(View.GONE);
                ptzLLayout.setVisibility(View.GONE);
                ircutlayout.setVisibility(View.VISIBLE);
                wdrLayout.setVisibility(View.GONE);
                qualityLLayoutLand.setVisibility(View.GONE);
                modeLLayoutLand.setVisibility(View.GONE);
                ptzLLayoutLand.setVisibility(View.GONE);
                ircutLayoutLand.setVisibility(View.VISIBLE);
                wdrLayoutLand.setVisibility(View.GONE);
                changePtzStatus(false);
                changeQualityStatus(false);
                changeIrcutStatus(true);
                changeWDRStatus(false);
                break;
            case CONTROL_BAR_VIEW_WDR:
                qualityLLayout.setVisibility(View.GONE);
                modeLLayout.setVisibility(View.GONE);
                ptzLLayout.setVisibility(View.GONE);
                ircutlayout.setVisibility(View.GONE);
                wdrLayout.setVisibility(View.VISIBLE);
                qualityLLayoutLand.setVisibility(View.GONE);
                modeLLayoutLand.setVisibility(View.GONE);
                ptzLLayoutLand.setVisibility(View.GONE);
                ircutLayoutLand.setVisibility(View.GONE);
                wdrLayoutLand.setVisibility(View.VISIBLE);
                changePtzStatus(false);
                changeQualityStatus(false);
                changeIrcutStatus(false);
                changeWDRStatus(true);
                break;
            default:
                break;
        }
    }

    /**
     * The null check covers calls made before initView has found the sound buttons.
     */
    private void changeAudioStatus(boolean status) {
        if (mLlSound != null) {
            mLlSound.setSelected(status);
            mLlSoundLand.setSelected(status);
        }
    }


    private void changeRecordStatus(boolean isOpen) {
        if (isOpen) {
            startVideoImage();
        } else {
            stopVideoImage();
        }
    }

    /**
     * 切换画面分割模式按钮的选中状态
     */
    public void modeChange(ChannelType type) {
        // Only the button states change here; the cell layout is set by the view and init methods.
        if (type == ChannelType.ONE) {
            mImgOne.setSelected(true);
            mImgFour.setSelected(false);
            mImgNine.setSelected(false);
            mImgHex.setSelected(false);
            mImgOneLand.setSelected(true);
            mImgFourLand.setSelected(false);
            mImgNineLand.setSelected(false);
            mImgHexLand.setSelected(false);
        } else if (type == ChannelType.FOUR) {
            mImgOne.setSelected(false);
            mImgFour.setSelected(true);
            mImgNine.setSelected(false);
            mImgHex.setSelected(false);
            mImgOneLand.setSelected(false);
            mImgFourLand.setSelected(true);
            mImgNineLand.setSelected(false);
            mImgHexLand.setSelected(false);
        } else if (type == ChannelType.NINE) {
            mImgOne.setSelected(false);
            mImgFour.setSelected(false);
            mImgNine.setSelected(true);
            mImgHex.setSelected(false);
            mImgOneLand.setSelected(false);
            mImgFourLand.setSelected(false);
            mImgNineLand.setSelected(true);
            mImgHexLand.setSelected(false);
        } else if (type == ChannelType.HEX) {
            mImgOne.setSelected(false);
            mImgFour.setSelected(false);
            mImgNine.setSelected(false);
            mImgHex.setSelected(true);
            mImgOneLand.setSelected(false);
            mImgFourLand.setSelected(false);
            mImgNineLand.setSelected(false);
            mImgHexLand.setSelected(true);
        }
    }

    /**
     * Only the presence of data is checked; resultCode is not read, so any result that carries
     * data is applied.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_ADD_MORE_CHANNEL: //返回多个通道
                // A multi pick replaces the layout: all streams close without rebuilding the
                // slots, because startAutoPlay rebuilds them as a four grid.
                if (!playDevices.isEmpty()) {
                    if (initGridMode == ChannelType.FOUR) {
                        closeAllVideo(false, false);
                    } else {
                        closeAllVideoByInitMode(false, initGridMode, false);
                    }
                }
                List<ChannelInfo> channels = (List<ChannelInfo>) data.getSerializableExtra("channelInfos");
                if (channels.size() > 0) {
                    // The first entry's favoName decides collect mode; an empty name means the
                    // pick is not a favorite.
                    String favoName = channels.get(0).favoName;
                    if (favoName.length() > 0) {
                        curCollectName = favoName;
                        resetCollectMode(true);
                    } else {
                        resetCollectMode(false);
                    }
                }
                startAutoPlay(channels);
                break;
            case REQUEST_ADD_SINGLE_CHANNEL:      //增加一个单通道
                Bundle bundle = data.getExtras();
                ChannelInfo singleInfo = (ChannelInfo) bundle.get("singleInfo");
                String did = singleInfo.getDid();
                int videoChannel = singleInfo.getChannel();
                // If the picked channel already plays in another slot, it is closed and cleared
                // there first, so it does not play in two slots; it then starts in the selected
                // slot.
                if (devices.size() > 0) {
                    int deviceSize = devices.size();
                    for (int i = 0; i < deviceSize; i++) {
                        MonitorInfo monitorInfo = devices.get(i);
                        String deviceDid =  monitorInfo.getDid();
                        int deviceChannel = monitorInfo.getChannel();
                        if (deviceDid != null && deviceDid.equals(did)
                                && deviceChannel == videoChannel) {
                            closeSingleVideo(monitorInfo, true);
                            monitorInfo.clear();
                            devices.set(i, monitorInfo);
                            break;
                        }
                    }
                }
                // A manual pick changes the layout, so a favorite that was showing is no longer
                // marked as current.
                if (did != null && did.length() > 0) {
                    if (isCollectMode) {
                        resetCollectMode(false);
                    }
                }
                startPlay(channelCurSelected, did, videoChannel, singleInfo.getName(),
                        singleInfo.getNickName(), singleInfo.getChannelSize());
                break;
            default:
                break;
        }
    }

    /**
     * 设置监控音频
     */
    private void resetSupportAudio() {
        // Toggles decoding of the selected device's audio and records the slot it was opened for
        // in channelSupportAudio.
        if (isAudioDecode) {
            isAudioDecode = false;
            DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
            changeAudioStatus(false);
        } else {
            isAudioDecode = true;
            DevicesManage.getInstance().openAudioDecode(curSelectedMonitor.getDid());
            channelSupportAudio = channelCurSelected;
            changeAudioStatus(true);
        }
    }

    /**
     * 打开或关闭云台控制
     */
    private void resetPTZControl() {
        // Refused while recording. Zoom is switched off first, so only one of the two is active on
        // the cell.
        if (isRecording) {
            ToastUtil.showToast(mActivity, getString(R.string.record_ing));
            return;
        }
        if (isSupportZoom) {
            curSelectedMonitor.monitor.support_zoom = false;
            changeZoomStatus(false);
            isSupportZoom = false;
            mTitle.setText(R.string.real_preview);
        }
        // Entering PTZ collapses the view to the selected channel alone. Leaving it restores the
        // grid given by initGridMode. ONE has no branch there, so that layout stays as it is.
        if (controlBarView != CONTROL_BAR_VIEW_PTZ) {
            controlBarView = CONTROL_BAR_VIEW_PTZ;
            if (channelType==ChannelType.FOUR) {
                viewOneChannel();
            } else { //其他初始化模式
                viewOneChannelbyInitMode();
            }

            // The gesture code checks isPTZCap on the cell's Monitor to steer instead of paging
            // and to ignore double taps.
            curSelectedMonitor.monitor.isPTZCap = true;
            isSupportPTZ=true;

            // Type 4 shows the direction pad with no zoom, focus or preset row open.
            ptzControl(4);

        } else {
            closeOperateFocus();
            isSupportPTZ= false;
            controlBarView = CONTROL_BAR_VIEW_SPLITE;

            curSelectedMonitor.monitor.isPTZCap = false;
            if (initGridMode == ChannelType.FOUR) {
                viewFourChannel();
            } else if (initGridMode == ChannelType.NINE) {
                viewNineChannel();
            } else if (initGridMode == ChannelType.HEX) {
                viewHexChannel();
            }

        }
        resetControlBarStatus();
    }


    /**
     * Landscape twin of resetPTZControl; it differs only in the rows and boxes it opens and
     * closes.
     */
    private void resetPTZControlLand() {
        if (isRecording) {
            ToastUtil.showToast(mActivity, getString(R.string.record_ing));
            return;
        }
        if (isSupportZoom) {
            curSelectedMonitor.monitor.support_zoom = false;
            changeZoomStatus(false);
            isSupportZoom = false;
            mTitle.setText(R.string.real_preview);
        }
        if (controlBarView != CONTROL_BAR_VIEW_PTZ) {
            controlBarView = CONTROL_BAR_VIEW_PTZ;
            if(channelType==ChannelType.FOUR) {
                viewOneChannel();
            } else {
                viewOneChannelbyInitMode();
            }

            curSelectedMonitor.monitor.isPTZCap = true;
            isSupportPTZ = true;
            ptzControlLand(4);

        } else {
            controlBarView = CONTROL_BAR_VIEW_SPLITE;
            closeOperateFocusLand();

            isSupportPTZ = false;
            curSelectedMonitor.monitor.isPTZCap = false;

            if (initGridMode == ChannelType.FOUR) {
                viewFourChannel();
            } else if (initGridMode == ChannelType.NINE) {
                viewNineChannel();
            } else if (initGridMode == ChannelType.HEX) {
                viewHexChannel();
            }

        }
        resetControlBarStatus();
    }

    /**
     * 关闭所有视频，同时关闭音频
     */
    private void closeAllVideo(boolean isInitDevices, boolean isCanAdd) {
        // Stops everything for a four grid: timer, recording, zoom, panels, PTZ and audio, then
        // takes a snapshot of the selected cell and closes each playing stream. With isInitDevices
        // it rebuilds four empty slots, and isCanAdd also creates their cell views.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mImgStopAll.isSelected()) {
            mImgStopAll.setSelected(false);
            mImgStopAllLand.setSelected(false);
        }

        // Single view returns to the four grid before the slots are rebuilt, so the buttons match
        // the layout.
        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }

        if (isRecording) {
            if (curSelectedMonitor.isRecording()) {
                DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
            }
            curSelectedMonitor.setRecording(false);
            changeRecordStatus(false);
            isRecording = false;
            monitorView.setViewVisibility(MonitorView.IMAGE_ID, View.GONE, curSelectedMonitor.getPosition());
        }
        if (isSupportZoom) {
            curSelectedMonitor.monitor.support_zoom = false;
            changeZoomStatus(false);
            isSupportZoom = false;
            mTitle.setText(R.string.real_preview);
        }
        if (controlBarView != CONTROL_BAR_VIEW_SPLITE){
            controlBarView = CONTROL_BAR_VIEW_SPLITE;
            resetControlBarStatus();
        }
        if (isSupportPTZ) {
            curSelectedMonitor.monitor.isPTZCap = false;

            if (isScreenLandscape()) {
                closeOperateFocusLand();
            } else {
                closeOperateFocus();
            }
            isSupportPTZ = false;
        }
        if (isSupportAudio) {
            isSupportAudio = false;
            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(),
                    Integer.toString(curSelectedMonitor.getChannel()));
            changeAudioStatus(false);
            DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
            isAudioDecode = false;
        }
        // The snapshot is taken before the streams close, while the last frame is still in
        // m_yuvDatas.
        if (checkCurrentItemStatus(channelCurSelected)) {
            if (curSelectedMonitor.monitor.m_yuvDatas != null) {

                Bitmap bitmap = Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas,
                        curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height);
                screenShotsByDevice(getActivity(),
                        curSelectedMonitor.getDid(),
                        channelCurSelected, bitmap,
                        curSelectedMonitor.getNickName());
            }
        }

        // Each listener is removed before its stream closes, and the cell is blanked with the
        // shared 1x1 frame.
        for (MonitorInfo info : playDevices) {
            String did = info.getDid();
            int channel = info.getChannel();
            DevicesManage.getInstance().unregAVListener(did, channel, info.monitor);
            DevicesManage.getInstance().closeVideoStream(did, Integer.toString(channel));
            info.monitor.updateMoreVFrame(did, channel, initBitmap);
            FList.getInstance().setChannelIsUsed(did, channel, false);
            info.clear();
        }
        if (isScreenLandscape()) {
            landscapeScreen();
        }

        // Slots are rebuilt without cell views unless isCanAdd asks openNoDataPlay to create them.
        if (isInitDevices) {
            channelCurSelected = 0;
            channelTotal = 4;
            devices.clear();
            monitorContent.removeAllViews();
            monitorView = new MonitorView(mActivity);
            for (int i = 0; i < channelTotal; i++) {
                MonitorInfo info = new MonitorInfo("", -1, "", i);
                devices.add(info);
            }
            if (isCanAdd) {
                openNoDataPlay();
            }
            curSelectedMonitor = devices.get(channelCurSelected);
            indicatorsView.setPageInfo(channelCurSelected, channelTotal/4);
            indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal/4);
        }

        // The lists are cleared only after the loop above has used playDevices.
        playDevices.clear();
        totalDevices.clear();
        selectedDevices.clear();

    }

    /**
     * Creates cell views for empty slots only when slot 0 has no Monitor yet, so a second call
     * does not rebuild them.
     */
    private void openNoDataPlay() {
        if (!devices.isEmpty()) {
            if (devices.get(0).monitor == null) {
                List<Monitor> monitors = monitorView.createFourMonitor(
                        monitorContent, devices, channelCurSelected, channelTotal);
                for (int i = 0; i < channelTotal; i++) {
                    devices.get(i).monitor = monitors.get(i);
                }
                touchOperateListener(monitors);
            }
        }
    }

    /**
     * Same teardown for a given grid. With isInitDevices it rebuilds 9 or 16 empty slots; a FOUR
     * mode keeps the current channelTotal.
     */
    private void closeAllVideoByInitMode(boolean isInitDevices, ChannelType initMode, boolean isCanAdd) {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mImgStopAll.isSelected()) {
            mImgStopAll.setSelected(false);
            mImgStopAllLand.setSelected(false);
        }

        // A mode change here also updates initGridMode, so later PTZ exits return to this layout.
        if (channelType != initMode) {
            modeChange(initMode);

            channelType = initMode;
            initGridMode = initMode;
        }

        if (isRecording) {
            if (curSelectedMonitor.isRecording()) {
                DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
            }
            curSelectedMonitor.setRecording(false);
            changeRecordStatus(false);
            isRecording = false;
            monitorView.setViewVisibility(MonitorView.IMAGE_ID, View.GONE, curSelectedMonitor.getPosition());
        }
        if (isSupportZoom) {
            curSelectedMonitor.monitor.support_zoom = false;
            changeZoomStatus(false);
            isSupportZoom = false;
            mTitle.setText(R.string.real_preview);
        }

        if (controlBarView != CONTROL_BAR_VIEW_SPLITE){
            controlBarView = CONTROL_BAR_VIEW_SPLITE;
            resetControlBarStatus();
        }

        if (isSupportPTZ) {
            curSelectedMonitor.monitor.isPTZCap = false;

            if (isScreenLandscape()) {
                closeOperateFocusLand();
            } else {
                closeOperateFocus();
            }
            isSupportPTZ = false;
        }
        if (isSupportAudio) {
            isSupportAudio = false;
            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(),
                    Integer.toString(curSelectedMonitor.getChannel()));
            changeAudioStatus(false);
            DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
            isAudioDecode = false;
        }

        if (checkCurrentItemStatus(channelCurSelected)) { //当前视频有数据，才生成截图
            if (curSelectedMonitor.monitor.m_yuvDatas != null) {
                Bitmap bitmap = Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas,
                        curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height);
                screenShotsByDevice(getActivity(),
                        curSelectedMonitor.getDid(),
                        channelCurSelected, bitmap,
                        curSelectedMonitor.getNickName());
            }
        }

        for (MonitorInfo info : playDevices) {
            String did = info.getDid();
            int channel = info.getChannel();
            DevicesManage.getInstance().unregAVListener(did, channel, info.monitor);
            DevicesManage.getInstance().closeVideoStream(did, Integer.toString(channel));
            info.monitor.updateMoreVFrame(did, channel, initBitmap);
            FList.getInstance().setChannelIsUsed(did, channel, false);
            info.clear();
        }

        if (isInitDevices) {
            channelCurSelected = 0;
            if (initMode == ChannelType.NINE) {
                channelTotal = 9;
            } else if (initMode == ChannelType.HEX) {
                channelTotal = 16;
            }
            devices.clear();
            monitorContent.removeAllViews();
            monitorView = new MonitorView(mActivity);
            for (int i = 0; i < channelTotal; i++) {
                MonitorInfo info = new MonitorInfo("", -1, "", i);
                devices.add(info);
            }
            if (isCanAdd) {
                openNoDataPlayByInitMode(initMode);
            }
            curSelectedMonitor = devices.get(channelCurSelected);
            // channelTotal / channelTotal is 1, so the indicator shows page 0 of 1.
            indicatorsView.setPageInfo(channelCurSelected / channelTotal, channelTotal / channelTotal);
            indicatorsViewLand.setPageInfo(channelCurSelected / channelTotal, channelTotal / channelTotal);
        }

        playDevices.clear();
        totalDevices.clear();
        selectedDevices.clear();
    }

    //根据获取到的通道类型重新初始化监控
    private void openNoDataPlayByInitMode(ChannelType type) {
        // Builds nine or sixteen cell views for empty slots; type must be NINE or HEX, and nothing
        // happens if views already exist.
        if (devices.isEmpty() || devices.get(0).monitor != null) {
            return;
        }

        List<Monitor> lists = null;
        if (type == ChannelType.NINE) {
            lists = monitorView.createNineMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        } else if (type == ChannelType.HEX) {
            lists = monitorView.createHexMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        }

        for (int index = 0; index < channelTotal; index++) {
            devices.get(index).monitor = lists.get(index);
        }
        this.touchOperateListener(lists);
    }

    /**
     * Closes one cell and clears its entry. With flag false and no cell left playing, it also
     * resets the whole screen to four empty slots.
     */
    private void closeSingleVideo(MonitorInfo monitorInfo, boolean flag) {
        if (monitorInfo == null || TextUtils.isEmpty(monitorInfo.getDid())) {
            return;
        }

        if (isRecording) {
            if (monitorInfo.isRecording()) {
                DevicesManage.getInstance().stopRecord(monitorInfo.getDid());
            }
            monitorInfo.setRecording(false);
            changeRecordStatus(false);
            isRecording = false;
            monitorView.setViewVisibility(MonitorView.IMAGE_ID, View.GONE, monitorInfo.getPosition());
        }

        // Any tool panel closes because it may belong to the cell being closed.
        if (this.controlBarView != CONTROL_BAR_VIEW_SPLITE) {
            this.controlBarView = CONTROL_BAR_VIEW_SPLITE;
            resetControlBarStatus();
        }
        if (isSupportZoom) {
            monitorInfo.monitor.support_zoom = false;
            changeZoomStatus(false);
            isSupportZoom = false;
            //重置电子放大按钮
            mTitle.setText(R.string.real_preview);
        }

        if (isSupportPTZ) {
            monitorInfo.monitor.isPTZCap = false;
            if (isScreenLandscape()) {
                closeOperateFocusLand();
            } else {
                closeOperateFocus();
            }
            isSupportPTZ = false;
        }

        String did = monitorInfo.getDid();
        int channel = monitorInfo.getChannel();
        DeviceInfo entity = monitorInfo.getDeviceInfo();
        String strchannel = Integer.toString(channel);

        // A snapshot is saved only when the closed cell is the selected one and has a frame.
        if (this.channelCurSelected == monitorInfo.getPosition()) {
            if (checkCurrentItemStatus(this.channelCurSelected) && curSelectedMonitor.monitor.m_yuvDatas != null) {
                screenShotsByDevice(getActivity(), curSelectedMonitor.getDid(),
                        this.channelCurSelected,
                        Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas,
                                curSelectedMonitor.monitor.m_width,
                                curSelectedMonitor.monitor.m_height),
                        curSelectedMonitor.getNickName());
            }
        }
        DevicesManage.getInstance().unregAVListener(did, channel, monitorInfo.monitor);
        // Masked multi-channel devices are closed by mask; for example, channel 1 of 4 gives
        // mask0100.
        if (entity.getChannelSize() > 1 && entity.isOpenMask()) {
            ArrayList<Integer> list = new ArrayList<Integer>(1);
            list.add(channel);
            strchannel = getChannel(list, entity.getChannelSize());
        }

        // Live audio is switched off whichever cell closes, not only the selected one.
        if (isSupportAudio) {
            isSupportAudio = false;
            changeAudioStatus(false);
            DevicesManage.getInstance().closeAudioStream(did, Integer.toString(channel));
        }

        DevicesManage.getInstance().closeVideoStream(did, strchannel);
        monitorInfo.monitor.updateMoreVFrame(did, channel, initBitmap);

        if (playDevices.contains(monitorInfo)) {
            playDevices.remove(monitorInfo);
        }
        monitorView.setViewVisibility(MonitorView.HEADER_ID, View.VISIBLE, monitorInfo.getPosition());
        monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.GONE, monitorInfo.getPosition());
        monitorView.setViewVisibility(MonitorView.REFRESH_ID, View.GONE, monitorInfo.getPosition());
        monitorView.setTextTitle(monitorInfo.getPosition(), "");
        FList.getInstance().setChannelIsUsed(did, channel, false);

        monitorInfo.clear();
        // flag true, used by drag-delete and by replacing a channel, keeps the current grid even
        // when it is empty.
        if (playDevices.isEmpty() && devices.size() >= 4 && !flag) {
            this.channelCurSelected = 0;
            this.channelTotal = 4;
            devices.clear();
            monitorContent.removeAllViews();
            monitorView = new MonitorView(mActivity);
            for (int i = 0; i < this.channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
            List<Monitor> lists = monitorView.createFourMonitor(monitorContent,
                    devices, this.channelCurSelected, this.channelTotal);
            for (int i = 0; i < this.channelTotal; i++) {
                devices.get(i).monitor = lists.get(i);
            }
            this.touchOperateListener(lists);
            //重新设置页码
            indicatorsView.setPageInfo(this.channelCurSelected, this.channelTotal / 4);
            indicatorsViewLand.setPageInfo(this.channelCurSelected, this.channelTotal / 4);

            //全部关闭之后切换到4分屏模式
            if (channelType != ChannelType.FOUR) {
                this.channelType = ChannelType.FOUR;
                initGridMode = ChannelType.FOUR;
                this.modeChange(ChannelType.FOUR);
            }

            totalDevices.clear();
            selectedDevices.clear();
            if (null != mTimer) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mImgStopAll.isSelected()) {
                //重置播放全部按钮
                mImgStopAll.setSelected(false);
                mImgStopAllLand.setSelected(false);
            }
            if (isScreenLandscape()) {
                landscapeScreen();
            }
        }
    }

    /**
     * Toggles recording of the selected cell. The channel must already be marked used, which
     * happens when its stream opens.
     */
    private void singleRecording() {
        DeviceInfo entity = curSelectedMonitor.getDeviceInfo();
        if (entity == null) {
            return;
        }
        // The loading toast shows until the stream open has marked the channel as used.
        boolean isChannelUsed = entity.isChannelUsed(curSelectedMonitor.getChannel());
        if (!isChannelUsed) {
            ToastUtil.showToast(mActivity, getString(R.string.loading));
            return;
        }

        if (isSupportZoom) {
            curSelectedMonitor.monitor.support_zoom = false;
            changeZoomStatus(false);
            isSupportZoom = false;
            //重置电子放大按钮
            mTitle.setText(R.string.real_preview);
        }

        if (this.controlBarView != CONTROL_BAR_VIEW_SPLITE) {
            this.controlBarView = CONTROL_BAR_VIEW_SPLITE;
            resetControlBarStatus();
        }
        if (isSupportPTZ) {
            curSelectedMonitor.monitor.isPTZCap = false;
            if (isScreenLandscape()) {
                closeOperateFocusLand();
            } else {
                closeOperateFocus();
            }
            isSupportPTZ = false;
        }

        if (isRecording) {
            DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
            curSelectedMonitor.setRecording(false);
            changeRecordStatus(false);
            isRecording = false;
            monitorView.setViewVisibility(MonitorView.IMAGE_ID, View.GONE, curSelectedMonitor.getPosition());
        } else {
            changeRecordStatus(true);
            isRecording = true;
            monitorView.setViewVisibility(MonitorView.IMAGE_ID, View.VISIBLE, curSelectedMonitor.getPosition());

            curSelectedMonitor.setRecording(true);
            // recordPrepareProtocol returns the file path, and its last segment names the snapshot
            // saved alongside the recording.
            String savePath = MediaManager.recordPrepareProtocol(curSelectedMonitor.getDid(),
                    curSelectedMonitor.getChannel(), curSelectedMonitor.getNickName());
            DevicesManage.getInstance().startRecord(curSelectedMonitor.getDid(),
                    curSelectedMonitor.getChannel(),
                    savePath);

            //发起强制关键帧
            if (curSelectedMonitor.getDid().startsWith("p6s---")) {
                // URL channels are one-based while the tag uses the zero-based channel, so channel
                // 0 sends /System/1/RemoteForceIFrame.
                P2PNewDevProtocol.getInstance().remoteForceIFrame(curSelectedMonitor.getDid(),
                        curSelectedMonitor.getChannel());
            } else {
                String cmd = String.format("PUT /System/%d/RemoteForceIFrame",
                        curSelectedMonitor.getChannel() + 1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(),
                        cmd, "RemoteForceIFrame" + curSelectedMonitor.getChannel());
            }

            screenShotsByVideo(mActivity, curSelectedMonitor.getDid(),
                    channelCurSelected,
                    Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas,
                            curSelectedMonitor.monitor.m_width,
                            curSelectedMonitor.monitor.m_height),
                    savePath.substring(savePath.lastIndexOf("/") + 1));
        }
    }

    /**
     * Toggles zoom. Turning it on first switches to the single-cell view. Turning it off returns
     * to the grid given by initGridMode, but not while PTZ is active.
     */
    private void resetSupportZoom() {
        if (isSupportZoom) {
            // The Monitor's setZoomOut runs before the zoom flags are cleared.
            curSelectedMonitor.monitor.setZoomOut();
            changeZoomStatus(false);
            isSupportZoom = false;
            if (!isSupportPTZ) {
                if (initGridMode == ChannelType.FOUR) {
                    viewFourChannel();
                } else if (initGridMode == ChannelType.NINE) {
                    viewNineChannel();
                } else if (initGridMode == ChannelType.HEX) {
                    viewHexChannel();
                }
            }

            //重置电子放大按钮
            mTitle.setText(R.string.real_preview);
        } else {
            // Zoom always starts from the single-cell view of the current grid.
            if (initGridMode == ChannelType.FOUR) {
                viewOneChannel();
            } else {
                this.viewOneChannelbyInitMode();
            }

            curSelectedMonitor.monitor.support_zoom = true;
            changeZoomStatus(true);
            isSupportZoom = true;
            mTitle.setText(R.string.electronic_enlargement);
        }
    }

    /**
     * Saves only while external storage is mounted, and reports the result by toast.
     */
    private static final void screenShots(Context context, String did, int channel, Bitmap bitmap, String nickName) {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(context, context.getText(R.string.tips_no_sdcard).toString());
            return;
        }
        boolean saveRet = false;
        saveRet = MediaManager.saveScreenShot(context, did, channel, bitmap, nickName);
        if (saveRet)
            ToastUtil.showToast(context,
                    context.getText(R.string.tips_snapshot_ok).toString());
        else
            ToastUtil.showToast(context,
                    context.getText(R.string.tips_snapshot_failed).toString());
    }

    /**
     * Lowers only the first other playing cell found at 6; the loop stops at the first match.
     */
    private void keepOnlyHigh() {
        for (MonitorInfo info : playDevices) {
            if (info.getQuality() == 6) {
                setImageQuality(info, 5);
                break;
            }
        }
    }

    /**
     * Stores the code and sends it without a spinner or dialog, since it is a side effect of
     * another cell's change.
     */
    private void setImageQuality(MonitorInfo entity, int code) {
        String strCode = Integer.toString(code);
        entity.setQuality(code);
        DevicesManage.getInstance().setDeviceImageQuality(entity.getDid(), entity.getChannel(),
                strCode);
    }

    /**
     * Stores the requested code before any reply; the set reply reads it back for the panel and
     * the title.
     */
    private void setImageQuality(int code) {
        String strCode = Integer.toString(code);
        curSelectedMonitor.setQuality(code);
        monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE, curSelectedMonitor.getPosition());
        DevicesManage.getInstance()
                .setDeviceImageQuality(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel(),
                        strCode);
    }

    /**
     * Sends the Basic image settings with the chosen WDR and fixed values for the other fields:
     * 50HZ, with BLC, noise reduce and flip set to close.
     */
    private void setWDROption(String option) {
        monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE, curSelectedMonitor.getPosition());
        IMAGE img = new IMAGE();
        img.Basic_WDR = option;

        img.Basic_powerLineFrequencyMode = "50HZ";
        img.Basic_BLC = "close";
        img.Basic_NoiseReduce = "close";
        img.Basic_FlipMode = "close";
        // Single-channel devices use image 1, others channel + 1 (channel 2 gives
        // /Images/3/Basic); both forms use the same reply tag.
        if (devices.get(channelCurSelected).getChannelSize() == 1) {
            String cmd = "PUT /Images/1/Basic\r\n\r\n" + PutXMLString.getWDR(img);
            DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "PUT /Images/1/Basic");
        } else {
            String cmd = "PUT /Images/" + (devices.get(channelCurSelected).getChannel() + 1) + "/Basic\r\n\r\n" + PutXMLString.getWDR(img);
            DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "PUT /Images/1/Basic");
        }
    }

    /**
     * Toggles the quality panel. Opening it closes PTZ and asks the device for the quality, whose
     * reply colors the panel.
     */
    private void queryVideoQuality(MonitorInfo entity) {
        if (isRecording) {
            ToastUtil.showToast(mActivity, getString(R.string.record_ing));
            return;
        }

        if (this.controlBarView == CONTROL_BAR_VIEW_QUALITY) {
            this.controlBarView = CONTROL_BAR_VIEW_SPLITE;
        } else {
            this.controlBarView = CONTROL_BAR_VIEW_QUALITY;

            if (isSupportPTZ) {
                curSelectedMonitor.monitor.isPTZCap = false;
                isSupportPTZ = false;
                if (isScreenLandscape()) {
                    closeOperateFocusLand();
                } else {
                    closeOperateFocus();
                }
            }

            String did = entity.getDid();
            int channel = entity.getChannel();
            String strchannel = Integer.toString(channel);

            DevicesManage.getInstance().getDeviceImageQuality(did, strchannel);
        }
        resetControlBarStatus();
    }

    /**
     * Toggles the IR-cut panel. Opening it closes PTZ, shows the waiting dialog and sends one
     * request; the receiver picks the branch by tag.
     */
    private void queryIrcut(MonitorInfo entity, DeviceInfo device) {
        if (isRecording) {
            ToastUtil.showToast(mActivity, getString(R.string.record_ing));
            return;
        }
        if (this.controlBarView == CONTROL_BAR_VIEW_IRCUT) {
            this.controlBarView = CONTROL_BAR_VIEW_SPLITE;
        } else {
            this.controlBarView = CONTROL_BAR_VIEW_IRCUT;
            if (isSupportPTZ) {
                curSelectedMonitor.monitor.isPTZCap = false;
                isSupportPTZ = false;
                if (isScreenLandscape()) {
                    closeOperateFocusLand();
                } else {
                    closeOperateFocus();
                }
            }


            String cmd;
            handler.removeMessages(SET_QUILITY_FINISHED);
            handler.sendEmptyMessage(SET_QUILITY_PREPARE);
            // The channel size comes from the DeviceInfo when known, else from the slot;
            // single-channel devices read /Images/1/IrCutFilter, others ask DeviceCap first
            // (channel 1 asks /System/DeviceCap/2).
            if ((device != null ? device.getChannelSize() : entity.getChannelSize()) == 1) {
                cmd = "GET /Images/1/IrCutFilter";
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, cmd + "LiveViewFragment");
            } else {
                cmd = "GET /System/DeviceCap/" + (entity.getChannel() + 1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "GET /System/DeviceCapLiveViewFragment");
            }
        }
        resetControlBarStatus();
    }

    /**
     * Runs the open on DevicesManage's cachedThreadPool, so the calling thread does not wait for
     * it; the receiver handles RET_OPENSTREAM.
     */
    private final void openVideoStream(final String did, final String channel, final int quility) {
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                String q = Integer.toString(quility);
                DevicesManage.getInstance().openVideoStream(did, channel, q, null);
            }
        });
    }

    private void getVideoQuility(String did, String channel) {
        DevicesManage.getInstance().getDeviceImageQuality(did, channel);
        // A channel number is marked as used; "mask" + one digit per channel marks each channel
        // whose digit is 1.
        if (!channel.startsWith("mask")) {
            FList.getInstance().setChannelIsUsed(did, Integer.valueOf(channel), true);
        } else {
            // For example, mask0110 marks channels 1 and 2, since position i in the string is
            // channel i - 4.
            int len = channel.length();
            String temp;
            for (int i = 4; i < len; i++) {
                temp = channel.substring(i, i + 1);
                if ("1".equals(temp)) {
                    FList.getInstance().setChannelIsUsed(did, i - 4, true);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: receiver, then recording, then each stream's listener before its stream,
        // then the timers. Handler messages are removed last so no queued message runs after the
        // lists are nulled.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        if (isRecording) {
            DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
        }
        if (playDevices != null && playDevices.size() > 0) {
            for (MonitorInfo monitorInfo : playDevices) {
                DevicesManage.getInstance().unregAVListener(monitorInfo.getDid(), monitorInfo.getChannel(), monitorInfo.monitor);
                DevicesManage.getInstance().closeVideoStream(monitorInfo.getDid(), Integer.toString(monitorInfo.getChannel()));
            }
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mReconnectTimer != null) {
            mReconnectTimer.cancel();
            mReconnectTimer = null;
        }
        // With the lists set to null, a rate-timer tick still queued returns at its playDevices
        // check.
        devices = null;
        totalDevices = null;
        playDevices = null;
        nextDecices = null;
        openLists = null;
        closeLists = null;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Starts one channel in slot position: fills the slot entry, lists it once in totalDevices and
     * playDevices, opens the stream at its stored quality, and starts the rate timer if none runs.
     */
    private void startPlay(int position, String did, int channel, String name, String nickName, int channelSize) {
        if (TextUtils.isEmpty(did)) {
            return;
        }

        MonitorInfo entity = devices.get(position);
        entity.setName(name);
        entity.setPosition(position);
        entity.setDid(did);
        entity.setChannel(channel);
        entity.setNickName(nickName);
        entity.setChannelSize(channelSize);

        Monitor gcMonitor = entity.monitor;
        if (!totalDevices.contains(entity)) {
            totalDevices.add(entity);
        }
        if (!playDevices.contains(entity)) {
            playDevices.add(entity);
        }
        // Without a Monitor the entry is listed, but no listener or stream is set up.
        if (gcMonitor != null) {
            gcMonitor.setDID(did);
            gcMonitor.setMchannel(channel);
            monitorView.setViewVisibility(MonitorView.HEADER_ID, View.GONE, position);
            monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE, position);
            entity.setPlaying(true);

            DevicesManage.getInstance().regAVListener(did, channel, gcMonitor);
            openVideoStream(did, Integer.toString(channel), entity.getQuality());
        }

        if (!mImgStopAll.isSelected()) {
            //设置播放全部按钮
            mImgStopAll.setSelected(true);
            mImgStopAllLand.setSelected(true);
        }


        if (mTimer == null) {
            mTimer = new Timer();
            CodeRateTimerTask task = new CodeRateTimerTask();
            mTimer.schedule(task, 1000, 1500);
        }
    }

    /**
     * Nine-grid version of initMonitor: 10 selected gives (1 + 1) * 9 = 18 slots, with slots 10 to
     * 17 empty.
     */
    private void initMonitorNine() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(mActivity);
        int size = selectedDevices.size();
        if (size == 0) {
            channelTotal = 9;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            channelTotal = (size / 9 + (size % 9 == 0 ? 0 : 1)) * 9;
            devices.addAll(selectedDevices);
            for (int i = 0; i < channelTotal; i++) {
                if (size <= i) {
                    devices.add(new MonitorInfo("", -1, "", i));
                }
            }
        }
        List<Monitor> lists = monitorView.createNineMonitor(monitorContent, devices, channelCurSelected, channelTotal);

        if (lists.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = lists.get(i);
            }
            // Each totalDevices entry gets the Monitor at the same index.
            size = totalDevices.size();
            for (int i = 0; i < size; i++) {
                totalDevices.get(i).monitor = lists.get(i);
            }
        }

        this.touchOperateListener(lists);

        // initGridMode is set every time, but modeChange runs only when the layout actually changes.
        initGridMode = ChannelType.NINE;
        if (channelType != ChannelType.NINE) {
            this.channelType = ChannelType.NINE;
            this.modeChange(ChannelType.NINE);
        }
    }

    /**
     * Sixteen-grid version of initMonitor: 17 selected gives (1 + 1) * 16 = 32 slots.
     */
    private void initMonitorHex() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(mActivity);

        int size = selectedDevices.size();
        if (size == 0) {
            channelTotal = 16;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            channelTotal = (size / 16 + (size % 16 == 0 ? 0 : 1)) * 16;
            devices.addAll(selectedDevices);
            for (int i = 0; i < channelTotal; i++) {
                if (size <= i) {
                    devices.add(new MonitorInfo("", -1, "", i));
                }
            }
        }

        List<Monitor> lists = monitorView.createHexMonitor(monitorContent, devices, channelCurSelected, channelTotal);

        if (lists.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = lists.get(i);
            }
            size = totalDevices.size();
            for (int i = 0; i < size; i++) {
                totalDevices.get(i).monitor = lists.get(i);
            }
        }

        this.touchOperateListener(lists);

        // initGridMode is set every time, but modeChange runs only when the layout actually changes.
        initGridMode = ChannelType.HEX;
        if (channelType != ChannelType.HEX) {
            this.channelType = ChannelType.HEX;
            this.modeChange(ChannelType.HEX);
        }
    }

    //-----------选择默认窗口分屏位置-------------------------------------------------
    private void resetSpliteModeByInitMode(ChannelType selectInitModel) {
        // Applies a split button. ONE shows the selected cell; a grid other than the one built is
        // rebuilt through its ByOther method, which keeps the recording marker; zoom blocks every
        // grid change.
        if (selectInitModel == ChannelType.ONE) {
            if (initGridMode == ChannelType.FOUR) {
                viewOneChannel();
            } else {
                viewOneChannelbyInitMode();
            }
        } else if (selectInitModel == ChannelType.FOUR) {
            if (isSupportZoom) {
                ToastUtil.showToast(mActivity, getString(R.string.isSupportZoom));
                return;
            } else {
                if (initGridMode != ChannelType.FOUR) {
                    viewFourChannelByOther();
                    viewFourChannel();
                    if (isRecording) {
                        monitorView.setViewVisibility(MonitorView.IMAGE_ID, View.VISIBLE, curSelectedMonitor.getPosition());
                    }
                } else {
                    viewFourChannel();
                }
            }
        } else if (selectInitModel == ChannelType.NINE) {
            if (isSupportZoom) {
                ToastUtil.showToast(mActivity, getString(R.string.isSupportZoom));
                return;
            } else {
                if (initGridMode != ChannelType.NINE) {
                    viewNineChannelByOther();
                    viewNineChannel();
                    if (isRecording) {
                        monitorView.setViewVisibility(MonitorView.IMAGE_ID, View.VISIBLE, curSelectedMonitor.getPosition());
                    }
                } else {
                    modeChange(ChannelType.NINE);
                    viewNineChannel();
                }
            }
        } else if (selectInitModel == ChannelType.HEX) {
            if (isSupportZoom) {
                ToastUtil.showToast(mActivity, getString(R.string.isSupportZoom));
                return;
            } else {
                if (initGridMode != ChannelType.HEX) {
                    viewHexChannelByOther();
                    viewHexChannel();
                    if (isRecording) {
                        monitorView.setViewVisibility(MonitorView.IMAGE_ID, View.VISIBLE, curSelectedMonitor.getPosition());
                    }
                } else {
                    viewHexChannel();
                }
            }
        }
        // The full-screen layout is applied again for the new grid while in landscape.
        if (isScreenLandscape()) {
            if (initGridMode == ChannelType.FOUR) {
                landscapeScreen();
            } else {
                landscapeScreenByInitMode();
            }
        }
        handler.sendEmptyMessage(SET_PROGRESSBAR_GONE);
    }



    /**
     * Single view over a nine or sixteen grid; under a four grid no single-cell layout call runs.
     */
    private void viewOneChannelbyInitMode() {
        if (channelType != ChannelType.ONE) {
            channelType = ChannelType.ONE;
            modeChange(channelType);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);
        if (initGridMode == ChannelType.NINE) {
            monitorView.viewSingleByNine(channelCurSelected, channelTotal);
        } else if (initGridMode == ChannelType.HEX) {
            monitorView.viewSingleByHex(channelCurSelected, channelTotal);
        }
        indicatorsView.setPageInfo(channelCurSelected, channelTotal);
        indicatorsViewLand.setPageInfo(channelCurSelected, channelTotal);
    }

    /**
     * 选中通道，通道切换时把音频切到当前通道
     */
    private void cutMonitorByInitMode(int channel) {
        // Under a four grid only the audio move runs.
        if (initGridMode == ChannelType.NINE) {
            monitorView.isSelectedChannelByNine(channel);
        } else if (initGridMode == ChannelType.HEX) {
            monitorView.isSelectedChannelByHex(channel);
        }
        if (isSupportAudio && isChannelChange) {
            DevicesManage.getInstance().closeAudioStream(devices.get(channelSupportAudio).getDid(), Integer.toString(devices.get(channelSupportAudio).getChannel()));
            DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
            channelSupportAudio = channelCurSelected;
        }
        isChannelChange = false;
    }

    /**
     * Shows the nine-cell page of the selection; for example slot 11 of 18 is page 1 of 2.
     */
    private void viewNineChannel() {
        if (channelType != ChannelType.NINE) {
            channelType = ChannelType.NINE;
            modeChange(channelType);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);
        monitorView.viewMoreByNine(channelCurSelected, channelTotal);
        handler.sendEmptyMessage(SET_PROGRESSBAR_GONE);
        indicatorsView.setPageInfo(channelCurSelected / 9, channelTotal / 9);
        indicatorsViewLand.setPageInfo(channelCurSelected / 9, channelTotal / 9);
    }

    /**
     * Shows the sixteen-cell page of the selection; for example slot 20 of 32 is page 1 of 2.
     */
    private void viewHexChannel() {
        if (channelType != ChannelType.HEX) {
            channelType = ChannelType.HEX;
            modeChange(channelType);
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);
        monitorView.viewMoreByHex(channelCurSelected, channelTotal);
        handler.sendEmptyMessage(SET_PROGRESSBAR_GONE);
        indicatorsView.setPageInfo(channelCurSelected / 16, channelTotal / 16);
        indicatorsViewLand.setPageInfo(channelCurSelected / 16, channelTotal / 16);
    }

    //初始化四分屏画面
    private void initFourMonitorByNine() {
        // Rebuilds four-slot cells from the current slots, trimming entries past totalDevices and
        // padding to a multiple of 4; for example 9 slots with 5 devices become 5, then 8.
        monitorContent.removeAllViews();
        monitorView = new MonitorView(mActivity);
        //如果显示列表有删除，必须要删除播放列表里面的数据
        int totalSize = totalDevices.size();
        while (totalSize < devices.size() && devices.size() != totalSize) {
            devices.remove(totalSize);
        }
        if (devices.size() == 0) {
            channelTotal = 4;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            int size = (devices.size() % 4 == 0) ? (devices.size() / 4) : (devices.size() / 4 + 1);
            channelTotal = size * 4;

            for (int i = devices.size(); i < channelTotal; i++) {
                //屏幕预览数据不足补足
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }
        List<Monitor> monitorList = monitorView.createFourMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        //绑定每个通道的Monitor
        if (monitorList.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitorList.get(i);
            }
        }
        touchOperateListener(monitorList);
        initGridMode = ChannelType.FOUR;
    }


    //-------------------------九宫-16宫-------------------------------------
    //初始化九宫画面
    private void initMonitorNineByOther() {
        // Same trim and pad for nine cells; for example 4 devices pad to 9.
        monitorContent.removeAllViews();
        monitorView = new MonitorView(mActivity);
        int totalSize = totalDevices.size();
        while (totalSize < devices.size() && devices.size() != totalSize) {
            devices.remove(totalSize);
        }
        if (devices.size() == 0) {
            channelTotal = 9;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            int size = (devices.size() % 9 == 0) ? (devices.size() / 9) : (devices.size() / 9 + 1);
            channelTotal = size * 9;
            for (int i = devices.size(); i < channelTotal; i++) {
                //屏幕预览数据不足补足
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }
        List<Monitor> monitorList = monitorView.createNineMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        //绑定每个通道的Monitor
        if (monitorList.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitorList.get(i);
            }
        }
        touchOperateListener(monitorList);
        initGridMode = ChannelType.NINE;
    }

    //初始化16宫画面
    private void initMonitorHexByOther() {
        // Same trim and pad for sixteen cells; for example 17 devices pad to 32.
        monitorContent.removeAllViews();
        monitorView = new MonitorView(mActivity);
        //如果显示列表有删除，必须要删除播放列表里面的数据
        int totalSize = totalDevices.size();
        while (totalSize < devices.size() && devices.size() != totalSize) {
            devices.remove(totalSize);
        }
        if (devices.size() == 0) {
            channelTotal = 16;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", -1, "", i));
            }
        } else {
            int size = (devices.size() % 16 == 0) ? (devices.size() / 16) : (devices.size() / 16 + 1);
            channelTotal = size * 16;
            for (int i = devices.size(); i < channelTotal; i++) {
                //屏幕预览数据不足补足
                devices.add(new MonitorInfo("", -1, "", i));
            }
        }
        List<Monitor> monitorList = monitorView.createHexMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        //绑定每个通道的Monitor
        if (monitorList.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitorList.get(i);
            }
        }
        touchOperateListener(monitorList);
        initGridMode = ChannelType.HEX;
    }

    //其他分屏->九宫格
    private void viewNineChannelByOther() {
        // Switches from another grid to nine. It clamps the selection, closes streams not on the
        // new page, rebuilds the cells, registers the kept streams with their new Monitor,
        // restarts offline ones and opens the rest.
        if (channelType != ChannelType.NINE) {
            channelType = ChannelType.NINE;
            modeChange(channelType);
        }
        if (totalDevices.size() == 0) {
            channelCurSelected = 0;
        } else {
            // For example, selection 6 with 4 devices becomes 3.
            if (channelCurSelected >= totalDevices.size()) {
                channelCurSelected = totalDevices.size() - 1;//注意越界
            }
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        int pageNum = channelCurSelected / 9;
        int indexStart = pageNum * 9;
        int indexEnd = devices.size() > (pageNum + 1) * 9 ? (pageNum + 1) * 9 : devices.size();
        nextDecices.clear();
        for (int i = indexStart; i < indexEnd; i++) {
            if (!devices.get(i).getDid().equals("")) {
                nextDecices.add(devices.get(i));
            }
        }
        openLists.clear();
        closeLists.clear();
        for (MonitorInfo info : playDevices) {
            // Entries playing but not on the new page are closed; entries on the page that are not
            // playing are opened.
            if (!nextDecices.contains(info)) {
                closeLists.add(info);
            }
        }
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }
        for (MonitorInfo info : nextDecices) {
            if (!playDevices.contains(info)) {
                openLists.add(info);
            }
        }
        // The cells are rebuilt after the close, so kept entries need their listener registered
        // again on the new Monitor.
        initMonitorNineByOther();
        for (MonitorInfo info : playDevices) {
            Monitor monitor = info.monitor;
            if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
                monitorView.setViewVisibility(MonitorView.HEADER_ID, View.GONE, info.getPosition());
                monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE, info.getPosition());
                info.setPlaying(true);
                DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
            }
        }
        for (MonitorInfo info : playDevices) {
            if (info.isOffLine) {
                startPlayByReconncet(info);
            }
        }
        //开始播放操作
        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }
        // The page count is rounded up; 18 slots give 2 pages.
        int pageCount = devices.size() % 9 == 0 ? (devices.size() / 9) : (devices.size() / 9 + 1);
        indicatorsView.setPageInfo(channelCurSelected / 9, pageCount);
        indicatorsViewLand.setPageInfo(channelCurSelected / 9, pageCount);
    }

    /**
     * Four-grid version of viewNineChannelByOther, with pages of 4.
     */
    private void viewFourChannelByOther() {
        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(channelType);
        }
        if (totalDevices.size() == 0) {
            channelCurSelected = 0;
        } else {
            if (channelCurSelected >= totalDevices.size()) {
                channelCurSelected = totalDevices.size() - 1;
            }
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        int pageNum = channelCurSelected / 4;
        int indexStart = pageNum * 4;
        int indexEnd = devices.size() > (pageNum + 1) * 4 ? (pageNum + 1) * 4 : devices.size();
        nextDecices.clear();
        for (int i = indexStart; i < indexEnd; i++) {
            if (!devices.get(i).getDid().equals("")) {
                nextDecices.add(devices.get(i));
            }
        }
        openLists.clear();
        closeLists.clear();
        for (MonitorInfo info : playDevices) {
            if (!nextDecices.contains(info)) {
                closeLists.add(info);
            }
        }
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }
        for (MonitorInfo info : nextDecices) {
            if (!playDevices.contains(info)) {
                openLists.add(info);
            }
        }
        initFourMonitorByNine();
        for (MonitorInfo info : playDevices) {
            Monitor monitor = info.monitor;
            if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
                monitorView.setViewVisibility(MonitorView.HEADER_ID, View.GONE, info.getPosition());
                monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE, info.getPosition());
                info.setPlaying(true);
                DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
            }
        }
        for (MonitorInfo info : playDevices) {
            if (info.isOffLine) {
                startPlayByReconncet(info);
            }
        }
        //开始播放操作
        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }
        int pageCount = devices.size() % 4 == 0 ? (devices.size() / 4) : (devices.size() / 4 + 1);
        indicatorsView.setPageInfo(channelCurSelected / 4, pageCount);
        indicatorsViewLand.setPageInfo(channelCurSelected / 4, pageCount);
    }


    //其他分屏->16宫
    private void viewHexChannelByOther() {
        // Sixteen-grid version of viewNineChannelByOther, with pages of 16.
        if (channelType != ChannelType.HEX) {
            channelType = ChannelType.HEX;
            modeChange(channelType);
        }
        if (totalDevices.size() == 0) {
            channelCurSelected = 0;
        } else {
            if (channelCurSelected >= totalDevices.size()) {
                channelCurSelected = totalDevices.size() - 1;//注意越界
            }
        }
        curSelectedMonitor = devices.get(channelCurSelected);
        int pageNum = channelCurSelected / 16;
        int indexStart = pageNum * 16;
        int indexEnd = devices.size() > (pageNum + 1) * 16 ? (pageNum + 1) * 16 : devices.size();
        nextDecices.clear();
        for (int i = indexStart; i < indexEnd; i++) {
            if (!devices.get(i).getDid().equals("")) {
                nextDecices.add(devices.get(i));
            }
        }
        openLists.clear();
        closeLists.clear();
        for (MonitorInfo info : playDevices) {
            if (!nextDecices.contains(info)) {
                closeLists.add(info);
            }
        }
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }
        for (MonitorInfo info : nextDecices) {
            if (!playDevices.contains(info)) {
                openLists.add(info);
            }
        }
        initMonitorHexByOther();
        for (MonitorInfo info : playDevices) {
            Monitor monitor = info.monitor;
            if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
                monitorView.setViewVisibility(MonitorView.HEADER_ID, View.GONE, info.getPosition());
                monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE, info.getPosition());
                info.setPlaying(true);
                DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
            }
        }
        for (MonitorInfo info : playDevices) {
            if (info.isOffLine) {
                startPlayByReconncet(info);
            }
        }
        //开始播放操作
        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }

        int pageCount = devices.size() % 16 == 0 ? (devices.size() / 16) : (devices.size() / 16 + 1);
        indicatorsView.setPageInfo(channelCurSelected / 16, pageCount);
        indicatorsViewLand.setPageInfo(channelCurSelected / 16, pageCount);
    }



    //单画面下切换到上一个/下一个通道
    private void doSingleResultByInitMode(int flag) {
        // Single-view paging over nine or sixteen grids. Streams switch only when the grid has
        // more than one page; with one page every cell of it already plays.
        switch (flag) {
            case RIGHT_SLIP: //减一
                channelCurSelected--;
                if (channelCurSelected < 0) {
                    isChannelChange = false;
                    channelCurSelected = 0;
                } else {
                    if (initGridMode == ChannelType.NINE) {
                        if (devices.size() > 9) {
                            curChannelStreamByOnes();
                        }
                        viewOneChannelbyInitMode();
                    } else if (initGridMode == ChannelType.HEX) {
                        if (devices.size() > 16) {
                            curChannelStreamByOnes();
                        }
                        viewOneChannelbyInitMode();
                    }
                }
                break;
            case LEFT_SLIP: //增1
                channelCurSelected++;
                if (channelCurSelected >= channelTotal) {
                    channelCurSelected = channelTotal - 1;
                    isChannelChange = false;
                } else {
                    if (initGridMode == ChannelType.NINE) {
                        if (devices.size() > 9) {
                            curChannelStreamByOnes();
                        }
                        viewOneChannelbyInitMode();
                    } else if (initGridMode == ChannelType.HEX) {
                        if (devices.size() > 16) {
                            curChannelStreamByOnes();
                        }
                        viewOneChannelbyInitMode();
                    }
                }
                break;
        }
    }

    /**
     * For example, slot 12 of 18 with a right swipe goes to slot 3 on page 0; a left swipe would
     * reach page 2, which equals 18 / 9 = 2, so it stops.
     */
    private void doMoreResultByNine(int flag) {
        int index = channelCurSelected;
        int pageNum = index / 9;
        switch (flag) {
            case RIGHT_SLIP: //上一页
                pageNum--;
                if (pageNum < 0) {
                    isChannelChange = false;
                } else {
                    channelCurSelected = channelCurSelected - 9;
                    viewNineChannel();
                    if (devices.size() > 9) {
                        curChannelStreamByOnes(9);
                    }
                }
                break;
            case LEFT_SLIP: //下一页
                pageNum++;
                if (pageNum >= channelTotal / 9) {
                    isChannelChange = false;
                } else {
                    channelCurSelected = channelCurSelected + 9;
                    viewNineChannel();
                    if (devices.size() > 9) {
                        curChannelStreamByOnes(9);
                    }
                }
                break;
        }
    }

    /**
     * For example, slot 20 of 32 with a left swipe would reach page 2, which equals 32 / 16 = 2,
     * so it stops.
     */
    private void doMoreResultByHex(int flag) {
        int index = channelCurSelected;
        int pageNum = index / 16;
        switch (flag) {
            case RIGHT_SLIP: //上一页
                pageNum--;
                if (pageNum < 0) {
                    isChannelChange = false;
                } else {
                    channelCurSelected = channelCurSelected - 16;
                    viewHexChannel();
                    if (devices.size() > 16) {
                        curChannelStreamByOnes(16);
                    }
                }
                break;
            case LEFT_SLIP: //下一页
                pageNum++;
                if (pageNum >= channelTotal / 16) {
                    isChannelChange = false;
                } else {
                    channelCurSelected = channelCurSelected + 16;
                    viewHexChannel();
                    if (devices.size() > 16) {
                        curChannelStreamByOnes(16);
                    }
                }
                break;
        }
    }

    /**
     * 按画面切换视频流
     */
    private void curChannelStreamByOnes() {
        // Makes playDevices equal the entries with ids on the selection's page in initGridMode,
        // closing the ones leaving before opening the new ones; for example, in a four grid moving
        // from slot 3 to 4 closes slots 0 to 3 and opens 4 to 7.
        if (initGridMode == ChannelType.NINE) {
            int curChannel = channelCurSelected / 9;
            int totalChannel = (curChannel + 1) * 9;
            int endIndex = devices.size() > totalChannel ? totalChannel
                    : devices.size();
            int startIndex = curChannel * 9;
            nextDecices.clear();
            for (int i = startIndex; i < endIndex; i++) {
                if (!devices.get(i).getDid().equals("")) {
                    nextDecices.add(devices.get(i));
                }
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo info : nextDecices) {
                if (!playDevices.contains(info)) {
                    openLists.add(info);
                }
            }
            for (MonitorInfo info : playDevices) {
                if (!nextDecices.contains(info)) {
                    closeLists.add(info);
                }
            }
            if (!closeLists.isEmpty()) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }

            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        } else if (initGridMode == ChannelType.FOUR) {
            int curChannel = channelCurSelected / 4;
            int totalChannel = (curChannel + 1) * 4;
            int endIndex = devices.size() > totalChannel ? totalChannel
                    : devices.size();
            int startIndex = curChannel * 4;
            nextDecices.clear();
            for (int i = startIndex; i < endIndex; i++) {
                if (!devices.get(i).getDid().equals("")) {
                    nextDecices.add(devices.get(i));
                }
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo info : nextDecices) {
                if (!playDevices.contains(info)) {
                    openLists.add(info);
                }
            }
            for (MonitorInfo info : playDevices) {
                if (!nextDecices.contains(info)) {
                    closeLists.add(info);
                }
            }
            if (!closeLists.isEmpty()) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }

            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        } else if (initGridMode == ChannelType.HEX) {
            int curChannel = channelCurSelected / 16;
            int totalChannel = (curChannel + 1) * 16;
            int endIndex = devices.size() > totalChannel ? totalChannel
                    : devices.size();
            int startIndex = curChannel * 16;
            nextDecices.clear();
            for (int i = startIndex; i < endIndex; i++) {
                if (!devices.get(i).getDid().equals("")) {
                    nextDecices.add(devices.get(i));
                }
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo info : nextDecices) {
                if (!playDevices.contains(info)) {
                    openLists.add(info);
                }
            }
            for (MonitorInfo info : playDevices) {
                if (!nextDecices.contains(info)) {
                    closeLists.add(info);
                }
            }
            if (!closeLists.isEmpty()) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }

            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        }
        reQueryQualityByFling();
    }

    /**
     * Same comparison with the page size given by the caller; the initGridMode branch only decides
     * whether it runs at all.
     */
    private void curChannelStreamByOnes(int ONES) {
        if (initGridMode == ChannelType.NINE) {
            int curChannel = channelCurSelected / ONES;
            int totalChannel = (curChannel + 1) * ONES;
            int endIndex = devices.size() > totalChannel ? totalChannel
                    : devices.size();
            int startIndex = curChannel * ONES;
            nextDecices.clear();
            for (int i = startIndex; i < endIndex; i++) {
                if (!devices.get(i).getDid().equals("")) {
                    nextDecices.add(devices.get(i));
                }
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo info : nextDecices) {
                if (!playDevices.contains(info)) {
                    openLists.add(info);
                }
            }
            for (MonitorInfo info : playDevices) {
                if (!nextDecices.contains(info)) {
                    closeLists.add(info);
                }
            }
            if (!closeLists.isEmpty()) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }

            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        } else if (initGridMode == ChannelType.FOUR) {
            int curChannel = channelCurSelected / ONES;
            int totalChannel = (curChannel + 1) * ONES;
            int endIndex = devices.size() > totalChannel ? totalChannel
                    : devices.size();
            int startIndex = curChannel * ONES;
            nextDecices.clear();
            for (int i = startIndex; i < endIndex; i++) {
                if (!devices.get(i).getDid().equals("")) {
                    nextDecices.add(devices.get(i));
                }
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo info : nextDecices) {
                if (!playDevices.contains(info)) {
                    openLists.add(info);
                }
            }
            for (MonitorInfo info : playDevices) {
                if (!nextDecices.contains(info)) {
                    closeLists.add(info);
                }
            }
            if (!closeLists.isEmpty()) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }

            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        } else if (initGridMode == ChannelType.HEX) {
            int curChannel = channelCurSelected / ONES;
            int totalChannel = (curChannel + 1) * ONES;
            int endIndex = devices.size() > totalChannel ? totalChannel
                    : devices.size();
            int startIndex = curChannel * ONES;
            nextDecices.clear();
            for (int i = startIndex; i < endIndex; i++) {
                if (!devices.get(i).getDid().equals("")) {
                    nextDecices.add(devices.get(i));
                }
            }
            openLists.clear();
            closeLists.clear();
            for (MonitorInfo info : nextDecices) {
                if (!playDevices.contains(info)) {
                    openLists.add(info);
                }
            }
            for (MonitorInfo info : playDevices) {
                if (!nextDecices.contains(info)) {
                    closeLists.add(info);
                }
            }
            if (!closeLists.isEmpty()) {
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }

            if (!openLists.isEmpty()) {
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        }
        reQueryQualityByFling();
    }

    /**
     * 按模式横屏幕,初始所有的view
     */
    private void landscapeScreenByInitMode() {
        // Landscape layout for nine and sixteen grids, with the same PTZ carry-over as
        // landscapeScreen.
        fullScreen = true;
        // 状态栏
        MyApplication.showOrHideFullScreen(getActivity(), fullScreen);
        mHeaderBar.setVisibility(View.GONE);
        mControlBar.setVisibility(View.GONE);
        mModeBar.setVisibility(View.GONE);
        mLandModeBar.setVisibility(View.VISIBLE);
        mLandControlBar.setVisibility(View.VISIBLE);

        if (initGridMode == ChannelType.NINE) {
            monitorView.fullScreenViewByNine(channelTotal, fullScreen);
        } else if (initGridMode == ChannelType.HEX) {
            monitorView.fullScreenViewByHex(channelTotal, fullScreen);
        }
        control(!fullScreen);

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

    /**
     * 竖屏,初始所有的view
     */
    private void portraitScreenByInitMode() {
        // Portrait layout for nine and sixteen grids, moving any open landscape PTZ row to its
        // portrait twin.
        fullScreen = false;
        MyApplication.showOrHideFullScreen(getActivity(), fullScreen);
        mHeaderBar.setVisibility(View.VISIBLE);
        mControlBar.setVisibility(View.VISIBLE);
        mModeBar.setVisibility(View.VISIBLE);
        mLandModeBar.setVisibility(View.GONE);
        mLandControlBar.setVisibility(View.GONE);

        if (initGridMode == ChannelType.NINE) {
            monitorView.fullScreenViewByNine(channelTotal, fullScreen);
        } else if (initGridMode == ChannelType.HEX) {
            monitorView.fullScreenViewByHex(channelTotal, fullScreen);
        }
        control(!fullScreen);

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

    /**
     * 判断是否横屏
     *
     * @return 是否横屏
     */
    public boolean isScreenLandscape() {
        // Any orientation other than portrait or landscape counts as not landscape.
        boolean mIsLandscape = false;
        int nOrientation = getResources().getConfiguration().orientation;

        if (Configuration.ORIENTATION_PORTRAIT == nOrientation) {
            mIsLandscape = false;
        } else if (Configuration.ORIENTATION_LANDSCAPE == nOrientation) {
            mIsLandscape = true;
        }
        return mIsLandscape;
    }

    /**
     * 截图入口
     *
     * @param deviceName   设备昵称
     * @param channel      设备通道
     */
    private static final void screenShotsByVideo(Context context, String snapshotPath,
                                                 int channel, Bitmap bitmap, String deviceName) {
        // Saves the frame under the record file name while storage is mounted; only a failure gets
        // a toast.
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(context,
                    context.getText(R.string.tips_no_sdcard).toString());
            return;
        }

        if (!MediaManager.saveScreenShotByVideo(context, snapshotPath, channel,
                bitmap, deviceName))
            ToastUtil.showToast(context, context
                    .getText(R.string.tips_snapshot_failed).toString());
    }

    /**
     * 设备在线状态下单一视频流关闭
     */
    private void closeSingleVideoByOnline(MonitorInfo info) {
        // Closes a stream but keeps the slot: the entry stays in playDevices, marked offline with
        // its frame blanked, so autoConnect or the network receiver can reopen it. Recording,
        // panels, zoom, PTZ and the snapshot are reset only for the selected cell.
        if (info == null || TextUtils.isEmpty(info.getDid()))
            return;
        if (channelCurSelected == info.getPosition()) {
            if (isRecording) {
                if (info.isRecording())
                    DevicesManage.getInstance().stopRecord(info.getDid());

                info.setRecording(false);
                changeRecordStatus(false);
                isRecording = false;
                monitorView.setViewVisibility(MonitorView.IMAGE_ID, View.GONE,
                        info.getPosition());
            }
            // 切换到默认控制栏状态
            if (controlBarView != CONTROL_BAR_VIEW_SPLITE) {
                controlBarView = CONTROL_BAR_VIEW_SPLITE;
                resetControlBarStatus();
            }
            // 不支持电子放大
            if (isSupportZoom) {
                info.monitor.support_zoom = false;
                changeZoomStatus(false);
                isSupportZoom = false;
                mTitle.setText(R.string.real_preview);
            }
            // 云台, 不支持
            if (isSupportPTZ) {
                info.monitor.isPTZCap = false;
                if (isScreenLandscape()) {
                    closeOperateFocusLand();
                } else {
                    closeOperateFocus();
                }
                isSupportPTZ = false;
            }
            // 最后截图
            if (checkCurrentItemStatus(channelCurSelected)) {
                if (curSelectedMonitor.monitor.m_yuvDatas != null) {
                    screenShotsByDevice(
                            getActivity(),
                            curSelectedMonitor.getDid(),
                            channelCurSelected,
                            Monitor.convertBitmap(
                                    curSelectedMonitor.monitor.m_yuvDatas,
                                    curSelectedMonitor.monitor.m_width,
                                    curSelectedMonitor.monitor.m_height),
                            curSelectedMonitor.getNickName());
                }
            }
        }

        String did = info.getDid();
        int channel = info.getChannel();
        String stringChannel = Integer.toString(channel);
        // 当前选中窗口的声音关闭,恢复状态
        if (isSupportAudio && channelCurSelected == info.getPosition()) {
            // Audio is closed only if the closed cell is the selected one.
            isSupportAudio = false;
            changeAudioStatus(false);
            DevicesManage.getInstance().closeAudioStream(did, stringChannel);
            DevicesManage.getInstance().closeAudioDecode(
                    curSelectedMonitor.getDid());
            isAudioDecode = false;
        }

        DevicesManage.getInstance().unregAVListener(did, channel, info.monitor);
        DevicesManage.getInstance().closeVideoStream(did, stringChannel);
        // Offline makes the rate timer skip the cell and makes the network receiver reconnect it.
        info.isOffLine = true;
        info.monitor.NotDataTime = 0;
        info.monitor.m_yuvDatas = null;
        info.monitor.updateMoreVFrame(did, channel, initBitmap);
        monitorView.setViewVisibility(MonitorView.HEADER_ID, View.GONE, info.getPosition());
        monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.GONE, info.getPosition());
        FList.getInstance().setChannelIsUsed(did, channel, false);
    }

    /**
     * 播放重连
     *
     * @param info 播放设备信息
     */
    private void startPlayByReconncet(MonitorInfo info) {
        // Reopens an offline slot at its stored quality; a slot whose Monitor has no device id is
        // skipped.
        Monitor monitor = info.monitor;
        if (monitor == null || TextUtils.isEmpty(monitor.getDID()))
            return;
        monitor.setDID(info.getDid());
        monitor.setMchannel(info.getChannel());
        monitorView.setViewVisibility(MonitorView.HEADER_ID, View.GONE, info.getPosition());
        monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE, info.getPosition());
        monitorView.setViewVisibility(MonitorView.REFRESH_ID, View.GONE, info.getPosition());
        info.setPlaying(true);
        DevicesManage.getInstance().regAVListener(monitor.getDID(),
                monitor.getMchannel(), monitor);
        openVideoStream(info.getDid(), Integer.toString(info.getChannel()),
                info.getQuality());
        if (!playDevices.contains(info))
            playDevices.add(info);
        info.isOffLine = false;
    }

    /**
     * 手势触发的开启自动播放
     *
     * @param autoPlayList 开启的playList
     */
    private final void startAutoPlayByFling(List<MonitorInfo> autoPlayList) {
        // Registers each cell's listener, then groups the channels by device and opens them as
        // runAutoPlay does, all at quality 5, and marks each cell playing with its spinner shown.
        for (MonitorInfo info : autoPlayList) {
            Monitor monitor = info.monitor;
            String did = monitor.getDID();
            if (monitor == null || TextUtils.isEmpty(did))
                continue;
            DevicesManage.getInstance().regAVListener(did, monitor.getMchannel(), monitor);
        }
        ChannelVO vo = null;
        List<ChannelVO> avDatas = new ArrayList<ChannelVO>(1);
        for (MonitorInfo info : autoPlayList) {
            vo = new ChannelVO();
            String did = info.getDid();
            DeviceInfo device = info.getDeviceInfo();
            int channel = info.monitor.getMchannel();
            vo.did = did;
            vo.size = device.getChannelSize();
            vo.channels.add(channel);
            vo.isMask = device.isOpenMask();
            if (avDatas.contains(vo)) {
                avDatas.get(avDatas.indexOf(vo)).channels.add(channel);
            } else {
                avDatas.add(vo);
            }
        }
        String channel = null;
        for (ChannelVO item : avDatas) {
            if (item.isMask) {
                channel = "0";
                if (item.size > 1)
                    channel = getChannel(item.channels, item.size);
                openVideoStream(item.did, channel, 5);
            } else {
                for (int index : item.channels) {
                    openVideoStream(item.did, Integer.toString(index), 5);
                }
            }
        }

        // The spinners turn on here; the rate timer hides each one once its cell has a frame.
        int position = -1;
        for (MonitorInfo info : autoPlayList) {
            position = info.getPosition();
            info.setPlaying(true);
            monitorView.setViewVisibility(MonitorView.HEADER_ID, View.GONE, position);
            monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.VISIBLE, position);
        }
    }

    /**
     * 手势触发的关闭自动播放
     *
     * @param autoPlayList 关闭的playList
     */
    private final void closeAutoPlayByFling(List<MonitorInfo> autoPlayList) {
        // Reverse of startAutoPlayByFling: removes the listeners, closes by mask or per channel,
        // and resets each cell to idle with its playing and offline flags cleared.
        for (MonitorInfo info : autoPlayList) {
            Monitor monitor = info.monitor;
            if (monitor == null || TextUtils.isEmpty(monitor.getDID()))
                continue;
            DevicesManage.getInstance().unregAVListener(monitor.getDID(),
                    monitor.getMchannel(), monitor);
        }
        ChannelVO vo = null;
        List<ChannelVO> avDatas = new ArrayList<ChannelVO>(1);
        for (MonitorInfo info : autoPlayList) {
            vo = new ChannelVO();
            String did = info.getDid();
            DeviceInfo device = info.getDeviceInfo();
            int channel = info.monitor.getMchannel();
            vo.did = did;
            vo.size = device.getChannelSize();
            vo.channels.add(channel);
            vo.isMask = device.isOpenMask();
            if (avDatas.contains(vo)) {
                avDatas.get(avDatas.indexOf(vo)).channels.add(channel);
            } else {
                avDatas.add(vo);
            }
        }
        String channel = null;
        for (ChannelVO item : avDatas) {
            if (item.isMask) {
                channel = "0";
                if (item.size > 1)
                    channel = getChannel(item.channels, item.size);
                DevicesManage.getInstance().closeVideoStream(item.did, channel);
            } else {
                for (int index : item.channels) {
                    DevicesManage.getInstance().closeVideoStream(item.did,
                            Integer.toString(index));
                }
            }
        }

        int position = -1;
        for (MonitorInfo info : autoPlayList) {
            position = info.getPosition();
            info.setPlaying(false);
            info.isOffLine = false;
            info.monitor.NotDataTime = 0;
            info.monitor.m_yuvDatas = null;
            info.monitor.m_width = 0;
            info.monitor.m_height = 0;
            monitorView.setViewVisibility(MonitorView.HEADER_ID, View.VISIBLE, position);
            monitorView.setViewVisibility(MonitorView.PROGRESSBAR_ID, View.GONE, position);
            monitorView.setViewVisibility(MonitorView.REFRESH_ID, View.GONE, position);
            monitorView.setTextTitle(position, "");
            FList.getInstance().setChannelIsUsed(info.getDid(),
                    info.getChannel(), false);
        }
        // The calling thread sleeps 100 ms after the closes; callers open the next page's streams
        // right after this returns.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Runs on the Timer thread and calls setRefreshReconnect for its slot every 10 seconds until
	 * mReconnectTimer is cancelled.
	 */
	class ReconnetTimerTask extends TimerTask {
		int position;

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
     * Starts waiting for an offline slot once. It asks for device status, shows the refresh state
     * now and every 10 seconds, and gives up after 15 seconds through SET_RECONNECT_FINISHED; a
     * slot already waiting is skipped.
     */
    private void autoConnect(MonitorInfo info) {
        DevicesManage.getInstance().checkStatus(info.getDid());
        int position = info.getPosition();
        if (!offLineDidPositions.contains(position)) {
            offLineDidPositions.add(position);
            // One timer holds the reconnect tasks of every position, so one cancel stops them all.
            if (mReconnectTimer == null) {
                mReconnectTimer = new Timer();
            }
            mReconnectTimer.schedule(new ReconnetTimerTask(position), 10000L,
                    10000L);
            monitorView.setRefreshReconnect(position);
            Message msg = Message.obtain();
            // 断线重连消息
            msg.what = SET_RECONNECT_FINISHED;
            msg.arg1 = position;
            handler.sendMessageDelayed(msg, 15000L);
        }
    }

    /**
     * Turns each ChannelInfo into a slot entry whose position is its index in the list found by
     * indexOf, keeping its playing flag.
     */
    private final void getSelectedDevices(List<ChannelInfo> channelInfos) {
        for (ChannelInfo channelInfo : channelInfos) {
            String did = channelInfo.getDid();
            int channel = channelInfo.getChannel();
            String name = channelInfo.getName();
            String nickName = channelInfo.getNickName();
            int size = channelInfo.getChannelSize();
            int position = channelInfos.indexOf(channelInfo);
            boolean isPlaying = channelInfo.isPlay();
            selectedDevices.add(new MonitorInfo(did, channel, name,
                    position, nickName, size, isPlaying));
        }
    }

    private void changeSpeakStatus(boolean isOn) {
        if (mLlSpeak != null) {
            mLlSpeak.setSelected(isOn);
            mLlSpeakLand.setSelected(isOn);
        }
    }

    /**
     * 0 lights normal (sent as passivity), 1 color and 2 intelligent; other values leave the
     * colors.
     */
    private void resetIrcutTv(int position) {
        int colorPrimary = ContextCompat.getColor(getActivity(), com.hh.timeselector.R.color.colorPrimary);
        switch (position) {
            case 0:
                ircutNormal.setTextColor(colorPrimary);
                ircutColor.setTextColor(Color.BLACK);
                ircutIntelli.setTextColor(Color.BLACK);
                ircutNormalLand.setTextColor(colorPrimary);
                ircutColorLand.setTextColor(Color.WHITE);
                ircutIntelliLand.setTextColor(Color.WHITE);
                break;
            case 1:
                ircutNormal.setTextColor(Color.BLACK);
                ircutColor.setTextColor(colorPrimary);
                ircutIntelli.setTextColor(Color.BLACK);
                ircutNormalLand.setTextColor(Color.WHITE);
                ircutColorLand.setTextColor(colorPrimary);
                ircutIntelliLand.setTextColor(Color.WHITE);
                break;
            case 2:
                ircutNormal.setTextColor(Color.BLACK);
                ircutColor.setTextColor(Color.BLACK);
                ircutIntelli.setTextColor(colorPrimary);
                ircutNormalLand.setTextColor(Color.WHITE);
                ircutColorLand.setTextColor(Color.WHITE);
                ircutIntelliLand.setTextColor(colorPrimary);
                break;
        }
    }

    /**
     * Sends the changed ircut back with the waiting dialog. The URL uses image 1 for
     * single-channel devices and channel + 1 otherwise, and the tag is always PUT
     * /Images/1/IrCutFilter, so one receiver branch handles both.
     */
    private void setIrcut(){
        if(ircut == null)
            return;
        handler.removeMessages(SET_QUILITY_FINISHED);
        handler.sendEmptyMessage(SET_QUILITY_PREPARE);
        if (devices.get(channelCurSelected).getChannelSize() == 1) {
            String cmd = "PUT /Images/"
                    + "1" + "/IrCutFilter\r\n\r\n" + PutXMLString.getIrcutXML(ircut);
            DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "PUT /Images/1/IrCutFilter");
        } else {
            String cmd = "PUT /Images/"
                    + (devices.get(channelCurSelected).getChannel() + 1) + "/IrCutFilter\r\n\r\n" + PutXMLString.getIrcutXML(ircut);
            DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "PUT /Images/1/IrCutFilter");
        }
    }

    /**
     * Hands the selected device and channel to playback through live2backDid and live2backChannel,
     * then asks the MENU fragment to switch items.
     */
    private void switchBackView() {
        goPlayback = true;
        SharedPreferences.Editor editor = session.edit();
        editor.putString("live2backDid", curSelectedMonitor.getDid());
        editor.putInt("live2backChannel", curSelectedMonitor.getChannel());
        editor.commit();
        MenuFragment menuFrg = (MenuFragment) getActivity()
                .getSupportFragmentManager().findFragmentByTag(
                        "MENU");
        if (menuFrg != null) {
            menuFrg.jump2PlayBackItem();
        }
    }


    /**
     * 展示PTZ指引
     */
    private void showPtzPointer(boolean isShow) {
        // Inflates the direction pad once and lets MonitorView add it to the selected cell or
        // remove it.
        if (ptzPointerLayout1 == null) {
            ptzPointerLayout1 = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.live_ptz_posi_layout, null);
            ptzPointerLayout1.findViewById(R.id.iv_ptz_up).setOnTouchListener(ptzListener);
            ptzPointerLayout1.findViewById(R.id.iv_ptz_left).setOnTouchListener(ptzListener);
            ptzPointerLayout1.findViewById(R.id.iv_ptz_right).setOnTouchListener(ptzListener);
            ptzPointerLayout1.findViewById(R.id.iv_ptz_down).setOnTouchListener(ptzListener);
        }
        monitorView.ptzPointer(channelCurSelected, ptzPointerLayout1, isShow);
    }

    /**
     * 展示PTZ预置点弹窗
     */
    private void showPopPtzPointer() {
        // Builds the preset keypad. The digits form a number from 1 to 256, delete removes the
        // last digit, and set or goto sends that number minus one.
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(
                R.layout.dialog_live_ptz_position, null);
        TextView setBtn = (TextView) convertView
                .findViewById(R.id.ptz_pointer_set);
        TextView gotoBtn = (TextView) convertView
                .findViewById(R.id.ptz_pointer_goto);
        TextView deleteBtn = (TextView) convertView
                .findViewById(R.id.live_ptz_dialog_delete);
        LinearLayout ptz_pointer_layout = (LinearLayout) convertView
                .findViewById(R.id.ptz_pointer_layout);
        TextView digitBtn0=(TextView)convertView.findViewById(R.id.live_ptz_dialog_0);
        TextView digitBtn1=(TextView)convertView.findViewById(R.id.live_ptz_dialog_1);
        TextView digitBtn2=(TextView)convertView.findViewById(R.id.live_ptz_dialog_2);
        TextView digitBtn3=(TextView)convertView.findViewById(R.id.live_ptz_dialog_3);
        TextView digitBtn4=(TextView)convertView.findViewById(R.id.live_ptz_dialog_4);
        TextView digitBtn5=(TextView)convertView.findViewById(R.id.live_ptz_dialog_5);
        TextView digitBtn6=(TextView)convertView.findViewById(R.id.live_ptz_dialog_6);
        TextView digitBtn7=(TextView)convertView.findViewById(R.id.live_ptz_dialog_7);
        TextView digitBtn8=(TextView)convertView.findViewById(R.id.live_ptz_dialog_8);
        TextView digitBtn9=(TextView)convertView.findViewById(R.id.live_ptz_dialog_9);
        if (fullScreen) {
            ptz_pointer_layout.setBackgroundResource(R.drawable.ptz_position_shape_trans);
        } else {
            ptz_pointer_layout.setBackgroundResource(R.drawable.ptz_position_shape);
        }
        final EditText etPointer = (EditText)convertView.findViewById(R.id.ptz_pointer_et);
        // Digits accumulate here across presses while the popup is open; the text box only mirrors
        // it.
        final StringBuffer ptzStr=new StringBuffer();
        setBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty entry or 0 is rejected before parsing the preset.
                if(ptzStr.toString().length()==0){
                    ToastUtil.showToast(mActivity,getString(R.string.ptz_point_tips));
                    return;
                }
                if (Integer.parseInt(ptzStr.toString())==0){
                    ToastUtil.showToast(mActivity,getString(R.string.ptz_point_tips));
                    return;
                }
                // For example, channel 0 and preset 5 send PUT /PTZ/1/Presets/Set with Param1=4.
                String cmd = "PUT /PTZ"
                        + "/"
                        + (curSelectedMonitor.getChannel() + 1)
                        + "/Presets/Set\r\n\r\nParam1="
                        + (Integer.parseInt(ptzStr.toString())-1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "PUT /PTZ/1/Presets/Set");
                handler.sendEmptyMessage(SET_QUILITY_PREPARE);
            }
        });

        gotoBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(ptzStr.toString().length()==0){
                    ToastUtil.showToast(mActivity,getString(R.string.ptz_point_tips));
                    return;
                }
                if (Integer.parseInt(ptzStr.toString())==0){
                    ToastUtil.showToast(mActivity,getString(R.string.ptz_point_tips));
                    return;
                }
                String cmd = "PUT /PTZ"
                        + "/"
                        + (curSelectedMonitor.getChannel() + 1)
                        + "/Presets/Goto\r\n\r\nParam1="
                        + (Integer.parseInt(ptzStr.toString())-1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "PUT /PTZ/1/Presets/Goto");
                handler.sendEmptyMessage(SET_QUILITY_PREPARE);
            }
        });

        deleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ptzStr.toString().length()>0){
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                    etPointer.setText(ptzStr.toString());
                }
            }
        });

        digitBtn0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("0");
                // For example, 25 followed by 7 makes 257, which is over 256, so the 7 is removed
                // again.
                if (Integer.parseInt(ptzStr.toString())>256){
                    ToastUtil.showToast(mActivity,getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        digitBtn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("1");
                if (Integer.parseInt(ptzStr.toString())>256){
                    ToastUtil.showToast(mActivity,getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        digitBtn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("2");
                if (Integer.parseInt(ptzStr.toString())>256){
                    ToastUtil.showToast(mActivity,getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        digitBtn3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("3");
                if (Integer.parseInt(ptzStr.toString())>256){
                    ToastUtil.showToast(mActivity,getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        digitBtn4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("4");
                if (Integer.parseInt(ptzStr.toString())>256){
                    ToastUtil.showToast(mActivity,getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        digitBtn5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("5");
                if (Integer.parseInt(ptzStr.toString())>256){
                    ToastUtil.showToast(mActivity,getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        digitBtn6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("6");
                if (Integer.parseInt(ptzStr.toString())>256){
                    ToastUtil.showToast(mActivity,getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        digitBtn7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("7");
                if (Integer.parseInt(ptzStr.toString())>256){
                    ToastUtil.showToast(mActivity,getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        digitBtn8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("8");
                if (Integer.parseInt(ptzStr.toString())>256){
                    ToastUtil.showToast(mActivity,getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        digitBtn9.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzStr.append("9");
                if (Integer.parseInt(ptzStr.toString())>256){
                    ToastUtil.showToast(mActivity,getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length()-1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });

        // Focusable, so it takes input and closes on an outside touch; it is shown at the bottom
        // of the grid.
        ptzPop = new PopupWindow(convertView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ptzPop.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00FFFFFF);
        ptzPop.setBackgroundDrawable(dw);
        ptzPop.showAtLocation(monitorContent, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 1.0f;
        getActivity().getWindow().setAttributes(lp);
        // Dismissal clears the preset boxes and returns to the direction pad for the current
        // orientation.
        ptzPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
                ptzPop = null;
                ptz_auto.setSelected(false);
                land_ptz_auto.setSelected(false);
                if (isScreenLandscape()) {
                    ptzControlLand(4);
                } else {
                    ptzControl(4);
                }
            }
        });
    }

    /**
     * 展示PTZ指引布局
     */
    private void ptzControl(int type) {
        // Type 1 shows presets, 2 the zoom row, 3 the focus row and 4 only the direction pad; the
        // matching box is selected and the others cleared.
        if (showPtz.getVisibility() != View.VISIBLE) {
            showPtz.setVisibility(View.VISIBLE);
        }
        if (type == 1) {
            ptz_auto.setSelected(true);
            ptz_zoom.setSelected(false);
            ptz_focus.setSelected(false);
            showPopPtzPointer();
            id_layout_ptz_operate.setVisibility(View.GONE);
            id_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(false);
        } else if (type == 2) {
            ptz_auto.setSelected(false);
            ptz_zoom.setSelected(true);
            ptz_focus.setSelected(false);
            id_layout_ptz_operate.setVisibility(View.VISIBLE);
            id_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(false);
        } else if (type == 3) {
            ptz_auto.setSelected(false);
            ptz_zoom.setSelected(false);
            ptz_focus.setSelected(true);
            id_layout_ptz_operate.setVisibility(View.GONE);
            id_layout_ptz_operate_focus.setVisibility(View.VISIBLE);
            showPtzPointer(false);
        } else if (type == 4) {
            ptz_auto.setSelected(false);
            ptz_zoom.setSelected(false);
            ptz_focus.setSelected(false);
            id_layout_ptz_operate.setVisibility(View.GONE);
            id_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(true);
        }
    }

    /**
     * 展示PTZ指引布局 横屏
     */
    private void ptzControlLand(int type) {
        // Landscape version of ptzControl with the same type values.
        if (land_showPtz.getVisibility() != View.VISIBLE) {
            land_showPtz.setVisibility(View.VISIBLE);
        }
        if (1 == type) {
            land_ptz_auto.setSelected(true);
            land_ptz_focal_length.setSelected(false);
            land_ptz_focus.setSelected(false);
            showPopPtzPointer();
            id_land_layout_ptz_operate.setVisibility(View.GONE);
            id_land_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(false);
        } else if (2 == type) {
            land_ptz_auto.setSelected(false);
            land_ptz_focal_length.setSelected(true);
            land_ptz_focus.setSelected(false);
            id_land_layout_ptz_operate.setVisibility(View.VISIBLE);
            id_land_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(false);
        } else if (3 == type) {
            land_ptz_auto.setSelected(false);
            land_ptz_focal_length.setSelected(false);
            land_ptz_focus.setSelected(true);
            id_land_layout_ptz_operate.setVisibility(View.GONE);
            id_land_layout_ptz_operate_focus.setVisibility(View.VISIBLE);
            showPtzPointer(false);
        } else if (4 == type) {
            land_ptz_auto.setSelected(false);
            land_ptz_focal_length.setSelected(false);
            land_ptz_focus.setSelected(false);
            id_land_layout_ptz_operate.setVisibility(View.GONE);
            id_land_layout_ptz_operate_focus.setVisibility(View.GONE);
            showPtzPointer(true);
        }
    }

    /**
     * 根据设备保存截图
     */
    public static final void screenShotsByDevice(final Context context,
                                                 final String did,
                                                 int chanelIndex,
                                                 Bitmap bitmap, String devicename) {
        // Keeps one snapshot per device: deletes the first file whose name starts with the device
        // id, saves the new frame, and broadcasts SAVE_DEVICE_SNAPSHOT_SUCCESS on success.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(context, context.getText(R.string.tips_no_sdcard)
                    .toString());
            return;
        }
        // 删除该设备已有的截图
        String[] filesStr = new File(MediaManager.SCREEN_SHOT_BY_DEVICE_PATH)
                .list();
        if (filesStr != null) {
            for (String fs : filesStr) {
                if (fs.startsWith(did)) {
                    deleteImageByPath(MediaManager.SCREEN_SHOT_BY_DEVICE_PATH
                            + fs);
                    break;
                }
            }
        }
        if (MediaManager.saveScreenShotByDevice(context, did, chanelIndex,
                bitmap, devicename)) {
            Intent intent = new Intent();
            intent.setAction("SAVE_DEVICE_SNAPSHOT_SUCCESS");
            MyApplication.app.sendBroadcast(intent);// 截图成功 发送广播
        }
    }

    /**
     * 根据路径删除
     *
     * @param path
     */
    public static final void deleteImageByPath(String path) {
        // File.delete returns false without throwing when the file is missing, and the result is
        // ignored.
        File file = new File(path);
        file.delete();
    }



	/**
	 * Saves the layout as a favorite: one record per slot whose device id is longer than 10
	 * characters, written as user&name&did$channel with a one-based channel, for example
	 * local&Home&<did>$1.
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
				// Names are compared after trim, with the list loaded when the dialog opened.
				if (favoList.contains(name)) {
					ToastUtil.showToast(mActivity, getString(R.string.collection_tips_file_name_same));
					return;
				}
				// & separates record fields, so a name containing it is rejected without a toast.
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
	 * Reads the favorite file line by line and collects each distinct name of this user's lines
	 * that have at least three & fields.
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
	 * Returns true for presses that keep collect mode: the split button already active, or any
	 * button other than the split and stop-all buttons.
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
	 * Sets the flag and both favorite buttons' selected state together.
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
	 * True only if the list has entries and FList still knows every device in it.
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
	 * The Timer thread only posts each tick to handler, so the loop runs on the main thread with the
	 * code that changes playDevices and posts one message per online device. The builder and
	 * message fields are reused across ticks.
	 */
	class CodeRateTimerTask extends TimerTask {
		private StringBuilder nickName = new StringBuilder();
		private Message message;

		@Override
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					tick();
				}
			});
		}

		/**
		 * For example, nickname Door on channel 1 of a 4-channel device at quality 6 and 120 KB/s
		 * reads Door-2- followed by the hd word, then -120KB/s.
		 */
		private void tick() {
			if (playDevices == null) {
				return;
			}
			synchronized (playDevices) {
				for (MonitorInfo device : playDevices) {
					if (!device.isOffLine) {
						// The builder is cleared for each device and copied into the message with
						// toString, so reusing it does not change titles already queued.
						nickName.setLength(0);
						String name = device.getNickName();
						nickName.append(name);
						if (device.getChannelSize() > 1) {
							nickName.append("-").append(device.getChannel() + 1);
						}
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
						message.what = SET_TEXT_TITLE;
						message.arg1 = pos;
						message.obj = nickName.toString();
						// Posting at the current uptime puts each message behind work already due.
						handler.sendMessageAtTime(message, SystemClock.uptimeMillis());
						// Counts ticks; unless something resets it, a cell goes above 20 on its
						// 21st tick, about 31.5 seconds after the first tick at 1.5 seconds each.
						device.monitor.NotDataTime++;
						if (device.monitor.NotDataTime > 20) {
							message = Message.obtain();
							message.what = CLOSE_SINGLE_DEVICE;
							message.arg1 = pos;
							handler.sendMessageAtTime(message, SystemClock.uptimeMillis());
						}
						// Hides the spinner once a frame exists and the spinner is still showing.
						if (device.monitor.m_yuvDatas != null
							&& monitorView.getViewVisibility(MonitorView.PROGRESSBAR_ID, pos) == View.VISIBLE) {
							message = Message.obtain();
							message.what= SET_PROGRESSBAR_GONE;
							message.arg1 = pos;
							handler.sendMessageAtTime(message, SystemClock.uptimeMillis());
						}
					}
				}
			}
		};
	}
	/**
	 * A press starts a continuous move and sets a held flag; a release or cancel stops the first
	 * held flag in the checked order and clears it. Every event is consumed.
	 */
	class PTZListener implements View.OnTouchListener {

		public boolean onTouch(View v, MotionEvent event) {

			switch (v.getId()) {
			case R.id.iv_plus:
			case R.id.land_iv_plus:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Zoom and focus use a fixed speed of 10 and the value 100, while pad moves
					// use ptz_speed and 500.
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
			// Pad ids and op names differ: iv_ptz_down starts up, left starts right, right starts
			// left, and up starts down. Each sets the flag of its op, so the stop uses the same
			// op.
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
	/**
	 * Push to talk. Pressing on a playing, online cell pauses the live audio stream and starts
	 * talking; release or cancel stops talking and reopens audio. Both paths return false.
	 */
	class SpeakListener implements View.OnClickListener, View.OnTouchListener {

		/**
		 * Registered as the talk buttons' click listener too; clicks do nothing.
		 */
		@Override
		public void onClick(View v) {
		}

		public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
			// Only the talk buttons start talking; the release branch below runs for any view
			// while isSpeak is set.
			if ((id == R.id.ll_speak || id == R.id.land_ll_speak)) {
				if (false == checkCurrentItemStatus(channelCurSelected)) {
					return true;
				}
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

	// for callback
	@Override
	public void updateAVInfo(String arg0, int arg1, int arg2, int arg3, String arg4) {

	}

	/**
	 * Streams are registered with each cell's Monitor through regAVListener, not with this
	 * fragment, and these callbacks are empty.
	 */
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
