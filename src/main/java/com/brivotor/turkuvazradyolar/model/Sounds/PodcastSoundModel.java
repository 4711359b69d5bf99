/*
 * A Gson model nesting data, then podCast, then the list of episode Responses; any level is null
 * when its key is absent.
 */
package com.brivotor.turkuvazradyolar.model.Sounds;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of a podcast category's episodes; empty past the last page.
 */
public class PodcastSoundModel {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("podCast")
        private PodCast podCast;

        public PodCast getPodCast() {
            return podCast;
        }
    }

    public static class PodCast {
        @SerializedName("response")
        private ArrayList<Response> response;

        public ArrayList<Response> getResponse() {
            return response;
        }
    }
}
