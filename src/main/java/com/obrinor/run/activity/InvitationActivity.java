/*
 * Lets the user compose a post with a title, a body and at most one picture, uploads it, and then
 * optionally shares it to Sina Weibo, Tencent Weibo or QZone. The title bar's right button calls
 * sendNewInvitation, whose server reply reaches uploadCallBack; that callback opens the new post
 * and then either calls disposeShare or finishes. A picture goes through chooserImg, the camera or
 * gallery activity, onActivityResult and disposeImage, which leaves a {file1} marker in the body
 * and puts the saved file's path in tempUrlpath for the upload. Each share button runs a login
 * activity first when its account is unbound or expired; otherwise it toggles the state flag that
 * isShare and disposeShare read.
 */
package com.obrinor.run.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obrinor.common.ui.ThirdPartyLoginActivity;
import com.obrinor.common.utils.CommonUtils;
import com.obrinor.cycling.R;
import com.obrinor.run.parser.InvitationParser;
import com.obrinor.run.utils.DensityUtil;
import com.obrinor.run.utils.ImageUtil;
import com.obrinor.run.utils.NetUtil;
import com.obrinor.run.vo.InvitationInfo;
import com.obrinor.run.vo.RequestVo;
import com.obrinor.run.widget.TitleView;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 *帖子信息发表
 */
public class InvitationActivity extends BaseActivity {

	private TitleView mTitleView;
	
	private ImageButton insertImg;
	private ImageButton sinaImg;
	private ImageButton qqImg;	
	private ImageButton qzoneImg;
	private EditText mTitleContent;
	private EditText mBodyContent;
	
	
	/**
	 * Captured from the two fields in sendNewInvitation; title is reused later as the QZone share
	 * title.
	 */
	private String title;
	private String body;
	/**
	 * Group type passed in by the starting intent; when it is absent the request sends "0"
	 * instead.
	 */
	private String groupType;
	/**
	 * Absolute path of the saved picture, set by disposeImage; while non-null, sendNewInvitation
	 * attaches it as file1.
	 */
	private String tempUrlpath;
	/**
	 * Raw bytes of a gallery image, read only so they can be decoded into myBitmap.
	 */
	private byte[]   mContent;
	/**
	 * Share-target flags flipped by the check*Button methods; isShare ORs them and disposeShare
	 * shares to each one that is true.
	 */
	private boolean  sinaState;
	private boolean  qqState;
	private boolean  qzoneState;
	
	/**
	 * Most recently decoded picture; disposeImage returns early while it is null.
	 */
	Bitmap myBitmap; 

	/**
	 * Request codes for startActivityForResult: Camera and Gallery for picture sources, and the
	 * three *_BOUND_OK values (0, 1, 2) for the login screen of each share target;
	 * onActivityResult dispatches on them, so all five must stay distinct.
	 */
	private final static int Camera = 123;
	private final static int Gallery = 125;
	private final static String TAG = InvitationActivity.class.getSimpleName();
	private final static int SINA_BOUND_OK = 0;
	private final static int QZONE_BOUND_OK = 1;
	private final static int QQ_BOUND_OK = 2;
	
	/**
	 * Runs with the parsed reply to the post request; only a non-null result is acted on.
	 */
	private DataCallback uploadCallBack = new DataCallback<InvitationInfo>() {
		@Override
		public void processData(InvitationInfo returnObj, boolean isSuccess) {
			if (returnObj != null) {
				Toast.makeText(context, "发表成功!", Toast.LENGTH_SHORT).show();
				// The broadcast goes out before the detail screen opens, so listeners for that
				// action can refresh their lists.
				notifyUpdateUI();
				Intent intent = new Intent(InvitationActivity.this,
						NewsDetailActivity.class);
				intent.putExtra("ChoiceInfo", returnObj.id);
				startActivity(intent);
				String shareUrl = returnObj.share;
								
				// The picture link is the host string resource followed by the returned relative
				// path; string concatenation makes it non-null, so disposeShare takes its picture
				// branches.
				String picUrl = context.getString(R.string.app_host_base)
						+ returnObj.pic;
				// With no share target chosen the screen closes at once; otherwise closing is left
				// to the share callbacks.
				if (isShare())
					disposeShare(shareUrl, picUrl);
				else
					finish();
			}
		}
	};

	private NetErrorCallback uploadErrorBack = new NetErrorCallback() {
		@Override
		public void isNetError() {
			// Re-enables the send button that sendNewInvitation disabled, so the user can retry
			// after a network failure.
			mTitleView.mRightBtn.setEnabled(true);
		}
	};

	@Override
	protected void findViewById() {
		mTitleView = (TitleView) findViewById(R.id.title);
		insertImg = (ImageButton) findViewById(R.id.insert_img_btn);
		
		mTitleContent = (EditText) findViewById(R.id.et_new_title);
		mBodyContent = (EditText) findViewById(R.id.et_new_body);
		
		sinaImg = (ImageButton) findViewById(R.id.sina_weibo_img_btn);
		qzoneImg = (ImageButton) findViewById(R.id.qzone_img_btn);
		qqImg = (ImageButton) findViewById(R.id.qq_img_btn);
	}
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_nvitation_layout);
		groupType = getIntent().getStringExtra("groupType");
	}	

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
		
		insertImg.setOnClickListener(this);
		// Each text change checks the whole body; once the {file1} marker is gone, the insert
		// button's thumbnail reverts to the default icon.
		mBodyContent.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.i(TAG,s.toString());
				
				if (!mBodyContent
						.getText().toString()
						.contains("{file1}")) {	
					insertImg
					.setImageResource(R.drawable.icon_insert_img);
				}
				
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after){				
			}	
			@Override
			public void afterTextChanged(Editable s) {				
			}
		});
		
		// Pressing Done on the title moves focus to the body instead of closing the keyboard.
		mTitleContent.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mTitleContent
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v,
							int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							mTitleContent.clearFocus();
							mBodyContent.setFocusable(true);
							mBodyContent.requestFocus();

							// Returning true consumes the Done action; other actions fall through
							// to default handling.
							return true;
						}
						return false;
					}
				});
	}



	@Override
	protected void setTitleView() {
		mTitleView.setTitle("发表新帖");
		// The share buttons are routed to this activity's onClick, which handles binding and
		// toggling.
		sinaImg.setOnClickListener(this);
		qzoneImg.setOnClickListener(this);
		qqImg.setOnClickListener(this);
		mTitleView.setRightButtonBackgroud(R.drawable.icon_completed,
				new TitleView.OnRightButtonClickListener() {
					@Override
					public void onClick(View button) {
						sendNewInvitation(button);
					}
				});

		mTitleView.setLeftButtonBackgroud(R.drawable.icon_cancel,
				new TitleView.OnLeftButtonClickListener() {
					@Override
					public void onClick(View button) {
						finish();
					}
				});
	}

	@Override
	protected void onClickEvent(View view) {
	}
	
	/**
	 * Checks the title first and then the body, showing a toast for the first one that is empty,
	 * and sends nothing in that case. Otherwise it posts type, title, info and count, plus file1
	 * and title1 when a picture was saved.
	 */
	protected void sendNewInvitation(View view) {
		title = mTitleContent.getText().toString();
		body = mBodyContent.getText().toString();
		
		Log.d("imageUrl", body + "");
		if (TextUtils.isEmpty(mTitleContent.getText().toString())) {
			Toast.makeText(context, "标题不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(mBodyContent.getText().toString())) {
			Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT)
					.show();
		} else {
			// The button is disabled only when a network is available, so a tap made while offline
			// leaves it usable.
			if(NetUtil.hasNetwork(getApplicationContext())){
				view.setEnabled(false);
			}
			RequestVo vo = new RequestVo();
			vo.context = context;
			vo.requestUrl = R.string.new_invitation_URL;
			vo.jsonParser = new InvitationParser();
			vo.requestDataMap = new HashMap<String, String>();
			if(groupType!=null){
				vo.requestDataMap.put("type", groupType);
			}else{
				vo.requestDataMap.put("type", "0");
			}
			vo.requestDataMap.put("title", title);
			vo.requestDataMap.put("info", body);
			// count is fixed at "1", matching the single picture slot file1.
			vo.requestDataMap.put("count", "1");
			if(tempUrlpath!=null){
				vo.requestDataMap.put("file1", tempUrlpath);	
				vo.requestDataMap.put("title1", "1");
			}
			showProgressDialog();
			// The progress dialog is shown explicitly just above, so the no-progress request
			// variant is used here.
			super.getDataFromServerNoProgress(vo, uploadCallBack, uploadErrorBack);
		}
	}
	
	/**
	 * Shares independently to every selected target: QZone receives the title and the post link,
	 * while Tencent and Sina receive the link with or without the picture. The Tencent callbacks
	 * and MyRequestListener call finish; the QZone call here does not.
	 */
	private  void disposeShare(String shareUrl,String picUrl){
		
		Log.i("imageUrl", picUrl + "");
		if (qzoneState){	
			CommonUtils.shareQzone(this, picUrl, title, shareUrl, shareUrl, shareUrl);
		}
		if (qqState){	
			if(picUrl!=null){
				CommonUtils.shareTencentWeiboPicUrl(context, shareUrl,picUrl, new HttpCallback() {
					@Override
					public void onResult(Object object) {
						try {
							// A failed cast or a null result lands in the catch block and shows a
							// failure toast; finish runs in both cases.
							ModelResult result = (ModelResult) object;
							if (result.isSuccess()) {
								Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
						finish();
					};
				});
			}else{
				CommonUtils.shareTencentWeibo(context, shareUrl, new HttpCallback() {
					@Override
					public void onResult(Object object) {
						try {
							ModelResult result = (ModelResult) object;
							if (result.isSuccess()) {
								Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
						finish();
					};
				});
			}			
		}

		if (sinaState){
			if(picUrl!=null){
				CommonUtils.shareSinaUrlPic(this, shareUrl, picUrl, new MyRequestListener());
			}else{
				CommonUtils.shareSina(this, shareUrl, new MyRequestListener());
			}			
		}
	}
	
	/**
	 * Sends a broadcast with action com.obrinor.comment and result "OK" so that receivers
	 * registered for that action can update.
	 */
	protected void notifyUpdateUI() {
		Intent intent = new Intent();
		intent.setAction("com.obrinor.comment");
		intent.putExtra("result", "OK");
		sendBroadcast(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ContentResolver resolver = getContentResolver();
		if (resultCode == RESULT_OK) {
			if (requestCode == Gallery) {
				try {
					// Reads the chosen content URI fully through the content resolver, then
					// decodes the bytes. Errors are only printed, and disposeImage still runs.
					Uri originalUri = data.getData();
					mContent = ImageUtil
							.readStream(resolver.openInputStream(Uri
									.parse(originalUri.toString())));
					myBitmap = ImageUtil.getPicFromBytes(mContent, null);					 
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
				disposeImage();
			} else if (requestCode == Camera) {
				try {
					// The camera wrote its output to ImageUtil.tempFile, because chooserImg passed
					// that file as EXTRA_OUTPUT.
					myBitmap = BitmapFactory.decodeFile(ImageUtil.tempFile
							.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
				}
				disposeImage();

			} else if (requestCode == SINA_BOUND_OK) {
				// After the login screen returns, binding is checked again, and the toggle flips
				// only if the account is now bound.
				if (CommonUtils.isSinaBound(context)) {
					checkSinaButton();
				}
			}else if (requestCode == QZONE_BOUND_OK) {
				if(CommonUtils.isQQBound(context)){
					checkQZONEButton();
				}
			}else if (requestCode == QQ_BOUND_OK) {
				if(CommonUtils.isQQBound(context)){
					checkQQButton();
				}
			}
		} else if (resultCode == RESULT_CANCELED) {
			insertImg.setImageResource(R.drawable.icon_insert_img);
			Toast.makeText(context, "请重新选择", Toast.LENGTH_SHORT).show();

		}
	}

	protected boolean isShare() {
		return qzoneState || sinaState || qqState;
	}
	
	/**
	 * Appends a line break and the {file1} marker to the body and shows a 40dp thumbnail on the
	 * insert button. It then writes the bitmap to sdtemp.jpg on external storage and records that
	 * path. A second pick appends another marker and overwrites the same file, so only the latest
	 * picture is uploaded.
	 */
	private void disposeImage(){
		// 图片读取失败时不做处理
		if (myBitmap == null){
			return;
		}
		mBodyContent
				.append("\r\n");
		mBodyContent.append("{file1}");
		insertImg.setImageBitmap(Bitmap.createScaledBitmap(myBitmap,
				DensityUtil.dip2px(context, 40),
				DensityUtil.dip2px(context, 40), true));

		File tempFile = new File(Environment.getExternalStorageDirectory(),
				"sdtemp.jpg");
		tempUrlpath = tempFile.getAbsolutePath();
		ImageUtil.saveBitmap(tempUrlpath, myBitmap);
	
	}
	/**
	 * Delegates directly to ImageUtil.bitmap2Bytes.
	 */
	public byte[] bitmap2Bytes(Bitmap bm) {
		return ImageUtil.bitmap2Bytes(bm);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.insert_img_btn:
			chooserImg();
			break;
		case R.id.sina_weibo_img_btn:
			if(!CommonUtils.isSinaBound(context) ||
					CommonUtils.isSinaExpired(context)){
				Intent intent =new Intent(InvitationActivity.this,ThirdPartyLoginActivity.class);
				intent.putExtra("user_type", 2);
				intent.putExtra("is_bound", true);
				startActivityForResult(intent, SINA_BOUND_OK);
			}else{
				checkSinaButton();
			}			
			break;
		case R.id.qq_img_btn:
			if(!CommonUtils.isTencentWeiboBound(context) ||
					CommonUtils.isTencentWeiboExpired(context)){
				Intent qqIntent =new Intent(InvitationActivity.this,ThirdPartyLoginActivity.class);
				qqIntent.putExtra("user_type", 3);
				qqIntent.putExtra("is_bound", true);
				startActivityForResult(qqIntent, QQ_BOUND_OK);
			}else{
				checkQQButton();
			}				
			break;
		case R.id.qzone_img_btn:
			if(!CommonUtils.isQQBound(context) ||
					CommonUtils.isQQExpired(context)){
				Intent qqIntent =new Intent(InvitationActivity.this,ThirdPartyLoginActivity.class);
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

	/**
	 * Mirror the three share state flags; each check method flips its pair together, so a second
	 * tap deselects the target.
	 */
	private boolean isSinaChecked = false;
	private boolean isQZONEChecked = false;
	private boolean isQQChecked = false;

	/**
	 * Flips Tencent Weibo sharing on or off and swaps the button image to match.
	 */
	private void checkQQButton() {
		if (!isQQChecked) {
			qqImg.setImageResource(R.drawable.sync_qq_yes);
			qqState = true;
		} else {
			qqImg.setImageResource(R.drawable.sync_qq_no);
			qqState = false;
		}
		isQQChecked = !isQQChecked;
	}
	
	private void checkQZONEButton() {
		if (!isQZONEChecked) {
			qzoneImg.setImageResource(R.drawable.sync_qzone_yes);
			qzoneState = true;
		} else {
			qzoneImg.setImageResource(R.drawable.sync_qzone_no);
			qzoneState = false;
		}
		isQZONEChecked = !isQZONEChecked;
	}

	private void checkSinaButton() {
		if (!isSinaChecked) {
			sinaImg.setImageResource(R.drawable.sync_sina_weibo_yes);
			sinaState = true;
		} else {
			sinaImg.setImageResource(R.drawable.sync_sina_weibo_no);
			sinaState = false;
		}
		isSinaChecked = !isSinaChecked;
	}

	/**
	 * Choice 0 opens the gallery picker and choice 1 opens the camera, writing to
	 * ImageUtil.tempFile; choice 2 just dismisses the dialog.
	 */
	private void chooserImg() {
		final CharSequence[] items = { "从手机相册选择", "拍照", "取消" };
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle("选择图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 1) {
							Intent getImageByCamera = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							getImageByCamera.putExtra(
									android.provider.MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(ImageUtil.tempFile));
							startActivityForResult(getImageByCamera, Camera);
						} else if (item == 0) {
							Intent getImage = new Intent();
							getImage.setType("image/*");
							getImage.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(getImage, Gallery);
						} else {
							dialog.dismiss();
						}
					}
				}).create();
		dlg.show();
	}

	/**
	 * Receives the Sina share outcome. Success closes the screen directly, while failures show a
	 * toast and close through runOnUiThread.
	 */
	class MyRequestListener implements RequestListener {
		@Override
		public void onComplete(String response) {					
			finish();
		}

		@Override
		public void onIOException(IOException e) {
			shareFailed();
		}

		@Override
		public void onError(WeiboException e) {
			shareFailed();
		}

		private void shareFailed() {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
					finish();
				}
			});
		}
	}

}
