/*
 * MContext wraps a native UI rendering context. A static block loads the native library on Linux,
 * and create() builds the native context either on caller-supplied window and device handles or on
 * an MSurface built from a holder. Most public methods forward to private native methods.
 * Java-side lists of top-level widgets and track animations let native handles be mapped back to
 * their Java objects. release() tears down widgets, then the surface, then the native context, and
 * message calls turn a target object into a native handle, defaulting to this context's own
 * handle.
 */
package evmetia.sleekui;

import java.util.ArrayList;
import java.util.Iterator;

import evmetia.utils.MBitmap;
import evmetia.utils.MColorSpace;
import evmetia.utils.MRect;

public class MContext {
	static {
		// Throwable is caught as well as Exception because loadLibrary reports a missing or
		// unlinkable library as an Error. The failure is only printed, so the class still loads
		// and any later native call throws UnsatisfiedLinkError.
		try {
			String osName = System.getProperty("os.name");
			osName = osName.toLowerCase();
			// On any other operating system this block loads no library.
			if (osName.indexOf("linux") != -1) {
				System.loadLibrary("arcplatform");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Native context handle, where zero means no context exists. registerUIFolder refuses to run
	 * while it is zero. release() calls _destroy only when it is nonzero and then resets it, so a
	 * second release skips the native teardown.
	 */
	private int mHandle = 0;
	private int hAmcm = 0;
	public final int getHandle() {
		return mHandle;
	}

	private StringBuffer logBuffer = new StringBuffer();

	private MMotionEvent event = new MMotionEvent();
	private MGestureMessage gestureMessage = new MGestureMessage();
	private MWidget.MTouchBind touchBind = new MWidget.MTouchBind();
	private MSurface mSurface = null;
	private MTextureMgr mTextureMgr = null;
	private OnPrintListener mOnPrintListener = null;
	private ISystemService mSystemService = null;
	
	/**
	 * Top-level widgets registered through addTopWidget, searched linearly by getTopWidget.
	 * Duplicates are allowed; lookup returns the first match and remove drops the first equal
	 * entry.
	 */
	private ArrayList<MWidget> mTopWidgetList = new ArrayList<MWidget>();
	/**
	 * Track animations keyed by their native handle; getTrackAnimation returns the first entry
	 * whose handle matches, or null.
	 */
	private ArrayList<MTrackAnimation> mTrackAnimationList = new ArrayList<MTrackAnimation>();
	
	/*!
	 * \brief State of instance create or execute action.
	 * \sa create
	 * \sa doStep
	 * \sa injectSysmessage
	 * \sa postMessage
	 * \sa sendMessage
	 * \sa changeScreen
	 * \sa registerUIFolder
	 */
	public static final int AMUI_STATE_OK = 0;
	/**
	 * The sign bit is set, so as an int this value is negative and cannot equal AMUI_STATE_OK.
	 */
	public static final int AMUI_STATE_IDLE = 0x80000001;
	
	public static final int AMUI_MSG_KEYDOWN = 0x1108;
	public static final int AMUI_MSG_KEYUP = 0x1109;
	public static final int AMUI_MSG_MOUSEDOWN = 0x110a;
	public static final int AMUI_MSG_MOUSEMOVE = 0x110b;
	public static final int AMUI_MSG_MOUSEUP = 0x110c;
	public static final int AMUI_MSG_MOUSECANCEL = 0x110f;

	private static final int AMUI_PROP_RENDERMODE = 0x0E;
	private static final int AMUI_PROP_RENDERSTATE = 0x0F;
	private static final int AMUI_PROP_STEREO_CROSS_EYE = 0x20;

	public static final int AMUI_RENDER_STATE_NORMAL = 1;
	public static final int AMUI_RENDER_STATE_IDLE = 2;
	public static final int AMUI_RENDER_STATE_ERROR = 3;
	
	public static final int AMUI_DISPLAY_FITIN = 0x01;
	public static final int AMUI_DISPLAY_FITOUT = 0x02;
	public static final int AMUI_DISPLAY_STRETCH = 0x03;
	public static final int AMUI_DISPLAY_FULLSCREEN = 0x04;
	
	public static final int AMUI_LOGFLAG_NULL = 0;
	public static final int AMUI_LOGFLAG_MEMORY = 0x00000001;
	public static final int AMUI_LOGFLAG_PERFORMANCE = 0x00000002;
	public static final int AMUI_LOGFLAG_MESSAGE = 0x00000004;
	public static final int AMUI_LOGFLAG_ANIMATION = 0x00000008;
	public static final int AMUI_LOGFLAG_OPENGL = 0x00000010;
	public static final int AMUI_LOGFLAG_TIME = 0x00000020;
	public static final int AMUI_LOGFLAG_IO = 0x00000040;
	public static final int AMUI_LOGFLAG_GESTURE = 0x00000080;
	public static final int AMUI_LOGFLAG_ERROR = 0x00001000;
	public static final int AMUI_LOGFLAG_DEBUG = 0x00002000;
	public static final int AMUI_LOGFLAG_WARNING = 0x00004000;
	/**
	 * All 32 bits are set, so this value includes every individual log flag above.
	 */
	public static final int AMUI_LOGFLAG_ALL = -1;

	private static final int AMUI_GESTURE_FLAG_FLICKINTERVAL = 0x0001;
	private static final int AMUI_GESTURE_FLAG_DRAGRADIUS = 0x0004;
	
	/**
	 * Values passed to setS3DRenderMode and returned by getS3DRenderMode.
	 */
	public static final int AMUI_RENDER_MODE_NORMAL 					= 	0;	//!< Normal render mode, for 2D
	public static final int AMUI_RENDER_MODE_INTERLACED_COLUMN 	= 	1;	//!< For Zalman 3D display, image will add big black lines at even rows
	public static final int AMUI_RENDER_MODE_INTERLACED_ROW			= 	2; 	//!< For Zalman 3D display, image will add big black lines at even columns
	public static final int AMUI_RENDER_MODE_REAL3D_SIDE_BY_SIDE	=	3;	//!< Side by side "left sideview + right sideview", for real 3D or cross eyes
	public static final int AMUI_RENDER_MODE_TOP_BOTTOM			=	4;	//!< Top and bottom "left sideview + right sideview", for real 3D or cross eyes
	
	
	/**
	 * Platform callbacks supplied through the constructor or create(ISystemService). This class
	 * only stores the service and hands it out through getSystemServiceInterface.
	 */
	public static interface ISystemService {
		public MBitmap loadBitmap(int id);
		public String loadString(int id);
		public boolean getTextPixelSize(String str, MComDef.MFont mFont, int[] size);
	}
	
    public static interface OnPrintListener {
        public void onPrintLog(StringBuffer str);
    }

	public MContext() {
	}	
	
	public MContext(ISystemService sys_service) {
		mSystemService = sys_service;
	}
	
	public ISystemService getSystemServiceInterface() {
		return mSystemService;
	}
	
	/**
	 * Created on the first call with this context as owner; later calls return the same manager.
	 */
	public final MTextureMgr getTextureManager() {
		if (mTextureMgr == null) {
			mTextureMgr = new MTextureMgr(this);
		}
		return mTextureMgr;
	}

	/**
	 * Linear scan over the registered top-level widgets; returns null when none has the given
	 * handle.
	 */
	public final MWidget getTopWidget(int handle) {
		
		int size = mTopWidgetList.size();
		for(int i=0; i<size; i++) {
			MWidget tmp = mTopWidgetList.get(i);
			if(tmp.getHandle() == handle) {
				return tmp;
			}
		}
		
		return null;
	}
	
	protected final void addTopWidget(MWidget widget) {
		mTopWidgetList.add(widget);		
	}
	
	protected final void removeTopWidget(MWidget widget) {
		mTopWidgetList.remove(widget);
	}
	
	final void attachSurface(MSurface surface) {
		mSurface = surface;
	}

	public String getVersionInfo()	{
		return _getVersionInfo();
	}
	
	/**
	 * Only stores the service and returns 0; no native context is created here.
	 */
	public int create(ISystemService sys_service) {
		mSystemService = sys_service;
		return 0;
	}
	
	/**
	 * A nonzero native result becomes a RuntimeException carrying the code, so a normal return is
	 * always 0.
	 */
	public int create(int nViewPortCx, int nViewPortCy, int nativeWindow, int nativeDeviceContext) {
		int res = _createInternal(nViewPortCx, nViewPortCy, nativeWindow, nativeDeviceContext);
		if(res != 0) {
			throw new RuntimeException("Failed to create SleekUI Context. code=" + res);
		}		
		return 0;
	}
	
	/**
	 * The surface is built first because the native context is created on its display, surface, GL
	 * context and config. If native creation fails the surface stays in mSurface, and release()
	 * still frees it.
	 */
	public int create(int nViewPortCx, int nViewPortCy, Object holder, int[] configSpec) {
		mSurface = new MSurface(holder, configSpec);
		int res = _createExternal(nViewPortCx, nViewPortCy, mSurface.getDisplay(), mSurface.getSurface(), mSurface.getContext(), mSurface.getConfig());
		if(res != 0) {
			throw new RuntimeException("Failed to create SleekUI Context. code=" + res);
		}
		
		return res;
	}
	
	/**
	 * Order: widgets are released before the surface, and the surface before the native context
	 * they were created in.
	 */
	public void release() {
		// The size is re-read on every pass, and null entries are skipped.
		for(int i=0; i<mTopWidgetList.size(); i++) {
			MWidget panel = mTopWidgetList.get(i);
			if(panel != null) {
				panel.release();
			}			
		}
		mTopWidgetList.clear();

		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
		if(mHandle != 0) {
			_destroy();
			mHandle = 0;
		}
	}
		
	MSurface getCurrentSurface() {
		return mSurface;
	}
	
	final void addTrackAnimation(MTrackAnimation ta) {
		mTrackAnimationList.add(ta);
	}
	
	final void removeTrackAnimation(MTrackAnimation ta) {
		mTrackAnimationList.remove(ta);
	}
	
	final MTrackAnimation getTrackAnimation(int nativeHandle) {
		Iterator<MTrackAnimation> iterator = mTrackAnimationList.iterator();
	    while (iterator.hasNext()) {
	        MTrackAnimation ta = iterator.next();
	        if (ta.getNativeHandle() == nativeHandle) {
	            return ta;
	        }
	    }
	    return null;
	}
	
	public native boolean changeScreen(int width, int height);
	
	/**
	 * Requires a live native handle and throws when the handle field is still zero.
	 */
	public int registerUIFolder(String resUIPath) {
		if(mHandle == 0) {
			throw new RuntimeException("Error! Please create openGLES fistly!");
		}
		
		return _registerUIFolder(resUIPath);
	}
	
	public native MComDef.GUID registerUIResource(String resUIPath);
	public native int unregisterUIResource(MComDef.GUID guid);
	
	public void refreshUI() {
		_refreshUI();
	}
	
	public int doStep() {
		return _doStep();
	}

	/**
	 * The native status is reduced to a boolean: 0 gives true, any other code gives false.
	 */
	public boolean injectSysmessage(int msg_id, Object param1, Object param2) {
		int status = 0;
		status = _injectSysmessage(msg_id, param1, param2);
		if(status != 0)	{
			return false;
		}
		else {
			return true;
		}
	}
	
	/**
	 * Both params must be Integer instances, or 2 is returned with no native call. The target
	 * resolves as follows: an MWidget uses its handle, an MContext uses its own handle, null uses
	 * this context, and any other type returns 2. For example, postMessage(null, AMUI_MSG_KEYDOWN,
	 * 5, 0) posts to mHandle.
	 */
	public int postMessage(Object target, int msg_id, Object param1, Object param2) {
		if (((param1 instanceof Integer) && (param2 instanceof Integer)) == false)
			return 2;
		int handle = 0;
		if (target instanceof MWidget)
			handle = ((MWidget) target).getHandle();
		else if (target instanceof MContext)
			handle = ((MContext) target).getHandle();
		else if (target != null)
			return 2;
		else
			handle = mHandle;
		return nativePostMessage(handle, msg_id, param1, param2);
	}
	
	public int postMessage(int msg, Object wparam, Object lparam) {
		return postMessage(null, msg, wparam, lparam);
	}
	
	/**
	 * Same target resolution as postMessage, but the params are passed to native without any type
	 * check.
	 */
	public int sendMessage(Object target, int msg_id, Object param1, Object param2) {
		int handle = 0;
		if (target instanceof MWidget)
			handle = ((MWidget) target).getHandle();
		else if (target instanceof MContext)
			handle = ((MContext) target).getHandle();
		else if (target != null)
			return 2;
		else
			handle = mHandle;
		return nativeSendMessage(handle, msg_id, param1, param2);
	}
	
	public int sendMessage(int msg, Object wparam, Object lparam) {
		return sendMessage(null, msg, wparam, lparam);
	}
	
	public native void setLogFlag(int logFlag);
	
	public native boolean isSupportETC();
	
	public void suspend() {
		if (mSurface != null) {
			mSurface.suspend();
		}
	}
	
	/**
	 * Works only when a surface exists. The surface is resumed with the new holder first, so
	 * _onResume receives its refreshed display, surface, context and config. Without a surface it
	 * returns false and nothing is called.
	 */
	public boolean resume(Object holder) {
		boolean ret = false;
		if (mSurface != null) {
			mSurface.resume(this, holder);
			_onResume(mSurface.getDisplay(), mSurface.getSurface(), mSurface.getContext(), mSurface.getConfig());
			ret = true;
		}
		
		return ret;
	}
	
	public int getCurrentLanguage() {
		return _getCurrentLanguage();
	}
	
	public boolean setCurrentLanguage(int langCode) {
		return _setCurrentLanguage(langCode);
	}
	
	/**
	 * A nonzero native status yields null. Otherwise the widget is looked up by widgetHandle
	 * through MWidget.findWidget, which can itself return null.
	 */
	public MWidget hitTest(int x, int y, Integer hitElement) {
		Integer widgetHandle = new Integer(0);
		int ret = _hitTest(x, y, widgetHandle, hitElement);
		return ((widgetHandle == null) || (ret != 0)) ? null : MWidget.findWidget(this, widgetHandle);
	}
	
	public MWidget getHitTest(Integer hitElement) {
		Integer widgetHandle = new Integer(0);
		int ret = _getHitTest(widgetHandle, hitElement);
		return ((widgetHandle == null) || (ret != 0)) ? null : MWidget.findWidget(this, widgetHandle);
	}
	
	/**
	 * Reuses the hit-test query to get a widget ID and an element ID. The element is then fetched
	 * as a child of that widget and cast to MElement. It returns null if the status is nonzero or
	 * no widget matches.
	 */
	public MElement getCapture() {
		Integer widgetID = new Integer(0);
		Integer elementID = new Integer(0);
		int ret = _getHitTest(widgetID, elementID);
		if (ret == 0) {
			MWidget parent = MWidget.findWidget(this, widgetID);
			if (parent != null)
				return (MElement)parent.getChild(elementID, false);
		}
		return null;
	}

	private final native boolean setTouchParam(int gestureFlag, int value);
	
	/**
	 * Both touch setters go through setTouchParam, and each passes its own gesture flag.
	 */
	public final boolean setTouchFlickInterval(int value) {
		return setTouchParam(AMUI_GESTURE_FLAG_FLICKINTERVAL, value);
	}

	public final boolean setTouchDragRadius(int value) {
		return setTouchParam(AMUI_GESTURE_FLAG_DRAGRADIUS, value);
	}
	
	public final boolean setS3DRenderMode(int rendermode) {
		return _setProperty(AMUI_PROP_RENDERMODE, new Integer(rendermode));
	}
	
	/**
	 * The native property object is cast to Integer and unboxed, so a null or non-Integer result
	 * would throw here.
	 */
	public final int getS3DRenderMode() {
		return ((Integer)_getProperty(AMUI_PROP_RENDERMODE)).intValue();
	}
	
	/**
	 * Only the three listed color spaces are accepted. Any other value returns null without a
	 * native call, and a zero native bitmap handle also yields null.
	 */
	static MBitmap createBitmap(int width, int height, int colorspace)  {
		MBitmap bitmap = null;
		if ((1677721600 == colorspace)
			|| (MColorSpace.MPAF_RGB32_B8G8R8A8 == colorspace) 
			|| (MColorSpace.MPAF_RGB24_R8G8B8 == colorspace)) {
			int handle_bitmap = _createNativeBitmap(width, height, colorspace);
			if(0 != handle_bitmap) {
				bitmap = new MBitmap(handle_bitmap, false, false);
			}
		}
		
		return bitmap;
	}
	
	public final MBitmap getSnapshot(MRect rect) {
		MBitmap bitmap = null;
		if (rect == null)
			return null;
		// Size comes from the rect edges. For example, left 10, right 110, top 20, bottom 70 gives
		// a 100 by 50 bitmap in B8G8R8A8.
		int width = rect.right - rect.left;
		int height = rect.bottom - rect.top;
		bitmap = createBitmap(width, height, MColorSpace.MPAF_RGB32_B8G8R8A8);
		if (bitmap == null)
			return null;
		// The flip argument is always true here. A nonzero native result discards the bitmap and
		// returns null.
		int ret = _getSnapshot(bitmap, rect, true);
		if (ret != 0)
			bitmap = null;
		return bitmap;
	}
	
	public final int getFrameRate() {
		return _getFrameRate();
	}
	public final boolean setS3DZeroPlane(MWidget widget, int elementID) {
		if (widget == null)
			return false;
		// A null widget returns false at once; otherwise the native result 0 maps to true.
		return _setZeroPlane(widget.getHandle(), elementID) == 0;
	}
	
	public final boolean setS3DCrossEye(boolean bEnable) {
		return _setProperty(AMUI_PROP_STEREO_CROSS_EYE, new Boolean(bEnable));
	}
	
	public final boolean setS3DParallaxDepthOffset(float fValue) {
		return _setParallaxDepthOffset(fValue) == 0;
	}
	
	public final boolean setS3DFrustumAsymmetryRatio(float fValue) {
		return _setFrustumAsymmetryRatio(fValue) == 0;
	}
	
	public final boolean setS3DEyeSeparateRatio(float fValue) {
		return _setEyeSeparateRatio(fValue) == 0;
	}

    public final OnPrintListener getOnPrintListener() {
     	return mOnPrintListener;
    }

    public final void setOnPrintListener(OnPrintListener printListener) {
    	mOnPrintListener = printListener;
    }
    
	/**
	 * With no listener set, the log is dropped.
	 */
	public void printLog(StringBuffer log) {
    	if (mOnPrintListener != null) {
    		mOnPrintListener.onPrintLog(log);
    	}
	}
    
	public MRect getUIResScreenSize(MComDef.GUID uidlib) {
		return _getUIResScreenSize(uidlib);
	}
	public final int getRenderState() {
		return ((Integer) _getProperty(AMUI_PROP_RENDERSTATE)).intValue();
	}
	
	/**
	 * The boolean is passed to native as 1 or 0.
	 */
	public final int enableLight(boolean enable) {
		return _lightSwitch(enable ? 1 : 0);
	}
	
	public final int setDisplayMode(int nDisplayMode) {
		return _setDisplayMode(nDisplayMode);
	}
	
	public final native int setClearColor(float clrR, float clrG, float clrB, float clrA);
	public final native int setMaxFPS(int maxFPS);
	public final native boolean enableAdaptiveFPS(boolean enable);
	public native boolean clearScreen(int format, float[] value);
	public native int getTextureConfig();

	private native void _setLogFlag(int logFlag);
	private native int _injectSysmessage(int msg_id, Object param1, Object param2);
	private native String _getVersionInfo();
	private native int _createInternal(int width, int height, int hWnd, int display);
	private native int _createExternal(int width, int height, Object display, Object surface, Object context, Object config);
	private native int _registerUIFolder(String resUIPath);
	private native void _destroy();
	private native void _refreshUI();
	private native int _doStep();
	private native int nativePostMessage(int handle, int msg_id, Object param1, Object param2);
	private native int nativeSendMessage(int handle, int msg_id, Object param1, Object param2);
	private native void _onResume(Object display, Object surface, Object context, Object config);
	private native int _getCurrentLanguage();
	private native boolean _setCurrentLanguage(int langCode);
	private native int _hitTest(int x, int y, Integer widgetHandle, Integer hitElement);
	private native int _getHitTest(Integer widgetHandle, Integer hitElement);
	private native boolean _setProperty(int prop_id, Object value);
	private native Object _getProperty(int prop_id);
	private static native int _createNativeBitmap(int width, int height, int colorSpace);
	private native int _getSnapshot(MBitmap bitmap, MRect rect, boolean flip);
	private native int _getFrameRate();
	private native int _setZeroPlane(int uiobject, int elementID);
	private native int _setParallaxDepthOffset(float fValue);
	private native int _setFrustumAsymmetryRatio(float fValue);
	private native int _setEyeSeparateRatio(float fValue);
	private native MRect _getUIResScreenSize(Object guidUIResource);
	private native int _lightSwitch(int enable);
	private native int _setDisplayMode(int mode);
	private native int _injectGestureMessage(Object msg);
}
