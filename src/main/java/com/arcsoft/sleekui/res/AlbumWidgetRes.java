/*
 * Integer IDs for the album's widgets, shapes and animations, plus the GUID shared with the other
 * album resource classes. PageTemplate looks up covers, shadows and page animations by these IDs
 * through getSubWidget and getAnimation, and it switches on PAGE_01. Changing a value therefore
 * changes which widget or animation those lookups return.
 */
package com.arcsoft.sleekui.res;

import evmetia.sleekui.MComDef;
import evmetia.sleekui.resource.MWidgetRes;

/**
 * resource file for the ui. 	 
 */
public class AlbumWidgetRes extends MWidgetRes {
    public static final int ALBUM =  4;
    public static final int BACK_COVER_ANIM = 46;
    public static final int COVER_0SHAPE0 =  38;
    /**
     * PageTemplate uses the first widget with this ID as the right cover; COVER_000 gives the left
     * cover.
     */
    public static final int COVER_00 = 37;
    public static final int BG		              =  65;
    public static final int BGSHAPE               =  66;
    public static final int ALPHA_ANIM            =  67;

    public static final int	CAMERA2  =	 5;
    public static final int	DEFAULTANIMATION  =	 39;
    public static final int COVER_000              =47;
    public static final int COVER_00SHAPE0         =  48;
    public static final int BACK_COVER_REVERSE_ANIM=59; 
    public static final int FRONT_COVER_REVERSE_ANIM=53; 

    /**
     * The left and right shadows toggled by PageTemplate's shadowControl.
     */
    public static final int SHADOW_01     = 49;
    public static final int SHADOW_01SHAPE = 50;
    public static final int SHADOW_02    = 51;
    public static final int SHADOW_0SHAPE2 =52;

    public static final int COVER_01__               = 61;
    public static final int COVER_01__SHAPE  = 62;
    public static final int COVER_02_1               = 63;
    public static final int COVER_02_SHAPE1 = 64;

    public static final int COVER_01  =7;
    public static final int COVER_01SHAPE=8;
    public static final int COVER_02  =   11;
    public static final int COVER_02SHAPE =12;
    /**
     * The only widget ID for which PageTemplate loads PAGE_01_ANIM and PAGE_01_REVERSE_ANIM.
     */
    public static final int PAGE_01 = 17;
    public static final int PAGE_0SHAPE1 =18;
    public static final int BEND1HANDLE  =    19;
    public static final int PAGE_01_ANIM  =   41;
    public static final int PAGE_01_REVERSE_ANIM  =  54;
    public static final int FRONT_COVER_ANIM  =   40;
	@Override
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
