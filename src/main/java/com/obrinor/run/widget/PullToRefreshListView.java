/*
 * Pull-to-refresh container around a ListView that reports through OnLastItemVisibleListener when
 * scrolling stops with the end of the list on screen. onScroll records whether the end is visible,
 * and the idle state change fires the callback. setEmptyView also places the empty view in the
 * container as a weighted sibling.
 */
package com.obrinor.run.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新的ListView，滚到底部停止时回调OnLastItemVisibleListener
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private boolean mLastItemVisible;
	private View mEmptyView;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The container's layout attributes are passed to the inner ListView, which gets the fixed
		// android.R.id.list id.
		ListView lv = new ListView(context, attrs);
		lv.setId(android.R.id.list);
		// 列表带一个头部，数据项的位置从1开始
		lv.addHeaderView(new View(context), null, false);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires once per stop, not on each scroll frame, and only when a listener is set.
				if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null) {
					mOnLastItemVisibleListener.onLastItemVisible();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The - 1 makes this pass one row early. With 20 items counting the header, first
				// 12 and 7 visible gives 19 >= 19, which is true.
				mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
			}
		});
		return lv;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	public void setEmptyView(View emptyView) {
		// The previous empty view is removed first, so the container holds at most one. Passing
		// null removes it and clears the list's empty view.
		if (mEmptyView != null) {
			removeView(mEmptyView);
		}
		mEmptyView = emptyView;
		if (emptyView != null) {
			addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		}
		// ListView then switches visibility between itself and the empty view as the adapter
		// empties or fills. Both have weight 1, so whichever is visible takes the space.
		getRefreshableView().setEmptyView(emptyView);
	}
}
