/*
 * Parses an upload response into a list of UploadPhotoCallBack: "code" is checked, the "message"
 * string is re-parsed as JSON, and its "pics" array is bound by fastjson.
 */
package com.obrinor.run.parser;

import com.alibaba.fastjson.JSON;
import com.obrinor.run.vo.UploadPhotoCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPhotoParser extends BaseParser<List<UploadPhotoCallBack>> {

	@Override
	public List<UploadPhotoCallBack> parseJSON(String responseString) throws JSONException {
		List<UploadPhotoCallBack> items = null;
		JSONObject json = new JSONObject(responseString);
		String result = json.getString("code");
		// A code of "1" yields null; a missing "code", "message" or "pics" key makes org.json
		// throw JSONException to the caller.
		if(!(result == null)&&!result.equals("1")){
			String infoDetail = json.getString("message");
			JSONObject  message = new JSONObject(infoDetail);
			infoDetail = message.getString("pics");
			items = JSON.parseArray(infoDetail, UploadPhotoCallBack.class);
		}
		return items;
	}

}
