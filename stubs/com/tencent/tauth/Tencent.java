// Stand-in for the QQ SDK (com.tencent.tauth): sign-in service, not rebuilt; see README.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.open.HttpStatusException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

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
					response = new JSONObject(request(graphPath, params, httpMethod));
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

	private String request(String graphPath, Bundle params, String httpMethod) throws IOException,
			HttpStatusException {
		Bundle all = new Bundle(params);
		all.putString("access_token", accessToken);
		all.putString("oauth_consumer_key", appId);
		all.putString("openid", openId);
		all.putString("format", "json");
		String boundary = "stand-in-boundary";
		boolean multipart = false;
		for (String key : all.keySet()) {
			if (all.get(key) instanceof byte[]) {
				multipart = true;
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		StringBuilder form = new StringBuilder();
		for (String key : all.keySet()) {
			Object value = all.get(key);
			if (value == null) {
				continue;
			}
			if (multipart) {
				String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"";
				if (value instanceof byte[]) {
					body.write((head + "; filename=\"" + key + ".jpg\"\r\nContent-Type: application/octet-stream\r\n\r\n")
							.getBytes("UTF-8"));
					body.write((byte[]) value);
					body.write("\r\n".getBytes("UTF-8"));
				} else {
					body.write((head + "\r\n\r\n" + value + "\r\n").getBytes("UTF-8"));
				}
			} else {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
			}
		}
		boolean post = "POST".equalsIgnoreCase(httpMethod);
		HttpURLConnection conn = (HttpURLConnection) new URL(GRAPH_URL + graphPath
				+ (post ? "" : "?" + form)).openConnection();
		if (post) {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			if (multipart) {
				body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			} else {
				body.write(form.toString().getBytes("UTF-8"));
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			}
			OutputStream out = conn.getOutputStream();
			out.write(body.toByteArray());
			out.close();
		}
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new HttpStatusException("http status code error:" + code);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			result.write(buffer, 0, len);
		}
		in.close();
		return result.toString("UTF-8");
	}
}
