/*
 * An empty bus event type with no data; only its type matters.
 */
package com.brivotor.turkuvazradyolar.event;

public class SelectStationEvent {
}
