/*
 * Parses a follow response into FeedBack items taken from the feedbacks array of the message
 * object. This happens only when code is not "1"; otherwise it returns null.
 */
package com.obrinor.run.parser;

import com.alibaba.fastjson.JSON;
import com.obrinor.run.vo.FeedBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注
 * 
 */
public class FollowParser extends BaseParser<List<FeedBack>> {

	@Override
	public List<FeedBack> parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		String code = json.getString("code");
		List<FeedBack> feedBacks = null;
		if(code!=null&&!code.equals("1")){
			String infos = json.getString("message");
			JSONObject jo = new JSONObject(infos);
			infos = jo.getString("feedbacks");
			feedBacks = JSON.parseArray(infos, FeedBack.class);
		}
		return feedBacks;
	}

}
