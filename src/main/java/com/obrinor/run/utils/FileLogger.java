/*
 * Appends tagged, timestamped lines to a text file under the app's storage folder. Each level
 * method stamps the current time and goes through doLog, which opens the file lazily, rotates it
 * past a size limit and flushes after every line. getLogFile computes the path once and caches it
 * in mSdcardFile until close clears it, so a reopen after close takes a name from the time of
 * reopening. Every method that touches this state is synchronized on the instance.
 */
package com.obrinor.run.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {
    public static final String LOG_DIR = "log";
    private static final String LOG_FILE_PREFIX = "log";
    private static final String TAG = "FileLogger";
    private SimpleDateFormat mFormater;
    private File mSdcardFile;
    private Context mContext;
    private File mFile = null;
    private PrintWriter mWriter;
    private boolean mLogOpened;

    public FileLogger(Context context) {
        super();
        mContext = context;
        mFormater = new SimpleDateFormat("yyyy.MM.dd_HH-mm-ss");
    }
    
    public void d(String tag, String message) {
    	this.doLog(tag, message, System.currentTimeMillis(), "debug");
    }

    public void e(String tag, String message) {
    	this.doLog(tag, message, System.currentTimeMillis(), "error");
    }

    public void i(String tag, String message) {
    	this.doLog(tag, message, System.currentTimeMillis(), "info");
    }

    private synchronized void open() throws IOException {
        // Cleared first, so a failed open leaves the logger marked closed and the next doLog tries
        // again.
        mLogOpened = false;
        File file = getLogFile();
        if(file != null) {
        	//打开log文件并覆盖原有内容
            if (file.exists() || file.createNewFile()) {
            	mFile = file;
                // Opening with append set to false truncates any existing file with the same name.
                FileOutputStream fos = new FileOutputStream(file, false);
                mWriter = new PrintWriter(fos);
                mLogOpened = true;
            } else {
                Log.w(TAG, "can't create log file");
            }
        }
    }

    public synchronized void close() {
        if (mWriter != null) {
            mWriter.close();
            mLogOpened = false;
            mFile = null;
            mSdcardFile = null;
        }
    }

    private synchronized void doLog(String tag, String message, long time, String type) {
        if(!mLogOpened) {
            try {
                open();
            } catch (IOException e) {
                Log.w(TAG, e.getMessage());
            }
        }
        //如果正在写的文件超过了设定大小，则关闭后重新打开
        if(mLogOpened && mFile.length() > 10 * 1024 * 1024L) {
        	this.close();
        	try {
                open();
            } catch (IOException e) {
                Log.w(TAG, e.getMessage());
            }
        }
        if (mLogOpened) {
            // The line is "[type]\t:" followed by the formatted time, the tag, a colon and the
            // message; the flush writes each line out at once.
            mWriter.println("[" + type + "]\t:" + mFormater.format(new Date(time)) + tag + ":" + message);
            mWriter.flush();
        }
        else
            Log.w(TAG, "log file not opened");
    }

    private synchronized File getLogFile() {
    	if(null == mSdcardFile) {
	        String path = StorageHelper.getAppPath(mContext);
	        if (path == null) {
	            return null;
	        }
	        // The name uses the second-resolution pattern given to mFormater.
	        String logName = mFormater.format(new Date());
	        String folderName = path + "/" + LOG_DIR;
	        String fullName = folderName + "/" + LOG_FILE_PREFIX
	                + "_" + logName + ".txt";
	        File folder = new File(folderName);
	        if (folder.exists() || folder.mkdirs()) {
	            mSdcardFile = new File(fullName);
	        } else {
	            Log.e(TAG, "can't create log file");
	        }
    	}

        return mSdcardFile;
    }
}
