/*
 * Binds each Reply to a plain row with avatar, poster name, time and content, recycling row views
 * through a ViewHolder kept in the tag. It has no click handling of its own; PhotoCommentAdapter
 * creates one per comment to fill that comment's nested reply list.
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
import com.obrinor.run.utils.DateUtils;
import com.obrinor.run.vo.Reply;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ReplyAdapter extends BaseAdapter {

	private Context context;
	private List<Reply> mData;
	private ListView listView;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * replyList is held by reference and must be non-null, because getCount reads its size.
	 */
	public ReplyAdapter(Context context, List<Reply> replyList,
			ListView mListView, ImageLoader imageLoader,
			DisplayImageOptions options) {

		this.context = context;
		this.mData = replyList;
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
		// Every row reports id 0, so ids cannot tell replies apart; getItem returns the Reply
		// itself.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Reply reply = mData.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.replys_list_item, null);
			holder = new ViewHolder();
			holder.list_user_pic = (ImageView) convertView
					.findViewById(R.id.list_user_pic);
			holder.list_poster_text = (TextView) convertView
					.findViewById(R.id.list_poster_text);
			holder.list_time_text = (TextView) convertView
					.findViewById(R.id.list_time_text);
			holder.list_content_text = (TextView) convertView
					.findViewById(R.id.list_content_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String picUrl = reply.getPic();
		// Avatar URL is the app_host_base string resource followed by the value from getPic.
		picUrl = context.getString(R.string.app_host_base).concat(picUrl);

		imageLoader.displayImage(picUrl, holder.list_user_pic, options);
		holder.list_poster_text.setText(reply.getPoster());
		// Multiplying by 1000L does the arithmetic in long before the time is formatted without a
		// year.
		holder.list_time_text.setText(DateUtils.dateFormatNoneYear(reply.getTime()*1000L));
		holder.list_content_text.setText(reply.getContent());
		return convertView;
	}

	static class ViewHolder {

		ImageView list_user_pic;
		TextView list_poster_text;
		TextView list_time_text;
		TextView list_content_text;

	}
}
