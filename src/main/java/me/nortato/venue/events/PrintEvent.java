package me.nortato.venue.events;

/**
 * A new order to fetch from the venue API and print.
 */
public class PrintEvent {

    public final String orderId;
    public final String collectionCode;

    public PrintEvent(String orderId, String collectionCode) {
        this.orderId = orderId;
        this.collectionCode = collectionCode;
    }
}
