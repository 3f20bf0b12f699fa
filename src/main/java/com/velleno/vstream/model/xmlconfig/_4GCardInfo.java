package com.velleno.vstream.model.xmlconfig;

public class _4GCardInfo {  //4G卡信息 (/Network/Interfaces/3/4GCardInfo)

    public  String   Imsi = "";				//IMSI
    public  String   Imei = "";				//IMEI
    public  String   Act = "";				//ACT, access technology
    public  String   Operator = "";			//operator
    public  String   Band = "";				//band
}
