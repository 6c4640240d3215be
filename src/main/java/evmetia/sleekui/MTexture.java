/*
 * Holds a texture ID produced by native code and an optional sub-rectangle of it, along with the
 * usage and state constants used with textures.
 */
package evmetia.sleekui;

import evmetia.utils.MRect;

public class MTexture {
	// Begin bitmap usage related
	public final static int AMUI_TEXTURE_USAGE_MASK = 0x1;

	public final static int AMUI_TEXTURE_USAGE_SOURCE = 0x0;

	public final static int AMUI_TEXTURE_USAGE_BACKFACE = 0x2;

	public final static int AMUI_TEXTURE_USAGE_SPECULAR = 0x3;

	// End bitmap usage related

	// State related
	public final static int AMUI_TEXTURE_NORMAL = 0x1;

	public final static int AMUI_TEXTURE_PUSH = 0x2;

	public final static int AMUI_TEXTURE_DISABLE = 0x3;

	public final static int AMUI_TEXTURE_CHECK = 0x4;

	public final static int AMUI_TEXTURE_DISABLECHECK = 0x5;

	public final static int AMUI_TEXTURE_DEFAULT = 0x6;
	
	public final static int AMUI_TEXTURE_FOCUS = 0x7;

	final static int AMUI_MAX_BINDING_TEXTURES = 0x5;
	// end state
	
	private int mTextureID;
	private boolean mUsingArea = false;
	private int mLeft, mRight, mTop, mBottom;
	
	/**
	 * MTextureMgr passes such an instance to native resource loading and treats an ID still 0
	 * afterwards as failure.
	 */
	MTexture(){}
	
	public MTexture(int id) {
		mTextureID = id;
	}
	
	public int getTextureID() {
		return mTextureID;
	}

	public boolean isUsingArea() { return mUsingArea; }
	/**
	 * Returns a new MRect on each call, so changing it does not alter this texture's area.
	 */
	public MRect getArea() {
		MRect rt = new MRect();
		rt.left = mLeft;
		rt.top = mTop;
		rt.right = mRight;
		rt.bottom = mBottom;
		
		return rt; 
	}
	/**
	 * The arguments come as left, right, top, bottom, unlike MRect's left, top, right, bottom
	 * field order.
	 */
	public void setArea(boolean benableArea, int l, int r, int t, int b) {
		mUsingArea = benableArea;
		mLeft = l;
		mTop = t;
		mRight = r;
		mBottom = b;
	}
}
