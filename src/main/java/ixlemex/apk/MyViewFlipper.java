/*
 * A ViewFlipper with only the constructor that layout inflation uses, adding no behaviour of its
 * own.
 */
package ixlemex.apk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The main screen's flipper (viewFlipper1 in main_screen_draw): pages between the contact tile
 * grid and the recent-calls grid.
 */
public class MyViewFlipper extends ViewFlipper
{
    public MyViewFlipper(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
