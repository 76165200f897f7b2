/*
 * Pull-to-refresh container for children declared in its layout. The base's content slot holds a
 * hidden placeholder, and a pull is allowed only when no layout child, searched recursively, can
 * still scroll up. Callers register a PullToRefreshListener and call finishRefreshing when done.
 */
package com.obrinor.run.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 包裹布局中子视图的下拉刷新容器，内容到顶后下拉松开即刷新
 */
public class RefreshableView extends PullToRefreshBase<View> {

	public interface PullToRefreshListener {
		void onRefresh();
	}

	public RefreshableView(Context context) {
		this(context, null);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 内容是布局里的子视图，这里只占位 */
	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		View placeholder = new View(context);
		// A GONE content view counts as at top in the base check, so only the layout's children
		// decide.
		placeholder.setVisibility(GONE);
		return placeholder;
	}

	public void setOnRefreshListener(final PullToRefreshListener listener, int id) {
		// Wraps the listener in the base OnRefreshListener, replacing any listener set before.
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}
		});
	}

	public void finishRefreshing() {
		onRefreshComplete();
	}

	/**
	 * A hidden view never blocks a pull. A visible one blocks it if it, or any descendant at any
	 * depth, can scroll up.
	 */
	private static boolean canScrollUp(View view) {
		if (view.getVisibility() != VISIBLE) {
			return false;
		}
		if (view.canScrollVertically(-1)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (canScrollUp(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected boolean isReadyForPull() {
		// Starts at index 2 to skip the header and placeholder added by the base constructor;
		// children inflated from XML are added after them.
		for (int i = 2; i < getChildCount(); i++) {
			if (canScrollUp(getChildAt(i))) {
				return false;
			}
		}
		return super.isReadyForPull();
	}
}
