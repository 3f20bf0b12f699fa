/*
 * Plays the raw panovideo resource with a MediaPlayer started in onCreate and hands that player to
 * a half-sphere fisheye surface view that fills the screen. Resume and pause are forwarded to the
 * view.
 */
package com.welteren.opengles.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import com.welteren.opengles.R;
import com.welteren.opengles.halfspherefisheye.mediaplay.HalfSphereFisheyeVideoSurfaceViewMP;

public class MPMainActivity extends Activity {
	private static final String TAG = "MainActivity";
	private HalfSphereFisheyeVideoSurfaceViewMP mVideoView = null;//用MediaPlayer的半球鱼眼视频

	private MediaPlayer mMediaPlayer = null;
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        
        // If creating or starting the player throws, the error is only logged and the view is
        // still built, possibly with a null player.
        try {
        	this.mMediaPlayer = MediaPlayer.create(this, R.raw.panovideo);
			this.mMediaPlayer.start();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		}
        this.mVideoView= new HalfSphereFisheyeVideoSurfaceViewMP(this, this.mMediaPlayer);  
        setContentView(this.mVideoView);  
    }  
    @Override  
    protected void onResume() {  
        super.onResume();  
        this.mVideoView.onResume();  
    }  
    @Override  
    protected void onPause() {  
        this.mVideoView.onPause();  
        super.onPause();  
    }  
}
