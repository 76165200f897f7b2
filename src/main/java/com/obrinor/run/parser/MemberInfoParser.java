/*
 * Parses club members: for any code other than "1", the members array inside the message object is
 * mapped to MemberInfo items by fastjson. Code "1" returns null.
 */
package com.obrinor.run.parser;

import com.alibaba.fastjson.JSON;
import com.obrinor.run.vo.MemberInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 俱乐部成员
 * 
 */
public class MemberInfoParser extends BaseParser<List<MemberInfo>> {

	@Override
	public List<MemberInfo> parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		String code = json.getString("code");
		List<MemberInfo> members = null;
		if(code!=null&&!code.equals("1")){
			String infos = json.getString("message");
			JSONObject jo = new JSONObject(infos);
			infos = jo.getString("members");
			members = JSON.parseArray(infos, MemberInfo.class);
		}
		return members;
	}

}
