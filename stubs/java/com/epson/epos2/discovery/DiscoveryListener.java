// Stand-in for the Epson ePOS2 SDK's DiscoveryListener (the SDK is not served): told of each printer found.
package com.epson.epos2.discovery;

public interface DiscoveryListener {

    void onDiscovery(DeviceInfo deviceInfo);
}
