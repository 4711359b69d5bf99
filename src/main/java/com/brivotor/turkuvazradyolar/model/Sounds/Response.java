/*
 * A Gson model of one episode: a title, its audio address in podcastUrl and a short spot text,
 * each null when missing.
 */
package com.brivotor.turkuvazradyolar.model.Sounds;

import com.google.gson.annotations.SerializedName;

/**
 * A podcast episode.
 */
public class Response {

    @SerializedName("title")
    private String title;
    @SerializedName("podcastUrl")
    private String podcastUrl;
    @SerializedName("spot")
    private String spot;

    public String getTitle() {
        return title;
    }

    public String getPodcastUrl() {
        return podcastUrl;
    }

    public String getSpot() {
        return spot;
    }
}
