/*
 * Mutable static values shared across screens: screen size, a base for generated radio ids, a GPS
 * flag, one-shot apply parameters and the edit-photo activity.
 */
package com.obrinor.run.utils;

import android.app.Activity;

/**
 * 全局常量与共享状态
 */
public class Constant {
	public static int DeviceScreenWidth;
	public static int DeviceScreenHeight;
	/** 活动报名页动态生成的单选按钮id */
	public static int RADIO_ID = 1000;
	public static boolean has_MY_GPS = false;
	/** 活动报名的附加参数(extends_ids=..&extends_values=..), 由NetUtil随报名请求发送 */
	public static String APPLY_EXTRA_PARAMS;
	public static Activity gloalEditPhotoInstance;
}
