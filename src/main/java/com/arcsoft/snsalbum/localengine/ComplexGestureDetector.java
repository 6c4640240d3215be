/*
 * Wraps a platform GestureDetector and routes each event one of three ways. While two fingers are
 * down, events go to the multi-touch handler; once a long press was accepted, they go to the
 * listener's long-press callback. Otherwise they go to the platform detector, whose callbacks are
 * forwarded and turned into scroll start and scroll end. Flags reset on every ACTION_DOWN carry
 * state between events, and the two-finger geometry is captured when the second finger lands, so
 * scale and rotation are measured from that moment.
 */
package com.arcsoft.snsalbum.localengine;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture detector of the album screens. One finger gives taps, a press, a long press that
 * follows the finger, scrolls with a start and an end, and flings; two fingers give a
 * multi-touch gesture with its span, scale factor and rotation. Taps, presses and flings come
 * from the platform's GestureDetector; a second finger cancels them for the rest of the gesture.
 */
public class ComplexGestureDetector {

    /**
     * Callbacks with empty defaults. The MotionEvent methods mirror the platform's
     * GestureDetector.SimpleOnGestureListener.
     */
    public static class SimpleOnGestureListener {
        public void onShowPress(MotionEvent e) {
        }

        /**
         * Called with the down event when the press turns long, then with every move and the
         * final up or cancel of that finger, if the first call returned true.
         */
        public boolean onLongPressEvent(MotionEvent e) {
            return false;
        }

        public boolean onScrollStart(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        /**
         * Called when the finger of a started scroll lifts (before any onFling) or a second finger
         * comes down.
         */
        public void onScrollEnd(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        public boolean onMultiTouchBegin(ComplexGestureDetector detector) {
            return false;
        }

        public boolean onMultiTouchMove(ComplexGestureDetector detector) {
            return false;
        }

        public void onMultiTouchEnd(ComplexGestureDetector detector) {
        }
    }

    private final SimpleOnGestureListener mListener;
    private final GestureDetector mDetector;

    /**
     * True from the first platform onScroll until the scroll's end is reported.
     */
    private boolean mScrolling;
    /**
     * Holds what the listener's first onLongPressEvent returned; while true, events go to the
     * listener rather than producing scrolls.
     */
    private boolean mLongPressing;
    /**
     * True from the second finger's landing until any finger lifts or the gesture is cancelled.
     */
    private boolean mMultiTouch;
    /** Set once a second finger comes down; the rest of the gesture gives nothing more. */
    private boolean mIgnoreRest;

    /**
     * Copy of the scroll's down event, handed to onScrollEnd.
     */
    private MotionEvent mScrollDown;
    /**
     * Position of the previous single-finger event, used for the distance reported at lift.
     */
    private float mLastX;
    private float mLastY;
    /**
     * Distances of the last platform onScroll, reused when a second finger ends the scroll.
     */
    private float mLastDistanceX;
    private float mLastDistanceY;

    /**
     * Screen positions of the first two pointers, updated on each two-finger event.
     */
    private final Point mPoint0 = new Point();
    private final Point mPoint1 = new Point();
    /**
     * Span and angle when the second finger landed, the bases for scale and rotation.
     */
    private float mStartSpan;
    private double mStartAngle;
    private float mCurrentSpan;
    private double mCurrentAngle;

    public ComplexGestureDetector(Context context, SimpleOnGestureListener listener) {
        mListener = listener;
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onShowPress(MotionEvent e) {
                mListener.onShowPress(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The listener's answer decides whether the following events go to it as the long
                // press goes on.
                mLongPressing = mListener.onLongPressEvent(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mLastDistanceX = distanceX;
                mLastDistanceY = distanceY;
                if (!mScrolling) {
                    mScrolling = true;
                    // The first scroll callback becomes onScrollStart; e1 is copied so it stays
                    // valid after the platform detector's next down, and the copy serves every
                    // onScrollEnd.
                    mScrollDown = MotionEvent.obtain(e1);
                    return mListener.onScrollStart(e1, e2, distanceX, distanceY);
                }
                return mListener.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return mListener.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return mListener.onSingleTapUp(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return mListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return mListener.onDoubleTap(e);
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A new first finger clears all gesture state, including the ignore flag left by an
        // earlier two-finger gesture.
        if (action == MotionEvent.ACTION_DOWN) {
            mScrolling = false;
            mLongPressing = false;
            mMultiTouch = false;
            mIgnoreRest = false;
        }

        if (mMultiTouch) {
            return onMultiTouchEvent(event, action);
        }
        // Only the step from one finger to two starts multi-touch, and only once per gesture; a
        // third finger, or a second finger after multi-touch ended, is ignored.
        if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2 && !mIgnoreRest) {
            endSingleTouch(event);
            mIgnoreRest = true;
            mMultiTouch = true;
            updatePoints(event);
            // The current geometry becomes the base, so scale starts at 1 and rotation at 0.
            mStartSpan = mCurrentSpan;
            mStartAngle = mCurrentAngle;
            return mListener.onMultiTouchBegin(this);
        }
        // After a two-finger gesture ends, the remaining events are swallowed until the next down,
        // so a lifted finger cannot start a tap or scroll.
        if (mIgnoreRest) {
            return true;
        }
        if (mLongPressing) {
            boolean handled = mListener.onLongPressEvent(event);
            // The platform detector still sees the events, so its own state follows the finger.
            mDetector.onTouchEvent(event);
            return handled;
        }

        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScrolling) {
            mScrolling = false;
            // Distance is previous minus current, matching the sign of onScroll: a last x of 100
            // and a lift at 80 give a distanceX of 20.
            mListener.onScrollEnd(mScrollDown, event, mLastX - event.getX(), mLastY - event.getY());
        }
        mLastX = event.getX();
        mLastY = event.getY();
        return mDetector.onTouchEvent(event);
    }

    /**
     * Ends what one finger started when a second one comes down: the platform detector gets a
     * cancel, a scroll its end and a long press its last event.
     */
    private void endSingleTouch(MotionEvent event) {
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        // Sending a cancel keeps the platform detector from firing a pending tap, press or long
        // press for this finger.
        mDetector.onTouchEvent(cancel);
        if (mScrolling) {
            mScrolling = false;
            mListener.onScrollEnd(mScrollDown, cancel, mLastDistanceX, mLastDistanceY);
        } else if (mLongPressing) {
            mLongPressing = false;
            mListener.onLongPressEvent(cancel);
        }
        cancel.recycle();
    }

    private boolean onMultiTouchEvent(MotionEvent event, int action) {
        // Any lift ends the multi-touch part, even when more than two fingers were down.
        boolean lifting = action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL;
        // A final ACTION_UP carries one pointer, so the points keep their last two-finger values.
        if (event.getPointerCount() >= 2) {
            updatePoints(event);
        }
        if (lifting) {
            mMultiTouch = false;
            mListener.onMultiTouchEnd(this);
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            return mListener.onMultiTouchMove(this);
        }
        return true;
    }

    /** The first two pointers, in screen coordinates like MotionEvent.getRawX(). */
    private void updatePoints(MotionEvent event) {
        // The raw-minus-local offset of the first pointer is applied to both pointers, so the
        // screen positions assume one offset for the whole event.
        float dx = event.getRawX() - event.getX();
        float dy = event.getRawY() - event.getY();
        mPoint0.set(Math.round(event.getX(0) + dx), Math.round(event.getY(0) + dy));
        mPoint1.set(Math.round(event.getX(1) + dx), Math.round(event.getY(1) + dy));
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        mCurrentSpan = (float) Math.sqrt(x * x + y * y);
        // Screen y grows downward, so a positive angle turns clockwise on the screen.
        mCurrentAngle = Math.toDegrees(Math.atan2(y, x));
    }

    public Point getCurrentPoint0() {
        return new Point(mPoint0);
    }

    public Point getCurrentPoint1() {
        return new Point(mPoint1);
    }

    /** Distance between the two fingers. */
    public float getCurrentSpan() {
        return mCurrentSpan;
    }

    /** Current span over the span when the second finger came down. */
    public float getScaleFactor() {
        // Example: fingers 200 apart at the start and 300 apart now give 1.5; a zero start span
        // gives 1.
        return mStartSpan > 0 ? mCurrentSpan / mStartSpan : 1f;
    }

    /**
     * Degrees the line from the first finger to the second has turned since the second finger
     * came down, clockwise on the screen, in (-180, 180].
     */
    public float getRotateAngle() {
        double angle = mCurrentAngle - mStartAngle;
        // Example: a start of 170 and a current of -170 give -340, which becomes 20.
        while (angle > 180) {
            angle -= 360;
        }
        while (angle <= -180) {
            angle += 360;
        }
        return (float) angle;
    }
}
