/*
 * Looks up a string by resource id within the set named by the subclass GUID; a null context
 * returns null without a native call.
 */
package evmetia.sleekui.resource;

import evmetia.sleekui.MComDef;
import evmetia.sleekui.MContext;

public abstract class MStringRes {


    public abstract MComDef.GUID getGUID();

    public String loadStringResource(MContext cnt, int ResID) {
        if (cnt != null) {
            return _loadStringResource(cnt.getHandle(), getGUID(), ResID);
        }
        return null;
    }

    private native String _loadStringResource(int context_handle, MComDef.GUID resuid, int ResID);
}
