/*
 * Turns Epson SDK failures and printer status into text: exceptions become a string of the failed
 * step and its cause, and status flags become localized messages joined together.
 */
package me.nortato.venue.printers.epson;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;

import me.nortato.venue.R;
import me.nortato.venue.VenueApplication;

/**
 * Texts for the printer messages that PrintOrder shows.
 */
public class PrinterError {

    /**
     * The failed step with the printer's error status, or with the exception's message.
     */
    public static String getExceptionMsg(Exception e, String method) {
        // Epos2Exception carries a numeric status, which is mapped to a name below; any other
        // exception falls back to its own message.
        if (e instanceof Epos2Exception) {
            return method + ": " + getErrorStatusText(((Epos2Exception) e).getErrorStatus());
        }
        return method + ": " + e.getMessage();
    }

    /**
     * Only four statuses have names; any other code, for example 99, prints as ERR_FAILURE (99).
     */
    private static String getErrorStatusText(int status) {
        switch (status) {
            case Epos2Exception.ERR_PARAM:
                return "ERR_PARAM";
            case Epos2Exception.ERR_CONNECT:
                return "ERR_CONNECT";
            case Epos2Exception.ERR_ILLEGAL:
                return "ERR_ILLEGAL";
            case Epos2Exception.ERR_DISCONNECT:
                return "ERR_DISCONNECT";
            default:
                return "ERR_FAILURE (" + status + ")";
        }
    }

    /**
     * Why the printer can't print.
     */
    public static String makeErrorMessage(PrinterStatusInfo status) {
        // Starting empty means a printer that is connected and online yields an empty string.
        String msg = "";
        if (status.getConnection() == Printer.FALSE) {
            msg += VenueApplication.getContext().getString(R.string.handlingmsg_err_no_response);
        }
        // Both checks can add text, so an unreachable, offline printer gets both messages joined
        // with no separator.
        if (status.getOnline() == Printer.FALSE) {
            msg += VenueApplication.getContext().getString(R.string.handlingmsg_err_offline);
        }
        return msg;
    }
}
