/*
 * Integer alignment codes that the rectangle form of drawText maps onto layout alignments.
 */
package com.arcsoft.textengine;

public class TextAlignment {

	static final public int near   = 0;
	static final public int center = 1;
	static final public int far    = 2;
}
