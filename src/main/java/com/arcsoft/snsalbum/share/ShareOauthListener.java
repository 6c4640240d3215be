/*
 * Share clears its pending bind before calling any of these.
 */
package com.arcsoft.snsalbum.share;

import android.os.Bundle;

/**
 * The answer to {@link Share#snsBind}. All three are called on the main thread. A completed bind
 * hands on the network's "uid", "token" and "name" (and "secret" where the network has one), and
 * Share has stored them under the tag before onOauthComplete runs.
 */
public interface ShareOauthListener {
	void onOauthComplete(String tag, Bundle values);

	/**
	 * values is null when the sign-in page returned nothing.
	 */
	void onOauthCancel(String tag, Bundle values);

	void onOauthError(String tag, String error);
}
