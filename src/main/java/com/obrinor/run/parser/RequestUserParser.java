/*
 * Reads a response whose "message" field holds a JSON string, parses that string again as an
 * object, and binds its "requests" array to a list of RequestUser with fastjson.
 */
package com.obrinor.run.parser;

import com.alibaba.fastjson.JSON;
import com.obrinor.run.vo.RequestUser;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUserParser extends BaseParser<List<RequestUser>> {

	@Override
	public List<RequestUser> parseJSON(String responseString) throws JSONException {
		List<RequestUser> items = null;
		JSONObject json = new JSONObject(responseString);
		String result = json.getString("code");
		// A code of "1" skips parsing and returns null instead of an empty list.
		if(!(result == null)&&!result.equals("1")){
			String infoDetail = json.getString("message");
			JSONObject  message = new JSONObject(infoDetail);
			infoDetail = message.getString("requests");
			items = JSON.parseArray(infoDetail,RequestUser.class);
		}
		return items;
	}

}
