package evmetia.sleekui;

import evmetia.utils.MBitmap;
import evmetia.utils.MColorSpace;
import evmetia.utils.MPoint;
import evmetia.utils.MRect;

/**
 * The definition of the bitmap, include some basic operation.<br>
 * 
 */
public class MBitmapTC {

	/** The address that is allocated by the native part */
	private int mNativeBitmap = 0;
	
	/**
	 * \brief Create a MBitmapTC
	 * \return the Bitmap instance
	 */
	 public static MBitmapTC createMBitmapTCFromMBitmap(MBitmap bitmap) {
		 // A null source or a nonzero native result both give null, so callers get either a filled
		 // instance or null.
		 MBitmapTC retBitmap = null;
		 if(bitmap != null) {
			 retBitmap = new MBitmapTC();
			 int res = native_CreateTCFromMBitmap(retBitmap, bitmap);
			 if (res != 0)
				 retBitmap = null;
		 }
		 return retBitmap;
	 }
	 
	/**
	 * \brief Create a MBitmapTC
	 * \param width : the width
	 * \param height : the height
	 * \param plane : the plane pixel data
	 * \return the Bitmap instance
	 */
	 public static MBitmapTC createMBitmapTCFromRaw(int width, int height, byte[][] plane) {
		 MBitmapTC retBitmap = null;
		 // A zero width or height returns null without calling native code. Negative sizes are
		 // passed through.
		 if(width != 0 && height != 0) {
			 retBitmap = new MBitmapTC();
			 int res = native_CreateTCFromRaw(retBitmap, width, height, plane);
			 if (res != 0)
				 retBitmap = null;
		 }

		 return retBitmap;
	 }
	 
	/* create mbitmap from mbitmapetc */
	public MBitmap createMBitmapFromMBitmapTC() {
		MBitmap retBitmap = null;
		// This returns null when no native bitmap is held.
		if(0 == mNativeBitmap)
			return retBitmap;
		 
		int width = getWidth();
		int height = getHeight();
		
		// Both sides must be multiples of 4. For example, 64x48 decodes, while 66x48 returns null.
		if((width & 0x3) != 0 || (height & 0x3) != 0)
			return retBitmap;
		
		// The decoded output is always RGB24.
		retBitmap = MContext.createBitmap(width, height, MColorSpace.MPAF_RGB24_R8G8B8);
		if(retBitmap != null) {
			int res = native_DecompressTC(retBitmap);
			if (res != 0)
				retBitmap = null;
		}
		return retBitmap;
	}
	
	/* crop bitmap */
	public MBitmapTC crop(MRect rect) {
	 	MBitmapTC retBitmapETC = null;
    	//create a new bitmap.
	 	retBitmapETC = createMBitmapTCBlank(getWidth(), getHeight());
		if(retBitmapETC == null)
			return null;
		int dstETCBitmap = retBitmapETC.ni();
	 	// crop the source bitmap
		int res = native_CropTC(mNativeBitmap, dstETCBitmap, rect);
		// A nonzero native result discards the new bitmap and returns null.
		if(res != 0) {
			retBitmapETC = null;
		}
		return retBitmapETC;
	}
	
	/* merge two bitmaps into this one */
	public boolean merge(MBitmapTC abitmapA, MBitmapTC abitmapB, MRect rect, MPoint destPs) {
		boolean ret = false;
		if(abitmapA != null && abitmapB != null)
		{
			int bmpA = abitmapA.ni();
			int bmpB = abitmapB.ni();
			// The merge writes into this bitmap's native handle. The result is true only for a
			// native result of 0.
			int res = native_MergeTC(mNativeBitmap, bmpA, bmpB, rect, destPs);
			if(res == 0)
				ret = true;
		}
		return ret;
	}
	
	private native int native_CropTC(int source, int dest, MRect rect);
	
	private native int native_MergeTC(int dest, int bitmapETCA, int bitmapETCB, MRect rect, MPoint destPs);
	
	// decompress ETC Bitmap
	private native int native_DecompressTC(MBitmap dstBitmap);
	
	// get height
	public int getHeight() { 
		return native_GetTCHeight(mNativeBitmap); 
	};
	private native int native_GetTCHeight(int dstBitmap);
	
	// get width
	public int getWidth() { 
		return native_GetTCWidth(mNativeBitmap); 
	}
	private native int native_GetTCWidth(int dstBitmap);
	
	/**
	 * This is the raw native handle. It is 0 before creation and after free.
	 */
	public final int ni() { return mNativeBitmap; }
	public MBitmapTC() {
		
	}
	
    protected void finalize() throws Throwable {
        try {
        	// Exceptions are swallowed so finalization never propagates them.
        	free();
        } catch (Exception ex) {
        }
    }
	
    private void free()
    {
    	if (mNativeBitmap != 0) {
    		native_FreeNativeBitmap(mNativeBitmap);
    		// Zeroing the handle makes a second free a no-op instead of a double release.
    		mNativeBitmap = 0;
    	}
    }
    
	/* create a blank bitmap */
	 public static MBitmapTC createMBitmapTCBlank(int width, int height) {
		MBitmapTC bmp = new MBitmapTC();	 
        if ( native_CreateTCBlank(bmp, width, height) != 0)
        {
        	bmp = null;
        }
        
        return bmp; 		
	 }
	 	 
	private native static int native_CreateTCFromMBitmap(Object bitmap, MBitmap sourceBitmapNative);
	
	private native static int native_CreateTCFromRaw(Object bitmap, int width, int height, byte[][] plane);
	
    private native static int  native_CreateTCBlank(Object bitmap, int width, int height);
    
    private native int  native_FreeNativeBitmap(int data);
}
