/*
 * Shows one photo from a group and lets the user step to the previous or next photo. The photo is
 * fetched from the server by picID and group type, then shown with the poster name, date,
 * description and a comment count. Every fetch goes through getDataFromServer with
 * photoDetailCallBack, which stores the parsed PhotoDetailInfo in photoDetail and then refreshes
 * the title button and the views, so click handlers that read photoDetail need a fetch to have
 * completed first. picID tracks the photo currently shown and is requested again on each resume.
 * The first and last ids from the launching intent decide which navigation buttons can be used.
 */
package com.obrinor.run.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrinor.common.ui.LoginActivity;
import com.obrinor.common.utils.CommonUtils;
import com.obrinor.cycling.R;
import com.obrinor.run.parser.PhotoDetailInfoParser;
import com.obrinor.run.utils.DateUtils;
import com.obrinor.run.utils.NetUtil;
import com.obrinor.run.vo.PhotoDetailInfo;
import com.obrinor.run.vo.RequestVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.HashMap;

public class PhotoDetailActivity extends BaseActivity {

	/**
	 * Request code passed to startActivityForResult when opening the share options screen.
	 */
	private static final int OPTIONS = 0;

	private Button backBtn,goFollowBtn,btn_next,btn_previous,share_btn;

	private ImageView iv_detail,iv_user_pic;

	private TextView list_poster_text,list_time_text,tv_image_desc;

	private EditText et_title_comment;

	private String picID;

	private MySimpleImageLoadingListener loadListener;

	private ProgressBar loadingBar;

	/**
	 * Sent as the type parameter of every detail request and passed on to the comment list screen.
	 */
	private String grougId;//图片组标签

	protected  PhotoDetailInfo  photoDetail;//图片被浏览详细对象

	/**
	 * Compared with photoFisrtID against the current id in changeBtnState to disable navigation at
	 * either end of the group.
	 */
	private String photoLastID;

	private String photoFisrtID;//图片组中第一张Id

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches the current picID every time the screen comes back to the foreground, so text
		// and the comment count changed on another screen show up here.
		processLogic4Detail();
	}

	@Override
	public void onClick(View v) {
		// The network check runs before the switch, so with no connection every view routed here,
		// including share and the full-size viewer, only shows a toast.
		boolean hasNetwork = NetUtil.hasNetwork(this);
		if(!hasNetwork){
			Toast.makeText(this, "当前网络不可用！", Toast.LENGTH_SHORT).show();
			return;
		}
		switch (v.getId()) {
		case R.id.et_title_comment:
			Intent intent = new Intent();
			// Logged-out users are sent to the login screen with no photo extras attached.
			if(!CommonUtils.isLogin(context)){
				intent.setClass(this, LoginActivity.class);
			}else{
				//发表新的评论
				intent.setClass(this, PublishCommentActivity.class);
				intent.putExtra("photoid", picID);
				// A replyId of "0" marks a new comment rather than a reply, and
				// PublishCommentActivity sends it on as feedbackid.
				intent.putExtra("replyId", "0");
				intent.putExtra("shareUrl", photoDetail.share);
			}
			startActivity(intent);
			break;
		case R.id.share_btn:
			shareAll();
			break;
		case R.id.iv_detail:// 启动图片显示器
			Intent bigIntent = new Intent(this, ImageShowActivity.class);
			// photoDetail.photo is a path relative to the app host, so the base URL string is put
			// in front of it to build the full-size image address.
			String bigPic = getString(R.string.app_host_base).concat(photoDetail.photo);
			bigIntent.putExtra("imageUrl", bigPic);
			startActivity(bigIntent);
			//开启activity时的滑入动画
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.btn_previous:
			// Fetches the neighbour, updates the buttons for its position, then makes it current
			// so the next resume reloads it. photoDetail still describes the old photo until the
			// callback replaces it, so a second tap before then reuses the same previous id.
			processLogic(photoDetail.previous);
			changeBtnState(photoDetail.previous);
			picID = photoDetail.previous;
			break;
		case R.id.btn_next:
			processLogic(photoDetail.next);
			changeBtnState(photoDetail.next);
			picID = photoDetail.next;
			break;
		default:
			break;
		}
	}
	
	private void shareAll() {
		Intent intent = new Intent(this, ShareAllOptionActivity.class);
		intent.putExtra("shareUrl", photoDetail.share);
		intent.putExtra("sharePic", photoDetail.photo);
		intent.putExtra("shareTitle", photoDetail.desc);
		startActivityForResult(intent, OPTIONS);
	}

	/**
	 * Builds the same request as processLogic4Detail for an explicit id and leaves picID for the
	 * caller to update.
	 */
	private void processLogic(String id) {
		Log.i("imageID", id);
		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.photo_view_URL;
		vo.context = context;
		vo.jsonParser = new PhotoDetailInfoParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("photoid", id);
		vo.requestDataMap.put("type", grougId);
		super.getDataFromServer(vo, photoDetailCallBack);
	}

	@Override
	protected void onClickEvent(View view) {
	}

	@Override
	protected void findViewById() {
		backBtn = (Button) findViewById(R.id.back);
		goFollowBtn = (Button) findViewById(R.id.btn_goto_follow_up);
		iv_user_pic = (ImageView) findViewById(R.id.list_user_pic);
		list_poster_text = (TextView) findViewById(R.id.list_poster_text);
		list_time_text = (TextView) findViewById(R.id.list_time_text);
		iv_detail = (ImageView) findViewById(R.id.iv_detail);
		loadingBar = (ProgressBar) findViewById(R.id.loading);
		tv_image_desc = (TextView) findViewById(R.id.tv_image_desc);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_previous = (Button) findViewById(R.id.btn_previous);
		et_title_comment = (EditText) findViewById(R.id.et_title_comment);
		share_btn = (Button) findViewById(R.id.share_btn);
		// Relies on picID and the first and last ids that loadViewLayout reads from the intent, so
		// loadViewLayout has to run before this, and picID must be non-null because changeBtnState
		// calls equals on it.
		changeBtnState(picID);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_photo_detail_layout_new);
		// Extras read here are used by findViewById and by every request, so they have to be in
		// place before either runs.
		picID = getIntent().getStringExtra("picID");
		grougId = getIntent().getStringExtra("grougId");

		photoLastID = getIntent().getStringExtra("photoLastID");
		photoFisrtID = getIntent().getStringExtra("photoFisrtID");
	}

	/**
	 * 改变底部按钮状态
	 * @param id
	 */
	private void changeBtnState(String id){
		// A one-photo group matches both ids, so both buttons are hidden. Otherwise the first
		// photo disables previous, the last disables next, and any other photo enables both. For
		// example, with first "10" and last "15", id "10" greys out previous, "12" enables both,
		// and "15" greys out next.
		if(id.equals(photoFisrtID) && id.equals(photoLastID)){
			btn_next.setVisibility(View.INVISIBLE);
			btn_previous.setVisibility(View.INVISIBLE);
		}else if(id.equals(photoFisrtID)){
			btn_previous.setBackgroundResource(R.drawable.photo_pre_dis);
			btn_previous.setEnabled(false);
			btn_next.setBackgroundResource(R.drawable.photo_next_nor);
			btn_next.setEnabled(true);
		}else if(id.equals(photoLastID)){
			btn_next.setBackgroundResource(R.drawable.photo_next_dis);
			btn_next.setEnabled(false);
			btn_previous.setBackgroundResource(R.drawable.photo_pre_nor);
			btn_previous.setEnabled(true);
		}else{
			btn_next.setBackgroundResource(R.drawable.photo_next_nor);
			btn_previous.setBackgroundResource(R.drawable.photo_pre_nor);
			btn_next.setEnabled(true);
			btn_previous.setEnabled(true);
		}
	}

	/**
	 * 重新获取数据
	 */
	private void processLogic4Detail(){
		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.photo_view_URL;
		vo.context = context;
		vo.jsonParser = new PhotoDetailInfoParser();
		vo.requestDataMap = new HashMap<String, String>();
		// Uses the current picID, which the next and previous buttons update, so a resume reloads
		// whichever photo was navigated to last.
		vo.requestDataMap.put("photoid", picID);
		vo.requestDataMap.put("type", grougId);
		super.getDataFromServer(vo, photoDetailCallBack);
	}

	@Override
	protected void processLogic() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.photo_view_URL;
		vo.context = context;
		vo.jsonParser = new PhotoDetailInfoParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("photoid", picID);
		vo.requestDataMap.put("type", grougId);
		super.getDataFromServer(vo, photoDetailCallBack);
	}

	private DataCallback<PhotoDetailInfo> photoDetailCallBack = new DataCallback<PhotoDetailInfo>() {
		@Override
		public void processData(PhotoDetailInfo returnObj, boolean paramBoolean) {
			// Stored before setTitleRightButton and fillData run, because both read photoDetail.
			photoDetail = returnObj;
			setTitleRightButton();
			fillData();
		}
	};

	protected void fillData() {
		list_poster_text.setText(photoDetail.name);
		// The server time is in seconds. Multiplying by the long 1000 gives milliseconds as a
		// long, so 1500 becomes 1500000 without int overflow.
		list_time_text.setText(DateUtils.dateFormatYYYYMMDD(photoDetail.time * 1000l));
		tv_image_desc.setText(photoDetail.desc);
		String picUrl = photoDetail.getPic();
		picUrl = getString(R.string.app_host_base).concat(picUrl);
		// The avatar is shown with whatever options holds at this point. The builder below
		// replaces options only afterwards, so the new settings apply to the main photo and to
		// later calls.
		imageLoader.displayImage(picUrl, iv_user_pic,options);

		String photoUrl = photoDetail.photo;
		photoUrl = getString(R.string.app_host_base).concat(photoUrl);

		// Clears the view before loading, caches on disk and in memory, scales exactly to the
		// view, decodes as RGB_565 to halve the memory per pixel, and fades the image in over 300
		// ms.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.cacheInMemory()
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();

		// A fresh listener on each fill drives loadingBar, and onLoadingCancelled reuses it when
		// it retries.
		loadListener = new MySimpleImageLoadingListener();
		imageLoader.displayImage(photoUrl, iv_detail, options, loadListener);
	}

	/**
	 * 自定义图片加载监听
	 * @classname PhotoDetailActivity
	 */
	class MySimpleImageLoadingListener extends SimpleImageLoadingListener {
		/**
		 * Shows the progress bar while the main photo loads, and the later callbacks hide it
		 * again.
		 */
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			loadingBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			String message = null;
			// Maps each failure type to a toast message, and the bar is hidden after the toast
			// whatever the cause.
			switch (failReason.getType()) {
			case IO_ERROR:
				message = "网络异常";
				break;
			case DECODING_ERROR:
				message = "图片解析异常";
				break;
			case NETWORK_DENIED:
				message = "网络异常,加载图片失败!";
				break;
			case OUT_OF_MEMORY:
				message = "内存不足";
				break;
			case UNKNOWN:
				message = "未知错误";
				break;
			}
			Toast.makeText(PhotoDetailActivity.this, message, Toast.LENGTH_SHORT).show();
			loadingBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			loadingBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			System.out.println("重新加载任务");
			// A cancelled load is started again on the same view with the same listener but
			// without the options built in fillData, so the loader's default options apply.
			if (view != null)
				imageLoader.displayImage(imageUri, (ImageView)view, loadListener);
		}
	}

	@Override
	protected void setListener() {
		// The detail image, share, the comment box and both navigation buttons go through this
		// activity's onClick, while back calls finish directly, so back still works without a
		// network.
		iv_detail.setOnClickListener(this);
		share_btn.setOnClickListener(this);
		et_title_comment.setOnClickListener(this);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_next.setOnClickListener(this);
		btn_previous.setOnClickListener(this);
	}

	@Override
	protected void setTitleView() {
	}

	/**
	 * 设置标题右边按钮
	 */
	private void setTitleRightButton() {
		// Called after every fetch, so the count and the listener are refreshed for each photo,
		// and the listener reads picID only when tapped.
		goFollowBtn.setText(photoDetail.feedback + "评论");
		goFollowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhotoDetailActivity.this, PhotoCommentActivity.class);
				intent.putExtra("photoid", picID);
				intent.putExtra("grougId", grougId);
				intent.putExtra("shareUrl", photoDetail.share);
				startActivity(intent);
			}
		});
	}
}
