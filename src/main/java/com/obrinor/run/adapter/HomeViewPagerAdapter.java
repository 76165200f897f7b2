package com.obrinor.run.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.obrinor.run.activity.AdWebActivity;
import com.obrinor.run.activity.EventDetailActivity;
import com.obrinor.run.activity.NewsDetailActivity;
import com.obrinor.run.vo.Ad;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies a ViewPager with banner ImageViews and opens a news page, a web ad or an event page
 * when a banner is tapped. With more than three images the page count is Integer.MAX_VALUE and
 * each position maps to an image by position modulo the list size, so paging appears endless. With
 * three or fewer images the count is the list size and pages are never removed. imageViews and
 * viewpagerList are matched by index.
 */
public class HomeViewPagerAdapter extends PagerAdapter{
	
	private List<ImageView> imageViews = null;
	private Context context;
	private ArrayList<Ad>  viewpagerList;
	
	
	
	public HomeViewPagerAdapter(Context context, List<ImageView> imageViews, ArrayList<Ad> viewpagerList) {
		this.context = context;
		this.imageViews = imageViews;
		this.viewpagerList =viewpagerList;
	}

	@Override
	public int getCount() {
		// With 5 images the count is Integer.MAX_VALUE, and position 7 shows image 7 % 5 = 2. With
		// 3 images the count is just 3.
		return imageViews.size() <= 3? imageViews.size() : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		ImageView image = imageViews.get(position%imageViews.size());
		Log.i("viewpager", image.toString());
		// One ImageView serves many positions and may still be attached. A view can have only one
		// parent, so it is removed from its current parent before being added at index 0.
		if (imageViews.get(position%imageViews.size()).getParent() == null) {
		   ((ViewPager)container).addView(imageViews.get(position%imageViews.size()), 0);
		} else {
			//如果子View已有父布局，则先将其移除再添加
			ViewParent parent = image.getParent();
			((ViewPager)parent).removeView(image);
			((ViewPager)container).addView(imageViews.get(position%imageViews.size()), 0);
		}
		
		// Every image's listener is reassigned each time any page is instantiated. The index i
		// ties image i to ad i, so viewpagerList needs at least as many entries as imageViews.
		for (int i = 0; i < imageViews.size(); i++) {
			final int index = i;
			
			imageViews.get(i).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//根据类型去选择相应的activity进入						
					switch (viewpagerList.get(index).type) {
					// Type 2 treats the ad's url field as a news identifier and passes it as
					// "ChoiceInfo".
					case 2:
						Intent intent = new Intent(context, NewsDetailActivity.class);
						String id = viewpagerList.get(index).url;
						intent.putExtra("ChoiceInfo", id);
						context.startActivity(intent);
						break;
						
					// Type 1 opens the url as a web page, with the ad's title passed alongside it.
					case 1:
						Intent adIntent = new Intent(context, AdWebActivity.class);
						String content_url = viewpagerList.get(index).url;
						String title = viewpagerList.get(index).title;
						adIntent.putExtra("aduri", content_url);
						adIntent.putExtra("adtitle", title);
						context.startActivity(adIntent);
						break;
					// Type 3 passes the url field as the event id. Any other type ignores the tap.
					case 3:
						Intent intent1 = new Intent(context, EventDetailActivity.class);
						intent1.putExtra("eventId", viewpagerList.get(index).url);
						context.startActivity(intent1);
						break;
					default:
						break;
					}
				}
			});
		}
		
		return imageViews.get(position%imageViews.size());
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// Pages are detached only in looping mode. With three or fewer images they stay attached
		// once added.
		if (imageViews.size() > 3) {
           ((ViewPager)container).removeView((View)object);
		}
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, and restoreState does nothing with what it is given.
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}

	@Override
	public void finishUpdate(View container) {

	}

}
