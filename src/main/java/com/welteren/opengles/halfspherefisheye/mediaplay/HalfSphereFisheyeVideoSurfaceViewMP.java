/*
 * Plays a MediaPlayer's video on the inside of the half sphere, using the bmp view's SphereDrawer
 * with an external-OES texture. On each new GL context the renderer makes a texture and a
 * SurfaceTexture over it, and points the player at that SurfaceTexture. Each new frame sets a flag
 * and requests a render. The next onDrawFrame then latches the frame into the texture before
 * drawing.
 */
package com.welteren.opengles.halfspherefisheye.mediaplay;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.welteren.opengles.halfspherefisheye.bmp.HalfSphereFisheyeVideoSurfaceViewBmp.SphereDrawer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 用MediaPlayer的半球鱼眼视频: the player's frames laid on the inside of the half sphere, redrawn as
 * each frame arrives. With no player (null) the sphere stays empty.
 */
public class HalfSphereFisheyeVideoSurfaceViewMP extends GLSurfaceView {

	public HalfSphereFisheyeVideoSurfaceViewMP(Context context, MediaPlayer mediaPlayer) {
		super(context);
		setEGLContextClientVersion(2);
		setRenderer(new VideoRenderer(this, mediaPlayer));
		// Nothing is drawn continuously: onFrameAvailable requests each render.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	private static class VideoRenderer implements Renderer, SurfaceTexture.OnFrameAvailableListener {
		private final GLSurfaceView view;
		private final MediaPlayer mediaPlayer;
		private SphereDrawer drawer;
		private SurfaceTexture surfaceTexture;
		private int textureId;
		private boolean frameAvailable;

		VideoRenderer(GLSurfaceView view, MediaPlayer mediaPlayer) {
			this.view = view;
			this.mediaPlayer = mediaPlayer;
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// The #extension line must head the shader, so it starts the declaration string. Under
			// this extension texture2D can read a samplerExternalOES.
			drawer = new SphereDrawer("#extension GL_OES_EGL_image_external : require\n"
					+ "uniform samplerExternalOES sTexture;\n", "texture2D");
			int[] tex = new int[1];
			GLES20.glGenTextures(1, tex, 0);
			textureId = tex[0];
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
			SphereDrawer.setTextureParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
			SurfaceTexture old = surfaceTexture;
			surfaceTexture = new SurfaceTexture(textureId);
			surfaceTexture.setOnFrameAvailableListener(this);
			// With a null player the SurfaceTexture gets no frames, frameAvailable stays false,
			// and each draw shows the empty texture.
			if (mediaPlayer != null) {
				Surface surface = new Surface(surfaceTexture);
				mediaPlayer.setSurface(surface);
				surface.release();
			}
			// The old texture goes only once the player draws into the new one.
			if (old != null) {
				old.release();
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			drawer.setSize(width, height);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			// onFrameAvailable may be called on another thread, so the flag is read and cleared
			// under the renderer's lock. updateTexImage has to run here, on the GL thread where
			// the texture's context is current. When several frames arrive before a draw, one
			// update takes the latest.
			synchronized (this) {
				if (frameAvailable) {
					surfaceTexture.updateTexImage();
					frameAvailable = false;
				}
			}
			drawer.draw(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
		}

		@Override
		public synchronized void onFrameAvailable(SurfaceTexture st) {
			frameAvailable = true;
			view.requestRender();
		}
	}
}
