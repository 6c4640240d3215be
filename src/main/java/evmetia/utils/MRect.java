/*
 * Plain mutable rectangle whose width and height are computed from the edges on each call.
 */
package evmetia.utils;

/**
 * Integer rectangle shared with the native engine, which reads and builds it by these field
 * names. right and bottom are exclusive: left 10, right 110 is 100 wide.
 */
public class MRect {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public MRect() {
	}

	public MRect(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public final int width() {
		// Not checked: right below left gives a negative width, e.g. left 50, right 20 is -30.
		return right - left;
	}

	public final int height() {
		return bottom - top;
	}
}
