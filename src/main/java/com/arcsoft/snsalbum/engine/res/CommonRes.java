/*
 * Gson fills code from the response and callers read it with getCode; URLDecode does nothing here,
 * leaving subclasses to override it.
 */
package com.arcsoft.snsalbum.engine.res;

/**
 * The part every server result has: the result code (1 is success, negative codes are
 * ErrorCode's). Subclasses add their fields and URL-decode the text ones in URLDecode().
 */
public class CommonRes {

	private int code;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * Called once after parsing. CommonRes itself has no encoded field.
	 */
	public void URLDecode() {
	}
}
