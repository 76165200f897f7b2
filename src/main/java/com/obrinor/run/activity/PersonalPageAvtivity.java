/*
 * Shows a group creator's profile. loadViewLayout takes the GroupDetail passed as "groupInfo", and
 * processLogic fetches the creator's user info and groups by create_uname. personalCallBack then
 * fills the header, sex icon, area and group list. On every onResume the screen asks the server
 * for the friendship state, and isFriendCallBack sets the options button to match. onClick handles
 * the options button, the avatar and the homepage link, and groupDetail must be set before
 * processLogic, onResume or any click runs, because each of them reads create_uname from it.
 */
package com.obrinor.run.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.obrinor.common.ui.LoginActivity;
import com.obrinor.common.utils.CommonUtils;
import com.obrinor.cycling.R;
import com.obrinor.run.adapter.GroupFoundListAdapter;
import com.obrinor.run.parser.GroupCommonReplyParser;
import com.obrinor.run.parser.IsFriendReplyParser;
import com.obrinor.run.parser.PersonalParser;
import com.obrinor.run.utils.NetUtil;
import com.obrinor.run.vo.GroupDetail;
import com.obrinor.run.vo.GroupInfo;
import com.obrinor.run.vo.RequestVo;
import com.obrinor.run.vo.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 俱乐部创建人个人主页
 */
public class PersonalPageAvtivity extends BaseActivity {

	/**
	 * Server friendship code for "not a friend"; isFriendCallBack handles it the same way as 0.
	 */
	private static final int FRIEND_STATE_FAIL=11;
	/**
	 * Set only when the profile request answers; the avatar click checks it for null, so a tap
	 * before loading does nothing.
	 */
	protected UserInfo userInfo;
	/** 创建人头像 */
	private ImageView iv_creater_pic;
	/** 创建人名字 */
	private TextView tv_creater_name;
	/** 性别 */
	private ImageView iv_sex_icon;
	private TextView tv_area_text;
	private Button backBtn;
	private Button optionsBtn;
	private TextView tv_go_homepage;
	/**
	 * The same list the adapter shows, so a list position indexes it directly in the item click
	 * listener.
	 */
	private ArrayList<GroupInfo> groupList;
	private ListView mListView;
	private GroupDetail groupDetail;

	private static final int SEX_MALE = 1;
	private static final int SEX_FEMALE = 2;

	/**
	 * Area is written only when non-empty, so otherwise the layout's own text stays; a sex value
	 * other than 1 or 2 leaves the icon's background unchanged. Each answer builds a new adapter,
	 * replacing any earlier one.
	 */
	private DataCallback personalCallBack = new DataCallback<UserInfo>() {

		@Override
		public void processData(UserInfo paramObject, boolean paramBoolean) {
			userInfo = paramObject;
			setHeadContent(userInfo);
			if(!TextUtils.isEmpty(userInfo.area)) {
				tv_area_text.setText(userInfo.area);
			}
			if (SEX_MALE == userInfo.sex) {
				iv_sex_icon.setBackgroundResource(R.drawable.icon_man);
			} else if (SEX_FEMALE == userInfo.sex) {
				iv_sex_icon.setBackgroundResource(R.drawable.icon_woman);
			}
			groupList = (ArrayList<GroupInfo>) userInfo.getGroups();
			GroupFoundListAdapter foundAdapter = new GroupFoundListAdapter(context,
					groupList, mListView, imageLoader,
					options);
			mListView.setAdapter(foundAdapter);

		}

	};

	private DataCallback friendJoinCallBack = new DataCallback<String>() {
		@Override
		public void processData(String paramT, boolean paramBoolean) {
			String result = paramT;
			// Success is detected by the reply containing "成功"; the friendship state is then
			// queried again so the button leaves the add label. Any other reply is shown as the
			// toast text unchanged.
			if(result!=null&&result.contains("成功")){
				Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT)
				.show();
				processFriend();
				}else{
					Toast.makeText(context, result, Toast.LENGTH_SHORT)
				  .show();
			}						
		}

	};
	private DataCallback isFriendCallBack = new DataCallback<String>() {
		@Override
		public void processData(String paramT, boolean paramBoolean) {
			String state = paramT;
			// The reply is a numeric state code: 1 hides the button, 2 disables it with a waiting
			// label, and 0 and 11 show the add label and leave it clickable. Other codes leave the
			// button as it was.
			switch (Integer.parseInt(state)) {
			case 1: // YES为1
				optionsBtn.setVisibility(View.GONE);
				break;
			case 2: // 待验证为2
				optionsBtn.setEnabled(false);
				optionsBtn.setText("等待验证");
				break;
			case FRIEND_STATE_FAIL: // 不是好友状态为11
			case 0: // NO状态为0
				optionsBtn.setText("加为好友");
				break;

			default:
				break;
			}

		}

	};

	@Override
	public void onClick(View view) {
		// Without a network only this toast shows, so none of the three clicks act offline, not
		// even the image view or web page.
		if (!NetUtil.hasNetwork(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "当前网络不可用,请检查网络", Toast.LENGTH_SHORT).show();
		}else{
			switch (view.getId()) {
			case R.id.btn_options:
				// A logged-out user is sent to LoginActivity; on return onResume calls
				// processFriend, so the button reflects the state after login.
				if(!CommonUtils.isLogin(context)){
					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
				}else{
					// 加好友
					RequestVo methodRequestVo = new RequestVo();
					methodRequestVo.requestUrl = R.string.friend_join_URL;
					methodRequestVo.context = context;
					methodRequestVo.jsonParser = new GroupCommonReplyParser();
					methodRequestVo.requestDataMap = new HashMap<String, String>();
					JSONObject json = new JSONObject();
					// The name is wrapped in JSON and sent as the "uname" field value, e.g.
					// creator "abc" gives {"uname":"abc"}; processFriend sends it the same way,
					// unlike processLogic, which sends the bare name.
					json.put("uname", groupDetail.create_uname);
					Log.i("uname", json.toJSONString());
					methodRequestVo.requestDataMap.put("uname", json.toJSONString());
					super.getDataFromServer(methodRequestVo, friendJoinCallBack);
				}
				break;
			case R.id.list_creater_pic:
				// 查看大图
				if (userInfo != null) {
					showLargeImage();
				}
				break;
			case R.id.tv_go_homepage:
				// 个人主页
				Intent adIntent = new Intent(this, AdWebActivity.class);
			    // The web profile address is the host base followed by "/user/" and the creator's
			    // name.
			    String content_url = getString(R.string.app_host_base).concat("/user/").concat(groupDetail.create_uname);
			    String title = "益动";
				adIntent.putExtra("aduri", content_url);
				adIntent.putExtra("adtitle", title);
				startActivity(adIntent);
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				break;
			}
		}


	}

	/**
	 * 显示大图
	 */
	private void showLargeImage() {
		Intent intent = new Intent(this, ImageShowActivity.class);
		// pic is appended to the host base as is, with no separator added; setHeadContent builds
		// the avatar address the same way.
		String imageUrl = context.getString(R.string.app_host_base)
				.concat(userInfo.pic);
		intent.putExtra("imageUrl", imageUrl);
		startActivity(intent);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	@Override
	protected void onClickEvent(View paramView) {

	}

	@Override
	protected void findViewById() {
		tv_creater_name = (TextView) findViewById(R.id.list_creater_name);
		tv_area_text = (TextView) findViewById(R.id.list_area_text);
		tv_go_homepage = (TextView) findViewById(R.id.tv_go_homepage);
		iv_sex_icon = (ImageView) findViewById(R.id.iv_sex_icon);
		iv_creater_pic = (ImageView) findViewById(R.id.list_creater_pic);
		mListView = (ListView) findViewById(R.id.lv_person_list);
		backBtn = (Button)findViewById(R.id.back);
		optionsBtn = (Button)findViewById(R.id.btn_options);
	}

	/**
	 * 设置用户信息
	 * 
	 * @param info
	 */
	private void setHeadContent(UserInfo info) {
		tv_creater_name.setText(info.nickName);
		String imageUrl = context.getString(R.string.app_host_base).concat(
				info.pic);

		imageLoader.displayImage(imageUrl, iv_creater_pic);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_personal_layout);
		// Must run before processLogic and processFriend, since both read
		// groupDetail.create_uname.
		groupDetail = (GroupDetail) getIntent().getSerializableExtra("groupInfo");

	}

	@Override
	protected void processLogic() {
		// 查询用户信息
		RequestVo userInfoRequest = new RequestVo();
		userInfoRequest.requestUrl = R.string.user_info_URL;
		userInfoRequest.context = context;
		userInfoRequest.jsonParser = new PersonalParser();
		userInfoRequest.requestDataMap = new HashMap<String, String>();
		// Asks for at most 100 entries from offset 0; anything past that is not requested.
		userInfoRequest.requestDataMap.put("start", "0");
		userInfoRequest.requestDataMap.put("direction", "0");
		userInfoRequest.requestDataMap.put("size", "100");
		userInfoRequest.requestDataMap.put("uname", groupDetail.create_uname);
		super.getDataFromServer(userInfoRequest, personalCallBack);

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so the button is refreshed after returning
		// from login or another screen.
		processFriend();
	}
	@Override
	protected void setListener() {
		iv_creater_pic.setOnClickListener(this);
		tv_go_homepage.setOnClickListener(this);
		//返回按钮
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		//添加好友
		optionsBtn.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PersonalPageAvtivity.this,
						GroupActivity.class);
				intent.putExtra("groupID", groupList.get(position).id);
				startActivity(intent);
			}
		});
	}
    /**
     * Builds and sends the friendship-state query whose answer goes to isFriendCallBack; called
     * from onResume and after a successful add.
     */
    private void processFriend() {
		RequestVo methodRequestVo = new RequestVo();
		methodRequestVo.requestUrl = R.string.friend_isFriend_URL;
		methodRequestVo.context = context;
		methodRequestVo.jsonParser = new IsFriendReplyParser();
		methodRequestVo.requestDataMap = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		json.put("uname", groupDetail.create_uname);
		Log.i("uname", json.toJSONString());
		methodRequestVo.requestDataMap.put("uname", json.toJSONString());
		super.getDataFromServer(methodRequestVo, isFriendCallBack);
	}
	@Override
	protected void setTitleView() {
		
	}

	

}
