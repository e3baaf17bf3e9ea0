// Stand-in for the Epson ePOS2 SDK's Discovery (the SDK is not served; printers are devices): it
// reports a printer at "TCP:127.0.0.1" when one answers on this machine's port 9100.
package com.epson.epos2.discovery;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Discovery {

    private static Thread search;

    public static synchronized void start(Context context, FilterOption filter, final DiscoveryListener listener) throws Epos2Exception {
        if (search != null) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
        search = new Thread("Discovery") {
            @Override
            public void run() {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress("127.0.0.1", 9100), 1000);
                } catch (IOException e) {
                    return;
                }
                synchronized (Discovery.class) {
                    if (search == this) {
                        listener.onDiscovery(new DeviceInfo("TCP:127.0.0.1"));
                    }
                }
            }
        };
        search.start();
    }

    public static synchronized void stop() throws Epos2Exception {
        if (search == null) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
        search = null;
    }
}
