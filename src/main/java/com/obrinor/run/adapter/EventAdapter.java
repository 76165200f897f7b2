/*
 * Binds a list of EventInfo to rows of event_list_item showing the creator picture, title, start
 * and end time, address, sign-up count against the limit, and a coloured state label. Rows are
 * recycled through a ViewHolder kept in each row's tag, so any field getView leaves unset keeps
 * the value from the row the view showed before. Images load through the ImageLoader and
 * DisplayImageOptions given to the constructor, from a URL built from the app_host_base string
 * plus the item's picture path.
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
import com.obrinor.run.vo.EventInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class EventAdapter extends BaseAdapter {
	
	private Context context;
	private List<EventInfo> mData;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ListView listView;
	
	/**
	 * State codes compared against EventInfo.state in getView. The negative codes are the stopped,
	 * cancelled and full cases, and 0 to 3 run from sign-up open to event finished.
	 */
	private static final int STOP_APPLY = -1; //停止报名
	private static final int LIMIT = -4;      //人数已满
	private static final int CANCEL = -2;         //已取消
	private static final int APPLY_ING = 0;       //报名中
	private static final int APPLY_OVER = 1;      //报名结束
	private static final int EVENT_ING = 2;       //活动进行中
	private static final int EVENT_OVER = 3;      //活动结束

	public EventAdapter(Context context,ArrayList<EventInfo> eventList,ListView mListView,ImageLoader imageLoader,DisplayImageOptions options) {
		this.context = context;
		this.mData = eventList;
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
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EventInfo eventInfo = mData.get(position);
		
		ViewHolder holder;
		// Child views are looked up once per inflated row and cached in the holder. Recycled rows
		// take that holder back from the tag.
		if (convertView == null) {
			
			convertView = View.inflate(context, R.layout.event_list_item, null);
			holder = new ViewHolder();
			
			holder.iv_event_creater = (ImageView)convertView.findViewById(R.id.iv_event_creater);
			holder.tv_event_title = (TextView) convertView.findViewById(R.id.tv_event_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_gps = (TextView) convertView.findViewById(R.id.tv_gps);
			holder.tv_event_already_sign = (TextView) convertView.findViewById(R.id.tv_event_already_sign);
			holder.tv_event_max_limit = (TextView) convertView.findViewById(R.id.tv_event_max_limit);
			holder.tv_event_state = (TextView) convertView.findViewById(R.id.tv_event_state);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String picUrl = eventInfo.getPic();
		// The item's picture path is appended to the app_host_base string resource to form the URL
		// handed to the loader.
		picUrl = context.getString(R.string.app_host_base).concat(picUrl);
		imageLoader.displayImage(picUrl, holder.iv_event_creater, options);
		holder.tv_event_title.setText(eventInfo.title);

		// Multiplying by 1000L treats the times as seconds and yields milliseconds in long
		// arithmetic, so 1500000000 becomes 1500000000000 with no int overflow. Both ends are
		// formatted without the year and joined with "至".
		String startTime = DateUtils.dateFormatNoneYear(eventInfo.startTime * 1000L);
		String entTime = DateUtils.dateFormatNoneYear(eventInfo.endTime * 1000L);
		holder.tv_time.setText( startTime + "  至  " + entTime );
		
		holder.tv_gps.setText(eventInfo.address);
		holder.tv_event_already_sign.setText(eventInfo.currentP);
		
		// A limit of "0" means no cap and shows "/不限". Any other value, such as "30", shows
		// "/共30人".
		if("0".equals(eventInfo.sumP)){
			holder.tv_event_max_limit.setText("/不限");
		}else{
			holder.tv_event_max_limit.setText("/共"+eventInfo.sumP+"人");
		}
		
		// Sign-up open and sign-up closed share one colour, while finished, cancelled and stopped
		// share another, and full uses the title colour. A state outside these seven codes sets
		// nothing, so the label and colour from the row this view last showed remain.
		switch (eventInfo.state) {
		case APPLY_ING:
			holder.tv_event_state.setText(" 报名中 ");
			holder.tv_event_state.setBackgroundColor(context.getResources().getColor(R.color.event_state_applying));
			break;
		case APPLY_OVER:
			holder.tv_event_state.setText(" 报名截止 ");
			holder.tv_event_state.setBackgroundColor(context.getResources().getColor(R.color.event_state_applying));
			break;
		case EVENT_ING:
			holder.tv_event_state.setText(" 正在进行 ");
			holder.tv_event_state.setBackgroundColor(context.getResources().getColor(R.color.event_state_ing));
			break;
		case EVENT_OVER:
			holder.tv_event_state.setText(" 已结束 ");
			holder.tv_event_state.setBackgroundColor(context.getResources().getColor(R.color.event_state_over));
			break;
		case CANCEL:
			holder.tv_event_state.setText(" 已取消 ");
			holder.tv_event_state.setBackgroundColor(context.getResources().getColor(R.color.event_state_over));
			break;
		case STOP_APPLY:
			holder.tv_event_state.setText(" 报名已停止 ");
			holder.tv_event_state.setBackgroundColor(context.getResources().getColor(R.color.event_state_over));
			break;
		case LIMIT:
			holder.tv_event_state.setText(" 人数已满 ");
			holder.tv_event_state.setBackgroundColor(context.getResources().getColor(R.color.title_normal_color));
			break;
		}

		return convertView;
	}

	/**
	 * Cached child views of one row, stored as the row view's tag.
	 */
	static class ViewHolder {
		ImageView iv_event_creater;
		TextView tv_event_title;
		TextView tv_time;
		TextView tv_gps;
		TextView tv_event_already_sign;
		TextView tv_event_max_limit;
		TextView tv_event_state;
	}
}
