/*
 * Displays a list of events with two tabs, "all" events and the user's own ("mine"), and fills
 * each from a local database cache and then from the server in pages of four. Cached lists are
 * loaded when the views are bound, the first page of all events is requested in processLogic, and
 * the mine list is requested only after a login check. Pulling down reloads the current tab from
 * start 0, and scrolling to the last item appends the next page. Each callback checks the static
 * SELECTED_FLAG when it runs to decide which list and adapter it updates.
 */
package com.obrinor.run.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrinor.common.ui.LoginActivity;
import com.obrinor.common.utils.CommonUtils;
import com.obrinor.cycling.R;
import com.obrinor.run.DB.EventInfoDao;
import com.obrinor.run.activity.BaseActivity;
import com.obrinor.run.activity.EventDetailActivity;
import com.obrinor.run.adapter.EventAdapter;
import com.obrinor.run.parser.EventInfoParser;
import com.obrinor.run.vo.EventInfo;
import com.obrinor.run.vo.RequestVo;
import com.obrinor.run.widget.PullToRefreshBase;
import com.obrinor.run.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class EventFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Static, so the selected tab is shared by every instance and kept while the class stays
	 * loaded. Callbacks read it when the response arrives, not when the request was sent.
	 */
	public static int SELECTED_FLAG = 2;// 1mine,2all;

	private Button allBtn, mineBtn;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private EventAdapter allAdapter;
	protected EventAdapter mineAdapter;
	protected ArrayList<EventInfo> allList;
	protected ArrayList<EventInfo> mineList;
	private View footer;
	/**
	 * Page size sent as "size" in every request, so each fetch asks for at most four events.
	 */
	private static final int REQUEST_SIZE = 4;
	/**
	 * Offsets sent as "start" when paging. loadMore sets each one to the current list size.
	 */
	private int current_all_START_POSITION = 0;
	private int current_mine_START_POSITION = 0;
	private View mParent;
	private static final String ALL_TYPE = "all";
	private static final String MINE_TYPE = "mine";
	private EventInfoDao eventDAO;
	/**
	 * Lets processLogic4Mine skip the network after the first successful switch to the mine tab,
	 * unless the mine list is empty.
	 */
	private boolean isMineFirst = true;

	/**
	 * 网络请求错误后回调
	 */
	private BaseActivity.NetErrorCallback firstErrorBack = new BaseActivity.NetErrorCallback() {

		// On an initial-load failure, the current tab gets whatever adapter already exists, which
		// may be one built from cached data.
		@Override
		public void isNetError() {
			if (SELECTED_FLAG == 1) {
				mListView.setAdapter(mineAdapter);
			} else {
				mListView.setAdapter(allAdapter);
			}
		}
	};

	// 加载"我的"活动的回调
	private DataCallback<ArrayList<EventInfo>> eventMineListCallBack = new DataCallback<ArrayList<EventInfo>>() {

		@Override
		public void processData(ArrayList<EventInfo> returnObj,
				boolean paramBoolean) {
			// The cache for this type is replaced only when the server returns at least one event,
			// so an empty reply keeps the old cached rows.
			if (returnObj != null && returnObj.size() > 0) {
				// 存缓存数据
				eventDAO.deleteByType(MINE_TYPE);
				eventDAO.addList(returnObj, MINE_TYPE);
			}
			mineList = returnObj;
			mineAdapter = new EventAdapter(context, mineList, mListView,
					imageLoader, options);
			mListView.setAdapter(mineAdapter);
		}
	};

	/**
	 * Handles the first page of all events and mirrors the mine callback, using the ALL_TYPE cache
	 * key.
	 */
	private DataCallback<ArrayList<EventInfo>> eventListCallBack = new DataCallback<ArrayList<EventInfo>>() {

		@Override
		public void processData(ArrayList<EventInfo> returnObj,
				boolean paramBoolean) {
			if (returnObj != null && returnObj.size() > 0) {
				// 存缓存数据
				eventDAO.deleteByType(ALL_TYPE);
				eventDAO.addList(returnObj, ALL_TYPE);
			}
			allList = returnObj;
			allAdapter = new EventAdapter(context, allList, mListView,
					imageLoader, options);
			mListView.setAdapter(allAdapter);
		}
	};

	/**
	 * True while the loading footer is attached. It blocks a second load-more until the current
	 * one succeeds or fails.
	 */
	private boolean isFooter = false;
	/**
	 * Refresh result for the current tab: the list is replaced rather than merged, and a new
	 * adapter is attached.
	 */
	private DataCallback<ArrayList<EventInfo>> pullCallBack = new DataCallback<ArrayList<EventInfo>>() {

		@Override
		public void processData(ArrayList<EventInfo> returnObj,
				boolean paramBoolean) {
			mPullRefreshListView.onRefreshComplete();
			if (1 == SELECTED_FLAG) {
				mineList.clear();
				mineList = returnObj;
				mineAdapter = new EventAdapter(context, mineList, mListView,
						imageLoader, options);
				mListView.setAdapter(mineAdapter);

			} else {
				allList.clear();
				allList = returnObj;
				allAdapter = new EventAdapter(context, allList, mListView,
						imageLoader, options);
				mListView.setAdapter(allAdapter);
				// Resets the all-events paging offset. loadMore recomputes it from the list size
				// anyway.
				current_all_START_POSITION = 0;
			}
		}
	};

	/**
	 * Used for refresh and load-more failures. It stops the refresh spinner and removes the footer
	 * so a later scroll can retry.
	 */
	private BaseActivity.NetErrorCallback errorBack = new BaseActivity.NetErrorCallback() {

		@Override
		public void isNetError() {
			mPullRefreshListView.onRefreshComplete();
			if (isFooter) {
				mListView.removeFooterView(footer);
				isFooter = false;
			}
		}
	};

	/**
	 * Appends a fetched page to the current tab's list. notifyDataSetChanged redraws the existing
	 * adapter without resetting the scroll position.
	 */
	private DataCallback<ArrayList<EventInfo>> loadMoreCallBack = new DataCallback<ArrayList<EventInfo>>() {

		@Override
		public void processData(ArrayList<EventInfo> returnObj,
				boolean paramBoolean) {
			if (isFooter) {
				// 还原上拉加载更多
				mListView.removeFooterView(footer);
				isFooter = false;
			}

			if (1 == SELECTED_FLAG) {
				mineList.addAll(returnObj);
				mineAdapter.notifyDataSetChanged();
			} else {
				allList.addAll(returnObj);
				allAdapter.notifyDataSetChanged();
			}
			// A page with zero items means the end was reached, so the user is told there is no
			// more data.
			if (returnObj != null && returnObj.size() == 0) {
				Toast.makeText(context, "没有更多数据了", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Stores the index in the fragment arguments so it survives re-creation; getShownIndex returns
	 * 0 when no index was stored.
	 */
	public static EventFragment newInstance(int index) {
		EventFragment f = new EventFragment();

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
		View view = inflater.inflate(R.layout.fragment_event, container, false);
		mParent = view;
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// On return to a mine tab, for example after LoginActivity, the mine list loads if the
		// user is now logged in. Otherwise the view switches back to the all tab.
		if (SELECTED_FLAG == 1) {
			if (!CommonUtils.isLogin(context)) {
				onClick(allBtn);
			} else {
				processLogic4Mine();
			}

		}
	}

	@Override
	protected void findViewById() {
		allBtn = (Button) mParent.findViewById(R.id.event_all_btn);
		mineBtn = (Button) mParent.findViewById(R.id.event_mine_btn);
		mPullRefreshListView = (PullToRefreshListView) mParent
				.findViewById(R.id.pull_refresh_list);
		mListView = mPullRefreshListView.getRefreshableView();
		// Inflated once and reused as the load-more footer, and added or removed as isFooter
		// changes.
		footer = View.inflate(context, R.layout.loadmore, null);
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setText("暂无活动");
		tv.setTextSize(15f);
		tv.setTextColor(context.getResources().getColor(R.color.list_title_color));
		mPullRefreshListView.setEmptyView(tv);

		// Runs after mListView is bound, because the cached all-events adapter is attached to it
		// directly.
		getCacheDataFromDB();
	}

	/**
	 * 从缓存中获取需要数据
	 */
	private void getCacheDataFromDB() {
		if (eventDAO == null) {
			eventDAO = new EventInfoDao(context);
		}

		// Only the all adapter is attached here. The mine adapter is built but shown only when the
		// mine tab is selected.
		allList = (ArrayList<EventInfo>) eventDAO.findAll(ALL_TYPE);
		if (allList != null && allList.size() > 0) {
			allAdapter = new EventAdapter(context, allList, mListView,
					imageLoader, options);
			mListView.setAdapter(allAdapter);
		}
		mineList = (ArrayList<EventInfo>) eventDAO.findAll(MINE_TYPE);
		if (mineList != null && mineList.size() > 0) {
			mineAdapter = new EventAdapter(context, mineList, mListView,
					imageLoader, options);
		}
	}

	private void processLogic4Mine() {
		// Fetches when the tab is shown for the first time or the mine list is empty; otherwise it
		// reuses the existing mine adapter.
		if (isMineFirst || (mineList != null && mineList.size() == 0)) {
			isMineFirst = false;
			RequestVo vo = new RequestVo();
			vo.requestUrl = R.string.event_list_URL;
			vo.context = context;
			vo.jsonParser = new EventInfoParser();

			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("start", String
					.valueOf(current_mine_START_POSITION));
			vo.requestDataMap.put("direction", "0");
			vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
			// Requests for the mine list send type "-1", and those for all events send "0".
			vo.requestDataMap.put("type", "-1");
			vo.requestDataMap.put("uname", "");

			super
					.getDataFromServer(vo, eventMineListCallBack,
							firstErrorBack);
		} else {
			mListView.setAdapter(mineAdapter);
		}

	}

	@Override
	protected void processLogic() {

		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.event_list_URL;
		vo.context = context;
		vo.jsonParser = new EventInfoParser();

		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("start", "0");
		vo.requestDataMap.put("direction", "0");
		vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
		vo.requestDataMap.put("type", "0");
		vo.requestDataMap.put("uname", "");
		super.getDataFromServer(vo, eventListCallBack, firstErrorBack);
	}

	@Override
	protected void setListener() {
		mineBtn.setOnClickListener(this);
		allBtn.setOnClickListener(this);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// 用于刷新
						process4PullToRefresh();
					}
				});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// The footer doubles as a guard: while it is attached, repeated last-item
						// events are ignored. loadMore runs one second later.
						if (!isFooter) {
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

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks on the footer are ignored. Item positions are used offset by one, so
				// position 1 opens element 0 of the current tab's list.
				if (view != footer) {
					Intent intent = new Intent(mActivity,
							EventDetailActivity.class);
					if (SELECTED_FLAG == 1) {
						intent.putExtra("eventId",
								mineList.get(position - 1).id);
					} else if (SELECTED_FLAG == 2) {
						intent.putExtra("eventId",
								allList.get(position - 1).id);
					}

					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Disables the button of the tab already shown so it cannot be re-selected; the other tab's
	 * button stays clickable.
	 */
	private void isBtnEnable() {
		if (SELECTED_FLAG == 1) {
			mineBtn.setEnabled(false);
			allBtn.setEnabled(true);
		} else if (SELECTED_FLAG == 2) {
			mineBtn.setEnabled(true);
			allBtn.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.event_all_btn:
			SELECTED_FLAG = 2;
			isBtnEnable();
			allBtn.setBackgroundColor(getResources().getColor(
					R.color.title_selected_color));
			mineBtn.setBackgroundColor(getResources().getColor(
					R.color.title_normal_color));
			mListView.setAdapter(allAdapter);
			break;

		case R.id.event_mine_btn:

			// The mine tab is selected before the login check. If the user is not logged in,
			// onResume later falls back to the all tab.
			SELECTED_FLAG = 1;
			isBtnEnable();
			mineBtn.setBackgroundColor(getResources().getColor(
					R.color.title_selected_color));
			allBtn.setBackgroundColor(getResources().getColor(
					R.color.title_normal_color));
			// 判断用户是否登录
			if (!CommonUtils.isLogin(context)) {
				Intent intent = new Intent(mActivity, LoginActivity.class);
				startActivity(intent);
			} else {
				processLogic4Mine();
			}

			break;

		default:
			break;
		}
	}

	// load more
	private void loadMore() {
		if (1 == SELECTED_FLAG) {
			RequestVo vo = new RequestVo();
			vo.requestUrl = R.string.event_list_URL;
			vo.context = context;
			vo.jsonParser = new EventInfoParser();

			vo.requestDataMap = new HashMap<String, String>();
			// The next page starts after the items already held. With eight mine events loaded,
			// the request sends start 8 and size 4.
			current_mine_START_POSITION = mineList.size();
			vo.requestDataMap.put("start", String
					.valueOf(current_mine_START_POSITION));
			vo.requestDataMap.put("direction", "0");
			vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
			vo.requestDataMap.put("type", "-1");

			super.getDataFromServerNoProgress(vo, loadMoreCallBack, errorBack);

		} else {
			RequestVo vo = new RequestVo();
			vo.requestUrl = R.string.event_list_URL;
			vo.context = context;
			vo.jsonParser = new EventInfoParser();

			vo.requestDataMap = new HashMap<String, String>();
			// Same paging rule for all events: start equals the current list size.
			current_all_START_POSITION = allList.size();
			vo.requestDataMap.put("start", String
					.valueOf(current_all_START_POSITION));
			vo.requestDataMap.put("direction", "0");
			vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
			vo.requestDataMap.put("type", "0");

			super.getDataFromServerNoProgress(vo, loadMoreCallBack, errorBack);
		}
	}

	// 刷新
	private void process4PullToRefresh() {
		// Both branches request from start 0 with the page size, so a refresh shrinks the list
		// back to one page.
		if (1 == SELECTED_FLAG) {
			RequestVo vo = new RequestVo();
			vo.requestUrl = R.string.event_list_URL;
			vo.context = context;
			vo.jsonParser = new EventInfoParser();

			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("start", String.valueOf(0));
			vo.requestDataMap.put("direction", "0");
			vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
			vo.requestDataMap.put("type", "-1");

			super.getDataFromServerNoProgress(vo, pullCallBack, errorBack);

		} else {
			RequestVo vo = new RequestVo();
			vo.requestUrl = R.string.event_list_URL;
			vo.context = context;
			vo.jsonParser = new EventInfoParser();

			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("start", String.valueOf(0));
			vo.requestDataMap.put("direction", "0");
			vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
			vo.requestDataMap.put("type", "0");

			super.getDataFromServerNoProgress(vo, pullCallBack, errorBack);
		}
	}

}
