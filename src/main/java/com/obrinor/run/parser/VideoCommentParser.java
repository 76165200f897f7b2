/*
 * Turns a response into a list of FeedBack. After the "code" check, "message" is re-parsed as a
 * JSON object, its "feedbacks" array is bound with fastjson, and the number of entries is logged.
 */
package com.obrinor.run.parser;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.obrinor.run.vo.FeedBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCommentParser extends BaseParser<List<FeedBack>> {

	@Override
	public List<FeedBack> parseJSON(String responseString) throws JSONException {
		List<FeedBack> items = null;
		JSONObject json = new JSONObject(responseString);
		String result = json.getString("code");
		// A code of "1" returns null and logs nothing.
		if(!(result == null)&&!result.equals("1")){
			String infoDetail = json.getString("message");
			JSONObject  message = new JSONObject(infoDetail);
			infoDetail = message.getString("feedbacks");
			items = JSON.parseArray(infoDetail, FeedBack.class);
			Log.i("FeedBack", items.size()+"");
		}
		return items;
	}

}
