/*
 * Supplies a Gallery with one square member avatar per list entry, each loaded from app_host_base
 * plus the member's picture path. The list is held by reference, so the caller's later edits show
 * once the adapter is notified.
 */
package com.obrinor.run.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.obrinor.cycling.R;
import com.obrinor.run.utils.DensityUtil;
import com.obrinor.run.vo.Member;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 活动详情中参加成员的头像横向列表
 */
public class ImageGalleryAdapter extends BaseAdapter {
	private Context context;
	private List<Member> mData;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Activity activity;

	public ImageGalleryAdapter(Context context, List<Member> members, ImageLoader imageLoader,
			DisplayImageOptions options, Activity activity) {
		this.context = context;
		this.mData = members;
		this.imageLoader = imageLoader;
		this.options = options;
		this.activity = activity;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			// 45 dp becomes the square's side in pixels, for example (int)(45 × 2 + 0.5) = 90 at
			// density 2.
			int size = DensityUtil.dip2px(context, 45);
			// The view is built with the activity, while the stored context is used only for
			// resources and sizing.
			imageView = new ImageView(activity);
			imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			// A recycled view keeps its size and crop and only gets a new image.
			imageView = (ImageView) convertView;
		}
		String picUrl = context.getString(R.string.app_host_base).concat(mData.get(position).getPic());
		imageLoader.displayImage(picUrl, imageView, options);
		return imageView;
	}
}
