/*
 * Binds each PhotoInfo in the supplied list to a row showing the poster's avatar, name, time and a
 * grid of that entry's photos. Rows are recycled through a ViewHolder kept in the view's tag, so
 * getView rewrites every field and listener on each bind. The grid gets a height computed from the
 * photo count and its own ImageAdapter over the entry's urls. Tapping the avatar opens
 * PersonalPageAvtivity and tapping a grid cell opens PhotoDetailActivity, both started from the
 * stored activity with a slide transition.
 */
package com.obrinor.run.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrinor.cycling.R;
import com.obrinor.run.activity.PersonalPageAvtivity;
import com.obrinor.run.activity.PhotoDetailActivity;
import com.obrinor.run.utils.DateUtils;
import com.obrinor.run.utils.DensityUtil;
import com.obrinor.run.vo.GroupDetail;
import com.obrinor.run.vo.PhotoInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends BaseAdapter {
	private Context context;
	private List<PhotoInfo> mData;
	private ListView listView;
	private ImageLoader imageLoader;
	 private DisplayImageOptions options;
	 private Activity activity;
	 private String grougId;
	/**
	 * The list is kept by reference, so getCount and getView see later changes the caller makes to
	 * it; grougId is only forwarded as an extra when a photo is opened.
	 */
	public PhotoAdapter(Context context,Activity activity, ArrayList<PhotoInfo> photoList,
			ListView mListView, ImageLoader imageLoader,
			DisplayImageOptions options,String grougId) {
		this.context = context;
		this.mData = photoList;
		this.listView = mListView;
		this.imageLoader = imageLoader;
		this.options = options;
		this.activity = activity;
		this.grougId = grougId;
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
		final PhotoInfo photoInfo = mData.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.photo_list_item, null);
			holder = new ViewHolder();
			holder.iv_creater = (ImageView)convertView.findViewById(R.id.iv_creater);
			holder.tv_creater = (TextView)convertView.findViewById(R.id.tv_creater);
			holder.tv_update_time = (TextView)convertView.findViewById(R.id.tv_update_time);
			holder.gv_photos = (GridView)convertView.findViewById(R.id.gv_photos);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String picUrl = photoInfo.getPic();
		// The value from getPic is appended to the app_host_base string resource to form the URL
		// handed to the image loader.
		picUrl = context.getString(R.string.app_host_base).concat(picUrl);
		imageLoader.displayImage(picUrl, holder.iv_creater, options);
		holder.tv_creater.setText(photoInfo.name);
		holder.tv_update_time.setText(DateUtils.dateFormatNoneYear(photoInfo.time*1000));
		// One 70 dp band per started group of three photos plus 6.6 dp, because (n + 2) / 3 is
		// integer division rounding up: 4 urls give 2 bands, 146.6 dp; 3 urls give 1 band, 76.6
		// dp; 0 urls give 6.6 dp; dip2px then converts it to pixels.
		int itemHeight = DensityUtil.dip2px(context, (float) (70 * ((photoInfo.urls.length + 2) / 3)) + 6.6f);
		holder.gv_photos.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,itemHeight));
		// A new ImageAdapter is set on every bind because a recycled grid may still hold another
		// entry's urls.
		holder.gv_photos.setAdapter(new ImageAdapter(context,imageLoader,options,photoInfo.urls));
		//个人头像点击
		holder.iv_creater.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Listeners are recreated on every bind so they capture this row's photoInfo, not
				// the entry a recycled view showed earlier; only the poster's uname goes into the
				// GroupDetail extra.
				Intent goPersonIntent = new Intent(activity,PersonalPageAvtivity.class);
				GroupDetail value = new GroupDetail();
				value.create_uname = photoInfo.uname;
				goPersonIntent.putExtra("groupInfo", value);
				activity.startActivity(goPersonIntent);
				
				activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				
			}
		});
		//九宫格item点击
		holder.gv_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(activity, PhotoDetailActivity.class);
				// The grid position indexes ids directly, so ids must line up with urls; reading
				// ids[0] and ids[length - 1] also requires at least one id.
				intent.putExtra("picID", photoInfo.ids[position]);
				intent.putExtra("grougId", grougId);
				intent.putExtra("photoLastID", photoInfo.ids[photoInfo.ids.length-1]);
				intent.putExtra("photoFisrtID", photoInfo.ids[0]);
				Log.i("photoID", position+"第几个位置");
				Log.i("photoID", photoInfo.ids.length+"总共有几个");
				Log.i("photoID", photoInfo.ids[position]);
				Log.i("photoID", photoInfo.ids[photoInfo.ids.length-1]);
				activity.startActivity(intent);
				
				activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				
			}
		});
		
		
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_creater;
		TextView tv_creater;
		TextView tv_update_time;
		GridView gv_photos;// 图片列表
	}

}
