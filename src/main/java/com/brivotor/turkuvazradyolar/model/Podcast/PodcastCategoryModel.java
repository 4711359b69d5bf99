/*
 * A Gson model nesting data, then podcastList, then its status flag and its list of category
 * Responses.
 */
package com.brivotor.turkuvazradyolar.model.Podcast;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The children of a podcast category; status is false when it has none.
 */
public class PodcastCategoryModel {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("podcastList")
        private PodcastList podcastList;

        public PodcastList getPodcastList() {
            return podcastList;
        }
    }

    public static class PodcastList {
        /**
         * A primitive field, so a missing key reads as false, the same as a category without
         * children.
         */
        @SerializedName("status")
        private boolean status;
        @SerializedName("response")
        private ArrayList<Response> response;

        public boolean getStatus() {
            return status;
        }

        public ArrayList<Response> getResponse() {
            return response;
        }
    }
}
