/*
 * Parses home-page entries: for any code other than "1", the infos array inside the message object
 * is mapped to HomeInfo items. Code "1" returns null.
 */
package com.obrinor.run.parser;

import com.alibaba.fastjson.JSON;
import com.obrinor.run.vo.HomeInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 * 
 */
public class HomeParser extends BaseParser<List<HomeInfo>> {

	@Override
	public List<HomeInfo> parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		String code = json.getString("code");
		List<HomeInfo> infos = null;
		if(code!=null&&!code.equals("1")){
			String info = json.getString("message");
			JSONObject jo = new JSONObject(info);
			info = jo.getString("infos");
			infos = JSON.parseArray(info, HomeInfo.class);
		}
		return infos;
	}

}
