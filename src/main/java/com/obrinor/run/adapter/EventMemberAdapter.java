/*
 * Binds a list of Member entries to rows of event_members_list_item showing each member's picture,
 * nickname and a sex icon. Rows are recycled through a ViewHolder kept in the row tag. The picture
 * URL is the app_host_base string followed by the member's picture path, loaded with the given
 * ImageLoader and options.
 */
package com.obrinor.run.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinor.cycling.R;
import com.obrinor.run.vo.Member;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class EventMemberAdapter extends BaseAdapter {
	
	private Context context;
	private List<Member> mData;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	/**
	 * Values of Member.sex that pick an icon; any other value shows no icon.
	 */
	private static final int SEX_MALE = 1;
	private static final int SEX_FEMALE = 2;

	public EventMemberAdapter(Context context,ImageLoader imageLoader,DisplayImageOptions options,List<Member> members) {
		this.context = context;
		this.mData = members;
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Member item = mData.get(position);
		
		ViewHolder holder;
		// Child views are looked up once per inflated row and cached in the holder stored as the
		// tag.
		if (convertView == null) {
			
			convertView = View.inflate(context, R.layout.event_members_list_item, null);
			holder = new ViewHolder();
			
			holder.list_group_user = (ImageView)convertView.findViewById(R.id.list_group_user);
			holder.list_user_text = (TextView) convertView.findViewById(R.id.list_user_text);
			holder.iv_sex_icon = (ImageView)convertView.findViewById(R.id.iv_sex_icon);
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String picUrl = item.getPic();
		picUrl = context.getString(R.string.app_host_base).concat(picUrl);
		imageLoader.displayImage(picUrl, holder.list_group_user, options);
		
		holder.list_user_text.setText(item.nickname);
		
		// Every branch sets the background, including resource 0 for an unknown sex. That clears
		// the icon, so a recycled row never keeps the previous member's icon.
		if(SEX_MALE == item.sex){
			holder.iv_sex_icon.setBackgroundResource(R.drawable.icon_man);
		}else if(SEX_FEMALE == item.sex){
			holder.iv_sex_icon.setBackgroundResource(R.drawable.icon_woman);
		}else{
			holder.iv_sex_icon.setBackgroundResource(0);
		}
		
		return convertView;
	}

	 
	static class ViewHolder {
		ImageView list_group_user;
		TextView list_user_text;
		ImageView iv_sex_icon;
	}
}
