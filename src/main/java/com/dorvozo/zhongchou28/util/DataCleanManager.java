/*
 * Helpers for a cache screen: they give the WebView cache folder under the app files dir, add up
 * file sizes recursively, format a byte count for display, and delete databases or the contents of
 * a folder.
 */
package com.dorvozo.zhongchou28.util;

import java.io.File;
import java.math.BigDecimal;

import android.content.Context;

/**
 * 缓存清理工具类。
 */
public class DataCleanManager {

	/**
	 * WebView缓存目录：files目录下的webcache
	 */
	public static String getWebViewCacheDir(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/webcache";
	}

	/**
	 * 计算文件或目录的大小（字节），不存在时为0
	 */
	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		File[] fileList = file.listFiles();
		// listFiles gives null for a plain file or a missing path, so a file returns its own
		// length and anything else returns 0.
		if (fileList == null) {
			return file.isFile() ? file.length() : 0;
		}
		for (File child : fileList) {
			if (child.isDirectory()) {
				size = size + getFolderSize(child);
			} else {
				size = size + child.length();
			}
		}
		return size;
	}

	/**
	 * 格式化大小：不足1KB为"0KB"，否则为保留两位小数的KB/MB/GB
	 */
	public static String getFormatSize(double size) {
		// Each step divides by 1024 and stops at the first unit below 1024; e.g. 1,572,864 bytes
		// is 1536 KB, then 1.5 MB, shown as "1.50MB".
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return "0KB";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			return scale(kiloByte) + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return scale(megaByte) + "MB";
		}
		return scale(gigaByte) + "GB";
	}

	private static String scale(double value) {
		// Going through Double.toString and BigDecimal rounds the shown decimal half up to two
		// places; e.g. 1.005 gives "1.01".
		return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP)
				.toPlainString();
	}

	/**
	 * 按名字删除应用的数据库
	 */
	public static void cleanDatabaseByName(Context context, String dbName) {
		context.deleteDatabase(dbName);
	}

	/**
	 * 删除文件；是目录时递归删除其中的全部内容，目录本身保留（系统缓存目录仍被图片缓存等使用）
	 */
	public static void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Each child is removed along with its own subtree, while the folder passed in
					// is kept.
					deleteRecursively(child);
				}
			}
		} else {
			file.delete();
		}
	}

	/** 删除文件或目录（连同目录本身） */
	private static void deleteRecursively(File file) {
		deleteFile(file);
		file.delete();
	}
}
