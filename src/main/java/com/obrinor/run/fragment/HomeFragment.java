/*
 * Builds the home tab: an auto-rotating ad carousel above a news list that switches between a
 * "choice" feed and an "all" feed, both fed by paged server requests. The base fragment's hooks
 * (findViewById, then setListener and processLogic, judging by what each expects to exist) wire
 * views, load the cached ads and both lists from the local database for an immediate display, and
 * then request fresh data. Each DataCallback either replaces a list and rebuilds its adapter
 * (first load, pull-down refresh) or appends to it (scroll-to-bottom paging). The static
 * SELECTED_FLAG picks which list, adapter and request type every handler uses. ScrollTask advances
 * the carousel on a background schedule and posts to homeHandler, which moves the pager.
 */
package com.obrinor.run.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrinor.common.ui.LoginActivity;
import com.obrinor.common.utils.CommonUtils;
import com.obrinor.cycling.R;
import com.obrinor.run.DB.AdDao;
import com.obrinor.run.DB.HomeInfoDao;
import com.obrinor.run.activity.BaseActivity;
import com.obrinor.run.activity.InvitationActivity;
import com.obrinor.run.activity.NewsDetailActivity;
import com.obrinor.run.adapter.HomeAllListAdapter;
import com.obrinor.run.adapter.HomeChoiceListAdapter;
import com.obrinor.run.adapter.HomeViewPagerAdapter;
import com.obrinor.run.parser.AdParser;
import com.obrinor.run.parser.HomeParser;
import com.obrinor.run.utils.Constant;
import com.obrinor.run.utils.DensityUtil;
import com.obrinor.run.utils.RotateAnimation;
import com.obrinor.run.vo.Ad;
import com.obrinor.run.vo.HomeInfo;
import com.obrinor.run.vo.RequestVo;
import com.obrinor.run.widget.MyListView;
import com.obrinor.run.widget.PullToRefreshListView;
import com.obrinor.run.widget.RefreshableView;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HomeFragment extends BaseFragment implements View.OnClickListener,
        RotateAnimation.InterpolatedTimeListener {

    /**
     * Pull-to-refresh list widget; pull-down refresh itself goes through mPullToRefreshView.
     */
    private PullToRefreshListView mPullRefreshListView;
	private HomeInfoDao homeDAO;
    private AdDao adDAO;
    /**
     * Page size sent as "size" for every list request, both first loads and paging.
     */
    private static final int REQUEST_SIZE = 10;
    /**
     * Type keys under which the two feeds are stored separately in the HomeInfoDao table.
     */
    private static final String CHOICE_TYPE = "choice";
    private static final String ALL_TYPE = "all";
    /**
     * Static, so shared by every instance; reset to 0 on pull-down refresh and set to the current
     * list size before each page request.
     */
    private static int current_choice_START_POSITION = 0;
    private static int current_all_START_POSITION = 0;
    /**
     * 1 代表全部，0 代表精选
     */
    public static int SELECTED_FLAG = 0;
    private Button mInvitationBtn;
    /**
     * Upper bound on requested ads; it also matches the five dot views (v_dot0 to v_dot4) the
     * carousel reads.
     */
    public static final int AD_MAX_SIZE = 5;

    private FrameLayout frameLayout;
    private View mParent;
    private ViewPager mViewPager;
    private List<ImageView> imageViews;
    private List<View> dots; // 图片标题正文的那些点
    private int[] imageResId;

    /**
     * 当前选定的BUtton
     */
    private Button mChoiceButton;
    private Button mAllButton;

    /**
     * 精选数据的处理
     */
    private MyListView mListView;
    private ArrayList<HomeInfo> choiceList;
    private ArrayList<HomeInfo> allList;

    private HomeChoiceListAdapter choiceAdapter;
    private HomeAllListAdapter allAdapter;

    /**
     * 刷新组件
     */
    private RefreshableView mPullToRefreshView;

    private TextView mText;
    private boolean enableRefresh;

    /* 自动轮番的线程 */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Runs setCurrentItem on the thread that created this Handler, so ScrollTask can advance the
     * pager without touching views from its executor thread.
     */
    private Handler homeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mViewPager.setCurrentItem(currentItem);
        }
    };
    private ScrollTask mScrollTask;
    private ArrayList<Ad> viewpagerList;
    
    /**
     * First-load handler for the choice feed: a non-empty result replaces the cached "choice"
     * rows, while an empty or null result leaves the cache untouched but still becomes the shown
     * list.
     */
    private DataCallback choiceCallBack = new DataCallback<ArrayList<HomeInfo>>(){
		@Override
		public void processData(ArrayList<HomeInfo> returnObj, boolean isSuccess) {
			if(returnObj!=null && returnObj.size()>0){
				homeDAO.deleteByTyte(CHOICE_TYPE);
				homeDAO.addList(returnObj, CHOICE_TYPE);
			}
			choiceList = returnObj;
			choiceAdapter = new HomeChoiceListAdapter(context,choiceList,mListView,imageLoader,options);
			mListView.setAdapter(choiceAdapter);
		}
    };
    
    /**
     * Same flow as choiceCallBack for the "all" feed, caching under ALL_TYPE.
     */
    private DataCallback allCallBack = new DataCallback<ArrayList<HomeInfo>>(){
		@Override
		public void processData(ArrayList<HomeInfo> returnObj, boolean isSuccess) {
			if(returnObj!=null && returnObj.size()>0){
				homeDAO.deleteByTyte(ALL_TYPE);
				homeDAO.addList(returnObj, ALL_TYPE);
			}
			allList = returnObj;
			allAdapter = new HomeAllListAdapter(context,allList,mListView,imageLoader,options);
			mListView.setAdapter(allAdapter);
		}
    };
    
    /**
     * Caches a non-empty ad list by wiping and rewriting the whole ad table, then rebuilds the
     * carousel from the result.
     */
    private DataCallback viewpagerCallBack = new DataCallback<ArrayList<Ad>>(){
		@Override
		public void processData(ArrayList<Ad> returnObj, boolean isSuccess) {
			//更新数据库
			if(returnObj!=null && returnObj.size()>0){
				adDAO.deleteAll();
				adDAO.addList(returnObj);
			}
			viewpagerList = returnObj;
			initViewPagerFromNetWork(viewpagerList);
		}
    };
    
    /**
     * Pull-down refresh result: ends the refresh animation first, then swaps the current tab's
     * list for the first page and resets that tab's paging start to 0.
     */
    private DataCallback pullToHeadCallback = new DataCallback<ArrayList<HomeInfo>>() {
		@Override
		public void processData(ArrayList<HomeInfo> returnObj, boolean flag) {
			mPullToRefreshView.finishRefreshing();
			if (SELECTED_FLAG == 0) {
				choiceList.clear();
				choiceList = returnObj;
				choiceAdapter = new HomeChoiceListAdapter(context, choiceList,
						mListView, imageLoader, options);
				mListView.setAdapter(choiceAdapter);
				current_choice_START_POSITION = 0;
			} else {
				allList.clear();
				allList = returnObj;
				allAdapter = new HomeAllListAdapter(context, allList, mListView,
						imageLoader, options);
				mListView.setAdapter(allAdapter);
				current_all_START_POSITION = 0;
			}
		}
	};

	/**
	 * Scroll-to-bottom paging result: hides the loading footer and clears isFooter so the next
	 * bottom scroll can request again, then appends the page to the current tab's list.
	 */
	private DataCallback pullToFootCallback = new DataCallback<ArrayList<HomeInfo>>() {
		@Override
		public void processData(ArrayList<HomeInfo> returnObj, boolean flag) {
			// footer消失
			if (isFooter) {
				footer.setVisibility(View.GONE);
				isFooter = false;
			}
			if (SELECTED_FLAG == 0) {
				choiceList.addAll(returnObj);
				choiceAdapter.notifyDataSetChanged();
			} else {
				allList.addAll(returnObj);
				allAdapter.notifyDataSetChanged();
			}
			// An empty page means the server has nothing past the current start, so the user is
			// told and the footer stays hidden.
			if (returnObj != null && returnObj.size() == 0) {
				Toast.makeText(context, "没有更多数据了", Toast.LENGTH_SHORT).show();
				footer.setVisibility(View.GONE);
			}
		}
	};

    /**
     * Stores the index in the arguments Bundle so it survives fragment recreation; getShownIndex
     * reads it back with 0 as default.
     */
    public static HomeFragment newInstance(int index) {
        HomeFragment f = new HomeFragment();

        // Supply index input as an argument.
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

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mParent = view;
        // ScrollTask is created once per view and reused by each executor scheduled in onResume.
        mScrollTask = new ScrollTask();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shuts the carousel executor down so it stops while the fragment is paused; onResume creates
     * a fresh one because a shut-down executor cannot be reused.
     */
    public void onPause() {
        if (scheduledExecutorService != null)
            scheduledExecutorService.shutdown();
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        // First advance after 1000 ms, then every 5000 ms until onPause.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(mScrollTask, 1000, 5000,
                TimeUnit.MILLISECONDS);
    }

    private TextView loadMoreTv;
    private View footer;

    @Override
    protected void findViewById() {
    	// The footer must be added before any setAdapter call, because older ListView versions
    	// reject addFooterView once an adapter is set.
    	footer = View.inflate(context, R.layout.loadmore, null);
    	mListView = (MyListView) mParent.findViewById(R.id.lv_choice_news);
    	mListView.addFooterView(footer);
        // The ad frame is looked up in the host activity's layout, not in this fragment's view, so
        // the activity must already have inflated R.id.homeAd.
        frameLayout = (FrameLayout) getActivity().findViewById(R.id.homeAd);
        // 初始化ViewPager
        mViewPager = (ViewPager) frameLayout.findViewById(R.id.vp_ad);
        
        int h = Constant.DeviceScreenHeight;
        int w = Constant.DeviceScreenWidth;
        Log.i("device", "height:"+h+"\twidth:"+w);
        // Carousel height by screen height: 801 to 1279 px and 800 px or less both get 127 dp, and
        // 1280 px or more gets 146.5 dp.
        if(h>800&&h<1280){
        	frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DensityUtil.dip2px(context, 127)));
        }else if(h >=1280){
        	frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DensityUtil.dip2px(context, 146.5f)));
        }else{
        	frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DensityUtil.dip2px(context, 127)));
        }

        // 精选、全面
        mChoiceButton = (Button) mParent.findViewById(R.id.choice_btn);
        mAllButton = (Button) mParent.findViewById(R.id.all_btn);
        mInvitationBtn = (Button) mParent.findViewById(R.id.invitation_btn);
        mPullToRefreshView = (RefreshableView) mParent
                .findViewById(R.id.main_pull_refresh_view);
        // Cached data must be loaded before onClick(mChoiceButton), so that showChoiceLayout can
        // attach a cached choice adapter right away.
        getDataFromDB();
        onClick(mChoiceButton);
    }
    
    /**
     * 从数据库加载数据
     */
	private void getDataFromDB() {
		// The DAOs are created lazily, so repeated view creation reuses them.
		if(homeDAO==null){
			homeDAO = new HomeInfoDao(context);			
		}
		if(adDAO==null){
			adDAO = new AdDao(context);			
		}
		viewpagerList = (ArrayList<Ad>) adDAO.findAll();
		if(viewpagerList!=null && viewpagerList.size()>0){
			initViewPagerFromNetWork(viewpagerList);
		}
		choiceList = (ArrayList<HomeInfo>) homeDAO.findAll(CHOICE_TYPE);
		// Adapters are built only for non-empty cached lists; otherwise they keep their previous
		// value (null on first run), which the tab-switch code checks before use.
		if(choiceList!=null && choiceList.size()>0){
			choiceAdapter = new HomeChoiceListAdapter(context,choiceList,mListView,imageLoader,options);
		}
		allList = (ArrayList<HomeInfo>) homeDAO.findAll(ALL_TYPE);
		if(allList!=null && allList.size()>0){
			allAdapter = new HomeAllListAdapter(context,allList,mListView,imageLoader,options);
		}
	}

	/**
	 * 初始化ViewPager
	 * @param pagerList
	 */
	private void initViewPagerFromNetWork(ArrayList<Ad> pagerList){

        Log.i("picUrl", pagerList.size()+"");
		int temp_size = pagerList.size();
		imageViews = new ArrayList<ImageView>();
		// 为每个广告创建imageview
		for (int i = 0; i < temp_size; i++) {
			ImageView imageView = new ImageView(mActivity);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			imageView.setLayoutParams(layout );
			String picUrl = pagerList.get(i).getPic();
			picUrl = context.getString(R.string.app_host_base).concat(picUrl);
		    Log.i("picUrl", picUrl+"");
			// The listener retries cancelled loads; the field holds the newest instance, which
			// later retries reuse.
			loadListener = new MySimpleImageLoadingListener(); 
			imageLoader.displayImage(picUrl, imageView,loadListener);
			imageViews.add(imageView);
		}

		// Dots come from frameLayout, the same container as the pager.
		dots = new ArrayList<View>();
		dots.add(frameLayout.findViewById(R.id.v_dot0));
		dots.add(frameLayout.findViewById(R.id.v_dot1));
		dots.add(frameLayout.findViewById(R.id.v_dot2));
		dots.add(frameLayout.findViewById(R.id.v_dot3));
		dots.add(frameLayout.findViewById(R.id.v_dot4));
		// 隐藏多余的dot
		for(int position = AD_MAX_SIZE;position>pagerList.size();position--){
			
			dots.get(position-1).setVisibility(View.GONE);
			dots.remove(position-1);
		}
		
		// The adapter receives the viewpagerList field, not the pagerList argument; every call in
		// this class passes that same field.
		HomeViewPagerAdapter mVpAdapter = new HomeViewPagerAdapter(getActivity(), imageViews, viewpagerList);

		mViewPager.setAdapter(mVpAdapter);
	}
	
	/**
	 * 初始化ViewPager
	 * @param pagerList
	 */
	private void initViewPager(ArrayList<Ad> pagerList){

        Log.i("picUrl", pagerList.size()+"");
		int temp_size = pagerList.size();
		if(imageViews==null)
			imageViews = new ArrayList<ImageView>();
		
		// 为每个广告创建imageview
		for (int i = 0; i < temp_size; i++) {
			ImageView imageView = new ImageView(mActivity);
			ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			imageView.setLayoutParams(layout );
			String picUrl = pagerList.get(i).getPic();
			picUrl = context.getString(R.string.app_host_base).concat(picUrl);
		    Log.i("picUrl", picUrl+"");
			imageLoader.displayImage(picUrl, imageView,options);
			
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(imageView);
		}

		dots = new ArrayList<View>();
		dots.add(mParent.findViewById(R.id.v_dot0));
		dots.add(mParent.findViewById(R.id.v_dot1));
		dots.add(mParent.findViewById(R.id.v_dot2));
		dots.add(mParent.findViewById(R.id.v_dot3));
		dots.add(mParent.findViewById(R.id.v_dot4));
		// 隐藏多余的dot
		for(int position = AD_MAX_SIZE;position>pagerList.size();position--){
			
			dots.get(position-1).setVisibility(View.GONE);
			dots.remove(position-1);
		}
		
		HomeViewPagerAdapter mVpAdapter = new HomeViewPagerAdapter(getActivity(), imageViews, viewpagerList);

		mViewPager.setAdapter(mVpAdapter);
	}

    @Override
    protected void processLogic() {
    	
        // Ads load without a progress indicator, so only the choice request below shows one.
        processLogic4ViewPapger();
    	
        // 加载精选数据
        RequestVo vo = new RequestVo();
        vo.requestUrl = R.string.ChoiceInfo_URL;
        vo.context = context;
        vo.jsonParser = new HomeParser();
        vo.requestDataMap = new HashMap<String, String>();
        // The first choice page starts at 0; type "-1" selects the choice feed and "0" the all
        // feed on the same URL.
        vo.requestDataMap.put("start", "0");
        vo.requestDataMap.put("direction", "0");
        vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
        vo.requestDataMap.put("type", "-1");

        // firstErrorBack falls back to the cached adapter if this first request fails.
        super.getDataFromServer(vo, choiceCallBack, firstErrorBack);
    }
    
    /**
     * ViewPagger的处理逻辑
     */
    private void processLogic4ViewPapger(){
    	// 此处禁用等待进度
        RequestVo vo = new RequestVo();
        vo.requestUrl = R.string.adlist_URL;
        vo.context = context;
        vo.jsonParser = new AdParser();
        vo.requestDataMap = new HashMap<String, String>();
        vo.requestDataMap.put("size", String.valueOf(AD_MAX_SIZE));
        super.getDataFromServerNoProgress(vo, viewpagerCallBack);
    }

    /**
     * 上拉加载更多
     */
    private void process4PullToFootRefresh() {
        // 当前显示精选
        if (SELECTED_FLAG == 0) {
            RequestVo vo = new RequestVo();
            vo.requestUrl = R.string.ChoiceInfo_URL;
            vo.context = context;
            vo.jsonParser = new HomeParser();
            vo.requestDataMap = new HashMap<String, String>();
            current_choice_START_POSITION = choiceList.size();
            vo.requestDataMap.put("start", String
                    .valueOf(current_choice_START_POSITION));
            vo.requestDataMap.put("direction", "0");
            vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
            vo.requestDataMap.put("type", "-1");

            super.getDataFromServerNoProgress(vo, pullToFootCallback,errorBack);
        } else {
            RequestVo vo = new RequestVo();
            vo.requestUrl = R.string.ChoiceInfo_URL;
            vo.context = context;
            vo.jsonParser = new HomeParser();
            vo.requestDataMap = new HashMap<String, String>();
            current_all_START_POSITION = allList.size();
            vo.requestDataMap.put("start", String
                    .valueOf(current_all_START_POSITION));
            vo.requestDataMap.put("direction", "0");
            vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
            vo.requestDataMap.put("type", "0");

            super.getDataFromServerNoProgress(vo, pullToFootCallback,errorBack);
        }

    }

	/**
	 * 下拉刷新
	 */
	private void process4PullToHeadRefresh() {
		// 当前显示精选
		if (SELECTED_FLAG == 0) {
			RequestVo vo = new RequestVo();
			vo.requestUrl = R.string.ChoiceInfo_URL;
			vo.context = context;
			vo.jsonParser = new HomeParser();
			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("start", "0");
			vo.requestDataMap.put("direction", "0");
			vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
			vo.requestDataMap.put("type", "-1");

			super.getDataFromServerNoProgress(vo, pullToHeadCallback,errorBack);
		} else {
			RequestVo vo = new RequestVo();
			vo.requestUrl = R.string.ChoiceInfo_URL;
			vo.context = context;
			vo.jsonParser = new HomeParser();
			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("start", "0");
			vo.requestDataMap.put("direction", "0");
			vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
			vo.requestDataMap.put("type", "0");

			super.getDataFromServerNoProgress(vo, pullToHeadCallback,errorBack);
		}
	}

    /**
     * Lets processLogic4All request the "all" feed from the server only on the first switch to
     * that tab.
     */
    private boolean isAllFirst = true;
    
    /**
     * Network-error fallback for the first choice load: reattaches whatever cached adapter the
     * current tab has (possibly null) and hides the footer.
     */
    private BaseActivity.NetErrorCallback firstErrorBack = new BaseActivity.NetErrorCallback(){
		@Override
		public void isNetError() {
			if(SELECTED_FLAG == 1){
	            mListView.setAdapter(allAdapter);
			}else{
	            mListView.setAdapter(choiceAdapter);
			}
            footer.setVisibility(View.GONE);
		}
    };
    
    /**
     * Error handler for refresh and paging: ends the pull animation and clears the footer state so
     * another attempt can start.
     */
    private BaseActivity.NetErrorCallback errorBack = new BaseActivity.NetErrorCallback(){
		@Override
		public void isNetError() {
			mPullToRefreshView.finishRefreshing();
            if (isFooter) {
                footer.setVisibility(View.GONE);
                isFooter = false;
            }
		}
    };

    /**
     * 全面
     */
    private void processLogic4All() {

        // Attaching the cached adapter first shows stored rows while the request is in flight;
        // allCallBack later replaces it with the server data.
        if (isAllFirst) {
            mListView.setAdapter(allAdapter);
            isAllFirst = false;
            // 绑定并且加载数据
            RequestVo vo = new RequestVo();
            vo.requestUrl = R.string.ChoiceInfo_URL;
            vo.context = context;
            vo.jsonParser = new HomeParser();
            vo.requestDataMap = new HashMap<String, String>();
            vo.requestDataMap.put("start", "0");
            vo.requestDataMap.put("direction", "0");
            vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
            vo.requestDataMap.put("type", "0");
            super.getDataFromServer(vo, allCallBack);
        } else {
            mListView.setAdapter(allAdapter);
        }
    }

    /**
     * Marks a paging request as pending; it blocks repeat requests until a callback or error
     * handler resets it.
     */
    private boolean isFooter = false;
    /**
     * Updated on every scroll as the list position of the last visible row.
     */
    private int lastVisibleIndex;

    @Override
    protected void setListener() {
    	 mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

             @Override
             public void onItemClick(AdapterView<?> parent, View view,
                     int position, long id) {

                 Log.i("listview", position+"");
            	 // Taps on the loading footer are ignored; other rows open the detail screen with
            	 // the tapped item's id from the current tab's list.
            	 if(view != footer){
            		 
                     Intent intent = new Intent(mActivity,
                    		 NewsDetailActivity.class);
                     if (SELECTED_FLAG == 0) { // 如果为精选
                         intent.putExtra("ChoiceInfo", choiceList.get(position).id);
                     } else if (SELECTED_FLAG == 1) {
                         intent.putExtra("ChoiceInfo", allList.get(position).id);
                     }
                     startActivity(intent);
            	 }
             }
         });
       
         
         
        mViewPager.setOnPageChangeListener(new MyPageChangeListener());
        mChoiceButton.setOnClickListener(this);
        mAllButton.setOnClickListener(this);
        mInvitationBtn.setOnClickListener(this);
        // Refresh requests are posted to the UI thread because the data call and later the
        // callbacks touch views.
        mPullToRefreshView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        process4PullToHeadRefresh();
                    }
                });
            }
        }, 1);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Triggers paging when scrolling stops with the footer row visible: with 10 rows
                // at positions 0 to 9, the footer sits at 10, so lastVisibleIndex equals
                // getCount() exactly then.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && SELECTED_FLAG == 0 && choiceAdapter != null
                        && lastVisibleIndex == choiceAdapter.getCount()) {
                    if (!isFooter) {
                        isFooter = true;
                        footer.setVisibility(View.VISIBLE);
                        // The 500 ms delay lets the footer show before the request starts.
                        mListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                process4PullToFootRefresh();
                            }
                        }, 500);
                    }
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && SELECTED_FLAG == 1 && allAdapter != null
                        && lastVisibleIndex == allAdapter.getCount()) {
                    if (!isFooter) {
                        isFooter = true;
                        footer.setVisibility(View.VISIBLE);
                        mListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                process4PullToFootRefresh();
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
    }
	private MySimpleImageLoadingListener loadListener;
	private int currentItem = 0; // 当前图片的索引号

    @Override
    public void onDetach() {

        // Stops pending image loads so they no longer target this fragment's views after detach.
        if (imageLoader != null) {
            imageLoader.stop();
        }
        super.onDetach();
    }

    /**
     * Disables the active tab's button so tapping it again does nothing, and sets enableRefresh.
     */
    private void isBtnEnable() {

        enableRefresh = true;
        if (SELECTED_FLAG == 0) {
            mChoiceButton.setEnabled(false);
            mAllButton.setEnabled(true);
        } else if (SELECTED_FLAG == 1) {
            mChoiceButton.setEnabled(true);
            mAllButton.setEnabled(false);
        }
    }

    /**
     * Spins the refresh view around its centre; flag 0 passes true to RotateAnimation, any other
     * flag passes false, and fill-after keeps the final frame.
     */
    private void startAnimation(int flag) {
        float cX = mPullToRefreshView.getWidth() / 2.0f;
        float cY = mPullToRefreshView.getHeight() / 2.0f;
        RotateAnimation rotateAnim = null;
        if (flag == 0) {
            rotateAnim = new RotateAnimation(cX, cY, true);
        } else {
            rotateAnim = new RotateAnimation(cX, cY, false);
        }
        if (rotateAnim != null) {
            rotateAnim.setInterpolatedTimeListener(this);
            rotateAnim.setFillAfter(true);
            mPullToRefreshView.startAnimation(rotateAnim);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.choice_btn:
            // The carousel is visible only on the choice tab and hidden on the all tab.
            SELECTED_FLAG = 0;
            isBtnEnable();
            showChoiceLayout();
            frameLayout.setVisibility(View.VISIBLE);
            break;

        case R.id.all_btn:// 全面
            SELECTED_FLAG = 1;
            isBtnEnable();
            showAllLayout();
            frameLayout.setVisibility(View.GONE);
            break;

        case R.id.invitation_btn:// 约友
            Intent intent = new Intent();
            // Users who are not logged in go to the login screen instead of the invitation screen.
            if(!CommonUtils.isLogin(context)){
            intent.setClass(mActivity,
                    LoginActivity.class);
            }else{
            	intent.setClass(mActivity,
                        InvitationActivity.class);	
            }
            startActivity(intent);
            break;
        }
    }

    private void showAllLayout() {
        mChoiceButton.setBackgroundColor(getResources().getColor(
                R.color.title_normal_color));
        mAllButton.setBackgroundColor(getResources().getColor(
                R.color.title_selected_color));
        processLogic4All();
    }

    private void showChoiceLayout() {
        // Clearing the adapter first leaves the list empty when no choice adapter exists yet,
        // instead of still showing the all feed.
        mListView.setAdapter(null);
        mChoiceButton.setBackgroundColor(getResources().getColor(
                R.color.title_selected_color));
        mAllButton.setBackgroundColor(getResources().getColor(
                R.color.title_normal_color));
        if (choiceAdapter != null) {
            mListView.setAdapter(choiceAdapter);
        }
    }

    /**
     * Called by RotateAnimation for each frame; the body does nothing even when enableRefresh is
     * set.
     */
    @Override
    public void interpolatedTime(float interpolatedTime) {
        if (enableRefresh) {
        }
    }

    /**
     * 轮播控件的监听事件
     */
    @SuppressWarnings("deprecation")
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * 上一个选中的页面位置
         */
        private int oldPosition = 0;

        /**
         * Moves the focused dot from the old page to the new one; indices are taken modulo the
         * image count, so page 7 with 5 images lights dot 2.
         */
        public void onPageSelected(int position) {
            currentItem = position;
            // 把原先的dot选中部分取消
            dots.get(oldPosition % imageViews.size())
                    .setBackgroundResource(R.drawable.dot_normal);
            dots.get(position % imageViews.size()).setBackgroundResource(
                    R.drawable.dot_focused);
            // Remembered so the next selection can reset this dot to the normal drawable.
            oldPosition = position;

        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        public void onPageScrollStateChanged(int state) {

        }

    }

    /**
     * 定时切换轮播图片的任务
     */
    private class ScrollTask implements Runnable {
        /**
         * Runs on the executor thread: with exactly 2 ads the index wraps 0, 1, 0; in every other
         * case it keeps growing, and the page change listener maps it back with a modulo.
         */
        public void run() {
            synchronized (mViewPager) {
                if (viewpagerList != null && viewpagerList.size() == 2) {
                    currentItem = (currentItem + 1) % viewpagerList.size();
                } else {
                    currentItem++;
                }
                homeHandler.obtainMessage().sendToTarget();
            }
        }
    }

    /**
     * Restarts a cancelled image load into the same view with the same options and the shared
     * listener, so the retry is also watched.
     */
    private class MySimpleImageLoadingListener extends SimpleImageLoadingListener {

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        	if (view != null)
        		imageLoader.displayImage(imageUri, (ImageView)view,options,loadListener);
        }
    }
}
