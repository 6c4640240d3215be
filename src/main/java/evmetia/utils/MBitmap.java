/*
 * Wraps an int handle to native pixels. Every Java call passes that handle to a native method, and
 * recycle frees the pixels once and sets the handle to 0. After that, fillColor does nothing and
 * crop returns null, and finalize frees pixels that were never recycled. The mutability and alpha
 * flags are only recorded; a cropped copy inherits them.
 */
package evmetia.utils;

/**
 * A bitmap of the native image library. The pixels live on the native side; this object holds
 * their handle, which ni() hands to the texture manager and the other native calls.
 */
public class MBitmap {

	/** The address that is allocated by the native part; 0 once recycled */
	private int mNativeBitmap = 0;
	/**
	 * Recorded from the constructor and copied to crops; no method here reads them otherwise.
	 */
	private boolean mIsMutable;
	private boolean mHasAlpha;

	/**
	 * Wraps a handle made by the native part. The flags are recorded as given.
	 */
	public MBitmap(int nativeBitmap, boolean isMutable, boolean hasAlpha) {
		mNativeBitmap = nativeBitmap;
		mIsMutable = isMutable;
		mHasAlpha = hasAlpha;
	}

	/**
	 * This is the raw native handle. It is 0 after recycle.
	 */
	public final int ni() {
		return mNativeBitmap;
	}

	public int getWidth() {
		return native_GetWidth(mNativeBitmap);
	}

	public int getHeight() {
		return native_GetHeight(mNativeBitmap);
	}

	/**
	 * Fills the rect with an RGB colour. alpha is a percentage: 100 covers the old pixels. A null
	 * rect fills the whole bitmap.
	 */
	public void fillColor(int rgb, MRect rect, Object mask, int alpha) {
		if (mNativeBitmap != 0) {
			// A nonzero handle is passed on. The int that native_FillColor returns is not used.
			native_FillColor(mNativeBitmap, rgb, rect, mask, alpha);
		}
	}

	/**
	 * Returns a new bitmap with the pixels inside the rect, or null when nothing is held or the
	 * native part fails.
	 */
	public MBitmap crop(MRect rect) {
		if (mNativeBitmap == 0 || rect == null)
			return null;
		int handle = native_Crop(mNativeBitmap, rect);
		// The crop is a separate handle, so the caller owns it and must recycle it apart from this
		// bitmap.
		return handle == 0 ? null : new MBitmap(handle, mIsMutable, mHasAlpha);
	}

	/**
	 * Frees the native pixels. A second call does nothing.
	 */
	public void recycle() {
		if (mNativeBitmap != 0) {
			native_Free(mNativeBitmap);
			mNativeBitmap = 0;
		}
	}

	/**
	 * Runs on collection for bitmaps never recycled; any exception from freeing is swallowed so it
	 * cannot escape finalization.
	 */
	protected void finalize() throws Throwable {
		try {
			recycle();
		} catch (Exception ex) {
		}
	}

	/**
	 * Package-visible and static so that MBitmapFactory can make handles before any MBitmap
	 * exists.
	 */
	static native int native_CreateBlank(int width, int height, int colorSpace);

	static native int native_CreateFromBitmap(Object bitmap);

	private native int native_GetWidth(int bitmap);

	private native int native_GetHeight(int bitmap);

	private native int native_FillColor(int bitmap, int rgb, MRect rect, Object mask, int alpha);

	private native int native_Crop(int bitmap, MRect rect);

	private native void native_Free(int bitmap);
}
