/*
 * Shows pending friend requests, one RequestUser per row with avatar, a request line built from
 * the nickname, and accept and deny buttons. Either button sends the requester's uname with op 1
 * to accept or 0 to deny to user_process_request_URL through
 * SystemNotifActivity.getDataFromServer, with GroupCommonReplyParser as the parser. On a reply
 * containing 成功, the matching callback removes the handled row, refreshes the list and shows
 * tv_friendly_info only when no requests remain; any other reply is shown as a toast. The index of
 * the row to remove is kept in disposePosition between the request and its callback.
 */
package com.obrinor.run.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.obrinor.cycling.R;
import com.obrinor.run.activity.BaseActivity;
import com.obrinor.run.activity.SystemNotifActivity;
import com.obrinor.run.parser.GroupCommonReplyParser;
import com.obrinor.run.vo.RequestUser;
import com.obrinor.run.vo.RequestVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SystemNotifyAdapter extends BaseAdapter {

	private Context context;
	private List<RequestUser> mData;
	private ListView listView;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private SystemNotifActivity activity;
	/**
	 * Index of the row from the most recent accept or deny; both callbacks remove at this index
	 * when the server reports success.
	 */
	private int disposePosition;
	/**
	 * View passed in by the caller, made visible when a successful action leaves the list empty.
	 */
	private TextView tv_friendly_info;

	public SystemNotifyAdapter(Context context,ArrayList<RequestUser> arrayList,
			ListView mListView, ImageLoader imageLoader,
			DisplayImageOptions options,SystemNotifActivity activity,TextView tv_friendly_info) {

		this.context = context;
		this.mData = arrayList;
		this.listView = mListView;
		this.imageLoader = imageLoader;
		this.options = options;
		this.activity = activity;
		this.tv_friendly_info = tv_friendly_info;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RequestUser requestInfo = mData.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.request_notify_list_item, null);
			holder = new ViewHolder();
			holder.item_request_avatar = (ImageView) convertView
					.findViewById(R.id.item_request_avatar);
			holder.item_request_content = (TextView) convertView
					.findViewById(R.id.item_request_content);
			holder.item_request_accept = (TextView) convertView
					.findViewById(R.id.item_request_accept);
			holder.item_request_deny = (TextView) convertView
					.findViewById(R.id.item_request_deny);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String picUrl = requestInfo.getPic();
		picUrl = context.getString(R.string.app_host_base).concat(picUrl);

		imageLoader.displayImage(picUrl, holder.item_request_avatar, options);
		
		// The nickname is followed by fixed text saying this person asks to add the user as a
		// friend.
		holder.item_request_content.setText(new StringBuilder().append(requestInfo.nickname).append("请求加您为好友").toString());
		//同意添加为好友
		holder.item_request_accept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The buttons are rebound on each getView so they act on this row's requestInfo
				// even when the view is recycled.
				disposeAccept(requestInfo);
			}
		});
		
		//拒绝添加为好友
		holder.item_request_deny.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				disposeDeny(requestInfo);
			}
		});  
		
		return convertView;
	}

	/**
	 * 处理拒绝
	 * @param requestInfo
	 */
	protected void disposeDeny(RequestUser requestInfo) {
		// remember which row is being handled so the callback removes it
		disposePosition = mData.indexOf(requestInfo);
		// The payload is a JSON object with uname and op, serialized and sent as the value of the
		// single form field uname; op 0 denies.
		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.user_process_request_URL;
		vo.context = context;
		vo.jsonParser = new GroupCommonReplyParser();
		vo.requestDataMap = new HashMap<String, String>();

		JSONObject json = new JSONObject();
		json.put("uname", requestInfo.uname);
		json.put("op", "0");
		vo.requestDataMap.put("uname",json.toJSONString()); 
		activity.getDataFromServer(vo, disposeDenyCallBack);
	}
	
	private BaseActivity.DataCallback<String> disposeDenyCallBack = new BaseActivity.DataCallback<String>() { 
		@Override
		public void processData(String returnObj, boolean paramBoolean) {
			// Success is recognised only by the reply text containing 成功; a null reply skips
			// removal and falls to the toast branch.
			if(returnObj != null && returnObj.contains("成功")){
				Toast.makeText(context, "已拒绝", Toast.LENGTH_SHORT).show();
				// remove is called with an int, so it removes by index, using the position saved
				// when the request was sent rather than the object.
				mData.remove(disposePosition);
				notifyDataSetChanged();
				// The empty-state view is toggled after each successful removal, so it appears as
				// soon as the last request is handled.
				if(mData.size() == 0){
					tv_friendly_info.setVisibility(View.VISIBLE);
				}else{
					tv_friendly_info.setVisibility(View.GONE);
				}
			}else{
				Toast.makeText(context, returnObj, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * 处理同意
	 * @param requestInfo
	 */
	protected void disposeAccept(RequestUser requestInfo) {
		// remember which row is being handled so the callback removes it
		disposePosition = mData.indexOf(requestInfo);
		RequestVo vo = new RequestVo();
		vo.requestUrl = R.string.user_process_request_URL;
		vo.context = context;
		vo.jsonParser = new GroupCommonReplyParser();
		vo.requestDataMap = new HashMap<String, String>();

		JSONObject json = new JSONObject();
		json.put("uname", requestInfo.uname);
		// Accept differs from deny only in op 1 and in which callback handles the reply.
		json.put("op", "1");
		vo.requestDataMap.put("uname",json.toJSONString());
		activity.getDataFromServer(vo, disposeAcceptCallBack);
		
	}
	
	private BaseActivity.DataCallback<String> disposeAcceptCallBack = new BaseActivity.DataCallback<String>() { 
		@Override
		public void processData(String returnObj, boolean paramBoolean) {
			if(returnObj != null && returnObj.contains("成功")){
				Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
				mData.remove(disposePosition);
				notifyDataSetChanged();
				if(mData.size() == 0){
					tv_friendly_info.setVisibility(View.VISIBLE);
				}else{
					tv_friendly_info.setVisibility(View.GONE);
				}
			}else{
				Toast.makeText(context, returnObj, Toast.LENGTH_SHORT).show();
			}
		}
	};

	static class ViewHolder {

		ImageView item_request_avatar;
		TextView item_request_content;
		TextView item_request_accept;
		TextView item_request_deny;
	}
}
