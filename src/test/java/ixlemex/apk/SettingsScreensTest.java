/*
 * Tests the settings screens: each one is opened with optional intent data, clicked through, and
 * its saved values are read back from the list stored under key "0", where each list index is one
 * setting. Before each test the store is reset with Carol in slot "3", and one widget id is bound
 * to WidgetAction so that saves which refresh widgets have a provider to reach. refreshed()
 * detects such a refresh by scanning every broadcast the application has sent. Each screen is
 * checked for what it saves, whether it finishes, and the result it returns.
 */
package ixlemex.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    Application app;
    ReadWriteConfigurationToFile store;

    @Before
    public void seed() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = ConfigFixture.fresh(app);
        store.writeConfigurationByKey("3", ConfigFixture.slot("Carol", "555"));
        // One placed widget, so SendDataToWidget has a provider to refresh.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(1, new ComponentName(app, WidgetAction.class));
    }

    /**
     * The data string is parsed into the intent only when given, so screens that branch on their
     * data, such as "Grid" or "empty", see it; with null the intent carries no data at all.
     */
    private <T extends Activity> T open(Class<T> type, String data) {
        Intent intent = new Intent(app, type);
        if (data != null) intent.setData(Uri.parse(data));
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reads one entry of the settings list under key "0"; after removeKey("0") the lookup gives
     * null, so this call would throw, and clockSaveWithoutSettingsClosesWithoutReportingOk avoids
     * it.
     */
    private String setting(int index) {
        return store.getKeyConfiguration("0").get(index);
    }

    private boolean refreshed() {
        // The shadow application keeps every broadcast sent since the test began, so once a
        // refresh is seen this stays true for the rest of the test.
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            if (WidgetAction.ACTION_WIDGET_REFRESH.equals(sent.getAction())) return true;
        return false;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * opens holds pairs, with the expected activity class at 2i and its expected data string at
     * 2i+1. A null class means the row starts nothing worth checking, such as the About row that
     * opens a dialog. For example, in the top menu, row 1 pairs ContactDefaultPicture with
     * "empty".
     */
    private void menu(Class<? extends Activity> type, int[] titles, Object[] opens) {
        Activity activity = open(type, null);
        assertTrue(((LinearLayout) activity.findViewById(R.id.footerLayout)).getChildAt(0) instanceof AdView);
        ListView list = activity.findViewById(R.id.Settinglist);
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            // Each row is built fresh through the adapter with no convertView, so the titles and
            // details come from the adapter itself rather than from laid-out children.
            android.view.View row = list.getAdapter().getView(i, null, list);
            assertEquals(app.getString(titles[i]), ((TextView) row.findViewById(R.id.SettingTitel)).getText().toString());
            assertFalse(((TextView) row.findViewById(R.id.SettingDetails)).getText().toString().isEmpty());
            // The id passed equals the position, matching what a tap on row i reports.
            list.performItemClick(row, i, i);
            // getNextStartedActivity removes the intent it returns, so a row marked null must
            // start nothing; otherwise the next row's check would read that row's intent.
            if (opens[2 * i] == null) continue;
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) opens[2 * i]).getName(), started.getComponent().getClassName());
            assertEquals(opens[2 * i + 1], started.getDataString());
        }
    }

    @Test
    public void menuRowsShowTitlesAndOpenTheirScreens() {
        menu(Touch2DiailSettingActivity.class,
                new int[] {R.string.AppSettings, R.string.Emptybackground, R.string.ContactSettings,
                        R.string.WidgetSetting, R.string.AppReset, R.string.About},
                new Object[] {Touch2DiailAppSettingActivity.class, null, ContactDefaultPicture.class, "empty",
                        Touch2DiailContactSettingActivity.class, null, WidgetSettingActivity.class, null,
                        EraseT2DDataActivity.class, null, null, null});
        // The last row, About, has no activity pair; clicking it leaves its dialog as the latest
        // one, which shows the version.
        TextView version = ShadowDialog.getLatestDialog().findViewById(R.id.VersionTextView);
        assertEquals("1.0.25", version.getText().toString());

        // The GridColumn row opens the same name-style screen as the ContactNameStyle row, but
        // with "Grid" data, which switches it to editing the number of columns.
        menu(Touch2DiailAppSettingActivity.class,
                new int[] {R.string.AppText, R.string.AppStyle, R.string.ClickSettings, R.string.CloseSettings,
                        R.string.GridColumn},
                new Object[] {FontSettingActivity.class, null, SettingActivity.class, null,
                        ClickSettingActivity.class, null, CloseSettingActivity.class, null,
                        ContactNameStyleSettingActivity.class, "Grid"});

        menu(Touch2DiailContactSettingActivity.class,
                new int[] {R.string.EditContact, R.string.ChooseContactImage, R.string.ChooseGroup,
                        R.string.ContactNameStyle},
                new Object[] {DragActivity.class, null, ContactDefaultPicture.class, null,
                        loadDefaulContactFromGroup.class, null, ContactNameStyleSettingActivity.class, null});
    }

    @Test
    public void fontSizeShowsStoredBoxAndSavesPicked() {
        ConfigFixture.setting(store, 6, "18");
        FontSettingActivity activity = open(FontSettingActivity.class, null);
        // A stored size of "18" ticks the small box; picking the large box and saving writes "22"
        // to setting 6, and the screen then finishes.
        assertTrue(((CheckBox) activity.findViewById(R.id.SmallSize)).isChecked());
        click(activity, R.id.LargeSize);
        click(activity, R.id.timeSave);
        assertEquals("22", setting(6));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clockSavesAndReportsWhetherItChanged() {
        SettingActivity activity = open(SettingActivity.class, null);
        click(activity, R.id.ShowClock);
        click(activity, R.id.SaveSetting);
        assertEquals("1", setting(3));
        // Ticking the clock box and saving writes "1" to setting 3 and returns "Change in style";
        // reopening shows the stored tick, and saving it unchanged returns "No_Change".
        assertEquals("Change in style", shadowOf(activity).getResultIntent().getDataString());

        activity = open(SettingActivity.class, null);
        assertTrue(((CheckBox) activity.findViewById(R.id.ShowClock)).isChecked());
        click(activity, R.id.SaveSetting);
        assertEquals("No_Change", shadowOf(activity).getResultIntent().getDataString());
    }

    @Test
    public void clockSaveWithoutSettingsClosesWithoutReportingOk() {
        // Removes the whole settings list, so the screen has no stored values to compare against
        // when saving.
        store.removeKey("0");
        SettingActivity activity = open(SettingActivity.class, null);
        click(activity, R.id.SaveSetting);
        assertTrue(activity.isFinishing());
        // No OK result is set, so the activity keeps the default RESULT_CANCELED while it
        // finishes.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void clickAndCloseModesSaveTheTickedBox() {
        ClickSettingActivity clickScreen = open(ClickSettingActivity.class, null);
        // With setting 5 never written, the plain-click box starts ticked; ticking the long-click
        // box and saving writes "2".
        assertTrue(((CheckBox) clickScreen.findViewById(R.id.clickCheckBox)).isChecked());
        click(clickScreen, R.id.longClickCheckBox);
        click(clickScreen, R.id.checkSaveSetting);
        assertEquals("2", setting(5));

        ConfigFixture.setting(store, 7, "2");
        CloseSettingActivity closeScreen = open(CloseSettingActivity.class, null);
        // A stored "2" ticks the dial-close box; ticking the SMS/call box and saving writes "4" to
        // setting 7.
        assertTrue(((CheckBox) closeScreen.findViewById(R.id.dialclose)).isChecked());
        click(closeScreen, R.id.SMSCALLClose);
        click(closeScreen, R.id.closeSaveSetting);
        assertEquals("4", setting(7));
    }

    @Test
    public void closeSaveWithoutTickingKeepsTheStoredMode() {
        ConfigFixture.setting(store, 7, "2");
        // Saving without touching any box writes back the mode that was stored and shown, so
        // setting 7 stays "2".
        click(open(CloseSettingActivity.class, null), R.id.closeSaveSetting);
        assertEquals("2", setting(7));
    }

    @Test
    public void gridEditsColumnsOtherwiseNameStyleAndRefreshesWidgets() {
        ContactNameStyleSettingActivity activity = open(ContactNameStyleSettingActivity.class, "Grid");
        Spinner spinner = activity.findViewById(R.id.namestylspinner);
        // The saved value is the spinner position plus one: position 3 saves "4" to setting 11 in
        // Grid mode, while setting 10 reads "1", not the picked value.
        assertEquals(1, spinner.getSelectedItemPosition());
        spinner.setSelection(3);
        click(activity, R.id.namestyleSave);
        assertEquals("4", setting(11));
        assertEquals("1", setting(10));

        activity = open(ContactNameStyleSettingActivity.class, null);
        ((Spinner) activity.findViewById(R.id.namestylspinner)).setSelection(2);
        click(activity, R.id.namestyleSave);
        assertEquals("3", setting(10));
        assertTrue(refreshed());
    }

    @Test
    public void placeholderPictureSavesContactAndEmptyCodes() {
        ContactDefaultPicture activity = open(ContactDefaultPicture.class, null);
        click(activity, R.id.contact2Button);
        click(activity, R.id.ColorBackgroundSaveExit);
        // Setting 8 joins two codes with "_": without data the screen sets the first code
        // (contact2Button gives "3", making "3_1"), and with "empty" it replaces only the second
        // code (contact1Button gives "2", making "3_2").
        assertEquals("3_1", setting(8));
        assertTrue(refreshed());

        activity = open(ContactDefaultPicture.class, "empty");
        click(activity, R.id.contact1Button);
        click(activity, R.id.ColorBackgroundSaveExit);
        assertEquals("3_2", setting(8));
    }

    @Test
    public void placeholderSaveWithoutTappingKeepsTheShownCodes() {
        ConfigFixture.setting(store, 8, "2_3");
        // Saving without a tap writes back the codes loaded from the store, in both modes.
        click(open(ContactDefaultPicture.class, null), R.id.ColorBackgroundSaveExit);
        assertEquals("2_3", setting(8));
        click(open(ContactDefaultPicture.class, "empty"), R.id.ColorBackgroundSaveExit);
        assertEquals("2_3", setting(8));
    }

    @Test
    public void widgetSettingsSaveAskFirstAndStyle() {
        WidgetSettingActivity activity = open(WidgetSettingActivity.class, null);
        // Clicking Mode ticks the ask-first option, saved as "true" in setting 1; spinner position
        // 2 saves "StyleBlack" to setting 2, followed by a widget refresh.
        click(activity, R.id.Mode);
        ((Spinner) activity.findViewById(R.id.widgetColorSpinner)).setSelection(2);
        click(activity, R.id.SaveSetting);
        assertEquals("true", setting(1));
        assertEquals("StyleBlack", setting(2));
        assertTrue(refreshed());

        WidgetSettingActivity_rgb rgb = open(WidgetSettingActivity_rgb.class, null);
        Spinner spinner = rgb.findViewById(R.id.widgetColorSpinner);
        // The RGB variant reads the same setting 2 and preselects position 2 for "StyleBlack", so
        // both screens share one spinner order; clicking Mode again flips setting 1 to "false",
        // and position 4 saves "StyleGray".
        assertEquals(2, spinner.getSelectedItemPosition());
        click(rgb, R.id.Mode);
        spinner.setSelection(4);
        click(rgb, R.id.SaveSetting);
        assertEquals("false", setting(1));
        assertEquals("StyleGray", setting(2));
    }

    @Test
    public void eraseNeedsTheTickThenDeletesAndReloads() {
        EraseT2DDataActivity activity = open(EraseT2DDataActivity.class, null);
        click(activity, R.id.Delete);
        // Without the tick, Delete only shows the toast: the config file keeps its bytes and slot
        // "3" still holds Carol.
        assertEquals("Please Check The Box To Confirm Deleting Of All T2D Data", ShadowToast.getTextOfLatestToast());
        assertTrue(ConfigFixture.FILE.length() > 0);
        assertEquals("Carol", store.getKeyConfiguration("3").get(0));

        click(activity, R.id.deletecheckBox);
        click(activity, R.id.Delete);
        // After confirming, the file is emptied to zero bytes and the slot lookup returns null, so
        // the store is reloaded and not merely the file truncated.
        assertEquals(0, ConfigFixture.FILE.length());
        assertNull(store.getKeyConfiguration("3"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteRemovesTheSlotCancelCloses() {
        // The data "3" names the slot: Cancel finishes and leaves it stored, while Delete removes
        // it and then finishes.
        DeleteContactActivity activity = open(DeleteContactActivity.class, "3");
        click(activity, R.id.Cancel);
        assertTrue(activity.isFinishing());
        assertEquals("Carol", store.getKeyConfiguration("3").get(0));

        activity = open(DeleteContactActivity.class, "3");
        click(activity, R.id.Delete);
        assertNull(store.getKeyConfiguration("3"));
        assertTrue(activity.isFinishing());
    }
}
