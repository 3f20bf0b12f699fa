package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Stands in for UMAuthListener of the Umeng social SDK (a service that is not rebuilt here): the
 * answers to a platform sign-in.
 */
public interface UMAuthListener {

	void onStart(SHARE_MEDIA platform);

	/** dataMap holds the user's fields, such as uid, unionid, accessToken, name and iconurl. */
	void onComplete(SHARE_MEDIA platform, int action, Map<String, String> dataMap);

	void onError(SHARE_MEDIA platform, int action, Throwable t);

	void onCancel(SHARE_MEDIA platform, int action);
}
