/*
 * Parses an event list: for any code other than "1", the events array inside the message object is
 * mapped to EventInfo items by fastjson. Code "1" returns null.
 */
package com.obrinor.run.parser;

import com.alibaba.fastjson.JSON;
import com.obrinor.run.vo.EventInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动
 * 
 */
public class EventInfoParser extends BaseParser<List<EventInfo>> {

	@Override
	public List<EventInfo> parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		String code = json.getString("code");
		List<EventInfo> events = null;
		if(code!=null&&!code.equals("1")){
			String infos = json.getString("message");
			JSONObject jo = new JSONObject(infos);
			infos = jo.getString("events");
			events = JSON.parseArray(infos, EventInfo.class);
		}
		return events;
	}

}
