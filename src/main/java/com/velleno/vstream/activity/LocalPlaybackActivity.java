/*
 * Plays a local recorded video file on one monitor view, with seek, speed, pause, mute, snapshot
 * and stop controls. onCreate reads the file path from the launching intent, binds the views,
 * builds a decoder callback and starts playback through FilePlayer, which returns an int handle
 * that every later call needs. The callback copies each frame into the SingleMonitor and posts
 * progress and end-of-file updates to the seek bar and time label. The button handlers, the seek
 * bar listener, StartPlay and StopPlay all read and reset the same fields: the handle, the speed,
 * and the play and pause flags.
 */
package com.velleno.vstream.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.h264.FilePlay.FilePlaybackInterface;
import com.h264.FilePlay.FilePlayer;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.MyApplication;
import com.velleno.vstream.view.SingleMonitor;

import java.util.Calendar;

public class LocalPlaybackActivity extends Activity {

    /**
     * Receives every decoded frame through WriteIn in the callback and is cleared by StopPlay.
     */
    SingleMonitor mSinglMonitor;
    public SeekBar mSeekBar;
    public TextView mtvTime;
    public TextView mtvSpeed;

    public ImageView mImgStop;
    public ImageView mImgSpeedUp;
    public ImageView mImgSpeedDown;
    public ImageView mImgCapture;
    public ImageView mImgPlay;
    public ImageView mImgSound;

    public View.OnClickListener mOnClickListener;
    String mPlaybackFileName;

    FilePlaybackInterface mInterface;
    FilePlayer mFilePlayer;
    /**
     * Zero means no decoder is open. Every control checks this before it calls into FilePlayer,
     * and StopPlay sets it back to zero.
     */
    public int mFilePlayHandle = 0;
    /**
     * Takes only the values -2, 1 and 2 through the speed buttons, and is reset to 1 by StopPlay.
     */
    public int mSpeed = 1;
    /**
     * True while the user drags the seek bar, so progress callbacks update the time label but
     * leave the bar's position alone.
     */
    public boolean mbTracking = false;
    public MediaPlayer mp;
    /**
     * Set by callbacks of type 1. It is used both as the seek bar maximum and as the divisor when
     * a seek is turned into a percentage.
     */
    public int mTotalValues;
    public int mCurrentValues;
    public boolean mTracking = false;
    public boolean mbMute = false;
    public boolean mbPlay = false;
    public boolean mbPause = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The file path must be present in the extras under "file_path", because the decoder is
        // opened from it in StartPlay and again after a seek.
        mPlaybackFileName = bundle.getString("file_path");

        setContentView(R.layout.localplayback);

        FindViews();
        // InitContent writes to the views, so it must run after FindViews.
        InitContent();

        // This must be assigned before StartPlay below, because StartPlay registers it with the
        // player.
        mInterface = new FilePlaybackInterface() {
            @Override
            public void FilePlaybackCallback(int FilePlaybackHandle, byte[] data, int length, int extra, int type, int value) {

                mSinglMonitor.WriteIn(data, length, extra);

                if (type == 1) {
                    mTotalValues = value;
                } else if (type == 2) {
                    mCurrentValues = value;
                    // Posting makes the seek bar and label changes run on the UI thread, whichever
                    // thread delivers the callback.
                    mSeekBar.post(new Runnable() {
                        public void run() {
                            if (!mbTracking) {
                                if (mSeekBar.getMax() != mTotalValues)
                                    mSeekBar.setMax(mTotalValues);
                                mSeekBar.setProgress(mCurrentValues);
                            }
                            // The value is treated as seconds, so 125 shows as "02:05".
                            String currentPosition = String.format("%02d:%02d", mCurrentValues / 60, mCurrentValues % 60);
                            mtvTime.setText(currentPosition);
                        }
                    });
                } else if (type == 3) {
                    // Type 3 resets the bar and the label and then runs StopPlay on the UI thread,
                    // which closes the handle.
                    mSeekBar.post(new Runnable() {
                        public void run() {
                            mSeekBar.setProgress(0);
                            String currentPosition = String.format("%02d:%02d", 0, 0);
                            mtvTime.setText(currentPosition);
                            StopPlay();
                        }
                    });
                }
            }
        };

        StartPlay();
    }

    public void FindViews() {
        mSinglMonitor = (SingleMonitor) findViewById(R.id.local_playback_video);

        mSeekBar = (SeekBar) findViewById(R.id.local_playback_progressbar);
        mtvTime = (TextView) findViewById(R.id.local_playback_progress_text);
        mtvSpeed = (TextView) findViewById(R.id.local_playback_playrate_text);
        mImgPlay = (ImageView) findViewById(R.id.local_playback_controlbar_play);
        mImgStop = (ImageView) findViewById(R.id.local_playback_controlbar_stop);
        mImgSpeedUp = (ImageView) findViewById(R.id.local_playback_controlbar_fast);
        mImgSpeedDown = (ImageView) findViewById(R.id.local_playback_controlbar_slow);
        mImgCapture = (ImageView) findViewById(R.id.local_playback_controlbar_capture);
        mImgSound = (ImageView) findViewById(R.id.local_playback_controlbar_soundopen);

        findViewById(R.id.iv_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                // With no total known yet there is nothing to scale against, and the seek would
                // divide by zero, so the drag is simply ended.
                if (mTotalValues < 1) {
                    mbTracking = false;
                    return;
                }
                int currentPos = arg0.getProgress();
                // After a stop the handle is zero, so a drag opens and starts the file again
                // before seeking.
                if (mFilePlayHandle == 0) {
                    mFilePlayHandle = mFilePlayer.AVOpenFileDecoder(mPlaybackFileName.getBytes());
                    mFilePlayer.SetFilePlaybackInterface(mInterface);
                    mFilePlayer.AVStartFilePlay(mFilePlayHandle);
                    mbPlay = true;
                    mImgPlay.setImageResource(R.drawable.local_playback_controlbar_pause);
                }
                // The position is sent as an integer percentage of the total. For example,
                // progress 30 with a total of 120 gives 30*100/120 = 25.
                mFilePlayer.AVFileSeekPos(mFilePlayHandle, (int) (currentPos * 100 / mTotalValues));
                try {
                    // This blocks the listener's thread for half a second after the seek, before
                    // the drag flag is cleared.
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                mbTracking = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                mbTracking = true;
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
            }
        });

        mOnClickListener = new View.OnClickListener() {

            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.local_playback_controlbar_capture:
                        if (mFilePlayer == null || mFilePlayHandle == 0) {
                            Toast.makeText(LocalPlaybackActivity.this, getText(R.string.tips_snapshot_failed), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // The snapshot is written under a fixed folder in external storage and
                        // named from the current time.
                        String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/p2pviewcam/Snapshot/" + getFileNameWithTime(1);
                        mFilePlayer.AVFileCapture(mFilePlayHandle, filepath);

                        // The shutter sound player is created once, reused on later captures and
                        // released in onDestroy.
                        if (mp == null)
                            mp = MediaPlayer.create(LocalPlaybackActivity.this, R.raw.capture);
                        mp.start();

                        break;
                    case R.id.local_playback_controlbar_fast:
                        // Fast steps the speed -2 to 1 to 2. A press at 2 leaves it at 2 but still
                        // resends it.
                        switch (mSpeed) {
                            case -2:
                                mSpeed = 1;
                                break;
                            case 1:
                                mSpeed = 2;
                                break;
                        }
                        String speed = String.format("%dX", mSpeed);
                        mtvSpeed.setText(speed);

                        if (mFilePlayer != null && mFilePlayHandle != 0)
                            mFilePlayer.AVFileSetSpeed(mFilePlayHandle, mSpeed);
                        break;
                    case R.id.local_playback_controlbar_play:
                        // When nothing is playing, the play button starts the file from the
                        // beginning instead of toggling pause.
                        if (mbPlay == false) {
                            mImgPlay.setImageResource(R.drawable.local_playback_controlbar_pause);
                            StartPlay();
                            break;
                        }
                        int pause;
                        mbPause = !mbPause;
                        if (mbPause == true) {
                            mImgPlay.setImageResource(R.drawable.local_playback_controlbar_play);
                            // A pause value of 1 pauses the decoder and 0 resumes it. The current
                            // speed is sent again after either change.
                            pause = 1;
                            mFilePlayer.AVFileSetSpeed(mFilePlayHandle, mSpeed);
                        } else {
                            mImgPlay.setImageResource(R.drawable.local_playback_controlbar_pause);
                            pause = 0;
                        }
                        if (mFilePlayer == null)
                            break;
                        if (mFilePlayHandle == 0)
                            break;
                        mFilePlayer.AVFilePause(mFilePlayHandle, pause);
                        mFilePlayer.AVFileSetSpeed(mFilePlayHandle, mSpeed);
                        break;
                    case R.id.local_playback_controlbar_slow:
                        // Slow steps the speed 2 to 1 to -2. A press at -2 leaves it unchanged.
                        switch (mSpeed) {
                            case 1:
                                mSpeed = -2;
                                break;
                            case 2:
                                mSpeed = 1;
                                break;
                        }
                        String speed2 = String.format("%dX", mSpeed);
                        mtvSpeed.setText(speed2);
                        if (mFilePlayer != null && mFilePlayHandle != 0)
                            mFilePlayer.AVFileSetSpeed(mFilePlayHandle, mSpeed);
                        break;
                    case R.id.local_playback_controlbar_soundopen:
                        // Mute is sent as 1 when this press switches into the muted state and as 0
                        // when it switches out.
                        int mute = 0;
                        if (mbMute == true) {
                            mbMute = false;
                            mImgSound.setImageResource(R.drawable.local_playback_controlbar_soundclose);
                        } else {
                            mbMute = true;
                            mImgSound.setImageResource(R.drawable.local_playback_controlbar_soundopen);
                            mute = 1;
                        }
                        if (mFilePlayer != null && mFilePlayHandle != 0)
                            mFilePlayer.AVFileSetMute(mFilePlayHandle, mute);
                        break;
                    case R.id.local_playback_controlbar_stop:
                        StopPlay();
                        break;
                    default:
                        break;
                }
            }
        };
        // One shared listener serves all six control buttons and picks the action from the view
        // id.
        mImgStop.setOnClickListener(mOnClickListener);
        mImgSpeedUp.setOnClickListener(mOnClickListener);
        mImgSpeedDown.setOnClickListener(mOnClickListener);
        mImgCapture.setOnClickListener(mOnClickListener);
        mImgPlay.setOnClickListener(mOnClickListener);
        mImgSound.setOnClickListener(mOnClickListener);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the control bar, progress row and title are hidden so that the video fills
        // the screen, and invalidate redraws the monitor at its new size.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            MyApplication.showOrHideFullScreen(this, true);
            findViewById(R.id.local_playback_controlbar).setVisibility(View.GONE);
            findViewById(R.id.local_playback_progress).setVisibility(View.GONE);
            findViewById(R.id.local_playback_title).setVisibility(View.GONE);

            mSinglMonitor.invalidate();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { //竖屏
            // 退出全屏
            MyApplication.showOrHideFullScreen(this, false);
            findViewById(R.id.local_playback_controlbar).setVisibility(View.VISIBLE);
            findViewById(R.id.local_playback_progress).setVisibility(View.VISIBLE);
            findViewById(R.id.local_playback_title).setVisibility(View.VISIBLE);
            mSinglMonitor.invalidate();
        }
    }


    /**
     * Resets the progress display and speed label to their starting state without touching the
     * decoder.
     */
    public void InitContent() {
        mSeekBar.setProgress(0);
        String currentPosition = String.format("%02d:%02d", 0, 0);
        mtvTime.setText(currentPosition);
        mtvSpeed.setText("1X");
    }

    public void StartPlay() {
        // Any decoder that is already open is closed first, so pressing play again restarts the
        // file instead of opening a second handle.
        if (mFilePlayHandle != 0) {
            if (mFilePlayer != null) {
                mFilePlayer.AVCloseFileDecoder(mFilePlayHandle);
                mFilePlayHandle = 0;
            }
        }

        // The player object is created on first use and kept for the life of the activity.
        if (mFilePlayer == null)
            mFilePlayer = new FilePlayer();
        //防止实时画面与本地同时操作
        Intent intent1 = new Intent();
        intent1.setAction("com.p2pviewcam.stopallrealplay");
        sendBroadcast(intent1);

        // The path is passed as the platform-default byte encoding of the string.
        mFilePlayHandle = mFilePlayer.AVOpenFileDecoder(mPlaybackFileName.getBytes());
        mFilePlayer.SetFilePlaybackInterface(mInterface);
        mFilePlayer.AVStartFilePlay(mFilePlayHandle);
        mbPlay = true;
        // Clearing the background lets the decoded frames show through on the monitor.
        mSinglMonitor.setBackgroundResource(0);
        mImgPlay.setImageResource(R.drawable.local_playback_controlbar_pause);
    }

    public void StopPlay() {
        // The decoder is stopped and closed only when a handle is open, so a repeated call, such
        // as end-of-file followed by onDestroy, only resets the UI state.
        if (mFilePlayHandle != 0) {
            mFilePlayer.AVStopFilePlay(mFilePlayHandle);
            mFilePlayer.AVCloseFileDecoder(mFilePlayHandle);
            mFilePlayHandle = 0;
        }
        mbPlay = false;
        mbPause = false;
        mSpeed = 1;
        mImgPlay.setImageResource(R.drawable.local_playback_controlbar_play);
        mtvTime.setText("00:00");
        mtvSpeed.setText("1X");

        mSinglMonitor.ClearDraw();
        mSinglMonitor.setBackgroundResource(0);
    }

    /**
     * This builds a name of the form REC_yyyyMMdd_HHmmss_CHnn.jpg with a 1-based channel number,
     * so the caller's 1 becomes CH02.
     */
    private static String getFileNameWithTime(int channelNo) {
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);           //获取年份
        // Calendar months start at 0, so 1 is added to give the calendar month number.
        int month = ca.get(Calendar.MONTH) + 1;     //获取月份
        int day = ca.get(Calendar.DATE);            //获取日
        int hour = ca.get(Calendar.HOUR_OF_DAY);    //获取小时
        int minute = ca.get(Calendar.MINUTE);       //获取分钟
        int second = ca.get(Calendar.SECOND);       //获取秒
        int millisecond = ca.get(Calendar.MILLISECOND);       //获取毫秒
        return String.format("REC_%04d%02d%02d_%02d%02d%02d_CH%02d.jpg", year, month, day, hour, minute, second, channelNo + 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The open decoder is closed and the shutter sound player is released so that neither
        // outlives the activity.
        StopPlay();
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

}
