/*
 * Network settings for the card given by ID, covering address, mask, gateway, MAC, DHCP and DNS.
 * All values are strings that default to empty.
 */
package com.velleno.vstream.model.xmlconfig;

public class IPADDRESS {
    public String   ID = ""	                        ;				//网卡号
    public String   NetworkCardMode = ""	        ;			    //网卡模式
    public String   ipVersion = ""	                ;				//IP版本，如：V4或者V6
    public String   ipAddress = ""	                ;				//IP地址
    public String   SubnetMask = ""                 ;	            //子网掩码
    public String   Gateway = ""	                ;			    //网关设置
    public String   MacAddress = ""	                ;				//MAC地址
    public String   IPAdaptive = ""	                ;			    //IP自适应
    public String   DHCP_Enable = ""	            ;			    //是否启用DHCP
    /**
     * Per its note, the text 1 means enabled; no other value is given a meaning here.
     */
    public String   DHCP_Status = ""	            ;			    //1：启用
    public String   DNS_Enable = ""	                ;			    //是否启用DNS
    public String   DNS_PrimaryDNS = ""	            ;			    //首选DNS服务器
    public String   DNS_SecondaryDNS = ""	        ;			    //备选DNS服务器
}
