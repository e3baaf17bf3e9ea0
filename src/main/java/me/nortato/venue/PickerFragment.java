package me.nortato.venue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A single-choice list with the selected item checked. Clicks go to the given listener, which
 * dismisses the dialog.
 */
public class PickerFragment {

    private final AlertDialog.Builder builder;

    protected PickerFragment(Activity activity, int titleId, int itemsId, int selected, DialogInterface.OnClickListener listener) {
        builder = new AlertDialog.Builder(activity)
                .setTitle(titleId)
                .setSingleChoiceItems(itemsId, selected, listener);
    }

    public void show() {
        builder.show();
    }
}
