/*
 * Single shared receiver for login, registration and logout results, reached through getInstance;
 * every hook body is empty, so calling these through the shared instance does nothing.
 */
package com.obrinor.common.ui.callback;

/**
 * 登录/注册/注销结果的通知点; loginType: 1 本站账号, 2 新浪, 3 腾讯微博, 5 QQ
 */
public class LoginCallback {
	private static LoginCallback instance = new LoginCallback();

	public static LoginCallback getInstance() {
		return instance;
	}

	public void loginSuccess(int loginType) {
	}

	public void loginError(int loginType) {
	}

	public void registered(int loginType) {
	}

	public void registerError(int loginType) {
	}

	public void logout() {
	}
}
