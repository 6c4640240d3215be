package com.arcsoft.snsalbum.share;

/**
 * The type of ShareSnsActivity.mShareListener, which nothing assigns or calls.
 */
public interface ShareRequestListener {
}
