/*
 * Plays back one locally recorded video file and lets the user pause, seek, toggle audio, take a
 * snapshot, share, delete or export it. The video and thumbnail paths arrive as intent extras, and
 * the device id, date, time and nickname are cut out of the video file name. All playback calls go
 * through the DevicesManage singleton, keyed by that device id. The Monitor view draws the frames,
 * while timestamp callbacks on this activity drive both seek bars through msgHandler. A broadcast
 * at the end of playback resets the screen, and exitDialog is the shared busy indicator for both
 * export and seeking.
 */
package com.velleno.vstream.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.MyApplication;
import com.velleno.vstream.fragment.PlayBackFragment;
import com.velleno.vstream.util.DoubleClickAble;
import com.velleno.vstream.util.MediaManager;
import com.velleno.vstream.util.ToastUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 回看详情的activity
 */
public class ProtocolPlayActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, IAVListener {
    /**
     * Both SEARCH_ constants are handled only by mhandler, and LOCAL_PLAY_TIME_CHANGE only by
     * msgHandler, so the shared value 100 never reaches the same switch.
     */
    private static final int SEARCH_FINISHED = 120;
    private static final int SEARCH_PREPARE = 100;
    private static final int LOCAL_PLAY_TIME_CHANGE = 100;

    private ImageView mLeftBtn;
    private RelativeLayout mHeaderBar;
    private TextView mtvDate;
    private TextView mtvTime;
    private ImageView video_image;
    private ImageView image_Play;

    private ImageButton playBtn;
    private ImageButton screenShotBtn;
    private ImageButton audioBtn;
    private LinearLayout ll_share_photo, ll_del_photo, ll_export_photo;

    /**
     * Video surface that receives decoded frames for channel 0; its m_yuvDatas holds the last
     * frame, and is null before playback or after it ends.
     */
    private Monitor   single_monitor;  
    private String VIDEO_URL;
    private String IMAGE_URL;
    private SeekBar   seekBar;
    private TextView  currTime;
    private TextView  countTime;
    /**
     * Set by landscapeScreen and cleared by portraitScreen; it decides whether taps go to the
     * gesture detector and which seek bar msgHandler updates.
     */
    private boolean isFullScreen = false;
    private LinearLayout fl_bottom;

    private RelativeLayout land_header_bar;
    private TextView land_mtvDate;
    private ImageView land_iv_left_back;
    private LinearLayout land_ll_share_photo,land_ll_export_photo,land_ll_del_photo;

    private SeekBar land_seekBar;
    private TextView land_currTime;
    private TextView land_countTime;
    private String nickName = "";

    private int width;
    private String did;
    private boolean isPlayAuido = false;
    /**
     * Timestamp of the first progress callback, used as the zero point of the bars; 0 means no
     * callback has been seen yet.
     */
    private int firstSec = 0;
    /**
     * Playback position in seconds relative to firstSec, written by the AV callback and read by
     * msgHandler.
     */
    private int m_curTimes;
    private GestureDetector gestureDetector;
    /**
     * Broadcast action sent to the whole app after the video and its thumbnail are deleted.
     */
    public static final String DEL_VIDEO_SUCCESS = "MP4PlayActivity_DEL_VIDEO_SUCCESS";
    private Dialog exitDialog;
    /**
     * True while the user drags a seek bar, so incoming progress callbacks do not move the thumb
     * under the finger.
     */
    private boolean isSetProgress = false;
    /**
     * Height of the video area in portrait, kept so showSmallSurface can restore it after leaving
     * landscape.
     */
    private int monitorHeight;
    private LinearLayout ll_seekbar;
    private LinearLayout land_ll_seekbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up in initViews before initData wires listeners to them.
        setContentView(R.layout.activity_protocol_play);
        initViews();
        initData();
    }

    private void initViews(){
        mLeftBtn=(ImageView)findViewById(R.id.iv_left_back);
        mtvDate=(TextView)findViewById(R.id.tv_top_date);
        mtvTime=(TextView)findViewById(R.id.tv_top_time);
        single_monitor = (Monitor) findViewById(R.id.single_monitor);
        video_image=(ImageView)findViewById(R.id.id_video_image); 
        image_Play=(ImageView)findViewById(R.id.id_image_Play); 
        ll_share_photo=(LinearLayout)findViewById(R.id.ll_share_photo);
        ll_del_photo=(LinearLayout)findViewById(R.id.ll_del_photo);
        ll_export_photo=(LinearLayout)findViewById(R.id.ll_export_photo);
        mHeaderBar=(RelativeLayout)findViewById(R.id.video_header);
        fl_bottom=(LinearLayout)findViewById(R.id.fl_bottom);

        land_header_bar=(RelativeLayout)findViewById(R.id.land_fl_mode_change);
        playBtn=(ImageButton)findViewById(R.id.playBtn);
        screenShotBtn=(ImageButton)findViewById(R.id.screenShotBtn);
        audioBtn=(ImageButton)findViewById(R.id.audioBtn);
        ll_seekbar=(LinearLayout)findViewById(R.id.ll_seekbar);
        land_ll_seekbar=(LinearLayout)findViewById(R.id.land_ll_seekbar);
        land_ll_share_photo=(LinearLayout)findViewById(R.id.land_ll_share_photo);
        land_ll_export_photo=(LinearLayout)findViewById(R.id.land_ll_export_photo);
        land_ll_del_photo=(LinearLayout)findViewById(R.id.land_ll_del_photo);
        land_iv_left_back=(ImageView)findViewById(R.id.land_iv_left_back);
        land_mtvDate=(TextView)findViewById(R.id.land_tv_top_date);
    }

    private void initData(){
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mLeftBtn.setOnClickListener(this);
        image_Play.setOnClickListener(this);// 播放播放按钮
        playBtn.setOnClickListener(this);
        screenShotBtn.setOnClickListener(this);
        audioBtn.setOnClickListener(this);

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        currTime = (TextView) findViewById(R.id.curr_time);
        countTime = (TextView) findViewById(R.id.count_time);

        land_ll_share_photo.setOnClickListener(this);
        land_ll_export_photo.setOnClickListener(this);
        land_ll_del_photo.setOnClickListener(this);
        land_iv_left_back.setBackgroundResource(R.drawable.top_back_left_selector);
        land_iv_left_back.setOnClickListener(this);
        land_seekBar= (SeekBar) findViewById(R.id.land_seekBar);
        land_currTime = (TextView) findViewById(R.id.land_curr_time);
        land_countTime = (TextView) findViewById(R.id.land_count_time);


        VIDEO_URL = getIntent().getStringExtra("VIDEO_URL");//视频存储路径
        IMAGE_URL = getIntent().getStringExtra("IMAGE_URL");//图片存储路径

        // offSet1 is the first underscore after the last slash, which ends the device id in the
        // file name.
        int offSet1 = VIDEO_URL.indexOf("_", VIDEO_URL.lastIndexOf("/"));
        // The ten characters after that underscore become the date with underscores turned to
        // slashes, so a segment shaped aaaa_bb_cc shows as aaaa/bb/cc.
        String mtvDateStr=VIDEO_URL.substring(offSet1 + 1, offSet1 + 11).replace("_", "/");
        // Characters 12 to 16 after the underscore become the time, so a segment shaped dd_ee
        // shows as dd:ee; a name shorter than offSet1 + 17 throws here.
        String mtvTimeStr=VIDEO_URL.substring(offSet1 + 12, offSet1 + 17).replace("_", ":");
        mtvDate.setText(mtvDateStr);
        mtvTime.setText(mtvTimeStr);
        land_mtvDate.setText(mtvDateStr+" "+mtvTimeStr);

        // "_deviceName" is 11 characters long, so the nickname is the text after that marker up to
        // the last dot.
        nickName = VIDEO_URL.substring(VIDEO_URL.indexOf("_deviceName") + 11, VIDEO_URL.lastIndexOf("."));
        // The device id is the text from the last "/" to the first "_" of the file name.
        did = VIDEO_URL.substring(VIDEO_URL.lastIndexOf("/") + 1, VIDEO_URL.indexOf("_", VIDEO_URL.lastIndexOf("/")));
        // The thumbnail is shown as a placeholder until playback starts and hides it.
        ImageLoader.getInstance().displayImage("file://"+IMAGE_URL, video_image);
        // Registers for the end-of-playback broadcast; onDestroy unregisters it.
        regFilter();
        ll_share_photo.setOnClickListener(this);
        ll_del_photo.setOnClickListener(this);
        ll_export_photo.setOnClickListener(this);

        //控制回放进度
        seekBar.setOnSeekBarChangeListener(this);
        // Both bars share this activity as their listener, so dragging either one seeks the same
        // playback.
        land_seekBar.setOnSeekBarChangeListener(this);

        // Keeps the screen awake for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The total length in seconds becomes the max of both bars, so progress values and
        // formatTime use the same unit.
        int total = DevicesManage.getInstance().getLocalPlayTotolTime(did, VIDEO_URL);
        seekBar.setMax(total);
        countTime.setText(ProtocolPlayActivity.formatTime(total));
        currTime.setText(ProtocolPlayActivity.formatTime(0));
        land_seekBar.setMax(total);
        land_countTime.setText(ProtocolPlayActivity.formatTime(total));
        land_currTime.setText(ProtocolPlayActivity.formatTime(0));
        gestureDetector= new GestureDetector(this,onGestureListener);
        single_monitor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tap gestures are handled only in full screen, where they toggle the overlay
                // controls.
                if(isFullScreen){
                    gestureDetector.onTouchEvent(event);
                }
                // Zoom is switched off on every touch before the event goes on to the monitor's
                // own handling.
                single_monitor.support_zoom=false;//关闭视频放大功能
                return single_monitor.onTouchEvent(event);
            }
        });


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.width = LayoutParams.MATCH_PARENT;
        if (PlayBackFragment.isScreenOriatationPortrait(this)) {
            // 竖屏
            width=dm.widthPixels;
            // Portrait gives a 4:3 area; for example, a width of 1080 px gives a height of 810 px.
            layoutParams.height = width * 3 / 4;
        } else {
            // 横屏
            width=dm.heightPixels;
            layoutParams.height =  LayoutParams.MATCH_PARENT;
            landscapeScreen();
        }
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        single_monitor.setLayoutParams(layoutParams);
        video_image.setLayoutParams(layoutParams);
        // monitorHeight is always computed from the short side, so it is the portrait height even
        // when the activity starts in landscape.
        monitorHeight=width*3/4;
        // The busy dialog is built once here and reused by export and seek; it is not cancelable,
        // so only code paths dismiss it.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the previous one are dropped for every button.
        if (DoubleClickAble.isFastDoubleClick()) {//防止快速点击事件的问题
            return;
        }
        switch (v.getId()){
            case R.id.iv_left_back:
            case R.id.land_iv_left_back:
                finish();
                break;
            case R.id.id_image_Play:
            case R.id.playBtn:
                //点击切换播放或暂停
                int actionType=DevicesManage.getInstance().isLocalPlaying(did);
                if(0==actionType){
                    // 未在播放，则开始播放
                    image_Play.setVisibility(View.GONE);
                    video_image.setVisibility(View.GONE);
                    single_monitor.setVisibility(View.VISIBLE);
                    single_monitor.setDID(did);
                    single_monitor.setMchannel(0);
                    // The monitor listens on channel 0 for frames, and this activity listens under
                    // 10000 for the timestamp callbacks.
                    DevicesManage.getInstance().regAVListenerPlayBack(did, 0, single_monitor);
                    DevicesManage.getInstance().regAVListenerPlayBack(did,10000,this);

                    DevicesManage.getInstance().startLocalPalyBack(did, VIDEO_URL);
                    playBtn.setBackground(getResources().getDrawable(R.drawable.video_pause_selector));
                    // The audio choice made earlier is applied again, because a fresh playback
                    // starts with its own state.
                    if(isPlayAuido){
                        DevicesManage.getInstance().setLocalPlayAudio(did, isPlayAuido);
                    }
                }else if(1==actionType){
                    // 正在播放则点击暂停
                    DevicesManage.getInstance().setLocalPause(did, true);
                    image_Play.setVisibility(View.VISIBLE);
                    playBtn.setBackground(getResources().getDrawable(R.drawable.video_play_selector));
                }else{
                    // 已暂停则继续播放
                    DevicesManage.getInstance().setLocalPause(did, false);
                    image_Play.setVisibility(View.GONE);
                    playBtn.setBackgroundResource(R.drawable.pause);
                    playBtn.setBackground(getResources().getDrawable(R.drawable.video_pause_selector));
                }
                break;
            case R.id.screenShotBtn:
                //截屏操作
                if(single_monitor.m_yuvDatas == null){
                    return;
                }
                // The last YUV frame is turned into a Bitmap using the frame size the monitor
                // recorded.
                Bitmap bitmap = Monitor.convertBitmap(single_monitor.m_yuvDatas, single_monitor.m_width,
                        single_monitor.m_height);
                screenShots(this, did,0, bitmap);
                break;
            case R.id.audioBtn:
                // Audio can only be toggled once frames are arriving; isPlayAuido mirrors the
                // state sent to DevicesManage.
                if(single_monitor.m_yuvDatas == null){
                    return;
                }
                if(isPlayAuido){
                    isPlayAuido = false;
                    DevicesManage.getInstance().setLocalPlayAudio(did, false);
                    audioBtn.setSelected(false);
                }else{
                    isPlayAuido = true;
                    DevicesManage.getInstance().setLocalPlayAudio(did, true);
                    audioBtn.setSelected(true);
                }
                break;
            case R.id.ll_share_photo:
            case R.id.land_ll_share_photo:
                //分享
                File file = new File(VIDEO_URL);
                //通过注册FileProvider，将File转成Uri进行分享
                Uri videoUri;
                if (Build.VERSION.SDK_INT >= 24) {//APIlevel大于等于24的操作
                    String authority=getPackageName()+".fileProvider";
                    videoUri = FileProvider.getUriForFile(this,authority,file);
                }else {
                    videoUri = Uri.fromFile(new File(VIDEO_URL));
                }

                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);//Action动作，发送
                sharingIntent.putExtra(Intent.EXTRA_STREAM, videoUri);//附加额外的数据
                sharingIntent.setType("audio/*");//type：类型。
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
                break;
            case R.id.ll_del_photo:
            case R.id.land_ll_del_photo:
                //删除
                new AlertDialog.Builder(this).setMessage(R.string.sure_to_delete)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The image is deleted before the video; the delete result is
                                // ignored, and the broadcast and finish run either way.
                                if (VIDEO_URL != null && IMAGE_URL != null) {
                                    deleteImageByPath(IMAGE_URL);
                                    deleteImageByPath(VIDEO_URL);
                                    delVideoSuccess();
                                    finish();
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.ll_export_photo:
            case R.id.land_ll_export_photo:
                //导出
                //导出文件
                new AlertDialog.Builder(this).setMessage(R.string.export_files)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (exitDialog == null) {
                                    exitDialog = new Dialog(ProtocolPlayActivity.this, R.style.CommonDialogStyle);
                                    exitDialog.setContentView(R.layout.dialog_layout);
                                    exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                                    exitDialog.setCancelable(false);
                                }
                                // The order is: show the dialog, start the 5 s timeout, then copy.
                                // exportFile copies on its own thread and dismisses the dialog
                                // itself when done.
                                exitDialog.show();
                                mhandler.sendEmptyMessage(SEARCH_PREPARE);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        exportFile();
                                    }
                                }).start();
                            }
                        }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            default:
                break;
        }
    }

    /**
     * Listens for the broadcast that local playback has reached its end, handled by receiver.
     */
    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.LOCAL_PLAYBACK_FINISH");
        registerReceiver(receiver, intentFilter);
    }

    private void deleteImageByPath(String path) {
        File file = new File(path);
        // The boolean result is ignored, so a missing file or a failed delete goes unreported.
        file.delete();
    }

    private void delVideoSuccess() {
        Intent intent = new Intent();
        intent.setAction(DEL_VIDEO_SUCCESS);
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * 导出文件
     */
    private void exportFile() {
        // The part of the source path after "videos" plus one separator character is appended to
        // the album path, so …/videos/name.ext is copied to ALBUM_PATH + name.ext.
        String videoStr = MediaManager.ALBUM_PATH;
        String videoName = VIDEO_URL;
        videoStr = videoStr + videoName.substring(videoName.indexOf("videos") + 7);
        // The album folder is created first so the FileOutputStream in copyFile can open the
        // target.
        new File(MediaManager.ALBUM_PATH).mkdirs();
        final boolean copied = copyFile(VIDEO_URL, videoStr);
        // The scan runs only if the target exists, so the gallery picks up the exported copy.
        scanFile(this, videoStr);
        // The result is posted to the main thread because this method runs on a worker thread and
        // touches the dialog and shows a toast.
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                // If the 5 s timeout has already dismissed the dialog, only the result toast
                // appears.
                if (exitDialog.isShowing()) {
                    exitDialog.dismiss();
                }
                ToastUtil.showToast(ProtocolPlayActivity.this, getString(copied ? R.string.export_files_success : R.string.other_error));
            }
        });
    }

    /**
     * Created with the activity on the main thread, so its messages and posted runnables run
     * there.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEARCH_PREPARE:// 开启超时检测
                    // Checks again after 5 s; if the dialog is still up, the export is reported as
                    // timed out, but the copy thread keeps running.
                    mhandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (exitDialog.isShowing()) {
                                mhandler.sendEmptyMessage(SEARCH_FINISHED);
                            }
                        }
                    }, 1000 * 5);
                    break;
                case SEARCH_FINISHED:
                    if (exitDialog.isShowing()) {
                        Toast.makeText(ProtocolPlayActivity.this, R.string.channel_request_timeout, Toast.LENGTH_LONG).show();
                        exitDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * On end of playback, the screen returns to the thumbnail and play button, and both bars and
     * labels go back to zero.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.LOCAL_PLAYBACK_FINISH"://本地回放结束
                    video_image.setVisibility(View.VISIBLE);
                    image_Play.setVisibility(View.VISIBLE);
                    single_monitor.setVisibility(View.INVISIBLE);
                    playBtn.setBackground(getResources().getDrawable(R.drawable.video_play_selector));
                    // Clearing the frame makes the screenshot and audio buttons return early until
                    // playback restarts.
                    single_monitor.m_yuvDatas = null;
                    currTime.setText(ProtocolPlayActivity.formatTime(0));
                    seekBar.setProgress(0);
                    land_currTime.setText(ProtocolPlayActivity.formatTime(0));
                    land_seekBar.setProgress(0);
                    m_curTimes = 0;
                    // Also clears a busy dialog left open by a seek that ran into the end of the
                    // file.
                    if(exitDialog.isShowing()){
                        exitDialog.dismiss();
                    }
                    break;
                default :
                    break;
            }
        }
    };

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     */
    public boolean copyFile(String oldPath, String newPath) {
        // Nothing happens if the source is missing. Any I/O error is logged and not rethrown; the
        // result tells whether the file was copied.
        try {
            int byteread;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inStream);
                // FileOutputStream replaces any existing file at newPath.
                FileOutputStream fs = new FileOutputStream(newPath);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fs);
                // The file is copied in 5 KB chunks, and only the bytes actually read are written
                // each time.
                byte[] buffer = new byte[5 * 1024];
                while ((byteread = bufferedInputStream.read(buffer)) != -1) {
                    bufferedOutputStream.write(buffer, 0, byteread);
                }
                bufferedOutputStream.flush();
                bufferedInputStream.close();
                bufferedOutputStream.close();
                inStream.close();
                fs.close();
                return true;
            }
        } catch (Exception e) {
            Log.e("copyFile", "复制单个文件操作出错");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 通知媒体库扫描文件
     */
    private static void scanFile(Context ctx, String path) {
        // Nothing is broadcast for a path that does not exist.
        if (!new File(path).exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        ctx.sendBroadcast(intent);
    }

    // 手机旋转
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientations other than landscape, including undefined, are treated as portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            landscapeScreen();
        } else {
            // 竖屏
            portraitScreen();
        }
    }

    private void landscapeScreen() {
        // Hides the system bars, stretches the video, and swaps the portrait header and bar for
        // their landscape versions.
        MyApplication.showOrHideFullScreen(this, true);
        showFullSurface();
        // 隐藏布局
        mHeaderBar.setVisibility(View.GONE);
        fl_bottom.setVisibility(View.GONE);
        ll_seekbar.setVisibility(View.GONE);
        //显示隐藏布局
        land_header_bar.setVisibility(View.VISIBLE);
        land_ll_seekbar.setVisibility(View.VISIBLE);
        isFullScreen = true;// 全屏
    }

    private void showFullSurface() {
        // In full screen, the video and thumbnail fill the parent in both directions.
        LayoutParams dparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        single_monitor.setLayoutParams(dparams);
        video_image.setLayoutParams(dparams);
    }

    private void portraitScreen() {
        MyApplication.showOrHideFullScreen(this, false);
        showSmallSurface();
        mHeaderBar.setVisibility(View.VISIBLE);
        fl_bottom.setVisibility(View.VISIBLE);
        land_header_bar.setVisibility(View.GONE);
        land_ll_seekbar.setVisibility(View.GONE);
        ll_seekbar.setVisibility(View.VISIBLE);
        isFullScreen = false;// 半屏
    }

    private void showSmallSurface() {
        LayoutParams paramsSurView = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The height is set to monitorHeight, the 4:3 height from initData, so portrait looks the
        // same as it did at start.
        paramsSurView.height = monitorHeight;
        paramsSurView.addRule(RelativeLayout.CENTER_IN_PARENT);
        single_monitor.setLayoutParams(paramsSurView);
        video_image.setLayoutParams(paramsSurView);
    }

    //退出的方法
    @Override
    protected void onDestroy() {
        // The receiver, both listeners and playback are all released here, because DevicesManage
        // would otherwise keep references to this activity and its monitor.
        super.onDestroy();
        if(receiver != null){
            unregisterReceiver(receiver);
        }
        DevicesManage.getInstance().unregAVListenerPlayBack(did, 0, single_monitor);
        DevicesManage.getInstance().unregAVListenerPlayBack(did, 10000, this);
        DevicesManage.getInstance().stopLocalPalyBack(did);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and for programmatic updates, so both time labels follow whichever
        // bar moved.
        currTime.setText(ProtocolPlayActivity.formatTime(progress));
        land_currTime.setText(ProtocolPlayActivity.formatTime(progress));
        Log.e("test_seekPosition","onProgressChanged "+seekBar.getProgress()+"  "+progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSetProgress=true;
        // Tells the player a seek is in progress, and isSetProgress makes updateMoreDataAVInfoDate
        // ignore positions while the user drags.
        DevicesManage.getInstance().setlocalPlaySeek(did, true);
        Log.e("test_seekPosition","onStartTrackingTouch "+seekBar.getProgress());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        DevicesManage.getInstance().setlocalPlaySeek(did, false);
        // A seek is sent only while playing (state 1); when paused or stopped, the thumb moves but
        // playback does not.
        int actionType=DevicesManage.getInstance().isLocalPlaying(did);
        if(actionType==1){
            // The bar holds time relative to firstSec, so it is added back to get an absolute
            // time; for example, progress 30 with firstSec 1000 seeks to 1030.
            DevicesManage.getInstance().localPlaySeekToTime(did, seekBar.getProgress() + firstSec);
            // Pending position updates are dropped so a stale time does not jump the thumb back
            // before the seek takes effect.
            msgHandler.removeMessages(LOCAL_PLAY_TIME_CHANGE);
            // The busy dialog shows until the next timestamp callback or the end-of-playback
            // broadcast dismisses it.
            exitDialog.show(); //显示缓存圈
        }
        Log.e("test_seekPosition","onStopTrackingTouch "+(seekBar.getProgress()+firstSec)+" "+seekBar.getProgress());

        isSetProgress=false;
    }

    //截图并保存截图的的地方
    private void screenShots(Context context, String curDID, int channel, Bitmap bitmap) {
        // The snapshot is saved only when external storage is mounted.
        boolean isExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (!isExist) {
            ToastUtil.showToast(this, getText(R.string.tips_no_sdcard).toString());
            return;
        }
        // The device nickname taken from the file name goes to MediaManager along with the image.
        if(MediaManager.saveScreenShot(context, curDID,channel,bitmap,nickName)) {
            ToastUtil.showToast(this, getText(R.string.tips_snapshot_ok).toString());
        }else {
            ToastUtil.showToast(this, getText(R.string.tips_snapshot_failed).toString());
        }
    }

    // 将秒数转换成时分秒
    private static String formatTime(int iMsec) {
        // The input is seconds, despite its name; for example, 3725 gives 5 s, then 62 min gives 2
        // min and 1 h, shown as 01:02:05, and hours above 99 simply print wider.
        int second, minute, hour;
        second = iMsec % 60;
        iMsec /= 60;
        minute = iMsec % 60;
        hour = iMsec / 60;
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    @Override
    public void updateAVInfo(String strDID, int channelID, int type, int avBps, String szTime) {

    }

    @Override
    public void updateMoreDataAVInfoDate(String did, int channel, int time, byte b) {
        // While the user drags, incoming times are dropped so they do not overwrite the thumb.
        if(isSetProgress){
            return ;
        }
        // The first timestamp after a seek closes the busy dialog shown by onStopTrackingTouch.
        if(exitDialog.isShowing()){
            exitDialog.dismiss();
        }
        // The first timestamp becomes the zero point; for example, times 1000, 1001 and 1002
        // become positions 0, 1 and 2.
        if(firstSec == 0){
            firstSec = time;
            Log.e("test_seekbar", "firstSec = "+firstSec);
        }
        m_curTimes = time - firstSec;
        // The position is handed to msgHandler so the views are changed on the main thread.
        msgHandler.sendEmptyMessage(LOCAL_PLAY_TIME_CHANGE);
        Log.e("test_seekbar", "m_curTimes = "+m_curTimes+" in_iMsec = "+time);
    }

    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == LOCAL_PLAY_TIME_CHANGE){
                // Only the bar that is visible in the current orientation is updated; the other
                // one catches up only through user drags.
                if(isFullScreen){
                    land_currTime.setText(formatTime(m_curTimes));
                    land_seekBar.setProgress(m_curTimes);
                }else{
                    currTime.setText(formatTime(m_curTimes));
                    seekBar.setProgress(m_curTimes);
                }
            }
        }
    };

    @Override
    public void updateMoreDataAVInfo(String did, int channel, byte[] in_buf, int in_size, int time, int nVideoSize, int nVideoHeight, int nVideoWidth, int type) {

    }

    @Override
    public void updateMoreYUVFrame(String strDID, int channelID, byte[] in_data, int w, int h, int type, String szTime) {

    }

    @Override
    public void updateMoreVFrame(String strDID, int channelID, Bitmap vFrame) {

    }

    private GestureDetector.SimpleOnGestureListener onGestureListener=new GestureDetector.SimpleOnGestureListener(){

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A single tap in full screen shows or hides the landscape header and seek bar.
            hideOrShowLandscape();
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            return super.onSingleTapConfirmed(e);
        }

    };

    public void hideOrShowLandscape(){
        // In portrait this does nothing; in landscape the header and seek bar are always shown or
        // hidden together.
        if(isFullScreen){
            if(land_header_bar.getVisibility()==View.VISIBLE){
                land_header_bar.setVisibility(View.GONE);
                land_ll_seekbar.setVisibility(View.GONE);
            }else{
                land_header_bar.setVisibility(View.VISIBLE);
                land_ll_seekbar.setVisibility(View.VISIBLE);
            }

        }
    }

}
