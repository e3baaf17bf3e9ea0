/*
 * Maps a stored copies index to its display name from the printer_copies string array.
 */
package me.nortato.venue.common;

import me.nortato.venue.R;
import me.nortato.venue.VenueApplication;

public class CopiesHelper {

    /**
     * 0 is Single: PrintOrder prints index + 1 copies.
     */
    public static String getCopiesName(int index) {
        // An index past the array's end throws ArrayIndexOutOfBoundsException.
        return VenueApplication.getContext().getResources().getStringArray(R.array.printer_copies)[index];
    }
}
