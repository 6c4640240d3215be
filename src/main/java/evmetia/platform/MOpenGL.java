/*
 * Keeps one native handle for the whole environment. initOpenGL drops any earlier handle and
 * stores the new one, the getters and suspend and resume go through it, and uninitOpenGL frees it
 * and sets it back to 0. Every method checks the handle first, so calls before init or after
 * uninit do nothing, return null or return false.
 */
package evmetia.platform;

/**
 * The OpenGL ES environment (display, window surface, context and config) that the platform
 * library sets up on a SurfaceHolder or Surface. The objects are handed unchanged to
 * MContext's native calls.
 */
public class MOpenGL {
	private static final int OBJ_DISPLAY = 0;
	private static final int OBJ_SURFACE = 1;
	private static final int OBJ_CONTEXT = 2;
	private static final int OBJ_CONFIG = 3;

	/** 0 until initOpenGL succeeds, and again after uninitOpenGL */
	private int mHandle = 0;

	public MOpenGL() {
	}

	/**
	 * configSpec may be null for the default config. A failure throws, since no context can be
	 * made without it.
	 */
	public void initOpenGL(Object holder, int[] configSpec) {
		// Re-initialising frees the earlier environment first, so one object never holds two
		// handles.
		uninitOpenGL();
		mHandle = _init(holder, configSpec);
		if (mHandle == 0) {
			throw new RuntimeException("Failed to initialize OpenGL ES");
		}
	}

	/**
	 * Drops the window surface, keeping the context.
	 */
	public void suspendOpenGL() {
		if (mHandle != 0) {
			_suspend(mHandle);
		}
	}

	/**
	 * Makes a new window surface on the holder; false when nothing was initialised.
	 */
	public boolean resumeOpenGL(Object holder) {
		return mHandle != 0 && _resume(mHandle, holder);
	}

	public Object getDisplay() {
		// The OBJ_ codes select one of the four objects kept behind the handle.
		return mHandle == 0 ? null : _getObject(mHandle, OBJ_DISPLAY);
	}

	public Object getSurface() {
		return mHandle == 0 ? null : _getObject(mHandle, OBJ_SURFACE);
	}

	public Object getContext() {
		return mHandle == 0 ? null : _getObject(mHandle, OBJ_CONTEXT);
	}

	public Object getConfig() {
		return mHandle == 0 ? null : _getObject(mHandle, OBJ_CONFIG);
	}

	public void uninitOpenGL() {
		if (mHandle != 0) {
			_uninit(mHandle);
			mHandle = 0;
		}
	}

	private native int _init(Object holder, int[] configSpec);
	private native void _suspend(int handle);
	private native boolean _resume(int handle, Object holder);
	private native Object _getObject(int handle, int which);
	private native void _uninit(int handle);
}
