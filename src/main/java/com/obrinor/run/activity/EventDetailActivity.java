/*
 * Shows one event fetched from the server by the id in the launching intent, and lets the user
 * join or quit it, call or view its creator, and open its members and comments. Each resume sends
 * the detail request. Its callback stores the reply in eventDetail and then fills the header, the
 * apply button, the comment button and the WebView body, so click handlers that read eventDetail
 * need that callback to have run. The apply button's own text decides whether the next tap joins
 * or quits, and the join and quit replies rewrite it. The body WebView gets its HTML through a
 * JavaScript setContent call, and image taps come back through a bridge that opens an image
 * viewer.
 */
package com.obrinor.run.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrinor.common.ui.LoginActivity;
import com.obrinor.common.utils.CommonUtils;
import com.obrinor.cycling.R;
import com.obrinor.run.adapter.ImageGalleryAdapter;
import com.obrinor.run.parser.ApplyReplyParser;
import com.obrinor.run.parser.EventDetailInfoParser;
import com.obrinor.run.parser.GroupCommonReplyParser;
import com.obrinor.run.utils.DateUtils;
import com.obrinor.run.utils.DensityUtil;
import com.obrinor.run.utils.NetUtil;
import com.obrinor.run.utils.TextUtil;
import com.obrinor.run.vo.EventDetailInfo;
import com.obrinor.run.vo.GroupDetail;
import com.obrinor.run.vo.Member;
import com.obrinor.run.vo.RequestVo;
import com.obrinor.run.widget.AlginLeftGallery;
import com.obrinor.run.widget.AutofitTextView;
import com.obrinor.run.widget.MyWebView;

import java.util.HashMap;
import java.util.List;

public class EventDetailActivity extends BaseActivity {
	/**
	 * Set to this in loadViewLayout; handed to the member gallery adapter.
	 */
	private EventDetailActivity activity;
	private Button goFollowBtn;
	private Button applyBtn;
	private Button backBtn;
	/**
	 * Null until the first detail reply arrives; replaced by every later reply.
	 */
	protected EventDetailInfo eventDetail;
	private String eventId;
	private TextView tv_event_time;
	private AutofitTextView tv_event_head_text;
	private AlginLeftGallery gallery_member;
	private ImageView iv_event_head_pic;
	private TextView tv_apply_cost;
	private TextView tv_apply_human;
	private TextView tv_event_creator;
	private TextView tv_deadline;
	private TextView tv_tel_creator;
	private LinearLayout ll_member;
	/**
	 * String codes compared with eventDetail.state.
	 */
	public static final String EVENT_STATE_APPLY="0";
	public static final String EVENT_STATE_OUT="1";
	public static final String EVENT_STATE_CLOSE="3";
	private MyWebView webView;
	/**
	 * Called by the JavaScript bridge with the tapped image's URI, which is passed on under
	 * "imageUrl".
	 */
	public void goToImageShowActivity(String imgUri){
		Intent intent = new Intent(this, ImageShowActivity.class);
		intent.putExtra("imageUrl", imgUri);
		startActivity(intent);
	}
		
	
	@Override
	public void onClick(View v) {
		// This check runs before the switch, so while offline every click routed here shows only
		// the toast, including the apply button and the phone link.
		if(!NetUtil.hasNetwork(getApplicationContext())){
			Toast.makeText(getApplicationContext(), "当前网络不可用,请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}
        switch (v.getId()) {
		case R.id.iv_event_head_pic:
			goToPersonalPage();
			break;
		case R.id.tv_event_creator:
			goToPersonalPage();
			break;
		case R.id.tv_tel_creator:		
			Intent intent=null;
			// With a number, ACTION_DIAL opens the dialer with it filled in and places no call
			// itself; without one, only the plain dialer opens.
			if(!TextUtils.isEmpty(eventDetail.mobile)){
				intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+eventDetail.mobile));
			}else{			
				intent=new Intent(Intent.ACTION_CALL_BUTTON);
			}
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.apply_now_btn:
			// A logged-out user is sent to login and the button text is left unchanged.
			if (!CommonUtils.isLogin(context)) {// 未登录
				Intent intentLogin = new Intent(this, LoginActivity.class);
				startActivity(intentLogin);
				return;
			}
			// The text holds the join state: setApplyBtn or a successful join set "不参加了", and a
			// successful quit sets "立即报名" again.
			if(applyBtn.getText().toString().contains("不参加了")){
				processLogic4Quit();
				return;
			}
			processLogic4Join();
			break;
		default:
			break;
		}

	}
	/**
	 * GroupDetail carries the creator's user name, display name and picture to the personal page
	 * under "groupInfo".
	 */
	private void goToPersonalPage() {
		Intent gotoPersonIntent = new Intent();
		gotoPersonIntent.setClass(EventDetailActivity.this,PersonalPageAvtivity.class);
		GroupDetail groupDetail = new GroupDetail();
		groupDetail.create_uname = eventDetail.uName;
		groupDetail.create_name = eventDetail.creator;
		groupDetail.create_pic = eventDetail.cover;
		gotoPersonIntent.putExtra("groupInfo", groupDetail);
		startActivity(gotoPersonIntent);
	}
	/**
	 * Posts only the event id; eventQuitReplyCallBack handles the reply.
	 */
	private void processLogic4Quit(){
		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.event_quit_URL;
		vo.context = context;
		vo.jsonParser = new GroupCommonReplyParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("eventid", eventId);
		super.getDataFromServer(vo, eventQuitReplyCallBack);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-requesting on every resume refreshes counts and join state after returning from the
		// apply form, the group screen or the member list.
		processLogic4Detail();
	}
	private void processLogic4Join(){
		// && binds tighter than ||, so this reads needMobile "1" OR (extras non-null and
		// non-empty). Such events go to the apply form, and all others join at once with only the
		// event id.
		if("1".equals(eventDetail.needMobile)||eventDetail.extras!=null&&eventDetail.extras.size()>0){
			Intent  intent = new Intent();
			intent.setClass(EventDetailActivity.this,   EventApplyActivity.class); 
			intent.putExtra("needMobile", eventDetail.needMobile);
			intent.putExtra("extras", eventDetail.getExtras());
			intent.putExtra("eventid", eventId);
			startActivity(intent);
		}else{
	        	RequestVo vo = new RequestVo();
	    		vo.requestUrl = R.string.event_detail_join_URL;
	    		vo.context = context;
	    		vo.jsonParser = new ApplyReplyParser();
	    		vo.requestDataMap = new HashMap<String, String>();
	    		vo.requestDataMap.put("eventid", eventId);
	    		super.getDataFromServer(vo, joinReplyCallBack);
		}
	}

	@Override
	protected void onClickEvent(View view) {
	}
	private DataCallback eventQuitReplyCallBack = new DataCallback<String>(){

		@Override
		public void processData(String result, boolean IsSuccess) {
			// Success is judged by the reply containing "成功"; any other reply text is shown as is.
			if(result!=null&&result.contains("成功")){
				Toast.makeText(context, "退出成功", Toast.LENGTH_SHORT).show();
				 applyBtn.setText("立即报名");
			}else{
				Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
			}
			
		}
		
	};
	
	
	private DataCallback joinReplyCallBack = new DataCallback<String>(){

		@Override
		public void processData(String result, boolean IsSuccess) {
			// The join reply is read as a code: "1" means failure and "0" means joined. Any other
			// value is taken as a group id that must be joined first.
			if("1".equals(result)){
				Toast.makeText(context, "报名失败!", Toast.LENGTH_SHORT).show();
			}
			else if("0".equals(result)){
				 applyBtn.setText("不参加了");
				Toast.makeText(context, "报名成功!", Toast.LENGTH_SHORT).show();
			}
			else{
				promptAddGroup(result);	
			}
			
		}
		
	};
	protected void promptAddGroup(String id) {
		// A final copy lets the anonymous listener read the id.
		final String groupId=id;
		AlertDialog.Builder builder = new AlertDialog.Builder(EventDetailActivity.this); 
        builder.setTitle("提示"); 
        builder.setMessage("该活动为圈子活动,必须先加入圈子后才能报名,是否现在加入?"); 
        // The positive button only dismisses. Joining is on the neutral button, which opens
        // GroupActivity with the group id and the "ApplyTAG" marker.
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}           	
        });
        builder.setNeutralButton("立即加入", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(EventDetailActivity.this, GroupActivity.class);
				intent.putExtra("groupID", groupId);
				intent.putExtra("ApplyTAG", "Apply");
				startActivity(intent);
			}         	
        });
        builder.show();  
	}
	
	@Override
	protected void findViewById() {
		backBtn = (Button) findViewById(R.id.back);
		goFollowBtn = (Button) findViewById(R.id.btn_goto_follow_up);
		applyBtn = (Button) findViewById(R.id.apply_now_btn);
		tv_event_head_text = (AutofitTextView) findViewById(R.id.tv_event_head_text);
		iv_event_head_pic = (ImageView) findViewById(R.id.iv_event_head_pic);
		tv_apply_human = (TextView) findViewById(R.id.tv_apply_human);
		tv_apply_cost = (TextView) findViewById(R.id.tv_apply_cost);
		tv_event_creator = (TextView) findViewById(R.id.tv_event_creator);
		tv_event_time = (TextView) findViewById(R.id.tv_event_time);
		tv_deadline = (TextView) findViewById(R.id.tv_deadline);
		tv_tel_creator = (TextView) findViewById(R.id.tv_tel_creator);
		ll_member = (LinearLayout) findViewById(R.id.ll_member);
		gallery_member = (AlginLeftGallery) findViewById(R.id.gallery_member);
		webView = (MyWebView) findViewById(R.id.wv_content);
		// Settings are applied before the first load so they hold for it.
		setWebView();
		// The body starts blank; the detail callback later fills it through setContent on this
		// page.
		webView.loadUrl("file:///android_asset/blank.html");
		ImageOnClickJavaScriptInterface imageJavaScriptInterface = new ImageOnClickJavaScriptInterface();
		// Exposes getImageUri to page JavaScript under the name "image".
		webView.addJavascriptInterface(imageJavaScriptInterface, "image");
		
		
	}
	final class ImageOnClickJavaScriptInterface {
		/**
		 * Without this annotation the method cannot be called from page JavaScript on API 17 and
		 * later.
		 */
		@JavascriptInterface
		public void getImageUri(String imgUri) {
			Log.i("image",imgUri);
			goToImageShowActivity(imgUri);
		}
	}

	
	
	private void androidCallJS(String divId,String content){
		// Builds a javascript: URL that calls setContent with both arguments wrapped in single
		// quotes.
		webView.loadUrl("javascript:setContent('"+divId+"','"+content+"')");
	}
	
	/**
	 * JavaScript must be on for setContent and the image bridge. SINGLE_COLUMN with no wide
	 * viewport fits the text to the screen width.
	 */
	private void setWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	}
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_event_detail_layout);
		// Read under "eventId" but sent as "eventid" in every request.
		eventId = getIntent().getStringExtra("eventId");
		activity = this;
	}

	@Override
	protected void processLogic() {
	}
	
	
	protected void processLogic4Detail() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.event_detail_URL;
		vo.context = context;
		vo.jsonParser = new EventDetailInfoParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("eventid", eventId);
		super.getDataFromServer(vo, eventDetailCallBack);
	}


	
	protected void setHeadContent() {
		Log.i("apply",eventDetail.title+"");
		// 19 dip is converted to pixels for this screen so the auto-fit title never shrinks below
		// it.
		tv_event_head_text.setMinTextSize(DensityUtil.dip2px(context, 19));
		tv_event_head_text.setText(eventDetail.title);
		// The cover is a path appended to app_host_base.
		String picUrl = getString(R.string.app_host_base).concat(eventDetail.cover);
		imageLoader.displayImage(picUrl, iv_event_head_pic, options);
		// A sumP of "0" means no cap: currentP "5" shows "5/不限", while sumP "20" shows "5/20".
		if("0".equals(eventDetail.sumP)){
			tv_apply_human.setText(eventDetail.currentP+"/"+"不限");
		}
		else{
			tv_apply_human.setText(eventDetail.currentP + "/" +eventDetail.sumP);
		}

		tv_apply_cost.setText(eventDetail.cost);
		tv_event_creator.setText(eventDetail.creator);
		// The times are multiplied by 1000L to turn seconds into milliseconds; the L makes the
		// product a long.
		String startTime = DateUtils.dateFormatNoneYear(eventDetail.startTime*1000L);
		String entTime = DateUtils.dateFormatNoneYear(eventDetail.endTime*1000L);
		tv_event_time.setText(startTime+"  至  "+entTime);
		//下划线
		tv_tel_creator.setText(Html.fromHtml("<u>" +eventDetail.mobile+ "</u>"));  
		tv_deadline.setText(DateUtils.dateFormat(eventDetail.applyTime*1000L));
		
		List<Member> members = eventDetail.members;
		gallery_member.setAdapter(new ImageGalleryAdapter(context, members, imageLoader, options, activity));
		Log.i("EventDerailActivity", "state"+eventDetail.state);
	}
	
	protected void setApplyBtn(){
		Log.i("EventDetailAct", eventDetail.userState);
		// A closed event hides the button and shows a toast. Otherwise a userState of "1" shows
		// the quit label, and any other value shows the button.
		if(EVENT_STATE_CLOSE.equals(eventDetail.state)){
			applyBtn.setVisibility(View.GONE);
			Toast.makeText(EventDetailActivity.this, "这个活动已经结束!", Toast.LENGTH_SHORT).show();
		}
		else if("1".equals(eventDetail.userState)){
			applyBtn.setText("不参加了");
		}
		else {
			applyBtn.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void setListener() {
		iv_event_head_pic.setOnClickListener(this);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gallery_member.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent  = new Intent(EventDetailActivity.this, EventMemberActivity.class);
				// Tapping any item opens the full member list and sends the whole serialized
				// eventDetail under "member".
				intent.putExtra("member", eventDetail);
				startActivity(intent);
				//跳转到活动成员Activity
			}
			
		});
		tv_tel_creator.setOnClickListener(this);
		tv_event_creator.setOnClickListener(this);
		applyBtn.setOnClickListener(this);
	}

	@Override
	protected void setTitleView() {
	}

	
	private DataCallback eventDetailCallBack = new DataCallback<EventDetailInfo>() {

		@Override
		public void processData(EventDetailInfo data, boolean IsSuccess) {
			// Must come first, because the three calls after it all read eventDetail.
			eventDetail = data;
			setTitleRightButton();
			setHeadContent();
			setApplyBtn();
			if(!TextUtils.isEmpty(eventDetail.content)){
				// The body is filtered, image onclick handlers are added and two breaks appended,
				// then it is placed in the "myBody" div.
				String result = TextUtil.filterString(eventDetail.content);
				result=TextUtil.AddImgOnclick(result);
				result = result + "</br></br>";
				androidCallJS("myBody", result);
			}else{
				Toast.makeText(context, "未获取到content内容", Toast.LENGTH_SHORT).show();
			}	
		}
	};
	

	private void setTitleRightButton() {
		// The feedback count prefixes the label, so 12 gives "12评论". The click reads eventDetail
		// when it happens.
		goFollowBtn.setText(eventDetail.feedback +"评论");
		goFollowBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EventDetailActivity.this,EventCommentActivity.class);
				intent.putExtra("eventid", eventDetail.id);
				intent.putExtra("shareUrl", eventDetail.share);
				startActivity(intent);
			}
		});

	}
}
