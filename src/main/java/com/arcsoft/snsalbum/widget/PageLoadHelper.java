/*
 * Loads album page bitmaps asynchronously through the context's PageLoader and picks which cached
 * file to read from sibling resolution folders of the same album. getPage first looks for an
 * equal-or-larger "clear" copy. Failing that, it loads the requested file, and while scrolling it
 * may first deliver a smaller "blur" copy (clear=false) before the full one (clear=true). Pending
 * requests live in mLoadingItemsMap, keyed by the requested name, which also drops duplicate
 * requests. Each started load adds its file to Common's downloading set, and loader callbacks or
 * cancel/cancelAll remove entries and stop outstanding blur loads.
 */
package com.arcsoft.snsalbum.widget;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.engine.PageLoader;
import com.arcsoft.snsalbum.engine.SNSAlbumContext;
import com.arcsoft.snsalbum.engine.Utils;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class PageLoadHelper {
	private static final String TAG = PageLoadHelper.class.getSimpleName();

	SNSAlbumContext mSNSAlbumContext = null;
	
	/**
	 * clear is false only for the interim blur bitmap from getPage; final results from getPage and
	 * every loadBitmap result pass true.
	 */
	public interface OnLoadedListener {
		void onLoaded(int result, Bitmap bitmap, boolean clear);
	}
	
	/**
	 * mFileName is the requested name and map key; mLoadFileName is the file actually fetched,
	 * which may be a clear substitute; mBlurFileName is the interim smaller file, or null. cancel
	 * nulls the last two, which the blur callback reads as "main load gone".
	 */
	private static class LoadItem {
		LoadItem(String fileName, OnLoadedListener l) {
			mFileName = fileName;
			mLoadFileName = fileName;
			mBlurFileName = null;
			mLoadedListener = l;
		}
		
		public void setLoadFile(String fileName) {
			mLoadFileName = fileName;
		}
		
		public void setBlurFile(String fileName) {
			mBlurFileName = fileName;
		}
		
		private String mFileName;
		private String mLoadFileName;
		private String mBlurFileName;
		private OnLoadedListener mLoadedListener;
	}
	
	/**
	 * A key being present blocks a second request for the same name until a callback or cancel
	 * removes it.
	 */
	private ConcurrentHashMap<String, LoadItem> mLoadingItemsMap = new ConcurrentHashMap<String, LoadItem>();
	
	public PageLoadHelper(SNSAlbumContext snsalbumContext) {
		mSNSAlbumContext = snsalbumContext;
	}
	
	/**
	 * Fetches the file at full size with no resize step; a null listener is rejected with
	 * AssertionError, and a null or already-pending name is silently ignored.
	 */
	public void loadBitmap(String fileName, String orgPath, OnLoadedListener l) {
		if (l == null) {
			throw new AssertionError();
		}
		
		if (fileName == null || mLoadingItemsMap.containsKey(fileName)) {
			return;
		}
		
		final LoadItem loadItem = new LoadItem(fileName, l);
		
		final PageLoader loader = mSNSAlbumContext.getPageLoader();
		PageLoader.OnLoadedListener loadedListener = new PageLoader.OnLoadedListener() {

			@Override
			public void onLoad(int result, Bitmap bitmap, String requestItem,
					boolean caching) {
				
				if (loadItem != null) {
					Common.removeDownloadingFileName(loadItem.mFileName);
					Common.removeDownloadingFileName(loadItem.mBlurFileName);
				}
				
				// Runs before the map check, so it happens even when cancel already removed the
				// entry.
				Common.checkFileCache(loadItem.mFileName, caching, true);
				
				// The entry may already be gone through cancel; the listener below is still
				// invoked either way.
				if (mLoadingItemsMap.containsKey(loadItem.mFileName)) {
					LoadItem tempItem = mLoadingItemsMap.get(loadItem.mFileName);
					if (tempItem != null && tempItem.mBlurFileName != null) {
						loader.cancel(tempItem.mBlurFileName);
					}
					mLoadingItemsMap.remove(loadItem.mFileName);
				}
				
				loadItem.mLoadedListener.onLoaded(result, bitmap, true);
			}
			
		};
		
		// mLoadFileName equals mFileName here because this method never substitutes a file, so the
		// key is the requested name.
		mLoadingItemsMap.put(loadItem.mLoadFileName, loadItem);
		
		Common.addDownloadingFileName(loadItem.mFileName);
		Common.addDownloadingFileName(loadItem.mBlurFileName);
		loader.getBitmap(fileName, orgPath, loadedListener);
	}
	
	/**
	 * maxWidthOrHeight is passed to the loader and also bounds the final bitmap through
	 * resizeBitmap; if no clear copy exists and orgPath is null, nothing is started and the
	 * listener is never called.
	 */
	public void getPage(String fileName, String orgPath, int maxWidthOrHeight, boolean isScrolling, OnLoadedListener l) {
		if (l == null) {
			throw new AssertionError();
		}
		
		if (fileName == null || mLoadingItemsMap.containsKey(fileName)) {
			return;
		}
		
		// Both lookups derive sibling paths by swapping the resolution folder; for example, a
		// request in 640x640 may resolve clear to 1024x1024 and blur to the album root.
		final String clearFileName = getValidClearFileName(fileName);
		final String blurFileName = getValidBlurFileName(fileName);
		
		if (clearFileName != null && Utils.isValidImage(clearFileName)
				|| orgPath != null) {
			final PageLoader loader = mSNSAlbumContext.getPageLoader();
			final LoadItem loadItem = new LoadItem(fileName, l);
			
			// With a clear copy on disk, that copy is loaded instead, while the map key stays the
			// requested name so cancel(fileName) still finds it.
			if (clearFileName != null && Utils.isValidImage(clearFileName)) {
				loadItem.setLoadFile(clearFileName);
				// Reassigned so the main request, its downloading mark and the callback's name all
				// use the substituted path.
				fileName = clearFileName;
				mLoadingItemsMap.put(loadItem.mFileName, loadItem);
			} else {
				loadItem.setLoadFile(fileName);
				// A blur preview is only fetched while scrolling and only from a smaller file
				// already on disk.
				if (isScrolling && blurFileName != null && Utils.isValidImage(blurFileName)) {
					loadItem.setBlurFile(blurFileName);
					PageLoader.OnLoadedListener loadedListener = new PageLoader.OnLoadedListener() {
						@Override
						public void onLoad(int result, Bitmap bitmap, String requestItem,
								boolean caching) {
							Common.removeDownloadingFileName(blurFileName);
							
							Common.checkFileCache(loadItem.mFileName, caching, true);
							
							if (mLoadingItemsMap.containsKey(loadItem.mFileName)) {
								LoadItem tempItem = mLoadingItemsMap.get(loadItem.mFileName);
								if (tempItem != null) {
									// A null mLoadFileName means cancel ran, so no main load
									// remains and the entry is dropped; otherwise only the blur
									// name is cleared so the main callback won't cancel a finished
									// blur load.
									if (tempItem.mLoadFileName == null) {
										mLoadingItemsMap.remove(loadItem.mFileName);
									} else {
										tempItem.setBlurFile(null);
									}
									
								}
							}
							
							loadItem.mLoadedListener.onLoaded(result, bitmap, false);
						}
						
					};
					mLoadingItemsMap.put(loadItem.mFileName, loadItem);
					
					Common.addDownloadingFileName(blurFileName);
					// orgPath is null here, so the preview is read only from the cached file.
					loader.getBitmap(blurFileName, null, maxWidthOrHeight, loadedListener);
				} else {
					mLoadingItemsMap.put(loadItem.mFileName, loadItem);
				}
			}
			
			final String name = fileName;
			PageLoader.OnLoadedListener loadedListener = new PageLoader.OnLoadedListener() {
				
				@Override
				public void onLoad(int result, Bitmap bitmap, String requestItem,
						boolean caching) {
					
					Common.removeDownloadingFileName(name);
					Common.checkFileCache(loadItem.mFileName, caching, true);
					
					if (mLoadingItemsMap.containsKey(loadItem.mFileName)) {
						LoadItem tempItem = mLoadingItemsMap.get(loadItem.mFileName);
						if (tempItem != null && tempItem.mBlurFileName != null) {
							loader.cancel(tempItem.mBlurFileName);
						}
						mLoadingItemsMap.remove(loadItem.mFileName);
					}
					
					// finalBitmap stays null when the loader gave no bitmap or resizeBitmap ran
					// out of memory.
					Bitmap finalBitmap = null;
					if (bitmap != null) {
						finalBitmap = resizeBitmap(bitmap, maxWidthOrHeight);
		        		if (finalBitmap != bitmap) {
		        			bitmap.recycle();
		        		}
		        	}
					
					loadItem.mLoadedListener.onLoaded(result, finalBitmap, true);
				}
				
			};
			
			Common.addDownloadingFileName(fileName); 
			loader.getBitmap(fileName, orgPath, maxWidthOrHeight, loadedListener);
		}
	}
	
	/**
	 * Returns the first path segment after THUMB_CACHE_DIR as an int, or 0 when the path is
	 * outside the cache, mentions "avatar" or has no further slash; the offset assumes the path
	 * begins with the cache dir, and a non-numeric segment throws NumberFormatException.
	 */
	public int getAlbumIdFromFileName(String fileName) {
		int albumId = 0;
		String cacheDir = Common.THUMB_CACHE_DIR;
		if (fileName != null && fileName.contains(cacheDir)
				&& !fileName.contains("avatar")) {
			int index = cacheDir.length() + 1;
			StringBuilder stringBuilder = new StringBuilder();
			// Copies from just past the separator to one before the end, e.g. cache dir "/c" and
			// "/c/12/640x640/1.jpg" give "12/640x640/1.jp", so the slash at index 2 yields 12.
			stringBuilder.append(fileName, index, fileName.length() - 1);
			index = stringBuilder.indexOf("/");
			if (index > 0 && index <= stringBuilder.length()) {
				albumId = Integer.valueOf(stringBuilder.substring(0, index));
			}
		}
		
		return albumId;
	}
	
	/**
	 * Walks folders upward from the smallest that meets requiredSize: 184x184 (≤184), 480x480
	 * (≤320), album root (≤480), 640x640, 1024x1024. For example, 500 checks 640x640 then
	 * 1024x1024; above 1024 gives null.
	 */
	public String getValidClearFileName(int albumId, int requiredSize) {
		final String folder = Common.THUMB_CACHE_DIR + File.separator + Integer.toString(albumId);
		String fileName = "1.jpg";
		
		if (requiredSize <= 184) {
			fileName = folder + File.separator + "184x184" + File.separator + "1.jpg";
			if (Utils.isValidImage(fileName)) {
				return fileName;
			}
		}
		
		if (requiredSize <= 320) {
			fileName = folder + File.separator + "480x480" + File.separator + "1.jpg";
			if (Utils.isValidImage(fileName)) {
				return fileName;
			}
		}
		
		if (requiredSize <= 480) {
			fileName = folder + File.separator + "1.jpg";
			if (Utils.isValidImage(fileName)) {
				return fileName;
			}
		}
		
		if (requiredSize <= 640) {
			fileName = folder + File.separator + "640x640" + File.separator + "1.jpg";
			if (Utils.isValidImage(fileName)) {
				return fileName;
			}
		}
		
		if (requiredSize <= 1024) {
			fileName = folder + File.separator + "1024x1024" + File.separator + "1.jpg";
			if (Utils.isValidImage(fileName)) {
				return fileName;
			}
		}
		
		return null;
	}
	
	// Looks for a cached image of the same album at the same or a higher resolution.
	private String getValidClearFileName(String fileName) {
		if (fileName == null) {
			return null;
		}
		
		int albumId = getAlbumIdFromFileName(fileName);
		if (albumId == 0) {
			return null;
		}
		
		// Levels rank the album root as 480 and the "480x480" folder as 320, so the root copy
		// counts as larger than the 480x480 one.
		String resolutionString = "";
		int resolution = 0;
		
		String albumString = Integer.toString(albumId);
		resolutionString = albumString + File.separator;
		resolution = 480;
		if (fileName.contains("1024x1024")) {
			resolution = 1024;
			resolutionString = albumString + File.separator
					+ "1024x1024" + File.separator;
		} else if (fileName.contains("640x640")) {
			resolution = 640;
			resolutionString = albumString + File.separator
					+ "640x640" + File.separator;
		} else if (fileName.contains("480x480")) {
			resolution = 320;
			resolutionString = albumString + File.separator
					+ "480x480" + File.separator;
		} else if (fileName
				.contains("184x184")) {
			// The upward cascade below starts at 480x480, so a valid 184x184 request must be
			// returned here; for the other levels the cascade's first matching step rebuilds the
			// request path itself.
			if (Utils.isValidImage(fileName)) {
				return fileName;
			}
			resolution = 184;
			resolutionString = albumString + File.separator
					+ "184x184"
					+ File.separator;
		}

		// Each step replaces the album/level segment with the next larger folder, and the first
		// valid image wins.
		if (resolution <= 320) {
			String file = fileName.replace(resolutionString, albumString
					+ File.separator + "480x480"
					+ File.separator);
			if (Utils.isValidImage(file)) {
				return file;
			}
		}

		if (resolution <= 480) {
			String file = fileName.replace(resolutionString, albumString
					+ File.separator);
			if (Utils.isValidImage(file)) {
				return file;
			}
		}

		if (resolution <= 640) {
			String file = fileName.replace(resolutionString, albumString
					+ File.separator + "640x640"
					+ File.separator);
			if (Utils.isValidImage(file)) {
				return file;
			}
		}

		if (resolution <= 1024) {
			String file = fileName.replace(resolutionString, albumString
					+ File.separator + "1024x1024"
					+ File.separator);
			if (Utils.isValidImage(file)) {
				return file;
			}
		}

		return null;
	}
	
	/**
	 * Mirror of the clear lookup: walks downward from the largest folder strictly below
	 * requiredSize. For example, 700 tries 640x640, root, 480x480, 184x184; 184 or less gives
	 * null.
	 */
	public String getValidBlurFileName(int albumId, int requiredSize) {
		final String folder = Common.THUMB_CACHE_DIR + File.separator + Integer.toString(albumId);
		String fileName = "1.jpg";
		
		if (requiredSize > 640) {
			fileName = folder + File.separator + "640x640" + File.separator + "1.jpg";
			if (Utils.isValidImage(fileName)) {
				return fileName;
			}
		}
		
		if (requiredSize > 480) {
			fileName = folder + File.separator + "1.jpg";
			if (Utils.isValidImage(fileName)) {
				return fileName;
			}
		}
		
		if (requiredSize > 320) {
			fileName = folder + File.separator + "480x480" + File.separator + "1.jpg";
			if (Utils.isValidImage(fileName)) {
				return fileName;
			}
		}
		
		if (requiredSize > 184) {
			fileName = folder + File.separator + "184x184" + File.separator + "1.jpg";
			if (Utils.isValidImage(fileName)) {
				return fileName;
			}
		}
		
		return null;
	}
	
	// Looks for a cached image of the same album at a lower resolution.
	private String getValidBlurFileName(String fileName) {
		if (fileName == null) {
			return null;
		}
		
		int albumId = getAlbumIdFromFileName(fileName);
		if (albumId == 0) {
			return null;
		}

		String resolutionString = "";
		int resolution = 0;
		
		String albumString = Integer.toString(albumId);
		resolutionString = albumString + File.separator;
		resolution = 480;
		if (fileName.contains("1024x1024")) {
			resolution = 1024;
			resolutionString = albumString + File.separator
					+ "1024x1024" + File.separator;
		} else if (fileName.contains("640x640")) {
			resolution = 640;
			resolutionString = albumString + File.separator
					+ "640x640" + File.separator;
		} else if (fileName.contains("480x480")) {
			resolution = 320;
			resolutionString = albumString + File.separator
					+ "480x480" + File.separator;
		} else if (fileName
				.contains("184x184")) {
			resolution = 184;
			resolutionString = albumString + File.separator
					+ "184x184"
					+ File.separator;
		}

		// Comparisons are strict, so the requested file itself is never returned; a 640x640
		// request tries root, then 480x480, then 184x184.
		if (resolution > 640) {
			String file = fileName.replace(resolutionString, albumString
					+ File.separator + "640x640"
					+ File.separator);
			if (Utils.isValidImage(file)) {
				return file;
			}
		}

		if (resolution > 480) {
			String file = fileName.replace(resolutionString, albumString
					+ File.separator);
			if (Utils.isValidImage(file)) {
				return file;
			}
		}

		if (resolution > 320) {
			String file = fileName.replace(resolutionString, albumString
					+ File.separator + "480x480"
					+ File.separator);
			if (Utils.isValidImage(file)) {
				return file;
			}
		}

		if (resolution > 184) {
			String file = fileName.replace(resolutionString, albumString
					+ File.separator + "184x184"
					+ File.separator);
			if (Utils.isValidImage(file)) {
				return file;
			}
		}

		return null;
	}

	/**
	 * Cancels the blur load, then the main load, and returns the loader's result for the last one
	 * cancelled, or true when there was nothing to cancel; the fields are nulled so a late blur
	 * callback sees the main load as gone.
	 */
	public boolean cancel(String fileName) {
	    boolean canceled = true;

	    if (fileName != null && mLoadingItemsMap.containsKey(fileName)) {
	    	LoadItem loadItem = mLoadingItemsMap.remove(fileName);
	    	if (loadItem != null) {
				if (loadItem.mBlurFileName != null) {
					canceled = mSNSAlbumContext.getPageLoader()
							.cancel(loadItem.mBlurFileName);
					loadItem.mBlurFileName = null;
				}

				if (loadItem.mLoadFileName != null) {
					canceled = mSNSAlbumContext.getPageLoader()
							.cancel(loadItem.mLoadFileName);
					loadItem.mLoadFileName = null;
				}
			}

			Common.removeDownloadingFileName(fileName);
			if (loadItem != null) {
				Common.removeDownloadingFileName(loadItem.mBlurFileName);
				Common.removeDownloadingFileName(loadItem.mLoadFileName);
			}
		}

		return canceled;
	}
	
	/**
	 * The loader's individual cancel results are ignored, so this always returns true; iterating
	 * the concurrent map's key set while callbacks remove entries does not throw
	 * ConcurrentModificationException.
	 */
	public boolean cancelAll() {
	    boolean canceled = true;
	    if (mLoadingItemsMap.size() > 0) {
	    	PageLoader loader = mSNSAlbumContext.getPageLoader();
	    	Iterator<String> iterator = mLoadingItemsMap.keySet().iterator();
	    	while(iterator.hasNext()) {
	    		String fileName = iterator.next();
	    		LoadItem loadItem = mLoadingItemsMap.get(fileName);
				if (loadItem != null) {
					if (loadItem.mBlurFileName != null) {
						loader.cancel(loadItem.mBlurFileName);
						loadItem.mBlurFileName = null;
					}

					if (loadItem.mLoadFileName != null) {
						loader.cancel(loadItem.mLoadFileName);
						loadItem.mLoadFileName = null;
					}
				}

				Common.removeDownloadingFileName(fileName);
				if (loadItem != null) {
					Common.removeDownloadingFileName(loadItem.mBlurFileName);
					Common.removeDownloadingFileName(loadItem.mLoadFileName);
				}
			}

		}

		// Clears even entries added during iteration that were never cancelled in the loader.
		mLoadingItemsMap.clear();

		return canceled;
	}
	
	/**
	 * Scales the bitmap down to fit a maxWidthOrHeight square and recycles the input when a new
	 * bitmap is made; a non-positive bound returns the input untouched, and OutOfMemoryError
	 * recycles both and returns null.
	 */
	public Bitmap resizeBitmap(Bitmap bitmap, int maxWidthOrHeight) {
		if (maxWidthOrHeight <= 0) {
			return bitmap;
		}
	    
		Bitmap result = null;
		if (bitmap == null) {
			return result;
		}
	
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		Point size = null;
		size = calcFitinSize(width, height, maxWidthOrHeight, maxWidthOrHeight);
		 
		try {
			if (width > size.x || height > size.y) {
				result = Bitmap.createScaledBitmap(bitmap, size.x, size.y, false);
				bitmap.recycle();
			} else {
				result = bitmap;
			}
		} catch (OutOfMemoryError e) {
			if (result != null) {
				result.recycle();
				result = null;
			}

			if (bitmap != null) {
				bitmap.recycle();
			}
			
			e.printStackTrace();
		}
	    
		return result;
	}
	
	/**
	 * Keeps the aspect ratio and scales by the tighter side, found by cross-multiplying instead of
	 * dividing; for example, 2000x1000 into 640x640 gives ratio 0.32, so 640x320. Sizes already
	 * within bounds are returned unchanged, and results are clamped to at least 1.
	 */
	public static Point calcFitinSize(int orgWid, int orgHei, int outWid, int outHei) {
	    Point ret = new Point(orgWid, orgHei);
	    if (orgWid > outWid || orgHei > outHei) {
	        float ratio;
	        if (orgWid*outHei > outWid*orgHei) {
	            ratio = ((float)outWid)/((float)orgWid);
	        } else {
	            ratio = ((float)outHei)/((float)orgHei);
	        }
	        
	        ret.x = (int)(orgWid*ratio);
	        ret.y = (int)(orgHei*ratio);
	        if (ret.x < 1) ret.x = 1;
	        if (ret.y < 1) ret.y = 1;
	    }
	    
	    return ret;
	}
}
