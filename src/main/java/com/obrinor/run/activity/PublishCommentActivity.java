/*
 * Publishes a comment on an event, photo, video or info item, depending on which id the launching
 * intent carries, and can then share it to Sina Weibo, Tencent Weibo or QQ Zone. Each share target
 * has an image button that toggles a checked flag. An unbound or expired account is first sent to
 * the third-party login screen, and its button is toggled only if the result is RESULT_OK and the
 * account is now bound. Sending posts through getDataFromServer to publishCallBack, which
 * broadcasts a refresh and then either finishes or hands the text to disposeShare, whose Tencent
 * and Sina callbacks finish the screen.
 */
package com.obrinor.run.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obrinor.common.ui.ThirdPartyLoginActivity;
import com.obrinor.common.utils.CommonUtils;
import com.obrinor.cycling.R;
import com.obrinor.run.parser.PublishParser;
import com.obrinor.run.utils.SwitchApp;
import com.obrinor.run.vo.PublishCallBack;
import com.obrinor.run.vo.RequestVo;
import com.obrinor.run.widget.TitleView;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.HashMap;

/**
 * @category 发布评论
 * 
 */
public class PublishCommentActivity extends BaseActivity {

	private TitleView mTitleView;

	private EditText mBodyContent;

	private ImageButton sina_weibo_img_btn,qq_img_btn,qzone_img_btn;

	/**
	 * Each isXChecked flag holds its button's toggled state, and the matching xState holds the
	 * share decision; the check methods keep the two equal.
	 */
	private boolean isSinaChecked = false,isQZONEChecked = false,isQQChecked = false;

	/**
	 * Target ids and the reply id come from the intent, while body holds the last text sent.
	 */
	private String eventid,photoid,infoID,videoid,feedbackid,body;

	private String shareUrl;//分享链接

	private String sharePic;//分享图片

	private String shareTitle;//分享标题

	private boolean sinaState,qzoneState,qqState;//分别为三种状态的勾选状态

	private final static int SHARE_OK = 100;

	/**
	 * Request codes for the three login screens, which onActivityResult uses to tell which button
	 * to toggle.
	 */
	private final static int SINA_BOUND_OK = 0;

	private final static int QZONE_BOUND_OK = 1;

	private final static int QQ_BOUND_OK = 2;


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sina_weibo_img_btn:
			// An unbound or expired Sina account opens the login screen with user_type 2 in
			// binding mode instead of toggling, and the toggle then happens in onActivityResult.
			if(!CommonUtils.isSinaBound(context)||CommonUtils.isSinaExpired(context)){
				Intent intent = new Intent(this, ThirdPartyLoginActivity.class);
				intent.putExtra("user_type", 2);
				intent.putExtra("is_bound", true);
				startActivityForResult(intent, SINA_BOUND_OK);
			}else{
				checkSinaButton();
			}
			break;
		case R.id.qq_img_btn:
			// Tencent Weibo uses user_type 3 with QQ_BOUND_OK, while the QQ Zone branch below
			// checks the QQ binding and uses user_type 5.
			if(!CommonUtils.isTencentWeiboBound(context)||CommonUtils.isTencentWeiboExpired(context)){
				Intent qqIntent = new Intent(this, ThirdPartyLoginActivity.class);
				qqIntent.putExtra("user_type", 3);
				qqIntent.putExtra("is_bound", true);
				startActivityForResult(qqIntent, QQ_BOUND_OK);
			}else{
				checkQQButton();
			}
			break;
		case R.id.qzone_img_btn:
			if(!CommonUtils.isQQBound(context)||CommonUtils.isQQExpired(context)){
				Intent qqIntent = new Intent(this, ThirdPartyLoginActivity.class);
				qqIntent.putExtra("user_type", 5);
				qqIntent.putExtra("is_bound", true);
				startActivityForResult(qqIntent, QZONE_BOUND_OK);
			}else{
				checkQZONEButton();
			}
			break;
		default:
			break;
		}
	}

	private void checkQQButton() {
		// Flips the image and sets qqState to the new checked value. For example, going from
		// unchecked to checked shows sync_qq_yes and makes qqState true.
		if(isQQChecked){
			qq_img_btn.setImageResource(R.drawable.sync_qq_no);
			qqState = false;
		}else{
			qq_img_btn.setImageResource(R.drawable.sync_qq_yes);
			qqState = true;
		}
		isQQChecked = !isQQChecked;
	}

	private void checkQZONEButton() {
		if(isQZONEChecked){
			qzone_img_btn.setImageResource(R.drawable.sync_qzone_no);
			qzoneState = false;
		}else{
			qzone_img_btn.setImageResource(R.drawable.sync_qzone_yes);
			qzoneState = true;
		}
		isQZONEChecked = !isQZONEChecked;
	}

	private void checkSinaButton() {
		if(isSinaChecked){
			sina_weibo_img_btn.setImageResource(R.drawable.sync_sina_weibo_no);
			sinaState = false;
		}else{
			sina_weibo_img_btn.setImageResource(R.drawable.sync_sina_weibo_yes);
			sinaState = true;
		}
		isSinaChecked = !isSinaChecked;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful login that actually left the account bound toggles its button, so a
		// cancelled login leaves the button as it was.
		if(resultCode==RESULT_OK){
			if(requestCode == SINA_BOUND_OK){
				if(CommonUtils.isSinaBound(context)){
					checkSinaButton();
				}
			}else if(requestCode == QZONE_BOUND_OK){
				// QZONE_BOUND_OK is checked against the QQ binding, the same check the QQ Zone
				// branch uses in onClick.
				if(CommonUtils.isQQBound(context)){
					checkQZONEButton();
				}
			}else if(requestCode == QQ_BOUND_OK){
				if(CommonUtils.isTencentWeiboBound(context)){
					checkQQButton();
				}
			}
		}
	}

	@Override
	protected void onClickEvent(View view) {
	}

	@Override
	protected void findViewById() {
		mTitleView = (TitleView) findViewById(R.id.title);
		mBodyContent = (EditText) findViewById(R.id.et_new_body);
		sina_weibo_img_btn = (ImageButton) findViewById(R.id.sina_weibo_img_btn);
		qq_img_btn = (ImageButton) findViewById(R.id.qq_img_btn);
		qzone_img_btn = (ImageButton) findViewById(R.id.qzone_img_btn);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_publish_comment_layout);
		// sendNewComment uses the first non-empty value of eventid, photoid, videoid and infoID,
		// in that order.
		feedbackid = getIntent().getStringExtra("replyId");
		eventid = getIntent().getStringExtra("eventid");
		photoid = getIntent().getStringExtra("photoid");
		videoid = getIntent().getStringExtra("videoid");
		infoID = getIntent().getStringExtra("infoID");
		shareUrl = getIntent().getStringExtra("shareUrl");
		shareTitle = getIntent().getStringExtra("shareTitle");
		sharePic = getIntent().getStringExtra("sharePic");
		// A non-empty relative picture path is made absolute with the app host, and a null one
		// stays null, so the share code falls back to text-only posts.
		if(!TextUtils.isEmpty(sharePic)){
			sharePic = context.getString(R.string.app_host_base).concat(sharePic);
		}
		Log.i("sharePic", sharePic+"");
	}

	@Override
	protected void processLogic() {
	}

	protected void process4PublishLogic() {
	}

	private DataCallback<PublishCallBack> publishCallBack = new DataCallback<PublishCallBack>() {
		@Override
		public void processData(PublishCallBack returnObj, boolean flag) {
			// A null result shows no message and keeps the screen open.
			if(returnObj!=null){
				Toast.makeText(PublishCommentActivity.this, "回复成功!", Toast.LENGTH_SHORT).show();
				// The broadcast goes out before sharing, so lists refresh even when a share fails,
				// and when any target is checked, finishing is left to the share callbacks.
				notifyUpdateUI();
				if(isShare()){
					disposeShare(shareUrl);
				}else{
					finish();
				}
			}
		}
	};

	@Override
	protected void setListener() {
		sina_weibo_img_btn.setOnClickListener(this);
		qq_img_btn.setOnClickListener(this);
		qzone_img_btn.setOnClickListener(this);
		mTitleView.setLeftButtonBackgroud(R.drawable.icon_cancel, new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});

		mTitleView.setRightButtonBackgroud(R.drawable.icon_completed, new TitleView.OnRightButtonClickListener() {

			@Override
			public void onClick(View button) {
				sendNewComment();

			}
		});
	}

	protected void sendNewComment() {
		body = mBodyContent.getText().toString();
		Log.d("imageUrl",body+"");
		// TextUtils.isEmpty treats text made only of spaces as non-empty, so such text is still
		// sent.
		if(TextUtils.isEmpty(mBodyContent.getText().toString())){
			Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();
		}else{
			RequestVo vo = new RequestVo();
			vo.context = context;
			// The info URL is the default, and each branch replaces the URL and fills that
			// target's parameters. The photo branch sends the text as comments instead of
			// feedback, and the info branch sends no feedbackid. With none of the ids set, the
			// request goes to the info URL with no parameters.
			vo.requestUrl = R.string.info_feedback_publish_URL;
			vo.jsonParser = new PublishParser();
			vo.requestDataMap = new HashMap<String, String>();
			if(!TextUtils.isEmpty(eventid)){
				vo.requestUrl = R.string.event_feedback_publish_URL;
				vo.requestDataMap.put("eventid", eventid);
				vo.requestDataMap.put("feedbackid", feedbackid);
				vo.requestDataMap.put("feedback", body);
			}else if(!TextUtils.isEmpty(photoid)){
				vo.requestUrl = R.string.photo_feedback_publish_URL;
				vo.requestDataMap.put("photoid", photoid);
				vo.requestDataMap.put("feedbackid", feedbackid);
				vo.requestDataMap.put("comments", body);
			}else if(!TextUtils.isEmpty(videoid)){
				vo.requestUrl = R.string.video_feedback_publish_URL;
				vo.requestDataMap.put("videoid", videoid);
				vo.requestDataMap.put("feedbackid", feedbackid);
				vo.requestDataMap.put("feedback", body);
			}else if(!TextUtils.isEmpty(infoID)){
				vo.requestUrl = R.string.info_feedback_publish_URL;
				vo.requestDataMap.put("infoid", infoID);
				vo.requestDataMap.put("feedback", body);
			}
			super.getDataFromServer(vo, publishCallBack);
		}
	}

	@Override
	protected void setTitleView() {
		mTitleView.setTitle("发表评论");
	}

	/**
	 * 更新列表
	 */
	protected void notifyUpdateUI(){
		Intent intent = new Intent();
		// Receivers registered for this action get result OK after each successful post.
		intent.setAction("com.obrinor.comment");
		intent.putExtra("result", "OK");
		sendBroadcast(intent);
	}

	/**
	 * 判断是否需要分享
	 * @return
	 */
	protected boolean isShare(){
		return qzoneState ||sinaState || qqState;
	}

	/**
	 * 进行分享处理
	 * @param shareUrl 分享的链接
	 */
	protected void disposeShare(String shareUrl) {
		Log.i("sharePic", sharePic+"");
		String shareName = SwitchApp.getShareName(context);
		String shareContent;
		// With a title the text is the body, a tab, "//", the title, the link and the share-from
		// tag with shareName, and without a title that part is left out. For example, body "Nice",
		// title "Ride" and link L give "Nice\t//  Ride  L  (分享自:@name)".
		if(shareTitle!=null){
			shareContent = mBodyContent.getText().toString().concat("\t//  ").concat(shareTitle).concat("  "+shareUrl).concat("  (分享自:@"+shareName+")");
		}else{
			shareContent = mBodyContent.getText().toString().concat("\t  //  ").concat("  "+shareUrl+"  (分享自:@"+shareName+")");
		}
		// The fallback to shareName happens only after the text is built, so QQ Zone gets a title
		// while the text still has no title part.
		if(shareTitle==null){
			shareTitle = shareName;
		}
		//QQ空间分享逻辑
		if(qzoneState){
			// No callback is passed here, so if QQ Zone is the only target, nothing in this method
			// finishes the screen. The link is passed as both of the last two arguments.
			CommonUtils.shareQzone(this, sharePic, shareTitle, shareContent,shareUrl, shareUrl);
		}
		//腾讯微博分享逻辑
		if(qqState){
			HttpCallback qqCallBack = new HttpCallback() {
				@Override
				public void onResult(Object object) {
					ModelResult result = (ModelResult) object;
					// A null or unsuccessful result counts as a failure, and the screen closes
					// either way.
					Toast.makeText(context, result != null && result.isSuccess() ? "分享成功!" : "分享失败", Toast.LENGTH_SHORT).show();
					finish();
				}
			};
			// With a picture URL the picture variant is used, otherwise a text-only post is sent.
			if(sharePic != null){
				CommonUtils.shareTencentWeiboPicUrl(this, shareContent, sharePic, qqCallBack);
			}else{
				CommonUtils.shareTencentWeibo(this, shareContent, qqCallBack);
			}
		}
		//新浪微博分享逻辑
		if(sinaState){
			if(sharePic != null){
				// Each Sina call gets its own listener, which shows a toast and finishes on the UI
				// thread.
				CommonUtils.shareSinaUrlPic(this, shareContent, sharePic, new MyRequestListener());
			}else{
				CommonUtils.shareSina(this, shareContent, new MyRequestListener());
			}
		}
	}



	class MyRequestListener implements RequestListener {
		@Override
		public void onComplete(String response) {
			// The toast and finish are posted to the UI thread because the Sina callback is not
			// assumed to run there.
			PublishCommentActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, "分享成功!", Toast.LENGTH_SHORT).show();
					finish();
				}
			});
		}

		@Override
		public void onError(WeiboException e) {
			shareFailed();
		}

		@Override
		public void onIOException(IOException e) {
			shareFailed();
		}

		/**
		 * Weibo errors and IO errors end the same way, with a failure toast and finish.
		 */
		private void shareFailed() {
			PublishCommentActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
					finish();
				}
			});
		}
	}
}
