package com.velleno.vstream.model.xmlconfig;

public class UPDATE_STATUS {  //云升级下载状态 (root Status)

    public  String   Status = "";			//0 idle, 1 downloading, 2 done, 3 failed
    public  String   TotalSize = "";		//bytes in all
    public  String   SentSize = "";			//bytes downloaded
    public  String   Passport = "";
}
