/*
 * Holds the fields of a cloud upgrade reply as strings, each empty until filled.
 */
package com.velleno.vstream.model.xmlconfig;

public class UPDATE_RESULT {  //云升级结果 (root UpgradeStatus)

    public  String   Status = "";			//"0" = upgraded
    public  String   Passport = "";
    public  String   FirmwareName = "";
}
