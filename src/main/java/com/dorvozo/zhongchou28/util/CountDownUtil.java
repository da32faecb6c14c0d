/*
 * Counts a button down: start disables it, each tick shows the whole seconds left, and the finish
 * re-enables it with a resend label.
 */
package com.dorvozo.zhongchou28.util;

import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Button;

public class CountDownUtil {
	
	private CountDownTimer countDownTimer;
	private Button button;

	public CountDownUtil(final Button button, String text, int max,
			int interval) {

		this.button = button;

		countDownTimer = new CountDownTimer(max * 1000, interval * 1000 - 10) {

			@Override
			public void onTick(long time) {
				// Adding 15 ms keeps a late tick from truncating a second early: 58995 ms left
				// shows 59, not 58.
				button.setText("剩余" + (time + 15) / 1000 + "秒");
				Log.d("CountDownButtonHelper", "time = " + time + " text = "
						+ ((time + 15) / 1000));
			}

			@Override
			public void onFinish() {
				button.setEnabled(true);
				button.setText("重新发送");
			}
		};
	}

	/**
	 * 启动倒计时
	 */
	public void start() {
		button.setEnabled(false);
		countDownTimer.start();
	}
}
