/*
 * Static logging front end that writes to Android's log and, once initFileLogger has turned it on,
 * also copies debug and error messages into a FileLogger; info messages go only to Android's log.
 */
package com.obrinor.run.utils;

import android.content.Context;
import android.util.Log;

public class ELog {
	public static final String TAG = "Obrinor";

	private static Context mContext;
	/**
	 * Starts false, so the logging calls work before initFileLogger runs.
	 */
	private static boolean shouldLogToFile = false;
	private static FileLogger fileLogger;

	/**
	 * Sets up the file logger.
	 * 
	 * @param context
	 * @param shouldLog
	 */
	public static void initFileLogger(Context context, boolean shouldLog) {
		mContext = context;
		fileLogger = new FileLogger(mContext);
		shouldLogToFile = shouldLog;
	}

	public static void Logi(String tag, String data) {
		Log.i(tag, data);
	}

	public static void Logd(String tag, String data) {
		Log.d(tag, data);
		if (shouldLogToFile)
			fileLogger.d(tag, data);
	}

	public static void Loge(String tag, String message, Throwable t) {
		Log.e(tag, message, t);
		if (shouldLogToFile) {
			// The exception message is joined directly after the text, with no separator.
			fileLogger.e(tag, message + t.getMessage());
		}
	}

	public static void Loge(String tag, String data) {
		Log.e(tag, data);
		if (shouldLogToFile) {
			fileLogger.e(tag, data);
		}
	}
	
	
}
