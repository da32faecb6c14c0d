package com.dorvozo.zhongchou28.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvozo.zhongchou28.application.ZCApplication;
import com.dorvozo.zhongchou28.util.SharePreferenceUtil;

/**
 * 锁屏广播
 * Registered by BaseActivity for ACTION_SCREEN_OFF. Turning the screen off counts as going to the
 * background, as in BaseActivity.onStop: with a user and a gesture password set, the time is kept
 * as "lockTime", so BaseActivity.onResume asks for the gesture password after more than 3 minutes.
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			// The casts rely on these keys always being stored as a String and a Boolean.
			String lockPWD = (String) SharePreferenceUtil.getParam(context, "lockPWD", "");
			boolean lockState = (Boolean) SharePreferenceUtil.getParam(context, "lockState", false);
			// Only a logged-in user with the lock switched on and a pattern saved gets a lock
			// time. Otherwise nothing is stored.
			if (ZCApplication.getInstance().getCurrentUser() != null && lockState && !lockPWD.equals("")) {
				ZCApplication.isRunBackground = true;
				SharePreferenceUtil.setParam(context, "lockTime", System.currentTimeMillis());
			}
		}
	}
}
