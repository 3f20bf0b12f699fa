package com.velleno.vstream.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.velleno.vstream.model.VideoFileModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Where snapshots, recordings and exports go, and how their files are named. The file screens
 * read the names back by position and look for "video" in the whole path, so the folders hold no "video":
 * <ul>
 * <li>snapshot: SCREEN_SHOT_PATH + did_yyyy_MM_dd_HH_mm_ss_imageName&lt;nick&gt;.jpg</li>
 * <li>recording: RECORD_VIDEO_PATH + did_yyyy_MM_dd_HH_mm_ss_deviceName&lt;nick&gt;.prv</li>
 * <li>a recording's thumbnail: SCREEN_SHOT_PATH + did_yyyy_MM_dd_HH_mm_ss_video_&lt;recording file&gt;.jpg</li>
 * <li>a device's cover picture: SCREEN_SHOT_BY_DEVICE_PATH + did_snapshot.jpg</li>
 * </ul>
 */
public class MediaManager {

    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VStream/";
    public static final String SCREEN_SHOT_PATH = ROOT + "screenshot/";
    public static final String RECORD_VIDEO_PATH = ROOT + "videos/";
    public static final String SCREEN_SHOT_BY_DEVICE_PATH = ROOT + "devicesnap/";
    public static final String ALBUM_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            .getAbsolutePath() + "/VStream/";

    private static String now() {
        return new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.ENGLISH).format(new Date());
    }

    /** Makes the folder and returns the path of a new recording of the device. */
    public static String recordPrepareProtocol(String did, int channel, String nickName) {
        new File(RECORD_VIDEO_PATH).mkdirs();
        return RECORD_VIDEO_PATH + did + "_" + now() + "_deviceName" + nickName + ".prv";
    }

    public static boolean saveScreenShot(Context context, String did, int channel, Bitmap bitmap, String nickName) {
        return save(SCREEN_SHOT_PATH, did + "_" + now() + "_imageName" + nickName + ".jpg", bitmap);
    }

    /** The thumbnail of the recording named videoName (its file name). */
    public static boolean saveScreenShotByVideo(Context context, String did, int channel, Bitmap bitmap, String videoName) {
        return save(SCREEN_SHOT_PATH, did + "_" + now() + "_video_" + videoName + ".jpg", bitmap);
    }

    /** The picture the device list shows for the device; it replaces the last one. */
    public static boolean saveScreenShotByDevice(Context context, String did, int channel, Bitmap bitmap, String deviceName) {
        return save(SCREEN_SHOT_BY_DEVICE_PATH, did + "_snapshot.jpg", bitmap);
    }

    private static boolean save(String dir, String name, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        new File(dir).mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(dir + name);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Deletes the recording of that file name. */
    public static boolean delSelectVideo(String fileName) {
        return new File(RECORD_VIDEO_PATH + fileName).delete();
    }

    /** Newest first. */
    public static class FileComparatorUp implements Comparator<VideoFileModel> {
        @Override
        public int compare(VideoFileModel lhs, VideoFileModel rhs) {
            return Long.compare(rhs.getLastModified(), lhs.getLastModified());
        }
    }
}
