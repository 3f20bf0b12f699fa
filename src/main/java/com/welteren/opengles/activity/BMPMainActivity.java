/*
 * Shows a bitmap-based half-sphere fisheye view as the whole screen, building it with a null
 * second argument and passing the activity's resume and pause on to it.
 */
package com.welteren.opengles.activity;

import android.app.Activity;
import android.os.Bundle;

import com.welteren.opengles.halfspherefisheye.bmp.HalfSphereFisheyeVideoSurfaceViewBmp;

public class BMPMainActivity extends Activity {
	private static final String TAG = "MainActivity";
	private HalfSphereFisheyeVideoSurfaceViewBmp mVideoView = null;

    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
  
        this.mVideoView= new HalfSphereFisheyeVideoSurfaceViewBmp(this, null);  
        setContentView(mVideoView);  
    }  
    @Override  
    protected void onResume() {  
        super.onResume();  
        this.mVideoView.onResume();  
    }  
    @Override  
    protected void onPause() {  
        // The view is paused before the activity's own onPause runs, the reverse of the order used
        // in onResume.
        this.mVideoView.onPause();  
        super.onPause();  
    }  
}
