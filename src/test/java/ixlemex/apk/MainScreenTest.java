/*
 * Tests the main screen against a config store that is reset and seeded before each test, with
 * slot "1" holding Alice with the code *123# and setting 8 set to "1_1". Every test builds the
 * activity through the full lifecycle, then idles the main looper so posted work finishes before
 * any view is read. A setting that is changed partway through a test is checked on a newly started
 * activity, never on the one already open. Tiles are read as children of the first grid, in slot
 * order.
 */
package ixlemex.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Shared between seed() and the tests; writes made mid-test go to the same store that the next
     * started activity reads.
     */
    ReadWriteConfigurationToFile store;

    @Before
    public void seed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so the screen starts with every permission already
        // in place.
        ConfigFixture.grantPermissions(app);
        store = ConfigFixture.fresh(app);
        store.writeConfigurationByKey("1", ConfigFixture.slot("Alice", "*123#"));
        ConfigFixture.setting(store, 8, "1_1");
    }

    private Touch2DiailMainActivity start() {
        // setup() runs create, start, postCreate, resume and visible; the idle afterwards flushes
        // any tasks they posted.
        Touch2DiailMainActivity activity = Robolectric.buildActivity(Touch2DiailMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View tile(Touch2DiailMainActivity activity, int index) {
        // getChildAt counts only the views the GridView has laid out, so index 0 is slot "1" and
        // index 1 is slot "2" only while both are on screen.
        return ((GridView) activity.findViewById(R.id.gridView1)).getChildAt(index);
    }

    @Test
    public void tilesShowSlotsAndClockFollowsSetting() {
        Touch2DiailMainActivity activity = start();
        assertEquals("Alice", ((TextView) tile(activity, 0).findViewById(R.id.ListtextView1)).getText().toString());
        ImageView empty = tile(activity, 1).findViewById(R.id.ListimageView1);
        assertEquals(R.drawable.plus, shadowOf(empty.getDrawable()).getCreatedFromResId());
        // With setting 3 unset the clock is GONE; after setting 3 is changed to "1", only a
        // freshly started activity is checked for it.
        assertEquals(View.GONE, activity.findViewById(R.id.digitalclock).getVisibility());

        ConfigFixture.setting(store, 3, "1");
        assertEquals(View.VISIBLE, start().findViewById(R.id.digitalclock).getVisibility());
    }

    /** A slot whose picture is an image file, as a gallery pick stores it. */
    private ArrayList<String> pictureSlot(String name, String path) {
        // Slot fields in order: the name, the number, an empty third field, and the picture path
        // as the fourth field.
        return new ArrayList<>(Arrays.asList(name, "222", "", path));
    }

    /** A 40x20 PNG under a "storage" folder, as gallery picks are stored. */
    private static String png() throws Exception {
        File folder = Files.createTempDirectory("storage").toFile();
        // deleteOnExit removes files in reverse order of registration, so the file is deleted
        // before its folder, and the folder is then empty enough to delete.
        folder.deleteOnExit();
        File file = new File(folder, "tile.png");
        file.deleteOnExit();
        // A 40-pixel-wide black RGB image; its width is the figure the sampling check below relies
        // on.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a phone does, through the file's descriptor
    public void pictureFileShowsOnItsTile() throws Exception {
        store.writeConfigurationByKey("2", pictureSlot("Pic", png()));
        ImageView picture = tile(start(), 1).findViewById(R.id.ListimageView1);
        // Only a 40-pixel file decoded at one eighth yields width 5 (40 / 8), so this proves the
        // file itself was decoded and not just that some drawable was set.
        assertEquals(5, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth()); // an eighth, as tiles ask
    }

    @Test
    public void missingPictureFileShowsPlaceholderNotThePreviousTile() throws Exception {
        // Slot 1 gets a real picture first, so if the missing file left a reused view's image in
        // place, tile 1 would show that bitmap instead of the contact placeholder resource.
        store.writeConfigurationByKey("1", pictureSlot("Pic", png()));
        store.writeConfigurationByKey("2", pictureSlot("Gone", png() + ".missing"));
        ImageView gone = tile(start(), 1).findViewById(R.id.ListimageView1);
        assertEquals(R.drawable.contact, shadowOf(gone.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapCallsOrOpensAssignmentOrAsk() {
        Touch2DiailMainActivity activity = start();
        tile(activity, 0).findViewById(R.id.ListimageView1).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The # is encoded as %23 in the tel: URI, so it stays part of the dialled code instead of
        // being read as a URI fragment.
        assertEquals("tel:*123%23", call.getDataString());

        tile(activity, 1).findViewById(R.id.ListimageView1).performClick();
        Intent assign = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureActionSettingActivity.class.getName(), assign.getComponent().getClassName());
        // An empty slot opens the assignment screen, with data made of the slot key followed by
        // "_No".
        assertEquals("2_No", assign.getDataString());

        // "2" is the value ClickSettingActivity saves when its long-click box is ticked; in that
        // mode a tap opens AskActivity with the raw, unencoded code.
        ConfigFixture.setting(store, 5, "2");
        activity = start();
        tile(activity, 0).findViewById(R.id.ListimageView1).performClick();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(AskActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("*123#", ask.getDataString());
    }

    @Test
    public void toolbarOpensSettingsAndDrawerShowsAbout() {
        Touch2DiailMainActivity activity = start();
        // clickMenuItem sends the toolbar item through the activity's options-item handling, as a
        // tap would.
        shadowOf(activity).clickMenuItem(R.id.AppSetting);
        assertEquals(Touch2DiailSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        NavigationView navigation = activity.findViewById(R.id.navigation);
        // Running the drawer item's action opens the About dialog, which ShadowDialog then reports
        // as the latest dialog.
        navigation.getMenu().performIdentifierAction(R.id.navigation_about, 0);
        TextView version = ShadowDialog.getLatestDialog().findViewById(R.id.VersionTextView);
        assertEquals("1.0.25", version.getText().toString());
    }

    @Test
    public void arrowsPageBetweenGrids() {
        Touch2DiailMainActivity activity = start();
        MyViewFlipper flipper = activity.findViewById(R.id.viewFlipper1);
        activity.findViewById(R.id.arrowright).performClick();
        // The right arrow moves the flipper onto the second grid, and the left arrow moves it back
        // onto the first.
        assertEquals(R.id.gridView2, flipper.getCurrentView().getId());
        activity.findViewById(R.id.arrowleft).performClick();
        assertEquals(R.id.gridView1, flipper.getCurrentView().getId());
    }

    private static void swipe(Touch2DiailMainActivity activity, float fromY, float toY) {
        // All three events share the down time t and are 50 ms apart; x goes 400, 325, 250, a
        // 150-pixel leftward swipe over 100 ms, while y moves from fromY to toY.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, fromY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 325, (fromY + toY) / 2, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 250, toY, 0));
    }

    @Test
    public void flingPagesUnlessItDriftsVertically() {
        Touch2DiailMainActivity activity = start();
        MyViewFlipper flipper = activity.findViewById(R.id.viewFlipper1);
        // A vertical drift of 300 pixels (300 to 600) leaves the first grid showing; a drift of
        // only 10 pixels (300 to 310) pages to child 1.
        swipe(activity, 300, 600);
        assertEquals(0, flipper.getDisplayedChild());
        swipe(activity, 300, 310);
        assertEquals(1, flipper.getDisplayedChild());
    }

    @Test
    public void bannerIsInTheLayout() {
        LinearLayout footer = start().findViewById(R.id.footerLayout);
        // The banner ad view must be the footer's first child.
        assertTrue(footer.getChildAt(0) instanceof AdView);
    }
}
