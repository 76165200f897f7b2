/*
 * Parses nearby runners: for any code other than "1", the friends array inside the message object
 * becomes NearFriendInfo items. Code "1" returns null, and missing keys throw JSONException.
 */
package com.obrinor.run.parser;

import com.alibaba.fastjson.JSON;
import com.obrinor.run.vo.NearFriendInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近的跑友
 * 
 */
public class NearInfoParser extends BaseParser<List<NearFriendInfo>> {

	@Override
	public List<NearFriendInfo> parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		String code = json.getString("code");
		List<NearFriendInfo> friends = null;
		if(code!=null&&!code.equals("1")){
			String infos = json.getString("message");
			JSONObject jo = new JSONObject(infos);
			infos = jo.getString("friends");
			friends = JSON.parseArray(infos, NearFriendInfo.class);
		}
		return friends;
	}

}
