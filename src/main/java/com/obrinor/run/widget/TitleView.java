/*
 * Title bar built in code: a centered single-line title inset by one button width on each side,
 * plus left and right 48dp square buttons that start hidden with default labels. showLeftButton or
 * the two background setters reveal a button, and the setters also set its background and click
 * handler. The orange background applies only when the layout set none.
 */
package com.obrinor.run.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrinor.cycling.R;

/**
 * 标题栏：左按钮、居中标题、右按钮（按钮默认隐藏）
 */
public class TitleView extends FrameLayout {

	public interface OnLeftButtonClickListener {
		void onClick(View button);
	}

	public interface OnRightButtonClickListener {
		void onClick(View button);
	}

	/**
	 * Both buttons are public and start GONE with the labels given in the constructor.
	 */
	public Button mLeftBtn;
	public Button mRightBtn;
	private TextView mTitle;

	public TitleView(Context context) {
		this(context, null);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 48dp in pixels, for example 96px at density 2. It sets the title height, the title's
		// side margins and the button squares.
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		// The View constructor has already applied any XML background, so a background set in the
		// layout is kept.
		if (getBackground() == null) {
			setBackgroundColor(0xffff6600);
		}
		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		// setTextSize(float) takes sp units, so the title follows the font scale.
		mTitle.setTextSize(20);
		mTitle.setSingleLine(true);
		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		mTitle.setGravity(Gravity.CENTER);
		// Margins equal to the button size make long titles ellipsize before the button areas,
		// even when a button is hidden.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, size, Gravity.CENTER);
		lp.leftMargin = size;
		lp.rightMargin = size;
		addView(mTitle, lp);
		mLeftBtn = addButton(context, size, Gravity.LEFT | Gravity.CENTER_VERTICAL, "返回");
		mRightBtn = addButton(context, size, Gravity.RIGHT | Gravity.CENTER_VERTICAL, "完成");
	}

	private Button addButton(Context context, int size, int gravity, String word) {
		Button button = new Button(context);
		button.setText(word);
		button.setPadding(0, 0, 0, 0);
		button.setVisibility(GONE);
		addView(button, new LayoutParams(size, size, gravity));
		return button;
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setTextSize(float size) {
		mTitle.setTextSize(size);
	}

	public void showLeftButton() {
		mLeftBtn.setVisibility(VISIBLE);
	}

	public void setLeftButtonBackgroud(int resId, final OnLeftButtonClickListener listener) {
		mLeftBtn.setBackgroundResource(resId);
		// Only this drawable also relabels the button; any other resource keeps the current text.
		if (resId == R.drawable.icon_cancel) {
			mLeftBtn.setText("取消");
		}
		mLeftBtn.setVisibility(VISIBLE);
		mLeftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener makes the click throw NullPointerException.
				listener.onClick(v);
			}
		});
	}

	public void setRightButtonBackgroud(int resId, final OnRightButtonClickListener listener) {
		mRightBtn.setBackgroundResource(resId);
		mRightBtn.setVisibility(VISIBLE);
		mRightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
	}
}
