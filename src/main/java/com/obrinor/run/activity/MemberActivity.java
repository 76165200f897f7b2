/*
 * Shows a group's members in a list with pinned section headers for creator, administrators and
 * ordinary members, loading ten at a time. processLogic requests the first page into
 * MemberInfoCallBack, which stores memberList and builds the adapter. Scrolling to the end while
 * idle calls process4PullToRefresh, whose pullCallBack appends to memberList and rebuilds
 * prepareItems in place. Tapping a member row opens that person's page.
 */
package com.obrinor.run.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.obrinor.cycling.R;
import com.obrinor.run.adapter.MemberAdapter;
import com.obrinor.run.parser.MemberInfoParser;
import com.obrinor.run.vo.GroupDetail;
import com.obrinor.run.vo.MemberInfo;
import com.obrinor.run.vo.RequestVo;
import com.obrinor.run.widget.PinnedSectionListView;
import com.obrinor.run.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 群圈成员
 */
public class MemberActivity extends BaseActivity implements View.OnClickListener {
	private PinnedSectionListView mListView;
	private TitleView mTitleView;
	/**
	 * Group id taken from the starting intent and sent as groupid with every page request.
	 */
	private String grougId;
	private GroupDetail groupInfo;
	private String members;
	private MemberAdapter memberAdapter;
	private View footer;
	private boolean isFooter = false;
	protected int currentPosition;

	private static final int REQUEST_SIZE = 10;
	/**
	 * Offset for the next page, equal to the number of members already loaded; after the first ten
	 * it is 10.
	 */
	private int current_START_POSITION;
	/**
	 * Set to first visible position plus visible count; it equals the adapter's count when the
	 * last row is on screen.
	 */
	private int lastVisibleIndex;

	/**
	 * One list row: a SECTION header carrying text or an ITEM carrying a member; toString returns
	 * text, which is null for member rows.
	 */
	public static class Item {
		public static final int SECTION = 1;
		public static final int ITEM = 0;
		public int type;
		public String text;
		public MemberInfo info;

		public Item(int type,String text) {
			this.type = type;
			this.text = text;
		}
		
		public Item(int type,MemberInfo info) {
			this.type = type;
			this.info = info;
		}
		


		@Override
		public String toString() {
			return text;
		}

	}

	private final static int TYPE_MEMBER = 2;
	private final static int TYPE_MANAGER = 1;
	private final static int TYPE_CREATER = 0;
	// 列表分组数与其长度一致
	private final static int COLORS[] = new int[] { R.color.palegreen, R.color.palegreen,
			R.color.palegreen };
	
	 protected ArrayList<MemberInfo> memberList;
	 private ArrayList<Item> prepareItems;

	/**
	 * First page: replaces memberList, builds the sectioned rows and installs a new adapter.
	 */
	private DataCallback MemberInfoCallBack = new DataCallback<ArrayList<MemberInfo>>() {
		@Override
		public void processData(ArrayList<MemberInfo> returnObj,
				boolean isSuccess) {
			memberList = returnObj;
			prepareItems = prepareItems();
			memberAdapter = new MemberAdapter(context, imageLoader, options, prepareItems);
			mListView.setAdapter(memberAdapter);
		}
	};
	/**
	 * Later pages: appends to memberList, then refills the same list object that was passed to
	 * MemberAdapter rather than replacing it, and notifies the adapter.
	 */
	private DataCallback pullCallBack = new DataCallback<ArrayList<MemberInfo>>() {
		@Override
		public void processData(ArrayList<MemberInfo> returnObj,
				boolean isSuccess) {
			memberList.addAll(returnObj);
			prepareItems.clear();
			prepareItems.addAll(prepareItems());
			memberAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onClickEvent(View view) {

	}

	@Override
	protected void findViewById() {
		mTitleView = (TitleView) findViewById(R.id.title);
		mListView = (PinnedSectionListView) findViewById(R.id.lv_member);

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_member_layout);
		grougId = getIntent().getStringExtra("grougId");
		members = getIntent().getStringExtra("members");
		groupInfo = (GroupDetail) getIntent().getSerializableExtra("groupInfo");
	}

	@Override
	protected void processLogic() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.group_memebers_URL;
		vo.context = context;
		vo.jsonParser = new MemberInfoParser();
		vo.requestDataMap = new HashMap<String, String>();
		// The first request starts at offset 0 with direction 0 and a page size of REQUEST_SIZE.
		vo.requestDataMap.put("start", "0");
		vo.requestDataMap.put("direction", "0");
		vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
		vo.requestDataMap.put("groupid", grougId);
		super.getDataFromServer(vo, MemberInfoCallBack);

	}

	@Override
	protected void setListener() {
		mTitleView.setLeftButtonBackgroud(R.drawable.biz_news_detail_back_normal,
				new TitleView.OnLeftButtonClickListener() {
					@Override
					public void onClick(View button) {
						finish();
					}
				});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(MemberActivity.this,
						PersonalPageAvtivity.class);
				 // Section headers are ignored. For a member row, the member's uname, name and pic
				 // are copied into the creator fields of a new GroupDetail, because the personal
				 // page receives the user through the groupInfo extra.
				 Item item =(Item) mListView.getAdapter().getItem(position);
				 
				 if (item != null) {
					if (item.type == Item.ITEM) {
						GroupDetail infoDetail = new GroupDetail();
						infoDetail.create_uname = item.info.uname;
						infoDetail.create_name = item.info.name;
						infoDetail.create_pic = item.info.pic;
						intent.putExtra("groupInfo", infoDetail);
						startActivity(intent);
					}
				}
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page when scrolling stops with the last row visible. For example,
				// 3 headers plus 10 members gives a count of 13; a first visible position of 8
				// with 5 rows visible gives 13, so a request is made.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastVisibleIndex == memberAdapter.getCount()) {
					showProgressDialog();
					process4PullToRefresh();

				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastVisibleIndex = firstVisibleItem + visibleItemCount;

			}
		});

	}

	@Override
	protected void setTitleView() {
		mTitleView.setTitle("成员");
	}
	
	/**
	 * Sorts members by admin value (0 member, 1 manager, 2 creator), dropping any other value.
	 * Each group follows its header in the order creator, managers, members, and every header is
	 * added even when its group is empty. One creator, two managers and seven members give 13
	 * rows.
	 */
	private ArrayList<Item> prepareItems() {
		ArrayList<Item> member = new ArrayList<MemberActivity.Item>();
		ArrayList<Item> manager = new ArrayList<MemberActivity.Item>();
		ArrayList<Item> creater = new ArrayList<MemberActivity.Item>();
		for (int x = 0; x < memberList.size(); x++) {
			if (memberList.get(x).admin == 0) {
				member.add(new Item(Item.ITEM,memberList.get(x)));
			}
			if (1 == memberList.get(x).admin) {
				manager.add(new Item(Item.ITEM,memberList.get(x)));
			}
			if (2 == memberList.get(x).admin) {
				creater.add(new Item(Item.ITEM,memberList.get(x)));
			}
		}
		ArrayList<Item> result = new ArrayList<MemberActivity.Item>();
		for (int i = 0; i < COLORS.length; i++) {
			if(i == 0){
				result.add(new Item(Item.SECTION, "  圈主"));				
				result.addAll(creater);
			}else if(i == 1){
				result.add(new Item(Item.SECTION, "  管理员"));
				result.addAll(manager);
			}else if(i == 2){
				result.add(new Item(Item.SECTION, "  成员"));
				result.addAll(member);
			}
		}
		return result;
	}

	private void process4PullToRefresh() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.group_memebers_URL;
		vo.context = context;
		vo.jsonParser = new MemberInfoParser();
		vo.requestDataMap = new HashMap<String, String>();
		// The offset continues from the loaded count, so a list holding 10 members requests start
		// "10".
		current_START_POSITION = memberList.size();
		vo.requestDataMap.put("start",
				String.valueOf(current_START_POSITION));
		vo.requestDataMap.put("direction", "0");
		vo.requestDataMap.put("size", String.valueOf(REQUEST_SIZE));
		vo.requestDataMap.put("groupid", grougId);
		super.getDataFromServerNoProgress(vo, pullCallBack);
	}

}
