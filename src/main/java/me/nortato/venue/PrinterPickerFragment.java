/*
 * Builds the single-choice dialog for the printer model, titled pref_printer_model and listing
 * printer_models; callers create it only through getInstance.
 */
package me.nortato.venue;

import android.app.Activity;
import android.content.DialogInterface;

public class PrinterPickerFragment extends PickerFragment {

    private PrinterPickerFragment(Activity activity, int selected, DialogInterface.OnClickListener listener) {
        super(activity, R.string.pref_printer_model, R.array.printer_models, selected, listener);
    }

    /**
     * selected is the model index to check, where the listener receives the clicked index.
     */
    public static PrinterPickerFragment getInstance(Activity activity, int selected, DialogInterface.OnClickListener listener) {
        return new PrinterPickerFragment(activity, selected, listener);
    }
}
