/*
 * Shows short or long toasts from either text or a string resource id, doing nothing when the
 * context is null.
 */
package com.bravovio.wm.client.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * 简单toast，显示时间很短
	 * @param content
	 */
	public static void showST(Context context, String content) {
		if(context == null){
			return;
		}
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 简单toast，显示时间较长
	 * @param content
	 */
	public static void showLT(Context context, String content) {
		if(context == null){
			return;
		}
		Toast.makeText(context, content, Toast.LENGTH_LONG).show();
	}

	/**
	 * 简单toast，显示时间短
	 * @param content
	 */
	public static void showST(Context context, int content) {
		// In the int overloads the value is a string resource id, so an id that does not exist
		// throws `Resources.NotFoundException`.
		if(context == null){
			return;
		}
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 简单toast，显示时间较长
	 * @param content
	 */
	public static void showLT(Context context, int content) {
		if(context == null){
			return;
		}
		Toast.makeText(context, content, Toast.LENGTH_LONG).show();
	}
}
