/*
 * Plain mutable pair of ints; the empty constructor leaves both at 0.
 */
package evmetia.utils;

/**
 * Integer point shared with the native engine, which reads it by these field names.
 */
public class MPoint {
	public int x;
	public int y;

	public MPoint() {
	}

	public MPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
