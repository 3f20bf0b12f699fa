/*
 * Image tuning settings for the channel given by ID, grouped by field prefix into scene, basic,
 * color, exposure and white balance parts. Every field is a String that starts empty, so ranges
 * such as gain 0 to 100 or white balance codes 0 to 6 are not enforced here. A caller must parse
 * and check them before use.
 */
package com.velleno.vstream.model.xmlconfig;

public class IMAGE {
    public String   ID = ""	                                ;				//通道号
    public String   Scene_Support = ""                      ;                //是否支持场景设置
    public String   Scene_Mode = ""	                        ;	            //支持场景模式
    public String   Scene_LDC = ""	                        ;			    //支持LDC
    public String   Scene_Fog = ""	                        ;	     		//是否支持透雾
    public String   Scene_FogValue = ""	                    ;	     		//透雾的值
    public String   Scene_Corridor = ""	                    ;	     		//走廊模式
    public String   Scene_Gamma = ""	                    ;	     		//宽动态
    public String   Basic_powerLineFrequencyMode = ""	    ;			    //光源模式 主要包括50HZ模式 60HZ模式
    public String   Basic_NoiseReduce = ""	                ;				//是否支持噪声过滤
    public String   Basic_BLC = ""	                        ;	     		//是否支持背光补偿
    public String   Basic_WDR = ""	                        ;	     		//是否支持WDR
    public String   Basic_FlipMode = ""	                    ;				//翻转模式
    public String   Color_Mode = ""	                        ;	            //亮度调节模式,标准、明亮、柔和、自定义
    /**
     * Unlike gain and aperture, brightness through sharpness have no range stated here, so any
     * text is accepted as is.
     */
    public String   Color_Brightness = ""	                ;				//亮度
    public String   Color_Contrast = ""	                    ;				//对比度
    public String   Color_Saturation = ""	                ;				//饱和度
    public String   Color_Hue = ""	                        ;				//色调
    public String   Color_Sharpness = ""	                ;				//锐度
    public String   Exposure_IrisType = ""	                ;				//光圈类型 0：固定 1：自动
    public String   Exposure_shutter = ""	                ;				//光圈值 0-255
    public String   Exposure_Gain = ""	                    ;				//增益 0-100
    /**
     * The mode codes are three-digit strings, so comparing the text "001" against "1" will not
     * match.
     */
    public String   Exposure_Shuttermode = ""	            ;				//曝光模式:001-自动，002-手动
    public String   WhiteBlance_Mode = ""	                ;				//白平衡类型，0：自动白平衡，1：自定义白平衡，2：晴天，3：阴天，4：荧光灯，5：白炽灯，6：一键白平衡
    public String   WhiteBlance_GainRed = ""	            ;				//手动白平衡对应的红色增益
    public String   WhiteBlance_GainBlue = ""	            ;				//手动白平衡对应的蓝色增益
}
