/*
 * Turns an ad response into Ad objects: for any code other than "1", fastjson maps the ads array
 * inside the message object, and code "1" returns null.
 */
package com.obrinor.run.parser;

import com.alibaba.fastjson.JSON;
import com.obrinor.run.vo.Ad;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告
 * 
 */
public class AdParser extends BaseParser<List<Ad>> {

	@Override
	public List<Ad> parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		String code = json.getString("code");
		List<Ad> ad = null;
		if(code!=null&&!code.equals("1")){
			String infos = json.getString("message");
			JSONObject jo = new JSONObject(infos);
			infos = jo.getString("ads");
			ad = JSON.parseArray(infos, Ad.class);
		}
		return ad;
	}

}
