/*
 * Both public methods choose a source rectangle, either the whole picture or a centre crop, and
 * hand it to draw. draw paints that rectangle into a newly allocated bitmap of the asked size,
 * with filtering.
 */
package com.arcsoft.snsalbum.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Scaled copies of bitmaps. Both methods return a new width x height bitmap in the given config
 * (null for a null or recycled source) and leave the source as it is.
 */
public class BitmapUtils {

    /**
     * Scales the whole picture to width x height, stretching it if the aspect ratio differs.
     */
    public static Bitmap getScaleBitmap(Bitmap src, int width, int height, Bitmap.Config config) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        return draw(src, new Rect(0, 0, src.getWidth(), src.getHeight()), width, height, config);
    }

    /**
     * Scales the picture to cover width x height, keeping its aspect ratio, and cuts off what
     * overhangs on both sides equally (a centre crop).
     */
    public static Bitmap getResizeBitmap(Bitmap src, int width, int height, Bitmap.Config config) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        Rect crop;
        // Compare w/h with width/height without dividing: the wider side is cut.
        if ((long) w * height > (long) width * h) {
            int cw = (int) ((long) h * width / height);
            crop = new Rect((w - cw) / 2, 0, (w - cw) / 2 + cw, h);
        } else {
            // Equal ratios land here with ch = h, so nothing is cut. A zero width or height throws
            // ArithmeticException in the division.
            int ch = (int) ((long) w * height / width);
            crop = new Rect(0, (h - ch) / 2, w, (h - ch) / 2 + ch);
        }
        return draw(src, crop, width, height, config);
    }

    private static Bitmap draw(Bitmap src, Rect from, int width, int height, Bitmap.Config config) {
        Bitmap dst = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(dst);
        // Bilinear filtering smooths the scaled result; createBitmap above throws for a width or
        // height of zero.
        canvas.drawBitmap(src, from, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return dst;
    }
}
