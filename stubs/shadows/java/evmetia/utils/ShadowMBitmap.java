package evmetia.utils;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the bitmap natives of the arcimgutils image library (not available here): a
 * native bitmap is an ARGB pixel array kept under its handle.
 */
@Implements(value = MBitmap.class, isInAndroidSdk = false)
public class ShadowMBitmap {

	private static final class Pixels {
		final int width;
		final int height;
		final int[] argb;

		Pixels(int width, int height) {
			this.width = width;
			this.height = height;
			this.argb = new int[width * height];
		}
	}

	private static final AtomicInteger NEXT = new AtomicInteger(0x100);
	private static final Map<Integer, Pixels> BITMAPS = new ConcurrentHashMap<Integer, Pixels>();

	public static boolean exists(int handle) {
		return BITMAPS.containsKey(handle);
	}

	private static int put(Pixels p) {
		int handle = NEXT.incrementAndGet();
		BITMAPS.put(handle, p);
		return handle;
	}

	@Implementation
	protected static int native_CreateBlank(int width, int height, int colorSpace) {
		return width <= 0 || height <= 0 ? 0 : put(new Pixels(width, height));
	}

	@Implementation
	protected static int native_CreateFromBitmap(Object bitmap) {
		Bitmap b = (Bitmap) bitmap;
		Pixels p = new Pixels(b.getWidth(), b.getHeight());
		b.getPixels(p.argb, 0, p.width, 0, 0, p.width, p.height);
		return put(p);
	}

	@Implementation
	protected int native_GetWidth(int bitmap) {
		Pixels p = BITMAPS.get(bitmap);
		return p == null ? 0 : p.width;
	}

	@Implementation
	protected int native_GetHeight(int bitmap) {
		Pixels p = BITMAPS.get(bitmap);
		return p == null ? 0 : p.height;
	}

	/** alpha is the percentage of the new colour over the old pixel. */
	@Implementation
	protected int native_FillColor(int bitmap, int rgb, MRect rect, Object mask, int alpha) {
		Pixels p = BITMAPS.get(bitmap);
		if (p == null)
			return 2;
		MRect r = rect == null ? new MRect(0, 0, p.width, p.height) : rect;
		int a = Math.max(0, Math.min(alpha, 100));
		for (int y = Math.max(0, r.top); y < Math.min(p.height, r.bottom); y++) {
			for (int x = Math.max(0, r.left); x < Math.min(p.width, r.right); x++) {
				int old = p.argb[y * p.width + x];
				int c = 0xff000000;
				for (int shift = 0; shift < 24; shift += 8) {
					int mixed = (((rgb >> shift) & 0xff) * a + ((old >> shift) & 0xff) * (100 - a)) / 100;
					c |= mixed << shift;
				}
				p.argb[y * p.width + x] = c;
			}
		}
		return 0;
	}

	/** The rect is clipped to the bitmap; nothing left gives 0. */
	@Implementation
	protected int native_Crop(int bitmap, MRect rect) {
		Pixels p = BITMAPS.get(bitmap);
		if (p == null)
			return 0;
		int left = Math.max(0, rect.left);
		int top = Math.max(0, rect.top);
		int right = Math.min(p.width, rect.right);
		int bottom = Math.min(p.height, rect.bottom);
		if (right <= left || bottom <= top)
			return 0;
		Pixels c = new Pixels(right - left, bottom - top);
		for (int y = 0; y < c.height; y++)
			System.arraycopy(p.argb, (top + y) * p.width + left, c.argb, y * c.width, c.width);
		return put(c);
	}

	@Implementation
	protected void native_Free(int bitmap) {
		BITMAPS.remove(bitmap);
	}
}
