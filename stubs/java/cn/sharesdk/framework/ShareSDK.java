/*
 * Stand-in for ShareSDK's ShareSDK facade: hands out the stand-in share platforms by name
 * (QZone.NAME, SinaWeibo.NAME); never null.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

public final class ShareSDK {

	private ShareSDK() {
	}

	/**
	 * Does nothing here, unlike the real SDK, which sets itself up.
	 */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String platformName) {
		if (QZone.NAME.equals(platformName)) {
			return new QZone(context);
		}
		if (SinaWeibo.NAME.equals(platformName)) {
			return new SinaWeibo(context);
		}
		return new Platform(context, platformName);
	}

	public static void stopSDK(Context context) {
	}
}
