/*
 * Vertical container whose first child is a text header and second a content view built by the
 * subclass's createRefreshableView. A downward drag past touch slop, while the content cannot
 * scroll up, is taken over and shows a hint that depends on a 60dp threshold. Releasing beyond the
 * threshold calls setRefreshing, which shows the header and calls the listener. Callers must then
 * call onRefreshComplete to hide it and allow the next pull.
 */
package com.obrinor.run.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新容器：顶部提示 + 可刷新的内容视图
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private T mRefreshableView;
	private TextView mHeader;
	private OnRefreshListener mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mPulling;
	private float mDownY;
	private int mThreshold;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 60dp in pixels; a quarter of it pads the header above and below.
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(0, mThreshold / 4, 0, mThreshold / 4);
		mHeader.setVisibility(GONE);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// This runs inside the base constructor, so subclass field initializers have not run yet
		// when createRefreshableView is called.
		mRefreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 lets the content take all the space the header leaves.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setRefreshing() {
		// Calls made while refreshing are ignored, so the listener runs once per refresh.
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		mHeader.setText("正在刷新...");
		mHeader.setVisibility(VISIBLE);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
	}

	protected boolean isReadyForPull() {
		// A pull can start only when idle and with the content at its top. Content that is not
		// VISIBLE counts as at top.
		return !mRefreshing && (mRefreshableView.getVisibility() != VISIBLE || !mRefreshableView.canScrollVertically(-1));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && isReadyForPull()
				&& ev.getY() - mDownY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			mPulling = true;
		}
		// Returning true steals the rest of the gesture from the content and sends it to
		// onTouchEvent.
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// dy is computed before the switch. On DOWN it measures from the previous down point, and
		// that case does not use it.
		float dy = ev.getY() - mDownY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			// This is reached when no child took the DOWN. Returning true keeps the following
			// events coming here.
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (!mPulling && isReadyForPull() && dy > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				mPulling = true;
			}
			if (mPulling) {
				mHeader.setText(dy > mThreshold ? "松开刷新" : "下拉刷新");
				mHeader.setVisibility(VISIBLE);
			}
			// MOVE is always consumed, even when no pull is active.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				// Only a real release past the threshold refreshes. At density 2 (120px),
				// releasing 150px below the down point refreshes, while 100px just hides the
				// header; CANCEL always hides it.
				if (ev.getAction() == MotionEvent.ACTION_UP && dy > mThreshold) {
					setRefreshing();
				} else {
					mHeader.setVisibility(GONE);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
