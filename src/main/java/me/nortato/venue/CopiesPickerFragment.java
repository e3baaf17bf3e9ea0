/*
 * Builds the single-choice dialog for the number of copies, titled pref_printer_copies and listing
 * printer_copies; callers create it only through getInstance.
 */
package me.nortato.venue;

import android.app.Activity;
import android.content.DialogInterface;

public class CopiesPickerFragment extends PickerFragment {

    private CopiesPickerFragment(Activity activity, int selected, DialogInterface.OnClickListener listener) {
        super(activity, R.string.pref_printer_copies, R.array.printer_copies, selected, listener);
    }

    /**
     * selected is the item checked when the dialog opens, normally the stored copies index.
     */
    public static CopiesPickerFragment getInstance(Activity activity, int selected, DialogInterface.OnClickListener listener) {
        return new CopiesPickerFragment(activity, selected, listener);
    }
}
