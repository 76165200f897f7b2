/*
 * Binds group entries to list rows showing each group's logo, name, member count and area.
 * Inflated rows are reused through a ViewHolder kept in each row's tag. The constructor keeps only
 * the context, list, image loader and display options.
 */
package com.obrinor.run.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrinor.cycling.R;
import com.obrinor.run.vo.GroupInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GroupFoundListAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<GroupInfo> mData;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	/**
	 * The list is kept by reference rather than copied, so later changes to it are what getCount
	 * and getView see.
	 */
	public GroupFoundListAdapter(Context context, ArrayList<GroupInfo> groupFoundList,
			ListView listView, ImageLoader imageLoader,
			DisplayImageOptions options) {
	    this.context = context;
	    this.mData = groupFoundList;
	    this.imageLoader = imageLoader;
	    this.options = options;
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
		final GroupInfo  groupInfo = mData.get(position);
		
		ViewHolder holder ;
		// Inflates a row and caches its views when no recycled row is given; otherwise reads the
		// cached holder back from the tag.
		if(convertView == null){
			//如果convertView为空，表示第一次加载，则需要加载item
			convertView = View.inflate(context, R.layout.group_found_list_item, null);
			holder = new ViewHolder();
			holder.list_group_logo = (ImageView) convertView.findViewById(R.id.list_group_logo);
			holder.list_title_all_text = (TextView) convertView.findViewById(R.id.list_title_all_text);
			holder.list_member_text =(TextView)convertView.findViewById(R.id.list_member_text);
			holder.list_area_text =(TextView)convertView.findViewById(R.id.list_area_text);
			
			convertView.setTag(holder);
		}else {
			
			// 否则从View中获取ViewHolder
			holder = (ViewHolder) convertView.getTag();
		
		}
		
		
		String picUrl = mData.get(position).getLogo();
		// The logo value is appended to the app_host_base string resource to build the image
		// address.
		picUrl = context.getString(R.string.app_host_base).concat(picUrl);
		imageLoader.displayImage(picUrl, holder.list_group_logo, options);
		
		holder.list_title_all_text.setText(groupInfo.getName());
		// The member count is shown after a fixed label, for example a count of 12 appears as the
		// label followed by 12.
		holder.list_member_text.setText("成员 :  "+ groupInfo.getMember());
		// A null or empty area clears the text. Without the else branch, a recycled row would keep
		// the area of the group it showed before.
		if (!TextUtils.isEmpty(groupInfo.getArea())) {
           holder.list_area_text.setText("地区 :   "+ groupInfo.getArea());		
		} else {
			holder.list_area_text.setText("");
		}
		return convertView;
	}
	
	/**
	 * Caches a row's logo and three text views so binding skips findViewById.
	 */
	static class ViewHolder {
	    ImageView list_group_logo;
	    TextView  list_title_all_text;
	    TextView  list_member_text;
	    TextView  list_area_text;
	}

}
