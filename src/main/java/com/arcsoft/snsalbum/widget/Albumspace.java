/*
 * A GL surface that acts as a drop target for dragged images. Only onDrop does any work. When an
 * activity has been set through setAlbum and the payload is an IImage, it passes the image's data
 * path and the drop coordinates to the Album that TipUtils finds for that activity. Enter, over
 * and exit do nothing, and every drop is accepted.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.arcsoft.snsalbum.creator.AlbumActivity;
import com.arcsoft.snsalbum.creator.base.IImage;
import com.arcsoft.snsalbum.localengine.Album;
import com.arcsoft.snsalbum.utils.TipUtils;

public class Albumspace extends GLSurfaceView implements DropTarget {
	
	private AlbumActivity mAlbumActivity = null;

	public Albumspace(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onDrop(int x, int y, int xOffset, int yOffset, DragView source, Object dragInfo) {
		
		// Drops are silently ignored until setAlbum has been called, or when the dragged object is
		// not an image; the offsets are not used.
		if (null != mAlbumActivity && null != dragInfo && (dragInfo instanceof IImage)) {
			Album al = TipUtils.getAlbum(mAlbumActivity);
			IImage dragI = (IImage)dragInfo;
			
			al.onDragDrop(dragI.getDataPath(), x, y);
		}
	}


	@Override
	public void onDragEnter(int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
	}

	@Override
	public void onDragOver(int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
	}

	@Override
	public void onDragExit(int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
	}

	@Override
	public boolean acceptDrop(int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		// Accepts unconditionally, so rejecting anything is left to onDrop.
		return true;
	}

	@Override
	public Rect estimateDropLocation(int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo,
			Rect recycle) {
		return null;
	}

	
	public void setAlbum(AlbumActivity al) {
		mAlbumActivity = al;
	}
}
