/*
 * Static HTTP helpers built on Apache commons HttpClient and HttpURLConnection. callPost sends a
 * JSON body, gzip-compressed with app headers, and returns the response text; callGet fetches
 * text; getImage decodes a Bitmap. createHttpPost prepares an Apache HttpPost with the same app
 * headers. The asynchronous wrappers pack their arguments into a String array for NetTask, whose
 * first element, "0" or "1", picks the request type.
 */
package com.obrinor.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.http.client.methods.HttpPost;

/**
 * 网络访问类
 */
public class NetConnectionUtils {
	private static final String LOG_TAG = NetConnectionUtils.class.getSimpleName();
	public static final String CODE = "code";
	public static final String MESSAGE = "message";
	public static final int CODE_SUCCESS = 0;
	private static final String UTF8 = "UTF-8";
	private static final String GZIP = "gzip";

	private static final String ENCODING = "Content-Encoding";
	private static final String PHONE_TYPE = "2";
	
	/**
	 * When true, callPost compresses the body and adds the app headers; the plain branch sends
	 * neither.
	 */
	private static boolean gzip = true;

	/**
	 * post方式访问
	 * 
	 * @param path
	 *            url
	 * @param json
	 *            请求参数
	 * @return json字符串，失败时为null
	 */
	public static String callPost(String path, String json, String version, String authCode) {
		// Stays null if anything throws, since exceptions are swallowed below.
		String result = null;
		PostMethod post = null;
		try {
			HttpClient client = new HttpClient();
			RequestEntity entity;
			if (gzip) {
				post = new GzipMethod(path);
				post.addRequestHeader(ENCODING, GZIP);
				post.addRequestHeader("PhoneType", PHONE_TYPE);
				// AuthCode is sent only when given; NetTask always passes null.
				if (authCode != null)
				  post.addRequestHeader("AuthCode", authCode);
				post.addRequestHeader("AppVersion", version);
				post.addRequestHeader("App", CommonConstants.APP_VALUE);
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
			    GZIPOutputStream gzos = new GZIPOutputStream(baos);
			    gzos.write(json.getBytes(UTF8));
			    // finish writes the gzip trailer; reading baos before this would give an
			    // incomplete stream.
			    gzos.finish();
			    byte[] output = baos.toByteArray();
			    entity = new ByteArrayRequestEntity(output);
			    post.setRequestEntity(entity);
			    gzos.close();
			}
			else {
				post = new PostMethod(path);
				entity = new ByteArrayRequestEntity(json.getBytes(UTF8));
				post.setRequestEntity(entity);
			}
			
			// The status code is not examined, so the body of any response is returned as is.
			client.executeMethod(post);
			result = post.getResponseBodyAsString();
		} catch (Exception e) {
		} finally {
			// Releasing in finally frees the connection even when the request threw.
			if (post != null)
				post.releaseConnection();
		}
		return result;
	}
	
	/**
	 * get请求
	 * 
	 * @param url
	 *            请求参数
	 * @return json字符串
	 */
	public static String callGet(String url) {
		// On failure callGet returns an empty string, whereas callPost returns null.
		String result = "";
		GetMethod get = null;
		try {
			HttpClient client = new HttpClient();
			get = new GetMethod(url);
			client.executeMethod(get);
			result = get.getResponseBodyAsString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (get != null)
				get.releaseConnection();
		}
		return result;
	}

	/**
	 * 根据URL得到图片
	 * 
	 * @return bitmap
	 */
	public static Bitmap getImage(String url) {
		Bitmap bitmap = null;
		try {
			URL myFileURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
			// 连接超时为6秒
			conn.setConnectTimeout(6000);
			// 取得inputStream，并进行读取
			conn.setDoInput(true);
			conn.setUseCaches(true);
			InputStream is = conn.getInputStream();
			// The bitmap stays null on any exception or if the stream does not decode as an image.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 创建HTTP请求
	 * 
	 * @param url
	 * @param ver
	 * @return
	 */
	public static HttpPost createHttpPost(String url, String ver) {
		// Carries the same PhoneType, AppVersion and App headers as callPost's gzip branch, but no
		// Content-Encoding or AuthCode.
		HttpPost request = new HttpPost(url);
		request.addHeader("PhoneType", PHONE_TYPE);
		request.addHeader("AppVersion", ver);
		request.addHeader("App", CommonConstants.APP_VALUE);
		return request;
	}

	/**
	 * 以异步方式访问网络（Post）
	 * 
	 * @param path
	 *            url
	 * @param json
	 *            请求参数
	 * @param handler
	 *            NetHandler
	 */
	public static void asyCallPost(String path, String json, NetHandler handler,
			String ver) {
		// The array layout is "0", url, json, version; NetTask reads these exact positions.
		NetTask nt = new NetTask(handler);
		String[] params = new String[4];
		params[0] = "0";
		params[1] = path;
		params[2] = json;
		params[3] = ver;
		nt.execute(params);
	}
	
	/**
	 * 异步方式访问网络（取得图片）
	 * 
	 * @param path
	 * @param handler
	 */
	public static void asyCallGetRerouce(String path, NetHandler handler,
			String ver) {
		NetTask nt = new NetTask(handler);
		String[] params = new String[3];
		params[0] = "1";
		params[1] = path;
		params[2] = ver;
		nt.execute(params);
	}
}
