/*
 * FTP upload settings. The switch is a boolean, while server, port, login, filename prefix, mode
 * and folder are strings that default to empty.
 */
package com.velleno.vstream.model.xmlconfig;

public class FTP {
    public boolean  enable = false;					//FTP开关
    public String userName = "";						//FTP用户名
    public String pwd = "";					//FTP服务器密码
    public String server = "";					//FTP服务器地址
    public String port = "";					//FTP端口号
    public String contentMask = "";					//上传图片文件名头
    public String mode = "";					//前缀模式
    public String file = "";					//文件夹名
    public String status = "";
}
