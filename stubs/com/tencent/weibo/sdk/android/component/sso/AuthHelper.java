// Stand-in for the Tencent Weibo SDK (com.tencent.weibo.sdk.android): sign-in service, not rebuilt; see README.
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

import com.tencent.weibo.sdk.android.api.util.Util;

public class AuthHelper {

	private static long appId;
	private static OnAuthListener listener;

	public static void register(Context context, long appId, String appSecret, OnAuthListener listener) {
		AuthHelper.appId = appId;
		AuthHelper.listener = listener;
		Util.getConfig().setProperty("APP_KEY", String.valueOf(appId));
	}

	public static void unregister(Context context) {
		listener = null;
	}

	/**
	 * Opens no Weibo app; passes back a made-up token built from appId at once.
	 */
	public static void auth(Context context, String redirectUrl) {
		if (listener == null) {
			return;
		}
		WeiboToken token = new WeiboToken();
		token.openID = "tqq-" + appId;
		token.accessToken = "tok-tqq-" + appId;
		token.refreshToken = "ref-tqq-" + appId;
		token.expiresIn = 7776000L;
		listener.onAuthPassed("tqq-" + appId, token);
	}
}
