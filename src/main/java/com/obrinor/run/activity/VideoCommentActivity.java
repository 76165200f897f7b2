/*
 * Shows up to 100 comments for one video and reloads them after a new comment is published.
 * Tapping the comment field opens PublishCommentActivity for a top-level reply. The list reloads
 * when that screen returns RESULT_OK, or when a "com.obrinor.comment" broadcast carries result
 * "OK". Each reload fetches the first 100 comments and replaces the adapter.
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
import com.obrinor.run.adapter.VideoCommentAdapter;
import com.obrinor.run.parser.VideoCommentParser;
import com.obrinor.run.vo.FeedBack;
import com.obrinor.run.vo.RequestVo;
import com.obrinor.run.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoCommentActivity extends BaseActivity {
	private ListView mListView;
	protected List<FeedBack> videoCommentList;
	private TitleView mTitleView;
	private EditText mEditText;
	private String videoId;
	private MyReceiver mReceiver;
	private String shareUrl;
	/**
	 * Request code that marks the publish screen's result in onActivityResult.
	 */
	private static final int GO_COMMENT = 18;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == GO_COMMENT) {
			processLogic4Comment();
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver exists only once onResume has run, so the null check avoids unregistering
		// one that was never registered.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}
	private DataCallback videoCommentCallBack = new DataCallback<ArrayList<FeedBack>>() {

		@Override
		public void processData(ArrayList<FeedBack> returnObj,
				boolean fromCache) {
		    	videoCommentList = returnObj;
		    	// The adapter also receives this activity, the video id and the share URL, so rows
		    	// can start their own replies.
		    	VideoCommentAdapter commentAdapter = new VideoCommentAdapter(context, videoCommentList, mListView, imageLoader, options,VideoCommentActivity.this,videoId,shareUrl);
				mListView.setAdapter(commentAdapter);
		}
	};
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.et_title_comment:
			Intent intent = new Intent();
			intent.setClass(this, PublishCommentActivity.class);
			// The reply id "0" marks a comment on the video itself rather than a reply to another
			// comment.
			intent.putExtra("replyId", "0");
			intent.putExtra("videoid", videoId);
			intent.putExtra("shareUrl", shareUrl);
			startActivityForResult(intent,GO_COMMENT);
			break;
		}
		
	}
	@Override
	protected void onClickEvent(View view) {
		
	}
	@Override
	protected void findViewById() {
		mTitleView = (TitleView) findViewById(R.id.title);
		mListView = (ListView) findViewById(R.id.lv_video_comment);
		mEditText = (EditText) findViewById(R.id.et_title_comment);
		
	}
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_video_comment_layout);
		 videoId=getIntent().getStringExtra("videoId");
		 shareUrl=getIntent().getStringExtra("shareUrl");
	}
    

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs on every return to the screen; the null check registers the receiver once,
		// and it stays registered until onDestroy.
		if (mReceiver == null) {
			mReceiver = new MyReceiver();
			IntentFilter filter = new IntentFilter("com.obrinor.comment");
			registerReceiver(mReceiver, filter);
		}
	}
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = intent.getStringExtra("result");
			// Both the action and the result extra must match; any other broadcast is ignored.
			if ("com.obrinor.comment".equals(intent
					.getAction()) && "OK".equals(msg)) {
				processLogic4Comment();
			}
		}
	}
	protected void processLogic4Comment() {
        RequestVo vo = new RequestVo();
	    vo.requestUrl = R.string.video_feedbacks_URL;
		vo.context = context;
		vo.jsonParser = new VideoCommentParser();
		vo.requestDataMap = new HashMap<String, String>();
		// Always the first 100 comments from the start; anything beyond that is not shown.
		vo.requestDataMap.put("start", "0");
		vo.requestDataMap.put("direction", "0");
		vo.requestDataMap.put("size", "100");
		vo.requestDataMap.put("videoid", videoId);
		super.getDataFromServer(vo, videoCommentCallBack);
		
	}
	@Override
	protected void processLogic() {
		// The initial load uses the same request as every reload.
		processLogic4Comment();
		
	}
	@Override
	protected void setListener() {
		mEditText.setOnClickListener(this);
		mTitleView.setLeftButtonBackgroud(R.drawable.biz_news_detail_back_normal, new TitleView.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				finish();
				
			}
		});
	}
	@Override
	protected void setTitleView() {
		mTitleView.setTitle("视频评论");
		
	}

}
