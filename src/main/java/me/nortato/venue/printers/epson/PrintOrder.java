/*
 * Turns an order JSON into an ePOS2 receipt and sends it to the printer whose target string is
 * stored in the default shared preferences under "printer". print drives the steps in order:
 * create the Printer if needed, connect if not connected, warn about paper or battery, check that
 * it is online, buffer the docket commands, then send them. Any failed step calls
 * disconnectPrinter, which drops mPrinter so the next job starts from scratch. After a success the
 * connection is kept for the next job. Status and error text reaches the user as a Toast posted to
 * the main thread.
 */
package me.nortato.venue.printers.epson;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.epson.epos2.Log;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import me.nortato.venue.R;
import me.nortato.venue.VenueApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrintOrder implements ReceiveListener {

    /**
     * Re-read each time a new Printer is created, so a changed preference takes effect only after
     * the next disconnect.
     */
    private String target = null;
    /**
     * Passed unchanged, together with language, to the Printer constructor.
     */
    private int model = 1;
    private int language = 0;

    /**
     * Null means no Printer exists. initializePrinter sets it and finalizePrinter clears it, so a
     * non-null value is the connection reused between jobs.
     */
    private Printer mPrinter = null;

    public PrintOrder() {
        // A log setup failure is only reported; the object can still print.
        try {
            Log.setLogSettings(VenueApplication.getContext(), 0, 1, null, 0, 1, 0);
        } catch (Exception e) {
            showMessage(PrinterError.getExceptionMsg(e, "Failed to setup Print Log"));
        }
    }

    public void print(JSONObject data) {
        // Each early return also disconnects, so a half-built Printer or a partly filled command
        // buffer is never carried into the next call.
        if (initializePrinter() == false) {
            disconnectPrinter();
            return;
        }
        // A Printer kept from an earlier job is usually still connected, so connect is skipped; a
        // dropped link reconnects using the same object.
        if (isConnected() == false) {
            if (connectPrinter() == false) {
                disconnectPrinter();
                return;
            }
        }
        // Warnings are shown but do not stop the job; only an offline or disconnected printer
        // does, and that is checked next.
        if (mPrinter != null) {
            showPrinterWarning(mPrinter.getStatus());
        }
        if (isPrintable() == false) {
            showMessage(PrinterError.makeErrorMessage(mPrinter.getStatus()));
            disconnectPrinter();
            return;
        }
        if (createProductionDocket(data) == false) {
            disconnectPrinter();
            return;
        }
        if (printData() == false) {
            disconnectPrinter();
            return;
        }
    }

    /**
     * Buffers the docket commands without sending them, and returns false with a toast if a
     * required JSON key is missing or a printer call throws. printer_copies counts extra copies: 0
     * gives one docket and 2 gives three, each cut separately because both builders end with
     * addCut.
     */
    private boolean createProductionDocket(JSONObject data) {
        boolean ret = true;
        if (mPrinter == null) {
            return false;
        }
        try {
            int format = data.getInt("printer_format");  // 0 - Retro
            int copies = data.getInt("printer_copies");  // 0 - Single
            for (int x = 0; x < copies + 1; x++) {
                // Any format other than 0 selects the modern layout.
                if (format == 0) {
                    createProductionDocketRetro(data);
                } else {
                    createProductionDocketModern(data);
                }
            }
        } catch (Exception e) {
            ret = false;
            showMessage(PrinterError.getExceptionMsg(e, "Failed to build Print Job"));
        }
        return ret;
    }

    /**
     * Left-aligned layout. Font, size and bold are set again before each section because text
     * attributes stay in effect for later text in the buffer until changed.
     */
    private void createProductionDocketModern(JSONObject obj) throws Exception {

        JSONObject order = obj.getJSONObject("order");
        JSONObject customer = order.getJSONObject("customer");
        JSONArray items = order.getJSONArray("order_items");

        mPrinter.addTextFont(Printer.FONT_B);
        mPrinter.addTextAlign(Printer.ALIGN_LEFT);
        mPrinter.addTextSmooth(Printer.TRUE);
        mPrinter.addTextStyle(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.TRUE, Printer.PARAM_DEFAULT);

        mPrinter.addFeedLine(5);

        String orderType = order.getString("order_type");
        mPrinter.addTextSize(3, 3);

        // The order_type prefix picks the label. A type matching none of the three prints no
        // label, so the line starts with " order".
        if (orderType.startsWith("COLLECT")) mPrinter.addText("Pick-up");
        if (orderType.equals("DELIVER_TABLE")) mPrinter.addText("Dine-in");
        if (orderType.startsWith("DELIVER_ADDRESS")) mPrinter.addText("Delivery");

        String collectionCode = order.getString("collection_code");
        mPrinter.addText(" order " + collectionCode);

        String customerName = customer.getString("first_name");
        mPrinter.addFeedLine(1);
        mPrinter.addText("for " + customerName);

        // optInt yields 0 when table_number is absent or not a number, and a value of 0 or below
        // skips the table line.
        int table = order.optInt("table_number");
        if (table > 0) {
            mPrinter.addFeedLine(1);
            mPrinter.addText("on Table " + table);
        }

        mPrinter.addFeedLine(1);

        // An empty or missing schedule_time skips this block. A value that does not match the
        // pattern throws ParseException, which fails the whole job in createProductionDocket.
        String scheduledTime = order.optString("schedule_time");

        if (!TextUtils.isEmpty(scheduledTime)) {

            // Z accepts an RFC 822 offset such as +1000. The parsed instant is then shown as a
            // time like 6:30PM in the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
            Date scheduleDate = format.parse(scheduledTime);
            format = new SimpleDateFormat("h:mma");
            scheduledTime = format.format(scheduleDate);

            Calendar nowCal = Calendar.getInstance();
            Calendar cal = Calendar.getInstance();
            cal.setTime(scheduleDate);

            // Only the day-of-month numbers are compared; when they differ, the weekday and date
            // in "E, MMM d" form are put before the time.
            boolean sameDay = nowCal.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH);

            if (!sameDay) {
                format = new SimpleDateFormat("E, MMM d");
                String dateStr = format.format(scheduleDate);
                scheduledTime = dateStr + " " + scheduledTime;
            }

            mPrinter.addFeedLine(1);
            mPrinter.addTextSize(2, 2);
            mPrinter.addText(scheduledTime);
            mPrinter.addFeedLine(1);
        }

        String receiptDateTime = String.format("%s %s", obj.getString("receipt_date"), obj.getString("receipt_time"));

        mPrinter.addFeedLine(1);
        mPrinter.addTextSize(1, 1);
        // repeatChar gives 57 underscores as a divider, and every rule in this layout uses that
        // same width.
        mPrinter.addText(repeatChar("_", 57));
        mPrinter.addFeedLine(1);

        mPrinter.addFeedLine(1);
        mPrinter.addTextFont(Printer.FONT_A);
        mPrinter.addTextStyle(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.TRUE, Printer.PARAM_DEFAULT);
        mPrinter.addText(receiptDateTime);
        mPrinter.addTextFont(Printer.FONT_B);
        mPrinter.addTextStyle(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT);

        mPrinter.addFeedLine(1);
        mPrinter.addText(repeatChar("_", 57));
        mPrinter.addFeedLine(1);

        mPrinter.addFeedLine(1);
        mPrinter.addTextSize(2, 2);

        int count = items.length();
        for (int x = 0; x < count; x++) {

            JSONObject item = items.getJSONObject(x);
            String qty = item.getString("quantity");
            String desc = item.getString("product_name");

            mPrinter.addTextStyle(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.TRUE, Printer.PARAM_DEFAULT);
            // The quantity plus "x" is padded to 4 columns, so "2" becomes "2x  " and the
            // descriptions line up. A quantity of three digits or more fills the field and leaves
            // no gap.
            mPrinter.addText(padRight(qty + "x", 4) + desc);
            mPrinter.addFeedLine(1);

            JSONArray mods = item.optJSONArray("item_modifiers");
            if (mods != null) {

                // Modifiers print non-bold and indented by four spaces; bold is switched back on
                // at the next item.
                mPrinter.addTextStyle(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.FALSE, Printer.PARAM_DEFAULT);

                int modifierCount = mods.length();
                for (int y = 0; y < modifierCount; y++) {

                    JSONObject mod = mods.getJSONObject(y);
                    String modifierDesc = mod.getString("modifier_desc");

                    mPrinter.addText(padRight(" ", 4) + modifierDesc);
                    mPrinter.addFeedLine(1);
                }
            }

            mPrinter.addFeedLine(1);
        }

        // isNull is true for both a missing key and JSON null, so either one skips the notes
        // section.
        if (order.isNull("notes") == false) {

            mPrinter.addTextSize(1, 1);
            mPrinter.addTextFont(Printer.FONT_A);
            mPrinter.addTextStyle(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.TRUE, Printer.PARAM_DEFAULT);

            mPrinter.addFeedLine(1);
            mPrinter.addText("Order notes");

            String text = order.optString("notes");

            mPrinter.addTextSize(2, 2);
            mPrinter.addTextFont(Printer.FONT_B);
            mPrinter.addTextStyle(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT);

            mPrinter.addFeedLine(1);
            // If the note text cannot be added, a fixed placeholder line is printed instead so the
            // docket still completes.
            try {
                mPrinter.addText(text);
            } catch (Exception e) {
                mPrinter.addText("Unable to print note: See dashboard");
            }
            mPrinter.addFeedLine(1);
        }

        mPrinter.addFeedLine(1);
        mPrinter.addTextSize(1, 1);
        mPrinter.addTextStyle(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.TRUE, Printer.PARAM_DEFAULT);
        mPrinter.addText(repeatChar("_", 57));
        mPrinter.addFeedLine(1);

        JSONObject address = order.optJSONObject("delivery_address");
        String phone = null;

        if (address != null) {

            mPrinter.addTextSize(1, 1);
            mPrinter.addTextFont(Printer.FONT_A);
            mPrinter.addTextStyle(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.TRUE, Printer.PARAM_DEFAULT);
            mPrinter.addFeedLine(1);
            mPrinter.addText("Delivery address");

            mPrinter.addFeedLine(1);
            mPrinter.addTextSize(2, 2);
            mPrinter.addTextFont(Printer.FONT_B);
            mPrinter.addTextStyle(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT);

            // A blank or null unit_number prints no line. Missing street1, city or post_code still
            // print, as empty text from optString.
            if (address.isNull("unit_number") == false) {
                String unitNumber = address.getString("unit_number");
                if (!TextUtils.isEmpty(unitNumber)) {
                    mPrinter.addText(unitNumber);
                    mPrinter.addFeedLine(1);
                }
            }

            mPrinter.addText(address.optString("street1"));
            mPrinter.addFeedLine(1);

            mPrinter.addText(address.optString("city"));
            mPrinter.addText(" ");
            mPrinter.addText(address.optString("post_code"));

            mPrinter.addFeedLine(1);

            if (address.isNull("phone") == false) {
                phone = address.optString("phone");
            }
        }

        // The address phone is used when present and not null; otherwise the customer's
        // contact_phone. Nothing prints when both are empty.
        if (TextUtils.isEmpty(phone) && customer.isNull("contact_phone") == false) {
            phone = customer.getString("contact_phone");
        }

        if (!TextUtils.isEmpty(phone)) {

            mPrinter.addTextSize(1, 1);
            mPrinter.addTextFont(Printer.FONT_A);
            mPrinter.addTextStyle(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.TRUE, Printer.PARAM_DEFAULT);

            mPrinter.addFeedLine(1);
            mPrinter.addText("Phone number");
            mPrinter.addFeedLine(1);

            mPrinter.addTextSize(2, 2);
            mPrinter.addTextStyle(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT);

            mPrinter.addText(phone);

            mPrinter.addFeedLine(1);
            mPrinter.addTextSize(1, 1);
            mPrinter.addTextFont(Printer.FONT_B);
            mPrinter.addTextStyle(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.TRUE, Printer.PARAM_DEFAULT);
            mPrinter.addText(repeatChar("_", 57));
            mPrinter.addFeedLine(1);
        }

        mPrinter.addTextSize(1, 1);
        mPrinter.addTextFont(Printer.FONT_A);
        mPrinter.addTextStyle(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT, Printer.TRUE, Printer.PARAM_DEFAULT);
        // The footer reads orderid and collection_code. If either is missing it throws and fails
        // the job, even though earlier sections were already buffered.
        mPrinter.addText(String.format("Order #%s-%s via Tablefeed", order.getString("orderid"), order.getString("collection_code")));
        mPrinter.addFeedLine(1);

        mPrinter.addCut(1);
    }

    /**
     * Centred layout with a downloaded logo, venue name, receipt stamp and order type block,
     * followed by left-aligned items. The network fetches run on the calling thread, which under
     * PrintHandlerThread is its looper thread, so a slow download delays the print.
     */
    private void createProductionDocketRetro(JSONObject obj) throws Exception {

        JSONObject venue = obj.getJSONObject("venue");
        JSONObject order = obj.getJSONObject("order");
        JSONObject customer = order.getJSONObject("customer");
        JSONArray items = order.getJSONArray("order_items");

        mPrinter.addTextAlign(Printer.ALIGN_CENTER);

        // ***** LOGO ******
        Bitmap logoBitmap = null;
        // Any failure in fetching, decoding or scaling leaves the logo out instead of failing the
        // job.
        try {
            URL logoUrl = new URL(venue.getString("image_thumb_url"));
            InputStream logoStream = logoUrl.openStream();
            logoBitmap = BitmapFactory.decodeStream(logoStream);
            // Scaled to a fixed 150 by 150 pixels whatever the source aspect ratio.
            logoBitmap = Bitmap.createScaledBitmap(logoBitmap, 150, 150, false);
        } catch (Exception e) {
            android.util.Log.e("Logo", e.getMessage());
            logoBitmap = null;
        }

        if (logoBitmap != null) {
            mPrinter.addImage(logoBitmap, 0x00, 0x00, logoBitmap.getWidth(), logoBitmap.getHeight(), 1, 0, 0, Printer.PARAM_DEFAULT, 2);
            mPrinter.addFeedLine(1);
        }

        // ***** VENUE ******

        mPrinter.addTextSize(1, 2);
        mPrinter.addText(venue.getString("venue_name"));
        mPrinter.addFeedLine(1);

        // ***** RECEIPT ******

        mPrinter.addTextSize(1, 1);

        String receiptDate = obj.getString("receipt_date");
        String receiptTime = obj.getString("receipt_time");
        String orderId = order.getString("orderid");

        // Order id, receipt date and receipt time are separated by tabs.
        String receipt = String.format("#%s\t%s\t%s", orderId, receiptDate, receiptTime);
        mPrinter.addText(receipt);

        mPrinter.addFeedLine(2);

        // ***** CUSTOMER ******

        mPrinter.addTextSize(1, 2);

        String collectionCode = order.getString("collection_code");
        String firstName = customer.getString("first_name");

        mPrinter.addText(collectionCode);
        mPrinter.addText(" - ");
        mPrinter.addText(firstName);
        mPrinter.addFeedLine(1);

        // ***** ORDER TYPE ******

        String orderType = order.getString("order_type");
        // Read as given from the top-level scheduled_collection_time, unlike the modern layout's
        // parsed order.schedule_time. optString returns an empty string when the key is absent,
        // which hides the time line.
        String collectTime = obj.optString("scheduled_collection_time");

        if (orderType.startsWith("COLLECT")) {

            mPrinter.addTextSize(2, 2);
            mPrinter.addText("PICKUP");
            mPrinter.addFeedLine(1);

            if (!TextUtils.isEmpty(collectTime)) {
                mPrinter.addTextSize(1, 2);
                mPrinter.addText(collectTime);
                mPrinter.addFeedLine(1);
            }
        }

        if (orderType.equals("DELIVER_TABLE")) {

            // A table order without a positive table number prints no table block.
            int table = order.optInt("table_number");

            if (table > 0) {
                mPrinter.addTextSize(2, 2);
                mPrinter.addText("TABLE ");
                mPrinter.addText(Integer.toString(table));
                mPrinter.addFeedLine(1);
            }
        }

        if (orderType.startsWith("DELIVER_ADDRESS")) {

            mPrinter.addTextSize(2, 2);
            mPrinter.addText("DELIVERY");
            mPrinter.addFeedLine(1);

            if (!TextUtils.isEmpty(collectTime)) {
                mPrinter.addTextSize(1, 2);
                mPrinter.addText(collectTime);
                mPrinter.addFeedLine(1);
            }

            JSONObject address = order.optJSONObject("delivery_address");

            if (address != null) {

                mPrinter.addTextSize(1, 2);

                mPrinter.addText(address.optString("street1"));
                mPrinter.addText(" ");
                mPrinter.addText(address.optString("city"));
                mPrinter.addText(" ");
                mPrinter.addText(address.optString("post_code"));
                mPrinter.addFeedLine(1);

                String phone = address.optString("phone");

                // optString never returns null, so fall back on empty
                phone = TextUtils.isEmpty(phone) ? customer.optString("contact_phone") : phone;

                if (!TextUtils.isEmpty(phone)) {
                    mPrinter.addText(phone);
                    mPrinter.addFeedLine(1);
                }

                Bitmap mapBitmap = null;

                try {

                    // Commas and spaces in street1 become '+', so "12 Main St" becomes
                    // "12+Main+St". City and post_code are then appended after commas, and the
                    // same string is used for both the map centre and the marker.
                    String pinAddress = address.optString("street1").replaceAll(",", "+").replaceAll(" ", "+");
                    pinAddress += "," + address.optString("city");
                    pinAddress += "," + address.optString("post_code");

                    String url = "https://maps.googleapis.com/maps/api/staticmap?center=" + pinAddress + "&zoom=16&format=png&sensor=false&size=600x300&maptype=roadmap&style=feature:poi|visibility:off&markers=" + pinAddress + "&key=YOUR_GOOGLE_MAPS_API_KEY";

                    URL mapUrl = new URL(url);

                    InputStream mapStream = mapUrl.openStream();

                    // A failed request throws from openStream and lands in the catch, so the map
                    // is simply left out.
                    if (mapStream != null) {

                        mapBitmap = BitmapFactory.decodeStream(mapStream);
                        // Scaled to 600 by 300 pixels, the same size requested from the map
                        // service.
                        mapBitmap = Bitmap.createScaledBitmap(mapBitmap, 600, 300, false);
                    }
                } catch (Exception e) {
                    android.util.Log.e("Map", e.getMessage());
                    mapBitmap = null;
                }

                if (mapBitmap != null) {
                    mPrinter.addImage(mapBitmap, 0x00, 0x00, mapBitmap.getWidth(), mapBitmap.getHeight(), 1, 0, 0, Printer.PARAM_DEFAULT, 2);
                    mPrinter.addFeedLine(1);
                }
            }
        }

        mPrinter.addFeedLine(1);

        // ***** ITEMS ******

        mPrinter.addTextSize(1, 2);
        mPrinter.addTextAlign(Printer.ALIGN_LEFT);

        int count = items.length();
        for (int x = 0; x < count; x++) {

            JSONObject item = items.getJSONObject(x);
            String qty = item.getString("quantity");
            String desc = item.getString("product_name");

            // The quantity is padded to 4 columns and the description cut to at most 44
            // characters, so a 50-character name keeps only its first 44.
            mPrinter.addText(padRight(qty, 4) + desc.substring(0, Math.min(desc.length(), 44)));
            mPrinter.addText("\n");

            // Modifiers

            JSONArray mods = item.optJSONArray("item_modifiers");

            if (mods != null) {

                int modifierCount = mods.length();
                for (int y = 0; y < modifierCount; y++) {

                    JSONObject mod = mods.getJSONObject(y);
                    String modifierDesc = mod.getString("modifier_desc");

                    // Modifiers are indented by eight spaces and printed in full, without the
                    // 44-character cut.
                    mPrinter.addText(padRight(" ", 8) + modifierDesc);
                    mPrinter.addText("\n");
                }
            }
        }

        // ***** ORDER NOTES ******

        mPrinter.addFeedLine(1);

        // Notes appear only when the key exists and is not JSON null.
        if (order.isNull("notes") == false) {

            String notes = order.optString("notes");

            mPrinter.addTextSize(1, 2);

            try {
                mPrinter.addText(notes);
            } catch (Exception e) {
                mPrinter.addText("Unable to Print Note: See Dashboard");
            }
            mPrinter.addFeedLine(1);
        }
        // ***** END ******

        mPrinter.addTextSize(1, 1);
        mPrinter.addFeedLine(1);
        mPrinter.addCut(1);
    }

    /**
     * Left-justifies s in a field n wide using a format such as "%1$-4s". Longer strings come back
     * whole, not cut.
     */
    private String padRight(String s, int n) {
        return String.format("%1$-" + n + "s", s);
    }

    private String padLeft(String s, int n) {
        return String.format("%1$" + n + "s", s);
    }

    /**
     * Builds a string of length NUL characters and replaces each one with s, so ("_", 57) gives 57
     * underscores.
     */
    private String repeatChar(String s, int length) {
        char[] chars = new char[length];
        return (new String(chars)).replace("\0", s);
    }

    /**
     * Sends everything the docket builders buffered in one transaction, then clears the buffer so
     * the next job starts empty. If sendData throws, the buffer is not cleared here, but print's
     * disconnect discards the whole Printer.
     */
    private boolean printData() {
        if (mPrinter == null) {
            return false;
        }
        try {
            showMessage("Printing...");
            mPrinter.beginTransaction();
            mPrinter.sendData(Printer.PARAM_DEFAULT);
            mPrinter.endTransaction();
            mPrinter.clearCommandBuffer();
        } catch (Exception e) {
            showMessage(PrinterError.getExceptionMsg(e, "Failed to Print"));
            return false;
        }
        return true;
    }

    private boolean initializePrinter() {
        if (mPrinter != null) {
            return true;
        }
        try {
            // A missing or empty "printer" preference stops the job before any Printer is created.
            target = PreferenceManager.getDefaultSharedPreferences(VenueApplication.getContext()).getString("printer", null);
            if (target == null || target.isEmpty()) {
                showMessage("Printer not Configured");
                return false;
            }
            mPrinter = new Printer(model, language, VenueApplication.getContext());
            // Registers onPtrReceive, so status reported after a send also produces paper and
            // battery warnings.
            mPrinter.setReceiveEventListener(this);
        } catch (Exception e) {
            showMessage(PrinterError.getExceptionMsg(e, "Failed to Initialize Printer"));
            return false;
        }
        return true;
    }

    private boolean connectPrinter() {
        if (mPrinter == null) {
            return false;
        }
        try {
            showMessage("Connecting to Printer...");
            mPrinter.connect(target, Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            showMessage(PrinterError.getExceptionMsg(e, "Failed to Connect to Printer"));
            return false;
        }
        return true;
    }

    /**
     * Public so PrintHandlerThread can release the printer on quit. Disconnect errors are ignored
     * because the Printer is dropped either way.
     */
    public void disconnectPrinter() {
        if (mPrinter == null) {
            return;
        }
        try {
            mPrinter.disconnect();
        } catch (Exception e) {
            // ignore;
        }
        finalizePrinter();
    }

    private void finalizePrinter() {
        if (mPrinter == null) {
            return;
        }
        // Only drops the reference; the next print builds a fresh Printer in initializePrinter.
        mPrinter = null;
    }

    private boolean isConnected() {
        // Requires a non-null status whose connection flag equals Printer.TRUE; getStatus is
        // called twice here.
        return mPrinter != null && mPrinter.getStatus() != null && mPrinter.getStatus().getConnection() == Printer.TRUE;
    }

    private boolean isPrintable() {
        // Printable means connected and reporting online; print fails the job otherwise.
        return isConnected() && mPrinter.getStatus().getOnline() == Printer.TRUE;
    }

    @Override
    public void onPtrReceive(Printer printerObj, int code, PrinterStatusInfo status, final String printJobId) {
        showPrinterWarning(status);
    }

    /**
     * When both conditions hold, the two warning strings are joined into one toast; if neither
     * holds, nothing is shown.
     */
    private void showPrinterWarning(PrinterStatusInfo status) {
        if (status == null) {
            return;
        }
        String msg = "";
        // paper near end
        if (status.getPaper() == 1) {
            msg += VenueApplication.getContext().getResources().getString(R.string.handlingmsg_warn_receipt_near_end);
        }
        // battery near end
        if (status.getBatteryLevel() == 1) {
            msg += VenueApplication.getContext().getResources().getString(R.string.handlingmsg_warn_battery_near_end);
        }
        if (msg.length() > 0) {
            showMessage(msg);
        }
    }

    /**
     * A Toast must be shown from a looper thread, so the text travels as Message.obj to a new
     * Handler on the main looper, created on each call. That lets callers on any thread use it.
     */
    private void showMessage(String message) {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Toast.makeText(VenueApplication.getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
            }
        };
        Message mes = Message.obtain();
        mes.obj = message;
        mes.setTarget(handler);
        mes.sendToTarget();
    }
}
