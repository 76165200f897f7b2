/*
 * Shows a local photo, takes a description, uploads it, then opens the new photo's detail page and
 * optionally shares it to up to three social services. Tapping a share button either opens a
 * third-party login, when that service is not bound or its authorization has expired, or flips
 * that service's toggle. A successful bind returning through onActivityResult flips the toggle
 * too. The three *State flags set by the toggles decide, after a successful upload, whether
 * disposeShare runs or the activity simply finishes. When the Sina toggle is on, the screen closes
 * only through MyRequestListener.
 */
package com.obrinor.run.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.obrinor.common.ui.ThirdPartyLoginActivity;
import com.obrinor.common.utils.CommonUtils;
import com.obrinor.cycling.R;
import com.obrinor.run.parser.UploadPhotoParser;
import com.obrinor.run.utils.Constant;
import com.obrinor.run.utils.ImageUtil;
import com.obrinor.run.vo.RequestVo;
import com.obrinor.run.vo.UploadPhotoCallBack;
import com.obrinor.run.widget.TitleView;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class UploadPhotoActivity extends BaseActivity{
	private ImageView iv_photo_upload;		//原图显示
	private Bitmap upLoadBitmap;
	private EditText et_new_body;	
	private TitleView mTitleView;
	private ImageButton sinaImg;
	private ImageButton qzoneImg;
	private ImageButton qqImg;
	private String photoPath;
	/**
	 * Request codes for the login screens; they share the value space of startActivityForResult
	 * only, not of mHandler messages.
	 */
	private static final int SINA_BOUND_OK=0;
	private boolean qzoneState;
	private boolean qqState;
	private boolean sinaState;
	private static final int QZONE_BOUND_OK=1;
	private static final int QQ_BOUND_OK=2;
	/**
	 * Message code for mHandler; its value 0 equals SINA_BOUND_OK, but the two never meet because
	 * one is a request code and the other a handler message.
	 */
	private static final int SHARE_SUCCESS=0;
	private String describe;
	 @SuppressLint("HandlerLeak")
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHARE_SUCCESS:
					finish();
					
					break;
								

				}
			}
		};
	    
	/*
	 * 确定分享
	 */
	public void upload(View view){
		// The description is captured at tap time and reused later as both the upload field and
		// the QQ Zone share text.
		describe = et_new_body.getText().toString();
		processLogic4Upload();
	}	
	@Override
	public void onClick(View v) {
		
	switch(v.getId()){
		case R.id.sina_weibo_img_btn:
			// The toggle is not flipped here when a login is needed; it flips in onActivityResult
			// only after the bind is confirmed, so a cancelled login leaves the button off.
			if(!CommonUtils.isSinaBound(context) || CommonUtils.isSinaExpired(context)){
				Intent intent = new Intent(this, ThirdPartyLoginActivity.class);
				intent.putExtra("user_type", 2);
				intent.putExtra("is_bound", true);
				startActivityForResult(intent, SINA_BOUND_OK);
			}else{
				checkSinaButton();
			}
			break;
		case R.id.qq_img_btn:
			if(!CommonUtils.isTencentWeiboBound(context) || CommonUtils.isTencentWeiboExpired(context)){
				Intent intent = new Intent(this, ThirdPartyLoginActivity.class);
				intent.putExtra("user_type", 3);
				intent.putExtra("is_bound", true);
				startActivityForResult(intent, QQ_BOUND_OK);
			}else{
				checkQQButton();
			}
			break;
		case R.id.qzone_img_btn:
			if(!CommonUtils.isQQBound(context) || CommonUtils.isQQExpired(context)){
				Intent intent = new Intent(this, ThirdPartyLoginActivity.class);
				intent.putExtra("user_type", 5);
				intent.putExtra("is_bound", true);
				startActivityForResult(intent, QZONE_BOUND_OK);
			}else{
				checkQZONEButton();
			}
			break;
		
	}	

	}
	/**
	 * Flips the QQ toggle and keeps qqState equal to the new isQQChecked value; for example, false
	 * becomes true with the "yes" icon shown.
	 */
	private void checkQQButton() {
		if(isQQChecked){
			qqImg.setImageResource(R.drawable.sync_qq_no);
			qqState=false;
		}else {
			qqImg.setImageResource(R.drawable.sync_qq_yes);
			qqState=true;
		}
		isQQChecked = !isQQChecked;
		
	}
	private void checkQZONEButton() {
		if(isQZONEChecked){
			qzoneImg.setImageResource(R.drawable.sync_qzone_no);
			qzoneState=false;
		}else {
			qzoneImg.setImageResource(R.drawable.sync_qzone_yes);
			qzoneState=true;
		}
		isQZONEChecked = !isQZONEChecked;
		
	}
	private boolean isQQChecked = false;
	private boolean isQZONEChecked = false;
	/**
	 *	点击分享按钮后的处理
	 */
	private void checkSinaButton() {
		if(isSinaChecked){
			sinaImg.setImageResource(R.drawable.sync_sina_weibo_no);
			sinaState=false;
		}else{
			sinaImg.setImageResource(R.drawable.sync_sina_weibo_yes);
			sinaState=true;
			}
		isSinaChecked = !isSinaChecked;
		}
	
	private boolean isSinaChecked = false;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only RESULT_OK with a confirmed bind flips a toggle; any other result leaves all three
		// states as they were.
		if(resultCode == RESULT_OK)
			if(requestCode==SINA_BOUND_OK && CommonUtils.isSinaBound(context)){
				  checkSinaButton();
			  }else if(requestCode==QZONE_BOUND_OK){
				  if( CommonUtils.isQQBound(context)){
				        checkQZONEButton();
				  }
			  }else if(requestCode==QQ_BOUND_OK){
				  if( CommonUtils.isTencentWeiboBound(context)){
				        checkQQButton();
				  }
			  }
		
	}
	@Override
	protected void onClickEvent(View view) {
		
	}

	@Override
	protected void findViewById() {
		iv_photo_upload=(ImageView) findViewById(R.id.iv_photo_upload);
		et_new_body=(EditText) findViewById(R.id.et_new_body);
		mTitleView = (TitleView)findViewById(R.id.title);
		sinaImg = (ImageButton) findViewById(R.id.sina_weibo_img_btn);
		qzoneImg = (ImageButton) findViewById(R.id.qzone_img_btn);
		qqImg = (ImageButton) findViewById(R.id.qq_img_btn);
		// setImageView reads upLoadBitmap, which is set in loadViewLayout, so loadViewLayout must
		// run before this method or the image view stays empty.
		setImageView();
		
	}
	private void setImageView() {
      iv_photo_upload.setImageBitmap(upLoadBitmap);		
	}
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_upload_photo_layout);
		// The same path is decoded for preview here and sent as the file1 field of the upload.
		photoPath=getIntent().getStringExtra("photoPath");
		upLoadBitmap=ImageUtil.getImageFromLocal(photoPath);
		
	}
	protected void processLogic4Upload() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.photo_upload;
		vo.context=context;
		vo.jsonParser=new UploadPhotoParser();
		vo.requestDataMap=new HashMap<String, String>();
		// Uploads exactly one file, so only the indexed keys file1 and describe1 are filled to
		// match count 1.
		vo.requestDataMap.put("count", "1");
		vo.requestDataMap.put("file1", photoPath);
		vo.requestDataMap.put("describe1", describe);
		super.getDataFromServerUpload(vo, uploadPhotoListCallBack);
		
	}
	private DataCallback uploadPhotoListCallBack = new DataCallback<ArrayList<UploadPhotoCallBack>>(){

		@Override
		public void processData(ArrayList<UploadPhotoCallBack> returnObj,boolean fromCache) {
			// A null result does nothing and leaves the screen open; a non-null list must hold at
			// least one element, since the first is read directly.
			if(returnObj!=null){
				Toast.makeText(context, "上传成功!", Toast.LENGTH_SHORT).show();
					
					UploadPhotoCallBack info = returnObj.get(0);
					String shareUrl = info.share;
					// The server returns a relative picture path, which is made absolute by
					// prefixing the app_host_base string resource.
					String picUrl = context.getString(R.string.app_host_base).concat(info.pic);
					goToPhotoDetail(returnObj);
					// Closes the photo-editing screen held in Constant before either sharing or
					// finishing.
					Constant.gloalEditPhotoInstance.finish();
					// With no toggle on, the screen finishes at once; otherwise finishing is left
					// to the share callbacks.
					if(isShare()){
					disposeShare(shareUrl,picUrl);
					}else{ 
						finish();	
					}
			}
		}
		
	};
	private void disposeShare(String shareUrl,String picUrl) {
		Log.i("imageUrl", picUrl+"");
		if(qzoneState){
			// The share URL fills all three link-related arguments of the QQ Zone call.
			CommonUtils.shareQzone(this, picUrl, describe, shareUrl, shareUrl, shareUrl);
			
		}
		if(qqState){
			if(picUrl!=null){
			CommonUtils.shareTencentWeiboPicUrl(this, shareUrl, picUrl, new HttpCallback(){

				@Override
				public void onResult(Object object) {
                   ModelResult model;
				try {
					// A null or non-ModelResult object ends in the catch and shows the failure
					// toast; an unsuccessful model shows nothing.
					model = (ModelResult) object;
					if(model.isSuccess()){
						Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
						
					}
				} catch (Exception e) {
					Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				}
				
			});
			}else{
				CommonUtils.shareTencentWeibo(this,shareUrl, new HttpCallback(){

					@Override
					public void onResult(Object object) {
	                   ModelResult model;
					try {
						model = (ModelResult) object;
						if(model.isSuccess()){
							Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
							
						}
					} catch (Exception e) {
						Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					}
					
				});
				
			}
		}
		// The Sina share is the only one wired to close this screen, through MyRequestListener.
		if(sinaState){
			if(picUrl!=null){
				CommonUtils.shareSinaUrlPic(this, shareUrl, picUrl, new MyRequestListener());
			}else{
				CommonUtils.shareSina(this, shareUrl, new MyRequestListener());}
		}
	}

	@Override
	protected void processLogic() {
		et_new_body.setMaxLines(500);
		
	}
	/**
	 * Every callback moves to the UI thread before showing a toast or finishing. Success finishes
	 * through mHandler, an error finishes directly, and an IOException only shows a toast and
	 * leaves the screen open.
	 */
	class MyRequestListener implements RequestListener {

		@Override
		public void onComplete(String response) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
			    	mHandler.sendEmptyMessage(SHARE_SUCCESS);
				}
			});

		}

		@Override
		public void onError(WeiboException e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
					finish();
				}
			});
		}

		@Override
		public void onIOException(IOException e) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
				}
			});
		}

	}
	protected void goToPhotoDetail(ArrayList<UploadPhotoCallBack> returnObj) {
		UploadPhotoCallBack callBack = returnObj.get(0);
		Intent intent = new Intent();
		intent.setClass(this, PhotoDetailActivity.class);
		intent.putExtra("picID", callBack.id);
		// The detail screen receives the fixed group id "-2" under the key grougId.
		intent.putExtra("grougId", "-2");
		startActivity(intent);			
		
	}
	protected boolean isShare() {
  
		// Sharing is wanted when any one of the three toggles is on.
		if(sinaState || qzoneState || qqState){
			return true;
		}else {
			return false;		
		}
	}
	@Override
	protected void setListener() {
		sinaImg.setOnClickListener(this);
		qzoneImg.setOnClickListener(this);
		qqImg.setOnClickListener(this);
		// Cancel closes the screen without uploading.
		mTitleView.setLeftButtonBackgroud(R.drawable.icon_cancel, new TitleView.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				finish();
				
			}
		});
	
		
	}
	@Override
	protected void setTitleView() {
		mTitleView.setTitle("图片上传");
		
	}

}
