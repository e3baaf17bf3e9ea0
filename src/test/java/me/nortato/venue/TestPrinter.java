package me.nortato.venue;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowToast;

/**
 * A printer on this machine for the tests: it reads the dockets sent to it as text.
 */
class TestPrinter implements Closeable {

    private final ServerSocket server;
    private Socket client;

    TestPrinter(int port) throws IOException {
        server = new ServerSocket(port);
        server.setSoTimeout(10000);
    }

    String target() {
        return "TCP:localhost:" + server.getLocalPort();
    }

    /**
     * Reads until the given number of dockets has been cut.
     */
    String readDockets(int count) throws IOException {
        client = server.accept();
        client.setSoTimeout(10000);
        Reader in = new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8);
        StringBuilder text = new StringBuilder();
        while (text.toString().split("-- cut --", -1).length <= count) {
            int c = in.read();
            if (c < 0) {
                break;
            }
            text.append((char) c);
        }
        return text.toString();
    }

    @Override
    public void close() throws IOException {
        if (client != null) {
            client.close();
        }
        server.close();
    }

    /**
     * Waits for a toast that another thread posts to the main looper.
     */
    static void awaitToast(String text) throws InterruptedException {
        for (int i = 0; i < 200 && !ShadowToast.showedToast(text); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(text, ShadowToast.showedToast(text));
    }
}
