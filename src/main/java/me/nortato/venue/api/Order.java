package me.nortato.venue.api;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;

import me.nortato.venue.VenueApplication;
import me.nortato.venue.common.Data;

public class Order {

    /**
     * Fetches an order from the venue API of the current mode. The callback runs off the main
     * thread.
     */
    public static void getOrder(String orderId, String collectionCode, Callback callback) {
        HttpUrl url = HttpUrl.parse(Data._APP_MODE.address).newBuilder()
                .addPathSegment("api")
                .addPathSegment("orders")
                .addPathSegment(orderId)
                .addQueryParameter("collection_code", collectionCode)
                .build();
        Request request = new Request.Builder().url(url).build();
        VenueApplication.getOkHttp().newCall(request).enqueue(callback);
    }
}
