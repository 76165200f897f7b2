/*
 * Records the stack trace of an uncaught throwable in <appPath>/Unhandled/Ex.<timestamp>.txt, then
 * passes the crash on to the handler that was the default when this object was built.
 */
package com.obrinor.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.obrinor.run.utils.ELog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = MyUncaughtExceptionHandler.class.getSimpleName();

	/**
	 * Captured in the constructor, before this instance can be installed, so delegation reaches
	 * the earlier handler rather than this one.
	 */
	Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;
	private SimpleDateFormat mFormater;
	
	@SuppressLint("SimpleDateFormat")
	public MyUncaughtExceptionHandler(Context context)
	 {
	  mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	  mContext = context;
	  mFormater = new SimpleDateFormat("yyyy.MM.dd_HH-mm-ss");
	 }
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Date crashTime = new Date(System.currentTimeMillis());
		String date = mFormater.format(crashTime);
		
		String sdcardPath = StorageHelper.getAppPath(mContext);
		// Without storage, no file is written and the crash goes straight to the earlier handler.
		if (sdcardPath == null) {
			mDefaultHandler.uncaughtException(thread, ex);
			return;
		}
		
		StringBuilder sb = new StringBuilder(sdcardPath);
		sb.append("/").append("Unhandled");
		
		String dirPath = sb.toString();
		sb.append("/").append("Ex.").append(date).append(".txt");
		String filePath = sb.toString();
	
		// The trace is rendered into memory first, so the file write is one string.
		final Writer result = new StringWriter();
		 final PrintWriter printWriter = new PrintWriter(result);
		 ex.printStackTrace(printWriter);
		 String stacktrace = result.toString();
		 printWriter.close();
		// IOException is ignored so that a failed write still reaches the delegation below.
		try {
			File dirFile = new File(dirPath);
			if (dirFile.exists() || dirFile.mkdirs()) {
				BufferedWriter bos = new BufferedWriter(new FileWriter(filePath));
				bos.write(stacktrace);
				bos.flush();
				bos.close();
			}
			else {
				ELog.Loge(TAG, "Can't create log foler");
			}
		} catch (IOException e) {
		}
	
		mDefaultHandler.uncaughtException(thread, ex);
	}

}
