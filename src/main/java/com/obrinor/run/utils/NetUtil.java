/*
 * Sends a RequestVo to app_host joined with the string resource named by requestUrl, as a form
 * POST, JSON POST, GET or multipart upload. Each path ends in execute, which adds the AuthCode and
 * PhoneType headers, accepts only status 200 and hands the UTF-8 body to the request's jsonParser.
 * Every public sender returns that parsed object, or null on another status or any exception.
 */
package com.obrinor.run.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obrinor.common.utils.CommonUtils;
import com.obrinor.cycling.R;
import com.obrinor.run.vo.RequestVo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.util.EncodingUtil;

/**
 * 网络请求工具类: host + 路径资源 + requestDataMap
 */
public class NetUtil {
	private static final String UTF8 = "UTF-8";

	public static boolean hasNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static Object post(RequestVo reqVo) {
		try {
			List<NameValuePair> pairs = toPairs(reqVo);
			// Extra apply parameters are added only to the event join request and are then
			// cleared, so they apply to one request. "extends_ids=3&extends_values=a" adds the
			// pairs (extends_ids, 3) and (extends_values, a); a piece without "=" throws, and the
			// whole post returns null.
			if (reqVo.requestUrl == R.string.event_detail_join_URL && Constant.APPLY_EXTRA_PARAMS != null) {
				for (String param : Constant.APPLY_EXTRA_PARAMS.split("&")) {
					int i = param.indexOf('=');
					pairs.add(new NameValuePair(param.substring(0, i), param.substring(i + 1)));
				}
				Constant.APPLY_EXTRA_PARAMS = null;
			}
			PostMethod method = new PostMethod(getUrl(reqVo));
			method.setRequestEntity(new StringRequestEntity(EncodingUtil.formUrlEncode(
					pairs.toArray(new NameValuePair[pairs.size()]), UTF8), "application/x-www-form-urlencoded", UTF8));
			return execute(reqVo, method);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Object jsonPost(RequestVo reqVo, String json) {
		try {
			PostMethod method = new PostMethod(getUrl(reqVo));
			// The JSON text is sent unchanged, and requestDataMap is not used here.
			method.setRequestEntity(new StringRequestEntity(json, "application/json", UTF8));
			return execute(reqVo, method);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Object getRequest(RequestVo reqVo) {
		try {
			List<NameValuePair> pairs = toPairs(reqVo);
			// The encoded pairs are appended directly after the path resource; no separator is
			// inserted here.
			return execute(reqVo, new GetMethod(getUrl(reqVo)
					+ EncodingUtil.formUrlEncode(pairs.toArray(new NameValuePair[pairs.size()]), UTF8)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Object postWithImg(RequestVo reqVo) {
		try {
			PostMethod method = new PostMethod(getUrl(reqVo));
			List<Part> parts = new ArrayList<Part>();
			for (Map.Entry<String, String> entry : reqVo.requestDataMap.entrySet()) {
				// Keys starting with "file" hold local paths sent as JPEG file parts, and all
				// other keys become UTF-8 text parts. A missing file throws, so the method returns
				// null, and requestDataMap must be non-null here.
				if (entry.getKey().startsWith("file")) {
					parts.add(new FilePart(entry.getKey(), new File(entry.getValue()), "image/jpeg", null));
				} else {
					parts.add(new StringPart(entry.getKey(), entry.getValue(), UTF8));
				}
			}
			method.setRequestEntity(new MultipartRequestEntity(parts.toArray(new Part[parts.size()]), method.getParams()));
			return execute(reqVo, method);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String getUrl(RequestVo reqVo) {
		// Plain concatenation of two string resources; no slash is added between them.
		return reqVo.context.getString(R.string.app_host) + reqVo.context.getString(reqVo.requestUrl);
	}

	private static List<NameValuePair> toPairs(RequestVo reqVo) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (reqVo.requestDataMap != null) {
			for (Map.Entry<String, String> entry : reqVo.requestDataMap.entrySet()) {
				pairs.add(new NameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		return pairs;
	}

	private static Object execute(RequestVo reqVo, HttpMethod method) throws Exception {
		method.addRequestHeader("AuthCode", CommonUtils.getAuthCode(reqVo.context));
		method.addRequestHeader("PhoneType", "2");
		try {
			// A new HttpClient is used for each call, and any status other than 200 yields null
			// without parsing.
			if (new HttpClient().executeMethod(method) != 200) {
				return null;
			}
			// The body is always decoded as UTF-8, whatever charset the response declares.
			return reqVo.jsonParser.parseJSON(new String(method.getResponseBody(), UTF8));
		} finally {
			// Releasing in finally frees the connection even when the status check or parsing
			// fails.
			method.releaseConnection();
		}
	}
}
