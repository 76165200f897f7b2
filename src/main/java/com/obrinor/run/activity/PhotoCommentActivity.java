/*
 * Lists comments on one photo, using the "photoid", "grougId" and "shareUrl" extras.
 * processLogic4Comment fetches up to 100 comments and builds a fresh adapter. It runs at start,
 * when PublishCommentActivity returns RESULT_OK, and when a "com.obrinor.comment" broadcast
 * carries result "OK". Tapping the comment box opens the publish screen for a top-level comment.
 */
package com.obrinor.run.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obrinor.cycling.R;
import com.obrinor.run.adapter.PhotoCommentAdapter;
import com.obrinor.run.parser.PhotoCommentParser;
import com.obrinor.run.vo.FeedBack;
import com.obrinor.run.vo.RequestVo;
import com.obrinor.run.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 相片评论Activity
 */
public class PhotoCommentActivity extends BaseActivity {
	/** 标题栏 */
	private TitleView mTitleView;
	/** 相片评论列表 */
	private ListView mListView;
	/** 评论 对象列表 */
	protected ArrayList<FeedBack> photoCommentList;
	private String photoid;
	private String grougId;
	private String shareUrl;
	private EditText mEditText;
	
	/** 评论列表回调方法 */
	private DataCallback photoCommentCallBack = new DataCallback<ArrayList<FeedBack>>() {
		@Override
		public void processData(ArrayList<FeedBack> paramT, boolean paramBoolean) {
			photoCommentList = paramT;
			// Besides the list, the adapter gets this activity, the photo id and the share URL;
			// each reload replaces it.
			PhotoCommentAdapter adapter = new PhotoCommentAdapter(context, photoCommentList, mListView, imageLoader, options,PhotoCommentActivity.this,photoid,shareUrl);
			mListView.setAdapter(adapter);
		}

	};
	/**
	 * Request code that lets onActivityResult know the result came from the publish screen.
	 */
	private static final int GO_COMMENT = 18;
	private MyReceiver mReceiver;

	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The EditText acts as a button here: a tap opens the publish screen rather than taking
		// input.
		case R.id.et_title_comment:
			Intent intent = new Intent();
			intent.setClass(this, PublishCommentActivity.class);
			intent.putExtra("replyId", "0"); // 主贴
			intent.putExtra("photoid", photoid);
			startActivityForResult(intent, GO_COMMENT);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onClickEvent(View paramView) {

	}

	@Override
	protected void findViewById() {
		mTitleView = (TitleView) findViewById(R.id.title);
		mListView = (ListView) findViewById(R.id.lv_photo_comment);
		
		mEditText = (EditText) findViewById(R.id.et_title_comment);
		
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_photo_comment_layout);
		photoid = getIntent().getStringExtra("photoid");
		grougId = getIntent().getStringExtra("grougId");
		shareUrl = getIntent().getStringExtra("shareUrl");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers only once, since onResume runs each time the screen returns; onDestroy
		// unregisters this same receiver.
		if(mReceiver==null){
			mReceiver = new MyReceiver();
			IntentFilter filter = new IntentFilter("com.obrinor.comment");
			registerReceiver(mReceiver, filter );
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mReceiver!=null){
			unregisterReceiver(mReceiver);
		}
	}
	
	private class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String msg;
			msg = intent.getStringExtra("result");
			// Both the action and the "OK" result must match before the list is reloaded.
			if("com.obrinor.comment".equals(intent.getAction()) && "OK".equals(msg)){
				processLogic4Comment(); // 评论列表更新，重新加载
			}
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with GO_COMMENT reloads; a publish screen closed any other way leaves the
		// list as is.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case GO_COMMENT:
				processLogic4Comment();
				break;
			}
		}
	}

	protected void processLogic4Comment() {

		// 调用网络请求获得评论列表
		RequestVo methodRequestVo = new RequestVo();
		methodRequestVo.requestUrl = R.string.photo_feedbacks_URL;
		methodRequestVo.context = context;
		methodRequestVo.jsonParser = new PhotoCommentParser();
		methodRequestVo.requestDataMap = new HashMap<String, String>();
		methodRequestVo.requestDataMap.put("start", "0");
		methodRequestVo.requestDataMap.put("direction", "0");
		methodRequestVo.requestDataMap.put("size", "100");
		// The group id goes in the "type" field, as in the photo list request, with the photo id
		// alongside.
		methodRequestVo.requestDataMap.put("type", grougId);
		methodRequestVo.requestDataMap.put("photoid", photoid);
		super.getDataFromServer(methodRequestVo, photoCommentCallBack);
	}
	
	@Override
	protected void processLogic() {

		processLogic4Comment();
		
	}

	@Override
	protected void setListener() {
		mEditText.setOnClickListener(this);

		// 返回按钮
		mTitleView.setLeftButtonBackgroud(R.drawable.biz_news_detail_back_normal, new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
	}

	@Override
	protected void setTitleView() {
		mTitleView.setTitle("相片评论");
	}
}
