/*
 * Keeps the in-memory station list together with the selected station and playback state, which
 * RadioApplication, RadioService and the screens read and write directly. addStation appends a
 * station, saves non-podcast stations through ActiveAndroid and announces each one on the bus. The
 * find methods look stations up by Station.equals or by name.
 */
package com.brivotor.turkuvazradyolar.model;

import com.activeandroid.query.Select;
import com.brivotor.turkuvazradyolar.RadioApplication;
import com.brivotor.turkuvazradyolar.event.DatabaseEvent;
import com.brivotor.turkuvazradyolar.event.PlaybackEvent;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stations in play: the discovered stations, or the episodes of a podcast. Discovery adds
 * stations from a background thread, so the list is safe to read while it grows.
 */
public class RadioDatabase {

    private final List<Station> stations = new CopyOnWriteArrayList<>();

    /**
     * Need not be in the list; selectRadio copes with that by starting from either end.
     */
    public Station selectedStation;
    /**
     * Set by RadioService.setState; other code reads it to drive the UI icons and the headphone
     * pause.
     */
    public PlaybackEvent playbackState = PlaybackEvent.STOP;

    public List<Station> getStations() {
        return stations;
    }

    public void removeAll() {
        stations.clear();
    }

    /**
     * Podcast episodes stay in memory; stations are also kept in the ActiveAndroid table, once.
     */
    public void addStation(Station station, boolean podcast) {
        stations.add(station);
        // contains uses Station.equals (name and stream), so a station discovered again is not
        // saved twice; each call loads the whole table to check.
        if (!podcast && !new Select().from(Station.class).execute().contains(station)) {
            station.save();
        }
        // Posted for every add, podcast or not, from whatever thread calls addStation, which the
        // bus's ANY enforcer allows.
        RadioApplication.sBus.post(new DatabaseEvent(DatabaseEvent.Operation.CREATE_STATION, station));
    }

    public Station findMatchingStation(Station station) {
        // indexOf also uses equals, so this returns the list's own instance with the same name and
        // stream, not the argument.
        int index = stations.indexOf(station);
        return index < 0 ? null : stations.get(index);
    }

    /** The first station whose name holds the text, case ignored. */
    public Station findMatchingStationSearch(String text) {
        // Locale.ROOT keeps lowercasing the same on every device, so a Turkish locale does not
        // turn "I" into a dotless "ı"; an empty text matches the first station with a name.
        String search = text.toLowerCase(Locale.ROOT);
        for (Station station : stations) {
            if (station.name != null && station.name.toLowerCase(Locale.ROOT).contains(search)) {
                return station;
            }
        }
        return null;
    }
}
