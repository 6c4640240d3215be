/*
 * Plain data holder for one audio track's media-store fields plus an optional cover bitmap.
 */
package com.arcsoft.snsalbum.common;

import android.graphics.Bitmap;

public class AudioInfo {

	public int id;

	public int album_id;

	public String title;
	
	public String artist;

	public int duration;

	public String filePath;
	
	public String fileName;
	
	public Bitmap albumCover;
}
