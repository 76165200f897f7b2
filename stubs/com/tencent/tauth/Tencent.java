// Stand-in for the QQ SDK (com.tencent.tauth): sign-in service, not rebuilt; see README.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.open.HttpStatusException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import standin.StandInHttp;

public class Tencent {

	private static final String GRAPH_URL = "https://graph.qq.com/";
	private static final String EXPIRES_IN = "7776000";

	private String appId;
	private String openId;
	private String accessToken;
	private String expires;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setAccessToken(String accessToken, String expires) {
		this.accessToken = accessToken;
		this.expires = expires;
	}

	/**
	 * Unlike the real SDK, which opens QQ or a web page for the user to sign in, this stub sets an
	 * openid and token built from appId and calls onComplete at once, on the caller's thread.
	 */
	public void login(Activity activity, String scope, IUiListener listener) {
		openId = "qq-" + appId;
		accessToken = "tok-qq-" + appId;
		expires = String.valueOf(System.currentTimeMillis() + Long.parseLong(EXPIRES_IN) * 1000L);
		JSONObject values = new JSONObject();
		try {
			values.put("ret", 0);
			values.put("openid", openId);
			values.put("access_token", accessToken);
			values.put("expires_in", EXPIRES_IN);
		} catch (JSONException e) {
		}
		listener.onComplete(values);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Nothing is shared here; the listener just gets ret 0 plus a copy of params.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		JSONObject values = new JSONObject();
		try {
			values.put("ret", 0);
			if (params != null) {
				for (String key : params.keySet()) {
					values.put(key, params.get(key));
				}
			}
		} catch (JSONException e) {
		}
		if (listener != null) {
			listener.onComplete(values);
		}
	}

	public void requestAsync(final String graphPath, final Bundle params, final String httpMethod,
			final IRequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				Exception error = null;
				JSONObject response = null;
				try {
					response = new JSONObject(request(graphPath, params));
				} catch (Exception e) {
					error = e;
				}
				final Exception fError = error;
				final JSONObject fResponse = response;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (fError == null) {
							listener.onComplete(fResponse, state);
						} else if (fError instanceof HttpStatusException) {
							listener.onHttpStatusException((HttpStatusException) fError, state);
						} else if (fError instanceof JSONException) {
							listener.onJSONException((JSONException) fError, state);
						} else if (fError instanceof MalformedURLException) {
							listener.onMalformedURLException((MalformedURLException) fError, state);
						} else if (fError instanceof SocketTimeoutException) {
							listener.onSocketTimeoutException((SocketTimeoutException) fError, state);
						} else if (fError instanceof IOException) {
							listener.onIOException((IOException) fError, state);
						} else {
							listener.onUnknowException(fError, state);
						}
					}
				});
			}
		}.start();
	}

	private String request(String graphPath, Bundle params) throws IOException,
			HttpStatusException {
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		for (String key : params.keySet()) {
			fields.put(key, params.get(key));
		}
		fields.put("access_token", accessToken);
		fields.put("oauth_consumer_key", appId);
		fields.put("openid", openId);
		fields.put("format", "json");
		HttpURLConnection conn = StandInHttp.post(GRAPH_URL + graphPath, fields);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new HttpStatusException("http status code error:" + conn.getResponseCode());
		}
		return new String(StandInHttp.read(conn.getInputStream()), "UTF-8");
	}
}
