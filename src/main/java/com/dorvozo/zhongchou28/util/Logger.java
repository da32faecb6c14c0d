/*
 * Gates each android.util.Log call on the public, mutable DEBUG_LEVEL, which any class can change
 * at run time. Each method returns Log's result when the level passes and 0 when the message is
 * dropped.
 */
package com.dorvozo.zhongchou28.util;

import android.util.Log;

/** 
 * 说明：包装了android.util.Log，实现级别日志管理功能。 
 */  
public class Logger {
	/**
	 * The tests use a strict greater-than, so a level prints only when DEBUG_LEVEL exceeds its
	 * number: e needs 2 or more, w 3, i 4, d 5 and v 6. With DEBUG_LEVEL at 3, e and w print while
	 * i, d and v stay silent.
	 */
	private static final int ERROR = 1;
	private static final int WARN = 2;
	private static final int INFO = 3;
	private static final int DEBUG = 4;
	private static final int VERBOSE = 5;
	//日志输出级别，默认为0，不输出任何日志
	public static int DEBUG_LEVEL = 0;
	/** 
	 * 输出详细信息 
	 * @param className 输出日志的类名与函数名 
	 */  
	public static int v(String className, String msg){
		return (DEBUG_LEVEL > VERBOSE ? Log.v(className, msg) : 0);  
	}
	public static int v(String className, String msg, Throwable tr){ 
		return (DEBUG_LEVEL > VERBOSE ? Log.v(className, msg, tr) : 0);  
	}
	
	public static int d(String className, String msg){
		return (DEBUG_LEVEL > DEBUG ? Log.d(className, msg) : 0);  
	}
	
	public static int d(String className, String msg, Throwable tr) {  
		return (DEBUG_LEVEL > DEBUG ? Log.d(className, msg, tr) : 0);  
	} 
	
	public static int i(String className, String msg){  
		return (DEBUG_LEVEL > INFO ? Log.i(className, msg) : 0);  
	}
	
	/** 
	 * 输出普通信息 
	 * @param className 输出日志的类名与函数名 
	 */  
	public static int i(String className, String msg, Throwable e) {
		return (DEBUG_LEVEL > INFO ? Log.i(className, msg, e) : 0);  
	}
	
	public static int w(String className, String msg) {
		return (DEBUG_LEVEL > WARN ? Log.w(className, msg) : 0);  
	}
	/** 
	 * 输出警告信息 
	 * @param className 输出日志的类名与函数名 
	 */  
	public static int w(String className, String msg, Throwable e){
		return (DEBUG_LEVEL > WARN ? Log.w(className, msg, e) : 0);  
    }
	public static int e(String className, String msg){
		return (DEBUG_LEVEL > ERROR ? Log.e(className, msg) : 0);  
    }
	
	public static int e(String className, String msg, Throwable e) {
		return (DEBUG_LEVEL > ERROR ? Log.e(className, msg, e) : 0);  
    }
}
