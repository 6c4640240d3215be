/*
 * Exposes the album database through a content provider: each request URI is matched to one of ten
 * tables, and a fresh adapter for that table is built over the helper's writable database to carry
 * out the delete, insert, query or update. Writes and batches take one reentrant lock, so they run
 * one at a time, while query runs without it. applyBatch holds the lock, opens a transaction and
 * lets the platform replay each operation through this provider's own insert, update and delete,
 * which re-enter the lock; the hold count then tells those methods they are inside a batch. Most
 * failures are shown as a tip through TipUtils and turned into -1 or null results instead of
 * exceptions.
 */
package com.arcsoft.snsalbum;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.arcsoft.snsalbum.database.CategoryDBAdapter;
import com.arcsoft.snsalbum.database.FileCacheDBAdapter;
import com.arcsoft.snsalbum.database.LocalAlbumDBAdapter;
import com.arcsoft.snsalbum.database.ManagerDBHelper;
import com.arcsoft.snsalbum.database.MediaImageDBAdapter;
import com.arcsoft.snsalbum.database.MusicDBAdapter;
import com.arcsoft.snsalbum.database.SharedBucketsIdDBAdapter;
import com.arcsoft.snsalbum.database.StyleDBAdapter;
import com.arcsoft.snsalbum.database.TemplateDBAdapter;
import com.arcsoft.snsalbum.database.TemplateResourceDBAdapter;
import com.arcsoft.snsalbum.database.ThemesListDBAdapter;
import com.arcsoft.snsalbum.utils.TipUtils;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class AlbumDataProvider extends ContentProvider {
	public static final String AUTHORITY = "com.arcsoft.provider.snsalbum";
	public static final String SCHEME = "content://";
	/**
	 * Maps each table's path under AUTHORITY to one of the codes below; a URI that matches none
	 * yields NO_MATCH, which no case in the switches handles.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH); //Non-existing path function
	private static final int MEDIAIMAGES = 1;
	private static final int CATEGORYS = 2;
	private static final int TEMPLATES = 3;
	private static final int TEMPLATERESOURCES = 4;
	private static final int THEMES = 5;
	private static final int STYLES = 6;
	private static final int LOCALALBUMS = 7;
	private static final int SHAREDBUCKETSID = 8;
	private static final int MUSICS = 9;
	private static final int FILECACHE = 10;
	/**
	 * Built in onCreate; every operation asks it for the writable database, so onCreate must have
	 * run first.
	 */
	private ManagerDBHelper mDBHelper;
	
	static {
		// Paths come from each adapter's CONTENT_URI_MATCHER, so a URI reaches a table only if it
		// carries exactly that path under AUTHORITY.
		sUriMatcher.addURI(AUTHORITY, MediaImageDBAdapter.CONTENT_URI_MATCHER.toString(), MEDIAIMAGES);
		sUriMatcher.addURI(AUTHORITY, CategoryDBAdapter.CONTENT_URI_MATCHER.toString(), CATEGORYS);
		sUriMatcher.addURI(AUTHORITY, TemplateDBAdapter.CONTENT_URI_MATCHER.toString(), TEMPLATES);
		sUriMatcher.addURI(AUTHORITY, TemplateResourceDBAdapter.CONTENT_URI_MATCHER.toString(), TEMPLATERESOURCES);
		sUriMatcher.addURI(AUTHORITY, ThemesListDBAdapter.CONTENT_URI_MATCHER.toString(), THEMES);
		sUriMatcher.addURI(AUTHORITY, StyleDBAdapter.CONTENT_URI_MATCHER.toString(), STYLES);
		sUriMatcher.addURI(AUTHORITY, LocalAlbumDBAdapter.CONTENT_URI_MATCHER.toString(), LOCALALBUMS);
		sUriMatcher.addURI(AUTHORITY, SharedBucketsIdDBAdapter.CONTENT_URI_MATCHER.toString(), SHAREDBUCKETSID);
		sUriMatcher.addURI(AUTHORITY, MusicDBAdapter.CONTENT_URI_MATCHER.toString(), MUSICS);
		sUriMatcher.addURI(AUTHORITY, FileCacheDBAdapter.CONTENT_URI_MATCHER.toString(), FILECACHE);
	}
	
	/**
	 * Serializes delete, insert, update and applyBatch. It must be reentrant because applyBatch
	 * holds it while the platform calls back into those methods on the same thread, which raises
	 * the hold count to 2.
	 */
	private final ReentrantLock lock = new ReentrantLock();
	
	@Override
	public boolean onCreate() {
		mDBHelper = new ManagerDBHelper(getContext());
		return false;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Stays -1 when deleteInternal throws. Outside a batch the exception is shown as a tip and
		// is not passed to the caller; inside a batch it is rethrown so the batch rolls back.
		int count = -1;
		lock.lock();
		try {
			count = deleteInternal(uri, selection, selectionArgs);
		} catch (Exception e) {
			// A hold count above 1 means applyBatch already holds the lock on this thread, so this
			// delete is one step of a batch.
			if (lock.getHoldCount() > 1) {
				throw (RuntimeException) e;
			}
			TipUtils.showTipInfo(getContext(), e.getMessage());
		} finally {
			lock.unlock();
		}
		return count;
	}

	/**
	 * Internal delete function
	 * @param uri
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	private int deleteInternal(Uri uri, String selection,
			String[] selectionArgs) {
		int count = -1;
		SQLiteDatabase db;
		
		// There is no default case here, so a URI that matches no table deletes nothing and
		// returns -1 without throwing, unlike insert, query and update.
		switch (sUriMatcher.match(uri)) {
			case MEDIAIMAGES:  //The media image table
				// A new adapter is built on every call over the writable database, and its delete
				// result is returned as is.
				db = mDBHelper.getWritableDatabase();
				count = new MediaImageDBAdapter(db).delete(selection, selectionArgs);
				break;
				
			case CATEGORYS:  //The category table
				db = mDBHelper.getWritableDatabase();
				count = new CategoryDBAdapter(db).delete(selection, selectionArgs);
				break;
				
			case TEMPLATES:  //The template table
				db = mDBHelper.getWritableDatabase();
				count = new TemplateDBAdapter(db).delete(selection, selectionArgs);
				break;
				
			case TEMPLATERESOURCES:  //The template resource table
				db = mDBHelper.getWritableDatabase();
				count = new TemplateResourceDBAdapter(db).delete(selection, selectionArgs);
				break;
				
			case THEMES:
				db = mDBHelper.getWritableDatabase();
				count = new ThemesListDBAdapter(db).delete(selection, selectionArgs);
				break;
				
			case STYLES:
				db = mDBHelper.getWritableDatabase();
				count = new StyleDBAdapter(db).delete(selection, selectionArgs);
				break;
				
			case LOCALALBUMS:
				db = mDBHelper.getWritableDatabase();
				count = new LocalAlbumDBAdapter(db).delete(selection, selectionArgs);
				break;
				
			case SHAREDBUCKETSID:
				db = mDBHelper.getWritableDatabase();
				count = new SharedBucketsIdDBAdapter(db).delete(selection, selectionArgs);
				break;
				
			case MUSICS:
				db = mDBHelper.getWritableDatabase();
				count = new MusicDBAdapter(db).delete(selection, selectionArgs);
				break;
				
			case FILECACHE:
				db = mDBHelper.getWritableDatabase();
				count = new FileCacheDBAdapter(db).delete(selection, selectionArgs);
				break;
		}
		
		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;
		// Insert does not look at the hold count: an exception is always shown as a tip and null
		// is returned, even inside a batch.
		lock.lock();
		try {
			result = insertInternal(uri, values);
		} catch (Exception e) {
			TipUtils.showTipInfo(getContext(), e.getMessage());
		} finally {
			lock.unlock();
		}
		return result;
	}

	/**
	 * Internal insert function
	 * @param uri
	 * @param initialValues
	 * @return
	 */
	private Uri insertInternal(Uri uri, ContentValues initialValues) {
		Uri result = null;
		SQLiteDatabase db;
		
		switch (sUriMatcher.match(uri)) {
			case MEDIAIMAGES:  //The media image table
				db = mDBHelper.getWritableDatabase();
				result = new MediaImageDBAdapter(db).insert(initialValues);
				break;
				
			case CATEGORYS:  //The category table
				db = mDBHelper.getWritableDatabase();
				result = new CategoryDBAdapter(db).insert(initialValues);
				break;
				
			case TEMPLATES:  //The template table
				db = mDBHelper.getWritableDatabase();
				result = new TemplateDBAdapter(db).insert(initialValues);
				break;
				
			case TEMPLATERESOURCES:  //The template resource table
				db = mDBHelper.getWritableDatabase();
				result = new TemplateResourceDBAdapter(db).insert(initialValues);
				break;
				
			case THEMES:
				db = mDBHelper.getWritableDatabase();
				result = new ThemesListDBAdapter(db).insert(initialValues);
				break;
				
			case STYLES:
				db = mDBHelper.getWritableDatabase();
				result = new StyleDBAdapter(db).insert(initialValues);
				break;
				
			case LOCALALBUMS:
				db = mDBHelper.getWritableDatabase();
				result = new LocalAlbumDBAdapter(db).insert(initialValues);
				break;
				
			case SHAREDBUCKETSID:
				db = mDBHelper.getWritableDatabase();
				result = new SharedBucketsIdDBAdapter(db).insert(initialValues);
				break;
				
			case MUSICS:
				db = mDBHelper.getWritableDatabase();
				result = new MusicDBAdapter(db).insert(initialValues);
				break;
				
			case FILECACHE:
				db = mDBHelper.getWritableDatabase();
				result = new FileCacheDBAdapter(db).insert(initialValues);
				break;

			default:
				// Thrown for an unmatched URI and caught by insert, which shows this message as a
				// tip.
				throw new IllegalArgumentException("invalide insert data");
		}
		
		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor result = null;
		// No lock is taken here, so a query can run while a write or a batch holds the lock.
		try {
			result = queryInternal(uri, projection, selection, selectionArgs,
					sortOrder);
		} catch (Exception e) {
			TipUtils.showTipInfo(getContext(), e.getMessage());
		}
		
		return result;
	}

	/**
	 * Internal query function
	 * @param uri
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param sortOrder
	 * @return
	 */
	public Cursor queryInternal(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Public, unlike the other internal methods; an unknown URI throws
		// IllegalArgumentException here, and only query turns it into a tip.
		Cursor cursor = null;
		SQLiteDatabase db;

		switch (sUriMatcher.match(uri)) {
			case MEDIAIMAGES:  //The media image table
				db = mDBHelper.getWritableDatabase();
				// The projection argument is not handed to the adapters, so the columns returned
				// are whatever each adapter's query selects; reads also go through the writable
				// database.
				cursor = new MediaImageDBAdapter(db).query(selection, selectionArgs,
						sortOrder);
				break;
				
			case CATEGORYS:  //The category table
				db = mDBHelper.getWritableDatabase();
				cursor = new CategoryDBAdapter(db).query(selection, selectionArgs,
						sortOrder);
				break;
				
			case TEMPLATES:  //The template table
				db = mDBHelper.getWritableDatabase();
				cursor = new TemplateDBAdapter(db).query(selection, selectionArgs,
						sortOrder);
				break;
				
			case TEMPLATERESOURCES:  //The template resource table
				db = mDBHelper.getWritableDatabase();
				cursor = new TemplateResourceDBAdapter(db).query(selection, selectionArgs,
						sortOrder);
				break;
				
			case THEMES:
				db = mDBHelper.getWritableDatabase();
				cursor = new ThemesListDBAdapter(db).query(selection, selectionArgs,
						sortOrder);
				break;
				
			case STYLES:
				db = mDBHelper.getWritableDatabase();
				cursor = new StyleDBAdapter(db).query(selection, selectionArgs,
						sortOrder);
				break;
				
			case LOCALALBUMS:
				db = mDBHelper.getWritableDatabase();
				cursor = new LocalAlbumDBAdapter(db).query(selection, selectionArgs,
						sortOrder);
				break;
				
			case SHAREDBUCKETSID:
				db = mDBHelper.getWritableDatabase();
				cursor = new SharedBucketsIdDBAdapter(db).query(selection, selectionArgs,
						sortOrder);
				break;
				
			case MUSICS:
				db = mDBHelper.getWritableDatabase();
				cursor = new MusicDBAdapter(db).query(selection, selectionArgs,
						sortOrder);
				break;
				
			case FILECACHE:
				db = mDBHelper.getWritableDatabase();
				cursor = new FileCacheDBAdapter(db).query(selection, selectionArgs,
						sortOrder);
				break;
				
			default:
				throw new IllegalArgumentException("invalide query data");
			}
		
		return cursor;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = -1;
		lock.lock();
		try {
			count = updateInternal(uri, values, selection, selectionArgs);
		} catch (Exception e) {
			// As in delete, a failure inside a batch is rethrown, so applyBatchInternal sees it
			// and never calls setTransactionSuccessful.
			if (lock.getHoldCount() > 1) {
				throw (RuntimeException) e;
			}
			TipUtils.showTipInfo(getContext(), e.getMessage());
		} finally {
			lock.unlock();
		}
		return count;
	}

	/**
	 * Internal update function
	 * @param uri
	 * @param values
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	private int updateInternal(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = -1;
		SQLiteDatabase db;
		
		// An unmatched URI throws here, which update turns into a tip and -1 outside a batch, or
		// rethrows inside one.
		switch (sUriMatcher.match(uri)) {
			case MEDIAIMAGES:  //The media image table
				db = mDBHelper.getWritableDatabase();
				count = new MediaImageDBAdapter(db).update(values, selection, selectionArgs);
				break;
				
			case CATEGORYS:  //The category table
				db = mDBHelper.getWritableDatabase();
				count = new CategoryDBAdapter(db).update(values, selection, selectionArgs);
				break;
				
			case TEMPLATES:  //The template table
				db = mDBHelper.getWritableDatabase();
				count = new TemplateDBAdapter(db).update(values, selection, selectionArgs);
				break;
				
			case TEMPLATERESOURCES:  //The template resource table
				db = mDBHelper.getWritableDatabase();
				count = new TemplateResourceDBAdapter(db).update(values, selection, selectionArgs);
				break;
				
			case THEMES:
				db = mDBHelper.getWritableDatabase();
				count = new ThemesListDBAdapter(db).update(values, selection, selectionArgs);
				break;
				
			case STYLES:
				db = mDBHelper.getWritableDatabase();
				count = new StyleDBAdapter(db).update(values, selection, selectionArgs);
				break;
				
			case LOCALALBUMS:
				db = mDBHelper.getWritableDatabase();
				count = new LocalAlbumDBAdapter(db).update(values, selection, selectionArgs);
				break;
				
			case SHAREDBUCKETSID:
				db = mDBHelper.getWritableDatabase();
				count = new SharedBucketsIdDBAdapter(db).update(values, selection, selectionArgs);
				break;
				
			case MUSICS:
				db = mDBHelper.getWritableDatabase();
				count = new MusicDBAdapter(db).update(values, selection, selectionArgs);
				break;
				
			case FILECACHE:
				db = mDBHelper.getWritableDatabase();
				count = new FileCacheDBAdapter(db).update(values, selection, selectionArgs);
				break;

			default:
				throw new IllegalArgumentException("invalide update data");
		}
		
		return count;
	}
	
	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations) {
		// Taken here first so the insert, update and delete calls made by super.applyBatch see a
		// hold count of 2 and know they are in a batch.
		lock.lock();
		try {
			return applyBatchInternal(operations);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Internal applyBatch function
	 * @param operations
	 * @return
	 */
	public ContentProviderResult[] applyBatchInternal(ArrayList<ContentProviderOperation> operations)
	{
		SQLiteDatabase db = null;
		ContentProviderResult[] results = null;
		try {
			db = mDBHelper.getWritableDatabase();
			// The operations run between beginTransaction and endTransaction on the helper's
			// writable database, and the nested calls get their database from the same helper.
			db.beginTransaction();
			// super.applyBatch applies the operations in order by calling this provider's insert,
			// update or delete, and throws once one of them fails.
			results = super.applyBatch(operations);
			// Reached only when every operation succeeded; without this call endTransaction rolls
			// back all of the batch's writes.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// On failure the message is shown as a tip and null is returned instead of any partial
			// results; the exception does not reach the caller.
			TipUtils.showTipInfo(getContext(), e.getMessage());
		} finally {
			// db stays null only when getWritableDatabase itself threw, in which case no
			// transaction was begun.
			if (db != null) {
				db.endTransaction();
			}
		}
		return results;
	}
}
