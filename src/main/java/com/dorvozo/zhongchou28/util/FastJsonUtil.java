package com.dorvozo.zhongchou28.util;

import com.alibaba.fastjson.JSON;

/**
 * JSON解析工具类。
 */
public class FastJsonUtil {

	/**
	 * Parses a JSON object into the given class. Returns null for null, blank or unparseable
	 * input, so callers only need a null check.
	 */
	public static <T> T parseObject(String json, Class<T> clazz) {
		// Input made only of whitespace counts as blank.
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			return JSON.parseObject(json, clazz);
		} catch (Exception e) {
			// The whole input is written to the log.
			Logger.e("FastJsonUtil", "parse failed: " + json, e);
			return null;
		}
	}
}
