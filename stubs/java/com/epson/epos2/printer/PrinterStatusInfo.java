// Stand-in for the Epson ePOS2 SDK's PrinterStatusInfo (the SDK is not served): the status that Printer reads off its socket.
package com.epson.epos2.printer;

public class PrinterStatusInfo {

    private final int connection;
    private final int online;

    PrinterStatusInfo(int connection, int online) {
        this.connection = connection;
        this.online = online;
    }

    public int getConnection() {
        return connection;
    }

    public int getOnline() {
        return online;
    }

    /**
     * A plain socket tells nothing of the paper: 0, paper OK.
     */
    public int getPaper() {
        return 0;
    }

    /**
     * A plain socket tells nothing of a battery: -1, unknown.
     */
    public int getBatteryLevel() {
        return -1;
    }
}
