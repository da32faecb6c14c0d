/*
 * Base for the app's screens: onCreate registers the screen with AppManager and then runs a fixed
 * setup order that subclasses fill in through three abstract hooks. It also keeps a screen lock:
 * when a lock is on with a non-empty password and a user is signed in, onStop stamps the time the
 * app left the foreground, and onResume opens LockActivity if more than three minutes have passed.
 * ZCApplication.isRunBackground carries that state between screens. Umeng analytics is told of
 * each resume and pause, and back navigation uses a right-slide animation.
 */
package com.dorvozo.zhongchou28.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.application.ZCApplication;
import com.dorvozo.zhongchou28.bean.User;
import com.dorvozo.zhongchou28.receiver.ScreenBroadcastReceiver;
import com.dorvozo.zhongchou28.util.AppManager;
import com.dorvozo.zhongchou28.util.Logger;
import com.dorvozo.zhongchou28.util.PhoneUtil;
import com.dorvozo.zhongchou28.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 基类Activity
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Current user as read during onCreate; subclasses may read it again when it can change.
	 */
	public User user;

	private ScreenBroadcastReceiver mScreenBroad = new ScreenBroadcastReceiver();
	// 存放锁屏密码
	private String lockPWD;
	// 存放锁屏状态
	private boolean lockState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getActivityManager(this).putActivity(this);
		init();
	}

	/**
	 * 初始化操作
	 */
	private void init() {
		// The layout must be set first so initView can find its views; the user is loaded before
		// initView so subclasses can use it there.
		loadViewLayout();
		user = ZCApplication.getInstance().getCurrentUser();
		// Registered for each screen and paired with the unregister in onDestroy.
		registerReceiver(mScreenBroad, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		readLockSettings();
		if (ZCApplication.isRunBackground && ZCApplication.getInstance().getCurrentUser() != null) {
			if(lockState && !lockPWD.equals("")){ 
				long lockTime = (Long) SharePreferenceUtil.getParam(this, "lockTime", 0L);
				Logger.e("进入后台时间--->", lockTime+"");
				if(lockTime != 0L) {
					// Elapsed seconds, rounded down: left at 1,000,000 ms and back at 1,181,000 ms
					// gives 181 s, which locks; exactly 180 s does not.
					long time_s = (System.currentTimeMillis() - lockTime) / 1000;
					if(time_s > 3 * 60) { // 判断是是否超过3分钟
						ZCApplication.isRunBackground = false;
						Intent intent = new Intent(this, LockActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intent);
					}
				}
				// Cleared whether or not the lock opened, so only a new trip to the background
				// arms the check again.
				ZCApplication.isRunBackground = false;
			} 
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		readLockSettings();
		if(ZCApplication.getInstance().getCurrentUser() != null && lockState && !lockPWD.equals("")) {
			// Stamps the time only when the whole app leaves the foreground, not when one of its
			// own screens covers another.
			if(!PhoneUtil.isAppOnForeground(this)){ // APP进入后台
				ZCApplication.isRunBackground = true;
				SharePreferenceUtil.setParam(this, "lockTime", System.currentTimeMillis());
			}
		}
	}

	/** The lock may be set or cleared, and the user signed in or out, after this screen was made. */
	private void readLockSettings() {
		lockPWD = (String) SharePreferenceUtil.getParam(this, "lockPWD", "");
		lockState = (Boolean) SharePreferenceUtil.getParam(this, "lockState", false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mScreenBroad);
		AppManager.getActivityManager(this).removeActivity(this);
	}

	/** 微信登录的Activity */
	protected void loginWeChat() {
		Intent intent = new Intent(this, WeChatLoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	/**
	 * 动画效果finish当前Activity
	 */
	protected void finishActivity() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Gives the system back key the same exit animation as finishActivity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 加载布局
	 */
	protected abstract void loadViewLayout();

	/**
	 * 初始化控件
	 */
	protected abstract void initView();

	/**
	 * 初始化数据
	 */
	protected abstract void initData();

}
