/*
 * Tests the six home-screen widget providers, each placed through ShadowAppWidgetManager with its
 * layout, by reading the view kept for each widget id and recording which activity a tap starts.
 * Before each test, permissions are granted, the device-data content provider supplies contacts
 * and the call log, and the store is reset with Alice in slot 1, whose picture is a contact URI,
 * and Bob in slot 2. The scrolling widget's rows come from a WidgetService factory built by
 * rows(); tapRow applies one row into the list by hand, so its click merges with the list's
 * template. started() idles the looper and turns the next started activity into a string to
 * compare.
 */
package ixlemex.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.Spinner;
import android.widget.TextView;

import devicedata.DeviceDataProvider;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The home-screen widgets: each placed through the AppWidgetManager, as a launcher does. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * Pairs each provider class with its layout; tests rely on index 4 being the recent widget and
     * index 5 the scrolling collection widget.
     */
    static final Object[][] WIDGETS = {{WidgetAction.class, R.layout.widget_layout4x1},
            {Widget4x2.class, R.layout.widget_layout4x2}, {Widget4x3.class, R.layout.widget_layout4x3},
            {Widget3x4.class, R.layout.widget_layout3x4}, {WidgetRecent.class, R.layout.widget_layout_recent},
            {CollectionWidget.class, R.layout.widget_layout_recent_scroll}};
    /**
     * The name text ids in display order; names() reads only the first count of them.
     */
    static final int[] NAMES = {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4};
    static final String ASK = AskActivity.class.getName(), MAIN = Touch2DiailMainActivity.class.getName();
    Application app;
    ReadWriteConfigurationToFile store;
    ShadowAppWidgetManager widgets;

    @Before
    public void seed() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ConfigFixture.grantPermissions(app);
        Robolectric.setupContentProvider(DeviceDataProvider.class, DeviceDataProvider.AUTHORITIES);
        store = ConfigFixture.fresh(app);
        store.writeConfigurationByKey("1", new ArrayList<>(Arrays.asList("Alice", "555-0101", "",
                "content://com.android.contacts/contacts/1")));
        store.writeConfigurationByKey("2", ConfigFixture.slot("Bob", "555-0201"));
        ConfigFixture.setting(store, 8, "3_3");
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // start is static, so a page turned in one test would otherwise shift the first page shown
        // in the next.
        WidgetRecent.start = 0;
    }

    @SuppressWarnings("unchecked")
    private int place(Object[] widget) {
        // Returns the widget id the manager allocated; that id keys getViewFor and the provider's
        // updates.
        return widgets.createWidget((Class<? extends AppWidgetProvider>) widget[0], (Integer) widget[1]);
    }

    /** Runs what is pending; returns the activity started meanwhile as "component-or-action data". */
    private String started() {
        // Idling first lets the receivers and providers triggered by a click finish, so any
        // activity they start has been recorded. With no component the action is used, and a
        // missing data string prints as "null", as in MAIN + " null".
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null
                : (next.getComponent() != null ? next.getComponent().getClassName() : next.getAction()) + " " + next.getDataString();
    }

    private String tap(int widget, int id) {
        // The view is the one built by the widget's latest update, so its click runs whatever
        // PendingIntent that update set.
        widgets.getViewFor(widget).findViewById(id).performClick();
        return started();
    }

    private static String names(View view, int count) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < count; i++)
            shown.append(i > 0 ? "|" : "").append(((TextView) view.findViewById(NAMES[i])).getText());
        return shown.toString();
    }

    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * A launcher's tap on cell `id` of a list row: the row that the factory WidgetService returns for the
     * list's own adapter intent draws, placed in the list as a collection item, fills in the list's template.
     */
    private String tapRow(ListView list, int position, int id) {
        RemoteViewsService.RemoteViewsFactory rows = rows(((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent());
        // getCount is called before getViewAt, in the order a host uses, so the factory has loaded
        // its data before a row is asked for.
        rows.getCount();
        RemoteViews rv = rows.getViewAt(position);
        // A collection child's fill-in click intent is merged with the list's pending-intent
        // template instead of being sent as its own PendingIntent.
        rv.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View item = rv.apply(app, list);
        // addViewInLayout is protected, so it is called by reflection; placing the row inside the
        // list lets its click find the enclosing list and that list's template.
        ReflectionHelpers.callInstanceMethod(ViewGroup.class, list, "addViewInLayout", from(View.class, item),
                from(int.class, 0), from(ViewGroup.LayoutParams.class, item.getLayoutParams()));
        item.findViewById(id).performClick();
        return started();
    }

    /** The rows that WidgetService serves for a scrolling widget's adapter intent, as the host creates them. */
    private RemoteViewsService.RemoteViewsFactory rows(Intent adapter) {
        // The adapter intent's action selects what the factory serves: the tests use "0" for
        // favourites and "1" for recent callers. onCreate runs first, as a host would run it.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(WidgetService.class).onGetViewFactory(adapter);
        rows.onCreate();
        return rows;
    }

    private void call(String number) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        // A timestamp larger than the device data's, so this call is the newest;
        // callEndingRefreshesRecentWidget sees 5550777 ahead of Bob Baker.
        call.put(CallLog.Calls.DATE, 1800000000000L);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
    }

    @Test
    public void widgetCallsKeepTheHashOfANumber() {
        store.writeConfigurationByKey("1", ConfigFixture.slot("Code", "*86#2"));
        // "false" turns off asking first, so a tap calls directly; the # must survive as %23 in
        // all five non-scrolling widgets.
        ConfigFixture.setting(store, 1, "false");
        String hash = "android.intent.action.CALL tel:*86%232";
        for (int w = 0; w < 5; w++)
            assertEquals(WIDGETS[w][0].toString(), hash, tap(place(WIDGETS[w]), R.id.imageView1));

        // The recent widget switched to the call log must also keep the # when calling the logged
        // number.
        call("*86#2");
        int recent = place(WIDGETS[4]);
        tap(recent, R.id.Recentbutton);
        assertEquals(hash, tap(recent, R.id.imageView1));

        // Views are recreated on each update, so the list view read back carries the adapter set
        // by the latest update.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        ListView list = widgets.getViewFor(place(WIDGETS[5])).findViewById(R.id.widgetListView);
        assertEquals(hash, tapRow(list, 0, R.id.imageView1));
    }

    @Test
    public void favouritesWidgetsDrawSlotsAndCallAskOrAssign() {
        ConfigFixture.setting(store, 2, "StylePink");
        ConfigFixture.setting(store, 10, "2");
        for (int w = 0; w < 4; w++) {
            ConfigFixture.setting(store, 1, "false");
            int id = place(WIDGETS[w]);
            View view = widgets.getViewFor(id);
            String which = WIDGETS[w][0].toString();
            // "StylePink" gives the pink border, and the third slot is empty, so its name is
            // blank. imageView1 shows Alice's contact photo as a bitmap, imageView2 shows the
            // contact2 placeholder for Bob, and the empty fourth slot shows a transparent colour.
            assertEquals(which, R.drawable.borderpink, resId(view.getBackground()));
            assertEquals(which, "Alice|Bob|", names(view, 3));
            assertEquals(which, app.getColor(R.color.whitetranspempty),
                    ((ColorDrawable) view.findViewById(R.id.textView1).getBackground()).getColor());
            assertTrue(which, ((ImageView) view.findViewById(R.id.imageView1)).getDrawable() instanceof BitmapDrawable);
            assertEquals(which, R.drawable.contact2, resId(((ImageView) view.findViewById(R.id.imageView2)).getDrawable()));
            assertEquals(which, app.getColor(R.color.whitetranspempty),
                    ((ColorDrawable) ((ImageView) view.findViewById(R.id.imageView4)).getDrawable()).getColor());

            assertEquals(which, "android.intent.action.CALL tel:555-0101", tap(id, R.id.imageView1));
            // Ask-first is switched on only after the direct call, and it is reset to "false" at
            // the top of the loop before the next widget is placed.
            ConfigFixture.setting(store, 1, "true");
            assertEquals(which, ASK + " 555-0201", tap(id, R.id.imageView2));
            // An empty slot on a widget opens the assignment screen with the slot number, "_" and
            // the widget id, unlike the main screen's "2_No".
            assertEquals(which, PictureActionSettingActivity.class.getName() + " 4_" + id, tap(id, R.id.imageView4));
        }
    }

    @Test
    public void recentWidgetPagesSwitchesModeAndCallsOrAsks() {
        // Slot 13 is the first slot shown on the next page, so a right arrow shows only Zed.
        store.writeConfigurationByKey("13", ConfigFixture.slot("Zed", "555-1313"));
        int id = place(WIDGETS[4]);
        assertEquals("Alice|Bob|", names(widgets.getViewFor(id), 3));
        tap(id, R.id.widgetArrowright);
        assertEquals("Zed||", names(widgets.getViewFor(id), 3));
        assertEquals("android.intent.action.CALL tel:555-1313", tap(id, R.id.imageView1));
        tap(id, R.id.widgetArrowleft);
        assertEquals("Alice|Bob|", names(widgets.getViewFor(id), 3));

        tap(id, R.id.Recentbutton);
        // Recent mode lists callers from the device data, newest first; an unnamed caller shows
        // its number in place of a name.
        assertEquals("Bob Baker|5550999|Alice Archer|Carol Chen", names(widgets.getViewFor(id), 4));
        assertEquals("android.intent.action.CALL tel:5550201", tap(id, R.id.imageView1));
        ConfigFixture.setting(store, 1, "true");
        assertEquals(ASK + " 5550999", tap(id, R.id.imageView2));
        // The T2D button returns to the slots, and the App button opens the main screen with no
        // data.
        tap(id, R.id.T2Dbutton);
        assertEquals("Alice|Bob|", names(widgets.getViewFor(id), 3));
        assertEquals(MAIN + " null", tap(id, R.id.Appbutton));
    }

    @Test
    public void collectionWidgetListsRowsOfThreeAndTapsCallOrAsk() {
        store.writeConfigurationByKey("4", ConfigFixture.slot("Dan", "555-0404"));
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int id = place(WIDGETS[5]);
        // Recreation is switched off after placing, so later updates reapply onto this same view
        // and list.
        widgets.setAlwaysRecreateViewsDuringUpdate(false);
        View view = widgets.getViewFor(id);
        new AppWidgetHostView(app).addView(view); // placed on a host: later updates reapply onto it
        ListView list = view.findViewById(R.id.widgetListView);
        Intent adapter = ((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent();
        // In favourites mode the adapter intent targets WidgetService with the action "0".
        assertEquals(WidgetService.class.getName() + " 0", adapter.getComponent().getClassName() + " " + adapter.getAction());
        // Rows hold three slots each, with row r showing slots 3r+1 to 3r+3: slots 1 and 2 fill
        // row 0, and slot 4 starts row 1. Eight rows cover 24 slots.
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("Alice|Bob|", names(row(list, 0), 3));
        assertEquals("Dan||", names(row(list, 1), 3));
        assertEquals("android.intent.action.CALL tel:555-0101", tapRow(list, 0, R.id.imageView1));

        tap(id, R.id.Recentbutton);
        // Four callers in rows of three need two rows (4 / 3 rounded up).
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Bob Baker|5550999|Alice Archer", names(row(list, 0), 3));
        assertEquals("Carol Chen||", names(row(list, 1), 3));
        ConfigFixture.setting(store, 1, "true");
        assertEquals(ASK + " 5550201", tapRow(list, 0, R.id.imageView1));
        tap(id, R.id.T2Dbutton);
        assertEquals(8, list.getAdapter().getCount());
        assertEquals(MAIN + " null", tap(id, R.id.Appbutton));
    }

    @Test
    public void collectionWidgetRecentRowsFitTheCallers() {
        call("555-0555"); // five callers: two rows
        // Five callers, with four from the device data and this one, make 5 / 3 rounded up, which
        // is two rows.
        assertEquals(2, rows(new Intent(app, WidgetService.class).setAction("1")).getCount());
    }

    @Test
    public void collectionWidgetReloadShowsASingleCallerOnce() throws Exception {
        String all = DeviceDataProvider.dataFile;
        // The static data file is swapped only while this provider is set up, and the finally
        // block puts it back so later setups read the full data.
        DeviceDataProvider.dataFile = ConfigFixture.deviceData("call | 1700000001000 | 555-0888 | Solo Sam | 1");
        try {
            Robolectric.setupContentProvider(DeviceDataProvider.class, DeviceDataProvider.AUTHORITIES);
        } finally {
            DeviceDataProvider.dataFile = all;
        }
        RemoteViewsService.RemoteViewsFactory rows = rows(new Intent(app, WidgetService.class).setAction("1"));
        rows.getCount();
        // Counting, reloading and counting again must leave the single caller shown once, not
        // duplicated by the reload.
        rows.onDataSetChanged();
        rows.getCount();
        assertEquals("Solo Sam||", names(rows.getViewAt(0).apply(app, null), 3));
    }

    @Test
    public void collectionWidgetKeepsItsClicksAfterAModeSwitch() {
        int id = place(WIDGETS[5]);
        tap(id, R.id.Recentbutton);
        // Rebuilds the widget's view from its last update; the App button must still open the main
        // screen after the switch to recent mode.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
        assertEquals(MAIN + " null", tap(id, R.id.Appbutton));
    }

    @Test
    public void collectionWidgetTakesCallsOnlyFromItsOwnTaps() throws Exception {
        // Not exported: another app's broadcast cannot reach it; the widget's own explicit click
        // template still does (collectionWidgetListsRowsOfThreeAndTapsCallOrAsk).
        assertFalse(app.getPackageManager().getReceiverInfo(new ComponentName(app, CollectionWidget.class), 0).exported);
    }

    @Test
    public void collectionWidgetTapWithoutCallPermissionSaysSo() {
        // With CALL_PHONE denied, a row tap starts nothing, so started() returns null, and a toast
        // is shown.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        ListView list = widgets.getViewFor(place(WIDGETS[5])).findViewById(R.id.widgetListView);
        assertNull(tapRow(list, 0, R.id.imageView1));
        assertEquals("Np permission to make a Call...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectionWidgetRowsWearTheChosenBorder() {
        ConfigFixture.setting(store, 2, "StylePink");
        // A row applied with no parent must still carry the border picked in setting 2.
        View row = rows(new Intent(app, WidgetService.class).setAction("0")).getViewAt(0).apply(app, null);
        assertEquals(R.drawable.borderpink, resId(row.getBackground()));
    }

    @Test
    public void recentWidgetPagesAfterARestartStillShowCallers() {
        // "true" makes the recent widget show callers as soon as it is placed, as
        // callEndingRefreshesRecentWidget also relies on.
        ConfigFixture.setting(store, 4, "true");
        int id = place(WIDGETS[4]);
        tap(id, R.id.widgetArrowright);
        WidgetRecent.Holdervalues = null; // the process was restarted: the callers list is gone
        tap(id, R.id.widgetArrowleft);
        assertEquals("Bob Baker|5550999|Alice Archer|Carol Chen", names(widgets.getViewFor(id), 4));
        assertEquals("android.intent.action.CALL tel:5550201", tap(id, R.id.imageView1));
    }

    @Test
    public void callEndingRefreshesRecentWidget() {
        ConfigFixture.setting(store, 4, "true");
        int id = place(WIDGETS[4]);
        assertEquals("Bob Baker", names(widgets.getViewFor(id), 1));
        call("555-0777");
        // An IDLE phone state means a call ended; started() idles the looper so the receiver and
        // the widget redraw both run.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        started();
        assertEquals("5550777|Bob Baker", names(widgets.getViewFor(id), 2));
    }

    @Test
    public void mountingOrStyleSaveRedrawsEveryWidget() {
        int[] ids = new int[WIDGETS.length];
        for (int w = 0; w < ids.length; w++) ids[w] = place(WIDGETS[w]);
        // Written after placing, so only a redraw triggered by the broadcast below can show the
        // pink border.
        ConfigFixture.setting(store, 2, "StylePink");
        // Robolectric registers manifest receivers by action alone (no data scheme), so the file: intent is addressed.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/sdcard"))
                .setClass(app, PhoneStateChangedListener.class));
        started();
        for (int id : ids) assertEquals(R.drawable.borderpink, resId(widgets.getViewFor(id).getBackground()));

        // Saving in the widget settings must redraw every placed widget: spinner position 2 gives
        // the black border.
        WidgetSettingActivity settings = Robolectric.buildActivity(WidgetSettingActivity.class).setup().get();
        ((Spinner) settings.findViewById(R.id.widgetColorSpinner)).setSelection(2);
        settings.findViewById(R.id.SaveSetting).performClick();
        started();
        for (int id : ids) assertEquals(R.drawable.borderblack, resId(widgets.getViewFor(id).getBackground()));
    }
}
