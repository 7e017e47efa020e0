package ixlemex.apk;

import android.view.View;

/***************************************************************************
Something that can be dragged.
***************************************************************************/
public interface DragSource {

	/**
	 * Provides the DragController that manages drag operations for this source.
	 *  
	 * @param dragger The DragController that manages drag operations for this source.
	 */
    void setDragController(DragController dragger);

	/**
	 * Informs the DragSource that the drop has completed.
	 * 
	 * @param target
	 * 		The view that is the drop target.
	 * 
	 * @param success
	 * 		Whether the drop succeeded.
	 */
    void onDropCompleted (View target, boolean success); 
}
