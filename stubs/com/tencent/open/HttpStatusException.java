// Stand-in for the QQ SDK (com.tencent.open): sign-in service, not rebuilt; see README.
package com.tencent.open;

public class HttpStatusException extends Exception {

	public HttpStatusException(String message) {
		super(message);
	}
}
