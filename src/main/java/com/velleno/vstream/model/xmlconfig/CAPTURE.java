/*
 * Timed snapshot settings as strings: an enable flag and an interval in minutes, one pair for FTP
 * upload and one for local SD saving.
 */
package com.velleno.vstream.model.xmlconfig;

public class CAPTURE {
    public String   TimedCaptureFTP_Enable = "";			    //定间隔上传图片FTP：0-不支持定时抓拍；1-支持定时抓拍
    public String   TimedCaptureFTP_TimeInterval = "";			//抓拍间隔FTP：时间间隔单位为分钟（1-24*60）
    public String   TimedCaptureSD_Enable = "";			        //定间隔保存本地：0-不支持定时抓拍；1-支持定时抓拍
    public String   TimedCaptureSD_TimeInterval = "";			//抓拍间隔SD：时间间隔单位为分钟（1-24 * 60）
}
