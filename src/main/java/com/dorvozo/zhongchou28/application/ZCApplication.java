/*
 * Runs once per process before any activity. onCreate records the singleton, loads the first
 * stored User through LitePal, configures the global ImageLoader and may reset the password-retry
 * counter kept in shared preferences. Other code reaches this state through getInstance and the
 * static flags.
 */
package com.dorvozo.zhongchou28.application;

import android.content.Context;

import com.dorvozo.zhongchou28.bean.User;
import com.dorvozo.zhongchou28.util.SharePreferenceUtil;
import com.dorvozo.zhongchou28.util.StringUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;

public class ZCApplication extends LitePalApplication  {
	private User user;
	private String userAgent;
	/**
	 * Read at startup from the "tryNum" preference, which defaults to 5.
	 */
	private int tryNum;// 密码尝试次数
	
	/**
	 * These static flags are shared across the process and are not persisted, so they reset when
	 * the process restarts.
	 */
	public static boolean isRunBackground = false;   // 是否在后台运行
	public static boolean isExperienceGode = false; // 是否是体验购
	/** 单例 */
	private static ZCApplication mInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		// 单例
		mInstance = this;
		// findFirst gives the first saved User row or null when none exists, so getCurrentUser can
		// be null.
		user = DataSupport.findFirst(User.class);
		// 初始化ImageLoader
		ZCApplication.initImageLoader(getApplicationContext());
		// 密码尝试次数
		tryNum = (Integer) SharePreferenceUtil.getParam(getContext(), "tryNum", 5);
		// 剩余次数在0和5之间,且不是出错的同一天,次数重置
		if (tryNum < 5 && tryNum > 0&& !StringUtil.getCurrentDate().equals(SharePreferenceUtil.getParam(getContext(),"errorDate", "1970-01-01"))) {
			SharePreferenceUtil.setParam(getContext(), "tryNum", 5);
		}
	
	}
	
	/** 配置ImageLoader属性 */
	private static void initImageLoader(Context context) {
		// LIFO makes the newest requests load first, so rows just scrolled into view get their
		// images before rows already scrolled past. Disk files are named by the MD5 of the URI,
		// WeakMemoryCache lets the garbage collector reclaim bitmaps, and only one decoded size
		// per URI is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(10 * 1024 * 1024) // 10M缓存文件
				.diskCache(new UnlimitedDiscCache(StorageUtils.getCacheDirectory(context)))
				.memoryCache(new WeakMemoryCache())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		// This init must happen before any displayImage call, such as the one in SearchAdapter.
		ImageLoader.getInstance().init(config);
	}
	
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static ZCApplication getInstance() {
		return mInstance;
	}
	
	public void setUser(User user) {
		this.user = user;
	}
	
	public User getCurrentUser() {
		return user;
	}
	
	public static boolean isIsExperienceGode() {
		return isExperienceGode;
	}

	public static void setIsExperienceGode(boolean isExperienceGode) {
		ZCApplication.isExperienceGode = isExperienceGode;
	}
	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	
}
