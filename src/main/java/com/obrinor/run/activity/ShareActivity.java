/*
 * Lets the user edit and post a share text for one post to the network picked by the "shareType"
 * extra, going through the third-party login screen first when that account is unbound or expired.
 * loadViewLayout reads the intent extras, and findViewById then pre-fills the editor from them, so
 * the two must run in that order. share() posts directly or starts the login screen for a result,
 * and onActivityResult repeats the post once login returns OK. Results reach the user as toasts,
 * either through MyRequestListener or through inline callbacks.
 */
package com.obrinor.run.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obrinor.common.ui.ThirdPartyLoginActivity;
import com.obrinor.common.utils.CommonUtils;
import com.obrinor.cycling.R;
import com.obrinor.run.utils.SwitchApp;
import com.obrinor.run.widget.TitleView;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class ShareActivity extends BaseActivity {
	
	private TitleView mTitleView;
	private EditText et_new_body;
	/**
	 * Chooses the branch in share(): "sina", "qq", and any other value (including null) falls
	 * through to the Qzone branch.
	 */
	private String shareType;
	
	private  String shareTitle;
    private  String shareUrl;
    
    private String sharePic;								//分享图片

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onClickEvent(View paramView) {
		
	}

	@Override
	protected void findViewById() {
		mTitleView=(TitleView) findViewById(R.id.title);
		et_new_body=(EditText)findViewById(R.id.et_new_body);
		// Relies on loadViewLayout having already read shareTitle; otherwise the editor would show
		// "//分享帖子:null".
		et_new_body.setText("//分享帖子:"+shareTitle);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_share_layout);
		shareUrl=getIntent().getStringExtra("shareUrl");
		shareTitle=getIntent().getStringExtra("shareTitle");
		sharePic=getIntent().getStringExtra("sharePic");
		shareType=getIntent().getStringExtra("shareType");
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	protected void setListener() {
		
		mTitleView.setLeftButtonBackgroud(R.drawable.biz_news_detail_back_normal, new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				ShareActivity.this.finish();
				
			}
		});
		mTitleView.setRightButtonBackgroud(R.drawable.icon_completed, new TitleView.OnRightButtonClickListener() {
			@Override
			public void onClick(View button) {
				share();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("sharePic", sharePic);
		// Repeats the share text built in share() because the editor may have changed; it is the
		// edited text, then the URL with no separator, then the app's share name, so "//分享帖子:Ride"
		// with URL "u" gives "//分享帖子:Rideu  (分享自@Name)".
		String shareContent=et_new_body.getText().toString().concat(shareUrl+"  (分享自@"+SwitchApp.getShareName(context)+")");
		// A cancelled or failed login does nothing, and the user stays on this screen to try
		// again.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			// After login, only the bound state is checked again, not expiry as in share().
			case SINA_BOUND_OK:
				if(CommonUtils.isSinaBound(context)){
					CommonUtils.shareSinaUrlPic(this, shareContent, sharePic, new MyRequestListener());
				}
				break;
			case QZONE_BOUND_OK:
				if(CommonUtils.isQQBound(context)){
					CommonUtils.shareQzone(this,sharePic ,shareTitle,shareUrl,shareUrl,shareUrl);
				}
				break;
			// The QQ_BOUND_OK request code is the one share() uses for the "qq" (Tencent Weibo)
			// login, so this branch posts to Tencent Weibo.
			case QQ_BOUND_OK:
				if(CommonUtils.isTencentWeiboBound(context)){
					CommonUtils.shareTencentWeiboPicUrl(this, shareContent, sharePic, new HttpCallback() {
						@Override
						public void onResult(Object object) {
							// A result that is not a ModelResult, or is null, ends up in the catch
							// and shows the failure toast; an unsuccessful ModelResult shows
							// nothing.
							try {
								ModelResult modelResult = (ModelResult) object;
								if (modelResult.isSuccess()) {
									Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					});
				}
				break;

			default:
				break;
			}
		}
	}
	
	
	protected void share() {
		Log.i("sharePic", sharePic);
		// Text is built the same way as in onActivityResult: editor text, URL, then the share-name
		// suffix.
		String shareContent=et_new_body.getText().toString().concat(shareUrl+"  (分享自@"+SwitchApp.getShareName(context)+")");
		if("sina".equals(shareType)){
			// Posts directly only when the account is both bound and not expired; otherwise it
			// opens the login screen with user_type 2 and repeats the post in onActivityResult.
			if(CommonUtils.isSinaBound(context)&&!CommonUtils.isSinaExpired(context)){
				CommonUtils.shareSinaUrlPic(this, shareContent, sharePic, new MyRequestListener());
			}else{
	        	Intent intent=new Intent(this, ThirdPartyLoginActivity.class);
	        	intent.putExtra("user_type", 2);
	        	intent.putExtra("is_bound", true);
	        	startActivityForResult(intent, SINA_BOUND_OK);
	        }
		}else if("qq".equals(shareType)){
			if(CommonUtils.isTencentWeiboBound(context)&&!CommonUtils.isTencentWeiboExpired(context)){
				CommonUtils.shareTencentWeiboPicUrl(this, shareContent, sharePic, new HttpCallback() {
					@Override
					public void onResult(Object object) {
						try {
							ModelResult modelResult = (ModelResult) object;
							if (modelResult.isSuccess()) {
								Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				});
			}else{
				Intent intent=new Intent(this, ThirdPartyLoginActivity.class);
	        	intent.putExtra("user_type", 3);
	        	intent.putExtra("is_bound", true);
	        	startActivityForResult(intent, QQ_BOUND_OK);
			}
		}else{
			// Qzone posts use the title and URL rather than the edited text, so changes in the
			// editor are not sent on this path.
			if(CommonUtils.isQQBound(context)&&!CommonUtils.isQQExpired(context)){
				CommonUtils.shareQzone(this,sharePic ,shareTitle,shareUrl,shareUrl,shareUrl);
			}else{
				Intent intent=new Intent(this, ThirdPartyLoginActivity.class);
	        	intent.putExtra("user_type", 5);
	        	intent.putExtra("is_bound", true);
	        	startActivityForResult(intent, QZONE_BOUND_OK);
			}
		}
	}
	@Override
	protected void setTitleView() {
		mTitleView.setTitle("分享");
	}
	
	/**
	 * Weibo post callbacks: success shows a toast and closes the screen on the UI thread, and both
	 * error kinds go through shareHandler, so the screen stays open for another try.
	 */
	class MyRequestListener implements RequestListener {

		@Override
		public void onComplete(String arg0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "分享成功!", Toast.LENGTH_SHORT).show();
					finish();
				}
			});
		}

		@Override
		public void onError(WeiboException arg0) {
			shareHandler.sendEmptyMessage(SHARE_ERROR);
		}

		@Override
		public void onIOException(IOException arg0) {
			shareHandler.sendEmptyMessage(SHARE_ERROR);
		}
	}
	private static final int SINA_BOUND_OK=0;
    private static final int QZONE_BOUND_OK=1;
    private static final int QQ_BOUND_OK=2;
    
    protected static final int SHARE_OK = 10;
    protected static final int SHARE_ERROR = 11;

    /**
     * Created with the no-argument Handler constructor during activity construction, so its
     * messages are handled on the main thread's looper, where toasts can be shown.
     */
    private Handler shareHandler = new Handler(){

    	@Override
    	public void handleMessage(Message msg) {

    		switch (msg.what) {

    		case SHARE_OK:
    			Toast.makeText(context, "分享成功!", Toast.LENGTH_SHORT).show();
    			break;

    		case SHARE_ERROR:
    			Toast.makeText(context, "分享失败!", Toast.LENGTH_SHORT).show();
    			break;
    		}
    	}

    };
}
