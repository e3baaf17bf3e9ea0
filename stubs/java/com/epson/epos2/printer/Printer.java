// Stand-in for the Epson ePOS2 SDK's Printer (the SDK is not served; the printer is a device).
// It builds the docket as plain text (fonts, sizes, styles and alignment are left out) and sends it
// over a TCP socket, port 9100 unless the target names another: "TCP:host[:port]".
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.epson.epos2.Epos2Exception;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class Printer {

    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int PARAM_DEFAULT = -2;
    public static final int FONT_A = 0;
    public static final int FONT_B = 1;
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;

    private static final int DEFAULT_PORT = 9100;
    private static final int DEFAULT_TIMEOUT = 15000;

    private final StringBuilder docket = new StringBuilder();
    private ReceiveListener listener;
    private Socket socket;

    /**
     * The series, language and context are all ignored here, while the SDK's constructor sets the
     * printer up for the given series and language.
     */
    public Printer(int printerSeries, int lang, Context context) throws Epos2Exception {
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    public void connect(String target, int timeout) throws Epos2Exception {
        if (socket != null) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
        if (target == null || !target.startsWith("TCP:")) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        String address = target.substring("TCP:".length());
        int port = DEFAULT_PORT;
        int colon = address.lastIndexOf(':');
        try {
            if (colon >= 0) {
                port = Integer.parseInt(address.substring(colon + 1));
                address = address.substring(0, colon);
            }
            Socket connecting = new Socket();
            connecting.connect(new InetSocketAddress(address, port), timeout == PARAM_DEFAULT ? DEFAULT_TIMEOUT : timeout);
            socket = connecting;
        } catch (NumberFormatException e) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        } catch (IOException e) {
            throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
        }
    }

    public void disconnect() throws Epos2Exception {
        if (socket == null) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
        try {
            socket.close();
        } catch (IOException e) {
            throw new Epos2Exception(Epos2Exception.ERR_DISCONNECT);
        } finally {
            socket = null;
        }
    }

    /**
     * Connected while the socket is open; online while the printer has not closed its end.
     */
    public PrinterStatusInfo getStatus() {
        if (socket == null || socket.isClosed()) {
            return new PrinterStatusInfo(FALSE, FALSE);
        }
        int online = TRUE;
        try {
            socket.setSoTimeout(1);
            InputStream in = socket.getInputStream();
            if (in.read() < 0) {
                online = FALSE;
            }
        } catch (SocketTimeoutException e) {
            // Nothing to read: the printer is still there.
        } catch (IOException e) {
            online = FALSE;
        }
        return new PrinterStatusInfo(TRUE, online);
    }

    public void beginTransaction() throws Epos2Exception {
    }

    public void endTransaction() throws Epos2Exception {
    }

    /**
     * The timeout is ignored, and the docket is written at once on the calling thread, which also
     * gets onPtrReceive before this returns; the SDK sends in the background and reports to the
     * listener later.
     */
    public void sendData(int timeout) throws Epos2Exception {
        if (socket == null) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
        try {
            socket.getOutputStream().write(docket.toString().getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().flush();
        } catch (IOException e) {
            throw new Epos2Exception(Epos2Exception.ERR_DISCONNECT);
        }
        if (listener != null) {
            listener.onPtrReceive(this, 0, getStatus(), null);
        }
    }

    public void clearCommandBuffer() {
        docket.setLength(0);
    }

    public void addText(String data) throws Epos2Exception {
        if (data == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        docket.append(data);
    }

    public void addFeedLine(int line) throws Epos2Exception {
        for (int i = 0; i < line; i++) {
            docket.append('\n');
        }
    }

    /**
     * The cut type is ignored: every cut adds the same marker line, whose "-- cut --" TestPrinter
     * counts to split dockets.
     */
    public void addCut(int type) throws Epos2Exception {
        docket.append("\n-------- cut --------\n");
    }

    public void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode, int halftone, double brightness, int compress) throws Epos2Exception {
        docket.append("[image ").append(width).append('x').append(height).append("]\n");
    }

    public void addTextFont(int font) throws Epos2Exception {
    }

    public void addTextAlign(int align) throws Epos2Exception {
    }

    public void addTextSmooth(int smooth) throws Epos2Exception {
    }

    public void addTextSize(int width, int height) throws Epos2Exception {
    }

    public void addTextStyle(int reverse, int ul, int em, int color) throws Epos2Exception {
    }
}
