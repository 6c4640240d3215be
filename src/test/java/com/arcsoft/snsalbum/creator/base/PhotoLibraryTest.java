/*
 * Checks the creator's photo classes against four solid-colour JPEGs in a temporary folder, whose
 * modification times setUp fixes before PhotoStore.install is given the folder. readCluster
 * queries the store's JPEGs into the ImageInfo items of a SceneCluster, which the first two tests
 * group and select. The third test builds a SelectedImageList from two store rows and loads one
 * picture through ImageLoader on the main looper.
 */
package com.arcsoft.snsalbum.creator.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.arcsoft.snsalbum.common.Config;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import stubs.device.PhotoStore;

/**
 * The creator's photo library over photos in the stand-in photo store.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoLibraryTest {
    private static final long T0 = 1370080800000L; // 2013-06-01 10:00 UTC

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private ContentResolver mCr;

    @Before
    public void setUp() throws Exception {
        photo("a.jpg", T0, Color.RED);
        photo("b.jpg", T0 + 2000, Color.GREEN);
        photo("c.jpg", T0 + 60 * 1000, Color.BLUE);
        // b is a burst 2 s after a, c comes a minute after a and d five hours after; the first
        // test's grouping rests on these gaps.
        photo("d.jpg", T0 + 5 * 3600 * 1000, Color.YELLOW);
        // Installed only after every file and its time are in place.
        PhotoStore.install(mFolder.getRoot());
        mCr = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private void photo(String name, long takenAt, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(mFolder.getRoot(), name);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Set after the stream is closed, since writing to the file would move its modification
        // time on.
        f.setLastModified(takenAt);
    }

    /** The store's JPEGs, newest first, read into ImageInfo as the clustering service reads them. */
    private SceneCluster readCluster() {
        Cursor c = MediaStore.Images.Media.query(mCr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { "_id", "_data", "datetaken" }, "(mime_type = ?)",
                new String[] { "image/jpeg" }, "datetaken DESC");
        SceneCluster cluster = new SceneCluster();
        while (c.moveToNext()) {
            ImageInfo info = new ImageInfo();
            info.id = c.getInt(0);
            info.filename = c.getString(1);
            info.dateTaken = c.getLong(2);
            // dateInMs gets the same value as dateTaken, so both fields the cluster may read
            // agree.
            info.dateInMs = info.dateTaken;
            cluster.addItem(info);
        }
        c.close();
        return cluster;
    }

    private static String name(ImageInfo info) {
        return new File(info.filename).getName();
    }

    @Test
    public void photosTakenAtDifferentTimesFallIntoDifferentGroups() {
        // The burst setting lives in Config, so Config is initialised against the application
        // before it is set; the other tests do not need it.
        Config.Instance().init(RuntimeEnvironment.getApplication());
        Config.Instance().setIgnoreBurstShootPhoto(true);
        SceneCluster cluster = readCluster();
        assertEquals(4, cluster.size());

        ArrayList<List<ImageInfo>> groups = new ArrayList<List<ImageInfo>>();
        cluster.groupSelectedPhotos(groups);

        // a and b are a burst two seconds apart; c and d come a minute and hours later
        assertEquals(3, groups.size());
        assertEquals("a.jpg", name(groups.get(0).get(0)));
        assertEquals("b.jpg", name(groups.get(0).get(1)));
        assertEquals("c.jpg", name(groups.get(1).get(0)));
        assertEquals("d.jpg", name(groups.get(2).get(0)));
        // d, alone in its group hours later, is expected to carry the album-use flag.
        assertTrue(groups.get(2).get(0).isAlbumUsed);
    }

    @Test
    public void selectingAndUnselectingAPhotoCountsInItsCluster() {
        SceneCluster cluster = readCluster();
        cluster.setItemSelectedState(1, true);
        cluster.setItemSelectedState(2, true);
        assertEquals(2, cluster.getSelectedSize());

        // Unselecting one photo leaves the other's flag set, and the count drops from 2 to 1.
        cluster.setItemSelectedState(1, false);
        assertEquals(1, cluster.getSelectedSize());
        assertTrue(cluster.getItem(2).isSelected);
        // Only one of four photos is selected, so the cluster as a whole is not marked selected.
        assertFalse(cluster.isSelected());
    }

    @Test
    public void theSelectedPhotosAreDrawnFromTheStore() throws Exception {
        LinkedHashMap<Uri, Util.MediaImageInfo> selected = new LinkedHashMap<Uri, Util.MediaImageInfo>();
        // Rows are ordered by file path, so with all four files in one folder the loop sees a, b,
        // c and d in that order.
        Cursor c = mCr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { "_id", "_data", "datetaken", "title", "mime_type" }, null, null, "_data");
        // Every row's id is kept so that a, the unselected photo, can be looked up at the end.
        long[] ids = new long[4];
        for (int i = 0; c.moveToNext(); i++) {
            ids[i] = c.getLong(0);
            if (i == 1 || i == 3) { // b and d
                Util.MediaImageInfo info = new Util.MediaImageInfo();
                info.id = ids[i];
                info.uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ids[i]);
                info.dataPath = c.getString(1);
                info.dateTaken = c.getLong(2);
                info.title = c.getString(3);
                info.mimeType = c.getString(4);
                selected.put(info.uri, info);
            }
        }
        c.close();
        // The LinkedHashMap keeps insertion order, so b is the list's first image and d its
        // second.
        SelectedImageList list = new SelectedImageList(mCr, selected);
        assertEquals(2, list.getCount());

        IImage first = list.getImageAt(0);
        // 120 by 90 keeps the 4:3 shape of the 640 by 480 photos.
        first.setExpectWidth(120);
        first.setExpectHeight(90);
        final Bitmap[] loaded = new Bitmap[1];
        // The loader's handler is on the main looper, so the callback runs only when the wait loop
        // below idles it, and that loop gives up after about 5 s.
        ImageLoader loader = new ImageLoader(mCr, new Handler(Looper.getMainLooper()));
        loader.getBitmap(first, new ImageLoader.LoadedCallback() {
            public void run(Bitmap result) {
                loaded[0] = result;
            }
        }, 0);
        for (int i = 0; i < 500 && loaded[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        loader.stop();
        assertNotNull(loaded[0]);
        // The bitmap must come back scaled to exactly the expected size.
        assertArrayEquals(new int[] { 120, 90 }, new int[] { loaded[0].getWidth(), loaded[0].getHeight() });
        int pixel = loaded[0].getPixel(60, 45);
        // The centre pixel of the loaded b must be clearly green; the thresholds leave room for
        // JPEG colour drift.
        assertTrue(Color.green(pixel) > 200 && Color.red(pixel) < 60);

        // a photo of the store that is not selected is read from the store, and has no position
        IImage other = list.getImageForUri(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ids[0]));
        assertEquals(new File(mFolder.getRoot(), "a.jpg").getPath(), other.getDataPath());
        // Index -1 marks an image that is not in the selection, while the second selected image is
        // at index 1.
        assertEquals(-1, list.getImageIndex(other));
        assertEquals(1, list.getImageIndex(list.getImageAt(1)));
    }
}
