/*
 * Shows a small choice screen over the nearby list. The three filter buttons return "option" 1
 * (boys), 2 (girls) or 3 (all) with RESULT_OK and close, and cancel closes with no result. The
 * clear button posts a clear request, and a reply containing "成功" shows a toast, closes both this
 * screen and NearActivity through its static instance, and resets Constant.has_MY_GPS.
 */
package com.obrinor.run.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.obrinor.cycling.R;
import com.obrinor.run.parser.GroupCommonReplyParser;
import com.obrinor.run.utils.Constant;
import com.obrinor.run.vo.RequestVo;

import java.util.HashMap;

/**
 * 只显示女生等选项
 * 
 */
public class NearForOptionActivity extends BaseActivity {
	private LinearLayout layout;
	private Button only_girl;
	private Button only_boy;
	private Button all;
	private Button exitAndClean;
	private Button cancel;

	@Override
	protected void findViewById() {
		
		
	}

	@Override
	protected void setTitleView() {

	}

	@Override
	protected void onClickEvent(View view) {

	}
	
	/**
	 * Views and listeners are wired here rather than in the findViewById and setListener hooks,
	 * which stay empty.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_dialog_from_settings);
		layout = (LinearLayout) findViewById(R.id.exit_layout2);
		only_girl = (Button) findViewById(R.id.only_girl);
		only_boy = (Button) findViewById(R.id.only_boy);
		all = (Button) findViewById(R.id.all);
		exitAndClean = (Button) findViewById(R.id.exitAndClean);
		cancel = (Button) findViewById(R.id.cancel);
		setBtnListener();
	}
	
	@Override
	protected void loadViewLayout() {
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {

	}

	private void setBtnListener() {
		only_girl.setOnClickListener(this);
		only_boy.setOnClickListener(this);
		all.setOnClickListener(this);
		exitAndClean.setOnClickListener(this);
		cancel.setOnClickListener(this);

	}

	/**
	 * Activity.onTouchEvent only receives touches that no view consumed, so tapping outside the
	 * buttons closes the screen without setting a result.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();

		return true;
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		switch (v.getId()) {
		// No setResult here, so the caller gets RESULT_CANCELED and ignores it.
		case R.id.cancel:
			finish();
			break;
		case R.id.only_girl:
			data.putExtra("option", 2);
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.only_boy:
			data.putExtra("option", 1);
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.all:
			data.putExtra("option", 3);
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.exitAndClean:
			exitAndClean();
			break;
		}

	}
	
	/**
	 * Sends "state":"0" as the JSON value of the "uname" field to the clear URL; the reply is
	 * parsed to a string for cleanInfoCallBack.
	 */
	private void exitAndClean() {

		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.friend_clean_URL;
		vo.context = context;
		vo.jsonParser = new GroupCommonReplyParser();
		vo.requestDataMap = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("state", "0");
		Log.i("lonAndLat",jsonObject.toJSONString());
		vo.requestDataMap.put("uname", jsonObject.toJSONString());
		super.getDataFromServer(vo, cleanInfoCallBack);

	}

	private DataCallback<String> cleanInfoCallBack = new DataCallback<String>() {

		@Override
		public void processData(String returnObj, boolean paramBoolean) {
			String result = returnObj;
			// Success is judged only by the reply text containing "成功". Any other reply is shown
			// as a toast and the screen stays open.
			if (result != null && result.contains("成功")) {
				Toast.makeText(context, "清除成功!", Toast.LENGTH_SHORT).show();
				finish();
				// Depends on NearActivity.instance having been set by that activity's
				// loadViewLayout.
				NearActivity.instance.finish();
				Constant.has_MY_GPS = false;
				
			} else {
				Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
			}
		}
	};

}
