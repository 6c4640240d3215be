/*
 * Message resource table with no IDs; getGUID returns a new GUID with the same values as
 * AlbumImageRes.
 */
package com.arcsoft.sleekui.res;

import evmetia.sleekui.MComDef;
import evmetia.sleekui.resource.MMessageRes;

public class AlbumMessage extends MMessageRes 
{

public MComDef.GUID getGUID () {
	MComDef.GUID guid = new MComDef.GUID ();
	{
		guid.mData1 = 	-865800719	;
		guid.mData2 = 	1187756968	;
		guid.mData3 = 	313	;
		guid.mData4 = 	155312210	;
	};
	return guid;
}
}
