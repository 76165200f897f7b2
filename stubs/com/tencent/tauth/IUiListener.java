// Stand-in for the QQ SDK (com.tencent.tauth): sign-in service, not rebuilt; see README.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	void onComplete(JSONObject values);

	void onError(UiError error);

	void onCancel();
}
