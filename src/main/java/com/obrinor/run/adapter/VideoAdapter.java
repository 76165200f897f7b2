/*
 * Binds each VideoInfo to a row with a thumbnail, its info text, a name and a comment count,
 * reusing row views through a ViewHolder kept in the tag. The thumbnail is loaded by the shared
 * ImageLoader with the given options, and this adapter sets no click handling.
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
import com.obrinor.run.vo.VideoInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseAdapter {

	private Context context;
	private List<VideoInfo> mData;
	private ListView listView;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * The list is stored by reference, so later changes by the caller appear once
	 * notifyDataSetChanged is called.
	 */
	public VideoAdapter(Context context, ArrayList<VideoInfo> arrayList,
			ListView mListView, ImageLoader imageLoader,
			DisplayImageOptions options) {
		this.context = context;
		this.mData = arrayList;
		this.listView = mListView;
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
		// All rows share id 0; getItem returns the VideoInfo itself.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoInfo videoInfo = mData.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.video_list_item, null);
			holder = new ViewHolder();
			holder.iv_video_thumbnail = (ImageView) convertView.findViewById(R.id.iv_video_thumbnail);
			holder.list_title_all_text = (TextView) convertView.findViewById(R.id.list_title_all_text);
			holder.list_username_text = (TextView) convertView.findViewById(R.id.list_username_text);
			holder.tv_video_comment = (TextView) convertView.findViewById(R.id.tv_video_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String picUrl = videoInfo.getPic(); 
		// Thumbnail URL is the app_host_base resource string with the value from getPic appended.
		picUrl = context.getString(R.string.app_host_base).concat(picUrl);
		
		imageLoader.displayImage(picUrl, holder.iv_video_thumbnail, options);
		holder.list_title_all_text.setText(videoInfo.info);
		holder.list_username_text.setText(videoInfo.name);
		// feedback is joined with the suffix 评论 (comments), so a value of 12 shows as 12评论.
		holder.tv_video_comment.setText(videoInfo.feedback+"评论");
		
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_video_thumbnail;
		TextView list_title_all_text;
		TextView list_username_text;
		TextView tv_video_comment;
		
	}
}
