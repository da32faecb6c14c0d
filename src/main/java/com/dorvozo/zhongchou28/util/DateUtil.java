/*
 * Returns the current default-time-zone time as a 14-digit yyyyMMddHHmmss string, formatted fresh
 * on each call.
 */
package com.dorvozo.zhongchou28.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 时间工具类。
 * 
 */
public class DateUtil {

	public static String getCurrentDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format((Calendar.getInstance()).getTime());
	}
}
