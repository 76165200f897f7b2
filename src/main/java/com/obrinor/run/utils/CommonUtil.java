/*
 * Shows alert dialogs and reads the app's version name. The info dialog keeps its builder in a
 * static field that also acts as a guard, so only one info dialog is shown at a time. The error
 * dialog makes a fresh builder on each call, so several can be open at once.
 */
package com.obrinor.run.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class CommonUtil {

	/**
	 * Non-null while an info dialog is up; it is cleared on dismiss, or by the default button
	 * handler.
	 */
	private static AlertDialog.Builder localBuilder;

	public static void showInfoDialog(Context context,String info){
		showInfoDialog(context,info,"提示\u02be","确定",null);
	}


	/**
	 * 消息框显示
	 * @param context
	 * @param info
	 * @param title
	 * @param butCon
	 * @param listener
	 */
	public static void showInfoDialog(Context context,String info,String title,String butCon,DialogInterface.OnClickListener listener){
		// While an earlier info dialog is still open the call does nothing, and its text and title
		// are dropped.
		if(localBuilder == null){
			localBuilder = new AlertDialog.Builder(context);
			localBuilder.setTitle(title);
			localBuilder.setMessage(info);		
			if(listener == null){
				// The default listener clears the guard on click; a caller-supplied listener does
				// not, so the reset then relies on the dismiss listener set below.
				listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						localBuilder = null;
					}
				};
			}
			localBuilder.setPositiveButton(butCon, listener);
			localBuilder.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					localBuilder = null;
				}
			});
		}

	}




	/**
	 * 错误消息框显示
	 * @param context
	 * @param info
	 * @param title
	 * @param butCon
	 * @param listener
	 */
	public static void showErrorInfoDialog(Context context,String info,String title,String butCon,DialogInterface.OnClickListener listener){
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(context);
		localBuilder.setTitle(title);
		localBuilder.setMessage(info);		
		if(listener == null){
			listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			};
		}
		localBuilder.setPositiveButton(butCon, listener);
		localBuilder.show();
	}

	public static String getPackageName(Context c){
		return null;
	}
	
	public static String getVersionName(Context c){
		// Stays an empty string when the package lookup throws NameNotFoundException.
		String versionname = "";
		try {
			PackageManager pm = c.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(c.getPackageName(), 0);
			versionname=pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionname;
	}
}
