package me.nortato.venue.common;

import me.nortato.venue.R;
import me.nortato.venue.VenueApplication;

public class FormatHelper {

    /**
     * 0 is Retro and 1 is Modern, as PrintOrder reads them.
     */
    public static String getFormatName(int index) {
        return VenueApplication.getContext().getResources().getStringArray(R.array.printer_formats)[index];
    }
}
