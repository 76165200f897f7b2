/*
 * A POST request that unzips gzip-encoded responses before decoding them with the response charset
 * when the body is read as a string; other responses take the normal PostMethod path.
 */
package com.obrinor.common.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * POST请求, 响应为gzip编码(Content-Encoding: gzip)时透明解压
 */
public class GzipMethod extends PostMethod {

	public GzipMethod(String uri) {
		super(uri);
	}

	@Override
	public String getResponseBodyAsString() throws IOException {
		Header encoding = getResponseHeader("Content-Encoding");
		byte[] body = getResponseBody();
		// The check is a case-insensitive substring match, so "gzip" and "x-gzip" both unzip; with
		// no body or no Content-Encoding header the plain decoding is used.
		if (body == null || encoding == null || encoding.getValue().toLowerCase().indexOf("gzip") < 0) {
			return super.getResponseBodyAsString();
		}
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return new String(out.toByteArray(), getResponseCharSet());
	}
}
