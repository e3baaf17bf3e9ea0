// Stand-in for the Epson ePOS2 SDK's DeviceInfo (the SDK is not served): a printer that discovery found.
package com.epson.epos2.discovery;

public class DeviceInfo {

    private final String target;

    DeviceInfo(String target) {
        this.target = target;
    }

    public String getTarget() {
        return target;
    }
}
