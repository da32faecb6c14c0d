/*
 * Stand-in for the old WeChat SDK's WXMediaMessage: the message a SendMessageToWX.Req shares
 * (title, description, thumbnail and the shared object).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/** What a message carries, e.g. a WXWebpageObject. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject object) {
		this.mediaObject = object;
	}
}
