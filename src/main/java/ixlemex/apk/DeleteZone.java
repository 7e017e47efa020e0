/*
 * Drop target image that deletes a dragged contact cell. While enabled and visible it switches to
 * image level 2 when a drag enters and back to level 1 when it leaves. On drop it casts the source
 * to FrameCell, deletes the contact stored under that cell's key, refreshes the DragActivity list
 * if one was given through init, resets the cell's key to 0, updates the widgets and shows a
 * toast. setup registers this view with a drag controller as a drop target.
 */
package ixlemex.apk;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

public class DeleteZone extends ImageView implements DropTarget {
	private DragController mDragController;
	DragActivity dragActivity = null;
	ReadWriteConfigurationToFile readwrite = null;
	private boolean mEnabled = true;
	Context _context;

	/**
	 * Constructor used when instantiating views.
	 */
	public DeleteZone(Context context) {
		super(context);
		_context = context;
	}

	/**
	 * Constructor that also takes a default style.
	 */
	public DeleteZone(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
	}

	/**
	 * Constructor that is called when inflating a view from XML. This is called
	 * when a view is being constructed from an XML file, supplying attributes
	 * that were specified in the XML file.
	 */
	public DeleteZone(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
	}

	public DragController getDragController() {
		return mDragController;
	}

	/**
	 * Only stores the controller; unlike setup it does not register this view as a drop target.
	 */
	public void setDragController(DragController dragController) {
		mDragController = dragController;
	}

	public void onDragEnter(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		if (isEnabled()) {
			setImageLevel(2);
		}
	}

	public void onDragOver(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
	};

	/**
	 * Returns null, so no drop location estimate is offered.
	 */
	public Rect estimateDropLocation(DragSource source, int x, int y,
			int xOffset, int yOffset, DragView dragView, Object dragInfo,
			Rect recycle) {
		return null;
	}

	public void onDragExit(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		if (isEnabled()) {
			setImageLevel(1);
		}
	}

	/**
	 * Drops are accepted under the same enabled-and-visible condition that onDrop checks.
	 */
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		return isEnabled();
	}

	public void onDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		if (isEnabled()) {

			readwrite = ReadWriteConfigurationToFile
					.getinstance(_context);

			// Any source other than a FrameCell throws a ClassCastException here.
			FrameCell sourcestate = (FrameCell) source;

			readwrite.deleteContact(Integer.toString(sourcestate.key));

			if (dragActivity != null)
				dragActivity.initlist();

			// The cell holds no key once its contact is deleted.
			sourcestate.key = 0;

			SendDataToWidget widgetUpdater = new SendDataToWidget(_context);
			widgetUpdater.updateWidgtes();

			toast("Moved to trash.");
		}
	}

	@Override
	public boolean isEnabled() {
		// The drop target is only active while enabled and visible.
		return mEnabled && getVisibility() == View.VISIBLE;
	}

	public void setup(DragController dndController) {
		mDragController = dndController;
		if (mDragController != null) {
			mDragController.addDropTarget(this);
		}
	}

	public void toast(String str) {

		Toast.makeText(this.getContext(), str, Toast.LENGTH_SHORT).show();
	}

	public void init(DragActivity dragActivity) {
		this.dragActivity = dragActivity;
	}

}
