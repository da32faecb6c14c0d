/*
 * Stand-in for the old WeChat SDK's WXWebpageObject: a web page link shared in a WXMediaMessage.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;

	public WXWebpageObject() {
	}
}
