/*
 * Lists the members of an event and opens a member's personal page on tap. The event arrives as a
 * serialized EventDetailInfo under "member". findViewById builds the adapter from
 * eventDetail.members, so the extra has to be read in loadViewLayout before findViewById runs.
 */
package com.obrinor.run.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrinor.cycling.R;
import com.obrinor.run.adapter.EventMemberAdapter;
import com.obrinor.run.vo.EventDetailInfo;
import com.obrinor.run.vo.GroupDetail;
import com.obrinor.run.widget.TitleView;

public class EventMemberActivity extends BaseActivity{
	private TitleView mTitleView;
	private EventDetailInfo eventDetail;
	private ListView mListView;
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onClickEvent(View view) {
		
	}

	@Override
	protected void findViewById() {
		mTitleView = (TitleView) findViewById(R.id.title);
		mListView = (ListView) findViewById(R.id.lv_event_member);
		// The adapter and the item click both index eventDetail.members, so a row's position picks
		// the same Member in both.
		EventMemberAdapter adapter = new EventMemberAdapter(context, imageLoader, options, eventDetail.members);
		mListView.setAdapter(adapter);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_event_member_layout);
		eventDetail = (EventDetailInfo) getIntent().getSerializableExtra("member");
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
		mTitleView.setLeftButtonBackgroud(R.drawable.biz_news_detail_back_normal,new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(EventMemberActivity.this, PersonalPageAvtivity.class);
				// GroupDetail carries the member's user name, nickname and picture under
				// "groupInfo", the same way the event creator link does.
				GroupDetail infoDetail = new GroupDetail();
				infoDetail.create_uname = eventDetail.members.get(position).uname;
				infoDetail.create_name = eventDetail.members.get(position).nickname;
				infoDetail.create_pic = eventDetail.members.get(position).pic;
				intent.putExtra("groupInfo", infoDetail);
				startActivity(intent);
				
			}
			
		});
	}

	@Override
	protected void setTitleView() {
		mTitleView.setTitle("活动成员");
	}
}
