package com.welteren.gcd10000.core.P2PInterface;

import android.graphics.Bitmap;

/**
 * Receives what a device sends for one DID and channel. DevicesManage calls these on the
 * transport's own thread, so an implementation that touches views must post to a Handler.
 */
public interface IAVListener {

    void updateAVInfo(String did, int channel, int type, int bps, String time);

    void updateMoreDataAVInfo(String did, int channel, byte[] data, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8);

    /**
     * One decoded picture in I420: width*height Y bytes, then the U and the V planes of a quarter
     * of that each.
     */
    void updateMoreYUVFrame(String did, int channel, byte[] yuv, int width, int height, int timestamp, String time);

    /**
     * The play time in seconds: the device's wall clock during remote and local playback.
     */
    void updateMoreDataAVInfoDate(String did, int channel, int sec, byte type);

    void updateMoreVFrame(String did, int channel, Bitmap bitmap);
}
