package me.nortato.venue.notifications;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.gcm.GcmListenerService;

import me.nortato.venue.VenueApplication;
import me.nortato.venue.events.NotificationEvent;
import me.nortato.venue.events.PrintEvent;

/**
 * Receives push messages: each one rings, and one that names an order also prints it.
 */
public class PushListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, final Bundle data) {
        // The bus only takes posts on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                VenueApplication.getBus().post(new NotificationEvent());
                String orderId = data.getString("order_id");
                String collectionCode = data.getString("collection_code");
                if (orderId != null && collectionCode != null) {
                    VenueApplication.getBus().post(new PrintEvent(orderId, collectionCode));
                }
            }
        });
    }
}
