/*
 * Implemented by whichever screen RadioApplication.trackRadioListener holds; it is called on the
 * main thread.
 */
package com.brivotor.turkuvazradyolar.event;

/**
 * Told when the selected station's current track (its SI and SO) has changed.
 */
public interface TrackRadioListener {
    void refreshSelectRadioTrack();
}
