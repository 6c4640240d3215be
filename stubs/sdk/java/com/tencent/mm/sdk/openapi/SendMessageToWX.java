package com.tencent.mm.sdk.openapi;

/**
 * Stand-in, part of the WeChat stand-in (see WXAPIFactory): a message for a chat or for Moments.
 */
public final class SendMessageToWX {
	private SendMessageToWX() {
	}

	public static class Req {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
