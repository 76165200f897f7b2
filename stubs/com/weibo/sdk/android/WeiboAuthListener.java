// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android): sign-in service, not rebuilt; see README.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
