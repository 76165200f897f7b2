/*
 * Groups what a request needs: an int requestUrl, a Context, a string parameter map and a
 * BaseParser of any result type.
 */
package com.obrinor.run.vo;

import android.content.Context;

import com.obrinor.run.parser.BaseParser;

import java.util.Map;

public class RequestVo {
	public int requestUrl;
	public Context context;
	public Map<String, String> requestDataMap;
	public BaseParser<?> jsonParser;
}
