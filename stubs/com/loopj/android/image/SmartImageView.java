// Stand-in for android-smart-image-view (com.loopj.android.image): loads an image URL on a thread; see README.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SmartImageView extends ImageView {

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url, final Integer fallbackResource, Integer loadingResource,
			final SmartImageTask.OnCompleteListener completeListener) {
		if (loadingResource != null) {
			setImageResource(loadingResource.intValue());
		}
		// Starts a new thread per call and never cancels an earlier load, unlike the library's
		// pooled loader.
		new Thread(new SmartImageTask(url, new SmartImageTask.OnCompleteListener() {
			@Override
			public void onComplete(Bitmap bitmap) {
				if (bitmap != null) {
					setImageBitmap(bitmap);
					if (completeListener != null) {
						completeListener.onComplete(bitmap);
					}
				} else if (fallbackResource != null) {
					setImageResource(fallbackResource.intValue());
				}
			}
		})).start();
	}
}
