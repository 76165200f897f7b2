package com.obrinor.run.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinor.cycling.R;
import com.obrinor.run.activity.MemberActivity;
import com.obrinor.run.activity.MemberActivity.Item;
import com.obrinor.run.utils.DensityUtil;
import com.obrinor.run.widget.PinnedSectionListView.PinnedSectionListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives a pinned-section list of group members in which each Item is either a section header or a
 * member row, chosen by its type. Only section headers are pinned. Headers are built as new
 * TextViews on every call, while member rows reuse an inflated layout through a ViewHolder stored
 * in the tag. A member row shows the avatar, name and a sex icon.
 */
public class MemberAdapter extends BaseAdapter implements PinnedSectionListAdapter{
	
	   /** 男 */
	   private static final int SEX_MALE =1;
	   /** 女 */
	   private static final int SEX_FEMALE =2;

	/**
	 * All three entries are the same color resource. Picking by position % 3 therefore gives every
	 * header the same background, for example position 4 selects index 1.
	 */
	private static final int[] COLORS = new int[] {
		R.color.bottom_comment_color, R.color.bottom_comment_color, R.color.bottom_comment_color};

	private Context context;
	private List<Item> mData;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	public MemberAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions options, ArrayList<Item> memberList) {
		this.context = context;
		mData = memberList;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Item getItem(int position) {
		return mData.get(position);
	}


	/**
	 * The list expects each getItemViewType value to lie from 0 up to this count minus one, so
	 * Item.type values must fit in 0 to 1.
	 */
	public int getViewTypeCount() {
		return 2;
	}
	
	 @Override
	 public int getItemViewType(int position) {
	        return getItem(position).type;
	 }
	

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Item  item = mData.get(position);
		View view = null;
		// type 1 是分组标题
		if (getItem(position).type == Item.SECTION) {
			TextView section = new TextView(context);
		     view = section;
			section.setText(item.text);
			section.setTextSize(16);
			// The header is 40 dp tall, converted to pixels. The left padding of 5 is in raw
			// pixels.
			section.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					DensityUtil.dip2px(context, 40f)));
			
			section.setTextColor(Color.GRAY);
			section.setGravity(Gravity.CENTER_VERTICAL);
			section.setPadding(5, 0, 0, 0);
			section.setBackgroundColor(parent.getResources().getColor(COLORS[position % COLORS.length]));
		} else {
			ViewHolder holder ;
			// ListView recycles views by view type, so a convertView reaching this branch came
			// from a member row and its tag is a ViewHolder.
			if(convertView == null){
				//如果convertView为空，表示第一次加载，则需要加载item
				convertView = View.inflate(context, R.layout.group_members_list_item, null);
				holder = new ViewHolder();
				holder.list_group_user = (ImageView) convertView.findViewById(R.id.list_group_user);
				holder.list_user_text = (TextView) convertView.findViewById(R.id.list_user_text);
				holder.iv_sex_icon =(ImageView)convertView.findViewById(R.id.iv_sex_icon);
				
				convertView.setTag(holder);
			}else {
				
				// 否则从View中获取ViewHolder
				holder = (ViewHolder) convertView.getTag();
			
			}
			
			
		    String picUrl = item.info.getPic();
			// The member's picture value is appended to the app_host_base string resource to build
			// the avatar address.
			picUrl = context.getString(R.string.app_host_base).concat(picUrl);
	        imageLoader.displayImage(picUrl, holder.list_group_user, options);
			holder.list_user_text.setText(item.info.name);
			// A sex of 1 shows the man icon and 2 shows the woman icon. Any other value clears the
			// background with 0, so a recycled row drops its previous icon.
			if (SEX_MALE == item.info.sex) {
				holder.iv_sex_icon.setBackgroundResource(R.drawable.icon_man);
			} else if(SEX_FEMALE == item.info.sex){
				holder.iv_sex_icon.setBackgroundResource(R.drawable.icon_woman);
			} else {
				holder.iv_sex_icon.setBackgroundResource(0);
			}
			
			view = convertView;
		}
	       
		
		return view;
	}
	
	static class ViewHolder {
	    ImageView list_group_user;
	    TextView  list_user_text;
	    ImageView iv_sex_icon;

	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only the section view type stays pinned at the top while scrolling.
		return viewType == Item.SECTION;
	}

}
