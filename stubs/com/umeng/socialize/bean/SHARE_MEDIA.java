package com.umeng.socialize.bean;

/**
 * Stands in for SHARE_MEDIA of the Umeng social SDK (sign-in through other platforms, a service that
 * is not rebuilt here): the platforms the login screen offers.
 */
public enum SHARE_MEDIA {
	QQ, WEIXIN, TWITTER
}
