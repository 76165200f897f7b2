// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android): sign-in service, not rebuilt; see README.
package com.weibo.sdk.android;

public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}
}
