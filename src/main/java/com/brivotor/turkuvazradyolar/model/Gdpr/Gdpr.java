/*
 * A Gson model of one consent block. ActivityBase reads active, url and title to save the privacy
 * preferences, and serializes the whole object, version and config included, for the consent view.
 */
package com.brivotor.turkuvazradyolar.model.Gdpr;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * GDPR settings; saved as they are for RenterixGDPRView.CheckConfig, which reads these five keys.
 */
public class Gdpr {

    @SerializedName("active")
    @Expose
    private boolean active;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("version")
    @Expose
    private String version;
    @SerializedName("config")
    @Expose
    private String config;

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
