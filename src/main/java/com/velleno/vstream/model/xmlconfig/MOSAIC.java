package com.velleno.vstream.model.xmlconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Enable defaults to the text "false"; list starts empty, never null. Coordinates use a 720 by 576
 * grid.
 */
public class MOSAIC {
    public String Enable = "false";			   //马赛克开关
    public List<Mosaic_Region> list = new ArrayList<Mosaic_Region>();  //马赛克区域
    //独立视频的马赛克区域信息
    public static class Mosaic_Region{
        public String   ID = ""	       ;				//视频ID
        public String   TopLeftX = ""	       ;		//左上角X坐标, 取值范围:0~720
        public String   TopLeftY = ""	       ;		//左上角Y坐标, 取值范围:0~576
        public String   BottomRightX = ""	   ;	    //右下角X坐标, 取值范围:0~720
        public String   BottomRightY = ""	   ;	    //右下角Y坐标, 取值范围:0~576
    }

}
