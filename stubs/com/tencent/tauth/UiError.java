// Stand-in for the QQ SDK (com.tencent.tauth): sign-in service, not rebuilt; see README.
package com.tencent.tauth;

public class UiError {

	public String errorMessage;
}
