package com.obrinor.run.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 包裹布局中子视图的下拉刷新容器，内容到顶后下拉松开即刷新
 */
public class RefreshableView extends LinearLayout {

	public interface PullToRefreshListener {
		void onRefresh();
	}

	private TextView mHeader;
	private PullToRefreshListener mListener;
	private boolean mRefreshing;
	private boolean mPulling;
	private float mDownY;
	private int mThreshold;

	public RefreshableView(Context context) {
		this(context, null);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(0, mThreshold / 4, 0, mThreshold / 4);
		mHeader.setVisibility(GONE);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
	}

	public void finishRefreshing() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
	}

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

	private boolean isReadyForPull() {
		for (int i = 1; i < getChildCount(); i++) {
			if (canScrollUp(getChildAt(i))) {
				return false;
			}
		}
		return !mRefreshing;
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
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (!mPulling && isReadyForPull() && dy > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				mPulling = true;
			}
			if (mPulling) {
				mHeader.setText(dy > mThreshold ? "松开刷新" : "下拉刷新");
				mHeader.setVisibility(VISIBLE);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				if (ev.getAction() == MotionEvent.ACTION_UP && dy > mThreshold) {
					mRefreshing = true;
					mHeader.setText("正在刷新...");
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					mHeader.setVisibility(GONE);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
