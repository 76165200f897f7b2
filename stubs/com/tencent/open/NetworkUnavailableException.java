// Stand-in for the QQ SDK (com.tencent.open): sign-in service, not rebuilt; see README.
package com.tencent.open;

public class NetworkUnavailableException extends Exception {

	public NetworkUnavailableException(String message) {
		super(message);
	}
}
