/*
 * Shows one group's page: a header with the group's name, creation date, logo and counts, a list
 * of the group's posts below it, and a top-right button that either sends a join request or opens
 * posting. processLogic fetches the group detail using the "groupID" extra read in loadViewLayout.
 * Its callback fills the header, syncs local membership in GroupDao and then requests the first
 * page of posts. Pull-to-refresh replaces the list, scrolling to the footer appends the next page,
 * and a "com.obrinor.comment" broadcast reloads both the detail and the posts.
 */
package com.obrinor.run.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrinor.common.ui.LoginActivity;
import com.obrinor.common.utils.CommonUtils;
import com.obrinor.cycling.R;
import com.obrinor.run.DB.GroupDao;
import com.obrinor.run.adapter.HomeAllListAdapter;
import com.obrinor.run.parser.GroupCommonReplyParser;
import com.obrinor.run.parser.GroupDetailParser;
import com.obrinor.run.parser.HomeParser;
import com.obrinor.run.utils.DateUtils;
import com.obrinor.run.utils.NetUtil;
import com.obrinor.run.vo.GroupDetail;
import com.obrinor.run.vo.HomeInfo;
import com.obrinor.run.vo.RequestVo;
import com.obrinor.run.widget.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ResourceAsColor")
public class GroupActivity extends BaseActivity {
	private RefreshableView mPullToRefreshView;
	private ListView mListView;
	private Button backBtn, rightBtn;
	private View footer;
	private LinearLayout mHeadView;
	/**
	 * Posts currently shown. The first-page and refresh callbacks replace it, loadMoreCallBack
	 * extends it, and item clicks index into it after removing the header offset.
	 */
	private ArrayList<HomeInfo> topicInfoList;
	private HomeAllListAdapter topicAdapter;
	/**
	 * Adapter position of the last visible row, counting the header and footer, recomputed on
	 * every scroll event.
	 */
	private int lastVisibleIndex;
	private String grougId;
	private LinearLayout mLinearView;
	private LinearLayout ll_video, ll_photo, ll_event, ll_member;
	private TextView tv_invitation_count, tv_video_count, tv_photo_count,
			tv_event_count, tv_member_count;
	private RelativeLayout mRelateView;
	private static final int REQUEST_SIZE = 10;
	/**
	 * Offset sent as "start" by loadMore, set to the number of posts already held; being static,
	 * it is shared by every instance of this activity.
	 */
	private static int current_START_POSITION = 0;
	private TextView mTitleText, mTimeText;
	private ImageView mLogo;
	private MyReceiver mReceiver;
	/**
	 * 1 means the button sends a join request and 2 means it opens the post editor;
	 * disposeRightButton reads it. The pending-approval state leaves it unchanged and disables the
	 * button instead.
	 */
	private int rightButtonState;
	private GroupDetail infoDetail;
	/**
	 * True while a load-more request is pending with the footer visible. It blocks further
	 * load-more triggers until the success or network-error callback clears it.
	 */
	private boolean isFooter = false;

	/**
	 * "ApplyTAG" extra. When non-null, the join callback leaves the button unchanged, and the
	 * value "Apply" closes the screen after a successful join.
	 */
	private String applyTag;
	private GroupDao dao;

	@Override
	protected void onClickEvent(View paramView) {
	}

	@Override
	protected void findViewById() {
		mPullToRefreshView = (RefreshableView) findViewById(R.id.main_pull_refresh_view);
		mListView = (ListView) findViewById(R.id.pull_refresh_list);
		// Footer and header are both added here, before any setAdapter call made in the callbacks,
		// which ListView on older platform versions requires.
		footer = View.inflate(context, R.layout.loadmore, null);
		mListView.addFooterView(footer);
		mHeadView = (LinearLayout) View.inflate(context,
				R.layout.group_head_view, null);
		mTitleText = (TextView) mHeadView.findViewById(R.id.list_title_all_text);
		mTimeText = (TextView) mHeadView.findViewById(R.id.list_set_time_text);
		mLogo = (ImageView) mHeadView.findViewById(R.id.list_group_logo);
		mRelateView = (RelativeLayout) mHeadView.findViewById(R.id.rl_head);
		mLinearView = (LinearLayout) mHeadView.findViewById(R.id.horizontalView);
		backBtn = (Button) findViewById(R.id.back);
		rightBtn = (Button) findViewById(R.id.btn_right);
		mHeadView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.FILL_PARENT));
		// The header takes adapter position 0, so post i sits at position i + 1; this is why item
		// clicks and the load-more check subtract one.
		mListView.addHeaderView(mHeadView);
		initLinearChildView();
	}
	@Override
	protected void onResume(){
		super.onResume();
        // The null check keeps repeated onResume calls from registering a second receiver;
        // onDestroy unregisters the single one.
        if(mReceiver==null){
        	mReceiver=new MyReceiver();
        	IntentFilter filter=new IntentFilter("com.obrinor.comment");
        	registerReceiver(mReceiver, filter);
        }
		// Logged-out users see the join button; tapping it sends them to login through
		// disposeRightButton.
		if(!CommonUtils.isLogin(context)){
			rightBtn.setBackgroundResource(R.drawable.icon_group_join);
			rightBtn.setText("加入");
			rightButtonState = 1;
		}
	}
	/**
	 * True when GroupDao holds this group id under type "mine"; a new GroupDao is created on each
	 * call.
	 */
	private boolean isInThisGroup(){
		GroupDao dao = new GroupDao(context);
		return  dao.findByType(grougId, "mine");
	}
	private void deleteGroup(){
		GroupDao dao = new GroupDao(context);
		dao.delete(grougId);
	}
	private void initLinearChildView() {
		ll_video = (LinearLayout) mLinearView.findViewById(R.id.ll_video);
		ll_photo = (LinearLayout) mLinearView.findViewById(R.id.ll_photo);
		ll_event = (LinearLayout) mLinearView.findViewById(R.id.ll_event);
		ll_member = (LinearLayout) mLinearView.findViewById(R.id.ll_member);
		tv_invitation_count = (TextView) mLinearView
				.findViewById(R.id.tv_invitation_count);
		tv_video_count = (TextView) mLinearView
				.findViewById(R.id.tv_video_count);
		tv_photo_count = (TextView) mLinearView
				.findViewById(R.id.tv_photo_count);
		tv_event_count = (TextView) mLinearView
				.findViewById(R.id.tv_event_count);
		tv_member_count = (TextView) mLinearView
				.findViewById(R.id.tv_member_count);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_group_layout);
		// This id keys every request on this screen and is passed on to the child screens.
		grougId = getIntent().getStringExtra("groupID");
		applyTag=getIntent().getStringExtra("ApplyTAG");

	}

	@Override
	protected void processLogic() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.group_list_view_URL;
		vo.context = context;
		vo.jsonParser = new GroupDetailParser();
		vo.requestDataMap = new HashMap<String, String>();
		// The detail callback chains the first post page, so the header is filled before the posts
		// are requested.
		vo.requestDataMap.put("groupid", grougId);
		super.getDataFromServer(vo, groupDetailCallBack);
	}

	private DataCallback<GroupDetail> groupDetailCallBack = new DataCallback<GroupDetail>() {

		@Override
		public void processData(GroupDetail returnObj, boolean paramBoolean) {
			// The join button, the join reply and the header clicks all read infoDetail, so they
			// depend on this reply having arrived.
			infoDetail = returnObj;
			setAllText(infoDetail);
			processNoDialog4Topic();
		}
	};

	// topic 动态信息 查询条件 网络请求参数
	private void processNoDialog4Topic() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.ChoiceInfo_URL;
		vo.context = context;
		vo.jsonParser = new HomeParser();
		vo.requestDataMap = new HashMap<String, String>();
		// First page: start 0 with REQUEST_SIZE (10) items, and the group id sent as "type".
		vo.requestDataMap.put("start", "0");
		vo.requestDataMap.put("direction", "0");
		vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
		vo.requestDataMap.put("type", grougId);
		super.getDataFromServer(vo, topicCallBack);
	}

	private DataCallback<ArrayList<HomeInfo>> topicCallBack = new DataCallback<ArrayList<HomeInfo>>() {

		@Override
		public void processData(ArrayList<HomeInfo> returnObj,
				boolean paramBoolean) {
			// A fresh adapter is built over the new list rather than notifying the old one.
			footer.setVisibility(View.GONE);
			topicInfoList = returnObj;
			topicAdapter = new HomeAllListAdapter(context, topicInfoList,
					mListView, imageLoader, options);
			mListView.setAdapter(topicAdapter);
		}
	};

	/**
	 * Same query as the first page, but sent without a progress indicator and with errorBack, so a
	 * failed refresh still ends the pull animation.
	 */
	private void process4PullToRefresh() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.ChoiceInfo_URL;
		vo.context = context;
		vo.jsonParser = new HomeParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("start", "0");
		vo.requestDataMap.put("direction", "0");
		vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
		vo.requestDataMap.put("type", grougId);
		super.getDataFromServerNoProgress(vo, pullCallBack, errorBack);
	}

	private NetErrorCallback errorBack = new NetErrorCallback() {

		@Override
		public void isNetError() {
			// Shared by refresh and load-more: it stops the pull animation and, if a load-more was
			// pending, hides the footer and clears isFooter so the next scroll can retry.
			mPullToRefreshView.finishRefreshing();
			if (isFooter) {
				footer.setVisibility(View.GONE);
				isFooter = false;
			}
		}
	};
	private DataCallback<ArrayList<HomeInfo>> pullCallBack = new DataCallback<ArrayList<HomeInfo>>() {

		@Override
		public void processData(ArrayList<HomeInfo> returnObj,
				boolean paramBoolean) {
			// Refresh drops any appended pages: the list goes back to the first REQUEST_SIZE
			// items.
			mPullToRefreshView.finishRefreshing();
			topicInfoList = returnObj;
			topicAdapter = new HomeAllListAdapter(context, topicInfoList,
					mListView, imageLoader, options);
			mListView.setAdapter(topicAdapter);

		}
	};

	private void loadMore() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.ChoiceInfo_URL;
		vo.context = context;
		vo.jsonParser = new HomeParser();
		vo.requestDataMap = new HashMap<String, String>();
		// The next page starts after what is held. With 10 posts loaded, start is "10" and the
		// reply fills list indices 10 to 19.
		current_START_POSITION = topicInfoList.size();
		vo.requestDataMap.put("start", String.valueOf(current_START_POSITION));
		vo.requestDataMap.put("direction", "0");
		vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
		vo.requestDataMap.put("type", grougId);
		super.getDataFromServerNoProgress(vo, loadMoreCallBack, errorBack);
	}

	private DataCallback<ArrayList<HomeInfo>> loadMoreCallBack = new DataCallback<ArrayList<HomeInfo>>() {

		@Override
		public void processData(ArrayList<HomeInfo> returnObj,
				boolean paramBoolean) {
			// isFooter is cleared before appending so a later scroll can trigger another load.
			if (isFooter) {
				footer.setVisibility(View.GONE);
				isFooter = false;
			}
			topicInfoList.addAll(returnObj);
			topicAdapter.notifyDataSetChanged();
			// An empty page marks the end: the footer is hidden and a "no more data" toast is
			// shown.
			if (returnObj != null && returnObj.size() == 0) {
				footer.setVisibility(View.GONE);
				Toast.makeText(context, "没有更多数据了", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void setListener() {
		mPullToRefreshView
				.setOnRefreshListener(
						new RefreshableView.PullToRefreshListener() {
							@Override
							public void onRefresh() {
								// The refresh request is posted to the UI thread, where the
								// callbacks also touch the views.
								GroupActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										process4PullToRefresh();
									}
								});

							}
						}, 0);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.i("index", lastVisibleIndex + "\t\t\t:\t\t\t"
						+ topicAdapter.getCount());
				// Load-more fires when scrolling stops with the footer as the last visible row.
				// Example: with 10 posts, the header is at 0, the posts at 1–10 and the footer at
				// 11; lastVisibleIndex 11 minus 1 equals getCount() 10.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastVisibleIndex - 1 == topicAdapter.getCount()) {
					if (!isFooter) {
						isFooter = true;
						footer.setVisibility(View.VISIBLE);

						// The 500 ms delay lets the footer appear before the request is sent.
						mListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								loadMore();
							}
						}, 500);

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetUtil.hasNetwork(getApplicationContext())) {
					Toast.makeText(getApplicationContext(), "当前网络不可用,请检查网络",
							Toast.LENGTH_SHORT).show();
				} else {
					disposeRightButton();
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header and the footer holds no post, so both are ignored;
				// otherwise position 3 opens topicInfoList index 2.
				if (position == 0 || view == footer) {
					return;
				}
				Intent intent = new Intent(GroupActivity.this,
						NewsDetailActivity.class);
				intent.putExtra("ChoiceInfo", topicInfoList.get(position - 1).id);
				startActivity(intent);
			}
		});
		// These five views are routed to this activity's onClick, which dispatches by view id.
		mRelateView.setOnClickListener(this);
		ll_video.setOnClickListener(this);
		ll_photo.setOnClickListener(this);
		ll_event.setOnClickListener(this);
		ll_member.setOnClickListener(this);
	}

	protected void setAllText(GroupDetail info) {
		tv_invitation_count.setText(info.topic);
		tv_video_count.setText(info.video);
		tv_photo_count.setText(info.pic);
		tv_event_count.setText(info.event);
		tv_member_count.setText(info.member);
		mTitleText.setText(info.name);
		// create_time is multiplied by 1000 before it is formatted.
		mTimeText.setText(DateUtils.dateFormatYYYYMMDD(info.create_time * 1000));
		String join = info.join;
		// Local membership is first synced with the server's join value. "1" adds the "mine"
		// record if absent, "0" or "2" removes it, and other values leave it alone.
		dao = new GroupDao(context);
		if ("1".equals(join) && !isInThisGroup()) {
			dao.addByType(grougId, "mine");
		} else if ("0".equals(join) || "2".equals(join)) {
			dao.deleteOneByType(grougId, "mine");
		}
		// The button is set from the local record here; the switch below then overrides it for
		// each join value.
		if(isInThisGroup()){
			rightBtn.setBackgroundResource(R.drawable.selector_icon_post);
			rightBtn.setText("发帖");
			rightButtonState = 2;
		}else{
			rightBtn.setBackgroundResource(R.drawable.icon_group_join);
			rightBtn.setText("加入");
			rightButtonState = 1;
		}
		
		// join must be a numeric string, since parseInt throws otherwise. 0 shows join; 1 shows
		// post only if the local record exists, and that record was just added above; 2 disables
		// the button as pending approval; other numbers fall back to join.
		switch (Integer.parseInt(join)) {
		case 0:
			rightBtn.setBackgroundResource(R.drawable.icon_group_join);
			rightBtn.setText("加入");
			rightButtonState = 1;
			break;
		case 1:
			if(isInThisGroup()){
				rightBtn.setBackgroundResource(R.drawable.selector_icon_post);
				rightBtn.setText("发帖");
				rightButtonState = 2;
			}else{
				rightBtn.setBackgroundResource(R.drawable.icon_group_join);
				rightBtn.setText("加入");
				rightButtonState = 1;
			}
		
			break;
		case 2:
			rightBtn.setBackgroundResource(R.drawable.select_btn);
			rightBtn.setEnabled(false);
			rightBtn.setText("待审批");
			break;
		default:
			rightBtn.setBackgroundResource(R.drawable.icon_group_join);
			rightBtn.setText("加入");
			rightButtonState = 1;
			break;
		}
		
		Log.i("join", join);
		// The logo path from the reply is appended to the app_host_base string to form the image
		// URL.
		String picUrl=context.getString(R.string.app_host_base).concat(info.logo);
		imageLoader.displayImage(picUrl, mLogo, options);
	}

	@Override
	protected void setTitleView() {
	}

//	加入圈子
	private DataCallback<String> groupJoinCallBack = new DataCallback<String>() {

		@Override
		public void processData(String returnObj, boolean paramBoolean) {
			// A reply counts as success only if it contains "成功"; any other reply is shown as a
			// toast.
			if (returnObj != null&&returnObj.contains("成功")) {
				
				// The button changes only when the screen was not opened with ApplyTAG and join
				// was "0". join_type "1" or "2" means approval is pending, so the button is
				// disabled; "0" means the user joined at once, so it becomes the post button.
				if ("1".equals(infoDetail.join_type)&&"0".equals(infoDetail.join)&&applyTag==null) {
					rightBtn.setBackgroundResource(R.drawable.select_btn);
					rightBtn.setEnabled(false);
					rightBtn.setText("待审批");
				} else if ("0".equals(infoDetail.join_type)&&"0".equals(infoDetail.join)&&applyTag==null) {
					rightBtn.setBackgroundResource(R.drawable.selector_icon_post);
					rightBtn.setText("发帖");
					rightButtonState = 2;
					Toast.makeText(context, "加入成功", Toast.LENGTH_SHORT).show();
				} else if ("2".equals(infoDetail.join_type)&&"0".equals(infoDetail.join)&&applyTag==null) {
					rightBtn.setBackgroundResource(R.drawable.select_btn);
					rightBtn.setEnabled(false);
					rightBtn.setText("待审批");

				}
				dao = new GroupDao(context);
				// Only join_type "0" writes the local "mine" record; the other types still wait
				// for approval.
				if ("0".equals(infoDetail.join_type)) {
					dao.addByType(grougId, "mine");
				}
				if (applyTag!=null&&"Apply".equals(applyTag)) {
					finish();
				}
			} else{
				Toast.makeText(context, returnObj, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mReceiver!=null)
		   unregisterReceiver(mReceiver);
	}
	private void disposeRightButton() {
		// Login comes first: the user is sent to LoginActivity and this screen's button is left
		// unchanged.
		if (!CommonUtils.isLogin(context)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			if (rightButtonState == 2) {
				Intent intent = new Intent(this, InvitationActivity.class);
				intent.putExtra("groupType", grougId);
				startActivity(intent);
			} else {
				// vo is final so the dialog's listener can add "info" and send the request later.
				final RequestVo vo = new RequestVo();
				vo.requestUrl = R.string.group_join_URL;
				vo.context = context;
				vo.jsonParser = new GroupCommonReplyParser();
				vo.requestDataMap = new HashMap<String, String>();
				vo.requestDataMap.put("join_type", infoDetail.join_type);
				vo.requestDataMap.put("groupid", grougId);
				Log.i("type",infoDetail.join_type+"");
				
				// join_type "1" asks for an application message, and info becomes the typed text
				// plus a trailing space. Types "0" and "2" send a single space. Any other
				// join_type or join value sends no request.
				if ("1".equals(infoDetail.join_type)&&"0".equals(infoDetail.join)) {
					final EditText editText = new EditText(this);
					new AlertDialog.Builder(this)
							.setTitle("该圈子需要审核")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setView(editText)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											vo.requestDataMap
													.put("info",editText.getText().toString()+" ");
											GroupActivity.super.getDataFromServer(vo, groupJoinCallBack);
										}
									}).setNegativeButton("取消", null).show();
				} else if ("0".equals(infoDetail.join_type)&&"0".equals(infoDetail.join)) {
					vo.requestDataMap.put("info", " ");
					GroupActivity.super.getDataFromServer(vo, groupJoinCallBack);
				} else if ("2".equals(infoDetail.join_type)&&"0".equals(infoDetail.join)) {
					vo.requestDataMap.put("info", " ");
					GroupActivity.super.getDataFromServer(vo, groupJoinCallBack);
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Every header or count tap is refused when there is no network.
		if (!NetUtil.hasNetwork(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "当前网络不可用,请检查网络",
					Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_head:
			intent.setClass(this, IntroduceGroupActivity.class);
			// The whole group detail is passed on, so these taps rely on the detail reply having
			// already set infoDetail.
			intent.putExtra("groupInfo", infoDetail);
			intent.putExtra("isInGroup", isInThisGroup());
			intent.putExtra("grougId", grougId);
			break;
		case R.id.ll_member:
			intent.setClass(this, MemberActivity.class);
			intent.putExtra("grougId", grougId);
			intent.putExtra("members", infoDetail.member);
			intent.putExtra("groupInfo", infoDetail);
			break;
		case R.id.ll_video:
			intent.setClass(this, VideoActivity.class);
			Log.i("grougId",grougId);
			intent.putExtra("grougId", grougId);
			intent.putExtra("videoCount", infoDetail.video);
			break;
		case R.id.ll_photo:
			intent.setClass(this, PhotoActivity.class);
			intent.putExtra("grougId", grougId);
			break;
		case R.id.ll_event:
			intent.setClass(this, EventActivity.class);
			intent.putExtra("grougId", grougId);
			break;
		}
		startActivity(intent);
	}
	private class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = intent.getStringExtra("result");
			// Only a "com.obrinor.comment" broadcast with result "OK" triggers a reload.
			// processLogic's detail callback then requests the first post page again, after the
			// request started just above.
			if("com.obrinor.comment".equals(intent.getAction())&&"OK".equals(msg)){
				processNoDialog4Topic();
				processLogic();
			}
		}
		
	}
}
