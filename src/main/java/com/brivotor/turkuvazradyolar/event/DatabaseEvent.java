/*
 * Posted by RadioDatabase.addStation for every station added, naming the operation and the
 * station; CREATE_STATION is the only operation.
 */
package com.brivotor.turkuvazradyolar.event;

import com.brivotor.turkuvazradyolar.model.Station;

public class DatabaseEvent {
    public enum Operation {
        CREATE_STATION
    }

    public final Operation operation;
    public final Station station;

    public DatabaseEvent(Operation operation, Station station) {
        this.operation = operation;
        this.station = station;
    }
}
