/*
 * A Gson model of one page; getContent returns the raw HTML string, or null when the key is
 * absent.
 */
package com.brivotor.turkuvazradyolar.model;

import com.google.gson.annotations.SerializedName;

/**
 * A static page of the site (about, frequencies): its HTML.
 */
public class About {

    @SerializedName("Content")
    private String content;

    public String getContent() {
        return content;
    }
}
