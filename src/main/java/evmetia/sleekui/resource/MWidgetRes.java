/*
 * Base for widget resources; subclasses only supply their identifying GUID.
 */
package evmetia.sleekui.resource;

import evmetia.sleekui.MComDef;

public abstract class MWidgetRes {


    public abstract MComDef.GUID getGUID();

}
