/*
 * Presents a caller-supplied, insertion-ordered map of image uris to media info as an image list.
 * The constructor copies the map's keys into an index list; getImageAt resolves an index to a uri
 * and builds a SelectedImage, caching up to 512 of them by index. getImageForUri uses the map
 * entry when present and otherwise queries the media store by the uri's id. removeImage deletes
 * through the content resolver and drops the uri from both structures, and the cursor and bucket
 * methods do nothing because no cursor is held.
 */
package com.arcsoft.snsalbum.creator.base;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;

import com.arcsoft.snsalbum.engine.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class SelectedImageList implements IImageList {
	private static final String TAG = "SelectedImageList";

	private static final int INDEX_ID = 0;
	private static final int INDEX_DATA_PATH = 1;
	private static final int INDEX_DATE_TAKEN = 2;
    private static final int INDEX_MINI_THUMB_MAGIC = 3;
    private static final int INDEX_ORIENTATION = 4;
    private static final int INDEX_TITLE = 5;
    private static final int INDEX_MIME_TYPE = 6;
	private static final int INDEX_DATE_MODIFIED = 7;
	
	private static final int CACHE_CAPACITY = 512;
	
	/**
	 * Column order must match the INDEX_ constants, which read values by position.
	 */
	static final String [] IMAGE_PROJECTION = new String [] {
        ImageColumns._ID,
        ImageColumns.DATA,
        ImageColumns.DATE_TAKEN,
        ImageColumns.MINI_THUMB_MAGIC,
        ImageColumns.ORIENTATION,
        ImageColumns.TITLE,
        ImageColumns.MIME_TYPE,
        ImageColumns.DATE_MODIFIED
	};
	
	/*package*/ protected ContentResolver mContentResolver;
	/*package*/ protected LinkedHashMap<Uri, Util.MediaImageInfo> mImageList;
	/*package*/ protected List<Uri> mImageUriList;
	
	private final LruCache<Integer, IImage> mCache = 
		new LruCache<Integer, IImage>(CACHE_CAPACITY);

	public SelectedImageList(ContentResolver contentResolver, LinkedHashMap<Uri, Util.MediaImageInfo> imageList) {
		mContentResolver = contentResolver;
		mImageList = imageList;
		// Keeps the keys in map iteration order so index i means the i-th entry; later changes to
		// the map made outside removeImage are not copied here.
		mImageUriList = new ArrayList<Uri>(imageList.size());
		Set<Uri> keySet = mImageList.keySet();
		Iterator<Uri> iterator = keySet.iterator();
		while (iterator.hasNext()) {
			mImageUriList.add(iterator.next());
		}
		mCache.clear();
	}
	
	@Override
    public HashMap<String, String> getBucketIds() {
		return new HashMap<String, String>();
	}
	@Override
	public void openCursor() {
	  //empty
	}

	@Override
    public int getCount() {
        return mImageUriList.size();
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

	@Override
	public IImage getImageAt(int index) {
		// The cache key is the list index, so any removal that shifts indices must clear the
		// cache.
		IImage image = mCache.get(index);
		if (image == null) {
			Uri uri = mImageUriList.get(index);
			image = getImageForUri(uri);
			mCache.put(index, image);
		}
		return image;
	}

	@Override
	public IImage getImageForUri(Uri uri) {
		IImage result = null;
		if (mImageList.containsKey(uri)) {
			Util.MediaImageInfo info = mImageList.get(uri);
			result = new SelectedImage(this, mContentResolver, info.id, info.uri, info.dataPath, info.mimeType, info.dateTaken, info.title, info.rotation);
		} else {
            long id;
            try {
                // parseId reads the last path segment as the id and throws NumberFormatException
                // when it is not a number, which yields null here.
                id = ContentUris.parseId(uri);
            } catch (NumberFormatException ex) {
                LogUtils.i(TAG, "fail to get id in: " + uri + ", " + ex.toString());
                return null;
            }
            
            String authority = uri.getAuthority();
            String scheme = uri.getScheme();
            List<String> pathSegments = uri.getPathSegments();
            
            // Query the parent collection of the uri for the image id
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(scheme);
            builder.authority(authority);
            // Copies every path segment except the last, so a uri with segments a, b, c, 42
            // queries collection a/b/c for _ID 42.
            for (int i = 0; i < pathSegments.size() - 1; i++) {
                builder.appendPath(pathSegments.get(i));
            }
            Uri queryUri = builder.build();
            
            String whereClause = ImageColumns._ID + " = ?";
            String[] whereClauseArgs = new String[] {Long.toString(id)};
            
            Cursor c = null;
            try {
                c = MediaStore.Images.Media.query(mContentResolver, queryUri, IMAGE_PROJECTION, whereClause, whereClauseArgs, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                    } else {
                        // No matching row returns null; the finally block still closes the cursor.
                        return result;
                    }
                    
                    long _id = c.getLong(INDEX_ID);
                    String dataPath = c.getString(INDEX_DATA_PATH);
                    long dateTaken = c.getLong(INDEX_DATE_TAKEN);
                    if (dateTaken == 0) {
                        // DATE_MODIFIED is in seconds while DATE_TAKEN is in milliseconds, so 1000
                        // s becomes 1000000 ms.
                        dateTaken = c.getLong(INDEX_DATE_MODIFIED) * 1000;
                    }
                    long miniThumbId = c.getLong(INDEX_MINI_THUMB_MAGIC);
                    int orientation = c.getInt(INDEX_ORIENTATION);
                    String title = c.getString(INDEX_TITLE);
                    String mimeType = c.getString(INDEX_MIME_TYPE);
                    
                    // A missing or empty title falls back to the file path.
                    if (title == null || title.length() == 0) {
                        title = dataPath;
                    }
                    
                    result = new SelectedImage(this, mContentResolver, _id, uri, dataPath, mimeType, dateTaken, title, orientation);
                }
                
            } catch (Exception e) {
                // Any query or read failure is printed and leaves result null.
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
		}
		return result;
	}
	@Override
	public boolean removeImage(IImage img) {
		boolean result = false;
		// Only a delete that removes at least one row updates the list, map and cache; otherwise
		// nothing changes and false is returned.
		if (mContentResolver.delete(img.fullSizeImageUri(), null, null) > 0) {
			mImageUriList.remove(img.fullSizeImageUri());
			mImageList.remove(img.fullSizeImageUri());
			// Indices after the removed image shift down by one, so every cached index mapping is
			// discarded.
			mCache.clear();		
			result = true;
		}
		return result;
	}

	@Override
	public boolean removeImageAt(int i) {
		return removeImage(getImageAt(i));
	}

	@Override
	public int getImageIndex(IImage image) {
		// Returns -1 when the image's uri is not in the list.
		return mImageUriList.indexOf(image.fullSizeImageUri());
	}

	@Override
	public void close() {
		//empty

	}

	@Override
	public void closeCursor() {
		//empty

	}


}
