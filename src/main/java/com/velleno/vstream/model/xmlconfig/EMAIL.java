package com.velleno.vstream.model.xmlconfig;

public class EMAIL {
    public boolean  enable      = false;				//开关
    /**
     * A text code of 0, 1 or 2, not a boolean.
     */
    public String smtpTLS		= "";				    //SMTP服务器是否需要安全连接：0-不需要 1-ssl加密 2-tls加密
    public String smtpPort		= "";				    //SMTP服务器端口号
    public String smtpServer    = "";				    //SMTP服务器名
    public String senderAdd     = "";				    //邮件发送地址
    public String senderPwd     = "";			        //邮件发送地址密码
    public String topic         = "";			        //邮件主题
    public String message		= "";				    //邮件文本
    public boolean img          = false;				//抓图上传
    /**
     * Plain int in seconds; its default 0 lies below the 2-300 range.
     */
    public int interval         = 0;				    //抓图间隔 2-300单位秒
    public String receiver1     = "";				    //邮件接收者地址1
    public String receiver2     = "";				    //邮件接收者地址2
    public String receiver3     = "";				    //邮件接收者地址3
    /**
     * These fields have no initializers, so unset blocks are null, unlike the empty strings above.
     */
    public static class Schedule {
        public boolean allDay;		    //全时间段
        public String block0;	        	//时间块 deviceConfig_block_00xxxxxxxxxxxx(24个字符)
        public String block1;		     	//时间块 deviceConfig_block_10xxxxxxxxxxxx(24个字符)
        public String block2;		     	//时间块 deviceConfig_block_20xxxxxxxxxxxx(24个字符)
        public String block3;		     	//时间块 deviceConfig_block_30xxxxxxxxxxxx(24个字符)
        public String block4;		     	//时间块 deviceConfig_block_40xxxxxxxxxxxx(24个字符)
        public String block5;		     	//时间块 deviceConfig_block_50xxxxxxxxxxxx(24个字符)
        public String block6;		     	//时间块 deviceConfig_block_60xxxxxxxxxxxx(24个字符)
    }
}
