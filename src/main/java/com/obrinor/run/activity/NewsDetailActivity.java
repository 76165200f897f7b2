/*
 * Shows one news item whose id comes from the "ChoiceInfo" extra. The detail reply fills the
 * title, time and author views and the follow-up button. It then passes the filtered HTML body
 * into a WebView page loaded from the asset blank.html by calling that page's setContent function.
 * A script bridge registered as "image" and "video" opens image and video viewers when the page
 * calls it. The detail is fetched again when a "com.obrinor.comment" broadcast carries result "OK"
 * or the comment screen returns RESULT_OK.
 */
package com.obrinor.run.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obrinor.common.ui.LoginActivity;
import com.obrinor.common.utils.CommonUtils;
import com.obrinor.cycling.R;
import com.obrinor.run.parser.NewsDetailParser;
import com.obrinor.run.utils.DateUtils;
import com.obrinor.run.utils.NetUtil;
import com.obrinor.run.utils.TextUtil;
import com.obrinor.run.vo.GroupDetail;
import com.obrinor.run.vo.NewsDetail;
import com.obrinor.run.vo.RequestVo;

import java.util.HashMap;

/**
 * 资讯新闻详情页面
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class NewsDetailActivity extends BaseActivity {
	/**
	 * Request code for the login or comment screen; only this code triggers a reload in
	 * onActivityResult.
	 */
	private static final int GO_COMMENT = 18;
	/**
	 * Request code for the share screen; onActivityResult does not match it, so the share screen's
	 * result has no effect.
	 */
	protected static final int OPTIONS = 0;
	private TextView mDetailTitle;
	private TextView mNewsTime;
	private TextView mNickName;
	private String infoID;
	/**
	 * Null until the first detail reply, so the click handlers check it before use.
	 */
	private NewsDetail newsDetail;
	private Button backBtn;
	private WebView mWebViews;
	private MyReceiver mReceiver;
	private Button mComment;
	private Button goFollowBtn;
	private Button shareBtn;

	@Override
	protected void onClickEvent(View view) {
	}

	public void goToVideoShowActivity(String videoUri) {
		Intent intent = new Intent(this, VideoShowActivity.class);
		intent.putExtra("videoUri", videoUri);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only on the first resume and kept until onDestroy, so a broadcast that
		// arrives while another screen is on top still refreshes this one.
		if (mReceiver == null) {
			mReceiver = new MyReceiver();
			IntentFilter filter = new IntentFilter("com.obrinor.comment");
			registerReceiver(mReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}

	}
	@SuppressLint("JavascriptInterface")
	@Override
	protected void findViewById() {
		backBtn = (Button) findViewById(R.id.back);
		goFollowBtn = (Button) findViewById(R.id.btn_goto_follow_up);
		mDetailTitle = (TextView) findViewById(R.id.tv_detail_title);
		mNewsTime = (TextView) findViewById(R.id.tv_time);
		mNickName = (TextView) findViewById(R.id.tv_details_nick_name);
		mComment = (Button) findViewById(R.id.et_title_comment);
		mWebViews = (WebView) findViewById(R.id.web_news);
		shareBtn = (Button)findViewById(R.id.share_btn);
		setWebView();
		// The asset page is loaded before any detail arrives because androidCallJS calls the
		// setContent function it defines.
		mWebViews.loadUrl("file:///android_asset/blank.html");
		final ImageOnClickJavaScriptInterface imageJavaScriptInterface = new ImageOnClickJavaScriptInterface();
		// The same object is exposed under both names, so page script can reach getImageUri or
		// getVideoUri through either one.
		mWebViews.addJavascriptInterface(imageJavaScriptInterface, "image");
		mWebViews.addJavascriptInterface(imageJavaScriptInterface, "video");
	}

	private void setWebView() {
		WebSettings webSettings = mWebViews.getSettings();
		Log.i("FontSize", "size:" + webSettings.getTextSize());
		// JavaScript must stay enabled for both the setContent call and the bridge.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setTextSize(WebSettings.TextSize.LARGER);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(false);
		// SINGLE_COLUMN fits the content into one column the width of the view.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebViews.setWebChromeClient(new WebChromeClient());
	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = intent.getStringExtra("result");
			// Both the action and the "OK" result are checked; other results on the same action
			// are ignored.
			if ("com.obrinor.comment".equals(intent.getAction())
					&& "OK".equals(msg)) {
				processLogic4News();
			}
		}
	}

	private void setContent() {
		mDetailTitle.setText(newsDetail.title);
		Log.i("time", String.valueOf(newsDetail.time));
		// Treats time as seconds; multiplying by 1000L gives milliseconds in long arithmetic, so
		// 90 becomes 90000. The trailing " By " leads into the nickname view.
		mNewsTime.setText(DateUtils.dateFormat(newsDetail.time * 1000L)+" By ");
		mNickName.setText(newsDetail.name);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_news_detail_view_layout_copy);
		infoID = getIntent().getStringExtra("ChoiceInfo");
	}

	/**
	 * Sends the same request as processLogic; used for refreshes from the receiver and from
	 * onActivityResult.
	 */
	protected void processLogic4News() {
		RequestVo vo = new RequestVo();
		vo.context = context;
		vo.requestUrl = R.string.info_newsDetail_URL;
		vo.jsonParser = new NewsDetailParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("infoid", infoID);
		super.getDataFromServer(vo, callBack);
	}

	@Override
	protected void processLogic() {
		RequestVo vo = new RequestVo();
		vo.context = context;
		vo.requestUrl = R.string.info_newsDetail_URL;
		vo.jsonParser = new NewsDetailParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("infoid", infoID);
		super.getDataFromServer(vo, callBack);
	}

	private DataCallback<NewsDetail> callBack = new DataCallback<NewsDetail>() {
		@Override
		public void processData(NewsDetail returnObj, boolean flag) {
			newsDetail = returnObj;
			setContent();
			goFollowBtn.setText(newsDetail.comment + "跟帖");
			// The listener is attached only after a detail arrives, so the button does nothing
			// before then. Each reload replaces it with one that reads the new newsDetail.
			goFollowBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NewsDetailActivity.this,FollowUpActivity.class);
					intent.putExtra("infoid", infoID);
					intent.putExtra("shareUrl", newsDetail.share);
					intent.putExtra("comment",newsDetail.comment);
					NewsDetailActivity.this.startActivity(intent);
				}
			});
			if (!TextUtils.isEmpty(newsDetail.content)) {
				// The body goes through filterString, then AddVideoOnclick, AddImgOnclick and
				// filterAutoPlay, innermost first, before it reaches the page.
				String result = TextUtil.filterString(newsDetail.content);
				result = TextUtil.filterAutoPlay(TextUtil.AddImgOnclick(TextUtil.AddVideoOnclick(result)));
				androidCallJS("myBody", result);
			} else {
				// An empty body leaves the page blank and only shows this toast.
				Toast.makeText(context, "未获取到content内容", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	private void androidCallJS(final String div, final String str) {
		Log.i("js", String.valueOf(str));
		// Builds a javascript: URL that calls setContent with the target element id and the HTML
		// as single-quoted string arguments.
		mWebViews.loadUrl("javascript:setContent('" + div + "','" + str + "')");
	}
	
	
	@Override
	protected void setTitleView() {
	}

	@Override
	protected void setListener() {
		mNickName.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		mComment.setOnClickListener(this);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		// Every click, including share, is refused with a toast when there is no network.
		if (!NetUtil.hasNetwork(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "当前网络不可用,请检查网络",
					Toast.LENGTH_SHORT).show();
		} else {
			switch (v.getId()) {
			case R.id.et_title_comment:
				Intent intent = new Intent();
				// A user who is not logged in goes to LoginActivity under the same GO_COMMENT
				// code, so a RESULT_OK from login also reloads the detail.
				if (!CommonUtils.isLogin(context)) {
					intent.setClass(this, LoginActivity.class);
				} else if (newsDetail == null) {
					// Nothing is opened before the detail has loaded.
					break;
				} else {
					intent.setClass(this, PublishCommentActivity.class);
					// 初始化 ID值
					intent.putExtra("infoID", infoID);
					// 初始化 分享链接
					intent.putExtra("shareUrl", newsDetail.share);
					// 初始化 分享图片
					intent.putExtra("sharePic", newsDetail.sharepic);
					// 初始化 分享标题
					intent.putExtra("shareTitle", newsDetail.title);

				}
				startActivityForResult(intent, GO_COMMENT);

				break;
			case R.id.tv_details_nick_name:
				if (newsDetail == null) {
					break;
				}
				Intent goPersonIntent = new Intent(this,
						PersonalPageAvtivity.class);
				GroupDetail groupDetail = new GroupDetail();
				// Only the author's uname is passed, unlike the nearby list, which also sets name
				// and pic.
				groupDetail.create_uname = newsDetail.uname;
				goPersonIntent.putExtra("groupInfo", groupDetail);
				startActivity(goPersonIntent);
				break;
			case R.id.share_btn:
				// Any exception from shareAll ends in the "分享失败" toast; for example, a click
				// before the first reply makes newsDetail null inside shareAll.
				try {
					shareAll();
				} catch (Exception e) {
					Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
				}
				break;

			}
		}

	}
	
	private void shareAll() {
		if (NetUtil.hasNetwork(getApplication())) {
			Intent intent = new Intent(this,ShareAllOptionActivity.class);
			// 初始化 分享链接
			intent.putExtra("shareUrl", newsDetail.share);
			// 初始化 分享图片
			intent.putExtra("sharePic", newsDetail.sharepic);
			// 初始化 分享标题
			intent.putExtra("shareTitle", newsDetail.title);
			
			startActivityForResult(intent, OPTIONS);
		}else {
			Toast.makeText(this.getApplication(),"请检查网络",Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == GO_COMMENT) {
			processLogic4News();
		}
	};

	private class HelloWebViewClient extends WebViewClient {
		// 覆写shouldOverrideUrlLoading实现内部显示网页
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	public void goToImageShowActivity(String imgUri) {
		Intent intent = new Intent(this, ImageShowActivity.class);
		intent.putExtra("imageUrl", imgUri);
		startActivity(intent);
	}

	final class ImageOnClickJavaScriptInterface {

		@JavascriptInterface
		public void getImageUri(String imgUri) {
			Log.i("image", imgUri);
			goToImageShowActivity(imgUri);
		}

		@JavascriptInterface
		public void getVideoUri(String videoUri) {
			Log.i("myvido", videoUri);
			goToVideoShowActivity(videoUri);
		}
	}

	String platform = null;

}
