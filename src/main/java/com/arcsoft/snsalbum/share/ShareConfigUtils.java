/*
 * Encodes a bitmap as lossless PNG bytes, where 100 as the quality setting has no effect.
 */
package com.arcsoft.snsalbum.share;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ShareConfigUtils {

	/**
	 * The bitmap as PNG bytes, as the WeChat message thumbnail and the "WEIXIN_BITMAP" extra carry
	 * it.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
