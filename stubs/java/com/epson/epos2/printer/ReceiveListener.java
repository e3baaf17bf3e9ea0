// Stand-in for the Epson ePOS2 SDK's ReceiveListener (the SDK is not served): told the status after a send.
package com.epson.epos2.printer;

public interface ReceiveListener {

    void onPtrReceive(Printer printer, int code, PrinterStatusInfo status, String printJobId);
}
