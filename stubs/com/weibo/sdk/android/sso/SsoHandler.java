// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android): sign-in service, not rebuilt; see README.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

/**
 * Signs in at once with made-up values instead of running the SDK's real login, and
 * authorizeCallBack does nothing.
 */
public class SsoHandler {

	private Weibo weibo;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.weibo = weibo;
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", "tok-sina-" + weibo.appKey);
		values.putString("expires_in", "7776000");
		values.putString("uid", "sina-" + weibo.appKey);
		values.putString("userName", "sina-" + weibo.appKey);
		listener.onComplete(values);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
