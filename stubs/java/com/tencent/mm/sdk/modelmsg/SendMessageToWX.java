/*
 * Stand-in for the old WeChat SDK's SendMessageToWX: the request that shares a message to a
 * WeChat chat or to Moments, and its answer.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {

		/** Share to a chat. */
		public static final int WXSceneSession = 0;
		/** Share to Moments. */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
		}
	}

	public static class Resp extends BaseResp {

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
		}
	}
}
