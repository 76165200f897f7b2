// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android): sign-in service, not rebuilt; see README.
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {

	public WeiboDialogError(String message) {
		super(message);
	}
}
