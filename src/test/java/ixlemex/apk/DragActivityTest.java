/*
 * Checks drag-and-drop reordering of slot tiles on DragActivity's grid using real touch events.
 * Each test seeds slots 1 to 3 in a fresh store and opens the activity in touch mode. drag
 * long-presses a cell and sends the moves and the release through the activity, so they reach the
 * DragController through the DragLayer as a finger's would. Results are read from the store after
 * a save or a tap, and from the cells shown.
 */
package ixlemex.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DragActivityTest {
    ReadWriteConfigurationToFile store;
    DragActivity activity;
    GridView grid;

    @Before
    public void seed() throws Exception {
        store = ConfigFixture.fresh(RuntimeEnvironment.getApplication());
        store.writeConfigurationByKey("1", ConfigFixture.slot("Ann", "111"));
        store.writeConfigurationByKey("2", ConfigFixture.slot("Bob", "222"));
        store.writeConfigurationByKey("3", ConfigFixture.slot("Cat", "333"));
        // A finger on the screen puts the window in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        activity = Robolectric.buildActivity(DragActivity.class).setup().get();
        idle(Duration.ZERO);
        grid = activity.findViewById(R.id.image_grid_view);
    }

    /** Long press the centre of from, move the finger to the centre of to and lift it. */
    private void drag(View from, View to) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, from);
        // One second of looper time passes the long-press timeout, so the long click starts the
        // drag before any move.
        idle(Duration.ofSeconds(1));
        // A move over the source comes first. Then come two moves over the target, the first
        // giving onDragEnter and the second onDragOver, before the release drops.
        touch(down, MotionEvent.ACTION_MOVE, from);
        touch(down, MotionEvent.ACTION_MOVE, to);
        touch(down, MotionEvent.ACTION_MOVE, to);
        touch(down, MotionEvent.ACTION_UP, to);
        idle(Duration.ZERO);
    }

    /** A screen touch at the centre of v, dispatched from the window root through the DragLayer. */
    private void touch(long down, int action, View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // The centre of the view in screen coordinates, from getLocationOnScreen.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0);
        activity.dispatchTouchEvent(e);
        e.recycle();
    }

    private void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private String name(String slot) {
        return store.getKeyConfiguration(slot).get(0);
    }

    private void save() {
        activity.findViewById(R.id.saveframes).performClick();
    }

    @Test
    public void dragOntoEmptyCellMovesIt() {
        // Index 5 is an empty cell, since only three slots are seeded.
        drag(grid.getChildAt(0), grid.getChildAt(5));
        save();
        // After the save, slot 1 is empty and the dragged entry sits in slot 6, which is index 5
        // plus one; the other entries keep their slots.
        assertNull(store.getKeyConfiguration("1"));
        assertEquals("Bob", name("2"));
        assertEquals("Ann", name("6"));
    }

    @Test
    public void dragOntoFilledCellSwaps() {
        drag(grid.getChildAt(0), grid.getChildAt(1));
        // A tap saves the order too, then opens the edit screen for the tapped slot.
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
        touch(down, MotionEvent.ACTION_UP, grid.getChildAt(0));
        idle(Duration.ZERO);
        assertEquals("Bob", name("1"));
        assertEquals("Ann", name("2"));
        assertEquals("Cat", name("3"));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureActionSettingActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("1_No", edit.getDataString());
    }

    @Test
    public void swapWithATileWithoutPictureSwapsThePicturesToo() {
        // Slot 1 now has a null picture field, and initlist reloads the grid from the store.
        store.writeConfigurationByKey("1", new ArrayList<>(Arrays.asList("Ann", "111", "", null)));
        activity.initlist();
        idle(Duration.ZERO);
        drag(grid.getChildAt(1), grid.getChildAt(0));
        // Index 1 now holds slot 1's entry, so it shows no picture.
        assertNull(((FrameCell) grid.getChildAt(1)).imageView.getDrawable());
    }

    @Test
    public void dragOntoTrashDeletesAndShiftsDown() {
        drag(grid.getChildAt(0), activity.findViewById(R.id.delete_zone_view));
        // Deleting slot 1 moves slots 2 and 3 down by one and leaves slot 3 empty. The grid shows
        // the new order at once, without a save.
        assertEquals("Bob", name("1"));
        assertEquals("Cat", name("2"));
        assertNull(store.getKeyConfiguration("3"));
        assertEquals("Moved to trash.", ShadowToast.getTextOfLatestToast());
        assertEquals("Bob", ((FrameCell) grid.getChildAt(0)).textView.getText().toString());
    }

    @Test
    public void saveWritesTheOrderToTheFile() {
        drag(grid.getChildAt(2), grid.getChildAt(0));
        // Before the save, the store still holds the old order.
        assertEquals("Ann", name("1"));
        save();
        assertTrue(activity.isFinishing());
        // Dropping the cached map and reading the file again shows the order was written to the
        // file.
        ReadWriteConfigurationToFile.fileObj = null;
        ReadWriteConfigurationToFile.ReadConfigurationFile();
        assertEquals("Cat", name("1"));
        assertEquals("Bob", name("2"));
        assertEquals("Ann", name("3"));
    }
}
