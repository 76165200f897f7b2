/*
 * Shows the events for the group id passed in the intent extra "grougId". It loads pages of
 * REQUEST_SIZE items from the event list URL. processLogic makes the first request with a progress
 * dialog. Pull-to-refresh requests the first page again and replaces the adapter. Reaching the
 * last item adds a footer and, one second later, requests the page that starts at the current list
 * size, appending it to eventList. The isFooter flag is shared by these paths, so only one
 * load-more runs at a time until a result or a network error removes the footer.
 */
package com.obrinor.run.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrinor.cycling.R;
import com.obrinor.run.adapter.EventAdapter;
import com.obrinor.run.parser.EventInfoParser;
import com.obrinor.run.vo.EventInfo;
import com.obrinor.run.vo.RequestVo;
import com.obrinor.run.widget.PullToRefreshBase;
import com.obrinor.run.widget.PullToRefreshListView;
import com.obrinor.run.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 全部活动页面
 */
public class EventActivity extends BaseActivity {

    private TitleView mTitleView;
    private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;
    private EventAdapter adapter;
    private String grougId;
    protected ArrayList <EventInfo> eventList ;
    /**
     * Handles the first load: the returned list becomes eventList and a new adapter is built
     * around it.
     */
    private DataCallback eventListCallBack = new DataCallback<ArrayList <EventInfo>>() {
		@Override
		public void processData(ArrayList <EventInfo> returnObj, boolean isSuccess) {
			eventList = returnObj;
			adapter = new EventAdapter(context, eventList,mListView,imageLoader,options);
			mListView.setAdapter(adapter);
        }
    };
    
    private NetErrorCallback errorBack = new NetErrorCallback() {
        @Override
        public void isNetError() {
            mPullRefreshListView.onRefreshComplete();
            // Clearing the footer flag on a network error lets the next scroll to the end start a
            // new load-more.
            if (isFooter) {
                mListView.removeFooterView(footer);
                isFooter = false;
            }

        }
    };
    
    /**
     * Appends the next page to the list the adapter already holds, then refreshes the view in
     * place rather than replacing the adapter.
     */
    private DataCallback loadMoreCallBack = new DataCallback<ArrayList<EventInfo>>(){
    	@Override
        public void processData(ArrayList<EventInfo> returnObj, boolean isSuccess) {
    		if (isFooter) {
                mListView.removeFooterView(footer);
                isFooter = false;
            }
            eventList.addAll(returnObj);
            adapter.notifyDataSetChanged();
            // An empty page means the server has no more events. The user is told, and a later
            // scroll to the end will try again.
            if (returnObj != null && returnObj.size() == 0) {
                Toast.makeText(context,  "没有更多数据了", Toast.LENGTH_SHORT).show();

            }
    	}
    };

    private boolean isFooter = false;
    private View footer;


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
    	 // The footer is inflated once and reused. It is added and removed as load-more starts and
    	 // finishes.
    	 footer = View.inflate(context, R.layout.loadmore, null);

    	 TextView tv = new TextView(context);
         tv.setGravity(Gravity.CENTER);
         tv.setText("暂无活动");
         tv.setTextSize(15);
         tv.setTextColor(context.getResources().getColor(R.color.list_title_color));
         // The empty view is shown while the list has no items, including before the first
         // response arrives.
         mPullRefreshListView.setEmptyView(tv);
    }

    @Override
    protected void loadViewLayout() {
    	 setContentView(R.layout.activity_event_layout);
         grougId = getIntent().getStringExtra("grougId");
    }

    @Override
    protected void processLogic() {
    	RequestVo vo = new RequestVo();
    	vo.requestUrl = R.string.event_list_URL;
        vo.context = context;
        vo.jsonParser = new  EventInfoParser();
        vo.requestDataMap = new HashMap<String, String>();
        // The first request always starts at offset 0 and asks for REQUEST_SIZE items, with the
        // same other parameters used by loadMore and refresh.
        vo.requestDataMap.put("start", "0" );
        vo.requestDataMap.put("direction","0");
        vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
        vo.requestDataMap.put("type", grougId);
        vo.requestDataMap.put("uname", "");
        super.getDataFromServer(vo, eventListCallBack);
    }
    
    
    private void loadMore(){
    	RequestVo vo = new RequestVo();
    	vo.requestUrl = R.string.event_list_URL;
        vo.context = context;
        vo.jsonParser = new  EventInfoParser();
        vo.requestDataMap = new HashMap<String, String>();
        // The offset is the number of events already held. Example: after two full pages,
        // eventList has 20 items, so the request uses start "20", size "10".
        current_START_POSITION = eventList.size();
        vo.requestDataMap.put("start", String.valueOf(current_START_POSITION) );
        vo.requestDataMap.put("direction","0");
        vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
        vo.requestDataMap.put("type", grougId);
        vo.requestDataMap.put("uname", "");
        super.getDataFromServerNoProgress(vo, loadMoreCallBack,errorBack);
    }

    @Override
    protected void setListener() {
    	mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                process4PullToRefresh();
            }
        });
    	
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The flag stops repeated last-item events from queuing more loads while one is
                // pending.
                if (!isFooter) {
                    mListView.addFooterView(footer);
                    isFooter  = true;
                    // loadMore runs one second after the footer is added, so the loading footer
                    // shows before the request is queued.
                    mListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							loadMore();
						}
					}, 1000);
                }
            }
        });
        
        mTitleView.setLeftButtonBackgroud(R.drawable.biz_news_detail_back_normal,new TitleView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// A tap on the loading footer does not open any event.
            	if (view == footer) {
            		return;
            	}
            	Intent intent = new Intent();
            	intent.setClass(EventActivity.this,EventDetailActivity.class);
        		// The tapped row position is shifted down by one to index eventList. For example,
        		// position 1 opens eventList.get(0).
        		intent.putExtra("eventId", eventList.get(position-1).id);
        		startActivity(intent);
            }
        });
    }

    @Override
    protected void setTitleView() {
        mTitleView.setTitle("活动");
    }
    /**
     * Holds the offset of the most recent request: 0 for the first load and for refresh, and the
     * list size for load-more.
     */
    private int current_START_POSITION = 0;
    private static final int REQUEST_SIZE = 10;
    
    /**
     * 下拉刷新重新请求
     */
    private void process4PullToRefresh() {
    	RequestVo vo = new RequestVo();
    	vo.requestUrl = R.string.event_list_URL;
        vo.context = context;
        vo.jsonParser = new  EventInfoParser();
        vo.requestDataMap = new HashMap<String, String>();
        // A refresh always starts again at offset 0, so its result replaces the list instead of
        // extending it.
        current_START_POSITION = 0;
        vo.requestDataMap.put("start", String.valueOf(current_START_POSITION));
        vo.requestDataMap.put("direction","0");
        vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
        vo.requestDataMap.put("type", grougId);
        vo.requestDataMap.put("uname", "");
        super.getDataFromServerNoProgress(vo, pullCallBack,errorBack);
    }
    
    /**
     * Ends the refresh animation, then replaces eventList and the adapter with the first page. Any
     * events added by load-more are dropped.
     */
    private DataCallback pullCallBack = new DataCallback<ArrayList<EventInfo>>() {
        @Override
        public void processData(ArrayList<EventInfo> returnObj, boolean isSuccess) {
        	mPullRefreshListView.onRefreshComplete();
        	eventList = returnObj;
        	adapter = new EventAdapter(context, eventList,mListView,imageLoader,options);
        	mListView.setAdapter(adapter);
        }
    };


}
