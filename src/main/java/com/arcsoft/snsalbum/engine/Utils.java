/*
 * Static helpers for URL encoding in UTF-8, image size arithmetic and bitmap decoding, plus string
 * keys for request parameters. loadBitmap chains the others. It reads the image bounds, fits them
 * into a box with calcFitinSize, and picks a subsampling factor with calcSampleSize. It then
 * decodes, scales down any remaining excess, and rotates by the EXIF orientation. isValidImage and
 * getImageSize use the bounds-only decode to check a file without loading its pixels.
 */
package com.arcsoft.snsalbum.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Build;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class Utils {

	public final static int INVALID_ID = 0;
	public static final String KEY_PRIVATE = "public";
	public static final String KEY_SIGNATURE = "signature";
	public static final String KEY_AUTH_ID = "authid";
	public static final String KEY_USER_ID = "userId";
	public static final String KEY_FRIEND_ID = "friendId";
	public static final String KEY_ALBUM_SHARE_ID = "shareId";
	public static final String KEY_ALBUM_NEW_SHARE_ID = "newShareId";
	public static final String KEY_PRE_ID = "preId";
	public static final String KEY_REFRESH_FLAG = "refresh";
	public static final String KEY_REQUEST_ID = "id";
	public static final String KEY_COUNT = "count";
	public static final String KEY_REPORT_ID = "reportId";
	public static final String KEY_MOCK_ALBUM_ID = "mockAlbumId";
	public static final String KEY_USER_NAME = "userName";
	public static final String KEY_SEX = "sex";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_SHARE_SINA = "share_sina";
	public static final String KEY_SHARE_TENCENT = "share_tencent";
	public static final String KEY_SHARE_RENREN = "share_renren";

	/**
	 * Returns null for null input or when UTF-8 is unsupported. URLDecoder throws
	 * IllegalArgumentException for a malformed percent sequence.
	 */
	public static String URLDecode(String url) {
		String decodeUrl = null;
		if (url != null) {
			try {
				decodeUrl = URLDecoder.decode(url, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return decodeUrl;
	}

	/**
	 * Null input gives null. If encoding fails, the input is returned unencoded. URLEncoder uses
	 * form encoding, so spaces become '+'.
	 */
	public static String URLEncode(String originalUrl) {
		if (originalUrl == null) {
			return null;
		}
		String newUrl = new String(originalUrl);
		try {
			newUrl = URLEncoder.encode(newUrl, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return newUrl;
	}

	/**
	 * An image that already fits is returned at its own size. Otherwise the cross-multiplication
	 * compares aspect ratios without dividing, and the tighter side sets the ratio. For example,
	 * 4000x3000 into 1000x1000 gives 4000000000 > 3000000000, a ratio of 0.25 and a result of
	 * 1000x750. A side that truncates to 0 is raised to 1.
	 */
	public static Point calcFitinSize(int originW, int originH, int newW,
			int newH) {
		Point p = new Point(originW, originH);
		if (originW > newW || originH > newH) {
			float ratio;
			if (originW * newH > newW * originH) {
				ratio = newW / (float) originW;
			} else {
				ratio = newH / (float) originH;
			}
			p.x = (int) (originW * ratio);
			p.y = (int) (originH * ratio);

			if (p.x < 1) {
				p.x = 1;
			}
			if (p.y < 1) {
				p.y = 1;
			}
		}
		return p;
	}

	/**
	 * Only subsamples when the target is smaller on both axes, and takes the larger truncated
	 * quotient. For example, 4000x3000 to 1000x750 gives 4, while 1500x1000 to 1000x666 gives 1.
	 * BitmapFactory treats the factor as a power of two and rounds down.
	 */
	public static int calcSampleSize(int originW, int originH, int newW, int newH) {
		int sampleSize = 1;

		// scale image size if big
		if (newW < originW && newH < originH) {
			sampleSize = originW / newW;
			if (originH / newH > sampleSize) {
				sampleSize = originH / newH;
			}
		}

		return sampleSize;
	}

	/**
	 * Null is a no-op. Every Throwable from close is swallowed, Errors included.
	 */
	public static void closeSilently(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (Throwable t) {
			// do nothing
		}
	}

	/**
	 * Sets the inNativeAlloc field reflectively only where the platform declares it. A missing
	 * field is logged only below API 14. The ARGB_8888 config is set whatever the reflection
	 * outcome.
	 */
	public static BitmapFactory.Options createNativeAllocOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		Field field = null;
		try {
			field = BitmapFactory.Options.class
					.getDeclaredField("inNativeAlloc");
		} catch (SecurityException e1) {
			e1.printStackTrace();
			field = null;
		} catch (NoSuchFieldException e1) {
			if (Build.VERSION.SDK_INT < 14) {
				e1.printStackTrace();
			}
			field = null;
		}
		if (field != null) {
			field.setAccessible(true);
			try {
				field.setBoolean(options, true);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return options;
	}

	/**
	 * @return result[0]:width,result[1]:height
	 */
	public static int[] getImageSize(String pathName, boolean considerRotation) {
		// inJustDecodeBounds reads only the dimensions. A file that cannot be decoded yields
		// non-positive sizes, which isValidImage relies on.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		int[] result = new int[2];
		result[0] = options.outWidth;
		result[1] = options.outHeight;
		if (considerRotation) {
			ExifInterface exif = null;
			try {
				exif = new ExifInterface(pathName);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (exif != null) {
				int orientation = ExifInterface.ORIENTATION_UNDEFINED;
				orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_UNDEFINED);
				// For 90 or 270 degree EXIF orientations, width and height are swapped to match
				// the displayed image. If the EXIF data cannot be read, the raw size stands.
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90
						|| orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					result[0] = options.outHeight;
					result[1] = options.outWidth;
				}
			}
		}
		return result;
	}

	/**
	 * The filename must not be null, because new File(null) throws NullPointerException.
	 */
	public static boolean isValidImage(String filename) {
		File f = new File(filename);
		if (f.exists()) {
			int[] size = Utils.getImageSize(filename, false);
			if (size[0] > 0 && size[1] > 0) {
				return true;
			}
		}
		return false;
	}

	public static Bitmap loadBitmap(String filename, int size) {
		BitmapFactory.Options options = Utils.createNativeAllocOptions();
		BitmapFactory.Options tmpOptions = new BitmapFactory.Options();
		tmpOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, tmpOptions);
		int width = tmpOptions.outWidth;
		int height = tmpOptions.outHeight;
		Point p = new Point(width, height);
		// With size 0 or less, p keeps the original size, so no sampling or rescaling happens.
		if (size > 0) {
			p = Utils.calcFitinSize(width, height, size, size);
			int s = Utils.calcSampleSize(width, height, p.x, p.y);
			options.inSampleSize = s;
		}
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(filename, options);
			if (bitmap != null) {
				// Integer subsampling can overshoot the target, so the result is scaled exactly to
				// p. For 3000x2000 with size 1000, p is 1000x666 and the factor is 3.
				// BitmapFactory then uses 2, decoding 1500x1000, which is scaled to 1000x666.
				if (bitmap.getWidth() > p.x || bitmap.getHeight() > p.y) {
					bitmap = Bitmap.createScaledBitmap(bitmap, p.x, p.y, true);
				}
			}
		} catch (java.lang.OutOfMemoryError e) {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			e.printStackTrace();
		}

		ExifInterface exif = null;
		try {
			exif = new ExifInterface(filename);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Only the 90, 180 and 270 orientations rotate. Any other EXIF value, or a failed EXIF
		// read, leaves the bitmap as decoded.
		if (bitmap != null && exif != null) {
			int degree = 0;
			int orientation = ExifInterface.ORIENTATION_UNDEFINED;
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
			if (degree > 0) {
				bitmap = rotate(bitmap, degree);
			}
		}
		return bitmap;
	}

	/**
	 * Rotates about the centre. createBitmap with the matrix returns the rotated bounds, so 90 or
	 * 270 swaps the dimensions. The source is recycled only when a new bitmap was produced. On
	 * out-of-memory the unrotated input is returned.
	 */
	public static Bitmap rotate(Bitmap bitmap, int rotation) {
		if (rotation == 0 || bitmap == null)
			return bitmap;
		Matrix mMatrix = new Matrix();
		mMatrix.setRotate(rotation, bitmap.getWidth() / 2.0f,
				bitmap.getHeight() / 2.0f);
		try {
			Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
					mMatrix, true);
			if (bitmap != temp) {
				bitmap.recycle();
				bitmap = temp;
			}
		} catch (OutOfMemoryError ex) {
		}
		return bitmap;
	}
}
