// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): share service, not rebuilt; see README.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static SendMessageToWX.Req lastReq;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0x21050001;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				// The request is only kept in lastReq, not sent to WeChat as in the real SDK.
				lastReq = req;
				return true;
			}
		};
	}
}
