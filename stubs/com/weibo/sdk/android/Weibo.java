// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android): sign-in service, not rebuilt; see README.
package com.weibo.sdk.android;

public class Weibo {

	private static Weibo instance;

	public String appKey;
	public String redirectUrl;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		instance.appKey = appKey;
		instance.redirectUrl = redirectUrl;
		return instance;
	}
}
