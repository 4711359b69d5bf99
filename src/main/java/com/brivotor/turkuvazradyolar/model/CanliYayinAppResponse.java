/*
 * A Gson model of the station-list answer: a data array of items, each turned by toStation into a
 * Station.
 */
package com.brivotor.turkuvazradyolar.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The station list of a build.
 */
public class CanliYayinAppResponse {

    @SerializedName("data")
    private List<Item> data;

    public List<Item> getData() {
        return data;
    }

    public static class Item {
        @SerializedName("Id")
        public String id;
        @SerializedName("TrackId")
        public String trackId;
        @SerializedName("Name")
        public String name;
        @SerializedName("Slogan")
        public String slogan;
        @SerializedName("Logo")
        public String logo;
        @SerializedName("Stream")
        public String stream;
        @SerializedName("News")
        public boolean news;
        @SerializedName("Live")
        public boolean live;

        /**
         * The arguments follow Station's constructor: News becomes haberlergoster, and Live
         * becomes canli, which decides whether the track feed is polled; podcastTitle stays null.
         */
        public Station toStation() {
            return new Station(id, trackId, name, stream, logo, slogan, news, live);
        }
    }
}
