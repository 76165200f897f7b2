// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android): sign-in service, not rebuilt; see README.
package com.weibo.sdk.android.api;

import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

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
		Map<String, String> params = params(content, lat, lon);
		params.put("url", url);
		post("upload_url_text.json", params, null, listener);
	}

	private Map<String, String> params(String content, String lat, String lon) {
		Map<String, String> params = new LinkedHashMap<String, String>();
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

	private void post(final String path, final Map<String, String> params, final String file,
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

	private static String request(String url, Map<String, String> params, String file) throws IOException,
			WeiboException {
		String boundary = "stand-in-boundary";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : params.entrySet()) {
			String value = e.getValue() == null ? "" : e.getValue();
			if (file != null) {
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + value + "\r\n").getBytes("UTF-8"));
			} else {
				body.write(((body.size() > 0 ? "&" : "") + URLEncoder.encode(e.getKey(), "UTF-8") + "="
						+ URLEncoder.encode(value, "UTF-8")).getBytes("UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		if (file != null) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"pic.jpg\""
					+ "\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			copy(new FileInputStream(file), body);
			body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		} else {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		}
		OutputStream out = conn.getOutputStream();
		out.write(body.toByteArray());
		out.close();
		int code = conn.getResponseCode();
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		InputStream in = code == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
		if (in != null) {
			copy(in, result);
		}
		if (code != HttpURLConnection.HTTP_OK) {
			throw new WeiboException(result.toString("UTF-8"));
		}
		return result.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
	}
}
