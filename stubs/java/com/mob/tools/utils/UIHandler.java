/*
 * Stand-in for MobTools' UIHandler: hands a message to a Handler.Callback on the main thread
 * (the ShareSDK listeners run it from their callbacks to show results in the UI).
 */
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;

public final class UIHandler {

	private UIHandler() {
	}

	/** Delivers a message with this what to callback.handleMessage on the main thread. */
	public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
		return new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(what);
	}
}
