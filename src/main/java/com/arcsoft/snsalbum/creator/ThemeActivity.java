/*
 * Creator activity that adds only string key constants for music and template values to its
 * parent's behavior.
 */
package com.arcsoft.snsalbum.creator;

import android.os.Bundle;

public class ThemeActivity extends CreatorActivity{
	public static final String MUSIC_NAME = "music_name";
	public static final String MUSIC_ID = "music_id";
	public static final String MUSIC_URL = "music_url";
	
	public static final String THEMEITEM_MUSIC_ID = "thememenuitem_id";
	
	public static final String PARAM_CURRENT_TEMPLATE_PRJ = "current_template_prj";
	public static final String PARAM_CURRENT_TEMPLATE_GUID = "current_template_guid";
	
	/**
	 * Adds nothing beyond the parent's onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
