/*
 * Maps the whole message value to PhotoDetailInfo with fastjson when code is not "1". Code "1"
 * returns null, and a missing key throws JSONException.
 */
package com.obrinor.run.parser;

import com.alibaba.fastjson.JSON;
import com.obrinor.run.vo.PhotoDetailInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoDetailInfoParser extends BaseParser<PhotoDetailInfo> {

	@Override
	public PhotoDetailInfo parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		String code = json.getString("code");
		PhotoDetailInfo photoDetail = null;
		if(code!=null&&!code.equals("1")){
			String info = json.getString("message");
			photoDetail = JSON.parseObject(info, PhotoDetailInfo.class);
		}
		return photoDetail;
	}

}
