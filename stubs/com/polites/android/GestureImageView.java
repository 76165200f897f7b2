// Stand-in for gesture-imageview (com.polites.android): a plain ImageView, pinch-zoom not rebuilt; see README.
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
