package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stands in for UMShareAPI of the Umeng social SDK. Sign-in through QQ, WeChat or Twitter is a
 * service that is not rebuilt here: no platform app or account is reachable, so every request is
 * answered at once with an error, as the real service answers when the platform cannot be used.
 */
public class UMShareAPI {

	/** The action code passed to the listener for a profile request. */
	public static final int ACTION_GET_PROFILE = 2;

	private static UMShareAPI instance;

	private UMShareConfig config = new UMShareConfig();

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public void setShareConfig(UMShareConfig config) {
		this.config = config;
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onStart(platform);
		listener.onError(platform, ACTION_GET_PROFILE,
				new IllegalStateException(platform + " sign-in is not available"));
	}

	/** No platform screen is ever opened, so there is no result to pass on. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
