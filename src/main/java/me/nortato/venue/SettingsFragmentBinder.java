/*
 * Connects a SettingsFragment to its inflated preference screen. bind stores the fragment, copies
 * each Preference found by key into the fragment's package-visible fields, then gives the
 * clickable rows listeners that call the fragment's click methods. The fragment also registers
 * this object as its shared-preference change listener between onResume and onPause.
 */
package me.nortato.venue;

import android.content.SharedPreferences;
import android.preference.Preference;

public class SettingsFragmentBinder implements SharedPreferences.OnSharedPreferenceChangeListener {
    SettingsFragment fragment;

    /**
     * Call after the fragment has inflated its preferences and before anything reads its fields;
     * every key used below must exist, or a field stays null or attaching a listener fails.
     */
    public void bind(SettingsFragment fragment) {
        this.fragment = fragment;
        bindVars();
        bindClickMethods();
    }

    private void bindVars() {
        fragment.about = fragment.findPreference("about");
        fragment.cache = fragment.findPreference("clear_cache");
        // Looked up under pref_sound, the same key the fragment stores the chosen sound index
        // under.
        fragment.sound = fragment.findPreference("pref_sound");
        fragment.printerModel = fragment.findPreference("printer_model");
        fragment.printer = fragment.findPreference("printer");
        fragment.printerFormat = fragment.findPreference("printer_format");
        fragment.printerCopies = fragment.findPreference("printer_copies");
        fragment.testPrinter = fragment.findPreference("test_printer");
    }

    private void bindClickMethods() {
        // Each listener hands the click straight to the fragment and returns its result, so the
        // fragment method decides whether the click counts as handled.
        fragment.findPreference("wifi").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return fragment.onWifiClick();
            }
        });
        fragment.findPreference("about").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return fragment.onAboutClick();
            }
        });
        fragment.findPreference("pref_sound").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return fragment.onSoundClick();
            }
        });
        fragment.findPreference("test_printer").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return fragment.onTestPrinterClick();
            }
        });
        fragment.findPreference("printer_model").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return fragment.onPrinterModelClick();
            }
        });
        fragment.findPreference("printer").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return fragment.onPrinterClick();
            }
        });
        fragment.findPreference("printer_format").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return fragment.onPrinterFormatClick();
            }
        });
        fragment.findPreference("printer_copies").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return fragment.onPrinterCopiesClick();
            }
        });
        fragment.findPreference("clear_cache").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return fragment.onClearCacheClick();
            }
        });
    }

    /**
     * Left empty: changes are delivered here while the fragment is resumed, but nothing is done
     * with them.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }
}
