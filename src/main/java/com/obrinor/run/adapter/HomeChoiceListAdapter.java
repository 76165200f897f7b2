/*
 * Binds featured home items into rows showing a picture, a title, an auto-fitting abstract, and a
 * flag icon for video items. The content is passed through TextUtil before display. All binding
 * runs inside one try block, so an exception is caught and the row is returned with whatever was
 * already set on it. Rows are reused through a ViewHolder kept in each row's tag.
 */
package com.obrinor.run.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrinor.cycling.R;
import com.obrinor.run.utils.DensityUtil;
import com.obrinor.run.utils.TextUtil;
import com.obrinor.run.vo.HomeInfo;
import com.obrinor.run.widget.AutofitTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeChoiceListAdapter extends BaseAdapter {
	
	/**
	 * An item whose type string equals "1" is shown with the video flag.
	 */
	private static final String VIDEO_TYPE = "1";
	
	private Context context;
	private List<HomeInfo> mData;
	private ListView listView;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public HomeChoiceListAdapter(Context context, List<HomeInfo> arrayList,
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
		final HomeInfo  choiceInfo = mData.get(position);
		
		ViewHolder holder ;
		// A new row is inflated and its views cached; a recycled row hands back its holder through
		// getTag.
		if(convertView == null){
			//如果convertView为空，表示第一次加载，则需要加载item
			convertView = View.inflate(context, R.layout.news_choice_list_item, null);
			holder = new ViewHolder();
			holder.list_item_image = (ImageView) convertView.findViewById(R.id.list_item_image);
			holder.list_title_text = (TextView) convertView.findViewById(R.id.list_title_text);
			holder.list_abstract_text =(AutofitTextView)convertView.findViewById(R.id.list_abstract_text);
			holder.list_item_flag = (ImageView) convertView.findViewById(R.id.list_item_flag);
			
			convertView.setTag(holder);
		}else {
			
			// 否则从View中获取ViewHolder
			holder = (ViewHolder) convertView.getTag();
		
		}
		
		try {
			String picUrl = mData.get(position).getPic();
			// A null picture is passed to ImageLoader as null instead of being joined to the host
			// base.
			picUrl = picUrl == null ? null : context.getString(R.string.app_host_base).concat(picUrl);
			imageLoader.displayImage(picUrl, holder.list_item_image, options);
			holder.list_title_text.setText(choiceInfo.getTitle());
			Log.i("content", String.valueOf(choiceInfo.getContent()));
			// The abstract's minimum text size is set on every bind, converted from 13.5 dp to
			// pixels through DensityUtil.
			holder.list_abstract_text.setMinTextSize(DensityUtil.dip2px(context, 13.5f));
			// Null content becomes an empty string. Otherwise ToDBC runs first and stringFilter
			// second on the result.
			String content = choiceInfo.getContent() == null ? "" : TextUtil.stringFilter(TextUtil.ToDBC(choiceInfo.getContent()));
			holder.list_abstract_text.setText(content);
			
			// Calling equals on the constant yields false for a null type. The else branch clears
			// the flag so a recycled row does not keep a video icon.
			if(VIDEO_TYPE.equals(choiceInfo.getType())) {
				holder.list_item_flag.setImageResource(R.drawable.night_flag_video_icon);
			} else {
				holder.list_item_flag.setImageDrawable(null);
			}
		} catch (Exception e) {
		}
     	
		
		return convertView;
	}
	
	static class ViewHolder {
	    ImageView list_item_image;
	    TextView  list_title_text;
	    AutofitTextView  list_abstract_text;
	    ImageView  list_item_flag;
	}

}
