/*
 * Creates the GL rendering surface for a context and manages off-screen render targets. The
 * createOpenGLESv2 factories turn a display rectangle into a width and height and ask the context
 * to create its rendering setup. The package-level methods suspend, resume, query and release the
 * MOpenGL wrapper when this surface owns one. The render-target helpers are static and act on the
 * context's native handle.
 */
package evmetia.sleekui;

import evmetia.platform.MOpenGL;
import evmetia.utils.MBitmap;
import evmetia.utils.MRect;

public class MSurface {

	private MOpenGL mOpenGL;
	
	public final static int AMUI_ON_SCREEN_TARGET = 0;

	protected MContext mContext;

	/**
	 * A surface built this way holds only the context; its MOpenGL stays null, so the get methods
	 * return null and release does nothing.
	 */
	protected MSurface(MContext context) {
		mContext = context;
	}

	/**
	 * Initialises GL on the holder with no config spec; the next constructor passes a
	 * caller-supplied spec instead.
	 */
	protected MSurface(Object holder) {
		mOpenGL = new MOpenGL();
		mOpenGL.initOpenGL(holder, null);
	}

	protected MSurface(Object holder, int[] config_spec) {
		mOpenGL = new MOpenGL();
		mOpenGL.initOpenGL(holder, config_spec);
	}
	
	public static MSurface createOpenGLESv2(MContext context,  MComDef.GUID iid,
			int nResID, MRect renderSize, Object param1, int param2) {

		MSurface surface;

		if (context == null) {
			return null;
		} else {
			surface = new MSurface(context);
			// param1 must be an Integer carrying the window value, or the cast throws.
			int hwnd = ((Integer) param1).intValue();

			// Example: a rectangle with left 0, top 0, right 480 and bottom 800 gives a 480 by 800
			// render size; a nonzero result discards the surface and returns null.
			int res = context.create(renderSize.right - renderSize.left,
					renderSize.bottom - renderSize.top, hwnd, param2);

			if (res != 0) {
				surface = null;
			}
		}

		return surface;
	}
	
	public static MSurface createOpenGLESv2(MContext context, MComDef.GUID iid,
			MRect rtDisplayRegion, Object holder) {
		return createOpenGLESv2(context, iid, rtDisplayRegion, holder, null);
	}

	public static MSurface createOpenGLESv2(MContext context,
			MComDef.GUID iid, MRect rtDisplayRegion, Object holder, int[] config_spec) {
		int nViewPortCx = rtDisplayRegion.right - rtDisplayRegion.left;
		int nViewPortCy = rtDisplayRegion.bottom - rtDisplayRegion.top;
		int res = context.create(nViewPortCx, nViewPortCy, holder, config_spec);
		
		if (res != 0)
			return null;

		// The returned surface is whatever the context reports as current after create, not an
		// object built here.
		return context.getCurrentSurface();
	}

	void suspend() {
		mOpenGL.suspendOpenGL();
	}

	boolean resume(MContext context, Object holder) {
		return mOpenGL.resumeOpenGL(holder);
	}

	Object getDisplay() {
		return mOpenGL != null ? mOpenGL.getDisplay() : null;
	}

	Object getSurface() {
		return mOpenGL != null ? mOpenGL.getSurface() : null;
	}

	Object getContext() {
		return mOpenGL != null ? mOpenGL.getContext() : null;
	}

	Object getConfig() {
		return mOpenGL != null ? mOpenGL.getConfig() : null;
	}

	void release() {
		if (mOpenGL != null) {
			mOpenGL.uninitOpenGL();
		}
	}
	
	/**
	 * Create a off-screen render target.
	 **/
	public static int createRenderTarget(MContext context, int cx, int cy) {
		return _createRenderTarget(context.getHandle(), cx, cy);
	}

	/**
	 * Destroy the specified render target.
	 **/
	public static int destroyRenderTarget(MContext context,
			int nRenderTarget) {

		return _destroyRenderTarget(context.getHandle(),
				nRenderTarget);
	}

	/**
	 * Switch to use new render target.
	 **/
	public static int switchRenderTarget(MContext context, int nNewRenderTarget,
			MBitmap bitmap) {
		return  _switchRenderTarget(context.getHandle(), nNewRenderTarget,
				bitmap);
	}

	private native static int _createRenderTarget(int contextHandle, int cx, int cy);

	private native static int _destroyRenderTarget(int contextHandle, int
			nRenderTarget);

	private native static int _switchRenderTarget(int contextHandle, int nNewRenderTarget,
			MBitmap bitmap);

}
