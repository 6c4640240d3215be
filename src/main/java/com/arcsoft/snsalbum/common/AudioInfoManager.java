/*
 * Loads the device's audio tracks from the platform media store into a shared static list, fetches
 * album cover art, rescales bitmaps and checks whether the media scanner is busy with the external
 * volume. getAllAudioInfo appends to audioInfos without clearing it first, so calling it twice
 * adds the same tracks again; the list and the filter are static and shared by every caller.
 * getAlbumCover returns art at full size, which getAppointedSizeBitmap can then shrink while
 * recycling its input. query turns a provider's UnsupportedOperationException into a null cursor
 * for isMediaScannerScanning.
 */
package com.arcsoft.snsalbum.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class AudioInfoManager {
    /**
     * Filled by getAllAudioInfo with tracks that passed the filter, whose file exists and whose
     * duration is nonzero.
     */
    public static ArrayList<AudioInfo> audioInfos = new ArrayList<AudioInfo>();

    /**
     * getAllAudioInfo calls accept with a null first argument and each row's display name.
     */
    public static MusicFilter mMusicFilter = new MusicFilter();
    
    public static int    AlbumWidth = 90;
    public static int    AlbumHeight = 90;
    
    /**
     * getAlbumCover appends the album id as the last path segment of this URI, so album 7 ends in
     * /7.
     */
    private static final String ALBUM_COVER_URI_PATH = "content://media/external/audio/albumart";
    
    /**
     * Queries every column of every external audio row and keeps only accepted rows; a null cursor
     * returns with the list unchanged.
     */
    public static void getAllAudioInfo(Context ctx) {
        Cursor cursor = ctx.getContentResolver().query(
                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null);
        if (cursor == null)
            return;

        // Column indexes are looked up once, before the loop, and reused for every row.
        int index_id = cursor
                .getColumnIndex(android.provider.MediaStore.Audio.Media._ID);
        int index_album_id = cursor
                .getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM_ID);
        int index_title = cursor
                .getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE);
        int index_artist = cursor
        		.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST);
        int index_duration = cursor
                .getColumnIndex(android.provider.MediaStore.Audio.Media.DURATION);
        int index_filepath = cursor
                .getColumnIndex(android.provider.MediaStore.Audio.Media.DATA);
        int index_filename = cursor
                .getColumnIndex(android.provider.MediaStore.Audio.Media.DISPLAY_NAME);
        // With zero rows the count check below skips the do-while, which would otherwise read from
        // an invalid cursor position.
        cursor.moveToFirst();
        if (cursor.getCount() > 0)
        {
            do {
            	// The display name is checked first, so rejected rows never get an AudioInfo.
            	if(mMusicFilter.accept(null, cursor
                        .getString(index_filename))){
                	AudioInfo a = new AudioInfo();
                    a.id = cursor.getInt(index_id);
                    a.album_id = cursor.getInt(index_album_id);
                    a.title = cursor.getString(index_title);
                    a.artist = cursor.getString(index_artist);
                    a.duration = cursor.getInt(index_duration);
                    a.filePath = cursor.getString(index_filepath);
                    a.fileName = cursor.getString(index_filename);
                    // Rows whose file no longer exists or whose duration is 0 are dropped, so
                    // stale media-store entries stay out of the list.
                    File file = new File(a.filePath);
                    if(file.exists() && a.duration != 0){
                    	audioInfos.add(a);
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
	
    /**
     * Returns null for a null context, a negative id or when the provider has no art file;
     * otherwise decodes the art at full size. The finally block closes the descriptor on every
     * path, including the early return from the catch.
     */
    public static Bitmap getAlbumCover(Context context, int album_id){
		Bitmap bm = null;
		if(context == null || album_id < 0)
			return bm;
		Uri uri = Uri.parse(ALBUM_COVER_URI_PATH);
		Uri coverUri = ContentUris.withAppendedId(uri, album_id);
		if (coverUri == null)
			return bm;
		
		ParcelFileDescriptor fd = null;
		try {
			fd = context.getContentResolver().openFileDescriptor(coverUri, "r");
			if(fd != null){
				FileDescriptor fileDes = fd.getFileDescriptor();
				bm = BitmapFactory.decodeFileDescriptor(fileDes);
			}				
		} catch (FileNotFoundException ex) {
			return null;
		} finally{
			if(fd != null){
				try {
					fd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bm;
    }

	/**
	 * Recycles srcBitmap unless it is itself returned, also when the size is below 1 and null is
	 * returned, so callers must not touch a source that was not returned. Example: a 300x300
	 * source with 90, 90 gives a new 90x90 bitmap.
	 */
	public static Bitmap getAppointedSizeBitmap(
			final Bitmap srcBitmap, final int swidth, final int sheight){	
		Bitmap dstBitmap = null;
		if((srcBitmap == null)||(srcBitmap.isRecycled()))
			return dstBitmap;	
		
		if ((swidth >= 1)&&(sheight >= 1) )
		{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.outWidth = swidth;
			opt.outHeight = sheight;  

			dstBitmap = Bitmap.createScaledBitmap(
					srcBitmap, swidth, sheight, true);	

			// The identity check keeps a returned source alive, because the platform may hand back
			// the same bitmap when the size is unchanged.
			if (dstBitmap != srcBitmap)
				srcBitmap.recycle();
		}
		else
			srcBitmap.recycle();

		return dstBitmap;
	}
	
	/**
	 * Gives null for a null resolver or when the provider throws UnsupportedOperationException;
	 * any other exception reaches the caller.
	 */
	private static Cursor query(ContentResolver content, Uri uri,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		try {
			if (content != null) {
				return content.query(uri, projection, selection, selectionArgs,
						sortOrder);
			}
		} catch (UnsupportedOperationException ex) {
		}
		return null;
	}
	
	/**
	 * True only when the scanner URI yields exactly one row whose volume column equals "external";
	 * a null cursor, zero rows or several rows give false. The cursor is closed in finally.
	 */
	public static boolean isMediaScannerScanning(ContentResolver cr) {
        boolean result = false;
        Cursor cursor = query(cr, MediaStore.getMediaScannerUri(), new String[] { MediaStore.MEDIA_SCANNER_VOLUME }, null, null, null);
        if (cursor != null) {
        	try {
        		if (cursor.getCount() == 1) {
        			cursor.moveToFirst();
        			result = "external".equals(cursor.getString(0));
        		}	
        	} finally {
        		cursor.close();
        	}	
        }
        return result;
    }
}
