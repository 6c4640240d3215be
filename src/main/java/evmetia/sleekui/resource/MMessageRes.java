/*
 * Base for message resources that only identify their set by GUID.
 */
package evmetia.sleekui.resource;

import evmetia.sleekui.MComDef;

public abstract class MMessageRes {

    public MMessageRes() {
    }

    public abstract MComDef.GUID getGUID();
}
