/*
 * Lists nearby users in rows showing an avatar, a sex icon, a name, a zone and a distance in
 * meters. Rows are inflated once and reused through a ViewHolder kept in each row's tag. The list
 * is held by reference, and each call reads its current contents. The constructor also keeps the
 * caller's latitude and longitude strings and ListView.
 */
package com.obrinor.run.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrinor.cycling.R;
import com.obrinor.run.vo.NearFriendInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NearFriendAdapter extends BaseAdapter {
	
	   /** 男 */
	   private static final int SEX_MALE =1;
	   /** 女 */
	   private static final int SEX_FEMALE =2;
	
	private Context context;
	private List<NearFriendInfo> mData;
	private ListView listView;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	private String longitude;
	private String latitude;

	public NearFriendAdapter(Context context, ArrayList<NearFriendInfo> arrayList,
			ListView listView, ImageLoader imageLoader,
			DisplayImageOptions options, String latitude, String longitude) {
		this.context = context;
	    this.mData = arrayList;
	    this.listView = listView;
	    this.imageLoader = imageLoader;
	    this.options = options;
	    this.latitude = latitude;
	    this.longitude = longitude;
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
		final NearFriendInfo  nearInfo = mData.get(position);
		
		ViewHolder holder ;
		// Inflates a row and caches its five child views when nothing is recycled; otherwise reads
		// the holder from the tag.
		if(convertView == null){
			//如果convertView为空，表示第一次加载，则需要加载item
			convertView = View.inflate(context, R.layout.near_friends_list_item, null);
			holder = new ViewHolder();
			holder.list_group_user = (ImageView) convertView.findViewById(R.id.list_group_user);
			holder.list_user_text = (TextView) convertView.findViewById(R.id.list_user_text);
			holder.iv_sex_icon =(ImageView)convertView.findViewById(R.id.iv_sex_icon);
			holder.list_distance_text =(TextView)convertView.findViewById(R.id.list_distance_text);
			holder.list_area_text =(TextView)convertView.findViewById(R.id.list_area_text);
			
			convertView.setTag(holder);
		}else {
			
			// 否则从View中获取ViewHolder
			holder = (ViewHolder) convertView.getTag();
		
		}
		
		String picUrl = nearInfo.pic;
		// The pic field is appended to the app_host_base string resource to form the avatar
		// address.
		picUrl = context.getString(R.string.app_host_base).concat(picUrl);
        imageLoader.displayImage(picUrl, holder.list_group_user, options);
		// A sex of 1 maps to the man icon and 2 to the woman icon. Any other value clears the
		// background so a reused row shows no stale icon.
		if (SEX_MALE == nearInfo.sex) {
			holder.iv_sex_icon.setBackgroundResource(R.drawable.icon_man);
		} else if(SEX_FEMALE == nearInfo.sex){
			holder.iv_sex_icon.setBackgroundResource(R.drawable.icon_woman);
		} else {
			holder.iv_sex_icon.setBackgroundResource(0);
		}
		holder.list_user_text.setText(nearInfo.name);
		holder.list_area_text.setText(nearInfo.zone);
		// The distance is followed by the meter unit, for example 350 is shown as "350米".
		holder.list_distance_text.setText(nearInfo.distance + "米");
		
		return convertView;
	}
	
	/**
	 * Caches the avatar, sex icon and three text views of one row.
	 */
	static class ViewHolder {
	    ImageView list_group_user;
	    TextView  list_user_text;
	    ImageView iv_sex_icon;
	    TextView  list_area_text;
	    TextView  list_distance_text;
	}

}
