/*
 * Maps the whole message value to NewsDetail with fastjson, with no nested key, when code is not
 * "1". Code "1" returns null.
 */
package com.obrinor.run.parser;

import com.alibaba.fastjson.JSON;
import com.obrinor.run.vo.NewsDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailParser extends BaseParser<NewsDetail> {

	@Override
	public NewsDetail parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		String code = json.getString("code");
		NewsDetail newsDetail = null;
		if(code!=null&&!code.equals("1")){
			String info = json.getString("message");
			newsDetail = JSON.parseObject(info, NewsDetail.class);
		}
		return newsDetail;
	}

}
