/*
 * Thin static wrapper over android.util.Log that sends debug, error and info messages, optionally
 * with a Throwable, and uses DEFAULT_TAG when no tag or a null tag is given.
 */
package com.obrinor.run.utils;

import android.util.Log;

public class LogUtil {

    /**
     * Package-visible and not final, so code in this package can change the fallback tag.
     */
    static String DEFAULT_TAG = "Redbaby";


    public static void d(String message) {
        Log.d(DEFAULT_TAG, message);

    }

    public static void d(String tag, String message) {
        Log.d(tag == null ? DEFAULT_TAG : tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag == null ? DEFAULT_TAG : tag, message);
    }

    public static void d(String tag, String message, Throwable t) {
        Log.d(tag == null ? DEFAULT_TAG : tag, message, t);

    }

    public static void e(String tag, String message, Throwable t) {
        Log.e(tag == null ? DEFAULT_TAG : tag, message, t);
    }

    public static void i(String tag, String message, Throwable t) {
        Log.i(tag == null ? DEFAULT_TAG : tag, message, t);
    }

    public static void i(String message) {
        Log.i(DEFAULT_TAG, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag == null ? DEFAULT_TAG : tag, message);
    }

}
