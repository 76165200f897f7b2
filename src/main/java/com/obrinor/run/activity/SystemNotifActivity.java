/*
 * Lists pending friend requests that are passed in through the "requests" intent extra. When that
 * list is null or empty, a friendly-info text stands in for the list. The list must be read in
 * loadViewLayout before findViewById binds it to the views.
 */
package com.obrinor.run.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrinor.cycling.R;
import com.obrinor.run.adapter.SystemNotifyAdapter;
import com.obrinor.run.vo.RequestUser;
import com.obrinor.run.widget.TitleView;

import java.util.ArrayList;

public class SystemNotifActivity extends BaseActivity {

	private TitleView mTitleView;
	private ListView mListView;
	private TextView tv_friendly_info;
	private ArrayList<RequestUser> requestsList;

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onClickEvent(View paramView) {
		
	}

	@Override
	protected void findViewById() {
		mTitleView=(TitleView) findViewById(R.id.title);
		mListView=(ListView) findViewById(R.id.lv_sys_notify);
		tv_friendly_info=(TextView) findViewById(R.id.tv_friendly_info);
		// AdapterView shows the empty view when it has no adapter or an empty one, so leaving the
		// adapter unset for a missing list still displays tv_friendly_info.
		mListView.setEmptyView(tv_friendly_info);
		if(requestsList!=null&&requestsList.size()>0){
			fillData();
		}
	}

	private void fillData() {
		// The adapter also receives the ListView, the info text and this activity, so it can
		// update the empty state itself.
		SystemNotifyAdapter adapter=new SystemNotifyAdapter(context, requestsList, mListView,
				imageLoader, options, this,tv_friendly_info);
		mListView.setAdapter(adapter);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_sys_notify_layout);
		// Unchecked cast of the serialized extra; a missing extra leaves requestsList null, which
		// findViewById treats like an empty list.
		requestsList = (ArrayList<RequestUser>) getIntent().getSerializableExtra("requests");
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	protected void setListener() {
		mTitleView.setLeftButtonBackgroud(R.drawable.biz_news_detail_back_normal, new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				SystemNotifActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void setTitleView() {
		mTitleView.setTitle("好友请求");
	}
}
