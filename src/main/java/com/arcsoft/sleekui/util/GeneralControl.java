/*
 * Shared constants plus a swipe classifier that turns two touch points into a horizontal
 * direction.
 */
package com.arcsoft.sleekui.util;

public class GeneralControl {
	
	public static final float MIN_MOVE_DISTANCE = 5.0f; 
	
	public static final int DIRECTION_NONE = 0;
	public static final int DIRECTION_LEFT = (-1);
	public static final int DIRECTION_RIGHT = (-2);

	public static final int EXIST_SLEEKUI = 1;
	public static final int ENTER_SLEEKUI = 2;
	

	public static final int AUTO_PLAY_PAGE = 1;
	public static final int AUTO_PLAY_INIT = 2;
	
	public static final int distanceX = 800;

	/**
	 * Reports RIGHT or LEFT only when the horizontal change exceeds 5; e.g. (10,0) to (17,3) gives
	 * dx 7 and so RIGHT, while a purely vertical move gives NONE.
	 */
	public static int getDirection(int prev_x, int prev_y, int x, int y) {
		int direction = DIRECTION_NONE;
		int distanceX = x - prev_x;
		int distanceY = y - prev_y;
		
		
		if (Math.abs(distanceX) > MIN_MOVE_DISTANCE || Math.abs(distanceY) > MIN_MOVE_DISTANCE) {
			if (distanceX > MIN_MOVE_DISTANCE){
				direction = DIRECTION_RIGHT;
			}else if (distanceX < (-1)*MIN_MOVE_DISTANCE){
				direction = DIRECTION_LEFT;
			}	
		}
		
		return direction;
	}

}
