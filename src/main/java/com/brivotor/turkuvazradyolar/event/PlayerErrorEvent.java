/*
 * Posted by RadioService with the error text just before it posts STOP.
 */
package com.brivotor.turkuvazradyolar.event;

public class PlayerErrorEvent {
    public final String message;

    public PlayerErrorEvent(String message) {
        this.message = message;
    }
}
