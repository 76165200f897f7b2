/*
 * Fills rows of the full home list with each item's picture, title, author name and feedback
 * count. Rows are inflated once and reused through a ViewHolder stored in the row's tag. The list
 * is kept by reference, so it is read afresh on every getCount and getView call.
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
import com.obrinor.run.vo.HomeInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeAllListAdapter extends BaseAdapter {
	
	private Context context;
	private List<HomeInfo> mData;
	private ListView listView;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public HomeAllListAdapter(Context context, List<HomeInfo> arrayList,
			ListView listView, ImageLoader imageLoader,
			DisplayImageOptions options) {
		this.context = context;
		this.mData = arrayList;
		this.listView = listView;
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
		final HomeInfo  allInfo = mData.get(position);
		
		ViewHolder holder ;
		// Inflates and caches views only for a new row; a recycled row supplies its holder through
		// getTag.
		if(convertView == null){
			//如果convertView为空，表示第一次加载，则需要加载item
			convertView = View.inflate(context, R.layout.news_all_list_item, null);
			holder = new ViewHolder();
			holder.list_user_image = (ImageView) convertView.findViewById(R.id.list_user_image);
			holder.list_title_all_text = (TextView) convertView.findViewById(R.id.list_title_all_text);
			holder.list_username_text = (TextView)convertView.findViewById(R.id.list_username_text);
			holder.list_all_feedback = (TextView) convertView.findViewById(R.id.list_all_feedback);
			
			convertView.setTag(holder);
		}else {
			
			// 否则从View中获取ViewHolder
			holder = (ViewHolder) convertView.getTag();
		
		}
		
		
		// This reads the same item as allInfo. Its picture value is appended to the app_host_base
		// string resource to give the image address.
		String picUrl = mData.get(position).getPic();
		picUrl = context.getString(R.string.app_host_base).concat(picUrl);
        imageLoader.displayImage(picUrl, holder.list_user_image, options);
		holder.list_title_all_text.setText(allInfo.getTitle());
		holder.list_username_text.setText(allInfo.getName());
		// The feedback count is followed by a fixed label, for example 5 becomes "5跟帖".
		holder.list_all_feedback.setText(allInfo.getFeedback() + "跟帖");
		
		
		return convertView;
	}
	
	/**
	 * Keeps the row's image and text views so each bind only sets content.
	 */
	static class ViewHolder {
	    ImageView list_user_image;
	    TextView  list_title_all_text;
	    TextView  list_username_text;
	    TextView  list_all_feedback;
	}

}
