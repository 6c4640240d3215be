/*
 * Image resource table with two image IDs; getGUID builds a new GUID on each call, with the same
 * values as the other album resource classes.
 */
package com.arcsoft.sleekui.res;

import evmetia.sleekui.MComDef;
import evmetia.sleekui.resource.MImageRes;

public class AlbumImageRes extends MImageRes 
{
	public static final int	IDI_BG =	131108;
	public static final int	IDI_SHADOW_2 =	131091;	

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
