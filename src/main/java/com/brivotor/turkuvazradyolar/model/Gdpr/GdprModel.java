/*
 * A top-level wrapper whose data is null when the key is missing, which ActivityBase checks before
 * reading it.
 */
package com.brivotor.turkuvazradyolar.model.Gdpr;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The app config as the consent settings read it.
 */
public class GdprModel {

    @SerializedName("data")
    @Expose
    public Data data;
}
