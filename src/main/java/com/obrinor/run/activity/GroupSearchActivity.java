/*
 * Shows the groups that match a search term passed in the launching intent, and opens the group
 * the user picks. loadViewLayout stores the term. processLogic builds the empty-list message and
 * sends one list request that carries the term. The callback keeps the returned list in
 * groupSearchList and binds it to the ListView through a new adapter. The item click handler reads
 * groupSearchList by position, so that field and the displayed rows must stay in step.
 */
package com.obrinor.run.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrinor.cycling.R;
import com.obrinor.run.adapter.GroupFoundListAdapter;
import com.obrinor.run.parser.GroupParser;
import com.obrinor.run.vo.GroupInfo;
import com.obrinor.run.vo.RequestVo;
import com.obrinor.run.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupSearchActivity extends BaseActivity {

	private TitleView mTitleView;
	private ListView mListView;
	private String query;
	protected GroupFoundListAdapter searchAdapter;
	/**
	 * Set only by the search callback, so it stays null until a response arrives. Before then the
	 * list has no adapter and so no rows to click.
	 */
	protected ArrayList<GroupInfo> groupSearchList;

	public void onClick(View v) {
	}

	@Override
	protected void onClickEvent(View paramView) {
	}

	@Override
	protected void findViewById() {
		mTitleView = (TitleView) findViewById(R.id.title);
		mListView = (ListView) findViewById(R.id.lv_search);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_search_layout);
		// Read here so that processLogic can put the term into both the empty-list text and the
		// request.
		query = getIntent().getStringExtra("query");
	}

	@Override
	protected void processLogic() {
		TextView emptyView = new TextView(context);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView.setText("没有搜索到“" + query + "”相关的圈子");
		emptyView.setVisibility(View.GONE);
		emptyView.setGravity(Gravity.CENTER);
		((ViewGroup) mListView.getParent()).addView(emptyView);
		mListView.setEmptyView(emptyView);
		
		TextView et = new TextView(this);
		et.setText("没有“" + query + "”这个圈子的内容");
		((ViewGroup) mListView.getParent()).addView(et);
		mListView.setEmptyView(et);

		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.group_list_URL;
		vo.context = context;
		vo.jsonParser = new GroupParser();
		vo.requestDataMap = new HashMap<String, String>();
		// Asks for the first page, from offset 0, with up to 100 groups. This screen never
		// requests further pages.
		vo.requestDataMap.put("start", "0");
		vo.requestDataMap.put("direction", "0");
		vo.requestDataMap.put("size", "100");
		vo.requestDataMap.put("type", "4");
		vo.requestDataMap.put("query", query);
		super.getDataFromServer(vo, groupSearchListCallBack);
	}

	@Override
	protected void setListener() {
		mTitleView
				.setLeftButtonBackgroud(R.drawable.biz_news_detail_back_normal,
						new TitleView.OnLeftButtonClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(GroupSearchActivity.this,
						GroupActivity.class);
				// The position indexes groupSearchList directly. This matches the rows because the
				// adapter was built from that same list.
				intent.putExtra("groupID", groupSearchList.get(position).id);
				intent.putExtra("groupInfo", groupSearchList.get(position));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void setTitleView() {
		mTitleView.setTitle("搜索");
		mTitleView.setTextSize(18);
	}

	private DataCallback<ArrayList<GroupInfo>> groupSearchListCallBack = new DataCallback<ArrayList<GroupInfo>>() {
		@Override
		public void processData(ArrayList<GroupInfo> returnObj,
				boolean paramBoolean) {
			// The list and the adapter are replaced together, which keeps click positions aligned
			// with what is displayed.
			groupSearchList = returnObj;
			searchAdapter = new GroupFoundListAdapter(context, groupSearchList,
					mListView, imageLoader, options);
			mListView.setAdapter(searchAdapter);
		}
	};

}
