package com.arcsoft.snsalbum.localengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The gestures the album screens act on: a swipe is a scroll that ends and then flies, two
 * fingers give a scale and a rotation, and a long press follows its finger.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComplexGestureDetectorTest {

    private final List<String> mCalls = new ArrayList<String>();
    private float mVelocityX;
    private float mScale;
    private float mAngle;
    private Point mPoint1;

    private final ComplexGestureDetector mDetector = new ComplexGestureDetector(
            RuntimeEnvironment.getApplication(), new ComplexGestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onLongPressEvent(MotionEvent e) {
            mCalls.add("long" + e.getActionMasked());
            return true;
        }

        @Override
        public boolean onScrollStart(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            mCalls.add("scrollStart");
            return true;
        }

        @Override
        public void onScrollEnd(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            mCalls.add("scrollEnd");
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            mCalls.add("fling");
            mVelocityX = velocityX;
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            mCalls.add("tap");
            return true;
        }

        @Override
        public boolean onMultiTouchBegin(ComplexGestureDetector detector) {
            mCalls.add("multiBegin");
            return true;
        }

        @Override
        public boolean onMultiTouchMove(ComplexGestureDetector detector) {
            mScale = detector.getScaleFactor();
            mAngle = detector.getRotateAngle();
            mPoint1 = detector.getCurrentPoint1();
            return true;
        }

        @Override
        public void onMultiTouchEnd(ComplexGestureDetector detector) {
            mCalls.add("multiEnd");
        }
    });

    private final long mDown = SystemClock.uptimeMillis();

    /** An event at time mDown + t with the given pointers, as (x, y) pairs. */
    private void touch(int action, long t, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        MotionEvent event = MotionEvent.obtain(mDown, mDown + t, action, count, properties, coords,
                0, 0, 1f, 1f, 0, 0, 0, 0);
        mDetector.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void swipeLeftScrollsThenFlings() {
        touch(MotionEvent.ACTION_DOWN, 0, 400, 300);
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, 10 * i, 400 - 60 * i, 300);
        }
        touch(MotionEvent.ACTION_UP, 60, 100, 300);

        assertEquals("[scrollStart, scrollEnd, fling]", mCalls.toString());
        assertTrue("velocity " + mVelocityX, mVelocityX < -300);
    }

    @Test
    public void twoFingersGiveScaleAndRotationAndNoTap() {
        int pointer1Down = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int pointer1Up = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(MotionEvent.ACTION_DOWN, 0, 100, 100);
        touch(pointer1Down, 10, 100, 100, 200, 100);
        touch(MotionEvent.ACTION_MOVE, 20, 100, 100, 100, 300);
        touch(pointer1Up, 30, 100, 100, 100, 300);
        touch(MotionEvent.ACTION_UP, 40, 100, 100);

        assertEquals("[multiBegin, multiEnd]", mCalls.toString());
        assertEquals(2f, mScale, 0.001f);
        assertEquals(90f, mAngle, 0.001f);
        assertEquals(new Point(100, 300), mPoint1);
    }

    @Test
    public void longPressFollowsItsFingerInsteadOfScrolling() {
        touch(MotionEvent.ACTION_DOWN, 0, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_MOVE, 1010, 200, 100);
        touch(MotionEvent.ACTION_UP, 1020, 200, 100);

        assertEquals("[long0, long2, long1]", mCalls.toString());
    }
}
