/*
 * Loads, updates, clones and unloads textures through native calls bound to one context's handle.
 * Bitmap loads return either the raw texture ID or an MTexture wrapping it. Resource loads
 * identify the resource by a GUID plus a resource ID and report failure as null. Boolean results
 * are true only for a native status of 0, and where a null input is checked it becomes a failing
 * status without a native call.
 */
package evmetia.sleekui;

import evmetia.utils.MBitmap;

public class MTextureMgr {
	private MContext context = null;

    /**
     * The context is not checked here; each method reads its handle, so it must be non-null.
     */
    public MTextureMgr(MContext ctx) {
        context = ctx;
    }

	public final int load(MBitmap bitmap, boolean isCompress) {
		return nativeLoad(context.getHandle(), bitmap.ni(), isCompress);
	}
	
	public final MTexture load2(MBitmap bitmap, boolean isCompress) {
		int texId = nativeLoad(context.getHandle(), bitmap.ni(), isCompress);
		return new MTexture(texId);
	}
	
	public final int load(MBitmapTC bitmapTC) {
		// A null bitmap gives texture ID 0 instead of a native call.
		return bitmapTC == null ? 0 : nativeLoad(context.getHandle(),
				bitmapTC.ni(), false);
	}
	
	public final MTexture load2(MBitmapTC bitmapTC) {
		if (bitmapTC == null)
			return null;
		
		int texId = load(bitmapTC);
		return new MTexture(texId);
	}
	
	public final MTexture load(MComDef.GUID guid, int resId) {
		// The GUID's four fields are flattened into an int array and passed to the native loader
		// together with an empty MTexture.
		int iid[] = { guid.mData1, guid.mData2, guid.mData3, guid.mData4 };
		MTexture texture = new MTexture();
		int ret = _loadResource(context.getHandle(), resId, iid, texture);
		// A nonzero status and an ID left at 0 both count as failure; the status prints in hex, so
		// 255 appears as 0xff.
		if (ret != 0 || (texture.getTextureID() == 0)) {
			System.err.println("Failed to load resource. resource id = " + resId + 
				". error code=0x" + Integer.toHexString(ret));
			texture = null;
		}
		
		return texture;
	}
	
	public final MTexture loadResource(MComDef.GUID guid, int resId) {
		return load(guid, resId);
	}
	
	public final boolean unload(int textureId) {
		int ret = nativeUnload(context.getHandle(), textureId);
		return ret == 0;
	}
	
	public final boolean unload(MTexture texture) {
		// A null texture maps to -1, so the method returns false without a native call; update
		// does the same for a null bitmap.
		int ret = texture == null ? -1 : nativeUnload(context.getHandle(), texture.getTextureID());
		return ret == 0;
	}
	
	public final boolean update(int textureId, MBitmap bitmap, int x, int y) {
		int ret = bitmap == null ? -1 : nativeUpdate(context.getHandle(), textureId, bitmap.ni(), x, y);
		return ret == 0;
	}
	
	public final boolean update(MTexture texture, MBitmap bitmap, int x, int y) {
		int ret = bitmap == null ? -1 : nativeUpdate(context.getHandle(), texture.getTextureID(), bitmap.ni(), x, y);
		return ret == 0;
	}

	public final int getTotalBytes() {
		return _getSize(context.getHandle());
	}
	
	public final boolean isUsedTexture(int texId) {
		return _isUsedTexture(context.getHandle(), texId);
	}
	
	public final boolean isUsedTexture(MTexture texture) {
		return _isUsedTexture(context.getHandle(), texture.getTextureID());
	}
	
	public final MTexture clone(int nID) {
		int iTex = nativeClone(context.getHandle(), nID);
		return new MTexture(iTex);
	}
	
	private native int _loadResource(int contexthandle, int resid, int []iid, Object texture);
	
    private native int nativeLoad(int contexthandle, int bitmapHandle,
			boolean isCompress);
    
	private native int nativeUnload(int contexthandle, int texId);

	private native int nativeUpdate(int contexthandle, int texId, int bitmapHandle,
			int x, int y);
	private native int _getSize(int contexthandle);
	private native boolean _isUsedTexture(int contexthandle, int texId);
	
	private native int nativeClone(int contexthandle, int nID);
}
