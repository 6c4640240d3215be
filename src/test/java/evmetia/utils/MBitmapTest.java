/*
 * Checks that MBitmap.crop takes its size from the rect on an 800 × 300 bitmap, and that a
 * recycled MBitmap gives null from crop.
 */
package evmetia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MBitmapTest {

	/** PreviewActivity splits its loading picture into two halves this way. */
	@Test
	public void cropTakesTheRectsWidthAndHeight() {
		Bitmap source = Bitmap.createBitmap(800, 300, Bitmap.Config.ARGB_8888);
		MBitmap bmps = MBitmapFactory.createMBitmapFromBitmap(source, false);
		// Built from (400, 0, 800, 300): the right half at full height, so the crop must be 400
		// wide and 300 high.
		MRect right = new MRect(bmps.getWidth() / 2, 0, bmps.getWidth(), bmps.getHeight());
		MBitmap half = bmps.crop(right);
		assertEquals(right.width(), half.getWidth());
		assertEquals(300, half.getHeight());
		bmps.recycle();
		assertNull(bmps.crop(right));
	}
}
