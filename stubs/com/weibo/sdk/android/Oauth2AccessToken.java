// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android): sign-in service, not rebuilt; see README.
package com.weibo.sdk.android;

/**
 * The refresh token is always empty here, since nothing in this stub sets it.
 */
public class Oauth2AccessToken {

	private String token;
	private String refreshToken = "";
	private long expiresTime;

	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		this.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
	}

	public boolean isSessionValid() {
		return token != null && token.length() != 0 && expiresTime > System.currentTimeMillis();
	}

	public String getToken() {
		return token;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}
