// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): share service, not rebuilt; see README.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

	public String webpageUrl;
}
