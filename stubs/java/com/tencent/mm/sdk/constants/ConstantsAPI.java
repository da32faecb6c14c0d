/*
 * Stand-in for the old WeChat SDK's ConstantsAPI: the command types of the requests and
 * responses this app's WeChat stand-in handles.
 */
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

	public static final int COMMAND_SENDAUTH = 1;
	public static final int COMMAND_SENDMESSAGE_TO_WX = 2;

	private ConstantsAPI() {
	}
}
