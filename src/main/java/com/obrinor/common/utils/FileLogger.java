/*
 * Writes timestamped, level-tagged lines to a text file under the app's external storage
 * directory, opening the file lazily on the first log call. The d, e and i methods all go through
 * the synchronized doLog, which opens the file if needed, starts a fresh file once the current one
 * passes 10 MB, then prints and flushes one line. getLogFile caches the chosen path in
 * mSdcardFile, so a retry after a failed open reuses that path. close clears the cache, so the
 * next open builds a new timestamped name.
 */
package com.obrinor.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {
	private static final String TAG =  "FileLogger";
	private static final String LOG_FILE_PREFIX = "log";
	public static final String LOG_DIR = "log";
	
	private Context mContext;
	/**
	 * The same pattern is used for file names and line timestamps; every later use is inside a
	 * synchronized method, since SimpleDateFormat is not thread-safe.
	 */
	private SimpleDateFormat mFormater;
	/**
	 * True only while mWriter is open on mFile; doLog checks it before touching either field.
	 */
	private boolean mLogOpened;
	private File mFile = null;
	private File mSdcardFile;

	private PrintWriter mWriter;
	
	@SuppressLint("SimpleDateFormat")
	public FileLogger(Context context) {
		mContext = context;
		mFormater = new SimpleDateFormat("yyyy.MM.dd_HH-mm-ss");
	}
	
	public void d(String msgFrom, String msg) {
		doLog(msgFrom, msg, System.currentTimeMillis(), "debug");
	}
	
	public void e(String msgFrom, String msg) {
		doLog(msgFrom, msg, System.currentTimeMillis(), "error");
	}
	
	public void i(String msgFrom, String msg) {
		doLog(msgFrom, msg, System.currentTimeMillis(), "info");
	}
	
	/**
	 * The flag is reset first so that any early return or exception leaves the logger marked as
	 * closed.
	 */
	private synchronized void open() throws IOException {
		mLogOpened = false;
		File logFile = getLogFile();
		if (logFile == null) {
			return;
		}
		if (logFile.exists() || logFile.createNewFile()) {
			mFile = logFile;
			// Append is false, so an existing file at this path is truncated.
			FileOutputStream fileOutputStream = new FileOutputStream(logFile, false);
			mWriter = new PrintWriter(fileOutputStream);
			mLogOpened = true;
		}
		else {
			Log.w(TAG, "can't create log file");
		}
	}
	
	/**
	 * Does nothing before the first successful open, because mWriter is still null then.
	 */
	public synchronized void close() {
		if (mWriter != null) {
			mWriter.close();
			mLogOpened = false;
			mFile = null;
			mSdcardFile = null;
		}
	}
	
	private synchronized void doLog(String msgFrom, String msg, long timeInMills, String level) {
		if (!mLogOpened) {
			try {
				open();
			}
			catch (IOException e) {
				Log.w(TAG, e.getMessage());
			}
		}
		
		// The limit is 10 * 1024 * 1024 = 10,485,760 bytes; close clears mSdcardFile, so the
		// reopen names the new file from the current time.
		if (mLogOpened && mFile.length() > 10 * 1024 * 1024) {
			close();
			try {
				open();
			}
			catch (IOException e) {
				Log.w(TAG, e.getMessage());
			}
		}
		
		if (mLogOpened) {
			// For example, level "info", msgFrom "Net" and msg "ok" give "[info]", a tab, ":", the
			// timestamp, then "Net:ok", with no separator between the timestamp and msgFrom.
			mWriter.println("["+level+"]" +"\t" + ":" +mFormater.format(new Date(timeInMills)) + msgFrom + ":" + msg);
			// Flushing each line puts it in the file right away rather than leaving it in the
			// writer's buffer.
			mWriter.flush();
		}
		else {
			Log.w(TAG, "log file not opened");
		}
	}
	
	/**
	 * Builds <appPath>/log/log_<timestamp>.txt and creates the log directory. It returns null if
	 * there is no app path or the directory cannot be made.
	 */
	private synchronized File getLogFile() {
		if (mSdcardFile == null) {
			String path = StorageHelper.getAppPath(mContext);
			if (path == null) {
				return null;
			}
			
			String date = mFormater.format(new Date());
			StringBuilder sb = new StringBuilder(path);
			sb.append("/").append(LOG_DIR);
			String dirPath = sb.toString();
	
			sb.append("/").append(LOG_FILE_PREFIX).append("_").append(date).append(".txt");
			String filePath = sb.toString();
			File dirFile = new File(dirPath);
			if (dirFile.exists() || dirFile.mkdirs()) {
				mSdcardFile = new File(filePath);
			}
			else {
				Log.e(TAG, "can't create log file");
			}
		}
		
		return mSdcardFile;
	}
}
