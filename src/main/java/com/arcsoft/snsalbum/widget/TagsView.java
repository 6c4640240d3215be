/*
 * A RelativeLayout that takes over a touch gesture once it becomes a mostly rightward horizontal
 * drag, then reports the drag distance and the release to a TouchListner. mDragging links
 * interception and handling: once it is set, every later event is intercepted until up or cancel.
 * Screen coordinates are used so the values do not shift as the view itself moves.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TagsView extends RelativeLayout{

    private boolean mDragging = false;
    private int mLastX;
    private int mLastY;

    private TouchListner listner;

    public TagsView(Context context) {
        super(context);
    }

    public TagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListner(TouchListner listner) {
        this.listner = listner;
    }

    public interface TouchListner {
        public static final int DIRECTION_LEFT = 0;
        public static final int DIRECTION_RIGHT = 1;

        public void onTouchUp(int direction);

        public void onDragging(int offsetX);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Already dragging: keep intercepting so that children get no further events of this
        // gesture.
        if (mDragging) {
            return mDragging;
        }

        final int action = ev.getAction();
        final int x = (int) ev.getRawX();
        final int y = (int) ev.getRawY();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mLastX = x;
                mLastY = y;
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                mDragging = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int xDiff = x - mLastX;
                final int yDiff = y - mLastY;

                // Starts a drag only for rightward moves more than twice the vertical move: 30
                // right and 10 down gives 30 > 20 and intercepts, and a leftward move never does.
                if (xDiff > Math.abs(yDiff) * 2) {
                    mDragging = true;
                }
                break;
            }
        }

        return mDragging;
    }

    public boolean onTouchEvent(MotionEvent event) {
        final int x = (int) event.getRawX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                mDragging = false;
                if (listner != null) {
                    // Reports DIRECTION_RIGHT on every release, whatever way the finger moved.
                    listner.onTouchUp(TouchListner.DIRECTION_RIGHT);
                }
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                mLastX = x;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // mLastX is set only on down, so xDiff is the total distance since the gesture
                // began.
                int xDiff = x - mLastX;

                int left = getLeft();
                left += xDiff;

                // Keeps the left edge from going below 0: with getLeft() at 0 and xDiff at -15,
                // left becomes 0 and offsetX is 0.
                if (left < 0) {
                    left = 0;
                }

                int offsetX = left - getLeft();
                if (listner != null) {
                    listner.onDragging(offsetX);
                }
                break;
            }
        }

        // Consumes every event so the rest of the gesture reaches this view.
        return true;
    }
}
