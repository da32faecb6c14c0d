/*
 * Slides a view vertically by PhoneUtil.dip2px(context, 115) over 300 ms: animationIn brings it up
 * from below into place, and animationOut moves it back down.
 */
package com.dorvozo.zhongchou28.util;

import android.content.Context;
import android.view.View;
import android.view.animation.TranslateAnimation;

public class LoginAnimUitl {
	
	public static void animationIn(Context context, View animView) {
		TranslateAnimation translateAnimationIn = new TranslateAnimation(
				0, 0, PhoneUtil.dip2px(context, 115), 0);
		translateAnimationIn.setDuration(300);
		// fillAfter keeps the end offset drawn, though the view's layout position and touch area
		// stay where they were.
		translateAnimationIn.setFillAfter(true);
		animView.startAnimation(translateAnimationIn);
	}

	public static void animationOut(Context context, View animOut) {
		TranslateAnimation translateAnimationOut = new TranslateAnimation(
				0, 0, 0, PhoneUtil.dip2px(context, 115));
		translateAnimationOut.setDuration(300);
		translateAnimationOut.setFillAfter(true);
		animOut.startAnimation(translateAnimationOut);
	}
}
