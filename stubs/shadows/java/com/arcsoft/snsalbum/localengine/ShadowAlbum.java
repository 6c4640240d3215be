/*
 * Keeps the book in Java fields and answers Album's native calls from them; events go back through
 * Album's private static postEventFromNative by reflection, called at once on the caller's thread.
 * nativeSetFiles must come before nativeCreateBook, which counts only the non-empty file slots:
 * three photos give 4 + 2 * 2 = 8 pages, and the seek methods then move the position by two within
 * 0 to 8. changeImage and deleteUserImage rewrite or clear those slots in place, so later photo
 * lists and page lookups see the change, while the page count moves only through create, reload,
 * removePage and insertBlankPage. The cover file, thumbnail and share file all go through
 * writeJpeg, which scales every readable photo to one height and lays them in a row; it returns
 * false when the target folder is missing or the stream can't be opened.
 */
package com.arcsoft.snsalbum.localengine;

import android.graphics.Rect;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the album engine of the native libraries sns_album, arcplatform, arcimgutils(base)
 * and attextengine (not available here). Album's System.loadLibrary calls become no-ops because
 * this shadow is listed; its natives run on this plain Java model of a book: covers plus two
 * inner pages for every two photos, a position that page turns move by a spread, and the events
 * that Album's handler expects. Thumbnail, cover and share files are real JPEG files made from the
 * album's photos with javax.imageio. Nothing is drawn on the GL surface.
 */
@Implements(className = "com.arcsoft.snsalbum.localengine.Album", isInAndroidSdk = false)
public class ShadowAlbum {
    private static final int MSG_TURN_PAGE_END = 0x2002;
    private static final int MSG_BUFFER_PREPARED = 0x3000;
    private static final int MSG_PROCESS_SHARE_FILE = 0x3002;
    private static final int MSG_EDIT_TEXT = 0x5000;
    private static final int MSG_DELETE_BUTTON_SHOW = 0x5001;
    private static final int MSG_EXIT_GL_FINISH = 0x6000;
    private static final int MSG_ENTRY_EDIT = 0x6001;
    private static final int MSG_EXIT_EDIT = 0x6002;
    private static final int MSG_RECREATE_WHIP = 0x6003;
    private static final int PRODUCT_ID = 1;
    private static final int THUMB_HEIGHT = 192;
    /** share picture height for Album.SHARE_SIZE_LARGE, MEDIUM and SMALL */
    private static final int[] SHARE_HEIGHTS = { 768, 480, 320 };

    private Object mAlbumRef;
    private String mCatalog;
    private String[] mFiles = new String[0];
    private int mPageNum;
    private int mPos;
    private boolean mBookCreated;
    private boolean mEdit;
    private String mCover;
    private String mTitle;
    private String mText;
    private String mAuthor;
    private String mContactInfo;
    private String mCreateDate;
    private String mName;
    private final Rect mDisplayArea = new Rect();

    private void post(int what, int arg1, int arg2, Object obj) {
        try {
            Method m = Class.forName("com.arcsoft.snsalbum.localengine.Album").getDeclaredMethod(
                    "postEventFromNative", Object.class, int.class, int.class, int.class, Object.class);
            m.setAccessible(true);
            m.invoke(null, mAlbumRef, what, arg1, arg2, obj);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** the photos set on the book, without the empty slots */
    private List<String> photos() {
        List<String> list = new ArrayList<String>();
        for (String f : mFiles) {
            if (f != null && f.length() > 0)
                list.add(f);
        }
        return list;
    }

    @Implementation
    protected void nativeSetup(Object albumRef, String catelog, String module, String material, String shareUrl,
            boolean contentPrj) {
        mAlbumRef = albumRef;
        mCatalog = catelog;
    }

    @Implementation
    protected void nativeRelease() {
        nativeReset();
        mFiles = new String[0];
    }

    @Implementation
    protected void nativeReset() {
        mBookCreated = false;
        mPos = 0;
        mPageNum = 0;
        mEdit = false;
    }

    @Implementation
    protected void nativeSetFiles(String[] files) {
        mFiles = files == null ? new String[0] : files.clone();
    }

    /** Returns the page count: two covers of two pages each, and the inner pages in pairs. */
    @Implementation
    protected int nativeCreateBook(String tguid, String coverfile, String description) {
        List<String> photos = photos();
        if (photos.isEmpty())
            return 0;
        mPageNum = 4 + 2 * ((photos.size() + 1) / 2);
        mPos = 0;
        mBookCreated = true;
        if (mCover == null || !photos.contains(mCover))
            mCover = photos.get(0);
        if (coverfile != null)
            writeJpeg(List.of(mCover), new File(coverfile), THUMB_HEIGHT, 0.85f);
        post(MSG_BUFFER_PREPARED, 0, 0, null);
        return mPageNum;
    }

    @Implementation
    protected int nativeReloadBook(String tguid, String project, String coverfile) {
        return nativeCreateBook(tguid, coverfile, null);
    }

    @Implementation
    protected void nativeChangeTemplate() {
        post(MSG_RECREATE_WHIP, 0, 0, null);
    }

    @Implementation
    protected int nativeGetPageNum() {
        return mPageNum;
    }

    @Implementation
    protected int nativeGetPos() {
        return mPos;
    }

    @Implementation
    protected boolean nativeGetBookCreatedFlag() {
        return mBookCreated;
    }

    @Implementation
    protected boolean useCreatedAlbum() {
        return mBookCreated;
    }

    @Implementation
    protected int nativeGetProductId() {
        return PRODUCT_ID;
    }

    /** Positions are even: 0 is the closed front cover, pageNum the closed back cover. */
    @Implementation
    protected int nativeSeekToNext() {
        if (mPos < mPageNum) {
            mPos += 2;
            post(MSG_TURN_PAGE_END, mPos, 0, null);
        } else {
            post(MSG_TURN_PAGE_END, mPos, 1, null);
        }
        return 0;
    }

    @Implementation
    protected int nativeSeekToPrevious() {
        mPos = Math.max(0, mPos - 2);
        post(MSG_TURN_PAGE_END, mPos, 0, null);
        return 0;
    }

    /** -1 goes to the last position. */
    @Implementation
    protected int nativeSeekTo(int pos) {
        mPos = pos == -1 ? mPageNum : Math.max(0, Math.min(pos, mPageNum)) & ~1;
        post(MSG_TURN_PAGE_END, mPos, 0, null);
        return 0;
    }

    @Implementation
    protected void nativeEntryEdit() {
        mEdit = true;
        post(MSG_ENTRY_EDIT, 0, 0, null);
    }

    @Implementation
    protected void nativeExitEdit() {
        mEdit = false;
        post(MSG_EXIT_EDIT, 0, 0, null);
    }

    @Implementation
    protected boolean isEditState() {
        return mEdit;
    }

    @Implementation
    protected void doExitGL() {
        post(MSG_EXIT_GL_FINISH, 0, 0, null);
    }

    @Implementation
    protected void nativeSetDisplayArea(int x, int y, int w, int h) {
        mDisplayArea.set(x, y, x + w, y + h);
    }

    /**
     * On the front cover, or anywhere in edit mode, the top third of the display area is the
     * title: it asks for the title text. In edit mode a photo of the open spread asks for its
     * buttons.
     */
    @Implementation
    protected boolean onClick(float x, float y) {
        if ((mEdit || mPos == 0) && y < mDisplayArea.top + mDisplayArea.height() / 3) {
            post(MSG_EDIT_TEXT, 1, 0, mTitle == null ? "" : mTitle);
            return true;
        }
        int index = photoIndex(x);
        if (mEdit && index >= 0) {
            Rect half = new Rect(mDisplayArea);
            if (mPos > 0) {
                if (x < mDisplayArea.centerX())
                    half.right = mDisplayArea.centerX();
                else
                    half.left = mDisplayArea.centerX();
            }
            post(MSG_DELETE_BUTTON_SHOW, mPos == 0 ? 0 : mPos - 1 + (x < mDisplayArea.centerX() ? 0 : 1), 1, half);
        }
        return false;
    }

    /** The photo under x: the cover on the front cover, else the left or right page of the spread. */
    private int photoIndex(float x) {
        List<String> photos = photos();
        int index = mPos == 0 ? photos.indexOf(mCover) : mPos - 2 + (x < mDisplayArea.centerX() ? 0 : 1);
        return index >= 0 && index < photos.size() ? index : -1;
    }

    @Implementation
    protected String nativeGetUserImageFilename(float x, float y) {
        int index = photoIndex(x);
        return index < 0 ? null : photos().get(index);
    }

    @Implementation
    protected String nativeGetCoverFilename() {
        return mCover;
    }

    @Implementation
    protected void nativeResetCoverFile(String coverfile) {
        mCover = coverfile;
    }

    @Implementation
    protected boolean changeImage(String imageFile, int x, int y) {
        String old = nativeGetUserImageFilename(x, y);
        if (old == null)
            return false;
        for (int i = 0; i < mFiles.length; i++) {
            if (old.equals(mFiles[i]))
                mFiles[i] = imageFile;
        }
        if (old.equals(mCover))
            mCover = imageFile;
        return true;
    }

    @Implementation
    protected boolean deleteUserImage(float x, float y) {
        String old = nativeGetUserImageFilename(x, y);
        if (old == null)
            return false;
        for (int i = 0; i < mFiles.length; i++) {
            if (old.equals(mFiles[i]))
                mFiles[i] = null;
        }
        return true;
    }

    @Implementation
    protected boolean removePage(int index) {
        if (mPageNum <= 4)
            return false;
        mPageNum -= 2;
        mPos = Math.min(mPos, mPageNum);
        return true;
    }

    @Implementation
    protected boolean insertBlankPage(int index) {
        mPageNum += 2;
        return true;
    }

    @Implementation
    protected String nativeGetTempPrjByGuid(String guid) {
        if (guid == null || guid.length() == 0)
            return null;
        return new File(mCatalog == null ? "" : mCatalog, guid + ".prj").getPath();
    }

    @Implementation
    protected String nativeGetRandTempGuid(int themeID, String oldTempGuid) {
        return oldTempGuid;
    }

    @Implementation
    protected int nativeGetRandMusicCID(int themeID, int oldMusicCID) {
        return oldMusicCID;
    }

    @Implementation
    protected void nativeChangeAlbumTitle(String title) {
        mTitle = title;
    }

    @Implementation
    protected void nativeSetAlbumTitle(String title) {
        mTitle = title;
    }

    @Implementation
    protected void nativeSetAlbumText(String text) {
        mText = text;
    }

    /** The text asked for by the last MSG_EDIT_TEXT, which is always the title. */
    @Implementation
    protected void setText(String text) {
        mTitle = text;
    }

    @Implementation
    protected int getUserTextCount() {
        return (mTitle == null || mTitle.length() == 0 ? 0 : 1) + (mText == null || mText.length() == 0 ? 0 : 1);
    }

    @Implementation
    protected int getUserPhotoCount() {
        return photos().size();
    }

    @Implementation
    protected void nativeSetAuthor(String author) {
        mAuthor = author;
    }

    @Implementation
    protected String nativeGetAuthor() {
        return mAuthor;
    }

    @Implementation
    protected void nativeSetContactInfo(String contactInfo) {
        mContactInfo = contactInfo;
    }

    @Implementation
    protected String nativeGetContactInfo() {
        return mContactInfo;
    }

    @Implementation
    protected void nativeSetCreateDate(String createDate) {
        mCreateDate = createDate;
    }

    @Implementation
    protected String nativeGetCreateDate() {
        return mCreateDate;
    }

    @Implementation
    protected void nativeSetName(String name) {
        mName = name;
    }

    @Implementation
    protected String nativeGetName() {
        return mName;
    }

    /** The cover photo, THUMB_HEIGHT pixels high. */
    @Implementation
    protected void nativeSaveThumbnail(String thumbFile) {
        writeJpeg(mCover == null ? List.<String>of() : List.of(mCover), new File(thumbFile), THUMB_HEIGHT, 0.85f);
    }

    /**
     * Writes the album's photos side by side into shareFile, reporting each page done. The other
     * media (intro, music, voice) are uploaded by the app itself.
     */
    @Implementation
    protected int nativeCreateShareFile(String shareFile, String tempDir, int quality, int shareSize, String intro,
            String music, String video, String backCover, String[] soundFileNames, int[] soundPages,
            int[] soundLens) {
        int height = SHARE_HEIGHTS[Math.max(0, Math.min(shareSize, SHARE_HEIGHTS.length - 1))];
        if (!writeJpeg(photos(), new File(shareFile), height, quality / 100f))
            return 1;
        int total = Math.max(1, mPageNum);
        for (int i = 1; i <= total; i++)
            post(MSG_PROCESS_SHARE_FILE, i, total, null);
        return 0;
    }

    /**
     * Photos that can't be read are left out; with none, the picture is plain grey, 4:3. Nothing
     * is written when the folder of out does not exist.
     */
    private static boolean writeJpeg(List<String> photos, File out, int height, float quality) {
        if (out.getParentFile() != null && !out.getParentFile().isDirectory())
            return false;
        List<BufferedImage> images = new ArrayList<BufferedImage>();
        int width = 0;
        for (String path : photos) {
            try {
                BufferedImage img = ImageIO.read(new File(path));
                if (img != null) {
                    images.add(img);
                    width += Math.max(1, img.getWidth() * height / img.getHeight());
                }
            } catch (IOException e) {
                // unreadable photo: left out
            }
        }
        BufferedImage result = new BufferedImage(width > 0 ? width : height * 4 / 3, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = result.createGraphics();
        g.setColor(java.awt.Color.LIGHT_GRAY);
        g.fillRect(0, 0, result.getWidth(), height);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        int x = 0;
        for (BufferedImage img : images) {
            int w = Math.max(1, img.getWidth() * height / img.getHeight());
            g.drawImage(img, x, 0, w, height, null);
            x += w;
        }
        g.dispose();
        out.delete();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            if (stream == null)
                return false;
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(Math.max(0f, Math.min(quality, 1f)));
            writer.setOutput(stream);
            writer.write(null, new IIOImage(result, null, null), param);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            writer.dispose();
        }
    }
}
