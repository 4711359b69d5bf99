package com.brivotor.turkuvazradyolar.model.Gdpr;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A Gson model of app parameters; the fields have no getters, so only Gson reads them.
 */
public class AppParameters {

    @SerializedName("AppID")
    @Expose
    private String appID;
    @SerializedName("Version")
    @Expose
    private String version;
    @SerializedName("ForceUpdate")
    @Expose
    private Boolean forceUpdate;
}
