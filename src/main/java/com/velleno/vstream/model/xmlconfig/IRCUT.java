package com.velleno.vstream.model.xmlconfig;

public class IRCUT {  //环境光设置

    /**
     * Day times apply to mode "3", timed switching; Sensitivity applies to mode "2", auto.
     */
    public  String   Mode = "";				    //自动切换红外滤光模式 0：黑白模式 1：彩色模式 2：自动模式，3，定时切换
    public  String   DayStartTime = "";			//彩色模式时间 定时开启（黑白开启时间12点， 彩色开启时间6点则表示半夜12点开启彩色， 6点开启黑白）
    public  String   DayEndTime = "";			//白天结束时间，彩色关闭时间
    public  String   Sensitivity = "";		    //自动模式下的灵敏度 0-7 0为低灵敏度，1为高灵敏度
    public  String   SwitchTime = "";			//间隔时间 0-15 单位秒
    public  String   IrCutReverse = "";			//是否翻转 0-1 0：无 1：翻转
    public  String   ColorLastTime = "";		//彩色时长，(关闭 ， 30s, 60s, 120s,180s, 240s,300s)
}
