/*
 * Stand-in for the old WeChat SDK's IWXAPI: the WeChat sign-in and share service as this app
 * calls it. WXAPIFactory makes the stand-in implementation.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** Sends a SendAuth.Req or SendMessageToWX.Req; the answer comes to WXEntryActivity. */
	boolean sendReq(BaseReq req);

	/**
	 * Reads an answer out of the intent WXEntryActivity was started with and hands it to
	 * handler.onResp; false when the intent carries no answer.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
