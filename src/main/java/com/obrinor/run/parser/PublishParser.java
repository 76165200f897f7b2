/*
 * Binds a server response to a PublishCallBack with fastjson, taking the object from the JSON
 * string stored under "message".
 */
package com.obrinor.run.parser;

import com.alibaba.fastjson.JSON;
import com.obrinor.run.vo.PublishCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishParser extends BaseParser<PublishCallBack> {

	@Override
	public PublishCallBack parseJSON(String responseString) throws JSONException {
		PublishCallBack items = null;
		JSONObject json = new JSONObject(responseString);
		String result = json.getString("code");
		// Only a code other than "1" is parsed; a code of "1" leaves items null, so the caller
		// gets null back.
		if(!(result == null)&&!result.equals("1")){
			String infoDetail = json.getString("message");
			items = JSON.parseObject(infoDetail, PublishCallBack.class);
		}
		return items;
	}

}
