package com.velleno.vstream.view;

import android.content.Context;
import android.util.AttributeSet;

import com.welteren.gcd10000.core.device.custom.Monitor;

/**
 * The picture of local playback (FilePlayer): takes frames in FilePlayer's form, I420 with
 * extra = (width &lt;&lt; 16) | height. Calls that carry no frame are ignored.
 */
public class SingleMonitor extends Monitor {

    public SingleMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void WriteIn(byte[] data, int length, int extra) {
        if (data == null || length <= 0) {
            return;
        }
        updateMoreYUVFrame(getDID(), getMchannel(), data, extra >>> 16, extra & 0xffff, 0, null);
    }

    public void ClearDraw() {
        clearDraw();
    }
}
