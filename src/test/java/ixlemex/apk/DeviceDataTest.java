/*
 * Drives the main screen, the ask screen, the group loader and the slot editor against a content
 * provider loaded with fixed contacts, groups, call log and images. Each test starts from a first
 * run: firstRun grants permissions, registers DeviceDataProvider, deletes the configuration file
 * and clears the store singleton. The helpers read what the adapters bound, click views inside
 * rows an adapter builds, and answer an activity started for a result. Assertions check both what
 * the screens show and what ends up under the store's keys.
 */
package ixlemex.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;

import devicedata.DeviceDataProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The screens that read the phone's contacts, call log and gallery, over the device-provider stand-in in stubs/devicedata. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDataTest {
    /**
     * Prefix of contact URIs. The seeded slots keep one as their fourth field, and the recent list
     * shows one as its picture path.
     */
    static final String C = "content://com.android.contacts/contacts/";
    Application app;
    DeviceDataProvider provider;

    @Before
    public void firstRun() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ConfigFixture.grantPermissions(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        provider = Robolectric.setupContentProvider(DeviceDataProvider.class, DeviceDataProvider.AUTHORITIES);
        // No configuration file and no store yet: the app's first start.
        ConfigFixture.FILE.delete();
        // The private static field instance is set to null by reflection, together with fileObj,
        // so no store object from an earlier test is reused.
        Field instance = ReadWriteConfigurationToFile.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ReadWriteConfigurationToFile.fileObj = null;
    }

    private ReadWriteConfigurationToFile store() {
        return ReadWriteConfigurationToFile.getinstance(app);
    }

    private void setting(int index, String value) {
        // If nothing has written the defaults yet, key "0" is null and ConfigFixture.setting would
        // fail calling set on it, so the defaults are written first.
        if (store().getKeyConfiguration("0") == null) store().writeAppSettingDefault();
        ConfigFixture.setting(store(), index, value);
    }

    private static List<String> slot(String... fields) {
        return Arrays.asList(fields);
    }

    private Touch2DiailMainActivity main() {
        Touch2DiailMainActivity main = Robolectric.buildActivity(Touch2DiailMainActivity.class).setup().get();
        // Runs the work the activity posted during setup, so the grids are filled before the test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static List<String> recent(Touch2DiailMainActivity main) {
        List<String> shown = new ArrayList<>();
        // Each recent entry as name|phone|FilePath, in the adapter's order.
        for (RecentConatcsHolder r : ((RecentListAdapter) ((AdapterView<?>) main.findViewById(R.id.gridView2)).getAdapter()).ConatcsHolder)
            shown.add(r.name + "|" + r.phone + "|" + r.FilePath);
        return shown;
    }

    /** Taps the view `id` in row `position` of a list or grid, as bound by its own adapter. */
    private static void tap(Activity activity, int listId, int position, int id) {
        AdapterView<?> list = activity.findViewById(listId);
        list.getAdapter().getView(0, null, list); // row 0 loads the adapter's settings
        // The row is built fresh and never attached, yet performClick still runs the listener its
        // adapter set on the child view.
        list.getAdapter().getView(position, null, list).findViewById(id).performClick();
    }

    private static List<String> items(Activity activity, int listId) {
        Adapter adapter = ((AdapterView<?>) activity.findViewById(listId)).getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) items.add((String) adapter.getItem(i));
        return items;
    }

    private static Intent answer(ActivityController<?> c, int resultCode, Intent result) {
        // Takes the next activity started for a result and delivers the answer between pause and
        // resume, as a real return would. It returns the asked intent so tests can check what was
        // requested.
        Intent asked = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        c.pause();
        shadowOf(c.get()).receiveResult(asked, resultCode, result);
        c.resume();
        return asked;
    }

    @Test
    public void firstStartSeedsStarredContactsAndShowsCallLogCallers() {
        Touch2DiailMainActivity main = main();
        // The two starred contacts fill slots 1 and 2 in order. With no third, slot 3 stays null,
        // and key "0" starts with the store's version.
        assertEquals(slot("Alice Archer", "555-0101", "", C + "1"), store().getKeyConfiguration("1"));
        assertEquals(slot("Bob Baker", "555-0201", "", C + "2"), store().getKeyConfiguration("2"));
        assertNull(store().getKeyConfiguration("3"));
        assertEquals(store().version, store().getKeyConfiguration("0").get(0));
        // Newest first, one per name or unnamed number, dashes stripped, "1" skipped; photo -> contact URI.
        assertEquals(slot("Bob Baker|5550201|", "5550999|5550999|", "Alice Archer|5550101|" + C + "1",
                "Carol Chen|5550301|" + C + "3"), recent(main));
    }

    @Test
    public void emptyConfigurationFileStartsLikeAFirstStart() throws Exception {
        ConfigFixture.FILE.getParentFile().mkdirs();
        ConfigFixture.FILE.createNewFile(); // as a reset leaves it when no write follows
        main();
        assertEquals(slot("Alice Archer", "555-0101", "", C + "1"), store().getKeyConfiguration("1"));
        assertEquals(store().version, store().getKeyConfiguration("0").get(0));
    }

    @Test
    public void recentTileCallsOrAsksByPressMode() {
        Touch2DiailMainActivity main = main();
        // With default settings, a tap on a recent tile calls at once, dialing the number with its
        // dashes removed.
        tap(main, R.id.gridView2, 0, R.id.ListtextView1);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550201", call.getDataString());

        // Setting 5 set to "2" turns the tap into a request for AskActivity, carrying the bare
        // number as data.
        setting(5, "2");
        tap(main, R.id.gridView2, 1, R.id.ListtextView1);
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AskActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("5550999", ask.getDataString());
    }

    /** A finger held on the first tile's picture past the long-press timeout, then lifted. */
    private static void longPress(Activity activity, int gridId) {
        View view = ((GridView) activity.findViewById(gridId)).getChildAt(0).findViewById(R.id.ListimageView1);
        long t = SystemClock.uptimeMillis();
        // A view given the event directly reads (1, 1) in its own coordinates, just inside its
        // corner.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Two seconds of looper time passes the long-press timeout, so the long click fires before
        // the up arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressOnMainOrRecentTileOnlyAsks() {
        Touch2DiailMainActivity main = main();
        longPress(main, R.id.gridView1);
        // Exactly one activity starts, carrying the tile's number as it is stored, and nothing
        // else is started.
        assertEquals("555-0101", shadowOf(main).getNextStartedActivity().getDataString());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The right arrow pages the flipper to the recent grid, so that grid's first tile can be
        // pressed.
        main.findViewById(R.id.arrowright).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        longPress(main, R.id.gridView2);
        assertEquals("5550201", shadowOf(main).getNextStartedActivity().getDataString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void callEndingReloadsRecentGrid() {
        Touch2DiailMainActivity main = main();
        assertEquals(4, recent(main).size());
        // Twenty calls with dates rising by 1 ms each, so the last one inserted, number 555-1119,
        // is the newest.
        for (int i = 0; i < 20; i++) {
            ContentValues call = new ContentValues();
            call.put(CallLog.Calls.NUMBER, "555-1" + (100 + i));
            call.put(CallLog.Calls.DATE, 1800000000000L + i);
            app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        }
        // Off-hook then idle marks the end of a call. The looper is idled after each broadcast so
        // its receiver runs.
        for (String state : new String[] {TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE}) {
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, state));
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> shown = recent(main);
        assertEquals(18, shown.size());
        // The newest call comes first, unnamed, with its number used as the name and no picture.
        assertEquals("5551119|5551119|", shown.get(0));
    }

    @Test
    public void askShowsContactCallsOrTextsChosenNumberAndClosesMain() {
        setting(5, "2"); // a tap asks
        setting(7, "2"); // close after a call
        Touch2DiailMainActivity main = main();
        // Row 3 is the recent caller whose contact has two numbers.
        tap(main, R.id.gridView2, 3, R.id.ListtextView1);
        Intent askIntent = shadowOf(main).getNextStartedActivityForResult().intent;

        AskActivity ask = Robolectric.buildActivity(AskActivity.class, askIntent).setup().get();
        assertEquals("Carol Chen", ((EditText) ask.findViewById(R.id.NameTextView)).getText().toString());
        // The list holds the tapped number, as given, and then the contact's numbers.
        assertEquals(slot("5550301", "555-0301", "555-0302"), items(ask, R.id.Asklist));
        tap(ask, R.id.Asklist, 2, R.id.ContactNumber);
        // Choosing a row leaves only that number, which the call button then dials.
        assertEquals(slot("555-0302"), items(ask, R.id.Asklist));
        ask.findViewById(R.id.call).performClick();
        Intent call = shadowOf(ask).getNextStartedActivity();
        assertEquals("android.intent.action.CALL|tel:555-0302", call.getAction() + "|" + call.getDataString());
        assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());
        // AskActivity finished with RESULT_OK. Passing its result to the main screen, with setting
        // 7 at "2", makes the main screen finish.
        shadowOf(main).receiveResult(askIntent, Activity.RESULT_OK, shadowOf(ask).getResultIntent());
        assertTrue(main.isFinishing());

        // A second ask screen from the same intent, with nothing chosen, texts the first number in
        // its list.
        AskActivity sms = Robolectric.buildActivity(AskActivity.class, askIntent).setup().get();
        sms.findViewById(R.id.sms).performClick();
        Intent text = shadowOf(sms).getNextStartedActivity();
        assertEquals("android.intent.action.VIEW|sms:5550301", text.getAction() + "|" + text.getDataString());
    }

    @Test
    public void loadFromGroupFillsSlotsWithMembers() {
        setting(6, "22");
        // Slot 5 gets an entry so the test can see the load clear slots past the group's members.
        store().writeConfiguration("5", "Old", "999", "", "");
        List<String> settings = new ArrayList<>(store().getKeyConfiguration("0"));
        loadDefaulContactFromGroup load = Robolectric.buildActivity(loadDefaulContactFromGroup.class).setup().get();
        assertEquals(slot("Empty Group", "Family"), items(load, R.id.list));

        // With no group checked, the button only shows a toast.
        load.findViewById(R.id.ChooseGroup).performClick();
        assertEquals("Please Choose Group", ShadowToast.getTextOfLatestToast());
        tap(load, R.id.list, 1, R.id.GroupcheckBox);
        load.findViewById(R.id.ChooseGroup).performClick();
        assertEquals(slot("Alice Archer", "555-0101", "", C + "1"), store().getKeyConfiguration("1"));
        assertEquals(slot("Carol Chen", "555-0301", "", C + "3"), store().getKeyConfiguration("2"));
        assertNull(store().getKeyConfiguration("5"));
        // Loading members leaves the settings in key "0" as they were.
        assertEquals(settings, store().getKeyConfiguration("0"));
    }

    @Test
    public void groupMemberWithoutNumberIsSkipped() throws Exception {
        // Adds rows to the provider's data, including a contact the test expects to be passed
        // over, so the loaded members still end at slot 2.
        provider.load(ConfigFixture.deviceData("contact | 4 | Yusuf Young | 0 |", "member | 1 | 4"));
        store().writeAppSettingDefault();
        loadDefaulContactFromGroup load = Robolectric.buildActivity(loadDefaulContactFromGroup.class).setup().get();
        tap(load, R.id.list, 1, R.id.GroupcheckBox);
        load.findViewById(R.id.ChooseGroup).performClick();
        assertEquals("Carol Chen", store().getKeyConfiguration("2").get(0));
        assertNull(store().getKeyConfiguration("3"));
    }

    @Test
    public void assignContactNumberAndPictureToSlot() {
        store().writeAppSettingDefault();
        // The data "5_No" opens the editor for slot 5.
        ActivityController<PictureActionSettingActivity> c = Robolectric.buildActivity(
                PictureActionSettingActivity.class, new Intent().setData(Uri.parse("5_No"))).setup();
        PictureActionSettingActivity screen = c.get();
        screen.findViewById(R.id.ChooseNumber).performClick();
        // Answers the contact picker with contact 3; the editor then shows that contact's name,
        // numbers and photo.
        Intent picker = answer(c, Activity.RESULT_OK, new Intent().setData(Uri.parse(C + "3")));
        assertEquals(Intent.ACTION_PICK + "|content://com.android.contacts/contacts", picker.getAction() + "|" + picker.getDataString());
        assertEquals("Carol Chen", ((EditText) screen.findViewById(R.id.NameTextView)).getText().toString());
        assertEquals(slot("555-0301", "555-0302"), items(screen, R.id.list));
        // Carol's contact photo (16x16 in the data file) is shown.
        assertEquals(16, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.PictureIimageView)).getDrawable()).getBitmap().getWidth());

        tap(screen, R.id.list, 1, R.id.ContactNumber);
        screen.findViewById(R.id.ChoosePicture).performClick();
        // The picture is answered as a media URI and saved as a file path in field 3.
        answer(c, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        screen.findViewById(R.id.Save).performClick();
        List<String> saved = store().getKeyConfiguration("5");
        // Field 2 is left out of the comparison; fields 0, 1 and 3 are the name, the number and
        // the picture path.
        assertEquals(slot("Carol Chen", "555-0302", "/sdcard/DCIM/Camera/beach.jpg"),
                slot(saved.get(0), saved.get(1), saved.get(3)));

        ActivityController<PictureActionSettingActivity> none = Robolectric.buildActivity(
                PictureActionSettingActivity.class, new Intent().setData(Uri.parse("6_No"))).setup();
        none.get().findViewById(R.id.ChooseNumber).performClick();
        // A cancelled pick leaves no contact, so Save refuses with a toast and slot 6 is never
        // written.
        answer(none, Activity.RESULT_CANCELED, null);
        none.get().findViewById(R.id.Save).performClick();
        assertEquals("Please Choose Contact", ShadowToast.getTextOfLatestToast());
        assertNull(store().getKeyConfiguration("6"));
    }
}
