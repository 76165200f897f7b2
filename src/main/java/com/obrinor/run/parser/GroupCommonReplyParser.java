/*
 * Returns the response's result field as is, with no code check; a missing field throws
 * JSONException.
 */
package com.obrinor.run.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupCommonReplyParser extends BaseParser<String> {

	@Override
	public String parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		String code = json.getString("result");
		return code;
	}

}
