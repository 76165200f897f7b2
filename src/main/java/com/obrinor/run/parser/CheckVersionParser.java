/*
 * Maps a version-check response to CheckVersion: unless code is "1", fastjson binds the whole
 * message value with no nested key. Code "1" returns null.
 */
package com.obrinor.run.parser;

import com.alibaba.fastjson.JSON;
import com.obrinor.run.vo.CheckVersion;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查版本
 * 
 */
public class CheckVersionParser extends BaseParser<CheckVersion> {


	@Override
	public CheckVersion parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		String code = json.getString("code");
		CheckVersion version = null;
		if(code!=null&&!code.equals("1")){
			String info = json.getString("message");
			version = JSON.parseObject(info, CheckVersion.class);
		}
		return version;
	}

}
