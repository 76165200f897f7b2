/*
 * Sets a ListView's height to the sum of its rows' measured heights plus dividers, so all rows
 * show without the list scrolling itself. An adapter-less list is left unchanged.
 */
package com.obrinor.run.vo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Utility {

	public static void setListViewHeightBasedOnChildren(ListView listView, Context context) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// Rows are measured against the screen width at most, not the list's own width. Rows can
		// therefore wrap differently than in the final layout.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(
				context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null as convertView builds a fresh view for each row, so nothing is recycled
			// during measuring.
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows. Three 40px rows with 2px dividers give 120 + 2*2 = 124,
		// and an empty adapter gives 0.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}
