/*
 * Builds the More screen: six tappable rows that open the login, notification, shake and nearby
 * screens or an app store listing, plus an avatar, a GPS badge and a pending-request count.
 * onCreateView inflates the layout and keeps it in mParent, and the findViewById hook then looks
 * up every row and label from it. Each onResume refreshes the avatar and the GPS badge and, for a
 * logged-in user, asks the server for pending requests. The callback stores that list in requests,
 * and a tap on the notification row later hands it to SystemNotifActivity.
 */
package com.obrinor.run.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrinor.common.ui.LoginActivity;
import com.obrinor.common.utils.CommonUtils;
import com.obrinor.cycling.R;
import com.obrinor.run.activity.NearActivity;
import com.obrinor.run.activity.ShakeActivity;
import com.obrinor.run.activity.SystemNotifActivity;
import com.obrinor.run.parser.RequestUserParser;
import com.obrinor.run.utils.Constant;
import com.obrinor.run.utils.SwitchApp;
import com.obrinor.run.vo.RequestUser;
import com.obrinor.run.vo.RequestVo;
import com.obrinor.run.widget.TitleView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 更多界面
 * 
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Row containers for the six entries. All of them use this fragment as their click listener,
	 * and onClick tells them apart by view id.
	 */
	private RelativeLayout rl_per_info_btn;
	private RelativeLayout rl_sys_notify_btn;
	private RelativeLayout rl_shake_btn;
	private RelativeLayout rl_nearly_runner_btn;
	private RelativeLayout rl_grade_btn;
	private RelativeLayout rl_app_gps_btn;
	/**
	 * Root of the inflated layout, set in onCreateView. findViewById reads its views from here, so
	 * it needs onCreateView to have run first.
	 */
	private View mParent;
	private TitleView mTitle;
	private ImageView iv_user,iv_gps;
	private TextView tv_sys_notify;
	/**
	 * Latest request list from requestUserCallBack. It stays null until the first response and is
	 * forwarded to SystemNotifActivity only when it is non-empty.
	 */
	private ArrayList<RequestUser> requests;

	/**
	 * The tab index is kept in the arguments bundle so it stays with the fragment when it is
	 * recreated. getShownIndex reads it back and defaults to 0.
	 */
	public static MoreFragment newInstance(int index) {
		MoreFragment f = new MoreFragment();
		
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		
		return f;
	}

	public int getShownIndex() {
		return getArguments().getInt("index", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more, container, false);
		mParent = view;
		
		// Sets the inherited avatar loading options: images are cached in memory and on disc and
		// decoded as RGB_565, which uses two bytes per pixel and has no alpha.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		return view;
	}

	@Override
	protected void findViewById() {
		mTitle = (TitleView) mParent.findViewById(R.id.title);
		
		rl_per_info_btn = (RelativeLayout) mParent.findViewById(R.id.rl_per_info_btn);
		rl_sys_notify_btn = (RelativeLayout) mParent.findViewById(R.id.rl_sys_notify_btn);
		rl_shake_btn	= (RelativeLayout) mParent.findViewById(R.id.rl_shake_btn);
		rl_nearly_runner_btn	= (RelativeLayout) mParent.findViewById(R.id.rl_nearly_runner_btn);
		rl_grade_btn	= (RelativeLayout) mParent.findViewById(R.id.rl_grade_btn);
		rl_app_gps_btn	= (RelativeLayout) mParent.findViewById(R.id.rl_app_gps_btn);
		
		iv_user	= (ImageView) mParent.findViewById(R.id.iv_user);
		tv_sys_notify = (TextView) mParent.findViewById(R.id.tv_sys_notify);
		iv_gps = (ImageView) mParent.findViewById(R.id.iv_gps);
		
		setUserImage();
		
		setTitleView();
	}

	private void setUserImage() {
		// When the user is logged out the image is cleared, so an earlier avatar does not stay on
		// screen. onResume calls this again to reflect any change in login state.
		if(CommonUtils.isLogin(context)){
			imageLoader.displayImage(CommonUtils.getHeadPicUrl(context), iv_user, options);
		}else{
			iv_user.setImageBitmap(null);
		}
	}

	private void setTitleView() {
		mTitle.setTitle("更多");
	}
	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on every resume picks up login, GPS and request changes made while another
		// activity was in front, such as after returning from LoginActivity.
		setUserImage();
		setUserGps();
		processLogic4requests();
	}

	private void setUserGps() {
		// Constant.has_MY_GPS is a static flag that is read on each resume. GONE also removes the
		// badge from the layout.
		if(Constant.has_MY_GPS){
			iv_gps.setVisibility(View.VISIBLE);
		}else{
			iv_gps.setVisibility(View.GONE);
		}
	}

	/**
	 * 好友请求
	 */
	protected void processLogic4requests() {
		if(CommonUtils.isLogin(context)){
			RequestVo vo = new RequestVo();
			vo.requestUrl = R.string.user_requests_URL;
			vo.context = context;
			vo.jsonParser = new RequestUserParser();
			vo.requestDataMap = new HashMap<String, String>();
			// The uname parameter is sent empty. The request runs only for a logged-in user and
			// shows no progress indicator.
			vo.requestDataMap.put("uname", "");
			super.getDataFromServerNoProgress(vo, requestUserCallBack);
		}
	}

	/**
	 * Runs when the request completes. The result replaces requests, and the label shows its size:
	 * three items give "3个请求", and an empty list clears the text.
	 */
	private DataCallback<ArrayList<RequestUser>> requestUserCallBack = new DataCallback<ArrayList<RequestUser>>(){

		@Override
		public void processData(ArrayList<RequestUser> returnObj,
				boolean isSuccess) {
			requests = returnObj;
			if(returnObj.size()>0){
				tv_sys_notify.setText(returnObj.size()+"个请求");
			}else{
				tv_sys_notify.setText("");
			}
		}
		
	};
	@Override
	protected void processLogic() {
		// The label is looked up through the activity rather than mParent, so this works only
		// while the fragment's view is attached to that activity.
		TextView rl_nearly_name = (TextView) getActivity().findViewById(R.id.rl_nearly_name);
		rl_nearly_name.setText(SwitchApp.getMoreNearly(context));
	}

	@Override
	protected void setListener() {
		rl_per_info_btn.setOnClickListener(this);
		rl_sys_notify_btn.setOnClickListener(this);
		rl_shake_btn.setOnClickListener(this);
		rl_nearly_runner_btn.setOnClickListener(this);
		rl_grade_btn.setOnClickListener(this);
		rl_app_gps_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Apart from the two store rows, every row leads to LoginActivity while the user is logged
		// out. The personal info row always opens it.
		switch(v.getId()){
		case R.id.rl_per_info_btn:{
			Intent intent = new Intent();
			intent.setClass(mActivity, LoginActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.rl_sys_notify_btn:{
			Intent notifyIntent = new Intent();
			if(!CommonUtils.isLogin(context)){
				notifyIntent.setClass(mActivity, LoginActivity.class);
			}else{
				notifyIntent.setClass(mActivity, SystemNotifActivity.class);
				// The list goes in as a Serializable extra and only when it is non-empty.
				// SystemNotifActivity therefore gets no extra before the first response or when
				// there are no requests.
				if(requests!=null&&requests.size()>0){
					notifyIntent.putExtra("requests", requests);
				}
			}
			startActivity(notifyIntent);
		}
		
			break;
		case R.id.rl_shake_btn:
			Intent shakeIntent = new Intent();
			if(!CommonUtils.isLogin(context)){
				shakeIntent.setClass(mActivity, LoginActivity.class);
			}else{
				shakeIntent.setClass(mActivity, ShakeActivity.class);
			}
			startActivity(shakeIntent);
			break;
		case R.id.rl_nearly_runner_btn:
			Intent nearlyIntent = new Intent();
			if(!CommonUtils.isLogin(context)){
				nearlyIntent.setClass(mActivity, LoginActivity.class);
			}else{
				nearlyIntent.setClass(mActivity, NearActivity.class);
			}
			startActivity(nearlyIntent);
			break;
		case R.id.rl_grade_btn:
			// The market URI opens this app's own store listing. startActivity throws when no
			// installed app can handle it, and the catch turns that into a short toast.
			try {  
			    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());  
			    Intent gradeIntent = new Intent(Intent.ACTION_VIEW, uri);  
			    gradeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			    startActivity(gradeIntent);  
			} catch (Exception e) {  
			    Toast.makeText(getActivity(), "您的机器上没有应用商店 T_T", Toast.LENGTH_SHORT).show();  
			}			
			break;
		case R.id.rl_app_gps_btn:
			try {  
			    // The store launch works the same way, but it targets a fixed package id instead
			    // of this app's own.
			    Uri uri = Uri.parse("market://details?id=com.obrinor.gps");  
			    Intent it = new Intent(Intent.ACTION_VIEW, uri);  
			    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			    startActivity(it);  
			} catch (Exception e) {  
			    Toast.makeText(getActivity(), "您的机器上没有应用商店 T_T", Toast.LENGTH_SHORT).show();  
			}
			break;
		}
	}

}
