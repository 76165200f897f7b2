/*
 * Reuses the photo comment list for videos by passing the video id and share URL to the parent
 * constructor and then setting idExtra to "videoid". Because idExtra is assigned after the parent
 * constructor runs, that constructor still sees the parent's value.
 */
package com.obrinor.run.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.obrinor.run.vo.FeedBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 视频评论：与图片评论相同，回复时带上视频id
 */
public class VideoCommentAdapter extends PhotoCommentAdapter {

	public VideoCommentAdapter(Context context, List<FeedBack> arrayList,
			ListView mListView, ImageLoader imageLoader,
			DisplayImageOptions options,Activity activity,String videoid,String shareUrl) {
		super(context, arrayList, mListView, imageLoader, options, activity, videoid, shareUrl);
		idExtra = "videoid";
	}
}
