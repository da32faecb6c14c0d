package com.dorvozo.zhongchou28.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 字符串工具类。
 */
public class StringUtil {

	/**
	 * 判断字符串是否为null或空串（不去空格）
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 判断是否为手机号码：1开头的11位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		// The whole string must match, and mobiles must not be null. Example: "13800000000"
		// passes; "+8613800000000" fails.
		return mobiles.matches("1\\d{10}");
	}

	/**
	 * 当前日期，精确到天，如2016-05-20。与DateUtil.getCurrentDate()（yyyyMMddHHmmss）不同。
	 */
	public static String getCurrentDate() {
		// A new formatter is made each call because SimpleDateFormat is not thread-safe. It uses
		// the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format((Calendar.getInstance()).getTime());
	}

	/**
	 * 解析支付链接（/App/Project/balance）中的参数，见parseUrlParams
	 */
	public static HashMap<String, String> getParameterMap(String url) {
		return parseUrlParams(url);
	}

	/**
	 * 解析项目详情链接中的参数（id、actor、user_type、type），见parseUrlParams
	 */
	public static HashMap<String, String> getEditProjectParams(String url) {
		return parseUrlParams(url);
	}

	/**
	 * 金额显示串转为可被Float.valueOf解析的数字串：去掉￥/¥、千位分隔符、空格、单位等，
	 * 如"￥1,234.50"得"1234.50"；为空时得"0"。
	 */
	public static String getHandleMoney(String money) {
		if (money == null) {
			return "0";
		}
		// Keeps only digits, dots and minus signs. Example: "￥1,234.50元" gives "1234.50". Several
		// dots are kept as they are.
		String number = money.replaceAll("[^0-9.\\-]", "");
		return number.length() == 0 ? "0" : number;
	}

	/**
	 * Collects the parameters of a link, values left as they are (not URL-decoded):
	 * <ul>
	 * <li>k=v pairs of the query string;</li>
	 * <li>ThinkPHP path pairs at the end of the route, e.g. .../Project/detail/id/5/type/4.html.
	 * The route is the "s" query value (index.php?s=/App/Project/...) if there is one, else the
	 * path. A trailing ".html" is dropped. Pairs are taken from the right, so whatever comes before
	 * them (entry file, module/controller/action) does not shift them; pairs formed from that prefix
	 * never override a real one.</li>
	 * </ul>
	 * A link without parameters gives an empty map.
	 */
	private static HashMap<String, String> parseUrlParams(String url) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (url == null) {
			return params;
		}
		String route = url;
		// The fragment is dropped first, so a '?' or '=' inside it is never read as a parameter.
		int hashIndex = route.indexOf('#');
		if (hashIndex >= 0) {
			route = route.substring(0, hashIndex);
		}
		int queryIndex = route.indexOf('?');
		if (queryIndex >= 0) {
			String query = route.substring(queryIndex + 1);
			route = route.substring(0, queryIndex);
			for (String pair : query.split("&")) {
				int eqIndex = pair.indexOf('=');
				// Pairs without '=' or with an empty key are skipped. "a=" gives an empty value. A
				// repeated key keeps its last value.
				if (eqIndex <= 0) {
					continue;
				}
				String key = pair.substring(0, eqIndex);
				String value = pair.substring(eqIndex + 1);
				// "s" carries the route, so it is not returned as a parameter.
				if (key.equals("s")) {
					route = value;
				} else {
					params.put(key, value);
				}
			}
		}
		// 去掉协议和主机名
		route = route.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.\\-]*://[^/]*", "");
		// ".html" is removed before splitting, so the last value reads "4" and not "4.html".
		if (route.endsWith(".html")) {
			route = route.substring(0, route.length() - ".html".length());
		}
		while (route.startsWith("/")) {
			route = route.substring(1);
		}
		while (route.endsWith("/")) {
			route = route.substring(0, route.length() - 1);
		}
		if (route.length() == 0) {
			return params;
		}
		String[] segments = route.split("/");
		// Example: "index.php/App/Project/detail/id/5/type/4" gives type=4, id=5, then prefix
		// pairs Project=detail and index.php=App. With an odd count, the first segment is left
		// unpaired.
		for (int i = segments.length - 1; i > 0; i -= 2) {
			String key = segments[i - 1];
			// Query pairs and pairs nearer the end win over pairs formed further left.
			if (!params.containsKey(key)) {
				params.put(key, segments[i]);
			}
		}
		return params;
	}
}
