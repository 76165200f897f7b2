package com.obrinor.common.utils;

/**
 * Receives the result of a NetTask on the UI thread. It gets a String or null for posts, and a
 * Bitmap or null for images.
 */
public interface NetHandler {
	/***
	 * 处理返回结果
	 * 
	 * @param obj
	 */
	public void handleResult(Object obj); 
}
