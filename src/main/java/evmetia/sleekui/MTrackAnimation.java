/*
 * Wraps a native track animation that is known on the Java side only by an int handle. create
 * obtains the handle from _create and registers the instance with its MContext. The gesture
 * methods pack each event into a three-int array. The move and dock commands all go through the
 * one _operate entry point with an opcode, and the property setters and getters go through shared
 * int-property calls. The event, command and setter wrappers report success only when the native
 * call returns 0.
 */
package evmetia.sleekui;

public class MTrackAnimation
{
	public  static final int TA_ORIENTATION_HORIZONTAL			= 	0;
	public 	static final int  TA_ORIENTATION_VERTICAL			= 	1;
	public 	static final int  TA_DOCK_NO						=	0;
	public 	static final int  TA_DOCK_KEYPOSITION				=   1;

	private static final int  TA_PROPERTY_POSITION				=	1;
	private static final int  TA_PROPERTY_LIMITATION			=	2;
	private static final int  TA_PROPERTY_USERDATA				=	3;
	private static final int  TA_PROPERTY_PHASELENGTH			=	4;
	private static final int  TA_PROPERTY_DOCKMODE				=	5;
	private static final int  TA_PROPERTY_IDLE					=	6;
	private static final int  TA_PROPERTY_SEGMENTCOUNT			=	7;
	private static final int  TA_PROPERTY_PHASEINDEX			=	8;
	private static final int  TA_PROPERTY_REVERSE				=	9;
	private static final int  TA_PROPERTY_ORIENTATION			=	10;/*TA_ORIENTATION_HORIZONTAL**/

	/**
	 * These opcodes are passed as the operate argument of _operate; the trailing notes give the
	 * two-int array that getOperateArray builds, or show that null is sent.
	 */
	private static final int  TA_OPERATE_UNIFORMMOVE			=	1;											/*{offset:int duration:int} */
	private static final int  TA_OPERATE_ATTENUATEMOVE			=	2;											/*{offset:int duration:int} */
	private static final int  TA_OPERATE_STOPMOVE				=	3;											/*[:NULL] */
	private static final int  TA_OPERATE_OFFSET					=	5;											/*{offset:int duration:0} */
	private static final int  TA_OPERATE_SUSPEND				=	6;											/*[:NULL] */
	private static final int  TA_OPERATE_RESUME					=	7;											/*[:NULL] */
	private static final int  TA_OPERATE_DOCK					=	9;											/*{dockMode:int duration:int} */			

	
	/**
	 * Holds the value returned by _create; destroy sets it to 0, and every later call then passes
	 * 0 to the native layer.
	 */
	private int mNativeHandle;//缓存句柄
	private MContext mContext;//自己所属的context
	
	
	private native int _create(int pContext,int nReceiverWTID,int nWTID,int nID);
	/**
	 * The handle is assigned before addTrackAnimation, so the context never holds an instance
	 * without its handle; context, receiverWidget and wnd must be non-null because getHandle is
	 * called on each.
	 */
	public static MTrackAnimation create(MContext context,MWidget receiverWidget,MWidget wnd,int id)
	{
		MTrackAnimation tmp = new MTrackAnimation();
		tmp.mContext = context;
		tmp.mNativeHandle = tmp._create(context.getHandle(), receiverWidget.getHandle(), wnd.getHandle(), id);
		context.addTrackAnimation(tmp);
		return tmp;
	}
	
	private native int _destroy(int pTA);
	/**
	 * The handle is cleared whatever _destroy returns, yet the instance stays registered with the
	 * context until finalize runs.
	 */
	public boolean destroy(){
		int res = _destroy(mNativeHandle);
		mNativeHandle = 0;
		return (res==0);
	}
	
	private native int _onScroll(int pTA,int[] pMotion);
	public boolean onScroll(MMotionEvent ev){
		// Motion data travels as {x, y, timestamp}, e.g. a touch at (120, 40) at time 5000 becomes
		// {120, 40, 5000}.
		int[] arrayMotion = getMotionArray(ev);
		int res =  _onScroll(mNativeHandle,arrayMotion);
		return (res==0);
	}
	
	private native int _onFling(int pTA,int[] pMotion,float velocityX, float velocityY);
	public boolean onFling(MMotionEvent ev,float velocityX, float velocityY){
		int[] arrayMotion = getMotionArray(ev);
		int res =  _onFling(mNativeHandle,arrayMotion,velocityX,velocityY);
		return (res==0);
	}
	
	private native int _onSingleTapUp(int pTA,int[] pMotion);
	public boolean onSingleTapUp(MMotionEvent ev){
		int[] arrayMotion = getMotionArray(ev);
		int res = _onSingleTapUp(mNativeHandle,arrayMotion);
		return (res==0);
	}
	
	private native int _onTouchUp(int pTA,int[] pMotion);
	public boolean onTouchUp(MMotionEvent ev){
		int[] arrayMotion = getMotionArray(ev);
		int res = _onTouchUp(mNativeHandle,arrayMotion);
		return (res==0);
	}
	
	private native int _onTouchCancel(int pTA);	
	public boolean onTouchCancel(){
		int res = _onTouchCancel(mNativeHandle);
		return (res==0);
	}
	
	
	private native int _operate(int pTA,int operate,int[] pOperations);
	
	/**
	 * dis and duration are sent in that order as the two-element array {offset, duration}.
	 */
	public boolean uniformMove(int dis,int duration)
	{
		int[] param = getOperateArray(dis, duration);
		int res = _operate(mNativeHandle, TA_OPERATE_UNIFORMMOVE, param);
		return (res==0);
	}
	
	public boolean attenuateMove(int dis,int duration)
	{
		int[] param = getOperateArray(dis, duration);
		int res = _operate(mNativeHandle, TA_OPERATE_ATTENUATEMOVE, param);
		return (res==0);
	}
	
	/**
	 * Sends duration 0, so offset(30) passes {30, 0} with the OFFSET opcode.
	 */
	public boolean offset(int dis)
	{
		int[] param = getOperateArray(dis, 0);
		int res = _operate(mNativeHandle, TA_OPERATE_OFFSET, param);
		return (res==0);
	}
	
	public boolean suspend()
	{
		// These commands take no parameters, so a null array is passed instead of an empty one.
		int res = _operate(mNativeHandle, TA_OPERATE_SUSPEND, null);
		return (res==0);
	}
	
	public boolean resume()
	{
		int res = _operate(mNativeHandle, TA_OPERATE_RESUME, null);
		return (res==0);
	}
	
	public boolean stopMove()
	{
		int res = _operate(mNativeHandle, TA_OPERATE_STOPMOVE, null);
		return (res==0);
	}
	
	/**
	 * Reuses the two-int layout with the dock mode first, e.g. dock(TA_DOCK_KEYPOSITION, 200)
	 * sends {1, 200}.
	 */
	public boolean dock(int dockMode,int duration)
	{
		int[] param = getOperateArray(dockMode, duration);
		int res = _operate(mNativeHandle, TA_OPERATE_DOCK, param);
		return (res==0);
	}
	
	private native int _setIntProperty(int pTA,int property,int value);
	public boolean setPosition(int position)
	{
		int res = _setIntProperty(mNativeHandle, TA_PROPERTY_POSITION, position);
		return (res==0);
	}
	
	private native int _setLimitation(int pTA,int min1,int max1,int min2,int max2);
	/**
	 * The four bounds go to a dedicated native call rather than through _setIntProperty, and they
	 * are passed on unchanged.
	 */
	public boolean setLimitation(int min1,int max1,int min2,int max2)
	{
		int res = _setLimitation(mNativeHandle, min1, max1, min2, max2);
		return (res==0);
	}
	
	public boolean setPhaseLength(int length)
	{
		int res = _setIntProperty(mNativeHandle, TA_PROPERTY_PHASELENGTH, length);
		return (res==0);
	}
	
	public boolean setDockMode(int dockMode)
	{
		int res = _setIntProperty(mNativeHandle, TA_PROPERTY_DOCKMODE, dockMode);
		return (res==0);
	}
	
	public boolean setSegmentCount(int segmentCount)
	{
		int res = _setIntProperty(mNativeHandle, TA_PROPERTY_SEGMENTCOUNT, segmentCount);
		return (res==0);
	}
	
	/**
	 * The boolean is encoded as an int, true as 1 and false as 0.
	 */
	public boolean setReverse(boolean value)
	{
		int v = 0;
		if(value) v = 1;
		int res = _setIntProperty(mNativeHandle, TA_PROPERTY_REVERSE, v);
		return (res==0);
	}
	
	/**
	 * Takes TA_ORIENTATION_HORIZONTAL (0) or TA_ORIENTATION_VERTICAL (1); no check is made here.
	 */
	public boolean setOrientation(int orientation)
	{
		int res = _setIntProperty(mNativeHandle, TA_PROPERTY_ORIENTATION, orientation);
		return (res==0);
	}
	
	/**
	 * Unlike the setters, the getters return the raw native value with no success test.
	 */
	public int getPosition()
	{
		return _getIntProperty(mNativeHandle, TA_PROPERTY_POSITION);
	}
	
	public int getPhaseIndex()
	{
		return _getIntProperty(mNativeHandle, TA_PROPERTY_PHASEINDEX);
	}
	
	private native int _getIntProperty(int pTA,int property);
	
		
	/**
	 * The convention here is inverted: any nonzero value means idle.
	 */
	public boolean isIdle()
	{
		int res = _getIntProperty(mNativeHandle, TA_PROPERTY_IDLE);
		return (res!=0);
	}
	
	
	int getNativeHandle()
	{
		return mNativeHandle;
	}
	
	private int[] getMotionArray(MMotionEvent ev){
		int[] arrayMotion = {ev.mX,ev.mY,ev.mTimestamp};
		return arrayMotion;
	}	
	private int[] getOperateArray(int param1,int param2){
		int[] arrayOperate = {param1,param2};
		return arrayOperate;
	}
	
	/**
	 * Only unregisters from the context; the native object is released by destroy, not here.
	 */
	protected void finalize()
	{
		mContext.removeTrackAnimation(this);
	}
}
