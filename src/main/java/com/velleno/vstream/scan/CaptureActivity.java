/*
 * surfaceCreated opens the camera and arms a one-shot preview callback. onPreviewFrame sends that
 * frame to the decode thread, whose result comes back to the main thread. A miss re-arms the
 * callback, so one frame at most is being decoded at a time. onResume starts a fresh decode thread
 * and reopens the camera when the surface is kept; onPause closes the camera and stops the thread.
 */
package com.velleno.vstream.scan;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.urmet.bv.bvcloudpro.R;
import com.velleno.vstream.activity.BaseActivity;

import java.util.Hashtable;
import java.util.List;

/**
 * Scans a QR code from the camera preview. Each preview frame is decoded on a worker thread; the
 * first text found ends the screen with result 200 and the text in extra "content". Back ends it
 * with no data.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {
    /**
     * Used as the result code in place of RESULT_OK; callers must check for 200.
     */
    public static final int RESULT_SCAN = 200;

    private ImageView ivBack;
    private TextView tvTitle;
    private SurfaceView svPreview;

    private Camera camera;
    // Whether the preview surface exists, so that a resume can reopen the camera on it.
    private boolean hasSurface;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * Made with the activity on the main thread, so its posts run there and may touch the camera
     * and finish.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Used only on the decode thread, one frame at a time, and reset after each frame.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private final Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_capture);
    }

    @Override
    public void setUpView() {
        ivBack = (ImageView) findViewById(R.id.iv_left_back);
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        svPreview = (SurfaceView) findViewById(R.id.capture_preview);
        ivBack.setBackgroundResource(R.drawable.top_back_left_selector);
        tvTitle.setText(getString(R.string.btnScan));
        // Decoded QR text is read as UTF-8.
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
    }

    @Override
    public void setUpListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        svPreview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A quit HandlerThread can't be started again, so each resume makes a new one after
        // onPause quit the last.
        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        // A surface that was kept through the pause gets no new surfaceCreated, so the camera is
        // reopened by calling it here.
        if (camera == null && hasSurface) {
            surfaceCreated(svPreview.getHolder());
        }
    }

    @Override
    protected void onPause() {
        // The camera is closed first, so no frame callback arrives for a thread that is quitting.
        closeCamera();
        decodeThread.quit();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        try {
            // Camera.open() returns null when the device has no back-facing camera.
            camera = Camera.open();
            if (camera == null) {
                // no back camera
                finish();
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only where it is supported; otherwise the default mode
            // stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // Rotates only what is drawn to the surface, for a portrait screen; frame data stays
            // in the camera's own orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // One frame at a time: the next callback only comes after it is armed again.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            // the camera is busy or not permitted
            closeCamera();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        closeCamera();
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // The preview size is read per frame, so decode gets the frame's real width and height.
        Camera.Size size = cam.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (text != null) {
                            Intent intent = new Intent();
                            intent.putExtra("content", text);
                            setResult(RESULT_SCAN, intent);
                            finish();
                        } else if (camera != null) {
                            camera.setOneShotPreviewCallback(CaptureActivity.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns the QR text in an NV21 preview frame, or null when the frame holds none.
     */
    private String decode(byte[] data, int width, int height) {
        // Only luminance is needed, and in NV21 the first width × height bytes are exactly that.
        // The whole frame is used, unmirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            // The reader throws when a frame holds no code or can't be read; that becomes null,
            // and the next frame is tried.
            Result result = reader.decode(bitmap, hints);
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            // Clears the reader's state so that each frame is decoded on its own.
            reader.reset();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before the preview stops, so no frame is delivered after
            // release. Setting camera to null lets callers tell that it is closed.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
