/*
 * Defines the parser contract: subclasses map a JSON string to T through parseJSON. checkResponse
 * returns the response field, or null for null input or the value "error".
 */
package com.obrinor.run.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基类
 * 
 */
public abstract class BaseParser<T> {
	public abstract T parseJSON(String jsonStr) throws JSONException;
	
	/**
	 * 检查服务器的json wrapper，如果正确返回，就把response字段返回，如果错误，就返回null
	 */
	public String checkResponse(String jsonStr) throws JSONException {
		
		if (jsonStr == null) {
			return null;
		}
		
		JSONObject jobj = new JSONObject(jsonStr);
		String response = jobj.getString("response");
		
		if (response == null || response.equals("error")) {
			return null;
		}
		else {
			return response;
		}
	}
}
