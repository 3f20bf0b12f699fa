/*
 * Shows one still fisheye picture on the inside of a half sphere with OpenGL ES 2.0. The renderer
 * decodes and decorates the picture each time a GL context is made, uploads it as a 2D texture and
 * leaves drawing to SphereDrawer. SphereDrawer owns the shader program, the sphere's buffers and
 * the view-projection matrix. The MediaPlayer view shares it, so the caller picks the texture
 * target and the fragment shader's sampler.
 */
package com.welteren.opengles.halfspherefisheye.bmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.AttributeSet;

import com.welteren.opengles.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 半球鱼眼图片: a fisheye picture (raw fisheye_frame, with BmpOper's reference grid drawn over it)
 * laid on the inside of HalfSphereFisheyeDarrenSphereBmp's half sphere, seen from its centre.
 */
public class HalfSphereFisheyeVideoSurfaceViewBmp extends GLSurfaceView {

	public HalfSphereFisheyeVideoSurfaceViewBmp(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The client version has to be set before setRenderer, because the renderer's shaders need
		// an ES 2.0 context.
		setEGLContextClientVersion(2);
		setRenderer(new BmpRenderer(context));
		// The picture never changes, so a frame is drawn only when the surface is made or resized
		// or a render is requested.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	private static class BmpRenderer implements Renderer {
		private final Context context;
		private SphereDrawer drawer;
		private int textureId;

		BmpRenderer(Context context) {
			this.context = context;
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// Runs on the GL thread for each new EGL context, and the program, texture and buffers
			// of an earlier context do not carry over, so all are built again. The plain sampler2D
			// declaration matches the GL_TEXTURE_2D target bound below.
			drawer = new SphereDrawer("uniform sampler2D sTexture;\n", "texture2D");
			int[] tex = new int[1];
			GLES20.glGenTextures(1, tex, 0);
			textureId = tex[0];
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
			// The parameters go to whatever texture is bound, so the bind on the line before must
			// come first.
			SphereDrawer.setTextureParameters(GLES20.GL_TEXTURE_2D);
			Bitmap bmp = BmpOper.decorateBmp(BmpOper.getBmpFromRaw(context, R.raw.fisheye_frame));
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
			// texImage2D has already copied the pixels into the GL texture, so the Bitmap's memory
			// can be freed straight away.
			bmp.recycle();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			drawer.setSize(width, height);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			drawer.draw(GLES20.GL_TEXTURE_2D, textureId);
		}
	}

	/**
	 * Draws the half sphere, textured, from its centre looking up at the pole. Also used by the
	 * MediaPlayer view, whose frames come in an external texture.
	 */
	public static class SphereDrawer {
		private static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;\n"
				+ "attribute vec4 vPosition;\n"
				+ "attribute vec2 aTexCoord;\n"
				+ "varying vec2 vTexCoord;\n"
				+ "void main() {\n"
				+ "  gl_Position = uMVPMatrix * vPosition;\n"
				+ "  vTexCoord = aTexCoord;\n"
				+ "}\n";

		private final HalfSphereFisheyeDarrenSphereBmp sphere = new HalfSphereFisheyeDarrenSphereBmp();
		private final int program;
		private final int positionHandle;
		private final int texCoordHandle;
		private final int mvpHandle;
		private final float[] mvp = new float[16];

		/**
		 * samplerDeclaration declares sTexture; lookup is the GLSL function that reads it. Any
		 * fragment shader preamble (an #extension line) goes before the declaration.
		 */
		public SphereDrawer(String samplerDeclaration, String lookup) {
			String fragmentShader = samplerDeclaration
					+ "precision mediump float;\n"
					+ "varying vec2 vTexCoord;\n"
					+ "void main() {\n"
					+ "  gl_FragColor = " + lookup + "(sTexture, vTexCoord);\n"
					+ "}\n";
			program = GLES20.glCreateProgram();
			GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
			GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
			GLES20.glLinkProgram(program);
			positionHandle = GLES20.glGetAttribLocation(program, "vPosition");
			texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
			mvpHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
			// Gives mvp a usable value before the first onSurfaceChanged replaces it; with a 1x1
			// size the aspect is 1.
			setSize(1, 1);
		}

		public static void setTextureParameters(int target) {
			GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}

		public void setSize(int width, int height) {
			GLES20.glViewport(0, 0, width, height);
			float[] projection = new float[16];
			float[] view = new float[16];
			// A 90° vertical field of view, near 0.01 and far 10. The aspect is width over height,
			// with height floored at 1 so a zero height never divides: 1080x1920 gives 0.5625.
			Matrix.perspectiveM(projection, 0, 90f, (float) width / Math.max(1, height), 0.01f, 10f);
			// The eye sits at the origin, the sphere's centre, looking along +Y with +Z as
			// screen-up.
			Matrix.setLookAtM(view, 0, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f);
			// mvp is projection times view, with no model matrix, so the sphere is drawn in its
			// own coordinates.
			Matrix.multiplyMM(mvp, 0, projection, 0, view, 0);
		}

		public void draw(int target, int textureId) {
			GLES20.glClearColor(0f, 0f, 0f, 1f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			GLES20.glUseProgram(program);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			// The sTexture uniform is never assigned, so it keeps its default of unit 0, which is
			// why the texture is bound on GL_TEXTURE0.
			GLES20.glBindTexture(target, textureId);
			GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvp, 0);
			GLES20.glEnableVertexAttribArray(positionHandle);
			GLES20.glVertexAttribPointer(positionHandle, HalfSphereFisheyeDarrenSphereBmp.COORDS_PER_VERTEX,
					GLES20.GL_FLOAT, false, sphere.vertexStride, sphere.vertexBuffer);
			GLES20.glEnableVertexAttribArray(texCoordHandle);
			GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, sphere.textureBuffer);
			// Draws indexed triangles from getDrawNum() indices read as unsigned shorts, so the
			// index list can reach at most 65,536 vertices.
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, sphere.getDrawNum(), GLES20.GL_UNSIGNED_SHORT,
					sphere.drawListBuffer);
			GLES20.glDisableVertexAttribArray(positionHandle);
			GLES20.glDisableVertexAttribArray(texCoordHandle);
		}

		private static int loadShader(int type, String source) {
			int shader = GLES20.glCreateShader(type);
			GLES20.glShaderSource(shader, source);
			GLES20.glCompileShader(shader);
			return shader;
		}
	}
}
