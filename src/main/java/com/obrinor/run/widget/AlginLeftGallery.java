/*
 * Gallery that, after each layout, moves itself left with a negative left margin so the selected
 * item's center lines up with where the first slot would sit. It acts only with MarginLayoutParams
 * and a MATCH_PARENT width. The margin change is posted because setting layout params starts
 * another layout pass.
 */
package com.obrinor.run.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Gallery;

/**
 * 选中项靠左显示的Gallery：用负的左边距把Gallery中心移到第一项中心
 * （需 layout_width="match_parent"，外面包一层布局用于裁剪）
 */
public class AlginLeftGallery extends Gallery {

	public AlginLeftGallery(Context context) {
		super(context);
	}

	public AlginLeftGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		View selected = getSelectedView();
		if (selected == null || !(getLayoutParams() instanceof MarginLayoutParams)
				|| getLayoutParams().width != LayoutParams.MATCH_PARENT) {
			return;
		}
		final MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
		// r - l + leftMargin recovers the parent width W whatever the current margin is, so the
		// result is stable. With W = 400 and a 100px selection it is -300 on every pass; an item
		// at least W wide gives 0.
		final int margin = Math.min(0, selected.getWidth() - (r - l + lp.leftMargin));
		// Skipping an unchanged margin ends the layout, post, relayout cycle.
		if (margin != lp.leftMargin) {
			post(new Runnable() {
				@Override
				public void run() {
					lp.leftMargin = margin;
					setLayoutParams(lp);
				}
			});
		}
	}
}
