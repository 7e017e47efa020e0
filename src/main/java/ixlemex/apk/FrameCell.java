/*
 * A grid cell that pairs an image with a label, inflated from R.layout.frame, and acts as both
 * drag source and drop target while carrying an integer key for the contact it shows. A drag
 * entering the cell turns it to the hover colour, and leaving turns it back to transparent.
 * acceptDrop either admits a drop onto an empty placed cell or, for an occupied cell, swaps image,
 * label and key with the dragged cell itself. After an accepted drop, onDrop copies the source's
 * contents here and the source clears itself in onDropCompleted.
 */
package ixlemex.apk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class FrameCell extends FrameLayout implements DragSource, DropTarget {

    ImageView imageView;
    TextView textView;
    /**
     * Key of the contact shown; it is copied or swapped together with the picture and label during
     * drags.
     */
    public int key = 0;

    public GridView mGrid;
    public boolean mEmpty = true;
    /**
     * Stays -1 until the adapter assigns a grid position.
     */
    public int mCellNumber = -1;

    Context mContext;

    public FrameCell(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    public FrameCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    public FrameCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Inflates the frame layout into this cell and caches its image and text views. Every
     * constructor calls it, so imageView and textView are set before any drag method runs.
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.frame, this);
        imageView = (ImageView) findViewById(R.id.frameView1);
        textView = (TextView) findViewById(R.id.frametextView1);
    }

    /**
     * Runs on the source cell. After a successful drop its contents have moved, so it clears image
     * and label, turns transparent and reports empty; a failed drop leaves it unchanged.
     */
    public void onDropCompleted(View target, boolean success) {
        if (success) {
            mEmpty = true;

            if (mCellNumber >= 0) {
                setBackgroundResource(mEmpty ? R.color.
                        transp : R.color.transp);
                textView.setText("");
                imageView.setImageDrawable(null);
            } else {
                setBackgroundResource(R.color.transp);
                textView.setText("");
                imageView.setImageDrawable(null);
            }
        }
    }

    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        // The background is chosen from mEmpty before mEmpty is cleared below, so a previously
        // empty target gets the transparent colour.
        setBackgroundResource(mEmpty ? R.color.transp : R.color.cell_filled);
        FrameCell frameObj = (FrameCell) source;
        Drawable displayDrawable = frameObj.imageView.getDrawable();
        if (displayDrawable != null) {
            this.imageView.setImageDrawable(displayDrawable);
            this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // The key travels with the picture so that the target keeps pointing at the same contact.
        this.key = frameObj.key;

        String sourceText = frameObj.textView.getText().toString();
        if (sourceText != null) {
            this.textView.setText(sourceText);
        }
        
        mEmpty = false;
    }

    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        setBackgroundResource(R.color.cell_filled_hover);
    }

    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
    }

    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        // Both outcomes give the transparent colour, so leaving a hover always restores the plain
        // background.
        setBackgroundResource(mEmpty ? R.color.transp : R.color.transp);
    }

    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {

        boolean result = false;
        // An empty cell with a grid position admits the drop. Otherwise the swap happens right
        // here and false is returned, so the drop itself is refused.
        if (mEmpty && mCellNumber >= 0) {
            result = true;
        } else {
            // Swap contents between this cell and the dragged cell
            int targetKey = this.key;
            Drawable targetDrawable = this.imageView.getDrawable();
            String targetText = this.textView.getText().toString();
            FrameCell frameObj = (FrameCell) source;
            int sourceKey = frameObj.key;
            // Cells with equal keys are left alone, so dropping a cell onto one that shows the
            // same contact changes nothing.
            if (targetKey != sourceKey) {

                // Handle this cell
                Drawable sourceDrawable = frameObj.imageView.getDrawable();
                this.imageView.setImageDrawable(sourceDrawable);
                this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                this.key = frameObj.key;
                String sourceText = frameObj.textView.getText().toString();
                if (sourceText != null) {
                    this.textView.setText(sourceText);
                }
                // Handle the dragged cell
                this.setBackgroundResource(R.color.cell_filled_hover);
                frameObj.setBackgroundResource(R.color.cell_filled_hover);
                frameObj.imageView.setImageDrawable(targetDrawable);
                frameObj.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                frameObj.key = targetKey;
                // The label and the image are swapped even when empty, so a cell without a
                // picture passes that on.
                frameObj.textView.setText(targetText);
            }

        }
        return result;
    }

    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo, Rect recycle) {
        // Returning null offers no estimated drop rectangle.
        return null;
    }

    public boolean isEmpty() {
        return mEmpty;
    }

    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Long clicks are passed on only for cells holding a contact; an empty cell returns false.
     */
    public boolean performLongClick() {
        if (!mEmpty) {
            return super.performLongClick();
        }
        return false;
    }

    /**
     * Utility method for presenting Toast message with this cell's context.
     * 
     * @param message
     *            to be presented in Toast
     */
    public void toast(String message) {
        Toast.makeText(this.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void setImageBitmap(Bitmap bitmap, ImageView.ScaleType scaleType) {
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(scaleType);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Sets the key of the contact this cell shows; unboxing throws if val is null.
     */
    public void setcontactKey(Integer val) {
        key = val;
    }

    public void setImageResource(int resId, ImageView.ScaleType scaleType) {
        imageView.setImageResource(resId);
        imageView.setScaleType(scaleType);
    }

    /**
     * No controller is kept; the cell ignores the one passed in.
     */
    public void setDragController(DragController dragger) {
    }
}
