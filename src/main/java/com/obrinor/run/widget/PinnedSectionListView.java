/*
 * ListView that, after drawing its children, draws a copy of the current section header over the
 * top of the list. An adapter marks header view types by implementing PinnedSectionListAdapter,
 * and a HeaderViewListAdapter wrapper is looked through. The copy is cached with its position,
 * dropped on each layout pass, and pushed upward by the next header as it approaches.
 */
package com.obrinor.run.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题行滚动时固定在顶部的ListView
 */
public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View mPinnedView;
	/**
	 * Adapter position the cached pinned view was built for. It is -1 until the first header is
	 * drawn.
	 */
	private int mPinnedPosition = -1;

	public PinnedSectionListView(Context context) {
		super(context);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean isPinned(int position) {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// The interface check uses the unwrapped adapter. Positions and view types come from
		// getAdapter(), so they count any list header rows.
		if (!(adapter instanceof PinnedSectionListAdapter) || position < 0 || position >= getAdapter().getCount()) {
			return false;
		}
		int type = getAdapter().getItemViewType(position);
		// Negative view types are never pinned, including those ListView uses for ignored and
		// header or footer rows.
		return type >= 0 && ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(type);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Clearing the cache makes dispatchDraw rebuild the view from current adapter data after
		// every layout, for example after notifyDataSetChanged.
		mPinnedView = null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int first = getFirstVisiblePosition();
		// Nothing is drawn when the first visible row is itself a header fully in place, because
		// the real row already shows.
		if (getChildCount() == 0 || (isPinned(first) && getChildAt(0).getTop() >= getPaddingTop())) {
			return;
		}
		int section = first;
		// Walks back to the nearest header at or above the first visible row. With none, no pinned
		// view is drawn.
		while (section >= 0 && !isPinned(section)) {
			section--;
		}
		if (section < 0) {
			return;
		}
		if (mPinnedView == null || mPinnedPosition != section) {
			mPinnedView = getAdapter().getView(section, null, this);
			mPinnedPosition = section;
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			// The copy gets exactly the content width, matching real rows, and its natural height.
			mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mPinnedView.layout(0, 0, width, mPinnedView.getMeasuredHeight());
		}
		int height = mPinnedView.getHeight();
		int offset = 0;
		// Only the next header on screen matters. A 50px pinned view with that header's top 30px
		// below the padding gives an offset of -20.
		for (int i = 1; i < getChildCount(); i++) {
			if (isPinned(first + i)) {
				offset = Math.min(0, getChildAt(i).getTop() - getPaddingTop() - height);
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		// The clip keeps the pinned view within its own bounds once translated.
		canvas.clipRect(0, 0, mPinnedView.getWidth(), height);
		mPinnedView.draw(canvas);
		canvas.restore();
	}
}
