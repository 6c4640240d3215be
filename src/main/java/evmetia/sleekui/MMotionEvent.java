package evmetia.sleekui;

/*!
 * \brief Touch events information.
 * This struct defines the state of touch event detected in executing.
 */
public final class MMotionEvent {	
	/*!
	 * \brief differ touch panel actions.
	 * This enumerator defines different touch panel actions.
	 */
	public static final int ACTION_DOWN = 0; //!< Pen down on panel.
	public static final int ACTION_UP = 1; //!< Pen up on panel.
	public static final int ACTION_MOVE = 2; //!< Pen move on panel.
	public static final int ACTION_FLICK = 3; //!< Flick on panel.
	public static final int ACTION_CLICK = 4; //!< Pen click on panel.
	public static final int ACTION_LONGPRESS = 5; //!< Pen long press on panel.
	public static final int ACTION_LONGPRESSRELEASE = 6; //!< Pen long press release on panel.
	public static final int ACTION_DROP = 7; //!< Drop on panel.
	public static final int ACTION_DRAGBEGIN = 8; //!< Pen drag on panel.
	public static final int ACTION_DOUBLECLICK = 9; //!< Pen click on panel twice.
	public static final int ACTION_TAP = 10; //!< Tap on panel
	public static final int ACTION_SCROLL = 11; //!< Scroll on panel
	/**
	 * Codes 12 to 14 are not defined, so action values are not contiguous.
	 */
	public static final int ACTION_CANCEL = 15; //!< Cancel touch.
	
	//! Event type, like ACTION_DOWN etc.
	private int mActionState = ACTION_DOWN;
    /**
     * Position, time and speed are public and writable. mActionState has no setter here and starts
     * as ACTION_DOWN.
     */
    public int mX = 0; //!< Point X on panel.
    public int mY = 0; //!< Point Y on panel.
    public int mTimestamp = 0; //!< Time stamp.
    /**
     * Speeds start at 0. The getters describe them as flick speeds.
     */
    public float mXSpeed = 0;
    public float mYSpeed = 0;
    
    /*!
	 * \brief Getter of event type.
	 * Return current touch panel event type which contains down,up,move, etc.
	 */
	public int getAction() {
		return mActionState;
	}
	
	/*!
	 * \brief Getter of point X on panel.
	 * Return point X on panel.
	 */
	public int getX() {
		return mX;
	}
	
	/*!
	 * \brief Getter of point Y on panel.
	 * Return point Y on panel.
	 */
	public int getY() {
		return mY;
	}
	
	/*!
	 * \brief Getter of X speed in flick action.
	 * Return point X speed in flick action.
	 */
	public float getXSpeed() {
		return mXSpeed;
	}
	
	/*!
	 * \brief Getter of Y speed in flick action.
	 * Return point Y speed in flick action.
	 */
	public float getYSpeed() {
		return mYSpeed;
	}
	
	@Override
	public String toString(){
		// mTimestamp is not included in this text.
		return "Motion Event: mActionState=" + mActionState + "; mX=" + mX + "; mY=" + mY + "; mXSpeed=" + mXSpeed + "; mYSpeed=" + mYSpeed; 
	}
}
