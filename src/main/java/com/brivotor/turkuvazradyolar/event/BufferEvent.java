/*
 * An empty bus event type with no data; only its type matters to subscribers.
 */
package com.brivotor.turkuvazradyolar.event;

public class BufferEvent {
}
