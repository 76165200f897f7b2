/*
 * Builds a sign-up form for one event and submits it or withdraws from the event. loadViewLayout
 * reads the event id, the phone flag and the list of extra fields from the launching intent, then
 * builds one widget per field inside the inflated layout. Each widget's listener writes its
 * current answer into one of three maps keyed by field id. The apply button joins or quits
 * depending on its own label, and the join callback either finishes the screen, shows a toast for
 * a known code, or offers to open the circle.
 */
package com.obrinor.run.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obrinor.common.utils.CommonUtils;
import com.obrinor.cycling.R;
import com.obrinor.run.parser.ApplyReplyParser;
import com.obrinor.run.parser.GroupCommonReplyParser;
import com.obrinor.run.utils.Constant;
import com.obrinor.run.vo.Extend;
import com.obrinor.run.vo.RequestVo;
import com.obrinor.run.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** 
* @ClassName: EventApplyActivity 
* @Description: 报名操作类
 */
public class EventApplyActivity extends BaseActivity {
	/**
	 * 标题栏
	 */
	private TitleView mTitleView;
	
	/**
	 * Container for every field built in code; the apply button is appended to it last, so it sits
	 * below all of them.
	 */
	private LinearLayout mParent;
	
	private EditText et_phone;
	
	private Button applyBtn;
	
	/**
	 * Intent flag; when it equals NOT_NEED_MOBILE the phone field is hidden.
	 */
	private String needMobile;
	
	private ArrayList<Extend> extras;
	
	// 不需要手机
	private static final String NOT_NEED_MOBILE = "0";
	
	/**
	 * Free-text answers keyed by field id, updated on every text change, so each holds the latest
	 * text.
	 */
	private Map<String,String> inputStrsMap = new HashMap<String,String>();
	
	/**
	 * Radio answers keyed by field id, holding the label of the checked button.
	 */
	private Map<String,String> radioStrsMap = new HashMap<String,String>();
	
	/**
	 * Checkbox answers keyed by field id, each value a list of checked labels with a trailing
	 * comma, such as "A,B,".
	 */
	private Map<String,String> checkStrs = new HashMap<String,String>();
	
	/**
	 * 事件ID
	 */
	private String eventId;
	
	/**
	 * Created anew on each join that has extra answers, so the text of an earlier attempt does not
	 * carry over.
	 */
	private StringBuilder extends_id ;
	
	private StringBuilder extends_values ;
	
	@Override
	protected void onClickEvent(View paramView) {
		
	}
	
	// 响应退出活动reply方法
	private DataCallback<String> eventQuitReplyCallBack = new DataCallback<String>() {

		@Override
		public void processData(String returnObj, boolean paramBoolean) {
			String result = returnObj;
			// Success is detected by the reply text containing the word for success, not by a
			// status code. The button label is then reset so that the next click joins again.
			if (result!=null && result.contains("成功")) {
				Toast.makeText(context, "退出成功", Toast.LENGTH_SHORT).show();
				applyBtn.setText("立即报名");
			} else {
				Toast.makeText(context, returnObj, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	// 响应参加活动reply方法
	private DataCallback<String> joinReplyCallBack = new DataCallback<String>() {

		@Override
		public void processData(String returnObj, boolean paramBoolean) {
			Log.i("apply", returnObj+"");
			// Any code not matched below, including "19", is passed to promptAddGroup as the
			// circle id.
			if ("0".equals(returnObj)) {
				Toast.makeText(context, "报名成功!", Toast.LENGTH_SHORT).show();
				finish();
			} else if ("20".equals(returnObj)){
				Toast.makeText(context, "手机号格式不正确!", Toast.LENGTH_SHORT).show();
			}else if ("16".equals(returnObj)){
				Toast.makeText(context, "该活动已经加入", Toast.LENGTH_SHORT).show();
			}else if ("17".equals(returnObj)){
				Toast.makeText(context, "不能加入!", Toast.LENGTH_SHORT).show();
			}else if ("18".equals(returnObj)){
				Toast.makeText(context, "停止报名!", Toast.LENGTH_SHORT).show();
			}else if ("19".equals(returnObj)){
				promptAddGroup(returnObj);
			}else {
				promptAddGroup(returnObj);
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply_now_btn:
			// The label decides the action, so it must contain the quit word whenever the user is
			// already signed up.
			if (applyBtn.getText().toString().contains("退出")) { // 退出事件
				processLogic4Quit();
			} else { // 加入事件
				processLogic4Join();
			}
			
			break;
		default:
			;
		}
	}

	/**
	 * 退出活动的数据请求方法
	 */
	private void processLogic4Quit() {
		// 配置参数
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = R.string.event_quit_URL;
		requestVo.context = context;
		requestVo.jsonParser = new GroupCommonReplyParser(); // 过滤请求结果
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("eventid", eventId);
		requestVo.requestDataMap = map;

		super.getDataFromServer(requestVo, eventQuitReplyCallBack);
	} 
	
	/**
	 * Appends one "extends_ids=key&" and one "extends_values=value&" per entry in the same pass.
	 * The n-th id therefore lines up with the n-th value even though HashMap order is not fixed.
	 */
	private void saveMap(Map<String, String> map) {
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			extends_id.append("extends_ids=" + key+"&");
			extends_values.append("extends_values=" + value+"&");
		}
	}
	
	/**
	 * 参加活动的数据请求方法
	 */
	private void processLogic4Join() {
		// 配置参数
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = R.string.event_detail_join_URL;
		requestVo.context = context;
		requestVo.jsonParser = new ApplyReplyParser(); // 过滤请求结果
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("eventid", eventId);
		// The phone text is sent even when the field was hidden by isShowPhoneWidget.
		String mobile = et_phone.getText().toString();
		map.put("mobile", mobile);
		// Extra answers are not put in the request map. For radio {r1:"Yes"} and input {n1:"Tom"}
		// the result is "extends_ids=r1&extends_ids=n1&extends_values=Yes&extends_values=Tom&".
		// The last "&" is cut off and the string is stored in the shared
		// Constant.APPLY_EXTRA_PARAMS field.
		if(radioStrsMap.size()>0||inputStrsMap.size()>0||checkStrs.size()>0){
			 extends_id = new StringBuilder();
			extends_values =new StringBuilder();
			if(radioStrsMap.size()>0){
				saveMap(radioStrsMap);
			}
			if(inputStrsMap.size()>0){
				saveMap(inputStrsMap);
			}
			if(checkStrs.size()>0){
				saveMap(checkStrs);
			}
			String realParams =extends_id.append(extends_values.toString()).toString();
		    Constant.APPLY_EXTRA_PARAMS = realParams.substring(0, realParams.lastIndexOf("&"));
		}
		
		requestVo.requestDataMap = map;

		super.getDataFromServer(requestVo, joinReplyCallBack);
	} 
	
	@Override
	protected void findViewById() {
		
	}

	@Override
	protected void loadViewLayout() {
		// All three values come from the launching intent; extras may be null, which only means no
		// extra fields are built.
		needMobile = getIntent().getStringExtra("needMobile");
		extras = (ArrayList<Extend>)getIntent().getSerializableExtra("extras");
		eventId = getIntent().getStringExtra("eventid");
		// Views are looked up on this inflated view before setContentView, which is why
		// findViewById is left empty.
		View view = View.inflate(context, R.layout.activity_event_apply_layout, null);
		mTitleView = (TitleView)view.findViewById(R.id.title);
		mParent =(LinearLayout)view.findViewById(R.id.ll_parent);
		et_phone = (EditText)view.findViewById(R.id.et_phone);
		isShowPhoneWidget(et_phone);
		// Widgets are added in list order, so the form shows the fields in the order the intent
		// gave them.
		if(extras!=null && extras.size()>0){
			for(int i=0;i<extras.size();i++){
				Extend extend = extras.get(i);
				generateWidget(extend);
			}
		}
		applyBtn = (Button)View.inflate(context, R.layout.apply_button, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 15, 0, 0);
		mParent.addView(applyBtn,lp);
		setContentView(view);
	}

	/**
	 * Type "0" builds a text box, "1" a caption with a radio group, and "2" a caption with loose
	 * checkboxes. Any other type, or a null entry, adds nothing. For types "1" and "2" the options
	 * come from splitting values on commas, and a null values string leaves only the caption.
	 */
	private void generateWidget(final Extend extend) {
		if(extend!=null){
			if("0".equals(extend.type)){
				EditText editText = (EditText)View.inflate(context, R.layout.widget_edit, null);
				editText.setTextColor(getResources().getColor(android.R.color.black));
				editText.setPadding(10, 0, 0, 0);
				editText.setHint(extend.name);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 15, 0, 0);
				editText.setLayoutParams(lp);
				editText.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable text) {
						inputStrsMap.put(extend.id, text.toString());
					}
				});
				mParent.addView(editText);
			}else if("1".equals(extend.type)){
				TextView text = new TextView(context);
				text.setTextSize(16.0f);
				text.setTextColor(getResources().getColor(android.R.color.black));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 15, 0, 0);
				text.setLayoutParams(lp);
				text.setText(extend.name);
				mParent.addView(text);
				if(extend.values!=null){
					String[] radios =extend.values.split(",");
					RadioGroup group = new RadioGroup(context);
					group.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					for(int j=0;j<radios.length;j++){
						RadioButton radio = new RadioButton(context);
						// The shared counter gives each radio button an id not yet used by this
						// code, so the lookup in the listener below finds the right button.
						Constant.RADIO_ID = Constant.RADIO_ID+1;
						radio.setId(Constant.RADIO_ID);
						radio.setButtonDrawable(android.R.drawable.btn_radio);
						radio.setTextColor(getResources().getColor(android.R.color.black));
						radio.setText(radios[j]);
						group.addView(radio);
					}
					mParent.addView(group);
					group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							int radioButtonId = group.getCheckedRadioButtonId();
							// The lookup runs on the activity, which works because loadViewLayout
							// sets the inflated view as the content view.
							RadioButton rb = (RadioButton)EventApplyActivity.this.findViewById(radioButtonId);
							String checkText = rb.getText().toString();
							radioStrsMap.put(extend.id, checkText);
						}
					});
				}
			}else if("2".equals(extend.type)){
				TextView text = new TextView(context);
				text.setTextSize(16.0f);
				text.setTextColor(getResources().getColor(android.R.color.black));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 15, 0, 0);
				text.setLayoutParams(lp);
				text.setText(extend.name);
				mParent.addView(text);
				if(extend.values!=null){
					String[] checkboxs =extend.values.split(",");
					// One builder per field, shared by all that field's checkboxes, holding the
					// checked labels in click order.
					final StringBuilder sb = new StringBuilder();
					for(int j=0;j<checkboxs.length;j++){
						CheckBox checkbox = new CheckBox(context);
						checkbox.setTextColor(getResources().getColor(android.R.color.black));
						checkbox.setText(checkboxs[j]);
						mParent.addView(checkbox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
						checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								String text = buttonView.getText().toString() + ",";
								// Prefixing a comma makes the match start at a label boundary, and
								// the index found equals the label's start in sb. For sb "A,B,"
								// and label "B", the string ",A,B," gives 2, and delete(2,4)
								// leaves "A,".
								int at = ("," + sb).indexOf("," + text);
								if (isChecked) {
									sb.append(text);
								} else {
									sb.delete(at, at + text.length());
								}
								checkStrs.put(extend.id, sb.toString());
							}
						});
					}
				}
			}
		}
	}

	/**
	 * When the phone is wanted, the field is prefilled with the user's stored mobile number.
	 */
	private void isShowPhoneWidget(EditText et_phone) {
		if(NOT_NEED_MOBILE.equals(needMobile)){
			et_phone.setVisibility(View.GONE);
		}else{
			et_phone.setText(CommonUtils.getUserMobile(context));
		}
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {
		// This uses applyBtn and mTitleView, which only exist once loadViewLayout has run.
		applyBtn.setOnClickListener(this);
		
		mTitleView.setLeftButtonBackgroud(R.drawable.biz_news_detail_back_normal,
				new TitleView.OnLeftButtonClickListener() {
					@Override
					public void onClick(View button) {
						EventApplyActivity.this.finish();
					}
				});
	}

	@Override
	protected void setTitleView() {
		mTitleView.setTitle("报名");
	}
	
	/** 
	* @Title: promptAddGroup 
	* @Description: 提醒用户去加入圈子 
	*/
	protected void promptAddGroup(String returnObj) {
		// The reply code itself is used as the circle id handed to GroupActivity.
		final String groupId = returnObj;
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
	    localBuilder.setTitle("提示");
	    localBuilder.setMessage("该活动为圈子活动,必须先加入圈子后才能报名,是否现在加入?");
	    // The positive slot carries the cancel label, and the neutral slot carries the join
	    // action.
	    localBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });
     localBuilder.setNeutralButton("立即加入", new DialogInterface.OnClickListener() {
       public void onClick(DialogInterface dialog, int which) {
    	   Intent intent = new Intent(EventApplyActivity.this,GroupActivity.class);
		   intent.putExtra("groupID", groupId);
		   // The extra tells GroupActivity that it was opened from the sign-up flow.
		   intent.putExtra("ApplyTAG", "Apply");
		   startActivity(intent);
         dialog.dismiss(); 
       }
     });
     localBuilder.show();  
	}
}
