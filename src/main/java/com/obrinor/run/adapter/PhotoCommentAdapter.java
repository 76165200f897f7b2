/*
 * Binds each FeedBack comment to a row with avatar, poster, time, content and a nested list of its
 * replies shown through ReplyAdapter. The reply block is shown and sized only when the reply list
 * is non-empty. Tapping a reply or the feedback text opens PublishCommentActivity with the id
 * being answered, photoid and shareUrl, and tapping the avatar opens PersonalPageAvtivity. Each of
 * these taps opens LoginActivity instead, with no extras, when CommonUtils.isLogin reports the
 * user is not logged in.
 */
package com.obrinor.run.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrinor.common.ui.LoginActivity;
import com.obrinor.common.utils.CommonUtils;
import com.obrinor.cycling.R;
import com.obrinor.run.activity.PersonalPageAvtivity;
import com.obrinor.run.activity.PublishCommentActivity;
import com.obrinor.run.utils.DateUtils;
import com.obrinor.run.vo.FeedBack;
import com.obrinor.run.vo.GroupDetail;
import com.obrinor.run.vo.Reply;
import com.obrinor.run.vo.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PhotoCommentAdapter extends BaseAdapter {

	private Context context;
	private List<FeedBack> mData;
	private ListView listView;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Activity activity;
	private String photoid; 
	/**
	 * Extra key under which photoid is sent; it is protected and not final, so a subclass can
	 * change it.
	 */
	protected String idExtra = "photoid";
	
	private String shareUrl;

	public PhotoCommentAdapter(Context context, List<FeedBack> arrayList,
			ListView mListView, ImageLoader imageLoader,
			DisplayImageOptions options,Activity activity,String photoid,String shareUrl) {
		this.context = context;
		this.mData = arrayList;
		this.listView = mListView;
		this.imageLoader = imageLoader;
		this.options = options;
		this.activity = activity;
		this.photoid = photoid;
		this.shareUrl = shareUrl;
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
		final FeedBack feedback = mData.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context,R.layout.photo_comment_list_item, null);
			holder = new ViewHolder();
			holder.list_user_pic = (ImageView) convertView
					.findViewById(R.id.list_user_pic);
			holder.list_poster_text = (TextView) convertView
					.findViewById(R.id.list_poster_text);
			holder.list_time_text = (TextView) convertView
					.findViewById(R.id.list_time_text);
			holder.list_content_text = (TextView) convertView
					.findViewById(R.id.list_content_text);
			holder.tv_feedback_text = (TextView) convertView
					.findViewById(R.id.tv_feedback_text);
			holder.lv_reply = (ListView) convertView.findViewById(R.id.lv_reply);
			holder.ll_reply = (LinearLayout) convertView.findViewById(R.id.ll_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String picUrl = feedback.getPic();
		// Avatar URL is the app_host_base string resource followed by the value from getPic.
		picUrl = context.getString(R.string.app_host_base).concat(picUrl); 

		imageLoader.displayImage(picUrl, holder.list_user_pic, options);
		holder.list_poster_text.setText(feedback.poster);
		holder.list_time_text.setText(DateUtils.dateFormatNoneYear(feedback.time * 1000));
		holder.list_content_text.setText(feedback.content);
		final List<Reply> replyList = feedback.reply;
		// A fresh ReplyAdapter per bind keeps a recycled row from showing the previous comment's
		// replies; replyList must not be null, since its size is read next.
		holder.lv_reply.setAdapter(new ReplyAdapter(context, replyList, holder.lv_reply,
				imageLoader, options));
		 
		if(replyList.size() >= 1){
			// The height is computed only when there is at least one reply, and only after the new
			// adapter is set, so it measures this comment's reply rows.
			Utility.setListViewHeightBasedOnChildren(holder.lv_reply, context);
			holder.ll_reply.setVisibility(View.VISIBLE);
			holder.lv_reply.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent();
					// The tapped reply row's position selects the id sent as replyId, so the new
					// comment answers that reply rather than the top comment.
					if(!CommonUtils.isLogin(context)){
						intent.setClass(activity, LoginActivity.class);
					}else{
						intent.setClass(activity, PublishCommentActivity.class);
						intent.putExtra("replyId", replyList.get(position).id);
						intent.putExtra(idExtra, photoid);
						intent.putExtra("shareUrl", shareUrl);
					}
					
					activity.startActivity(intent);
					
				}
			});
		}else{
			// An empty reply list hides the whole reply block.
			holder.ll_reply.setVisibility(View.GONE);
		}
		
		holder.tv_feedback_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if(!CommonUtils.isLogin(context)){
					intent.setClass(activity, LoginActivity.class);
				}else{
					intent.setClass(activity, PublishCommentActivity.class);
					// Tapping the feedback text answers the comment itself, so feedback.id is sent
					// as replyId.
					intent.putExtra("replyId", feedback.id);
					intent.putExtra(idExtra, photoid);
					intent.putExtra("shareUrl", shareUrl);
				}
				activity.startActivity(intent);
			}
		});
		
		// 头像点击
		holder.list_user_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login is checked here too before opening a profile; the GroupDetail extra
				// carries the commenter's uname, display name and pic.
				Intent intent = new Intent();
				if(!CommonUtils.isLogin(context)){
					intent.setClass(activity, LoginActivity.class);
				}else{
					intent.setClass(activity, PersonalPageAvtivity.class);
					GroupDetail infoDetail = new GroupDetail();
					infoDetail.create_uname = feedback.uName;
					infoDetail.create_name = feedback.poster;
					infoDetail.create_pic = feedback.pic;
					intent.putExtra("groupInfo", infoDetail);
					
				}
				activity.startActivity(intent);

			}
		});

		return convertView;
	}

	static class ViewHolder {
		
		ImageView list_user_pic;
		TextView list_poster_text;
		TextView list_time_text;
		TextView list_content_text;
		TextView tv_feedback_text;
		ListView lv_reply;
		LinearLayout ll_reply;
		
	}
}
