/*
 * Sets up process-wide state at start: onCreate keeps the application in the static app and gives
 * the shared ImageLoader its default configuration. showOrHideFullScreen sets or clears the
 * full-screen flag on the window of whichever activity is passed in.
 */
package com.velleno.vstream;

import android.app.Activity;
import android.app.Application;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

    /** The application context, for broadcasts and resources; set first, before any view class loads. */
    public static MyApplication app;

    @Override
    public void onCreate() {
        app = this;
        super.onCreate();
        // The shared loader must be set up before any displayImage call, such as the one in
        // ImageDetailFragment.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static void showOrHideFullScreen(Activity activity, boolean full) {
        if (full) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
