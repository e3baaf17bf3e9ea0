/*
 * End-to-end tests of push handling: a MockWebServer on port 8080 stands in for the production
 * venue API, a TestPrinter receives dockets, and MainActivity runs so its bus subscribers react.
 * push feeds extras to PushListenerService as a started service and then drains the main looper,
 * so the posted bus events are delivered before the test reads results. The last test drives
 * registration and inspects the POST it sends.
 */
package me.nortato.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import me.nortato.venue.notifications.PushListenerService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final MockWebServer server = new MockWebServer();
    private TestPrinter printer;
    private ActivityController<MainActivity> controller;

    @Before
    public void start() throws Exception {
        // Port 8080 is the PRODUCTION address, the default mode.
        server.start(8080);
        printer = new TestPrinter(0);
        // The target is stored before MainActivity starts so prints reach this TestPrinter.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("printer", printer.target()).commit();
        controller = StartApp.startMainActivity();
    }

    @After
    public void stop() throws Exception {
        controller.pause().stop().destroy();
        printer.close();
        server.shutdown();
    }

    /**
     * Builds the minimal order JSON the print code reads, with the collection code embedded so
     * dockets can be told apart; the code is inserted raw, so it must not contain quotes.
     */
    private static String order(String collectionCode) {
        return "{\"venue\": {\"venue_name\": \"Cafe\"}, \"receipt_date\": \"1/1\", \"receipt_time\": \"9:00\","
                + " \"order\": {\"orderid\": \"7\", \"collection_code\": \"" + collectionCode + "\", \"order_type\": \"COLLECT\","
                + " \"customer\": {\"first_name\": \"Sam\"}, \"order_items\": []}}";
    }

    /**
     * Delivers a push message by starting the listener with its extras, as the push service does.
     */
    private void push(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushListenerService.class);
        // Extras alternate key and value; an odd count throws at extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // startCommand hands the intent to the service, which turns it into onMessageReceived.
        Robolectric.buildService(PushListenerService.class, intent).create().startCommand(0, 1);
        // onMessageReceived posts its work to the main looper; idling runs it so the bus events
        // fire now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushWithAnOrderRingsFetchesAndPrintsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Sound index 1 selects R.raw.chime, the second entry in SoundsHelper's list.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_sound", 1).commit();
        // Robolectric's player needs media info registered for the resource before it can be
        // prepared and started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://me.nortato.venue/" + R.raw.chime), new ShadowMediaPlayer.MediaInfo());
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each created player so the test can see which resource played.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The queued body answers the one order fetch this push causes.
        server.enqueue(new MockResponse().setBody(order("AB 12")));

        push("order_id", "7", "collection_code", "AB 12");

        assertEquals(R.raw.chime, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // HttpUrl percent-encodes the space in the query, so "AB 12" becomes AB%2012.
        assertEquals("/api/orders/7?collection_code=AB%2012", server.takeRequest().getPath());
        assertTrue(printer.readDockets(1).contains("AB 12 - Sam"));
    }

    @Test
    public void pushWithoutAnOrderOrWithAn404AnswerPrintsNothing() throws Exception {
        // A single-thread dispatcher runs the enqueued fetches one at a time in push order, so the
        // 404 goes to order 7 and the 200 to order 8.
        VenueApplication.getOkHttp().setDispatcher(new Dispatcher(Executors.newSingleThreadExecutor()));
        server.enqueue(new MockResponse().setResponseCode(404).setBody(order("GONE")));
        server.enqueue(new MockResponse().setBody(order("NEXT")));

        // No order_id, so this push only rings and makes no request.
        push("message", "hello");
        // This fetch gets the 404, and nothing may print for it.
        push("order_id", "7", "collection_code", "GONE");
        push("order_id", "8", "collection_code", "NEXT");

        String docket = printer.readDockets(1);
        assertTrue(docket.contains("NEXT - Sam"));
        assertFalse(docket.contains("GONE"));
        // Two requests in all: the message-only push made none.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void registrationPostsTheToken() throws Exception {
        // An empty 200 reply lets registration finish.
        server.enqueue(new MockResponse());

        StartApp.runRegistration();

        RecordedRequest request = server.takeRequest();
        // Registration POSTs to api/devices under the production address.
        assertEquals("POST /api/devices HTTP/1.1", request.getRequestLine());
        // Only a non-empty token string is required; its value is not checked.
        assertFalse(new JSONObject(request.getBody().readUtf8()).getString("token").isEmpty());
    }
}
