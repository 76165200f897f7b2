/*
 * Shows a group's introduction from a GroupDetail passed in the intent, and lets members leave the
 * group. loadViewLayout reads the detail, the membership flag and the id. findViewById then uses
 * them to decide whether the leave button shows and to fill the header, so it must run after
 * loadViewLayout. Tapping the logo opens the image viewer, and tapping the creator row opens a
 * personal page. The leave button sends a quit request, and its callback updates the local group
 * table and hides the button.
 */
package com.obrinor.run.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrinor.cycling.R;
import com.obrinor.run.DB.GroupDao;
import com.obrinor.run.DB.UserDB;
import com.obrinor.run.parser.GroupCommonReplyParser;
import com.obrinor.run.utils.DateUtils;
import com.obrinor.run.vo.GroupDetail;
import com.obrinor.run.vo.GroupInfo;
import com.obrinor.run.vo.RequestVo;
import com.obrinor.run.widget.TitleView;

import java.util.HashMap;
import java.util.List;

public class IntroduceGroupActivity extends BaseActivity {
	private ImageView mLogo, mCreaterIcon;
	private TextView mTitleText, mTimeText, mCreaterName, mIntroduce;
	private TitleView mTitleView;
	private RelativeLayout mRelativeLayout;
	private GroupDetail groupInfo;
	/**
	 * Read from the grougId extra. It is sent as groupid in the quit request and also used to
	 * delete the local record.
	 */
	private String grougId;
	
	private boolean isInGroup;
	private Button exitGroupBtn;

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_group_logo:
			showLargeImage();
			break;
		case R.id.exit_group_btn:
			quitGroup();
			break;
		}
	}

	private void showLargeImage() {
		Intent bigIntent = new Intent(IntroduceGroupActivity.this,
				ImageShowActivity.class);
		// The logo field holds a path relative to the app host, so the full URL is the host string
		// followed by that path. String.concat throws if logo is null.
		String picUrl = context.getString(R.string.app_host_base).concat(
				groupInfo.logo);
		bigIntent.putExtra("imageUrl", picUrl);
		startActivity(bigIntent);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	private void quitGroup() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.group_quit_URL;
		vo.context = context;
		vo.jsonParser = new GroupCommonReplyParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("groupid", grougId);
		super.getDataFromServer(vo, groupReplyCallBack);
	}

	@Override
	protected void onClickEvent(View paramView) {

	}

	@Override
	protected void findViewById() {
		mTitleText = (TextView) findViewById(R.id.list_title_all_text);
		mTimeText = (TextView) findViewById(R.id.list_set_time_text);
		mLogo = (ImageView) findViewById(R.id.list_group_logo);
		mCreaterName = (TextView) findViewById(R.id.tv_creater_name);
		mCreaterIcon = (ImageView) findViewById(R.id.iv_creater_pic);
		mIntroduce = (TextView) findViewById(R.id.tv_group_introduce);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.ll_group_creater);
		mTitleView = (TitleView) findViewById(R.id.title);

		exitGroupBtn = (Button) findViewById(R.id.exit_group_btn);
		// Depends on isInGroup having been set in loadViewLayout. The flag defaults to false, so
		// without the extra the button stays hidden.
		if (isInGroup)
			exitGroupBtn.setVisibility(View.VISIBLE);
		else
			exitGroupBtn.setVisibility(View.GONE);

		setHeadView();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_introduce_group_layout);
		groupInfo = (GroupDetail) getIntent().getSerializableExtra("groupInfo");
		isInGroup = getIntent().getBooleanExtra("isInGroup", false);
		grougId = getIntent().getStringExtra("grougId");
	}

	private void setHeadView() {
		mTitleText.setText(groupInfo.name);
		mTimeText
				.setText(DateUtils.dateFormatYYYYMMDD(1000L * groupInfo.create_time));
		mCreaterName.setText(groupInfo.create_name);
		mIntroduce.setText(groupInfo.info);
		String picUrl = context.getString(R.string.app_host_base).concat(
				groupInfo.logo);
		String iconUrl = context.getString(R.string.app_host_base).concat(
				groupInfo.create_pic);
		// Both images load through the inherited imageLoader with the same display options, and
		// the creator picture URL is built the same way as the logo URL.
		imageLoader.displayImage(picUrl, mLogo, options);
		imageLoader.displayImage(iconUrl, mCreaterIcon, options);
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
		mLogo.setOnClickListener(this);
		mTitleView
				.setLeftButtonBackgroud(R.drawable.biz_news_detail_back_normal,
						new TitleView.OnLeftButtonClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});

		mRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IntroduceGroupActivity.this,
						PersonalPageAvtivity.class);
				intent.putExtra("groupInfo", groupInfo);
				startActivity(intent);
			}
		});

		// The leave button shares onClick with the logo; that method branches on the view id.
		exitGroupBtn.setOnClickListener(this);
	}

	@Override
	protected void setTitleView() {
		mTitleView.setTitle("圈子介绍");
	}

	private DataCallback<String> groupReplyCallBack = new DataCallback<String>() {
		@Override
		public void processData(String returnObj, boolean paramBoolean) {
			String result = returnObj;
			// Success is detected by the reply text containing the success word. Any other reply,
			// including null, goes to the else branch.
			if (result != null && result.contains("成功")) {
				Toast.makeText(context, "退出成功", Toast.LENGTH_SHORT).show();
				GroupDao dao = new GroupDao(context);
				// Deletes the local row for this group id that is stored under the mine type.
				dao.deleteOneByType(grougId, "mine");
				// Hiding the button means it can no longer be tapped to send a second quit request
				// for a group already left.
				exitGroupBtn.setVisibility(View.GONE);
			} else {
				// On failure, the server's reply text itself is shown to the user.
				Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * delete groupid in UserDB
	 */
	protected void deleteIdInUserDB() {
		List<GroupInfo> groupList = UserDB.userDB[0];
		for (int i = 0; i < groupList.size(); i++) {
			if (grougId.equals(groupList.get(i).id)) {
				UserDB.userDB[0].remove(i);
				break;
			}
		}
	}
}
