/*
 * Shows a group's photos in a pull-to-refresh list, 50 per request, filtered by the "grougId"
 * extra sent as the "type" field. processLogic loads the first page with a progress display. A
 * pull calls process4PullToRefresh, which refetches from 0 and replaces the adapter. Reaching the
 * last item adds a footer and one second later calls loadMore, which requests from the current
 * list size and appends. isFooter ties the footer's add and removal across onLastItemVisible,
 * loadMoreCallBack and errorBack, so only one load-more runs at a time; the two later requests
 * skip the progress display and report failures to errorBack.
 */
package com.obrinor.run.activity;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrinor.cycling.R;
import com.obrinor.run.adapter.PhotoAdapter;
import com.obrinor.run.parser.PhotoInfoParser;
import com.obrinor.run.vo.PhotoInfo;
import com.obrinor.run.vo.RequestVo;
import com.obrinor.run.widget.PullToRefreshBase;
import com.obrinor.run.widget.PullToRefreshListView;
import com.obrinor.run.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 相片
 */
public class PhotoActivity extends BaseActivity {
	/** 标题栏 */
	private TitleView mTitleView;
	/** 俱乐部相片列表 */
	private PullToRefreshListView mPullRefreshListView;
	/**pull-to-refresh listview*/
	private ListView mListView;
	/** 相片 对象列表 */
	protected ArrayList<PhotoInfo> photoList;
	/** 相片adapter */
	private PhotoAdapter adapter;
	/** 上拉加载更多footerview */
	private View footer;
	/** 每页请求数量 */
	private static final int REQUEST_SIZE = 50;
	/** 下一页请求起始值 */
	private int current_START_POSITION = 0;
	/**
	 * Group id from the intent; sent as the "type" field of every request and passed to every
	 * adapter.
	 */
	private String grougId;
	/**
	 * Holds this activity for PhotoAdapter; set in loadViewLayout.
	 */
	public Activity activity;
	/** 相片列表回调方法 */
	private DataCallback PhotoInfoCallBack = new DataCallback<ArrayList<PhotoInfo>>() {
		@Override
		public void processData(ArrayList<PhotoInfo> paramT, boolean paramBoolean) {
			// First page; the adapter keeps this list, and loadMoreCallBack later appends to it in
			// place.
			photoList = paramT;
			adapter = new PhotoAdapter(context,activity,photoList, mListView,
					imageLoader, options,grougId);
			mListView.setAdapter(adapter);
		}

	};
	/** is loading footerview flag - avoid loading list repeat */
	private boolean isFooter = false;
	/** 网络异常回调方法 */
	private NetErrorCallback errorBack = new NetErrorCallback() {
		@Override
		public void isNetError() {
			// Ends the refresh animation and drops the footer so a later scroll to the bottom can
			// try again; without clearing isFooter no further load-more would start.
			mPullRefreshListView.onRefreshComplete();
			if(isFooter){
				mListView.removeFooterView(footer);
				isFooter = false;
			}
		}
	};
	/** 下拉刷新回调方法 */
	private DataCallback pullCallBack = new DataCallback<ArrayList<PhotoInfo>>() {
		@Override
		public void processData(ArrayList<PhotoInfo> paramT, boolean paramBoolean) {
			// A fresh adapter replaces the old one, so pages loaded earlier are dropped after a
			// refresh.
			mPullRefreshListView.onRefreshComplete();
			photoList = paramT;
			adapter = new PhotoAdapter(context,activity,photoList, mListView,
					imageLoader, options,grougId);
			mListView.setAdapter(adapter);
		}
	};
	/** 上拉加载更多回调方法 */
	private DataCallback loadMoreCallBack = new DataCallback<ArrayList<PhotoInfo>>() {
		@Override
		public void processData(ArrayList<PhotoInfo> paramT, boolean paramBoolean) {
			if(isFooter){
				mListView.removeFooterView(footer);
				isFooter = false;
			}
			// Appends to the same list the adapter holds, so notifyDataSetChanged is enough;
			// loadMore's next start becomes the new size, e.g. 50, then 100.
			photoList.addAll(paramT);
			adapter.notifyDataSetChanged();
		}

	};
	@Override
	public void onClick(View view) {

	}

	@Override
	protected void onClickEvent(View paramView) {

	}

	@Override
	protected void findViewById() {
		mTitleView = (TitleView) findViewById(R.id.title);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mListView = mPullRefreshListView.getRefreshableView();
		// Inflated once and reused each time the footer is added or removed.
		footer = getLayoutInflater().inflate(R.layout.loadmore, null, false);
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setText("暂无相片");
		tv.setTextSize(15);
		tv.setTextColor(context.getResources().getColor(R.color.list_title_color));
		// Shown by the pull-to-refresh list while it has no photos.
		mPullRefreshListView.setEmptyView(tv);
		
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_photo_layout);
		activity = this;
		grougId = getIntent().getStringExtra("grougId");
	}

	@Override
	protected void processLogic() {
		// 调用网络请求获得相片列表对象
		RequestVo methodRequestVo = new RequestVo();
		methodRequestVo.requestUrl = R.string.photo_list_URL;
		methodRequestVo.context = context;
		methodRequestVo.jsonParser = new PhotoInfoParser();
		methodRequestVo.requestDataMap = new HashMap<String, String>();
		methodRequestVo.requestDataMap.put("start", "0");
		methodRequestVo.requestDataMap.put("direction", "0");
		methodRequestVo.requestDataMap.put("size", REQUEST_SIZE+"");
		methodRequestVo.requestDataMap.put("type", grougId);
		super.getDataFromServer(methodRequestVo, PhotoInfoCallBack);
	}

	@Override
	protected void setListener() {
		/** pull to refresh监听*/
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				process4PullToRefresh();
			}
		});
		/** 上拉加载更多*/
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The listener can fire repeatedly while the last row stays visible; the flag
				// blocks a second footer and a second request until a callback clears it.
				if(!isFooter){
					mListView.addFooterView(footer);
					isFooter = true;
					mListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							loadMore();
						}
					}, 1000);
				}
			}
		});
		
		
		//返回按钮
		mTitleView.setLeftButtonBackgroud(R.drawable.biz_news_detail_back_normal, new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
	}

	@Override
	protected void setTitleView() {
		mTitleView.setTitle("照片");
	}

	private void process4PullToRefresh(){
		// 刷新 请求网络请求获得数据列表
		RequestVo methodRequestVo = new RequestVo();
		methodRequestVo.requestUrl = R.string.photo_list_URL;
		methodRequestVo.context = context;
		methodRequestVo.jsonParser = new PhotoInfoParser();
		methodRequestVo.requestDataMap = new HashMap<String, String>();
		// Resets paging so the refresh returns the first 50 photos.
		current_START_POSITION = 0;
		methodRequestVo.requestDataMap.put("start", String.valueOf(current_START_POSITION));
		methodRequestVo.requestDataMap.put("direction", "0");
		methodRequestVo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
		methodRequestVo.requestDataMap.put("type", grougId);
		super.getDataFromServerNoProgress(methodRequestVo, pullCallBack, errorBack);
	}
	
	private void loadMore(){
		// load more 请求网络请求获得数据列表
		RequestVo methodRequestVo = new RequestVo();
		methodRequestVo.requestUrl = R.string.photo_list_URL;
		methodRequestVo.context = context;
		methodRequestVo.jsonParser = new PhotoInfoParser();
		methodRequestVo.requestDataMap = new HashMap<String, String>();
		// Next offset is the count already held: after a first page of 50 this asks for start 50,
		// size 50.
		current_START_POSITION = photoList.size();
		methodRequestVo.requestDataMap.put("start", String.valueOf(current_START_POSITION));
		methodRequestVo.requestDataMap.put("direction", "0");
		methodRequestVo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
		methodRequestVo.requestDataMap.put("type", grougId);
		super.getDataFromServerNoProgress(methodRequestVo, loadMoreCallBack, errorBack);
	}

}
