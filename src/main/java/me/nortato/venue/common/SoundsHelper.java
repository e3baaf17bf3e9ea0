package me.nortato.venue.common;

import me.nortato.venue.R;
import me.nortato.venue.VenueApplication;

/**
 * The notification sounds, in the order of R.array.sounds. Index 0 is used when none was chosen.
 */
public class SoundsHelper {

    private static final int[] SOUNDS = {R.raw.bell, R.raw.chime};

    public static String getSoundName(int index) {
        return VenueApplication.getContext().getResources().getStringArray(R.array.sounds)[index];
    }

    public static int getSoundResource(int index) {
        return SOUNDS[index];
    }
}
