/*
 * Saves the full stack trace of an uncaught exception to a time-stamped file under the app
 * folder's "Unhandled" directory. It then passes the exception on to the handler that was the
 * default when this one was constructed.
 */
package com.obrinor.run.utils;

import android.content.Context;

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

	Thread.UncaughtExceptionHandler mDefaultHandler;
	private SimpleDateFormat mFormater;
	private Context mContext;
	private static final String TAG = MyUncaughtExceptionHandler.class.getSimpleName();
	
	public MyUncaughtExceptionHandler(Context c) {
		// Captured at construction, so this object must be created before it is installed as the
		// default, or it would delegate to itself.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		mContext = c;
		mFormater = new SimpleDateFormat("yyyy.MM.dd_HH-mm-ss");
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Date date = new Date(System.currentTimeMillis());
		String explogName = mFormater.format(date);
		String path = StorageHelper.getAppPath(mContext);
        if (path == null) {
        	// With no storage path the crash is only forwarded.
        	mDefaultHandler.uncaughtException(thread, ex);
            return;
        }
        String folderName = path + "/Unhandled";
        String fullName = folderName + "/Ex" + "." + explogName + ".txt";
        
        Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		String result = writer.toString();
		printWriter.close();
        // Write errors are swallowed so the forward below still runs.
        try {
        	File folder = new File(folderName);
            // A folder failure is only logged; the FileWriter below then fails and the exception
            // is caught.
            if (!folder.exists() && !folder.mkdirs()) {
                ELog.Loge(TAG, "Can't create log foler");
            }
			BufferedWriter bw = new BufferedWriter(new FileWriter(fullName));
			bw.write(result);
			bw.flush();
			bw.close();
		} catch (IOException e) {
			
		}
		mDefaultHandler.uncaughtException(thread, ex);
	}
}
