package com.velleno.vstream.model.xmlconfig;

public class DST {
public String	Enable=""	;		///<开关
/**
 * Mode 0 pairs with the DateMode fields and Mode 1 with the WeekMode fields.
 */
public String	Mode=""	;		///<0 ，默认格式：按照日期格式指定，如“6月15日 2点整”； 1，按星期格式指定，如“6月的第3个星期日4点整”
public String   TimeDifference="";  //时间差：分钟数，单位分钟 <br/> 夏令时时间差为负值表示比标准时间快，正值表示标准时间比夏令时时间快
/**
 * For example "06150200" is June 15 at 02:00 in MMDDHHNN.
 */
public String   DateModeStart="";   //时间开始：MMDDHHNN(月日时分) MM-月 01 - 12 DD-日 01 - 31 HH-时 00 - 23 MM-两位的分钟数 00 - 59
public String   DateModeStop="";    //时间结束:MMDDHHNN(月日时分) MM-月 01 - 12 DD-日 01 - 31 HH-时 00 - 23 MM-两位的分钟数 00 - 59
public String   WeekModeStart="";   //开始星期模式：MMWNDDHHNN(月周星期日时分)。其中，MM-月，01127；W-周，0 - 4（0代表上个;如果没有上个，就代表第一个）；N-星期，0 - 6（0 - 代表星期天）；DD - 日，0131;HH - 时，0023；NN-分，0059。
public String   WeekModeStop="";    //结束星期模式：MMWNDDHHNN(月周星期日时分)。其中，MM-月，01127；W-周，0 - 4（0代表上个;如果没有上个，就代表第一个）；N-星期，0 - 6（0 - 代表星期天）；DD - 日，0131；HH - 时，0023；NN-分，0059。

}
