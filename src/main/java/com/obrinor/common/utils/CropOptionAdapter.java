/*
 * Lists crop apps in a selection dialog, each row the platform's dialog item text view with the
 * app's icon at its left.
 */
package com.obrinor.common.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 裁剪程序选择列表: 图标加名称
 */
public class CropOptionAdapter extends ArrayAdapter<CropOption> {

	public CropOptionAdapter(Context context, List<CropOption> options) {
		super(context, android.R.layout.select_dialog_item, options);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		CropOption item = getItem(position);
		view.setText(item.title);
		if (item.icon != null) {
			// setCompoundDrawables draws nothing without bounds, so each icon is fixed to 48×48
			// px; a null icon leaves the row as text only.
			item.icon.setBounds(0, 0, 48, 48);
		}
		view.setCompoundDrawables(item.icon, null, null, null);
		view.setCompoundDrawablePadding(16);
		return view;
	}
}
