/*
 * Loads bitmaps from raw resources and draws a reference grid over a copy of one: a blue
 * horizontal midline, white horizontal lines mirrored from top and bottom, and red vertical lines
 * cutting the width into 24 columns.
 */
package com.welteren.opengles.halfspherefisheye.bmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStream;

/**
 * 操作Bmp资源文件
 */
public class BmpOper {

    public static Bitmap getBmpFromRaw(Context context, int raw){  
    	// The stream is closed in finally whether or not decoding succeeds, and a failure to close
    	// is ignored.
    	InputStream is = context.getResources().openRawResource(raw);
        try {  
            return BitmapFactory.decodeStream(is);
        } finally {  
            try {  
                is.close();  
            } catch(IOException e) {
                // Ignore.  
            }  
        }  		
	}
	
	public static Bitmap decorateBmp(Bitmap bmp){
		final int widthBmp = bmp.getWidth();
		final int heightBmp = bmp.getHeight();
		final float formalWidth = 4f * 6f;
		final float formalHeight = 3f * 2f;
		// Width splits into 24 units and height into 12 (6 per half); for example, a 1920x960
		// image gives 80 by 80 pixel units.
		final float unitWidth = widthBmp / formalWidth;
		final float unitHeight = heightBmp / formalHeight / 2;
		Bitmap decoratedBmp = Bitmap.createBitmap(widthBmp, heightBmp, Bitmap.Config.RGB_565);
		Paint p = new Paint();
		Canvas c = new Canvas(decoratedBmp);
        c.drawBitmap(bmp, 0, 0, null);
        p.setStrokeWidth(0.3f);
        p.setColor(android.graphics.Color.BLUE);
        c.drawLine(0, heightBmp/2, widthBmp, heightBmp/2, p);
        p.setStrokeWidth(0.15f);
        p.setColor(android.graphics.Color.WHITE);
        for(int rowIdx = 0; rowIdx < formalHeight; ++rowIdx){
        	c.drawLine(0, rowIdx*unitHeight, widthBmp, rowIdx*unitHeight, p);
        	c.drawLine(0, heightBmp-rowIdx*unitHeight, widthBmp, heightBmp-rowIdx*unitHeight, p);
        }
        p.setColor(android.graphics.Color.RED);
        // The column index runs to 24 inclusive, so there are 25 red lines, including both edges.
        for(int colIdx = 0; colIdx <= formalWidth; ++colIdx){
        	c.drawLine(colIdx*unitWidth, 0, colIdx*unitWidth, heightBmp, p);
        }
        return decoratedBmp;
	}
}
