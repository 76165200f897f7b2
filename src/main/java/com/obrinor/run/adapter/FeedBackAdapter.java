/*
 * Feeds a ListView with feedback entries, where each row shows the poster's avatar, name, date and
 * content. Tapping the avatar opens that poster's personal page. getView reuses recycled rows
 * through a ViewHolder stored in the row's tag, so child views are looked up only when a row is
 * inflated. The list passed in is kept by reference, so the adapter reflects its contents whenever
 * the list asks for counts or views.
 */
package com.obrinor.run.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrinor.cycling.R;
import com.obrinor.run.activity.FollowUpActivity;
import com.obrinor.run.activity.PersonalPageAvtivity;
import com.obrinor.run.utils.DateUtils;
import com.obrinor.run.vo.FeedBack;
import com.obrinor.run.vo.GroupDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FeedBackAdapter extends BaseAdapter {

  private Context context;
  private List<FeedBack> mData;
  private ListView listView;
  /**
   * Serves as the Context for the avatar-click Intent and starts the personal page activity.
   */
  private FollowUpActivity activity;

  private ImageLoader imageLoader;

  private DisplayImageOptions options;

  public FeedBackAdapter(Context context, List<FeedBack> arrayList,
      ListView listView, ImageLoader imageLoader,
      DisplayImageOptions options, FollowUpActivity activity) {
    this.context = context;
    this.mData = arrayList;
    this.listView = listView;
    this.imageLoader = imageLoader;
    this.options = options;
    this.activity = activity;
  }

  public int getCount() {
    return mData.size();
  }

  public Object getItem(int position) {
    return mData.get(position);
  }

  public long getItemId(int position) {
    return 0;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    final FeedBack feedback = mData.get(position);

    ViewHolder holder;
    // A null convertView means no recycled row is available, so one is inflated and its child
    // views are cached in a ViewHolder. Otherwise the holder cached in the recycled row's tag is
    // reused.
    if (convertView == null) {
      // 如果convertView为空，表示第一次加载，则需要加载item
      convertView = View.inflate(context, R.layout.feedback_list_item, null);
      holder = new ViewHolder();
      holder.list_user_pic = (ImageView) convertView
          .findViewById(R.id.list_user_pic);
      holder.list_poster_text = (TextView) convertView.findViewById(R.id.list_poster_text);
      holder.list_time_text = (TextView) convertView
          .findViewById(R.id.list_time_text);
      holder.list_content_text = (TextView) convertView
          .findViewById(R.id.list_content_text);

      convertView.setTag(holder);
    } else {

      // 否则从View中获取ViewHolder
      holder = (ViewHolder) convertView.getTag();

    }
    String picUrl = feedback.getPic();
    // The stored picture value is appended to the app_host_base string resource to form the
    // address handed to ImageLoader.
    picUrl = context.getString(R.string.app_host_base).concat(picUrl);
    imageLoader.displayImage(picUrl, holder.list_user_pic, options);
    holder.list_poster_text.setText(feedback.getPoster());
    // The time is multiplied by 1000L, so it is read as seconds and turned into milliseconds
    // before formatting without the year. The long literal keeps the product from overflowing int,
    // since 1,500,000,000 seconds times 1000 is far past int range.
    holder.list_time_text.setText(DateUtils.dateFormatNoneYear(feedback.getTime() * 1000L));
    holder.list_content_text.setText(feedback.getContent());
    // A new listener is set on every bind, replacing the one left by the row's previous item, so a
    // recycled row opens the page of the feedback it currently shows.
    holder.list_user_pic.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(FeedBackAdapter.this.activity,PersonalPageAvtivity.class);
        // The poster's username, name and picture are packed into a GroupDetail and passed to the
        // personal page under the "groupInfo" extra.
        GroupDetail value = new GroupDetail();
        value.create_uname = feedback.uName;
        value.create_name = feedback.poster;
        value.create_pic = feedback.pic;
        intent.putExtra("groupInfo", value);
        FeedBackAdapter.this.activity.startActivity(intent);
      }
    });
    return convertView;
  }

  /**
   * Holds one row's child views so findViewById runs only once per inflated row.
   */
  static class ViewHolder {
    ImageView list_user_pic;
    TextView list_poster_text;
    TextView list_time_text;
    TextView list_content_text;

  }

}
