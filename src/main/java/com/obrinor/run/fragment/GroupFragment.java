/*
 * Shows two club lists in one pull-to-refresh ListView: "found" clubs (server type "2") and the
 * user's own clubs (server type "1"). The static SELECTED_FLAG picks which list is active, and
 * every click, scroll and server callback reads it to decide which list and adapter to touch.
 * Cached rows from GroupDao are shown first, then server replies replace them. Pulling down
 * reloads the first page. Reaching the last row adds a footer and appends the next page.
 * setListener uses the views that findViewById assigns, so findViewById must run first.
 */
package com.obrinor.run.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrinor.common.ui.LoginActivity;
import com.obrinor.common.utils.CommonUtils;
import com.obrinor.cycling.R;
import com.obrinor.run.DB.GroupDao;
import com.obrinor.run.activity.BaseActivity;
import com.obrinor.run.activity.GroupActivity;
import com.obrinor.run.activity.GroupSearchActivity;
import com.obrinor.run.adapter.GroupFoundListAdapter;
import com.obrinor.run.parser.GroupParser;
import com.obrinor.run.vo.GroupInfo;
import com.obrinor.run.vo.RequestVo;
import com.obrinor.run.widget.PullToRefreshBase;
import com.obrinor.run.widget.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 俱乐部的界面，分为我的俱乐部和发现俱乐部。 在SELECTED_FLAG字段中，1代表我的俱乐部，2代表发现俱乐部。
 */
public class GroupFragment extends BaseFragment implements View.OnClickListener {
	// 用于记录当前ListView处于哪个状态,1为我加入的俱乐部，2为发现俱乐部
	public static int SELECTED_FLAG = 2;
	/**
	 * Keys that split the local cache in GroupDao; the server is told the same split with "1" and
	 * "2" instead.
	 */
	private static final String MINE_TYPE = "mine";
	private static final String FOUND_TYPE = "found";
	/**
	 * Makes the first processLogic4Mine call always ask the server even when the cache already
	 * filled mineList; later calls only ask when mineList is empty.
	 */
	private boolean isMineFirst = true;
	/**
	 * 每次向服务器传送的数据的数量
	 */
	private static final int REQUEST_SIZE = 10;
	protected GroupFoundListAdapter mineAdapter;
	protected ArrayList<GroupInfo> mineList;
	/**
	 * ListView滑动最后一条的时候，显示的加载更多的页面
	 */
	private View footer;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private LinearLayout mLinearLayout;
	private EditText mEditText;
	private Button searchBtn;
	private Button mineBtn;
	private Button foundBtn;
	private View mParent;
	private GroupDao dao;
	/**
	 * Paging offsets sent as "start": loadMore sets them to the current list size, and a pull
	 * refresh resets them to 0.
	 */
	private int current_mine_START_POSITION = 0;
	private int current_found_START_POSITION = 0;
	/**
	 * 一个外部获取自身Fragment的方法
	 */
	public static GroupFragment newInstance(int index) {
		GroupFragment f = new GroupFragment();
		// Supply index input as an argument.
		Bundle args = new Bundle();
		// The index travels in the arguments Bundle, which Android keeps when it recreates the
		// fragment, so getShownIndex still reads it afterwards; it gives 0 if the key is absent.
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	/**
	 * 获取自身的坐标
	 */
	public int getShownIndex() {
		return getArguments().getInt("index", 0);
	}

	@Override
	public void onDetach() {
		if (imageLoader != null) {
			// imageLoader is inherited and may not have been created, hence the null check before
			// stopping it.
			imageLoader.stop();
		}
		super.onDetach();
	}

	/**
	 * 创建View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_group, container, false);
		mParent = view;
		// Images are cached in memory and on disk; RGB_565 stores 2 bytes per pixel instead of 4,
		// so a 100x100 bitmap takes 20,000 bytes rather than 40,000.
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		return view;
	}

	/**
	 * 子类的基本方法，用于初始化View组件
	 */
	@Override
	protected void findViewById() {
		// 查找分组显示的按钮
		mineBtn = (Button) mParent.findViewById(R.id.group_mine_btn);
		foundBtn = (Button) mParent.findViewById(R.id.group_found_btn);
		// 查找发现俱乐部的ListView
		mPullRefreshListView = (PullToRefreshListView) mParent
				.findViewById(R.id.pull_refresh_list);
		// The inner ListView is what receives the adapters, the footer and item clicks; the
		// wrapper only handles pull and last-item events.
		mListView = mPullRefreshListView.getRefreshableView();
		// 装载更多页面
		footer = View.inflate(context, R.layout.loadmore, null);
		TextView emptyView = new TextView(context);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setText(R.string.notify_no_group_text);
		emptyView.setTextSize(15);
		emptyView
				.setTextColor(context.getResources().getColor(R.color.list_title_color));
		// The text view appears whenever the list has no adapter or an empty one, for example
		// after a failed first load with nothing cached.
		mPullRefreshListView.setEmptyView(emptyView);
		// 查找ListView上面的搜索框
		mLinearLayout = (LinearLayout) getActivity().findViewById(R.id.search);
		mEditText = (EditText) mLinearLayout.findViewById(R.id.search_group_edit);
		searchBtn = (Button) mLinearLayout.findViewById(R.id.search_btn);
		// 获取缓存数据
		getCacheDataFromDB();
	}

	// 获取缓存数据
	private void getCacheDataFromDB() {
		if (dao == null) {
			dao = new GroupDao(context);
		}
		// The found cache is shown at once; the mine adapter is only built here and waits until
		// the user switches to that tab.
		groupFoundList = (ArrayList<GroupInfo>) dao.findAll(FOUND_TYPE);
		// 如果有数据，就让ListView一渲染数据
		if (groupFoundList != null && groupFoundList.size() > 0) {
			foundAdapter = new GroupFoundListAdapter(context, groupFoundList, mListView, imageLoader, options);
			mListView.setAdapter(foundAdapter);
		}
		mineList = (ArrayList<GroupInfo>) dao.findAll(MINE_TYPE);
		// 如果我加入的俱乐部数据库中有，就创建adapter
		if (mineList != null && mineList.size() > 0) {
			mineAdapter = new GroupFoundListAdapter(context, mineList, mListView,
					imageLoader, options);
		}
	}

	/**
	 * 进行逻辑处理，请求服务器的方法这里写
	 */
	@Override
	protected void processLogic() {
		// 显示默认的发现俱乐部页面
		processLogic4Found();
	}

	/**
	 * Loads the user's clubs from the server, or reattaches the existing adapter when a list was
	 * already fetched and is non-empty.
	 */
	protected void processLogic4Mine() {
		// 第一次进入，或者我加入的俱乐部的组里面的数据是空的
		if (isMineFirst
				|| (mineList != null && mineList.size() == 0)) {
			isMineFirst = false;
			// 向服务器发出请求
			RequestVo vo = new RequestVo();
			vo.requestUrl = R.string.group_list_URL;
			vo.context = context;
			vo.jsonParser = new GroupParser();
			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("start",
					String.valueOf(current_mine_START_POSITION));
			vo.requestDataMap.put("direction", "0");
			vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
			vo.requestDataMap.put("type", "1");
			// This literal placeholder is sent as the query, the same as in processLogic4Found.
			vo.requestDataMap.put("query", "搜索关键字");
			// This variant is given the first-load error callback, which falls back to whatever
			// adapter the cache produced.
			super.getDataFromServer(vo, groupMineCallBack, firstErrorBack);
		}
		// 其他的时候，直接显示已有的adapter
		else {
			mListView.setAdapter(mineAdapter);
		}
	}

	/**
	 * 设置监听事件
	 */
	@Override
	protected void setListener() {
		// 搜索按钮的按下监听事件
		searchBtn.setOnClickListener(this);
		// 我加入的俱乐部的的按钮的按下监听事件
		mineBtn.setOnClickListener(this);
		// 发现俱乐部的按钮的监听事件
		foundBtn.setOnClickListener(this);
		// 使用PullRefreshList刷新列表的监听时间
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						process4PullToRefresh();
					}
				});
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// isFooter blocks repeated triggers while a page is loading: the footer is
						// added once, loadMore runs after 1000 ms, and both the success and error
						// callbacks remove it and clear the flag.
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
		// 选中某一个俱乐部的监听事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on the "load more" footer do not open a club.
				if (view == footer) {
					return;
				}
				Intent intent = new Intent(mActivity, GroupActivity.class);
				// Positions are shifted down by one before indexing the active list, so tapping
				// position 3 opens element 2.
				if (SELECTED_FLAG == 2) {
					// 给下一个Activity传递ID
					intent.putExtra("groupID", groupFoundList.get(
							position - 1).id);
					// 传递Object类
					intent.putExtra("groupInfo",
							groupFoundList.get(position - 1));
				} else if (SELECTED_FLAG == 1) {
					// 给下一个Activity传递ID
					intent.putExtra("groupID", mineList.get(
							position - 1).id);
					// 传递Object类
					intent.putExtra("groupInfo",
							mineList.get(position - 1));
				}
				startActivity(intent);
			}
		});
	}

	/**
	 * Disables the button of the tab already shown, so only the other tab can be clicked.
	 */
	private void isBtnEnable() {
		if (SELECTED_FLAG == 1) {
			mineBtn.setEnabled(false);
			foundBtn.setEnabled(true);
		} else if (SELECTED_FLAG == 2) {
			mineBtn.setEnabled(true);
			foundBtn.setEnabled(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 由于设置了登录权限，所以每次进入Activity的时候，重新加载页面，防止没有登录进入显示“我加入的部落”Fragment
		if (SELECTED_FLAG == 1) {
			if (!CommonUtils.isLogin(context)) {
				onClick(foundBtn);
			} else {
				// 登录后跳到这里,顺便更新数据
				processLogic4Mine();
			}
		}
	}

	/**
	 * On a failed first load, shows the current tab's cached adapter; if none was built the
	 * adapter is null and the empty view shows.
	 */
	private BaseActivity.NetErrorCallback firstErrorBack = new BaseActivity.NetErrorCallback() {

		@Override
		public void isNetError() {
			if (SELECTED_FLAG == 1) {
				mListView.setAdapter(mineAdapter);
			} else {
				mListView.setAdapter(foundAdapter);
			}
		}
	};

	/**
	 * 点击事件的处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			// 搜索对应的俱乐部。只是发现俱乐部里面是可以搜索的，我加入的俱乐部里面不可以搜索
			processLogic4Search();
			break;
		case R.id.group_found_btn:
			// 将选中的Btn状态设置为发现俱乐部
			SELECTED_FLAG = 2;
			isBtnEnable();
			foundBtn.setBackgroundColor(getResources().getColor(
					R.color.title_selected_color));
			mineBtn.setBackgroundColor(getResources().getColor(
					R.color.title_normal_color));
			// Only the found tab shows the search bar; the mine branch hides it.
			mLinearLayout.setVisibility(View.VISIBLE);
			// 如果adapter不为空，就直接显示adapter就好了
			if (foundAdapter != null) {
				mListView.setAdapter(foundAdapter);
			} else {
				// 更新数据
				processLogic4Found();
			}
			break;
		case R.id.group_mine_btn:
			// 将选中的Btn状态设置为我加入的俱乐部
			SELECTED_FLAG = 1;
			isBtnEnable();
			mineBtn.setBackgroundColor(getResources().getColor(
					R.color.title_selected_color));
			foundBtn.setBackgroundColor(getResources().getColor(
					R.color.title_normal_color));
			// 如果没有登录，就跳到登录页面
			if (!CommonUtils.isLogin(context)) {
				// The flag stays 1 while the login screen is open, which is what onResume checks
				// on return.
				Intent intent = new Intent(mActivity, LoginActivity.class);
				startActivity(intent);
			} else {// 进行逻辑处理
				mLinearLayout.setVisibility(View.GONE);
				processLogic4Mine();
			}
			break;
		}
	}

	/**
	 * 进行搜索的逻辑处理
	 */
	private void processLogic4Search() {
		// 获取文本
		String query = mEditText.getText().toString();
		// 如果为空，进行提示。
		if (TextUtils.isEmpty(query)) {
			// An empty query stays on this screen; a non-empty one opens GroupSearchActivity with
			// the text.
			Toast.makeText(context, "搜索内容不能为空!", Toast.LENGTH_SHORT).show();
		} else {// 不为空，进行跳转到搜索界面
			Intent intent = new Intent(mActivity, GroupSearchActivity.class);
			intent.putExtra("query", query);
			startActivity(intent);
		}
	}

	/**
	 * True while the footer is attached to the list and a load-more request is pending.
	 */
	private boolean isFooter = false;
	private GroupFoundListAdapter foundAdapter;
	private ArrayList<GroupInfo> groupFoundList;

	/**
	 * 处理“发现俱乐部”相关的逻辑
	 */
	private void processLogic4Found() {
		// 向服务器发出请求
		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.group_list_URL;
		vo.context = context;
		vo.jsonParser = new GroupParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("start",
				String.valueOf(current_found_START_POSITION));
		vo.requestDataMap.put("direction", "0");
		vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
		vo.requestDataMap.put("type", "2");
		vo.requestDataMap.put("query", "搜索关键字");
		// Uses current_found_START_POSITION, which is 0 until a loadMore or pull refresh changes
		// it.
		super.getDataFromServer(vo, groupFoundListCallBack, firstErrorBack);
	}

	/**
	 * 加载更多方法
	 */
	public void loadMore() {
		// The next page starts at the current list size: with 10 rows loaded, start is 10 and size
		// 10, so rows 10 to 19 are asked for.
		if (1 == SELECTED_FLAG) {
			RequestVo vo = new RequestVo();
			vo.requestUrl = R.string.group_list_URL;
			vo.context = context;
			vo.jsonParser = new GroupParser();
			vo.requestDataMap = new HashMap<String, String>();
			current_mine_START_POSITION = mineList.size();
			vo.requestDataMap.put("start",
					String.valueOf(current_mine_START_POSITION));
			vo.requestDataMap.put("direction", "0");
			vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
			vo.requestDataMap.put("type", "1");
			// No progress dialog for paging; failures go to errorBack, which removes the footer.
			super.getDataFromServerNoProgress(vo, moreCallBack, errorBack);
		} else {
			RequestVo vo = new RequestVo();
			vo.requestUrl = R.string.group_list_URL;
			vo.context = context;
			vo.jsonParser = new GroupParser();
			vo.requestDataMap = new HashMap<String, String>();
			current_found_START_POSITION = groupFoundList.size();
			vo.requestDataMap.put("start",
					String.valueOf(current_found_START_POSITION));
			vo.requestDataMap.put("direction", "0");
			vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
			vo.requestDataMap.put("type", "2");

			super.getDataFromServerNoProgress(vo, moreCallBack, errorBack);
		}
	}

	/**
	 * Shared by load-more and pull-refresh requests: it stops the refresh animation and detaches
	 * the footer so the next last-item event can try again.
	 */
	private BaseActivity.NetErrorCallback errorBack = new BaseActivity.NetErrorCallback() {

		@Override
		public void isNetError() {
			mPullRefreshListView.onRefreshComplete();
			// 移除掉footer视图
			if (isFooter) {
				mListView.removeFooterView(footer);
				isFooter = false;
			}
		}
	};

	/**
	 * The target list is chosen by SELECTED_FLAG when the reply arrives, not when the request was
	 * sent.
	 */
	private DataCallback<ArrayList<GroupInfo>> moreCallBack = new DataCallback<ArrayList<GroupInfo>>() {

		@Override
		public void processData(ArrayList<GroupInfo> returnObj,
				boolean paramBoolean) {
			// 正常有数据的时候，移除掉footer视图
			if (isFooter) {
				mListView.removeFooterView(footer);
				isFooter = false;
			}

			if (1 == SELECTED_FLAG) {
				mineList.addAll(returnObj);
				mineAdapter.notifyDataSetChanged();
				// Appended mine rows are added to the cache; appended found rows are kept only in
				// memory.
				dao.addList(returnObj, MINE_TYPE);
			} else {
				groupFoundList.addAll(returnObj);
				foundAdapter.notifyDataSetChanged();
			}
			// 如果没有更多的数据了
			if (returnObj!=null&&returnObj.size() == 0) {
				Toast.makeText(context, "没有更多数据了", Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * 处理下拉刷新的方法。当下拉刷新的时候，会传送到后台的方法
	 */
	private void process4PullToRefresh() {
		// A pull always asks for the first page with start "0", whatever has been loaded so far.
		if (1 == SELECTED_FLAG) {
			RequestVo vo = new RequestVo();
			vo.requestUrl = R.string.group_list_URL;
			vo.context = context;
			vo.jsonParser = new GroupParser();
			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("start", "0");
			vo.requestDataMap.put("direction", "0");
			vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
			vo.requestDataMap.put("type", "1");

			super.getDataFromServerNoProgress(vo, pullCallBack, errorBack);

		} else {
			RequestVo vo = new RequestVo();
			vo.requestUrl = R.string.group_list_URL;
			vo.context = context;
			vo.jsonParser = new GroupParser();
			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("start", "0");
			vo.requestDataMap.put("direction", "0");
			vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
			vo.requestDataMap.put("type", "2");

			super.getDataFromServerNoProgress(vo, pullCallBack, errorBack);
		}
	}

	// 下拉刷新的回调
	private DataCallback<ArrayList<GroupInfo>> pullCallBack = new DataCallback<ArrayList<GroupInfo>>() {
		@Override
		public void processData(ArrayList<GroupInfo> returnObj,
				boolean paramBoolean) {

			mPullRefreshListView.onRefreshComplete();
			// 如果是我加入的俱乐部的ListView
			if (1 == SELECTED_FLAG) {
				// The mine list is replaced by a new object, so a new adapter must be built and
				// attached.
				mineList = returnObj;
				mineAdapter = new GroupFoundListAdapter(context, mineList, mListView, imageLoader, options);
				mListView.setAdapter(mineAdapter);// 更新ListView
				// 数据库数据更新
				dao.deleteByType(MINE_TYPE);
				dao.addList(returnObj, MINE_TYPE);
				current_mine_START_POSITION = 0;
			} else {
				// The found list is refilled in place, so an existing found adapter keeps pointing
				// at it and only needs a notify.
				groupFoundList.clear();
				groupFoundList.addAll(returnObj);
				if (foundAdapter == null) {
					foundAdapter = new GroupFoundListAdapter(context, groupFoundList, mListView, imageLoader, options);
					mListView.setAdapter(foundAdapter);
				}
				foundAdapter.notifyDataSetChanged();// 更新ListView
				current_found_START_POSITION = 0;
			}

		}
	};

	// 更新我加入的俱乐部的回调
	private DataCallback<ArrayList<GroupInfo>> groupMineCallBack = new DataCallback<ArrayList<GroupInfo>>() {

		@Override
		public void processData(ArrayList<GroupInfo> returnObj,
				boolean paramBoolean) {
			// The cache is replaced only for a non-empty reply; an empty reply keeps the old rows
			// on disk but still empties mineList, so the next processLogic4Mine asks the server
			// again.
			if (returnObj != null && returnObj.size() > 0) {
				// 先把相同类别的表全部删除，然后添加
				dao.deleteByType(MINE_TYPE);
				dao.addList(returnObj, MINE_TYPE);
			}
			mineList = returnObj;
			// 创建adapter
			mineAdapter = new GroupFoundListAdapter(context, mineList, mListView, imageLoader, options);
			mListView.setAdapter(mineAdapter);
		}
	};

	// 更新发现俱乐部的回调
	private DataCallback<ArrayList<GroupInfo>> groupFoundListCallBack = new DataCallback<ArrayList<GroupInfo>>() {

		@Override
		public void processData(ArrayList<GroupInfo> returnObj,
				boolean paramBoolean) {
			// As with the mine tab, an empty reply leaves the found cache untouched.
			if (returnObj != null && returnObj.size() > 0) {
				// 先把存储找到的俱乐部的数据库表全部删除
				dao.deleteByType(FOUND_TYPE);
				// 加入到数据库中
				dao.addList(returnObj, FOUND_TYPE);
			}
			// The reply becomes the new list object that loadMore measures for its next start
			// offset.
			groupFoundList = returnObj;
			foundAdapter = new GroupFoundListAdapter(context, groupFoundList, mListView, imageLoader, options);
			mListView.setAdapter(foundAdapter);
		}
	};

}
