/*
 * A bus event type that holds one message string.
 */
package com.brivotor.turkuvazradyolar.event;

public class VisibleBackIconEvent {
    public final String message;

    public VisibleBackIconEvent(String message) {
        this.message = message;
    }
}
