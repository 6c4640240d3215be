/*
 * Holds four float edges in public fields that callers set and read directly; the empty
 * constructor leaves them all at 0.
 */
package evmetia.sleekui.utils;

/**
 * Float rectangle built by the native engine for a 3D bounding box seen on screen. top may be
 * above or below bottom; callers take the differences.
 */
public class MFloatRect {
	public float left;
	public float top;
	public float right;
	public float bottom;

	public MFloatRect() {
	}

	public MFloatRect(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
