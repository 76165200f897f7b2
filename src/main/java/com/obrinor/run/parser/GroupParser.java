/*
 * Parses a group list: for any code other than "1", the groups array inside the message object
 * becomes GroupInfo items. Code "1" returns null instead.
 */
package com.obrinor.run.parser;

import com.alibaba.fastjson.JSON;
import com.obrinor.run.vo.GroupInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 俱乐部
 * 
 */
public class GroupParser extends BaseParser<List<GroupInfo>> {

	@Override
	public List<GroupInfo> parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		String code = json.getString("code");
		List<GroupInfo> groups = null;
		if(code!=null&&!code.equals("1")){
			String infos = json.getString("message");
			JSONObject jo = new JSONObject(infos);
			infos = jo.getString("groups");
			groups = JSON.parseArray(infos, GroupInfo.class);
		}
		return groups;
	}

}
