/*
 * Encodes a bitmap into an in-memory PNG byte array, optionally recycling the bitmap afterwards.
 */
package com.dorvozo.zhongchou28.util;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

/**
 * 文件工具类。
 */
public class FileUtil {

	/**
	 * Bitmap转为PNG字节数组（用作微信分享缩略图）；needRecycle为true时转换后回收bitmap
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// Recycling waits until compress has finished, since encoding needs the pixels.
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
