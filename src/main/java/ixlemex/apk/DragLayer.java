package ixlemex.apk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

/***************************************************************************
A ViewGroup that coordinates dragging across its descendants. 

Touch, key and unhandled move events are handed to the DragController.
***************************************************************************/
public class DragLayer extends FrameLayout implements DragController.DragListener {

    /**
     * Must be set before any touch or key event reaches this layer, since every handler calls it
     * without a null check.
     */
    DragController mDragController;  // Object that sends out drag-drop events while a view is being moved.

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    public void setDragController(DragController controller) {
        mDragController = controller;
	}
	
	/**
	 * Let the drag controller dispatch the key event, 
	 * or pass it on up the view hierarchy as usual.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        // The controller gets the key first, and normal dispatch runs only if the controller does
        // not consume it.
        return mDragController.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
	}	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The controller decides. A true result routes the rest of the gesture to onTouchEvent
        // instead of to the child views.
        return mDragController.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
        return mDragController.onTouchEvent(ev);
	}
	
    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return mDragController.dispatchUnhandledMove(focused, direction);
    }
    
	/************************************************************************************
	GridView methods 
	************************************************************************************/

	GridView mGridView;

    /**
     * Get the GridView that this layer hosts.
     * @return gridView
     */
	public GridView getGridView() {
		// Null until setGridView is called.
		return mGridView;
	}
	
    /**
     * Set the GridView hosted by this drag layer.
     */
	public void setGridView(GridView view) {
		mGridView = view;
	}

	/************************************************************************************
	DragListener methods 
	************************************************************************************/

    /**
     * Gather the cell views and the delete zone and add them as drop targets
     * so the user can drop a picture on one of the existing cells.
     */
	@Override
	public void onDragStart(DragSource source, Object info, int dragAction) {
		if (mGridView != null) {
			// Gather views from the grid view.	
			int frames = mGridView.getChildCount();
		    // Traverse the frames in the grid view.
		    for (int i = 0; i < frames; i++){
				// Every grid child must implement DropTarget. The targets are gathered again on
				// each drag, so they match the cells currently laid out.
				final DropTarget dropTarget = (DropTarget) mGridView.getChildAt(i);
				mDragController.addDropTarget(dropTarget);
			}
		}
		// The delete zone is looked up among this layer's descendants. If it is absent, the drag
		// has no delete target.
		final View v = findViewById (R.id.delete_zone_view);
        if (v != null) {
            DeleteZone dropTarget = (DeleteZone) v;
            mDragController.addDropTarget (dropTarget);
        }
	}
	
	/* Clear the drop targets list when the drag ends. */
	@Override
	public void onDragEnd () {
        // Clearing here keeps one drag's targets from piling up in the next, since onDragStart
        // adds them again.
        mDragController.removeAllDropTargets();
    }
    
    	
    public void toast(String msg) {
        Toast.makeText(this.getContext(), msg, Toast.LENGTH_SHORT).show();
    }    
}
