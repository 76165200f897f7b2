/*
 * Extracts one ShakeInfo from a response in two layers: the "message" string is parsed as its own
 * JSON object, and its "friend" member is bound by fastjson.
 */
package com.obrinor.run.parser;

import com.alibaba.fastjson.JSON;
import com.obrinor.run.vo.ShakeInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ShakeInfoParser extends BaseParser<ShakeInfo> {

	@Override
	public ShakeInfo parseJSON(String responseString) throws JSONException {
		ShakeInfo items = null;
		JSONObject json = new JSONObject(responseString);
		String result = json.getString("code");
		// A code of "1" returns null; any other code is parsed.
		if(!(result == null)&&!result.equals("1")){
			String infoDetail = json.getString("message");
			JSONObject  message = new JSONObject(infoDetail);
			infoDetail = message.getString("friend");
			items = JSON.parseObject(infoDetail, ShakeInfo.class);
		}
		return items;
	}

}
