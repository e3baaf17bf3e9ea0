/*
 * Field-less event; its class alone is the message to subscribers.
 */
package me.nortato.venue.events;

public class ClearCacheEvent {
}
