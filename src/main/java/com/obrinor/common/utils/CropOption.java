/*
 * One app that can crop an image, with its label, icon and launch intent.
 */
package com.obrinor.common.utils;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * 可选的裁剪程序
 */
public class CropOption {
	public CharSequence title;
	public Drawable icon;
	public Intent appIntent;
}
