package com.arcsoft.textengine;

/**
 * 
 *	TextRendererFactory
 */
public class TextRendererFactory {

	/**
	 *	create a text renderer
	 */
	public ITextRenderer createTextRenderer(){
		// Each call returns a new renderer with default settings, so no state is shared between
		// callers.
		return new TextRenderer();
	}
}
