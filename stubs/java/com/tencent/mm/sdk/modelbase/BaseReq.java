/*
 * Stand-in for the old WeChat SDK's BaseReq: the common type of the requests this app sends
 * through IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;

	/** One of the ConstantsAPI.COMMAND_* values. */
	public abstract int getType();
}
