/*
 * Maps the whole message value to UserInfo with fastjson when code is not "1". Code "1" returns
 * null, and a missing key throws JSONException.
 */
package com.obrinor.run.parser;

import com.alibaba.fastjson.JSON;
import com.obrinor.run.vo.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalParser extends BaseParser<UserInfo> {

	@Override
	public UserInfo parseJSON(String jsonStr) throws JSONException {

		JSONObject json = new JSONObject(jsonStr);
		String code = json.getString("code");
		UserInfo info = null;
		if(code!=null&&!code.equals("1")){
			String infos = json.getString("message");
			info = JSON.parseObject(infos, UserInfo.class);
		}
		return info;
	
	}

}
