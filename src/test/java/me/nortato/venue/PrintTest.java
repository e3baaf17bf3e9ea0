/*
 * Each test writes printer settings to the default preferences, triggers a print and reads what a
 * local TestPrinter received, matching docket text or the toast shown on failure. testPrint opens
 * SettingsActivity and clicks test_printer, so the job takes the same path as a user's test print.
 * The controller is closed after each test only when that test opened one.
 */
package me.nortato.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.preference.PreferenceManager;

import java.net.ServerSocket;
import java.util.Scanner;

import me.nortato.venue.printers.PrintHandlerThread;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test prints from the settings screen, through the print thread to a printer on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {

    /**
     * Stays null in tests that never open settings, which is why close checks it.
     */
    private ActivityController<SettingsActivity> controller;

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * model, format and copies are list indexes: model 0 is no printer, format 0 Retro and 1
     * Modern, copies 2 means three prints.
     */
    private void testPrint(int model, String target, int format, int copies) throws InterruptedException {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("printer_model", model).putString("printer", target)
                .putInt("printer_format", format).putInt("printer_copies", copies).commit();
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsTest.click(SettingsTest.fragmentOf(controller), "test_printer");
    }

    private static int count(String text, String part) {
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts matches;
        // "a\nb\n" split on "\n" gives 3 pieces, count 2. part is a regex.
        return text.split(part, -1).length - 1;
    }

    @Test
    public void retroPrintsTheReceiptOncePerCopy() throws Exception {
        try (TestPrinter printer = new TestPrinter(0)) {
            // Copies index 2 asks for three prints, hence three dockets below.
            testPrint(1, printer.target(), 0, 2);

            String dockets = printer.readDockets(3);
            // Every copy repeats the venue header and the pickup line.
            assertEquals(3, count(dockets, "Test Venue\n"));
            assertEquals(3, count(dockets, "TEST - Sam\nPICKUP\n"));
            assertTrue(dockets.contains("2   Flat White\n        Oat milk\n        Extra shot\n1   Banana Bread\n"));
            assertTrue(dockets.contains("Test print: no order to make"));
        }
    }

    @Test
    public void modernPrintsTheOrderLineAndItems() throws Exception {
        try (TestPrinter printer = new TestPrinter(0)) {
            // Format 1 is Modern; copies 0 is a single print.
            testPrint(1, printer.target(), 1, 0);

            String docket = printer.readDockets(1);
            assertTrue(docket.contains("Pick-up order TEST\nfor Sam\n"));
            assertTrue(docket.contains("2x  Flat White\n    Oat milk\n    Extra shot\n\n1x  Banana Bread\n"));
            assertTrue(docket.contains("Order #1001-TEST"));
        }
    }

    @Test
    public void aJobAddedAsThePrintThreadStartsIsPrinted() throws Exception {
        try (TestPrinter printer = new TestPrinter(0)) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putInt("printer_model", 1).putString("printer", printer.target()).commit();
            Message message = new Message();
            String receipt = new Scanner(RuntimeEnvironment.getApplication().getAssets().open("receipt.json"))
                    .useDelimiter("\\A").next();
            // Format and copies travel inside the JSON itself: Retro, one copy.
            message.obj = new JSONObject(receipt).put("printer_format", 0).put("printer_copies", 0);
            PrintHandlerThread thread = new PrintHandlerThread("PrintHandlerThread");
            // Holding the thread's lock keeps its looper from being prepared before the job is added.
            synchronized (thread) {
                // The thread starts first so it exists, then the job is added while the lock is
                // still held.
                thread.start();
                thread.addMessage(message);
            }
            assertTrue(printer.readDockets(1).contains("TEST - Sam\nPICKUP\n"));
            // quit stops the looper so the thread does not outlive the test.
            thread.quit();
        }
    }

    @Test
    public void noPrinterTargetToasts() throws Exception {
        // Model 0 means no printer, so a toast appears even though a target is set.
        testPrint(0, "TCP:localhost", 0, 0);

        TestPrinter.awaitToast("Printer not Configured");
    }

    @Test
    public void refusedConnectionToastsTheFailure() throws Exception {
        // Binding to port 0 and closing leaves a port with nothing listening, so connecting is
        // refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();

        testPrint(1, "TCP:localhost:" + closed.getLocalPort(), 0, 0);

        // The toast names the failed step and then the Epos2 status name from PrinterError.
        TestPrinter.awaitToast("Failed to Connect to Printer: ERR_CONNECT");
    }
}
