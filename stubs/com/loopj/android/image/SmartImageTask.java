// Stand-in for android-smart-image-view (com.loopj.android.image): loads an image URL on a thread; see README.
package com.loopj.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

public class SmartImageTask implements Runnable {

	private String url;
	private OnCompleteListener listener;

	public SmartImageTask(String url, OnCompleteListener listener) {
		this.url = url;
		this.listener = listener;
	}

	@Override
	public void run() {
		Bitmap bitmap = null;
		try {
			// Reads the URL straight from the network with no caching, unlike the library's cached
			// WebImage loading.
			InputStream in = new URL(url).openStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
		}
		final Bitmap result = bitmap;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(result);
			}
		});
	}

	public interface OnCompleteListener {

		void onComplete(Bitmap bitmap);
	}
}
