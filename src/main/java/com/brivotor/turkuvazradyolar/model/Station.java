/*
 * An ActiveAndroid row and a plain model at once: discovery builds it through the eight-argument
 * constructor, podcast episodes add podcastTitle, and RadioDatabase saves the non-podcast ones.
 * Identity is the name plus the stream URL, used by list lookups, the duplicate check before
 * saving and RadioService's same-station test; sorting is by name, ignoring case. SI and SO carry
 * no Column annotation, so they live only in memory and RadioApplication overwrites them on each
 * poll.
 */
package com.brivotor.turkuvazradyolar.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Objects;

/**
 * A live station or a podcast episode. Stations are stored in the ActiveAndroid table; the current
 * track (SI the song, SO the artist) comes from the station's track feed and is not stored.
 */
@Table(name = "Stations")
public class Station extends Model implements Comparable<Station> {

    @Column(name = "RadioId")
    public String radioId;
    /** Number of the station's track feed (rt/broadcast/trackjson-NNNN.json). */
    @Column(name = "TrackId")
    public String trackId;
    @Column(name = "Name")
    public String name;
    @Column(name = "StreamUrl")
    public String streamURL;
    @Column(name = "ImageUrl")
    public String imageURL;
    @Column(name = "Slogan")
    public String slogan;
    @Column(name = "HaberlerGoster")
    public boolean haberlergoster;
    /** A live broadcast, whose track feed is read while it is selected. */
    @Column(name = "Canli")
    public boolean canli;
    @Column(name = "PodcastTitle")
    public String podcastTitle;

    public String SI;
    public String SO;

    /**
     * ActiveAndroid needs a no-argument constructor to build objects for rows read from the table.
     */
    public Station() {
        super();
    }

    public Station(String radioId, String trackId, String name, String streamURL, String imageURL, String slogan,
                   boolean haberlergoster, boolean canli) {
        // Delegates with a null podcastTitle, the form that CanliYayinAppResponse.Item.toStation
        // uses.
        this(radioId, trackId, name, streamURL, imageURL, slogan, haberlergoster, canli, null);
    }

    public Station(String radioId, String trackId, String name, String streamURL, String imageURL, String slogan,
                   boolean haberlergoster, boolean canli, String podcastTitle) {
        super();
        this.radioId = radioId;
        this.trackId = trackId;
        this.name = name;
        this.streamURL = streamURL;
        this.imageURL = imageURL;
        this.slogan = slogan;
        this.haberlergoster = haberlergoster;
        this.canli = canli;
        this.podcastTitle = podcastTitle;
    }

    @Override
    public int compareTo(Station other) {
        // String.valueOf makes a null name sort as the text "null" instead of throwing.
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(other.name));
    }

    /** The same name and stream: a station found again by discovery equals the stored one. */
    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null; the row id, radioId and trackId are ignored, so two rows
        // with different ids but the same name and stream are equal.
        if (!(o instanceof Station)) return false;
        Station other = (Station) o;
        return Objects.equals(name, other.name) && Objects.equals(streamURL, other.streamURL);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so hash-based collections stay
        // consistent with it.
        return Objects.hash(name, streamURL);
    }
}
