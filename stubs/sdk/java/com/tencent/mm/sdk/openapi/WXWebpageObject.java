package com.tencent.mm.sdk.openapi;

/**
 * Stand-in, part of the WeChat stand-in (see WXAPIFactory).
 */
public class WXWebpageObject {
	public String webpageUrl;
}
