package com.tencent.mm.sdk.openapi;

/**
 * Stand-in, part of the WeChat stand-in (see WXAPIFactory): the app's handle on WeChat.
 */
public interface IWXAPI {
	/**
	 * Only these four calls exist here; the WeChat SDK's IWXAPI also has handleIntent, openWXApp
	 * and more.
	 */
	boolean registerApp(String appId);

	void unregisterApp();

	boolean isWXAppInstalled();

	boolean sendReq(SendMessageToWX.Req req);
}
