package evmetia.sleekui;

import evmetia.utils.MRect;

/**
 * A UI element belonging to a parent widget. It holds bound textures, text, font,
 * alpha and usage settings that are applied by the native renderer.
 */
public final class MElement extends MUIObject {
	/**
	 * Element usage.
	 * 0	: [Default]element will be used for both render and hit test
	 * 1	: element will be used for render test
	 * 2	: element will be used for hit test
	 */
	public static final int AMUI_ELEMENT_USAGE_RENDERHIT = 0;
	public static final int AMUI_ELEMENT_USAGE_RENDERONLY = 1;
	public static final int AMUI_ELEMENT_USAGE_HITONLY = 2;
	
	/*!
	 * \brief Indicate filter type of glTexParameteri as following:
	 * Linear	: Linear magnify and minify filter.
	 * Nearest	: Nearest filtering in magnify.
	 */
	public static final int TEXTURE_FILTER_LINEAR = 0;
	public static final int TEXTURE_FILTER_NEAREST = 1;
	
	public static final int TXT_TYPE_SOURCE = 0;
	public static final int TXT_TYPE_MASK = 1;
	public static final int TXT_TYPE_BACKFACE = 2;
	public static final int TXT_TYPE_SPECULAR = 3;
	
	public static final int AMUI_MAX_BINDING_TEXTURES = 5;
	
	MWidget mParent = null;
			
	/**
	 * The context comes from the parent. With a null parent, this constructor leaves mContext
	 * unset.
	 */
	MElement(MWidget parent, int nativeHandle, int id) {
		super(id);
		mHandle = nativeHandle;
		mParent = parent;
		if(parent != null) {
			mContext = parent.getContext();
		}
	}
	
	/**
	 * @param widget parent of the element
	 * @param res_id element resource ID
	 * @return MElement
	 */
	public static MElement getElement(MWidget widget, int res_id) {
		// Returns null for a null widget or when native code finds no element. Each call creates a
		// new wrapper.
		int element_handle;
		
		if(widget != null) {
			element_handle = _getElement(widget.getHandle(), res_id);
			if(element_handle != 0) {
				return new MElement(widget, element_handle, res_id);
			}
		}
		
		return null;
	}
	
	/**
	 * Binds a group of textures to the element for rendering.
	 */
	public int bindTexture(MTextureGroup textureGroup) {
		return _bindTexture(textureGroup);
	}
	
	/**
	 * A null texture throws instead of returning false.
	 */
	public boolean bindTexture(int usage, MTexture texture) {
		if (texture == null)
			throw new RuntimeException("Invalid parameter: texture cannot be null!");
			
		return _bindTextureByUsage(usage, texture) == 0;
	}
	
	/**
	 * Remove a binding texture from texture queue which stored in element obeject.
	 */
	public int unbindTexture() {
		return _unbindTexture();
	}
	
	/**
	 * The method insert multi texture into texture queue which stored in element obeject,
	 * including mask texture, backface source texture and so on.
	 * @return result.
	 */
	public boolean insertTexture(int textureTag, MTextureGroup textureGroup) {
		// Inserts four textures under the same tag, in the order backface, mask, source, specular.
		// Their results are ignored, so this always returns true.
		insertTexture(textureTag, TXT_TYPE_BACKFACE, new MTexture(textureGroup.backfaceTextureID));
		insertTexture(textureTag, TXT_TYPE_MASK,  new MTexture(textureGroup.maskTextureID));
		insertTexture(textureTag, TXT_TYPE_SOURCE, new MTexture(textureGroup.sourceTextureID));
		insertTexture(textureTag, TXT_TYPE_SPECULAR, new MTexture(textureGroup.specularTextureID));
		
		return true;
	}
	
	public int insertTexture(int textureTag, int usage, MTexture texture) {
		return nativeInsertTexture(textureTag, usage, texture);
	}
	
	/**
	 * Removes the texture with the given tag from the texture queue.
	 */
	public boolean removeTexture(int textureTag) {
		int ret = _removeTexture(textureTag);
		return (ret == 0);
	}
	
	/**
	 * Selects the texture with the given tag for rendering the element.
	 * @param textureTag The index of texture which will be use to render.
	 */
	public int setTexture(int textureTag) {
		return _setTexture(textureTag);
	}
	
	public native int removeTexture(int textureTag, int usage);
	
	/**
	 * Scales the widget element to a new size.
	 */	
	public boolean set3DScaleTo(float sizeX, float sizeY) {
		int res = 0;
		// The casts truncate toward zero: 12.9 becomes 12 and -0.5 becomes 0.
		res =scaleTo((int)sizeX, (int)sizeY);
		return res == 0;
	}
	
	/**
	 * The element usage. There are 3 types of usage as following:
	 * 0: [Default]element will be used for both graph and hit test
	 * 1: element will be used for graph test
	 * 2: element will be used for hit test
	 */
	public final int setUsage(int usage) {
		return nativeSetUsage(mHandle, usage);
	}
	
	/**
	 * Sets alpha transparency of whole element.
	 */
	public void setAlpha(int alpha) {
		_setAlpha(alpha);
	}
	
	/**
	 * Gets current alpha transparency of whole element.
	 * @return alpha transparency.
	 */
	public int getAlpha() {
		return _getAlpha();
	}
	
	/**
	 * Gets parent widget.
	 * @return The parent widget this element belongs to.
	 */
	public MWidget getParent() {
		return mParent;
	}
	
	public native MComDef.MFont getFont();
	
	/**
	 * Each field that is set turns on its bit in fiFlag before the call. Bits are only added,
	 * never cleared, and the caller's object is modified. For example, bold with size 12 adds 0x2
	 * | 0x1 = 0x3. A null font returns false.
	 */
	public boolean setFont(MComDef.MFont objFontInfo) {
		boolean boRet = false;
		
		if(objFontInfo != null)		{
			if (objFontInfo.fiHAlign  != 0) {
				objFontInfo.fiFlag = objFontInfo.fiFlag | MComDef.MFont.AMUI_FONTFLAG_HALIGN;
			}

			if (objFontInfo.fiVAlign != 0) {
				objFontInfo.fiFlag = objFontInfo.fiFlag | MComDef.MFont.AMUI_FONTFLAG_VALIGN;
			}	
			
	       
			if (objFontInfo.fiBold) {
				objFontInfo.fiFlag = objFontInfo.fiFlag | MComDef.MFont.AMUI_FONTFLAG_BOLD;
			}

			if (objFontInfo.fiColor != 0) {
				objFontInfo.fiFlag = objFontInfo.fiFlag | MComDef.MFont.AMUI_FONTFLAG_COLOR;
			}
			if (objFontInfo.fiFaceName != null) {
				objFontInfo.fiFlag = objFontInfo.fiFlag | MComDef.MFont.AMUI_FONTFLAG_FACENAME;
			}
		        
			if (objFontInfo.fiItalic) {
				objFontInfo.fiFlag = objFontInfo.fiFlag | MComDef.MFont.AMUI_FONTFLAG_ITALIC;
			}
			
			if (objFontInfo.fiMarqueeDir != 0) {
				objFontInfo.fiFlag = objFontInfo.fiFlag | MComDef.MFont.AMUI_FONTFLAG_MARQUEEDIR;
			}	
	        
			if (objFontInfo.fiMultiLine) {
				objFontInfo.fiFlag = objFontInfo.fiFlag | MComDef.MFont.AMUI_FONTFLAG_MULTILINE;
			}
	        
			if (objFontInfo.fiSize != 0) {
				objFontInfo.fiFlag = objFontInfo.fiFlag | MComDef.MFont.AMUI_FONTFLAG_SIZE;
			}
	        
			if (objFontInfo.fiUnderline) {
				objFontInfo.fiFlag = objFontInfo.fiFlag | MComDef.MFont.AMUI_FONTFLAG_UNDERLINE;
			}
	       
			int res = _setFont(objFontInfo);
			if(res == 0) {
				boRet = true;
			}
		}
		
		return boRet;
	}
	
	/**
	 * Gets the text of element.
	 * @return The text of the element.
	 */
	public native String getText();
	
	/**
	 * Sets the text of element.
	 * @return result of the operation.
	 */
	public boolean setText(String textString) {
		return _changeText(textString) == 0;
	}
	
	/**
	 * Gets texture size.
	 * @param mIndexType (SOURCE, MASK, ... )
	 * @return size of texture
	 */
	public native MRect getTextureSize(int mIndexType);
	
	/**
	 * Sets multi texture filter, including mask texture, backface texture, source texture and 
	 * so on.
	 * @param textureFilter.
	 * @return bool
	 */
	public boolean setTextureFilter(int textureFilter) {
		int ret = 0;
		
		ret = _setTextureFilter(textureFilter);
		return (ret == 0);
	}
	
	/**
	 * Returns the textures currently bound to the element.
	 * @return texture group.
	 */
	public MTextureGroup getBindingTextures() {
		MTextureGroup tg = new MTextureGroup();
		// The array is indexed by the TXT_TYPE_* constants and must hold at least four entries.
		final int[] nTextures = _getBindingTextures();
		tg.sourceTextureID = nTextures[TXT_TYPE_SOURCE];
		tg.maskTextureID = nTextures[TXT_TYPE_MASK];
		tg.backfaceTextureID = nTextures[TXT_TYPE_BACKFACE];
		tg.specularTextureID = nTextures[TXT_TYPE_SPECULAR];
		return tg;
	}

	/**
	 * Returns the texture currently bound to the element for the given usage.
	 * @param usage [in] texture type:
	 * 		0	: source texture
	 *		1	: mask texture
	 *		2	: backface texture
	 *		3	: specular texture
	 * @return texture
	 */
	public MTexture getBindingTexture(int usage) {
		int[] nTextures = _getBindingTextures();
		// usage is used directly as an array index. A value outside the array throws
		// ArrayIndexOutOfBoundsException.
		return new MTexture(nTextures[usage]);
	}

	/**
	 * @hide
	 */
	public static class MTextureGroup {
		public int sourceTextureID;
		public int maskTextureID;
		public int backfaceTextureID;
		public int specularTextureID;
	}

	private native void _setAlpha(int alpha);
	private native int _changeText(String text);
	private native int nativeSetUsage(int handle, int usage);
	private static native int _getElement(int widgetHandle, int resId);
	private native int _getAlpha();
	private native int nativeInsertTexture(int textureTag, int usage, Object texture);
	private native int _removeTexture(int textureTag);
	private native int _unbindTexture();
	private native int _bindTextureByUsage(int usage, Object texture);
	private native int _bindTexture(Object texture);
	private native int _setTextureFilter(int textureFilter);
	private native int[] _getBindingTextures();
	private native int _setTexture(int textureTag);
	private native int _setFont(Object font);
	public native int scaleTo(int sizeX, int sizeY);
}
