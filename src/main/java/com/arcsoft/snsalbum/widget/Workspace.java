/*
 * Records the raw screen position of every touch while no drag runs, so startDrag can work out
 * where in the picture the finger holds it. During a drag, onInterceptTouchEvent takes the stream
 * from the children and onTouchEvent moves the DragView child by translation and notifies the drop
 * targets. On release it drops and ends the drag; a cancel sends only an exit. Targets are tested
 * from the last added, so later ones win where targets overlap.
 */
package com.arcsoft.snsalbum.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Frame around the editor's views that carries a drag: startDrag puts a picture of the dragged
 * item under the finger that is down, the workspace takes that finger's events from its children
 * and moves the picture, tells the drop targets under the finger, and drops the item on the one
 * under the finger when it lifts. The finger's view must lie inside the workspace.
 */
public class Workspace extends FrameLayout {

	public interface DragListener {
		void onDragStart(Object info);

		void onDragEnd();
	}

	private DragListener mDragListener = null;
	private final ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();

	private DragView mDragView = null;
	private Object mDragInfo = null;
	private DropTarget mLastTarget = null;

	/** The last finger position seen, on the screen. */
	private float mTouchX;
	private float mTouchY;
	/** The finger's position in the drag view. */
	private int mOffsetX;
	private int mOffsetY;
	private final int[] mLocation = new int[2];

	public Workspace(Context context) {
		super(context);
	}

	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragListener(DragListener listener) {
		mDragListener = listener;
	}

	/**
	 * target must be a View; null is left out.
	 */
	public void addDropTarget(DropTarget target) {
		if (target != null) {
			mDropTargets.add(target);
		}
	}

	/**
	 * Starts dragging info, shown as b at width x height with its top left at (screenX, screenY) on
	 * the screen, which the finger that is down then moves. A drag already running is kept.
	 */
	public void startDrag(Bitmap b, int screenX, int screenY, int width, int height, Object info) {
		if (mDragView != null) {
			return;
		}
		mDragInfo = info;
		// The finger's offset in the picture, clamped to its size. For example, a finger at screen
		// x 130 over a picture whose left edge is at 100 and width 80 gives 30, while a finger
		// left of the picture gives 0.
		mOffsetX = Math.max(0, Math.min(width, Math.round(mTouchX) - screenX));
		mOffsetY = Math.max(0, Math.min(height, Math.round(mTouchY) - screenY));
		mDragView = new DragView(getContext(), b);
		// The picture is added as the top child at the given size. moveDragView then places it by
		// translation so the finger keeps holding the same point of it.
		addView(mDragView, new LayoutParams(width, height));
		moveDragView();
		if (mDragListener != null) {
			mDragListener.onDragStart(info);
		}
		// Sends the first onDragEnter at once when the finger already lies over a target.
		dragOver();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Before a drag, children get every event, and the position is only recorded for
		// startDrag.
		if (mDragView == null) {
			mTouchX = ev.getRawX();
			mTouchY = ev.getRawY();
			return false;
		}
		// The event that is taken from the children is handled here; the next ones come to
		// onTouchEvent.
		return onTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragView == null) {
			return false;
		}
		mTouchX = ev.getRawX();
		mTouchY = ev.getRawY();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				moveDragView();
				dragOver();
				break;
			case MotionEvent.ACTION_UP:
				moveDragView();
				drop();
				endDrag();
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mLastTarget != null) {
					int[] p = pointIn(mLastTarget);
					mLastTarget.onDragExit(p[0], p[1], mOffsetX, mOffsetY, mDragView, mDragInfo);
				}
				endDrag();
				break;
		}
		return true;
	}

	private void moveDragView() {
		getLocationOnScreen(mLocation);
		// Translation is taken relative to the workspace's own screen position, because touch
		// positions are raw screen coordinates.
		mDragView.setTranslationX(mTouchX - mOffsetX - mLocation[0]);
		mDragView.setTranslationY(mTouchY - mOffsetY - mLocation[1]);
	}

	/** Tells the target under the finger, and the one the finger left. */
	private void dragOver() {
		DropTarget target = findTarget();
		// A change of target sends exit to the old target before enter to the new one. The same
		// target gets only over, and no target gets nothing.
		if (target != mLastTarget) {
			if (mLastTarget != null) {
				int[] p = pointIn(mLastTarget);
				mLastTarget.onDragExit(p[0], p[1], mOffsetX, mOffsetY, mDragView, mDragInfo);
			}
			if (target != null) {
				int[] p = pointIn(target);
				target.onDragEnter(p[0], p[1], mOffsetX, mOffsetY, mDragView, mDragInfo);
			}
			mLastTarget = target;
		} else if (target != null) {
			int[] p = pointIn(target);
			target.onDragOver(p[0], p[1], mOffsetX, mOffsetY, mDragView, mDragInfo);
		}
	}

	private void drop() {
		// Updates the target for the release position first, so the drop goes where the finger
		// lifted. The target then gets its exit before acceptDrop and onDrop.
		dragOver();
		DropTarget target = mLastTarget;
		if (target != null) {
			int[] p = pointIn(target);
			target.onDragExit(p[0], p[1], mOffsetX, mOffsetY, mDragView, mDragInfo);
			if (target.acceptDrop(p[0], p[1], mOffsetX, mOffsetY, mDragView, mDragInfo)) {
				target.onDrop(p[0], p[1], mOffsetX, mOffsetY, mDragView, mDragInfo);
			}
		}
	}

	private void endDrag() {
		// Clears all drag state so the next startDrag is allowed, and tells the listener last.
		removeView(mDragView);
		mDragView = null;
		mDragInfo = null;
		mLastTarget = null;
		if (mDragListener != null) {
			mDragListener.onDragEnd();
		}
	}

	/** The last added shown target under the finger, or null. */
	private DropTarget findTarget() {
		for (int i = mDropTargets.size() - 1; i >= 0; i--) {
			DropTarget target = mDropTargets.get(i);
			View view = (View) target;
			int[] p = pointIn(target);
			// Hidden targets are skipped. The hit test uses the view's own width and height, with
			// the far edges counted as outside.
			if (view.isShown() && p[0] >= 0 && p[1] >= 0 && p[0] < view.getWidth() && p[1] < view.getHeight()) {
				return target;
			}
		}
		return null;
	}

	/** The finger's position in the target view. */
	private int[] pointIn(DropTarget target) {
		int[] location = new int[2];
		((View) target).getLocationOnScreen(location);
		location[0] = Math.round(mTouchX) - location[0];
		location[1] = Math.round(mTouchY) - location[1];
		return location;
	}
}
