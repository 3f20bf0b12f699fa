package com.velleno.vstream.model.xmlconfig;

/**移动侦测区域v2
 * */
public class MOVE_REGIONSV2 {
    /**
     * Twelve regions, RegionX_0 to RegionX_11, all empty by default; region 0 is documented as 96
     * characters.
     */
    public String RegionX_0 = "";      	    //区域0，96个字符
    public String RegionX_1 = "";		    //区域1
    public String RegionX_2 = "";		    //区域2
    public String RegionX_3 = "";		    //区域3
    public String RegionX_4 = "";		    //区域4
    public String RegionX_5 = "";		    //区域5
    public String RegionX_6 = "";		    //区域6
    public String RegionX_7 = "";		    //区域7
    public String RegionX_8 = "";		    //区域8
    public String RegionX_9 = "";		    //区域9
    public String RegionX_10 = "";		    //区域10
    public String RegionX_11 = "";		    //区域11
}
