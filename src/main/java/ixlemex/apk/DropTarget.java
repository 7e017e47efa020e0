package ixlemex.apk;

import android.graphics.Rect;

/***************************************************************************
Something that can receive a drop. Implementations are Views, and the
DragController uses the View methods declared at the end to find the
target under the finger.

In every call x and y are the finger position on the screen, and
xOffset and yOffset are where the finger touched the dragged view,
measured from its top-left corner.
***************************************************************************/
public interface DropTarget {

    /**
     * Handle an object being dropped on this target. Called only after
     * acceptDrop returned true.
     */
    void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo);

    /** The finger has moved onto this target while dragging. */
    void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo);

    /** The finger has moved within this target while dragging. */
    void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo);

    /** The finger has left this target, or the drag ends over it. */
    void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo);

    /**
     * Check whether a drop here is accepted.
     *
     * @return true if onDrop should be called for this drop
     */
    boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo);

    /**
     * Estimate where a drop would land.
     *
     * @param recycle a Rect that may be filled and returned, or null
     * @return the estimated location, or null if there is none
     */
    Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo, Rect recycle);

    /* View methods, used to find the target under the finger. */

    /** @see android.view.View#isShown() */
    boolean isShown();

    /** @see android.view.View#getHitRect(Rect) */
    void getHitRect(Rect outRect);

    /** @see android.view.View#getLocationOnScreen(int[]) */
    void getLocationOnScreen(int[] loc);
}
