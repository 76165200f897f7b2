/*
 * Picks per-variant values from the compile-time constant OBRINOR_SWITCH_APP: every getter
 * switches on it to choose a share key, channel code, string resource or drawable id. With the
 * constant at 2, each call takes the case 2 branch. Setting it to 0 or 1 switches all getters
 * together, and any other value makes them return null, an empty map or 0.
 */
package com.obrinor.run.utils;

import android.content.Context;

import com.obrinor.cycling.R;

import java.util.HashMap;
import java.util.Map;

public class SwitchApp {
	/**
	 * 0:跑步 1：雪途 2：骑行
	 */
	public static final int OBRINOR_SWITCH_APP = 2;

	/**
	 * Returns a new map on each call, holding one "sina_key" entry for the selected variant.
	 */
	public static Map<String, String> getShareKey(){
		Map<String, String> keys = new HashMap<String, String>();
		switch (OBRINOR_SWITCH_APP) {
			case 0:
				keys.put("sina_key", "YOUR_SINA_APP_KEY_RUN");
				break;
			case 1:
				keys.put("sina_key", "YOUR_SINA_APP_KEY_SNOW");
				break;
			case 2:
				keys.put("sina_key", "YOUR_SINA_APP_KEY_CYCLING");
				break;
		}
		return keys;
	}
	
	/**
	 * With the constant at 2 this returns "11".
	 */
	public static String getAppChannel(){
		String channel = null;
		switch (OBRINOR_SWITCH_APP) {
			case 0:
				channel = "10";
				break;
			case 1:
				channel = "17";
				break;
			case 2:
				channel = "11";
				break;
		}
		return channel;
	}
	
	/**
	 * Reads the variant's display name from the Context's resources.
	 */
	public static String getShareName(Context c){
		String obrinor = null;
		switch (OBRINOR_SWITCH_APP) {
			case 0:
				obrinor = c.getResources().getString(R.string.obrinor_run);
				break;
			case 1:
				obrinor = c.getResources().getString(R.string.obrinor_sonw);
				break;
			case 2:
				obrinor = c.getResources().getString(R.string.obrinor_cycling);
				break;
		}
		return obrinor;
	}
	
	/**
	 * Looks up a variant-specific string resource through the Context.
	 */
	public static String getMoreNearly(Context c){
		String nearly = null;
		switch (OBRINOR_SWITCH_APP) {
			case 0:
				nearly = c.getResources().getString(R.string.more_nearby_runner);
				break;
			case 1:
				nearly = c.getResources().getString(R.string.more_nearby_sonw);
				break;
			case 2:
				nearly = c.getResources().getString(R.string.more_nearby_cycling);
				break;
		}
		return nearly;
	}
	
	//未选中时的ICON
	public static int getImageRes(){
		int res = 0;
		switch (OBRINOR_SWITCH_APP) {
			case 0:
				res = R.drawable.icon_event_nor;
				break;
			case 1:
				res = R.drawable.tab_sonw;
				break;
			case 2:
				res = R.drawable.tab_cycling;
				break;
		}
		return res;
	}
	//摇一摇的默认图片
	public static int getShaneImg(){
		// Same selection pattern; with the constant at 2 this yields R.drawable.shake_cycling.
		int res = 0;
		switch (OBRINOR_SWITCH_APP) {
			case 0:
				res = R.drawable.shakehideimg_man2;
				break;
			case 1:
				res = R.drawable.shake_sone;
				break;
			case 2:
				res = R.drawable.shake_cycling;
				break;
		}
		return res;
	}
	//选中时的ICON
	public static int getImgRel(){
		int res = 0;
		switch (OBRINOR_SWITCH_APP) {
			case 0:
				res = R.drawable.icon_event_sel;
				break;
			case 1:
				res = R.drawable.tab_sonw_sel;
				break;
			case 2:
				res = R.drawable.tab_cycling_sel;
				break;
		}
		return res;
	}
	//闪屏
	public static int getSpImg(){
		int res = 0;
		switch (OBRINOR_SWITCH_APP) {
			case 0:
				res = R.drawable.splash;
				break;
			case 1:
				res = R.drawable.sp_sonw_720;
				break;
			case 2:
				res = R.drawable.sp_cycling_720;
				break;
		}
		return res;
	}
}
