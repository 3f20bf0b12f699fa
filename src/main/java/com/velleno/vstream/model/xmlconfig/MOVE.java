package com.velleno.vstream.model.xmlconfig;

import java.util.List;

public class MOVE {
    public boolean enable = false;   	    //开关
    public String senstive = "";				//灵敏度
    public boolean mail = false;			    //邮件开关
    public boolean ftp = false;				//FTP功能开关
    public boolean snapshot = false;			//是否抓拍
    public boolean record = false;				//是否录像
    public boolean allday = false;   	    //全时间段
    public boolean isRegion = false;			//是否支持区域设置
    public String push = "";
    /**
     * Seven blocks, timeBlock_0 to timeBlock_6, each documented as 24 characters.
     */
    public String timeBlock_0 = "";		     	//时间块 deviceConfig_block_00xxxxxxxxxxxx(24个字符)
    public String timeBlock_1 = "";		     	//时间块 deviceConfig_block_00xxxxxxxxxxxx(24个字符)
    public String timeBlock_2 = "";		     	//时间块 deviceConfig_block_00xxxxxxxxxxxx(24个字符)
    public String timeBlock_3 = "";		     	//时间块 deviceConfig_block_00xxxxxxxxxxxx(24个字符)
    public String timeBlock_4 = "";		     	//时间块 deviceConfig_block_00xxxxxxxxxxxx(24个字符)
    public String timeBlock_5 = "";		     	//时间块 deviceConfig_block_00xxxxxxxxxxxx(24个字符)
    public String timeBlock_6 = "";		     	//时间块 deviceConfig_block_00xxxxxxxxxxxx(24个字符)
    /**
     * Defaults to null, unlike MOSAIC's empty list; check before iterating.
     */
    public List<Region> regionList = null;		//侦测区域列表

    /**
     * Joins values with no separator and skips push, isRegion and regionList, so two different
     * settings can print alike.
     */
    @Override
    public String toString() {
        return enable+senstive+mail+ftp+snapshot+record+allday+timeBlock_0+timeBlock_1+timeBlock_2+timeBlock_3
                +timeBlock_4+timeBlock_5+timeBlock_6;
    }
    /**
     * No initializers here, so unset coordinates are null; the grid is 720 by 576.
     */
    public static class Region{
        public String   ID;				//视频ID
        public String   TopLeftX;		//左上角X坐标, 取值范围:0~720
        public String   TopLeftY;		//左上角Y坐标, 取值范围:0~576
        public String   BottomRightX;	    //右下角X坐标, 取值范围:0~720
        public String   BottomRightY;	    //右下角Y坐标, 取值范围:0~576
    }

}
