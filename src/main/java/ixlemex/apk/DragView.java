/*
 * Captures the dragged view into a bitmap once, when the DragView is made, and draws it with
 * partial alpha. show adds the view to a FrameLayout at the bitmap's size, move places it by
 * translation so that a screen position maps into the parent's coordinates, and remove detaches
 * it. DragController calls show once, move on each finger move and remove when the drag ends.
 */
package ixlemex.apk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/***************************************************************************
The view that follows the finger while a cell is dragged. It shows an
image of the dragged view, drawn a little transparent.

It lives in a FrameLayout (the activity's content view) while the drag
lasts and is positioned in screen coordinates.
***************************************************************************/
public class DragView extends View {

    /**
     * Paint alpha out of 255, so the image is drawn partly see-through.
     */
    private static final int ALPHA = 160;

    private final Bitmap mBitmap;   // Image of the dragged view, null if it had no size.
    private final Paint mPaint = new Paint();

    /**
     * Make a drag view showing the current look of the given view.
     * A view without a size gives an empty drag view.
     */
    public DragView(Context context, View view) {
        super(context);
        int width = view.getWidth();
        int height = view.getHeight();
        // Bitmap.createBitmap rejects a zero width or height. So a view that is not yet laid out
        // gets no bitmap, and the DragView draws nothing at size 0 x 0.
        if (width >= 1 && height >= 1) {
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(mBitmap));
        } else {
            mBitmap = null;
        }
        mPaint.setAlpha(ALPHA);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        }
    }

    /**
     * Add this view on top of the children of parent, with its top-left corner at
     * (left, top) on the screen. It takes the size of its image.
     */
    public void show(FrameLayout parent, int left, int top) {
        int width = mBitmap == null ? 0 : mBitmap.getWidth();
        int height = mBitmap == null ? 0 : mBitmap.getHeight();
        parent.addView(this, new FrameLayout.LayoutParams(width, height));
        move(left, top);
    }

    /**
     * Move the top-left corner to (left, top) on the screen.
     */
    public void move(int left, int top) {
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        int[] loc = new int[2];
        parent.getLocationOnScreen(loc);
        // Converts a screen position to a translation. With the parent at screen (0, 75) and no
        // padding, a corner wanted at (200, 350) gives a translation of (200, 275).
        setTranslationX(left - loc[0] - parent.getPaddingLeft());
        setTranslationY(top - loc[1] - parent.getPaddingTop());
    }

    /**
     * Take this view off the screen.
     */
    public void remove() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }
}
