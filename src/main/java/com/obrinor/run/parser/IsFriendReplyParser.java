/*
 * Maps a friend-state response to a string: code "11" is returned as "11" and code "1" gives null.
 * Any other code returns the state field of the message object.
 */
package com.obrinor.run.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class IsFriendReplyParser extends BaseParser<String> {

	@Override
	public String parseJSON(String jsonStr) throws JSONException {

		JSONObject json = new JSONObject(jsonStr);
		String code = json.getString("code");
		if(code!=null){
			if(code.equals("11")){
				return "11";
			}else if(!code.equals("1")){
				String info = json.getString("message");
				JSONObject jo = new JSONObject(info);
				info = jo.getString("state");
				return info;
			}else{
				return null;
			}
		}
		
		return null;
	}
}
