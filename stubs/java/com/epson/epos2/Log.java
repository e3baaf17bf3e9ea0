// Stand-in for the Epson ePOS2 SDK's Log (the SDK is not served): logging settings do nothing here.
package com.epson.epos2;

import android.content.Context;

public class Log {

    public static void setLogSettings(Context context, int period, int output, String ipAddress, int port, int logSize, int logLevel) throws Epos2Exception {
    }
}
