/*
 * Builds an EventDetailInfo from the message value when code is not "1"; otherwise it returns
 * null.
 */
package com.obrinor.run.parser;

import com.alibaba.fastjson.JSON;
import com.obrinor.run.vo.EventDetailInfo;
import com.obrinor.run.vo.Extend;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailInfoParser extends BaseParser<EventDetailInfo> {
	@Override
	public EventDetailInfo parseJSON(String jsonStr) throws JSONException {

		JSONObject json = new JSONObject(jsonStr);
		String code = json.getString("code");
		EventDetailInfo info = null;
		if(code!=null&&!code.equals("1")){
			String infos = json.getString("message");
			info = JSON.parseObject(infos, EventDetailInfo.class);
			// The message is parsed twice: fastjson fills the detail fields, then the extends
			// array is read on its own and attached through setExtras. A message without extends
			// throws JSONException.
			JSONObject jo = new JSONObject(infos);
			String infoStr = jo.getString("extends");
			List<Extend> extras = JSON.parseArray(infoStr, Extend.class);
			info.setExtras(extras);
		}
		return info;
	}
}
