package com.umeng.socialize;

/**
 * Stands in for UMShareConfig of the Umeng social SDK (a service that is not rebuilt here).
 */
public class UMShareConfig {

	boolean needAuthOnGetUserInfo;

	/** Whether fetching the user's profile first asks the user to authorize the app. */
	public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
		needAuthOnGetUserInfo = need;
		return this;
	}
}
