/*
 * A dialog-style picker that lists share targets for one post and hands each choice off. The
 * picked network is either passed to ShareActivity with a "shareType" extra or shared directly
 * through WeChat, Moments or QQ. onCreate reads the URL, title and image extras, adds the app host
 * prefix to the image path and wires every option to onClick. A touch that no option handles
 * closes the picker.
 */
package com.obrinor.run.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obrinor.common.utils.CommonUtils;
import com.obrinor.cycling.R;
import com.obrinor.run.utils.SwitchApp;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class ShareAllOptionActivity extends BaseActivity{

	private Button cancel;
	private LinearLayout ll_sina;
	private LinearLayout ll_tencent_weibo;
	private LinearLayout ll_qzone;
	private LinearLayout ll_wechat;
	private LinearLayout ll_wechat_comment;
	private LinearLayout ll_qq;
	private String shareTitle;
    private String shareUrl;
    private String sharePic;								//分享图片
	
	@Override
	protected void onClickEvent(View paramView) {
		
	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void loadViewLayout() {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);
		shareUrl=getIntent().getStringExtra("shareUrl");
		shareTitle=getIntent().getStringExtra("shareTitle");
		sharePic=getIntent().getStringExtra("sharePic");
		// The incoming image extra is a path relative to the app host; prefixing it here means
		// ShareActivity and the direct shares all receive the full address.
		sharePic=getString(R.string.app_host_base).concat(sharePic);
		ll_sina=(LinearLayout)findViewById(R.id.ll_sina);
		ll_tencent_weibo=(LinearLayout)findViewById(R.id.ll_tencent_weibo);
		ll_qzone=(LinearLayout)findViewById(R.id.ll_qzone);
		ll_wechat=(LinearLayout)findViewById(R.id.ll_wechat);
		ll_wechat_comment=(LinearLayout)findViewById(R.id.ll_wechat_comment);
		ll_qq=(LinearLayout)findViewById(R.id.ll_qq);
		cancel=(Button)findViewById(R.id.cancel);
		setBtnListener();
	}
	
	private void setBtnListener() {
		ll_sina.setOnClickListener(this);
		ll_tencent_weibo.setOnClickListener(this);
		ll_qzone.setOnClickListener(this);
		ll_wechat.setOnClickListener(this);
		ll_wechat_comment.setOnClickListener(this);
		ll_qq.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {

	}
	
	@Override
	public void onClick(View v) {
		// The intent is filled in before the switch and then used only by the Sina, Tencent Weibo
		// and Qzone branches; the other branches ignore it.
		Intent intent=new Intent();
		intent.putExtra("shareUrl", shareUrl);
		intent.putExtra("shareTitle", shareTitle);
		intent.putExtra("sharePic", sharePic);
		intent.setClass(this, ShareActivity.class);
		switch (v.getId()) {
			case R.id.cancel:
				finish();
				break;
			case R.id.ll_sina:
				intent.putExtra("shareType", "sina");
				startActivity(intent);
				// Finishing after the hand-off means Back from ShareActivity skips this picker;
				// unlike the next two cases, Sina opens with the default transition.
				finish();
				break;
			case R.id.ll_tencent_weibo:
				intent.putExtra("shareType", "qq");
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				finish();
				break;
			case R.id.ll_qzone:
				// ShareActivity has no "qzone" check; this value reaches its final else branch,
				// which handles Qzone.
				intent.putExtra("shareType", "qzone");
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				finish();
				break;
			case R.id.ll_wechat:
				// When WeChat is missing or too old, the tap does nothing and the picker stays
				// open.
				if (CommonUtils.isWeixinInstalled(context)&& CommonUtils.isWeixinSupportAPI(context)) {
					CommonUtils.shareToWeixin(this, shareUrl, sharePic, shareUrl);
				}
				break;
			case R.id.ll_wechat_comment:
				if (CommonUtils.isWeixinInstalled(context)&& CommonUtils.isWeixinSupportMoments(context)) {
					CommonUtils.shareToMoments(this, shareUrl, sharePic, shareUrl);
				}
				break;
			case R.id.ll_qq:
				// For QQ, both the title and the appName are the app's share name, while the post
				// title goes in the summary.
				Bundle params = new Bundle();
				String shareTo = SwitchApp.getShareName(context);
			    params.putString("site", shareUrl);
				params.putString("title", shareTo);
				params.putString("targetUrl", shareUrl);
				params.putString("imageUrl",sharePic);
				params.putString("summary", shareTitle);
				params.putString("appName", shareTo);
				CommonUtils.shareQQ(this, null, params, new MyIUiListener(), sharePic);
				break;
		}
	}
	/**
	 * Gives feedback only for a completed QQ share; cancel and error leave the picker open and
	 * show nothing.
	 */
	class MyIUiListener implements IUiListener {

		@Override
		public void onCancel() {
			
		}

		@Override
		public void onComplete(JSONObject arg0) {
			Toast.makeText(ShareAllOptionActivity.this, "分享成功!", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError arg0) {
			
		}

	}

	@Override
	protected void setTitleView() {
		
	}
}
