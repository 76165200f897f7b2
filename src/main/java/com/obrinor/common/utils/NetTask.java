/*
 * Runs one network request off the UI thread: a POST when the first argument is "0", or an image
 * fetch that also stores the image when it is "1". It then delivers the result to the handler on
 * the main thread.
 */
package com.obrinor.common.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class NetTask extends AsyncTask<String, Integer, Object> {
	private NetHandler handler;

	public NetTask(NetHandler handler) {
		this.handler = handler;
	}

	@Override
	protected Object doInBackground(String... arg0) {
		Object result = null;
		// Any other selector leaves the result null, and the handler still receives it.
		if (arg0[0].equals("0")) {
			result = NetConnectionUtils.callPost(arg0[1], arg0[2],
					arg0[3], null);
		} else if (arg0[0].equals("1")) {
			String url = arg0[1];
			Bitmap b = NetConnectionUtils.getImage(arg0[1]);
			result = b;
			CommonUtils.storeImageToFile(b, url);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (handler != null) {
			handler.handleResult(result);
		}
	}
}
