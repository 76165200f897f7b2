// Stand-in for the Tencent Weibo SDK (com.tencent.weibo.sdk.android): sign-in service, not rebuilt; see README.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class WeiboAPI {

	private static final String API_URL = "http://open.t.qq.com/api/t/";

	private AccountModel account;

	public WeiboAPI(AccountModel account) {
		this.account = account;
	}

	public void addWeibo(Context context, String content, String format, double longitude, double latitude,
			int syncflag, int compatibleflag, HttpCallback callback, Class<?> mTargetClass, int resultType) {
		Map<String, String> params = params(context, content, format, longitude, latitude, syncflag, compatibleflag);
		post("add", params, null, callback);
	}

	public void addPic(Context context, String content, String format, double longitude, double latitude,
			Bitmap pic, int syncflag, int compatibleflag, HttpCallback callback, Class<?> mTargetClass,
			int resultType) {
		Map<String, String> params = params(context, content, format, longitude, latitude, syncflag, compatibleflag);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		pic.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		post("add_pic", params, jpeg.toByteArray(), callback);
	}

	public void addPicUrl(Context context, String content, String format, double longitude, double latitude,
			String picUrl, int syncflag, int compatibleflag, HttpCallback callback, Class<?> mTargetClass,
			int resultType) {
		Map<String, String> params = params(context, content, format, longitude, latitude, syncflag, compatibleflag);
		params.put("pic_url", picUrl);
		post("add_pic_url", params, null, callback);
	}

	private Map<String, String> params(Context context, String content, String format, double longitude,
			double latitude, int syncflag, int compatibleflag) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("oauth_consumer_key", Util.getSharePersistent(context, "CLIENT_ID"));
		params.put("access_token", account.getAccessToken());
		params.put("openid", Util.getSharePersistent(context, "OPEN_ID"));
		params.put("oauth_version", "2.a");
		params.put("scope", "all");
		params.put("format", format);
		params.put("content", content);
		params.put("clientip", "127.0.0.1");
		params.put("longitude", String.valueOf(longitude));
		params.put("latitude", String.valueOf(latitude));
		params.put("syncflag", String.valueOf(syncflag));
		params.put("compatibleflag", String.valueOf(compatibleflag));
		return params;
	}

	private void post(final String path, final Map<String, String> params, final byte[] pic,
			final HttpCallback callback) {
		new Thread() {
			@Override
			public void run() {
				boolean success = false;
				try {
					success = new JSONObject(request(API_URL + path, params, pic)).optInt("ret", -1) == 0;
				} catch (Exception e) {
				}
				final ModelResult result = new ModelResult(success);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(result);
					}
				});
			}
		}.start();
	}

	private static String request(String url, Map<String, String> params, byte[] pic) throws Exception {
		String boundary = "stand-in-boundary";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : params.entrySet()) {
			String value = e.getValue() == null ? "" : e.getValue();
			if (pic != null) {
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
		if (pic != null) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"pic.jpg\""
					+ "\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			body.write(pic);
			body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		} else {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		}
		OutputStream out = conn.getOutputStream();
		out.write(body.toByteArray());
		out.close();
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
