package com.arcsoft.snsalbum.localengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.arcsoft.snsalbum.data.TemplateInfo;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The album engine through Album, built as the application builds it, from three photos.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlbumTest {
    @Rule
    public TemporaryFolder mDir = new TemporaryFolder();

    private Album mAlbum;
    private boolean mPrepared;
    private int mSeekPage = -1;

    private String photo(String name, int width, int height) throws Exception {
        File f = mDir.newFile(name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f.getPath();
    }

    @Before
    public void createBook() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mAlbum = new Album(app, "http://127.0.0.1", mDir.getRoot().getPath(), null, null, null);
        TemplateInfo template = new TemplateInfo();
        template.setLocalPrj(mDir.newFile("template.prj").getPath());
        mAlbum.setCurTemplate(template);
        mAlbum.setOnPreparedListener(new Album.OnPreparedListener() {
            public void onPrepared(Album book) { mPrepared = true; }
        });
        mAlbum.setOnSeekCompleteListener(new Album.OnSeekCompleteListener() {
            public void onSeekComplete(Album book, int pageIndex) { mSeekPage = pageIndex; }
        });
        // a group without a used photo leaves an empty slot
        mAlbum.setFiles(new String[] { photo("a.jpg", 480, 640), null, photo("b.jpg", 640, 480),
                photo("c.jpg", 300, 300) });
    }

    @Test
    public void bookOfThreePhotosTurnsItsPages() {
        int pages = mAlbum.createBook("holiday");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mPrepared);
        assertEquals(pages, mAlbum.getPageNum());
        assertEquals(4, mAlbum.getInnerPageNum());
        assertEquals(0, mAlbum.getCurrentPageIndex());

        assertTrue(mAlbum.seekToNext());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mAlbum.getCurrentPageIndex(), mSeekPage);
        assertTrue(mSeekPage > 0);
    }

    @Test
    public void thumbnailIsAnImageOfTheCover() throws Exception {
        mAlbum.createBook("holiday");
        File thumb = new File(mDir.getRoot(), "thumb/cover.jpg");
        thumb.getParentFile().mkdirs();
        mAlbum.saveThumbnail(thumb.getPath());
        BufferedImage image = ImageIO.read(thumb);
        assertNotNull(image);
        assertEquals(3 * image.getHeight(), 4 * image.getWidth());
    }
}
