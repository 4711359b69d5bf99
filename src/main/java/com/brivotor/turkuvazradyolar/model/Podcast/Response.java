/*
 * A Gson model of one category as a list shows it: an id, a title and two image addresses, all
 * strings left null when absent.
 */
package com.brivotor.turkuvazradyolar.model.Podcast;

import com.google.gson.annotations.SerializedName;

/**
 * A podcast category.
 */
public class Response {

    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("primaryImage")
    private String primaryImage;
    @SerializedName("secondaryImage")
    private String secondaryImage;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrimaryImage() {
        return primaryImage;
    }

    public String getSecondaryImage() {
        return secondaryImage;
    }
}
