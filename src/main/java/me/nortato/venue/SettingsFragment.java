/*
 * Shows the settings screen inflated from R.xml.settings and keeps each preference's summary in
 * step with the values stored in the preference manager's shared preferences. onCreate inflates
 * the screen, lets SettingsFragmentBinder fill the Preference fields and click handlers, sets
 * every summary, then starts a print thread. Most taps open a picker dialog whose listener saves
 * the chosen position under the matching key and refreshes that summary. The printer search passes
 * through a coarse location permission check and reports back through onActivityResult. A test
 * print reads a sample receipt from assets and queues it on the print thread, which onDestroy
 * shuts down.
 */
package me.nortato.venue;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import me.nortato.venue.common.CopiesHelper;
import me.nortato.venue.common.FormatHelper;
import me.nortato.venue.common.PrinterHelper;
import me.nortato.venue.common.SoundsHelper;
import me.nortato.venue.common.Utils;
import me.nortato.venue.events.ClearCacheEvent;
import me.nortato.venue.printers.PrintHandlerThread;
import me.nortato.venue.printers.epson.SelectPrinterActivity;

import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class SettingsFragment extends PreferenceFragment {

    /**
     * Matched in onActivityResult to recognise SelectPrinterActivity's result; it differs from the
     * 0 used for the Wi-Fi screen.
     */
    private static final int SELECT_PRINTER_REQUEST_CODE = 1888;

    @PrefBind("about")
    Preference about;

    @PrefBind("clear_cache")
    Preference cache;

    @PrefBind("sound")
    Preference sound;

    @PrefBind("printer_model")
    Preference printerModel;

    @PrefBind("printer")
    Preference printer;

    @PrefBind("printer_format")
    Preference printerFormat;

    @PrefBind("printerCopies")
    Preference printerCopies;

    @PrefBind("test_printer")
    Preference testPrinter;

    private PrintHandlerThread mPrintHandlerThread;
    /**
     * Wires the fields and click handlers in onCreate, and is registered for preference changes
     * while the fragment is resumed.
     */
    SettingsFragmentBinder binder = new SettingsFragmentBinder();
    /**
     * Taps on the about row since this fragment was created or dev mode was last turned off; not
     * persisted, so a new fragment starts again at 0.
     */
    int clicks = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen must be inflated before binding because the binder finds each preference by
        // key, and the summary setters below need the bound fields.
        addPreferencesFromResource(R.xml.settings);
        binder.bind(this);
        setVersionSummary();
        setNotificationSoundSummary();
        setPrinterSummary();
        setFormatSummary();
        setCopiesSummary();
        mPrintHandlerThread = new PrintHandlerThread("PrintHandlerThread");
        mPrintHandlerThread.start();
    }

    private void setVersionSummary() {
        boolean devMode = getPreferenceManager().getSharedPreferences().getBoolean("dev_mode", false);
        // The summary is the localized version label plus a fixed literal; " [DEV]" is appended
        // only while dev_mode is true, and onAboutClick calls this again after each toggle.
        String version =  getString(R.string.version) + ": 3.5.11 - (2011031292)";
        if (devMode) {
            version += " [DEV]";
        }
        about.setSummary(version);
    }

    private void setNotificationSoundSummary() {
        // An unset value reads as 0.
        int soundValue = getPreferenceManager().getSharedPreferences().getInt("pref_sound", 0);
        String soundName = SoundsHelper.getSoundName(soundValue);
        sound.setSummary(soundName);
    }

    /**
     * Click Methods
     */
    @PrefClick("wifi")
    boolean onWifiClick() {
        // Started through the activity with request code 0, so its result goes to the activity and
        // never reaches this fragment's onActivityResult; true marks the click handled.
        getActivity().startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
        return true;
    }

    @PrefClick("about")
    boolean onAboutClick() {
        // While dev mode is on, one tap turns it off and resets the counter; otherwise the tenth
        // tap turns it on. Example: from a fresh fragment, taps 1 to 9 only count, tap 10 stores
        // dev_mode true, and tap 11 takes the first branch and disables it again.
        if(getPreferenceManager().getSharedPreferences().getBoolean("dev_mode", false)) {
            clicks = 0;
            getPreferenceManager().getSharedPreferences().edit().putBoolean("dev_mode", false).apply();
            setVersionSummary();
            Toast.makeText(getActivity(), "Dev Mode Disabled", Toast.LENGTH_SHORT).show();
        } else {
            clicks += 1;
            if(clicks == 10) {
                getPreferenceManager().getSharedPreferences().edit().putBoolean("dev_mode", true).apply();
                setVersionSummary();
                Toast.makeText(getActivity(), "Dev Mode Activated", Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }

    @PrefClick("sound")
    boolean onSoundClick() {
        int soundIndex = getPreferenceManager().getSharedPreferences().getInt("pref_sound", 0);
        // The picker receives the stored index and reports the new choice to
        // soundSelectedListener, which saves it.
        SoundPickerFragment soundPicker = SoundPickerFragment.getInstance(getActivity(), soundIndex, soundSelectedListener);
        soundPicker.show();
        return false;
    }

    @PrefClick("printer_model")
    boolean onPrinterModelClick() {
        int printerIndex = getPreferenceManager().getSharedPreferences().getInt("printer_model", 0);
        PrinterPickerFragment printerPickerFragment = PrinterPickerFragment.getInstance(getActivity(), printerIndex, printerSelectedListener);
        printerPickerFragment.show();
        return false;
    }

    @PrefClick("printer")
    boolean onPrinterClick() {
        // Does not open the search directly: the dispatcher checks coarse location permission,
        // asks for it if needed, and calls startSelectPrinterActivity once it is held.
        SettingsFragmentPermissionsDispatcher.startSelectPrinterActivityWithPermissionCheck(this);
        return false;
    }

    /**
     * Reached only through SettingsFragmentPermissionsDispatcher; the chosen printer comes back in
     * onActivityResult under SELECT_PRINTER_REQUEST_CODE.
     */
    @NeedsPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
    public void startSelectPrinterActivity() {
        Intent intent = new Intent(getActivity(), SelectPrinterActivity.class);
        startActivityForResult(intent, SELECT_PRINTER_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results so the dispatcher can start the printer search once the user
        // allows it.
        SettingsFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from SelectPrinterActivity with data is used; cancelled results and
        // other request codes leave the saved printer as it is. The extra's key is the text of
        // R.string.title_target, so the sender must use the same string.
        if (requestCode == SELECT_PRINTER_REQUEST_CODE && data != null) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    String target = data.getStringExtra(getString(R.string.title_target));
                    // A missing extra is ignored instead of clearing the saved target.
                    if (target != null) {
                        getPreferenceManager().getSharedPreferences().edit().putString("printer", target).apply();
                        printer.setSummary(target);
                    }
                    break;
            }
        }
    }

    private void setPrinterSummary() {
        // Index 0 counts as no model: the saved printer target is erased from storage and its
        // summary emptied. Example: choosing position 0 in the model picker runs this through
        // printerSelectedListener and wipes the printer key, while any position above 0 keeps and
        // shows the saved target.
        int printerIndex = getPreferenceManager().getSharedPreferences().getInt("printer_model", 0);
        String printerName = PrinterHelper.getPrinterName(printerIndex);
        printerModel.setSummary(printerName);
        if (printerIndex > 0) {
            String target = getPreferenceManager().getSharedPreferences().getString("printer", "");
            printer.setSummary(target);
        } else {
            getPreferenceManager().getSharedPreferences().edit().putString("printer", "").apply();
            printer.setSummary("");
        }
    }
    @PrefClick("printer_format")
    boolean onPrinterFormatClick() {
        int printerFormat = getPreferenceManager().getSharedPreferences().getInt("printer_format", 0);
        FormatPickerFragment formatPickerFragment = FormatPickerFragment.getInstance(getActivity(), printerFormat, formatSelectedListener);
        formatPickerFragment.show();
        return false;
    }

    private void setFormatSummary() {
        int formatInt = getPreferenceManager().getSharedPreferences().getInt("printer_format", 0);
        String format = FormatHelper.getFormatName(formatInt);
        printerFormat.setSummary(format);
    }

    @PrefClick("printer_copies")
    boolean onPrinterCopiesClick() {
        // Same pattern as the format picker, using the printer_copies key and
        // copiesSelectedListener.
        int printerCopies = getPreferenceManager().getSharedPreferences().getInt("printer_copies", 0);
        CopiesPickerFragment copiesPickerFragment = CopiesPickerFragment.getInstance(getActivity(), printerCopies, copiesSelectedListener);
        copiesPickerFragment.show();
        return false;
    }

    private void setCopiesSummary() {
        int copiesInt = getPreferenceManager().getSharedPreferences().getInt("printer_copies", 0);
        // CopiesHelper turns the stored index into display text; the test print sends the raw
        // index, not this text.
        String copies = CopiesHelper.getCopiesName(copiesInt);
        printerCopies.setSummary(copies);
    }

    @PrefClick("test_printer")
    boolean onTestPrinterClick() {
        // Any failure here, such as a missing asset, an unreadable stream or invalid JSON, ends in
        // the toast and nothing is queued.
        try {
            StringBuilder builder = new StringBuilder();
            AssetManager am = getActivity().getAssets();
            InputStream is = am.open("receipt.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            // Lines are joined without their line breaks, which keeps valid JSON valid since a
            // line break there can only be whitespace between tokens.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            JSONObject testData = new JSONObject(builder.toString());
            // put replaces any value the sample already has under these keys, so the test print
            // uses the current format and copies indexes.
            testData.put("printer_format", getPreferenceManager().getSharedPreferences().getInt("printer_format", 0));
            testData.put("printer_copies", getPreferenceManager().getSharedPreferences().getInt("printer_copies", 0));
            Message message = new Message();
            message.obj = testData;
            mPrintHandlerThread.addMessage(message);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Failed to create Test Order Data", Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    @PrefClick("clear_cache")
    boolean onClearCacheClick() {
        // Only posts on the shared Otto bus; subscribers to ClearCacheEvent do the actual
        // clearing.
        VenueApplication.getBus().post(new ClearCacheEvent());
        return false;
    }

    /**
     * Change Listeners
     */
    DialogInterface.OnClickListener soundSelectedListener = new DialogInterface.OnClickListener() {

        // which is the tapped position, saved directly as the sound index; the chosen sound then
        // plays once as a preview.
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            getPreferenceManager().getSharedPreferences().edit().putInt("pref_sound", which).apply();
            String selectedSoundName = SoundsHelper.getSoundName(which);
            sound.setSummary(selectedSoundName);
            Utils.playSound(SoundsHelper.getSoundResource(which));
        }
    };
    DialogInterface.OnClickListener printerSelectedListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // setPrinterSummary runs after the save, so picking position 0 also clears the saved
            // printer target.
            getPreferenceManager().getSharedPreferences().edit().putInt("printer_model", which).apply();
            setPrinterSummary();
        }
    };
    DialogInterface.OnClickListener formatSelectedListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            getPreferenceManager().getSharedPreferences().edit().putInt("printer_format", which).apply();
            setFormatSummary();
        }
    };

    DialogInterface.OnClickListener copiesSelectedListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            getPreferenceManager().getSharedPreferences().edit().putInt("printer_copies", which).apply();
            setCopiesSummary();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so changes made while the fragment is not resumed are not delivered
        // to the binder.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(binder);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(binder);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPrintHandlerThread != null) {
            mPrintHandlerThread.quit();
            mPrintHandlerThread.interrupt();
        }
    }

    /**
     * Annotation for void/boolean methods that have no params and will bind to
     * preferences clicks
     */
    public @interface PrefClick {
        String value();
    }

    public @interface PrefChanged {
        String value();
    }

    /**
     * Like PrefClick and PrefChanged, this only records a preference key on the member;
     * SettingsFragmentBinder performs the lookups with its own key strings.
     */
    public @interface PrefBind {
        String value();
    }
}
