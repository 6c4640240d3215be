/*
 * Abstract base for UI objects whose state lives in native code behind an int handle. The handle
 * is kept in mHandle and exchanged through attach and detach, and most operations pass it, or act
 * on the object itself, through native calls. Many operations come in pairs: one returns the raw
 * native status, and the other returns true when that status is 0. release destroys the native
 * object at most once, and finalize calls it.
 */
package evmetia.sleekui;

import evmetia.sleekui.utils.MFloatRect;
import evmetia.utils.MRect;

public abstract class MUIObject {
	/** 对象类型 */
	protected int mType;
	
	public final int getType() { 
		return mType; 
	}
	
	/** 对象句柄（由原生代码创建,java层管理） */
	protected int mHandle;

	public final int getHandle() {
		return mHandle;
	}

	/** 对象id值 */
	protected int mId;
	
	public final int getID() {
		// A value of 0 counts as unset, so the ID is fetched from native getResID and cached; if
		// that call also returns 0, it is queried again on the next call.
		if (mId == 0) {
			mId = getResID();
		}
		return mId;
	}
	
	/** 窗体上下文 */
	protected MContext	mContext;
	
	MUIObject(int resourceID) {
		this.mId = resourceID;
	}


	/**
	 * Clears the handle without destroying it, so the caller takes ownership of the returned
	 * value.
	 */
	protected int detach(){
		int tmp = mHandle;
		mHandle = 0;
		return tmp;
	}
	
	/**
	 * The previous handle is returned, not destroyed, so the caller must dispose of it.
	 */
	protected int attach(int handle){
		int tmp = detach();
		mHandle = handle;
		return tmp;
	}

	
	public void release() {
		// The zero check and the reset that follows make repeated calls, including the one from
		// finalize, call _destroy only once.
		if (mHandle != 0) {
			_destroy();
			mHandle = 0;
		}
	}

	/**
	 * Exceptions from release are swallowed so that super.finalize still runs.
	 */
	protected void finalize() throws Throwable {
		try {
			release();
		} catch (Exception e) {
			// ignored
		} finally {
			super.finalize();
		}
	}

	public native void setVisible(boolean bVisible);//设置可见

	public native boolean isVisible();				//是否可见

	public MRect getScreenRect() {
		return nativeGetScreenRect(mHandle);
	}

	public int moveBelow(MUIObject pObj) {//放置在某个控件的下方
		// With a null argument the object moves one step down instead of below a given object;
		// moveAbove mirrors this and moves one step up.
		return (pObj == null) ? nativeMoveDown(mHandle) : nativeMoveBelow(mHandle, pObj.getHandle());
	}

	public int moveAbove(MUIObject pObj) {//放置在某个控件的上方
		return (pObj == null) ? nativeMoveUp(mHandle) : nativeMoveAbove(mHandle, pObj.getHandle());
	}

	public int setToBack() {//置于底层
		return nativeMoveBottom(mHandle);
	}

	public int bringToTop() {//置于高层
		return nativeMoveTop(mHandle);
	}

	public final int getWidth() {
		MRect pRect = getScreenRect();
		// Returns -1 when the native layer yields no rectangle.
		return pRect == null ? -1 : pRect.width();
	}

	public final int getHeight() {
		MRect pRect = getScreenRect();
		return pRect == null ? -1 : pRect.height();
	}

	private native void _destroy();
	private native int _3DTranslate(float offsetX, float offsetY);
	private native int _3DTranslate(float offsetX, float offsetY, float offsetZ);
	private native int _3DTranslateTo(float offsetX, float offsetY);
	private native int _set3DRotate(float radianX, float radianY, float radianZ);
	private native int _set3DMatrix(int pObj, float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ, float upX, float upY, float upZ);
	private native int _offSetViewPort(float x,float y);
	private native int _set3DScale(float scaleX,float scaleY,float scaleZ);
	private native int _copy3DPosition(int objHandle);
	
	private native Object _3DGetCircumRect();
	
	private native int nativeGet3DMatrix(int nWTID, float[] array);

	public native boolean is2D();
	public native int getResID();
	
	public final native int resize(int width, int height);//设置宽高
	
	/** 2D偏移量 */
	public final int move(int offsetX, int offsetY) {
		// The int offsets widen to float, which selects the two-argument _3DTranslate overload.
		return _3DTranslate(offsetX, offsetY);
	}
	
	public final boolean set3DTranslate(float offsetX, float offsetY) {
		return _3DTranslate(offsetX, offsetY)==0;
	}
	
	public final int translate(float offsetX, float offsetY, float offsetZ) {
		return _3DTranslate(offsetX, offsetY, offsetZ);
	}
	
	public final boolean set3DTranslate(float offsetX, float offsetY, float offsetZ) {
		int ret = _3DTranslate(offsetX, offsetY, offsetZ);
		return ret == 0;
	}
	
	public final boolean set3DTranslateTo(float offsetX, float offsetY) {
		return _3DTranslateTo(offsetX, offsetY)==0;
	}
	
	public int moveTo(int offsetX, int offsetY){
		return _3DTranslateTo(offsetX, offsetY);
	}

	public final boolean set3DRotate(float radianX, float radianY, float radianZ) {
		int ret = _set3DRotate(radianX, radianY, radianZ);
		return ret == 0;
	}
	
	public final int rotate(float radianX,float radianY,float radianZ)
	{
		return _set3DRotate(radianX, radianY, radianZ);
	}
	
	public final boolean set3DScale(float scaleX,float scaleY,float scaleZ)
	{
		int ret = _set3DScale(scaleX, scaleY, scaleZ);
		return ret == 0;
	}
	
	public final int scale(float scaleX,float scaleY,float scaleZ)
	{
		return _set3DScale(scaleX, scaleY, scaleZ);
	}

	public final boolean offsetViewport(float offsetX, float offsetY) {
		int ret = _offSetViewPort(offsetX, offsetY);
		return ret == 0;
	}
	
	public final boolean copy3DPosition(MUIObject pObj)
	{
		// Refuses a null source or one of a different type before any native call.
		if(pObj == null || getType() != pObj.getType())return false;
		int iImpRet = _copy3DPosition(pObj.getHandle());
		return iImpRet==0;
	}
    /**
     * 获取边界长方体
     * */
	public final MFloatRect getBounds()
	{
		// The native method returns Object, so the cast fails if it is not an MFloatRect;
		// get3DCircumRect does the same thing.
		return (MFloatRect)_3DGetCircumRect();
	}
	
	public final MFloatRect get3DCircumRect()
	{
		return (MFloatRect)_3DGetCircumRect();
	}

	public int get3DMatrix(float [] matrixArray)
	{
		// The native call fills matrixArray; its length is not checked here.
		return nativeGet3DMatrix(mHandle,matrixArray);
	}

	private native int nativeMoveTop(int nWTID);
	private native int nativeMoveBottom(int nWTID);
	private native int nativeMoveUp(int nWTID);
	private native int nativeMoveDown(int nWTID);
	private native int nativeMoveAbove(int nWTID, int nID);
	private native int nativeMoveBelow(int nWTID, int nID);
	private native MRect nativeGetScreenRect(int nWTID);
	
	public native int createPositionID();
	public native int releasePositionID(int id);
	
	public final int getPositionID(){
		// Each call asks native code for a new position ID; nothing is cached, unlike getID.
		return createPositionID();
	}
}
