/*
 * Feeds a grid with one thumbnail per relative picture path. Each cell is a full-width ImageView
 * 66 dp tall, cropped to fill, and loaded through the image loader from app_host_base plus the
 * path.
 */
package com.obrinor.run.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obrinor.cycling.R;
import com.obrinor.run.utils.DensityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片列表中每条的九宫格缩略图
 */
public class ImageAdapter extends BaseAdapter {
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String[] urls;

	public ImageAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions options, String[] urls) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.options = options;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		// urls must be non-null; an empty array gives an empty grid.
		return urls.length;
	}

	@Override
	public Object getItem(int position) {
		return urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// A recycled view is reused as it is and only gets a new image; a new view gets its fixed
		// height, which at density 1.5 is (int)(66 × 1.5 + 0.5) = 99 px.
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					DensityUtil.dip2px(context, 66)));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imageView = (ImageView) convertView;
		}
		String picUrl = context.getString(R.string.app_host_base).concat(urls[position]);
		imageLoader.displayImage(picUrl, imageView, options);
		return imageView;
	}
}
