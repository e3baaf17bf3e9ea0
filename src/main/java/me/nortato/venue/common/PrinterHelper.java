/*
 * Maps a stored printer-model index to its name from the printer_models string array.
 */
package me.nortato.venue.common;

import me.nortato.venue.R;
import me.nortato.venue.VenueApplication;

public class PrinterHelper {

    /**
     * 0 means no printer.
     */
    public static String getPrinterName(int index) {
        // Indexes outside the array throw ArrayIndexOutOfBoundsException.
        return VenueApplication.getContext().getResources().getStringArray(R.array.printer_models)[index];
    }
}
