/*
 * Lists the videos of one group from the server, ten per page. processLogic fetches the first page
 * and builds the adapter, and pull-to-refresh fetches the first page again and refills the same
 * list. Scrolling to the last item adds a footer and, one second later, requests the page that
 * starts at the current list size, which is then appended. videoList, adapter and isFooter are
 * shared by all three paths. errorBack ends the refresh and removes the footer on a network error.
 */
package com.obrinor.run.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrinor.cycling.R;
import com.obrinor.run.adapter.VideoAdapter;
import com.obrinor.run.parser.VideoInfoParser;
import com.obrinor.run.vo.RequestVo;
import com.obrinor.run.vo.VideoInfo;
import com.obrinor.run.widget.PullToRefreshBase;
import com.obrinor.run.widget.PullToRefreshListView;
import com.obrinor.run.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoActivity extends BaseActivity {
	protected ArrayList<VideoInfo> videoList;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private TitleView mTitleView;
	private String grougId;
	private String videoCount;
	/**
	 * Page size; a fuller page is what lets the next page's start offset advance by ten.
	 */
	private static final int REQUEST_SIZE = 10;
	private VideoAdapter adapter;
	private View footer;
	/**
	 * Start offset of the last load-more request, taken from the list size at that moment.
	 */
	private int current_START_POSITION = 0;
	@Override
	public void onClick(View v) {
		
	}
	@Override
	protected void onClickEvent(View view) {
		
		
	}
	@Override
	protected void findViewById() {
		mTitleView = (TitleView) findViewById(R.id.title);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mListView = mPullRefreshListView.getRefreshableView();
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setText("暂无视频");
		textView.setTextSize(15f);
		textView.setTextColor(context.getResources().getColor(R.color.list_title_color));
		mPullRefreshListView.setEmptyView(textView);
		
	}
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_video_layout);
		// The group id is sent as the type field of every request.
		grougId=getIntent().getStringExtra("grougId");
		videoCount=getIntent().getStringExtra("videoCount");
		// Built once and reused, so it can be compared by identity in the item click handler.
		footer = getLayoutInflater().inflate(R.layout.loadmore, null, false);
		
	}
	@Override
	protected void processLogic() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.video_info_URL;
		vo.context = context;
		vo.jsonParser = new VideoInfoParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("start", "0");
		vo.requestDataMap.put("direction", "0");
		vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
		vo.requestDataMap.put("type", grougId);
		
		super.getDataFromServer(vo, videoInfoCallBack);
		
	}
	@Override
	protected void setListener() {
		mTitleView.setLeftButtonBackgroud(R.drawable.biz_news_detail_back_normal, new TitleView.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				finish();
				
			}
		});
	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The loading footer is also a list row; it is ignored here.
			if (view == footer) {
				return;
			}
			Intent intent=new Intent();
			intent.setClass(VideoActivity.this, VideoDetailActivity.class);
			// Subtracts one from the row position to index videoList, so row 1 maps to element 0.
			intent.putExtra("videoinfo", videoList.get(position-1));
			startActivity(intent);
		}
	});
	
		mPullRefreshListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				process4PullToRefresh();
			}
		});		
		
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
			    // While the footer is shown, further last-item events are ignored, so only one
			    // load-more request is in flight at a time.
			    if (!isFooter) {
			    	mListView.addFooterView(footer);
					isFooter = true;
					// The one-second delay keeps the footer visible before the request starts.
					mListView.postDelayed(new Runnable() {

						@Override
						public void run() {
							loadMore();
						}
					}, 1000);
				}

			}
		});
		
	}
	@Override
	protected void setTitleView() {
		mTitleView.setTitle("视频");
		
	}
	private DataCallback videoInfoCallBack = new DataCallback<ArrayList<VideoInfo>>() {

		@Override
		public void processData(ArrayList<VideoInfo> returnObj,
				boolean fromCache) {
			videoList =returnObj;
			// Builds a fresh adapter over the returned list, replacing any earlier one.
			adapter = new VideoAdapter(context,  videoList, mListView, imageLoader,options);
			mListView.setAdapter(adapter);
		}
		
};
private boolean isFooter = false;
private DataCallback loadMoreCallBack = new DataCallback<ArrayList<VideoInfo>>() {

	@Override
	public void processData(ArrayList<VideoInfo> returnObj, boolean fromCache) {
		// Removing the footer and clearing isFooter allows the next last-item event to trigger
		// another load.
		if (isFooter) {
			mListView.removeFooterView(footer);
			isFooter = false;
		}
		videoList.addAll(returnObj);
		adapter.notifyDataSetChanged();



	}

};
private void loadMore() {
	RequestVo vo = new RequestVo();
	vo.requestUrl = R.string.video_info_URL;
	vo.context = context;
	vo.jsonParser = new VideoInfoParser();
	vo.requestDataMap = new HashMap<String, String>();
	// The next page starts where the list ends; for example, 10 loaded videos give start "10" with
	// size 10. This needs videoList to be non-null, that is, the first load must have arrived.
	current_START_POSITION=videoList.size();
	vo.requestDataMap.put("start", String.valueOf(current_START_POSITION));
	vo.requestDataMap.put("direction", "0");
	vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
	vo.requestDataMap.put("type", grougId);

	super.getDataFromServerNoProgress(vo, loadMoreCallBack, errorBack);

}
/**
 * Shared by load-more and refresh, so it both stops the refresh indicator and removes the footer,
 * whichever request failed.
 */
private NetErrorCallback errorBack = new NetErrorCallback() {

	@Override
	public void isNetError() {

		mPullRefreshListView.onRefreshComplete();
		if (isFooter) {
			mListView.removeFooterView(footer);
			isFooter = false;
		}
	}
};
private DataCallback pullCallBack = new DataCallback<ArrayList<VideoInfo>>() {

	@Override
	public void processData(ArrayList<VideoInfo> returnObj, boolean fromCache) {
		mPullRefreshListView.onRefreshComplete();
		// If the first load never arrived, the refresh result is handed to the initial callback to
		// create the list and adapter.
		if (videoList == null) {
			videoInfoCallBack.processData(returnObj, fromCache);
			return;
		}
		// Refills the list object that was handed to the adapter, rather than replacing it, then
		// notifies the adapter.
		videoList.clear();
		videoList.addAll(returnObj);
		adapter.notifyDataSetChanged();
	}
}  ;
private void process4PullToRefresh() {
	RequestVo vo = new RequestVo();
	vo.requestUrl = R.string.video_info_URL;
	vo.context = context;
	vo.jsonParser = new VideoInfoParser();
	vo.requestDataMap = new HashMap<String, String>();
	vo.requestDataMap.put("start", "0");
	vo.requestDataMap.put("direction", "0");
	vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
	vo.requestDataMap.put("type", grougId);

	super.getDataFromServerNoProgress(vo, pullCallBack, errorBack);
}


}
