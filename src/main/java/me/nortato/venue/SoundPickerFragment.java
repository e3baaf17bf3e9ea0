/*
 * Builds the single-choice dialog for the notification sound, titled pref_sound and listing
 * sounds; the private constructor forces getInstance.
 */
package me.nortato.venue;

import android.app.Activity;
import android.content.DialogInterface;

public class SoundPickerFragment extends PickerFragment {

    private SoundPickerFragment(Activity activity, int selected, DialogInterface.OnClickListener listener) {
        super(activity, R.string.pref_sound, R.array.sounds, selected, listener);
    }

    /**
     * selected is the sound index checked when the dialog opens.
     */
    public static SoundPickerFragment getInstance(Activity activity, int selected, DialogInterface.OnClickListener listener) {
        return new SoundPickerFragment(activity, selected, listener);
    }
}
