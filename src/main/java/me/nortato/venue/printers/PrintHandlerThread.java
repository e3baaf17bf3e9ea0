/*
 * Runs print jobs one at a time on a dedicated looper thread. addMessage posts a Message whose obj
 * is the order JSON, and the handler hands it to one lazily created PrintOrder. That PrintOrder
 * keeps its printer connection between jobs until quit disconnects it.
 */
package me.nortato.venue.printers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import me.nortato.venue.printers.epson.PrintOrder;

import org.json.JSONObject;

public class PrintHandlerThread extends HandlerThread {

    private class CustomHandler extends Handler {
        public CustomHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Created on the first message, so the printer SDK is set up on this thread rather
            // than on the caller's.
            if (printOrder == null) {
                printOrder = new PrintOrder();
            }
            printOrder.print((JSONObject) msg.obj);
        }
    }

    PrintHandlerThread.CustomHandler mHandler;
    PrintOrder printOrder = null;

    public PrintHandlerThread(String name) {
        super(name);
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        mHandler = new PrintHandlerThread.CustomHandler(getLooper());
    }

    @Override
    public boolean quit() {
        // Releases the connection held across jobs before the looper stops.
        if (printOrder != null) {
            printOrder.disconnectPrinter();
        }
        return super.quit();
    }

    public void addMessage(Message msg) {
        // getLooper waits until the looper is prepared, so a message added before then is kept.
        if (mHandler == null && getLooper() != null) {
            mHandler = new PrintHandlerThread.CustomHandler(getLooper());
        }
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

}
