/*
 * Static factory over MBitmap's package-visible native constructors. It turns a zero handle into
 * null and records the flags each source gives.
 */
package evmetia.utils;

import android.graphics.Bitmap;

/**
 * Makes native-library bitmaps (MBitmap). Each method returns null when the native part gives
 * no handle.
 */
public final class MBitmapFactory {

	private MBitmapFactory() {
	}

	/**
	 * A blank bitmap of the given size and colour space (one of MColorSpace).
	 */
	public static MBitmap createMBitmapBlank(int width, int height, int colorSpace) {
		int handle = MBitmap.native_CreateBlank(width, height, colorSpace);
		// Blank bitmaps are always marked mutable and without alpha, whatever the colour space.
		return handle == 0 ? null : new MBitmap(handle, true, false);
	}

	/**
	 * Copies the pixels of an Android bitmap, so the caller may recycle it afterwards.
	 */
	public static MBitmap createMBitmapFromBitmap(Bitmap bitmap, boolean isMutable) {
		if (bitmap == null || bitmap.isRecycled())
			return null;
		int handle = MBitmap.native_CreateFromBitmap(bitmap);
		// A null or recycled source gives null before any native call; alpha is taken from the
		// source.
		return handle == 0 ? null : new MBitmap(handle, isMutable, bitmap.hasAlpha());
	}
}
