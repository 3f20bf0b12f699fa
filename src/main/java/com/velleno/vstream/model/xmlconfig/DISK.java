/*
 * One storage disk, with every value kept as a string. Capacities are in megabytes, and the
 * picture and record shares are percentages from 0 to 100.
 */
package com.velleno.vstream.model.xmlconfig;

public class DISK {
    public String DiskID = "";                   //硬盘标识
    public String DiskTypeName = "";			 //硬盘类型名称：SD卡、本地硬盘
    public String TotalCapacity = "";			 //硬盘总容量 单位MB
    public String AvailableCapacity = "";		 //硬盘剩余容量 单位MB
    public String DiskStorageType = "";          //存储特性：0-无；1-录像盘；2-抓拍盘；3-冗余盘；4-录像和图片
    public String DiskStorageAttribute = "";     //存储状态
    public String PictureCapacityPercent = "";   //存图比例 0-100
    public String RecordCapacityPercent = "";    //存视频比例 0-100
    public String DiskFormatStatus = "";         //格式化状态
}
