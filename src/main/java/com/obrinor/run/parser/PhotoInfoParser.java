/*
 * Parses a photo list: for any code other than "1", the pics array inside the message object is
 * mapped to PhotoInfo items. Code "1" returns null.
 */
package com.obrinor.run.parser;

import com.alibaba.fastjson.JSON;
import com.obrinor.run.vo.PhotoInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 照片
 * 
 */
public class PhotoInfoParser extends BaseParser<List<PhotoInfo>> {

	@Override
	public List<PhotoInfo> parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		String code = json.getString("code");
		List<PhotoInfo> photos = null;
		if(code!=null&&!code.equals("1")){
			String infos = json.getString("message");
			JSONObject jo = new JSONObject(infos);
			infos = jo.getString("pics");
			photos = JSON.parseArray(infos, PhotoInfo.class);
		}
		return photos;
	}

}
