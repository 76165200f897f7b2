/*
 * Resolves the app's folder on external storage, creating it if needed, and returns its absolute
 * path.
 */
package com.obrinor.run.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageHelper {
	private static final String APP_DIR = "ObrinorRun";
	private static final String TAG = "StorageHelper";
	

	public static String getAppPath(Context context) {
        File cacheDir;
        File sdcard = Environment.getExternalStorageDirectory();
        String sdc = sdcard.getAbsolutePath();
        cacheDir = new File(sdc + "/" + APP_DIR);
        // Returns null when the folder is absent and mkdirs fails; the callers shown treat null as
        // no storage.
        if(!cacheDir.exists()){
            boolean resp  = cacheDir.mkdirs();
            if(!resp)
            	return null;
        }
        return cacheDir.getAbsolutePath();
    }
}
