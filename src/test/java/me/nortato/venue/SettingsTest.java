/*
 * Robolectric tests of the settings screen through SettingsFragment's preferences: clicks call
 * each preference's listener directly, and list pickers are answered by clicking an item in the
 * latest AlertDialog. They cover the dev-mode switch on about, the four pickers, clearing the
 * printer when the model is 0, the location permission and discovery flow for choosing a printer,
 * and the wifi shortcut. fragmentOf and the static click are shared with PrintTest and
 * MainActivityTest.
 */
package me.nortato.venue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ListView;

import me.nortato.venue.printers.epson.SelectPrinterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The same store the fragment writes, so tests can set state before open and check it
     * afterwards.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Set by open; every test here calls open, since close uses it without a null check.
     */
    private ActivityController<SettingsActivity> controller;
    private SettingsFragment fragment;

    static SettingsFragment fragmentOf(ActivityController<SettingsActivity> controller) {
        // SettingsActivity puts the fragment in android.R.id.content, so it is found there.
        return (SettingsFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    static Preference click(SettingsFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        // The listener is called directly rather than through a click, so a preference with no
        // click listener throws NullPointerException.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        return preference;
    }

    private void open() {
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        fragment = fragmentOf(controller);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private Preference click(String key) {
        return click(fragment, key);
    }

    /**
     * Opens the key's picker and clicks the item at index; the preference is then looked up again
     * to read its new summary.
     */
    private Preference pick(String key, int index) {
        click(key);
        // The latest dialog is the picker the click just showed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        return fragment.findPreference(key);
    }

    @Test
    public void tenTapsOnAboutTurnDevModeOnAndTheNextTurnsItOff() {
        open();
        // Nine taps stay below the threshold; the tenth turns dev_mode on, and one more turns it
        // off.
        for (int i = 0; i < 9; i++) {
            click("about");
        }
        assertFalse(prefs.getBoolean("dev_mode", false));

        // In dev mode the summary gains a " [DEV]" suffix.
        assertTrue(click("about").getSummary().toString().endsWith(" [DEV]"));
        assertTrue(prefs.getBoolean("dev_mode", false));

        assertFalse(click("about").getSummary().toString().contains("[DEV]"));
        assertFalse(prefs.getBoolean("dev_mode", false));
    }

    @Test
    public void pickersStoreTheChoiceShowItsNameAndCheckItNextTime() {
        // Picking Chime plays its sound, and Robolectric needs this resource's media info to
        // create that player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://me.nortato.venue/" + R.raw.chime), new ShadowMediaPlayer.MediaInfo());
        final ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
        // Keeps the last player created, to check which sound played.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = shadow);
        open();
        // Each row is preference key, index to pick and expected summary; copies index 2 is
        // Triple, three copies.
        String[][] choices = {{"pref_sound", "1", "Chime"}, {"printer_model", "1", "Epson TM-m30"}, {"printer_format", "1", "Modern"}, {"printer_copies", "2", "Triple"}};

        for (String[] choice : choices) {
            int index = Integer.parseInt(choice[1]);
            assertEquals(choice[2], pick(choice[0], index).getSummary());
            // The stored int is the picked index; the -1 default would show it was never written.
            assertEquals(index, prefs.getInt(choice[0], -1));
            // Reopening the picker must check the stored index.
            click(choice[0]);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(index, dialog.getListView().getCheckedItemPosition());
            dialog.dismiss();
        }
        // The sound pick played the chosen resource.
        assertEquals(R.raw.chime, played[0].getSourceResId());
    }

    @Test
    public void printerModelZeroClearsThePrinter() {
        // Model 1 with a target set, so there is something to clear.
        prefs.edit().putInt("printer_model", 1).putString("printer", "TCP:localhost").commit();
        open();
        assertEquals("TCP:localhost", fragment.findPreference("printer").getSummary());

        pick("printer_model", 0);

        // Model 0 stores an empty string rather than removing the key, so the null default would
        // fail this.
        assertEquals("", prefs.getString("printer", null));
        assertEquals("", fragment.findPreference("printer").getSummary());
    }

    @Test
    public void printerAsksForLocationThenStoresTheDiscoveredPrinter() throws Exception {
        // Listening on 9100, the usual raw printing port, lets discovery report this machine as
        // TCP:127.0.0.1.
        try (TestPrinter printer = new TestPrinter(9100)) {
            prefs.edit().putInt("printer_model", 1).commit();
            open();
            Activity activity = controller.get();

            click("printer");
            // The first click starts the system permission request instead of discovery, since
            // location is not granted yet.
            Intent request = shadowOf(activity).getNextStartedActivity();
            String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, names);

            // Granting and then delivering the result as the system would lets the fragment go on
            // to SelectPrinterActivity.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_GRANTED}));
            Intent selectPrinter = shadowOf(activity).getNextStartedActivity();
            assertEquals(SelectPrinterActivity.class.getName(), selectPrinter.getComponent().getClassName());

            // Built from the fragment's own intent so any extras it sent are kept.
            SelectPrinterActivity select = Robolectric.buildActivity(SelectPrinterActivity.class, selectPrinter).setup().get();
            ListView list = select.getListView();
            // Discovery reports on another thread and posts rows to the main looper, so the test
            // idles it every 50 ms for up to about 5 seconds until a row appears.
            for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Clicking the first row makes select set its result, which is then handed back as the
            // system would.
            shadowOf(list).performItemClick(0);
            shadowOf(activity).receiveResult(selectPrinter, Activity.RESULT_OK, shadowOf(select).getResultIntent());

            // The stored target is what discovery reported for the local printer.
            assertEquals("TCP:127.0.0.1", prefs.getString("printer", null));
            assertEquals("TCP:127.0.0.1", fragment.findPreference("printer").getSummary());
        }
    }

    @Test
    public void wifiOpensTheSystemWifiSettings() {
        open();

        click("wifi");

        // Only the intent's action is checked, not that a screen opened.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
    }
}
