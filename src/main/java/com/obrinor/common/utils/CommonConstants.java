package com.obrinor.common.utils;

/**
 * 公共常量
 */
public class CommonConstants {
	/** 请求头App与上传参数appid的值, 标识本应用 */
	public static final String APP_VALUE = "cycling";
}
