/*
 * Runs one drag at a time between a DragSource and a list of DropTargets. A long click calls
 * startDrag, which reads the touch-down point that onInterceptTouchEvent recorded, measures the
 * finger's offset inside the dragged view and shows a DragView. The layer then routes the
 * gesture's moves to onTouchEvent, which moves the DragView and sends enter, over and exit calls
 * as the target under the finger changes. Release drops on the target found at the release point,
 * and cancel reports a failed drop; both end in endDrag, which resets the shared drag state and
 * removes the DragView.
 */
package ixlemex.apk;

import android.app.Activity;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/***************************************************************************
Runs a drag: shows a DragView under the finger, tells the drop targets
when the finger enters, moves over and leaves them, and on release drops
on the target under the finger.

The DragLayer hands it its touch, key and unhandled move events. All
positions are kept in screen coordinates (MotionEvent raw coordinates and
View.getLocationOnScreen).
***************************************************************************/
public class DragController {

    /** Drag action: the dragged object moves to the drop target. */
    public static final int DRAG_ACTION_MOVE = 0;

    /**
     * Told when a drag starts and ends.
     */
    public interface DragListener {

        /**
         * A drag has started. Drop targets added here take part in this drag.
         *
         * @param source The object being dragged from.
         * @param info The data passed to startDrag.
         * @param dragAction The drag action, DRAG_ACTION_MOVE.
         */
        void onDragStart(DragSource source, Object info, int dragAction);

        /** The drag has ended, after the drop (if any) was handled. */
        void onDragEnd();
    }

    private final Activity mActivity;
    private DragListener mListener;
    /**
     * findDropTarget searches this list from the end, so where targets overlap the one added last
     * wins. The list lasts across drags until removeAllDropTargets.
     */
    private final ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();

    private boolean mDragging;
    private DragSource mDragSource;
    private Object mDragInfo;
    private DragView mDragView;
    /**
     * The target that last got onDragEnter and has not yet had onDragExit. It is null when the
     * finger is over no target and between drags.
     */
    private DropTarget mLastDropTarget;

    /** Screen position of the last touch down, where a drag started by a long press begins. */
    private float mMotionDownX;
    private float mMotionDownY;

    /** Where the finger touched the dragged view, from its top-left corner. */
    private int mTouchOffsetX;
    private int mTouchOffsetY;

    /**
     * Scratch objects reused by every call rather than allocated per move. Each findDropTarget
     * call overwrites mCoordinatesTemp, so startDrag must read it before any lookup.
     */
    private final Rect mRectTemp = new Rect();
    private final int[] mCoordinatesTemp = new int[2];

    /**
     * @param activity The activity whose content view shows the DragView.
     */
    public DragController(Activity activity) {
        mActivity = activity;
    }

    /**
     * Set the listener told about drag start and end.
     */
    public void setDragListener(DragListener listener) {
        mListener = listener;
    }

    /**
     * Start dragging a view. It takes the position of the last touch down as
     * the finger position, so it is meant to be called from a long click. Does
     * nothing if a drag is already in progress.
     *
     * @param v The view to drag; the DragView shows an image of it.
     * @param source Where the drag comes from; told the result by onDropCompleted.
     * @param dragInfo Data handed to the drop targets.
     * @param dragAction DRAG_ACTION_MOVE.
     */
    public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
        if (mDragging) {
            return;
        }
        // The listener runs before the drag state is set, so targets it adds through addDropTarget
        // are already in the list when the first move looks for one.
        if (mListener != null) {
            mListener.onDragStart(source, dragInfo, dragAction);
        }

        v.getLocationOnScreen(mCoordinatesTemp);
        // A touch down at raw (250, 400) on a view whose corner is at (200, 350) gives an offset
        // of (50, 50). A later move to (300, 500) then puts the DragView's corner at (250, 450).
        mTouchOffsetX = (int) mMotionDownX - mCoordinatesTemp[0];
        mTouchOffsetY = (int) mMotionDownY - mCoordinatesTemp[1];

        mDragging = true;
        mDragSource = source;
        mDragInfo = dragInfo;
        mLastDropTarget = null;

        mDragView = new DragView(mActivity, v);
        // The DragView can only be attached to a FrameLayout content view. If the content view is
        // anything else the drag still runs, but the DragView has no parent and its move calls do
        // nothing.
        View content = mActivity.findViewById(android.R.id.content);
        if (content instanceof FrameLayout) {
            mDragView.show((FrameLayout) content, mCoordinatesTemp[0], mCoordinatesTemp[1]);
        }
    }

    /**
     * Add a target that drops can land on.
     */
    public void addDropTarget(DropTarget target) {
        mDropTargets.add(target);
    }

    /**
     * Forget all drop targets.
     */
    public void removeAllDropTargets() {
        mDropTargets.clear();
    }

    /**
     * Key events are consumed while dragging and left alone otherwise.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true while dragging reports the key as consumed; nothing else is done with it.
        return mDragging;
    }

    /**
     * Unhandled focus moves are consumed while dragging and left alone otherwise.
     */
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return mDragging;
    }

    /**
     * Record where each gesture goes down. Once a drag is in progress, the event is
     * handled here and true is returned, so the rest of the gesture comes to
     * onTouchEvent rather than to the child views.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down point is recorded for every gesture, before the dragging check, because
        // startDrag is called later from a long click and needs it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mMotionDownX = ev.getRawX();
            mMotionDownY = ev.getRawY();
        }
        if (!mDragging) {
            return false;
        }
        // This is the first event since the drag started: the layer will not pass it
        // to onTouchEvent, and it may already be the release.
        onTouchEvent(ev);
        return true;
    }

    /**
     * Move the DragView and tell the targets under the finger; drop on release.
     *
     * @return true while dragging, false otherwise
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return false;
        }
        final int x = (int) ev.getRawX();
        final int y = (int) ev.getRawY();
        final DropTarget target;

        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mMotionDownX = x;
            mMotionDownY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            mDragView.move(x - mTouchOffsetX, y - mTouchOffsetY);
            target = findDropTarget(x, y);
            // If the target is the same as before, it gets onDragOver; nothing is sent when both
            // are null. If the target changed, the old one gets onDragExit, then the new one gets
            // onDragEnter. Moving from target A to empty space to B gives exit A, and then, on a
            // later move, enter B.
            if (target == mLastDropTarget) {
                if (target != null) {
                    target.onDragOver(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY,
                            mDragView, mDragInfo);
                }
            } else {
                exitLastTarget(x, y);
                if (target != null) {
                    target.onDragEnter(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY,
                            mDragView, mDragInfo);
                }
                mLastDropTarget = target;
            }
            break;
        case MotionEvent.ACTION_UP:
            // The last target is exited before the drop, and the drop target is looked up again at
            // the release point. So a release with no move before it still lands on the target
            // under the finger.
            exitLastTarget(x, y);
            drop(findDropTarget(x, y), x, y);
            endDrag();
            break;
        case MotionEvent.ACTION_CANCEL:
            exitLastTarget(x, y);
            // A cancelled gesture never reaches acceptDrop or onDrop; the source is told of a
            // failure with no target.
            mDragSource.onDropCompleted(null, false);
            endDrag();
            break;
        }
        return true;
    }

    /**
     * Tell the target the finger was last over, if any, that it has left.
     */
    private void exitLastTarget(int x, int y) {
        if (mLastDropTarget != null) {
            mLastDropTarget.onDragExit(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY,
                    mDragView, mDragInfo);
            mLastDropTarget = null;
        }
    }

    /**
     * Drop on target (null if none): onDrop and onDropCompleted(target, true) if it
     * accepts, otherwise onDropCompleted(target, false).
     */
    private void drop(DropTarget target, int x, int y) {
        boolean success = false;
        if (target != null && target.acceptDrop(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY,
                mDragView, mDragInfo)) {
            target.onDrop(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
            success = true;
        }
        // The cast relies on DropTarget implementations being Views. A null target casts to null,
        // so the source gets (null, false) when the release lands on no target.
        mDragSource.onDropCompleted((View) target, success);
    }

    /**
     * Clear the drag state, remove the DragView and tell the listener.
     */
    private void endDrag() {
        // State is cleared before onDragEnd runs, so the listener already sees no drag in
        // progress, and a startDrag made from it would not be ignored.
        mDragging = false;
        mDragSource = null;
        mDragInfo = null;
        mLastDropTarget = null;
        if (mDragView != null) {
            mDragView.remove();
            mDragView = null;
        }
        if (mListener != null) {
            mListener.onDragEnd();
        }
    }

    /**
     * The last added target that is shown and contains the screen point (x, y), or null.
     */
    private DropTarget findDropTarget(int x, int y) {
        // Searches newest first and skips targets that are not shown, so a hidden target never
        // takes a drop.
        for (int i = mDropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = mDropTargets.get(i);
            if (!target.isShown()) {
                continue;
            }
            // getHitRect is in the parent's coordinates; offsetTo keeps the rect's size but moves
            // its corner to the target's screen position. A 100 x 50 rect with the target at
            // screen (40, 300) becomes (40, 300, 140, 350), which contains (100, 320). contains
            // leaves out the right and bottom edges.
            target.getHitRect(mRectTemp);
            target.getLocationOnScreen(mCoordinatesTemp);
            mRectTemp.offsetTo(mCoordinatesTemp[0], mCoordinatesTemp[1]);
            if (mRectTemp.contains(x, y)) {
                return target;
            }
        }
        return null;
    }
}
