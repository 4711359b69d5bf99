/*
 * Holds the top-level configuration object that Gson fills from JSON, mapping each key named in
 * @SerializedName to one field and giving plain getters and setters. The nested AppParameters,
 * Gdpr and Gdprkvkk objects are filled the same way.
 */
package com.brivotor.turkuvazradyolar.model.Gdpr;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data
{

    @SerializedName("AppParameters")
    @Expose
    private AppParameters appParameters;
    @SerializedName("StationVersion")
    @Expose
    private String stationVersion;
    /**
     * Every field uses a wrapper or object type, so a key absent from the JSON leaves it null.
     * Callers that unbox amountDelay to an int must check for null first.
     */
    @SerializedName("AmountDelay")
    @Expose
    private Integer amountDelay;
    @SerializedName("frekanslarUrl")
    @Expose
    private String frekanslarUrl;
    @SerializedName("gdpr")
    @Expose
    private Gdpr gdpr;
    @SerializedName("gdprkvkk")
    @Expose
    private Gdprkvkk gdprkvkk;
    @SerializedName("kuranOkuma")
    @Expose
    private String kuranOkuma;

    public AppParameters getAppParameters() {
        return appParameters;
    }

    public void setAppParameters(AppParameters appParameters) {
        this.appParameters = appParameters;
    }

    public String getStationVersion() {
        return stationVersion;
    }

    public void setStationVersion(String stationVersion) {
        this.stationVersion = stationVersion;
    }

    public Integer getAmountDelay() {
        return amountDelay;
    }

    public void setAmountDelay(Integer amountDelay) {
        this.amountDelay = amountDelay;
    }

    public String getFrekanslarUrl() {
        return frekanslarUrl;
    }

    public void setFrekanslarUrl(String frekanslarUrl) {
        this.frekanslarUrl = frekanslarUrl;
    }

    public Gdpr getGdpr() {
        return gdpr;
    }

    public void setGdpr(Gdpr gdpr) {
        this.gdpr = gdpr;
    }

    public Gdprkvkk getGdprkvkk() {
        return gdprkvkk;
    }

    public void setGdprkvkk(Gdprkvkk gdprkvkk) {
        this.gdprkvkk = gdprkvkk;
    }

    public String getKuranOkuma() {
        return kuranOkuma;
    }

    public void setKuranOkuma(String kuranOkuma) {
        this.kuranOkuma = kuranOkuma;
    }

}
