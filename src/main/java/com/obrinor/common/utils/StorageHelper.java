/*
 * Resolves <external storage>/Obrinor, creating it if it is absent, and returns its absolute path,
 * or null when it cannot be created, which callers treat as "no storage".
 */
package com.obrinor.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageHelper {
	private static final String APP_DIR = "Obrinor";

	public static String getAppPath(Context context) {
		File sdcardFile = Environment.getExternalStorageDirectory();
		String sdcardPath = sdcardFile.getAbsolutePath();
		StringBuilder sb = new StringBuilder(sdcardPath);
		sb.append("/").append(APP_DIR);
		File appFile = new File(sb.toString());
		if (!appFile.exists()) {
			boolean result = appFile.mkdirs();
			if (!result) {
				return null;
			}
		}
		return appFile.getAbsolutePath();
	}
}
