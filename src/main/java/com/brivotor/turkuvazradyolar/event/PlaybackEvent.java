/*
 * Its values are also stored as RadioDatabase.playbackState, which starts at STOP.
 */
package com.brivotor.turkuvazradyolar.event;

/**
 * Posted on the bus both as a command to the player and as the state the screens show.
 */
public enum PlaybackEvent {
    PLAY, PAUSE, STOP
}
