/*
 * Shows one device channel's video on a surface and lets the user zoom and pan it. Frames arrive
 * through updateMoreYUVFrame, which converts I420 to a bitmap, or through updateMoreVFrame with a
 * ready bitmap. Both store the picture in bitmap and call drawFrame. The gesture callbacks and
 * drawPicture share zoom, offsetX and offsetY under the view's own lock. drawFrame paints through
 * the surface when it can and also requests onDraw, and both paths go through drawPicture.
 */
package com.welteren.gcd10000.core.device.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.widget.device.GestureDetector;

/**
 * Shows the video of one DID and channel: keeps the last I420 frame and draws it stretched over
 * the view. With support_zoom set, two fingers zoom, one finger pans and a double tap switches
 * between 1x and 2x.
 */
public class Monitor extends SurfaceView implements IAVListener, SurfaceHolder.Callback {

    private static final float MAX_ZOOM = 4f;

    /** The last frame in I420, with its size. Null until the first frame arrives. */
    public byte[] m_yuvDatas;
    public int m_width;
    public int m_height;
    public boolean support_zoom = false;
    public boolean isPTZCap = false;
    /** Ticks counted by the caller since the last frame; every frame sets it back to 0. */
    public int NotDataTime = 0;
    /** Received video, in KB per second. */
    public int codeRate = 0;

    private String DID;
    private int mchannel;

    private Bitmap bitmap;
    private float zoom = 1f;
    /**
     * Screen-pixel position of the scaled picture's top-left corner; drawPicture clamps it so it
     * is never positive.
     */
    private float offsetX, offsetY;
    /**
     * Start of the current one-second window and the frame bytes counted in it, used for codeRate.
     */
    private long rateStart;
    private int rateBytes;

    public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (zoom > 1f) {
                setZoomOut();
            } else {
                zoomAt(2f, e.getX(), e.getY());
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            synchronized (Monitor.this) {
                // distanceX and distanceY are the finger's last move, reversed, so subtracting
                // them makes the picture follow the finger.
                offsetX -= distanceX;
                offsetY -= distanceY;
            }
            drawFrame();
            return true;
        }
    };

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public Monitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        // SurfaceView skips onDraw by default; this turns it back on so the postInvalidate in
        // drawFrame reaches onDraw.
        setWillNotDraw(false);
        gestureDetector = new GestureDetector(context, gestureListener);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomAt(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setDID(String did) {
        DID = did;
    }

    public String getDID() {
        return DID;
    }

    public void setMchannel(int mchannel) {
        this.mchannel = mchannel;
    }

    public int getMchannel() {
        return mchannel;
    }

    public void setZoomOut() {
        synchronized (this) {
            zoom = 1f;
            offsetX = 0;
            offsetY = 0;
        }
        drawFrame();
    }

    /** Drops the picture and paints the view black. */
    public void clearDraw() {
        bitmap = null;
        drawFrame();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!support_zoom) {
            return super.onTouchEvent(event);
        }
        // The scale detector sees every event, but the tap and scroll detector only runs when no
        // pinch is in progress, so a pinch does not also pan.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private void zoomAt(float newZoom, float x, float y) {
        newZoom = Math.max(1f, Math.min(MAX_ZOOM, newZoom));
        // Example: at zoom 1 with offset 0, a double tap at x = 100 gives offsetX = 100 - 100 * 2
        // = -100. The picture point that was at 100 then lands at 100 * 2 - 100 = 100.
        synchronized (this) {
            // Keeps the point under (x, y) where it is.
            offsetX = x - (x - offsetX) * newZoom / zoom;
            offsetY = y - (y - offsetY) * newZoom / zoom;
            zoom = newZoom;
        }
        drawFrame();
    }

    /** Converts an I420 picture to an ARGB bitmap. */
    public static Bitmap convertBitmap(byte[] yuv, int width, int height) {
        // A null picture, a non-positive size, or a buffer shorter than the Y plane plus both
        // quarter-size chroma planes returns null, and drawPicture then shows only black.
        if (yuv == null || width <= 0 || height <= 0 || yuv.length < width * height * 3 / 2) {
            return null;
        }
        int[] argb = new int[width * height];
        int uStart = width * height;
        // The U plane starts right after the width*height Y bytes, and V after U's width*height/4
        // bytes; for 640x480 these start at 307200 and 384000.
        int vStart = uStart + uStart / 4;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int y = (yuv[j * width + i] & 0xff) - 16;
                int c = (j / 2) * (width / 2) + i / 2;
                int u = (yuv[uStart + c] & 0xff) - 128;
                int v = (yuv[vStart + c] & 0xff) - 128;
                // The coefficients are integers scaled by 1024, and the >> 10 shifts undo the
                // scaling; Y below 16 counts as 0. Example: Y 235 with U and V at 128 gives 1192 *
                // 219 >> 10 = 254 for each of red, green and blue.
                int y1 = 1192 * Math.max(y, 0);
                int r = clamp((y1 + 1634 * v) >> 10);
                int g = clamp((y1 - 833 * v - 400 * u) >> 10);
                int b = clamp((y1 + 2066 * u) >> 10);
                argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }

    /** Draws the picture in the view's own drawing too, where the surface does not reach the screen. */
    @Override
    protected void onDraw(Canvas canvas) {
        drawPicture(canvas);
    }

    private void drawFrame() {
        postInvalidate();
        SurfaceHolder holder = getHolder();
        // lockCanvas returns null before surfaceCreated or after the surface is gone; in that case
        // only the onDraw path paints.
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            drawPicture(canvas);
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    private void drawPicture(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        // bitmap is read once into a local, so a frame arriving or clearDraw running during the
        // draw cannot swap the picture being drawn.
        Bitmap b = bitmap;
        if (b != null) {
            float w = getWidth(), h = getHeight();
            Matrix matrix = new Matrix();
            // Example: a 1000 px wide view at zoom 2 allows offsetX from -1000 to 0, so the
            // picture's edges never come inside the view.
            synchronized (this) {
                // Pan stays inside the zoomed picture.
                offsetX = Math.min(0, Math.max(w - w * zoom, offsetX));
                offsetY = Math.min(0, Math.max(h - h * zoom, offsetY));
                // Stretches the bitmap to the view's size times zoom, without keeping its aspect
                // ratio.
                matrix.setScale(w * zoom / b.getWidth(), h * zoom / b.getHeight());
                matrix.postTranslate(offsetX, offsetY);
            }
            canvas.drawBitmap(b, matrix, null);
        }
    }

    @Override
    public void updateMoreYUVFrame(String did, int channel, byte[] yuv, int width, int height, int timestamp, String time) {
        m_yuvDatas = yuv;
        m_width = width;
        m_height = height;
        NotDataTime = 0;
        long now = System.currentTimeMillis();
        rateBytes += yuv.length;
        if (now - rateStart >= 1000) {
            // Example: 30 frames of 640x480 (460800 bytes each) within 1000 ms give 13824000 *
            // 1000 / 1000 / 1024 = 13500.
            codeRate = (int) (rateBytes * 1000L / (now - rateStart) / 1024);
            rateStart = now;
            rateBytes = 0;
        }
        bitmap = convertBitmap(yuv, width, height);
        drawFrame();
    }

    @Override
    public void updateMoreVFrame(String did, int channel, Bitmap bitmap) {
        this.bitmap = bitmap;
        drawFrame();
    }

    @Override
    public void updateAVInfo(String did, int channel, int type, int bps, String time) {
    }

    @Override
    public void updateMoreDataAVInfo(String did, int channel, byte[] data, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8) {
    }

    @Override
    public void updateMoreDataAVInfoDate(String did, int channel, int sec, byte type) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        drawFrame();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        drawFrame();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
