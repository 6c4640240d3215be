package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in, not the WeChat SDK: share services are not rebuilt. The handle asks the package
 * manager whether WeChat is installed, and sends a message to it as a plain text share (title,
 * description and link) once the app is registered.
 */
public final class WXAPIFactory {
	private static final String WECHAT = "com.tencent.mm";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			private String mAppId;

			public boolean registerApp(String id) {
				mAppId = id;
				return isWXAppInstalled();
			}

			public void unregisterApp() {
				mAppId = null;
			}

			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				if (mAppId == null || req.message == null) {
					return false;
				}
				WXMediaMessage message = req.message;
				String url = message.mediaObject != null ? message.mediaObject.webpageUrl : null;
				// Only the title, description and link reach WeChat, through the plain share
				// screen; thumbData and req.scene are dropped, whereas the SDK passes both to
				// WeChat.
				Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT).setType("text/plain")
						.putExtra(Intent.EXTRA_SUBJECT, message.title)
						.putExtra(Intent.EXTRA_TEXT, message.description + (url != null ? " " + url : ""))
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}
		};
	}
}
