/*
 * Helpers that load a network image asynchronously into an ImageView held by weak reference, and
 * that look up a drawable's id by name.
 */
package com.obrinor.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ResourcesUtils {
	/**
	 * 网络获取图片
	 * 
	 * @param imageView
	 * @param fileName
	 * @param ver
	 */
	public static void getImageResources(final WeakReference<ImageView> imageView, String fileName, String ver) {
		// handleResult runs from NetTask.onPostExecute. The weak reference lets a pending download
		// skip a view that has already been collected, and the bitmap passed in may be null.
		NetHandler handler = new NetHandler() {
			
			@Override
			public void handleResult(Object obj) {
				if (imageView.get() != null) {
					ImageView image = imageView.get();
					if (image != null) {
				      image.setImageBitmap((Bitmap) obj);
					}
				}
			}
		};
		NetConnectionUtils.asyCallGetRerouce(fileName, handler, ver);
	}
	
	/**
	 * 按图片名取得图片id
	 * 
	 * @param context
	 * @param r
	 * @param name
	 * @return
	 */
	public static int getImageResourcesId(Context context, Resources r, String name) {
		// getIdentifier returns 0 when the package has no drawable with this name.
		return r.getIdentifier(name, "drawable", context.getPackageName());
	}
}
