/*
 * Builds the mesh for a half sphere of radius 0.6 and exposes it as direct buffers in native byte
 * order: vertex positions, triangle indices and texture coordinates. The vertices form 17 rings
 * from the top pole (y=0.6) down to the equator (y=0), with 65 points on each. The indices join
 * neighbouring rings into two triangles per cell, and the texture coordinates place each grid
 * point on a circular fisheye image. The constructor fills the three arrays before copying each
 * one into its buffer.
 */
package com.welteren.opengles.halfspherefisheye.bmp;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * 半球鱼眼视频人眼，OpenGL绘制
 * 
 */
public class HalfSphereFisheyeDarrenSphereBmp {
    //日志对象
	private static final String TAG = "MySphere";
	/**
	 * Byte distance between consecutive vertices: 3 floats of 4 bytes each, which is 12.
	 */
	final int vertexStride = COORDS_PER_VERTEX * 4;
    // Set color with red, green, blue and alpha (opacity) values
    float color[] = { 0.2f, 0.70980392f, 0.89803922f, 1.0f };
    
    static final int COORDS_PER_VERTEX = 3;
    
    //视频帧的宽度为1920, 视频帧的高度为932
    static final short LATITUDES = 16;//球纬线的段数
    static final short LONGITUDES = 64;  //球经线的段数
    //顶点坐标数 = (LATITUDES + 1) * (LONGITUDES + 1) * COORDS_PER_VERTEX
    //		= (16 + 1) * (64 + 1) * 3 = 3315
    //顶点坐标（x,y,z）
    private static float sphereCoords[] = new float[3315];
    
    /**
     * 16 * 64 cells * 6 = 6144 indices.
     */
    private short drawOrder[] = new short[LATITUDES * LONGITUDES * 6]; //6 indices per quad
    /**
     * 17 * 65 points * 2 = 2210 values.
     */
    private float texCoords[] = new float[(LATITUDES + 1) * (LONGITUDES + 1) * 2]; // (s,t)
    
    Context mContext;
    private int mPositionHandle;
    private int mColorHandle;
    private int mMVPMatrixHandle;

    public HalfSphereFisheyeDarrenSphereBmp() {
        // initialize vertex byte buffer for shape coordinates
    	this.calculateSphereCoords();
    	this.calculateDrawList();
    	this.calculateTextureCoords();
    	
    	//顶点坐标Buffer
        ByteBuffer bb = ByteBuffer.allocateDirect(
                sphereCoords.length * 4); // (# of coordinate values * 4 bytes per float)
        // Native order lets OpenGL read the values as the platform stores them. position(0)
        // rewinds after put, so reading starts at the first value.
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(sphereCoords);
        vertexBuffer.position(0);
        
        // initialize byte buffer for the draw list
        //顶点序号(顶点的绘制顺序)Buffer
        ByteBuffer dlb = ByteBuffer.allocateDirect(
                // (# of coordinate values * 2 bytes per short)
                drawOrder.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(drawOrder);
        drawListBuffer.position(0);
        
        //纹理坐标Buffer
        ByteBuffer tb = ByteBuffer.allocateDirect(
                texCoords.length * 4); // (# of coordinate values * 4 bytes per float)
        tb.order(ByteOrder.nativeOrder());
        textureBuffer = tb.asFloatBuffer();
        textureBuffer.put(texCoords);
        textureBuffer.position(0);
    }

    public FloatBuffer vertexBuffer;//顶点坐标(x，y，z)
    public ShortBuffer drawListBuffer;//顶点序号(绘制顺序)
    public FloatBuffer textureBuffer;//纹理坐标(s,t)

    private int mTextureHandle;
    private int mSamplerHandle;


    private void calculateSphereCoords(){
		//计算出半球面的数据
		short latitudeNum;
    	short longitudeNum;
    	int count;
    	float x,y,z;
    	count = 0;
    	//纬线
    	for(latitudeNum = 0; latitudeNum <= LATITUDES; ++latitudeNum){
    		//0~PI/2
    		double theta = Math.PI * (double)latitudeNum / (2 * LATITUDES);
            double sphereR = Math.sin(theta) * 0.6;
            y = (float) (Math.cos(theta) * 0.6);
    		//经线，0~2*PI
    		for(longitudeNum = 0; longitudeNum <= LONGITUDES; ++longitudeNum){
    			// Longitude runs to 64 inclusive, so each ring has 65 vertices and the last one
    			// lands on the first, closing the ring.
    			double phi = 2 * Math.PI * (double)longitudeNum / LONGITUDES;   	        
    	        x = (float) (sphereR * Math.sin(phi));
    	        z = (float) (sphereR * Math.cos(phi));
    		    sphereCoords[count+0]=x;
    	    	sphereCoords[count+1]=y;
    	    	sphereCoords[count+2]=z;
    			count += COORDS_PER_VERTEX;
    		}
		}    	
	}
	private void calculateDrawList(){
		//计算出球面的顶点绘制数据
		short latitudeNum;
    	short longitudeNum;
    	short count;
    	short index, indices[] = new short[6];
    	count = 0;
    	for(latitudeNum = 0; latitudeNum < LATITUDES; ++latitudeNum){
    		for(longitudeNum = 0; longitudeNum < LONGITUDES; ++longitudeNum){
                // Vertex (lat, lon) is stored at index lat*65+lon. Cell (0,0) gives 0,65,66 and
                // 0,66,1, the two triangles between ring 0 and ring 1; the largest index, 1104,
                // fits in a short.
                indices[0] = (short) (latitudeNum * (LONGITUDES + 1) + longitudeNum);
                indices[1] = (short) (indices[0] + LONGITUDES + 1);
                indices[2] = (short) (indices[1] + 1);
                indices[3] = indices[0];
                indices[4] = indices[2];
                indices[5] = (short) (indices[0] + 1);
    			
                for(index = 0; index < indices.length; ++index){
                	drawOrder[count+index] = indices[index];
                }
    			count += indices.length;
    		}
		}
	}
	private void calculateTextureCoords(){
		//计算出纹理坐标
		short latitudeNum;
    	short longitudeNum;
    	int count;
    	count = 0;
    	for(latitudeNum = 0; latitudeNum <= LATITUDES; ++latitudeNum){
    		// v is the fisheye radius in pixels, running from 0 at the pole to 932 at the equator.
    		// u spans 0 to 1864, so phi runs from 0 to 2*PI.
    		double v = latitudeNum * 932 / (float) LATITUDES;
    		for(longitudeNum = 0; longitudeNum <= LONGITUDES; ++longitudeNum){
    			double u = longitudeNum * 1864 / (float) LONGITUDES;

    			double phi = u * Math.PI / 932.0;    	        
    	        double sphereVR = v * Math.sin(phi);
    	        double sphereHR = v * Math.cos(phi);
                // The point is offset to the centre (932, 932), and both axes are divided by 1920.
                // The pole gives s of about 0.485 and t of about 0.515.
                float x = (float) (sphereHR + 932.0 + 0);
                float y = (float) (932.0 - sphereVR + 0);

                //计算纹理坐标
    		    texCoords[count+0]=x / 1920.0f;
    	    	texCoords[count+1]=1 - y / 1920.0f;
    			count += 2;
    		}
		}
	}

    //获取图像顶点的绘制个数
    public int getDrawNum(){
    	// Returns 6144, the index count for an indexed draw of drawListBuffer.
    	return this.drawOrder.length;
    }
}
