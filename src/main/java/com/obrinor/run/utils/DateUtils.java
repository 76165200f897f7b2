/*
 * Formats epoch milliseconds in the default time zone, creating a new SimpleDateFormat for each
 * call so that instances of that non-thread-safe class are never shared.
 */
package com.obrinor.run.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化(参数为毫秒)
 */
public class DateUtils {

	public static String dateFormat(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	public static String dateFormatYYYYMMDD(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	public static String dateFormatNoneYear(long time) {
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}
}
