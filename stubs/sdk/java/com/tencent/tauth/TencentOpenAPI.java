package com.tencent.tauth;

import android.os.Bundle;

import com.tencent.tauth.http.Callback;

import java.io.IOException;

import sns.oauth.SnsProvider;

/**
 * Stand-in, not the Tencent QQ SDK: share services are not rebuilt. addShare posts the share to
 * the QQ account of the social network stand-in (sns.oauth.SnsProvider) that the token and openid
 * name, and answers with the post's id, or fails.
 */
public final class TencentOpenAPI {
	private TencentOpenAPI() {
	}

	public static void addShare(String accessToken, String appId, String openId, Bundle params, Callback callback) {
		try {
			String uid = SnsProvider.getUser(accessToken).getString("uid");
			if (!uid.equals(openId)) {
				callback.onFail(-1, "openid does not match the token");
				return;
			}
			// Posts only title and url; QQ's add_share also takes comment, summary and images,
			// which are ignored here.
			callback.onSuccess(SnsProvider.updateStatus(accessToken,
					params.getString("title") + " " + params.getString("url")));
		} catch (IOException e) {
			callback.onFail(-1, e.getMessage());
		}
	}
}
