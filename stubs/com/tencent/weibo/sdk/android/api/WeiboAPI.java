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
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import standin.StandInHttp;

public class WeiboAPI {

	private static final String API_URL = "http://open.t.qq.com/api/t/";

	private AccountModel account;

	public WeiboAPI(AccountModel account) {
		this.account = account;
	}

	/**
	 * Unlike the real SDK, mTargetClass and resultType are ignored here, and the callback gets
	 * only a success flag, set when the reply's ret is 0, not a parsed result.
	 */
	public void addWeibo(Context context, String content, String format, double longitude, double latitude,
			int syncflag, int compatibleflag, HttpCallback callback, Class<?> mTargetClass, int resultType) {
		Map<String, Object> params = params(context, content, format, longitude, latitude, syncflag, compatibleflag);
		post("add", params, callback);
	}

	public void addPic(Context context, String content, String format, double longitude, double latitude,
			Bitmap pic, int syncflag, int compatibleflag, HttpCallback callback, Class<?> mTargetClass,
			int resultType) {
		Map<String, Object> params = params(context, content, format, longitude, latitude, syncflag, compatibleflag);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		pic.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		params.put("pic", jpeg.toByteArray());
		post("add_pic", params, callback);
	}

	public void addPicUrl(Context context, String content, String format, double longitude, double latitude,
			String picUrl, int syncflag, int compatibleflag, HttpCallback callback, Class<?> mTargetClass,
			int resultType) {
		Map<String, Object> params = params(context, content, format, longitude, latitude, syncflag, compatibleflag);
		params.put("pic_url", picUrl);
		post("add_pic_url", params, callback);
	}

	private Map<String, Object> params(Context context, String content, String format, double longitude,
			double latitude, int syncflag, int compatibleflag) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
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

	private void post(final String path, final Map<String, Object> params, final HttpCallback callback) {
		new Thread() {
			@Override
			public void run() {
				boolean success = false;
				try {
					success = new JSONObject(new String(StandInHttp.read(StandInHttp.post(API_URL + path, params).getInputStream()),
							"UTF-8")).optInt("ret", -1) == 0;
				} catch (Exception e) {
				}
				// Any network or parse failure ends here as a plain false result with no error
				// detail.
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
}
