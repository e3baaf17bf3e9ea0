/*
 * Builds the single-choice dialog for the docket format, titled pref_printer_format and listing
 * printer_formats; the private constructor leaves getInstance as the only way in.
 */
package me.nortato.venue;

import android.app.Activity;
import android.content.DialogInterface;

public class FormatPickerFragment extends PickerFragment {

    private FormatPickerFragment(Activity activity, int selected, DialogInterface.OnClickListener listener) {
        super(activity, R.string.pref_printer_format, R.array.printer_formats, selected, listener);
    }

    /**
     * selected is the format index to check; each click goes to listener.
     */
    public static FormatPickerFragment getInstance(Activity activity, int selected, DialogInterface.OnClickListener listener) {
        return new FormatPickerFragment(activity, selected, listener);
    }
}
