/*
 * A bus event holding the text of a station discovery failure.
 */
package com.brivotor.turkuvazradyolar.event;

public class DiscoverErrorEvent {
    public final String message;

    public DiscoverErrorEvent(String message) {
        this.message = message;
    }
}
