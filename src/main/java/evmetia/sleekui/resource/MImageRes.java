/*
 * Loads and unloads bitmaps from a resource set identified by a GUID, which is either given
 * explicitly or supplied by the subclass through getGUID. Loading asks native code for a bitmap
 * handle and wraps a nonzero handle in MBitmap, while a null context or a zero handle yields null.
 */
package evmetia.sleekui.resource;

import evmetia.sleekui.MComDef;
import evmetia.sleekui.MContext;
import evmetia.utils.MBitmap;

public abstract class MImageRes {


    public abstract MComDef.GUID getGUID();

    public static MBitmap loadBitmapResource(MContext cnt, MComDef.GUID resuid, int ResID) {
        if (cnt != null) {
            int bmp_handle = _loadBitmapResource(cnt.getHandle(), resuid, ResID);
            if (bmp_handle != 0) {
                return new MBitmap(bmp_handle, false, false);
            }
        }
        return null;
    }
    
    public final MBitmap loadBitmapResource(MContext cnt, int ResID) {
        if (cnt != null) {
            int bmp_handle = _loadBitmapResource(cnt.getHandle(), getGUID(), ResID);
            if (bmp_handle != 0) {
                return new MBitmap(bmp_handle, false, false);
            }
        }
        return null;
    }

    /**
     * Returns -1 for a null context, otherwise the native unload result.
     */
    public static int unloadBitmapResource(MContext cnt, MBitmap bmp) {
        if (cnt != null) {
            return _unloadBitmapResource(cnt.getHandle(), bmp);
        }
        return -1;
    }

    private static native int _loadBitmapResource(int context_handle, MComDef.GUID resuid, int ResID);

    private static native int _unloadBitmapResource(int context_handle, MBitmap bmp);
}
