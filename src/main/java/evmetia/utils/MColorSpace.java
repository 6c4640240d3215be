/*
 * Holds the colorSpace codes that MBitmapFactory.createMBitmapBlank passes to the native library
 * as they are.
 */
package evmetia.utils;

/**
 * Pixel formats of the native image library. MContext.createBitmap also accepts the bare value
 * 0x64000000 (1677721600), which is none of these.
 */
public final class MColorSpace {
	/** 24 bits a pixel, bytes in B, G, R order */
	public static final int MPAF_RGB24_B8G8R8 = 0x16000777;
	/** 24 bits a pixel, bytes in R, G, B order */
	public static final int MPAF_RGB24_R8G8B8 = 0x16001777;
	/** 32 bits a pixel, bytes in B, G, R, A order */
	public static final int MPAF_RGB32_B8G8R8A8 = 0x37000777;

	private MColorSpace() {
	}
}
