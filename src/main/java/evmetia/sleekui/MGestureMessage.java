package evmetia.sleekui;

/*!
 * \brief Gesture message information.
 * Holds the gesture identifier, its value and center point.
 */
public class MGestureMessage {

	public int gestureID;
	public float value;
	public float centerX, centerY;
	
	/*!
	 * \brief Gesture message identifiers: pinching, stretching and rotating.
	 */
	public static int  AMUI_MSG_GESTURE_PINCH = 0x1110;
	/**
	 * These IDs follow MContext.AMUI_MSG_MOUSECANCEL (0x110f). They are not final, so an
	 * assignment changes them for every user.
	 */
	public static int  AMUI_MSG_GESTURE_STRETCH = 0x1111;		
	public static int  AMUI_MSG_GESTURE_ROTATE = 0x1112;
	
}
