// Stand-in for the Tencent Weibo SDK (com.tencent.weibo.sdk.android): sign-in service, not rebuilt; see README.
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;

public class Authorize extends Activity {
}
