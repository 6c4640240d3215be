/*
 * Keeps a cache of off-screen bitmaps, one per line of grid cells, fills them asynchronously
 * through an ImageLoader, and paints them onto a caller's canvas. setVisibleLines sets the visible
 * range and restarts loading, and continueLoading walks the visible lines and then lines on both
 * sides, creating or reusing an ImageBlock for each and asking it to request its missing images.
 * Loader callbacks are posted to mHandler. There each finished image is drawn into its block, the
 * shared mPendingRequest count drops, a redraw is requested if the line is visible, and loading
 * continues. doDrawHor and doDrawVer paint cached blocks, or placeholder blocks for lines not yet
 * cached.
 */
package com.arcsoft.snsalbum.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;

import com.arcsoft.snsalbum.creator.base.IImage;
import com.arcsoft.snsalbum.creator.base.IImageList;
import com.arcsoft.snsalbum.creator.base.ImageLoader;
import com.arcsoft.snsalbum.creator.base.Util;

import java.util.HashMap;
import java.util.Iterator;

class ImageBlockManager {
    private static final String TAG = "ImageBlockManager";
    /**
     * Queuing stops once mPendingRequest reaches REQUESTS_HIGH and resumes only after it falls
     * below REQUESTS_LOW, so requests go out in batches rather than one per completed image.
     */
    static final int REQUESTS_HIGH = 6;
    static final int REQUESTS_LOW = 3;
    private int mCacheRows = 1;
    /**
     * Maps a line number to the block holding its rendered cells; new blocks are only created
     * while the map holds fewer than mCacheRows entries.
     */
    private final HashMap<Integer, ImageBlock> mCache;
    private final ImageLoader mLoader;
    private final int mBlockHeight;
    private final int mBlockWidth;
    private final Bitmap mOutline;
    private final int mCount;         // total element count
    private final int mLines;         // total line count
    private final Handler mHandler;
    private final Runnable mRedrawCallback;
    private final IImageList mImageList;
    private final DrawAdapter mDrawAdapter;
    private final GridViewSpecial.LayoutSpec mSpec;
    private final int mLineGrids;
    Paint mBackgroundPaint;
    /**
     * Requests issued and not yet completed or cancelled, shared by every block.
     */
    int mPendingRequest;

    private int mStartLine = 0; // start line number, inclusive
    private int mEndLine = 0;   // end line number, exclusive
    private Bitmap mEmptyBitmap;

    private int mOrientation = 0;

    public interface DrawAdapter {
        void drawImage(Canvas canvas, IImage image, Bitmap b,
                int xPos, int yPos, int w, int h);
    }

    ImageBlockManager(
            Handler handler,
            Runnable redrawCallback,
            IImageList imageList,
            ImageLoader loader,
            DrawAdapter drawAdapter,
            GridViewSpecial.LayoutSpec layoutSpec,
            int lineGrids,
            int blockSize,
            Bitmap outline,
            int orientation,
            int cacheSize,
            int cacheSizeMax) {
        mHandler = handler;
        mRedrawCallback = redrawCallback;
        mImageList = imageList;
        mLoader = loader;
        mDrawAdapter = drawAdapter;
        mSpec = layoutSpec;
        mLineGrids = lineGrids;
        mOutline = outline;
        mCount = imageList.getCount();
        // Ceiling division: 10 images with 4 grids per line give (10 + 3) / 4 = 3 lines, the last
        // one partial.
        mLines = (mCount + mLineGrids - 1) / mLineGrids;
        mCache = new HashMap<Integer, ImageBlock>();
        mPendingRequest = 0;
        mOrientation = orientation;

        // In orientation 0 a block is one cell plus spacing wide and blockSize tall, with its
        // grids stacked downward; otherwise it is one cell plus spacing tall and blockSize wide,
        // with grids running left to right.
        if (mOrientation == 0) {
            mBlockWidth = mSpec.mCellSpacing + mSpec.mCellWidth;
            mBlockHeight = blockSize;
        } else {
            mBlockWidth = blockSize;
            mBlockHeight = mSpec.mCellSpacing + mSpec.mCellHeight;
        }

        mCacheRows = cacheSizeMax;

        // limit the cache size to 10 MB
        int cacheSizeMaxInPixels = 10 * 0x100000;
        // Each ARGB_8888 block costs width * height * 4 bytes: 480 x 200 blocks cost 384000 bytes,
        // so 40 rows exceed the 10485760-byte budget and drop to 10485760 / 384000 = 27, but never
        // below cacheSize.
        if (mCacheRows * mBlockWidth * mBlockHeight * 4 > cacheSizeMaxInPixels) {
            mCacheRows = cacheSizeMaxInPixels / (mBlockWidth * mBlockHeight * 4);
            if (mCacheRows < cacheSize) {
                mCacheRows = cacheSize;
            }
        }

        initGraphics();
    }

    public void setVisibleLines(int startLine, int endLine) {
        if (startLine != mStartLine || endLine != mEndLine) {
            mStartLine = startLine;
            mEndLine = endLine;
            startLoading();
        }
    }

    private void startLoading() {
        // Dropping queued requests first lets continueLoading re-request in the new priority
        // order: visible lines, then their neighbours.
        clearLoaderQueue();
        continueLoading();
    }

    private void clearLoaderQueue() {
        int[] positions = mLoader.clearQueue();
        for (int p : positions) {
            int line = p / mLineGrids;
            int gridId = p - line * mLineGrids;
            ImageBlock imageBlock = mCache.get(line);
            Util.Assert(imageBlock != null);
            imageBlock.cancelRequest(gridId);
        }
    }

    private void continueLoading() {
        if (mPendingRequest >= REQUESTS_LOW) return;

        // load visible lines
        for (int i = mStartLine; i < mEndLine; i++) {
            if (scanOne(i)) return;
        }
        // load lines surround the visible lines
        int n = (mCacheRows - (mEndLine - mStartLine)) / 2;
        for (int i = 1; i <= n; ++i) {
            int a = mEndLine - 1 + i;
            int b = mStartLine - i;
            // Stops when both neighbours fall outside 0..mLines-1 or a scan reaches REQUESTS_HIGH;
            // one side running out of range does not stop the loop.
            if (a >= mLines && b < 0 || a < mLines && scanOne(a) || b >= 0 && scanOne(b)) return;
        }
    }

    private boolean scanOne(int i) {
        mPendingRequest += tryToLoad(i);
        return mPendingRequest >= REQUESTS_HIGH;
    }

    private int tryToLoad(int line) {
        Util.Assert(line >= 0 && line < mLines);
        ImageBlock block = mCache.get(line);
        // A reused block still holds another line's pixels, so invalidate clears its completed
        // bits and every grid is requested anew.
        if (block == null) {
            block = getEmptyBlock();
            block.setLine(line);
            block.invalidate();
            mCache.put(line, block);
        }
        return block.loadImages();
    }

    /**
     * Below capacity a fresh block is allocated; otherwise one is evicted. Blocks with outstanding
     * requests and visible lines are skipped, and of the rest the line farthest from the visible
     * range is taken, minDelta holding the largest distance seen. A line just after mEndLine and
     * one just before mStartLine both count as 1, and ties keep whichever the HashMap yields
     * first.
     */
    private ImageBlock getEmptyBlock() {
        if (mCache.size() < mCacheRows) {
            return new ImageBlock();
        } else {
            int minDelta = -1;
            int minKey = -1;
            for (int p : mCache.keySet()) {
                if (mCache.get(p).hasPendingRequests()) {
                    continue;
                }
                int delta;
                if (p >= mEndLine) {
                    delta = p - mEndLine + 1;
                } else if (p < mStartLine) {
                    delta = mStartLine - p;
                } else {
                    continue;
                }
                if (delta > minDelta) {
                    minKey = p;
                    minDelta = delta;
                }
            }
            return mCache.remove(minKey);
        }
    }

    /**
     * Clearing the completed bit makes the next loadImages request this grid again; lines not
     * cached are left alone, since they load from scratch when reached.
     */
    public void invalidateImage(int index) {
        int line = index / mLineGrids;
        int gridId = index - line * mLineGrids;
        ImageBlock block = mCache.get(line);
        if (block != null) {
            if ((block.mCompletedMask & (1 << gridId)) != 0) {
                block.mCompletedMask &= ~(1 << gridId);
            }
            startLoading();
        }
    }

    public void recycle() {
        Iterator<ImageBlock> iterator = mCache.values().iterator();
        while (iterator.hasNext()) {
            ImageBlock block = iterator.next();
            block.recycle();
        }
        mCache.clear();
        mEmptyBitmap.recycle();
    }

    // Draw the visible lines
    public void doDrawHor(Canvas canvas, int width, int height, int yPos) {
        int lineSize = mBlockHeight;
        //calculate the top line number
        int line = yPos < 0 ? (yPos - lineSize + 1) / lineSize : yPos / lineSize;

        //draw the line
        while (line * lineSize < yPos + height) {
            int y = line * lineSize;
            ImageBlock block = mCache.get(line);
            if (block != null) {
                block.doDraw(canvas, 0, y);
            } else {
                drawEmptyBlock(canvas, 0, y, line);
            }
            ++line;
        }
    }

    public void doDrawVer(Canvas canvas, int width, int height, int xPos) {
        int lineSize = mBlockWidth;
        //calculate the first line number
        int line = xPos < 0 ? (xPos - lineSize + 1) / lineSize : xPos / lineSize;

        //draw the line
        while (line * lineSize < xPos + width) {
            int x = line * lineSize;
            ImageBlock block = mCache.get(line);
            if (block != null) {
                block.doDraw(canvas, x, 0);
            } else if (line >= 0) {
                drawEmptyBlock(canvas, x, 0, line);
            }
            ++line;
        }
    }

    /**
     * @param line line number;
     * @return The number of grids within the line
     */
    private int numGrids(int line) {
        return Math.min(mLineGrids, mCount - mLineGrids * line);
    }

    /**
     * Fills the block rectangle with mBackgroundPaint as initGraphics leaves it (alpha 0), then
     * draws the placeholder at each grid's cell origin, stepping by cell size plus spacing.
     */
    private void drawEmptyBlock(Canvas canvas, int x, int y, int line) {
        canvas.drawRect(x, y, x + mBlockWidth, y + mBlockHeight, mBackgroundPaint);
        int n = numGrids(line);
        int cellX, cellY;
        if (mOrientation == 0) {
            cellX = x + mSpec.mCellSpacing;
            cellY = y + mSpec.mStartPadding;
        } else {
            cellX = x + mSpec.mStartPadding;
            cellY = y + mSpec.mCellSpacing;
        }
        for (int i = 0; i < n; i++) {
            canvas.drawBitmap(mEmptyBitmap, cellX, cellY, null);
            if (mOrientation == 0) {
                cellY += mSpec.mCellHeight + mSpec.mCellSpacing;
            } else {
                cellX += mSpec.mCellWidth + mSpec.mCellSpacing;
            }
        }
    }

    /**
     * Builds the placeholder cell: a transparent cell-sized bitmap with the outline drawn on it
     * and an opaque grey rectangle inside the padding.
     */
    private void initGraphics() {
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(0xFF7B7B7B);
        mBackgroundPaint.setAlpha(0x00);

        mEmptyBitmap = Bitmap.createBitmap(mSpec.mCellWidth,
                mSpec.mCellHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mEmptyBitmap);
        canvas.drawPaint(mBackgroundPaint);
        canvas.drawBitmap(mOutline, 0, 0, null);

        mBackgroundPaint.setAlpha(0xFF);
        Rect r = new Rect(
                mSpec.mPadding.left,
                mSpec.mPadding.top,
                mSpec.mCellWidth - mSpec.mPadding.right,
                mSpec.mCellHeight - mSpec.mPadding.bottom);
        canvas.drawRect(r, mBackgroundPaint);
        // Alpha returns to 0 because drawEmptyBlock and ImageBlock.doDraw reuse this paint for
        // block backgrounds.
        mBackgroundPaint.setAlpha(0x00);
    }

    /**
     * Holds one line's rendered cells in a block-sized bitmap. Bit i of each mask is grid i of the
     * line: mRequestedMask marks grids awaiting the loader, mCompletedMask grids already drawn
     * into mBitmap, so a line's grids must fit in an int's bits.
     */
    private class ImageBlock {
        private int mRequestedMask;
        private int mCompletedMask;
        private int mLine;
        private Bitmap mBitmap;
        private final Canvas mCanvas;

        public ImageBlock() {
            try {
                mBitmap = Bitmap.createBitmap(mBlockWidth, mBlockHeight,
                        Bitmap.Config.ARGB_8888);
            } catch (final OutOfMemoryError e) {
                e.printStackTrace();
            }

            mCanvas = new Canvas(mBitmap);
            mBitmap.eraseColor(0x00);
            mLine = -1;
        }

        public void setLine(int line) {
            mLine = line;
        }

        public void invalidate() {
            mCompletedMask = 0;
        }

        public void recycle() {
            cancelAllRequests();
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
        }

        private boolean isVisible() {
            return mLine >= mStartLine && mLine < mEndLine;
        }

        /**
         * Requests each grid neither completed nor requested and returns the number issued. With 3
         * grids, completed 0b001 and requested 0b010, the mask is 0b111 & ~0b011 = 0b100, so only
         * grid 2 is asked for. Null images are skipped and stay unmarked, so a later call tries
         * them again.
         */
        public int loadImages() {
            Util.Assert(mLine != -1);

            int n = numGrids(mLine);
            int fullMask = (1 << n) - 1;
            int requestMask = fullMask & ~(mCompletedMask | mRequestedMask);
            if (requestMask == 0) {
                return 0;
            }

            int count = 0;
            int base = mLine * mLineGrids;
            for (int i = 0; i < n; i++) {
                if ((requestMask & (1 << i)) == 0) {
                    continue;
                }
                int position = base + i;
                final IImage image = mImageList.getImageAt(position);
                if (image != null) {
                    int w = mSpec.mCellWidth - mSpec.mPadding.left - mSpec.mPadding.right;
                    int h = mSpec.mCellHeight - mSpec.mPadding.top - mSpec.mPadding.bottom;
                    image.setExpectWidth(w);
                    image.setExpectHeight(h);
                    final int index = i;
                    // Posting to mHandler makes loadImageDone, with all its mask and
                    // mPendingRequest updates, run on the handler's thread.
                    ImageLoader.LoadedCallback callback = new ImageLoader.LoadedCallback() {
                        @Override
                        public void run(final Bitmap b) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadImageDone(image, b, index);
                                }
                            });
                        }
                    };
                    mLoader.getBitmap(image, callback, position);
                    mRequestedMask |= 1 << i;
                    count++;
                }
            }
            return count;
        }

        public boolean hasPendingRequests() {
            return mRequestedMask != 0;
        }

        /**
         * A null mBitmap means the block was recycled, so the result is dropped. In orientation 0
         * with start padding 10, cell height 100, spacing 4 and index 2, the cell sits at x = 4, y
         * = 10 + 104 * 2 = 218.
         */
        private void loadImageDone(IImage image, Bitmap b, int index) {
            if (mBitmap == null) {
                return;
            }
            int y;
            int x;
            int cellSpacing = mSpec.mCellSpacing;
            int startPadding = mSpec.mStartPadding;
            if (mOrientation == 0) {
                y = startPadding + (mSpec.mCellHeight + cellSpacing) * index;
                x = cellSpacing;
            } else {
                y = cellSpacing;
                x = startPadding + (mSpec.mCellWidth + cellSpacing) * index;
            }

            drawBitmap(image, b, x, y);

            // The loaded bitmap is already copied into the block, so it is recycled; a null result
            // marks the image invalid yet still completes the grid, so it is not requested again.
            if (b != null) {
                image.setIsValid(true);
                b.recycle();
            } else {
                image.setIsValid(false);
            }
            int mask = (1 << index);
            Util.Assert((mCompletedMask & mask) == 0);
            Util.Assert((mRequestedMask & mask) != 0);
            mRequestedMask &= ~mask;
            mCompletedMask |= mask;
            mPendingRequest--;
            if (isVisible()) {
                mRedrawCallback.run();
            }
            // Each completion may drop the count below REQUESTS_LOW, letting the next batch be
            // queued.
            continueLoading();
        }

        private void drawBitmap(IImage image, Bitmap b, int x, int y) {
            mDrawAdapter.drawImage(mCanvas, image, b,
                    x + mSpec.mPadding.left,
                    y + mSpec.mPadding.top,
                    mSpec.mCellWidth - mSpec.mPadding.left - mSpec.mPadding.right,
                    mSpec.mCellHeight - mSpec.mPadding.top - mSpec.mPadding.bottom);
            mCanvas.drawBitmap(mOutline, x, y, null);
        }

        /**
         * A full line copies the whole bitmap. A partial line clears the block area and copies
         * only the span its n cells cover: in orientation 0 with start padding 10, cell height
         * 100, spacing 4 and n = 2, the source is 218 pixels tall. Grids not completed then get
         * the placeholder drawn over them.
         */
        public void doDraw(Canvas canvas, int x, int y) {
            int n = numGrids(mLine);
            if (n == mLineGrids) {
                canvas.drawBitmap(mBitmap, x, y, null);
            } else {
                canvas.drawRect(x, y, x + mBlockWidth,
                        y + mBlockHeight, mBackgroundPaint);
                Rect src, dst;
                if (mOrientation == 0) {
                    int h = mSpec.mStartPadding +
                            (mSpec.mCellHeight + mSpec.mCellSpacing) * n;
                    src = new Rect(0, 0, mBlockWidth, h);
                } else {
                    int w = mSpec.mStartPadding +
                            (mSpec.mCellWidth + mSpec.mCellSpacing) * n;
                    src = new Rect(0, 0, w, mBlockHeight);
                }
                dst = new Rect(src);
                dst.offset(x, y);
                canvas.drawBitmap(mBitmap, src, dst, null);
            }

            int mask = (1 << n) - 1;
            mask &= ~mCompletedMask;
            if (mask != 0) {
                int cellX, cellY;
                if (mOrientation == 0) {
                    cellX = x + mSpec.mCellSpacing;
                    cellY = y + mSpec.mStartPadding;
                } else {
                    cellX = x + mSpec.mStartPadding;
                    cellY = y + mSpec.mCellSpacing;
                }
                for (int i = 0; i < n; i++) {
                    if ((mask & (1 << i)) != 0) {
                        canvas.drawBitmap(mEmptyBitmap, cellX, cellY, null);
                    }
                    if (mOrientation == 0) {
                        cellY += mSpec.mCellHeight + mSpec.mCellSpacing;
                    } else {
                        cellX += mSpec.mCellWidth + mSpec.mCellSpacing;
                    }
                }
            }
        }

        /**
         * Used for requests the loader dropped from its queue; clearing the bit lets loadImages
         * request the grid again.
         */
        public void cancelRequest(int gridId) {
            int mask = 1 << gridId;
            Util.Assert((mRequestedMask & mask) != 0);
            mRequestedMask &= ~mask;
            mPendingRequest--;
        }

        /**
         * A bit is cleared and the count lowered only when the loader reports the cancel
         * succeeded.
         */
        private void cancelAllRequests() {
            for (int i = 0; i < mLineGrids; ++i) {
                int mask = 1 << i;
                if ((mRequestedMask & mask) != 0) {
                    int pos = mLine * mLineGrids + i;
                    if (mLoader.cancel(mImageList.getImageAt(pos))) {
                        mRequestedMask &= ~mask;
                        mPendingRequest--;
                    }
                }
            }
        }
    }
}
