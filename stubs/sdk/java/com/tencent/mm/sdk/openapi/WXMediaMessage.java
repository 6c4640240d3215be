package com.tencent.mm.sdk.openapi;

/**
 * Stand-in, part of the WeChat stand-in (see WXAPIFactory).
 */
public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public WXWebpageObject mediaObject;

	/**
	 * The SDK's constructor takes any media object, not only a web page.
	 */
	public WXMediaMessage(WXWebpageObject object) {
		mediaObject = object;
	}
}
