/*
 * Shows up to 100 feedback entries for the info id from the intent and reloads them after a
 * comment is posted. processLogic does the first load. A reload comes either from RESULT_OK
 * returned to the GO_COMMENT request or from a "com.obrinor.comment" broadcast whose "result" is
 * "OK". Every reply replaces the whole list and sets a new adapter.
 */
package com.obrinor.run.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obrinor.common.ui.LoginActivity;
import com.obrinor.common.utils.CommonUtils;
import com.obrinor.cycling.R;
import com.obrinor.run.adapter.FeedBackAdapter;
import com.obrinor.run.parser.FollowParser;
import com.obrinor.run.vo.FeedBack;
import com.obrinor.run.vo.RequestVo;
import com.obrinor.run.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FollowUpActivity extends BaseActivity{
	private TitleView mTitleView;
	private ListView mListView;
	private String infoID;
	private String comment;
	private String shareUrl;
	private List<FeedBack> feedbackList;
	private FeedBackAdapter feedbackAdapter;
	private EditText mEditComment;
	/**
	 * Request code shared by the login and comment screens.
	 */
	private static final int GO_COMMENT = 18;
	private MyReceiver mReceiver;
	
	/**
	 * The reply replaces the list instead of appending to it, which matches the fixed first page
	 * requested.
	 */
	private DataCallback callBack = new DataCallback<ArrayList<FeedBack>>(){
		@Override
		public void processData(ArrayList<FeedBack> feedbacks,boolean IsSuccess) {
			feedbackList = feedbacks;
			feedbackAdapter = new FeedBackAdapter(context, feedbackList, mListView, imageLoader, options,FollowUpActivity.this);
			mListView.setAdapter(feedbackAdapter);
		}
	};
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_followup_layout);
		infoID = getIntent().getStringExtra("infoid");
		comment = getIntent().getStringExtra("comment");
		shareUrl=getIntent().getStringExtra("shareUrl");
	}

	@Override
	protected void findViewById() {
		mTitleView = (TitleView) findViewById(R.id.title);
		mListView = (ListView) findViewById(R.id.list_follow);
		mEditComment = (EditText) findViewById(R.id.et_title_comment);
		mEditComment.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Logged-out users go to login instead. Both screens are started with GO_COMMENT, so a
			// RESULT_OK from login also reloads the list.
			if(!CommonUtils.isLogin(context)){
				intent.setClass(FollowUpActivity.this, LoginActivity.class);
			}else{
				intent.setClass(FollowUpActivity.this, PublishCommentActivity.class);
				intent.putExtra("infoID", infoID);
				intent.putExtra("shareUrl", shareUrl);
			}
			startActivityForResult(intent,GO_COMMENT);
		}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK && requestCode == GO_COMMENT){
			processLogic4Follow();
		}

	}


	@Override
	protected void onResume() {
		super.onResume();
		// The null check stops later resumes from registering a second receiver; onDestroy
		// unregisters it.
		if(mReceiver == null){
			mReceiver  = new MyReceiver();
			IntentFilter filter = new IntentFilter("com.obrinor.comment");
			registerReceiver(mReceiver, filter);
		}
	}
	
	private class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = intent.getStringExtra("result");
			// The action is checked again here, and only a result of "OK" reloads.
			if("com.obrinor.comment".equals(intent.getAction())){
				if("OK".equals(msg)){
					processLogic4Follow();
				}	
			}
		}
	}
	


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mReceiver!=null){
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	protected void setTitleView() {
		mTitleView.setTitle("跟帖");
		mTitleView.mLeftBtn.setBackgroundResource(R.drawable.biz_news_detail_back_normal);
		mTitleView.showLeftButton();
	}

	@Override
	protected void setListener() {
		mTitleView.mLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
	}

	
	protected void processLogic4Follow() {
		RequestVo vo = new RequestVo();
		vo.context = context;
		vo.requestUrl = R.string.info_feedback_URL;
		vo.jsonParser = new FollowParser();
		vo.requestDataMap = new HashMap<String, String>();
		// start "0", direction "0" and size "100" request the first page of at most 100 entries.
		vo.requestDataMap.put("start", "0");
		vo.requestDataMap.put("direction", "0");
		vo.requestDataMap.put("size", "100");
		vo.requestDataMap.put("infoid", infoID);
		super.getDataFromServer(vo, callBack);
	}

	@Override
	protected void processLogic() {
		processLogic4Follow();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onClickEvent(View view) {
	}

}
