/*
 * Shows one video's detail page from the VideoInfo passed in the "videoinfo" intent extra, which
 * supplies the info text, the URL loaded into an embedded WebView, the comment count and the share
 * data. loadViewLayout must run before findViewById and setListener, because both read videoInfo
 * and only loadViewLayout assigns it. Tapping the comment box opens PublishCommentActivity, the
 * comment-count button opens VideoCommentActivity, and the share button opens
 * ShareAllOptionActivity, each with the video's id or share fields. The WebView is paused and
 * resumed along with the activity.
 */
package com.obrinor.run.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obrinor.cycling.R;
import com.obrinor.run.vo.VideoInfo;

/**
 * 视频详情界面
 * */
public class VideoDetailActivity extends BaseActivity {

	private WebView webView;
	private TextView tv_Info;
	private Button backBtn;//back按钮
	private Button goFollowBtn;//评论列表
	private EditText mEditComment;//添加评论
	private Button shareBtn;
	private VideoInfo videoInfo;
	/**
	 * Request code passed to startActivityForResult when the share options screen is opened.
	 */
	private static final int OPTIONS = 0;

	@Override
	protected void onClickEvent(View view) {
	}

	@Override
	protected void findViewById() {
		backBtn = (Button) findViewById(R.id.back);
		goFollowBtn = (Button) findViewById(R.id.btn_goto_follow_up);
		webView = (WebView) findViewById(R.id.wv_video);
		tv_Info = (TextView) findViewById(R.id.tv_info);
		mEditComment = (EditText) findViewById(R.id.et_title_comment);
		shareBtn = (Button) findViewById(R.id.share_btn);
		
		// Settings and clients are applied before loadUrl below, so the first page already runs
		// with JavaScript on and its link loads stay in this WebView.
		setWebView();
		tv_Info.setText(videoInfo.info);
		
		webView.loadUrl(videoInfo.video);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		WebSettings webSettings = this.webView.getSettings();
		// JavaScript, file access and plugins are switched on for the embedded video page. Zoom
		// controls and the wide viewport are off, so the page is laid out at the view's own width.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(false);
		
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setWebViewClient(new MyWebViewClient());
		
	}

	@Override
	@SuppressLint("NewApi")
	protected void onPause() {
		super.onPause();
		try {
			// Looks up WebView.onPause by reflection and calls it, so the page's pausable work
			// stops while the activity is paused. Any failure in the lookup or the call is only
			// printed, never thrown.
			webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		try {
			// Mirrors onPause: resumes the WebView's paused work through a reflective call and
			// prints rather than throws on failure.
			webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_video_detail_layout);
		
		// This is the only place videoInfo is assigned. findViewById and setListener depend on
		// this extra being present.
		videoInfo = (VideoInfo) getIntent().getSerializableExtra("videoinfo");
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {
		// Both views route to this activity's onClick, which switches on the view id.
		mEditComment.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		setTitleRightButton();
	}

	private void setTitleRightButton() {
		
		// The label is the feedback count followed by the word for comments, so a feedback of 12
		// shows "12评论".
		goFollowBtn.setText(videoInfo.feedback + "评论");
		
		goFollowBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(VideoDetailActivity.this , VideoCommentActivity.class);
				intent.putExtra("videoId", videoInfo.id);
				intent.putExtra("shareUrl", videoInfo.share);
				
				startActivity(intent);
			}
		});
		
		
	}
	class MyWebChromeClient extends WebChromeClient
	{
		private CustomViewCallback mCustomViewCallback;
 
		private int mOriginalOrientation = 1;
 
		@SuppressLint("NewApi")
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback)
		{ 
			super.onShowCustomView(view, callback); 
		}
		
		public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback)
		{}
		
		@Override
		public void onHideCustomView()
		{}
	}
	
	class MyWebViewClient extends WebViewClient{
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 
			 Log.i("video", url);
			 // Loads every link in this same WebView and returns true, so the system does not hand
			 // the URL to another app.
			 view.loadUrl(url);
			 
			return true;
		}
	}
	@Override
	protected void setTitleView() {}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.et_title_comment:
			Intent intent = new Intent();
			 intent.setClass(this, PublishCommentActivity.class);
			 // A replyId of "0" is sent for a new top-level comment on the video. The adapters
			 // instead send the id of the comment or reply being answered.
			 intent.putExtra("replyId", "0");
			 intent.putExtra("videoid", videoInfo.id);
			 intent.putExtra("shareUrl", videoInfo.share);
			 startActivity(intent);
			break;
		case R.id.share_btn:
			shareAll();
			break;
		default:
			break;
		}
	}
	private void shareAll() {

		// The share screen receives the video's share URL, picture and info text as its link,
		// image and title.
		Intent intent = new Intent(this, ShareAllOptionActivity.class);
		intent.putExtra("shareUrl", videoInfo.share);
		intent.putExtra("sharePic", videoInfo.pic);
		intent.putExtra("shareTitle", videoInfo.info);

		startActivityForResult(intent, OPTIONS);
	}
}
