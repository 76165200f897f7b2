/*
 * Maps the whole message value to InvitationInfo with fastjson when code is not "1". Code "1"
 * returns null, and a missing field throws JSONException.
 */
package com.obrinor.run.parser;

import com.alibaba.fastjson.JSON;
import com.obrinor.run.vo.InvitationInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationParser extends BaseParser<InvitationInfo> {

	@Override
	public InvitationInfo parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		String code = json.getString("code");
		InvitationInfo invitation = null;
		if(code!=null&&!code.equals("1")){
			String info = json.getString("message");
			invitation = JSON.parseObject(info, InvitationInfo.class);
		}
		return invitation;
	}

}
