/*
 * Posted by WebViewHelper's client when a page finishes loading; no fields.
 */
package me.nortato.venue.events;

public class PageFinishedEvent {
}
