/*
 * TextView that, whenever its text or width changes, shrinks its text size 1px at a time from its
 * size at construction until the text fits in maxLines. It never goes below a floor of 8sp, or
 * whatever setMinTextSize sets.
 */
package com.obrinor.run.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 文字超出maxLines时逐步缩小字号（不小于最小字号）的TextView
 */
public class AutofitTextView extends TextView {

	/**
	 * Upper bound taken once in the constructor. refitText's own setTextSize calls never change
	 * it, so shorter text can grow back to it.
	 */
	private float mMaxTextSize;
	private float mMinTextSize;

	public AutofitTextView(Context context) {
		this(context, null);
	}

	public AutofitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxTextSize = getTextSize();
		// 8sp in pixels via scaledDensity, so the floor follows the user's font scale.
		mMinTextSize = 8 * getResources().getDisplayMetrics().scaledDensity;
	}

	public void setMinTextSize(float minSizePx) {
		mMinTextSize = minSizePx;
		refitText();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refitText();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			refitText();
		}
	}

	private void refitText() {
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int maxLines = getMaxLines();
		// Nothing is fitted while the width or line limit is not positive, as before the first
		// layout when getWidth() is 0.
		if (mMaxTextSize <= 0 || width <= 0 || maxLines <= 0) {
			return;
		}
		// Trial sizes go to a copy, so the view's own paint is changed only by the final
		// setTextSize.
		TextPaint paint = new TextPaint(getPaint());
		float size = mMaxTextSize;
		while (size > mMinTextSize) {
			paint.setTextSize(size);
			if (new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false).getLineCount() <= maxLines) {
				break;
			}
			size -= 1;
		}
		// If no trial fits, Math.max clamps the size to the floor. From 30px with a 24.5px floor,
		// trials run from 30 to 25, then 24 is clamped to 24.5.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, mMinTextSize));
	}
}
