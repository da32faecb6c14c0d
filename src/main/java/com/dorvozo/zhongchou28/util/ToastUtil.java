package com.dorvozo.zhongchou28.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息工具类。
 */
public class ToastUtil {

	/**
	 * Shows a short toast. A null message (e.g. a server reply without "info") shows nothing.
	 */
	public static void showMessage(Context context, String message) {
		if (message == null) {
			return;
		}
		// Toast needs a thread with a Looper, normally the main thread.
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
