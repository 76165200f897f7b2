// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android): sign-in service, not rebuilt; see README.
package com.weibo.sdk.android.api;

import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.StandInHttp;

/**
 * Sends each call as a form or multipart POST to the statuses URL on a new thread. It passes the
 * outcome to the listener on the main thread, whereas the Sina SDK calls the listener from its
 * worker thread. A reply other than 200 becomes a WeiboException carrying the reply body.
 */
public class StatusesAPI {

	private static final String API_URL = "https://api.weibo.com/2/statuses/";

	private Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		post("update.json", params(content, lat, lon), null, listener);
	}

	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		post("upload.json", params(content, lat, lon), file, listener);
	}

	public void uploadUrlText(String content, String url, String lat, String lon, RequestListener listener) {
		Map<String, Object> params = params(content, lat, lon);
		params.put("url", url);
		post("upload_url_text.json", params, null, listener);
	}

	private Map<String, Object> params(String content, String lat, String lon) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("access_token", accessToken.getToken());
		params.put("status", content);
		if (lat != null && lat.length() != 0) {
			params.put("lat", lat);
		}
		if (lon != null && lon.length() != 0) {
			params.put("long", lon);
		}
		return params;
	}

	private void post(final String path, final Map<String, Object> params, final String file,
			final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				String response = null;
				Exception error = null;
				try {
					response = request(API_URL + path, params, file);
				} catch (WeiboException e) {
					error = e;
				} catch (IOException e) {
					error = e;
				}
				final String fResponse = response;
				final Exception fError = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (fError == null) {
							listener.onComplete(fResponse);
						} else if (fError instanceof WeiboException) {
							listener.onError((WeiboException) fError);
						} else {
							listener.onIOException((IOException) fError);
						}
					}
				});
			}
		}.start();
	}

	private static String request(String url, Map<String, Object> params, String file) throws IOException,
			WeiboException {
		if (file != null) {
			params.put("pic", StandInHttp.read(new FileInputStream(file)));
		}
		HttpURLConnection conn = StandInHttp.post(url, params);
		int code = conn.getResponseCode();
		String body = new String(StandInHttp.read(code == HttpURLConnection.HTTP_OK ? conn.getInputStream()
				: conn.getErrorStream()), "UTF-8");
		if (code != HttpURLConnection.HTTP_OK) {
			throw new WeiboException(body);
		}
		return body;
	}
}
