/*
 * An image-only grid cell that acts as both drag source and drop target, using separate background
 * colours for the empty and filled states and their hover variants. It accepts drops only while
 * empty and placed in the grid. onDrop then copies the source's drawable, and the source clears
 * itself in onDropCompleted. Clicks and long clicks are passed on only when the cell is filled.
 */
package ixlemex.apk;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

public class ImageCell extends AppCompatImageView implements DragSource, DropTarget
{

    public GridView mGrid;
    public boolean mEmpty = true;	
	/**
	 * Grid position. It stays -1 for a cell outside the grid, and such a cell never accepts drops.
	 */
	public int mCellNumber = -1;
	
	public ImageCell(Context context) 
	{
		super(context);
	}

    public ImageCell(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }
    
    public ImageCell(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
    }
    
    public void onDropCompleted(View target, boolean success) 
    {           
        if (success) 
        {
        	mEmpty = true;
        	// A grid cell turns to the empty colour and drops its drawable, while a cell outside
        	// the grid only clears its image resource.
        	if(mCellNumber >= 0)
        	{
        		setBackgroundResource(mEmpty ? R.color.cell_empty : R.color.cell_filled);
    		    setImageDrawable(null);
        	}
        	else
        	{
        		setImageResource(0);
        	}
        }
    }

    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
        DragView dragView, Object dragInfo) 
    {
    	// mEmpty is cleared first, so the background always comes out as cell_filled.
    	mEmpty = false;
    	setBackgroundResource(mEmpty ? R.color.cell_empty : R.color.cell_filled);
		// The source is cast to ImageView, so a source that is not an image view makes this cast
		// throw.
		Drawable displayDrawable = ((ImageView)source).getDrawable();
		if(displayDrawable!=null)
		{
			setImageDrawable(displayDrawable);
		}
    }

    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo)
    {
    	// The hover colour depends on whether the cell currently holds an image.
    	setBackgroundResource(mEmpty ? R.color.cell_empty_hover : R.color.cell_filled_hover);
    }

    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
        DragView dragView, Object dragInfo) 
    {
    }

    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
        DragView dragView, Object dragInfo) 
    {
    	setBackgroundResource(mEmpty ? R.color.cell_empty : R.color.cell_filled);
    }

    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo)
    {
    	
    	boolean result=false;
    	// A filled cell or a cell outside the grid refuses every drop; unlike FrameCell, no swap
    	// takes place.
    	if(mEmpty && mCellNumber>=0)
    	{
    		result=true;          		  
    	}
    	return result;
    }

    public void setDragController(DragController dragger) 
    {
    }

    public Rect estimateDropLocation(
        DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo, Rect recycle) 
    {
        return null;
    }
    
    public boolean isEmpty()
	{
		return mEmpty;
	}
    
    /**
     * An empty cell swallows the click and reports it as unhandled by returning false.
     */
    public boolean performClick()
	{
		if(!mEmpty)
		{
			return super.performClick();
		}
		else
		{
			return false;
		}
	}
    
    public boolean performLongClick()
	{
		if(!mEmpty)
		{
			return super.performLongClick();
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Utility method for presenting Toast message with this ImageCell's context.
	 * @param message to be presented in Toast
	 */
	public void toast(String message) 
	{
		Toast.makeText(this.getContext(), message, Toast.LENGTH_SHORT).show();
	}
	
}
