/*
 * Shows the comments for one event and lets the user open a screen to write a new one. Every load
 * sends the same request, which always starts at offset 0 and asks for a size of 100, and the
 * callback replaces the list adapter. The list reloads in three cases: once in processLogic,
 * whenever the compose screen returns under GO_COMMENT whatever its result code, and when a
 * "com.obrinor.comment" broadcast carries result "OK". The receiver is registered once on the
 * first resume and unregistered in onDestroy.
 */
package com.obrinor.run.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obrinor.cycling.R;
import com.obrinor.run.adapter.EventCommentAdapter;
import com.obrinor.run.parser.EventCommentParser;
import com.obrinor.run.vo.FeedBack;
import com.obrinor.run.vo.RequestVo;
import com.obrinor.run.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
* @ClassName: EventCommentActivity 
* @Description: 活动评论界面
 */
public class EventCommentActivity extends BaseActivity {
	/**
	 * 标题栏
	 */
	private TitleView mTitleView;
	
	/**
	 * 评论列表
	 */
	private ListView mListView;
	
	/**
	 * Acts as a button that opens the compose screen rather than as a text input.
	 */
	private EditText mEditText;
	
	/**
	 * 申明接收刷新数据广播
	 */
	private MyReceiver mReceiver;
	
	/**
	 * Request code that ties the compose screen's return to a reload.
	 */
	private static final int GO_COMMENT = 18;
	
	/**
	 * 事件ID
	 */
	private String eventid;
	
	/**
	 * 分享链接
	 */
	private String shareUrl;
	
	protected List<FeedBack> eventCommentList;
	
	// 响应评论赛事的回调
	private DataCallback<ArrayList<FeedBack>> eventCommentCallBack = new DataCallback<ArrayList<FeedBack>>() {

		@Override
		public void processData(ArrayList<FeedBack> returnObj, boolean paramBoolean) {
			// A new adapter is built on every load, so the list shows only the latest result.
			eventCommentList = returnObj;
			EventCommentAdapter commentAdapter = new EventCommentAdapter(context, eventCommentList, mListView,imageLoader, options,EventCommentActivity.this,eventid,shareUrl);
			mListView.setAdapter(commentAdapter);
		}
	};

	@Override
	protected void onClickEvent(View paramView) {
		
	}

	@Override
	protected void findViewById() {
		// These lookups need the content view that loadViewLayout sets.
		mTitleView = (TitleView)findViewById(R.id.title);
		mListView = (ListView)findViewById(R.id.lv_video_comment);
		mEditText = (EditText)findViewById(R.id.et_title_comment);
	}
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_video_comment_layout);
		eventid = getIntent().getStringExtra("eventid");
		shareUrl = getIntent().getStringExtra("shareUrl");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The null check keeps repeated resumes from registering a second receiver.
		if (null==mReceiver){ 
			mReceiver = new MyReceiver();
			IntentFilter filter=new IntentFilter("com.obrinor.comment"); 
			registerReceiver(mReceiver, filter); 
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only when a receiver was registered, which happens on the first resume.
		if(null!=mReceiver){
			unregisterReceiver(mReceiver);
		}
	}
	
	// 处理发表评论运行结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads whatever the result code, so cancelling the compose screen also refreshes the
		// list.
		if (requestCode==GO_COMMENT) {
			processLogic4Comment();
			return;
		}
	}

	/**
	 * 数据请求方法
	 */
	protected void processLogic4Comment() {
		// 配置参数
		RequestVo requestVo = new RequestVo();
		
		requestVo.requestUrl = R.string.event_feedbacks_URL;
		requestVo.context = context;
		requestVo.jsonParser = new EventCommentParser(); // 过滤请求结果
		
		Map<String,String> map = new HashMap<String,String>();
		// A fixed request: offset 0, size 100, for this event only.
		map.put("start", "0");
		map.put("direction", "0");
		map.put("size", "100");
		map.put("eventid", eventid);

		requestVo.requestDataMap = map;

		super.getDataFromServer(requestVo, eventCommentCallBack);
	}

	@Override
	protected void processLogic() {
		processLogic4Comment();
	}

	@Override
	protected void setListener() {
		mEditText.setOnClickListener(this);
		
		mTitleView.setLeftButtonBackgroud(R.drawable.biz_news_detail_back_normal, new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				EventCommentActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void setTitleView() {
		mTitleView.setTitle("活动评论");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_title_comment: // 响应标题栏评论
			Intent intent =	new Intent(); 
			intent.setClass(this, PublishCommentActivity.class);
			// A replyId of "0" asks the compose screen for a new top-level comment.
			intent.putExtra("replyId", "0"); // 表示发表评论
			intent.putExtra("eventid", eventid);
			intent.putExtra("shareUrl", shareUrl);
			startActivityForResult(intent, GO_COMMENT); // 跳转到发表评论界面
			break;
		default:;
		}
	}

	private class MyReceiver extends BroadcastReceiver { 
		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = intent.getStringExtra("result");
			// Both the action and an "OK" result are needed, so any other result is ignored.
			if("com.obrinor.comment".equals(intent.getAction()) && "OK".equals(msg)){
				processLogic4Comment();
			}
		}       
	}
}
