package com.brivotor.turkuvazradyolar.model.Gdpr;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * KVKK (the Turkish data protection law) settings.
 */
public class Gdprkvkk {

    @SerializedName("active")
    @Expose
    private boolean active;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("url")
    @Expose
    private String url;

    public boolean isActive() {
        return active;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
