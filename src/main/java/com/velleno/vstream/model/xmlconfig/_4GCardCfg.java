package com.velleno.vstream.model.xmlconfig;

public class _4GCardCfg {  //4G卡设置 (/Network/Interfaces/3/4GCardCfg)

    public  String   ApnMode = "";			//APNMode: auto / manual
    public  String   ApnServer = "";		//APNServer
    public  String   ApnUserName = "";		//APNUserName
    public  String   ApnPassword = "";		//APNPassword
    public  String   RegisterStatus = "";	//RegisterStatus
    public  String   SignalValue = "";		//SignalVal, percent
    public  boolean  EnableModWander;		//EnableModWander, roaming
}
