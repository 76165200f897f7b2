/*
 * Maps the whole message value to GroupDetail with fastjson, with no nested key, when code is not
 * "1". Code "1" returns null.
 */
package com.obrinor.run.parser;

import com.alibaba.fastjson.JSON;
import com.obrinor.run.vo.GroupDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailParser extends BaseParser<GroupDetail> {

	@Override
	public GroupDetail parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		String code = json.getString("code");
		GroupDetail groupDetail = null;
		if(code!=null&&!code.equals("1")){
			String info = json.getString("message");
			groupDetail = JSON.parseObject(info, GroupDetail.class);
		}
		return groupDetail;
	}

}
