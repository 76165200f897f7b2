/*
 * Parses a response into a list of VideoInfo by checking "code", re-parsing the "message" string
 * as a JSON object and binding its "videos" array through fastjson.
 */
package com.obrinor.run.parser;

import com.alibaba.fastjson.JSON;
import com.obrinor.run.vo.VideoInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoInfoParser extends BaseParser<List<VideoInfo>> {

	@Override
	public List<VideoInfo> parseJSON(String responseString) throws JSONException {
		List<VideoInfo> items = null;
		JSONObject json = new JSONObject(responseString);
		String result = json.getString("code");
		// With a code of "1" the method returns null rather than an empty list.
		if(!(result == null)&&!result.equals("1")){
			String infoDetail = json.getString("message");
			JSONObject  message = new JSONObject(infoDetail);
			infoDetail = message.getString("videos");
			items = JSON.parseArray(infoDetail, VideoInfo.class);
		}
		return items;
	}

}
