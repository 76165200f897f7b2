/*
 * Returns the groupid from the nested message object when code is not "1". If reading message or
 * groupid throws, it returns the code itself, so code "1" comes back as "1".
 */
package com.obrinor.run.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyReplyParser extends BaseParser<String> {

	@Override
	public String parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		String code = json.getString("code");
		if(code!=null&&!code.equals("1")){
			try {
				String info = json.getString("message");
				JSONObject jo = new JSONObject(info);
				info = jo.getString("groupid");
				code = info;
			} catch (Exception e) {
				return code;
			}
		}
		return code;
	}

}
